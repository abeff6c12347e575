/*
 * Runs each request on a new thread. It GETs the URL as UTF-8 text, parses it with the optional
 * SAX BaseHandler into a BaseBean that also carries the raw body, and posts the bean to the
 * NetParam's Handler with the request's state as what. On any failure obj is null, so receivers
 * must treat a missing bean as an error.
 */
package com.velteren.common.util.net;

import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * 网络请求：在后台线程中请求，结果发给NetParam的handler
 */
public class NetConnect {
	private static final int TIME_OUT = 8000;

	public void addNet(final NetParam netParam) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean bean = null;
				try {
					String content = get(netParam.getUrl());
					if (netParam.getBaseHandler() != null) {
						SAXParserFactory.newInstance().newSAXParser().parse(
								new InputSource(new StringReader(content)),
								netParam.getBaseHandler());
						bean = netParam.getBaseHandler().getBean();
					} else {
						// Without a parser the bean has no ro; only respMesg is set.
						bean = new BaseBean();
					}
					bean.setRespMesg(content);
				} catch (Exception e) {
					// 请求或解析失败时不带结果，handler只收到空消息
					DebugLog.logInfo("NetConnect " + netParam.getUrl() + " " + e);
				}
				// Sent after success and failure alike, so the receiver always hears back when a
				// Handler is given.
				if (netParam.getHandler() != null) {
					Message msg = netParam.getHandler().obtainMessage(
							netParam.getState(), bean);
					netParam.getHandler().sendMessage(msg);
				}
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		// Allows 8 seconds each for connecting and for reading.
		connection.setConnectTimeout(TIME_OUT);
		connection.setReadTimeout(TIME_OUT);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("utf-8");
	}
}
