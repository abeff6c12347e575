/*
 * Compresses a bitmap to JPEG bytes at the given quality. With needRecycle the bitmap is recycled
 * afterwards, and the caller must not use it again.
 */
package com.velteren.common.util.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {
	/**
	 * 把图片压缩为jpg字节
	 * 
	 * @param needRecycle 压缩后是否回收图片
	 * @param quality 压缩质量 0-100
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle,
			int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
