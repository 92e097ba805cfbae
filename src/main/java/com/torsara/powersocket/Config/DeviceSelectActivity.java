/*
 * Lists three socket types and starts AutoConfigActivity with the chosen device type (2, 3 or 4)
 * and the configuration mode read from the "configType" preferences. The mode is read again in
 * onResume, so a change made in ConfigSettingActivity, opened from the right icon, applies on
 * return. Choosing a socket finishes this screen, while opening the settings keeps it so it can
 * resume.
 */
package com.torsara.powersocket.Config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsara.powersocket.R;

public class DeviceSelectActivity extends ConfigBaseActivity implements View.OnClickListener {
	public static String TAG = "AirlinkActivity";
	private ImageView iv_left, iv_right;
	private LinearLayout ly_hc_sp_100b, ly_hc_sp_200c, ly_hc_sp_200b;
	/**
	 * Matches the true default that ConfigSettingActivity uses when nothing is saved.
	 */
	private boolean config_type_airlink=true;//配置方式，true为airlink，false为softap
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_select);
		setActionBar("选择插座类型", -1, R.drawable.icon_white_setting_selector);
		initViews();
	}

	private void initViews() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		ly_hc_sp_100b = (LinearLayout)findViewById(R.id.ly_hc_sp_100b);
		ly_hc_sp_200c = (LinearLayout)findViewById(R.id.ly_hc_sp_200c);
		ly_hc_sp_200b = (LinearLayout)findViewById(R.id.ly_hc_sp_200b);
		ly_hc_sp_100b.setOnClickListener(this);
		ly_hc_sp_200c.setOnClickListener(this);
		ly_hc_sp_200b.setOnClickListener(this);
	}

	private void initData() {
		SharedPreferences share = getSharedPreferences("configType", MODE_PRIVATE);
		config_type_airlink = share.getBoolean("type_airlink", true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Built for every click; the settings case replaces it, and the back case never uses it.
		Intent intent = new Intent(this,AutoConfigActivity.class);
		intent.putExtra("type_airlink", config_type_airlink);
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.iv_right:
			intent = new Intent(this,ConfigSettingActivity.class);
			break;
		case R.id.ly_hc_sp_100b:
			intent.putExtra("device_type", 2);
			break;
		case R.id.ly_hc_sp_200c:
			intent.putExtra("device_type", 3);
			break;
		case R.id.ly_hc_sp_200b:
			intent.putExtra("device_type", 4);
			break;
		}
		// Example: tapping ly_hc_sp_200c starts AutoConfigActivity with device_type 3 and finishes
		// this screen; tapping iv_right starts the settings and keeps this screen.
		if(v.getId()!=R.id.iv_left){
			startActivity(intent);
			if(v.getId()!=R.id.iv_right){
				finish();
			}
		}
	}
}
