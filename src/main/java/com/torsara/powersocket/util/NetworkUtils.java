/*
 * Reads the phone's connection state. It reports whether any network is up, or Wi-Fi in
 * particular, from ConnectivityManager's active network. It also returns the current Wi-Fi name
 * from WifiManager with Android's quotes removed.
 */
package com.torsara.powersocket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; both checks below treat null as not connected.
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Any connected type counts here, mobile data included.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The connected network's SSID without Android's quotes, "" when there is none. */
	public static String getCurentWifiSSID(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		// Android reports UNKNOWN_SSID when the name cannot be read, so that case returns "" just
		// like no connection.
		if (info == null || info.getSSID() == null
				|| WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		String ssid = info.getSSID();
		// Android quotes UTF-8 names, so "\"HomeNet\"" becomes "HomeNet". A lone quote character
		// (length 1) is returned as it is.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
