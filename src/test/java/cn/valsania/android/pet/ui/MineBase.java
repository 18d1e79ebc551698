package cn.valsania.android.pet.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.AppTest;

/** Helpers of the my-page, profile, pet and address tests. */
abstract class MineBase extends AppTest {

    /** The screen goes behind the one it opened and comes back when that one closes. */
    static void comeBack(ActivityController<?> c) {
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
