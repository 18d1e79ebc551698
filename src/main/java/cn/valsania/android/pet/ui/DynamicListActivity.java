/*
 * Hosts a DynamicRefreshListFragment that lists posts for one DynamicModuel passed in the Intent.
 * onCreate closes the screen if no module was passed. Otherwise it uses the module title as the
 * screen title and gives the fragment the module and a getDynamics request built from the module's
 * name. It then adds the fragment to the container.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DynamicModuel;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.DynamicRefreshListFragment;

public class DynamicListActivity
        extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduel = (DynamicModuel) getIntent().getSerializableExtra("_intent_data_");
        // Returns before setContentView, so a missing module leaves nothing inflated.
        if (moduel == null){
            toast("模块信息错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_base_container);
        //设置标题/显示返回
        initTitleBar().setTitleListener(this)
                .setTitle(moduel.getTitle());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DynamicRefreshListFragment frag = new DynamicRefreshListFragment();
        frag.setDynamicModuel(moduel);
        WebParams params = WebParams.get("dynamic", "getDynamics")
                                    .addParam("module", moduel.name())
                                    .addParam("type", "model");
        frag.setWebParams(params);
        // The tag "dynamic_list" lets the fragment be found again through the fragment manager.
        ft.add(R.id.container, frag, "dynamic_list");
        ft.show(frag);
        ft.commit();
    }

    DynamicModuel moduel;
}
