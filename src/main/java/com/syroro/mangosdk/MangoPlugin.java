/*
 * Base class for channel SDK plugins. Subclasses implement the abstract actions such as init,
 * login and pay, and report outcomes through the onPlugin* and related methods, which update state
 * here and forward to MangoSdk. It keeps init and login flags, the logged-in UserInfo, the latest
 * game data, and the activity last passed to onResume, which the login and logout reports use when
 * given a null activity. The lifecycle hooks do nothing by default except onResume and onStop,
 * which maintain currentActivity. Package-private setters let other classes in the package supply
 * game data, the pay callback URL and the flags.
 */
package com.syroro.mangosdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 拥有共同成员的SDK插件基类。插件开发者通过继承此类来实现不同的SDK支持，需要实现的方法包括：初始化/登录/登出/支付/退出/提交游戏数据。
 */
public abstract class MangoPlugin {
	protected static final String TAG = "MangoPlugin";
	/**
	 * Stays null until setGameData is called; until then the role getters return 0 or empty
	 * strings.
	 */
	private MangoGameData gameData;
	/**
	 * Created once and refilled on each successful login report; it is not cleared on logout.
	 */
	private UserInfo userInfo = new UserInfo();
	private boolean isInit = false;
	private boolean isLogin = false;
	private boolean isLandscape = false;
	private String payCallbackUrl = "";

	/**
	 * Set in onResume and cleared in onStop, so it holds the resumed activity or null.
	 */
	private Activity currentActivity;
	

	/* 需要子类实现的方法 */
	protected abstract void init(Activity activity);

	protected abstract void splash(Activity activity);

	protected abstract void login(Activity activity);

	protected abstract void logout(Activity activity);

	protected abstract void pay(Activity activity, MGPayParams payParams);

	protected abstract void exit(Activity activity);

	protected abstract void submitData(Activity activity, MangoGameData gameData);

	protected abstract void releaseResource(Activity activity);
	
	/**
	 * Subclasses read their own settings from plugInParams and return a boolean result.
	 */
	protected abstract boolean onGetParams(JSONObject plugInParams);



	/**
	 * 在插件类创建时调用，读取横屏配置。
	 * @param app AndroidManifest的Application节点对应的Application对象
	 */
	protected void onNewInstance(Application app) {
	    // Landscape is on only when the landscape meta-data is exactly 1; any other value means
	    // portrait.
	    isLandscape = MangoUtil.getIntMetaData(app, "landscape")==1;
	}
	
    /**
     * 插件可重写的外部方法。
     * @param app AndroidManifest的Application节点对应的Application对象
     */
	protected void onApplicationCreate(Application app) {

	}
	
	/**
	 * 显示浮标。此方法默认在登录成功后调用，此方法主要为开发者提供相关的有效调用顺序。
	 */
	protected void showFloatView() {
		
	}
	
	/**
	 * 隐藏浮标。此方法默认在登出后调用。
	 */
	protected void hideFloatView() {
		
	}

	/**
	 * 【Activity对应的外部方法】处理Activity相应的回调逻辑。
	 */
	protected void onCreate(Activity activity) {
	}

	protected void onStop(Activity activity) {
		// Clears the field only if the stopping activity is the tracked one. So if activity B
		// resumes before activity A stops, A's onStop leaves B in place.
		if (currentActivity != null) {
			if (currentActivity == activity) {
				currentActivity = null;
			}
		}
	}

	protected void onDestroy(Activity activity) {
	}

	protected void onResume(Activity activity) {
		this.currentActivity = activity;
	}

	protected void onPause(Activity activity) {
	}

	protected void onStart(Activity activity) {
	}

	protected void onRestart(Activity activity) {

	}

	protected void onNewIntent(Activity activity, Intent intent) {
	}

	protected void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
	}

	protected  void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults){

    }

	protected void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	/**
	 * 去论坛。
	 */
	protected void goToBBS(Activity activity) {
	}

	/*****************************************************
	 * 插件基类提供的回调方法，用于子类插件点对点调用。 这些方法不需要外部对象调用
	 *****************************************************/
	protected void onSplashFinish() {
		MangoSdk.getInstance().onSplashFinish();
	}

	protected void onPluginInitSucceed() {
		// Set before MangoSdk is notified, so isInit() already returns true during that call; a
		// failed init does not reset it.
		this.isInit = true;
		MangoSdk.getInstance().onInitSucceed();
	}

	protected void onPluginInitFailed(String failedReason) {
		MangoSdk.getInstance().onInitFailed(MangoUtil.toValidString(failedReason));
	}

	protected void onPluginLoginSucceed(Activity activity, String token, String userId, String username, String exInfo) {
        // The flag and user fields are filled before MangoSdk is told, and showFloatView runs only
        // after that notice.
        this.isLogin = true;
        this.userInfo.setToken(MangoUtil.toValidString(token));
        this.userInfo.setUserId(MangoUtil.toValidString(userId));
        this.userInfo.setUserName(MangoUtil.toValidString(username));
        this.userInfo.setExInfo(MangoUtil.toValidString(exInfo));

        // A null activity falls back to the tracked one, which may itself be null if no activity
        // is resumed.
        activity = (activity==null?this.currentActivity:activity);
        MangoSdk.getInstance().onLoginSucceed(activity, this.userInfo);
		this.showFloatView();
	}

	protected void onPluginLoginFailed(Activity activity, String failedReason) {
        activity = (activity==null?this.currentActivity:activity);
        MangoSdk.getInstance().onLoginFailed(activity, MangoUtil.toValidString(failedReason));
	}

	protected void onPluginLogout(Activity activity) {
        // Only the flag is cleared; userInfo keeps the previous user's values.
        this.isLogin = false;

        activity = (activity==null?this.currentActivity:activity);
        MangoSdk.getInstance().onLogout(activity);
		this.hideFloatView();
	}

	protected void onPluginPaySucceed() {
		MangoSdk.getInstance().onPaySucceed();
	}

	protected void onPluginPayFailed(String failedReason) {
        MangoSdk.getInstance().onPayFailed(MangoUtil.toValidString(failedReason));
	}

	protected void onGameExit() {
        MangoSdk.getInstance().onGameExit();
	}

	protected void onChannelExit() {
        MangoSdk.getInstance().onChannelExit();
	}

    /*****************************************************
     * 插件基类提供的外部方法，用于子类插件访问，不可以点对点访问
     *****************************************************/
	protected void debugLog(String debugMessage) {
		MangoSdk.getInstance().debugLog(TAG, debugMessage);
	}

    protected String getPayCallbackUrl() {
        return this.payCallbackUrl;
    }
    
	protected String getRoleId() {
		// Each of these getters returns "" or 0 when no game data has been set.
		return this.gameData==null?"":MangoUtil.toValidString(this.gameData.getRoleId());
	}

	protected String getRoleName() {
		return this.gameData==null?"":MangoUtil.toValidString(this.gameData.getRoleName());
	}

	protected int getRoleLevel() {
		return this.gameData==null?0:this.gameData.getRoleLevel();
	}
	
	protected int getZoneId() {
		return this.gameData==null?0:this.gameData.getZoneId();
	}

	protected String getZoneName() {
		return this.gameData==null?"":MangoUtil.toValidString(this.gameData.getZoneName());
	}
	
	protected int getBalance() {
		return this.gameData==null?0:this.gameData.getBalance();
	}
	
	protected int getVipLevel() {
		return this.gameData==null?0:this.gameData.getVipLevel();
	}
	
	protected String getPartyName() {
		return this.gameData==null?"":MangoUtil.toValidString(this.gameData.getPartyName());
	}
	
	protected long getRoleCreateTime() {
		return this.gameData==null?0:this.gameData.getRoleCreateTime();
	}
	
	protected long getRoleLevelChangeTime() {
		return this.gameData==null?0:this.gameData.getRoleLevelChangeTime();
	}
	
	/**
	 * 是否是横屏游戏。
	 * @return 返回是否是横屏游戏。
	 */
	protected boolean isLandscape() {
		return this.isLandscape;
	}
	
	/**
	 * 获取packageId。
	 * @return 返回packageId。
	 */
	protected String getPackageId() {
		return MangoSdk.getInstance().getPackageId();
	}
	
	protected boolean isInit() {
		return this.isInit;
	}
	
	protected boolean isLogin() {
		return this.isLogin;
	}
	
	/**
	 * 获取当前的Activity
	 * @return 返回当前的Activity，可能为null
	 */
    protected Activity getCurrentActivity() {
        return this.currentActivity;
    }

    /**
     * 分转元。
     * 
     * @param fen
     *            要转化的金额（单位：分）
     * @return 返回对应的金额（单位：元）
     */
    protected float fenToYuan(int fen) {
        // The division is done in float: 1999 fen gives about 19.99 yuan, not exactly.
        return fen / 100.0f;
    }

    /**
     * 分转元，并保留两位小数。
     * 
     * @param fen
     *            要转化的金额
     * @return 返回格式化后对应的元（格式如同0.00）
     */
    protected String fenToYuanString(int fen) {
    	// Example: 1999 gives "19.99"; 5 gives "0.05", because the pattern keeps at least one
    	// integer digit and exactly two decimals; -150 gives "-1.50".
    	DecimalFormat df = new DecimalFormat("######0.00");
    	double yuan = fen / 100.0;
    	return df.format(yuan);
    }
    
    /*****************************************************
     * 供mango其它类调用
     *****************************************************/    
    void setPayCallbackUrl(String payCallbackUrl) {
    	// Passed through toValidString like the other string inputs, and read back by
    	// getPayCallbackUrl.
    	this.payCallbackUrl = MangoUtil.toValidString(payCallbackUrl);        
    }
    
    void setGameData(MangoGameData gameData) {
    	// Stored as given, including null, which returns the role getters to their defaults.
    	this.gameData = gameData;
    }
    
    void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }
    
    void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    
}
