// Stand-in for Tencent TUIKit (not served): the chat input: "+" (more actions), a text box, the face button (the
// custom faces of TUIKit's configs, images from assets) and a send button.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.face.CustomFace;
import com.tencent.qcloud.tim.uikit.component.face.CustomFaceGroup;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.IOException;
import java.io.InputStream;

public class InputLayout extends LinearLayout {

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText textInput;
    private final Button sendBtn;
    private final TextView moreBtn;
    private final TextView faceBtn;
    private final LinearLayout moreGroup;
    private final LinearLayout faceGroup;
    private MessageHandler messageHandler;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        moreBtn = new TextView(context);
        moreBtn.setText("+");
        moreBtn.setTextSize(24);
        moreBtn.setGravity(Gravity.CENTER);
        row.addView(moreBtn, new LayoutParams(dp(44), dp(44)));
        textInput = new EditText(context);
        row.addView(textInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        faceBtn = new TextView(context);
        faceBtn.setText("☺");
        faceBtn.setTextSize(24);
        faceBtn.setGravity(Gravity.CENTER);
        row.addView(faceBtn, new LayoutParams(dp(44), dp(44)));
        sendBtn = new Button(context);
        sendBtn.setText("发送");
        row.addView(sendBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moreGroup = new LinearLayout(context);
        moreGroup.setOrientation(HORIZONTAL);
        moreGroup.setVisibility(GONE);
        addView(moreGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView faceScroll = new HorizontalScrollView(context);
        faceGroup = new LinearLayout(context);
        faceGroup.setOrientation(HORIZONTAL);
        faceScroll.addView(faceGroup);
        faceScroll.setVisibility(GONE);
        addView(faceScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreBtn.setOnClickListener(v -> moreGroup.setVisibility(moreGroup.getVisibility() == VISIBLE ? GONE : VISIBLE));
        faceBtn.setOnClickListener(v -> {
            if (faceGroup.getChildCount() == 0) {
                addFaces();
            }
            faceScroll.setVisibility(faceScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
        sendBtn.setOnClickListener(v -> send());
    }

    /**
     * The "more" panel here starts empty and holds only the actions added through this method,
     * whereas TUIKit's own input also offers its built-in picture, camera, video and file actions.
     */
    public void addAction(InputMoreActionUnit action) {
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        if (action.getTitleId() != 0) {
            item.setText(action.getTitleId());
        }
        item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
        item.setOnClickListener(action.getOnClickListener());
        int pad = dp(8);
        item.setPadding(pad, pad, pad, pad);
        moreGroup.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One button per custom face of the configured groups; a tap sends that face.
     */
    private void addFaces() {
        CustomFaceConfig config = TUIKit.getConfigs().getCustomFaceConfig();
        if (config == null) {
            return;
        }
        for (CustomFaceGroup group : config.getFaceGroups()) {
            for (final CustomFace face : group.getCustomFaceList()) {
                ImageView item = new ImageView(getContext());
                try (InputStream in = getContext().getAssets().open(face.getAssetPath())) {
                    item.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    continue;
                }
                item.setContentDescription(face.getFaceName());
                item.setOnClickListener(v -> {
                    MessageInfo msg = new MessageInfo();
                    msg.setSelf(true);
                    msg.setMsgType(MessageInfo.MSG_TYPE_CUSTOM_FACE);
                    msg.setExtra("[自定义表情]");
                    msg.setDataPath(face.getAssetPath());
                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                });
                faceGroup.addView(item, new LayoutParams(dp(48), dp(48)));
            }
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    private void send() {
        String text = textInput.getText().toString();
        if (text.trim().isEmpty() || messageHandler == null) {
            return;
        }
        MessageInfo msg = new MessageInfo();
        msg.setSelf(true);
        msg.setExtra(text);
        messageHandler.sendMessage(msg);
        textInput.setText("");
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
