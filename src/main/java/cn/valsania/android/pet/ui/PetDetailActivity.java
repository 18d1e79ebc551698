/*
 * Shows one pet, identified by the long id passed as "_intent_data_", with a cover image, a
 * nickname and two tabs that switch between a photo fragment and an info fragment in one
 * container. getPetInfo loads the Pet from the server, and its callback stores it and shows the
 * photo tab, so the header and both fragments depend on that load having finished. Fragments are
 * created once, found again by tag and toggled with show and hide, and currentFragment tracks the
 * visible one. The menu opens the pet editor, the second menu opens a share dialog, and any result
 * from a started activity reloads the pet.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.PetDetailInfoFragment;
import cn.valsania.android.pet.view.PetDetailPhotoFragment;
import cn.valsania.android.pet.view.PetShareDialog;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

public class PetDetailActivity extends BaseActivity {
    /**
     * Boxed, so the -1 comparison below unboxes it. The value -1 marks a missing extra.
     */
    Long petId;
    ImageView imgPetCover;
    TextView txtPetName;
    TabLayout tabLayout;

    private Pet pet;
    private Fragment currentFragment;

    /**
     * The fragment manager finds already-added fragments by these tags, so each fragment is
     * created only once.
     */
    final String infoFragmentTag = "info";
    final String photoFragmentTag = "photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_detail);

        petId = getIntent().getLongExtra("_intent_data_", -1);
        if (petId == -1) {
            toast("宠物信息错误");
            finish();
            return;
        }

        tabLayout = findViewById(R.id.main_tab);
        imgPetCover = findViewById(R.id.pet_cover);
        txtPetName = findViewById(R.id.pet_nickname);

        initTitleBar().setTitle("")
                .setStyle(TitleBar.TitleStyle.transparent)
                .setTitleListener(this)
                .getMenu2().setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the photo tab; every other position shows the info tab.
                if (tab.getPosition() == 0)
                    showPetPhoto();
                else
                    showPetInfo();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        getPetInfo();
    }

    private void showPetPhoto() {
        // The header is set here, so each reload through getPetInfo also refreshes the cover and
        // nickname.
        Glide.with(this).load(NetUtil.getImg(pet.getCover())).centerCrop().into(imgPetCover);
        txtPetName.setText(pet.getNickname());
        final FragmentManager fm = getSupportFragmentManager();

        Fragment photoFragment = fm.findFragmentByTag(photoFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (photoFragment == null) {
            // setPet runs only when the fragment is first created. A fragment found by its tag
            // keeps the pet it was given at that time.
            photoFragment = new PetDetailPhotoFragment();
            ((PetDetailPhotoFragment) photoFragment).setPet(pet);
            transaction.add(R.id.pet_detail_container, photoFragment, photoFragmentTag);
        }
        transaction.show(photoFragment);
        // The previous fragment is hidden only when it is a different one, so selecting the same
        // view again leaves it visible.
        if (currentFragment != null && currentFragment != photoFragment) transaction.hide(currentFragment);
        currentFragment = photoFragment;
        transaction.commit();
    }

    private void showPetInfo() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment infoFragment = fm.findFragmentByTag(infoFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (infoFragment == null) {
            infoFragment = new PetDetailInfoFragment();
            ((PetDetailInfoFragment) infoFragment).setPet(pet);
            transaction.add(R.id.pet_detail_container, infoFragment, infoFragmentTag);
        }
        transaction.show(infoFragment);
        if (currentFragment != null && currentFragment != infoFragment) transaction.hide(currentFragment);
        currentFragment = infoFragment;
        transaction.commit();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        edit();
    }

    @Override
    public void onMenu2Click() {
        super.onMenu2Click();
        showShare();
    }

    private void edit() {
        Intent intent = new Intent(this, EditPetActivity.class);
        // Request code 1. onActivityResult ignores the code and reloads for any result.
        intent.putExtra("_intent_data_", pet.getId());
        intent.putExtra("_intent_model_", "_intent_model_select_");
        startActivityForResult(intent, 1);
    }

    private void showShare() {
        PetShareDialog shareDialog = new PetShareDialog();
        shareDialog.setPet(pet);
        shareDialog.show(getSupportFragmentManager(), "share_dialog");
    }

    private void getPetInfo() {
        WebParams params = WebParams.get("pet", "getPetInfo").addParam("petId", petId);
        new DataHelper("my.pet").setParams(params).getData(new NetDataHandler<Pet>(Pet.class) {
            @Override
            public void callback(String key, Resp resp) {
                // Stored before showing, because showPetPhoto and the fragments read this field.
                pet = (Pet) resp.getData();
                showPetPhoto();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the photo fragment if it has been added, then fetches the pet
        // again. The fetch's callback switches the container back to the photo view.
        Fragment photoFragment = fragmentManager.findFragmentByTag(photoFragmentTag);
        if (photoFragment != null) photoFragment.onActivityResult(requestCode, resultCode, data);
        getPetInfo();
    }
}
