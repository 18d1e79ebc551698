/*
 * Shows a title bar and one text view whose message callers set through setPlaceholder.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.valsania.android.pet.R;

public class PlaceholderActivity extends BaseActivity {

    TextView placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        initTitleBar();
        placeholder = findViewById(R.id.place_holder);
    }

    /**
     * 设置提示信息
     *
     * @param text 提示文字
     */
    public void setPlaceholder(String text) {
        // placeholder is assigned only in onCreate, so this call must come after it.
        placeholder.setText(text);
    }
}
