/*
 * Base for the app's pages: each instance registers with PetsApp on create and is removed only
 * when it is really finishing, and title bar back and menu taps go to overridable hooks. One
 * loading dialog is created by showLoading, updated by setLoadingMsg and dismissed by hideLoading.
 * Image picking checks storage permission first, and the picked result is loaded through Glide as
 * a bitmap into CoverTarget.
 */
package cn.valsania.android.pet.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.CoverTarget;
import cn.valsania.android.pet.helper.OnCoverLoad;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.GlideEngine;
import cn.valsania.android.pet.view.LoadingFragment;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 所有页面的基类：标题栏、提示、加载框、选图和当前会员
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used when pickImage asks for storage access.
     */
    protected static final int REQUEST_EXTERNAL_STORAGE = 1;
    protected static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected TitleBar titleBar;

    protected FragmentManager fragmentManager;

    /**
     * Null whenever no dialog is shown; showLoading creates it and hideLoading clears it.
     */
    private LoadingFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        PetsApp.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishActivity 会再调用 finish()，所以只在真正关闭时移出任务栈（旋转屏幕重建时不能调用）
        if (isFinishing()) {
            PetsApp.getInstance().finishActivity(this);
        }
    }

    /**
     * 标题栏在 setContentView 之后初始化，返回、菜单按钮的点击交给 onClick
     */
    public TitleBar initTitleBar() {
        titleBar = new TitleBar(findViewById(R.id.titlebar));
        titleBar.setTitleListener(this);
        return titleBar;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so subclasses that override onClick call super first to keep back
        // and menu handling.
        if (v.getId() == R.id.titlebar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.titlebar_menu) {
            onMenuClick();
        } else if (v.getId() == R.id.titlebar_menu2) {
            onMenu2Click();
        }
    }

    // 标题栏右侧菜单
    public void onMenuClick() {
    }

    // 标题栏第二个菜单
    public void onMenu2Click() {
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showLoading(String msg) {
        // A second call while the dialog is shown only swaps the text: showLoading("a") then
        // showLoading("b") leaves one dialog reading "b".
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            loadingFragment.setMsg(msg);
            loadingFragment.show(getSupportFragmentManager(), "loading");
        } else {
            loadingFragment.setMsg(msg);
        }
    }

    public void setLoadingMsg(String msg) {
        if (loadingFragment != null) {
            loadingFragment.setMsg(msg);
        }
    }

    public void hideLoading() {
        if (loadingFragment != null) {
            // Allowing state loss lets this run after onSaveInstanceState, such as from a late
            // network callback. Clearing the field makes the next showLoading build a new dialog.
            loadingFragment.dismissAllowingStateLoss();
            loadingFragment = null;
        }
    }

    /**
     * 选择一张图片，结果在 onActivityResult(requestCode) 中用 PictureSelector.obtainMultipleResult 读取
     */
    public void pickImage(int requestCode) {
        pickImage(requestCode, false);
    }

    /**
     * multi 为 true 时最多选 9 张
     */
    public void pickImage(int requestCode, boolean multi) {
        // Only the write permission is checked, while both are requested. When it is missing, the
        // method returns without opening the gallery, so the caller has to pick again after the
        // grant.
        int per = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return;
        }
        // Single mode allows 1 image and multi mode allows 9, shown in a three-column grid with a
        // camera entry.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(multi ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(multi ? 9 : 1)
                .imageSpanCount(3)
                .isCamera(true)
                .isAndroidQTransform(true)
                .forResult(requestCode);
    }

    /**
     * 把选中的图片显示到 imageView，并保存一份到外部缓存目录，路径通过 onCoverLoad 返回
     */
    public void onGetCover(ImageView imageView, Intent data, OnCoverLoad onCoverLoad) {
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        // An empty selection returns here without calling onCoverLoad.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the first image is used, even after a multi-mode pick.
        LocalMedia media = list.get(0);
        String path = media.getPath();
        // A path starting with "content:/" is swapped for the library's Android Q copy when one
        // exists; otherwise the original path is loaded.
        if (path.startsWith("content:/") && media.getAndroidQToPath() != null) {
            path = media.getAndroidQToPath();
        }
        // CoverTarget receives the decoded bitmap together with the view and the callback.
        Glide.with(this).asBitmap().load(path).into(new CoverTarget(imageView, onCoverLoad));
    }

    public Member getMember() {
        return PetsApp.getInstance().getMember(this);
    }

    public Long getMemberId() {
        return PetsApp.getInstance().getMemberId();
    }
}
