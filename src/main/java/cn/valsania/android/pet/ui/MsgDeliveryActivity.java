/*
 * Shows delivery messages in a vertical list with a line divider between rows, and takes loading,
 * paging and read reporting from the base class. onCreate assigns swipeRefreshRecyclerView and the
 * adapter before calling getMsg(1), since the base callback uses both. Each row shows a title, the
 * content, a month-day hour:minute time and, when the layout has one, an unread marker.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.MessageType;
import cn.valsania.android.pet.model.Message;

import java.text.SimpleDateFormat;

/**
 * 交易消息
 */

public class MsgDeliveryActivity extends MsgBaseActivity  {

    MsgAdapter msgAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public MsgDeliveryActivity() {
        // Set at construction so getMsg sends type "delivery" from the first request on.
        this.messageType = MessageType.delivery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        initTitleBar().setTitle("交易物流").setTitleListener(this);

        // Assigned to the base field, whose getMsg callback stops its spinners and sets its paging
        // state.
        swipeRefreshRecyclerView = findViewById(R.id.message_list);
        swipeRefreshRecyclerView.setCustomRefreshListener(this);

        recyclerView = swipeRefreshRecyclerView.getRecyclerView();


        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this);
        linearLayoutManage.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.fg_line));

        recyclerView.setLayoutManager(linearLayoutManage);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is kept so getAdapter can return it for the base class's redraw.
        recyclerView.setAdapter(msgAdapter = new MsgAdapter());

        getMsg(1);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return msgAdapter;
    }

    public class MsgHolder extends RecyclerView.ViewHolder {

        TextView time,title,content;
        View isRead;
        Message item;

        public MsgHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.msg_content);
            time = itemView.findViewById(R.id.msg_time);
            title = itemView.findViewById(R.id.msg_title);
            // May be null when the row layout has no marker view, which init checks for.
            isRead = itemView.findViewById(R.id.msg_readed);
        }

        public void init(Message msg) {
            item = msg;
            // The tag carries the bound message, so a click handler can recover it from the view.
            itemView.setTag(msg);
            content.setText(msg.getContent());
            title.setText(msg.getTitle());
            time.setText(dateFormat.format(msg.getCreateTime()));
            // Both visibility states are set, so a recycled row never keeps the previous row's
            // marker.
            if(this.isRead != null){
                if(msg.isRead()){
                    this.isRead.setVisibility(View.GONE);
                }else{
                    this.isRead.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class MsgAdapter extends RecyclerView.Adapter<MsgHolder>{

        @Override
        public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_msg_delivery, parent, false);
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
            // The id follows the row position, not the message.
            return position;
        }


    }
}
