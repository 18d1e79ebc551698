/*
 * Only calls BaseActivity's onCreate and sets no content view itself.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

public class MemberApproveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
