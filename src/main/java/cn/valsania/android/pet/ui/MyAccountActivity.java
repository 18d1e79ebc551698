/*
 * Shows the signed-in member's balance and routes the account actions: partner application, cash
 * withdrawal and recharge. The member is read once from the app in onCreate, so both the balance
 * shown and the amount given to the withdrawal dialog reflect that moment until the screen is
 * created again.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.view.ExtractFragment;

/**
 * 我的账户
 */

public class MyAccountActivity extends PlaceholderActivity {

    Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myacount);

        member = PetsApp.getInstance().getMember(this);

        accountTxt = findViewById(R.id.account_amount);
        // The balance is shown after a yuan sign and a space, in its toString form.
        accountTxt.setText("￥ " + member.getBalance().toString());

        initTitleBar().setTitle("我的账户").setTitleListener(this);

        findViewById(R.id.mine_join_partner).setOnClickListener(this);

        findViewById(R.id.account_recharge).setOnClickListener(this);

        findViewById(R.id.account_cash).setOnClickListener(this);
    }

    TextView accountTxt;
    TextView rechargeTxt;
    TextView cashTxt;

    @Override
    public void onClick(View v) {
        // Base click handling runs before this screen's buttons are checked.
        super.onClick(v);
        if(v.getId() == R.id.mine_join_partner){
            startActivity(new Intent(this,PartnerApplyIntroActivity.class));
        }else if(v.getId() == R.id.account_cash){
            forCash();
        }else if(v.getId() == R.id.account_recharge){
            recharge();
        }
    }

    private void forCash() {

        ExtractFragment fragment = new ExtractFragment();
        // The dialog receives the balance loaded in onCreate, not a freshly fetched one.
        fragment.setAccountMoney(member.getBalance());

        fragment.show(getSupportFragmentManager(), "_for_cash_");
    }

    private void recharge() {
    }
}
