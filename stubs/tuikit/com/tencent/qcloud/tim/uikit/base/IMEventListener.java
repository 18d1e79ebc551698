// Stand-in for Tencent TUIKit (not served): IM connection events; every method is a no-op to override.
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {

    /**
     * The account signed in on another device.
     */
    public void onForceOffline() {
    }

    /**
     * The UserSig expired; sign in again with a new one.
     */
    public void onUserSigExpired() {
    }
}
