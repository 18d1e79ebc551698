// Stand-in for Tencent TUIKit (not served): toasts on the main thread with TUIKit's application context.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toastLongMessage(String message) {
        toastMessage(message, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(String message) {
        toastMessage(message, Toast.LENGTH_SHORT);
    }

    private static void toastMessage(final String message, final int duration) {
        final Context context = TUIKit.getAppContext();
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }
}
