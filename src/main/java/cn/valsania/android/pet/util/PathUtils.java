/*
 * Copies the content behind a Uri into a file in the app's cache directory and returns that file's
 * absolute path. Code that needs a real file path can then work with content Uris.
 */
package cn.valsania.android.pet.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class PathUtils {

    /**
     * Android N 以上 content:// 不能直接当文件用：复制到缓存目录后返回文件路径，失败返回 null
     */
    public static String getFilePathForN(Context context, Uri uri) {
        // Time-based fallback name, used when the provider reports no display name.
        String name = "file_" + System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // The display name is used only if the column exists, the cursor has a row and the
            // value is non-null. A cached file with the same name is overwritten by the copy.
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                name = cursor.getString(index);
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
