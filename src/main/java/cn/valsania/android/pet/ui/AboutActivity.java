/*
 * Settings screen that shows the version string from PetsApp and sends its three rows to an update
 * check or to two other screens. The title bar and the row clicks all report back to this
 * activity, which passes each click to BaseActivity before checking the ids.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;

/**
 * 设置/关于：当前版本、手动检查更新、用户协议和隐私政策。
 */
public class AboutActivity extends BaseActivity {
    TextView versionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Passing this as the title listener routes title-bar events to BaseActivity's handlers.
        initTitleBar().setTitle("设置").setTitleListener(this);
        versionTxt = findViewById(R.id.about_version);
        // The text is a fixed label followed by whatever PetsApp.getVersionInfo returns.
        versionTxt.setText("当前版本：" + PetsApp.getVersionInfo());
        findViewById(R.id.about_update).setOnClickListener(this);
        findViewById(R.id.about_yhxy).setOnClickListener(this);
        findViewById(R.id.about_yszc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first; the id checks below only add to that handling.
        super.onClick(v);
        if (v.getId() == R.id.about_update) {
            // The answer is a toast ("已经是最新版本") or the new-version dialog that opens the
            // download page.
            PetsApp.update(this);
        } else if (v.getId() == R.id.about_yhxy) {
            // Each tap starts a new screen, and no result is expected.
            startActivity(new Intent(this, YHActivity.class));
        } else if (v.getId() == R.id.about_yszc) {
            startActivity(new Intent(this, YSActivity.class));
        }
    }
}
