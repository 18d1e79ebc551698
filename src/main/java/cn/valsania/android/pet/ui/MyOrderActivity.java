/*
 * Hosts the buyer's order list: sets the 我的订单 title bar without its menu and adds one
 * MyOrderFragment, built with the current member id, to the container.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.MyOrderFragment;

/**
 * 我的订单: the buyer's order list, opened from Mine and after a payment.
 */
public class MyOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar, which looks up the title bar view inside it.
        setContentView(R.layout.activity_base_container);
        initTitleBar().setTitle("我的订单").isShowMenu(false).setTitleListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyOrderFragment fragment = new MyOrderFragment(getMemberId());
        ft.add(R.id.container, fragment, "my_order");
        ft.show(fragment);
        ft.commit();
    }
}
