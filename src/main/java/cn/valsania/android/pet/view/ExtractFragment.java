/*
 * A withdrawal dialog that shows the account balance and checks the typed amount, account number
 * and account type before sending a member/extract request. The balance comes from setAccountMoney
 * before showing and is kept in the saved state, so a recreated dialog can still show it. The
 * dialog cannot be cancelled by back or by an outside touch; only the cancel button or a completed
 * request closes it. Every failed check shows a toast and keeps the dialog open.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.pay.PayWay;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.math.BigDecimal;

/**
 * 提现
 */
public class ExtractFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Must be non-null by onCreateView, which prints it and compares amounts against it.
     */
    private BigDecimal accountMoney;
    EditText amountEdt, accountEdt;
    View cancelBtn, okBtn;
    TextView amountTxt;
    RadioButton zfbBox, wxBox;

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog takes the balance back from its saved state.
        if (savedInstanceState != null) {
            accountMoney = (BigDecimal) savedInstanceState.getSerializable("accountMoney");
        }
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(false);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("accountMoney", accountMoney);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f; // 去掉遮罩
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        View root = inflater.inflate(R.layout.dialog_extract, container);
        amountEdt = root.findViewById(R.id.extract_money);
        amountTxt = root.findViewById(R.id.extract_amount);
        accountEdt = root.findViewById(R.id.extract_account);
        zfbBox = root.findViewById(R.id.order_pay_zfb);
        wxBox = root.findViewById(R.id.order_pay_wx);
        // The balance is printed with BigDecimal.toString, keeping its scale, for example 100.50.
        amountTxt.setText("账户余额：￥" + accountMoney.toString());
        cancelBtn = root.findViewById(R.id.extract_btn_cancel);
        okBtn = root.findViewById(R.id.extract_btn_ok);

        cancelBtn.setOnClickListener((v) -> onClick(v));
        okBtn.setOnClickListener((v) -> onClick(v));
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            dismiss();
        } else if (v == okBtn) {
            extract();
        }
    }

    private void extract() {
        // The empty check comes first, so the parse below always gets some text.
        if (TextUtils.isEmpty(amountEdt.getText())) {
            Toast.makeText(getContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
        } else {
            // The amount is parsed as typed; text that is not a number is refused with a toast.
            BigDecimal money;
            try {
                money = new BigDecimal(amountEdt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "提现金额格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The amount is refused only when it exceeds the balance. compareTo ignores scale, so
            // with a balance of 100.00, an input of "100" passes and "100.5" is refused.
            if (accountMoney.compareTo(money) < 0) {
                Toast.makeText(getContext(), "提现金额不能大于账户余额", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(accountEdt.getText())) {
                Toast.makeText(getContext(), "请输入提现账户号码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Starts as wx, but the branches below set it again. If neither box is checked, the
            // request is not sent.
            PayWay payWay = PayWay.wx;
            if (zfbBox.isChecked()) {
                payWay = PayWay.zfb;
            } else if (wxBox.isChecked()) {
                payWay = PayWay.wx;
            } else {
                Toast.makeText(getContext(), "账号类型错误", Toast.LENGTH_SHORT).show();
                return;
            }
            WebParams webParams = WebParams.get("member", "extract").addParam("money", money);
            // The account type is sent as the enum constant's name.
            webParams.addParam("account", accountEdt.getText().toString()).addParam("accountType", payWay.name());
            NetUtil.api(webParams, new NetDataHandler(String.class) {
                @Override
                public void callback(String url, Resp resp) {
                    // Toasts and closes the dialog once the handler's callback runs.
                    Toast.makeText(getContext(), "已申请提现，稍后客服人员会和你联系", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }
    }
}
