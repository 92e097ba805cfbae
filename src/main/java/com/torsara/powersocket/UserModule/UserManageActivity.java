/*
 * User details screen. It shows the saved user name and offers change-password and logout rows,
 * plus a left icon that closes it. All three views share onClick, which dispatches by view id.
 * Logout asks for confirmation; confirming clears the saved credentials, updates the shared
 * loginStatus, and opens the login screen with the logoutToClean extra.
 */
package com.torsara.powersocket.UserModule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.ToastUtils;

/**
 * 用户详情页面
 */
public class UserManageActivity extends GosUserModuleBaseActivity implements View.OnClickListener {

	private LinearLayout logout_ll, change_psw_ll;
	private ImageView iv_left;
	private TextView tvName;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		setActionBar("用户管理", -1, -1);
		initViews();
		initEvents();

	}

	private void initEvents() {
		logout_ll.setOnClickListener(this);
		change_psw_ll.setOnClickListener(this);
		iv_left.setOnClickListener(this);
	}

	private void initViews() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tvName = (TextView) findViewById(R.id.tvName);
		logout_ll = (LinearLayout) findViewById(R.id.logout_ll);
		change_psw_ll = (LinearLayout) findViewById(R.id.change_psw_ll);
		tvName.setText(spf.getString("UserName", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.change_psw_ll:

			startActivity(new Intent(this, ChangePswActivity.class));
			break;
		case R.id.logout_ll:
			// Built on the first tap and kept, so later taps reuse the same dialog and confirm
			// listener.
			if (dialog == null) {
				dialog = DialogManager.getLogoutDialog(this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								logoutToClean();
							}
						});
			}
			DialogManager.showDialog(this, dialog);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 注销
	 */
	private void logoutToClean() {
		// Cleared to "" rather than removed; FlushActivity treats an empty UserName or PassWord as
		// no saved login.
		spf.edit().putString("UserName", "").commit();
		spf.edit().putString("PassWord", "").commit();
		spf.edit().putString("Uid","").commit();
		spf.edit().putString("Token", "").commit();
		// Status 1, set by FlushActivity on success, becomes 0; any other value becomes 4, which
		// makes FlushActivity.didUserLogin ignore login results.
		if (GosDeviceListActivity.loginStatus == 1) {
			GosDeviceListActivity.loginStatus = 0;
		}else {
			GosDeviceListActivity.loginStatus=4;
		}
		// Dismissed before finish() so the dialog is not left on the finishing activity.
		DialogManager.dismissDialog(this, dialog);
		ToastUtils.showShort(this,"注销成功");
		Intent intent=new Intent(this, GosUserLoginActivity.class);
		intent.putExtra("logoutToClean", true);
		startActivity(intent);
		finish();
	}
}
