/*
 * Shared test helpers. start makes the app look signed, with external storage mounted, releases
 * the MangoSdk singleton, clears the log and creates MainActivity, then waits until initialization
 * has logged its outcome. until polls a condition while idling the main looper, so callbacks
 * posted from other threads get to run. logged searches the Robolectric log for an exact message
 * under a tag.
 */
package com.telvetix.ftx;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.syroro.mangosdk.MangoSdk;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用：启动应用，等待其他线程与主线程 Looper 上的回调。
 */
public final class TestApp {
    /**
     * This is the upper bound for every until wait, and so for each start.
     */
    private static final long TIMEOUT_MILLIS = 15000;

    private TestApp() {
    }

    /**
     * 启动 MainActivity 并等到 FtxPay 的 SDK 初始化有了结果。
     * 如同设备上：应用已签名，外部存储已挂载。
     */
    public static MainActivity start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100")};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // MangoSdk 是单例：先释放，使每个测试的初始化都访问 SDK 后台
        MangoSdk.getInstance().releaseResource(controller.get());
        // Clearing the log means the wait below sees only this start's init line, even when a test
        // calls start twice.
        ShadowLog.clear();
        MainActivity activity = controller.setup().get();
        // start returns on either outcome; callers assert which one happened.
        until(() -> logged("test", "init true.") || logged("test", "init false."));
        return activity;
    }

    /**
     * 网页桥接所用的插件管理器（Cordova 把 web view 设为 id 100 的内容视图）。
     */
    public static PluginManager pluginManager(MainActivity activity) {
        // The cast requires the view with id 100 to be a SystemWebView.
        return ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager();
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The looper is idled once before the first check, so even a condition that is already
        // true still runs the work already posted.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads such as HTTP calls time to finish, and the
            // looper is idled again before each new check.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The message must match exactly; a substring does not count.
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
