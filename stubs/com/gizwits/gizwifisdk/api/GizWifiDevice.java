/*
 * Stand-in for the cloud SDK's socket. The socket's firmware is not rebuilt: it keeps the data
 * points written to it and reports them, interpreting no command. Answers reach the listener set
 * at that moment later on the main looper. A socket is read back from a Parcel as the cloud's own
 * instance for its MAC, so identity checks hold across screens.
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

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiDevice implements Parcelable {
    private static final String PRODUCT_NAME = "智能插座";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String mac;
    private final String productKey;
    private final String did;
    private String alias = "";
    private String remark = "";
    private volatile boolean subscribed;
    private volatile GizWifiDeviceListener listener;
    private final ConcurrentHashMap<String, Object> dataPoints = new ConcurrentHashMap<String, Object>();

    GizWifiDevice(String mac, String productKey, String did) {
        this.mac = mac;
        this.productKey = productKey;
        this.did = did;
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

    private static Object copy(Object value) {
        return value instanceof byte[] ? ((byte[]) value).clone() : value;
    }

    public void write(ConcurrentHashMap<String, Object> data, int sn) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            dataPoints.put(entry.getKey(), copy(entry.getValue()));
        }
    }

    /** The JSON form {"cmd":1,"entity0":{name:value,…}}. */
    public void write(String json) {
        try {
            JSONObject entity = new JSONObject(json).getJSONObject("entity0");
            Iterator<String> names = entity.keys();
            while (names.hasNext()) {
                String name = names.next();
                dataPoints.put(name, entity.get(name));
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
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : dataPoints.entrySet()) {
            data.put(entry.getKey(), copy(entry.getValue()));
        }
        report.put("data", data);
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
