/*
 * Robolectric tests of what happens after a share. Each test starts local SDK and app servers,
 * points AcpConfig's server addresses at the app server, and launches MainActivity through
 * TestApp. The app server records each report with its path and parameters. Results are read from
 * ControlConfig's static fields and from the latest alert dialog, polled with TestApp.until
 * because requests finish on other threads.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.PopupWindow;

import com.syroro.mangosdk.server.SdkServer;
import com.telvetix.ftx.MainActivity;
import com.telvetix.ftx.TestApp;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.server.AppServer;
import com.velteren.common.util.UiTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分享之后：QQ 的答复经 MainActivity.onActivityResult 回到 SDK 的监听，竞猜直播分享与分享上报发到应用后台。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowThreadManager.class, instrumentedPackages = "com.tencent.open.utils")
public class ShareReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer sdkServer;
    private AppServer appServer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        sdkServer = SdkServer.start();
        appServer = AppServer.start();
        // Both addresses point at the same local server, so reports sent to either one land in one
        // list.
        AcpConfig.S_serverURL = appServer.url();
        AcpConfig.S_serverScoreURL = appServer.url();
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        appServer.stop();
        sdkServer.stop();
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so polling before the first dialog only
        // yields null.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void qqShareResultReachesListenerAndGuessLiveShareIsReported() throws Exception {
        // QQ 替身：能打开 mqqapi 链接的 com.tencent.mobileqq
        PackageInfo qq = new PackageInfo();
        // Registers an installed package com.tencent.mobileqq whose JumpActivity accepts VIEW
        // intents with the mqqapi scheme, so the package manager reports an app able to open those
        // links.
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "6.5.0";
        shadowOf(app.getPackageManager()).installPackage(qq);
        ComponentName qqActivity = new ComponentName(qq.packageName, qq.packageName + ".activity.JumpActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qqActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqapi");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qqActivity, filter);

        ShareBean bean = new ShareBean();
        bean.setContext(activity);
        bean.setShareType(ShareTool.G_hdzx);
        // 100 marks the page as fully loaded, following ShareBean.num.
        bean.setNum(100);
        bean.setUrl("http://h.example/p.html");
        bean.setTitle("标题");
        bean.setContent("内容");
        ShareTool.share(bean);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Taps the QQ entry in the share popup just shown. The id is looked up by name, which
        // needs UiTool's context to have been set at start-up.
        pop.getContentView().findViewById(UiTool.getResId("id", "layout_share_qq")).performClick();
        // The launch happens asynchronously, so the test waits until an activity has been started
        // for a result before taking it.
        TestApp.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toQq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.connect.common.AssistActivity", toQq.intent.getComponent().getClassName());

        // QQ 的答复经系统交给 MainActivity.onActivityResult
        Intent data = new Intent().putExtra("key_action", "action_share").putExtra("result", "complete")
                .putExtra("response", "{\"ret\":0}");
        // Delivers the result as the system would, through MainActivity.onActivityResult to
        // ShareTool.authorizeCallBack. The flag must already be set when receiveResult returns.
        shadowOf(activity).receiveResult(toQq.intent, Activity.RESULT_OK, data);
        assertTrue(ControlConfig.S_isShareSuccess);

        ShareTool.afterGuessliveShare(appServer.url() + AppServer.GUESS_SHARE_PATH, activity);
        // The flag is already cleared when the call returns, before the dialog appears.
        assertFalse(ControlConfig.S_isShareSuccess);
        TestApp.until(() -> "分享成功!".equals(latestDialogMessage()));
        Map<String, String> report = appServer.getReports().get(0);
        assertEquals(AppServer.GUESS_SHARE_PATH, report.get("path"));
        // The reported platform is the one tapped in the popup, G_qqhy.
        assertEquals(String.valueOf(ShareTool.G_qqhy), report.get("shareType"));
    }

    @Test
    public void guessLiveShareReportsOnlyASuccessAndShowsServerMessage() throws Exception {
        String url = appServer.url() + AppServer.GUESS_SHARE_PATH;
        // The static flags persist between tests, so this case sets them explicitly.
        ControlConfig.S_isShareSuccess = false;
        ShareTool.afterGuessliveShare(url, activity);

        ControlConfig.S_isShareSuccess = true;
        // 9 lies outside the platform codes 1 to 5 listed in ControlConfig.
        ControlConfig.S_shareType = 9;
        ShareTool.afterGuessliveShare(url, activity);
        TestApp.until(() -> "未知的分享平台:9".equals(latestDialogMessage()));
        // Checked after the dialog appears, so by then neither call, the one with the flag false
        // or the one with an unknown platform, has recorded a report.
        assertTrue(appServer.getReports().isEmpty());
    }

    @Test
    public void shareReportsReachServerWithTheirParameters() throws Exception {
        ShareTool.sendStatics(activity, "A1", "分享 成功", "2");
        ShareTool.sendStaticsForFind(activity, 42L);
        // Both reports are sent asynchronously and may arrive in either order, so the loop below
        // tells them apart by path.
        TestApp.until(() -> appServer.getReports().size() == 2);
        Map<String, String> record = null;
        Map<String, String> find = null;
        for (Map<String, String> report : appServer.getReports()) {
            if (report.get("path").equals(ControlConfig.S_shareRecordUrl)) {
                record = report;
            } else {
                find = report;
            }
        }
        assertEquals("A1", record.get("actId"));
        // A value with a space and Chinese characters must arrive unchanged.
        assertEquals("分享 成功", record.get("notifyStr"));
        assertEquals("2", record.get("notifyType"));
        assertEquals(AppServer.SHARE_SNS_PATH, find.get("path"));
        // The long id 42 arrives as the text "42".
        assertEquals("42", find.get("msgId"));
    }
}
