/*
 * File helpers for four jobs: recursively deleting a directory's contents, reading a file's
 * length, and writing a bitmap as PNG or JPEG by extension. The fourth derives a marked name by
 * inserting "_m" before the extension.
 */
package com.vellarex.calf.util;

import android.graphics.Bitmap;
import android.os.StatFs;
import android.util.Log;

import com.vellarex.calf.exception.CompressException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

	/** 清空指定文件夹内的文件 */
	public static void clearDirectory(File file) {
		try {
			// Block statistics are only logged. Any error here, including a null file, is
			// swallowed so the deletion below still runs.
			StatFs sf = new StatFs(file.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:"
					+ blockSize * blockCount / 1024 + "KB");
			Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024
					+ "KB");
		} catch (Exception e) {

		}
		try {
			if (file != null && file.exists()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File temp : files) {
						// Subdirectories are emptied first because File.delete removes a directory
						// only when it is empty.
						if (temp.isDirectory()) {
							clearDirectory(temp);
							try {
								temp.delete();
							} catch (Exception e) {

							}
						} else if (temp.exists()) {
							// For a plain file the recursive call gets null from listFiles and
							// deletes nothing, so only the delete below has effect.
							clearDirectory(temp);
							try {
								temp.delete();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static int getFileSize(String fileSrc) {
		FileInputStream fis = null;
		int size = 0;
		try {
			fis = new FileInputStream(fileSrc);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis == null) {
			return size;
		}
		try {
			// For a freshly opened file stream, available gives the file length. A missing file
			// returns 0, the same as an empty one.
			size = fis.available();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 
	 * @param filePath
	 *            文件存储的路径
	 * @param filename
	 *            文件的名字
	 * @param cBitmap
	 *            这是获得的图片
	 * @return 是否保存成功
	 * @throws IOException
	 *             创建文件失败时抛出
	 */
	public static boolean saveBitmap(String filePath, String filename,
			Bitmap cBitmap) throws IOException, CompressException {
		/* 转换后的文件名并存档 */
		File file = new File(filePath + filename);
		boolean flag = false;
		try {
			// Creates the file if absent; an IOException here propagates to the caller through the
			// rethrow below.
			file.createNewFile();
			FileOutputStream fileOs = null;
			try {
				fileOs = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				String lastString = filename.toLowerCase();
				// Lowercasing makes ".PNG" match too. Every other name, with or without an
				// extension, is written as JPEG at quality 100.
				if (lastString.endsWith(".png")) {
					cBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOs);
				} else {
					cBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOs);

				}

				fileOs.flush();
				fileOs.close();
				// The bitmap is recycled after a successful write, so callers must not use it
				// afterwards.
				cBitmap.recycle();// 回收内存
				flag = true;
			} catch (Exception e) {
				if (fileOs != null)
					fileOs.close();
				// Any failure while encoding or closing, including a null stream when the file
				// could not be opened, lands here. The CompressException thrown is then caught by
				// the outer generic catch, so the method returns false.
				throw new CompressException();
			}

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 根据源文件名生成带标记的文件名
	 * 
	 * @param fileName
	 *            源文件名
	 * @return 带标记的文件名；没有扩展名（如空串）时原样返回
	 */
	public static String toMarkedFileName(String fileName) {
		// lastIndexOf places the mark before the last dot only. For example, "photo.jpg" becomes
		// "photo_m.jpg", "a.b.png" becomes "a.b_m.png" and ".png" becomes "_m.png".
		int postion = fileName.lastIndexOf(".");
		if (postion < 0) {
			return fileName;
		}
		StringBuilder sb = new StringBuilder(fileName);
		sb.insert(postion, "_m");
		return sb.toString();
	}

}
