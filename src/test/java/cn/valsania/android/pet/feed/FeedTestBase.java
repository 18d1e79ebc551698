package cn.valsania.android.pet.feed;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.valsania.android.pet.AppTest;

/** Posts made through the server as the app's own posting would, for the feed jobs to show. */
abstract class FeedTestBase extends AppTest {

    /** Logs phone in on the server (registering it first) and answers its ukey. */
    static String ukey(String phone) throws Exception {
        return member(phone).getString("ukey");
    }

    /** dynamic/addDynamic by phone on board model; answers the new post's id. */
    static long addDynamic(String phone, String model, String content, String areaCode) throws Exception {
        String form = "ukey=" + ukey(phone) + "&model=" + model + "&content=" + enc(content)
                + (areaCode == null ? "" : "&areaCode=" + areaCode);
        String answer = post("dynamic/addDynamic", form);
        // A failed post stops the test at once with the server's answer. Otherwise it would show
        // up later as a missing row.
        if (!answer.startsWith("{\"code\":1")) {
            throw new AssertionError(answer);
        }
        return idOf(answer);
    }

    /** The dialog fragment shown under tag, once it is up. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(FragmentActivity a, String tag) {
        waitFor("dialog " + tag, () -> {
            // The fragment can be found before its dialog exists or shows, so the test waits until
            // the dialog is showing.
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // The cast is unchecked. The caller's T must match the fragment under the tag.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void tap(DialogFragment d, int id) {
        tap(d.getDialog().findViewById(id));
    }
}
