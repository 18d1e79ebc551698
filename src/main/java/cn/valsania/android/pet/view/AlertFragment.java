/*
 * Shows a modal confirm dialog with a title, a message and OK and Cancel buttons. The setters can
 * be chained and called before or after the view exists: they store the value and also push it to
 * the TextView once it is inflated. OK runs the optional OnOk callback and then closes the dialog;
 * Cancel only closes it.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;

public class AlertFragment extends DialogFragment implements View.OnClickListener {
    TextView titleTxt;
    TextView contentTxt;
    private String title;
    private String msg;
    private OnOk onOk;

    public AlertFragment setMsg(String msg) {
        this.msg = msg;
        // contentTxt is null until onCreateView, which applies the stored msg instead.
        if(contentTxt != null) {
            contentTxt.setText(msg);
        }
        return this;
    }
    public AlertFragment setTitle(String title) {
        this.title = title;
        if(titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }
    public AlertFragment setOnOk(OnOk onOk) {
        this.onOk = onOk;
        return this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        // Because the dialog cannot be canceled, the back key and outside taps leave it open, and
        // only the two buttons close it.
        setCancelable(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With dimAmount at 0 the dim flag is set, but the window behind is not darkened.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
        View view = inflater.inflate(R.layout.dialog_alert, container);

        titleTxt = view.findViewById(R.id.donate_title);
        contentTxt = view.findViewById(R.id.donate_money);
        cancelBtn = view.findViewById(R.id.donate_btn_cancel);
        okBtn = view.findViewById(R.id.donate_btn_ok);
        // Values set before the view existed are applied here.
        titleTxt.setText(title);
        contentTxt.setText(msg);
        cancelBtn.setOnClickListener(this::onClick);
        okBtn.setOnClickListener(this::onClick);

        return view;
    }
    View cancelBtn;
    View okBtn;
    @Override
    public void onClick(View v) {
        // Clicks are matched by view reference against the fields assigned in onCreateView.
        if(v == cancelBtn) {
            dismiss();
        }else if(v == okBtn) {
            confirm();
        }
    }

    private void confirm() {
        // The callback runs before dismiss, while the dialog is still shown.
        if(onOk != null)
            onOk.ok();
        dismiss();
    }

    public interface OnOk {
        void ok();
    }
}
