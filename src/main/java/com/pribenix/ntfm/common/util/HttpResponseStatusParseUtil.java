/*
 * Interprets a server status code string: "0" returns true. Any other code returns false after
 * posting a toast to the activity's UI thread, so the method may be called from a background
 * thread.
 */
package com.pribenix.ntfm.common.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

public class HttpResponseStatusParseUtil {

    public static boolean parseResponseCode(final Activity activity, String code, final String msg) {
        boolean succ = false;
        if ("300".equals(code)) {// token过期
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "token过期，请登录", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!"0".equals(code)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies to any code other than "0" and "300", including null. It shows the
                    // server message, or the fallback text when the message is empty.
                    String content = TextUtils.isEmpty(msg) ? "网络错误" : msg;
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            succ = true;
        }
        return succ;
    }
}
