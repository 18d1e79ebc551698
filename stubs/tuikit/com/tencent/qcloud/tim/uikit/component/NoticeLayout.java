// Stand-in for Tencent TUIKit (not served): the notice strip above the messages, hidden until shown.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeLayout extends LinearLayout {

    private final TextView content;
    private final TextView contentExtra;
    private boolean awaysShow;

    public NoticeLayout(Context context) {
        this(context, null);
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentExtra = new TextView(context);
        addView(contentExtra, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getContentExtra() {
        return contentExtra;
    }

    public void alwaysShow(boolean show) {
        awaysShow = show;
        if (awaysShow) {
            setVisibility(VISIBLE);
        }
    }
}
