/*
 * One-to-one chat screen. onCreate reads the peer Member from the intent and finishes at once if
 * it is absent. Otherwise it builds a ChatInfo keyed by the peer's IM code, binds it to the
 * ChatLayout, customises the title bar, message list and input actions, and asks the server to
 * clear unread messages. With the doctor flag set, a pay button opens DoctorPayDialog. toPay
 * starts the payment screen for request code 12000, and onActivityResult turns a returned amount
 * into a pinned notice through onPaid. finish leaves the chat before closing.
 */
package cn.valsania.android.pet.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.ui.BaseActivity;
import cn.valsania.android.pet.ui.DoctorPaySubmitActivity;
import cn.valsania.android.pet.ui.MemberInfoActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.ComplaintAlertDialog;
import cn.valsania.android.pet.view.DoctorPayDialog;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.HashMap;

public class IMActivity extends BaseActivity {

    /**
     * Conversation descriptor filled by initChatInfo; it must exist before chatLayout.setChatInfo
     * is called.
     */
    ChatInfo mChatInfo;
    ChatLayout chatLayout;
    /**
     * Peer taken from the intent. It is non-null in every method after onCreate, because onCreate
     * finishes the activity when it is missing.
     */
    Member friend;

    /**
     * Read from the "isdr" extra with a default of false; it decides whether the title bar shows
     * the pay button.
     */
    boolean isDr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friend = (Member) getIntent().getSerializableExtra("_intent_data_");
        isDr = getIntent().getBooleanExtra("isdr", false);
        // Without a peer nothing can be set up, so the activity finishes before setContentView.
        // chatLayout then stays null, which finish() checks for.
        if (friend == null) {
            toast("聊天信息错误");
            finish();
            return;
        }
        setContentView(R.layout.im_chat);
        // Order matters here. initChatInfo fills mChatInfo before setChatInfo uses it, and
        // initDefault runs before setChatLayout customises the title bar, message and input
        // layouts.
        initChatInfo();
        chatLayout = findViewById(R.id.chat_layout);
        chatLayout.initDefault();
        chatLayout.setChatInfo(mChatInfo);
        setChatLayout();
        clearUnreadMsg();
    }

    public void showAlert() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a dialog already registered under this tag or creates a new one. Either way it is
        // set up again with the peer as the reported content, the current member as reporter and
        // type member, then shown.
        ComplaintAlertDialog alertFragment = (ComplaintAlertDialog) fm.findFragmentByTag("__alert_fragment__");
        if (alertFragment == null) {
            alertFragment = new ComplaintAlertDialog();
        }
        alertFragment.setContentId(friend.getId());
        alertFragment.setReleaserId(PetsApp.getInstance().getMemberId());
        alertFragment.setType(ObjType.member.name());
        alertFragment.show(fm, "__alert_fragment__");
    }

    /**
     * Sets the peer's nickname in the IM friend profile; success or failure is reported only by a
     * toast.
     */
    private void setFriendInfo() {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Tag_Profile_IM_Nick", friend.getNikename());
        TIMFriendshipManager.getInstance().modifyFriend(friend.getCode(), profile, new TIMCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                toast("Error code = " + errCode + ", desc = " + errMsg);
            }

            @Override
            public void onSuccess() {
                toast("修改好友资料成功");
            }
        });

    }

    private void clearUnreadMsg() {
        // Fire-and-forget request that clears the C2C unread count for messages from this peer to
        // the current member; the response is ignored.
        WebParams params = WebParams.get("message", "clearC2C");
        params.addParam("receiverId", PetsApp.getInstance().getMemberId());
        params.addParam("senderId", friend.getId());
        NetUtil.api(params, new NetDataHandler(String.class) {
            @Override
            public void callback(String key, Resp resp) {

            }
        });
    }

    private void setChatLayout() {
        TitleBarLayout bar = chatLayout.getTitleBar();
        bar.setLeftIcon(R.drawable.back_black);
        //覆盖上一个用户种设置的头像、名称
        Member member = PetsApp.getInstance().getMember();
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Tag_Profile_IM_Image", NetUtil.getImg(member.getCover()));
        profile.put("Tag_Profile_IM_Nick", member.getNikename());
        // Only a failure is surfaced, as a toast; success does nothing.
        TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                toast("Error code = " + errCode + ", desc = " + errMsg);
            }

            @Override
            public void onSuccess() {
            }
        });

        MessageLayout messageLayout = chatLayout.getMessageLayout();
        // Sender names are shown on both sides of the message list.
        messageLayout.setLeftNameVisibility(View.VISIBLE);
        messageLayout.setRightNameVisibility(View.VISIBLE);
        messageLayout.setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // Only the other party's avatar opens a profile. The profile opened is always the
                // peer's, taken from friend rather than from the message.
                if (!messageInfo.isSelf()) {
                    Long memberId = friend.getId();
                    Intent intent = new Intent(IMActivity.this, MemberInfoActivity.class);
                    intent.putExtra("_intent_data_", memberId);
                    startActivity(intent);
                }
            }
        });
        // The pay button exists only in doctor chats; otherwise the right group is hidden
        // explicitly.
        if (isDr) {
            bar.setRightIcon(R.drawable.pay);
            bar.getRightGroup().setVisibility(View.VISIBLE);
            bar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorPayDialog dialog = new DoctorPayDialog();
                    dialog.show(getSupportFragmentManager(), "_pay_dialog_");
                }
            });
        } else {
            bar.getRightGroup().setVisibility(View.GONE);
        }
        InputLayout inputLayout = chatLayout.getInputLayout();
        // 添加更多功能
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.user_info_warning);
        action.setTitleId(R.string.warning);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });
        inputLayout.addAction(action);
    }

    private void initChatInfo() {
        mChatInfo = new ChatInfo();
        mChatInfo.setId(friend.getCode());
        // A C2C conversation identified by the peer's IM code, not its member id, with the
        // nickname as the title.
        mChatInfo.setType(TIMConversationType.C2C.value());
        mChatInfo.setChatName(friend.getNikename());
    }

    @Override
    public void finish() {
        // chatLayout is null when onCreate finished early, so this guard skips exiting a chat that
        // was never entered.
        if (chatLayout != null) {
            chatLayout.exitChat();
        }
        super.finish();
    }


    /**
     * Needs chatLayout set up by onCreate. It forces the notice bar visible, clears its extra text
     * and shows the peer's nickname with the amount to two decimals, so 12.5 shows as 12.50.
     */
    public void onPaid(Float money) {
        NoticeLayout noticeLayout = chatLayout.getNoticeLayout();
        noticeLayout.alwaysShow(true);
        noticeLayout.getContentExtra().setText("");
        noticeLayout.getContent().setText(String.format("%s已支付费用：%.2f元", friend.getNikename(), money));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the payment request code that carry data are handled. A missing "money"
        // extra falls back to -1, which is then skipped, so no notice is shown.
        if (requestCode == 12000 && data != null) {
            Float money = data.getFloatExtra("money", -1f);
            if (money != -1f) {
                onPaid(money);
            }
        }
    }

    /**
     * Passes the peer's doctor id and the fee to the payment screen; onActivityResult matches the
     * 12000 request code.
     */
    public void toPay(Float fee) {
        Intent intent = new Intent(this, DoctorPaySubmitActivity.class);
        intent.putExtra("_intent_data_", friend.getDoctorId());
        intent.putExtra("money", fee);
        startActivityForResult(intent, 12000);
    }

}
