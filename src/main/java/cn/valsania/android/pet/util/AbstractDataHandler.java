package cn.valsania.android.pet.util;

import cn.valsania.android.pet.helper.IGetDataCallback;

/**
 * 网络请求的处理器：NetUtil 在主线程先调用 parse，code == 1 时回调 callback，否则回调 onErr
 */
public abstract class AbstractDataHandler<T> implements IGetDataCallback<T> {

    // 请求标记，回调时原样带回
    protected String key;

    /**
     * Turns the raw response text into a Resp. It runs before callback or onErr is chosen.
     */
    public abstract Resp parse(String datas);

    @Override
    public abstract void callback(String key, Resp<T> resp);

    /**
     * By default errors are ignored. Override to undo UI state, such as a disabled button.
     */
    @Override
    public void onErr(String key, String err) {
    }
}
