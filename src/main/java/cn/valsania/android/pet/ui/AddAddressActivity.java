/*
 * Address form that works in add or edit mode, chosen by whether "_intent_data_" carries an
 * Address. The area row opens AreaSelectActivity and shows the picked area. On submit, the area
 * text and the typed detail are joined into one address string, checked, and sent to addAddress or
 * updateAddress. The title-bar menu deletes after confirmation. Every successful call simply
 * finishes the screen.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Address;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.AlertFragment;

/**
 * 新增/编辑收货地址。编辑时 "_intent_data_" 带上原地址，可保存修改或删除。
 */
public class AddAddressActivity extends BaseActivity {
    /**
     * Form inputs, bound in onCreate.
     */
    EditText usernameEdt, phoneEdt, detailEdt;
    TextView areaTxt;
    CheckBox defBox;
    /**
     * Null when adding a new address.
     */
    Address address;
    /**
     * Request code for the area picker; onActivityResult matches only this code.
     */
    private final int req_area = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        address = (Address) getIntent().getSerializableExtra("_intent_data_");
        // Title and menu label both depend on the mode; in add mode the menu name is an empty
        // string.
        initTitleBar().setTitle(address == null ? "新增收货地址" : "编辑收货地址")
                .setMenuName(address == null ? "" : "删除")
                .setTitleListener(this);

        usernameEdt = findViewById(R.id.add_address_username);
        phoneEdt = findViewById(R.id.add_address_phone);
        areaTxt = findViewById(R.id.add_address_area);
        detailEdt = findViewById(R.id.add_address_detail);
        defBox = findViewById(R.id.add_address_def);
        areaTxt.setOnClickListener(this);
        findViewById(R.id.add_address_submit).setOnClickListener(this);

        if (address != null) {
            // The stored address is one line, so it goes back into the detail box as a whole.
            usernameEdt.setText(address.getUsername());
            phoneEdt.setText(address.getPhone());
            detailEdt.setText(address.getAddress());
            // isIsdef sets the checkbox, so saving an edit without touching it keeps the address's
            // default flag.
            defBox.setChecked(address.isIsdef());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_address_area) {
            // The chosen Area comes back through onActivityResult with req_area.
            startActivityForResult(new Intent(this, AreaSelectActivity.class), req_area);
        } else if (v.getId() == R.id.add_address_submit) {
            submit();
        }
    }

    private void submit() {
        // Trimmed so that input made only of spaces counts as empty.
        String username = usernameEdt.getText().toString().trim();
        String phone = phoneEdt.getText().toString().trim();
        // The picked area comes first, then what was typed, e.g. "A省B市C区" + "1号楼".
        String detail = areaTxt.getText().toString() + detailEdt.getText().toString().trim();
        // detail already holds the area text, so a picked area with an empty detail box still
        // gives a non-empty detail; for example "A省B市C区" plus "" passes this check.
        if (Mc.isBlank(username, phone, detail)) {
            toast("请填写收货人、手机号和详细地址");
            return;
        }
        // Runs only after the blank check, so an empty phone gets the first message, not this one.
        if (!Mc.isPhone(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        // A new address is added; an edited one is updated under its id.
        WebParams params = address == null ? WebParams.get("member", "addAddress")
                : WebParams.get("member", "updateAddress").addParam("addressId", address.getId());
        // Both endpoints take the same fields; isdef goes as the checkbox's boolean.
        params.addParam("memberId", getMemberId())
                .addParam("username", username)
                .addParam("phone", phone)
                .addParam("address", detail)
                .addParam("isdef", defBox.isChecked());
        // The reply is parsed as an Address, but the callback does not read it; failures fall to
        // NetDataHandler's own error handling.
        NetUtil.api(params, new NetDataHandler<Address>(Address.class) {
            @Override
            public void callback(String msg, Resp resp) {
                toast("地址已保存");
                // The list screen reloads its addresses in onStart.
                finish();
            }
        });
    }

    /**
     * The menu ("删除") is only named when editing.
     */
    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // Guards add mode, where there is no id to delete.
        if (address == null) return;
        // The delete request is sent only from the dialog's OK action, using the id of the address
        // being edited.
        new AlertFragment().setTitle("删除地址").setMsg("确定要删除这个收货地址吗？")
                .setOnOk(() -> NetUtil.api(WebParams.get("member", "delAddress")
                                .addParam("memberId", getMemberId())
                                .addParam("addressId", address.getId()),
                        new NetDataHandler<String>(String.class) {
                            @Override
                            public void callback(String msg, Resp resp) {
                                toast("地址已删除");
                                finish();
                            }
                        }))
                .show(getSupportFragmentManager(), "address_delete");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a result counts whenever data is present, and a cancel that
        // returns no data changes nothing.
        if (requestCode == req_area && data != null) {
            Area area = (Area) data.getSerializableExtra("_intent_data_");
            if (area != null) {
                // Replaces any earlier area; the next submit puts this text in front of the
                // detail.
                areaTxt.setText(area.getAddress());
            }
        }
    }
}
