/*
 * Stand-in for the cloud SDK's account and onboarding callbacks. Every callback does nothing
 * unless a subclass overrides it.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

/**
 * Declares only the account, binding and onboarding callbacks this app uses, fewer than the SDK's
 * own listener.
 */
public abstract class GizWifiSDKListener {
    public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
    }

    public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
    }

    public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    public void didChangeUserPassword(GizWifiErrorCode result) {
    }

    public void didBindDevice(GizWifiErrorCode result, String did) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }

    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
    }
}
