/*
 * Shows an about screen with the app's version. onCreate sets the layout, installs a custom action
 * bar titled from a string resource with its right icon hidden, and makes the left icon finish the
 * activity. Each onResume writes the version name from getAppVersionName into the version text
 * view.
 */
package com.torsara.powersocket.SettingsModule;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsara.powersocket.R;

public class GosAboutActivity extends Activity {
	TextView tv_AppVersion;
	ActionBar actionBar;
	private ImageView iv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_about);
		setActionBar(R.string.about);
		initView();
	}

	private void initView() {
		tv_AppVersion = (TextView) findViewById(R.id.appCode);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, not once; tv_AppVersion comes from initView, which must run first.
		tv_AppVersion.setText(getAppVersionName(this));
	}

	/**
	 * Static, so any Context can use it. It returns "" when the version name is null or empty, and
	 * also when the lookup throws, because versionName keeps its initial "".
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("Apptest", "Exception", e);
		}
		return versionName;
	}

	/**
	 * @Description 设置标题栏，隐藏右侧按钮
	 * @param id
	 *            标题id
	 */
	public void setActionBar(int id) {
		actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar);
		// Setting only DISPLAY_SHOW_CUSTOM clears the default title and home flags, so just the
		// inflated actionbar layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = actionBar.getCustomView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(id));
		ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);
	}
}
