/*
 * Wraps a CountDownButtonHelper in one call: builds it for the given button, texts and second
 * counts, attaches the finish listener, then starts it.
 */
package com.pribenix.ntfm.common.util;

import android.widget.Button;

public class TimeUtil {

    /**
     * 开始计时
     */
    public static void startTimer(Button btn_send, String oriTxt, String txtBack, int totalSecond, int intervalSecond, CountDownButtonHelper.OnFinishListener onFinishListener) {
        CountDownButtonHelper helper = new CountDownButtonHelper(btn_send, oriTxt, txtBack, totalSecond,
                intervalSecond);
        helper.setOnFinishListener(onFinishListener);
        helper.start();

    }
}
