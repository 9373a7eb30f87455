/*
 * Counts down max seconds and rewrites a TextView on each tick with the prefix text and the
 * remaining seconds in green, then passes the given type to a listener when time runs out; start
 * and cancel drive the timer.
 */
package com.pribenix.ntfm.common.util;

import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

public class CountDownViewHelper {

    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private TextView textview;

    public CountDownViewHelper(final TextView textview, final String defaultString, final String tmpString, final int max, final int interval
            , final int type) {
        this.textview = textview;
        // Ticks come 10 ms before each full interval, and onTick adds 15 ms before dividing, so a
        // reading a few ms short still shows the right second: with max 60, 59995 ms left gives
        // (59995+15)/1000 = 60, not 59.
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            //millisUntilFinished 还剩下的毫秒数
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished + 15) / 1000;

                textview.setText(Html.fromHtml(tmpString + "  <big><font color=\"#4fd37b\">"
                        + seconds + "秒</font></big>"));
            }

            @Override
            public void onFinish() {
                // The listener is read only when the timer finishes, so it may be set after start;
                // with none set, finishing does nothing.
                if (listener != null)listener.finish(type);
            }
        };
    }

    public void start() {
        if (countDownTimer != null) countDownTimer.start();
    }

    public void cancel() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish(int type);
    }
}
