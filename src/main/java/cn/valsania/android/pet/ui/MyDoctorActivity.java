/*
 * Shows a paged, pull-to-refresh list of doctor chat messages for the logged-in member, and opens
 * the chat screen for a tapped row. Each resume triggers a refresh, which runs onRefresh and then
 * getData(1); scrolling to the end calls onLoadMore, which asks for the page after the last one
 * received. The response callback in getData stores the latest page, clears dataList only for page
 * 1, appends the rows and notifies MsgAdapter, which reads dataList directly. The title-bar menu
 * fetches the member's doctor and opens the doctor application screen with it.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Message;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生
 */
public class MyDoctorActivity extends BaseActivity implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    /**
     * Backing list shared by the response callback and MsgAdapter; it only changes inside the
     * getData callback, which then calls notifyDataSetChanged.
     */
    private List<Message> dataList = new ArrayList<>();
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerView recyclerView;
    MsgAdapter msgAdapter;
    /**
     * Last page received; onLoadMore needs it to have been set by an earlier response to work out
     * the next page number.
     */
    private Page<Message> page;
    /**
     * Row times show month-day and 24-hour time, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diagnos);
        initTitleBar().setTitleListener(this::onClick);

        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        recyclerView.setNestedScrollingEnabled(true);
        final DividerItemDecoration did = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        did.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(did);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This later call leaves nested scrolling disabled, replacing the true set above.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        msgAdapter = new MsgAdapter();
        recyclerView.setAdapter(msgAdapter);
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
    }

    public void getData(int pn) {
        WebParams params = WebParams.get("message", "getDrMsg");

        Member member = PetsApp.getInstance().getMember();

        // A member without a doctor id gets the messages they sent; a doctor gets the messages
        // addressed to them.
        if (member.getDoctorId() == null) {
            params.addParam("senderId", member.getId());
        } else {
            // 我是医生
            params.addParam("receiverId", member.getId());
        }

        params.addParam("pageNumber", pn);

        NetUtil.api(params, new NetPageHandler(Message.class) {
            @Override
            public void callback(String url, Resp resp) {
                // The same callback serves both refresh and load-more, so both spinners are
                // stopped whichever one started the request.
                swipeRefreshRecyclerView.loadMoreComplete();
                swipeRefreshRecyclerView.refreshComplete();
                page = (Page<Message>) resp.getData();
                // More pages exist only while the current number is below the total: page 2 of 3
                // enables load-more, and page 3 of 3 disables it.
                if (page.getPageNumber() < page.getTotalPage()) {
                    swipeRefreshRecyclerView.setHaveMore(true);
                } else {
                    swipeRefreshRecyclerView.setHaveMore(false);
                }
                // Page 1 means a refresh, so the old rows are dropped instead of added to; later
                // pages extend the list.
                if (page.getPageNumber() == 1) {
                    dataList.clear();
                }

                dataList.addAll(page.getList());
                msgAdapter.notifyDataSetChanged();
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        Member member = getMember();
        WebParams params = WebParams.get("doctor", "getMyDoctor");
        params.addParam("memberId", member.getId());
        // The response is cast to Doctor and passed on as the "_intent_data_" extra.
        NetUtil.api(params, new NetDataHandler(Doctor.class) {
            @Override
            public void callback(String url, Resp resp) {
                Doctor doctor = (Doctor) resp.getData();
                Intent intent = new Intent(MyDoctorActivity.this, DoctorApplyActivity.class);
                intent.putExtra("_intent_data_", doctor);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen returns to the foreground, so the list picks up
        // changes made while away.
        swipeRefreshRecyclerView.refresh();
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // The next page is one past the last page received; after page 2, for example, this
        // requests page 3.
        getData(page.getPageNumber() + 1);
    }

    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView userIcon;
        TextView username;
        TextView content;
        TextView time;
        View isRead;
        Message item;

        public MsgHolder(View itemView) {
            super(itemView);
            this.userIcon = itemView.findViewById(R.id.msg_user_icon);
            this.username = itemView.findViewById(R.id.msg_username);

            this.content = itemView.findViewById(R.id.msg_content);
            this.time = itemView.findViewById(R.id.msg_time);
            this.isRead = itemView.findViewById(R.id.msg_readed);
            itemView.setOnClickListener(this);
        }

        /**
         * The avatar and nickname come from item.getAnother(), and the text and time from the
         * message itself. The unread marker shows only when isRead() is false. The message is also
         * stored as the row's tag for onClick.
         */
        public void init(Message item) {
            this.item = item;
            itemView.setTag(item);

            Member member = item.getAnother();

            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);

            // Glide crops the avatar to a circle and skips its memory cache, so each bind loads
            // the image again.
            Glide.with(MyDoctorActivity.this).load(NetUtil.getImg(member.getCover())).apply(options).skipMemoryCache(true).into(userIcon);
            username.setText(member.getNikename());

            content.setText(item.getContent());
            time.setText(dateFormat.format(item.getCreateTime()));

            if (item.isRead()) {
                isRead.setVisibility(View.GONE);
            } else {
                isRead.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag set in init always holds the message currently bound to this row.
            Message msg = (Message) v.getTag();
            // If the current member sent the message, the chat opens with its receiver; otherwise
            // the other party is the sender, so the chat opens with the sender.
            Member me = msg.getSender();
            Member doctor = msg.getReceiver();

            // 打开和我医生的聊天窗口
            if (getMemberId().equals(me.getId())) {
                Intent intent = new Intent(MyDoctorActivity.this, IMActivity.class);
                intent.putExtra("_intent_data_", doctor);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MyDoctorActivity.this, IMActivity.class);
                intent.putExtra("_intent_data_", me);
                startActivity(intent);
            }
        }
    }

    class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MsgHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message, viewGroup, false);
            return new MsgHolder(v);
        }

        @Override
        public void onBindViewHolder(MsgHolder msgHolder, int position) {
            // Positions map straight into dataList, so the adapter must be notified after every
            // change to that list.
            Message item = dataList.get(position);
            msgHolder.init(item);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they shift whenever rows are added or cleared.
            return position;
        }
    }
}
