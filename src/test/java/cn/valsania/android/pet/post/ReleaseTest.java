/*
 * Exercises posting end to end. MainActivity's + overlay opens ReleaseDynamicActivity, where a
 * board, text, place, media, a product or a donation amount are set, and the title-bar menu
 * publishes. Helpers stand in for the outside screens: pick answers the picture library's picker
 * with a LocalMedia for a file written under the app's external files dir, and the area picker's
 * result is copied through a Parcel before delivery. After publishing, tests check what the app
 * lists and what the server stored for the member's newest post, through myPosts and
 * dynamic/getDynamicInfo; refusal tests check the toast and that nothing was stored.
 */
package cn.valsania.android.pet.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.AreaSelectActivity;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.ReleaseDynamicActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;

/** Posting: navbar + → 发布动态 → board, text, images or a video, place, product or donation → 发布. */
public class ReleaseTest extends AppTest {

    /** navbar + then 发布动态: the posting screen. */
    ReleaseDynamicActivity openRelease(MainActivity main) {
        click(main, R.id.nav_release);
        // The overlay must be showing before its 发布动态 button can be clicked.
        assertTrue(main.findViewById(R.id.main_dialog).isShown());
        click(main, R.id.release_dynamic);
        return next(ReleaseDynamicActivity.class);
    }

    /** Taps the strip's slot, and the picker answers the file as a user's pick on Android Q+ would. */
    void pick(ReleaseDynamicActivity rel, int slot, File file, String mimeType) {
        allowPictures();
        RecyclerView strip = rel.findViewById(R.id.release_dynamic_medio);
        // slot is the tile index in the strip; callers tap the add tile, which moves one place
        // right after each pick.
        strip.getChildAt(slot).findViewById(R.id.item_img).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        // Checks only that the started intent targets a class in the picture library's package.
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        LocalMedia media = new LocalMedia();
        // The path is a content URI built from the file name's hash; the file's real path goes in
        // both the Q path and the real path.
        media.setPath("content://media/external/file/" + file.getName().hashCode());
        media.setAndroidQToPath(file.getAbsolutePath());
        media.setRealPath(file.getAbsolutePath());
        media.setMimeType(mimeType);
        // putIntentResult packs the one-item list into the result intent that the release screen
        // reads.
        shadowOf(rel).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        settle();
    }

    /** A file on the device's storage, as the gallery holds it. */
    File file(String name, byte[] bytes) throws Exception {
        // Written under the app's external files directory, so the app can read it back by its
        // absolute path.
        File f = new File(app.getExternalFilesDir(null), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The logged-in member's posts on the server, newest first. */
    static JSONArray myPosts() throws Exception {
        // memberId comes from the app's logged-in state; the list is the datas.list of the answer.
        return JSON.parseObject(post("dynamic/getMyDynamics", "type=last&memberId=" + PetsApp.getInstance().getMemberId()))
                .getJSONObject("datas").getJSONArray("list");
    }

    /** Publishes (title menu 发布) and waits for the screen to close. */
    static void publish(ReleaseDynamicActivity rel) {
        click(rel, R.id.titlebar_menu);
        // Publishing finishes later, so isFinishing is polled; the toast is checked only after the
        // screen has closed.
        waitFor("posted", rel::isFinishing);
        assertEquals("已发布", toast());
    }

    @Test
    public void postTextImageAndPlaceShowsInLatestAndMine() throws Exception {
        MainActivity main = loginAs("13900030001");
        click(main, R.id.nav_release);
        click(main, R.id.release_dynamic);
        // Clicks through by hand instead of using openRelease, to keep the controller for the
        // pause and resume below.
        ActivityController<ReleaseDynamicActivity> screen = nextController(ReleaseDynamicActivity.class);
        ReleaseDynamicActivity rel = screen.get();
        // Picks the first board; posting without any board is refused, as
        // postWithoutBoardIsRefused shows.
        click(rel, R.id.release_model1);
        type(rel, R.id.release_dynamic_content, "今天带狗狗去公园");

        click(rel, R.id.release_dynamic_location);
        AreaSelectActivity area = next(AreaSelectActivity.class);
        RecyclerView pois = area.findViewById(R.id.base_list);
        // The place picker lists nearby places before any search.
        assertTrue(texts(pois).contains("西湖风景名胜区"));
        type(area, R.id.search_keyword, "断桥");
        click(area, R.id.search_search);
        // A keyword search narrows the list to one place.
        assertEquals(Collections.singletonList("断桥残雪"), texts(pois));
        // Tapping the row's name finishes the picker with that place as its result.
        pois.getChildAt(0).findViewById(R.id.city_name).performClick();
        assertTrue(area.isFinishing());
        // the place comes back as a copy, as Android hands a result from one screen to another
        Parcel parcel = Parcel.obtain();
        shadowOf(area).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start.
        parcel.setDataPosition(0);
        shadowOf(rel).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        // the device reports its place again (its street), then the screen resumes: the place picked stays
        LocationClient.setFix(null);
        settle();
        screen.pause().resume();
        // The label joins province, city, district and place with no separators: 浙江省 + 杭州市 + 西湖区 +
        // 断桥残雪.
        assertEquals("浙江省杭州市西湖区断桥残雪", ((TextView) rel.findViewById(R.id.release_dynamic_location)).getText().toString());

        RecyclerView strip = rel.findViewById(R.id.release_dynamic_medio);
        for (int i = 0; i < 3; i++) {
            // Picks three PNGs into slots 0, 1 and 2, each time tapping the add tile that follows
            // the images picked so far.
            pick(rel, i, file("dog" + i + ".png", Base64.getDecoder().decode(PNG)), "image/png");
        }
        // Three images plus the add tile make four items.
        assertEquals(4, strip.getAdapter().getItemCount());
        // Deletes the first image, leaving dog1 and dog2.
        tap(strip.getChildAt(0).findViewById(R.id.item_img_delete));
        // the two left show, then the add tile
        waitFor("2 images + add tile", () -> strip.getChildCount() == 3
                && ((ImageView) strip.getChildAt(0).findViewById(R.id.item_img)).getDrawable() != null);
        publish(rel);

        click(main, R.id.nav_home);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Here the tab is selected in code, not tapped.
        tabs.getTabAt(1).select();
        View root = main.findViewById(R.id.main_container);
        waitFor("latest", () -> texts(root).contains("今天带狗狗去公园"));

        click(main, R.id.nav_mine);
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor("mine", () -> texts(mine).contains("今天带狗狗去公园"));

        // The newest of the member's posts is the one just published; its details are read from
        // the server.
        JSONObject info = JSON.parseObject(post("dynamic/getDynamicInfo", "dynamicId=" + myPosts().getJSONObject(0).getLong("id")))
                .getJSONObject("datas");
        assertEquals("浙江省杭州市西湖区断桥残雪", info.getString("address"));
        // Two attachments: the three images less the one deleted.
        assertEquals(2, info.getJSONArray("affixs").size());
    }

    @Test
    public void shopOwnerPostsVideoLinkedToProductShownInVideoFeed() throws Exception {
        String phone = "13900030003";
        long me = memberId(phone);
        // The member becomes a shop owner with one product on the server before logging in.
        post("shop/apply", "memberId=" + me + "&shopName=" + enc("喵喵小店") + "&phone=" + phone + "&address=" + enc("西湖区"));
        post("product/addProduct", "memberId=" + me + "&name=" + enc("三文鱼猫粮") + "&price=59");
        MainActivity main = loginAs(phone);
        // Waits until the app holds a non-empty upload signature before opening the posting
        // screen.
        waitFor("upload signature", () -> !PetsApp.getInstance().getUploadSign().isEmpty());

        ReleaseDynamicActivity rel = openRelease(main);
        click(rel, R.id.release_model2);
        type(rel, R.id.release_dynamic_content, "猫咪吃饭的视频");
        click(rel, R.id.release_dynamic_product);
        View picker = rel.findViewById(R.id.release_select_product);
        // The product button opens an inline picker that lists the shop's products.
        waitFor("shop products", () -> texts(picker).contains("三文鱼猫粮"));
        RecyclerView products = ((SwipeRefreshRecyclerView) picker.findViewById(R.id.fragment_refrash)).getRecyclerView();
        // Choosing the row hides the picker, names the product on the button and ticks the product
        // checkbox.
        products.getChildAt(0).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("三文鱼猫粮", ((TextView) rel.findViewById(R.id.release_dynamic_product)).getText().toString());
        assertTrue(((CheckBox) rel.findViewById(R.id.release_dynamic_chk_product)).isChecked());

        // an image, then a video beside it; a video picked and deleted is not uploaded
        pick(rel, 0, file("bowl.png", Base64.getDecoder().decode(PNG)), "image/png");
        File old = file("old.mp4", new byte[2048]);
        // Registers a 64x48 frame at time 1 for this path, so a frame can be read from the dummy
        // video bytes.
        ShadowMediaMetadataRetriever.addFrame(old.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The video goes into slot 1, the add tile after the image.
        pick(rel, 1, old, "video/mp4");
        RecyclerView strip = rel.findViewById(R.id.release_dynamic_medio);
        // Deletes that video; the server checks below show it was not the one uploaded.
        tap(strip.getChildAt(1).findViewById(R.id.item_img_delete));
        settle();
        File mp4 = file("cat.mp4", new byte[4096]);
        ShadowMediaMetadataRetriever.addFrame(mp4.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The second video goes into slot 1 again, where the add tile returned after the delete.
        pick(rel, 1, mp4, "video/mp4");
        // Image, video and add tile make three items.
        assertEquals(3, strip.getAdapter().getItemCount());
        publish(rel);

        click(main, R.id.nav_vedio);
        View feed = main.findViewById(R.id.main_container);
        waitFor("video feed", () -> texts(feed).contains("猫咪吃饭的视频"));
        // The video feed shows the post together with its linked product's name.
        assertTrue(texts(feed).contains("三文鱼猫粮"));
        long dynamicId = myPosts().getJSONObject(0).getLongValue("id");
        JSONObject video = JSON.parseObject(post("video/getVideos", "pageNumber=1")).getJSONObject("datas").getJSONArray("list")
                .stream().map(o -> (JSONObject) o).filter(v -> v.getLongValue("dynamicId") == dynamicId).findFirst().get();
        assertTrue(video.getString("url").startsWith("file://") && video.getString("url").endsWith("cat.mp4"));
        // The cover is a cat.jpg named after the video.
        assertTrue(video.getString("cover").startsWith("file://") && video.getString("cover").endsWith("cat.jpg"));
        // Exactly one video record exists for the post.
        assertEquals(1, JSON.parseObject(post("video/getVideos", "pageNumber=1")).getJSONObject("datas").getJSONArray("list")
                .stream().filter(v -> ((JSONObject) v).getLongValue("dynamicId") == dynamicId).count());
        // Two attachments: the image and the video.
        assertEquals(2, JSON.parseObject(post("dynamic/getDynamicInfo", "dynamicId=" + dynamicId)).getJSONObject("datas").getJSONArray("affixs").size());
    }

    @Test
    public void productLinkNeedsAShopAndTheServersRefusalIsShown() throws Exception {
        ReleaseDynamicActivity rel = openRelease(loginAs("13900030004"));
        click(rel, R.id.release_model1);
        click(rel, R.id.release_dynamic_product);
        // A member without a shop is refused when linking a product, and the refusal is a toast.
        assertEquals("你还不是店主，无法关联商品", toast());

        click(rel, R.id.release_model6);
        // The sixth board shows the donation row.
        assertEquals(View.VISIBLE, rel.findViewById(R.id.release_dynamic_dlink).getVisibility());
        type(rel, R.id.release_dynamic_donate, "0");
        // Typing an amount ticks the donation checkbox, even when the amount is 0.
        assertTrue(((CheckBox) rel.findViewById(R.id.release_dynamic_chk_donate)).isChecked());
        click(rel, R.id.titlebar_menu);
        // The 0 amount is sent, and the refusal comes back from the server as a toast; the screen
        // stays open and nothing is stored.
        waitFor("server refusal", () -> "请输入求助金额".equals(toast()));
        assertFalse(rel.isFinishing());
        assertEquals(0, myPosts().size());
    }

    /** Back on the mine page with the + overlay open closes it; its search page (MainActivity.showSearch, called by nothing in the app) then shows alone. */
    @Test
    public void backClosesTheReleaseOverlay() throws Exception {
        MainActivity main = loginAs("13900030005");
        click(main, R.id.nav_mine);
        click(main, R.id.nav_release);
        main.onBackPressed();
        // Idling the main looper runs the work that the back press queued before the overlay is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.main_dialog).isShown());
        main.showSearch();
        shadowOf(Looper.getMainLooper()).idle();
        // After showSearch, the fragment tagged release must be hidden.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("release").isHidden());
    }

    @Test
    public void postWithoutBoardIsRefused() throws Exception {
        ReleaseDynamicActivity rel = openRelease(loginAs("13900030002"));
        type(rel, R.id.release_dynamic_content, "没选板块");
        click(rel, R.id.titlebar_menu);
        // No board was clicked, so the refusal toast appears at once.
        assertEquals("请选择发布板块", toast());
        // settle lets any pending work finish before the server is checked for an unwanted post.
        settle();
        assertFalse(rel.isFinishing());
        assertEquals(0, myPosts().size());
    }
}
