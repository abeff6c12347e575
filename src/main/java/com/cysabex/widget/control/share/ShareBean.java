/*
 * Holds one share request. It carries the page or data to share (url, title and per-platform
 * texts), the view to capture or a cached bitmap, the label whose originator name is hidden during
 * capture, and the Activity and callback used while sharing. It has no logic beyond getters,
 * setters and public fields.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

/**
 * 分享的内容
 */
public class ShareBean {
	/**
	 * Host Activity for the share; ShareReportTest passes MainActivity, so that activity's
	 * onActivityResult receives the QQ reply.
	 */
	private Activity context;
	/**
	 * 内容类型，见ShareTool.G_hdzx等
	 */
	private int shareType;
	/**
	 * 页面加载进度，100为加载完成
	 */
	private int num;
	private String planNo;
	private String winStatus;
	private String url;
	private String title;
	private String content;
	/**
	 * 截图分享的视图
	 */
	private View view;
	/**
	 * 显示发起人的控件，截图时隐藏姓名
	 */
	private TextView originatorTv;
	private String originator;
	/**
	 * 缓存的分享图片，有时不再截图
	 */
	public Bitmap bitmap;
	/**
	 * 朋友圈的标题
	 */
	public String titlePyq;
	/**
	 * 微博的内容
	 */
	public String contentWeibo;
	/**
	 * Public and left null unless a caller assigns it.
	 */
	public ShareTool.OnShareCallback onShareCallback;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getNum() {
		return num;
	}

	/**
	 * No range check here; ShareReportTest sets 100 before sharing.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	public String getPlanNo() {
		return planNo;
	}

	public void setPlanNo(String planNo) {
		this.planNo = planNo;
	}

	public String getWinStatus() {
		return winStatus;
	}

	public void setWinStatus(String winStatus) {
		this.winStatus = winStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public TextView getOriginatorTv() {
		return originatorTv;
	}

	public void setOriginatorTv(TextView originatorTv) {
		this.originatorTv = originatorTv;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}
}
