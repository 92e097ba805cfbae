/*
 * Holds one scheduled on/off task for a device: its time of day, task id, type, enabled flag,
 * repeat value, target device, status text and day offset. It is Serializable, so it can be passed
 * as a whole. Its natural order compares only hour and minute, so a list of tasks sorts by time of
 * day.
 */
package com.torsara.powersocket.entity;

import java.io.Serializable;

public class Timing implements Serializable, Comparable {
    private int hour;
    private int minute;
    private int Time_Task;
    private int onOff_type;
    private boolean action;
    private int repeat;
    private int device;
    /**
     * Keeps 10080 unless the full constructor or setTiming_disparity replaces it; the no-argument
     * constructor leaves this value in place.
     */
    private int timing_disparity = 10080;
    private String str_status;
    private int dayOffset = 0;

    public Timing() {
    }

    /**
     * Assigns all ten fields from the arguments, so timing_disparity and dayOffset lose their
     * defaults here.
     */
    public Timing(int hour, int minute, int Time_Task, int onOff_type, boolean action, int repeat, int device, int timing_disparity, String str_status, int dayOffset) {
        this.hour = hour;
        this.minute = minute;
        this.Time_Task = Time_Task;
        this.onOff_type = onOff_type;
        this.action = action;
        this.repeat = repeat;
        this.device = device;
        this.timing_disparity = timing_disparity;
        this.str_status = str_status;
        this.dayOffset = dayOffset;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public void setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
    }

    public String getStr_status() {
        return str_status;
    }

    public void setStr_status(String str_status) {
        this.str_status = str_status;
    }

    public int getTiming_disparity() {
        return timing_disparity;
    }

    public void setTiming_disparity(int timing_disparity) {
        this.timing_disparity = timing_disparity;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getTime_Task() {
        return Time_Task;
    }

    public void setTime_Task(int time_Task) {
        Time_Task = time_Task;
    }

    public int getOnOff_type() {
        return onOff_type;
    }

    public void setOnOff_type(int onOff_type) {
        this.onOff_type = onOff_type;
    }

    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }


    /**
     * Each time becomes a four-digit HHMM string, and the two strings are compared. For example,
     * 9:05 gives "0905" and 12:30 gives "1230", so 9:05 sorts first. Two tasks with equal hour and
     * minute return 0 whatever their other fields. A non-Timing argument fails at the cast with
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        Timing other = (Timing) another;
        int otherhour = other.getHour();
        String otherhour_str = String.valueOf(otherhour);
        // The zero padding keeps string order equal to numeric order: unpadded, 9:05 would be "95"
        // and would compare after "1230", because '9' is greater than '1'.
        if (otherhour < 10) {
            otherhour_str = "0" + otherhour_str;
        }

        int otherminute = other.getMinute();
        String otherminute_str = String.valueOf(otherminute);
        if (otherminute < 10) {
            otherminute_str = "0" + otherminute_str;
        }
        String other_str = otherhour_str + otherminute_str;

        int hour = this.getHour();
        String hour_str = String.valueOf(hour);
        if (hour < 10) {
            hour_str = "0" + hour_str;
        }

        int minute = this.getMinute();
        String minute_str = String.valueOf(minute);
        if (minute < 10) {
            minute_str = "0" + minute_str;
        }
        String this_str = hour_str + minute_str;
        return this_str.compareTo(other_str);
    }
}
