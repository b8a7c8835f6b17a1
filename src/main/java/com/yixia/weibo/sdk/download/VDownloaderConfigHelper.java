/*
 * Constants for the download service: the package name and the content provider authority.
 */
package com.yixia.weibo.sdk.download;

/**
 * 下载服务的配置，与 AndroidManifest.xml 一致
 */
public class VDownloaderConfigHelper {

	public static final String PACKAGE_NAME = "com.yixia.weibo.sdk";

	public static final String AUTHORITY = "com.yixia.weibo.sdk.download";

	/** 点击下载通知打开的界面，由应用通过 setNotificationClass 设置 */
	public static final Class<?> NOTIFICATION_CLASS = null;
}
