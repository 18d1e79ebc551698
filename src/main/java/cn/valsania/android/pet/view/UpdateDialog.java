/*
 * Shows a dialog the user cannot dismiss by tapping outside or pressing back. It offers an app
 * update. On OK it downloads the APK into the app's external "APK" folder, shows the progress, and
 * starts installing once the progress reaches 100. setVersion must be called before OK is pressed,
 * because the file name comes from version.getCode(). onActivityResult retries the install for
 * InstallUtil.UNKNOWN_CODE, using the InstallUtil created when the download finished.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Version;
import cn.valsania.android.pet.util.DownloadDataHandler;
import cn.valsania.android.pet.util.InstallUtil;
import cn.valsania.android.pet.util.NetUtil;

import java.io.File;
import java.io.IOException;

public class UpdateDialog extends DialogFragment implements View.OnClickListener{

    TextView progressTxt;
    View cancelBtn, okBtn;

    private Version version;
    public void setVersion(Version v){
        this.version = v;
    }

    private String msg;
    public void setMsg(String msg){
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme with no title area, before the view is created.
        setStyle(STYLE_NO_TITLE,R.style.loading_dialog);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_update, container);
        this.progressTxt = view.findViewById(R.id.donate_money);
        this.cancelBtn = view.findViewById(R.id.donate_btn_cancel);
        this.okBtn = view.findViewById(R.id.donate_btn_ok);
        // this::onClick routes both buttons to the same handler, which tells them apart by
        // identity.
        this.cancelBtn.setOnClickListener(this::onClick);
        this.okBtn.setOnClickListener(this::onClick);
        return view;
    }


    @Override
    public void onClick(View v) {
        if (v == this.cancelBtn) {
            this.dismiss();
        } else if (v == this.okBtn) {
            this.download();
        }
    }

    private void download() {
        try {
            File externalFilesDir = getActivity().getExternalFilesDir("APK");
            File apkfile = new File(externalFilesDir, version.getCode() + ".apk");
            // Removes any earlier file of the same version so the download writes into a new,
            // empty file.
            if (apkfile.exists()) {
                apkfile.delete();
            }
            apkfile.createNewFile();
            // Disable the button while the download is running
            okBtn.setOnClickListener(null);
            NetUtil.update(null, apkfile, new DownloadDataHandler() {
                @Override
                public void callback(Float progress) {
                    // Example: progress 42.5 is shown as "42.50%".
                    progressTxt.setText("正在下载中,已完成："+String.format("%.2f%%", progress));
                    // Progress is compared exactly with 100, so the install starts only when the
                    // handler reports exactly 100.0.
                    if(100 == progress){
                        // Turns the button back on so the user can start the download again after
                        // it finishes.
                        okBtn.setOnClickListener(UpdateDialog.this::onClick);
                        progressTxt.setText("等待安装...");
                        // Kept in a field so onActivityResult can call install again.
                        mInstallUtil = new InstallUtil(getActivity(), apkfile.getAbsolutePath());
                        mInstallUtil.install();
                    }
                }

                @Override
                public void onErr(String code, String msg) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    // Turns the button back on after an error so the user can retry.
                    okBtn.setOnClickListener(UpdateDialog.this::onClick);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            okBtn.setOnClickListener(UpdateDialog.this::onClick);
            Toast.makeText(getContext(), "文件下载失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Null until a download reaches 100.
     */
    private InstallUtil mInstallUtil;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls install again for the request code InstallUtil defines, reusing the InstallUtil
        // created when the download finished.
        if (requestCode == InstallUtil.UNKNOWN_CODE) {
            mInstallUtil.install();
        }
    }
}
