/*
 * Lets the user pick a pet status from radio buttons under a title bar without a menu. Listeners
 * are attached in onStart once the view exists; each tap passes the button's label to the host
 * activity, and the picker stays open until the back button asks the host to hide it.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.AddPetActivity;

/**
 * 状态选择: each tap sets the pet's status on the host and leaves the picker open; back closes it.
 */
public class PetStatusFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The five status buttons that receive the click listener in onStart.
	 */
	int[] statusIds = {R.id.pet_status_0, R.id.pet_status_1, R.id.pet_status_2,
			R.id.pet_status_3, R.id.pet_status_4};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in root so the findViewById calls in this class can search it.
		root = inflater.inflate(R.layout.fragment_pet_status, container, false);
		new TitleBar(findViewById(R.id.titlebar)).setTitle("宠物状态").isShowMenu(false);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		for (int id : statusIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// the host must be AddPetActivity (or EditPetActivity)
		AddPetActivity parentActivity = (AddPetActivity) getActivity();
		if (v.getId() == R.id.titlebar_back) {
			parentActivity.hideFragment();
		} else if (v instanceof RadioButton) {
			// The host receives the button's shown label text, not an index into statusIds.
			parentActivity.setStatus(((RadioButton) v).getText().toString());
		}
	}
}
