/*
 * Shows one dynamic post, chosen by id, together with its comments. onCreate checks the id,
 * registers a ContentTime callback, sets up the comment list and requests the post detail, which
 * builds a DynamicWrapper when it arrives. The comments are fetched again on every onResume into
 * one shared list that backs the adapter. Between onStart and onPause a Timer refreshes the
 * wrapper every five seconds, and onDestroy removes the ContentTime callback. Through its two
 * interfaces, an image tap opens an ImageViewFragment and a delete closes the screen.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.CommentAdapter;
import cn.valsania.android.pet.helper.ContentTime;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.DynamicHandler;
import cn.valsania.android.pet.helper.DynamicWrapper;
import cn.valsania.android.pet.helper.OnDynamicDelete;
import cn.valsania.android.pet.helper.OnImageView;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.ImageViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicDetailActivity
        extends BaseActivity
        implements OnImageView, OnDynamicDelete {

    /**
     * This id comes from the Intent with -1 as the default; any value below 1 is rejected in
     * onCreate.
     */
    long dynamicId;
    Timer timer;
    ContentTime.OnTimer onTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the regist call made in onCreate, so ContentTime stops calling into a destroyed
        // activity.
        ContentTime.getInstance().unregist(onTimer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        dynamicId = getIntent().getLongExtra("_intent_data_", -1);
        // A missing extra (-1) and an id of 0 both fail this test.
        if (dynamicId <1){
            toast("动态ID错误");
            finish();
            return;
        }
        // The callback can fire before the detail loads, so dynamicWrapper may still be null;
        // commentAdapter is assigned later in onCreate. onDestroy removes it.
        ContentTime.getInstance().regist(onTimer = () -> {
            if (dynamicWrapper != null) {
                dynamicWrapper.update();
            }
            commentAdapter.notifyDataSetChanged();
        });
        initTitleBar().setTitle("动态详情")
                .setTitleListener(this);
        recyclerView = findViewById(R.id.dynamic_comment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        WebParams params = WebParams.get("dynamic", "getDynamicInfo")
                .addParam("dynamicId", String.valueOf(dynamicId));
        DataHelper<Dynamic> helper = new DataHelper<Dynamic>("dynamic.detail");
        helper.setParams(params).getData(new DynamicHandler() {
            @Override
            public void callback(String msg, Resp resp) {
                // The reply data is cast to Dynamic, and a wrapper is then built around the
                // dynamic_parent view and initialised with it.
                dynamic = (Dynamic)resp.getData();
                dynamicWrapper =
                        new DynamicWrapper(DynamicDetailActivity.this,
                                findViewById(R.id.dynamic_parent));
                dynamicWrapper.init(dynamic, true);
            }

            @Override
            public void onErr(String errCode, String errMsg) {
                // The base handler deals with the error first; the screen then closes, because it
                // has nothing to show without the post.
                super.onErr(errCode, errMsg);
                finish();
            }
        });
        // The adapter holds a reference to commentList, so getComments can clear and refill that
        // same list and then only needs to notify.
        commentAdapter = new CommentAdapter(this, commentList);
        recyclerView.setAdapter(commentAdapter);
    }

    Dynamic dynamic;
    DynamicWrapper dynamicWrapper;
    RecyclerView recyclerView;
    CommentAdapter commentAdapter;
    Page<Comment> commentPage;
    /**
     * The list is final because the adapter keeps this one instance; assigning a new list would
     * leave the adapter showing the old one.
     */
    final List<Comment> commentList = new ArrayList<>();
    private void getComments() {
        WebParams params = WebParams.get("dynamic", "getComments")
                .addParam("dynamicId", String.valueOf(dynamicId));
        DataHelper<Page<Comment>> helper = new DataHelper<>("dynamic.getComments");
        helper.setParams(params).getData(new NetPageHandler<Comment>(Comment.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // Each reply replaces the whole list rather than appending to it, and no page
                // number is sent with the request.
                commentPage = (Page<Comment>)resp.getData();
                commentList.clear();
                commentList.addAll(commentPage.getList());
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and every return to this screen, so the comments are reloaded
        // each time it comes back to the front.
        getComments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any existing timer is cancelled first, so repeated onStart calls never leave two timers
        // running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // 0.5秒后执行，每隔5秒执行一次。
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread; runOnUiThread moves the wrapper
                // update onto the main thread, because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dynamicWrapper != null){
                            dynamicWrapper.update();
                        }
                    }
                });
            }
        }, 500, 5 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped here, and only onStart creates a new one.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void view(List<Affix> affixList) {
        // The images are handed to the fragment, which is shown as a dialog tagged "imageView".
        ImageViewFragment f = new ImageViewFragment();
        f.setMsg(affixList);
        f.show(getSupportFragmentManager(), "imageView");
    }

    @Override
    public void delete(Dynamic dynamic) {
        // Closes the detail screen once its post is deleted, whichever Dynamic is passed in.
        finish();
    }
}
