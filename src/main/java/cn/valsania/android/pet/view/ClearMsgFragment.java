/*
 * Asks the user to confirm clearing all messages. OK sends a message/clearMessage request with
 * type "all" and calls the optional StartClear hook right away. When the server answers, it shows
 * a toast and closes itself. Cancel just dismisses.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class ClearMsgFragment extends DialogFragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.dialog_clear_msg,container,false);
        cancelBtn=root.findViewById(R.id.clear_msg_cancel);
        okBtn=root.findViewById(R.id.clear_msg_ok);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        return root;
    }
    TextView cancelBtn;
    TextView okBtn;
    /**
     * Optional hook set by the host and told when clearing starts.
     */
    private  StartClear startClear;
    public void setStartClear(StartClear startClear){
        this.startClear=startClear;
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.clear_msg_ok){
              // The request is asynchronous, so the hook below fires before the server has
              // answered, not after it confirms.
              clearMessages();
              if(startClear!=null)
                  startClear.clear();
        }
            else if(v.getId()==R.id.clear_msg_cancel){
            dismiss();
        }
    }
    private void clearMessages(){
      WebParams params=WebParams.get("message","clearMessage").addParam("type","all");
      // The dialog stays open until this reply arrives, and only then closes.
      NetUtil.api(params, new NetDataHandler(String.class) {
          @Override
          public void callback(String msg, Resp resp) {
              Toast.makeText(ClearMsgFragment.this.getContext(),"已清理全部未读消息",Toast.LENGTH_SHORT).show();
              ClearMsgFragment.this.dismiss();
          }
      });
    }
    public static interface StartClear{
        void clear();
    }
}
