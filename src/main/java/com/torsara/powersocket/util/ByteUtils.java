package com.torsara.powersocket.util;

public class ByteUtils {

	/**
	 * Hex digit pairs to bytes, "01c2" giving {0x01, 0xC2}. A last unpaired digit is dropped, so
	 * callers pad to an even length first.
	 */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/** Bit index of value; in the weekday masks bit 0 is Monday. */
	public static boolean getBitFromShort(int value, int index) {
		return ((value >> index) & 1) == 1;
	}
}
