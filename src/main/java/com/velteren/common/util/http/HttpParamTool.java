/*
 * Appends query parameters to a URL. It chooses ? or & by whether the URL already contains a ?,
 * URL-encodes each value as UTF-8, and sends null as an empty value.
 */
package com.velteren.common.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接请求地址的参数
 */
public class HttpParamTool {
	/**
	 * 在地址后加一个参数，值按utf-8编码
	 */
	public static String addParamToUrl(String url, String key, String value) {
		String encoded;
		try {
			encoded = URLEncoder.encode(value == null ? "" : value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			encoded = value;
		}
		// For example, "a.do?x=1" with key n and value "a b" gives "a.do?x=1&n=a+b". Keys are not
		// encoded.
		return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
	}

	/**
	 * 在地址后加上业务参数
	 */
	public static String getResultUrl(String url, Map<String, Object> params) {
		// Parameters follow the map's iteration order.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			url = addParamToUrl(url, entry.getKey(),
					String.valueOf(entry.getValue()));
		}
		return url;
	}

	/**
	 * 在地址后加上接口版本号
	 */
	public static String getResultUrl(String url, int version) {
		return addParamToUrl(url, "version", String.valueOf(version));
	}
}
