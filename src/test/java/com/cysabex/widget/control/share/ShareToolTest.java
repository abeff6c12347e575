/*
 * Tests ShareTool.share by building a ShareBean tied to the running MainActivity, calling share,
 * and checking what the chosen path leaves behind: the popup, toasts, started activities, the
 * clipboard and the static ControlConfig.S_shareType. setUp starts SdkServer before TestApp.start,
 * because start waits for the app's SDK initialization, which contacts that server. The choose
 * helper opens the popup, clicks one item looked up by resource name, and runs the main looper
 * before asserting that the popup has closed. makeBmp is checked separately by drawing a
 * hand-built view.
 */
package com.cysabex.widget.control.share;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.syroro.mangosdk.server.SdkServer;
import com.telvetix.ftx.MainActivity;
import com.telvetix.ftx.TestApp;
import com.velteren.common.util.UiTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShareTool.share 的弹窗与各分享途径。微信、微博、QQ 都不在本机，用的是真实的 SDK。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowThreadManager.class, instrumentedPackages = "com.tencent.open.utils")
public class ShareToolTest {
    /**
     * The URL carries both token and id. The Weibo path must drop token and keep id, while the
     * copy path must place this exact string on the clipboard.
     */
    private static final String URL = "http://h.example/p.html?token=abc&id=7";
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer sdkServer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        sdkServer = SdkServer.start();
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        sdkServer.stop();
    }

    /**
     * Every bean gets the same URL, title and content; only shareType and num vary. For example,
     * bean(G_hdzx, 100) opens the popup, while bean(G_hdzx, 99) only shows the loading toast.
     */
    private ShareBean bean(int contentType, int num) {
        ShareBean bean = new ShareBean();
        bean.setContext(activity);
        bean.setShareType(contentType);
        bean.setNum(num);
        bean.setUrl(URL);
        bean.setTitle("标题");
        bean.setContent("内容");
        return bean;
    }

    /**
     * 打开弹窗并点选一项，返回弹窗。
     */
    private PopupWindow choose(ShareBean bean, String choice) throws Exception {
        ShareTool.share(bean);
        // The latest popup is the last one shown in the app. The isShowing check therefore
        // requires share to have shown it before returning.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Clearing toasts here lets the caller's toast assertion see only what the click produced,
        // not a toast left by share or by an earlier choose.
        ShadowToast.reset();
        // The item is found by its id name through UiTool.getResId, so choice must match an id
        // name in the popup's layout.
        pop.getContentView().findViewById(UiTool.getResId("id", choice)).performClick();
        // The condition is true at once, so this only idles the main looper a single time, running
        // whatever the click posted before the popup is checked.
        TestApp.until(() -> true);
        assertFalse(pop.isShowing());
        return pop;
    }

    @Test
    public void popupChoicesRunTheirPaths() throws Exception {
        // Both WeChat items are expected to end with this same toast, since no com.tencent.mm
        // package is installed in this test.
        String notInstalled = activity.getString(UiTool.getResId("string", "control_wx_not_load_wxapp"));
        choose(bean(ShareTool.G_hdzx, 100), "layout_share_wxhy");
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
        choose(bean(ShareTool.G_hdzx, 100), "layout_share_pyq");
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());

        // 微博：SDK 把消息交给其中转页，链接去掉了 token 并加上分享方式
        choose(bean(ShareTool.G_hdzx, 100), "layout_share_sinawb");
        // getNextStartedActivity consumes the recorded start. The Weibo message is then rebuilt
        // from that Intent's extras with toObject.
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo.sdk.share.WbShareTransActivity", weibo.getComponent().getClassName());
        WeiboMultiMessage message = new WeiboMultiMessage().toObject(weibo.getExtras());
        // The title is followed directly by the link, with no separator between them.
        assertEquals("标题http://h.example/p.html?id=7&shareType=" + ShareTool.FXTYPE, message.textObject.text);
        // S_shareType is static and keeps its last value, so each path asserts its own constant
        // right after its click.
        assertEquals(ShareTool.G_xlwb, ControlConfig.S_shareType);

        // QQ 与 QQ 空间：QQ 未安装，SDK 以其下载提示答复
        choose(bean(ShareTool.G_hdzx, 100), "layout_share_qq");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ShareTool.G_qqhy, ControlConfig.S_shareType);
        // Dismissing the dialog matters: if the QQ dialog stayed open, the QZone check below could
        // pass on it instead of on a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // G_jsjc is used here so that a second content type also goes through the popup.
        choose(bean(ShareTool.G_jsjc, 100), "layout_share_qzone");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ShareTool.G_qzone, ControlConfig.S_shareType);

        choose(bean(ShareTool.G_hdzx, 100), "layout_share_copy");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Unlike the Weibo link, the copied text is the URL unchanged, token included.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(bean(ShareTool.G_hdzx, 100), "tv_cancel");
        // Each start is consumed when read, so null means nothing was started after the Weibo
        // intent was taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageOnlyShareWithoutUrlSendsTheTitleAlone() throws Exception {
        ShareBean bean = bean(ShareTool.G_hdzx, 100);
        // With no URL, the expected Weibo text is the title alone, with no link part appended.
        bean.setUrl(null);
        choose(bean, "layout_share_sinawb");
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals("标题", new WeiboMultiMessage().toObject(weibo.getExtras()).textObject.text);
    }

    @Test
    public void popupOpensOnlyWhenDataOfItsContentTypeIsLoaded() throws Exception {
        String loading = activity.getString(UiTool.getResId("string", "control_wx_not_finish_loading"));
        ShareBean withPlan = bean(ShareTool.G_zh, 100);
        withPlan.setPlanNo("P1");
        ShareBean withWin = bean(ShareTool.G_hmdg, 100);
        withWin.setPlanNo("P1");
        withWin.setWinStatus("1");
        ShareBean withPlanOnly = bean(ShareTool.G_hmdg, 100);
        withPlanOnly.setPlanNo("P1");
        ShareBean planNotLoaded = bean(ShareTool.G_hmdt, 99);
        planNotLoaded.setPlanNo("P1");

        // These cases show the rules. G_hdzx and G_jsjc open at num 100. G_zh also needs a planNo.
        // G_hmdg needs both planNo and winStatus.
        List<ShareBean> loaded = Arrays.asList(bean(ShareTool.G_hdzx, 100), bean(ShareTool.G_jsjc, 100), withPlan, withWin);
        // Refused cases: G_hdzx at num 99, G_zh without a plan, G_hmdg with only a plan, G_hmdt
        // without a plan or at num 99, and the unlisted type 6.
        List<ShareBean> notLoaded = Arrays.asList(bean(ShareTool.G_hdzx, 99), bean(ShareTool.G_zh, 100), withPlanOnly,
                bean(ShareTool.G_hmdt, 100), planNotLoaded, bean(6, 100));
        for (ShareBean bean : loaded) {
            // Earlier popups stay recorded, so comparing the latest popup before and after share
            // tells whether this call created a new one.
            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            ShareTool.share(bean);
            assertNotSame(before, shadowOf(app).getLatestPopupWindow());
        }
        for (ShareBean bean : notLoaded) {
            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            ShadowToast.reset();
            ShareTool.share(bean);
            assertSame(before, shadowOf(app).getLatestPopupWindow());
            assertEquals(loading, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void makeBmpMasksOriginatorOnlyForTheCapture() throws Exception {
        List<String> drawn = new ArrayList<>();
        TextView originatorTv = new TextView(activity);
        // The view records originatorTv's text each time it draws, which shows what the captured
        // bitmap contained.
        FrameLayout view = new FrameLayout(activity) {
            @Override
            public void draw(Canvas canvas) {
                drawn.add(originatorTv.getText().toString());
                super.draw(canvas);
            }
        };
        view.addView(originatorTv);
        // Laying out to 200 by 100 gives makeBmp a non-empty size; the width is checked below.
        view.layout(0, 0, 200, 100);
        ShareBean bean = bean(ShareTool.G_hdzx, 100);
        bean.setView(view);
        bean.setOriginatorTv(originatorTv);
        bean.setOriginator(" 张三 ");
        // makeBmp takes no arguments and runs after share, so the view, text view and originator
        // it uses come from this bean.
        ShareTool.share(bean);

        ShareTool.makeBmp();
        // Exactly one draw happened, and it showed the masked text. Afterwards the text view holds
        // the trimmed name, without the spaces that were set.
        assertEquals(Arrays.asList("***"), drawn);
        assertEquals("张三", originatorTv.getText().toString());
        assertEquals(200, ShareTool.bmp.getWidth());

        bean.setOriginator(null);
        ShareTool.makeBmp();
        // With a null originator, the text view is left showing the no-originator text.
        assertEquals("无发起人", originatorTv.getText().toString());
    }
}
