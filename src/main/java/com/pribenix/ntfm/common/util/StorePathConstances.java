/*
 * Builds head-image paths in the DCIM folder of external storage and moves through numbered names
 * for temporary head images, deleting the previous numbered file as it goes.
 */
package com.pribenix.ntfm.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 管理路径
 */
public class StorePathConstances {

    public static final String BASE_SD = Environment.getExternalStorageDirectory().toString();
    public static final String IMAGE_HEAD_DEFAULT = BASE_SD + "/DCIM/head.jpg";
    public static final String IMAGE_WEIXIN_DEFAULT = BASE_SD + "/DCIM/weixin_QRcode.jpg";
    public static String IMAGE_HEAD_PATH = IMAGE_HEAD_DEFAULT;
    public static int mImageHeadCount = 0;

    /**
     * 更新头像名称
     */
    public static void updataImageHeadName() {
        if(!IMAGE_HEAD_PATH.equals(IMAGE_HEAD_DEFAULT)) {
            File file = new File(IMAGE_HEAD_PATH);
            if(file.exists()) {
                file.delete();
            }
        }
        // Example: with the counter at 0 the path becomes .../DCIM/head1.jpg; the next call
        // deletes head1.jpg, if present, and moves to head2.jpg. The default head.jpg is never
        // deleted.
        IMAGE_HEAD_PATH = BASE_SD + "/DCIM/head" + (++mImageHeadCount) + ".jpg";
    }

    public static void clearTmpHeadName() {
        if(!IMAGE_HEAD_PATH.equals(IMAGE_HEAD_DEFAULT)) {
            File file = new File(IMAGE_HEAD_PATH);
            if(file.exists()) {
                file.delete();
            }
        }
    }
}
