package com.telvetix.ftx;

import android.app.Application;

import com.syroro.mangosdk.server.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private SdkServer sdkServer;

    @After
    public void tearDown() {
        if (sdkServer != null) {
            sdkServer.stop();
        }
    }

    @Test
    public void startLoadsChannelPluginAndInitializesFtxPay() throws Exception {
        sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FtxApplication);
        assertTrue(Await.logged("MangoSdk", "plugin class name:com.syroro.mangosdk.plugins.FtxPlugin"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Await.logged("test", "FtxPay plugin initialized."));
        Await.until(() -> Await.logged("test", "init true."));
        assertFalse(controller.get().isFinishing());
        assertFalse(Await.logged("test", "init false."));
    }
}
