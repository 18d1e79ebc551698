package cn.valsania.android.pet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载（Glide）
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * One shared instance, created on the first call.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The loading indicator is hidden again on both failure and success.
        if (callback != null) callback.onShowLoading();
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                // super shows the error drawable in imageView.
                super.onLoadFailed(errorDrawable);
                if (callback != null) callback.onHideLoading();
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (callback != null) callback.onHideLoading();
                // setResource is overridden without super, so the bitmap reaches a view only
                // through showPreview.
                showPreview(resource, imageView, longImageView);
            }
        });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                showPreview(resource, imageView, longImageView);
            }
        });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Folder covers are decoded at 180x180 and centre-cropped, which is smaller than the
        // 200x200 grid cells.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    /**
     * 长图放到可缩放的 longImageView 里，其他放到 imageView
     */
    private void showPreview(Bitmap resource, ImageView imageView, SubsamplingScaleImageView longImageView) {
        if (resource == null) {
            return;
        }
        // Without a longImageView, every image, long or not, goes to imageView.
        boolean isLong = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
        if (longImageView != null) longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
        imageView.setVisibility(isLong ? View.GONE : View.VISIBLE);
        if (isLong) {
            // A long image is shown zoomable, with centre-crop as its minimum scale, opened from
            // point (0,0).
            longImageView.setQuickScaleEnabled(true);
            longImageView.setZoomEnabled(true);
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            // cachedBitmap means the view does not recycle a bitmap that Glide still manages.
            longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new android.graphics.PointF(0, 0), 0));
        } else {
            imageView.setImageBitmap(resource);
        }
    }
}
