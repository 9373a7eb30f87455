package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pribenix.ntfm.R;

import java.lang.ref.WeakReference;

/**
 * Holds one static Context, weakly, that every instance and the static methods share, so the most
 * recent constructor or getInstance call decides which Context is used.
 */
public class ShowAltertDialogUtils {

    private static ShowAltertDialogUtils showAltertDialog;

    private static WeakReference<Context> mContext;

    /**
     * Each construction overwrites the shared static Context.
     */
    public ShowAltertDialogUtils(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * The instance is made once; each call stores its Context as the shared one.
     */
    public static ShowAltertDialogUtils getInstance(Context context) {
        if (showAltertDialog == null) {
            showAltertDialog = new ShowAltertDialogUtils(context);
        }
        mContext = new WeakReference<>(context);
        return showAltertDialog;
    }

    /**
     * Builds the dialog from the static mContext, so an instance must have been created first.
     * alterOnclik must be non-null because both buttons call it.
     */
    public static void ShowAltertDialog(String title, String message, final AlterOnclik alterOnclik) {

        AlertDialog.Builder build = new AlertDialog.Builder(mContext.get());
        build.setIcon(R.mipmap.ic_launcher);
        build.setTitle(title);
        build.setMessage(message);
        //确定
        build.setPositiveButton("确定", new DialogInterface.OnClickListener
                () {
                    @Override
                    public void onClick(DialogInterface
                                                dialog, int
                                                which) {
                        // Runs after the dialog has already been dismissed by the button press.
                        alterOnclik.onPositiveButtonClick();


                    }
                });
        //取消
        build.setNegativeButton("取消", new DialogInterface.OnClickListener
                () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alterOnclik.onNegativeButtonClick();

                    }
                });
        build.show();

    }

    /*通用显示toast短时*/
    protected void showToastShort(String string) {
        Toast.makeText(mContext.get(), string, Toast.LENGTH_SHORT).show();
    }

    /*通用显示toast长时*/
    protected void showToastLong(String string) {
        Toast.makeText(mContext.get(), string, Toast.LENGTH_LONG).show();
    }

    public interface AlterOnclik {
        /**
         * 点击确定应该干什么
         */
        void onPositiveButtonClick();

        /**
         * 点击取消应该干什么
         */
        void onNegativeButtonClick();
    }

}
