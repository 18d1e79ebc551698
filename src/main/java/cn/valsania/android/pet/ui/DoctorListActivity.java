/*
 * Shows a vertical list of doctors fetched from the "doctor"/"getDoctors" endpoint and lets the
 * user narrow it by city with a CitySelectFragment placed in an overlay container. onCreate sets
 * up the title bar menu and the RecyclerView and then calls getDoctorList. Its callback refills
 * doctorList in place, and initList either attaches the adapter or notifies it. Picking a city
 * from the title menu shows the fragment; onSelected stores the Area, hides the overlay and
 * fetches again, while onCancel only hides it. Tapping a row opens the doctor detail screen and
 * tapping the cover opens the member screen, each reading an id stored as a view tag.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.CitySelectFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class DoctorListActivity extends BaseActivity implements CitySelectFragment.ICitySelected {

    /**
     * Shared with DoctorAdapter, which reads it directly; it is cleared and refilled rather than
     * replaced, so the adapter keeps seeing the current data.
     */
    final List<Doctor> doctorList = new ArrayList<>();
    DoctorAdapter doctorAdapter;
    /**
     * Fragment tag used to find an existing picker, so repeated menu taps reuse one fragment
     * instead of adding another.
     */
    private final String citySelectKey = "city.select";
    RecyclerView recyclerView;
    Page<Doctor> page;
    /**
     * Null until a city is picked, and while null getDoctorList sends no location parameters.
     */
    Area area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorlist);
        initTitleBar().setTitle("大咖咨询").setTitleListener(this);
        // The menu starts as "全部区域" with a down-arrow drawable; onSelected later replaces the text
        // with the chosen city's name.
        TextView menu=titleBar.getMenu();
        menu.setText("全部区域");
        menu.setTextColor(getResources().getColor(R.color.txt_black));
        titleBar.setMenuDrawable(getResources().getDrawable(R.drawable.arrow_b));

        recyclerView = findViewById(R.id.doctorylist_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(divider);
        getDoctorList();
    }

    public void getDoctorList(){
        WebParams params = WebParams.get("doctor", "getDoctors");
        // Both "city" and "area" carry the same area id; the second is converted to a String
        // first.
        if(area!=null)params.addParam("city",area.getId());
        if(area!=null)params.addParam("area",String.valueOf(area.getId()));
        new DataHelper("doctor.list").setParams(params).getData(new NetPageHandler(Doctor.class) {
            @Override
            public void callback(String p, Resp resp) {
                // The page handler built with Doctor.class yields a Page in resp.getData(), cast
                // here to Page<Doctor>.
                page = (Page<Doctor>) resp.getData();
                // Each response replaces the whole list rather than appending to it, and no page
                // number is sent.
                doctorList.clear();
                doctorList.addAll(page.getList());
                initList();
            }
        });
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        showCitySelect();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void initList(){
        // The first result creates the adapter; later results only notify it, because it reads
        // doctorList directly.
        if(doctorAdapter==null){
            recyclerView.setAdapter(doctorAdapter=new DoctorAdapter());
        }else{
            doctorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelected(Area location) {
        // The area is stored even when it is null, but only a non-null selection renames the menu,
        // hides the overlay and fetches again.
        this.area=location;
        if(this.area!=null){
            getTitleBar().setMenuName(location.getNameCity());
            findViewById(R.id.doctorlist_container).setVisibility(View.GONE);
            getDoctorList();
        }
    }

    @Override
    public void onCancel() {
        // Only the container is hidden; the fragment stays added, so showCitySelect later just
        // makes the container visible again.
        findViewById(R.id.doctorlist_container).setVisibility(View.GONE);
    }

    class DoctorAdapter extends RecyclerView.Adapter<DynamicHolder> {

        @NonNull
        @Override
        public DynamicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_doctor, parent, false);
            return new DynamicHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DynamicHolder holder, int position) {
            Doctor doctor = doctorList.get(position);
            holder.init(doctor);
        }

        @Override
        public int getItemCount() {
            return doctorList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class DynamicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userIcon;
        TextView username,intro,location,duty,goodAt,auth;
        Doctor item;

        public DynamicHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.doctor_cover);
            username = itemView.findViewById(R.id.doctor_username);
            intro = itemView.findViewById(R.id.doctor_intro);
            location = itemView.findViewById(R.id.doctor_city);
            duty = itemView.findViewById(R.id.doctor_duty);
            auth = itemView.findViewById(R.id.doctor_auth);
            goodAt = itemView.findViewById(R.id.doctor_sc);
            // The cover gets its own listener so its taps open the member screen instead of the
            // row's detail screen; both go to the same onClick, which branches on the view id.
            userIcon.setOnClickListener(this::onClick);
            itemView.setOnClickListener(this);
        }

        public void init(Doctor doctor) {
            this.item = doctor;
            // The row's tag holds the doctor id and the cover's tag holds the member id; onClick
            // reads these back as Long.
            this.itemView.setTag(doctor.getId());
            // Loads the cover with a 6 px rounded-corner transform at a 200x200 size.
            RequestOptions options =  RequestOptions.bitmapTransform(new RoundedCorners(6)).override(200,200);
            userIcon.setTag(doctor.getMemberId());
            Glide.with(DoctorListActivity.this).load(NetUtil.getImg(doctor.getCover())).apply(options).into(userIcon);
            this.username.setText(doctor.getUsername());
            Member m=doctor.getMember();
            // The location text is set only when the doctor has a Member attached.
            if(m!=null)location.setText(m.getAddress());
            duty.setText("行业大咖");
            String approveStatus=doctor.getApproveStatus();
            // Only an approve status equal to ApproveStatus.pass's name counts as verified; any
            // other value, including null, shows "未认证" with gray styling.
            if(ApproveStatus.pass.name().equals(approveStatus)){
                auth.setText("已认证");
            }else{
                auth.setText("未认证");
                auth.setBackgroundResource(R.color.bg_gray);
                auth.setTextColor(getResources().getColor(R.color.nav_txt));
            }

            // Html font tags draw the label in gray and the value in green, with the doctor's
            // goodAt text placed at %s.
            String goodAtStr=String.format("<font color='#888888'>擅长:</font><font color='#1ba548'>%s</font>",doctor.getGoodAt());
            goodAt.setText(Html.fromHtml(goodAtStr));

            String introStr=String.format("<font color='#888888'>简介:</font><font color='#333333'>%s</font>",doctor.getIntro());
            intro.setText(Html.fromHtml(introStr));

        }

        @Override
        public void onClick(View v) {
            // A tap on the cover opens MemberInfoActivity with the member id; any other tap is on
            // the row itself and opens DoctorDetailActivity with the doctor id.
            if(v.getId()==R.id.doctor_cover){
                Long memberId = (Long)v.getTag();
                Intent intent = new Intent(DoctorListActivity.this, MemberInfoActivity.class);
                intent.putExtra("_intent_data_", memberId);
                startActivity(intent);
            }else{
                Long docId = (Long) v.getTag();
                Intent intent = new Intent(DoctorListActivity.this, DoctorDetailActivity.class);
                intent.putExtra("_intent_data_", docId);
                startActivity(intent);
            }
        }
    }

    void showCitySelect() {
        // The container is made visible first, so the picker shows even when the fragment is
        // already added.
        findViewById(R.id.doctorlist_container).setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(citySelectKey);
        // A new fragment is created, with this activity as its listener, only when none is found
        // under the tag.
        if (fragment == null) {
            CitySelectFragment citySelectFragment = new CitySelectFragment();
            citySelectFragment.setOnCitySelected(this);
            fragment = citySelectFragment;
        }
        // It is added only if not already attached, which avoids adding the same fragment twice.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.doctorlist_container, fragment, citySelectKey);
            ft.show(fragment);
            ft.commit();
        }
    }
}
