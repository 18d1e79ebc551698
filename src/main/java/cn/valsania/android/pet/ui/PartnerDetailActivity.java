/*
 * Screen that only inflates the partner layout. It has no data loading or click handling of its
 * own.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import cn.valsania.android.pet.R;

public class PartnerDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);
    }
}
