/*
 * Writes a Bitmap as an image file into the app's external cache directory and reports success as
 * a boolean.
 */
package cn.valsania.android.pet.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 外部存储读写
 */
public class SDCardHelper {

    /**
     * 保存图片到应用的外部缓存目录（getExternalCacheDir），.png 按 PNG 保存，其他按 JPEG
     */
    public static boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bitmap, String fileName, Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so nothing is
        // written then.
        if (bitmap == null || dir == null) {
            return false;
        }
        // Only the extension picks the format, ignoring case: "a.PNG" is saved as PNG and "a.webp"
        // as JPEG. The quality of 90 affects only JPEG, since PNG ignores it.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(format, 90, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
