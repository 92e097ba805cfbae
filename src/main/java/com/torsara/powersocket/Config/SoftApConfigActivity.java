/*
 * Runs soft-AP provisioning: it takes a target SSID and password from the intent, passes them with
 * the phone's current SSID to the command center, and starts a 60-second countdown whose Timer
 * ticks are handled by the handler. The SDK callbacks feed onboarding and bind results into the
 * same handler. The handler retries binding, then either finishes with success or shows the
 * connect-failed dialog. Static fields on GosDeviceListActivity carry the outcome back.
 */
package com.torsara.powersocket.Config;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.MyWifiManager;
import com.torsara.powersocket.util.NetworkUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class SoftApConfigActivity extends ConfigBaseActivity implements
		View.OnClickListener {
	enum UI_STATE {
		Setting
	}

	/**
	 * Messages carry a constant's ordinal as what, and handleMessage decodes it by index, so any
	 * other what value would fail the lookup.
	 */
	private enum handler_key {
		BIND_SUCCESS, TICK_TIME, START_TIMER, SUCCESSFUL, FAILED
	}

	// 返回
	private ImageView iv_left;
	// 标题
	private TextView tv_title;
	// 设备搜索图片
	private ImageView deviceSearchImageView;
	private GifDrawable gifDrawable;

	private LinearLayout llConfiging;
	private LinearLayout llSuccess;

	// 定时器
	private Timer timer;

	/**
	 * Reset to 60 by startConfig and decremented once per timer tick.
	 */
	int secondleft = 60;

	private TextView tvTick;

	private UI_STATE UiStateNow;

	private ProgressDialog progressDialog;

	private MyWifiManager mWifiManager;

	private String strSsid;
	private String strPsw;

	private Dialog mConnectFailedDialog;
	private String d_mac;
	private String d_productKey;
	/**
	 * bindtime counts bind requests scheduled through SUCCESSFUL, up to 3, then becomes 999 so
	 * BIND_SUCCESS is sent once; bindsuctime counts successful bind callbacks.
	 */
	int bindtime = 1;
	int bindsuctime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softap);
		setActionBar("设备配置", -1, -1);
		initViews();
		initEvents();
		initDatas();
	}

	private void initDatas() {
		mCenter = CmdCenter.getInstance(getApplicationContext());
		mWifiManager = MyWifiManager.getInstance(this);
		if (getIntent() != null) {
			strSsid = getIntent().getStringExtra("ssid");
			strPsw = getIntent().getStringExtra("psw");
			// 启动配网进程
			startConfig();
		}
	}

	private void initViews() {
		tvTick = (TextView) findViewById(R.id.tvTick);
		llSuccess = (LinearLayout) findViewById(R.id.llSuccess);
		llConfiging = (LinearLayout) findViewById(R.id.llConfiging);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);

		deviceSearchImageView = (ImageView) findViewById(R.id.deviceSearchImageView);

		try {
			gifDrawable = new GifDrawable(getResources(), R.drawable.ap_bind_anim);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gifDrawable.setSpeed(2.0f);
		deviceSearchImageView.setImageDrawable(gifDrawable);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		// Confirming failure sets configStatus to 2 and returns to device selection.
		mConnectFailedDialog = DialogManager.getConnectFailedDialog(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GosDeviceListActivity.configStatus = 2;
						DialogManager.dismissDialog(SoftApConfigActivity.this,
								mConnectFailedDialog);
						startActivity(new Intent(SoftApConfigActivity.this,
								DeviceSelectActivity.class));
						finish();
					}
				});
	}

	private void initEvents() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown, its queued messages and late onboarding results end with the screen.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		start_config = false;
		gifDrawable.recycle();
		mCenter=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void showLayout(UI_STATE ui) {
		UiStateNow = ui;
		switch (ui) {
		case Setting:
			llSuccess.setVisibility(View.GONE);
			llConfiging.setVisibility(View.VISIBLE);
			tv_title.setText("添加中...");
			break;
		}
	}

	private void startConfig() {
		secondleft = 60;
		tvTick.setText(secondleft + "");
		showLayout(UI_STATE.Setting);

		// The first tick comes one second after start, then every second; the task runs on the
		// Timer thread, so it only posts TICK_TIME.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
			}
		}, 1000, 1000);

		String ssidAP = NetworkUtils.getCurentWifiSSID(this);
		mCenter.cSetSoftAp(strSsid, strPsw, ssidAP);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case BIND_SUCCESS:
				if (mConnectFailedDialog.isShowing()) {
					DialogManager.dismissDialog(SoftApConfigActivity.this,
							mConnectFailedDialog);
				}
				if (timer != null) {
					timer.cancel();
				}
				GosDeviceListActivity.configStatus = 1;
				GosDeviceListActivity.config_Dmac = d_mac;
				Toast.makeText(SoftApConfigActivity.this, R.string.configuration_successful, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case START_TIMER:
				break;
			case TICK_TIME:
				// From 60, the 60th tick reaches 0, stops the timer and reports FAILED, and the
				// break skips the other checks.
				secondleft--;
				if (secondleft <= 0) {
					timer.cancel();
					handler.sendEmptyMessage(handler_key.FAILED.ordinal());
					break;
				}
				tvTick.setText(secondleft + "");
				// On even counts (58, 56, ...) the phone rejoins the target network if its current
				// SSID does not contain strSsid.
				if (secondleft % 2 == 0) {
					// 检测是否连上热点
					if (!NetworkUtils.getCurentWifiSSID(SoftApConfigActivity.this)
							.contains(strSsid)) {
						mWifiManager.connect(strSsid, strPsw);
					}
				}
				// Onboarding and bind results are ignored until ten ticks have passed.
				if (secondleft <= 50 && !start_config) {
					start_config = true;
				}
				// Success needs three bind requests made and either a successful bind callback or
				// fewer than 5 seconds left; setting 999 stops this from firing again.
				if (bindtime == 3
						&& (bindsuctime > 0 || secondleft < 5)) {
					bindtime = 999;
					handler.sendEmptyMessage(handler_key.BIND_SUCCESS
							.ordinal());
				}
				break;
			case SUCCESSFUL:
				// bindtime starts at 1, so the first SUCCESSFUL raises it to 2 and schedules
				// another 2000 ms later, which raises it to 3; with the request in
				// didSetDeviceOnboarding that makes three bind requests.
				if (bindtime < 3) {
					bindtime++;
					handler.sendEmptyMessageDelayed(
							handler_key.SUCCESSFUL.ordinal(), 2000);
					mCenter.cBindDevice(spf.getString("Uid", ""),
							spf.getString("Token", ""), d_mac,
							d_productKey, findProductSecret(d_productKey));
				}
				break;
			case FAILED:
				if (timer != null) {
					timer.cancel();
				}
				DialogManager.showDialog(SoftApConfigActivity.this,
						mConnectFailedDialog);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// 配网过程中屏蔽返回键
		switch (UiStateNow) {
		// No state has an action, so back is ignored and the screen closes only through success or
		// the failure dialog.
		case Setting:
			break;
		}
	}
	
	/**
	 * Set by the tick handler and cleared in onDestroy; while false both SDK callbacks drop their
	 * results.
	 */
	public boolean start_config=false;
	
	@Override
	protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac,
			String did, String productKey) {
		// CONFIG_IS_RUNNING reports are skipped; any other non-success result shows the failure
		// dialog.
		if (GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING != result) {
			if (!start_config) {
				return;
			}
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				d_mac = mac;
				d_productKey = productKey;
				mCenter.cBindDevice(spf.getString("Uid", ""), spf.getString("Token", ""),d_mac, d_productKey, findProductSecret(d_productKey));
				handler.sendEmptyMessage(handler_key.SUCCESSFUL.ordinal());
			 } else {
					handler.sendEmptyMessage(handler_key.FAILED.ordinal());
				}
		}
	}

	@Override
	protected void didBindDevice(GizWifiErrorCode result, String did) {
		if (start_config && result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			bindsuctime ++;
		}
	}
}
