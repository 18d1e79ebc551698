// Stand-in for Tencent TUIKit (not served; wraps the IM SDK stand-in): init, sign-in and the shared configs.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.ArrayList;
import java.util.List;

public class TUIKit {

    private static Context sAppContext;
    private static boolean sInited;
    private static TUIKitConfigs sConfigs = new TUIKitConfigs();
    private static final List<IMEventListener> sListeners = new ArrayList<>();

    /**
     * sdkAppID is ignored here, while TUIKit passes it to the IM SDK at init.
     */
    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (configs != null) {
            sConfigs = configs;
        }
        sInited = true;
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        if (!sInited) {
            callback.onError("TUIKit", 6013, "Sdk_Not_Init");
            return;
        }
        TIMManager.getInstance().login(userid, usersig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    public static void unInit() {
        sInited = false;
        sListeners.clear();
    }

    /**
     * Listeners are stored but never called here; TUIKit forwards IM connection events to them.
     */
    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static TUIKitConfigs getConfigs() {
        return sConfigs;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
