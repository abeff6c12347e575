/*
 * UI helpers: a process-wide application context for looking up resources by name, plus toast and
 * clipboard helpers that use the caller's context.
 */
package com.velteren.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UiTool {
	private static Context context;

	/**
	 * 由应用启动时设置，getResId用它查找资源
	 */
	public static void setContext(Context ctx) {
		// Keeps the application context rather than the given Activity, so the static field does
		// not hold on to a screen. getResId throws a NullPointerException if called before this.
		context = ctx.getApplicationContext();
	}

	/**
	 * 按资源类型和名称取资源id，没有时为0
	 */
	public static int getResId(String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static void DisplayToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
