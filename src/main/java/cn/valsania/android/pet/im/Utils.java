/*
 * Runtime permission check for the IM features. On Android 6.0 and later it collects which of five
 * permissions are not yet granted: external storage write and read, camera, microphone and phone
 * state. It requests those in one batch under REQ_PERMISSION_CODE and returns false; otherwise it
 * returns true. Grants are checked against TUIKit's application context, while the request goes
 * through the given activity, whose result callback receives the code.
 */
package cn.valsania.android.pet.im;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Request code the activity's permission result handler should match (0x100 = 256).
     */
    public static final int REQ_PERMISSION_CODE = 0x100;
    private static final String TAG = Utils.class.getSimpleName();

    public static boolean checkPermission(Activity activity) {
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // A false result means a request was started, not that permission was refused, so
            // callers must wait for the result callback. toArray returns every missing permission
            // even when there is more than one, since a larger list is copied into a new array.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(activity,
                        permissions.toArray(new String[1]),
                        REQ_PERMISSION_CODE);
                return false;
            }

        }
        return true;
    }
}
