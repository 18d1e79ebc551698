/*
 * Glide target that saves each loaded bitmap to the app's external cache folder and then shows it
 * in the given ImageView. The file name is a millisecond timestamp, and an optional OnCoverLoad
 * callback gets the saved file's absolute path before the image appears.
 */
package cn.valsania.android.pet.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.util.SDCardHelper;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoverTarget extends SimpleTarget<Bitmap> {
    private ImageView imageView;

    OnCoverLoad onCoverLoad;

    public CoverTarget(ImageView imageView, OnCoverLoad onCoverLoad) {
        this.imageView = imageView;
        this.onCoverLoad = onCoverLoad;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        //resource是资源图片，这里就是Bitmap
        cache(resource);
        // The image appears only after the save and the callback, all in the same call.
        imageView.setImageBitmap(resource);
    }

    private void cache(Bitmap resource) {
        // The pattern yyMMddHHmmssSSS gives a 15-digit name, so two loads in the same millisecond
        // share a file name.
        String fileName = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()) + ".png";
        SDCardHelper.saveBitmapToSDCardPrivateCacheDir(resource, fileName, PetsApp.getInstance());
        if(onCoverLoad != null) {
            // The reported path is built from getExternalCacheDir and the same name, not taken
            // from the save call.
            File imageFile = new File(PetsApp.getInstance().getExternalCacheDir(), fileName);
            onCoverLoad.getPath(imageFile.getAbsolutePath());
        }
    }
}
