/*
 * Shows the device's scheduled timers and countdowns, which arrive as two lists in the launching
 * Intent, sorted, each in its own ListView, with a radio group choosing which list is visible.
 * Tapping a row's on/off icon flips that entry's action flag, publishes the list to a static field
 * of MainControlActivity or PlatooninsertActivity (chosen by curr_device_type), then sends the
 * command through CmdCenter. Tapping a row removes it from its list and opens TimingAddActivity to
 * edit it; the right icon opens the same screen to create one, unless the visible list is full.
 * When that screen returns, both lists are re-sorted and published again.
 */
package com.torsara.powersocket.ControlModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.torsara.powersocket.R;
import com.torsara.powersocket.entity.Timing;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.ToastUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TimingListActivity extends GosControlModuleBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Static so other classes can reach them; setList assigns these same list objects, not copies,
     * to the control screens' static fields, so later changes here are seen there too.
     */
    public static List<Timing> timing_list;
    public static List<Timing> delay_list;
    private ListView listview_timing;
    private ListView listview_countdown;
    private RadioGroup radioGroup;
    private RadioButton timing_action;
    private TimingListAdapter timingListAdapter;
    private TimingListAdapter delayListAdapter;
    private ImageView iv_right;
    private ImageView iv_left;
    private RadioButton countdown_action;
    /**
     * Mode code used in this class: 10 add timer, 11 add countdown, 12 edit timer, 13 edit
     * countdown. setList treats 10 and 12 as the timer list and every other value as the countdown
     * list.
     */
    private int curr_control_type = 10;
    private int curr_size = 0;
    private Context mContext;
    /**
     * Taken from the Intent, -1 if absent; setList only acts on values 14 to 20.
     */
    private int curr_device_type;
    private boolean isLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_list);
        setActionBar();
        mContext = this;
        // Must be set before init(), because the toggle callbacks created there send their
        // commands through mCenter.
        mCenter = CmdCenter.getInstance(getApplicationContext());
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws both lists from their current contents on each return to the foreground, e.g.
        // after onItemClick removed the entry being edited.
        timingListAdapter.notifyDataSetChanged();
        delayListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 初始化ui界面
     **/
    private void init() {
        listview_timing = (ListView) findViewById(R.id.listview_timing);
        listview_countdown = (ListView) findViewById(R.id.listview_countdown);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        timing_action = (RadioButton) findViewById(R.id.timing_action);
        countdown_action = (RadioButton) findViewById(R.id.countdown_action);
        this.iv_left = (ImageView) this.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_right = (ImageView) this.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        curr_device_type = getIntent().getIntExtra("curr_device_type", -1);
        // Both list extras are required: a missing one gives null here and the following sort
        // throws.
        timing_list = (List<Timing>) getIntent().getSerializableExtra("timing_list");
        // Ordered by Timing's own compareTo; the row index shown is the index into this sorted
        // list.
        Collections.sort(timing_list);
        delay_list = (List<Timing>) getIntent().getSerializableExtra("delay_list");
        Collections.sort(delay_list);
        timingListAdapter = new TimingListAdapter(this, mCenter, mXpgWifiDevice, timing_list, new TimingListAdapter.Callback() {

            @Override
            public void click(View v) {
                // The row index that TimingListAdapter.getView stored on the icon.
                int position = (int) v.getTag();
                Timing timing = timing_list.get(position);
                if (timing.isAction()) {
                    timing.setAction(false);
                } else {
                    timing.setAction(true);
                }
                timing_list.set(position, timing);
                // Publishes before sending, so the control screen's list already shows the new
                // on/off state.
                setList();
                // For timers, onOff_type 1 is the switch-on kind, matching the adapter's "打开"
                // label; the full entry is sent, including the repeat mask.
                mCenter.cPTiming(mXpgWifiDevice, timing.getOnOff_type() == 1, timing.isAction(), timing.getRepeat(), timing.getHour(), timing.getMinute(), timing.getDevice(), timing.getTime_Task());
                timingListAdapter.notifyDataSetChanged();
            }
        });
        delayListAdapter = new TimingListAdapter(this, mCenter, mXpgWifiDevice, delay_list, new TimingListAdapter.Callback() {

            @Override
            public void click(View v) {
                int position = (int) v.getTag();
                Timing timing = delay_list.get(position);
                if (timing.isAction()) {
                    timing.setAction(false);
                } else {
                    timing.setAction(true);
                }
                delay_list.set(position, timing);
                setList();
                // For countdowns the switch-on kind is onOff_type 3; no repeat mask is sent.
                mCenter.cPDelayTime(mXpgWifiDevice, timing.getOnOff_type() == 3, timing.isAction(), timing.getHour(), timing.getMinute(), timing.getDevice(), timing.getTime_Task());
                delayListAdapter.notifyDataSetChanged();
            }
        });
        listview_timing.setAdapter(timingListAdapter);
        listview_countdown.setAdapter(delayListAdapter);
        listview_timing.setOnItemClickListener(this);
        listview_countdown.setOnItemClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows one list and hides the other, records which kind a later setList publishes, and
        // colours the selected tab with the app colour and the other white.
        switch (checkedId) {
            case R.id.timing_action:
                listview_timing.setVisibility(View.VISIBLE);
                listview_countdown.setVisibility(View.GONE);
                curr_control_type = 10;
                timing_action.setTextColor(getResources().getColor(R.color.app_main_color));
                countdown_action.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.countdown_action:
                listview_timing.setVisibility(View.GONE);
                listview_countdown.setVisibility(View.VISIBLE);
                curr_control_type = 11;
                timing_action.setTextColor(getResources().getColor(R.color.white));
                countdown_action.setTextColor(getResources().getColor(R.color.app_main_color));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // The visible list decides whether a timer or a countdown is added.
                if (listview_timing.getVisibility() == View.VISIBLE) {
                    curr_control_type = 10;
                    curr_size = timing_list.size();
                    // Caps: 5 timers and 2 countdowns; with 5 timers a toast is shown and the add
                    // screen is not opened.
                    if (curr_size == 5) {
                        ToastUtils.showShort(TimingListActivity.this, "定时数量已满，请删除不常用的定时后再尝试！");
                        return;
                    }
                } else {
                    curr_control_type = 11;
                    curr_size = delay_list.size();
                    if (curr_size == 2) {
                        ToastUtils.showShort(TimingListActivity.this, "倒计时数量已满，请删除不常用的倒计时后再尝试！");
                        return;
                    }
                }
                Intent intent = new Intent(mContext, TimingAddActivity.class);
                intent.putExtra("curr_control_type", curr_control_type);
                intent.putExtra("curr_device_type", curr_device_type);
                // Request code 0 for add and edit alike; onActivityResult does not tell them
                // apart.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
        deviceDataMap = dataMap;
        // Hands the update to the main-thread handler, encoded as the enum's ordinal in msg.what.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Timing timing = new Timing();
        // The list is told apart by the ListView id, since both lists share this listener.
        if (parent.getId() == R.id.listview_timing) {
            timing = timing_list.get(position);
            // The entry is taken out before editing, so the edit screen gets it without a second
            // copy remaining in this list.
            timing_list.remove(timing);
            // 12 and 13 mark edit mode for TimingAddActivity and tell setList which list to
            // publish.
            curr_control_type = 12;
        } else {
            timing = delay_list.get(position);
            delay_list.remove(timing);
            curr_control_type = 13;
        }
        Intent intent = new Intent(mContext, TimingAddActivity.class);
        intent.putExtra("timing", timing);
        intent.putExtra("curr_control_type", curr_control_type);
        intent.putExtra("curr_device_type", curr_device_type);
        startActivityForResult(intent, 0);
    }

    //从编辑页返回后对列表重新排序并同步到控制页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code, including a cancel, so the lists are always re-sorted and
        // republished on return.
        super.onActivityResult(requestCode, resultCode, data);
        Collections.sort(timing_list);
        Collections.sort(delay_list);
        setList();
    }

    private void setList() {
        // Maps the device type to the control screen field to update, e.g. type 17 with
        // curr_control_type 13 sets PlatooninsertActivity.list_delay_k2 to delay_list. Types 14
        // and 15 go to MainControlActivity, 16 to 20 to PlatooninsertActivity; any other value,
        // including the default -1, changes nothing. Only the list matching the current mode is
        // published.
        switch (curr_device_type) {
            case 14:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    MainControlActivity.list_timing_k1 = timing_list;
                } else {
                    MainControlActivity.list_delay_k1 = delay_list;
                }
                break;
            case 15:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    MainControlActivity.list_timing_usb = timing_list;
                } else {
                    MainControlActivity.list_delay_usb = delay_list;
                }
                break;
            case 16:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    PlatooninsertActivity.list_timing_k1 = timing_list;
                } else {
                    PlatooninsertActivity.list_delay_k1 = delay_list;
                }
                break;
            case 17:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    PlatooninsertActivity.list_timing_k2 = timing_list;
                } else {
                    PlatooninsertActivity.list_delay_k2 = delay_list;
                }
                break;
            case 18:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    PlatooninsertActivity.list_timing_k3 = timing_list;
                } else {
                    PlatooninsertActivity.list_delay_k3 = delay_list;
                }
                break;
            case 19:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    PlatooninsertActivity.list_timing_k4 = timing_list;
                } else {
                    PlatooninsertActivity.list_delay_k4 = delay_list;
                }
                break;
            case 20:
                if (curr_control_type == 10 || curr_control_type == 12) {
                    PlatooninsertActivity.list_timing_usb = timing_list;
                } else {
                    PlatooninsertActivity.list_delay_usb = delay_list;
                }
                break;
            default:
                break;
        }
    }

    private enum UI_STATE {MENU, SET_APPOINTMENT}

    /**
     * The handler decodes msg.what as an index into values(), so the declaration order (UPDATE_UI
     * 0, UNLOCK 1, RECEIVED 2) must not change.
     */
    private enum handler_key {

        UPDATE_UI,

        UNLOCK,

        RECEIVED
    }

    /**
     * Created with the no-argument constructor during construction of the activity, so it runs on
     * the main thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what value outside 0 to 2 throws here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    if (isLock) {
                    }

                    break;


                case UNLOCK:
                    // Clears the lock flag.
                    isLock = false;
                    break;
            }

        }
    };


}
