/*
 * Shows a pet's photos in a paged, pull-to-refresh grid and uploads new ones. Refresh and
 * load-more call getData with a page number. Its callback replaces or extends listData, keeps the
 * last page, and tells the list whether more pages remain. The adapter puts an add tile at
 * position 0, so listData item i sits at position i+1. Each picked image is uploaded as an affix
 * of the pet, and a counter triggers one refresh when the last upload ends. setPet must be called
 * before the first load, because every request reads the pet's id.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.ui.BaseActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 宠物相册: the pet's photos (`pet/getPetPhoto`) in a three-column grid whose first tile adds
 * photos. The picker is started by the host activity, which passes its result on to this
 * fragment.
 */
public class PetDetailPhotoFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    /**
     * Request code for pickImage, matched in onActivityResult. Results with any other code are
     * ignored.
     */
    int req_photo = 4000;

    private Pet pet;
    private final List<Affix> listData = new ArrayList<>();
    /**
     * Last page received. onLoadMore reads its number, so a refresh must have completed first.
     */
    private Page<Affix> page;
    /**
     * Number of uploads still running. It goes up by one before each upload starts and down in
     * onUploaded, on success or error.
     */
    private int upload = 0;

    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;

    public void setPet(Pet pet) {
        this.pet = pet;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pet_detail_photo, container, false);
        swipeRefreshRecyclerView = findViewById(R.id.pet_photo_list);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start, so returning to the fragment reloads page 1.
        swipeRefreshRecyclerView.refresh();
    }

    public void getData(int pageNumber) {
        WebParams params = WebParams.get("pet", "getPetPhoto")
                .addParam("petId", pet.getId())
                .addParam("pageNumber", pageNumber);
        NetUtil.api(params, new NetPageHandler<Affix>(Affix.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // Both the refresh and the load-more indicators are stopped, whichever kind of
                // load this was.
                swipeRefreshRecyclerView.refreshComplete();
                swipeRefreshRecyclerView.loadMoreComplete();
                Page<Affix> tmpPage = (Page<Affix>) resp.getData();
                // page 1 replaces the list, later pages are appended
                if (tmpPage.getPageNumber() <= 1) {
                    listData.clear();
                }
                // More pages remain while the returned number is below the total: page 2 of 3
                // gives true, page 3 of 3 gives false.
                swipeRefreshRecyclerView.setHaveMore(tmpPage.getPageNumber() < tmpPage.getTotalPage());
                listData.addAll(tmpPage.getList());
                page = tmpPage;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one received, for example page 2 after the first
        // refresh.
        getData(page.getPageNumber() + 1);
    }

    /**
     * Starts the host's picker with req_photo, so its result is matched in onActivityResult.
     */
    private void addPhoto() {
        ((BaseActivity) getActivity()).pickImage(req_photo, true);
    }

    private void viewPhoto() {
        ImageViewFragment f = new ImageViewFragment();
        // The viewer gets a copy of every loaded photo, so later reloads of listData do not change
        // what it shows.
        f.setMsg(new ArrayList<>(listData));
        f.show(getChildFragmentManager(), "imageView");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes return here before the loading dialog is shown.
        if (requestCode != req_photo || data == null)
            return;
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        if (list == null || list.isEmpty())
            return;
        showLoading("正在上传照片");
        // each picked image becomes an affix of the pet
        for (LocalMedia media : list) {
            String path = media.getPath();
            // For content:/ paths, getAndroidQToPath supplies the path used to build the File for
            // upload.
            if (path.startsWith("content:/")) {
                path = media.getAndroidQToPath();
            }
            // Counted before the upload starts, so this upload is included before its callback can
            // run.
            upload++;
            NetUtil.upload(WebParams.getUpload(ObjType.pet, pet.getId()).setAffix(true), new File(path),
                    new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String msg, Resp resp) {
                            onUploaded();
                        }

                        @Override
                        public void onErr(String key, String err) {
                            super.onErr(key, err);
                            // Errors also count down, so the loading dialog closes once every
                            // upload has finished, whatever the outcome.
                            onUploaded();
                        }
                    });
        }
    }

    private void onUploaded() {
        // Decrements, then tests: with 3 picked images the count goes 3, 2, 1, 0, and only the
        // third completion hides the dialog and refreshes.
        if (--upload == 0) {
            hideLoading();
            toast("照片已上传");
            swipeRefreshRecyclerView.refresh();
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // square tiles, three to a row
            int w = PetsApp.getInstance().getScreenWidth() / 3;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(w, w);
            imageView.setLayoutParams(params);
            imageView.setPadding(4, 4, 4, 4);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new PhotoHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            // Position 0 is always the add tile. Both branches set the click listener, so a reused
            // holder never keeps the other branch's action.
            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.image_add2);
                holder.imageView.setOnClickListener(v -> addPhoto());
            } else {
                // Subtracts one to skip the add tile.
                Glide.with(PetDetailPhotoFragment.this).load(listData.get(position - 1).getRealUrl()).into(holder.imageView);
                holder.imageView.setOnClickListener(v -> viewPhoto());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Separate view types keep the add tile's holder apart from the photo holders when
            // views are recycled.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One more than the photo count for the add tile, so an empty album still shows one
            // tile.
            return listData.size() + 1;
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PhotoHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
