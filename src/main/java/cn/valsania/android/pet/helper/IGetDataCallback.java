package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.util.Resp;

/**
 * 获取数据回调接口
 */
public interface IGetDataCallback<T> {

    /**
     * 获取数据成功后回调
     *
     * @param tag  请求标记
     * @param resp 返回结果
     */
    void callback(String tag, Resp<T> resp);

    /**
     * 接口异常回调
     *
     * @param tag  请求标记
     * @param data 异常数据
     */
    void onErr(String tag, String data);
}
