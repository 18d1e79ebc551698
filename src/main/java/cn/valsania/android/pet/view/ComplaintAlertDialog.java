/*
 * A report dialog for a piece of content. Before showing it, the caller sets contentId, releaserId
 * and type. The user ticks one or more of five category checkboxes and may add a remark. Submit
 * posts a common/alert request and closes the dialog once the server answers. Back presses and
 * outside taps do not close it; only the cancel button does.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

/**
 * 投诉窗口
 */
public class ComplaintAlertDialog extends DialogFragment implements View.OnClickListener {
    //投诉的内容ID
    Long contentId;
    //被投诉用户ID
    Long releaserId;
    //投诉分类
    String type;
    View cancelBtn;
    View  submitBtn;
    EditText remarkEdt;
    //关键词
    Integer[] itemIds=new Integer[]{
            R.id.alert_item_0,
            R.id.alert_item_1,
            R.id.alert_item_2,
            R.id.alert_item_3,
            R.id.alert_item_4,
    };
    //投诉关键词
    CheckBox[] items=new CheckBox[itemIds.length];

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public Long getReleaserId() {
        return releaserId;
    }

    public void setReleaserId(Long releaserId) {
        this.releaserId = releaserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the dialog is not cancelable, back presses and outside taps leave it open, so
        // only the two buttons end it.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window dialogWindow = this.getDialog().getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // With the dim flag set but a dim amount of zero, the content behind the dialog is not
        // darkened.
        params.dimAmount = 0.0f;
        params.flags|=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(params);
        View root=inflater.inflate(R.layout.dialog_dynamic_alert,container);
        cancelBtn=root.findViewById(R.id.dynamic_menu_cancel);
        submitBtn=root.findViewById(R.id.dynamic_menu_submit);
        remarkEdt=root.findViewById(R.id.alert_bz);
        for (int i = 0; i < itemIds.length; i++) {
            items[i]=root.findViewById(itemIds[i]);
        }
        cancelBtn.setOnClickListener(this::onClick);
        submitBtn.setOnClickListener(this::onClick);
        return  root;
    }

    @Override
    public void onClick(View v) {
        if(v==cancelBtn){
            dismiss();
        }else if(v==submitBtn){
            alert();
        }
    }

    private void alert(){
        WebParams params=WebParams.get("common","alert")
                .addParam("contentId",contentId);
        // Each ticked box's label is followed by "_$": ticking boxes labelled A and C gives
        // "A_$C_$".
        StringBuffer checkedItems=new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            CheckBox box=items[i];
            if(box.isChecked()){
            checkedItems.append(box.getText());
            checkedItems.append("_$");
            }
        }
        // At least one category is required; with none ticked, a toast is shown and no request is
        // sent.
        if(checkedItems.length()==0){
            Toast.makeText(getContext(),"请勾选举报分类",Toast.LENGTH_SHORT).show();
            return ;
        }
        // The remark parameter is sent only when the box has text.
        if(!TextUtils.isEmpty(remarkEdt.getText())){
           params.addParam("remark",remarkEdt.getText().toString());
        }
        params.addParam("items",checkedItems.toString());
        params.addParam("releaserId",releaserId);
        params.addParam("type",type);
        NetUtil.api(params, new NetDataHandler(String.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // The toast and dismiss happen only once the server replies, so the dialog stays
                // open while the request is in flight.
                Toast.makeText(ComplaintAlertDialog.this.getContext(),"已举报，等待管理员审核",Toast.LENGTH_SHORT).show();
                ComplaintAlertDialog.this.dismiss();
            }
        });
    }
}
