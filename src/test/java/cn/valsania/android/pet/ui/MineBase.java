package cn.valsania.android.pet.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.valsania.android.pet.AppTest;

/** Helpers of the my-page, profile, pet and address tests. */
abstract class MineBase extends AppTest {

    /** The screen goes behind the one it opened and comes back when that one closes. */
    static void comeBack(ActivityController<?> c) {
        // Drives the covered-then-uncovered lifecycle, so whatever the screen does in onRestart,
        // onStart and onResume runs again.
        c.pause().stop().restart().start().resume();
        // Lets the callbacks those steps posted finish before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller that set a up, for a screen the test got without one (the main screen, a member page). */
    static ActivityController<?> controller(Activity a) {
        // Read by reflection from the shadow's field of this name, so it breaks if that field is
        // renamed.
        return ReflectionHelpers.getField(shadowOf(a), "controller");
    }
}
