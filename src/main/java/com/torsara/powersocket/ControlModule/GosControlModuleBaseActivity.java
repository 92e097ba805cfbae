package com.torsara.powersocket.ControlModule;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.torsara.powersocket.GosBaseActivity;
import com.torsara.powersocket.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the control screens. PlatooninsertActivity sets the socket from its intent; the screens
 * it opens share it, so it is static.
 */
public class GosControlModuleBaseActivity extends GosBaseActivity {
	protected static GizWifiDevice mXpgWifiDevice;
	protected ConcurrentHashMap<String, Object> deviceDataMap;

	protected GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {
		@Override
		public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			GosControlModuleBaseActivity.this.didReceiveData(result, device, dataMap, sn);
		}

		@Override
		public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
			GosControlModuleBaseActivity.this.didUpdateNetStatus(device, netStatus);
		}

		@Override
		public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
			GosControlModuleBaseActivity.this.didSetCustomInfo(result, device);
		}
	};

	/** Back on the left, an add icon on the right that the screen wires itself. */
	public void setActionBar() {
		setActionBar("定时", -1, R.drawable.add);
	}

	protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
	}

	protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
	}

	protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
	}
}
