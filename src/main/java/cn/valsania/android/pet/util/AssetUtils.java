package cn.valsania.android.pet.util;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 文件复制
 */
public class AssetUtils {

    /**
     * 把 assets 下的 assetDir 目录（含子目录）复制到 destDir，已有文件会被覆盖
     */
    public static void doCopy(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetDir);
        // Nothing to copy.
        if (names == null) {
            return;
        }
        File dir = new File(destDir);
        // If the directory cannot be made, FileOutputStream throws below.
        dir.mkdirs();
        for (String name : names) {
            String path = assetDir + "/" + name;
            String[] children = assets.list(path);
            // AssetManager has no directory flag. An entry with children is treated as a
            // directory, and anything else is opened as a file.
            if (children != null && children.length > 0) {
                // 子目录
                doCopy(context, path, new File(dir, name).getAbsolutePath());
            } else {
                InputStream in = assets.open(path);
                // Truncates any existing file of the same name.
                OutputStream out = new FileOutputStream(new File(dir, name));
                IOUtils.copy(in, out);
                out.close();
                in.close();
            }
        }
    }
}
