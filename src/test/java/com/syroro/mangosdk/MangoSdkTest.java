/*
 * Drives calls on the MangoSdk singleton after TestApp.start has run the SDK initialization
 * against an SdkServer that has the ftx package registered. The listener appends each callback to
 * events as a string, and TestApp.until waits for those strings, because they arrive
 * asynchronously. tearDown clears the static FtxPlugin account so the next test does not start
 * logged in. plugin() reads MangoSdk's private plugin field to inspect its state.
 */
package com.syroro.mangosdk;

import android.app.Activity;

import com.syroro.mangosdk.callback.ExitCallback;
import com.syroro.mangosdk.callback.UserListener;
import com.syroro.mangosdk.plugins.FtxPlugin;
import com.syroro.mangosdk.server.SdkServer;
import com.telvetix.ftx.MainActivity;
import com.telvetix.ftx.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 应用启动后（FtxPay 已初始化 SDK），游戏对 MangoSdk 的调用。
 */
@RunWith(RobolectricTestRunner.class)
public class MangoSdkTest {
    /**
     * This is the same instance for every test; TestApp.start releases it before each start.
     */
    private final MangoSdk sdk = MangoSdk.getInstance();
    private final List<String> events = new ArrayList<>();
    private SdkServer sdkServer;
    private MainActivity activity;

    private final UserListener userListener = new UserListener() {
        @Override
        public void onLoginSucceed(UserInfo userInfo, Object customData) {
            events.add("login " + userInfo.getAppId() + " " + userInfo.getPackageId() + " "
                    + userInfo.getUserId() + " " + userInfo.getUserName() + " " + customData);
        }

        @Override
        public void onLoginFailed(String msg, Object customData) {
            events.add("login failed " + msg);
        }

        @Override
        public void onLogout(Object customData) {
            events.add("logout " + customData);
        }
    };

    @Before
    public void setUp() throws Exception {
        sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        activity = TestApp.start();
        sdk.setUserListener(activity, userListener);
    }

    @After
    public void tearDown() {
        FtxPlugin.setAccount(null, null);
        sdkServer.stop();
    }

    @Test
    public void loginAndLogoutReachUserListener() throws Exception {
        FtxPlugin.setAccount("u1", "Tom");
        sdk.login(activity, "c1");
        sdk.logout(activity, "c2");
        TestApp.until(() -> events.size() == 2);
        // The expected text is built from appId 1001 from addPackage, packageId 100110100, the
        // account set above, and the custom data c1.
        assertEquals("login 1001 100110100 u1 Tom c1", events.get(0));
        assertEquals("logout c2", events.get(1));
    }

    @Test
    public void loginBeforeInitIsRefused() throws Exception {
        // Stopping the server before a second start makes initialization fail, and the login that
        // follows is refused.
        sdkServer.stop();
        activity = TestApp.start();
        assertTrue(TestApp.logged("test", "init false."));
        FtxPlugin.setAccount("u1", "Tom");
        sdk.login(activity, null);
        TestApp.until(() -> !events.isEmpty());
        assertEquals("login failed 尚未初始化", events.get(0));
    }

    @Test
    public void submitDataReachesServerAndInvalidDataStopsAtCheck() throws Exception {
        MangoGameData gameData = new MangoGameData();
        gameData.setUserId("u1");
        gameData.setType(2);
        gameData.setRoleId("r9");
        sdk.submitData(activity, gameData);
        // Without a role name the check fails with a toast. Only the second submit reaches the
        // server, which is why exactly one role is stored below.
        TestApp.until(() -> "无效的角色名称".equals(ShadowToast.getTextOfLatestToast()));

        gameData.setRoleName("剑客");
        gameData.setRoleLevel(12);
        sdk.submitData(activity, gameData);
        TestApp.until(() -> sdkServer.getRoles().size() == 1);
        JSONObject role = sdkServer.getRoles().get(0);
        assertEquals("10001", role.getString("channelId"));
        assertEquals("u1", role.getString("channelUserId"));
        assertEquals(2, role.getInt("type"));
        assertEquals("剑客", role.getJSONObject("user").getString("roleName"));
        assertEquals(12, role.getJSONObject("user").getInt("roleLevel"));
        // Besides sending the role to the server, the plugin keeps the role name.
        assertEquals("剑客", plugin().getRoleName());
    }

    @Test
    public void exitReleaseAndLifecycleReachPlugin() throws Exception {
        sdk.exit(activity, new ExitCallback() {
            @Override
            public void onGameExit() {
                events.add("game exit");
            }

            @Override
            public void onChannelExit() {
                events.add("channel exit");
            }
        });
        TestApp.until(() -> events.contains("game exit"));

        Activity other = Robolectric.buildActivity(Activity.class).get();
        sdk.onResume(activity);
        // Stopping a different activity leaves the current one set; only stopping that same
        // activity clears it, as the next assertion shows.
        sdk.onStop(other);
        assertSame(activity, plugin().getCurrentActivity());
        sdk.onStop(activity);
        assertNull(plugin().getCurrentActivity());

        // After releaseResource, login is refused as not initialized, just as it is when init
        // failed.
        sdk.releaseResource(activity);
        FtxPlugin.setAccount("u1", "Tom");
        sdk.login(activity, null);
        TestApp.until(() -> events.contains("login failed 尚未初始化"));
    }

    private MangoPlugin plugin() throws Exception {
        // Reading by field name means renaming MangoSdk's plugin field breaks this helper.
        Field field = MangoSdk.class.getDeclaredField("plugin");
        field.setAccessible(true);
        return (MangoPlugin) field.get(sdk);
    }
}
