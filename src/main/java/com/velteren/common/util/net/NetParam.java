/*
 * Immutable bundle for one NetConnect request. It holds the URL, an optional XML parser, the
 * Handler that receives the result, and the state code that NetConnect uses as the message's what,
 * so one Handler can tell requests apart. context is stored, but NetConnect does not read it.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.util.xml.BaseHandler;

/**
 * 一次网络请求的参数
 */
public class NetParam {
	private Context context;
	private String url;
	private BaseHandler baseHandler;
	private Handler handler;
	private int state;

	/**
	 * @param url 请求地址
	 * @param baseHandler 解析xml返回内容的handler，可以为null
	 * @param handler 接收结果的handler，消息的what为state，obj为BaseBean
	 * @param state 请求标识
	 */
	public NetParam(Context context, String url, BaseHandler baseHandler,
			Handler handler, int state) {
		this.context = context;
		this.url = url;
		this.baseHandler = baseHandler;
		this.handler = handler;
		this.state = state;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public BaseHandler getBaseHandler() {
		return baseHandler;
	}

	public Handler getHandler() {
		return handler;
	}

	public int getState() {
		return state;
	}
}
