/*
 * WeChat opens this activity with a result intent. onCreate and onNewIntent pass that intent to
 * whichever of the two WeChat API objects exist, and those call back into onResp or onReq. onResp
 * maps the error code to a callback message, handles sign-in results in auth, updates the share
 * flag for ShareTool, and then finishes. When the Cordova plugin exists but has no pending
 * callback, the app's launcher activity is started instead and this activity is not finished.
 */
package com.telvetix.ftx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareTool;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Wechat;

/**
 * Receives WeChat SDK callbacks for both the Cordova Wechat plugin and ShareTool.WX_api. Each
 * response is sent to the plugin's current callback context, and then the activity closes.
 */
public class EntryActivity extends Activity implements IWXAPIEventHandler {
	public static IWXAPI WX_api = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("wx---Wechat.instance: "+Wechat.instance);
		System.out.println("wx---ShareTool.WX_api: "+ShareTool.WX_api);
		// A plugin whose WeChat API is not yet set cannot handle the intent, so the app's launcher
		// activity is started instead.
		if(wechatIsNotNull()){
			if(Wechat.instance.getWxAPI()==null){
				startMainActivity();
			}else{
				Wechat.instance.getWxAPI().handleIntent(getIntent(), this);
			}
		}
		// Runs even after the plugin handled the intent, so with both APIs set the same result can
		// reach onResp twice.
		if(ShareTool.WX_api!=null){
			ShareTool.WX_api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("wx--onNewIntent-Wechat.instance: "+Wechat.instance);
		System.out.println("wx--onNewIntent-ShareTool.WX_api: "+ShareTool.WX_api);
		// Stores the new intent first, so getIntent() below returns it for ShareTool.
		setIntent(intent);
		if(wechatIsNotNull()){
			if(Wechat.instance.getWxAPI()==null){
				startMainActivity();
			}else{
				Wechat.instance.getWxAPI().handleIntent(intent, this);
			}
		}
		if(ShareTool.WX_api!=null){
			ShareTool.WX_api.handleIntent(getIntent(), this);
		}
	}
	
	private boolean wechatIsNotNull(){
		return (null != Wechat.instance);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("Cordova.Plugin.Wechat", resp.toString());
		// With no plugin instance this test is false, so the switch still runs and every plugin
		// call inside it is skipped.
		if(wechatIsNotNull() && Wechat.instance.getCurrentCallbackContext()==null){
			startMainActivity();
		}else{
			switch (resp.errCode) {
			// Each failure code sends its own error text to the plugin callback.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("授权失败");
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("用户点击取消并返回");
				}
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("发送失败");
				}
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("微信不支持");
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("普通错误");
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				switch (resp.getType()) {
				// Only sign-in responses carry a code and state; other successful types, such as
				// shares, just report success.
				case ConstantsAPI.COMMAND_SENDAUTH:
					auth(resp);
					break;
				default:
					if(wechatIsNotNull()){
						Wechat.instance.getCurrentCallbackContext().success();
					}
					break;
				}
				// The share result is reported only on ERR_OK and only when ShareTool.WX_api is
				// set. As on ShareTool's QQ paths, the flag is cleared once a share callback took
				// it; with no callback it stays true for afterGuessliveShare.
				if (ShareTool.WX_api != null) {
					System.out.println("wx---isShareSuccess");
					ControlConfig.S_isShareSuccess = true;
					if (ShareTool.getShareCallback() != null) {
						ShareTool.getShareCallback().OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess = false;
					}
				}
				break;
			default:
				if(wechatIsNotNull()){
					Wechat.instance.getCurrentCallbackContext().error("未知错误");
				}
				break;
			}
			// Closes the activity after every response that reaches the switch.
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not processed; the activity just closes.
		finish();
	}

	protected void startMainActivity() {
		// The launch intent names the main activity, with its action and launcher category.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Needed because the activity is started from the application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().startActivity(intent);
	}

	protected void auth(BaseResp resp) {
		// The cast holds because auth is called only for COMMAND_SENDAUTH responses.
		SendAuth.Resp res = (SendAuth.Resp) resp;
		Log.d("Cordova.Plugin.Wechat", res.toString());
		JSONObject response = new JSONObject();
		try {
			response.put("code", res.code);
			response.put("state", res.state);
			response.put("country", res.country);
			response.put("lang", res.lang);
		} catch (JSONException e) {
			Log.e("Cordova.Plugin.Wechat", e.getMessage());
		}
		if(wechatIsNotNull()){
			Wechat.instance.getCurrentCallbackContext().success(response);
		}
	}
}
