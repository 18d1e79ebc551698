/*
 * Shared base for the app's fragments. Subclasses inflate their layout into root, then use these
 * helpers to find views, show toasts and reach the member, and they pass image picking and loading
 * indicators on to the host. The helpers that pass work to the host cast getActivity() to
 * BaseActivity, so they need a host of that type. webParams is left for subclasses to fill, either
 * in their own constructor or through setWebParams.
 */
package cn.valsania.android.pet.view;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.ui.BaseActivity;
import cn.valsania.android.pet.util.WebParams;

public class BaseFragment  extends Fragment {
    protected WebParams webParams;
    protected View root;
    public void setWebParams(WebParams params) {
        webParams = params;
    }
    public <T extends View>T findViewById(int id) {
        // root must be assigned in onCreateView first; while it is null this call throws
        // NullPointerException.
        return root.findViewById(id);
    }
    public void toast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }
    /**
     * Throws ClassCastException if the host activity is not a BaseActivity.
     */
    public void pickImage(int requestCode) {
        ((BaseActivity)getActivity()).pickImage(requestCode);
    }
    public void showLoading(String msg) {
        ((BaseActivity)getActivity()).showLoading(msg);
    }
    public void showLoading() {

    }
    public void hideLoading() {
        ((BaseActivity)getActivity()).hideLoading();
    }
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Member member;
    public Member getMember() {
        // The member is loaded from PetsApp once and cached, so later calls return that instance
        // without asking PetsApp again.
        if(member == null) {
            member = PetsApp.getInstance().getMember(getActivity());
        }
        return member;
    }
    /**
     * Unlike getMember, nothing is cached here and each call asks PetsApp.
     */
    public Long getMemberId() {
        return PetsApp.getInstance().getMemberId();
    }
    public String getRealPathFromURI(Uri contentUri) {
        String result;
        // Only the DATA column is queried for the content Uri; the result is null when the
        // resolver returns no cursor or the cursor has no rows.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        } else {
            result = null;
        }
        return result;
    }
    /**
     * Always returns null, whatever the tag.
     */
    public <T> T getCache(String tag) {
        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
