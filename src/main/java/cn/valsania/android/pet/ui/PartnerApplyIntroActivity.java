/*
 * Shows the partner programme text and guards the apply button. The intro is fetched as HTML and
 * rendered into a TextView. At the same time, check loads the member's existing partner record.
 * The apply button stays unclickable until that load finishes, whether it succeeds or fails. A
 * loaded record both blocks a new application and may reveal the approving view.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Partner;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class PartnerApplyIntroActivity extends BaseActivity {
    TextView introTxt, applyBtn;
    /**
     * Null until getMyPartner returns a record. When non-null, tapping apply shows a refusal
     * instead of opening the form.
     */
    Partner partner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_apply_intro);
        initTitleBar().setTitle("城市合伙人计划").setTitleListener(this::onClick);
        introTxt = findViewById(R.id.partner_intro);
        applyBtn = findViewById(R.id.partner_apply);
        applyBtn.setOnClickListener(this);
        getIntrl();
        check();
    }

    public void getIntrl() {
        WebParams params
                = WebParams.get("partner", "getIntro").addParam("memberId", getMemberId());
        new DataHelper("my.doctor").setParams(params).getData(new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                String data = (String) resp.getData();
                // The intro is treated as HTML markup, so the server can send formatted text.
                introTxt.setText(Html.fromHtml(data));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares the view object rather than its id. The title bar clicks also come through here
        // via super.onClick.
        if (v.equals(applyBtn)) {
            if (partner != null) {
                toast("你已经申请合伙人认证，不能再次申请");
            } else {
                Intent intent = new Intent(this, PartnerApplyActivity.class);
                startActivity(intent);
            }
        }
    }

    private void check() {
        if (partner != null) {
            toast("你已经申请合伙人认证，不能再次申请");
            return;
        }
        // Blocks taps while the record is loading, so an apply tap cannot open the form before an
        // existing record is known.
        applyBtn.setClickable(false);
        NetUtil.api(WebParams.get("partner", "getMyPartner").addParam("memberId",
                getMemberId()), new NetDataHandler<Partner>(Partner.class) {
            @Override
            public void callback(String extra, Resp resp) {
                partner = (Partner) resp.getData();
                onGet();
            }

            @Override
            public void onErr(String tag, String msg) {
                super.onErr(tag, msg);
                // Re-enables the button even on failure. With partner still null, the user can
                // then open the form.
                onGet();
            }
        });
    }

    private void onGet() {
        applyBtn.setClickable(true);
        if (partner != null) {
            String status = partner.getStatus();
            // The approving view is shown only when the status string equals the name of
            // ApproveStatus.pass. Any other status, or null, leaves it as laid out.
            if (ApproveStatus.pass.name().equals(status)) {
                findViewById(R.id.partner_approving).setVisibility(View.VISIBLE);
            }
        }
    }
}
