/*
 * Shows a plain alert with the given message and one "确定" button; its null listener only dismisses
 * the dialog.
 */
package com.cysabex.widget.control.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 提示对话框
 */
public class CustomDialog {
	/**
	 * 显示带"确定"按钮的提示
	 */
	public static void Displaydialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
