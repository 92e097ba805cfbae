/*
 * Robolectric tests drive the socket control screen, PlatooninsertActivity, through the TestCloud
 * helpers. Before each test, one phone number signs in and binds one socket by MAC. Each test then
 * opens the screen with that device in its Intent and checks what it draws once the main looper is
 * idled. Reports reach the screen by writing data points to the bound device, often as six-byte
 * timing records through writeTime. State that must outlast a visit is checked by leaving with
 * iv_left and opening a fresh screen. The parsed timing lists are static on PlatooninsertActivity,
 * so assertions read them directly.
 */
package com.torsara.powersocket.ControlModule;

import static com.torsara.powersocket.TestCloud.bindSocket;
import static com.torsara.powersocket.TestCloud.boundSockets;
import static com.torsara.powersocket.TestCloud.idle;
import static com.torsara.powersocket.TestCloud.idleFor;
import static com.torsara.powersocket.TestCloud.next;
import static com.torsara.powersocket.TestCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsara.powersocket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

import zxing.encode.ShareDeviceActivity;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * Its last four characters reappear in the default device name, and the whole value appears in
     * the share QR text.
     */
    private static final String MAC = "ACCF23B1B2C3";
    private GizWifiDevice socket;

    @Before
    public void bindASocket() {
        signIn("13600000001", "secret1");
        socket = bindSocket(MAC);
    }

    /** Sends each six-byte record to the socket as the app does, in an eight-byte Time frame. */
    static void writeTime(GizWifiDevice socket, int... records) {
        // records.length is taken as a multiple of six, and each pass writes one frame, so n
        // records reach the socket as n separate writes; bytes 6 and 7 of every frame stay zero.
        for (int at = 0; at < records.length; at += 6) {
            byte[] frame = new byte[8];
            for (int i = 0; i < 6; i++) {
                // The cast keeps only the low eight bits, so an unsigned value such as 0xC2 keeps
                // its bit pattern in the signed byte.
                frame[i] = (byte) records[at + i];
            }
            ConcurrentHashMap<String, Object> points = new ConcurrentHashMap<String, Object>();
            points.put("Time", frame);
            socket.write(points, 0);
        }
    }

    /** Opens the control screen as the list does after a tap, subscribed. */
    static PlatooninsertActivity open(GizWifiDevice socket) {
        socket.setSubscribe(true);
        PlatooninsertActivity control = Robolectric.buildActivity(PlatooninsertActivity.class,
                new Intent().putExtra("GizWifiDevice", socket)).setup().get();
        // Runs the main looper's pending tasks, so everything the screen posted on creation has
        // run before the caller asserts.
        idle();
        return control;
    }

    private static boolean selected(PlatooninsertActivity control, int id) {
        return control.findViewById(id).isSelected();
    }

    private static String text(PlatooninsertActivity control, int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    @Test
    public void aFreshSocketsSwitchedOutletsAreOnAtTheNextVisit() throws Exception {
        PlatooninsertActivity control = open(socket);
        control.findViewById(R.id.switch_control_k1).performClick();
        Thread.sleep(700);
        control.findViewById(R.id.switch_control_k2).performClick();
        // Leaving and building a new screen checks what the socket kept rather than what the first
        // screen drew.
        control.findViewById(R.id.iv_left).performClick();

        PlatooninsertActivity again = open(socket);
        assertTrue(selected(again, R.id.switch_control_k1));
        assertTrue(selected(again, R.id.switch_control_k2));
        assertFalse(selected(again, R.id.switch_control_k3));
        assertFalse(selected(again, R.id.switch_control_k4));
        assertFalse(selected(again, R.id.switch_control_usb));
        assertFalse(selected(again, R.id.switch_control_all_on));
        assertFalse(selected(again, R.id.switch_control_all_off));
    }

    @Test
    public void aReportArrivingBeforeTheLastOneIsDrawnIsShownToo() {
        PlatooninsertActivity control = open(socket);
        socket.getDeviceStatus();
        // Only one queued task runs here, so the first status request is still being handled when
        // the k1-on write and a second request arrive; idle then drains both, and k1 must still
        // end selected.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ConcurrentHashMap<String, Object> k1On = new ConcurrentHashMap<String, Object>();
        k1On.put("OnOff1", true);
        socket.write(k1On, 0);
        socket.getDeviceStatus();
        idle();
        assertTrue(selected(control, R.id.switch_control_k1));
    }

    @Test
    public void allOnSwitchesEveryOutletAndLightsOnlyWhenAllAgree() {
        PlatooninsertActivity control = open(socket);
        // A freshly bound socket has every outlet off, so all_off starts lit and all_on dark.
        assertTrue(selected(control, R.id.switch_control_all_off));
        assertFalse(selected(control, R.id.switch_control_all_on));
        control.findViewById(R.id.switch_control_all_on).performClick();
        control.findViewById(R.id.iv_left).performClick();

        PlatooninsertActivity again = open(socket);
        // After all_on, every outlet, the usb switch and all_on itself read as selected.
        for (int id : new int[] {R.id.switch_control_k1, R.id.switch_control_k2, R.id.switch_control_k3,
                R.id.switch_control_k4, R.id.switch_control_usb, R.id.switch_control_all_on}) {
            assertTrue(selected(again, id));
        }
        assertFalse(selected(again, R.id.switch_control_all_off));
    }

    @Test
    public void aFullTimeListFillsTheOutletsListsAndClockTexts() {
        // The first byte picks the outlet (0x02 fills k2's lists, 0x10 usb's), the fourth is the
        // task id, and the last two are minutes, e.g. 0x01C2 = 450 = 7:30 and 0x002D = 45 = 0:45.
        writeTime(socket, 0x02, 0x29, 0x00, 1, 0x01, 0xC2,
                0x02, 0x01, 0x7F, 2, 0x02, 0xD0,
                0x10, 0x32, 0x00, 1, 0x00, 0x2D);
        PlatooninsertActivity control = open(socket);
        // Both 0x02 records land in list_timing_k2 and the 0x10 record in list_delay_usb, so k1
        // gets nothing and its clock text stays at --:--.
        assertEquals(2, PlatooninsertActivity.list_timing_k2.size());
        assertEquals(7, PlatooninsertActivity.list_timing_k2.get(0).getHour());
        assertEquals(30, PlatooninsertActivity.list_timing_k2.get(0).getMinute());
        assertFalse(PlatooninsertActivity.list_timing_k2.get(1).isAction());
        assertEquals(1, PlatooninsertActivity.list_delay_usb.size());
        assertTrue(PlatooninsertActivity.list_timing_k1.isEmpty());
        // The task sets collect the ids from the fourth byte: ids 1 and 2 from the k2 timings, and
        // id 1 from the usb countdown.
        assertEquals("[1, 2]", PlatooninsertActivity.Timing_tasks.toString());
        assertEquals("[1]", PlatooninsertActivity.Delay_tasks.toString());
        assertTrue(text(control, R.id.delay_time_text_k2).endsWith(" 7:30 开"));
        assertEquals(" 0:45 后开", text(control, R.id.delay_time_text_usb));
        assertEquals("--:--", text(control, R.id.delay_time_text_k1));

        control.findViewById(R.id.iv_clock_k2).performClick();
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(TimingListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(17, intent.getIntExtra("curr_device_type", -1));
    }

    @Test
    public void theClockTextDatesAWeeklyTimingUpToAWeekAhead() {
        Calendar now = Calendar.getInstance();
        // Maps Calendar's Sunday=1..Saturday=7 onto Monday=0..Sunday=6, e.g. Monday (2+5)%7 = 0
        // and Sunday (1+5)%7 = 6; bit n of a record's third byte selects weekday n.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Calendar justGone = Calendar.getInstance();
        justGone.add(Calendar.MINUTE, -1);
        int minutes = justGone.get(Calendar.HOUR_OF_DAY) * 60 + justGone.get(Calendar.MINUTE);
        // k1 gets two weekly timings at 0x02D0 = 720 = 12:00, on the weekdays five and three days
        // ahead; k3 gets one on justGone's weekday, at the minute just passed.
        writeTime(socket, 0x01, 0x29, 1 << ((today + 5) % 7), 1, 0x02, 0xD0,
                0x01, 0x29, 1 << ((today + 3) % 7), 2, 0x02, 0xD0,
                0x04, 0x29, 1 << ((justGone.get(Calendar.DAY_OF_WEEK) + 5) % 7), 3,
                minutes >> 8, minutes & 0xFF);
        PlatooninsertActivity control = open(socket);
        // The k1 clock text dates the nearer timing, three days ahead, as month.day with a
        // one-based month.
        now.add(Calendar.DATE, 3);
        assertEquals((now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH) + " 12:00 开",
                text(control, R.id.delay_time_text_k1));
        // A weekly timing whose minute has already passed today falls next a week later, so k3's
        // text carries justGone plus seven days.
        justGone.add(Calendar.DATE, 7);
        assertEquals(String.format("%d.%d %d:%02d 开", justGone.get(Calendar.MONTH) + 1,
                justGone.get(Calendar.DAY_OF_MONTH), justGone.get(Calendar.HOUR_OF_DAY),
                justGone.get(Calendar.MINUTE)), text(control, R.id.delay_time_text_k3));
    }

    @Test
    public void anOutletsNameIsKeptForTheNextVisit() {
        PlatooninsertActivity control = open(socket);
        control.findViewById(R.id.ll_k3_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAlias)).setText("台灯");
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals("台灯", text(control, R.id.tv_k3_name));
        // The screen is finished before reopening, so the new name must come back from storage
        // rather than from the old screen.
        control.finish();

        PlatooninsertActivity again = open(socket);
        assertEquals("台灯", text(again, R.id.tv_k3_name));
        // An outlet that was never renamed shows an empty name.
        assertEquals("", text(again, R.id.tv_k1_name));
    }

    @Test
    public void aSocketThatDoesNotReportIn15SecondsShowsTheDisconnectDialog() {
        // Unlike open(), the device is not set to subscribed before the screen is built.
        PlatooninsertActivity control = Robolectric.buildActivity(PlatooninsertActivity.class,
                new Intent().putExtra("GizWifiDevice", socket)).setup().get();
        // At 14.9 s the latest dialog is still the progress dialog; after 200 ms more, past 15 s,
        // a dialog with a confirm button is showing, and pressing it finishes the screen.
        idleFor(14900);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idleFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(control.isFinishing());
    }

    @Test
    public void detailsRenameAndUnbindTheSocketThroughTheCloud() {
        PlatooninsertActivity control = open(socket);
        control.findViewById(R.id.iv_right).performClick();
        DeviceDetailActivity detail = next(control, DeviceDetailActivity.class);
        EditText etName = (EditText) detail.findViewById(R.id.etName);
        // The default name is the product name followed by the MAC's last four characters.
        assertEquals(socket.getProductName() + "B2C3", etName.getText().toString());
        etName.setText("");
        // Saving an empty name only raises a toast; the alias changes only on the later save with
        // a real name.
        detail.findViewById(R.id.iv_right).performClick();
        assertEquals("请输入一个设备名称", ShadowToast.getTextOfLatestToast());
        etName.setText("客厅");
        detail.findViewById(R.id.iv_right).performClick();
        idle();
        assertEquals("客厅", socket.getAlias());
        assertTrue(detail.isFinishing());

        control.findViewById(R.id.iv_right).performClick();
        detail = next(control, DeviceDetailActivity.class);
        detail.findViewById(R.id.btnDelDevice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(100, shadowOf(detail).getResultCode());
        assertTrue(boundSockets().isEmpty());
        // The detail screen's result code 100 is handed back by hand, and after an unbind it makes
        // the control screen finish.
        shadowOf(control).receiveResult(detail.getIntent(), 100, null);
        assertTrue(control.isFinishing());
    }

    @Test
    public void theShareScreensQrCodeHoldsTheSocketsData() throws Exception {
        PlatooninsertActivity control = open(socket);
        control.findViewById(R.id.iv_right).performClick();
        DeviceDetailActivity detail = next(control, DeviceDetailActivity.class);
        detail.findViewById(R.id.btnShareDevice).performClick();
        ShareDeviceActivity share = next(detail, ShareDeviceActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Reads the QR bitmap as ARGB ints, which RGBLuminanceSource and HybridBinarizer turn into
        // the binary image QRCodeReader decodes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text joins product_key, did and mac as key=value pairs separated by &.
        assertEquals("product_key=YOUR_PRODUCT_KEY_1&did=" + socket.getDid() + "&mac=" + MAC, text);
    }
}
