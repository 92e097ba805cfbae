/*
 * Stand-in for the push service's statistics calls. The push service is not rebuilt: both calls
 * do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
