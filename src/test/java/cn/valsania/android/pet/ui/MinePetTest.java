/*
 * Robolectric tests of the pet screens reached from the member's page: adding a pet, the pets
 * list, a pet's detail with its album, info tab and share dialog, editing a pet, and the list of
 * bought products shown as devices. Data is seeded through post and upload calls to the test
 * server. The screens are then driven by clicks and image picks, with waitFor around each
 * asynchronous load. The three helpers below open the pets list, wait for a detail screen's album
 * fragment, and close a picker fragment.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.valsania.android.pet.R;

/** Pets from my page: add, my pets, the pet's album and info, share, edit; the devices bought for them. */
public class MinePetTest extends MineBase {

    /** Logs phone in and opens Mine → 进入我的宠物. */
    ActivityController<MyPetsActivity> myPets(String phone) throws Exception {
        // Returning the controller rather than the activity lets a test bring the list back with
        // comeBack after leaving it.
        MainActivity main = loginAs(phone);
        openMine(main);
        click(main, R.id.mine_pets_more);
        return nextController(MyPetsActivity.class);
    }

    /** The album grid of a pet's detail: the add tile, then one tile a photo. */
    static RecyclerView album(PetDetailActivity detail) {
        // The album is a fragment tagged photo that appears after the screen starts, so its list
        // is looked up only once that fragment exists.
        waitFor("album", () -> detail.getSupportFragmentManager().findFragmentByTag("photo") != null);
        return ((SwipeRefreshRecyclerView) detail.findViewById(R.id.pet_photo_list)).getRecyclerView();
    }

    /** Closes the open breed or status picker with its own back button. */
    static void closePicker(AddPetActivity add, String tag) {
        // The fragment is found by the tag it was added with; a status choice inside it does not
        // close it in these tests, so its own back button is pressed.
        add.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.titlebar_back).performClick();
    }

    @Test
    public void addAPetFromMineAndSeeItInMyPets() throws Exception {
        MainActivity main = loginAs("13900050101");
        View mine = openMine(main);
        // A new member has no pet, so the empty placeholder is shown before adding.
        waitFor("no pet", () -> mine.findViewById(R.id.mine_pets_none).isShown());
        click(main, R.id.mine_pets_add);
        AddPetActivity add = next(AddPetActivity.class);
        allowPictures();
        click(add, R.id.add_pet_cover);
        pick(add, "pet.png");
        waitFor("cover", () -> add.coverPath != null);
        type(add, R.id.addpet_nickname, "咪咪");
        // The birthday is typed without zero padding; after submit the field reads 2020-01-05, as
        // checked below.
        type(add, R.id.addpet_birthday, "2020-1-5");
        type(add, R.id.addpet_idcode, "A001");
        click(add, R.id.addpet_sex_w);
        click(add, R.id.addpet_sort);
        click(add, R.id.pet_breed_mao);
        assertEquals("猫咪", text(add, R.id.addpet_sort));
        // Once a breed is picked, the container is hidden again.
        assertEquals(View.GONE, add.findViewById(R.id.addpet_container).getVisibility());
        click(add, R.id.addpet_status);
        click(add, R.id.pet_status_1);
        closePicker(add, "status");
        assertEquals("求配对", text(add, R.id.addpet_status));
        allowPictures();
        // Photo tiles appear one at a time: filling tile 0 reveals tile 1, and filling tile 1
        // reveals tile 2.
        click(add, R.id.shop_info_image0);
        pick(add, "p1.png");
        assertTrue(add.findViewById(R.id.shop_info_image1).isShown());
        click(add, R.id.shop_info_image1);
        pick(add, "p2.png");
        assertTrue(add.findViewById(R.id.shop_info_image2).isShown());
        click(add, R.id.shop_info_image2);
        // Four images in one pick fill tiles 2 through 5 in order.
        pick(add, "p3.png", "p4.png", "p5.png", "p6.png");
        // six filled: the add tile opens the third row
        assertTrue(add.findViewById(R.id.shop_info_image5).isShown() && add.findViewById(R.id.shop_info_image6).isShown());
        click(add, R.id.addpet_submit);
        // The submit is asynchronous; the screen finishes only after the add succeeds, and the
        // toast and normalised birthday are then read from the finishing screen.
        waitFor("added", add::isFinishing);
        assertEquals("添加宠物成功", toast());
        assertEquals("2020-01-05", text(add, R.id.addpet_birthday));

        click(main, R.id.mine_pets_more);
        MyPetsActivity pets = next(MyPetsActivity.class);
        assertEquals("我的宠物", text(pets, R.id.titlebar_title));
        // Opened from the member's own page, the list shows its title and the actions bar.
        assertTrue(pets.findViewById(R.id.my_pets_actions).isShown());
        RecyclerView grid = pets.findViewById(R.id.my_pets_list);
        waitFor("my pet listed", () -> texts(grid).contains("咪咪"));
        tapRow(grid, "咪咪");
        PetDetailActivity detail = next(PetDetailActivity.class);
        RecyclerView album = album(detail);
        // Seven items: the add tile plus the six photos sent with the pet.
        waitFor("six photos", () -> album.getAdapter().getItemCount() == 7);
        ((TabLayout) detail.findViewById(R.id.main_tab)).getTabAt(1).select();
        // Tab index 1 is the info tab; each line is matched whole, and picking female shows as MM.
        waitFor("info", () -> texts(content(detail)).contains("状态：求配对"));
        assertTrue(texts(content(detail)).containsAll(List.of("昵称：咪咪", "性别：MM", "生日：2020-01-05", "品种：猫咪")));
    }

    @Test
    public void petDetailAlbumTakesPhotosAndShareNeedsWeChat() throws Exception {
        long me = memberId("13900050111");
        // The seeded pet has sex=1, which the info tab shows as GG.
        post("pet/addPet", "memberId=" + me + "&nickname=" + enc("豆豆") + "&breeds=" + enc("狗狗") + "&status=" + enc("单身")
                + "&sex=1&birthday=2019-03-04");
        ActivityController<MyPetsActivity> pets = myPets("13900050111");
        RecyclerView grid = pets.get().findViewById(R.id.my_pets_list);
        waitFor("pet", () -> texts(grid).contains("豆豆"));
        tapRow(grid, "豆豆");
        PetDetailActivity detail = next(PetDetailActivity.class);
        waitFor("header", () -> text(detail, R.id.pet_nickname).equals("豆豆"));
        RecyclerView album = album(detail);
        // A pet without photos shows only the add tile.
        waitFor("add tile", () -> album.getChildCount() == 1);

        allowPictures();
        // Tapping the add tile uploads the picked photo right away; the list then has two
        // children, the add tile and the photo.
        album.getChildAt(0).performClick();
        pick(detail, "a1.png");
        waitFor("uploaded", () -> "照片已上传".equals(toast()));
        waitFor("photo shown", () -> album.getChildCount() == 2);
        settle(); // the screen reloads the pet after the pick and shows the album again

        ((TabLayout) detail.findViewById(R.id.main_tab)).getTabAt(1).select();
        waitFor("info", () -> texts(content(detail)).contains("品种：狗狗"));
        assertTrue(texts(content(detail)).containsAll(List.of("昵称：豆豆", "性别：GG", "状态：单身")));

        // The second menu button opens the dialog tagged share_dialog.
        click(detail, R.id.titlebar_menu2);
        DialogFragment share = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share_dialog");
        share.getDialog().findViewById(R.id.pet_share_friend).performClick();
        // The Robolectric device has no WeChat installed, so sharing to friends stops at the
        // install prompt.
        waitFor("no WeChat here", () -> "请先安装微信".equals(toast()));
    }

    @Test
    public void editAPetsInfoAndPhotos() throws Exception {
        long me = memberId("13900050121");
        long pet = idOf(post("pet/addPet", "memberId=" + me + "&nickname=" + enc("球球") + "&breeds=" + enc("小宠")
                + "&status=" + enc("单身") + "&sex=1&birthday=2021-06-01"));
        // One stored photo makes the edit screen fill tile 0 and reveal tile 1, which the wait
        // below relies on.
        upload("memberId", "" + me, "pet", pet);
        ActivityController<MyPetsActivity> pets = myPets("13900050121");
        RecyclerView grid = pets.get().findViewById(R.id.my_pets_list);
        waitFor("pet", () -> texts(grid).contains("球球"));
        tapRow(grid, "球球");
        PetDetailActivity detail = next(PetDetailActivity.class);
        waitFor("header", () -> text(detail, R.id.pet_nickname).equals("球球"));
        click(detail, R.id.titlebar_menu);
        // Android hands the edit's result back only to a start for result (request code >= 0)
        assertTrue(shadowOf(detail).peekNextStartedActivityForResult().requestCode >= 0);
        EditPetActivity edit = next(EditPetActivity.class);
        waitFor("pet loaded", () -> text(edit, R.id.addpet_nickname).equals("球球"));
        waitFor("photo loaded", () -> edit.findViewById(R.id.shop_info_image1).isShown());

        type(edit, R.id.addpet_nickname, "球球二号");
        click(edit, R.id.addpet_status);
        // Status index 2 is the one that later shows as 已绝育 on the info tab.
        click(edit, R.id.pet_status_2);
        closePicker(edit, "status");
        // The old photo is removed from tile 0 before two new ones are picked into it.
        click(edit, R.id.shop_info_del_image0);
        allowPictures();
        click(edit, R.id.shop_info_image0);
        pick(edit, "n1.png", "n2.png");
        click(edit, R.id.addpet_submit);
        waitFor("updated", edit::isFinishing);
        assertEquals("资料已更新", toast());
        // closed once, after the photos were stored and the old one deleted
        int toasts = ShadowToast.shownToastCount();
        // The server holds exactly two photos: the two picked, without the removed one.
        assertEquals(2, JSON.parseObject(post("pet/getPetPhoto", "petId=" + pet)).getJSONObject("datas").getJSONArray("list").size());
        settle();
        // The same count after settling shows no second save message followed.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The result goes to the detail screen, which must reload and show the new name.
        returnResult(edit, detail);
        waitFor("new name on detail", () -> text(detail, R.id.pet_nickname).equals("球球二号"));

        detail.finish();
        // Finishing the detail and bringing the list back makes the list reload with the new name.
        comeBack(pets);
        waitFor("new name listed", () -> texts(grid).contains("球球二号"));
        tapRow(grid, "球球二号");
        PetDetailActivity again = next(PetDetailActivity.class);
        RecyclerView album = album(again);
        // Three children: the add tile plus the two new photos.
        waitFor("old photo gone, two new", () -> album.getChildCount() == 3);
        ((TabLayout) again.findViewById(R.id.main_tab)).getTabAt(1).select();
        waitFor("info", () -> texts(content(again)).contains("状态：已绝育"));
    }

    @Test
    public void myDevicesAreTheProductsIBought() throws Exception {
        long owner = memberId("13900050131");
        // The owner applies for a shop first, so products can be added under it.
        post("shop/apply", "memberId=" + owner + "&shopName=" + enc("五号外设店") + "&phone=13900050131&address=" + enc("文二路1号"));
        long me = memberId("13900050132");
        long address = idOf(post("member/addAddress", "memberId=" + me + "&username=" + enc("买家") + "&phone=13900050132&address=" + enc("文一路9号")));
        // eleven bought: the newest shows on the first of two pages
        for (String name : new String[]{"五号水碗", "五号猫窝", "五号牵引", "五号梳子", "五号玩具", "五号碗架", "五号围栏", "五号背包", "五号水壶", "五号垫子", "五号喂食器"}) {
            long product = idOf(post("product/addProduct", "memberId=" + owner + "&name=" + enc(name) + "&price=0"));
            // Each product is ordered once, for delivery to the buyer's address and paid with
            // payway ye.
            post("order/orderSubmit", "memberId=" + me + "&productId=" + product + "&num=1&delivery=delivery&addressId=" + address + "&payway=ye");
        }

        ActivityController<MyPetsActivity> pets = myPets("13900050132");
        // The buyer has no pets, yet the devices button is still reachable from the empty list.
        waitFor("no pets", () -> pets.get().findViewById(R.id.my_pets_none).isShown());
        click(pets.get(), R.id.my_pets_device);
        PetDeviceActivity devices = next(PetDeviceActivity.class);
        assertEquals("宠物外设", text(devices, R.id.titlebar_title));
        // 五号喂食器 was ordered last, so it is the newest and must be on the first page.
        waitFor("device", () -> texts(content(devices)).contains("五号喂食器"));
    }

    @Test
    public void addPetRefusesMissingCoverFieldsAndBadBirthday() throws Exception {
        MainActivity main = loginAs("13900050141");
        openMine(main);
        click(main, R.id.mine_pets_add);
        AddPetActivity add = next(AddPetActivity.class);
        // Checks run in a fixed order: cover, then all fields, then the birthday format; each
        // refusal toast is immediate, so no waitFor is used.
        click(add, R.id.addpet_submit);
        assertEquals("请设置头像", toast());
        allowPictures();
        click(add, R.id.add_pet_cover);
        pick(add, "pet.png");
        waitFor("cover", () -> add.coverPath != null);
        type(add, R.id.addpet_nickname, "咪咪");
        click(add, R.id.addpet_submit);
        // A nickname alone is not enough, because breed, status and birthday are still empty.
        assertEquals("请将资料填写完整", toast());
        type(add, R.id.addpet_birthday, "五月");
        click(add, R.id.addpet_sort);
        click(add, R.id.pet_breed_gou);
        click(add, R.id.addpet_status);
        click(add, R.id.pet_status_0);
        click(add, R.id.addpet_submit);
        // With everything else filled, the non-date birthday is the only remaining error.
        assertEquals("生日设置格式错误", toast());
    }
}
