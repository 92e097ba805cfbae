package com.torsara.powersocket.UserModule;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.GosBaseActivity;

/**
 * Base of the account screens: login and password results reach the did* methods with the
 * result's code, 0 for success, and its name as the message (null on success).
 */
public class GosUserModuleBaseActivity extends GosBaseActivity {

	private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
		@Override
		public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
			GosUserModuleBaseActivity.this.didUserLogin(result.getResult(), message(result), uid, token);
		}

		@Override
		public void didChangeUserPassword(GizWifiErrorCode result) {
			GosUserModuleBaseActivity.this.didChangeUserPassword(result.getResult(), message(result));
		}
	};

	private static String message(GizWifiErrorCode result) {
		return result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? null : result.name();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
	}

	protected void didUserLogin(int error, String errorMessage, String uid, String token) {
	}

	protected void didChangeUserPassword(int error, String errorMessage) {
	}
}
