/*
 * Shows a full-width bottom dialog whose friend and moments buttons start a WeChat share of the
 * pet's cover, and every tap dismisses it. Sharing loads the cover as a bitmap through Glide on
 * the application context, then builds an image message with the nickname as title and description
 * and a small JPEG thumbnail, and sends it through the app-wide WeChat API. setPet must be called
 * before a share button is tapped; with no pet, or WeChat not installed, only a toast is shown.
 */
package cn.valsania.android.pet.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Bottom sheet that shares a pet's cover picture to a WeChat friend or to moments.
 */
public class PetShareDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateDialog; onClick tells the buttons apart by comparing the tapped view with
     * these references.
     */
    View cancelBtn, friendBtn, pyqBtn;
    Pet pet;

    /**
     * Must run before a share button is tapped, or share finds no pet and only shows the toast.
     */
    public void setPet(Pet pet) {
        this.pet = pet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        Window window = dialog.getWindow();
        // The attributes are changed and written back so the window sits on the bottom edge at the
        // screen's full width.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Has to come before setContentView, since a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pet_share);
        dialog.setCanceledOnTouchOutside(true);

        cancelBtn = dialog.findViewById(R.id.pet_share_cancel);
        friendBtn = dialog.findViewById(R.id.pet_share_friend);
        pyqBtn = dialog.findViewById(R.id.pet_share_pyq);
        cancelBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);
        pyqBtn.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == friendBtn) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v == pyqBtn) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        // The cancel button only reaches this line; after a share tap the dialog closes while the
        // cover is still loading.
        dismiss();
    }

    /**
     * Loads the cover and sends it as an image message; the app context is used because the
     * dialog is already gone when the picture arrives.
     */
    private void share(int scene) {
        final IWXAPI api = PetsApp.getInstance().getApi();
        if (pet == null || !api.isWXAppInstalled()) {
            Toast.makeText(PetsApp.getInstance(), "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read now, so the callback uses the nickname as it was at the tap.
        final String title = pet.getNickname();
        // The load runs asynchronously; exactly one of the callbacks below reports its outcome.
        Glide.with(PetsApp.getInstance()).asBitmap().load(NetUtil.getImg(pet.getCover())).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                WXMediaMessage msg = new WXMediaMessage(new WXImageObject(resource));
                msg.title = title;
                msg.description = title;
                // WeChat wants a small thumbnail (under 32 KB)
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 120, 120, true);
                // The cover is scaled to 120 by 120 and compressed as JPEG at quality 80 into
                // thumbData.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                msg.thumbData = out.toByteArray();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Tags the request with the current time, such as "pet" followed by the epoch
                // milliseconds.
                req.transaction = "pet" + System.currentTimeMillis();
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }

            // The bitmap is not kept after onResourceReady, so there is nothing to release here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Toast.makeText(PetsApp.getInstance(), "图片加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
