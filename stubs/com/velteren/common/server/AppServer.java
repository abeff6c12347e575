/*
 * Answers three share-report paths on loopback, reading parameters only from the URL query, and
 * 404s any other path. A report is recorded only when its required parameters are present; share
 * records and SNS shares answer XML, 0000 or 9999 naming the first missing parameter, and guess
 * shares answer JSON, accepting shareType 1 to 5.
 */
package com.velteren.common.server;

import com.cysabex.widget.control.share.ControlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 替身（stand-in）：应用后台（AcpConfig.S_serverURL、S_serverScoreURL 与竞猜直播分享的地址）
 * 在此无法获得，这是一个在本机 127.0.0.1 上运行的小型替代服务。它保存收到的每条分享上报，
 * 并按请求的参数答复：分享记录与发现分享以xml答复，竞猜直播分享以json答复。
 */
public class AppServer {
	/** 竞猜直播分享的接口，地址交给 ShareTool.afterGuessliveShare */
	public static final String GUESS_SHARE_PATH = "/guess/shareGuess.do";
	public static final String SHARE_SNS_PATH = "/sns/core/shareSnsMsg.do";

	private final HttpServer server;
	private final List<Map<String, String>> reports = new ArrayList<>();

	private AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public static AppServer start() throws IOException {
		AppServer appServer = new AppServer();
		appServer.server.start();
		return appServer;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * 本服务的地址，如 http://127.0.0.1:端口
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * 收到的上报，每条含 path 与请求参数
	 */
	public synchronized List<Map<String, String>> getReports() {
		return new ArrayList<>(reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("path", path);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				params.put(pair.substring(0, index), URLDecoder.decode(
						pair.substring(index + 1), "utf-8"));
			}
		}
		String body;
		if (path.equals(ControlConfig.S_shareRecordUrl)) {
			body = xml(keep(params, "actId", "notifyStr", "notifyType"));
		} else if (path.equals(SHARE_SNS_PATH)) {
			body = xml(keep(params, "msgId"));
		} else if (path.equals(GUESS_SHARE_PATH)) {
			body = guessShare(params);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes("utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * 保存带齐参数的上报，返回缺少的参数名，都有时返回null
	 */
	private synchronized String keep(Map<String, String> params, String... names) {
		for (String name : names) {
			if (!params.containsKey(name)) {
				return name;
			}
		}
		reports.add(params);
		return null;
	}

	private static String xml(String missing) {
		return missing == null
				? "<result><respCode>0000</respCode><respMesg>上报成功</respMesg></result>"
				: "<result><respCode>9999</respCode><respMesg>缺少参数" + missing + "</respMesg></result>";
	}

	/**
	 * 分享平台 1 到 5 为已知平台
	 */
	private String guessShare(Map<String, String> params) {
		String shareType = params.get("shareType");
		boolean known = shareType != null && shareType.matches("[1-5]");
		if (known) {
			keep(params, "shareType");
		}
		JSONObject ro = new JSONObject();
		try {
			ro.put("respCode", known ? "0000" : "9999");
			ro.put("respMesg", known ? "分享成功" : "未知的分享平台:" + shareType);
			return new JSONObject().put("ro", ro).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
