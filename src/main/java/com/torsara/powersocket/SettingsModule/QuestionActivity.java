/*
 * Shows a static question screen: onCreate sets the layout, installs the custom action bar titled
 * from R.string.question with its right icon hidden, and makes the left icon finish the activity.
 */
package com.torsara.powersocket.SettingsModule;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsara.powersocket.R;

public class QuestionActivity extends Activity {
	ActionBar actionBar;
	private ImageView iv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		setActionBar(R.string.question);
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @Description 设置标题栏，隐藏右侧按钮
	 * @param id
	 *            标题id
	 */
	public void setActionBar(int id) {
		// The tv_title and iv_right ids are looked up inside the inflated R.layout.actionbar view,
		// so that layout must define both.
		actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = actionBar.getCustomView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(id));
		ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
		// GONE rather than INVISIBLE, so the hidden icon takes no room in the bar.
		iv_right.setVisibility(View.GONE);
	}
}
