/*
 * Shared base for the paged message lists: getMsg asks the server for one page of messages of the
 * subclass's messageType, merges it into messageList, updates the refresh and load-more controls
 * and redraws through getAdapter. Pull-to-refresh reloads page 1, and scrolling to the end loads
 * the page after the last one received. After every page, callback reports each unread message
 * held so far as read. Subclasses set messageType in their constructor and must assign
 * swipeRefreshRecyclerView and their adapter before the first getMsg.
 */
package cn.valsania.android.pet.ui;

import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.helper.MessageType;
import cn.valsania.android.pet.model.Message;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public abstract class MsgBaseActivity extends BaseActivity implements SwipeRefreshRecyclerView.OnCustomRefreshListener {

    /**
     * Rows of every page received since the last page-1 load, in arrival order; subclass adapters
     * read it directly.
     */
    protected final List<Message> messageList = new ArrayList<>();

    protected MessageType messageType;

    Page<Message> page;
    RecyclerView recyclerView;
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;

    boolean havemore = true;

    String key;

    public void getMsg(final int pageNumber) {
        WebParams param = WebParams.get("message", "getMessages")
                .addParam("type", messageType.name())
                .addParam("pageNumber", pageNumber);
        NetUtil.api(param, new NetPageHandler<Message>(Message.class) {
            @Override
            public void callback(String body, Resp resp) {

                // The spinner that matches the request kind is stopped first, before the page data
                // is read.
                if (pageNumber > 1) swipeRefreshRecyclerView.loadMoreComplete();
                else swipeRefreshRecyclerView.refreshComplete();

                page = (Page<Message>) this.resp.getData();

                // Once the last page has arrived, load-more is switched off as well as marked as
                // having no more; a later answer with more pages switches it on again.
                if (page.getPageNumber() < page.getTotalPage()) {
                    swipeRefreshRecyclerView.setHaveMore(havemore = true);
                    swipeRefreshRecyclerView.setLoadMoreEnable(true);
                } else {
                    swipeRefreshRecyclerView.setHaveMore(havemore = false);
                    swipeRefreshRecyclerView.setLoadMoreEnable(false);
                }
                swipeRefreshRecyclerView.setRefreshEnable(true);

                // Page 1 replaces the list while later pages append, e.g. 20 rows, then page 2
                // with 20 more, gives 40.
                if (page.getPageNumber() == 1) messageList.clear();

                messageList.addAll(page.getList());

                // Runs before the redraw, so the read report sees the merged list.
                MsgBaseActivity.this.callback(body, resp);

                MsgBaseActivity.this.getAdapter().notifyDataSetChanged();
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    public void callback(String body, Resp resp) {
        // Scans the whole list, not just the new page, so unread rows from earlier pages are
        // included again while their isRead stays false.
        List<Long> ids = new ArrayList<>(messageList.size());
        for (Message message : messageList) {
            if (!message.isRead()) ids.add(message.getId());
        }
        msgRead(ids);
    }

    /**
     * Posts the ids as a JSON array, e.g. [4,7]; the answer is ignored and the local Message
     * objects are left as they are.
     */
    public void msgRead(final List<Long> ids) {
        WebParams param = WebParams.get("message", "read")
                .addParam("ids", JSON.toJSONString(ids));
        NetUtil.api(param, new NetDataHandler(String.class) {
            @Override
            public void callback(String body, Resp resp) {
            }
        });
    }

    @Override
    public void onRefresh() {
        getMsg(1);
    }

    @Override
    public void onLoadMore() {
        // The next page comes from the last page received: after page 2 arrives, this requests
        // page 3.
        getMsg(page.getPageNumber() + 1);
    }

    public abstract RecyclerView.Adapter getAdapter();
}
