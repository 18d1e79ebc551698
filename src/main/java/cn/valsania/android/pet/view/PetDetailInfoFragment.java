/*
 * Fills labelled text views with the stored pet's fields and the current member's code. setPet
 * must be called before the view is created, because onCreateView reads the pet immediately
 * through initData. If it is not, the first field access fails with a NullPointerException.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Pet;

public class PetDetailInfoFragment extends BaseFragment {
	private Pet pet;
	
	TextView nicknameTxt;
	TextView sexTxt;
	TextView birthdayTxt;
	TextView breedTxt;
	TextView statusTxt;
	TextView ownerTxt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_pet_info, container, false);
	
		// These lookups rely on root having been assigned on the line above.
		nicknameTxt = findViewById(R.id.pet_info_nick);
		sexTxt = findViewById(R.id.pet_info_sex);
		birthdayTxt = findViewById(R.id.pet_info_birthday);
		breedTxt = findViewById(R.id.pet_info_sort);
		statusTxt = findViewById(R.id.pet_info_status);
		ownerTxt = findViewById(R.id.pet_info_owner);
		
		initData();
		return root;
	}

	private void initData(){
		nicknameTxt.setText("昵称：" + pet.getNickname());
		// Only the string "0" shows MM; any other value, including null, shows GG.
		if ("0".equals(pet.getSex())) {
			sexTxt.setText("性别：MM");
		} else {
			sexTxt.setText("性别：GG");
		}
		birthdayTxt.setText("生日：" + pet.getBirthday());
		breedTxt.setText("品种：" + pet.getBreeds());
		statusTxt.setText("状态：" + pet.getStatus());

		// The owner line is built as HTML: the ID is in grey and the trailing label in green.
		// Html.fromHtml turns these font tags into coloured spans.
		String msg = "<font color='#888888'>主人ID：" +
				PetsApp.getInstance().getMember(getActivity()).getCode()+
				"</font>" +
				"<font color='#1ba548'>" +
				"(个人主页）";
		ownerTxt.setText(Html.fromHtml(msg));
	}

	/**
	 * Stores the pet that initData displays; call this before the fragment's view is created.
	 */
	public void setPet(Pet pet){
		this.pet = pet;
	}
}
