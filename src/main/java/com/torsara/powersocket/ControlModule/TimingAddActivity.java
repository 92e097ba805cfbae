/*
 * Lets the user create or edit one scheduled on/off entry or one countdown for a device, picked by
 * the curr_control_type extra, and sends it through CmdCenter. init reads the intent, picks a free
 * task slot from the static slot lists on MainControlActivity or PlatooninsertActivity (device
 * types 14 and 15 use the former), and fills the time picker, action radios and weekday boxes. The
 * checkboxes keep mSelectList in step, and on save it becomes a seven-bit repeat mask. Saving or
 * deleting updates those shared slot lists and the static lists on TimingListActivity, and leaving
 * an edit screen without saving adds the passed entry to the matching TimingListActivity list
 * through resetdata.
 */
package com.torsara.powersocket.ControlModule;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torsara.powersocket.R;
import com.torsara.powersocket.entity.Timing;
import com.torsara.powersocket.util.ByteUtils;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 定时页面
 */
public class TimingAddActivity extends GosControlModuleBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView iv_left, iv_right;
	/**
	 * Slot number sent with every command for this entry; stays 0 when adding and no free slot is
	 * found in the searched range.
	 */
	private int task;
	private TimePicker mTimePicker;
	private CheckBox timeRepeatTuesCheckBox, timeRepeatSatCheckBox,
			timeRepeatThurCheckBox, timeRepeatFriCheckBox, 
			timeRepeatWedCheckBox, timeRepeatSunCheckBox, timeRepeatMonCheckBox;
	private Button timingDelete;
	private TextView timeRepeatTextView, tv_title;
	private RadioButton timing_action_on;
	private RadioButton timing_action_off;
	private RadioGroup radioGroup_action;
	private LinearLayout ll_repeat;
	/**
	 * 10 to 13 as in the switch in init; -1 when the extra is absent, in which case no title is
	 * set and saving sends nothing but still shows the toast and closes.
	 */
	private int curr_control_type;
	/**
	 * 14 and 15 select MainControlActivity's slot lists; any other value selects
	 * PlatooninsertActivity's.
	 */
	private int curr_device_type;

	private int HourTime;
	private int MinTime;

	/**
	 * Seven repeat flags, index 0 Monday through 6 Sunday, matching days and the bit order of the
	 * repeat mask.
	 */
	private ArrayList<Boolean> mSelectList;
	private String[] days = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * true means switch on, false off; a new entry defaults to on.
	 */
	private boolean choose_action = true;
	/**
	 * After init this points at one of the shared static slot lists; here it is only read, to find
	 * a free slot.
	 */
	private List<Integer> tasks = new ArrayList<Integer>();
	private Timing timing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_add);
		setActionBar("添加定时", -1, R.drawable.slib_tick_new);
		// Assigned before init so the command center exists before any click handler can use it.
		mCenter = CmdCenter.getInstance(getApplicationContext());
		init();
	}

	private void init() {
		// Filled with seven false values before any checkbox listener is registered, because each
		// listener call writes into it by index.
		mSelectList = new ArrayList<Boolean>();
		for (int i = 0; i < 7; i++) {
			mSelectList.add(false);
		}
		timing_action_on = (RadioButton) findViewById(R.id.timing_action_on);
		timing_action_off = (RadioButton) findViewById(R.id.timing_action_off);
		radioGroup_action = (RadioGroup) findViewById(R.id.radioGroup_action);
		// Keeps choose_action in step with the radios; it also fires when init checks a radio for
		// an edited entry.
		radioGroup_action.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.timing_action_on:
					choose_action = true;
					break;
				case R.id.timing_action_off:
					choose_action = false;
					break;
				}
			}
		});
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		timeRepeatSunCheckBox = (CheckBox) findViewById(R.id.timeRepeatSunCheckBox);
		timeRepeatSunCheckBox.setOnCheckedChangeListener(this);
		timeRepeatMonCheckBox = (CheckBox) findViewById(R.id.timeRepeatMonCheckBox);
		timeRepeatMonCheckBox.setOnCheckedChangeListener(this);
		timeRepeatTuesCheckBox = (CheckBox) findViewById(R.id.timeRepeatTuesCheckBox);
		timeRepeatTuesCheckBox.setOnCheckedChangeListener(this);
		timeRepeatWedCheckBox = (CheckBox) findViewById(R.id.timeRepeatWedCheckBox);
		timeRepeatWedCheckBox.setOnCheckedChangeListener(this);
		timeRepeatThurCheckBox = (CheckBox) findViewById(R.id.timeRepeatThurCheckBox);
		timeRepeatThurCheckBox.setOnCheckedChangeListener(this);
		timeRepeatFriCheckBox = (CheckBox) findViewById(R.id.timeRepeatFriCheckBox);
		timeRepeatFriCheckBox.setOnCheckedChangeListener(this);
		timeRepeatSatCheckBox = (CheckBox) findViewById(R.id.timeRepeatSatCheckBox);
		timeRepeatSatCheckBox.setOnCheckedChangeListener(this);
		timingDelete = (Button) findViewById(R.id.timingDelete);
		timingDelete.setOnClickListener(this);
		timeRepeatTextView = (TextView) findViewById(R.id.timeRepeatTextView);

		ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat);
		tv_title = (TextView) findViewById(R.id.tv_title);

		// Starts with the no-repeat label; showTextRepeat replaces it whenever a weekday box
		// changes.
		timeRepeatTextView.setText(String.format(getResources().getString(
				R.string.device_timing_repeat_content), "单次"));
		mTimePicker.setIs24HourView(true);
		timing = (Timing) getIntent().getSerializableExtra("timing");
		curr_control_type = getIntent().getIntExtra("curr_control_type", -1);
		curr_device_type = getIntent().getIntExtra("curr_device_type", -1);

		// 10: add timing, 11: add countdown, 12: edit timing, 13: edit countdown
		switch (curr_control_type) {
		case 10:
			tv_title.setText("添加定时");
			break;
		case 11:
			tv_title.setText("添加倒计时");
			ll_repeat.setVisibility(View.GONE);
			break;
		case 12:
			tv_title.setText("修改定时");
			break;
		case 13:
			tv_title.setText("修改倒计时");
			ll_repeat.setVisibility(View.GONE);
			break;
		}
		if (timing == null) {
			timing = new Timing();

			// The loop bound is exclusive, so slots 1 to count-1 are searched: 1..25 for other
			// devices' timings, 1..10 for type 14/15 timings or other devices' countdowns, 1..4
			// for type 14/15 countdowns.
			int count = 26;

			if (curr_control_type == 11) {
				if (curr_device_type == 15 || curr_device_type == 14) {
					count = 5;
					tasks = MainControlActivity.Delay_tasks;
				} else {
					count = 11;
					tasks = PlatooninsertActivity.Delay_tasks;
				}

				// Countdowns start the picker at 0:00 rather than the clock time.
				mTimePicker.setCurrentHour(0);
				mTimePicker.setCurrentMinute(0);
			} else {

				if (curr_device_type == 15 || curr_device_type == 14) {
					count = 11;
					tasks = MainControlActivity.Timing_tasks;
				} else {
					tasks = PlatooninsertActivity.Timing_tasks;
				}
				// New timings start at the current local hour and minute.
				Calendar calendar = new GregorianCalendar();
				mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			}

			// pick the first free task slot
			for (int i = 1; i < count; i++) {
				// Slot 0 is never chosen; e.g. with tasks [1, 2, 4] the loop stops at 3.
				if (!tasks.contains(i)) {
					task = i;
					break;
				}
			}

		} else {

			// Types 1 and 3 mean on (timing and countdown), 2 and 4 off, matching what onClick
			// writes on save.
			if (timing.getOnOff_type() == 1
					|| timing.getOnOff_type() == 3) {
				choose_action = true;
				timing_action_on.setChecked(true);
			} else {
				choose_action = false;
				timing_action_off.setChecked(true);
			}

			if (curr_control_type == 12) {// 星期
				// Bit i of the stored mask becomes flag i, e.g. 65 (1 + 64) checks Monday and
				// Sunday. Countdown edits (13) skip this, so their flags stay false.
				int mRepeat = timing.getRepeat();
				for (int i = 0; i < 7; i++) {
					mSelectList.set(i, ByteUtils.getBitFromShort(mRepeat, i));
				}
				// setChecked fires onCheckedChanged for each box whose state changes, which also
				// sets its text color and flag.
				timeRepeatMonCheckBox.setChecked(mSelectList.get(0));
				timeRepeatTuesCheckBox.setChecked(mSelectList.get(1));
				timeRepeatWedCheckBox.setChecked(mSelectList.get(2));
				timeRepeatThurCheckBox.setChecked(mSelectList.get(3));
				timeRepeatFriCheckBox.setChecked(mSelectList.get(4));
				timeRepeatSatCheckBox.setChecked(mSelectList.get(5));
				timeRepeatSunCheckBox.setChecked(mSelectList.get(6));
				// Refreshes the label even when no box changed state.
				showTextRepeat(mSelectList);
			}
			// The delete button is shown only for an existing entry.
			timingDelete.setVisibility(View.VISIBLE);
			mTimePicker.setCurrentHour(timing.getHour());
			mTimePicker.setCurrentMinute(timing.getMinute());
			// Editing keeps the entry's own slot, so save and delete address the same slot on the
			// device.
			task = timing.getTime_Task();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Checked boxes use white text, unchecked ones gray.
		if (isChecked) {
			buttonView.setTextColor(getResources().getColor(R.color.white));
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.gray));
		}
		switch (buttonView.getId()) {
		case R.id.timeRepeatMonCheckBox:
			mSelectList.set(0, isChecked);
			break;
		case R.id.timeRepeatTuesCheckBox:
			mSelectList.set(1, isChecked);
			break;
		case R.id.timeRepeatWedCheckBox:
			mSelectList.set(2, isChecked);
			break;
		case R.id.timeRepeatThurCheckBox:
			mSelectList.set(3, isChecked);
			break;
		case R.id.timeRepeatFriCheckBox:
			mSelectList.set(4, isChecked);
			break;
		case R.id.timeRepeatSatCheckBox:
			mSelectList.set(5, isChecked);
			break;
		case R.id.timeRepeatSunCheckBox:
			mSelectList.set(6, isChecked);
			break;

		}
		showTextRepeat(mSelectList);
	}

	/**
	 * Packs flag i into bit i, e.g. Monday, Wednesday and Sunday give 1 + 4 + 64 = 69; Math.pow
	 * returns a double and += narrows the sum back to int, exact for these small powers of two.
	 */
	private int bytes2Integer(ArrayList<Boolean> mList) {
		int result = 0;
		for (int i = 0; i < 7; i++) {
			if (mList.get(i)) {
				result += Math.pow(2, i);
			}
		}
		return result;
	}

	/**
	 * Each selected day is appended with a leading space, e.g. Monday and Friday give " 周一 周五".
	 */
	private String getRepeatStr(ArrayList<Boolean> mList) {
		String str = "";
		for (int i = 0; i < 7; i++) {
			if (mList.get(i)) {
				str += " " + days[i];
			}
		}
		return str;
	}

	private void showTextRepeat(ArrayList<Boolean> mList) {
		// All seven false gives the no-repeat label.
		if (!mList.get(0) && !mList.get(1) && !mList.get(2) && !mList.get(3)
				&& !mList.get(4) && !mList.get(5) && !mList.get(6)) {
			timeRepeatTextView.setText(String.format(getResources().getString(
					R.string.device_timing_repeat_content), "单次"));
		} else if (mList.get(0) && mList.get(1) && mList.get(2) && mList.get(3)
				&& mList.get(4)) {
			// Weekdays plus both weekend days give the every-day label, weekdays with neither give
			// the working-day label, and one weekend day alone falls through to the listed days.
			if (mList.get(5) && mList.get(6)) {
				timeRepeatTextView.setText(String.format(getResources()
						.getString(R.string.device_timing_repeat_content),
						"每天"));
			} else if (!mList.get(5) && !mList.get(6)) {
				timeRepeatTextView
						.setText(String
								.format(getResources()
										.getString(
												R.string.device_timing_repeat_content),
										"工作日"));
			} else {
				timeRepeatTextView.setText(String.format(getResources()
						.getString(R.string.device_timing_repeat_content),
						getRepeatStr(mList)));
			}
		} else {
			timeRepeatTextView.setText(String.format(getResources().getString(
					R.string.device_timing_repeat_content),
					getRepeatStr(mList)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_left:
			// resetdata runs before finish, so in edit modes the entry is in TimingListActivity's
			// list when this screen closes without saving.
			resetdata();
			finish();
			break;
		case R.id.iv_right:
			// The picker is read only at save time, so its current values are what is sent.
			HourTime = mTimePicker.getCurrentHour();
			MinTime = mTimePicker.getCurrentMinute();

			timing.setAction(true);
			timing.setDevice(curr_device_type);
			timing.setHour(HourTime);
			timing.setMinute(MinTime);
			// On edits this is the entry's own slot; on adds it is the free one chosen in init.
			timing.setTime_Task(task);
			switch (curr_control_type) {
			case 10:
			case 12:
				if (curr_device_type == 15 || curr_device_type == 14) {
					// Checking contains first keeps a slot from being listed twice when an
					// existing entry is saved again.
					if (!MainControlActivity.Timing_tasks.contains(task)) {
						MainControlActivity.Timing_tasks.add(task);
					}
				} else {
					if (!PlatooninsertActivity.Timing_tasks.contains(task)) {
						PlatooninsertActivity.Timing_tasks.add(task);
					}
				}

				if (choose_action) {
					timing.setOnOff_type(1);
				} else {
					timing.setOnOff_type(2);
				}
				// The mask is 0 when no day is checked, which the label shows as no repeat.
				timing.setRepeat(bytes2Integer(mSelectList));
				// The saved entry is appended to the shared list before the command is sent; add
				// and edit modes both append.
				TimingListActivity.timing_list.add(timing);
				mCenter.cPTiming(mXpgWifiDevice, choose_action, true,
						bytes2Integer(mSelectList), HourTime, MinTime,
						curr_device_type, task);
				break;

			case 11:
			case 13:
				if (curr_device_type == 15 || curr_device_type == 14) {
					if (!MainControlActivity.Delay_tasks.contains(task)) {
						MainControlActivity.Delay_tasks.add(task);
					}
				} else {
					if (!PlatooninsertActivity.Delay_tasks.contains(task)) {
						PlatooninsertActivity.Delay_tasks.add(task);
					}
				}
				if (choose_action) {
					timing.setOnOff_type(3);
				} else {
					timing.setOnOff_type(4);
				}
				// The weekday row is hidden for countdowns and their flags are never loaded, so
				// this mask is 0 here.
				timing.setRepeat(bytes2Integer(mSelectList));
				TimingListActivity.delay_list.add(timing);
				mCenter.cPDelayTime(mXpgWifiDevice, choose_action, true,
						HourTime, MinTime, curr_device_type, task);
				break;
			default:
				break;
			}
			// The message is the title plus a success suffix, e.g. 添加定时 becomes 添加定时成功.
			ToastUtils.showShort(TimingAddActivity.this,
					tv_title.getText().toString() + "成功");
			finish();
			break;
		case R.id.timingDelete:
			// delete_time deletes a timing; any mode other than 12 sends delete_count_down and frees
			// a countdown slot. Deleting does not call resetdata, so the entry is not put back.
			if (curr_control_type == 12) {
				mCenter.deleteTimingOrDelay(mXpgWifiDevice,
						CmdCenter.delete_time, task);
				// remove(Integer.valueOf(task)) removes by value; remove with a plain int would
				// remove by index instead.
				if (curr_device_type == 15 || curr_device_type == 14) {
					MainControlActivity.Timing_tasks
							.remove(Integer.valueOf(task));
				} else {
					PlatooninsertActivity.Timing_tasks.remove(Integer
							.valueOf(task));
				}
			} else {
				mCenter.deleteTimingOrDelay(mXpgWifiDevice,
						CmdCenter.delete_count_down, task);
				if (curr_device_type == 15 || curr_device_type == 14) {
					MainControlActivity.Delay_tasks
							.remove(Integer.valueOf(task));
				} else {
					PlatooninsertActivity.Delay_tasks.remove(Integer
							.valueOf(task));
				}
			}
			ToastUtils.showShort(TimingAddActivity.this, "删除成功");
			finish();
			break;
		}
	}

	private void resetdata() {

		// Only edit modes add here; add modes leave the lists unchanged when the user backs out.
		if (curr_control_type == 12) {
			TimingListActivity.timing_list.add(timing);
		} else if (curr_control_type == 13) {
			TimingListActivity.delay_list.add(timing);
		}
	}

	@Override
	public void onBackPressed() {
		// The list update follows super.onBackPressed; finishing does not cut short the rest of
		// this method.
		super.onBackPressed();
		resetdata();
	}
}
