/*
 * Stand-in for the cloud SDK's result codes: only the ones the app compares with and the failures
 * that the in-memory stand-in (GizWifiSDK) reports. The numbers are the stand-in's own.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS(0),
    GIZ_SDK_PARAM_INVALID(1),
    GIZ_SDK_DEVICE_CONFIG_IS_RUNNING(2),
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT(3),
    GIZ_SDK_TOKEN_INVALID(4),
    GIZ_SDK_USERNAME_UNAVAILABLE(5),
    GIZ_SDK_USERNAME_PASSWORD_ERROR(6),
    GIZ_SDK_USER_NOT_EXIST(7),
    GIZ_SDK_SMS_CODE_INVALID(8),
    GIZ_SDK_DEVICE_NOT_BOUND(9),
    GIZ_SDK_DEVICE_NOT_SUBSCRIBED(10);

    private final int result;

    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
