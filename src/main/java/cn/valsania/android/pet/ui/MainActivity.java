/*
 * Hosts the main screen once a member is logged in: tab pages swap in one container and overlay
 * pages in another, as the bottom navbar reports changes. With no member, it opens registration
 * when no username is stored, or login otherwise, and finishes itself. Home, message and mine
 * pages are found by their Nav name tag and reused, then hidden and shown. The video page replaces
 * the container's contents each time. The release and search pages sit in the overlay container,
 * whose visibility is switched along with them, and back goes to the launcher from the home page's
 * first tab or else returns to home.
 */
package cn.valsania.android.pet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.DynamicHandler;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.util.AbstractDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.MainFragment;
import cn.valsania.android.pet.view.MainNavbar;
import cn.valsania.android.pet.view.MainNavbar.Nav;
import cn.valsania.android.pet.view.MessageFragment2;
import cn.valsania.android.pet.view.MineFragment;
import cn.valsania.android.pet.view.ReleaseDialogFragment;
import cn.valsania.android.pet.view.SearchFragment;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends BaseActivity implements MainNavbar.OnNavbarChange {

    /**
     * The tab page now visible in the main container. Each switch hides it before showing the new
     * one, and it stays null until the first page is shown. Overlay pages never change it, so
     * hiding an overlay can show it again.
     */
    private Fragment currentFragment;

    private MainNavbar navbar;

    /**
     * The overlay container. onCloseReleaseFragment hides it through this field, while the other
     * methods look the same view up by id.
     */
    private View dialogContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing member stops setup here: no layout, navbar or dialog is created.
        Member member = PetsApp.getInstance().getMember();
        SharedPreferences sp = getSharedPreferences("_user_info_", MODE_PRIVATE);
        if (member == null) {

            if (sp != null) {
                String username = sp.getString("username", null);
                // A null or empty stored username counts as never registered.
                if (TextUtils.isEmpty(username)) {
                    Intent intent = new Intent(MainActivity.this, RegistActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, RegistActivity.class);
                startActivity(intent);
            }
            // Finishing and returning keeps the rest of onCreate from building member-dependent UI
            // in an activity that is closing.
            this.finish();
            return;
        }

        setContentView(R.layout.activity_main);

        dialogContainer = findViewById(R.id.main_dialog);

        navbar = findViewById(R.id.main_navbar);
        navbar.setOnNavbarChange(this);
        navbar.setHome();
        // The privacy dialog appears while the flag is missing or true. Only its positive button
        // sets the flag to false, so dismissing it any other way brings it back on the next
        // launch.
        if (getSharedPreferences("APP_SETTING", MODE_PRIVATE).getBoolean("is_first_start", true)) {
            showXYDialog();
        }
    }

    /**
     * Hides only the overlay view. Any release fragment inside keeps its shown or hidden state
     * until hideRelease or a tab switch hides it.
     */
    public void onCloseReleaseFragment(){
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Asks for one permission with the given request code when it is not yet granted, and the
     * answer comes back in onRequestPermissionsResult. If the permission is already granted,
     * toRecord runs at once.
     */
    private void requestPermission(String permission, int requestCode){
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // 权限还没有授予，需要在这里写申请权限的代码
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                // 如果用户没有授权，那么应该说明意图
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                // 请求权限，第一个参数是上下文，第二个参数是一个String数组，第三个是请求码
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            // 权限已经被授予
            toRecord();
        }
    }
    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 如果请求被取消了，那么结果数组就是空的
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, matching the single permission that
            // requestPermission asks for.
            toRecord();
        } else {
            // A denial or an empty result shows a dialog that points the user to the system
            // permission settings.
            showWaringDialog();
        }
    }

    private void toRecord(){

    }

    /**
     * 警告对话框
     */
    private void showWaringDialog() {
        // The single button's listener is empty, so tapping it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告！")
                .setMessage("请前往设置->应用->PermissionDemo->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void showXYDialog(){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请你务必审慎阅读、充分理解隐私政策各条款，包括但不限于为你你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息，你可以在设置中查看、变更、删除个人信息并管理你的授权。\n你可以阅读");
        builder.append("《隐私政策》");
        builder.append("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("隐私政策")
                .setMessage(builder)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getSharedPreferences("APP_SETTING", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("is_first_start", false);
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes.
                        editor.commit();
                    }
                })
        .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the policy leaves the whole app through PetsApp rather than only
                // finishing this activity.
                PetsApp.getInstance().exitApp();
            }
        }).show();
    }

    @Override
    public void onChange(MainNavbar.Nav nav) {
        // Each navbar tab maps to one show method. The video tab opens the player with no starting
        // video.
        switch (nav){
            case home: showHome(); break;
            case vedio: showVedio(); break;
            case release: showRelease(); break;
            case message: showMessage(); break;
            case mine: showMine(); break;
        }
    }

    /**
     * Reuses an already added search page in the overlay, or creates one whose cancel callback
     * calls hideSearch. In both cases the current tab page is hidden, but currentFragment is kept
     * so hideSearch can show it again.
     */
    public void showSearch(){
        Fragment fragment = fragmentManager.findFragmentByTag("search");
        if(fragment != null && fragment.isAdded()){
            FragmentTransaction fmt = fragmentManager.beginTransaction();
            if(currentFragment != null) fmt.hide(currentFragment);
            fmt.show(fragment);
            findViewById(R.id.main_dialog).setVisibility(View.VISIBLE);
            fmt.commit();
        }else{
            SearchFragment search = new SearchFragment();
            search.setOnSearchCancel(new SearchFragment.OnSearchCancel() {
                @Override
                public void cancel() {
                    hideSearch();
                }
            });
            FragmentTransaction fmt = fragmentManager.beginTransaction();
            fmt.add(R.id.main_dialog, search, "search");
            if(currentFragment != null && currentFragment != search)
                fmt.hide(currentFragment);
            findViewById(R.id.main_dialog).setVisibility(View.VISIBLE);
            fmt.show(search);
            fmt.commit();
        }
    }

    /**
     * Hides the search page and brings back the tab page recorded in currentFragment. The overlay
     * is hidden even when no search page exists.
     */
    public void hideSearch(){
        Fragment fragment = fragmentManager.findFragmentByTag("search");
        if(fragment != null && fragment.isAdded()) {
            FragmentTransaction fmt = fragmentManager.beginTransaction();
            fmt.hide(fragment);
            if(currentFragment != null) fmt.show(currentFragment);
            fmt.commit();
        }
        findViewById(R.id.main_dialog).setVisibility(View.GONE);
    }

    /**
     * An already added home page is reset with toHome before being shown. Otherwise a new
     * MainFragment is added under the tag "home".
     */
    private void showHome(){
        Fragment fragment = fragmentManager.findFragmentByTag(Nav.home.name());
        if(fragment != null && fragment.isAdded()){
            ((MainFragment)fragment).toHome();
            showFragment(fragment);
        } else{
            fragment = new MainFragment();
            addFragment(fragment, Nav.home.name());
        }
        navbar.show(Nav.home);
    }
    /**
     * Hides the previous page and any overlay pages in one transaction, then hides the overlay
     * view and records the new current page.
     */
    private final void showFragment(Fragment fragment){
        FragmentTransaction fmt = fragmentManager.beginTransaction();
        if(currentFragment != null) fmt.hide(currentFragment);
        fmt.show(fragment);
        hideDialogFragments(fmt);
        fmt.commit();
        findViewById(R.id.main_dialog).setVisibility(View.GONE);
        currentFragment = fragment;
    }
    /**
     * Does the same as showFragment, but first adds the fragment to the main container under its
     * tag.
     */
    private final void addFragment(Fragment fragment, String tag){
        FragmentTransaction fmt = fragmentManager.beginTransaction();
        fmt.add(R.id.main_container, fragment, tag);
        if(currentFragment != null) fmt.hide(currentFragment);
        fmt.show(fragment);
        hideDialogFragments(fmt);
        fmt.commit();
        findViewById(R.id.main_dialog).setVisibility(View.GONE);
        currentFragment = fragment;
    }
    /**
     * replace removes every fragment now in the main container, so home, message and mine pages
     * are built anew the next time they are chosen.
     */
    private final void replaceFragment(Fragment fragment, String tag){
        FragmentTransaction fmt = fragmentManager.beginTransaction();
        fmt.replace(R.id.main_container, fragment, tag);
        if(currentFragment != null) fmt.hide(currentFragment);
        fmt.show(fragment);
        hideDialogFragments(fmt);
        fmt.commit();
        findViewById(R.id.main_dialog).setVisibility(View.GONE);
        currentFragment = fragment;
    }

    /**
     * The overlay's release and search pages are hidden with it, so reopening the overlay shows
     * only the page asked for.
     */
    private void hideDialogFragments(FragmentTransaction fmt){
        // Only pages that were already added are found by tag and hidden. Ones never created are
        // skipped.
        for (String tag : new String[]{Nav.release.name(), "search"}) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) fmt.hide(fragment);
        }
    }

    /**
     * Each call builds a new player page. A null video leaves the first video unset.
     */
    public void showVedio(Video vedio){
        VideoPlayFragment fragment = new VideoPlayFragment();
        if(vedio != null) fragment.setFirstVideo(vedio);
        replaceFragment(fragment, Nav.vedio.name());
        navbar.show(Nav.vedio);
    }

    public void showVedio(){
        showVedio(null);
    }

    /**
     * Creates the release page in the overlay container on first use and later reuses it. The tab
     * page underneath stays shown and stays current.
     */
    public void showRelease() {
        Fragment fragment = fragmentManager.findFragmentByTag(Nav.release.name());
        FragmentTransaction fmt = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = new ReleaseDialogFragment();
            fmt.add(R.id.main_dialog, fragment, Nav.release.name());
        }
        fmt.show(fragment);
        fmt.commit();
        findViewById(R.id.main_dialog).setVisibility(View.VISIBLE);
        navbar.show(Nav.release);
    }

    /**
     * When the release page was never created, nothing changes, including the overlay's
     * visibility.
     */
    public void hideRelease(){
        Fragment fragment = fragmentManager.findFragmentByTag(Nav.release.name());
        FragmentTransaction fmt = fragmentManager.beginTransaction();
        if (fragment != null) {
            fmt.hide(fragment);
            fmt.commit();
            findViewById(R.id.main_dialog).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the message page only when no fragment has that tag, and shows the existing one
     * otherwise.
     */
    public void showMessage() {
        Fragment fragment = fragmentManager.findFragmentByTag(Nav.message.name());
        if (fragment == null) {
            fragment = new MessageFragment2();
            addFragment(fragment, Nav.message.name());
        }else
            showFragment(fragment);
        navbar.show(Nav.message);
    }

    public void showMine() {
        Fragment fragment = fragmentManager.findFragmentByTag(Nav.mine.name());
        if (fragment == null) {
            fragment = new MineFragment();
            addFragment(fragment, Nav.mine.name());
        } else
            showFragment(fragment);
        navbar.show(Nav.mine);
    }

    /**
     * Only the key "home.dynamic.last" is handled: it loads the latest dynamics and passes the
     * response to onGetData under the same key. Any other key gets no callback.
     */
    public void getData(String key, AbstractDataHandler onGetData){
        if("home.dynamic.last".equals(key)){
            DataHelper helper = new DataHelper(key);
            helper.setParams(WebParams.get("dynamic", "getDynamics").addParam("type", "last")).getData(new DynamicHandler() {
                @Override
                public void callback(String key, Resp resp) {
                    onGetData.callback(key, resp);
                }
            });
        }
    }

    /*****************************************按键***********************************************/

    public void onBackClick(){
        // On the home page with no tab or the first tab selected, back opens the launcher and
        // leaves this activity running. Any other page, or a later home tab, pops the back stack
        // and returns to home.
        if(currentFragment instanceof MainFragment){
            TabLayout.Tab tab = ((MainFragment) currentFragment).getCurrentTab();
            if(tab == null || tab.getPosition() == 0){
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                return;
            }
        }
        fragmentManager.popBackStack();
        showHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled. Repeats and other keys return false.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            onBackClick();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through onBackClick, so the default finish never runs.
        onBackClick();
    }
}
