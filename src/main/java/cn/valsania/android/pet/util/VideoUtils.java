/*
 * Lazily created singleton that takes one frame of a video file as a Bitmap, optionally shrunk to
 * a 96x96 thumbnail. It also saves Bitmaps as JPEG files in the app's external cache directory.
 * The two methods do not depend on each other.
 */
package cn.valsania.android.pet.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import cn.valsania.android.pet.PetsApp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频封面
 */
public class VideoUtils {

    private static VideoUtils instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized VideoUtils getInstance() {
        if (instance == null) {
            instance = new VideoUtils();
        }
        return instance;
    }

    /**
     * 取视频的一帧作封面；kind 为 MediaStore.Images.Thumbnails 的 MINI/FULL_SCREEN/MICRO_KIND，
     * MICRO_KIND 缩成 96x96，其他取原尺寸。失败返回 null
     */
    public Bitmap getVideoThumbnail(String path, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // getFrameAtTime() with no time lets the retriever pick a representative frame. Any
            // failure leaves bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally, so the retriever's native resources are freed even when
            // setDataSource throws. Errors while releasing are only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // extractThumbnail center-crops to 96x96. OPTIONS_RECYCLE_INPUT recycles the full-size
            // frame, so only the returned thumbnail stays usable.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 保存为外部缓存目录下的 name.jpg，返回文件路径；图片为空或保存失败返回 null
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        // The name gets ".jpg" appended, so "cover" becomes "cover.jpg", and an existing file with
        // that name is overwritten.
        File file = new File(PetsApp.getInstance().getExternalCacheDir(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
