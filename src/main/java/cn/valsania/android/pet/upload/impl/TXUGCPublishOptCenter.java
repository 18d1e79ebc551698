package cn.valsania.android.pet.upload.impl;

import android.text.TextUtils;

import com.tencent.vod.VodUploadTransport;

/**
 * 上传预处理：拿到签名后先准备好上传通道，发布时直接复用
 */
public class TXUGCPublishOptCenter {

    private static TXUGCPublishOptCenter instance;

    private VodUploadTransport transport;

    public static synchronized TXUGCPublishOptCenter getInstance() {
        if (instance == null) {
            instance = new TXUGCPublishOptCenter();
        }
        return instance;
    }

    /**
     * An empty signature is ignored and leaves any transport already prepared.
     */
    public synchronized void prepareUpload(String signature) {
        if (TextUtils.isEmpty(signature)) {
            return;
        }
        // Replaces the earlier transport. getTransport() reuses it only for the same signature.
        transport = new VodUploadTransport(signature);
    }

    /**
     * 签名相同时复用预先准备的通道，否则新建
     */
    public synchronized VodUploadTransport getTransport(String signature) {
        // Reuse needs an exact string match. Any other signature replaces the cached transport.
        if (transport == null || !transport.getSignature().equals(signature)) {
            transport = new VodUploadTransport(signature);
        }
        return transport;
    }
}
