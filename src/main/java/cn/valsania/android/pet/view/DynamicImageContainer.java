/*
 * Shows up to six attachment thumbnails in two rows of three inside a given layout, and reports
 * taps to an OnImageView callback. The constructor looks up the six image views and the two rows,
 * hides every image and wires its click. init then loads images from an Affix list and sets which
 * rows show. Any tap hands the list from the latest init to the callback.
 */
package cn.valsania.android.pet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.OnImageView;
import cn.valsania.android.pet.model.Affix;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DynamicImageContainer implements View.OnClickListener {
    private LinearLayout tableLayout;
    private ImageView imageView0;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * The same six views in index order. Each view's tag holds its index.
     */
    private ImageView[] imageViews;
    private LinearLayout row0;
    private LinearLayout row1;
    private RequestManager requestManager;
    private List<Affix> affixList;
    private OnImageView onImageView;
    public DynamicImageContainer(LinearLayout tableLayout, OnImageView onImageView) {
        this.onImageView = onImageView;
        this.requestManager = Glide.with(tableLayout.getContext());
        this.tableLayout = tableLayout;
        imageView0 = findViewById(R.id.image0);
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        imageView3 = findViewById(R.id.image3);
        imageView4 = findViewById(R.id.image4);
        imageView5 = findViewById(R.id.image5);
        row0 = findViewById(R.id.row_0);
        row1 = findViewById(R.id.row_1);
        imageViews = new ImageView[]{imageView0,imageView1,imageView2,imageView3,imageView4,imageView5};
        // Images start invisible rather than gone, so an unused slot still keeps its space in the
        // row.
        for(int i=0;i<imageViews.length;i++){
            imageViews[i].setVisibility(View.INVISIBLE);
            imageViews[i].setTag(i);
            imageViews[i].setOnClickListener(this::onClick);
        }
    }

    public void init(List<Affix> affixList){
        this.affixList = affixList;
        if(affixList!=null){
            row0.setVisibility(View.VISIBLE);
            // Example: 2 affixes show row 0 only, 5 show both rows, and a null list hides both.
            if(affixList.size()<=3){
                row1.setVisibility(View.GONE);
            }else {
                row1.setVisibility(View.VISIBLE);
            }
            // Lists longer than six are cut to the first six; for example, 8 affixes load indices
            // 0 to 5.
            int size = 6;
            if(affixList.size()<=6){
                size = affixList.size();
            }

          // Thumbnails are centre-cropped and requested at 320×320.
          RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop()).override(320,320);
            for (int i = 0; i < size; i++) {
                Affix affix = affixList.get(i);
                requestManager.load(affix.getRealUrl()).apply(options).into(imageViews[i]);
                imageViews[i].setVisibility(View.VISIBLE);
            }
        }else {
            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
        }
    }

    /**
     * Only drops the list, so a later tap passes null to the callback; images already loaded stay
     * on screen.
     */
    public void clear() {
        affixList = null;
    }

    private  <T extends View> T findViewById(int id){
        return tableLayout.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if(onImageView!=null){
            onImageView.view(affixList);
        }
    }
}
