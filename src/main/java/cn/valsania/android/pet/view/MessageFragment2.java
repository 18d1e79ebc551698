/*
 * Loads the message tab's three unread counts and latest messages in one request, and reloads them
 * whenever the page becomes visible. getData keeps the response in pageInfo and copies its message
 * list into chatList, which the adapter reads. initInfo then pushes the counts, the empty-state
 * view and the list refresh to the screen. Clearing changes only this local copy, and tapping a
 * row opens a chat with the message's other member.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Message;
import cn.valsania.android.pet.model.MessagePageInfo;
import cn.valsania.android.pet.ui.MsgDeliveryActivity;
import cn.valsania.android.pet.ui.MsgInteractActivity;
import cn.valsania.android.pet.ui.MsgSystemActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息页（底部导航"消息"）：系统消息、互动通知、交易物流三个入口及未读数，下面是最新消息，点开与对方聊天；标题栏"清空"清除全部未读。
 */
public class MessageFragment2 extends BaseFragment implements View.OnClickListener, ClearMsgFragment.StartClear {
    /**
     * Badge views in the same order as the entry rows: system, interaction and delivery.
     */
    TextView sysNumTxt, hdNumTxt, wlNumTxt;
    RecyclerView chatView;
    View noneView;
    ChatAdapter chatAdapter;
    /**
     * Last response from the server. It stays null until the first load returns, which clear()
     * checks before touching it.
     */
    MessagePageInfo pageInfo;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never replaced, so the
     * adapter always reads this same instance.
     */
    private final List<Message> chatList = new ArrayList<>();
    /**
     * Shows month, day, hour and minute, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_message2, container, false);
        // A navbar page: no back button, the menu clears all unread messages.
        new TitleBar(findViewById(R.id.titlebar))
                .setTitle("消息")
                .hideBack()
                .setMenuName("清空")
                .setTitleListener(this);
        sysNumTxt = findViewById(R.id.message_sys_num);
        hdNumTxt = findViewById(R.id.message_hd_num);
        wlNumTxt = findViewById(R.id.message_wl_num);
        findViewById(R.id.message_sys).setOnClickListener(this);
        findViewById(R.id.message_hd).setOnClickListener(this);
        findViewById(R.id.message_wl).setOnClickListener(this);
        noneView = findViewById(R.id.message_none);

        chatView = findViewById(R.id.message_chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Uses the app's own line drawable in place of the default divider.
        divider.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        chatView.addItemDecoration(divider);
        chatView.setAdapter(chatAdapter = new ChatAdapter());
        return root;
    }

    /**
     * Reloads whenever the page comes back, e.g. after reading messages in one of the lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden behind another navbar page. The isHidden
        // check skips loading then, and onHiddenChanged loads once the page is shown.
        if (!isHidden()) getData();
    }

    /**
     * MainActivity hides and shows the navbar pages instead of recreating them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) getData();
    }

    private void getData() {
        NetUtil.api(WebParams.get("message", "getMessageInfo"),
                new NetDataHandler<MessagePageInfo>(MessagePageInfo.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        pageInfo = (MessagePageInfo) resp.getData();
                        // A response without data leaves the counts and list exactly as they were.
                        if (pageInfo == null) return;
                        // Clearing before refilling makes a reload replace the list rather than
                        // append to it. A null list from the server leaves chatList empty, which
                        // shows the empty-state view.
                        chatList.clear();
                        if (pageInfo.getMessageList() != null) chatList.addAll(pageInfo.getMessageList());
                        initInfo();
                    }
                });
    }

    private void initInfo() {
        // Needs a non-null pageInfo, and both callers check that first.
        setNum(sysNumTxt, pageInfo.getSysNum());
        setNum(hdNumTxt, pageInfo.getHdNum());
        setNum(wlNumTxt, pageInfo.getWlNum());
        noneView.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * The unread badge shows only when there is something unread.
     */
    private void setNum(TextView numTxt, int num) {
        numTxt.setText(String.valueOf(num));
        // A count of 3 shows "3", while 0 or less hides the badge.
        numTxt.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The title bar's menu button also reaches this method through setTitleListener(this). The
        // clear dialog gets this fragment as its StartClear, which is how clear() is called back.
        if (v.getId() == R.id.titlebar_menu) {
            ClearMsgFragment clearMsgFragment = new ClearMsgFragment();
            clearMsgFragment.setStartClear(this);
            clearMsgFragment.show(getChildFragmentManager(), "clear_msg");
        } else if (v.getId() == R.id.message_sys) {
            startActivity(new Intent(getContext(), MsgSystemActivity.class));
        } else if (v.getId() == R.id.message_hd) {
            startActivity(new Intent(getContext(), MsgInteractActivity.class));
        } else if (v.getId() == R.id.message_wl) {
            startActivity(new Intent(getContext(), MsgDeliveryActivity.class));
        }
    }

    /**
     * Runs as soon as the clear request is sent: the page shows everything read at once, and the
     * next reload brings the server's counts.
     */
    @Override
    public void clear() {
        // If nothing has loaded yet, there is no local state to reset.
        if (pageInfo == null) return;
        pageInfo.setTotalNum(0);
        pageInfo.setSysNum(0);
        pageInfo.setHdNum(0);
        pageInfo.setWlNum(0);
        for (Message message : chatList) {
            // Marks the loaded rows as read, so their unread dots disappear when the list is
            // rebound.
            message.setRead(true);
        }
        // Reuses initInfo, which hides all three badges and rebinds the list.
        initInfo();
    }

    /**
     * Row view for one message. item keeps the message bound last, so a click acts on the message
     * currently shown, even after the holder is recycled for another position.
     */
    class ChatHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userIcon;
        TextView username, content, time;
        View isRead;
        Message item;

        public ChatHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.msg_user_icon);
            username = itemView.findViewById(R.id.msg_username);
            content = itemView.findViewById(R.id.msg_content);
            time = itemView.findViewById(R.id.msg_time);
            isRead = itemView.findViewById(R.id.msg_readed);
            itemView.setOnClickListener(this);
        }

        public void init(Message item) {
            this.item = item;
            Member another = item.getAnother();
            // A notice with no other member (e.g. from the system) shows its title instead.
            if (another != null && another.haveCover()) {
                // Requests a 300x150 load size and crops the avatar to a circle.
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);
                Glide.with(MessageFragment2.this).load(NetUtil.getImg(another.getCover()))
                        .apply(options).into(userIcon);
            } else {
                // Cleared so a recycled row does not keep the previous avatar.
                userIcon.setImageDrawable(null);
            }
            username.setText(another != null ? another.getNikename() : item.getTitle());
            content.setText(item.getContent());
            time.setText(dateFormat.format(item.getCreateTime()));
            // The unread dot is visible only for unread messages.
            isRead.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
        }

        /**
         * Opens the chat with the other member of the message.
         */
        @Override
        public void onClick(View v) {
            // Messages without another member do not open a chat.
            if (item.getAnother() == null) return;
            Intent intent = new Intent(getContext(), IMActivity.class);
            // The member is passed to IMActivity as an Intent extra under the key "_intent_data_".
            intent.putExtra("_intent_data_", item.getAnother());
            startActivity(intent);
        }
    }

    class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {
        @NonNull
        @Override
        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new ChatHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
            // Adapter positions map one-to-one onto chatList.
            holder.init(chatList.get(position));
        }

        @Override
        public int getItemCount() {
            return chatList.size();
        }
    }
}
