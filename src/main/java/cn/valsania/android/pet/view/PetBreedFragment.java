/*
 * Shows a breed choice screen and hands the tapped category back to the host AddPetActivity.
 * Listeners are attached in onStart. onClick casts the host activity, so this fragment must be
 * attached to an AddPetActivity.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.AddPetActivity;

/**  
 * 品种选择
 */
public class PetBreedFragment extends BaseFragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_pet_breed, container, false);
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start; setting a listener again replaces the previous one.
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.pet_breed_gou).setOnClickListener(this);	//狗狗
		findViewById(R.id.pet_breed_pet).setOnClickListener(this);	//小宠
		findViewById(R.id.pet_breed_mao).setOnClickListener(this);	//猫咪
	}

	@Override
	public void onClick(View v) {
		// The cast throws ClassCastException if the hosting activity is anything other than
		// AddPetActivity.
		AddPetActivity parentActivity = (AddPetActivity) getActivity();
		switch (v.getId()) {
			case R.id.pet_breed_gou:
				parentActivity.setBreed("狗狗");
				break;
			case R.id.pet_breed_mao:
				parentActivity.setBreed("猫咪");
				break;
			case R.id.pet_breed_pet:
				parentActivity.setBreed("小宠");
				break;
			// The back button closes this fragment through the host without setting a breed.
			case R.id.titlebar_back:
				parentActivity.hideFragment();
				break;
		}
	}
}
