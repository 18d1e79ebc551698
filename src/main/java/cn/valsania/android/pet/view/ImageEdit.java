/*
 * Shows one editable image slot: an image with a delete icon, inflated from view_image_edit into
 * this layout. One click listener is shared by the container, the image and the delete icon, and
 * both inner views carry the slot index as a tag, so a listener can tell which slot was tapped
 * and, by view id, which part. setAffix loads the attachment's image, and reset puts back the add
 * placeholder.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Affix;

import com.bumptech.glide.Glide;

public class ImageEdit extends RelativeLayout {
    ImageView imageView;
    ImageView delView;
    private int index;
    private Affix affix;

    public ImageEdit(Context context) {
        super(context);
        init(context);
    }

    public ImageEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated children part of it, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_image_edit, this, true);
        imageView = this.findViewById(R.id.image_img);
        delView = this.findViewById(R.id.image_del);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The inner views get the same listener, so taps on the image or the delete icon also
        // reach it.
        super.setOnClickListener(l);
        this.imageView.setOnClickListener(l);
        this.delView.setOnClickListener(l);
    }

    public void setIndex(int index) {
        this.index = index;
        // The index is copied into both tags, so a listener handed only the tapped view can still
        // find the slot.
        this.imageView.setTag(index);
        this.delView.setTag(index);
    }

    public int getIndex() {
        return index;
    }
    public void reset(){
        // Only the picture changes; the stored affix stays as it was.
        imageView.setImageDrawable( getResources().getDrawable(R.drawable.image_add2));
    }

    public Affix getAffix() {
        return affix;
    }

    public void setAffix(Affix affix) {
        this.affix=affix;
        // Loads the image from getRealUrl, so the affix must not be null here.
        Glide.with(getContext())
                .load( affix.getRealUrl() )
                .into(  imageView);
    }
}
