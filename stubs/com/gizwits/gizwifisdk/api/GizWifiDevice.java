/*
 * Stand-in for the cloud SDK's socket. The socket's firmware is not rebuilt: it keeps its data
 * points, all switches off at first, and reports them all. Writing ALL_OnOff sets every switch, and
 * a Time frame edits the socket's timing table, which Time reports; no timer fires and no countdown
 * runs down. Answers reach the listener set at that moment later on the main looper. A socket is
 * read back from a Parcel as the cloud's own instance for its MAC, so identity checks hold across
 * screens.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiDevice implements Parcelable {
    private static final String PRODUCT_NAME = "智能插座";
    private static final String[] SWITCHES = {"OnOff1", "OnOff2", "OnOff3", "OnOff4", "USBOnOff"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String mac;
    private final String productKey;
    private final String did;
    private String alias = "";
    private String remark = "";
    private volatile boolean subscribed;
    private volatile GizWifiDeviceListener listener;
    private final ConcurrentHashMap<String, Object> dataPoints = new ConcurrentHashMap<String, Object>();
    /** Six-byte records in the order added, by kind (1 timing, 2 countdown) and task id. */
    private final Map<Integer, byte[]> timings = new LinkedHashMap<Integer, byte[]>();

    GizWifiDevice(String mac, String productKey, String did) {
        this.mac = mac;
        this.productKey = productKey;
        this.did = did;
        set("ALL_OnOff", false);
    }

    public String getMacAddress() {
        return mac;
    }

    public String getDid() {
        return did;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return PRODUCT_NAME;
    }

    public String getAlias() {
        return alias;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    private void answer(final Consumer<GizWifiDeviceListener> call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener current = listener;
                if (current != null) {
                    call.accept(current);
                }
            }
        });
    }

    public void setSubscribe(final boolean subscribe) {
        subscribed = subscribe;
        answer(l -> l.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, subscribe));
        answer(l -> l.didUpdateNetStatus(this, subscribe ? GizWifiDeviceNetStatus.GizDeviceControlled
                : GizWifiDeviceNetStatus.GizDeviceOnline));
    }

    /** A null value leaves that field as it is. */
    public void setCustomInfo(String remark, String alias) {
        if (remark != null) {
            this.remark = remark;
        }
        if (alias != null) {
            this.alias = alias;
        }
        answer(l -> l.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, this));
    }

    /**
     * A Time frame is [0] outlet mask, or 0 to delete, [1] type, whose low two bits tell a timing
     * (1) from a countdown (2), then [2] repeat, [3] task id and [4..5] minutes: a command adds or
     * replaces that record, a delete removes it.
     */
    private synchronized void set(String name, Object value) {
        if ("Time".equals(name)) {
            byte[] frame = (byte[]) value;
            int key = (frame[1] & 0x03) << 8 | (frame[3] & 0xFF);
            if (frame[0] == 0) {
                timings.remove(key);
            } else {
                timings.put(key, Arrays.copyOf(frame, 6));
            }
            return;
        }
        if ("ALL_OnOff".equals(name)) {
            for (String outlet : SWITCHES) {
                dataPoints.put(outlet, value);
            }
        }
        dataPoints.put(name, value);
    }

    /**
     * The data points, with Time as the table in the full-list layout: 0xFF, two non-zero bytes,
     * the record count, two unread bytes, then the records.
     */
    private synchronized ConcurrentHashMap<String, Object> snapshot() {
        byte[] list = new byte[6 + 6 * timings.size()];
        list[0] = (byte) 0xFF;
        list[1] = 1;
        list[2] = 1;
        list[3] = (byte) timings.size();
        int at = 6;
        for (byte[] record : timings.values()) {
            System.arraycopy(record, 0, list, at, 6);
            at += 6;
        }
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>(dataPoints);
        data.put("Time", list);
        return data;
    }

    public void write(ConcurrentHashMap<String, Object> data, int sn) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    /** The JSON form {"cmd":1,"entity0":{name:value,…}}. */
    public void write(String json) {
        try {
            JSONObject entity = new JSONObject(json).getJSONObject("entity0");
            Iterator<String> names = entity.keys();
            while (names.hasNext()) {
                String name = names.next();
                set(name, entity.get(name));
            }
        } catch (JSONException e) {
            Log.e("GizWifiDevice", "write: " + json, e);
        }
    }

    /** Reports a fresh copy of the data points; a socket that is not subscribed reports an error. */
    public void getDeviceStatus() {
        final ConcurrentHashMap<String, Object> report = new ConcurrentHashMap<String, Object>();
        if (!subscribed) {
            answer(l -> l.didReceiveData(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED, this, report, 0));
            return;
        }
        report.put("data", snapshot());
        answer(l -> l.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, report, 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            return GizWifiSDK.sharedInstance().socketByMac(source.readString());
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
