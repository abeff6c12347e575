/*
 * Singleton facade that a game calls for init, login, logout, payment, role-data submission, exit
 * and Activity lifecycle events, handing each to one MangoPlugin subclass that is created by
 * reflection from the channel id. InitPlugin must run first: it reads manifest meta-data, maps
 * channel ids to plugin names from the mango_channel.xml asset and instantiates the plugin, and
 * until then plugin is null and most forwarded calls end in a caught exception. init sends the
 * package id to the SDK server, passes the returned channel config to the plugin and then starts
 * the plugin's own init. pay first gets an order id from the server and only then calls the
 * plugin's pay. Each public entry stores its Activity and callback in fields, and the
 * package-private on* methods later deliver results to those callbacks on that Activity's UI
 * thread.
 */
package com.syroro.mangosdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.widget.Toast;

import com.syroro.mangosdk.callback.ExitCallback;
import com.syroro.mangosdk.callback.HttpCallback;
import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;
import com.syroro.mangosdk.callback.SplashCallback;
import com.syroro.mangosdk.callback.UserListener;

import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MangoSdk {

    // 版本号
    private static final String VERSION = "1.2.5";

    // 访问SDK后台的接口
    private static final String SDK_SERVER_URL = "http://sdk.vendor.example/sdkServer";
    // 访问SDK后台的接口的SDK方法
    private static final String COMMAND_INIT = "/config/init";            // 获取appid对应的渠道配置信息
    /**
     * Used by submitData, which reports role data to the server in parallel with the plugin's own
     * submitData.
     */
    private static final String COMMAND_SUBMIT = "/user/submit";          // 角色数据
    /**
     * Used by pay; the server's data field holds the order id that replaces the game's order id
     * before the plugin is called.
     */
    private static final String COMMAND_CUSTOM = "/order/createOrder";    // 创建自定义订单

    // /config/init 和 /order/createOrder 接口返回的JSON数据的字段名称
    private static final String CODE = "code";
    /**
     * In the init response this field is itself a JSON string and is parsed a second time; in the
     * order response it is the order id string.
     */
    private static final String DATA = "data";
    /**
     * In the init response this key is read even when code is 200, so a response without it fails
     * init through the JSONException handler.
     */
    private static final String MESSAGE = "message";
    /**
     * Tag name matched in getPluginMap; its attributes are read by position, not by name.
     */
    private static final String CHANNEL = "channel"; // 渠道配置文件中的渠道节点名称
    // 调试模式
    private static final String DEBUG_MODE = "debugMode";

    // 打印LOG的标签
    public static final String TAG = "MangoSdk";
    // 接口调用状态码：成功
    private static final int HTTP_OK = 200;

    /**
     * volatile makes double-checked locking in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile MangoSdk instance;
    /**
     * Static, so entries from getPluginMap build up across InitPlugin calls; a repeated id
     * replaces the earlier ChannelInfo because SparseArray.put overwrites.
     */
    private static SparseArray<ChannelInfo> pluginMap = new SparseArray<ChannelInfo>();

    /**
     * Chosen and created in InitPlugin; stays null if that method fails, in which case every
     * forwarding try block catches the resulting NullPointerException.
     */
    private MangoPlugin plugin;

    /**
     * Set only in InitPlugin, so debugLog calls made before it stay silent.
     */
    private boolean debugMode = false;
    private int appId;
    /**
     * Raw meta-data value, with 0 replaced by 1; the public getChannelId and submitData add 10000
     * to it, while getPackageId uses it directly.
     */
    private int channelId;
    /**
     * Added, not concatenated, into the package id by getPackageId.
     */
    private int exId;

    /**
     * 是否已经从SDK后台获取过参数。
     * 获取过参数时，可以直接调用第三方的初始化
     */
    private boolean hasGetServerData = false;

    /**
     * Copied from the selected ChannelInfo in InitPlugin and exposed through isScaleSplashImage.
     */
    private boolean scaleSplashImage = false;

    /**
     * Each callback below is paired with the Activity stored beside it; the result methods post to
     * that Activity's UI thread, so a callback whose Activity was never stored is never delivered.
     */
    private SplashCallback splashCallback;
    private InitCallback initCallback;
    private UserListener userCallback;
    /**
     * Set by pay before any checks, so onPayFailed can report failures from the very first
     * validation onward.
     */
    private PayCallback payCalblack;
    private ExitCallback exitCallback;

    /**
     * Stored by the matching public entry method and reused by the result methods that run later,
     * possibly after that Activity is gone.
     */
    private Activity splashActivity;
    private Activity initActivity;
    private Activity userActivity;
    private Activity payActivity;
    private Activity exitActivity;

    // 自定义数据
    private Object customLoginData;
    /**
     * Handed back to the game by onLogout, then cleared.
     */
    private Object customLogoutData;

    /**
     * When true, pay skips the login check, so payment can start without a logged-in plugin.
     */
    private boolean isJustPay = false;

    /**
     * Double-checked locking: only the first caller that finds instance null enters the lock, and
     * the version is logged only once, when the object is created.
     */
    public static MangoSdk getInstance() {
        if (null == instance) {
            synchronized (MangoSdk.class) {
                if (null == instance) {
                    Log.i(TAG, String.format("MangoSDK version:%s", VERSION));
                    instance = new MangoSdk();
                }
            }
        }
        return instance;
    }

    private MangoSdk() {
    }

    public int getChannelId() {
        // Offsets the stored id by 10000, e.g. channelId 5 gives 10005; submitData sends the same
        // offset value to the server.
        return channelId + 10000;
    }

    /**
     * 设置用户回调接口
     */
    public void setUserListener(Activity activity, UserListener callback) {
        // The Activity is stored with the listener because login and logout results are posted to
        // its UI thread when the plugin reports them without an Activity.
        debugLog(TAG, String.format("%s setUserListener", getActivityName(activity)));
        if (null == activity || null == callback) {
            showError("无效的参数");
            return;
        }
        userActivity = activity;
        userCallback = callback;
    }

    /**
     * 从SDK后台获取初始化配置，用户初始化
     */
    private void init() {
        // 向SDK后台发送请求，获取初始化配置信息
        if (!hasGetServerData) {
            // Example: appId 123, channelId 1, exId 0 gives packageId=12310100 (see getPackageId).
            String postData = String.format("packageId=%s", getPackageId());
            String command = SDK_SERVER_URL + COMMAND_INIT;
            // The reply arrives in onInitResponse, which calls callChannelInit once the plugin
            // accepts the server parameters.
            MangoHttp.postAndGetFTXSecurityResponse(command, postData, null, onInitResponse);
        } else {
            // Server parameters were already fetched and passed to the plugin, so the plugin's own
            // init is started directly; releaseResource clears this flag to force a fresh request.
            callChannelInit();
        }
    }

    /**
     * SDK初始化。该函数会访问我方服务器，如果不成功，无法进行渠道初始化
     *
     * @param activity activity
     * @param initCallback 初始化回调接口
     */
    public void init(final Activity activity, final InitCallback initCallback) {
        debugLog(TAG, String.format("%s init", getActivityName(activity)));
        if (null == activity || null == initCallback) {
            showError("无效的参数");
            return;
        }
        this.initActivity = activity;
        this.initCallback = initCallback;
        // Fields are stored before the request so that onInitSucceed and onInitFailed can reach
        // the callback later.
        init();
    }

    /**
     * 调用SDK的登录功能。
     *
     * @param customData 自定义数据
     */
    public void login(Activity activity, Object customData) {
        debugLog(TAG, String.format("%s login", getActivityName(activity)));
        // 检查参数
        if (null == activity) {
            showError("无效的参数");
            return;
        }
        // Without a stored listener there is nowhere to report a result, so this case is only
        // logged and the game gets no callback.
        if (!hasSetUserCallback()) {
            showError("尚未设置用户回调");
            return;
        }
        // Requires a non-null plugin that reports itself initialised; this failure is reported
        // through the listener because one is known to exist.
        if (!isInit()) {
            onLoginFailed(activity, "尚未初始化");
            return;
        }

        // Returned to the game with the next login result and cleared there, so a second login
        // before the first finishes replaces it.
        customLoginData = customData;
        // 保存SDK当前的状态
        final Activity context = activity;
        // 在UI线程里调用渠道SDK的登录功能
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // The plugin is expected to report its outcome through onLoginSucceed or
                    // onLoginFailed; only a thrown exception is turned into a failure here.
                    plugin.login(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoginFailed(context, MangoUtil.toValidString(e.getMessage()));
                }
            }
        });
    }

    /**
     * 调用SDK的注销功能。<br>
     *
     * @param customData 自定义数据
     */
    public void logout(Activity activity, Object customData) {
        debugLog(TAG, String.format("%s logout", getActivityName(activity)));
        // 检查参数
        if (null == activity) {
            showError("无效的参数");
            return;
        }
        if (!hasSetUserCallback()) {
            showError("尚未设置用户回调");
            return;
        }

        // Unlike login there is no init check; an exception from the plugin is only printed and
        // the game gets no logout callback.
        customLogoutData = customData;
        final Activity context = activity;
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.logout(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付<br>
     * <div align="center">
     * <font color="red" size="5">注意：此方法涉及到金额支付，请谨慎使用！</font>
     * </div>
     *
     * @param payParams 支付参数，包含：支付金额、道具ID、道具名称等。
     * @param payCalblack 支付回调接口
     */
    public void pay(final Activity activity, final MGPayParams payParams, final PayCallback payCalblack) {
        // Flow: validate, send the order to the server, receive the server order id in
        // onPayDataCollectResponse, then run plugin.pay on the UI thread through RunChannelPay.
        debugLog(TAG, String.format("%s pay", getActivityName(activity)));
        // 检查参数
        if (null == activity || null == payCalblack) {
            showError("无效的参数");
            return;
        }
        this.payActivity = activity;
        this.payCalblack = payCalblack;
        // isJustPay bypasses this check, so a game that sets it can pay without a logged-in
        // plugin.
        if (!isJustPay && !isLogin()) {
            onPayFailed("尚未登录");
            return;
        }
        if (null == payParams) {
            onPayFailed("无效的参数");
            return;
        }

        debugLog(TAG, payParams.toJson());

        // 检查订单数据是否合法
        String errorMsg = payParams.checkVaild();
        // checkVaild returns an empty or null string when the parameters are acceptable and an
        // error text otherwise.
        if (!TextUtils.isEmpty(errorMsg)) {
            onPayFailed(errorMsg);
            return;
        }

        // 向SDK后台发送请求，获取交易号，使用自定义传输工具
        try {
            String command = SDK_SERVER_URL + COMMAND_CUSTOM;
            String packageId = getPackageId();

            JSONObject json = new JSONObject();
            json.put("packageId", packageId);
            // At this point getOrderId holds the game's own bill number; the response handler
            // overwrites it on the same object with the server's order id.
            json.put("gameBillNum", payParams.getOrderId());
            json.put("userId", payParams.getUserId());
            json.put("amount", payParams.getTotalPrice());
            json.put("exInfo", payParams.getCustomData());

            // payParams is passed as the request's custom data so the response handler gets the
            // same object back and can complete it.
            MangoHttp.postFTXSecurityText(command, json.toString(), payParams, onPayDataCollectResponse);
        } catch (Exception e) {
            e.printStackTrace();
            onPayFailed(MangoUtil.toValidString(e.getMessage()));
        }
    }

    /**
     * 提交角色数据
     *
     * @param mangoGameData 角色数据
     */
    public void submitData(final Activity activity, final MangoGameData mangoGameData) {
        debugLog(TAG, String.format("%s submitData", getActivityName(activity)));
        if (null == activity || null == mangoGameData) {
            showError("无效的参数");
            return;
        }
        debugLog(TAG, mangoGameData.toJson().toString());

        final String errorMsg = mangoGameData.checkValid();
        // Invalid role data is logged but never reaches the plugin or the server.
        if (!TextUtils.isEmpty(errorMsg)) {
            // 检查参数
            showError(errorMsg);
            // The toast is only shown when isFtxSDK matches the plugin's package id; in other
            // cases the error goes to the log only.
            if(isFtxSDK()) {
                runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }

        // 渠道回调
        final MangoGameData gameData = mangoGameData;
        // The plugin call is posted to the UI thread while the server request below is sent at
        // once, so the two run independently and neither waits for the other.
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.setGameData(gameData);
                    plugin.submitData(activity, gameData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // SDK服务器回调
        try {
            // Same 10000 offset as getChannelId, sent as a string.
            String channelId_ = String.valueOf(channelId + 10000);

            JSONObject json = new JSONObject();
            json.put("appId", appId);
            json.put("channelId", channelId_);
            json.put("channelUserId", mangoGameData.getUserId());
            json.put("type", mangoGameData.getType());
            json.put("user", mangoGameData.toJson());

            String command = SDK_SERVER_URL + COMMAND_SUBMIT;
            // The result only reaches the log, and only in debug mode; the game gets no callback
            // for submitted data.
            MangoHttp.postFTXSecurityText(command, json.toString(), null, onSubmitResponse);
        } catch (JSONException e) {
            // Only JSON building errors are caught here.
            e.printStackTrace();
        }
    }

    /**
     * 退出游戏
     *
     * @param exitCallback 退出游戏回调接口
     */
    public void exit(Activity activity, ExitCallback exitCallback) {
        debugLog(TAG, String.format("%s exit", getActivityName(activity)));
        // 检查参数
        if (null == activity || null == exitCallback) {
            showError("无效的参数");
            return;
        }
        this.exitActivity = activity;
        this.exitCallback = exitCallback;

        runOnUiThread(this.exitActivity, new Runnable() {
            @Override
            public void run() {
                try {
                    // A plugin that is not initialised cannot show its own exit flow, so the game
                    // is told to exit directly.
                    if (plugin.isInit()) {
                        plugin.exit(exitActivity);
                    } else {
                        onGameExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the plugin, including a null plugin, still ends in
                    // onGameExit, so the game is not left waiting.
                    onGameExit();
                }
            }
        });
    }

    /**
     * 释放资源
     */
    public void releaseResource(Activity activity) {
        debugLog(TAG, String.format("%s releaseResource", getActivityName(activity)));
        if (null == activity) {
            showError("无效的参数");
            return;
        }
        // Cleared right away, before the posted plugin cleanup runs, so the next init asks the SDK
        // server again.
        hasGetServerData = false;

        final Activity context = activity;
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.releaseResource(context);
                    // Reset after releaseResource so that isInit and isLogin report false, and
                    // login and pay are refused until init runs again.
                    plugin.setIsInit(false);
                    plugin.setIsLogin(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each lifecycle method below forwards straight to the plugin on the calling thread, with no
     * null or init check; any exception, including one from a null plugin, is printed and
     * swallowed.
     */
    public void onCreate(Activity activity) {
        debugLog(TAG, String.format("%s onCreate", getActivityName(activity)));
        try {
            plugin.onCreate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop(Activity activity) {
        debugLog(TAG, String.format("%s onStop", getActivityName(activity)));
        try {
            plugin.onStop(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy(Activity activity) {
        debugLog(TAG, String.format("%s onDestroy", getActivityName(activity)));
        try {
            plugin.onDestroy(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        debugLog(TAG, String.format("%s onResume", getActivityName(activity)));
        try {
            plugin.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause(Activity activity) {
        debugLog(TAG, String.format("%s onPause", getActivityName(activity)));
        try {
            plugin.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        debugLog(TAG, String.format("%s onStart", getActivityName(activity)));
        try {
            plugin.onStart(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestart(Activity activity) {
        debugLog(TAG, String.format("%s onRestart", getActivityName(activity)));
        try {
            plugin.onRestart(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        debugLog(TAG, String.format("%s onNewIntent", getActivityName(activity)));
        try {
            plugin.onNewIntent(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game must forward this so that plugins which start their own Activities receive the
     * results.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debugLog(TAG, String.format("%s onActivityResult", getActivityName(activity)));
        try {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debugLog(TAG, String.format("%s onRequestPermissionsResult", getActivityName(activity)));
        try {
            plugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        debugLog(TAG, String.format("%s onConfigurationChanged", getActivityName(activity)));
        try {
            plugin.onConfigurationChanged(activity, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any other call; on any exception it logs and leaves plugin null rather than
     * throwing.
     */
    public void InitPlugin(Application application) {
        try {
            // 获取<meta>中的各项参数
            debugMode = MangoUtil.getIntMetaData(application, DEBUG_MODE) == 1;
            appId = MangoUtil.getIntMetaData(application, "appId");
            channelId = MangoUtil.getIntMetaData(application, "channelId");
            // A value of 0 is treated as channel 1, which is then the id looked up in the channel
            // map.
            channelId = channelId == 0 ? 1 : channelId;
            exId = MangoUtil.getIntMetaData(application, "exId");

            // 获取渠道信息
            try (InputStream channelXml = application.getAssets().open("mango_channel.xml")) {
                getPluginMap(channelXml);
            }
            // Returns null when the id has no channel entry; the next line then throws and the
            // catch block leaves plugin null.
            ChannelInfo channelInfo = pluginMap.get(channelId);
            scaleSplashImage = channelInfo.isScaleSplashImage();
            String channelName = MangoUtil.toValidString(channelInfo.getName());

            String packageName = getClass().getPackage().getName();
            // The plugin class must live in the plugins subpackage of this class's package under
            // the exact name from the XML, e.g. com.syroro.mangosdk.plugins.<name>.
            String className = String.format("%s.plugins.%s", packageName, channelName);
            debugLog(TAG, String.format("plugin class name:%s", className));
            Class<?> clazz = Class.forName(className);
            // Class.newInstance needs a public no-argument constructor; a class that is not a
            // MangoPlugin fails the cast and ends in the catch block.
            plugin = (MangoPlugin) clazz.newInstance();
            plugin.onNewInstance(application);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.format("Init plugin exception:%s",
                    MangoUtil.toValidString(e.getMessage())));
        }
    }

    /**
     * Null check because InitPlugin may have failed; later entry points rely on try blocks
     * instead.
     */
    public void onApplicationCreate(Application app) {
        if (null != plugin) {
            plugin.onApplicationCreate(app);
        }
    }

    /**
     * 闪屏
     *
     * @param callback 闪屏回调接口
     */
    void splash(Activity activity, SplashCallback callback) {
        debugLog(TAG, String.format("%s splash", getActivityName(activity)));
        // 检查参数
        if (null == activity || null == callback) {
            showError("无效的参数");
            return;
        }
        this.splashActivity = activity;
        this.splashCallback = callback;

        runOnUiThread(this.splashActivity, new Runnable() {
            @Override
            public void run() {
                try {
                    // The plugin is expected to call onSplashFinish when its splash is done; an
                    // exception here is only printed, so no finish callback follows.
                    plugin.splash(splashActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Callback========================================================================================
    void onSplashFinish() {
        debugLog(TAG, String.format("%s onSplashFinish", getActivityName(splashActivity)));
        runOnUiThread(splashActivity, new Runnable() {
            @Override
            public void run() {
                splashCallback.onSplashFinish();
            }
        });
    }

    void onInitSucceed() {
        debugLog(TAG, String.format("%s onInitSucceed", getActivityName(initActivity)));
        runOnUiThread(initActivity, new Runnable() {
            @Override
            public void run() {
                initCallback.onInitSucceed();
            }
        });
    }

    void onInitFailed(final String msg) {
        // Failures go through showError, so they are logged even when debug mode is off.
        showError(String.format("%s onInitFailed:%s", getActivityName(initActivity), msg));
        runOnUiThread(initActivity, new Runnable() {
            @Override
            public void run() {
                initCallback.onInitFailed(msg);
            }
        });
    }

    void onLoginSucceed(final Activity activity, final UserInfo userInfo) {
        // 保存SDK当前的状态
        final Activity activity2 = activity == null ? userActivity : activity;
        debugLog(TAG, String.format("%s onLoginSucceed", getActivityName(activity2)));
        runOnUiThread(activity2, new Runnable() {
            @Override
            public void run() {
                // The result is stamped with this SDK's appId and package id before the game sees
                // it.
                userInfo.setAppId(appId);
                userInfo.setPackageId(getPackageId());
                debugLog(TAG, userInfo.toJson());
                userCallback.onLoginSucceed(userInfo, customLoginData);
                // Cleared on the UI thread after delivery, so the next login starts with no custom
                // data unless login sets new data.
                customLoginData = null;
            }
        });
    }

    void onLoginFailed(final Activity activity, final String msg) {
        final Activity activity2 = activity == null ? userActivity : activity;
        showError(String.format("%s onLoginFailed:%s", getActivityName(activity2), msg));
        runOnUiThread(activity2, new Runnable() {
            @Override
            public void run() {
                // Receives the same custom data as a success would and clears it the same way.
                userCallback.onLoginFailed(msg, customLoginData);
                customLoginData = null;
            }
        });
    }

    void onLogout(final Activity activity) {
        // 保存SDK当前的状态
        final Activity activity2 = activity == null ? userActivity : activity;
        debugLog(TAG, String.format("%s onLogout", getActivityName(activity2)));
        runOnUiThread(activity2, new Runnable() {
            @Override
            public void run() {
                userCallback.onLogout(customLogoutData);
                customLogoutData = null;
            }
        });

    }

    void onPaySucceed() {
        debugLog(TAG, String.format("%s onPaySucceed", getActivityName(payActivity)));
        runOnUiThread(payActivity, new Runnable() {
            @Override
            public void run() {
                // Uses the callback stored by the most recent pay call; a second pay before the
                // first finishes redirects results to the newer callback.
                payCalblack.onPaySucceed();
            }
        });
    }

    void onPayFailed(final String msg) {
        showError(String.format("%s onPayFailed:%s", getActivityName(payActivity), msg));
        runOnUiThread(payActivity, new Runnable() {
            @Override
            public void run() {
                payCalblack.onPayFailed(msg);
            }
        });
    }

    void onGameExit() {
        debugLog(TAG, String.format("%s onGameExit", getActivityName(exitActivity)));
        runOnUiThread(exitActivity, new Runnable() {
            @Override
            public void run() {
                exitCallback.onGameExit();
            }
        });
    }

    void onChannelExit() {
        debugLog(TAG, String.format("%s onChannelExit", getActivityName(exitActivity)));
        runOnUiThread(exitActivity, new Runnable() {
            @Override
            public void run() {
                exitCallback.onChannelExit();
            }
        });
    }
    // End Callback====================================================================================

    class RunChannelPay implements Runnable {
        public MGPayParams payParams;

        public RunChannelPay(MGPayParams payParams) {
            this.payParams = payParams;
        }

        @Override
        public void run() {
            try {
                // The plugin receives the parameters after the server order id has been written
                // into them.
                plugin.pay(payActivity, payParams);
            } catch (Exception e) {
                e.printStackTrace();
                // Only a thrown exception is turned into a failure here; normal results are
                // expected from the plugin through onPaySucceed or onPayFailed.
                onPayFailed(MangoUtil.toValidString(e.getMessage()));
            }
        }
    }

    void showError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Public so that plugins can log under the same debug switch.
     */
    public void debugLog(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    /**
     * SDK初始化时向SDK服务器请求初始化SDK,请求的回调
     */
    private HttpCallback onInitResponse = new HttpCallback() {

        @Override
        public void onResponse(String content, Object customData) {
            // Empty or null content means the HTTP layer got no usable response.
            if (TextUtils.isEmpty(content)) {
                // 服务器没有响应
                onInitFailed("服务器无响应");
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                int code = json.getInt(CODE);
                String msg = json.getString(MESSAGE);
                // Any code other than 200 fails init with the server's message.
                if (code != HTTP_OK) {
                    onInitFailed(msg);
                    return;
                }
                // The data field is a JSON string, not an object, so it is read as text and parsed
                // again.
                content = json.getString(DATA);
                json = new JSONObject(content);

                // 更新支付回调地址
                final String channelLabel = json.getString("channelLabel");
                // Example: a channelLabel of "abc" gives the callback URL SDK_SERVER_URL +
                // "/charge/abc".
                plugin.setPayCallbackUrl(SDK_SERVER_URL + "/charge/" + channelLabel);
                // 从JSON中获取ChannelConfig
                JSONObject channelConfig = json.getJSONObject("channelConfig");

                // 获取初始化配置成功，渠道传递参数，初始化成功
                boolean succeed = plugin.onGetParams(channelConfig);
                if (succeed) {
                    // 标记已经访问过SDK服务器
                    hasGetServerData = true;
                    // 调用Plugin的初始化方法
                    callChannelInit();
                } else {
                    // 渠道传递参数失败，初始化失败
                    onInitFailed("获取渠道参数失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onInitFailed(MangoUtil.toValidString(e.getMessage()));
            }
        }
    };

    /**
     * 自定义支付订单回调。<br>
     * <font color="red">！！</font>支付前，第一次联网！！<br>
     */
    private HttpCallback onPayDataCollectResponse = new HttpCallback() {

        @Override
        public void onResponse(String content, Object customData) {
            if (TextUtils.isEmpty(content)) {
                onPayFailed("服务器无响应");
                return;
            }
            try {
                // Unlike the init response, this reply is URL-decoded as UTF-8 before it is
                // parsed.
                content = URLDecoder.decode(content, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt(CODE);
                if (code == HTTP_OK) {
                    // customData is the MGPayParams given to postFTXSecurityText in pay; any other
                    // object fails the cast and lands in the catch block.
                    MGPayParams payParams = (MGPayParams) customData;
                    String orderId = json.getString(DATA);
                    payParams.setOrderId(orderId);
                    callChannelPay(payParams);
                } else {
                    // With no message the fallback text ends in the code, e.g. code 500 gives the
                    // fixed text followed by 500; string concatenation binds tighter than the
                    // conditional.
                    String description = json.has(MESSAGE) ? json.getString(MESSAGE) : "未知错误"
                            + code;
                    onPayFailed(description);
                }
            } catch (Exception e) {
                // Parse errors, a missing code or a failed cast all end as a pay failure carrying
                // the exception text.
                onPayFailed(MangoUtil.toValidString(e.getMessage()));
            }
        }
    };

    private HttpCallback onSubmitResponse = new HttpCallback() {

        @Override
        public void onResponse(String content, Object customData) {
            // Everything in this handler goes only to the debug log; the game is never notified.
            if (TextUtils.isEmpty(content)) {
                debugLog(TAG, "服务器无响应");
                return;
            }
            try {
                content = URLDecoder.decode(content, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt(CODE);
                if (code == HTTP_OK) {
                    debugLog(TAG, content);
                } else {
                    String description = json.has(MESSAGE) ? json.getString(MESSAGE) : "未知错误"
                            + code;
                    debugLog(TAG, description);
                }
            } catch (Exception e) {
                debugLog(TAG, MangoUtil.toValidString(e.getMessage()));
            }
        }

    };

    /**
     * 内部使用的函数=================================================================================
     */
    private void runOnUiThread(Activity activity, Runnable action) {
        // Both a null Activity and an exception thrown while posting are caught, so callers never
        // see a failure and the action is simply not run.
        try {
            activity.runOnUiThread(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the XML event stream and records one ChannelInfo per channel start tag; a parse error
     * stops the walk but keeps the entries already added.
     */
    private void getPluginMap(InputStream is) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals(CHANNEL)) {
                            // Attributes are taken by position: first the numeric id, then the
                            // plugin class name, then an optional scale flag; a tag with fewer
                            // than two attributes throws and ends the parse.
                            String id = parser.getAttributeValue(0);
                            String name = parser.getAttributeValue(1);
                            boolean scaleSplashImage = false;
                            if (parser.getAttributeCount() >= 3) {
                                // Only the exact text "true" enables scaling; any other value or a
                                // missing third attribute leaves it false.
                                scaleSplashImage = parser.getAttributeValue(2).equals("true");
                            }
                            // A non-numeric id throws NumberFormatException here, which stops
                            // parsing for the rest of the file.
                            pluginMap.put(Integer.parseInt(id), new ChannelInfo(name, scaleSplashImage));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.format("Parse channel exception:%s",
                    MangoUtil.toValidString(e.getMessage())));
        }
    }

    /**
     * Runs the plugin's own init on the init Activity; the plugin is then expected to report
     * through onInitSucceed or onInitFailed.
     */
    private void callChannelInit() {
        debugLog(TAG, String.format("%s callChannelInit", getActivityName(initActivity)));
        runOnUiThread(initActivity, new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.init(initActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    onInitFailed(MangoUtil.toValidString(e.getMessage()));
                }
            }
        });
    }

    private void callChannelPay(MGPayParams payParams) {
        debugLog(TAG, String.format("%s callChannelPay", getActivityName(payActivity)));
        runOnUiThread(payActivity, new RunChannelPay(payParams));
    }
    // End 内部使用的函数============================================================================

    String getPackageId() {
        // Concatenates appId with a five-digit-or-longer number, e.g. appId 123, channelId 1, exId
        // 0: (1 + 100) * 100 + 0 = 10100, giving "12310100". exId is added, so channelId 1 with
        // exId 100 gives 10200, the same suffix as channelId 2 with exId 0.
        return String.valueOf(appId)
                + ((channelId + 100) * 100 + exId);
    }

    boolean isLandscape() {
        // Reports portrait when no plugin was created.
        return null == plugin ? false : plugin.isLandscape();
    }

    boolean isScaleSplashImage() {
        return scaleSplashImage;
    }

    /**
     * Strips the package part for log messages, e.g. com.example.MainActivity becomes
     * MainActivity; a name with no dot is returned whole.
     */
    private String getActivityName(Activity activity) {
        if (activity==null) {
            return "null activity";
        }
        String name = activity.getClass().getName();
        int index = name.lastIndexOf(".");
        return name.substring(index + 1);
    }

    /**
     * 如果已经设置了用户回调，则返回true。
     */
    private boolean hasSetUserCallback() {
        // Both parts are needed because login and logout results may fall back to userActivity
        // when the plugin gives no Activity.
        return null != userActivity && null != userCallback;
    }

    private boolean isFtxSDK(){
        boolean isFtxSDK = false;
        if(plugin != null){
            String packageId = String.valueOf(plugin.getPackageId());
            // Compares the position of the last "10100" in the plugin's package id with the string
            // length minus five; for a long id this means the id ends with those digits, which
            // matches the suffix getPackageId builds for channelId 1 with exId 0.
            if(packageId.lastIndexOf("10100") == packageId.length()-5){//综合SDK
                isFtxSDK = true;
            }
        }
        return isFtxSDK;
    }

    private boolean isInit() {
        // False when plugin is null, so login is refused before InitPlugin has succeeded.
        return null != this.plugin && plugin.isInit();
    }

    private boolean isLogin() {
        return null != this.plugin && plugin.isLogin();
    }

    /**
     * 设置是否直接支付
     * @param isJustPay 为true时，支付前不检查登录状态
     */
    public void setIsJustPay(boolean isJustPay) {
        this.isJustPay = isJustPay;
    }

    public boolean isJustPay() {
        return isJustPay;
    }

    /**
     * Forwards to the plugin on the UI thread with no init or login check; exceptions are printed
     * and the game gets no callback.
     */
    public void goToBBS(Activity activity) {
        debugLog(TAG, String.format("%s goToBBS", getActivityName(activity)));
        // 检查参数
        if (null == activity) {
            showError("无效的参数");
            return;
        }
        final Activity context = activity;
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.goToBBS(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
