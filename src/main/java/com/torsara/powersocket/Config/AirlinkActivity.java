/*
 * Runs one Airlink (ESP) Wi-Fi configuration attempt under a 60-second countdown, then binds the
 * configured device to the stored account. A Timer posts TICK_TIME each second to the handler,
 * which updates the countdown, opens the start_config gate after five ticks and reports failure at
 * zero. Onboarding and bind results arrive through base-class callbacks that post SUCCESSFUL or
 * FAILED to the same handler, so state changes happen on the handler's thread. The outcome is
 * passed back through static fields on GosDeviceListActivity before the screen finishes.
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
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class AirlinkActivity extends ConfigBaseActivity implements View.OnClickListener {

	private TextView tvTick;
	private ImageView iv_left;
	private GifDrawable gifDrawable;

	/**
	 * Bind calls issued so far, starting at 1 for the bind sent from didSetDeviceOnboarding; 3
	 * means all retries are out, and 999 marks that BIND_SUCCESS was already posted so the tick
	 * check cannot fire twice.
	 */
	int bindtime = 1;
	/**
	 * Count of successful didBindDevice results; any value above zero lets the next tick finish
	 * the screen.
	 */
	int bindsuctime = 0;

	public String TAG = "AirlinkActivity";

	private enum UI_STATE {
		Setting
	}

	private UI_STATE UiStateNow;
	int secondleft = 60;

	/**
	 * Messages carry the ordinal as msg.what and are mapped back with values(), so the order of
	 * these constants is the message code.
	 */
	private enum handler_key {
		BIND_SUCCESS, // 绑定返回
		TICK_TIME, // 倒计时

		START_TIMER, // 启动定时器
		SUCCESSFUL, // 配置成功
		FAILED, // 配置失败
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case BIND_SUCCESS:
				if (mConnectFailedDialog.isShowing()) {
					DialogManager.dismissDialog(AirlinkActivity.this, mConnectFailedDialog);
				}
				if (timer != null)
					timer.cancel();
				Toast.makeText(AirlinkActivity.this, R.string.configuration_successful, Toast.LENGTH_SHORT).show();
				GosDeviceListActivity.configStatus = 1;
				GosDeviceListActivity.config_Dmac = d_mac;
				finish();
				break;
			case TICK_TIME:
				secondleft--;
				if (secondleft <= 0) {
					timer.cancel();
					handler.sendEmptyMessage(handler_key.FAILED.ordinal());
				} else {
					// Trace: the count starts at 60 and the first tick gives 59, so the sixth tick
					// (54) opens the gate; onboarding and bind results from the first five seconds
					// are dropped.
					if (secondleft < 55 && !start_config) {
						start_config = true;
					}
					tvTick.setText(String.valueOf(secondleft));
				}
				// Success waits until all three binds are issued, then needs one successful bind
				// or fewer than 5 seconds left; without any bind success it is reported at 4
				// seconds.
				if (bindtime == 3 && (bindsuctime > 0 || secondleft < 5)) {
					bindtime = 999;
					handler.sendEmptyMessage(handler_key.BIND_SUCCESS.ordinal());
				}
				break;
			case SUCCESSFUL:
				// Retry chain: the first SUCCESSFUL raises bindtime from 1 to 2 and binds, two
				// seconds later from 2 to 3 and binds again, and the third message does nothing,
				// giving three bind calls with the one from didSetDeviceOnboarding.
				if (bindtime < 3) {
					bindtime++;
					handler.sendEmptyMessageDelayed(handler_key.SUCCESSFUL.ordinal(), 2000);
					mCenter.cBindDevice(spf.getString("Uid", ""), spf.getString("Token", ""), d_mac, d_productKey,
							findProductSecret(d_productKey));
				}
				break;
			case FAILED:
				if (timer != null)
					timer.cancel();
				DialogManager.showDialog(AirlinkActivity.this, mConnectFailedDialog);
				break;

			default:
				break;

			}
		}

	};

	private TextView tv_title;

	private LinearLayout llSuccess;
	private LinearLayout llConfiging;

	private Timer timer;

	private String strSSid;

	private String strPsw;

	private int device_type;

	private ImageView deviceSearchImageView;

	private Dialog mConnectFailedDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set by the countdown; until it is true, onboarding and bind callbacks are ignored.
	 */
	public boolean start_config = false;

	/**
	 * Captured from a successful onboarding result and reused by each bind retry and by
	 * BIND_SUCCESS.
	 */
	private String d_mac;
	private String d_productKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airlink);
		setActionBar("设备配置", -1, -1);
		initViews();
		initEvents();
		initData();
		// startAirlink needs the views from initViews and mCenter and the credentials from
		// initData, so it runs last.
		startAirlink();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initEvents() {
		iv_left.setOnClickListener(this);
	}

	private void initViews() {
		tvTick = (TextView) findViewById(R.id.tvTick);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);

		llSuccess = (LinearLayout) findViewById(R.id.llSuccess);
		llConfiging = (LinearLayout) findViewById(R.id.llConfiging);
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

		// The dialog's button records the failed attempt as configStatus 2 and returns to
		// DeviceSelectActivity.
		mConnectFailedDialog = DialogManager.getConnectFailedDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.dismissDialog(AirlinkActivity.this, mConnectFailedDialog);
				GosDeviceListActivity.configStatus = 2;
				startActivity(new Intent(AirlinkActivity.this, DeviceSelectActivity.class));
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown, its queued messages and late onboarding results end with the screen.
		if (timer != null)
			timer.cancel();
		handler.removeCallbacksAndMessages(null);
		start_config = false;
		gifDrawable.recycle();
		mCenter = null;
	}

	private void initData() {
		mCenter = CmdCenter.getInstance(getApplicationContext());
		if (getIntent() != null) {
			device_type = getIntent().getIntExtra("device_type", -1);

			// The SSID stays null when the intent lacks it, while a missing password becomes an
			// empty string.
			if (!StringUtils.isEmpty(getIntent().getStringExtra("ssid"))) {
				strSSid = getIntent().getStringExtra("ssid");
			}
			if (!StringUtils.isEmpty(getIntent().getStringExtra("psw"))) {
				strPsw = getIntent().getStringExtra("psw");
			} else {
				strPsw = "";
			}

		}
	}

	/**
	 * Setting is the only state; it shows the configuring panel and hides the success panel.
	 */
	private void showLayout(UI_STATE ui) {
		UiStateNow = ui;
		switch (ui) {

		case Setting:
			llConfiging.setVisibility(View.VISIBLE);
			llSuccess.setVisibility(View.GONE);
			tv_title.setText("添加中...");
			break;
		default:
			break;
		}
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

	private void startAirlink() {
		secondleft = 60;
		tvTick.setText(String.valueOf(secondleft));
		showLayout(UI_STATE.Setting);
		timer = new Timer();
		// The task runs on the Timer's own thread, so it only posts TICK_TIME and leaves view and
		// state changes to the handler; the first tick comes after one second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
			}
		}, 1000, 1000);

		// Only the ESP module type is requested for the Airlink broadcast of the given SSID and
		// password.
		ArrayList<GizWifiGAgentType> types = new ArrayList<GizWifiGAgentType>();
		types.add(GizWifiGAgentType.GizGAgentESP);
		mCenter.cSetAirLink(strSSid, strPsw, types);
	}

	// Back is ignored while the device is being configured
	@Override
	public void onBackPressed() {
		switch (UiStateNow) {
		case Setting:
			break;

		default:
			break;
		}
	}

	@Override
	protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
		// A still-running result is not a final outcome, so it is skipped.
		if (GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING == result) {

		} else {
			if (start_config) {
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					d_mac = mac;
					d_productKey = productKey;
					mCenter.cBindDevice(spf.getString("Uid", ""), spf.getString("Token", ""), d_mac, d_productKey,
							findProductSecret(d_productKey));
					handler.sendEmptyMessage(handler_key.SUCCESSFUL.ordinal());
				} else {
					handler.sendEmptyMessage(handler_key.FAILED.ordinal());
				}
			}

		}
	}

	@Override
	protected void didBindDevice(GizWifiErrorCode result, String did) {
		// The result is only counted here; the next TICK_TIME decides whether to finish.
		if (!start_config)
			return;
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			bindsuctime++;
		}
	}
}
