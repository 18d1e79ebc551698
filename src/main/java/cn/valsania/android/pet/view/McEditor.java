/*
 * Horizontal, centered row whose contents come from the view_editor_base layout, inflated straight
 * into this view. All three constructors, for code and for XML inflation with or without a style
 * attribute, run the same init, so the row looks the same however it is created.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.valsania.android.pet.R;

public class McEditor extends LinearLayout {

    public McEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public McEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public McEditor(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_editor_base, this, true);
    }
}
