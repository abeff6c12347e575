/*
 * Main-thread Handler for NetConnect replies. handleFirst runs for every message, then handleBean
 * runs only when obj is a BaseBean, so failed requests (obj null) reach handleFirst alone.
 */
package com.velteren.common.util.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.domain.BaseBean;

/**
 * 在主线程接收NetConnect的结果：先handleFirst，有结果时再handleBean
 */
public abstract class BaseNetHandler extends Handler {
	protected Context context;

	public BaseNetHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	/**
	 * 收到任何结果时先调用，如关闭加载提示
	 */
	public abstract void handleFirst();

	public abstract void handleBean(int state, BaseBean bean);

	@Override
	public void handleMessage(Message msg) {
		handleFirst();
		if (msg.obj instanceof BaseBean) {
			handleBean(msg.what, (BaseBean) msg.obj);
		}
	}
}
