package com.torsara.powersocket.Config;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.GosBaseActivity;

/**
 * Base of the screens that add a socket: onboarding and bind results reach the two did* methods.
 */
public class ConfigBaseActivity extends GosBaseActivity {
	/** Each product key that CmdCenter asks for, with its product secret. */
	private static final String[][] PRODUCTS = {
			{"YOUR_PRODUCT_KEY_1", "YOUR_PRODUCT_SECRET_1"},
			{"YOUR_PRODUCT_KEY_2", "YOUR_PRODUCT_SECRET_2"},
			{"YOUR_PRODUCT_KEY_3", "YOUR_PRODUCT_SECRET_3"}};

	private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
		@Override
		public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
			ConfigBaseActivity.this.didSetDeviceOnboarding(result, mac, did, productKey);
		}

		@Override
		public void didBindDevice(GizWifiErrorCode result, String did) {
			ConfigBaseActivity.this.didBindDevice(result, did);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
	}

	/** The product secret for productKey, "" for an unknown key. */
	public String findProductSecret(String productKey) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(productKey)) {
				return product[1];
			}
		}
		return "";
	}

	protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
	}

	protected void didBindDevice(GizWifiErrorCode result, String did) {
	}
}
