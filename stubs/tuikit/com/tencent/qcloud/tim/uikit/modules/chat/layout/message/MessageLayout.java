// Stand-in for Tencent TUIKit (not served): the message list, one row per message (avatar, name, text or face).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class MessageLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private List<MessageInfo> messages = Collections.emptyList();
    private int leftNameVisibility = VISIBLE;
    private int rightNameVisibility = GONE;
    private OnItemClickListener onItemClickListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLeftNameVisibility(int visibility) {
        leftNameVisibility = visibility;
        refresh();
    }

    public void setRightNameVisibility(int visibility) {
        rightNameVisibility = visibility;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Shows the given conversation; the list is kept, so later refreshes show what was added to it.
     */
    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
        refresh();
    }

    /**
     * Each refresh drops every row and builds one view per message anew, with no recycling or
     * scrolling of its own, unlike TUIKit's MessageLayout, which is a RecyclerView fed by an
     * adapter.
     */
    public void refresh() {
        removeAllViews();
        for (int i = 0; i < messages.size(); i++) {
            addView(createRow(i, messages.get(i)));
        }
    }

    private View createRow(final int position, final MessageInfo info) {
        Context context = getContext();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        int iconSize = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);

        ImageView icon = new ImageView(context);
        // Every row shows the platform's default app icon, whereas TUIKit shows the sender's
        // avatar.
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        icon.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onUserIconClick(v, position, info);
            }
        });

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(VERTICAL);
        bubble.setPadding(pad, 0, pad, 0);
        bubble.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        TextView name = new TextView(context);
        name.setText(displayName(info.getFromUser()));
        name.setVisibility(info.isSelf() ? rightNameVisibility : leftNameVisibility);
        View content = info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM_FACE ? faceView(info) : new TextView(context);
        if (content instanceof TextView) {
            ((TextView) content).setText(String.valueOf(info.getExtra()));
        }
        content.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, info);
            }
            return true;
        });
        bubble.addView(name);
        bubble.addView(content);

        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        if (info.isSelf()) {
            row.addView(bubble);
            row.addView(icon, iconParams);
        } else {
            row.addView(icon, iconParams);
            row.addView(bubble);
        }
        return row;
    }

    /**
     * A custom face shows its image from assets; one that can't be read shows as its text.
     */
    private View faceView(MessageInfo info) {
        ImageView face = new ImageView(getContext());
        try (InputStream in = getContext().getAssets().open(info.getDataPath())) {
            face.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return new TextView(getContext());
        }
        face.setContentDescription(String.valueOf(info.getExtra()));
        return face;
    }

    private String displayName(String identifier) {
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(identifier);
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return identifier;
    }
}
