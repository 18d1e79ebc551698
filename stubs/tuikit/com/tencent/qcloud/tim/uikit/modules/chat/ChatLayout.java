// Stand-in for Tencent TUIKit (not served): the chat host view (title bar, notice, messages, input). One-to-one
// messages stay in memory per pair of users for the life of the process, so both sides see them as the IM cloud keeps
// them; each side sees its own messages as self.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatLayout extends LinearLayout {

    /**
     * Messages live only in this process-wide map, unlike TUIKit, which sends and loads them
     * through the IM SDK. The key joins both user ids in sorted order, so "bob" chatting with
     * "alice" and "alice" chatting with "bob" both use "alice/bob".
     */
    private static final Map<String, List<MessageInfo>> sConversations = new HashMap<>();

    private final TitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final ScrollView scrollView;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        messageLayout = new MessageLayout(context);
        scrollView.addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Default behaviour: the title bar's left icon closes the hosting activity, the input sends text.
     */
    public void initDefault() {
        titleBar.setOnLeftClickListener(v -> {
            Activity activity = findActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        inputLayout.setMessageHandler(this::sendMessage);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.getMiddleTitle().setText(chatInfo.getChatName());
        showMessages();
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    /**
     * Leaves the conversation; its messages stay stored for the next time it is opened.
     */
    public void exitChat() {
        chatInfo = null;
    }

    private void sendMessage(MessageInfo msg) {
        if (chatInfo == null) {
            return;
        }
        String self = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(self)) {
            ToastUtil.toastShortMessage("发送失败, code = 6014, desc = Sdk_Not_Login");
            return;
        }
        msg.setFromUser(self);
        conversation(chatInfo.getId()).add(msg);
        showMessages();
    }

    /**
     * The conversation as the signed-in user sees it: a message is self when that user sent it.
     */
    private void showMessages() {
        String self = TIMManager.getInstance().getLoginUser();
        List<MessageInfo> shown = new ArrayList<>();
        for (MessageInfo stored : conversation(chatInfo.getId())) {
            MessageInfo msg = new MessageInfo();
            msg.setFromUser(stored.getFromUser());
            // Self is worked out again from the stored sender each time the list is shown, because
            // one stored list serves both users.
            msg.setSelf(self.equals(stored.getFromUser()));
            msg.setExtra(stored.getExtra());
            msg.setMsgType(stored.getMsgType());
            msg.setDataPath(stored.getDataPath());
            shown.add(msg);
        }
        messageLayout.setMessages(shown);
        scrollToEnd();
    }

    private static List<MessageInfo> conversation(String peer) {
        String self = TIMManager.getInstance().getLoginUser();
        String key = self.compareTo(peer) < 0 ? self + "/" + peer : peer + "/" + self;
        List<MessageInfo> messages = sConversations.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            sConversations.put(key, messages);
        }
        return messages;
    }

    private void scrollToEnd() {
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
