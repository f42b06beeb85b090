/*
 * Loads an image file sized for a view and shrinks it by re-encoding. A bounds-only decode reads
 * the size, a second pass decodes subsampled pixels, and the result is compressed to JPEG in
 * memory and decoded back into a bitmap.
 */
package com.vellarex.calf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 *
 */
public final class BitmapUtils {

	/**
	 * 获取采样大小后的位图
	 * 
	 * @param pathName
	 *            路径名称
	 * @param imageView
	 *            目标视图，按其宽度计算尺寸
	 * @return 采样大小后的位图；文件不存在或读不出图片时为 null
	 */
	public static Bitmap decodeSampledBitmap(String pathName, View imageView) {
		BitmapFactory.Options desOptions = new BitmapFactory.Options();
		desOptions.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(pathName)) {
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated. A missing file or unreadable image leaves outWidth at zero or below,
			// which the next check turns into null.
			BitmapFactory.decodeStream(in, null, desOptions);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (desOptions.outWidth <= 0) {
			return null;
		}
		// Keeps the aspect ratio at the view's width. For example, a 3000x2000 file and a
		// 600-pixel-wide view give 600*2000/3000 = 400. A view not yet laid out has width 0.
		desOptions.outHeight = imageView.getWidth() * desOptions.outHeight / desOptions.outWidth;
		desOptions.outWidth = imageView.getWidth();
		desOptions.inJustDecodeBounds = false;
		desOptions.inSampleSize = desOptions.outWidth / 150;
		desOptions.inPurgeable = true;
		desOptions.inInputShareable = true;
		// The decoder rounds a sample size down to a power of two, so this 10 acts as 8, and a
		// 3000x2000 file comes out 375x250.
		desOptions.inSampleSize = 10;
		Bitmap dBitmap = null;
		try (FileInputStream in = new FileInputStream(pathName)) {
			dBitmap = BitmapFactory.decodeStream(in, null, desOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 压缩图片 */
		return dBitmap == null ? null : compressToJpeg(dBitmap);
	}

	

	/**
	 * 压缩为Jpeg格式
	 *
	 * @param src
	 *            位图
	 * @return 压缩后的位图
	 */
	
	private static Bitmap compressToJpeg(Bitmap src) {
		/* 文件小于阀值后不再压缩 */
		final int THRESHOLD = 150;

		int quality = 100;

		/* 将位图载入字节输出流 */
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The first encoding is at quality 50 while quality starts at 100, so the first loop pass
		// re-encodes at 90, then 80, and so on.
		src.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);

		/* 若文件超过阀值，则不断压缩 */
		while (outputStream.toByteArray().length / 1024 > THRESHOLD) {
			outputStream.reset();

			/* 压缩质量递减 */
			quality -= 10;
			src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		}

		/* 将字节输出流载入位图 */
		Bitmap dBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(outputStream.toByteArray()), null, null);

		return dBitmap;
	}

	
}
