/*
 * Takes the password for the phone's current Wi-Fi network and passes it to the next configuration
 * screen. The network name comes from the CHANGE_WIFI message, which is posted on resume and by
 * the connectivity receiver. The name and its password are kept in the "configType" preferences so
 * the field can be filled in again next time. In airlink mode the config button starts
 * AirlinkActivity at once. In softap mode it starts a 15-second search: a Timer posts TICK_TIME to
 * the handler once a second, which rescans and joins the network named by getXPGWifiSSID until
 * CONNECT_SUCCESS or CONNECT_TIMEOUT.
 */
package com.torsara.powersocket.Config;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsara.powersocket.R;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.MyWifiManager;
import com.torsara.powersocket.util.NetworkUtils;
import com.torsara.powersocket.util.StringUtils;
import com.torsara.powersocket.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动配置模式
 */
public class AutoConfigActivity extends ConfigBaseActivity implements
		View.OnClickListener {
	private TextView tipTextView1, tvSsid;
	private EditText etInputPsw;
	private ToggleButton tbPswFlag;
	private Button btnConfig;
	private ImageView iv_left;
	private ImageView blueGrayImageView;
	private AnimationDrawable animationDrawable;
	/**
	 * Starts empty, so the config button only shows the wifi_first toast until CHANGE_WIFI has
	 * filled in a network name.
	 */
	private String strSsid = "";
	private String strPsw;
	private SharedPreferences share;
	private MyWifiManager mWifiManager;

	private boolean config_type_airlink;// 配置方式，true为airlink，false为softap
	private int device_type;// 插座类型 2：hc-sp-100b，3：hc-sp-200c，4：hc-sp-200b

	/**
	 * Name found by the last search; it is unset until searchDeviceSsid first runs, and the
	 * receiver compares the connected network against it.
	 */
	private String ssid_device;
	private boolean is_connect_ssid_device = false;
	private ProgressDialog progressDialogRefreshing;
	/**
	 * Counts down from 15, one step per timer tick; the value 15 also tells searchDeviceSsid that
	 * it should create the timer.
	 */
	private int secondleft;//计时器剩余时间
	/**
	 * Non-null only while a softap search runs; timeout and success both cancel it and set it to
	 * null.
	 */
	public Timer timer;
	private ConnecteChangeBroadcast mChangeBroadcast = new ConnecteChangeBroadcast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoconfig);
		setActionBar("网络配置", -1, -1);
		initViews();
		initEvents();
		initData();
	}

	private void initData() {
		// Same preferences file the other configuration screens use; here it holds the last "ssid"
		// and "password".
		share = getSharedPreferences("configType", MODE_PRIVATE);
		mWifiManager = MyWifiManager.getInstance(this);
		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage("正在搜索设备,请稍后...");
		progressDialogRefreshing.setCancelable(false);
	}

	private void initViews() {
		tipTextView1 = (TextView) findViewById(R.id.tipTextView1);
		tvSsid = (TextView) findViewById(R.id.tvSsid);
		etInputPsw = (EditText) findViewById(R.id.etInputPsw);
		tbPswFlag = (ToggleButton) findViewById(R.id.tbPswFlag);
		btnConfig = (Button) findViewById(R.id.btnConfig);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		blueGrayImageView = (ImageView) findViewById(R.id.blueGrayImageView);
		// With -1 or any type that has no case below (type 2 in airlink mode, for example), the
		// image view keeps whatever drawable the layout gave it.
		device_type = getIntent().getIntExtra("device_type", -1);
		config_type_airlink = getIntent().getBooleanExtra("type_airlink", true);
		if(!config_type_airlink){
			tipTextView1.setText(getString(R.string.softap_config_tip1));
			switch (device_type) {
			case 2:
				blueGrayImageView
						.setImageResource(R.drawable.anim_sp_100b_ap);
				break;
			case 3:
				blueGrayImageView
						.setImageResource(R.drawable.anim_sp_200c_ap);
				break;
			case 4:
				blueGrayImageView
						.setImageResource(R.drawable.anim_sp_200b_ap);
				break;
			}
		}else{
			switch (device_type) {
			case 3:
				blueGrayImageView
						.setImageResource(R.drawable.anim_sp_200c);
				break;
			case 4:
				blueGrayImageView
						.setImageResource(R.drawable.anim_sp_200b);
				break;
			}
		}
		// The cast expects the drawable chosen above, or the one from the layout, to be an
		// AnimationDrawable.
		animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started here rather than in onCreate because an AnimationDrawable does not play before
		// its window is attached and focused.
		animationDrawable.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search's countdown and its queued ticks end with the screen.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	private void initEvents() {
		btnConfig.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		tbPswFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecked shows the password as plain text; checked masks it again.
				if (!isChecked) {
					etInputPsw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etInputPsw
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.btnConfig:
			if (!NetworkUtils.isWifiConnected(this)) {
				ToastUtils
						.showShort(this, getString(R.string.wifi_first));
				return;
			}
			// Saving here lets CHANGE_WIFI fill the password back in when the phone is next on the
			// same network.
			if(!StringUtils.isEmpty(strSsid)){
				SharedPreferences.Editor edit = share.edit();
				edit.putString("ssid", strSsid);
				edit.putString("password", etInputPsw.getText().toString().trim());
				edit.commit();
			}else{
				ToastUtils.showShort(this, getString(R.string.wifi_first));
				return;
			}
			if(config_type_airlink){
				Intent intent = new Intent(this,
						AirlinkActivity.class);
				intent.putExtra("ssid", strSsid);
				intent.putExtra("device_type", device_type);
				// The password is trimmed, and an empty one is passed as "" so the next screen
				// always receives the extra.
				strPsw = etInputPsw.getText().toString().trim();
				if (!StringUtils.isEmpty(strPsw)) {
					intent.putExtra("psw", strPsw);
				} else {
					intent.putExtra("psw", "");
				}
				startActivity(intent);
				// Finishing removes this screen, so back from the next screen does not return
				// here.
				finish();
			}else{
				DialogManager.showDialog(this, progressDialogRefreshing);
				// secondleft must be 15 before the first searchDeviceSsid call so that a timer is
				// created; clearing the flag lets this new search report success.
				secondleft = 15;
				is_connect_ssid_device = false;
				searchDeviceSsid();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered only between onResume and onPause, so network changes while
		// paused are not seen.
		registerReceiver(mChangeBroadcast, filter);
		if (NetworkUtils.isWifiConnected(this)) {
			// Fills in the network name at once if Wi-Fi is already connected, without waiting for
			// a broadcast.
			handler.sendEmptyMessage(handler_key.CHANGE_WIFI.ordinal());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mChangeBroadcast);
	}
	

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Starts a scan, then reads the network name from getXPGWifiSSID. It either reports success
	 * when already connected to it or asks to join it. The first call comes from the click; later
	 * calls come from TICK_TIME.
	 */
	private void searchDeviceSsid(){
		MyWifiManager.wifiManager.startScan();
		// Later calls come from TICK_TIME when secondleft is 12 or less, so only the first call of
		// a search creates a timer.
		if(secondleft==15){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(handler_key.TICK_TIME
							.ordinal());
				}
			}, 1000, 1000);
		}
		ssid_device = mWifiManager.getXPGWifiSSID();
		// An empty name means nothing was found yet; the next rescan tick tries again.
		if (!ssid_device.equals("")){
			String connectedSsid=NetworkUtils.getCurentWifiSSID(AutoConfigActivity.this);
			// is_connect_ssid_device is reset only when a search starts, so CONNECT_SUCCESS is
			// posted at most once a search from here or from the receiver.
			if (connectedSsid.equals(ssid_device)
					&& !is_connect_ssid_device) {
				is_connect_ssid_device = true;
				handler.sendEmptyMessage(handler_key.CONNECT_SUCCESS
						.ordinal());
			}else{
				// The outcome of the join arrives as a connectivity broadcast, which
				// ConnecteChangeBroadcast checks against ssid_device.
				mWifiManager.connect(ssid_device, "123456789");
			}
		}
	}
	
	/**
	 * Ordinals are sent as msg.what and turned back with values()[msg.what], so every message to
	 * handler must carry one of these ordinals.
	 */
	private enum handler_key {
		CHANGE_WIFI, TICK_TIME, CONNECT_TIMEOUT, CONNECT_SUCCESS
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case CHANGE_WIFI:
				// An empty current name leaves the previous strSsid in place.
				if (!NetworkUtils.getCurentWifiSSID(AutoConfigActivity.this)
						.equals("")) {
					strSsid = NetworkUtils.getCurentWifiSSID(AutoConfigActivity.this);
				}
				tvSsid.setText(getString(R.string.wifi_name) + strSsid);
				// The password is restored only when the saved ssid matches; the "null" default
				// marks that no password was saved, and the field is then left alone.
				if (!strSsid.equals("")
						&& strSsid.equals(share.getString("ssid", ""))) {
					strPsw = share.getString("password", "null");
					if (!strPsw.equals("null")) {
						etInputPsw.setText(strPsw);
					}
				}
				break;
			case TICK_TIME:
				// The first tick comes 1 s after the click (15 to 14). Rescans run at 12, 9, 6, 3
				// and 1, about 3, 6, 9, 12 and 14 s in. At 0, after 15 s, the timer stops and
				// CONNECT_TIMEOUT is posted.
				secondleft--;
				if (secondleft > 0) {
					if(secondleft==12||secondleft==9||secondleft==6||secondleft==3||secondleft==1){
						searchDeviceSsid();
					}	
				} else {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					sendEmptyMessage(handler_key.CONNECT_TIMEOUT.ordinal());
				}
				break;
			case CONNECT_TIMEOUT:
				DialogManager.dismissDialog(AutoConfigActivity.this, progressDialogRefreshing);
				ToastUtils.showShort(AutoConfigActivity.this, "连接失败");
				break;
			case CONNECT_SUCCESS:
				// With timer already null, after a timeout or an earlier success, this does
				// nothing. Otherwise it waits 5 s before dismissing the dialog and opening
				// SoftApConfigActivity.
				if (timer != null) {
					timer.cancel();
					timer = null;
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogManager.dismissDialog(AutoConfigActivity.this, progressDialogRefreshing);
							Intent intent = new Intent(AutoConfigActivity.this,
									SoftApConfigActivity.class);
							// strSsid is still the network from CHANGE_WIFI, not ssid_device.
							intent.putExtra("ssid", strSsid);
							strPsw = etInputPsw.getText().toString().trim();
							if (!StringUtils.isEmpty(strPsw)) {
								intent.putExtra("psw", strPsw);
							} else {
								intent.putExtra("psw", "");
							}
							startActivity(intent);
							finish();
						}
					}, 5000);
				}
				break;
			default:
				break;
			}

		}
	};

	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean iswifi = NetworkUtils.isWifiConnected(context);
			Log.i("networkchange", "change" + iswifi);
			if (iswifi) {
				String connectedSsid=NetworkUtils.getCurentWifiSSID(AutoConfigActivity.this);
				// A match with the searched name reports success instead of updating the shown
				// network.
				if (connectedSsid.equals(ssid_device)
						&& !is_connect_ssid_device) {
					is_connect_ssid_device = true;
					handler.sendEmptyMessage(handler_key.CONNECT_SUCCESS
							.ordinal());
				} else {
					// Names containing "XPG-GAgent" are skipped, so joining such a network does
					// not replace strSsid, which the softap handoff later sends as "ssid".
					if (!NetworkUtils.getCurentWifiSSID(AutoConfigActivity.this)
							.contains("XPG-GAgent")) {
						handler.sendEmptyMessage(handler_key.CHANGE_WIFI
								.ordinal());
					}
				}
			}

		}
	}

}
