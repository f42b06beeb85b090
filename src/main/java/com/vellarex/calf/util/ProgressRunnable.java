/*
 * Posted by DownloadThread for each chunk written. On the handler's thread it puts the downloaded
 * and total sizes, formatted by SizeFormatter, and a percentage into the manager's progress dialog
 * message.
 */
package com.vellarex.calf.util;

/** 进度运行 */
final class ProgressRunnable implements Runnable {
	/** 下载线程 */
	final DownloadThread thread;
	
	/** 总进度 */
	private final long totalProgress;
	
	/** 当前进度 */
	private final long currentProgress;
	
	/** 
	 * @param thread 下载线程 
	 * @param totalProgress 总进度
	 * @param currentProgress 当前进度
	 */
	ProgressRunnable(DownloadThread thread, long totalProgress, long currentProgress) {
		this.thread = thread;
		this.totalProgress = totalProgress;
		this.currentProgress = currentProgress;
	}
	
	@Override
	public final void run() {
		// 100L keeps the multiplication in long range, and an unknown (-1) or zero total gives 0.
		// For example, 2,621,440 of 5,242,880 bytes gives 50.
		final int rate = this.totalProgress > 0 ? (int) (100L * this.currentProgress / this.totalProgress) : 0;
		
		/* 更新进度栏 */
		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("下载进度：").append(SizeFormatter.formatSize(currentProgress)).append("/").append(SizeFormatter.formatSize(totalProgress));
		stringBuffer.append("\u3000已完成：").append(rate).append("%");
		thread.owner.progressDialog.setMessage(stringBuffer.toString());
	}
}
