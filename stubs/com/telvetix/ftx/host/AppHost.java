/*
 * Starts both backends, points AcpConfig at the app server, builds MainActivity, then idles the
 * main looper until a "test" log starting "init " appears or 15 s pass.
 */
package com.telvetix.ftx.host;

import android.os.Looper;
import android.util.Log;

import com.syroro.mangosdk.server.SdkServer;
import com.telvetix.ftx.MainActivity;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动器：代替 Android 设备，在 Robolectric（本应用的 Android 宿主）中启动应用。
 * 启动 stubs/ 中的 SDK 后台与应用后台替身，经 Robolectric 创建 Application 与 MainActivity
 * 并走完其生命周期，把应用的日志打印到控制台。用法见 README。
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final long WAIT_MILLIS = 15000;

    @Test
    public void start() throws Exception {
        // Application.onCreate 时的日志，之后的日志直接打印
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        SdkServer sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        AppServer appServer = AppServer.start();
        AcpConfig.S_serverURL = appServer.url();
        AcpConfig.S_serverScoreURL = appServer.url();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            while (!initAnswered() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Log.i("AppHost", "MainActivity up, " + (initAnswered() ? "SDK init answered" : "no SDK init answer"));
        } finally {
            appServer.stop();
            sdkServer.stop();
        }
    }

    private static boolean initAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            if (item.msg.startsWith("init ")) {
                return true;
            }
        }
        return false;
    }
}
