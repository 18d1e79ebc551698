/*
 * Edits the logged-in member's profile: avatar, nickname, phone, sex, birthday, city, signature
 * and default shipping address. The form is first filled from the cached member; getMyInfo then
 * replaces member with the server copy, saves it app-wide and fills the form again, while
 * getDefAddress fills in the shipping address. Changing the phone reveals an SMS code block whose
 * send button is guarded by a one-second Timer countdown. Saving uploads a newly picked avatar
 * first and passes the returned value to submit; without a new avatar, submit runs directly.
 * Picker screens return through onActivityResult, keyed by request code.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Address;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MyInfoActivity extends BaseActivity {

	ImageView coverImage;
	EditText nicknameTxt;
	EditText phoneEdt;
	RadioButton sexM;
	RadioButton sexW;
	EditText smsEdt;
	EditText birthDay;
	TextView myAuthTxt;
	TextView shAddressTxt;
	TextView smsTxt;
	EditText sign;
	View smsContainer;
	Address shAddress;

	TextView addressEdit;
	Area selectArea;

	/**
	 * Request codes that tell picker results apart in onActivityResult; the city picker uses the
	 * literal 10003.
	 */
	private int req_code_cover = 100;
	private int req_code_shaddr = 102;
	/**
	 * Result code set on back press so the calling screen can detect a return from this editor.
	 */
	public static final int intent_req_editinfo = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		member = PetsApp.getInstance().getMember(this);
		initTitleBar()
				.setStyle(TitleBar.TitleStyle.transparent)
				.isShowMenu(true).setMenuName("保存").setTitleListener(this)
				.setTitle("我的信息");

		coverImage = findViewById(R.id.myinfo_cover);
		nicknameTxt = findViewById(R.id.myinfo_nickname);
		phoneEdt = findViewById(R.id.myinfo_phone);
		sexM = findViewById(R.id.myinfo_sex_m);
		sexW = findViewById(R.id.myinfo_sex_w);
		birthDay = findViewById(R.id.myinfo_birthday);
		addressEdit = findViewById(R.id.myinfo_address);
		shAddressTxt = findViewById(R.id.myinfo_shaddress);
		smsTxt = findViewById(R.id.myinfo_getcode);
		smsEdt = findViewById(R.id.myinfo_smscode);
		myAuthTxt = findViewById(R.id.myinfo_idauth);
		smsContainer = findViewById(R.id.sms_container);
		sign = findViewById(R.id.myinfo_sign);

		myAuthTxt.setOnClickListener(this);
		shAddressTxt.setOnClickListener(this);

		findViewById(R.id.myinfo_exit).setOnClickListener(this::onClick);
		coverImage.setOnClickListener(this::onClick);
		addressEdit.setOnClickListener(this::onClick);
		smsContainer.setVisibility(View.GONE);


		// When the field loses focus, the SMS block appears if the number differs from the stored
		// one, and hides again if the stored number is typed back.
		phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = phoneEdt.getText().toString();
				if(!hasFocus) {
					if(member.getPhone().equals(phone)) {
						smsContainer.setVisibility(View.GONE);
					} else {
						smsContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		initData();
		getDefAddress();
		getMyInfo();
	}

	private void initData() {
		if (Mc.notBlank(member.getCover())) {
			RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(200, 200);
			Glide.with(this).load(NetUtil.getImg(member.getCover())).apply(options).into(coverImage);
		}
		phoneEdt.setText(member.getPhone());
		birthDay.setText(member.getBirthday());
		sign.setText(member.getMotto());
		nicknameTxt.setText(member.getNikename());
		addressEdit.setText(member.getAddress());

		// Sex "0" checks the female button, and any other value, including null, checks male;
		// submit maps these back to 0 and 1.
		if ("0".equals(member.getSex())) {
			sexW.setChecked(true);
		} else {
			sexM.setChecked(true);
		}
	}

	private void getCode() {
		String phone = phoneEdt.getText().toString();
		if(TextUtils.isEmpty(phone)) {
			toast("请输入手机号");
			return;
		}

		// Only one countdown runs at a time: a second call while counting reuses the running
		// timer, which fires immediately and then every 1000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateTime();
				}
			},0L,1000L);
		}

		// The send button is detached until the countdown finishes and reattaches it, which blocks
		// repeated requests.
		smsTxt.setOnClickListener(null);

		WebParams params = WebParams.get("common", "getSms");
		params.addParam("phone", phone);
		NetUtil.api(params, new NetDataHandler(String.class) {
			@Override
			public void callback(String url, Resp resp) {
				toast("验证码发送成功");
			}
		});
	}

	private Timer timer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void updateTime() {
		// The Timer ticks on a background thread, so label and listener changes are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				smsTxt.setText("获取验证码（"+ counter +"）");
				// Post-decrement means the label counts 60 down to 0, one step per second. The
				// tick that reaches 0 resets counter to 60, restores the plain label and the
				// clickable button, and drops the timer so the next getCode builds a new one.
				if (counter-- == 0) {
					counter = 60;
					smsTxt.setText("获取验证码");
					smsTxt.setOnClickListener(MyInfoActivity.this::onClick);
					timer.cancel();
					timer = null;
				}
			}
		});
	}

	int counter = 60;

	private void getDefAddress() {
		WebParams params = WebParams.get("member", "getMyDefAddres");
		params.addParam("memberId", getMemberId());
		NetUtil.api(params, new NetDataHandler<Address>(Address.class) {
			@Override
			public void callback(String url, Resp resp) {
				shAddress = (Address) resp.getData();
				if(shAddress!=null) {
					shAddressTxt.setText(shAddress.toString());
				}
			}
		});
	}

	private void getMyInfo() {
		WebParams params = WebParams.get("member", "getMyInfo");
		params.addParam("memberId", getMemberId());
		NetUtil.api(params, new NetDataHandler<Member>(Member.class) {
			@Override
			public void callback(String url, Resp resp) {
				// The server copy replaces the cached member and the form is refilled, overwriting
				// anything typed before the response arrived.
				member = (Member) resp.getData();
				PetsApp.getInstance().setMember(member);
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.myinfo_exit) {
			PetsApp.getInstance().exitApp();
		} else if (v.getId() == R.id.myinfo_getcode) {
			getCode();
		} else if (v.getId() == R.id.myinfo_shaddress) {
			Intent intent = new Intent(MyInfoActivity.this, MyAddressActivity.class);
			intent.putExtra("_intent_model_", "_intent_model_select_");
			startActivityForResult(intent, req_code_shaddr);
		} else if (v.getId() == R.id.myinfo_address) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			startActivityForResult(intent, 10003);
		} else if (v.getId() == R.id.myinfo_cover) {
			// 选择头像
			pickImage(req_code_cover);
		} else if (v.getId() == R.id.myinfo_idauth) {  // 身份认证
			Intent intent = new Intent(this, MemberApproveActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onMenuClick() {
		super.onMenuClick();
		// coverPath is set only after an image is picked; its upload must finish first so that
		// submit can include the returned cover value.
		if (coverPath != null) {
			uploadCover();
		} else {
			submit(null);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(intent_req_editinfo);
		super.onBackPressed();
	}

	String coverPath;

	public void submit(final String cover) {
		String nickname = nicknameTxt.getText().toString();
		String phone = phoneEdt.getText().toString();
		int sex = sexM.isChecked() ? 1 : 0;
		String code = smsEdt.getText().toString();

		// 验证码验证
		if(!member.getPhone().equals(phone)) {
			if(TextUtils.isEmpty(code)) {
				toast("请输入验证码");
				return;
			}
		}

		// 昵称
		if(TextUtils.isEmpty(nickname)) {
			toast("请设置昵称");
			return;
		}

		// 生日
		String birth = birthDay.getText().toString();
		// 签名
		String signTxt = sign.getText().toString();

		String address = addressEdit.getText().toString();
		WebParams params = WebParams.get("member", "updateMyInfo")
				.addParam("memberId", PetsApp.getInstance().getMemberId());
		params.addParam("nickname", nickname)
				.addParam("birthday", birth)
				.addParam("sex", sex)
				.addParam("phone", phone);

		params.addParam("address", address)
				.addParam("sign", signTxt)
				.addParam("sms", code);

		// The city code is sent only when a city was picked on this screen; otherwise only the
		// address text goes.
		if(selectArea!=null) {
			params.addParam("addrId", selectArea.getCodeCity());
		}

		if (!TextUtils.isEmpty(cover)) {
			params.addParam("cover", cover);
		}

		// The shipping address id comes from the loaded default or from an address picked here.
		if(this.shAddress!=null) {
			params.addParam("shAddress", shAddress.getId());
		}

		NetUtil.api(params, new NetDataHandler<Member>(Member.class) {
			@Override
			public void callback(String url, Resp resp) {
				Member m = (Member) resp.getData();
				// The saved member replaces the app-wide copy.
				PetsApp.getInstance().setMember(m);

				toast("资料已保存");
			}
		});
	}

	public void uploadCover() {
		WebParams params = WebParams.get("common", "upload");
		params.addParam("linkId", PetsApp.getInstance().getMemberId());
		params.addParam("type", "member");
		NetUtil.upload(params, new File(coverPath), new NetDataHandler<String>(String.class) {
			@Override
			public void callback(String url, Resp resp) {
				// The upload result is the stored cover value, which submit adds as "cover".
				String cover = (String) resp.getData();
				submit(cover);
			}
		});
	}

	private Member member;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == req_code_cover) {
			if (data != null) {
				// The callback keeps the picked image path so that the next save uploads it.
				onGetCover(coverImage, data, path -> this.coverPath = path);
			}
		} else if (requestCode == req_code_shaddr && data != null) {
			// The address picker returns its choice under "_address_select_"; if that extra is
			// missing, the value is null and setShAddress leaves the label unchanged.
			shAddress = (Address) data.getSerializableExtra("_address_select_");
			setShAddress(shAddress);
		} else if (requestCode == 10003 && data != null && data.hasExtra("_city_select_")) {
			selectArea = (Area) data.getSerializableExtra("_city_select_");
			addressEdit.setText(selectArea.getCityName());
		}
	}

	/**
	 * A null address leaves the current label text unchanged.
	 */
	private final void setShAddress(Address data) {
		if (data != null) {
			shAddressTxt.setText(data.toString());
		}
	}
}
