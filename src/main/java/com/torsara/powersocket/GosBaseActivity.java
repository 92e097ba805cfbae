package com.torsara.powersocket;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsara.powersocket.util.CmdCenter;

/**
 * What every module's base activity shares: the app's one SharedPreferences file, CmdCenter and
 * the custom action bar.
 */
public class GosBaseActivity extends Activity {
	public static final String SPF_NAME = "set";

	/** "UserName", "PassWord", "Uid" and "Token" are written on one screen and read on others. */
	protected SharedPreferences spf;
	protected CmdCenter mCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spf = getSharedPreferences(SPF_NAME, MODE_PRIVATE);
		mCenter = CmdCenter.getInstance(getApplicationContext());
	}

	/**
	 * @param leftIcon  -1 keeps the back icon; iv_left closes the screen unless the screen sets
	 *                  its own listener
	 * @param rightIcon -1 hides iv_right, a drawable id shows it
	 */
	public void setActionBar(String title, int leftIcon, int rightIcon) {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = actionBar.getCustomView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);
		if (leftIcon != -1) {
			iv_left.setImageResource(leftIcon);
		}
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
		if (rightIcon == -1) {
			iv_right.setVisibility(View.GONE);
		} else {
			iv_right.setImageResource(rightIcon);
		}
	}
}
