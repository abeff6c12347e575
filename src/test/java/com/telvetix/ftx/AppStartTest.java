/*
 * Checks the startup chain. The application class is FtxApplication, MangoSdk logs that it loaded
 * FtxPlugin, and FtxPay's SDK initialization logs "init true." or "init false.", with the server's
 * reason logged under the MangoSdk tag. Each test starts its own SdkServer, and tearDown stops it.
 */
package com.telvetix.ftx;

import android.app.Activity;

import com.syroro.mangosdk.MangoSdk;
import com.syroro.mangosdk.server.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private SdkServer sdkServer;

    @After
    public void tearDown() {
        sdkServer.stop();
    }

    @Test
    public void startLoadsChannelPluginAndInitializesFtxPay() throws Exception {
        sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        assertTrue(RuntimeEnvironment.getApplication() instanceof FtxApplication);
        // This is checked before TestApp.start, so the line was logged when the application was
        // created.
        assertTrue(TestApp.logged("MangoSdk", "plugin class name:com.syroro.mangosdk.plugins.FtxPlugin"));

        Activity activity = TestApp.start();
        assertTrue(TestApp.logged("test", "FtxPay plugin initialized."));
        assertTrue(TestApp.logged("test", "init true."));
        // Initialization succeeded and the activity keeps running.
        assertFalse(activity.isFinishing());

        // 本 JVM 中从未设置用户回调：登录被拒绝
        MangoSdk.getInstance().login(activity, null);
        assertTrue(TestApp.logged("MangoSdk", "尚未设置用户回调"));
    }

    @Test
    public void initFailsForPackageUnknownToServer() throws Exception {
        sdkServer = SdkServer.start();
        // The package is registered with different arguments, so the package ID the app sends,
        // 100110100, is unknown to the server.
        sdkServer.addPackage(1001, 2, 0, "other");
        TestApp.start();
        assertTrue(TestApp.logged("test", "init false."));
        assertTrue(TestApp.logged("MangoSdk", "MainActivity onInitFailed:未知的渠道包:100110100"));
    }

    @Test
    public void initFailsWhenServerIsDown() throws Exception {
        sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        // Stopping the server before start leaves initialization with no reply.
        sdkServer.stop();
        TestApp.start();
        assertTrue(TestApp.logged("test", "init false."));
        assertTrue(TestApp.logged("MangoSdk", "MainActivity onInitFailed:服务器无响应"));
    }
}
