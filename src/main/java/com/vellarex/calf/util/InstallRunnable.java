/*
 * Runs on the manager's handler after a finished download. It cancels the progress dialog and
 * starts an ACTION_VIEW intent for the saved file with the package-archive MIME type, so the
 * system installer opens it.
 */
package com.vellarex.calf.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/** 安装运行 */
final class InstallRunnable implements Runnable {
	/** 下载线程 */
	final DownloadThread thread;
	
	/** 路径 */
	private final String saveDir;
	
	/** 名称 */
	private final String fileName;
	
	/** 
	 * @param thread 下载线程 
	 * @param saveDir 路径
	 * @param fileName 名称
	 */
	InstallRunnable(DownloadThread thread, String saveDir, String fileName) {
		this.thread = thread;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		thread.owner.progressDialog.cancel();
		
		/* 安装文件 */
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is rebuilt as storage root plus saveDir plus file name, the same way
		// DownloadThread wrote it, so both must receive identical values.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + saveDir, fileName)),
												"application/vnd.android.package-archive");
		thread.owner.activity.startActivity(intent);
	}
}
