/*
 * Lists interaction messages. Each row shows the other member's round avatar, their nickname, the
 * message content, the time and an action label styled by the read flag. Loading, paging and read
 * reporting come from the base class. Row clicks reach this activity's onClick, which takes the
 * row's Message from the view tag, fetches that member's profile from the server, and only then
 * opens the chat screen with it. onClick acts only on views with id msg_interact, so the row
 * layout must use that id.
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

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.MessageType;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Message;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;

/**
 * 互动消息
 */

public class MsgInteractActivity extends MsgBaseActivity {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private MsgAdapter msgAdapter;

    public MsgInteractActivity() {
        // Set at construction so every getMsg request asks for the "interact" type.
        this.messageType = MessageType.interact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        initTitleBar().setTitle("互动通知").setTitleListener(this);

        swipeRefreshRecyclerView = findViewById(R.id.message_list);
        swipeRefreshRecyclerView.setCustomRefreshListener(this);

        recyclerView = swipeRefreshRecyclerView.getRecyclerView();

        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this);
        linearLayoutManage.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManage);
        
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        // This list uses a different divider drawable from the delivery list.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(msgAdapter = new MsgAdapter());

        getMsg(1);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return msgAdapter;
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, so title-bar and other shared clicks still work.
        super.onClick(v);
        if (v.getId() == R.id.msg_interact) {
            // The tag is set in MsgHolder.init, so it holds the message bound to the clicked row.
            final Message msg = (Message) v.getTag();

            // The chat screen is given a full Member, so the message's other party is looked up by
            // id first.
            WebParams param = WebParams.get("member", "getMemberInfo")
                .addParam("memberId", msg.getAnother().getId());
            NetUtil.api(param, new NetDataHandler(Member.class) {
                @Override
                public void callback(String body, Resp resp) {
                    Member member = (Member) resp.getData();
                    Intent intent = new  Intent(MsgInteractActivity.this, IMActivity.class);
                    // The fetched member goes to the chat activity under the "_intent_data_"
                    // extra.
                    intent.putExtra("_intent_data_", member);
                    startActivity(intent);
                }
            });
        }
    }

    class MsgHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        TextView username,content,time,action;
        Message item;

        public MsgHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.msg_user_icon);
            username = itemView.findViewById(R.id.msg_username);
            content = itemView.findViewById(R.id.msg_content);
            time = itemView.findViewById(R.id.msg_time);
            action = itemView.findViewById(R.id.msg_action);
            // Clicks go to the activity rather than to a listener per row; the row's message
            // travels through the view tag.
            itemView.setOnClickListener(MsgInteractActivity.this);
        }

        public void init(Message msg) {
            item = msg;
            itemView.setTag(msg);

            // The avatar is circle-cropped from a 300 by 150 request size and skips Glide's memory
            // cache, so it is not served from memory on a later bind.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);
            Member another = msg.getAnother();

            if(another.haveCover()){
                // NetUtil.getImg turns the stored cover into an address that Glide can load.
                String cover = NetUtil.getImg(another.getCover());
                Glide.with(MsgInteractActivity.this).load(cover)
                        .apply(options).skipMemoryCache(true).into(userIcon);
            }else{
                // Cleared explicitly, a pending load included, so a recycled holder does not show
                // the previous member's avatar.
                Glide.with(MsgInteractActivity.this).clear(userIcon);
                userIcon.setImageDrawable(null);
            }

            // The name comes from the other party and the text from the message body; the time is
            // shown as month-day and 24-hour clock.
            username.setText(another.getNikename());
            content.setText(msg.getContent());
            time.setText(dateFormat.format(msg.getCreateTime()));

            // Both branches set background and color, so a recycled holder takes the styling of
            // the row it now shows.
            if(msg.isRead()){
                // A read message shows a plain label in the main color with no background.
                action.setText("已添加");
                action.setBackground(null);
                action.setTextColor(getResources().getColor(R.color.main));

            }else{
                // An unread message shows white text on the main color, styled as a button.
                action.setText("同意请求");
                action.setBackgroundResource(R.color.main);
                action.setTextColor(getResources().getColor(R.color.white));
            }

        }
    }

    class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {

        @Override
        public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_msg_interact, parent, false);
            return new MsgHolder(view);
        }

        @Override
        public void onBindViewHolder(MsgHolder holder, int position) {
            holder.init(messageList.get(position));
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
