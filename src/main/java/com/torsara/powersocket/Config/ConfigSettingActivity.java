/*
 * Lets the user pick airlink or softap configuration and stores the choice as "type_airlink" in
 * the "configType" preferences, which DeviceSelectActivity reads back on resume. The loaded value
 * checks the matching radio button, the group listener updates the field, and saveData writes it
 * when leaving by the back arrow or the back key.
 */
package com.torsara.powersocket.Config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsara.powersocket.R;

public class ConfigSettingActivity extends ConfigBaseActivity {
	private RadioButton radioAirLink, radioSoftAP;
	private RadioGroup group;
	private SharedPreferences share;
	private ImageView iv_left;
	/**
	 * True means airlink; it defaults to true when nothing is saved.
	 */
	private boolean type_airlink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_setting);
		setActionBar("配置模式", -1, -1);
		loadData();
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
				finish();
			}
		});
		radioAirLink = (RadioButton) findViewById(R.id.radioAirLink);
		radioSoftAP = (RadioButton) findViewById(R.id.radioSoftAP);
		// This runs before the group listener is attached, so the initial check does not fire it.
		if(type_airlink){
			radioAirLink.setChecked(true);
		}else{
			radioSoftAP.setChecked(true);
		}
		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.radioAirLink) {
					type_airlink = true;
				} else {
					type_airlink = false;
				}

			}
		});
	}

	@Override
	public void onBackPressed() {// activity退出执行
		super.onBackPressed();
		// saveData still runs after super.onBackPressed because finishing only takes effect after
		// this method returns.
		saveData();
		finish();
	}
	
	private void loadData() {
		share = getSharedPreferences("configType", MODE_PRIVATE);
		type_airlink = share.getBoolean("type_airlink", true);
	}
	
	
	private void saveData() {
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("type_airlink", type_airlink);
		edit.commit();
	}

}
