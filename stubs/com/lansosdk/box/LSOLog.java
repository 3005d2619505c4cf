// Stand-in for the video SDK's logger (not in the tree): writes to android.util.Log under one tag.
package com.lansosdk.box;

import android.util.Log;

public final class LSOLog {

    /** Receives each log line when set; LogHandler forwards message 604 to it. */
    public interface OnLogOutListener {
        void onLogOut(int level, String message);
    }

    private static final String TAG = "LanSongSDK";
    private static volatile OnLogOutListener logOutListener;

    private LSOLog() {
    }

    public static OnLogOutListener getLogOutListener() {
        return logOutListener;
    }

    public static void setLogOutListener(OnLogOutListener listener) {
        logOutListener = listener;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
