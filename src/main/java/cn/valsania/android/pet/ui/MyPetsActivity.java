/*
 * Lists a member's pets in a three-column grid and opens the pet detail page on a tap. The member
 * id from the intent is compared with the logged-in member's id, which decides the title and
 * whether the add and device buttons show. Each onStart fetches the list from the server, replaces
 * petList and refreshes the adapter, which reads petList directly; an empty result switches to the
 * empty view.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 宠物列表：某个会员（"_intent_data_" 会员ID）的宠物，点开进入宠物详情；自己的列表可添加宠物、查看宠物外设。
 */
public class MyPetsActivity extends BaseActivity {
    /**
     * Boxed from the long extra, it is -1 when the extra is missing, and the check below rejects
     * that.
     */
    Long memberId;
    RecyclerView petsView;
    View noneView;
    PetAdapter petAdapter;
    /**
     * Shared by the adapter and the network callback. The callback clears and refills it before
     * notifying, so no stale pets remain.
     */
    private final List<Pet> petList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberId = getIntent().getLongExtra("_intent_data_", -1);
        if (memberId < 1) {
            toast("会员信息错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_my_pets);
        // equals on the boxed value is false when getMemberId returns null, so a visitor who is
        // not logged in gets the TA的宠物 title and no action buttons.
        boolean isMine = memberId.equals(getMemberId());
        initTitleBar().setTitle(isMine ? "我的宠物" : "TA的宠物").setTitleListener(this);

        petsView = findViewById(R.id.my_pets_list);
        noneView = findViewById(R.id.my_pets_none);
        petsView.setLayoutManager(new GridLayoutManager(this, 3));
        petsView.setAdapter(petAdapter = new PetAdapter());

        // Adding pets and the device list are only for the member's own page.
        findViewById(R.id.my_pets_actions).setVisibility(isMine ? View.VISIBLE : View.GONE);
        // The listeners are set even when the action row is hidden; a GONE row cannot be tapped,
        // so they fire only on the member's own page.
        findViewById(R.id.my_pets_add).setOnClickListener(this);
        findViewById(R.id.my_pets_device).setOnClickListener(this);
    }

    /**
     * Reloads on every start, so a pet added or edited meanwhile shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getPets();
    }

    private void getPets() {
        NetUtil.api(WebParams.get("member", "getMyPets").addParam("memberId", memberId),
                new NetDataHandler<Pet>(Pet.class, true) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        // Null data counts as an empty list. petList ends up empty and the empty
                        // view shows, so a member with no pets sees my_pets_none instead of the
                        // grid.
                        List<Pet> pets = (List<Pet>) resp.getData();
                        petList.clear();
                        if (pets != null) petList.addAll(pets);
                        noneView.setVisibility(petList.isEmpty() ? View.VISIBLE : View.GONE);
                        petAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The super call keeps the title bar back button working before the two action ids are
        // checked.
        super.onClick(v);
        if (v.getId() == R.id.my_pets_add) {
            startActivity(new Intent(this, AddPetActivity.class));
        } else if (v.getId() == R.id.my_pets_device) {
            startActivity(new Intent(this, PetDeviceActivity.class));
        }
    }

    class PetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        /**
         * Set on each bind, so a recycled holder opens the pet it currently shows.
         */
        Pet pet;

        public PetHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mine_pet_img);
            titleView = itemView.findViewById(R.id.mine_pet_title);
            itemView.setOnClickListener(this);
        }

        public void init(Pet pet) {
            this.pet = pet;
            // The cover is resolved through NetUtil.getImg before Glide loads it, centre-cropped
            // into the cell.
            Glide.with(MyPetsActivity.this).load(NetUtil.getImg(pet.getCover()))
                    .centerCrop()
                    .into(imageView);
            titleView.setText(pet.getNickname());
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyPetsActivity.this, PetDetailActivity.class);
            // Passes the pet id under the same "_intent_data_" key this page reads its member id
            // from.
            intent.putExtra("_intent_data_", pet.getId());
            startActivity(intent);
        }
    }

    class PetAdapter extends RecyclerView.Adapter<PetHolder> {
        @NonNull
        @Override
        public PetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_pet, parent, false);
            return new PetHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PetHolder holder, int position) {
            holder.init(petList.get(position));
        }

        @Override
        public int getItemCount() {
            return petList.size();
        }
    }
}
