/*
 * Builds the home tab: it inflates its layout, then on every start creates helpers for the menu,
 * doctor strip, banner and video grid and sends requests whose callbacks fill them. initView must
 * run before initData, because those callbacks write into homeDoctor, homeBanner and
 * homeVedioGrid, which initView creates. Two counts from the server are written into the menu and
 * doctor section titles. A tap on the search box opens the search screen, and a tap on the video
 * "more" link calls the main activity's showVedio.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.HomeBanner;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.SearchActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    McEditor mcEditor;

    HomeMenu homeMenu;

    HomeDoctor homeDoctor;

    HomeBanner homeBanner;

    TextView vedioMort;
    TextView vedioTitle;

    private HomeVedioGrid homeVedioGrid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in root, which initView searches for every child it wires.
        root = inflater.inflate(R.layout.fragment_main_home, container, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not once, so coming back to this tab builds new helpers over the
        // same views and repeats every request.
        initView();
        initData();
    }

    private void initData() {
        // Asks for the latest dynamic-update count. A null count leaves the plain menu title;
        // otherwise the count is appended, so 12 gives "宠友圈（12条动态）".
        NetUtil.api(WebParams.get("dynamic","getUpdateNum")
                .addParam("type","last"),new NetDataHandler<Integer>(Integer.class) {
            @Override
            public void callback(String data, Resp resp) {
                TextView textView =HomeFragment.this.findViewById(R.id.home_menu_title);
                // The count is read from the handler's own resp field, not from the resp
                // parameter.
                Integer num=(Integer) this.resp.getData();
                if (num==null){
                    textView.setText("宠友圈");
                }else{
                    textView.setText("宠友圈（"+num+"条动态）");
                }
            }
        });
        //Banner
        new DataHelper("home.banner").setParams(WebParams.get("common", "getBanner")).getData(new NetDataHandler<String>(String.class, true) {
            @Override
            public void callback(String data, Resp resp) {
                // An answer after the screen is gone draws nothing: Glide refuses a destroyed activity.
                if (this.resp != null && isAdded()) {
                    // The banner reply is cast, unchecked, to a list of image URL strings.
                    List<String> imgurls = (List<String>) this.resp.getData();
                    homeBanner.setBannerImages(imgurls);
                }
            }
        });
        //推荐医生
        new DataHelper("home.doctor").setParams(WebParams.get("doctor", "getDrRecomment")).getData(new NetDataHandler<Doctor>(Doctor.class, true) {
            @Override
            public void callback(String data, Resp resp) {
                // A null response skips the update, so the doctor strip keeps whatever it already
                // showed.
                if (this.resp != null) {
                    List<Doctor> dlist = (List<Doctor>) this.resp.getData();
                    homeDoctor.setDoctorList(dlist);
                }
            }
        });
        //推荐视频
        new DataHelper("home.vedio").setParams(WebParams.get("video", "getRecomment")).getData(new NetDataHandler<Video>(Video.class, true) {
            @Override
            public void callback(String data, Resp resp) {
                if (this.resp != null) {
                    List<Video> videoItemList = (List<Video>) this.resp.getData();
                    // The grid appends these videos to its own list rather than replacing it.
                    homeVedioGrid.setVideoItemList(videoItemList);
                }
            }
        });
        //在线医生
        new DataHelper("home.doctor.onlinenum").setParams(WebParams.get("doctor", "getOnlineNum")).getData(new NetDataHandler<Integer>(Integer.class) {
            @Override
            public void callback(String data, Resp resp) {
                TextView textView =HomeFragment.this.findViewById(R.id.home_doctor_title);
                // Same rule as the menu title: null keeps the plain title, and 3 doctors online
                // gives "行业大咖（3位在线）".
                Integer num=(Integer) this.resp.getData();
                if (num==null){
                    textView.setText("行业大咖");
                }else{
                    textView.setText("行业大咖（"+num+"位在线）");
                }
            }
        });
    }

    private void initView() {
        // The host must be MainActivity, since the helpers and the video link rely on this cast.
        MainActivity act = (MainActivity) getActivity();
        mcEditor = findViewById(R.id.home_search);
        mcEditor.setOnClickListener(this::onClick);
        //HomeMenu
        homeMenu = new HomeMenu(act, root);

        //homeDoctor
        homeDoctor = new HomeDoctor();
        // HomeDoctor must be initialised here before the doctor request's callback calls
        // setDoctorList.
        homeDoctor.init(act, root);
        //banner
        homeBanner = new HomeBanner(getContext());
        homeBanner.init(findViewById(R.id.home_banner_img));
        //推荐视频
        vedioMort = root.findViewById(R.id.home_vedio_more);
        vedioTitle=root.findViewById(R.id.home_vedio_title);
        vedioMort.setOnClickListener(this);
        RecyclerView vgridView = findViewById(R.id.home_vedio_list);
        // The grid keeps this activity and later casts it back to MainActivity when a video is
        // tapped.
        homeVedioGrid = new HomeVedioGrid(getActivity(), vgridView);
    }

    @Override
    public void onClick(View view) {
        // The video link is matched by reference to the stored view and the search box by its id.
        if(view.equals(vedioMort)){
            MainActivity act = (MainActivity) getActivity();
           act.showVedio();
        }else if(view.getId()==R.id.home_search){
            getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }


}
