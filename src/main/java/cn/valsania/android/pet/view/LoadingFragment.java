/*
 * Non-cancelable loading dialog that shows one text message and can be given a fixed window size.
 * setMsg may run before or after the view exists: it stores the text for onCreateView and updates
 * the shown label if there is one. setDialogSize only stores values, which onResume applies.
 */
package cn.valsania.android.pet.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;

public class LoadingFragment extends DialogFragment {

    private String msg;
    private TextView tipsTextView;
    private int height = 0;
    private int width = 0;

    public LoadingFragment() {
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (tipsTextView != null)
            tipsTextView.setText(msg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.loading_dialog);
        // The user cannot close it with back or an outside tap; it closes only when code dismisses
        // it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.fragment_loading_dialog, container);
        tipsTextView = root.findViewById(R.id.loading_msg);
        tipsTextView.setText(msg);
        return root;
    }

    /**
     * Takes height first, then width; the size is applied at the next onResume and only when both
     * are non-zero, so otherwise the style's default layout stays.
     */
    public void setDialogSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (width != 0 && height != 0) {
            getDialog().getWindow().setLayout(width, height);
        }
    }
}
