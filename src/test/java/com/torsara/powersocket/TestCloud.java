package com.torsara.powersocket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.util.CmdCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Test helper: the user's and the socket's side of the stand-in cloud, and the main looper. */
public class TestCloud {
    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY_1";

    public static CmdCenter center() {
        return CmdCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    public static SharedPreferences spf() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(GosBaseActivity.SPF_NAME,
                Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The code in the SMS that the stand-in wrote to the log for phone. */
    public static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GizWifiSDK")) {
            if (item.msg.startsWith("SMS to " + phone + ":")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** Registers a phone user through CmdCenter; returns {uid, token}, both null when refused. */
    public static String[] register(String phone, String password) {
        center().cRequestSendVerifyCode(phone);
        idle();
        final String[] account = new String[2];
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
                account[0] = uid;
                account[1] = token;
            }
        });
        center().cRegisterPhoneUser(phone, smsCode(phone), password, GizUserAccountType.GizUserPhone);
        idle();
        return account;
    }

    /** Registers a user and saves the account as the login screen does. */
    public static void signIn(String phone, String password) {
        String[] account = register(phone, password);
        spf().edit().putString("UserName", phone).putString("PassWord", password)
                .putString("Uid", account[0]).putString("Token", account[1]).commit();
    }

    /** The signed-in user's bound sockets, as the cloud lists them. */
    public static List<GizWifiDevice> boundSockets() {
        final List<GizWifiDevice> sockets = new ArrayList<GizWifiDevice>();
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                sockets.addAll(deviceList);
            }
        });
        center().cGetBoundDevices(spf().getString("Uid", ""), spf().getString("Token", ""));
        idle();
        return sockets;
    }

    /** Binds the socket with this MAC to the signed-in user and returns it. */
    public static GizWifiDevice bindSocket(String mac) {
        center().cBindDevice(spf().getString("Uid", ""), spf().getString("Token", ""), mac,
                PRODUCT_KEY, "YOUR_PRODUCT_SECRET_1");
        idle();
        for (GizWifiDevice socket : boundSockets()) {
            if (socket.getMacAddress().equals(mac)) {
                return socket;
            }
        }
        return null;
    }

    /** The data points the socket reports; this takes its listener and subscribes it. */
    public static ConcurrentHashMap<String, Object> dataPoints(GizWifiDevice socket) {
        final List<ConcurrentHashMap<String, Object>> reports = new ArrayList<ConcurrentHashMap<String, Object>>();
        socket.setListener(new GizWifiDeviceListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                       ConcurrentHashMap<String, Object> dataMap, int sn) {
                reports.add((ConcurrentHashMap<String, Object>) dataMap.get("data"));
            }
        });
        socket.setSubscribe(true);
        socket.getDeviceStatus();
        idle();
        return reports.get(0);
    }

    /** Builds, starts and resumes the activity that this one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
