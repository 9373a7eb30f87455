/*
 * Shows an indeterminate progress dialog with a loading message and lets any thread dismiss it;
 * the static show methods build, show and return the dialog, and dismiss moves the closing onto
 * the main looper.
 */
package com.pribenix.ntfm.appsdk.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The waiting dialog shown while a request runs. Callers dismiss it from OkHttp's threads, so
 * dismiss() hands the work to the main thread.
 */
public class CountDownProgressDialog extends ProgressDialog {

    /**
     * Bound to the main looper at construction, so a post from any thread runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CountDownProgressDialog(Context context) {
        super(context);
    }

    public static CountDownProgressDialog show(Context context) {
        return show(context, "加载中...");
    }

    public static CountDownProgressDialog show(Context context, String message) {
        CountDownProgressDialog dialog = new CountDownProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            // Off the main thread the dismiss is queued, so the dialog closes a little later
            // rather than before this call returns.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CountDownProgressDialog.super.dismiss();
                }
            });
        }
    }
}
