package com.pribenix.ntfm.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** The picture in the file, or null when there is none. */
    public Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the picture to the path as JPEG, creating the folder. */
    public void writeSdcard(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
