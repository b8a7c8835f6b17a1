/*
 * Holds the two download callback interfaces; each takes a what code and an extra value and
 * returns a boolean.
 */
package com.yixia.weibo.sdk.download;

/**
 * 下载线程的回调：100 开始，101 进度，103 完成；负数为错误
 */
public class VideoDownloader {

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}
}
