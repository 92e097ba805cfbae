/*
 * Wraps the GizWifiSDK shared instance in a lazily created singleton and turns app actions into
 * SDK calls: accounts, device onboarding, binding, switching outlets, timers and count-downs.
 * Device control goes through cWrite, which sends one key/value data point. Timer and count-down
 * settings are packed into 7- or 8-byte frames written under the key "Time". Many switching
 * methods write first and then schedule a status read scheduleDelay ms later on a new Timer.
 * cTimingStart, cTimingEnd and cWeekRepeat also schedule a parameter write at 500 ms.
 */
package com.torsara.powersocket.util;

import android.content.Context;
import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用GizWifiSDK接口的单例。
 */
public class CmdCenter {

    private static final String TAG = "CmdCenter";
    /**
     * Milliseconds before the follow-up status read. The parameter writes in cTimingStart,
     * cTimingEnd and cWeekRepeat fire at 500 ms, so a value above 500 keeps the read after those
     * writes.
     */
    public static int scheduleDelay = 1000;
    public static int airLinkDelay = 30;

    private static CmdCenter mCenter = null;

    /**
     * Static, so every caller of getInstance reaches the same SDK object, which init sets.
     */
    private static GizWifiSDK xpgWifiGCC;

    private CmdCenter(Context c) {
        // Only true while getInstance builds the first instance, because mCenter is assigned after
        // this constructor returns.
        if (mCenter == null) {
            init(c);
        }
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the context
     * passed on later calls is ignored.
     */
    public static CmdCenter getInstance(Context c) {
        if (mCenter == null) {
            mCenter = new CmdCenter(c);
        }
        return mCenter;
    }

    /**
     * 对XPGWifiGCC进行初始化。
     *
     * @param c
     */
    private void init(Context c) {
        // The context is not used; the SDK's shared instance is stored as is.
        xpgWifiGCC = GizWifiSDK.sharedInstance();
    }

    // 获取XPGWifiGCC本身
    public GizWifiSDK getGizWifiSDK() {
        return xpgWifiGCC;
    }

    //请求手机短信验证码
    public void cRequestSendVerifyCode(String appSecret, String phone) {
        xpgWifiGCC.requestSendPhoneSMSCode(appSecret, phone);
    }

    //注册用户
    public void cRegisterPhoneUser(String phone_or_mail, String code, String password, GizUserAccountType accountType) {
        // The SDK call receives password before code, the reverse of this method's own parameter
        // order.
        xpgWifiGCC.registerUser(phone_or_mail, password, code, accountType);
    }

    //登录匿名用户
    public void cLoginAnonymousUser() {
        xpgWifiGCC.userLoginAnonymous();
    }

    //使用普通用户登录
    public void cLogin(String name, String psw) {
        xpgWifiGCC.userLogin(name, psw);
    }

    //通过手机验证码重置密码
    public void cChangeUserPasswordWithCode(String phone, String code, String newPassword) {
        xpgWifiGCC.resetPassword(phone, code, newPassword, GizUserAccountType.GizUserPhone);
    }

    //修改普通用户密码
    public void cChangeUserPassword(String token, String oldPsw, String newPsw) {
        xpgWifiGCC.changeUserPassword(token, oldPsw, newPsw);
    }

    //通过邮箱重置密码
    public void cChangePassworfByEmail(String email) {
        xpgWifiGCC.resetPassword(email, null, "your_new_password", GizUserAccountType.GizUserEmail);
    }

    //请求手机短信验证码
    public void cRequestSendVerifyCode(String phone) {
        xpgWifiGCC.requestSendPhoneSMSCode("YOUR_APP_SECRET", phone);
    }

    //setDeviceOnboarding，APP 配置设备到路由上（airlink）
    public void cSetAirLink(String wifi, String password, List<GizWifiGAgentType> types) {
        // AirLink passes no hotspot SSID (null) but forwards the module types, while cSetSoftAp
        // below passes the SSID and null types.
        xpgWifiGCC.setDeviceOnboarding(wifi, password, GizWifiConfigureMode.GizWifiAirLink, null, 60, types);
    }

    //setDeviceOnboarding，APP 配置设备连接路由（softap）
    public void cSetSoftAp(String wifi, String password, String ssidAP) {
        xpgWifiGCC.setDeviceOnboarding(wifi, password, GizWifiConfigureMode.GizWifiSoftAP, ssidAP, 60, null);
    }

    //用户获取绑定设备列表
    public void cGetBoundDevices(String uid, String token) {
        List<String> list = new ArrayList<String>();
        list.add("YOUR_PRODUCT_KEY_1");// 插座
        list.add("YOUR_PRODUCT_KEY_2");// wifi模块
        list.add("YOUR_PRODUCT_KEY_3");// 温湿度模块
        xpgWifiGCC.getBoundDevices(uid, token, list);
    }

    //用户绑定远程设备
    public void cBindDevice(String uid, String token, String mac, String product_key, String secret) {
        xpgWifiGCC.bindRemoteDevice(uid, token, mac, product_key, secret);
    }

    public void cWrite(GizWifiDevice xpgWifiDevice, String key, Object value) {
        // Each command carries exactly one data point: the key/value pair goes into a fresh map
        // that is passed to the device's write with 0 as the second argument. Callers pass
        // Boolean, Integer or byte[] values depending on the data point.
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        command.put(key, value);
        xpgWifiDevice.write(command, 0);
    }

    /**
     * 更新状态
     *
     * @param xpgWifiDevice
     */
    public void cGetStatus(GizWifiDevice xpgWifiDevice) {
        // Requests the device's current status and returns nothing here; the timer task below uses
        // this call as the delayed read after writes.
        xpgWifiDevice.getDeviceStatus();
    }

    //用户解绑定
    public void cUnbindDevice(String uid, String token, String did) {
        xpgWifiGCC.unbindDevice(uid, token, did);
    }

    /**
     * Switches the data point OnOff1 without the status read that cPowerOn schedules.
     */
    public void cPowerOn_2(GizWifiDevice xpgWifiDevice, boolean isOn) {
        cWrite(xpgWifiDevice, "OnOff1", isOn);
    }

    /**
     * USB 控制
     *
     * @param xpgWifiDevice
     * @param isOn
     */
    public void cUsbPowerOn(GizWifiDevice xpgWifiDevice, boolean isOn) {
        cWrite(xpgWifiDevice, "USBOnOff", isOn);
    }

    /**
     * 计划中的发送的byte值
     */
    private final byte time_on_minute_enable = 0x29;//允许时间点 0010 1001
    private final byte time_on_minute_disenable = 0x21;//不允许时间点 0010 0001
    private final byte time_off_minute_enable = 0x09;//允许时间点 0000 1001
    private final byte time_off_minute_disenable = 0x01;//不允许时间点 0000 0001
    private final byte count_down_on_minute_enable = 0x32;//允许延时点 0011 0010
    private final byte count_down_on_minute_disenable = 0x22;//不允许延时点 0010 0010
    private final byte count_down_off_minute_enable = 0x12;//允许延时点 0001 0010
    private final byte count_down_off_minute_disenable = 0x02;//不允许延时点 0000 0010
    public static final byte delete_time = 0x05;//删除定时任务 0000 0101
    public static final byte delete_count_down = 0x06;//删除延时任务 0000 0110
    /**
     * Outlet masks that chooseOutlet places in byte 0 of the 8-byte frames; each mask sets a
     * different single bit.
     */
    private final byte control_k1 = 0x01;//k1 0000 0001
    private final byte control_k2 = 0x02;//k2 0000 0010
    private final byte control_k3 = 0x04;//k3 0000 0100
    private final byte control_k4 = 0x08;//k4 0000 1000
    private byte control_usb = 0x10;//usb  0001 0000

    //我的插座1  启动
    public void cPowerOn(GizWifiDevice xpgWifiDevice, boolean isOn) {
        // The write is followed by a status read scheduleDelay ms later, each time on a newly
        // created Timer thread.
        cWrite(xpgWifiDevice, "OnOff", isOn);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    public void cTimingOn(GizWifiDevice xpgWifiDevice, boolean isOn) {
        Log.i(TAG, "cTimingOn11  " + isOn);
        cWrite(xpgWifiDevice, "Time_OnOff", isOn);
        Log.i(TAG, "cTimingOn22  " + isOn);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    public void cDelayOn(GizWifiDevice xpgWifiDevice, boolean isOn) {
        Log.i(TAG, "cDelayOn11  " + isOn);
        cWrite(xpgWifiDevice, "CountDown_OnOff", isOn);
        Log.i(TAG, "cDelayOn22  " + isOn);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    //我的插座1  定时开启
    public void cTimingStart(GizWifiDevice xpgWifiDevice, int hour, int min) {
        // Minutes since midnight; for example, 7:30 gives 450. The value is sent as a plain
        // integer, not packed into bytes.
        int minTotal = hour * 60 + min;
        Log.e("cTimingStart", "minTotal=" + minTotal);
        cWrite(xpgWifiDevice, "Time_OnOff", true);
        // The minute value is written 500 ms after the enable flag and the status read runs at
        // scheduleDelay. With the default 1000 ms, the read therefore follows both writes.
        new Timer().schedule(new timingParamTimer(xpgWifiDevice, minTotal, 1), 500);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    //我的插座1  定时关闭
    public void cTimingEnd(GizWifiDevice xpgWifiDevice, int hour, int min) {
        int minTotal = hour * 60 + min;
        Log.e("cTimingEnd", "minTotal=" + minTotal);
        cWrite(xpgWifiDevice, "Time_OnOff", true);
        // Same sequence as cTimingStart, but type 2 makes the delayed task write Time_Off_Minute
        // instead.
        new Timer().schedule(new timingParamTimer(xpgWifiDevice, minTotal, 2), 500);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    /**
     * Builds a 7-byte frame with no outlet byte: [0] type and enable, [1] repeat, [2] task id,
     * [3..4] minutes with the high byte first, [5..6] left at 0. The frame is written as "Time".
     * cPTiming places the same fields one position later, after an outlet byte.
     */
    public void cTiming(GizWifiDevice xpgWifiDevice, boolean on, boolean enable, int repeat, int hour, int min, int task) {
        int minTotal = hour * 60 + min;
        byte[] tc = new byte[7];
        //  如果是最高位就处理开关情况
        //1111 0000 task: 第8~5位表示任务ID ON_OFF：第4位表示开关任务，Enable：第3位表示允许。
        //0010 1001 开前的计划
        //0011 0010 开前的延时任务
        //0000 1001 关前的计划
        //0001 0010 关前的延时任务
        if (on) {
            if (enable) {
                tc[0] = time_on_minute_enable;
            } else {
                tc[0] = time_on_minute_disenable;
            }
        } else {
            if (enable) {
                tc[0] = time_off_minute_enable;
            } else {
                tc[0] = time_off_minute_disenable;
            }
        }
        // repeat is formatted as at least two hex digits and only the first converted byte is
        // kept. Values 0 to 255 therefore map straight to one byte; for example, 127 gives "7f"
        // and 0x7F.
        tc[1] = ByteUtils.HexString2Bytes(String.format("%02x", repeat))[0];
        String str = Integer.toHexString(task);
        // The hex text is padded to an even digit count so it splits into whole bytes. For
        // example, task 10 gives "a", then "0a", then 0x0A.
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        tc[2] = ByteUtils.HexString2Bytes(str)[0];
        str = Integer.toHexString(minTotal);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] input = ByteUtils.HexString2Bytes(str);
        // A total above 255 needs two bytes: 9:05 is 545, which gives "221", padded to "0221",
        // giving 0x02 and 0x21. A smaller total such as 30 gives the single byte 0x1E, stored low
        // with a 0x00 high byte. The largest time of day, 23:59, is 1439 (0x059F) and still fits.
        if (input.length > 1) {
            tc[3] = input[0];
            tc[4] = input[1];
        } else {
            tc[3] = 0x00;
            tc[4] = input[0];
        }
        cWrite(xpgWifiDevice, "Time", tc);
    }

    public void cWrite_old(GizWifiDevice xpgWifiDevice, String key, Object value) {
        try {
            // Older format: the pair is wrapped as {"cmd":1,"entity0":{key:value}} and sent as a
            // JSON string. On a JSONException the error is printed and the command is not sent.
            JSONObject jsonsend = new JSONObject();
            JSONObject jsonparam = new JSONObject();
            jsonsend.put("cmd", 1);
            jsonparam.put(key, value);
            jsonsend.put("entity0", jsonparam);
            Log.i("sendjson", jsonsend.toString());
            xpgWifiDevice.write(jsonsend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void cPlatooninsert_old(GizWifiDevice xpgWifiDevice, boolean isOn, String key) {
        cWrite(xpgWifiDevice, key, isOn);
    }

    /**
     * Writes isOn under the data point key the caller gives; the body is the same as
     * cPlatooninsert_old.
     */
    public void cPlatooninsert(GizWifiDevice xpgWifiDevice, boolean isOn, String key) {
        cWrite(xpgWifiDevice, key, isOn);
    }

    /**
     * 选择插座
     *
     * @param device
     * @return
     */
    private byte chooseOutlet(int device) {
        // 0x00 is returned for any device value not listed below.
        byte outlet = 0x00;
        // Device numbers map to one outlet bit: 14 and 16 to k1, 17 to k2, 18 to k3, 19 to k4, and
        // 15 and 20 to USB.
        switch (device) {
            case 14:
            case 16:
                //k1
                outlet = control_k1;
                break;
            case 17:
                //k2
                outlet = control_k2;
                break;
            case 18:
                //k3
                outlet = control_k3;
                break;
            case 19:
                //k4
                outlet = control_k4;
                break;
            case 15:
            case 20:
                // usb
                outlet = control_usb;
                break;
            default:
                //默认为全选
                break;
        }
        return outlet;
    }

    /**
     * 删除计划或延时
     *
     * @param xpgWifiDevice
     * @param delete_type
     * @param Time_Task
     */
    public void deleteTimingOrDelay(GizWifiDevice xpgWifiDevice, byte delete_type, int Time_Task) {
        // Delete frame: [1] holds delete_time or delete_count_down and [3] holds the task id, the
        // same position that cPTiming and cPDelayTime use for the id. Every other byte is 0, so
        // byte 0 carries no outlet mask here.
        byte[] tc = new byte[8];
        //第一位给0
        //第二位 00000101  定时   ，  00000110 延时
        //第四位 任务id
        //其余位给0
        tc[0] = 0x00;
        tc[1] = delete_type;//delete_time 定时  delete_count_down 延时
        String str = Integer.toHexString(Time_Task);// 任务id
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        // Only the first byte of the padded hex is kept, so task ids 0 to 255 map directly to one
        // byte.
        tc[3] = ByteUtils.HexString2Bytes(str)[0];
        tc[2] = 0x00;
        tc[4] = 0x00;
        tc[5] = 0x00;
        tc[6] = 0x00;
        tc[7] = 0x00;
        cWrite(xpgWifiDevice, "Time", tc);
    }

    /**
     * 定时
     *
     * @param xpgWifiDevice
     * @param on
     * @param enable
     * @param repeat
     * @param hour
     * @param min
     */
    public void cPTiming(GizWifiDevice xpgWifiDevice, boolean on, boolean enable, int repeat, int hour, int min, int device, int Time_Task) {
        int minTotal = hour * 60 + min;
        // Eight-byte frame: [0] outlet mask from chooseOutlet, [1] type and enable, [2] repeat, [3]
        // task id, [4..5] minutes with the high byte first. Bytes [6..7] are left at 0.
        byte[] tc = new byte[8];
        //第一位 插座选择
        tc[0] = chooseOutlet(device);
        //第二位 定时类型
        if (on) {
            if (enable) {
                tc[1] = time_on_minute_enable;
            } else {
                tc[1] = time_on_minute_disenable;
            }
        } else {
            if (enable) {
                tc[1] = time_off_minute_enable;
            } else {
                tc[1] = time_off_minute_disenable;
            }
        }
        //第三位 重复
        String str = Integer.toHexString(repeat);
        // Padding to an even length gives the same byte as cTiming's %02x format for repeat values
        // 0 to 255.
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        tc[2] = ByteUtils.HexString2Bytes(str)[0];
        //第四位 任务id
        str = Integer.toHexString(Time_Task);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        tc[3] = ByteUtils.HexString2Bytes(str)[0];
        //第5-6位 分钟数
        str = Integer.toHexString(minTotal);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        // Uses the same minute encoding as cTiming. For example, 18:00 gives 1080, which is
        // 0x0438, stored as 0x04 and 0x38 in bytes 4 and 5.
        byte[] input = ByteUtils.HexString2Bytes(str);
        if (input.length > 1) {
            tc[4] = input[0];
            tc[5] = input[1];
        } else {
            tc[4] = 0x00;
            tc[5] = input[0];
        }
        cWrite(xpgWifiDevice, "Time", tc);
    }

    /**
     * 延时发送命令
     *
     * @param xpgWifiDevice
     * @param on            开关
     * @param enable        是否可用
     * @param hour
     * @param min
     */
    public void cPDelayTime(GizWifiDevice xpgWifiDevice, boolean on, boolean enable, int hour, int min, int device, int Time_Task) {
        // Same 8-byte layout as cPTiming, but with the count-down type codes, and byte 2 (repeat)
        // is always 0. hour and min give the length: 1 h 30 min is 90 minutes, so byte 4 is 0x00
        // and byte 5 is 0x5A.
        int minTotal = hour * 60 + min;
        byte[] tc = new byte[8];
        //第一位 插座选择
        tc[0] = chooseOutlet(device);
        //第二位 延时类型
        if (on) {
            if (enable) {
                tc[1] = count_down_on_minute_enable;
            } else {
                tc[1] = count_down_on_minute_disenable;
            }
        } else {
            if (enable) {
                tc[1] = count_down_off_minute_enable;
            } else {
                tc[1] = count_down_off_minute_disenable;
            }
        }
        //第三位 重复
        tc[2] = 0x00;

        //第四位 任务id
        String str = Integer.toHexString(Time_Task);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        tc[3] = ByteUtils.HexString2Bytes(str)[0];

        //第5-6位 分钟数
        str = Integer.toHexString(minTotal);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] input = ByteUtils.HexString2Bytes(str);
        if (input.length > 1) {
            tc[4] = input[0];
            tc[5] = input[1];
        } else {
            tc[4] = 0x00;
            tc[5] = input[0];
        }

        //第7-8位秒数
        tc[6] = 0x00;
        tc[7] = 0x00;
        cWrite(xpgWifiDevice, "Time", tc);
    }

    //我的插座1  延时任务
    public void cDelayTime(GizWifiDevice xpgWifiDevice, int hour, int min) {
        // Sends the count-down length as a plain minute count under CountDown_Minute, then
        // schedules the status read; the overload below sends a packed frame instead.
        cWrite(xpgWifiDevice, "CountDown_Minute", hour * 60 + min);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    /**
     * 发送延时命令
     *
     * @param xpgWifiDevice
     * @param on
     * @param enable
     * @param hour
     * @param min
     */
    public void cDelayTime(GizWifiDevice xpgWifiDevice, boolean on, boolean enable, int hour, int min, int task) {
        // 7-byte count-down frame in cTiming's layout: [0] type, [1] repeat fixed at 0, [2] task
        // id, [3..4] minutes, [5..6] 0.
        int minTotal = hour * 60 + min;
        byte[] tc = new byte[7];
        //  如果是最高位就处理开关情况
        //1111 0000 task: 第8~5位表示任务ID ON_OFF：第4位表示开关任务，Enable：第3位表示允许。
        //0011 0010 开前的延时任务
        //0001 0010 关前的延时任务
        if (on) {
            if (enable) {
                tc[0] = count_down_on_minute_enable;
            } else {
                tc[0] = count_down_on_minute_disenable;
            }
        } else {
            if (enable) {
                tc[0] = count_down_off_minute_enable;
            } else {
                tc[0] = count_down_off_minute_disenable;
            }
        }
        tc[1] = 0;
        String str = Integer.toHexString(task);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        tc[2] = ByteUtils.HexString2Bytes(str)[0];
        str = Integer.toHexString(minTotal);
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] input = ByteUtils.HexString2Bytes(str);
        if (input.length > 1) {
            tc[3] = input[0];
            tc[4] = input[1];
        } else {
            tc[3] = 0x00;
            tc[4] = input[0];
        }
        cWrite(xpgWifiDevice, "Time", tc);
    }

    //我的插座1  每周重复
    public void cWeekRepeat(GizWifiDevice xpgWifiDevice, int repeat) {
        // Enables timing before the repeat value goes out at 500 ms; that value is sent as the
        // integer given, with no conversion.
        cWrite(xpgWifiDevice, "Time_OnOff", true);
        // repeat travels in timingParamTimer's value, and type 3 writes it to Week_Repeat.
        new Timer().schedule(new timingParamTimer(xpgWifiDevice, repeat, 3), 500);
        new Timer().schedule(new timer(xpgWifiDevice), scheduleDelay);
    }

    //延迟写入定时参数
    private class timingParamTimer extends TimerTask {
        GizWifiDevice xpgWifiDevice;
        int value;
        int type;

        public timingParamTimer(GizWifiDevice xpgWifiDevice, int value, int type) {
            this.xpgWifiDevice = xpgWifiDevice;
            this.value = value;
            this.type = type;
        }

        @Override
        public void run() {
            // Type 1 writes the on minute, 2 the off minute and 3 the week repeat; any other type
            // writes nothing. Each instance runs once on its own Timer.
            switch (type) {
                case 1:
                    cWrite(xpgWifiDevice, "Time_On_Minute", value);
                    break;
                case 2:
                    cWrite(xpgWifiDevice, "Time_Off_Minute", value);
                    break;
                case 3:
                    cWrite(xpgWifiDevice, "Week_Repeat", value);
                    break;
            }
        }
    }

    //延迟查询设备状态
    private class timer extends TimerTask {
        GizWifiDevice xpgWifiDevice;

        public timer(GizWifiDevice xpgWifiDevice) {
            this.xpgWifiDevice = xpgWifiDevice;
        }

        @Override
        public void run() {
            // Runs once on a Timer thread, so the status request is issued from that thread rather
            // than the caller's.
            cGetStatus(xpgWifiDevice);
        }
    }
}
