package com.pribenix.ntfm.common.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button (e.g. "获取验证码(59秒)") while keeping it disabled; at the end the button
 * is enabled again with the back text and the listener is told.
 */
public class CountDownButtonHelper {

    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private Button button;

    /**
     * max and interval are in seconds. oriTxt leads the text shown while counting, txtBack is the
     * text the button gets at the end.
     */
    public CountDownButtonHelper(final Button button, final String oriTxt, final String txtBack, final int max,
                                 final int interval) {
        this.button = button;
        // As in CountDownViewHelper: the tick is 10 ms under the interval so no second is skipped.
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 59990 ms shows 60, not 59.
                long seconds = (millisUntilFinished + 15) / 1000;
                button.setText(oriTxt + "(" + seconds + "秒)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(txtBack);
                if (listener != null) {
                    listener.countDownfinish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void countDownfinish();
    }
}
