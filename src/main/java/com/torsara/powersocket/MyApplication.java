package com.torsara.powersocket;

import android.app.Application;

import com.gizwits.gizwifisdk.api.GizWifiSDK;

public class MyApplication extends Application {
	/** Why the control screen last lost its socket, such as "GET_STATUE_TIMEOUT". */
	public static String disconnectedMsg;

	@Override
	public void onCreate() {
		super.onCreate();
		GizWifiSDK.sharedInstance().startWithAppID(this, "YOUR_APP_ID");
	}
}
