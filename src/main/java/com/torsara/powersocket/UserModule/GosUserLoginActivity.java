/*
 * Checks the typed name and password, passes them to mCenter.cLogin and waits for didUserLogin.
 * name and psw are fields because the later callback saves them together with the returned uid and
 * token. The name box starts with the last saved "UserName".
 */
package com.torsara.powersocket.UserModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.StringUtils;
import com.torsara.powersocket.util.ToastUtils;

/**
 * 登录页面
 */
public class GosUserLoginActivity extends GosUserModuleBaseActivity implements View.OnClickListener {
	private EditText etName, etPsw;
	private Button btnLogin;
	private String name, psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_user_login);
		setActionBar("登录", -1, -1);
		etName = (EditText) findViewById(R.id.etName);
		etPsw = (EditText) findViewById(R.id.etPsw);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		// Pre-fills the last saved user name; it is empty on first run.
		etName.setText(spf.getString("UserName", ""));
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed, but the password is taken exactly as typed.
		name = etName.getText().toString().trim();
		psw = etPsw.getText().toString();
		if (StringUtils.isEmpty(name)) {
			ToastUtils.showShort(this, getString(R.string.toast_name_empet));
			return;
		}
		if (StringUtils.isEmpty(psw)) {
			ToastUtils.showShort(this, getString(R.string.toast_psw_empet));
			return;
		}
		mCenter.cLogin(name, psw);
	}

	/** After a logout the signed-out user's screens lie below this one, so Back closes them too. */
	@Override
	public void onBackPressed() {
		// The "logoutToClean" extra defaults to false, so an ordinary start of this screen gets
		// normal Back.
		if (getIntent().getBooleanExtra("logoutToClean", false)) {
			finishAffinity();
		} else {
			super.onBackPressed();
		}
	}

	/** Success saves the account for the start's auto-login and opens the device list. */
	@Override
	protected void didUserLogin(int error, String errorMessage, String uid, String token) {
		if (error != 0) {
			ToastUtils.showShort(this, getString(R.string.toast_login_failed) + "\n" + errorMessage);
			return;
		}
		ToastUtils.showShort(this, getString(R.string.toast_login_successful));
		// name and psw hold the values from the last click, which are still in the fields when the
		// asynchronous result arrives.
		spf.edit().putString("UserName", name).putString("PassWord", psw)
				.putString("Uid", uid).putString("Token", token).commit();
		startActivity(new Intent(this, GosDeviceListActivity.class));
		// finish keeps the login screen off the back stack behind the device list.
		finish();
	}
}
