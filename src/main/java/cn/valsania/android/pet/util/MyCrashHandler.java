/*
 * Handles uncaught exceptions app-wide: the single instance, once installed, logs the throwable,
 * gathers version and device info plus the full stack trace, and posts them to the common/crash
 * endpoint. Whether the server replies or the request fails, the callback kills the process, so
 * the app exits only after the report attempt finishes. init must be called to store the context.
 */
package cn.valsania.android.pet.util;

import android.content.Context;
import android.os.Process;

import cn.valsania.android.pet.PetsApp;

import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

//异常管理类
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Lazily created by getInstance and shared by the whole process.
     */
    private static MyCrashHandler myCrashHandler = null;

    private Context context;
    //用于格式化日期
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    //保证只有一个MyCrashHandler实例
    private MyCrashHandler() {
    }

    //获取MyCrashHandler实例 ,单例模式
    public static synchronized MyCrashHandler getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (myCrashHandler != null) {
            return myCrashHandler;
        } else {
            myCrashHandler = new MyCrashHandler();
            return myCrashHandler;
        }
    }

    public void init(Context context) {
        this.context = context;
    }
    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了ex我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        System.out.println("程序挂掉了 ");
        ex.printStackTrace();


        String versionInfo = PetsApp.getVersionInfo();
        String mobileInfo = PetsApp.getMobileInfo();
        String error  = getErrorInfo(ex);

        // The report carries three parameters, version, mobile and error, sent through the app's
        // NetUtil API layer.
        WebParams params = WebParams
                .get("common", "crash")
                .addParam("version", versionInfo);

        params.addParam("mobile",mobileInfo).addParam("error",error);
        NetUtil.api(params, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String key, Resp resp) {
                // Shows the server's reply text before ending the process.
                ToastUtil.toastLongMessage((String) resp.getData());
                Process.killProcess(Process.myPid());
            }

            @Override
            public void onErr(String key, String err) {
                super.onErr(key, err);
                Process.killProcess(Process.myPid());
            }
        });

    }

    private String getErrorInfo(Throwable ex) {
        // Writes the stack trace, including any causes, into a string so it can be sent as a
        // request parameter.
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }
}
