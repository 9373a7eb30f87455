package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pribenix.ntfm.R;

/**
 * Holds one static Context that every instance and the static methods share, so the most recently
 * constructed instance decides which Context is used.
 */
public class ShowAltertDialogUtils {

    private static ShowAltertDialogUtils showAltertDialog;

    private static Context mContext;

    /**
     * Each construction overwrites the shared static Context, even if getInstance keeps returning
     * an earlier instance.
     */
    public ShowAltertDialogUtils(Context context) {
        mContext = context;
    }

    /**
     * Only the Context from the first call is stored here; later arguments are ignored unless the
     * public constructor is called directly.
     */
    public static ShowAltertDialogUtils getInstance(Context context) {
        if (showAltertDialog == null) {
            showAltertDialog = new ShowAltertDialogUtils(context);
        }
        return showAltertDialog;
    }

    /**
     * Builds the dialog from the static mContext, so an instance must have been created first.
     * alterOnclik must be non-null because both buttons call it.
     */
    public static void ShowAltertDialog(String tiltle, String mesage, final AlterOnclik alterOnclik) {

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setIcon(R.mipmap.ic_launcher);
        build.setTitle(tiltle);
        build.setMessage(mesage);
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
        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
    }

    /*通用显示toast长时*/
    protected void showToastLong(String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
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
