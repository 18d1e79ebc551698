/*
 * Shows the comments on one dynamic as a paged pull-to-refresh list and lets the user post a new
 * one. SwipeRefreshRecyclerView calls onRefresh for page 1 and onLoadMore for the next page, and
 * getData puts each reply into dataList, which CommentAdapter shares. Page 1 replaces the list and
 * later pages are appended; the last Page received decides the next page number and whether more
 * can load. A ContentTime tick redraws rows while the view exists. Posting sends the text with
 * dynamicId and then reloads from page 1.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.CommentAdapter;
import cn.valsania.android.pet.helper.ContentTime;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论
 */
public class CommentRefreshListFragment extends BaseFragment
 implements SwipeRefreshRecyclerView.OnCustomRefreshListener ,View.OnClickListener{
        /**
         * The same list object is handed to CommentAdapter, so changing it and then notifying
         * updates the screen.
         */
        private final List<Comment> dataList=new ArrayList<>();
        CommentAdapter dynamicAdapter;
        //是否允许嵌套
        boolean nestedScrollEnabled=true;
        RecyclerView recyclerView;
        SwipeRefreshRecyclerView swipeRefreshRecyclerView;
        // 动态ID
    Long dynamicId;
        TextView sendBtn;
        EditText commentEdt;
    /**
     * The last page received; it stays null until the first reply, and onLoadMore reads its
     * number.
     */
    Page<Comment> page ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root=inflater.inflate(R.layout.fragment_comment_refreshlist,container,false);
        swipeRefreshRecyclerView=findViewById(R.id.fragment_refrash) ;
        recyclerView=swipeRefreshRecyclerView.getRecyclerView();
        // A time-tick callback redraws the list so relative comment times stay current; it is
        // removed with the view.
        ContentTime.getInstance().regist(onTimer = () -> {
               dynamicAdapter.notifyDataSetChanged();
        });
        // Overwritten a few lines down by the nestedScrollEnabled value, which is the setting that
        // takes effect.
        recyclerView.setNestedScrollingEnabled(true);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The field is read only here, so setNestedScrollingEnabled must be called before the view
        // is created to have any effect.
        recyclerView.setNestedScrollingEnabled(nestedScrollEnabled);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(dynamicAdapter=new CommentAdapter(getActivity(),dataList));
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        sendBtn=findViewById(R.id.comment_send);
        commentEdt=findViewById(R.id.comment_content);
         sendBtn.setOnClickListener(this);
        return root;
    }

    /**
     * Kept so the very same callback instance can be unregistered in onDestroyView.
     */
    ContentTime.OnTimer onTimer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the ticker would keep calling notifyDataSetChanged on an adapter whose view
        // is gone.
        ContentTime.getInstance().unregist(onTimer);
    }

    public void setNestedScrollingEnabled(boolean nestedScrollingEnabled) {
        this.nestedScrollEnabled = nestedScrollingEnabled;
    }

    /**
     * Used only by send, so it must be set before the user posts a comment.
     */
    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    @Override
    public void onStart() {
        super.onStart();
        swipeRefreshRecyclerView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume as well, so returning from another screen reloads page 1.
        swipeRefreshRecyclerView.refresh();
    }

    public void getData(final int page){
       // Sets the page number on the shared webParams before each request.
       webParams.addParam("pageNumber",page);
       //获取数据
        NetUtil.api(webParams, new NetPageHandler(Comment.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // Both spinners are stopped whichever gesture started the request.
                swipeRefreshRecyclerView.loadMoreComplete();
                swipeRefreshRecyclerView.refreshComplete();
                //解析数据
                CommentRefreshListFragment.this.page  = (Page) resp.getData();
                //是否存在更多数据
                if (CommentRefreshListFragment.this.page.getPageNumber() < CommentRefreshListFragment.this.page.getTotalPage()) {
                    swipeRefreshRecyclerView.setHaveMore(true);
                } else {
                    swipeRefreshRecyclerView.setHaveMore(false);
                }
                //刷新则覆盖数据，加载更多则在原数据基础上加载
                if (CommentRefreshListFragment.this.page.getPageNumber() == 1) {
                    dataList.clear();
                }
                // A later page, say page 2, is appended after page 1's rows.
                dataList.addAll(CommentRefreshListFragment.this.page.getList());
                dynamicAdapter.notifyDataSetChanged();
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
           // Needs a reply already in page: after page 2 has arrived this requests page 3.
           getData(page.getPageNumber()+1);
    }

    @Override
    public void onClick(View v) {
        if(v==sendBtn){
            send();
        }
    }

    private void send(){
        // Only an empty box is rejected; text made only of spaces is sent.
        if(TextUtils.isEmpty(commentEdt.getText())){
            toast("请输入评论内容");
        }else{
            String content=commentEdt.getText().toString();
            WebParams params= WebParams.get("dynamic","comment")
                    .addParam("dynamicId",dynamicId)
                    .addParam("content",content);
              NetUtil.api(params, new NetDataHandler(Comment.class) {
                  @Override
                  public void callback(String msg, Resp resp) {
                        // The box is cleared and page 1 reloaded so the new comment shows in the
                        // list.
                        commentEdt.setText("");
                        CommentRefreshListFragment.this.onRefresh();
                  }
              });
        }
    }

}
