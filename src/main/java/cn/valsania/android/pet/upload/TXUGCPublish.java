package cn.valsania.android.pet.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.ITXVideoPublishListener;
import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.TXPublishParam;
import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.TXPublishResult;
import cn.valsania.android.pet.upload.impl.TXUGCPublishOptCenter;

import com.tencent.vod.VodUploadTransport;

import java.io.File;

/**
 * 短视频发布：把视频和封面上传到点播，回调进度和结果（主线程）
 */
public class TXUGCPublish {

    public static final int ERR_BUSY = 1009;
    public static final int ERR_INVALID_SIGNATURE = 1012;
    public static final int ERR_INVALID_VIDEO = 1013;

    private Handler handler;
    private String customKey;
    private ITXVideoPublishListener listener;
    private boolean publishing = false;

    /**
     * @param customKey 区分不同用户/应用的上传空间
     */
    public TXUGCPublish(Context context, String customKey) {
        // The upload callbacks are posted through this main-looper handler, so the listener always
        // runs on the main thread.
        this.handler = new Handler(context.getMainLooper());
        this.customKey = customKey;
    }

    public void setListener(ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /**
     * @return 0 表示已开始上传，其他为错误码（此时不会回调）
     */
    public int publishVideo(TXPublishParam param) {
        // One upload per instance. publishing clears only when the result has been posted.
        if (publishing) {
            return ERR_BUSY;
        }
        if (TextUtils.isEmpty(param.signature)) {
            return ERR_INVALID_SIGNATURE;
        }
        // isFile() rejects both missing paths and directories.
        if (TextUtils.isEmpty(param.videoPath) || !new File(param.videoPath).isFile()) {
            return ERR_INVALID_VIDEO;
        }
        // Set before the upload starts, so a second call during it gets ERR_BUSY.
        publishing = true;
        VodUploadTransport transport = TXUGCPublishOptCenter.getInstance().getTransport(param.signature);
        transport.upload(customKey, param.videoPath, param.coverPath, new VodUploadTransport.Callback() {
            @Override
            public void onProgress(final long uploadBytes, final long totalBytes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so setListener() takes effect
                        // mid-upload.
                        if (listener != null) {
                            listener.onPublishProgress(uploadBytes, totalBytes);
                        }
                    }
                });
            }

            @Override
            public void onResult(int code, String msg, String videoId, String videoURL, String coverURL) {
                final TXPublishResult result = new TXPublishResult();
                result.retCode = code;
                result.videoId = videoId;
                result.videoURL = videoURL;
                result.coverURL = coverURL;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so onPublishComplete can start the
                        // next publish.
                        publishing = false;
                        if (listener != null) {
                            listener.onPublishComplete(result);
                        }
                    }
                });
            }
        });
        // 0 only means the upload started. Success or failure arrives in onPublishComplete.
        return 0;
    }
}
