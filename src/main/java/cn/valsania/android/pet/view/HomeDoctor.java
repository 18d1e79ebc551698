/*
 * Fills the home screen's recommended-doctor strip and routes taps to doctor screens. init must
 * run first: it stores the activity, finds the title, "more" link and list, and makes the list
 * scroll horizontally. setDoctorList later installs an adapter over a received list. Each row tags
 * its item view with the doctor's id, and the shared onClick reads that tag back to open the
 * detail screen, while the "more" link opens the full doctor list. The adapter shows at most five
 * doctors.
 */
package cn.valsania.android.pet.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.ui.DoctorDetailActivity;
import cn.valsania.android.pet.ui.DoctorListActivity;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * 首页推荐医生
 */
public class HomeDoctor implements View.OnClickListener {

    Activity activity;

    TextView doctorTitle;
    TextView doctorMore;
    RecyclerView doctorListView;
    MenuAdapter menuAdapter;

    /**
     * Starts as an immutable empty list so it is never null, and is replaced only by a non-empty
     * list passed to setDoctorList.
     */
    private List<Doctor> doctorList = Collections.emptyList();

    public void init(Activity act, View root) {
        this.activity = act;
        doctorTitle = root.findViewById(R.id.home_doctor_title);
        doctorMore = root.findViewById(R.id.home_doctor_more);
        doctorListView = root.findViewById(R.id.home_doctor_list);
        // Horizontal list; doctors scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        doctorListView.setLayoutManager(layoutManager);

        doctorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.startActivity(new Intent(activity, DoctorListActivity.class));
            }
        });
    }

    public void setDoctorList(List<Doctor> list) {
        // A null or empty list leaves the current adapter untouched, so an empty reply does not
        // clear doctors already shown; each non-empty list gets a fresh adapter rather than a
        // refresh of the old one.
        if (list != null && !list.isEmpty()) {
            doctorList = list;
            this.menuAdapter = new MenuAdapter(list);
            this.doctorListView.setAdapter(menuAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the doctor id set in DoctorHolder.init. The cast relies on only row views
        // using this listener, since the "more" link has its own.
        Long doctorId = (Long) view.getTag();
        Intent it = new Intent(activity, DoctorDetailActivity.class);
        // The id travels to the detail screen under the "_intent_data_" extra key.
        it.putExtra("_intent_data_", doctorId);
        activity.startActivity(it);
    }

    public class DoctorHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;
        CheckBox statusView;
        ImageView imageView;

        public DoctorHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.home_doctor_name);
            priceView = itemView.findViewById(R.id.home_doctor_price);
            imageView = itemView.findViewById(R.id.home_doctor_img);
            statusView = itemView.findViewById(R.id.home_doctor_status);
            // All rows share the outer onClick, so a row's identity reaches it only through the
            // view tag.
            itemView.setOnClickListener(HomeDoctor.this::onClick);
        }

        public void init(Doctor doctor) {
            // Set on every bind so a recycled view carries the id of the doctor it now shows, not
            // the one it showed before.
            itemView.setTag(doctor.getId());
            nameView.setText(doctor.getUsername());
            // A price of exactly 0 shows the free label; any other value is formatted by
            // Mc.getPrice.
            if (doctor.getPrice() == 0) {
                priceView.setText("免费");
            } else {
                priceView.setText( Mc.getPrice(doctor.getPrice()));
            }
            RequestOptions options = RequestOptions.circleCropTransform();
            // The cover path is appended to the host from NetUtil, so getCover is expected to be a
            // path on that host.
            String url = NetUtil.getHost() + doctor.getCover();
            Glide.with(activity)
                    .load(url)
                    .apply(options)
                    .into(imageView);
            // The checked state is written in both branches, so a recycled row never keeps the
            // previous doctor's online state.
            if (doctor.isOnline()) {
                statusView.setChecked(true);
            } else {
                statusView.setChecked(false);
            }
        }
    }

    class MenuAdapter extends RecyclerView.Adapter<DoctorHolder> {

        private List<Doctor> doctorList;

        private MenuAdapter(List<Doctor> doctors) {
            this.doctorList = doctors;
        }

        @Override
        public DoctorHolder onCreateViewHolder(ViewGroup viewGroup, int vType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_doctor, viewGroup, false);
            return new DoctorHolder(view);
        }

        @Override
        public void onBindViewHolder(DoctorHolder holder, int position) {
            Doctor item = doctorList.get(position);
            holder.init(item);
        }

        @Override
        public int getItemCount() {
            // Caps the rows at five: a list of 8 shows 5 rows and a list of 3 shows 3, so entries
            // past index 4 are never bound.
            return this.doctorList.size() <= 5 ? this.doctorList.size() : 5;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }
    }
    /**
     * Decodes the asset "header.jpg" into a bitmap; if opening or reading throws an IOException,
     * the trace is printed and null is returned.
     */
    public Bitmap loadImage() {
        InputStream inputStream;
        Bitmap image=null;
        try {
            inputStream = activity.getAssets().open("header.jpg");
            image = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
