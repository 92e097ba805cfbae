/*
 * Stand-in for the cloud SDK's entry point. The maker's cloud server is not reachable here, so
 * this keeps a small cloud in this process's memory: accounts with their tokens and SMS codes,
 * the sockets by MAC, and which user each socket is bound to. Every answer reaches the listener
 * that is set at that moment later on the main looper, never inside the call.
 *
 * The socket waiting in configuration mode is a device and is not rebuilt: putSocketInRange, the
 * socket's side, puts one in range, and an onboarding then makes it join the given network after
 * JOIN_DELAY_MS.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class GizWifiSDK {
    private static final String TAG = "GizWifiSDK";
    /** How long a socket in range takes to join the network it is given. */
    private static final long JOIN_DELAY_MS = 12000;

    private static GizWifiSDK instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private GizWifiSDKListener listener;
    private final Map<String, User> usersByName = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, GizWifiDevice> socketsByMac = new ConcurrentHashMap<String, GizWifiDevice>();
    private GizWifiDevice socketInRange;
    private boolean onboarding;
    private int nextId;

    private static class User {
        String name;
        String password;
        String uid;
        Set<String> boundMacs = new HashSet<String>();
    }

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) {
            instance = new GizWifiSDK();
        }
        return instance;
    }

    /** Starts the SDK for the app: the cloud in memory starts empty with each start. */
    public void startWithAppID(Context context, String appId) {
        Log.i(TAG, "started for app " + appId);
        usersByName.clear();
        usersByToken.clear();
        smsCodes.clear();
        socketsByMac.clear();
        socketInRange = null;
        onboarding = false;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    private void answer(final Consumer<GizWifiSDKListener> call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.accept(listener);
                }
            }
        });
    }

    private String newId(String prefix) {
        return prefix + (++nextId) + Integer.toHexString(random.nextInt(0x10000));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * appSecret is ignored in this stub, while the real SDK sends it to the cloud with the SMS
     * request.
     */
    public void requestSendPhoneSMSCode(String appSecret, String phone) {
        if (isEmpty(phone)) {
            answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // No SMS is sent: the message goes to the log.
        Log.i(TAG, "SMS to " + phone + ": code " + code);
        answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_SUCCESS, null));
    }

    public void registerUser(String userName, String password, String code, GizUserAccountType accountType) {
        final GizWifiErrorCode result;
        if (isEmpty(userName) || isEmpty(password)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (usersByName.containsKey(userName)) {
            result = GizWifiErrorCode.GIZ_SDK_USERNAME_UNAVAILABLE;
        } else if (accountType == GizUserAccountType.GizUserPhone
                && (isEmpty(code) || !code.equals(smsCodes.get(userName)))) {
            result = GizWifiErrorCode.GIZ_SDK_SMS_CODE_INVALID;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            answer(l -> l.didRegisterUser(result, null, null));
            return;
        }
        smsCodes.remove(userName);
        User user = new User();
        user.name = userName;
        user.password = password;
        user.uid = newId("uid");
        usersByName.put(userName, user);
        final String token = newId("token");
        usersByToken.put(token, user);
        final String uid = user.uid;
        answer(l -> l.didRegisterUser(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token));
    }

    public void userLogin(String userName, String password) {
        User user = usersByName.get(userName);
        if (user == null || !user.password.equals(password)) {
            answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_USERNAME_PASSWORD_ERROR, null, null));
            return;
        }
        final String token = newId("token");
        usersByToken.put(token, user);
        final String uid = user.uid;
        answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token));
    }

    public void userLoginAnonymous() {
        User user = new User();
        user.uid = newId("uid");
        final String token = newId("token");
        usersByToken.put(token, user);
        final String uid = user.uid;
        answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token));
    }

    public void changeUserPassword(String token, String oldPassword, String newPassword) {
        User user = usersByToken.get(token);
        final GizWifiErrorCode result;
        if (user == null) {
            result = GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID;
        } else if (user.password == null || !user.password.equals(oldPassword)) {
            result = GizWifiErrorCode.GIZ_SDK_USERNAME_PASSWORD_ERROR;
        } else if (isEmpty(newPassword)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            user.password = newPassword;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChangeUserPassword(result));
    }

    /**
     * By phone the SMS code for that phone sets the new password; by email a reset mail, written
     * to the log, goes to a known user.
     */
    public void resetPassword(String userName, String code, String newPassword, GizUserAccountType accountType) {
        User user = usersByName.get(userName);
        final GizWifiErrorCode result;
        if (user == null) {
            result = GizWifiErrorCode.GIZ_SDK_USER_NOT_EXIST;
        } else if (accountType == GizUserAccountType.GizUserEmail) {
            Log.i(TAG, "password reset mail to " + userName);
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        } else if (isEmpty(code) || !code.equals(smsCodes.get(userName))) {
            result = GizWifiErrorCode.GIZ_SDK_SMS_CODE_INVALID;
        } else if (isEmpty(newPassword)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            smsCodes.remove(userName);
            user.password = newPassword;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChangeUserPassword(result));
    }

    private User userFor(String uid, String token) {
        User user = usersByToken.get(token);
        return user != null && user.uid.equals(uid) ? user : null;
    }

    private GizWifiDevice socket(String mac, String productKey) {
        GizWifiDevice socket = socketsByMac.get(mac);
        if (socket == null) {
            socket = new GizWifiDevice(mac, productKey, newId("did"));
            socketsByMac.put(mac, socket);
        }
        return socket;
    }

    /** The socket with this MAC, for a GizWifiDevice read back from a Parcel. */
    GizWifiDevice socketByMac(String mac) {
        return socketsByMac.get(mac);
    }

    /**
     * productSecret is ignored in this stub, while the real SDK uses it in the bind request to the
     * cloud.
     */
    public void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret) {
        User user = userFor(uid, token);
        if (user == null) {
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID, null));
            return;
        }
        if (isEmpty(mac) || isEmpty(productKey)) {
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
            return;
        }
        final String did = socket(mac, productKey).getDid();
        user.boundMacs.add(mac);
        answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, did));
    }

    public void unbindDevice(String uid, String token, final String did) {
        User user = userFor(uid, token);
        GizWifiErrorCode result = user == null ? GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID
                : GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BOUND;
        if (user != null) {
            for (String mac : user.boundMacs) {
                if (socketsByMac.get(mac).getDid().equals(did)) {
                    user.boundMacs.remove(mac);
                    result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
                    break;
                }
            }
        }
        final GizWifiErrorCode answer = result;
        answer(l -> l.didUnbindDevice(answer, did));
    }

    public void getBoundDevices(String uid, String token, List<String> productKeys) {
        User user = userFor(uid, token);
        final List<GizWifiDevice> sockets = new ArrayList<GizWifiDevice>();
        if (user == null) {
            answer(l -> l.didDiscovered(GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID, sockets));
            return;
        }
        for (String mac : user.boundMacs) {
            GizWifiDevice socket = socketsByMac.get(mac);
            if (productKeys == null || productKeys.contains(socket.getProductKey())) {
                sockets.add(socket);
            }
        }
        answer(l -> l.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, sockets));
    }

    /** The socket's side: a socket in configuration mode comes within reach of the phone. */
    public void putSocketInRange(String mac, String productKey) {
        socketInRange = new GizWifiDevice(mac, productKey, newId("did"));
    }

    /**
     * Only ssid and timeout are used in this stub; key, mode, softAPSSIDPrefix and types are
     * ignored. The real SDK passes the network key to the socket over the chosen configure mode.
     */
    public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix,
                                    int timeout, List<GizWifiGAgentType> types) {
        if (onboarding) {
            answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING, null, null, null));
            return;
        }
        if (isEmpty(ssid)) {
            answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null, null, null));
            return;
        }
        onboarding = true;
        final GizWifiDevice joining = socketInRange;
        final long timeoutMs = timeout * 1000L;
        if (joining == null || JOIN_DELAY_MS > timeoutMs) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onboarding = false;
                    answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null));
                }
            }, timeoutMs);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onboarding = false;
                socketInRange = null;
                Log.i(TAG, "socket " + joining.getMacAddress() + " joined " + ssid);
                GizWifiDevice socket = socketsByMac.get(joining.getMacAddress());
                if (socket == null) {
                    socket = joining;
                    socketsByMac.put(joining.getMacAddress(), joining);
                }
                final GizWifiDevice joined = socket;
                answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, joined.getMacAddress(),
                        joined.getDid(), joined.getProductKey()));
            }
        }, JOIN_DELAY_MS);
    }
}
