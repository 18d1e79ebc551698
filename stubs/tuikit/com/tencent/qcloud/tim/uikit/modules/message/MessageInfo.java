// Stand-in for Tencent TUIKit (not served): one chat message (sender, own or not, text).
package com.tencent.qcloud.tim.uikit.modules.message;

public class MessageInfo {

    private String fromUser;
    private boolean self;
    private Object extra;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
