// Stand-in for the Tencent Cloud VOD upload service (cloud; its COS transport SDK is not served): "uploads" a
// video and its cover by copying them into <java.io.tmpdir>/vod/<space>/<videoId>/ on a worker thread, reporting
// progress, then a result with the new videoId and file:// URLs of the copies.
package com.tencent.vod;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class VodUploadTransport {

    public static final int ERR_INVALID_SIGNATURE = 1001;
    public static final int ERR_UPLOAD_VIDEO = 1003;
    public static final int ERR_UPLOAD_COVER = 1004;

    public interface Callback {
        void onProgress(long uploadBytes, long totalBytes);

        void onResult(int code, String msg, String videoId, String videoURL, String coverURL);
    }

    private static final AtomicLong sSeq = new AtomicLong(System.currentTimeMillis());

    private final String signature;

    public VodUploadTransport(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Starts the transfer; the callback runs on the worker thread. coverPath may be null.
     */
    public void upload(final String space, final String videoPath, final String coverPath, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is only checked for being non-empty, whereas the real VOD service
                // verifies the signature itself and rejects one that is invalid or expired.
                if (TextUtils.isEmpty(signature)) {
                    callback.onResult(ERR_INVALID_SIGNATURE, "invalid signature", null, null, null);
                    return;
                }
                File video = new File(videoPath);
                File cover = TextUtils.isEmpty(coverPath) ? null : new File(coverPath);
                if (cover != null && !cover.isFile()) {
                    cover = null;
                }
                long total = video.length() + (cover == null ? 0 : cover.length());
                String videoId = String.valueOf(sSeq.incrementAndGet());
                File dir = new File(new File(new File(System.getProperty("java.io.tmpdir"), "vod"), space), videoId);
                dir.mkdirs();
                long[] done = {0};
                File videoCopy;
                try {
                    videoCopy = copy(video, dir, done, total, callback);
                } catch (IOException e) {
                    callback.onResult(ERR_UPLOAD_VIDEO, String.valueOf(e.getMessage()), null, null, null);
                    return;
                }
                String coverURL = "";
                if (cover != null) {
                    try {
                        coverURL = "file://" + copy(cover, dir, done, total, callback).getAbsolutePath();
                    } catch (IOException e) {
                        callback.onResult(ERR_UPLOAD_COVER, String.valueOf(e.getMessage()), null, null, null);
                        return;
                    }
                }
                callback.onResult(0, "", videoId, "file://" + videoCopy.getAbsolutePath(), coverURL);
            }
        }).start();
    }

    private static File copy(File src, File dir, long[] done, long total, Callback callback) throws IOException {
        File dst = new File(dir, src.getName());
        byte[] buf = new byte[256 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done[0] += n;
                if (total > 0) {
                    callback.onProgress(done[0], total);
                }
            }
        }
        return dst;
    }
}
