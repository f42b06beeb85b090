/*
 * Background thread that fetches the URL with a GET request into a file under external storage.
 * After each buffer written it posts a progress update to the manager's handler, and on success it
 * posts an install step. A non-200 status or an I/O error sends an empty message, which the
 * handler treats as failure.
 */
package com.vellarex.calf.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**  下载线程 */
final class DownloadThread extends Thread {
	/** 管理器 */
	final UpdateManager owner;
	
	/** 地址 */
	private final String url;
	
	/** 路径 */
	private final String saveDir;
	
	/** 名称 */
	private final String fileName;
	
	/** 
	 * @param owner 管理器 
	 */
	DownloadThread(UpdateManager owner, String url, String saveDir, String fileName) {
		this.owner = owner;
		this.url = url;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Throwing here routes a bad status into the same catch as network errors, so the
				// user sees the failure toast.
				throw new IOException("下载失败：" + response.getStatusLine());
			}
			HttpEntity httpEntity = response.getEntity();
			
			/* 获取长度 */
			final long length = httpEntity.getContentLength();
			
			InputStream inputStream = httpEntity.getContent();
			FileOutputStream outputStream = null;
			if (inputStream != null) {
				// saveDir is appended straight to the storage root, so it must start with a
				// separator. mkdir creates only the last level, so its parent must already exist.
				final File file = new File(Environment.getExternalStorageDirectory().getPath() + saveDir);
				
				/* 创建文件夹 */
				if (!file.exists()) {
					file.mkdir();
				}
				
				final File apkFile = new File(Environment.getExternalStorageDirectory().getPath() + saveDir, fileName);
				// createNewFile does nothing for an existing file, and the stream then truncates
				// it, so an earlier download is overwritten.
				apkFile.createNewFile();
				outputStream = new FileOutputStream(apkFile);
				int read;
				int count = 0;
				final byte buffer[] = new byte[10240];
				while ((read = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, read);
					count += read;
					
					/* 更新进度条 */
					owner.handler.post(new ProgressRunnable(this, length, count));
				}
			}
			
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			
			/* 安装 */
			owner.handler.post(new InstallRunnable(this, saveDir, fileName));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// The handler ignores the message's what value; any message means failure.
			owner.handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			owner.handler.sendEmptyMessage(0);
		}
	}
}
