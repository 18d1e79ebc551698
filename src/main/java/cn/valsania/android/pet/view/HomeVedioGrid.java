/*
 * Shows recommended videos in a two-column vertical grid on the home screen. The constructor sets
 * the grid layout, a spacing decoration and one adapter that reads from the list owned here;
 * setVideoItemList appends to that list and refreshes the grid. Each cell loads a rounded cover
 * and, when tapped, hands its video to the main activity's showVedio, so the activity passed in
 * must be a MainActivity.
 */
package cn.valsania.android.pet.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.RecycleGridSpance;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.ui.MainActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class HomeVedioGrid implements CompoundButton.OnCheckedChangeListener {
    RecyclerView recyclerView;
    private Context activity;
    private VedioAdapter vedioAdapter;
    /**
     * Only grows, since setVideoItemList adds without clearing: passing the same 4 videos twice
     * shows 8 cells.
     */
    private final List<Video> videoItemList = new ArrayList<Video>();

    public HomeVedioGrid(Activity act, RecyclerView recyclerView) {
        this.activity = act;
        this.recyclerView = recyclerView;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecycleGridSpance(5, 2));
        vedioAdapter = new VedioAdapter();
        recyclerView.setAdapter(vedioAdapter);
    }

    private void toVedioDetail(Video vitem) {
        MainActivity mainact = (MainActivity) activity;
        mainact.showVedio(vitem);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    public void setVideoItemList(List<Video> videoItemList) {
        // Null or empty input is ignored and leaves the grid as it was.
        if (videoItemList != null && !videoItemList.isEmpty()) {
            this.videoItemList.addAll(videoItemList);
            vedioAdapter.notifyDataSetChanged();
        }
    }

    class VedioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView playView;
        CheckBox volumeOpen;
        /**
         * Holds the video last bound here, so a tap opens the video the recycled cell currently
         * shows.
         */
        Video item;

        public VedioHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.home_vedio_item_img);
            playView = itemView.findViewById(R.id.home_vedio_item_play);
            volumeOpen = itemView.findViewById(R.id.home_vedio_item_volume);
            itemView.setOnClickListener(this);
        }

        public void init(Video videoItem) {
            this.item = videoItem;
            // Rounds corners with a 16 px radius and sizes the load to 300 by 150 pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(16)).override(300, 150);
            // skipMemoryCache(true) makes each bind load the cover without Glide's memory cache.
            Glide.with(activity)
                    .load(videoItem.getCover())
                    .apply(options).skipMemoryCache(true)
                    .into(imageView);
            // The volume box is checked on every bind, whatever the video.
            volumeOpen.setChecked(true);
        }

        @Override
        public void onClick(View v) {
            toVedioDetail(item);
        }
    }

    class VedioAdapter extends RecyclerView.Adapter<VedioHolder> {


        @Override
        public VedioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_vedio, parent, false);
            return new VedioHolder(view);
        }

        @Override
        public void onBindViewHolder(VedioHolder holder, int position) {
            Video item = videoItemList.get(position);
            holder.init(item);
        }

        @Override
        public int getItemCount() {
            // No cap here, unlike the five-row doctor strip, so every appended video gets a cell.
            return videoItemList.size();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


    }

}
