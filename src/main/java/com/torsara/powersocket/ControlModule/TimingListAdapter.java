/*
 * Turns a shared list of Timing entries into rows that show the time as H:MM, an open or close
 * label, a weekly repeat description for timer entries, and an on/off icon. Row views are recycled
 * through a ViewHolder kept in the view's tag. Taps on the icon are not handled here: the row
 * index is stored in the icon's tag and the view is passed to the Callback, which the activity
 * implements. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.torsara.powersocket.ControlModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.torsara.powersocket.R;
import com.torsara.powersocket.entity.Timing;
import com.torsara.powersocket.util.ByteUtils;
import com.torsara.powersocket.util.CmdCenter;

import java.util.ArrayList;
import java.util.List;

public class TimingListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Timing> list;
    /**
     * Seven-slot scratch buffer shared by all rows; getView refills it for each timer row before
     * it is read.
     */
    private ArrayList<Boolean> mSelectList;
    /**
     * Monday first; index i names the day for repeat bit i.
     */
    private String days[] = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private Callback mCallback;  //开关按钮的点击交给activity处理

    /**
     * The CmdCenter and device arguments are not stored.
     */
    public TimingListAdapter(Context c, CmdCenter mCenter, GizWifiDevice mXpgWifiDevice, List<Timing> list, Callback mCallback) {
        this.mCallback = mCallback;
        this.context = c;
        this.list = list;
        this.mSelectList = new ArrayList<Boolean>();
        for (int i = 0; i < 7; i++) {
            mSelectList.add(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode, not its position.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.timing_list_item, null);
            holder = new ViewHolder();
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.actionTextView = (TextView) convertView.findViewById(R.id.actionTextView);
            holder.repeatTextView = (TextView) convertView.findViewById(R.id.repeatTextView);
            holder.timingOnOffImageView = (ImageView) convertView.findViewById(R.id.timingOnOffImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Timing timing = list.get(position);
        String str_minute = "";
        // Pads only the minute: hour 8 and minute 5 show as "8:05".
        if (timing.getMinute() < 10) {
            str_minute = "0" + timing.getMinute();
        } else {
            str_minute = String.valueOf(timing.getMinute());
        }
        holder.timeTextView.setText(timing.getHour() + ":" + str_minute);
        // Types 1 and 3 are labelled open; every other type is labelled close.
        holder.actionTextView.setText(timing.getOnOff_type() == 1 || timing.getOnOff_type() == 3 ? "打开" : "关闭");
        int mRepeat = timing.getRepeat();
        // Only types 1 and 2 carry a weekly repeat mask; each of the seven day slots is filled
        // from one bit using ByteUtils.getBitFromShort.
        if (timing.getOnOff_type() == 1 || timing.getOnOff_type() == 2) {
            for (int i = 0; i < 7; i++) {
                mSelectList.set(i, ByteUtils.getBitFromShort(mRepeat, i));//按位取出每周的重复日
            }
            holder.repeatTextView.setText(showTextRepeat(mSelectList));
        } else {
            holder.repeatTextView.setVisibility(View.GONE);
        }
        if (timing.isAction()) {
            holder.timingOnOffImageView.setImageResource(R.drawable.device_on);
        } else {
            holder.timingOnOffImageView.setImageResource(R.drawable.device_off);
        }
        holder.timingOnOffImageView.setOnClickListener(this);
        // The position tag is how the activity's callback finds which entry was tapped.
        holder.timingOnOffImageView.setTag(position);
        return convertView;
    }


    static class ViewHolder {
        TextView timeTextView;
        TextView actionTextView;
        TextView repeatTextView;
        ImageView timingOnOffImageView;

    }

    /**
     * Concatenates the selected day names, each with a leading space, e.g. Monday and Wednesday
     * give " 周一 周三".
     */
    private String getRepeatStr(ArrayList<Boolean> mList) {
        String repeat = "";
        for (int i = 0; i < 7; i++) {
            if (mList.get(i)) {
                repeat += " " + days[i];
            }
        }
        return repeat;
    }

    /**
     * Picks the text for the repeat pattern: no day gives "单次", all seven give "每天", Monday to
     * Friday alone gives "工作日", and any other mix lists the days. E.g. Monday to Saturday passes
     * the weekday test but fails both weekend tests, so the six names are listed.
     */
    private String showTextRepeat(ArrayList<Boolean> mList) {
        String text = "";

        if (!mList.get(0) && !mList.get(1) && !mList.get(2) && !mList.get(3)
                && !mList.get(4) && !mList.get(5) && !mList.get(6)) {
            text = String.format(context.getResources().getString(
                    R.string.device_timing_repeat_content), "单次");
        } else if (mList.get(0) && mList.get(1) && mList.get(2) && mList.get(3) && mList.get(4)) {
            if (mList.get(5) && mList.get(6)) {
                text = String.format(context.getResources().getString(
                        R.string.device_timing_repeat_content), "每天");
            } else if (!mList.get(5) && !mList.get(6)) {
                text = String.format(context.getResources().getString(
                        R.string.device_timing_repeat_content), "工作日");
            } else {
                text = String.format(context.getResources().getString(
                        R.string.device_timing_repeat_content), getRepeatStr(mList));
            }
        } else {
            text = String.format(context.getResources().getString(
                    R.string.device_timing_repeat_content), getRepeatStr(mList));
        }

        return text;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped icon, with its position tag, to the owner.
        mCallback.click(v);
    }

    /**
     * Implemented by the owner, which performs the toggle and sends the command.
     */
    public interface Callback {
        void click(View v);
    }


}
