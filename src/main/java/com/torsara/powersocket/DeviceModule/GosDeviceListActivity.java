/*
 * Shows the user's bound sockets and routes taps to the add, account, about, help and control
 * screens. Each onResume installs this screen's SDK listener, then passes the saved Uid and Token
 * to mCenter.cGetBoundDevices. The didDiscovered callback replaces the devices list and notifies
 * the adapter, which reads that same list for its count, rows and items. A failed discovery only
 * shows a toast and leaves the previous rows on screen. Tapping a row subscribes that device and
 * hands it to PlatooninsertActivity in the "GizWifiDevice" extra.
 */
package com.torsara.powersocket.DeviceModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.Config.DeviceSelectActivity;
import com.torsara.powersocket.ControlModule.PlatooninsertActivity;
import com.torsara.powersocket.GosBaseActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.SettingsModule.GosAboutActivity;
import com.torsara.powersocket.SettingsModule.QuestionActivity;
import com.torsara.powersocket.UserModule.UserManageActivity;
import com.torsara.powersocket.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表: the user's bound sockets, asked of the cloud on every resume.
 */
public class GosDeviceListActivity extends GosBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 0 before login, 1 after a successful auto-login, 3 or 4 while login callbacks are ignored. */
	public static int loginStatus;
	/** 1 after a socket was added, 2 after a failed try. */
	public static int configStatus;
	/** The MAC of the socket added last. */
	public static String config_Dmac;

	/**
	 * Shared by the SDK callback, the adapter and onItemClick. ListView positions index straight
	 * into it, so its contents change only in didDiscovered, followed by notifyDataSetChanged.
	 */
	private List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
	private DeviceAdapter adapter = new DeviceAdapter();

	private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
		@Override
		public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
			// On any result other than success the old contents stay, so the screen keeps the last
			// good answer.
			if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				ToastUtils.showShort(GosDeviceListActivity.this, "获取设备列表失败：" + result);
				return;
			}
			// clear plus addAll swaps the contents in place, so the adapter keeps the same list.
			// notifyDataSetChanged must follow, or the ListView would read a new size against
			// stale rows.
			devices.clear();
			devices.addAll(deviceList);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_device_list);
		setActionBar("设备列表", -1, R.drawable.add);
		findViewById(R.id.iv_right).setOnClickListener(this);
		findViewById(R.id.accout_ll).setOnClickListener(this);
		findViewById(R.id.about_ll).setOnClickListener(this);
		findViewById(R.id.question_ll).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume because ConfigBaseActivity and GosUserModuleBaseActivity call
		// setListener on the same shared SDK instance in their own onResume. It is set before the
		// request so the answer reaches didDiscovered.
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
		// When no login has saved Uid or Token, empty strings are sent.
		mCenter.cGetBoundDevices(spf.getString("Uid", ""), spf.getString("Token", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			startActivity(new Intent(this, DeviceSelectActivity.class));
			break;
		case R.id.accout_ll:
			startActivity(new Intent(this, UserManageActivity.class));
			break;
		case R.id.about_ll:
			startActivity(new Intent(this, GosAboutActivity.class));
			break;
		case R.id.question_ll:
			startActivity(new Intent(this, QuestionActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes devices directly, the same as getItem.
		GizWifiDevice device = devices.get(position);
		// setSubscribe(true) is called before the device goes into the intent, so the control
		// screen receives a device already asked to subscribe.
		device.setSubscribe(true);
		Intent intent = new Intent(this, PlatooninsertActivity.class);
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the ListView offers one; only a fresh row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(GosDeviceListActivity.this)
						.inflate(R.layout.item_gos_device_list, parent, false);
			}
			GizWifiDevice device = devices.get(position);
			TextView tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			TextView tvDeviceMac = (TextView) convertView.findViewById(R.id.tvDeviceMac);
			// The alias is shown when it is set; a null or empty alias falls back to the product
			// name.
			tvDeviceName.setText(TextUtils.isEmpty(device.getAlias()) ? device.getProductName()
					: device.getAlias());
			tvDeviceMac.setText(device.getMacAddress());
			return convertView;
		}
	}
}
