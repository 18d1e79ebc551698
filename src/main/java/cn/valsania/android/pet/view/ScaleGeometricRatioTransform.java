package cn.valsania.android.pet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import cn.valsania.android.pet.PetsApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

/**
 * Scales images to the screen width and crops tall images to a square from their vertical middle.
 */
public class ScaleGeometricRatioTransform implements Transformation<Bitmap> {
    private int phoneWidth = 0;
    private WeakReference<Context> contextWeakReference;
    private Context mContext;
    BitmapPool mBitmapPool = null;

    public ScaleGeometricRatioTransform(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
        // Screen width is read once here, not on every transform.
        phoneWidth = PetsApp.getInstance().getScreenWidth();
        mContext = contextWeakReference.get();
        mBitmapPool = Glide.get(mContext).getBitmapPool();
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        // When neither branch crops, the input resource itself is returned, so Glide does not
        // recycle a bitmap still in use.
        Bitmap bitmap = cropBitmap(resource.get());
        return bitmap == resource.get() ? resource : BitmapResource.obtain(bitmap, mBitmapPool);
    }

    private Bitmap cropBitmap(Bitmap bitmap) {
        int dstHeight = bitmap.getHeight();
        int dstWidth = bitmap.getWidth();

        if (phoneWidth <= dstWidth) {
            float newSize = 0;
            Matrix mMatrix = new Matrix();
            newSize = (float) phoneWidth / dstWidth;
            mMatrix.postScale(newSize, newSize);

            // Wide or square images are returned unchanged, and the matrix is not applied.
            if (dstHeight <= dstWidth) {
                //矩形不裁剪
            } else {
                // The centre square is cut in source pixels and the matrix scales it to the screen
                // width. With width 1080 and a 2160x3240 image, the square starts at y 540, is
                // 2160 wide, and comes out 1080x1080.
                int cutSize = (dstHeight - dstWidth) / 2;
                bitmap = Bitmap.createBitmap(bitmap, 0, cutSize, dstWidth, dstWidth, mMatrix, false);
            }

        } else {
            //图片宽度小于手机宽度的情况下需要计算高于宽的位置
            if (dstHeight > dstWidth) {
                // Centre square of a narrow, tall image. For 500x800 this starts at y 150 and is
                // 500x500.
                bitmap = Bitmap.createBitmap(bitmap, 0, (dstHeight - dstWidth) / 2, dstWidth, dstWidth, null, false);
            }
        }

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
