// Stand-in for Tencent IM SDK (native, cloud-backed; not runnable here): keeps the signed-in user in memory;
// login/logout answer on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String loginUser = "";

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Signs in identifier with its UserSig; empty values are refused as the SDK does (6017).
     */
    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                    callBack.onError(6017, "invalid identifier or userSig");
                    return;
                }
                loginUser = identifier;
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    /**
     * The signed-in identifier, "" when nobody is signed in.
     */
    public String getLoginUser() {
        return loginUser;
    }

    void post(Runnable r) {
        handler.post(r);
    }
}
