/*
 * Tests how WXEntryActivity and WXPayEntryActivity handle replies from WeChat. setUp installs a
 * com.tencent.mm package carrying the signature the SDK checks against, read by reflection from
 * WX_APP_SIGNATURE, clears ShareTool.WX_api and looks up the "Wechat" Cordova plugin. Each reply
 * is written into a Bundle, sent from a context that reports the com.tencent.mm package, and the
 * Intent this starts is used to build the entry activity. Results the plugin sends go into
 * results, where index 0 is normally the pending answer to the request.
 */
package com.telvetix.ftx.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.syroro.mangosdk.server.SdkServer;
import com.telvetix.ftx.MainActivity;
import com.telvetix.ftx.TestApp;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 微信回到应用的答复。微信不在本机：测试装一个带微信 SDK 所查签名的 com.tencent.mm 替身包，
 * 并像微信一样经 SDK 的消息发送方式把答复发给 WXEntryActivity，由 SDK 的 handleIntent 处理。
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PluginResult> results = new ArrayList<>();
    private SdkServer sdkServer;
    private MainActivity activity;
    private CordovaPlugin wechat;
    private final CallbackContext callbackContext = new CallbackContext("Wechat1", null) {
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    };

    @Before
    public void setUp() throws Exception {
        sdkServer = SdkServer.start();
        activity = TestApp.start();
        // The private static field is read through reflection, so the signature installed below
        // matches the one the SDK checks.
        Field signature = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // WX_api is static; clearing it keeps an instance from an earlier test from being used
        // here.
        ShareTool.WX_api = null;
        wechat = TestApp.pluginManager(activity).getPlugin("Wechat");
    }

    @After
    public void tearDown() {
        sdkServer.stop();
    }

    /**
     * 如微信所做：以微信的包名经 SDK 的消息发送方式发出答复，取回发给本应用的 Intent。
     */
    private Intent fromWeChat(Bundle message) {
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.sdk.a.a.a args = new com.tencent.mm.sdk.a.a.a();
        args.W = app.getPackageName();
        args.X = WXEntryActivity.class.getName();
        args.Y = "weixin://sendresp?appid=" + ShareTool.WX_APP_ID;
        args.Z = message;
        args.flags = -1;
        // Only getPackageName is overridden; every other call goes to the application context.
        com.tencent.mm.sdk.a.a.a(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // This takes the Intent started by the send, or null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent reply(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle, which fromWeChat then sends.
        resp.toBundle(bundle);
        return fromWeChat(bundle);
    }

    @Test
    public void authReplyReachesPluginCallback() throws Exception {
        wechat.execute("sendAuthRequest", new CordovaArgs(new JSONArray("[\"snsapi_userinfo\",\"s1\"]")), callbackContext);
        // The request first answers NO_RESULT, which keeps the callback open for the reply.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.get(0).getStatus());
        // The auth request launched an activity in the com.tencent.mm package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "C0DE";
        resp.state = "s1";
        resp.country = "CN";
        resp.lang = "zh_CN";
        // setup runs the entry activity's onCreate with the reply Intent.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(resp)).setup().get();

        assertEquals(2, results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(1).getStatus());
        // The OK result carries JSON whose fields are copied from the reply: code, state, country
        // and lang.
        JSONObject json = new JSONObject(results.get(1).getMessage());
        assertEquals("C0DE", json.getString("code"));
        assertEquals("s1", json.getString("state"));
        assertEquals("CN", json.getString("country"));
        assertEquals("zh_CN", json.getString("lang"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void errorRepliesGiveTheirMessages() throws Exception {
        // An empty argument list still leaves a pending callback; its first result is skipped by
        // subList(1, ...) below.
        wechat.execute("sendAuthRequest", new CordovaArgs(new JSONArray("[]")), callbackContext);
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED,
                BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_COMM, -6};
        ActivityController<WXPayEntryActivity> controller = null;
        for (int code : codes) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = code;
            // The first reply creates the activity and the rest go through newIntent to that same
            // instance, so both delivery routes are covered for the pay entry activity.
            if (controller == null) {
                controller = Robolectric.buildActivity(WXPayEntryActivity.class, reply(resp)).setup();
            } else {
                controller.newIntent(reply(resp));
            }
        }
        List<String> messages = new ArrayList<>();
        for (PluginResult result : results.subList(1, results.size())) {
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            messages.add(result.getStrMessage());
        }
        // Each reply adds one ERROR result, so the messages line up with the order of codes.
        assertEquals(Arrays.asList("授权失败", "用户点击取消并返回", "发送失败", "微信不支持", "普通错误", "未知错误"), messages);
    }

    @Test
    public void shareSuccessReachesPluginAndShareCallback() throws Exception {
        List<Boolean> shared = new ArrayList<>();
        ShareBean bean = new ShareBean();
        bean.setContext(activity);
        bean.setShareType(ShareTool.G_hdzx);
        bean.onShareCallback = shared::add;
        ShareTool.share(bean);
        // WX_api was cleared in setUp; it is registered here after share has taken the bean with
        // its callback.
        ShareTool.wxRegistAPP(activity);
        wechat.execute("share", new CordovaArgs(new JSONArray("[{\"text\":\"hi\",\"scene\":0}]")), callbackContext);
        // 插件在 Cordova 的线程池上向微信发请求：等它的日志，取走这次启动，再答复
        TestApp.until(() -> TestApp.logged("Cordova.Plugin.Wechat", "Message has been sent successfully."));
        // The launch has to be consumed here, so the activity starts read later in the test come
        // after this one.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class, reply(resp)).setup();

        assertEquals(PluginResult.Status.OK.ordinal(), results.get(results.size() - 1).getStatus());
        // The share callback ran at least once and never received false.
        assertFalse(shared.isEmpty());
        assertFalse(shared.contains(false));
        // Once the reply has been handled, the static success flag reads false.
        assertFalse(ControlConfig.S_isShareSuccess);
    }

    @Test
    public void replyWithNoPendingCallbackBringsAppForward() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // No plugin request was made first, so nothing is pending for this reply.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(resp)).setup().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), started.getPackage());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The started Intent stays in this app's package, resolves to MainActivity and has
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Unlike the other replies, this path leaves the entry activity running.
        assertFalse(entry.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void requestFromWeChatJustCloses() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXTextObject("hello"));
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // This is a request coming from WeChat rather than a reply; the entry activity just
        // finishes and sends no plugin result.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).setup().get();

        assertTrue(entry.isFinishing());
        assertTrue(results.isEmpty());
    }
}
