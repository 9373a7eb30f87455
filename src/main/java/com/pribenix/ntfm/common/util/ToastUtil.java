package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** A short toast; call it on the main thread. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
