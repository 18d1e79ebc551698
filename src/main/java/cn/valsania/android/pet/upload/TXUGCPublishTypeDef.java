package cn.valsania.android.pet.upload;

/**
 * 视频发布（腾讯云点播）的参数、结果和回调
 */
public class TXUGCPublishTypeDef {

    /**
     * 发布参数
     */
    public static class TXPublishParam {
        public String signature;    // 上传签名，由服务端 common/getTxUploadSign 下发
        public String videoPath;    // 本地视频路径
        /**
         * Passed to the transport as given.
         */
        public String coverPath;    // 本地封面路径，可为空
    }

    /**
     * 发布结果，retCode 为 0 时成功
     */
    public static class TXPublishResult {
        /**
         * The transport's code from onResult, copied unchanged. Its msg is not kept.
         */
        public int retCode;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    /**
     * 回调都在主线程
     */
    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
