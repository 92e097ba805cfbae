/*
 * Drives the socket-adding screens end to end under Robolectric against TestCloud. Each test signs
 * in, fakes the phone's network and scan results, then clicks from AutoConfigActivity into
 * AirlinkActivity or SoftApConfigActivity. Success must set GosDeviceListActivity.configStatus to
 * 1 with the MAC and bind one socket. Failure must set it to 2 and return to DeviceSelectActivity.
 * Destroying a screen must stop its countdown and anything it waits for. Waits mix real sleeps
 * with looper idling because the screens' countdowns need real time to pass as well as looper
 * time.
 */
package com.torsara.powersocket.Config;

import static com.torsara.powersocket.TestCloud.boundSockets;
import static com.torsara.powersocket.TestCloud.idle;
import static com.torsara.powersocket.TestCloud.idleFor;
import static com.torsara.powersocket.TestCloud.next;
import static com.torsara.powersocket.TestCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {
    /**
     * The MAC put in range for onboarding, and the one assertSocketAdded expects back in
     * config_Dmac and on the bound socket.
     */
    private static final String MAC = "ACCF23AA0001";

    /**
     * The phone's radio: on the Wi-Fi network ssid, on Wi-Fi whose name cannot be read when ssid
     * is empty, or on mobile data when ssid is null.
     */
    private static void phoneOn(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ssid gives a mobile network, so isWifiConnected is false while isNetworkConnected
        // stays true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // An empty ssid leaves the WifiInfo name unset. The last test expects the screen to show
        // "Wi-Fi：" with nothing after it for this case.
        if (ssid != null && !ssid.isEmpty()) {
            shadowOf(info).setSSID(ssid);
        }
        // Both managers are faked because NetworkUtils asks ConnectivityManager whether Wi-Fi is
        // up and asks WifiManager for its name.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Lets real seconds pass for the screens' countdown timers, a little more than the seconds run
     * on the main looper, so a socket answering on time finds the screen already counting it.
     */
    private static void waitUntilFinished(Activity activity, int seconds) throws InterruptedException {
        // Stops early once the screen finishes. Each step is 1.2 s real time and 1 s looper time,
        // so 30 steps allow about 36 real seconds.
        for (int i = 0; i < seconds && !activity.isFinishing(); i++) {
            Thread.sleep(1200);
            idleFor(1000);
        }
    }

    private static void assertSocketAdded() {
        // 1 is the added state, as the field's rule in GosDeviceListActivity states.
        assertEquals(1, GosDeviceListActivity.configStatus);
        assertEquals(MAC, GosDeviceListActivity.config_Dmac);
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
        // Exactly one socket must be bound to the signed-in account.
        assertEquals(1, boundSockets().size());
        GizWifiDevice socket = boundSockets().get(0);
        assertEquals(MAC, socket.getMacAddress());
        assertEquals(TestCloud.PRODUCT_KEY, socket.getProductKey());
    }

    @Test
    public void airLinkAddsTheSocketInRangeAndBindsItToTheUser() throws Exception {
        signIn("13700000001", "secret1");
        phoneOn("HomeNet");
        // Without a socket in range, onboarding fails; the failure test shows this by skipping the
        // call.
        GizWifiSDK.sharedInstance().putSocketInRange(MAC, TestCloud.PRODUCT_KEY);
        // device_type 3 with type_airlink true takes the AirLink path.
        AutoConfigActivity wifi = Robolectric.buildActivity(AutoConfigActivity.class,
                new Intent().putExtra("device_type", 3).putExtra("type_airlink", true)).setup().get();
        idle();
        // The name that phoneOn set appears after the "Wi-Fi：" prefix.
        assertEquals("Wi-Fi：HomeNet", ((TextView) wifi.findViewById(R.id.tvSsid)).getText().toString());
        ((EditText) wifi.findViewById(R.id.etInputPsw)).setText("home-psw");
        wifi.findViewById(R.id.btnConfig).performClick();
        AirlinkActivity airlink = next(wifi, AirlinkActivity.class);
        // The password typed on the Wi-Fi screen travels to AirlinkActivity as the "psw" extra.
        assertEquals("home-psw", airlink.getIntent().getStringExtra("psw"));

        waitUntilFinished(airlink, 30);
        assertTrue(airlink.isFinishing());
        assertSocketAdded();

        // A new Wi-Fi screen with no extras must pre-fill the password used last.
        wifi = Robolectric.buildActivity(AutoConfigActivity.class).setup().get();
        idle();
        assertEquals("home-psw", ((EditText) wifi.findViewById(R.id.etInputPsw)).getText().toString());
    }

    @Test
    public void softApFindsTheSocketsHotspotJoinsItAndBindsTheSocket() throws Exception {
        signIn("13700000002", "secret2");
        phoneOn("HomeNet");
        ScanResult hotspot = new ScanResult();
        // Contains "XPG-GAgent", so MyWifiManager.getXPGWifiSSID picks this scan result.
        hotspot.SSID = "XPG-GAgent-0001";
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(hotspot));
        GizWifiSDK.sharedInstance().putSocketInRange(MAC, TestCloud.PRODUCT_KEY);
        AutoConfigActivity wifi = Robolectric.buildActivity(AutoConfigActivity.class,
                new Intent().putExtra("device_type", 2).putExtra("type_airlink", false)).setup().get();
        idle();
        ((EditText) wifi.findViewById(R.id.etInputPsw)).setText("home-psw");
        wifi.findViewById(R.id.btnConfig).performClick();
        // The click joined the hotspot; MyWifiManager.connect stores the name in Android's quoted
        // form.
        assertEquals("\"XPG-GAgent-0001\"", wifiManager.getConfiguredNetworks().get(0).SSID);

        // Moving the phone onto the hotspot and broadcasting the connectivity change is what sends
        // the screen on to SoftApConfigActivity.
        phoneOn("XPG-GAgent-0001");
        wifi.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(5000);
        SoftApConfigActivity softAp = next(wifi, SoftApConfigActivity.class);
        // The home network's name and password are handed on, not the hotspot's.
        assertEquals("HomeNet", softAp.getIntent().getStringExtra("ssid"));
        assertEquals("home-psw", softAp.getIntent().getStringExtra("psw"));

        waitUntilFinished(softAp, 30);
        assertTrue(softAp.isFinishing());
        assertSocketAdded();
    }

    @Test
    public void aFailedOnboardingShowsTheFailureDialogWhichGoesBackToTheTypeScreen() throws Exception {
        signIn("13700000003", "secret3");
        // No socket is put in range here, so onboarding cannot succeed.
        AirlinkActivity airlink = Robolectric.buildActivity(AirlinkActivity.class,
                new Intent().putExtra("ssid", "HomeNet").putExtra("psw", "home-psw")).setup().get();
        // Seven real steps and then 60 s of looper time run the countdown out until the failure
        // dialog appears.
        waitUntilFinished(airlink, 7);
        idleFor(60000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        // btn_confirm is the single button of the connect-failure dialog.
        failed.findViewById(R.id.btn_confirm).performClick();
        // 2 marks a failed attempt.
        assertEquals(2, GosDeviceListActivity.configStatus);
        next(airlink, DeviceSelectActivity.class);
        assertTrue(airlink.isFinishing());
        assertTrue(boundSockets().isEmpty());
    }

    /** Destroys the screen mid-countdown; then no tick, pending retry or late onboarding result reaches it. */
    private static void destroyAndWait(ActivityController<? extends Activity> screen) throws InterruptedException {
        TextView tick = (TextView) screen.get().findViewById(R.id.tvTick);
        // The tick text just before teardown serves as the reference; any later change would mean
        // a timer outlived the screen.
        String left = tick.getText().toString();
        screen.pause().stop().destroy();
        Thread.sleep(1200);
        // 1.2 s real time plus 3 s looper time is long enough for at least one more tick or retry
        // to show if any were still scheduled.
        idleFor(3000);
        assertEquals(left, tick.getText().toString());
    }

    @Test
    public void leavingAirLinkOrSoftApMidCountdownEndsTheCountdownAndWhatItWaitsFor() throws Exception {
        signIn("13700000004", "secret4");
        phoneOn("HomeNet");
        Intent homeNet = new Intent().putExtra("ssid", "HomeNet").putExtra("psw", "home-psw");
        GizWifiSDK.sharedInstance().putSocketInRange(MAC, TestCloud.PRODUCT_KEY);
        ActivityController<AirlinkActivity> airlink = Robolectric.buildActivity(AirlinkActivity.class, homeNet).setup();
        // 13 steps leave the AirLink screen mid-countdown, before it finishes.
        waitUntilFinished(airlink.get(), 13);
        destroyAndWait(airlink);

        // Uses a different MAC from the AirLink run.
        GizWifiSDK.sharedInstance().putSocketInRange("ACCF23AA0002", TestCloud.PRODUCT_KEY);
        ActivityController<SoftApConfigActivity> softAp = Robolectric.buildActivity(SoftApConfigActivity.class, homeNet)
                .setup();
        waitUntilFinished(softAp.get(), 10);
        destroyAndWait(softAp);
    }

    @Test
    public void theHotspotSearchCanBeRetriedAfterATimeoutAndEndsWithItsScreen() throws Exception {
        // No sign-in is needed, because only the hotspot search is exercised.
        phoneOn("HomeNet");
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "XPG-GAgent-0001";
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(hotspot));
        Intent softApMode = new Intent().putExtra("device_type", 2).putExtra("type_airlink", false);
        AutoConfigActivity wifi = Robolectric.buildActivity(AutoConfigActivity.class, softApMode).setup().get();
        idle();
        wifi.findViewById(R.id.btnConfig).performClick();
        // Polls for up to 20 real seconds for the "连接失败" toast that ends the first search.
        for (int i = 0; i < 20 && !"连接失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(1000);
            idle();
        }
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        phoneOn("XPG-GAgent-0001");
        wifi.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(5000);
        // After the timeout, joining the hotspot alone must start nothing.
        assertEquals(null, shadowOf(wifi).getNextStartedActivity());
        // A second click restarts the search, which now finds the phone already on the hotspot.
        wifi.findViewById(R.id.btnConfig).performClick();
        idleFor(5000);
        assertEquals(SoftApConfigActivity.class.getName(),
                shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());

        phoneOn("HomeNet");
        ActivityController<AutoConfigActivity> left = Robolectric.buildActivity(AutoConfigActivity.class, softApMode)
                .setup();
        idle();
        left.get().findViewById(R.id.btnConfig).performClick();
        // The screen is destroyed right after the click, while the search is still pending.
        left.pause().stop().destroy();
        phoneOn("XPG-GAgent-0001");
        // 4.2 s real time and 6 s looper time pass, which goes beyond when a live search would
        // have seen the hotspot.
        Thread.sleep(4200);
        idleFor(6000);
        // The destroyed screen must have started nothing.
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void theChosenModeIsKeptAndTheTypeScreenReadsItBack() {
        DeviceSelectActivity select = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        // On the type screen, iv_right opens the mode setting.
        select.findViewById(R.id.iv_right).performClick();
        ConfigSettingActivity mode = next(select, ConfigSettingActivity.class);
        // Chooses SoftAP, then leaves through the back icon.
        mode.findViewById(R.id.radioSoftAP).performClick();
        mode.findViewById(R.id.iv_left).performClick();

        // A fresh type screen must read the saved choice back.
        select = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        select.findViewById(R.id.ly_hc_sp_200b).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        // type_airlink comes from the stored mode. device_type 4 is the value this layout entry
        // sends.
        assertFalse(intent.getBooleanExtra("type_airlink", true));
        assertEquals(4, intent.getIntExtra("device_type", -1));
    }

    @Test
    public void configuringIsRefusedOffWifiOrWhenTheWifiNameCannotBeRead() {
        // Mobile data only, so the phone is not on Wi-Fi.
        phoneOn(null);
        AutoConfigActivity wifi = Robolectric.buildActivity(AutoConfigActivity.class).setup().get();
        wifi.findViewById(R.id.btnConfig).performClick();
        assertEquals("请先将手机连接到Wi-Fi", ShadowToast.getTextOfLatestToast());
        // Refused, so no screen was started.
        assertEquals(null, shadowOf(wifi).getNextStartedActivity());

        // Wi-Fi is up, but its name cannot be read.
        phoneOn("");
        wifi = Robolectric.buildActivity(AutoConfigActivity.class).setup().get();
        idle();
        assertEquals("Wi-Fi：", ((TextView) wifi.findViewById(R.id.tvSsid)).getText().toString());
        wifi.findViewById(R.id.btnConfig).performClick();
        // Two toasts in total across both cases, one for each refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先将手机连接到Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(wifi).getNextStartedActivity());
    }
}
