/*
 * A bottom dialog menu for one Dynamic: two share targets, an alert action, and either delete (for
 * the current member's own post) or follow/unfollow. Each action except follow is passed to the
 * DynamicWrapper, and the dialog then closes. Follow sends a request and stays open. The
 * response's list of followed ids updates the member and the dynamic's flag, and the button label
 * is then redrawn. setDynamicWrapper must be called before showing, because onCreateDialog reads
 * dynamic.
 */
package cn.valsania.android.pet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DynamicWrapper;
import cn.valsania.android.pet.helper.OnDynamicDelete;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.List;

public class DynamicShareFragment extends DialogFragment implements View.OnClickListener  {
    Context context;
    View cancelBtn, friendBtn , delBtn, pyqBtn, alertBtn;
    TextView followBtn;
    Dynamic dynamic;
    private OnDynamicDelete onDynamicDelete;
    private DynamicWrapper dynamicWrapper;

    /**
     * Sets both the wrapper and its dynamic, which are the two values the menu's actions need.
     */
    public void setDynamicWrapper(DynamicWrapper dynamicWrapper){
        this.dynamicWrapper = dynamicWrapper;
        dynamic = dynamicWrapper.getDynamic();
    }

    public void setOnDynamicDelete(OnDynamicDelete onDynamicDelete) {
        this.onDynamicDelete = onDynamicDelete;
    }

    /**
     * Replaces only the dynamic. The wrapper is still required by onCreate and by the actions.
     */
    public void setDynamic(Dynamic dynamic){
        this.dynamic = dynamic;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu the system recreates has no dynamic or row to act on, so it closes.
        if (dynamicWrapper == null) {
            // Turns off dialog mode before dismissing, so DialogFragment does not call
            // onCreateDialog, which would read the absent dynamic.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        // onCreateDialog set only the bottom gravity and full width. Here the height is also made
        // full, before super.onResume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dynamic_menu);
        dialog.setCanceledOnTouchOutside(true);

        cancelBtn = dialog.findViewById(R.id.dynamic_menu_cancel);
        friendBtn = dialog.findViewById(R.id.dynamic_menu_friend);
        delBtn = dialog.findViewById(R.id.dynamic_menu_del);
        pyqBtn = dialog.findViewById(R.id.dynamic_menu_pyq);
        alertBtn = dialog.findViewById(R.id.dynamic_menu_alert);
        followBtn = dialog.findViewById(R.id.dynamic_menu_follow);

        // Each button routes to onClick, which tells them apart by view identity.
        cancelBtn.setOnClickListener(v->onClick(v));
        friendBtn.setOnClickListener(v->onClick(v));
        delBtn.setOnClickListener(v->onClick(v));
        alertBtn.setOnClickListener(v->onClick(v));
        pyqBtn.setOnClickListener(v->onClick(v));
        followBtn.setOnClickListener(v->onClick(v));
        // Compares the current member's id with the post author's. The owner sees delete and the
        // others see follow.
        if(PetsApp.getInstance().getMemberId().equals(dynamic.getMemberId())){
            delBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
        }else{
            delBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.VISIBLE);
        }
        initFollow();
        return dialog;
    }

    private void initFollow() {
        // The label reflects the current flag and is called again after each follow response.
        if(dynamic.isIsfollow()) {
            followBtn.setText("取消关注");
        }else{
            followBtn.setText("关注");
        }
    }

    @Override
    public void onClick(View v) {
        if(v == cancelBtn){
            dismiss();
        }else if(v == pyqBtn){
            // The two share targets are passed to the wrapper as 1 and 0.
            dynamicWrapper.share(1);
            dismiss();
        }else if(v == friendBtn){
            dynamicWrapper.share(0);
            dismiss();
        }else if(v == alertBtn){
            dynamicWrapper.showAlert(dynamic);
            dismiss();
        }else if(v == followBtn) {
            // Does not dismiss, so the label can change in place when the response arrives.
            follow(dynamic);
        }else if(v == delBtn){
            dynamicWrapper.delete(dynamic);
            dismiss();
        }
    }

    public void follow(Dynamic dynamic){
        WebParams webParams = WebParams.get("common", "follow").addParam("memberId", PetsApp.getInstance().getMemberId());
        // isFollow is sent as the opposite of the current flag, so the request toggles it. A post
        // already followed sends false.
        webParams.addParam("followId",dynamic.getMemberId()).addParam("isFollow", !dynamic.isIsfollow());
        NetUtil.api(webParams, new NetDataHandler(Long.class, true) {
            @Override
            public void callback(String url, Resp resp){
                // The response is the full list of followed ids. It replaces the member's list,
                // and the flag is derived from that list instead of the value requested.
                List<Long> ids = (List<Long>)resp.getData();
                PetsApp.getInstance().getMember().setFollowIds(ids);
                if(ids.contains(dynamic.getMemberId())){
                    dynamic.setIsfollow(true);
                }else{
                    dynamic.setIsfollow(false);
                }
                initFollow();
            }
        });
    }
}
