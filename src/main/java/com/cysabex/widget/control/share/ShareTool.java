/*
 * Drives a share flow for a page. share() stores the ShareBean and shows a full-screen popup of
 * targets, the popup's click handler records the chosen target in ControlConfig.S_shareType, and
 * shareByType() picks a bitmap and sends the link, title and text through the WeChat, Weibo or QQ
 * SDK. All state sits in static fields (bean, activity, current bitmap, SDK handles, saved picture
 * path), so the share methods work on whatever share() stored last and share() must run first.
 * Temporary bitmaps and saved files are released after a WeChat send or inside the QQ callbacks.
 * Helpers at the end report share results and statistics to the server.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.control.dialog.CustomDialog;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.image.ImageUtil;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.cordova.LOG;

/**
 * 各第三方分享的工具类 
 */
public class ShareTool {
	/**
	 * Values 1 to 5 each have two names. The popup writes G_hdzx, G_zh, G_xlwb, G_hmdt or G_jsjc
	 * into ControlConfig.S_shareType, and the same constants also key contentType in
	 * isDataFinished and shareByType.
	 */
	public final static int G_hdzx = 1;
	public final static int G_wxhy = 1;
	public final static int G_zh = 2;
	public final static int G_pyq = 2;
	public final static int G_xlwb = 3;
	public final static int G_hmdg = 3;
	public final static int G_hmdt = 4;
	public final static int G_qqhy = 4;
	public final static int G_jsjc = 5;
	public final static int G_qzone = 5;
	/**
	 * Read by wxRegistAPP, getWXAppId, qqShare and qzoneShare; they are not final, so they can be
	 * assigned at startup before any share.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Thumbnails are scaled to this many pixels per side before compression; the result must stay
	 * under 32 KB, or wxShareWebPage switches to the logo.
	 */
	private static final int WX_THUMB_SIZE = 130;
	/**
	 * Set only by wxRegistAPP; the check and send methods dereference it, and a null value becomes
	 * a caught exception and a false result.
	 */
	public static IWXAPI WX_api;
	/**
	 * Set by share() and read by almost every method here, including QQ callbacks that fire later,
	 * so a new share() replaces the bean those callbacks see.
	 */
	private static ShareBean shareBean;
	private static int contentType;
	/**
	 * Host activity for dialogs, toasts, resources and SDK calls; share() and afterGuessliveShare
	 * overwrite it.
	 */
	public static Activity act;
	/**
	 * setUrl appends this as the value of the shareType query parameter.
	 */
	public static final String FXTYPE = "2333290";
	/**
	 * 玩法分享资源编号
	 */
	public static String shareResourceId;
	// 微信支持朋友圈的最低版本号
	public final static int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// 新浪分享支持朋友微博最低版本号
	private static final int SINAWB_SUPPORTED_VERSION = 10351;
	/**
	 * sina
	 */
	public static final String G_consumer_key = "YOUR_WEIBO_APP_KEY";
	/**
	 * Passed with the app key and G_SCOPE into the AuthInfo that sinaWbShare installs.
	 */
	public static final String G_redirect_url = "https://api.weibo.com/oauth2/default.html";
	public static final String G_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	protected static Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	protected static SsoHandler mSsoHandler;
	// QQ分享用
	public static Tencent mTencent;
	/**
	 * 保存分享的图片
	 */
	public static String picPath;
	/**
	 * Bitmap for the current share, either the bean's cached bitmap or a fresh view snapshot;
	 * recycleTempBmp frees it only when the bean has no cached bitmap.
	 */
	public static Bitmap bmp;

	/**
	 * Recreated and registered on each Weibo share.
	 */
	private static WbShareHandler shareHandler;

	/**
	 * 振奋玩法，彩种，方案详情模块分享
	 * 
	 * @param iShareBean
	 */
	public static void share(ShareBean iShareBean) {
		// These three assignments must come first: isDataFinished and the click handler read them
		// from the static fields.
		shareBean = iShareBean;
		act = shareBean.getContext();
		contentType = iShareBean.getShareType();
		if (isDataFinished()) {
			// The popup fills the screen with a transparent background and is focusable, so a tap
			// on tv_cancel or any target dismisses it before anything else happens.
			final PopupWindow pop = new PopupWindow(act);
			LayoutInflater inflater = LayoutInflater.from(act);
			View view = inflater.inflate(UiTool.getResId("layout",
					"control_customdialog_share"), null);
			pop.setContentView(view);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.setFocusable(true);
			pop.showAtLocation(act.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0,
					0);
			view.findViewById(UiTool.getResId("id", "tv_cancel"))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
			// One listener serves all six targets. Both WeChat targets register the app and abort
			// with a toast if WeChat is missing; the timeline also needs a supported API level.
			// The copy target returns early without sharing, and every other branch falls through
			// to shareByType().
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					if (v.getId() == UiTool.getResId("id", "layout_share_wxhy")) {
						wxRegistAPP(act);
						if (!wxCheckWXAppInstalled()) {
							UiTool.DisplayToast(
									act,
									act.getString(UiTool.getResId("string",
											"control_wx_not_load_wxapp")));
							return;
						}
						ControlConfig.S_shareType = G_hdzx;
					} else if (v.getId() == UiTool.getResId("id",
							"layout_share_pyq")) {
						wxRegistAPP(act);
						if (!wxCheckWXAppInstalled()) {
							UiTool.DisplayToast(
									act,
									act.getString(UiTool.getResId("string",
											"control_wx_not_load_wxapp")));
							return;
						}
						if (!wxCheckSuportApi()) {
							UiTool.DisplayToast(
									act,
									act.getString(UiTool.getResId("string",
											"control_wx_not_support")));
							return;
						}
						ControlConfig.S_shareType = G_zh;
					} else if (v.getId() == UiTool.getResId("id",
							"layout_share_sinawb")) {
						ControlConfig.S_shareType = G_xlwb;
					} else if (v.getId() == UiTool.getResId("id",
							"layout_share_qq")) {
						ControlConfig.S_shareType = G_hmdt;
					} else if (v.getId() == UiTool.getResId("id",
							"layout_share_qzone")) {
						ControlConfig.S_shareType = G_jsjc;
					} else if (v.getId() == UiTool.getResId("id",
							"layout_share_copy")) {
						UiTool.copyToClipboard(act, shareBean.getUrl());
						UiTool.DisplayToast(act, "复制成功");
						return;
					}
					shareByType();
				}
			};
			view.findViewById(UiTool.getResId("id", "layout_share_wxhy"))
					.setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_pyq"))
					.setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_sinawb"))
					.setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_qq"))
					.setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_qzone"))
					.setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_copy"))
					.setOnClickListener(onClickListener);
		} else {
			// Reached when the content for this content type is not fully loaded.
			UiTool.DisplayToast(act, act.getResources().getString(
					UiTool.getResId("string", "control_wx_not_finish_loading")));
		}
	}

	/**
	 * 数据是否加载完成
	 * 
	 * @return
	 */
	private static boolean isDataFinished() {
		// Defaults to false, so a content type not listed below never opens the popup. Example:
		// type G_zh with num 100 but a null planNo gives true and then false.
		boolean isFinish = false;
		// 当是视图分享的时候，判断是否处于加载中
		switch (contentType) {
		case G_hdzx:
		case G_jsjc:
			int proNum = shareBean.getNum();
			if (proNum == 100) {
				isFinish = true;
			}
			break;
		case G_zh:
			int proNum1 = shareBean.getNum();
			if (proNum1 == 100) {
				isFinish = true;
			}
			isFinish &= shareBean.getPlanNo() != null;
			break;
		case G_xlwb:
			int proNum2 = shareBean.getNum();
			if (proNum2 == 100) {
				isFinish = true;
			}
			isFinish &= shareBean.getPlanNo() != null && StringTool.isNotNull(shareBean.getWinStatus()) && StringTool.isNotNull(shareBean.getWinStatus());
			break;
		case G_hmdt:
			int proNum3 = shareBean.getNum();
			if (proNum3 == 100) {
				isFinish = true;
			}
			isFinish &= shareBean.getPlanNo() != null;
			break;
		default:
			break;
		}
		return isFinish;
	}

	/**
	 * Snapshots the bean's view into bmp. When an originator TextView is set, its text is masked
	 * as "***" only for the capture and restored afterward (trimmed name, or a fixed text when
	 * null). A null snapshot falls back to the logo drawable, so bmp is non-null afterward unless
	 * that decode fails too.
	 */
	public static void makeBmp() {
		if(shareBean.getOriginatorTv()!=null){
			TextView fadanren = shareBean.getOriginatorTv();
			// 组成bitmap之前将发单人姓名替换为*号
			fadanren.setText("***");
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
			// 截图后恢复发单人姓名
			fadanren
					.setText(shareBean.getOriginator() != null ? shareBean
							.getOriginator().trim() : "无发起人");
		}else{
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
		}
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(act.getResources(),
					UiTool.getResId("drawable", "find_login_logo"));
		}
	}

	/**
	 * Reuses the bean's bitmap unless it is null or already recycled. Only content types G_hdzx
	 * and G_jsjc reach shareZXHD; for the others the bitmap is prepared and nothing is sent.
	 */
	private static void shareByType() {
		// 优先使用shareBean中缓存的bitmap，否则从视图截图
		if (shareBean.bitmap != null && !shareBean.bitmap.isRecycled()) {
			bmp = shareBean.bitmap;
		} else {
			makeBmp();
		}
		switch (contentType) {
		case G_hdzx:
		case G_jsjc:
			shareZXHD(ControlConfig.S_shareType);
			break;
		default:
			break;
		}

	}

	/**
	 * 振奋
	 * 
	 * @param shareType
	 *            1 微信好友，2 朋友圈，3 新浪微博，4 QQ，5 QQ空间
	 */
	private static void shareZXHD(int shareType) {
		// The target is read as a parameter, while title and text come from the bean; the timeline
		// and Weibo may replace the title when their own text is non-empty.
		String loadUrl = shareBean.getUrl();
		String title = shareBean.getTitle();
		String content = shareBean.getContent();
		// 朋友圈分享配置不同的title
		if(shareType == G_zh && StringTool.isNotNull(shareBean.titlePyq)){
			title = shareBean.titlePyq;
		}
		// 微博分享配置title
		if(shareType == G_xlwb && StringTool.isNotNull(shareBean.contentWeibo)){
			title = shareBean.contentWeibo;
		}
		// Example: for a link "page.html?id=7", only "page.html" is encrypted. The id becomes
		// "link_<encrypted>_<current millis>", so query strings do not split one page into many
		// ids. An image-only share has no link, and its id is built from "".
		final String linkKey = loadUrl;
		String temp = linkKey != null ? linkKey : "";
		if (temp.contains("?")) {
			temp = linkKey.substring(0, linkKey.indexOf("?"));
		}
		temp = EncryptUtil.encrypt(temp, null);
		// Stored statically so code elsewhere can read the id of the latest share; it is built
		// before setUrl changes the link.
		shareResourceId = "link_" + temp + "_" + System.currentTimeMillis();
		// WeChat targets recycle the temporary bitmap right away; Weibo keeps it, and QQ and Qzone
		// free it in their listeners.
		loadUrl = setUrl(loadUrl);
		if (shareType == G_hdzx) {// 微信好友
			if (!wxShareWebPage(loadUrl, title, content, false)) {
				UiTool.DisplayToast(
						act,
						act.getResources().getString(
								UiTool.getResId("string",
										"control_wx_shareFail")));
			}
			recycleTempBmp();
		} else if (shareType == G_zh) {// 分享到朋友圈
			if (!wxShareWebPage(loadUrl, title, content, true)) {
				UiTool.DisplayToast(
						act,
						act.getResources().getString(
								UiTool.getResId("string",
										"control_wx_shareFail")));
			}
			recycleTempBmp();
		} else if (shareType == G_xlwb) {// 新浪微博
			sinaWbShare(loadUrl, title, content);
		} else if (shareType == G_hmdt) {// QQ
			qqShare(loadUrl, title, content);
		} else if (shareType == G_jsjc) {// qzone
			qzoneShare(loadUrl, title, content);
		}
	}

	/**
	 * 在链接上增加交互风格
	 * 
	 * @param url
	 * @return
	 */
	private static String setUrl(String url) {
		// Empty or null URLs pass through unchanged. Each excluded key loses its first character
		// and is used as a regex prefix. Example with tempKey "token": "p.html?token=ab&x=1"
		// becomes "p.html?&x=1", and the last replace turns that into "p.html?x=1". A parameter
		// with no "&" after it does not match the pattern.
		if (StringTool.isNotNull(url)) {
			url = HttpParamTool.addParamToUrl(url, "shareType", FXTYPE);
			Set<String> set = AcpConfig.G_excludeParamsSet;
			for (String key : set) {
				String tempKey = key.substring(1);
				// 类似token=asdad&
				String compled = tempKey + "[^&]*&";
				if (url.contains(tempKey)) {
					url = url.replaceAll(compled, "&");
					url = url.replaceAll("&{2,}", "&");
					url = url.replaceAll("\\?&{1,}", "?");
				}
			}
		}
		return url;
	}

	/**
	 * 微信注册APP
	 * 
	 * @param context
	 * @return
	 */
	public static boolean wxRegistAPP(Context context) {
		// Returns false when creation or registration fails or throws; WX_api still holds whatever
		// createWXAPI returned.
		boolean flag = false;
		try {
			WX_api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
			if (WX_api != null) {
				flag = WX_api.registerApp(WX_APP_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 判断是否支持朋友圈分享
	 * 
	 * @return
	 */
	public static boolean wxCheckSuportApi() {
		boolean flag = false;
		try {
			// Needs wxRegistAPP to have run; the reported API level must reach
			// WX_TIMELINE_SUPPORTED_VERSION for timeline sharing.
			if (WX_api.getWXAppSupportAPI() >= WX_TIMELINE_SUPPORTED_VERSION) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 微信发送文本/网页 type 1 朋友圈,0 好友
	 * 
	 * @param url
	 * @param title
	 * @param description
	 * @return
	 */
	public static boolean wxShareWebPage(String url, String title,
			String description, boolean isPengyouquan) {
		// Returns false with nothing sent when bmp is null. The thumbnail is scaled to 130x130 and
		// compressed at quality 50; a result over 32768 bytes is replaced by the compressed logo.
		// The finally block frees the temporary bitmap and the thumbnail on every path, including
		// exceptions.
		boolean flag = false;
		Bitmap thumb = null;
		try {
			if (bmp != null) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				thumb = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE,
						WX_THUMB_SIZE, true);
				// 用jpg自己做压缩
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true,50);
				if (msg.thumbData != null && msg.thumbData.length > 32 * 1024) {
					DebugLog.logInfo("wxShareWebPage 缩略图太于32k,使用logo做分享图片 "
							+ msg.thumbData.length);
					bmp = BitmapFactory.decodeResource(act.getResources(),
							UiTool.getResId("drawable", "find_login_logo"));
					msg.thumbData = ImageUtil.bmpToByteArray(bmp, true,50);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = wxBuildTransaction("webpage");
				req.message = msg;
				// The flag picks the timeline scene when true and the one-to-one chat scene when
				// false.
				req.scene = isPengyouquan ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				flag = WX_api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			recycleTempBmp();
			// 回收缩略图
			if(thumb!=null){
				thumb.recycle();
			}
		}
		return flag;
	}

	public static void recycleTempBmp() {
		// 仅回收非shareBean缓存的临时bitmap
		if (shareBean.bitmap == null && bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * 生成唯一的标示
	 * 
	 * @param type
	 * @return
	 */
	private static String wxBuildTransaction(final String type) {
		// Produces a request id such as "webpage" followed by the current millis, so requests made
		// in different milliseconds differ.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 检测微信app 是否安装
	 * 
	 * @return
	 */
	public static boolean wxCheckWXAppInstalled() {
		boolean flag = false;
		try {
			// Depends on WX_api from wxRegistAPP; without it the caught exception leaves false.
			flag = WX_api.isWXAppInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String getWXAppId() {
		return WX_APP_ID;
	}

	/**
	 * 新浪微博分享图片
	 */
	public static void sinaWbShare(String url, String title, String description) {
		// Installs the SDK with the app key, redirect URL and scope on every call, then registers
		// a fresh share handler.
		WbSdk.install(act, new AuthInfo(act, G_consumer_key, G_redirect_url,
				G_SCOPE));
		LOG.d("ShareTool", "begin weibo Share");
		shareHandler = new WbShareHandler(act);
		shareHandler.registerApp();
		ImageObject imageobj = new ImageObject();

		// When bmp is null the image object is sent empty.
		if (bmp != null) {
			imageobj.setImageObject(bmp);
		}
		TextObject textobj = new TextObject();
		// Qzone-type content (G_jsjc) uses the description as text and other types use the title;
		// the URL is appended directly with no separator when present.
		if (StringTool.isNotNull(url)) {
			if (contentType == G_jsjc) {
				textobj.text = description + url;
			} else {
				textobj.text = title + url;
			}
		} else {
			if (contentType == G_jsjc) {
				textobj.text = description;
			} else {
				textobj.text = title;
			}
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.imageObject = imageobj;
		weiboMessage.textObject = textobj;
		shareHandler.shareMessage(weiboMessage, false);

	}

	/**
	 * 在某Activity里面调用Activity.onActivityResult
	 * authorizeCallBack，使用新浪微博授权调用该方法才能获得授权信息。 对于QQ分享回调，一样适用
	 */
	public static void authorizeCallBack(int requestCode, int resultCode,
			Intent data) {
		// Each handler is called only when it is non-null; any exception is printed and swallowed,
		// so an activity can call this on every result.
		try {
			// 回调调用
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			if (mTencent != null) {
				Tencent.onActivityResultData(requestCode, resultCode, data, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * QQ 分享 将设置的参数放到Bundle中 ，通过tencent.shareToQQ设置
	 */
	public static void qqShare(String url, String title, String description) {
		try {
			// The bitmap is written to a file first because the QQ SDK takes a local image path;
			// with an empty URL the share becomes image-only.
			mTencent = Tencent.createInstance(QQ_APP_ID, act);
			// 将当前bmp保存为本地图片用于分享
			picPath = ControlTool.saveBitmap2file(bmp);
			final Bundle params = new Bundle();
			// 显示应用名字
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, picPath);
			// 如果是当前地址为空，就是以选中的图片为分享
			if (StringTool.isNotNull(url)) {
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			} else {
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			}
			// Every outcome deletes the saved file and frees the temporary bitmap. On completion
			// S_isShareSuccess is set to true and is reset only if the bean has a callback;
			// otherwise it stays true for afterGuessliveShare to consume. The listeners read
			// picPath when they fire, not when they are created.
			IUiListener listener = new IUiListener() {
				@Override
				public void onCancel() {
					recycleTempBmp();
					// QQ分享删除图片必须放在操作onCancel和onComplete onError两处
					ControlTool.delPic(picPath);
				}
				@Override
				public void onError(UiError uiError) {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				@Override
				public void onComplete(Object response) {
					DebugLog.logInfo("qqShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					ControlConfig.S_isShareSuccess = true;
					if (shareBean.onShareCallback != null) {
						shareBean.onShareCallback
								.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess = false;
					}
				}
			};
			mTencent.shareToQQ(act, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always an image-and-text share; an empty URL falls back to AcpConfig.S_urlAicai, and the
	 * saved bitmap file is the only image.
	 */
	public static void qzoneShare(String url, String title, String description) {
		try {
			mTencent = Tencent.createInstance(QQ_APP_ID, act);
			Bundle params = new Bundle();
			picPath = ControlTool.saveBitmap2file(bmp);
			String targetUrl = StringTool.isNotNull(url) ? url
					: AcpConfig.S_urlAicai;
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
					QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(picPath);
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,
					imageUrls);
			// Same cleanup and success-flag handling as the QQ listener.
			IUiListener listener = new IUiListener() {
				@Override
				public void onCancel() {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				@Override
				public void onError(UiError uiError) {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				@Override
				public void onComplete(Object response) {
					DebugLog.logInfo("qzoneShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					ControlConfig.S_isShareSuccess = true;
					if (shareBean.onShareCallback != null) {
						shareBean.onShareCallback
								.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess = false;
					}
				}
			};
			mTencent.shareToQzone(act, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the share result; the QQ and Qzone listeners call it with true on completion.
	 */
	public interface OnShareCallback {
		void OnShareResultCallback(boolean isSuccess);
	}

	/**
	 * Sends one report only when a completed QQ or Qzone share left S_isShareSuccess true,
	 * clearing the flag first so a repeated call sends nothing.
	 */
	public static void afterGuessliveShare(String serverUrl, Activity context) {
		act = context;
		if (ControlConfig.S_isShareSuccess) {
			ControlConfig.S_isShareSuccess = false;
			String url = getRebackGuesstype(serverUrl);
			NetConnect netConnect = new NetConnect();
			NetParam netParam = new NetParam(context, url, null, mHandler, 1);
			netConnect.addNet(netParam);
		}
	}

	/**
	 * Parses the reply body as JSON. Response code "0000" shows a success dialog, "9999" shows the
	 * server's message, and any other code shows nothing.
	 */
	static Handler mHandler = new BaseNetHandler(act) {
		@Override
		public void handleFirst() {

		}

		@Override
		public void handleBean(int state, BaseBean bBean) {
			BaseBean baseBean = JSON.parseObject(bBean.getRespMesg(),
					BaseBean.class);
			Ro ro = baseBean.ro;
			if (ro.respCode.equals("0000")) {
				CustomDialog.Displaydialog(act, "分享成功!");
			} else {
				if (ro.respCode.equals("9999")) {
					CustomDialog.Displaydialog(act, ro.respMesg);
				}
			}
		}
	};

	/**
	 * Adds the last chosen target from S_shareType (1 to 5) as the shareType business parameter of
	 * the server URL.
	 */
	public static String getRebackGuesstype(String serverUrl) {
		String shareURL = serverUrl;
		HashMap<String, Object> businessMap = new HashMap<String, Object>();
		businessMap.put("shareType", ControlConfig.S_shareType);
		String result = HttpParamTool.getResultUrl(shareURL, businessMap);
		return result;
	}

	/**
	 * Null-safe: returns null before any share() call.
	 */
	public static OnShareCallback getShareCallback() {
		return shareBean != null ? shareBean.onShareCallback : null;

	}

	/**
	 * 分享发送点数接口
	 */
	public static void sendStatics(Context context, String mActId,
			String mNotifyStr, String mNotifyType) {
		// Adds the three parameters one at a time, then finishes the URL; nothing in this class
		// reads the reply.
		String baseUrl = AcpConfig.S_serverURL + ControlConfig.S_shareRecordUrl;
		// 加上参数
		baseUrl = HttpParamTool.addParamToUrl(baseUrl, "actId", mActId);
		baseUrl = HttpParamTool.addParamToUrl(baseUrl, "notifyStr", mNotifyStr);
		baseUrl = HttpParamTool.addParamToUrl(baseUrl, "notifyType",
				mNotifyType);
		baseUrl = HttpParamTool.getResultUrl(baseUrl, 3);

		NetConnect netConnect = new NetConnect();
		NetParam netParam = new NetParam(context, baseUrl, new BaseHandler(),
				new Handler(), 100);
		netConnect.addNet(netParam);
	}
	
	/**
	 * 分享到发现后上报
	 */

	public static void sendStaticsForFind(Context context, long msgId) {
		// Sends only the message id; as in sendStatics, the response goes to handlers that this
		// class does not read from.
		String baseUrl = AcpConfig.S_serverScoreURL
				+ "/sns/core/shareSnsMsg.do";
		HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
		
		buzzParamMap.put("msgId", msgId);

		baseUrl = HttpParamTool.getResultUrl(baseUrl, buzzParamMap);

		NetConnect netConnect = new NetConnect();
		NetParam netParam = new NetParam(context, baseUrl, new BaseHandler(),
				new Handler(), 100);
		netConnect.addNet(netParam);
	}

	/**
	 * 表明这个对象能够分享
	 */
	public interface AfterShareClick {
		/**
		 * Called when the user confirms a share.
		 */
		void clickConfirm();
	}

}
