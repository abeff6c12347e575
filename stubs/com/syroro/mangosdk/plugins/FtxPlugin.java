/*
 * Answers each channel call at once with no channel service: init and splash always succeed, login
 * succeeds only after setAccount gives a non-null userId, and pay succeeds only after
 * setPaid(true); submitData and releaseResource only log.
 */
package com.syroro.mangosdk.plugins;

import android.app.Activity;

import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoGameData;
import com.syroro.mangosdk.MangoPlugin;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 替身（stand-in）：综合SDK的渠道插件。渠道的登录与计费服务在此无法获得，也不重建。
 * 初始化总是成功；没有账号时登录答复未登录，没有设为已支付时支付答复未支付，
 * 账号与支付状态只由测试自己调用 setAccount、setPaid 设置。
 */
public class FtxPlugin extends MangoPlugin {
    private static String accountUserId;
    private static String accountUserName;
    private static boolean paid = false;

    private JSONObject channelConfig;

    /**
     * 仅供测试：设置渠道上已登录的账号，userId为null表示未登录。
     */
    public static void setAccount(String userId, String userName) {
        accountUserId = userId;
        accountUserName = userName;
    }

    /**
     * 仅供测试：设置渠道是否答复已支付。
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected boolean onGetParams(JSONObject plugInParams) {
        channelConfig = plugInParams;
        return null != plugInParams;
    }

    @Override
    protected void init(Activity activity) {
        debugLog("channel init " + channelConfig);
        onPluginInitSucceed();
    }

    @Override
    protected void splash(Activity activity) {
        onSplashFinish();
    }

    @Override
    protected void login(Activity activity) {
        if (null == accountUserId) {
            onPluginLoginFailed(activity, "未登录");
            return;
        }
        onPluginLoginSucceed(activity, UUID.randomUUID().toString(), accountUserId, accountUserName, "");
    }

    @Override
    protected void logout(Activity activity) {
        onPluginLogout(activity);
    }

    @Override
    protected void pay(Activity activity, MGPayParams payParams) {
        debugLog("channel pay " + payParams.toJson() + " " + fenToYuanString(payParams.getTotalPrice()));
        if (paid) {
            onPluginPaySucceed();
        } else {
            onPluginPayFailed("未支付");
        }
    }

    @Override
    protected void exit(Activity activity) {
        onGameExit();
    }

    @Override
    protected void submitData(Activity activity, MangoGameData gameData) {
        debugLog("channel submitData " + getRoleName() + " " + getRoleLevel());
    }

    @Override
    protected void releaseResource(Activity activity) {
        debugLog("channel releaseResource");
    }
}
