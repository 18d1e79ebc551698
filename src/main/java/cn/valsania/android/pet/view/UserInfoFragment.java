/*
 * Shows a member's profile and lets the viewer follow, befriend or report that member, or open the
 * member's shop and pets. The profile covers the ID, join date, hometown, signature, counts, tags,
 * first pet, shop card and two rows of avatar thumbnails. setMember must be called before onStart,
 * because onStart rebuilds every section from that member through init. The follow and friend
 * buttons carry a Boolean tag naming the request to send. onClick posts that tag through NetUtil
 * and redraws the button from the id list the server returns.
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

import androidx.fragment.app.FragmentManager;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.ui.MyPetsActivity;
import cn.valsania.android.pet.ui.ShopDetailActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Member whose profile is shown; it is set by setMember and read by the init steps and click
     * handlers, so it must be non-null before onStart.
     */
    Member member;
    TextView userId;
    TextView registTime;
    TextView jiaxiang;//家乡
    TextView xinzuo;//星座
    TextView sign;//签名
    TextView gzNum;
    TextView fsNum;
    TextView addFollow;
    TextView addFriend;
    TextView productNum;
    LinearLayout fsContainer;
    LinearLayout gzContainer;
    /**
     * Each is created afresh on every start where the member has a pet or a shop, and stays null
     * when the member has none.
     */
    PetHolder petHolder;
    ShopInfo shopInfo;
    View shop;
    View pet;
    /**
     * Report entry; clicking it opens the complaint dialog through showAlert.
     */
    View baojin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_user_info, container, false);
        userId = findViewById(R.id.user_info_id);
        registTime = findViewById(R.id.user_info_createtime);
        jiaxiang = findViewById(R.id.user_info_jx);
        xinzuo = findViewById(R.id.user_info_xz);
        sign = findViewById(R.id.user_info_qm);
        shop = findViewById(R.id.user_info_shop);
        gzContainer = findViewById(R.id.user_info_gz_container);
        fsContainer = findViewById(R.id.user_info_fs_container);
        pet = findViewById(R.id.user_info_pets);
        baojin = findViewById(R.id.user_info_warning);
        addFriend = findViewById(R.id.user_info_hy_btn);
        productNum = findViewById(R.id.user_info_product_num);
        addFollow = findViewById(R.id.user_info_gz_btn);
        gzNum = findViewById(R.id.user_info_gz_num);
        fsNum = findViewById(R.id.user_info_fs_num);

        // All five clickable views share one onClick, which dispatches on the view id.
        baojin.setOnClickListener(this::onClick);
        addFollow.setOnClickListener(this::onClick);
        pet.setOnClickListener(this::onClick);
        addFriend.setOnClickListener(this::onClick);
        shop.setOnClickListener(this::onClick);

        return root;
    }

    /**
     * Nothing is redrawn here; the new member appears at the next onStart.
     */
    public void setMember(Member member) {
        this.member = member;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning to the fragment redraws all
        // sections from the current member.
        init();
    }

    private void init() {
        // initCover only appends to these rows, so they are emptied first; without this, each
        // restart would duplicate every thumbnail. The tag rows are cleared inside their own
        // builders.
        fsContainer.removeAllViews();
        gzContainer.removeAllViews();
        initBaseInfo();
        initPet();
        initTag();
        initShop();
        initFans();
        initFriends();
    }

    private void initFans() {
        List<Member> fans = member.getFollowList();
        initCover(fans, fsContainer);
    }

    private void initFriends() {
        List<Member> friends = member.getFriendList();
        initCover(friends, gzContainer);
    }

    /**
     * Appends one circular avatar per member to con, in list order; a null or empty list leaves
     * con as init cleared it. Each ImageView is inflated without a parent, so the LayoutParams
     * made here (wrap content, 30px right margin) set its size in the row.
     */
    private void initCover(List<Member> list, LinearLayout con) {
        if (list == null || list.isEmpty()) {
            return;
        }
        RequestManager glide = Glide.with(getContext());
        // One Glide manager and one option set serve the whole loop; each image is decoded at
        // 300x300 and cropped to a circle.
        RequestOptions option = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 300);
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.view_user_info_fans, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 30;
            con.addView(imageView, params);
            // The cover value goes through NetUtil.getImg first; Glide fills the view
            // asynchronously, after it is already in the row.
            glide.load(NetUtil.getImg(list.get(i).getCover())).apply(option).into(imageView);
        }
    }

    private void initBaseInfo() {
        userId.setText("会员ID：" + member.getCode());
        // The creation time is formatted as yyyy-MM-dd in the device's default time zone.
        registTime.setText("注册时间：" + new SimpleDateFormat("yyyy-MM-dd").format(member.getCreateTime()));
        // A missing address shows as a dash and a missing motto as an empty value, so neither line
        // prints null.
        jiaxiang.setText("家乡：" + (member.getAddress() == null ? "-" : member.getAddress()));
        sign.setText("签名：" + (member.getMotto() == null ? "" : member.getMotto()));
        gzNum.setText(member.getFollowNum() + "个关注");
        fsNum.setText(member.getFansNum() + "个粉丝");
        // The follow and friend id lists of the Member from getMember() are checked for the shown
        // member's id to set the initial state of both buttons; both lists must be non-null.
        Member thisMember = this.getMember();
        initFollowBtn(thisMember.getFollowIds().contains(member.getId()));
        initFriendBtn(thisMember.getFriendIds().contains(member.getId()));
    }

    /**
     * The tag holds the action the next click requests: false (remove) when already friends, true
     * (add) otherwise. onClick sends it unchanged as isFriend.
     */
    private void initFriendBtn(boolean isFriend) {
        if (isFriend) {
            addFriend.setText("删除好友");
            addFriend.setTag(false);
        } else {
            addFriend.setTag(true);
            addFriend.setText("加好友");
        }
    }

    /**
     * Same scheme as initFriendBtn: tag true asks the server to follow, false to unfollow.
     */
    private void initFollowBtn(boolean isFollow) {
        if (isFollow) {
            addFollow.setText("取消关注");
            addFollow.setTag(false);
        } else {
            addFollow.setText("+关注");
            addFollow.setTag(true);
        }
    }

    /**
     * Fills the shop card, or hides it when the member has no shop.
     */
    private void initShop() {
        Shop shop = member.getShop();
        // The view is looked up again because the local variable shop hides the field of the same
        // name here.
        View shopView = findViewById(R.id.user_info_shop);
        if (shop == null) {
            shopView.setVisibility(View.GONE);
            return;
        }
        shopInfo = new ShopInfo(shopView);
        shopInfo.setValue(shop);
    }

    /**
     * Only the first pet is previewed, and clicking the card opens MyPetsActivity with the member
     * id. With no pets the card is hidden.
     */
    private void initPet() {
        List<Pet> pets = member.getPetList();
        View petView = findViewById(R.id.user_info_pets);
        if (pets == null || pets.isEmpty()) {
            petView.setVisibility(View.GONE);
            return;
        }
        petHolder = new PetHolder(petView);
        petHolder.init(pets.get(0));
    }

    private void initTag() {
        List<String> tags = member.getTagList();
        LinearLayout con = findViewById(R.id.user_info_tags);
        // The row is cleared before the empty check, so a member with no tags shows an empty row
        // instead of the previous tags.
        con.removeAllViews();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_pet_tag, null);
            view.setText(tags.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 30;
            con.addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        // The friend and follow branches read the Boolean tag set by initFriendBtn or
        // initFollowBtn and send it as the request flag.
        if (v.getId() == R.id.user_info_hy_btn) {
            boolean isFriend = (boolean) v.getTag();
            WebParams params = WebParams.get("common", "makeFriend")
                    .addParam("friendId", member.getId())
                    .addParam("isFriend", isFriend);
            // The response data is parsed as a JSON array of Long ids. The button is redrawn from
            // whether that array contains this member, so its label follows the server's answer
            // rather than the request sent.
            NetUtil.api(params, new NetDataHandler(String.class) {
                @Override
                public void callback(String s, Resp resp) {
                    List<Long> friendIds = JSON.parseArray((String) resp.getData(), Long.class);
                    initFriendBtn(friendIds.contains(member.getId()));
                }
            });
        } else if (v.getId() == R.id.user_info_warning) {
            this.showAlert();
        } else if (v.getId() == R.id.user_info_shop) {
            Intent intent = new Intent(getContext(), ShopDetailActivity.class);
            // Both activities receive the member id under the key _intent_data_.
            intent.putExtra("_intent_data_", member.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.user_info_pets) {
            Intent intent = new Intent(getContext(), MyPetsActivity.class);
            intent.putExtra("_intent_data_", member.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.user_info_gz_btn) {
            boolean isFollow = (boolean) v.getTag();
            WebParams params = WebParams.get("common", "follow")
                    .addParam("followId", member.getId())
                    .addParam("isFollow", isFollow);
            // Mirrors the friend branch: the returned id list decides the follow button's label
            // and its next action.
            NetUtil.api(params, new NetDataHandler(String.class) {
                @Override
                public void callback(String s, Resp resp) {
                    List<Long> followIds = JSON.parseArray((String) resp.getData(), Long.class);
                    initFollowBtn(followIds.contains(member.getId()));
                }
            });
        }
    }

    public void showAlert() {
        // A dialog already attached under __alert_fragment__ is reused rather than stacked;
        // otherwise a new one is created.
        FragmentManager fragmentManager = getChildFragmentManager();
        ComplaintAlertDialog alertFrag = (ComplaintAlertDialog) fragmentManager.findFragmentByTag("__alert_fragment__");
        if (alertFrag == null) {
            alertFrag = new ComplaintAlertDialog();
        }
        // Content id and releaser id are both the shown member's id, and the type is the name of
        // ObjType.member.
        alertFrag.setContentId(member.getId());
        alertFrag.setReleaserId(member.getId());
        alertFrag.setType(ObjType.member.name());
        alertFrag.show(fragmentManager, "__alert_fragment__");
    }

    /**
     * Binds the shop card's text views once and fills them from a Shop; its productNum is looked
     * up inside the card, not the fragment root.
     */
    public class ShopInfo {
        private TextView txtShopName;
        private TextView txtService;
        private TextView txtWorkTime;
        private TextView productNum;

        public ShopInfo(View shopView) {
            txtShopName = shopView.findViewById(R.id.shop_info_name);
            txtService = shopView.findViewById(R.id.shop_info_service);
            txtWorkTime = shopView.findViewById(R.id.shop_info_time);
            productNum = shopView.findViewById(R.id.user_info_product_num);
        }

        public void setValue(Shop shop) {
            txtWorkTime.setText(shop.getWorktime());
            txtService.setText(shop.getService());
            txtShopName.setText(shop.getShopName());
            // The count is followed by the on-sale label, so a count of 3 shows as 3个在售宝贝.
            productNum.setText(shop.getProductNum() + "个在售宝贝");
        }
    }

    /**
     * Fills the pet preview card from one Pet; item keeps the pet last shown.
     */
    class PetHolder {
        ImageView petIcon;
        TextView petname;
        LinearLayout petTags;
        Pet item;

        public PetHolder(View root) {
            petIcon = root.findViewById(R.id.mine_pet_img);
            petname = root.findViewById(R.id.mine_item_name);
            petTags = root.findViewById(R.id.mine_item_tags);
        }

        public void init(Pet item) {
            this.item = item;
            RequestOptions option = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 300);
            // Glide is scoped to the fragment, so the load follows the fragment's lifecycle; the
            // image uses the same 300x300 circle crop as the avatars.
            Glide.with(UserInfoFragment.this).load(NetUtil.getImg(item.getCover())).apply(option).into(petIcon);
            petname.setText(item.getNickname());
            // Cleared on every call so repeated starts do not stack tag views; tags are laid out
            // as in initTag, with a 30px right margin.
            petTags.removeAllViews();
            List<String> tags = item.getTags();
            if (tags == null || tags.isEmpty()) {
                return;
            }
            for (int i = 0; i < tags.size(); i++) {
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_pet_tag, null);
                view.setText(tags.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 30;
                petTags.addView(view, params);
            }
        }
    }

}
