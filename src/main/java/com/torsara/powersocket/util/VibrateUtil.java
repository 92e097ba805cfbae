/*
 * Vibrates for the given number of milliseconds through the system Vibrator service. Android
 * requires the VIBRATE permission for this call.
 */
package com.torsara.powersocket.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
