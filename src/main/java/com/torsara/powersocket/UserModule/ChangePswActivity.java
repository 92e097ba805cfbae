/*
 * Sends the old and new password, with the saved Token, through CmdCenter, then waits for
 * didChangeUserPassword. newPsw is kept as a field because the result arrives later. Only a code
 * of 0 writes it to "PassWord" and closes the screen; any other code just shows a toast.
 */
package com.torsara.powersocket.UserModule;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsara.powersocket.R;
import com.torsara.powersocket.util.StringUtils;
import com.torsara.powersocket.util.ToastUtils;

/**
 * 修改密码
 */
public class ChangePswActivity extends GosUserModuleBaseActivity implements View.OnClickListener {
	private EditText etPswOld, etPswNew;
	private Button btnConfirm;
	private String newPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		setActionBar("修改密码", -1, -1);
		etPswOld = (EditText) findViewById(R.id.etPswOld);
		etPswNew = (EditText) findViewById(R.id.etPswNew);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String oldPsw = etPswOld.getText().toString();
		newPsw = etPswNew.getText().toString();
		// Both fields must be non-empty. Nothing is trimmed, so a password made of spaces passes
		// this check.
		if (StringUtils.isEmpty(oldPsw) || StringUtils.isEmpty(newPsw)) {
			ToastUtils.showShort(this, getString(R.string.toast_psw_empet));
			return;
		}
		mCenter.cChangeUserPassword(spf.getString("Token", ""), oldPsw, newPsw);
	}

	@Override
	protected void didChangeUserPassword(int error, String errorMessage) {
		if (error != 0) {
			ToastUtils.showShort(this, getString(R.string.change_fail));
			return;
		}
		// commit() writes synchronously, so the stored password is current before finish() runs.
		spf.edit().putString("PassWord", newPsw).commit();
		ToastUtils.showShort(this, getString(R.string.change_success));
		finish();
	}
}
