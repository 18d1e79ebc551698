/*
 * Robolectric tests of where MainActivity sends the app at start. It opens registration with no
 * saved username and login with one, and it shows its own screen with the navbar once a member is
 * logged in. In the first two cases MainActivity is expected to finish itself.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.MainNavbar;

/** The launcher's routing from the app's start. */
public class LauncherTest extends AppTest {

    @Test
    public void noSavedUserOpensRegistration() {
        // setup() runs the full create, start and resume cycle, after which MainActivity has
        // already finished.
        MainActivity main = build(MainActivity.class, null).setup().get();
        assertTrue(main.isFinishing());
        next(RegistActivity.class);
    }

    @Test
    public void savedUserOpensLogin() {
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit().putString("username", "13911110000").commit();
        MainActivity main = build(MainActivity.class, null).setup().get();
        assertTrue(main.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void loggedInShowsMainScreenWithNavbar() throws Exception {
        MainActivity main = loginAs("13911110001");
        assertNotNull((MainNavbar) main.findViewById(R.id.main_navbar));
        assertTrue(main.findViewById(R.id.main_container).isShown());
    }
}
