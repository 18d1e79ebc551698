/*
 * Shows the comment list of one dynamic, whose id comes from the "_intent_data_" extra; an id
 * below 1 shows a toast and closes the page before any layout is set. The id goes both into the
 * list request parameters and onto the fragment itself.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.CommentRefreshListFragment;

/**
 * 评论列表：一条动态的评论，可发表评论、删除自己的评论。
 */
public class CommentListActivity extends BaseActivity {
    long dynamicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero is rejected as well, because the check is for values below 1.
        dynamicId = getIntent().getLongExtra("_intent_data_", -1);
        // -1 marks a missing extra, as in DynamicDetailActivity.
        if (dynamicId < 1) {
            toast("动态ID错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_base_container);
        initTitleBar().setTitle("评论").setTitleListener(this);
        CommentRefreshListFragment fragment = new CommentRefreshListFragment();
        // The list request and the posted comment both name this dynamic.
        fragment.setWebParams(WebParams.get("dynamic", "getComments")
                .addParam("dynamicId", dynamicId));
        fragment.setDynamicId(dynamicId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, "comment_list");
        transaction.show(fragment);
        transaction.commit();
    }
}
