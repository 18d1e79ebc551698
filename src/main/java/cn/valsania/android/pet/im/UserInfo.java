/*
 * Holds the IM auto-login flag and token in the private preferences file named by
 * ISys.SP_IM_USER_INFO. getInstance lazily creates the single instance under the class lock and
 * reads autoLogin once, defaulting to false. setAutoLogin updates the field and the file together;
 * the token is only written.
 */
package cn.valsania.android.pet.im;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.helper.ISys;

/**
 * IM登录状态，保存在 SharedPreferences(im_user_info) 中
 */
public class UserInfo {

    private static UserInfo instance;

    private boolean autoLogin;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
            SharedPreferences sp = getSp();
            instance.autoLogin = sp.getBoolean("autoLogin", false);
        }
        return instance;
    }

    private static SharedPreferences getSp() {
        return PetsApp.getInstance().getSharedPreferences(ISys.SP_IM_USER_INFO, Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        // apply() saves in the background, so the call returns before the file is written.
        getSp().edit().putString("token", token).apply();
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        getSp().edit().putBoolean("autoLogin", autoLogin).apply();
    }
}
