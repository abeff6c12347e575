/*
 * Whitespace-only strings count as empty, so "  " and null both give false.
 */
package com.velteren.common.util;

/**
 * 字符串工具
 */
public class StringTool {
	/**
	 * 字符串不为null且去掉空白后不为空
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}
}
