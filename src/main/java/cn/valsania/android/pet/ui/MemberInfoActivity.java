/*
 * Shows another member's profile page. The member id comes from the launching intent, and the
 * profile is fetched from the server when onStart finds no member cached. The fetch callback fills
 * the header and pet banner and shows the info page. Two tabs swap pages in one container:
 * position 0 shows an info page tagged with the member id, and position 1 shows a list of that
 * member's latest dynamics. Each page is added once by tag and then shown or hidden, with
 * currentFragment tracking the visible one.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.HomeBanner;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.DynamicListFragment;
import cn.valsania.android.pet.view.TitleBar;
import cn.valsania.android.pet.view.UserInfoFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberInfoActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout mineTab;

    ImageView memberCover;
    TextView userName;
    TextView userInfo;

    /**
     * Read from the intent extra "_intent_data_". A value of -1 means the extra was missing.
     */
    private Long memberId;

    /**
     * Null until the server reply arrives. onStart uses this to choose between fetching and
     * re-showing a tab.
     */
    private Member member;

    /**
     * The page now shown in the dynamic container. A different page replaces it only after the old
     * one is hidden.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberId = getIntent().getLongExtra("_intent_data_", -1L);
        // The boxed id is unboxed for the comparison, so a real id of -1 is also rejected.
        if(memberId == -1){
            toast("身份信息错误");
            this.finish();
            return;
        }
        setContentView(R.layout.activity_user_page);
        TitleBar title = initTitleBar();
        title.setTitle("").setStyle(TitleBar.TitleStyle.transparent).setTitleListener(this);

        memberCover= findViewById(R.id.mine_member_cover);
        userName = findViewById(R.id.mine_member_name);
        userInfo = findViewById(R.id.mine_member_sex);

        // Sets up the banner view before any data exists. initBanner later builds a second
        // HomeBanner on the same view once pets are known.
        HomeBanner homeBanner = new HomeBanner(this);
        homeBanner.init(findViewById(R.id.home_banner_img));

        mineTab = findViewById(R.id.mine_tab);
        mineTab.addOnTabSelectedListener(this);
    }

    /**
     * Fills the name, sex icon, round cover and the info line. Sex "1" takes the male icon and
     * text, and any other value, including null, takes the female ones. For example, age 3 and
     * code 88 give the male text followed by "      3岁      ID:88".
     */
    private void initInfo(){
        userName.setText(member.getNikename());
        StringBuffer userInfoStr = new StringBuffer();
        if("1".equals(member.getSex())){
            userInfoStr.append("男");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_m), null, null, null);
        }else{
            userInfoStr.append("女");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_w), null, null, null);
        }
        // Crops the cover to a circle and requests a 300 by 150 pixel size.
        RequestOptions option = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);
        Glide.with(MemberInfoActivity.this)
                .load(NetUtil.getImg(member.getCover()))
                .apply(option)
                .into(memberCover);
        userInfoStr.append("      ").append(member.getAge()).append("岁").append("      ID:").append(member.getCode());
        userInfo.setText(userInfoStr.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The member is fetched only once. A later onStart reuses the cached member and shows the
        // selected tab.
        if(member == null) getMemberInfo();
        else onTabSelected(mineTab.getTabAt(mineTab.getSelectedTabPosition()));
    }

    /**
     * Writes the same sex, cover and info line as initInfo, then shows the pet banner. A null or
     * empty pet list shows the no-pet view and hides the banner instead. Otherwise each pet's
     * cover becomes one banner image, in list order.
     */
    private void initBanner(){
        StringBuffer userInfoStr = new StringBuffer();
        if("1".equals(member.getSex())){
            userInfoStr.append("男");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_m), null, null, null);
        }else{
            userInfoStr.append("女");
            userInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sex_w), null, null, null);
        }
        RequestOptions option = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);
        Glide.with(MemberInfoActivity.this)
                .load(NetUtil.getImg(member.getCover()))
                .apply(option)
                .into(memberCover);
        userInfoStr.append("      ").append(member.getAge()).append("岁").append("      ID:").append(member.getCode());
        userInfo.setText(userInfoStr.toString());

        List<Pet> list = member.getPetList();
        if(list == null || list.isEmpty()){
            findViewById(R.id.user_info_nopet).setVisibility(View.VISIBLE);
            findViewById(R.id.home_banner_img).setVisibility(View.GONE);
        }else {

            HomeBanner banner = new HomeBanner(this);
            banner.init(findViewById(R.id.home_banner_img));
            List<String> banners = new ArrayList<>(list.size());
            for(Pet p : list){
                banners.add(p.getCover());
            }
            banner.setBannerImages(banners);
            findViewById(R.id.user_info_nopet).setVisibility(View.GONE);
            findViewById(R.id.home_banner_img).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag contains the member id, so the same member reuses one info page. member must already
     * be loaded.
     */
    private void showInfo(){
        FragmentManager fm = getSupportFragmentManager();
        String tag = "user.info." + member.getId();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction fmt = fm.beginTransaction();
        if(fragment == null){
            fragment = new UserInfoFragment();
            ((UserInfoFragment)fragment).setMember(member);
            fmt.add(R.id.mine_dynamic_container, fragment, tag);
        }
        fmt.show(fragment);
        // Hiding only a different page keeps a second selection of the same tab from hiding the
        // page it just showed.
        if(currentFragment != null && !currentFragment.equals(fragment))
            fmt.hide(currentFragment);
        fmt.commit();
        currentFragment = fragment;
    }

    /**
     * 我的动态
     */
    private void getMyDynamic(String type){
        // Pages are tagged by type, so each type gets one list page. It loads with the intent's
        // member id, and nested scrolling is turned off.
        FragmentManager fm = getSupportFragmentManager();
        String tag = "my.dynamic." + type;
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction fmt = fm.beginTransaction();
        if(fragment == null){
            fragment = new DynamicListFragment();
            WebParams params = WebParams.get("dynamic", "getMyDynamics")
                    .addParam("type", type)
                    .addParam("memberId", memberId);
            ((DynamicListFragment)fragment).setWebParams(params);
            ((DynamicListFragment)fragment).setNestedScrollingEnabled(false);
            fmt.add(R.id.mine_dynamic_container, fragment, tag);
        }
        fmt.show(fragment);
        if(currentFragment != null && !currentFragment.equals(fragment))
            fmt.hide(currentFragment);
        fmt.commit();
        currentFragment = fragment;
    }

    private void getMemberInfo(){
        // The callback casts the response data to Member, then fills the banner, shows the info
        // page and fills the header, in that order.
        NetUtil.api(WebParams.get("member", "getAll").addParam("memberId2", memberId), new NetDataHandler(Member.class) {
            @Override
            public void callback(String key, Resp resp) {
                member = (Member)resp.getData();
                initBanner();
                showInfo();
                initInfo();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions other than 0 and 1 change nothing.
        if(tab.getPosition() == 0){
            showInfo();
        }else if(tab.getPosition() == 1){
            getMyDynamic("last");
        }
    }

    /**
     * No work is needed here, because the next selected page hides the old one.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
