/*
 * Shows system messages as a plain vertical list of title, content and time, with no divider and
 * no unread marker. Loading, paging and read reporting come from the base class; this class only
 * builds the views, sets messageType and supplies the adapter. swipeRefreshRecyclerView and the
 * adapter are set up before getMsg(1), because the base callback stops that view's spinner and
 * redraws through getAdapter.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.MessageType;
import cn.valsania.android.pet.model.Message;

import java.text.SimpleDateFormat;

/**
 * 系统消息
 */

public class MsgSystemActivity extends MsgBaseActivity  {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private MsgAdapter msgAdapter;

    public MsgSystemActivity() {
        // Fixed at construction, so every request from this screen asks for the "system" type.
        this.messageType = MessageType.system;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        initTitleBar().setTitle("系统消息").setTitleListener(this);

        swipeRefreshRecyclerView = findViewById(R.id.message_list);
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();

        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this);
        linearLayoutManage.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManage);
        // The adapter is kept in a field because getAdapter must return the same instance the
        // RecyclerView uses.
        recyclerView.setAdapter(msgAdapter = new MsgAdapter());

        getMsg(1);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return msgAdapter;
    }

    public class MsgHolder extends RecyclerView.ViewHolder {

        TextView time,title,content;
        Message item;

        public MsgHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.msg_content);
            time = itemView.findViewById(R.id.msg_time);
            title = itemView.findViewById(R.id.msg_title);
        }

        public void init(Message msg) {
            item = msg;
            // The tag carries the bound message, so a click handler can recover it from the view.
            itemView.setTag(msg);
            content.setText(msg.getContent());
            title.setText(msg.getTitle());
            // Formats the creation time as month-day and 24-hour hours:minutes.
            time.setText(dateFormat.format(msg.getCreateTime()));
        }
    }

    class MsgAdapter extends RecyclerView.Adapter<MsgHolder>{

        @Override
        public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_msg_sys, parent, false);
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
            // The row position doubles as the item id.
            return position;
        }
    }
}
