// Stand-in for Tencent TUIKit (not served): the chat title bar: left (back) icon, title, right group with an icon.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {

    private final ImageView leftIcon;
    private final TextView middleTitle;
    private final LinearLayout rightGroup;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        int pad = size / 4;
        leftIcon = new ImageView(context);
        leftIcon.setPadding(pad, pad, pad, pad);
        addView(leftIcon, new LayoutParams(size, size));
        middleTitle = new TextView(context);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setTextSize(17);
        middleTitle.setSingleLine(true);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightGroup = new LinearLayout(context);
        rightIcon = new ImageView(context);
        rightIcon.setPadding(pad, pad, pad, pad);
        rightGroup.addView(rightIcon, new LayoutParams(size, size));
        addView(rightGroup, new LayoutParams(size, size));
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public TextView getMiddleTitle() {
        return middleTitle;
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }
}
