package cn.valsania.android.pet.util;

import android.widget.Toast;

import cn.valsania.android.pet.PetsApp;

/**
 * 文件下载的回调（NetUtil.update），在主线程调用
 */
public abstract class DownloadDataHandler {

    /**
     * 下载进度 0-100，等于 100 时下载完成
     */
    public abstract void callback(Float progress);

    /**
     * By default only msg is shown, as a short toast on the application context. code is unused.
     */
    public void onErr(String code, String msg) {
        Toast.makeText(PetsApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
