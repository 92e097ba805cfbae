/*
 * Drives a control screen for a device with five switchable channels (K1–K4 and USB): it sends
 * on/off commands and shows both switch states and the next timed or delayed task for each
 * channel. Device reports reach didReceiveData on the SDK callback, pass to the handler as
 * RECEIVED, are merged into deviceStatu by showDataInUI, and are drawn by UPDATE_UI. UPDATE_UI
 * also turns the packed "Time" bytes into the static timing and delay lists, which are shared with
 * the timing-list screen through intent extras. On resume, refreshMainControl polls for status
 * with a timeout that ends in the disconnect dialog. Channel names are kept per MAC address
 * through DBManager.
 */
package com.torsara.powersocket.ControlModule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.torsara.powersocket.MyApplication;
import com.torsara.powersocket.R;
import com.torsara.powersocket.db.DBManager;
import com.torsara.powersocket.entity.Device;
import com.torsara.powersocket.entity.Timing;
import com.torsara.powersocket.util.ByteUtils;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.VibrateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatooninsertActivity extends GosControlModuleBaseActivity implements View.OnClickListener {

	/**
	 * Latest known value for every reported key, built up across reports, so a key missing from
	 * one report keeps its earlier value.
	 */
	private HashMap<String, Object> deviceStatu;
	/**
	 * Static so other screens can reach them. initParams replaces them with new lists on each
	 * creation, and clearData empties them when the screen is closed.
	 */
	public static List<Timing> list_timing_usb;
	public static List<Timing> list_timing_k1;
	public static List<Timing> list_timing_k2;
	public static List<Timing> list_timing_k3;
	public static List<Timing> list_timing_k4;
	
	public static List<Timing> list_delay_usb;
	public static List<Timing> list_delay_k1;
	public static List<Timing> list_delay_k2;
	public static List<Timing> list_delay_k3;
	public static List<Timing> list_delay_k4;
	
	/**
	 * Task ids of the timed and delayed entries across all channels, kept in step with the lists
	 * by addTiming and updateTiming.
	 */
	public static List<Integer> Timing_tasks;
	public static List<Integer> Delay_tasks;
	
	/**
	 * Scratch weekday flags (index 0 = Monday) that getShowTiming refills for each repeating task;
	 * initView sizes it to 7.
	 */
	private ArrayList<Boolean> mSelectList;
	private LinearLayout ll_usb_name;
	private LinearLayout ll_k1_name;
	private LinearLayout ll_k2_name;
	private LinearLayout ll_k3_name;
	private LinearLayout ll_k4_name;
	
	private TextView tv_usb_name;
	private TextView tv_k1_name;
	private TextView tv_k2_name;
	private TextView tv_k3_name;
	private TextView tv_k4_name;
	
	private RelativeLayout ms3_usb_layout;
	private RelativeLayout ms3_k1_layout;
	private RelativeLayout ms3_k2_layout;
	private RelativeLayout ms3_k3_layout;
	private RelativeLayout ms3_k4_layout;
	
	private String title;
	private ImageView iv_clock_usb;
	private ImageView iv_clock_k1;
	private ImageView iv_clock_k2;
	private ImageView iv_clock_k3;
	private ImageView iv_clock_k4;
	private ImageView iv_right;
	private ImageView iv_left;
	private TextView delay_time_text_usb;
	
	private TextView delay_time_text_k1;
	private TextView delay_time_text_k2;
	private TextView delay_time_text_k3;
	private TextView delay_time_text_k4;
	private Button switch_control_all_on;
	private Button switch_control_all_off;
	private Button switch_control_usb;
	private Button switch_control_k1;
	private Button switch_control_k2;
	private Button switch_control_k3;
	private Button switch_control_k4;
	private ProgressDialog progressDialogRefreshing;
	/** 刷新状态超时时长 **/
	private int GetStatueTimeOut = 15000;

	/** 主界面的Handler所识别的key */
	private enum handler_key {
		/** 不断刷新主界面 */
		UPDATE_UI,
		/** 设备断开连接 */
		DISCONNECTED,
		/** 设备收到数据 */
		RECEIVED,
		/** 平台接入，请求设备状态 */
		GET_STATUE,
		/** 刷新状态超时 */
		GET_STATUE_TIMEOUT
	}
	/**
	 * Time of the latest click of any kind, compared with twoTimePessBtn to drop power presses
	 * that come too close together.
	 */
	private long oneTimePessBtn = 0;
	/**
	 * Time of the latest accepted power command. UPDATE_UI also uses it to skip redrawing switches
	 * just after an optimistic change.
	 */
	private long twoTimePessBtn = 0;
	private long updateUiTime = 0;
	private int tooFastPressTimeGap = 600;	//两次按钮点击时间必须大于这个时间，否则本次操作不执行
	/**
	 * Becomes true once the full task list has been read, so later reports only patch entries and
	 * onResume stops polling.
	 */
	private boolean hasReceiveListOver = false;
	private DBManager dbManager;
	private Device db_device;
	private Dialog mDisconnectDialog;
	/**
	 * Created on the activity's thread, so every UI change below runs there even though the device
	 * callbacks do not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be an ordinal of handler_key; any other value would throw here.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case DISCONNECTED:
				// The disconnect path cancels the status timeout and drops any other queued
				// DISCONNECTED, so several triggers lead to one dialog.
				removeAllDisconnectMsg();
				handler.removeMessages(handler_key.DISCONNECTED.ordinal());
				DialogManager.dismissDialog(PlatooninsertActivity.this, progressDialogRefreshing);
				DialogManager.showDialog(PlatooninsertActivity.this, mDisconnectDialog);
				break;
			case RECEIVED:
				if ((deviceDataMap == null)
						|| deviceDataMap.get("data") == null
						|| deviceDataMap.get("data").equals("")) {
					return;
				}
				// The device has answered, so the pending timeout and the 5-second status retry
				// are no longer needed.
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) deviceDataMap
						.get("data");
				// Cleared once taken, so a report that arrives before this one is drawn keeps its own.
				deviceDataMap = null;
				try {
					showDataInUI(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_UI:
				// Switch drawing is skipped within 600 ms of an accepted press, so a report sent
				// before the command took effect cannot undo the optimistic state.
				updateUiTime = System.currentTimeMillis();
				if(updateUiTime-twoTimePessBtn > tooFastPressTimeGap){
					if (deviceStatu.containsKey("Time")) {
						byte[] timeData = (byte[]) deviceStatu.get("Time");
						// A full list is marked by 0xFF in byte 0 and positive bytes 1 and 2.
						// Bytes are signed, so only values 1 to 127 pass. It is read only once
						// because analysisTiming appends entries.
						if (!hasReceiveListOver && timeData[0] == (byte)0xFF
								&& timeData[1] > 0 && timeData[2] > 0) {
							hasReceiveListOver = true;
							analysisTiming(timeData);
						} else if (timeData[3] > 0) {
							updateTimingList(timeData);
						}
					}
					// All six on/off keys must be present whenever OnOff1 is, since each is read
					// with toString. parseBoolean yields true only for the text "true".
					if (deviceStatu.containsKey("OnOff1")) {
					
						boolean isOnOff1 = Boolean.parseBoolean(deviceStatu.get("OnOff1")
								.toString());
						boolean isOnOff2 = Boolean.parseBoolean(deviceStatu.get("OnOff2")
								.toString());
						boolean isOnOff3 = Boolean.parseBoolean(deviceStatu.get("OnOff3")
								.toString());
						boolean isOnOff4 = Boolean.parseBoolean(deviceStatu.get("OnOff4")
								.toString());
						boolean isOnOffUsb = Boolean.parseBoolean(deviceStatu.get("USBOnOff")
								.toString());
						boolean isOnOffAll = Boolean.parseBoolean(deviceStatu.get("ALL_OnOff")
								.toString());
						updatePower(isOnOff1, switch_control_k1, ms3_k1_layout);
						updatePower(isOnOff2, switch_control_k2, ms3_k2_layout);
						updatePower(isOnOff3, switch_control_k3, ms3_k3_layout);
						updatePower(isOnOff4, switch_control_k4, ms3_k4_layout);
						updatePower(isOnOffUsb, switch_control_usb, ms3_usb_layout);
						// All-on is highlighted only when every channel and ALL_OnOff are on,
						// all-off only when all are off. A mixed state highlights neither.
						if(isOnOff1&&isOnOff2&&isOnOff3&&isOnOff4&&isOnOffUsb&&isOnOffAll){
							isOnOffAll = true;
							updatePower(isOnOffAll,switch_control_all_on,null);
							updatePower(!isOnOffAll,switch_control_all_off,null);
						}else if(!isOnOff1&&!isOnOff2&&!isOnOff3&&!isOnOff4&&!isOnOffUsb&&!isOnOffAll){
							isOnOffAll = false;
							updatePower(isOnOffAll,switch_control_all_on,null);
							updatePower(!isOnOffAll,switch_control_all_off,null);
						}else{
							updatePower(false,switch_control_all_on,null);
							updatePower(false,switch_control_all_off,null);
						}}
				
				}
				
				
				// The progress dialog closes on every UPDATE_UI, even when switch drawing was
				// skipped.
				DialogManager.dismissDialog(PlatooninsertActivity.this,
						progressDialogRefreshing);
				break;
			// Only asks the device for status; the answer comes back later through didReceiveData.
			case GET_STATUE:
				checkTimingDelayList();
				break;
			// The tag is stored before the dialog path runs so other screens can tell a timeout
			// from a network drop.
			case GET_STATUE_TIMEOUT:
				MyApplication.disconnectedMsg = "GET_STATUE_TIMEOUT";
				handler.sendEmptyMessage(handler_key.DISCONNECTED.ordinal());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDevice must run first because setActionBar needs its title, and initView must run
		// before initParams because initParams writes into the name views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platooninsert);
		initDevice();
		setActionBar(title, -1, R.drawable.icon_white_setting_selector);
		initView();
		initParams();
		
	}
	/**
	 * Reused buffer of record slices for updateTimingList, cleared at the start of each call.
	 */
	private List<byte[]> update_data = new ArrayList<byte[]>();

	/**
	 * mCenter and mXpgWifiDevice are inherited fields. The device comes from the launching intent,
	 * and the title uses its alias, or the product name when the alias is empty.
	 */
	private void initDevice() {
		mCenter = CmdCenter.getInstance(getApplicationContext());
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		deviceStatu = new HashMap<String, Object>();
		// 设置title栏
		if (TextUtils.isEmpty(mXpgWifiDevice.getAlias())) {
			title = mXpgWifiDevice.getProductName();
		} else {
			title = mXpgWifiDevice.getAlias();
		}
	
	}
	
	

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume because the exit paths clear it.
        mXpgWifiDevice.setListener(gizWifiDeviceListener);
        update_Timing_Delay_tv();
        // The labels are redrawn because the time left to each task changes while the screen is
        // away. Status is polled only until the full task list has arrived.
        if(!hasReceiveListOver){
        	refreshMainControl();
        }
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closes the database opened in initParams.
    	dbManager.close();
    }
    
    
    /**
     * Empties the shared static lists when the screen is left through the back arrow, the
     * disconnect dialog or a detail-screen result.
     */
    private void clearData(){
    	list_timing_k1.clear();
    	list_timing_k2.clear();
    	list_timing_k3.clear();
    	list_timing_k4.clear();
    	list_timing_usb.clear();
    	
    	list_delay_k1.clear();
    	list_delay_k2.clear();
    	list_delay_k3.clear();
    	list_delay_k4.clear();
    	list_delay_usb.clear();
    	
    	Timing_tasks.clear();
    	Delay_tasks.clear();
    }
	private void initParams() {
		list_timing_k1 = new ArrayList<Timing>();
		list_timing_k2 = new ArrayList<Timing>();
		list_timing_k3 = new ArrayList<Timing>();
		list_timing_k4 = new ArrayList<Timing>();
		list_timing_usb = new ArrayList<Timing>();
		
		list_delay_k1 = new ArrayList<Timing>();
		list_delay_k2 = new ArrayList<Timing>();
		list_delay_k3 = new ArrayList<Timing>();
		list_delay_k4 = new ArrayList<Timing>();
		list_delay_usb = new ArrayList<Timing>();
		
		Timing_tasks = new ArrayList<Integer>();
		Delay_tasks = new ArrayList<Integer>();
		dbManager = new DBManager(this);
		// The record is looked up by MAC address. When none exists, an empty one is inserted so
		// later renames have a row to update.
		db_device = dbManager.getDevice(mXpgWifiDevice.getMacAddress());
		if(db_device==null){
			db_device = new Device();
			db_device.setMac(mXpgWifiDevice.getMacAddress());
			dbManager.addDevice(db_device);
		}
		
			tv_usb_name.setText(db_device.getUsb());
		
			tv_k1_name.setText(db_device.getK1());
		
			tv_k2_name.setText(db_device.getK2());
		
			tv_k3_name.setText(db_device.getK3());
		
			tv_k4_name.setText(db_device.getK4());
	}

	private void initView() {
		ll_usb_name = (LinearLayout) findViewById(R.id.ll_usb_name);
		ll_usb_name.setOnClickListener(this);
		
		ll_k1_name = (LinearLayout) findViewById(R.id.ll_k1_name);
		ll_k1_name.setOnClickListener(this);
		
		ll_k2_name = (LinearLayout) findViewById(R.id.ll_k2_name);
		ll_k2_name.setOnClickListener(this);
		
		ll_k3_name = (LinearLayout) findViewById(R.id.ll_k3_name);
		ll_k3_name.setOnClickListener(this);
		
		ll_k4_name = (LinearLayout) findViewById(R.id.ll_k4_name);
		ll_k4_name.setOnClickListener(this);
		
		tv_usb_name = (TextView) findViewById(R.id.tv_usb_name);
		
		tv_k1_name = (TextView) findViewById(R.id.tv_k1_name);
		
		tv_k2_name = (TextView) findViewById(R.id.tv_k2_name);
		
		tv_k3_name = (TextView) findViewById(R.id.tv_k3_name);
		
		tv_k4_name = (TextView) findViewById(R.id.tv_k4_name);
		
		
		iv_clock_usb = (ImageView) findViewById(R.id.iv_clock_usb);
		iv_clock_usb.setOnClickListener(this);
		
		iv_clock_k1 = (ImageView) findViewById(R.id.iv_clock_k1);
		iv_clock_k1.setOnClickListener(this);
		
		iv_clock_k2 = (ImageView) findViewById(R.id.iv_clock_k2);
		iv_clock_k2.setOnClickListener(this);
		
		iv_clock_k3 = (ImageView) findViewById(R.id.iv_clock_k3);
		iv_clock_k3.setOnClickListener(this);
		
		iv_clock_k4 = (ImageView) findViewById(R.id.iv_clock_k4);
		iv_clock_k4.setOnClickListener(this);
		
		ms3_usb_layout =  (RelativeLayout)findViewById(R.id.ms3_usb_layout);
		ms3_k1_layout =  (RelativeLayout)findViewById(R.id.ms3_k1_layout);
		ms3_k2_layout =  (RelativeLayout)findViewById(R.id.ms3_k2_layout);
		ms3_k3_layout =  (RelativeLayout)findViewById(R.id.ms3_k3_layout);
		ms3_k4_layout =  (RelativeLayout)findViewById(R.id.ms3_k4_layout);
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		
		delay_time_text_usb = (TextView) findViewById(R.id.delay_time_text_usb);
		
		delay_time_text_k1 = (TextView) findViewById(R.id.delay_time_text_k1);
		
		delay_time_text_k2 = (TextView) findViewById(R.id.delay_time_text_k2);
		
		delay_time_text_k3 = (TextView) findViewById(R.id.delay_time_text_k3);
		
		delay_time_text_k4 = (TextView) findViewById(R.id.delay_time_text_k4);
		
		
		switch_control_all_on = (Button) findViewById(R.id.switch_control_all_on);
		switch_control_all_on.setOnClickListener(this);
		switch_control_all_off = (Button) findViewById(R.id.switch_control_all_off);
		switch_control_all_off.setOnClickListener(this);
		switch_control_usb = (Button) findViewById(R.id.switch_control_usb);
		switch_control_usb.setOnClickListener(this);
		switch_control_k1 = (Button) findViewById(R.id.switch_control_k1);
		switch_control_k1.setOnClickListener(this);
		switch_control_k2 = (Button) findViewById(R.id.switch_control_k2);
		switch_control_k2.setOnClickListener(this);
		switch_control_k3 = (Button) findViewById(R.id.switch_control_k3);
		switch_control_k3.setOnClickListener(this);
		switch_control_k4 = (Button) findViewById(R.id.switch_control_k4);
		switch_control_k4.setOnClickListener(this);
		
		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage("正在更新状态,请稍后...");
		progressDialogRefreshing.setCancelable(false);
		// Seven weekday slots that getShowTiming overwrites for each repeating task.
		mSelectList = new ArrayList<Boolean>();
		for (int i = 0; i < 7; i++) {
			mSelectList.add(false);
		}
		mDisconnectDialog = DialogManager.getDisconnectDialog(this,
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						DialogManager.dismissDialog(PlatooninsertActivity.this, mDisconnectDialog);
						// Pressing the disconnect dialog's button unsubscribes, detaches the
						// listener, clears shared lists and closes the screen, the same as the
						// back arrow.
						mXpgWifiDevice.setSubscribe(false);
						mXpgWifiDevice.setListener(null);
						clearData();
						finish();
					}
				});
	}
	
	/**
	 * 根据当前定时列表和延时列表，计算距离当前时刻最小的定时时间
	 */
	private Timing getShowTiming(List<Timing> list_timing,List<Timing> list_delay) {
	
		// Works in minutes from now. Each active task gets a dayOffset and a timing_disparity, and
		// the smallest non-zero disparity wins. The winning list entry itself is changed and
		// returned; when nothing wins, the fresh Timing is returned.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. This maps it to a Monday-based index:
		// Monday becomes 0 and Sunday becomes 6.
		int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;// 当前时间，星期几
		int today;// 转化为一周七天
		if (weekIndex <= 0) {
			weekIndex = 0;
			today = weekIndex + 6;
		} else {
			today = weekIndex - 1;
		}
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		Timing timing = new Timing();
		Timing timing_will_show = new Timing();
		for (int i = 0; i < list_timing.size(); i++) {
			timing = list_timing.get(i);
			if(timing.isAction()){
				int dis_minute = timing.getMinute();
			int dis_hour = timing.getHour();
			// Borrowing an hour keeps the minute difference non-negative, so the earlier/later
			// test below only has to compare hours.
			if (dis_minute < minute) {
				dis_minute += 60;
				dis_hour--;
			}
			// A task time that has already passed today moves to tomorrow. Repeating tasks refine
			// this below.
			if (dis_hour < hour) {
				timing.setDayOffset(1);
			} else {
				timing.setDayOffset(0);
			}
			int mRepeat = timing.getRepeat();
			// Bit j of the repeat mask marks weekday j, Monday first. The scan starts at today and
			// wraps past Sunday to find the first selected day.
			if (mRepeat > 0) {
				for (int j = 0; j < 7; j++) {
					mSelectList.set(j, ByteUtils.getBitFromShort(mRepeat, j));
				}
				for (int k = 0; k < 7; k++) {
					int temp;
					if (today + k < 7) {
						temp = today + k;
					} else {
						temp = today + k - 7;
					}
					if (mSelectList.get(temp)) {
						// When today is selected but its time has passed, the offset becomes 7 and
						// the scan goes on, so a later selected day (k > 0) replaces it. Otherwise
						// next week's same day stands.
						if(k==0){
							if(timing.getDayOffset()>0){
								timing.setDayOffset(7);
							}else{
								timing.setDayOffset(k);
								break;
							}
						}else{
							timing.setDayOffset(k);
							break;
						}
					}
				}
			}	
			// Example: on Wednesday at 10:30, a task at 08:15 repeats Monday and Friday. The
			// minutes borrow to 75 with hour 7, so dayOffset starts at 1. The scan finds Friday at
			// k = 2, giving (2*24 + 7 - 10)*60 + 75 - 30 = 2745 minutes.
			timing.setTiming_disparity((timing.getDayOffset() * 24+dis_hour- hour)* 60 + dis_minute - minute);
				//排除时间0的定时任务
			if(timing.getTiming_disparity()!=0&&timing.getTiming_disparity()<timing_will_show.getTiming_disparity() ){
				// The same object stays in its list, so setStr_status below writes into that
				// entry.
				timing_will_show = timing;
			}
			
		}
	}
	for (int i = 0; i < list_delay.size(); i++) {
		timing = list_delay.get(i);
		if(timing.isAction()){
			int dis_minute = timing.getMinute();
			int dis_hour = timing.getHour();
			// A delay's stored hours and minutes are used directly as its time left in minutes,
			// for example 1:30 gives 90.
			timing.setTiming_disparity(dis_hour*60 + dis_minute);
		//排除时间0的定时任务
		if(timing.getTiming_disparity()!=0&&timing.getTiming_disparity()<timing_will_show.getTiming_disparity() ){
			timing_will_show = timing;
		}
	}
}
	String str_status ="";
	// Types 1 and 2 are clock times, with "开" for on and "关" for off. Tomorrow and the day after
	// get word prefixes, and offsets 3 to 7 get a month.day prefix.
	if(timing_will_show.getOnOff_type()==1||(timing_will_show.getOnOff_type()==2)){
		if(timing_will_show.getOnOff_type()==1){
			str_status = " %1$s 开";
		}else{
			str_status = " %1$s 关";
		}
				if (timing_will_show.getDayOffset()>0) {
					// Moves the calendar to the target day so the prefix shows that day's month
					// and day, with the month made 1-based.
					cal.add(Calendar.DATE, timing_will_show.getDayOffset());
					switch (timing_will_show.getDayOffset()) {
					case 1:
						str_status = "明天"+str_status;
						break;
					case 2:
						str_status = "后天"+str_status;
						break;
					case 3:
						str_status = (cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+str_status;
						break;
					case 4:
						str_status = (cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+str_status;
						break;
					case 5:
						str_status = (cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+str_status;
						break;
					case 6:
						str_status = (cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+str_status;
						break;
					case 7:
						str_status = (cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+str_status;
						break;

					default:
						break;
					}
				}
	}else if(timing_will_show.getOnOff_type()==3){
				str_status = " %1$s 后开";
	}else{
		str_status = " %1$s 后关";
	}
	// The pattern keeps %1$s, which update_delay_time_text fills with H:MM. Types 3 and 4, or any
	// other value, get a "后" (after) form.
	timing_will_show.setStr_status(str_status);
	return timing_will_show;
	}

	/**
	 * Record layout: byte 0 is the channel bit, byte 1 the type code, byte 2 the repeat mask, byte
	 * 3 the task id, and bytes 4 and 5 the minutes since midnight.
	 */
	private Timing byteToTiming(byte[] rcvdata) {
		Timing timing = new Timing();
		// Signed bytes give toHexString eight digits when negative, so only the last two are kept.
		// A single digit is padded with a leading 0.
		String TimeofHex = Integer.toHexString(rcvdata[5]);
		String Timeof16;
		if(TimeofHex.length()>2){
			String str = TimeofHex.substring(TimeofHex.length()-2, TimeofHex.length());
			Timeof16 = rcvdata[4]+ str ;
		}else if(TimeofHex.length()==2){
			Timeof16 = rcvdata[4] + TimeofHex ;
		}else{	
			Timeof16 = rcvdata[4] +  "0" + TimeofHex ;
		}
		// Example: bytes 4 and 5 equal to 1 and 0xE3 give "ffffffe3", then "e3", then "1e3", which
		// is 483 minutes, so 8:03.
		int Timeof10 = Integer.parseInt(Timeof16, 16);
		int hour = Timeof10 / 60;
		int minute = Timeof10 % 60;
		int time_Task = rcvdata[3];
		int repeat = rcvdata[2];

		timing.setHour(hour);
		timing.setMinute(minute);
		timing.setTime_Task(time_Task);
		timing.setRepeat(repeat);
		// Codes 0x21 and 0x29 give type 1, 0x01 and 0x09 give type 2, 0x22 and 0x32 give type 3,
		// and 0x02 and 0x12 give type 4. Codes 0x29, 0x09, 0x32 and 0x12 also set the action flag.
		switch (rcvdata[1]) {
		case 0x21:
			timing.setOnOff_type(1);
			timing.setAction(false);
			break;
		case 0x22:
			timing.setOnOff_type(3);
			timing.setAction(false);
			break;
		case 0x29:
			timing.setOnOff_type(1);
			timing.setAction(true);
			break;
		case 0x32:
			timing.setOnOff_type(3);
			timing.setAction(true);
			break;
		case 0x01:
			timing.setOnOff_type(2);
			timing.setAction(false);
			break;
		case 0x02:
			timing.setOnOff_type(4);
			timing.setAction(false);
			break;
		case 0x09:
			timing.setOnOff_type(2);
			timing.setAction(true);
			break;
		case 0x12:
			timing.setOnOff_type(4);
			timing.setAction(true);
			break;
		// For an unknown code, type and action keep whatever a new Timing holds.
		default:
			break;
		}
		return timing; 
	
	}

	/**
	 * Patches entries by task id and never adds missing ones. Every timed entry with that id is
	 * replaced, but only the first matching delay is handled.
	 */
	private void updateTiming(boolean isTiming, List<Timing> list_timing,List<Timing> list_delay,byte[] rcvdata,Timing timing) {
		if(isTiming){
			for (int k = 0; k < list_timing.size(); k++) {
				if(rcvdata[3]==list_timing.get(k).getTime_Task()){
					list_timing.set(k, timing);
					}
				}
		}else{
			for (int k = 0; k < list_delay.size(); k++) {
				if(rcvdata[3]==list_delay.get(k).getTime_Task()){
					// Zero time bytes remove the delay. The cast to Integer makes remove match by
					// value; remove(int) would delete by index instead.
					if(rcvdata[4]==0 && rcvdata[5]==0){
						list_delay.remove(k);
						Delay_tasks.remove((Integer)(int)rcvdata[3]);
					}else{
						list_delay.set(k, timing);
					}
					break;
				}
			}
		}
		
	}

	/**
	 * Types 1 and 2 go to the timed list. Types 3 and 4, and unknown types, go to the delay list,
	 * with the id recorded alongside.
	 */
	private void addTiming(List<Timing> list_timing,List<Timing> list_delay,Timing timing) {
		
		if(timing.getOnOff_type()==1||(timing.getOnOff_type()==2)){
			Timing_tasks.add(timing.getTime_Task());
			list_timing.add(timing);
		}else{
			list_delay.add(timing);
			Delay_tasks.add(timing.getTime_Task());
		}
	}

	/**
	 * Same slicing as analysisTiming: record j covers bytes j*6 to j*6+5 for j from 1 to the count
	 * in byte 3. A count of 2 reads bytes 6–11 and 12–17.
	 */
	private void updateTimingList(byte[] s_data) {
		update_data.clear();
		for (int j = 1; j < s_data[3]+1; j++) {
			byte[] rcvdata_new = Arrays.copyOfRange(s_data, j * 6,
					(j + 1) * 6);
			update_data.add(rcvdata_new);
		}
		for (int i = 0; i < update_data.size(); i++) {
			byte[] rcvdata = update_data.get(i);
			Timing timing = byteToTiming(rcvdata);
			boolean isTiming = false;		
			// Unknown codes leave isTiming false, so they are matched against the delay list.
			switch (rcvdata[1]) {
			case 0x21:
			case 0x01:
				isTiming = true;
				break;
			case 0x29:
			case 0x09:
				isTiming = true;
				break;
			case 0x02:
			case 0x22:
				isTiming = false;
				break;
			case 0x12:
			case 0x32:
				isTiming = false;
				break;
			default:
				break;
		}
				// Channel bits 0x01, 0x02, 0x04, 0x08 and 0x10 map to device codes 16 to 20, the
				// same codes onClick sends as curr_device_type. Any other channel byte is ignored.
				switch (rcvdata[0]) {
					case 0x01: 	
						timing.setDevice(16);	
						updateTiming(isTiming, list_timing_k1,list_delay_k1, rcvdata,timing);
										
						break;
					case 0x02: 	
						timing.setDevice(17);			
						updateTiming(isTiming, list_timing_k2,list_delay_k2, rcvdata,timing);					
						break;
					case 0x04:	
						timing.setDevice(18);			
						updateTiming(isTiming, list_timing_k3,list_delay_k3, rcvdata,timing);				
						break;
					case 0x08: 	
						timing.setDevice(19);		
						updateTiming(isTiming, list_timing_k4,list_delay_k4, rcvdata,timing);
				
						break;
					case 0x10: 	
						timing.setDevice(20);	
						updateTiming(isTiming, list_timing_usb,list_delay_usb, rcvdata,timing);					
						break;
					default:break;
				}
			}
		update_Timing_Delay_tv();	
	}
	/**
	 * Builds the lists from a full report by appending each decoded record, so it must run only
	 * once per screen, which the hasReceiveListOver check ensures.
	 */
	private void analysisTiming(byte[] src_rcvdata) {
		List<byte[]> dest_data = new ArrayList<byte[]>();
		for (int j = 1; j < src_rcvdata[3]+1; j++) {
			byte[] rcvdata_new = Arrays.copyOfRange(src_rcvdata, j * 6,
					(j + 1) * 6);
			dest_data.add(rcvdata_new);
		}
		for (int i = 0; i < dest_data.size(); i++) {
			byte[] rcvdata = dest_data.get(i);
			Timing timing = byteToTiming(rcvdata);
				switch (rcvdata[0]) {
					case 0x01: 		
						timing.setDevice(16);	
						addTiming(list_timing_k1,list_delay_k1, timing);
						break;
					case 0x02: 		
						timing.setDevice(17);	
						addTiming(list_timing_k2,list_delay_k2, timing);
						break;
					case 0x04:	
						timing.setDevice(18);
						addTiming(list_timing_k3,list_delay_k3, timing);
						break;
					case 0x08: 		
						timing.setDevice(19);
						addTiming(list_timing_k4,list_delay_k4, timing);
						break;
					case 0x10: 	
						timing.setDevice(20);
						addTiming(list_timing_usb,list_delay_usb, timing);
						break;
					default:break;
					}
			}
		update_Timing_Delay_tv();	
	}
	
	/**
	 * Shows the blue clock and the formatted next task, or the closed clock and "--:--" when both
	 * lists are empty or nothing is picked.
	 */
	private void update_delay_time_text(List<Timing> list_timing,List<Timing> list_delay,TextView tv,ImageView iv) {

		Timing timing_will_show = new Timing();
		if(list_timing.size()>0||list_delay.size()>0){
			timing_will_show = getShowTiming(list_timing, list_delay);
			// 10080, a whole week in minutes, is taken to mean that no upcoming task was picked.
			if(timing_will_show.getTiming_disparity()!=10080){
				String minute;
				// Only the minute is zero-padded, so 8:05 shows as "8:05", not "08:05".
				if(timing_will_show.getMinute()<10){
					minute = "0"+timing_will_show.getMinute();
				}else{
					minute = String.valueOf(timing_will_show.getMinute());
				}
				iv.setBackgroundResource(R.drawable.new_clock_blue);
				tv.setText(String.format(timing_will_show.getStr_status(),timing_will_show.getHour()+":"+minute));
				}else{			
					iv.setBackgroundResource(R.drawable.new_clock_close);
					tv.setText("--:--");
			}		
		}else{
			iv.setBackgroundResource(R.drawable.new_clock_close);
			tv.setText("--:--");
		}	
	}

	/**
	 * Redraws the label and clock icon for all five channels.
	 */
	private void update_Timing_Delay_tv(){
		update_delay_time_text(list_timing_k1,list_delay_k1,delay_time_text_k1,iv_clock_k1);
		update_delay_time_text(list_timing_k2,list_delay_k2,delay_time_text_k2,iv_clock_k2);
		update_delay_time_text(list_timing_k3,list_delay_k3,delay_time_text_k3,iv_clock_k3);
		update_delay_time_text(list_timing_k4,list_delay_k4,delay_time_text_k4,iv_clock_k4);
		update_delay_time_text(list_timing_usb,list_delay_usb,delay_time_text_usb,iv_clock_usb);
	}
	private void checkTimingDelayList() {
		mCenter.cGetStatus(mXpgWifiDevice);
	}
	/**
	 * Cancels only the status timeout; GET_STATUE retries are removed by RECEIVED.
	 */
	public void removeAllDisconnectMsg() {
		handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
	}

	/**
	 * A null layout means only the button changes, as for the all-on and all-off buttons.
	 */
	private void updatePower(boolean isPower,Button bt,RelativeLayout rl) {
		Log.i("updatePower", bt.getText().toString()+isPower);
		if (isPower) {
			bt.setSelected(true);
			if (rl != null) {
				rl.setBackgroundResource(R.drawable.ms3_item_bg_blue);
			}
			
		} else {
			bt.setSelected(false);
			if (rl != null) {
				rl.setBackgroundResource(R.drawable.ms3_item_bg_close);
			}
		}
	}
	
	/**
	 * 请求设备状态，超时则提示断开
	 */
	private void refreshMainControl() {
		DialogManager.showDialog(this, progressDialogRefreshing);
		// Gives the device 15 s to answer before the disconnect path runs. A status request goes
		// out now and again after 5 s, and any RECEIVED cancels all three messages.
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(),
				GetStatueTimeOut);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),5000);
	}
	
	@Override
	public void onClick(View v) {
		// Recorded for every click, but only power commands update twoTimePessBtn, so other taps
		// never block a switch.
		oneTimePessBtn = System.currentTimeMillis();		
		switch (v.getId()) {
		case R.id.iv_left:			
			handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
			mXpgWifiDevice.setSubscribe(false);
			mXpgWifiDevice.setListener(null);
			clearData();
			finish();
			break;
		case R.id.iv_right:
			Intent intent = new Intent(PlatooninsertActivity.this, DeviceDetailActivity.class);
			// onActivityResult checks only the result code, so request code 8888 plays no part
			// there.
			startActivityForResult(intent, 8888);
			break;
		case R.id.iv_clock_usb:
			// Each clock icon opens the task list with that channel's lists and its device code
			// from 16 to 20.
			intent = new Intent(PlatooninsertActivity.this, TimingListActivity.class);
			intent.putExtra("timing_list", (Serializable)list_timing_usb);
			intent.putExtra("delay_list", (Serializable)list_delay_usb);
			intent.putExtra("curr_device_type", 20);
			startActivity(intent);
			break;
		case R.id.ll_usb_name:			
			// The tag (1 = USB, 2 to 5 = K1 to K4) tells onCompleteListener which label and column
			// to update.
			DialogManager.getChangeNameDialog(PlatooninsertActivity.this, tv_usb_name.getText().toString(), 1, new onCompleteListener()).show();			
			break;
		case R.id.switch_control_usb:
			press_onOff(switch_control_usb,ms3_usb_layout,"USBOnOff");		
			break;
		case R.id.iv_clock_k1:
			intent = new Intent(PlatooninsertActivity.this, TimingListActivity.class);
			intent.putExtra("timing_list", (Serializable)list_timing_k1);
			intent.putExtra("delay_list", (Serializable)list_delay_k1);
			intent.putExtra("curr_device_type", 16);
			startActivity(intent);
			break;
		case R.id.ll_k1_name:			
			DialogManager.getChangeNameDialog(PlatooninsertActivity.this, tv_k1_name.getText().toString(), 2, new onCompleteListener()).show();
			break;
		case R.id.switch_control_k1:
			press_onOff(switch_control_k1,ms3_k1_layout,"OnOff1");

			break;
		case R.id.iv_clock_k2:
			intent = new Intent(PlatooninsertActivity.this, TimingListActivity.class);
			intent.putExtra("timing_list", (Serializable)list_timing_k2);
			intent.putExtra("delay_list", (Serializable)list_delay_k2);
			intent.putExtra("curr_device_type", 17);
			startActivity(intent);
			break;
		case R.id.ll_k2_name:			
			DialogManager.getChangeNameDialog(PlatooninsertActivity.this, tv_k2_name.getText().toString(), 3, new onCompleteListener()).show();
			break;
		case R.id.switch_control_k2:
			press_onOff(switch_control_k2,ms3_k2_layout,"OnOff2");
			break;
		case R.id.iv_clock_k3:
			intent = new Intent(PlatooninsertActivity.this, TimingListActivity.class);
			intent.putExtra("timing_list", (Serializable)list_timing_k3);
			intent.putExtra("delay_list", (Serializable)list_delay_k3);
			intent.putExtra("curr_device_type", 18);
			startActivity(intent);
			break;
		case R.id.ll_k3_name:			
			DialogManager.getChangeNameDialog(PlatooninsertActivity.this, tv_k3_name.getText().toString(), 4, new onCompleteListener()).show();
			break;
		case R.id.switch_control_k3:
			press_onOff(switch_control_k3,ms3_k3_layout,"OnOff3");
			break;
		case R.id.iv_clock_k4:
			intent = new Intent(PlatooninsertActivity.this, TimingListActivity.class);
			intent.putExtra("timing_list", (Serializable)list_timing_k4);
			intent.putExtra("delay_list", (Serializable)list_delay_k4);
			intent.putExtra("curr_device_type", 19);
			startActivity(intent);
			break;
		case R.id.ll_k4_name:			
			DialogManager.getChangeNameDialog(PlatooninsertActivity.this, tv_k4_name.getText().toString(), 5, new onCompleteListener()).show();
			break;
		case R.id.switch_control_k4:
			press_onOff(switch_control_k4,ms3_k4_layout,"OnOff4");
			break;
		case R.id.switch_control_all_on:
			// A press counts only if at least 600 ms have passed since the last accepted one. One
			// ALL_OnOff command is sent, and every switch is drawn on at once without waiting for
			// the report.
			if(oneTimePessBtn-twoTimePessBtn>=tooFastPressTimeGap){	
			mCenter.cPlatooninsert(mXpgWifiDevice,true,"ALL_OnOff");
			updatePower(true,switch_control_all_on,null);
			updatePower(false,switch_control_all_off,null);
			updatePower(true,switch_control_usb,ms3_usb_layout);
			updatePower(true,switch_control_k1,ms3_k1_layout);
			updatePower(true,switch_control_k2,ms3_k2_layout);
			updatePower(true,switch_control_k3,ms3_k3_layout);
			updatePower(true,switch_control_k4,ms3_k4_layout);
			VibrateUtil.vibrate(this, 100);
			twoTimePessBtn = System.currentTimeMillis();
			}
			break;
		case R.id.switch_control_all_off:
			if(oneTimePessBtn-twoTimePessBtn>=tooFastPressTimeGap){
				mCenter.cPlatooninsert(mXpgWifiDevice,false,"ALL_OnOff");
				updatePower(true,switch_control_all_off,null);
				updatePower(false,switch_control_all_on,null);
				updatePower(false,switch_control_usb,ms3_usb_layout);
				updatePower(false,switch_control_k1,ms3_k1_layout);
				updatePower(false,switch_control_k2,ms3_k2_layout);
				updatePower(false,switch_control_k3,ms3_k3_layout);
				updatePower(false,switch_control_k4,ms3_k4_layout);
				VibrateUtil.vibrate(this, 100);
				twoTimePessBtn = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from the detail screen closes this screen too, after detaching from the
		// device.
		switch (resultCode) {
		case 100:
			mXpgWifiDevice.setSubscribe(false);
			mXpgWifiDevice.setListener(null);
			clearData();
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Sends the opposite of the button's current selection and flips it at once. Both reads happen
	 * before updatePower changes it, so they agree.
	 */
	private void press_onOff(Button switch_control,RelativeLayout rl,String key) {
		if(oneTimePessBtn-twoTimePessBtn>=tooFastPressTimeGap){
			mCenter.cPlatooninsert(mXpgWifiDevice, !switch_control.isSelected(), key);
			updatePower(!switch_control.isSelected(),switch_control,rl);
			VibrateUtil.vibrate(this, 100);
			twoTimePessBtn = System.currentTimeMillis();
		}
		
	}
	/**
	 * Writes the new name to the label and to the matching column of this device's database
	 * record.
	 */
	private class onCompleteListener implements  DialogManager.OnTextEditListener{

		@Override
		public void textedit(String name, int tag) {
			switch(tag){
			case 1:
				tv_usb_name.setText(name);
				dbManager.updateDevice(db_device, "usb", name);
				break;
			case 2:
				tv_k1_name.setText(name);
				dbManager.updateDevice(db_device, "k1", name);
				break;
			case 3:
				tv_k2_name.setText(name);
				dbManager.updateDevice(db_device, "k2", name);
				break;
			case 4:
				tv_k3_name.setText(name);
				dbManager.updateDevice(db_device, "k3", name);
				break;
			case 5:
				tv_k4_name.setText(name);
				dbManager.updateDevice(db_device, "k4", name);
				break;
			}
		}
		
	}
	@Override
	public void onBackPressed() {
	    // Back cancels the timeout and detaches from the device without calling super, so closing
	    // happens only through finish.
	    handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
		mXpgWifiDevice.setSubscribe(false);
	    mXpgWifiDevice.setListener(null);
	    finish();
	}
	@Override
	protected void didUpdateNetStatus(GizWifiDevice device,
			GizWifiDeviceNetStatus netStatus) {
		// Reacts only to this screen's device becoming unavailable or offline.
		if ((mXpgWifiDevice == device)
				&& ((GizWifiDeviceNetStatus.GizDeviceUnavailable == netStatus)
				|| (GizWifiDeviceNetStatus.GizDeviceOffline == netStatus))) {
			handler.sendEmptyMessage(handler_key.DISCONNECTED.ordinal());
		}
	}
	@Override
	protected void didReceiveData(GizWifiErrorCode result,
			GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
		// Failed or empty reports are dropped. A good one is handed to the handler through the
		// inherited deviceDataMap field, not inside the message.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && !dataMap.isEmpty()) {
			Log.e("didReceiveData", "did=" + device.getDid());
			deviceDataMap = dataMap;
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	/**
	 * 将设备上报的状态数据存入deviceStatu并刷新界面
	 * 
	 * @param map
	 *            设备回复的APP状态数据
	 * @throws JSONException
	 */
	private void showDataInUI(ConcurrentHashMap<String, Object> map)
			throws JSONException {
		Log.i("revjson", map.toString());

		// The byte array is moved out first because a byte[] would not survive the text conversion
		// below. It is stored as is for UPDATE_UI.
		if (map.containsKey("Time")) {
			byte[] bytes = (byte[]) map.get("Time");
			map.remove("Time");
			this.deviceStatu.put("Time", bytes);
		}
		// The map's toString text is parsed by JSONObject, and each key is copied into
		// deviceStatu, overwriting older values.
		String data = map.toString();
		JSONObject receive = new JSONObject(data);
		Iterator<?> actions = receive.keys();
		while (actions.hasNext()) {
			String param = actions.next().toString();
			Object value = receive.get(param);
			this.deviceStatu.put(param, value);
		}
		// Drawing is left to UPDATE_UI, which checks the press gap before touching the switches.
		handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}
}
