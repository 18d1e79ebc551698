/*
 * Builds the signed-in member's profile screen: the profile header, a horizontal strip of pets,
 * skill tags and a tabbed list of the member's dynamics. onCreateView inflates and wires the
 * views, then caches the member from PetsApp; onStart fires three loads (member info, pets,
 * current tab's dynamics), and each network callback fills the already-wired views. Clicks open
 * other screens, some only after a server check. A chosen skill-tag list comes back through
 * onActivityResult, is drawn, saved and then reloaded. The member field, the pets list and the
 * currently shown child fragment are the state the methods share.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.helper.ISys;
import cn.valsania.android.pet.helper.McStatus;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.ui.AboutActivity;
import cn.valsania.android.pet.ui.AddPetActivity;
import cn.valsania.android.pet.ui.DoctorApplyActivity;
import cn.valsania.android.pet.ui.DoctorInfoActivity;
import cn.valsania.android.pet.ui.MyAccountActivity;
import cn.valsania.android.pet.ui.MyDoctorActivity;
import cn.valsania.android.pet.ui.MyInfoActivity;
import cn.valsania.android.pet.ui.MyOrderActivity;
import cn.valsania.android.pet.ui.MyPetsActivity;
import cn.valsania.android.pet.ui.MyShopActivity;
import cn.valsania.android.pet.ui.PartnerApplyIntroActivity;
import cn.valsania.android.pet.ui.ShopApplyIntroActivity;
import cn.valsania.android.pet.ui.SkillTagActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.List;

/**
 * Registered as the click listener of most header and menu views and as the listener of the
 * dynamics tab bar.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        TabLayout.OnTabSelectedListener {
    TextView userName, userInfo, userAddress, editInfo;
    TextView followNum, fansNum, friendNum, petMore;
    TextView myOrders, myAccount, myShop, myDoctor;
    TextView orderNumTxt;
    /**
     * The child dynamics fragment now on screen; getMyDynamic hides it when a different one is
     * shown.
     */
    Fragment currentFragment;
    TabLayout mineTab;
    ViewGroup dynamicContainer;

    /**
     * Read from the app cache, not from the server: getMemberInfo's answer is drawn but never
     * stored here. The order button, checkDoctor and toPetList all read their shop id or member id
     * from this cached copy.
     */
    Member member;

    ImageView memberCover;
    RecyclerView petContainer;
    LinearLayout skillContainer;
    /**
     * Starts as an empty list and is replaced only by a non-null getPetList answer.
     */
    List<Pet> pets = Collections.emptyList();

    View petsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView, whose lookups need the inflated layout.
        root = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();

        // Read after initView, so the cached member is ready before any click or onStart load
        // needs it.
        member = PetsApp.getInstance().getMember(getActivity());
        return root;
    }

    public void initView() {
        petsView = findViewById(R.id.mine_pets_list);
        dynamicContainer = findViewById(R.id.mine_dynamic_container);
        orderNumTxt = findViewById(R.id.mine_orders_num);
        // Hidden from the start; nothing here shows it again.
        orderNumTxt.setVisibility(View.GONE);
        followNum = findViewById(R.id.mine_focus_num);
        fansNum = findViewById(R.id.mine_fans_num);
        friendNum = findViewById(R.id.mine_friends_num);
        petContainer = findViewById(R.id.mine_pets_cover);

        // A horizontal manager so pet covers sit side by side in one scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        petContainer.setLayoutManager(manager);

        editInfo = findViewById(R.id.mine_edit_info);
        editInfo.setOnClickListener(this);
        findViewById(R.id.mine_setting).setOnClickListener(this);
        findViewById(R.id.mine_pets_add).setOnClickListener(this);
        findViewById(R.id.jnbq_line_title).setOnClickListener(this);
        myOrders = findViewById(R.id.mine_orders);
        myAccount = findViewById(R.id.mine_account);
        myShop = findViewById(R.id.mine_shops);
        myDoctor = findViewById(R.id.mine_wz);

        // The method reference routes these clicks to the same onClick dispatch as passing this.
        myOrders.setOnClickListener(this::onClick);
        myAccount.setOnClickListener(this::onClick);
        myShop.setOnClickListener(this::onClick);
        myDoctor.setOnClickListener(this::onClick);

        skillContainer = findViewById(R.id.jnbq_line_content);
        skillContainer.setOnClickListener(this::onClick);

        findViewById(R.id.mine_join_partner).setOnClickListener(this);
        findViewById(R.id.mine_doctor).setOnClickListener(this);

        petMore = findViewById(R.id.mine_pets_more);
        petMore.setOnClickListener(this);

        memberCover = findViewById(R.id.mine_member_cover);
        userName = findViewById(R.id.mine_member_name);
        userInfo = findViewById(R.id.mine_member_sex);
        userAddress = findViewById(R.id.mine_member_address);

        mineTab = findViewById(R.id.mine_tab);
        // Adding the listener does not fire for the tab already selected, which is why onStart
        // calls onTabSelected itself.
        mineTab.addOnTabSelectedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from any launched activity reloads the profile, pets
        // and the dynamics list of the selected tab.
        getMemberInfo();
        getPetList();
        // Shows the current tab's list without waiting for a user tap.
        onTabSelected(mineTab.getTabAt(mineTab.getSelectedTabPosition()));
    }

    // Shows the dynamic list of the given type, reusing the child fragment cached under its tag
    private void getMyDynamic(String type) {
        FragmentManager manager = getChildFragmentManager();
        // One cached child per type, for example "my.dynamic.zan" for the second tab.
        String tag = "my.dynamic." + type;
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the first visit to a type creates and adds its list with that type's request
        // parameters; later visits reuse the fragment found by tag. Example: tab 0 adds "last",
        // tab 1 adds "zan" and hides "last", and going back to tab 0 shows the cached "last" and
        // hides "zan".
        if (fragment == null) {
            fragment = new DynamicListFragment();
            ((DynamicListFragment) fragment).setWebParams(WebParams.get("dynamic", "getMyDynamics")
                    .addParam("type", type).addParam("memberId", PetsApp.getInstance().getMemberId()));
            transaction.add(R.id.mine_dynamic_container, fragment, tag);
        }

        transaction.show(fragment);

        // The equals check keeps a re-selected tab, or the same tab shown again on onStart, from
        // hiding the fragment just shown.
        if (currentFragment != null && !currentFragment.equals(fragment)) {
            transaction.hide(currentFragment);
        }
        transaction.commit();
        // Recorded at once, although the transaction is applied after commit returns.
        currentFragment = fragment;
    }

    private void getMemberInfo() {
        NetUtil.api(WebParams.get("member", "getMemberInfo")
                        .addParam("memberId", PetsApp.getInstance().getMemberId()),
                new NetDataHandler<Member>(Member.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        // This local shadows the field, so the cached member stays as it was.
                        Member member = (Member) resp.getData();
                        initMemberInfo(member);
                    }
                });
    }

    private void initMemberInfo(Member member) {

        StringBuffer buffer = new StringBuffer();

        // Only "1" counts as male; any other value, null included, shows the female text and icon.
        if ("1".equals(member.getSex())) {
            buffer.append("男");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_m), null, null, null);
        } else {
            buffer.append("女");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_w), null, null, null);
        }

        // Crops the avatar to a circle and requests it at 300 by 150 pixels.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);

        Glide.with(getContext()).load(NetUtil.getImg(member.getCover())).apply(options).into(memberCover);


        // Example: sex "1", age 3 and code 1024 give "男      3岁      ID:1024".
        buffer.append("      ").append(member.getAge()).append("岁").append("      ID:").append(member.getCode());
        userInfo.setText(buffer.toString());
        friendNum.setText(String.valueOf(member.getFriendNum()));
        fansNum.setText(String.valueOf(member.getFansNum()));
        followNum.setText(String.valueOf(member.getFollowNum()));
        userName.setText(member.getNikename());
        userAddress.setText(member.getAddress());
        // Redraws the tag row from the server's list, replacing any tags drawn before.
        initSkill(member.getTagList());
    }


    private void getPetList() {
        NetUtil.api(WebParams.get("member", "getMyPets")
                        .addParam("memberId", PetsApp.getInstance().getMemberId()),
                new NetDataHandler<Pet>(Pet.class, true) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        List<Pet> pets = (List<Pet>) resp.getData();
                        // A null answer shows the empty placeholder and keeps the previous pets
                        // list in the field.
                        if (pets != null) {
                            MineFragment.this.pets = (List<Pet>) resp.getData();
                            initPatsInfo();
                        } else {
                            setNoPet();
                        }

                    }
                });
    }

    /**
     * An empty list also falls to the placeholder, so the placeholder shows for both null and
     * empty answers.
     */
    private void initPatsInfo() {
        if (pets == null || pets.isEmpty()) {
            setNoPet();
        } else {
            findViewById(R.id.mine_pets_none).setVisibility(View.GONE);
            findViewById(R.id.mine_pets_list).setVisibility(View.VISIBLE);
            // Each load builds a new adapter over the whole list instead of updating the old one.
            petContainer.setAdapter(new PetAdapter(pets));
        }

    }

    private void setNoPet() {
        findViewById(R.id.mine_pets_none).setVisibility(View.VISIBLE);
        findViewById(R.id.mine_pets_list).setVisibility(View.GONE);
    }

    /**
     * Binds each pet to a cover-and-name item in the horizontal strip.
     */
    class PetAdapter extends RecyclerView.Adapter<PetViewHolder> {
        private List<Pet> dataList;

        private PetAdapter(List<Pet> dataList) {
            this.dataList = dataList;
        }

        @Override
        public PetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_pet, parent, false);
            return new PetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PetViewHolder holder, int position) {
            holder.init(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it follows list order rather than the pet's
            // identity.
            return position;
        }
    }

    /**
     * Draws one pet item; as an inner class it also rewrites the fragment's shared "more" link.
     */
    class PetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        Pet pet;

        public PetViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mine_pet_img);
            titleView = itemView.findViewById(R.id.mine_pet_title);
            itemView.setOnClickListener(this);
        }

        public void init(Pet data) {
            this.pet = data;

            // Identity comparison against the Pet.noPet instance; only that exact object gets the
            // placeholder.
            if (pet == Pet.noPet) {
                Glide.with(getActivity()).load(R.drawable.mine_no_pet)
                        .into(imageView);
                titleView.setText("暂无宠物");
                // Every bind rewrites the one shared petMore text and listener, so the item bound
                // last decides where the link goes. Each bind also replaces the listener set in
                // initView.
                petMore.setText("添加我的宠物>");
                petMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The no-pet link opens pet creation instead of the pet list.
                        startActivity(new Intent(getContext(), AddPetActivity.class));
                    }
                });
            } else {
                Glide.with(getActivity()).load(NetUtil.getImg(this.pet.getCover()))
                        .centerCrop()
                        .into(imageView);

                titleView.setText(this.pet.getNickname());
                petMore.setText("进入我的宠物>");

                petMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toPetList();
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
        }
    }


    @Override
    public void onClick(View view) {
        // Both the tag title and the tag content open the picker with intent_req_skilltag, whose
        // result is handled in onActivityResult.
        if (view.getId() == R.id.jnbq_line_content) {
            // The result comes back to onActivityResult under intent_req_skilltag.
            startActivityForResult(new Intent(getContext(), SkillTagActivity.class), ISys.intent_req_skilltag);
        } else if (view.getId() == R.id.mine_setting) {
            startActivity(new Intent(getContext(), AboutActivity.class));
        } else if (view.getId() == R.id.jnbq_line_title) {
            startActivityForResult(new Intent(getContext(), SkillTagActivity.class), ISys.intent_req_skilltag);
        } else if (view.getId() == R.id.mine_pets_add) {
            startActivity(new Intent(getContext(), AddPetActivity.class));
        } else if (view.getId() == R.id.mine_edit_info) {
            // Returns under intent_req_myinfo; onActivityResult then redraws the header from the
            // app cache.
            startActivityForResult(new Intent(getContext(), MyInfoActivity.class), ISys.intent_req_myinfo);
        } else if (view.getId() == R.id.mine_join_partner) {
            checkPartner();
        } else if (view.getId() == R.id.mine_doctor) {
            checkDoctor();
        } else if (view.getId() == R.id.mine_orders) {

            // Decided by the cached member's shop id: a member with a shop gets the shop screen
            // opened with extra 2, and anyone else gets the plain order list.
            if (member.getShopId() != null) {
                Intent intent = new Intent(getContext(), MyShopActivity.class);
                intent.putExtra("_intent_data_", 2);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), MyOrderActivity.class));
            }

        } else if (view.getId() == R.id.mine_account) {
            startActivity(new Intent(getContext(), MyAccountActivity.class));

        } else if (view.getId() == R.id.mine_shops) {
            checkSeller();
        } else if (view.getId() == R.id.mine_wz) {
            startActivity(new Intent(getContext(), MyDoctorActivity.class));
        } else if (view.getId() == R.id.mine_pets_more) {
            // Reached only while initView's listener is still set; binding a pet item replaces it.
            toPetList();
        }
    }

    /**
     * The partner intro opens only after the base-info request calls back.
     */
    private void checkPartner() {
        NetUtil.api(WebParams.get("member", "getBaseInfo"),
                new NetDataHandler(Member.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        Member member = (Member) resp.getData();
                        Intent intent = new Intent(getContext(), PartnerApplyIntroActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Unlike the order button, this reads the shop id from a fresh server answer, so a shop opened
     * since the cache was filled is seen here.
     */
    private void checkSeller() {
        NetUtil.api(WebParams.get("member", "getBaseInfo"),
                new NetDataHandler(Member.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        Member member = (Member) resp.getData();
                        // A null shop id sends the member to the shop application intro; any shop
                        // id opens the shop screen.
                        if (member.getShopId() == null) {
                            Intent intent = new Intent(getContext(), ShopApplyIntroActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), MyShopActivity.class);
                            startActivity(intent);
                        }

                    }
                });
    }

    private void checkDoctor() {
        // The request is keyed by the cached member's id.
        NetUtil.api(WebParams.get("doctor", "getMyDoctor")
                        .addParam("memberId", member.getId()),
                new NetDataHandler(Doctor.class) {
                    @Override
                    public void callback(String msg, Resp resp) {

                        Doctor doctor = (Doctor) resp.getData();
                        // No doctor record at all means the member has never applied, so the
                        // application screen opens.
                        if (doctor == null) {
                            Intent intent = new Intent(getContext(), DoctorApplyActivity.class);
                            startActivity(intent);
                        } else {
                            // valueOf expects the exact name of an McStatus constant and throws
                            // IllegalArgumentException for any other string.
                            McStatus status = McStatus.valueOf(doctor.getStatus());

                            if (status == McStatus.approving) {
                                ApproveStatus approveStatus = ApproveStatus.valueOf(doctor.getApproveStatus());
                                // While approving, only waiting and reject show a message; any
                                // other approve status does nothing.
                                if (approveStatus == ApproveStatus.waiting) {
                                    toast("你的申请正在审核中，请耐心等待");
                                } else if (approveStatus == ApproveStatus.reject) {
                                    toast("你的申请已被拒绝，请联系管理员处理");
                                }

                            } else if (status == McStatus.freeze) {
                                toast("你的医生权限已被冻结，请联系管理员处理");
                            } else {
                                // Any status other than approving or freeze counts as active and
                                // opens the doctor details for that doctor id.
                                Intent intent = new Intent(getContext(), DoctorInfoActivity.class);
                                intent.putExtra("_intent_data_", doctor.getId());
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    private void toPetList() {
        Intent intent = new Intent(getContext(), MyPetsActivity.class);
        // Passes the cached member's id as the screen's extra.
        intent.putExtra("_intent_data_", member.getId());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, so every returning activity redraws the header
        // from the app cache. That redraw also draws the cached tags, which the skill branch below
        // then replaces.
        member = PetsApp.getInstance().getMember(getActivity());
        initMemberInfo(member);
        if (requestCode == ISys.intent_req_skilltag) {
            // No data, for example after a cancel, leaves the redrawn cached tags in place and
            // saves nothing.
            if (data != null) {
                List<String> list = data.getStringArrayListExtra("_intent_data_");
                if (list == null) {
                    // A result without the extra is treated as no tags, so the row is cleared and
                    // an empty list is saved.
                    list = Collections.emptyList();
                }
                // The view is redrawn before the server save, so a failed save still shows the new
                // tags; a done save reloads the member over onStart's answer with the old tags.
                initSkill(list);
                setSkill(list);
            }
        }

    }

    /**
     * Clears the row first, so calling it again replaces the tags rather than adding to them.
     */
    private void initSkill(List<String> skill) {
        skillContainer.removeAllViews();
        for (int i = 0; i < skill.size(); i++) {
            // Inflating with a null parent drops the tag layout's own layout_ attributes, so each
            // tag gets the container's default layout params.
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_pet_tag, null);
            textView.setText(skill.get(i));
            skillContainer.addView(textView);
        }
    }

    private void setSkill(List<String> list) {
        // The list is sent as one JSON array string, for example ["a","b"].
        NetUtil.api(WebParams.get("member", "setTags")
                        .addParam("tags", JSON.toJSONString(list)),
                new NetDataHandler(String.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        getMemberInfo();
                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions 0, 1 and 2 map to the types last, zan and comment; any other position shows
        // nothing new.
        if (tab.getPosition() == 0) {
            getMyDynamic("last");
        } else if (tab.getPosition() == 1) {
            getMyDynamic("zan");
        } else if (tab.getPosition() == 2) {
            getMyDynamic("comment");
        }


    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
