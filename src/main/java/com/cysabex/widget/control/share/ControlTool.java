/*
 * Image helpers for sharing: they render a view into an ARGB_8888 bitmap, write a bitmap as a
 * timestamped JPEG at the root of external storage, and delete such a file by path.
 */
package com.cysabex.widget.control.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享用的图片工具
 */
public class ControlTool {
	/**
	 * 把视图画成图片，视图为空或没有大小时返回null
	 */
	public static Bitmap convertViewToBitmap(View view) {
		if (view == null) {
			return null;
		}
		// A view that has never been laid out reports 0×0, so it is measured with UNSPECIFIED
		// specs and laid out at its natural size before drawing.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			// 未布局的视图按自身大小测量布局
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// A view can still be empty after measuring, for example when it has no content, and then
		// there is nothing to draw.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把图片存为外部存储上的jpg，返回路径，失败时返回null
	 */
	public static String saveBitmap2file(Bitmap bmp) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"share_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality. Any failure to open or write the file
			// returns null instead of a path.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void delPic(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
