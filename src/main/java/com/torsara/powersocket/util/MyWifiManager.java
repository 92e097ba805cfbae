package com.torsara.powersocket.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Finds the socket's own hotspot and joins Wi-Fi networks.
 */
public class MyWifiManager {
	private static MyWifiManager mInstance;
	public static WifiManager wifiManager;

	private MyWifiManager() {
	}

	/** One instance; the WifiManager is looked up from the given context on every call. */
	public static synchronized MyWifiManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyWifiManager();
		}
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return mInstance;
	}

	/** The first scanned SSID that holds "XPG-GAgent", "" when none does. */
	public String getXPGWifiSSID() {
		for (ScanResult result : wifiManager.getScanResults()) {
			if (result.SSID != null && result.SSID.contains("XPG-GAgent")) {
				return result.SSID;
			}
		}
		return "";
	}

	/** Joins the WPA network ssid with password. */
	public void connect(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int networkId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(networkId, true);
	}
}
