package com.velteren.common.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用的公共配置
 */
public class AcpConfig {
	/**
	 * 应用后台地址
	 */
	public static String S_serverURL = "http://server.app.example";
	/**
	 * 积分与发现后台地址
	 */
	public static String S_serverScoreURL = "http://score.app.example";
	/**
	 * 分享到QQ空间时没有链接所用的默认链接
	 */
	public static String S_urlAicai = "http://server.app.example/";
	/**
	 * 分享出去的链接中要去掉的参数，每项以"&"开头
	 */
	public static Set<String> G_excludeParamsSet = new HashSet<String>(
			Arrays.asList("&token"));
}
