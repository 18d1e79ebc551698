// Stand-in for Tencent TUIKit (not served): who the chat is with (conversation id, type, title).
package com.tencent.qcloud.tim.uikit.modules.chat.base;

public class ChatInfo {

    private String id;
    private String chatName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The type is dropped in this stub, unlike TUIKit, which keeps it, so every chat here is
     * paired by user as one-to-one.
     */
    public void setType(int type) {
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }
}
