/*
 * Hosts the address list fragment and, when launched in select mode, hands a chosen address back
 * to its caller. Select mode is on only when the "_intent_model_" extra equals
 * "_intent_model_select_", and the flag is passed to the fragment on every create.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Address;
import cn.valsania.android.pet.view.AddressFragement;

/**
 * 收货地址
 */
public class MyAddressActivity extends BaseActivity {

    public static final String intent_model = "model";
    boolean selectModel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);

        String model = getIntent().getStringExtra("_intent_model_");
        if(model != null && "_intent_model_select_".equals(model)){
            selectModel = true;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A recreated activity gets its fragment back under the tag; only a first create adds one.
        AddressFragement fragement = (AddressFragement) manager.findFragmentByTag("address_list");
        if (fragement == null) {
            fragement = new AddressFragement();
            transaction.add(R.id.container, fragement, "address_list");
        }
        // Also set on a fragment that was found, so a recreated screen keeps the mode from its
        // intent.
        fragement.setSelect(selectModel);
        transaction.show(fragement);
        transaction.commit();
    }

    /**
     * Outside select mode this does nothing. In select mode the address goes back in the launching
     * intent under "_address_select_" with result code 1, and the screen closes.
     */
    public void onSelected(Address address) {
        if(this.selectModel){
            Intent intent = getIntent();
            intent.putExtra("_address_select_", address);
            setResult(1, intent);
            finish();
        }
    }

}
