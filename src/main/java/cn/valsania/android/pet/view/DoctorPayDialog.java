/*
 * Dialog that asks for a payment amount and hands it to the hosting IMActivity. onCreate makes it
 * untitled and not cancelable, so the cancel button is the only way to close it without paying.
 * onCreateView sets up the window and wires both buttons to onClick, which sends ok taps to pay.
 * pay checks the input before calling toPay and dismissing.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;

public class DoctorPayDialog extends DialogFragment implements View.OnClickListener{
    EditText donateEdt;
    View cancelBtn;
    View okBtn;
    private String msg;
    public void setMsg(String msg) {
        this.msg = msg;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.MyDialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置屏幕背景变暗程度 0 - 1
        params.dimAmount = 0f;

        // The dim flag is set, but with a dim amount of 0 the background behind the dialog does
        // not darken.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        View root = inflater.inflate(R.layout.dialog_doctor_pay,container);
        donateEdt = root.findViewById(R.id.donate_money);
        cancelBtn = root.findViewById(R.id.donate_btn_cancel);
        okBtn = root.findViewById(R.id.donate_btn_ok);
        // Both buttons share onClick, which tells them apart by reference.
        cancelBtn.setOnClickListener(this::onClick);
        okBtn.setOnClickListener(this::onClick);
        return root;
    }

    @Override
    public void onClick(View v) {
        if(v==cancelBtn){
            dismiss();
        }else if(v==okBtn){
            pay();
        }
    }

    /**
     * Example: "12.50" parses to 12.5 and is passed on; an empty field or "abc" shows a toast and
     * leaves the dialog open. The host activity must be an IMActivity, or the cast throws.
     */
    private void pay() {
        // Empty input and text that is not a number are both refused with a toast.
        if(TextUtils.isEmpty(donateEdt.getText())){
            Toast.makeText(getContext(),"请输入支付金额",Toast.LENGTH_SHORT).show();
        }else {
            Float money;
            try {
                money = Float.parseFloat(donateEdt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(),"支付金额格式错误",Toast.LENGTH_SHORT).show();
                return;
            }
            ((IMActivity)getActivity()).toPay(money);
            // The dialog closes only after toPay has been called with the amount.
            dismiss();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
    }
}
