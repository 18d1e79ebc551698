// Stand-in for Tencent IM SDK (native, cloud-backed; not runnable here): profiles kept in memory per
// identifier; calls need a signed-in user (6014) and answer on the main thread.
package com.tencent.imsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, Map<String, Object>> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        modify(TIMManager.getInstance().getLoginUser(), profile, callBack);
    }

    public void modifyFriend(String identifier, HashMap<String, Object> profile, TIMCallBack callBack) {
        modify(identifier, profile, callBack);
    }

    /**
     * Local profile of identifier, or null when none was stored.
     */
    public TIMUserProfile queryUserProfile(String identifier) {
        synchronized (profiles) {
            Map<String, Object> fields = profiles.get(identifier);
            return fields == null ? null : new TIMUserProfile(new HashMap<>(fields));
        }
    }

    private void modify(final String identifier, final HashMap<String, Object> profile, final TIMCallBack callBack) {
        final boolean signedIn = !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
        if (signedIn && !TextUtils.isEmpty(identifier)) {
            synchronized (profiles) {
                Map<String, Object> fields = profiles.get(identifier);
                if (fields == null) {
                    fields = new HashMap<>();
                    profiles.put(identifier, fields);
                }
                // Fields merge into this process's memory only, whereas the SDK saves profile
                // changes on the IM server.
                fields.putAll(profile);
            }
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    callBack.onError(6014, "Sdk_Not_Login");
                } else if (TextUtils.isEmpty(identifier)) {
                    callBack.onError(6017, "invalid identifier");
                } else {
                    callBack.onSuccess();
                }
            }
        });
    }
}
