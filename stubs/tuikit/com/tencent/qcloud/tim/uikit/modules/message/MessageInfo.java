// Stand-in for Tencent TUIKit (not served): one chat message (sender, own or not, text or a custom face).
package com.tencent.qcloud.tim.uikit.modules.message;

public class MessageInfo {

    public static final int MSG_TYPE_TEXT = 0x00;
    public static final int MSG_TYPE_CUSTOM_FACE = 0x70;

    private String fromUser;
    private boolean self;
    private Object extra;
    private int msgType = MSG_TYPE_TEXT;
    private String dataPath;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * A custom face's image (its asset path).
     */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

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
