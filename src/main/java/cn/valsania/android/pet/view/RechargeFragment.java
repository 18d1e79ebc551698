/*
 * A dialog that asks for a donation amount and, on OK, opens DonateSubmitActivity with the Donate
 * from setDonate and the parsed amount. Cancel just closes it. The donate field is passed as it
 * stands, so setDonate should be called before OK is pressed.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Donate;
import cn.valsania.android.pet.ui.DonateSubmitActivity;

public class RechargeFragment extends DialogFragment implements View.OnClickListener {
    View cancelBtn, okBtn;
    EditText donateEdt;
    private Donate donate;
    private String msg;

    public void setDonate(Donate donate) {
        this.donate = donate;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable turned off, the back key and taps outside do not close the dialog, so
        // only the two buttons end it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_donate, container);
        donateEdt = root.findViewById(R.id.donate_money);
        cancelBtn = root.findViewById(R.id.donate_btn_cancel);
        okBtn = root.findViewById(R.id.donate_btn_ok);
        cancelBtn.setOnClickListener(this::onClick);
        okBtn.setOnClickListener(this::onClick);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by identity against the stored views.
        if (v == cancelBtn) {
            this.dismiss();
        } else if (v == okBtn) {
            donate();
        }
    }

    private void donate() {
        // Empty input and text that is not a number are both refused with a toast.
        if (TextUtils.isEmpty(donateEdt.getText())) {
            Toast.makeText(getContext(), "请输入捐赠金额", Toast.LENGTH_SHORT).show();
        } else {
            Float money;
            try {
                // Any text parseFloat accepts goes through, including 0, negative numbers and
                // surrounding spaces. Text such as "abc" or "1.2.3" ends at the toast below.
                money = Float.parseFloat(donateEdt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "捐赠金额格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), DonateSubmitActivity.class);
            intent.putExtra("_intent_data_", donate);
            intent.putExtra("money", money);
            startActivity(intent);
            // The dialog closes only after the submit screen starts; a rejected amount leaves it
            // open for another try.
            this.dismiss();
        }
    }
}
