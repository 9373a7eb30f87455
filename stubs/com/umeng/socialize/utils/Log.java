// Stand-in for Umeng share's com.umeng.socialize.utils.Log (Umeng social share service): its log, written to
// Android's log.
package com.umeng.socialize.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
