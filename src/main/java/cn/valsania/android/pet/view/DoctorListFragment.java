/*
 * Shows a paged, pull-to-refresh list of doctors and opens a doctor's detail screen when a row is
 * tapped. onStart calls refresh() on the SwipeRefreshRecyclerView. The view's onRefresh and
 * onLoadMore callbacks, registered in onCreateView, both call getDoctorList. getDoctorList adds
 * the page number to the stored WebParams and merges the returned page into doctorList. The
 * adapter and holders read doctorList directly, so it is the state shared between the network
 * callback and the rows. webParams must be set through setWebParams or initData before the first
 * request, because getDoctorList writes into it.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.ui.DoctorDetailActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class DoctorListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshRecyclerView.OnCustomRefreshListener {
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    RecyclerView recyclerView;
    private DynamicAdapter adapter;
    /**
     * Last page the server returned. onLoadMore reads its page number, so it is null until the
     * first response has arrived.
     */
    Page<Doctor> page;
    WebParams webParams;
    /**
     * Rows in display order, merged across pages. It is final, so the adapter always reads this
     * same list instance.
     */
    final List<Doctor> doctorList = new ArrayList<>();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_refreshlist,container,false);
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        // Routes the view's refresh and load-more callbacks to this fragment.
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        adapter = new DynamicAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void setWebParams(WebParams webParams) {
        this.webParams = webParams;
    }

    public void initData(WebParams webParams) {
        this.webParams = webParams;
    }
    /**
     * Requests one page, counting from 1, by adding its number to the same webParams object on
     * every call before handing it to NetUtil.api.
     */
    public void getDoctorList(int page){
        webParams.addParam("pageNumber",page);
        NetUtil.api(webParams, new NetPageHandler(Doctor.class) {
            @Override
            public void callback(String allPath, Resp resp) {
                // Both the refresh and the load-more indicators are stopped on every response,
                // whichever request started it.
                swipeRefreshRecyclerView.refreshComplete();
                swipeRefreshRecyclerView.loadMoreComplete();
                DoctorListFragment.this.page = (Page<Doctor>) resp.getData();
                // An empty page leaves doctorList untouched, so an empty load-more keeps the rows
                // already shown.
                if(DoctorListFragment.this.page.getList().isEmpty()){
                    swipeRefreshRecyclerView.showEmptyViewIfNecessary();
                }else {
                    // "More" is on while pages remain and off once the last page arrives.
                    if(DoctorListFragment.this.page.getPageNumber() < DoctorListFragment.this.page.getTotalPage()){
                        //有下一页
                        swipeRefreshRecyclerView.setHaveMore(true);
                    } else {
                        swipeRefreshRecyclerView.setHaveMore(false);
                    }
                    //刷新时新数据添加到顶部
                    int i=0;
                    // On page 1 new doctors are inserted at the top in server order; on later
                    // pages they are appended. Doctors already in the list, as judged by Doctor's
                    // equals through contains, are skipped. Example: list [A,B,C] plus page 1
                    // [D,A,E] gives [D,E,A,B,C].
                    for (Doctor doctor:DoctorListFragment.this.page.getList()) {
                        if(!DoctorListFragment.this.doctorList.contains(doctor)){
                            if(DoctorListFragment.this.page.getPageNumber() == 1){
                                DoctorListFragment.this.doctorList.add(i,doctor);
                                i++;
                            }else {
                                DoctorListFragment.this.doctorList.add(doctor);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a refresh each time the fragment is started again.
        swipeRefreshRecyclerView.refresh();
    }

    @Override
    public void onRefresh() {
        getDoctorList(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one received.
        getDoctorList(page.getPageNumber()+1);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Doctor that DynamicHolder.init stored, so a row must be bound before it
        // can be clicked.
        Doctor doctor = (Doctor) v.getTag();
        Intent intent = new Intent(getContext(),DoctorDetailActivity.class);
        // Only the doctor's id is passed to the detail screen, under the _intent_data_ key.
        intent.putExtra("_intent_data_",doctor.getId());
        getActivity().startActivity(intent);
    }

    class DynamicAdapter extends RecyclerView.Adapter<DynamicHolder> {
        @Override
        public DynamicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor,parent,false);
            DynamicHolder holder = new DynamicHolder(item);
            return holder;
        }

        @Override
        public void onBindViewHolder(DynamicHolder holder, int position) {
            holder.init(doctorList.get(position));
        }

        @Override
        public int getItemCount() {
            return doctorList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they do not follow a doctor when rows are inserted at the
            // top.
            return position;
        }
    }

    class DynamicHolder extends RecyclerView.ViewHolder{
        ImageView userIcon;
        TextView username;
        TextView intro;
        TextView location;
        TextView duty;
        TextView auth;
        TextView goodAt;
        Doctor item;
        public DynamicHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.doctor_cover);
            username= itemView.findViewById(R.id.doctor_username);
            intro = itemView.findViewById(R.id.doctor_intro);
            location = itemView.findViewById(R.id.doctor_city);
            duty = itemView.findViewById(R.id.doctor_duty);
            auth = itemView.findViewById(R.id.doctor_auth);
            goodAt = itemView.findViewById(R.id.doctor_sc);
            // Every row forwards taps to the fragment's onClick, which finds the doctor through
            // the view tag.
            itemView.setOnClickListener(DoctorListFragment.this::onClick);
        }

        public void init(Doctor item) {
            this.item = item;
            // Covers get rounded corners of radius 6 and are requested at 200×200.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(6)).override(200,200);
            Glide.with(getActivity()).load(NetUtil.getImg(item.getCover())).apply(options).into(userIcon);
            username.setText(item.getUsername());
            intro.setText(item.getIntro());
            location.setText(item.getArea());
            duty.setText("主治医生");
            String status = item.getApproveStatus();
            // Only the pass status counts as certified. A null or any other status gets the
            // uncertified text, background and colour.
            if(ApproveStatus.pass.name().equals(status)){
                auth.setText("已认证");
            }else {
                auth.setText("未认证");
                auth.setBackgroundResource(R.color.bg_gray);
                auth.setTextColor(getResources().getColor(R.color.nav_txt));
            }
            // The skill and intro lines are built as small HTML strings so that the label and the
            // value get different colours. The plain intro text set earlier is replaced by this
            // one.
            String good = "<font color='#888888'>擅长:</font><font color='#1ba548'>"+item.getGoodAt()+"</font>";
            goodAt.setText(Html.fromHtml(good));
            String introHtml = "<font color='#888888'>简介:</font><font color='#333333'>"+item.getIntro()+"</font>";
            intro.setText(Html.fromHtml(introHtml));
            // Read back by onClick to know which doctor was tapped.
            itemView.setTag(item);
        }
    }
}
