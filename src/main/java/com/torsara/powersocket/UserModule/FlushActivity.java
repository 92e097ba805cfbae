/*
 * Splash screen that routes the user on start. With a saved user name and password, it schedules a
 * GizWifiSDK login after 2 s and a timeout after 6 s; otherwise it opens the login screen at once.
 * Every step runs as a message on one Handler, and didUserLogin feeds the result back into it. The
 * static GosDeviceListActivity.loginStatus is shared with other screens and decides whether the
 * callback acts.
 */
package com.torsara.powersocket.UserModule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;

public class FlushActivity extends GosUserModuleBaseActivity {
	/**
	 * Message what values are these ordinals, decoded in handleMessage with values()[msg.what].
	 */
	private enum handler_key {
		NO_LOGIN, LOGIN_OVER_TIME, AUTO_LOGIN, LOGIN_SUCCESS, LOGIN_FAIL
	}

	/**
	 * Becomes true once the timeout fires, after which didUserLogin ignores any late result.
	 */
	private boolean over_time;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flush);
		autoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash screen drops the delayed login and its timeout.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * @Description 判断是否自动登陆 |-没有用户名或密码,进登陆页面 |
	 *              |-有用户名,密码,发起登陆,调登陆接口,进设备列表页面
	 */
	private void autoLogin() {
		// The "" default makes a missing key count as no saved login.
		if (TextUtils.isEmpty(spf.getString("UserName", ""))) {
			handler.sendEmptyMessage(handler_key.NO_LOGIN.ordinal());
		} else if (TextUtils.isEmpty(spf.getString("PassWord", ""))) {
			handler.sendEmptyMessage(handler_key.NO_LOGIN.ordinal());
		} else {
			over_time = false;
			// The request goes out at 2000 ms; unless a callback cancels it, LOGIN_OVER_TIME fires
			// at 6000 ms, leaving 4 s for an answer.
			handler.sendEmptyMessageDelayed(handler_key.AUTO_LOGIN.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(
					handler_key.LOGIN_OVER_TIME.ordinal(), 6000);
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case NO_LOGIN:
				GosDeviceListActivity.loginStatus = 0;
				intent = new Intent(FlushActivity.this, GosUserLoginActivity.class);
				startActivity(intent);
				FlushActivity.this.finish();
				break;
			case LOGIN_SUCCESS:
				Toast.makeText(FlushActivity.this, R.string.toast_login_successful,
						Toast.LENGTH_SHORT).show();
				// The {uid, token} array built in didUserLogin's success branch.
				String[] data = (String[]) msg.obj;
				spf.edit().putString("Uid",data[0]).commit();
				spf.edit().putString("Token", data[1]).commit();
				intent = new Intent(FlushActivity.this,
						GosDeviceListActivity.class);
				intent.putExtra("ThredLogin",true);
				startActivity(intent);
				FlushActivity.this.finish();
				
				break;
			case LOGIN_OVER_TIME:
				// No break: after marking the timeout, control falls through to the LOGIN_FAIL
				// steps and opens the login screen.
				over_time = true;
			case LOGIN_FAIL:
				GosDeviceListActivity.loginStatus = 0;
				intent = new Intent(FlushActivity.this, GosUserLoginActivity.class);
				startActivity(intent);
				FlushActivity.this.finish();
				break;
			case AUTO_LOGIN:
				// Reset to 0 before the request, so didUserLogin, which skips statuses 3 and 4,
				// will handle the answer.
				GosDeviceListActivity.loginStatus = 0;
				GizWifiSDK.sharedInstance().userLogin(
						spf.getString("UserName", ""),
						spf.getString("PassWord", ""));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 特的账号登录回调
	 * 
	 * @param error
	 *            错误码
	 * @param errorMessage
	 *            错误信息，登陆成功时，errorMessage为null
	 * @param uid
	 *            用于用户登陆成功后的唯一标识，只在登陆成功时返回
	 * @param token
	 *            令牌，该令牌有过期时间，请及时保存，只在登陆成功是返回
	 */
	@Override
	protected void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		Log.i("Apptest", GosDeviceListActivity.loginStatus + "\t" + "User");
		// A result is handled only if loginStatus is neither 3 nor 4 and the timeout has not
		// fired.
		if (GosDeviceListActivity.loginStatus != 4
				&& GosDeviceListActivity.loginStatus != 3) {
			if (over_time == false) {
				Log.i("Apptest", GosDeviceListActivity.loginStatus + "\t"
						+ "UserLogin");
				Message msg = new Message();
				// Removing the timeout first keeps a late LOGIN_OVER_TIME from sending the user to
				// the login screen after an answer has arrived.
				handler.removeMessages(handler_key.LOGIN_OVER_TIME.ordinal());
				if (error != 0) {// 登录失败
					msg.what = handler_key.LOGIN_FAIL.ordinal();
					String loginFailed = (String) getText(R.string.toast_login_failed);
					msg.obj = loginFailed + "\n" + errorMessage;
					// On failure the login screen opens after 2 s.
					handler.sendMessageDelayed(msg, 2000);
				} else {
					GosDeviceListActivity.loginStatus = 1;
					// Drops a failure still pending from an earlier callback, so a success within
					// those 2 s wins.
					handler.removeMessages(handler_key.LOGIN_FAIL.ordinal());
					msg.what = handler_key.LOGIN_SUCCESS.ordinal();
					String[] obj = {uid,token};
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			}
		}

	}
}
