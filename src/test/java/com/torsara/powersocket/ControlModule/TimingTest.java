/*
 * Robolectric tests of the timing and countdown screens opened from the control screen's k2 clock,
 * and of the frames CmdCenter writes. Before each test a fresh socket is bound. Tests that need a
 * starting table seed it through ControlTest.writeTime. The tests then walk from the list to the
 * add or edit screen and save. Each check compares the socket's Time data point, past its header,
 * with expected six-byte records. Robolectric does not pass results between these activities on
 * its own, so save hands the add screen's result to the list itself. The static lists the screens
 * share are also asserted directly.
 */
package com.torsara.powersocket.ControlModule;

import static com.torsara.powersocket.ControlModule.ControlTest.open;
import static com.torsara.powersocket.ControlModule.ControlTest.writeTime;
import static com.torsara.powersocket.TestCloud.bindSocket;
import static com.torsara.powersocket.TestCloud.center;
import static com.torsara.powersocket.TestCloud.dataPoints;
import static com.torsara.powersocket.TestCloud.next;
import static com.torsara.powersocket.TestCloud.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.CmdCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {
    private GizWifiDevice socket;

    @Before
    public void bindASocket() {
        signIn("13500000001", "secret1");
        socket = bindSocket("ACCF23C1C2C3");
    }

    private static byte[] frame(int... values) {
        // Each int is cut to its low byte, so expected records can be written with unsigned values
        // like 0xC2.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** The records of the socket's timing table, as it reports them after the list's header. */
    private byte[] timingTable() {
        byte[] list = (byte[]) dataPoints(socket).get("Time");
        return Arrays.copyOfRange(list, 6, list.length);
    }

    /** The k2 outlet's timing list, opened from the control screen's clock. */
    private static TimingListActivity openK2List(PlatooninsertActivity control) {
        control.findViewById(R.id.iv_clock_k2).performClick();
        return next(control, TimingListActivity.class);
    }

    private static TimingAddActivity openAdd(TimingListActivity list) {
        list.findViewById(R.id.iv_right).performClick();
        return next(list, TimingAddActivity.class);
    }

    /** Each row's time and action as one of the list screen's lists shows them. */
    private static String rows(TimingListActivity list, int listId) {
        ListView listView = (ListView) list.findViewById(listId);
        String rows = "";
        for (int i = 0; i < listView.getCount(); i++) {
            // A null convertView makes the adapter build every row afresh, so rows outside the
            // laid-out ones are read too; each row becomes "time action;".
            View row = listView.getAdapter().getView(i, null, listView);
            rows += ((TextView) row.findViewById(R.id.timeTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.actionTextView)).getText() + ";";
        }
        return rows;
    }

    private static TimingAddActivity openRow(TimingListActivity list, int listId, int position) {
        ListView listView = (ListView) list.findViewById(listId);
        // Lays out the list's children so getChildAt(position) has a view to click.
        shadowOf(listView).populateItems();
        listView.performItemClick(listView.getChildAt(position), position, position);
        return next(list, TimingAddActivity.class);
    }

    private static void save(TimingListActivity list, TimingAddActivity add, int hour, int minute) {
        TimePicker picker = (TimePicker) add.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        add.findViewById(R.id.iv_right).performClick();
        // Result code 0 is handed back by hand, as a return from the add screen would deliver it.
        shadowOf(list).receiveResult(add.getIntent(), 0, null);
    }

    @Test
    public void whatIsAddedEditedAndDeletedIsWhatTheNextVisitShows() {
        PlatooninsertActivity control = open(socket);
        TimingListActivity list = openK2List(control);
        TimingAddActivity add = openAdd(list);
        ((CheckBox) add.findViewById(R.id.timeRepeatMonCheckBox)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.timeRepeatWedCheckBox)).setChecked(true);
        // Monday and Wednesday give third byte 0x05 (bits 0 and 2), 7:30 gives 0x01C2 = 450, and
        // the first free id is 1.
        save(list, add, 7, 30);
        assertArrayEquals(frame(0x02, 0x29, 0x05, 1, 0x01, 0xC2), timingTable());
        // After a save, the list screen's timing_list is the same object as the control screen's
        // k2 list.
        assertSame(TimingListActivity.timing_list, PlatooninsertActivity.list_timing_k2);
        assertTrue(PlatooninsertActivity.Timing_tasks.contains(1));

        TimingAddActivity edit = openRow(list, R.id.listview_timing, 0);
        assertTrue(((CheckBox) edit.findViewById(R.id.timeRepeatWedCheckBox)).isChecked());
        // Opening a row for editing takes its entry out of timing_list, and backing out with
        // iv_left puts it back.
        assertTrue(TimingListActivity.timing_list.isEmpty());
        edit.findViewById(R.id.iv_left).performClick();
        assertEquals(1, TimingListActivity.timing_list.size());

        edit = openRow(list, R.id.listview_timing, 0);
        save(list, edit, 8, 0);
        // Editing to 8:00 rewrites the same record in place with 480 = 0x01E0 and keeps id 1,
        // without adding a second entry.
        assertArrayEquals(frame(0x02, 0x29, 0x05, 1, 0x01, 0xE0), timingTable());
        assertEquals(1, TimingListActivity.timing_list.size());

        add = openAdd(list);
        add.findViewById(R.id.timing_action_off).performClick();
        for (int day : new int[] {R.id.timeRepeatMonCheckBox, R.id.timeRepeatTuesCheckBox,
                R.id.timeRepeatWedCheckBox, R.id.timeRepeatThurCheckBox, R.id.timeRepeatFriCheckBox,
                R.id.timeRepeatSatCheckBox, R.id.timeRepeatSunCheckBox}) {
            ((CheckBox) add.findViewById(day)).setChecked(true);
        }
        // All seven days give 0x7F, and 22:15 gives 1335 = 0x0537; this timing takes id 2.
        save(list, add, 22, 15);
        list.findViewById(R.id.countdown_action).performClick();
        add = openAdd(list);
        add.findViewById(R.id.timing_action_off).performClick();
        // The countdown takes id 1 while timings 1 and 2 exist, so countdown ids are not drawn
        // from the timing ids.
        save(list, add, 0, 1);
        list.findViewById(R.id.timing_action).performClick();
        edit = openRow(list, R.id.listview_timing, 0);
        edit.findViewById(R.id.timingDelete).performClick();
        // Deleting row 0, the 8:00 timing with id 1, leaves only the 22:15 timing record and the
        // 0:01 countdown record.
        assertArrayEquals(frame(0x02, 0x09, 0x7F, 2, 0x05, 0x37, 0x02, 0x12, 0, 1, 0, 1),
                timingTable());
        assertFalse(PlatooninsertActivity.Timing_tasks.contains(1));

        list.findViewById(R.id.iv_left).performClick();
        control.findViewById(R.id.iv_left).performClick();
        control = open(socket);
        // The control screen shows a k2 countdown in place of its clock time.
        assertEquals(" 0:01 后关",
                ((TextView) control.findViewById(R.id.delay_time_text_k2)).getText().toString());
        list = openK2List(control);
        assertEquals("22:15 关闭;", rows(list, R.id.listview_timing));
        assertEquals("0:01 关闭;", rows(list, R.id.listview_countdown));
    }

    @Test
    public void aCountdownSendsItsFrameWithTheFirstFreeTaskId() {
        // An existing countdown on another outlet (first byte 0x04) already holds id 1.
        writeTime(socket, 0x04, 0x32, 0, 1, 0, 10);
        TimingListActivity list = openK2List(open(socket));
        list.findViewById(R.id.countdown_action).performClick();
        TimingAddActivity add = openAdd(list);
        add.findViewById(R.id.timing_action_off).performClick();
        save(list, add, 0, 45);
        // The new k2 countdown is appended with id 2, and 0:45 gives 0x2D.
        assertArrayEquals(frame(0x04, 0x32, 0, 1, 0, 10, 0x02, 0x12, 0, 2, 0x00, 0x2D),
                timingTable());
        assertEquals(1, PlatooninsertActivity.list_delay_k2.size());
        assertEquals(4, PlatooninsertActivity.list_delay_k2.get(0).getOnOff_type());
    }

    @Test
    public void addingStopsAtFiveTimingsAndTwoCountdowns() {
        // Five k2 timings with ids 1 to 5 and two k2 countdowns with ids 1 and 2 fill both limits.
        writeTime(socket, 0x02, 0x29, 0, 1, 0, 60, 0x02, 0x29, 0, 2, 0, 61,
                0x02, 0x29, 0, 3, 0, 62, 0x02, 0x29, 0, 4, 0, 63, 0x02, 0x29, 0, 5, 0, 64,
                0x02, 0x32, 0, 1, 0, 5, 0x02, 0x12, 0, 2, 0, 6);
        TimingListActivity list = openK2List(open(socket));
        list.findViewById(R.id.iv_right).performClick();
        assertEquals("定时数量已满，请删除不常用的定时后再尝试！", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.countdown_action).performClick();
        list.findViewById(R.id.iv_right).performClick();
        assertEquals("倒计时数量已满，请删除不常用的倒计时后再尝试！", ShadowToast.getTextOfLatestToast());
        // Neither full list may start the add screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRowsSwitchTogglesTheEntryAndSendsIt() {
        writeTime(socket, 0x02, 0x29, 0x05, 3, 0x01, 0xC2);
        TimingListActivity list = openK2List(open(socket));
        ListView listView = (ListView) list.findViewById(R.id.listview_timing);
        shadowOf(listView).populateItems();
        listView.getChildAt(0).findViewById(R.id.timingOnOffImageView).performClick();
        assertFalse(TimingListActivity.timing_list.get(0).isAction());
        // The switch flips the entry's action flag; only the second byte changes, from 0x29 to
        // 0x21.
        assertArrayEquals(frame(0x02, 0x21, 0x05, 3, 0x01, 0xC2), timingTable());
    }

    @Test
    public void cmdCenterWritesEachCommandsDataPointsAndFrames() throws Exception {
        CmdCenter c = center();
        c.cPowerOn(socket, true);
        c.cUsbPowerOn(socket, true);
        c.cPowerOn_2(socket, false);
        c.cTimingOn(socket, true);
        c.cDelayOn(socket, false);
        // One hour and thirty minutes is written as 90 minutes.
        c.cDelayTime(socket, 1, 30);
        c.cPlatooninsert(socket, true, "OnOff3");
        c.cWrite_old(socket, "OnOff4", true);
        c.cTimingStart(socket, 7, 30);
        c.cTimingEnd(socket, 22, 0);
        c.cWeekRepeat(socket, 31);
        Map<String, Object> points = dataPoints(socket);
        // The timing start, end and week points are not written at once; they appear only after
        // the 800 ms wait, with 7:30 as 450 and 22:00 as 1320.
        assertFalse(points.containsKey("Time_On_Minute"));
        assertEquals(true, points.get("OnOff"));
        assertEquals(true, points.get("USBOnOff"));
        assertEquals(false, points.get("OnOff1"));
        assertEquals(true, points.get("Time_OnOff"));
        assertEquals(false, points.get("CountDown_OnOff"));
        assertEquals(90, points.get("CountDown_Minute"));
        assertEquals(true, points.get("OnOff3"));
        assertEquals(true, points.get("OnOff4"));
        Thread.sleep(800);
        points = dataPoints(socket);
        assertEquals(450, points.get("Time_On_Minute"));
        assertEquals(1320, points.get("Time_Off_Minute"));
        assertEquals(31, points.get("Week_Repeat"));

        // The older seven-byte frames are read by the same layout: their first six bytes are kept.
        c.cTiming(socket, true, true, 5, 7, 30, 3);
        c.cDelayTime(socket, false, true, 0, 45, 2);
        // The last argument ends up as the fourth byte of the record, here 4.
        c.cPTiming(socket, false, false, 127, 22, 0, 20, 4);
        c.cPDelayTime(socket, true, false, 1, 0, 14, 1);
        assertArrayEquals(frame(0x29, 0x05, 3, 0x01, 0xC2, 0, 0x12, 0, 2, 0x00, 0x2D, 0,
                0x10, 0x01, 0x7F, 4, 0x05, 0x28, 0x01, 0x22, 0, 1, 0x00, 0x3C), timingTable());
        // Deleting id 1 drops the trailing record, written by cPDelayTime with id 1 in its fourth
        // byte, and leaves the bytes before it unchanged.
        c.deleteTimingOrDelay(socket, (byte) 6, 1);
        assertArrayEquals(frame(0x29, 0x05, 3, 0x01, 0xC2, 0, 0x12, 0, 2, 0x00, 0x2D, 0,
                0x10, 0x01, 0x7F, 4, 0x05, 0x28), timingTable());
    }
}
