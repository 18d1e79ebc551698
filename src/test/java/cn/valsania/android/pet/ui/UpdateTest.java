/*
 * Robolectric tests of the update flow. A newer release on the test server makes the login screen
 * show an update dialog that downloads the package and starts the install. The about screen's
 * manual check either reports the app is up to date or offers the newer version, opening its
 * download URL. Because each test replaces the server's release, @Before records the release in
 * place and @After restores it.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.UpdateDialog;

/** Updates: the prompt on the login screen with download and install, and the manual check in the settings. */
public class UpdateTest extends AppTest {

    /**
     * The release the server offered before the test, read from common/checkUpdate; its code, name
     * and content are put back afterwards.
     */
    private JSONObject seeded;

    @Before
    public void keepVersion() throws Exception {
        seeded = JSON.parseObject(post("common/checkUpdate", "")).getJSONObject("datas");
    }

    @After
    public void restoreVersion() {
        // The restore passes no package, since only the version fields were recorded.
        server.release(seeded.getIntValue("code"), seeded.getString("name"), seeded.getString("content"), null);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // One above the app's own version code, so the server's release counts as newer.
        int code = PetsApp.getVersionCode() + 1;
        // The text is repeated 5000 times; the bytes are compared with the downloaded file below.
        byte[] apk = "新版本安装包".repeat(5000).getBytes(StandardCharsets.UTF_8);
        server.release(code, "2.0", "修复了一些问题", apk);
        // Only a username is stored; starting the main activity then leads to the login screen,
        // where the update dialog appears.
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit().putString("username", "13900010011").commit();
        build(MainActivity.class, null).setup();
        LoginActivity login = next(LoginActivity.class);
        waitFor("update dialog", () -> login.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialog dialog = (UpdateDialog) login.getSupportFragmentManager().findFragmentByTag("update");
        TextView state = dialog.getView().findViewById(R.id.donate_money);

        // The OK button starts the download; the status text switches to the waiting-to-install
        // message when it is done.
        dialog.getView().findViewById(R.id.donate_btn_ok).performClick();
        waitFor("download", () -> "等待安装...".equals(state.getText().toString()));
        // The file is named after the version code, for example code + ".apk", in the app's APK
        // external files folder.
        File file = new File(login.getExternalFilesDir("APK"), code + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // first the permission to install unknown apps, then (back on the login screen) the installer
        ShadowActivity shadow = shadowOf(login);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        // Cancelling the permission screen still leads on to the installer, as the next started
        // intent shows.
        shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives the file as a content URI from the app's FileProvider authority.
        assertEquals(FileProvider.getUriForFile(app, "cn.valsania.android.pet.fileprovider", file), install.getData());
    }

    @Test
    public void manualCheckSaysUpToDateOrOpensTheDownload() throws Exception {
        MainActivity main = loginAs("13900010012");
        click(main, R.id.nav_mine);
        click(main, R.id.mine_setting);
        AboutActivity about = next(AboutActivity.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about, R.id.about_update);
        // With the recorded release not newer, the check only shows the up-to-date toast.
        waitFor("up to date", () -> "已经是最新版本".equals(toast()));

        server.release(PetsApp.getVersionCode() + 1, "2.0", "修复了一些问题", new byte[]{1, 2, 3});
        click(about, R.id.about_update);
        waitFor("new version", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("修复了一些问题"));
        // The positive button opens the download URL through an ACTION_VIEW intent instead of
        // downloading inside the app.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(server.getBaseUrl() + "/api/common/download", browse.getDataString());
        // The URL is fetched directly to confirm the server serves the three released bytes.
        try (InputStream in = new URL(browse.getDataString()).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
