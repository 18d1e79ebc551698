/*
 * Starts the stub server and points the app's base url preference at it. It then follows the
 * launch chain: each activity is built and set up, the main looper is idled for about a second,
 * and if that activity is finishing, the next started intent is followed. The first activity that
 * stays open is printed, drawn into a bitmap and saved as a PNG before the server stops.
 */
package cn.valsania.android.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.valsania.android.pet.helper.Constants;
import petserver.PetServer;

/**
 * The app's start (README): runs stubs/server, then the app under Robolectric as Android would:
 * PetsApp from the manifest, then the manifest's launcher activity and the screen it hands on to.
 * Prints the screen shown and saves it as target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Uses the "port" system property; when it is unset, 0 is passed, as the tests do for a
        // free port.
        PetServer server = PetServer.start(Integer.getInteger("port", 0));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the url is stored before the launcher activity reads it.
        app.getSharedPreferences(Constants.sp_name, Context.MODE_PRIVATE).edit()
                .putString(Constants.sp_baseurl, server.getBaseUrl()).commit();
        // Null if the package declares no launcher activity, which skips the loop.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Twenty rounds of idling and 50 ms sleeps let background calls post their answers to
            // the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // getNextStartedActivity also takes the intent off Robolectric's queue, so each
            // hand-on is followed once.
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("server: " + server.getBaseUrl());
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("texts: " + AppTest.texts(root));
        // The bitmap takes the decor view's laid-out size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }
}
