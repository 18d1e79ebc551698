// Stand-in for Tencent IM SDK (native, cloud-backed; not runnable here): result callback of IM calls.
package com.tencent.imsdk;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
