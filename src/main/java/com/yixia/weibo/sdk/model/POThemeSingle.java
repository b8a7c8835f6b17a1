/*
 * Plain record for one theme or music entry, filled from JSON.
 */
package com.yixia.weibo.sdk.model;

import org.json.JSONObject;

/**
 * 接口返回的一个主题或音乐，本地主题目录里的 theme.json 也是同样的格式
 */
public class POThemeSingle {

	/** 主题名，也是主题目录和压缩包的名字 */
	public String themeName;
	/** 显示的中文名 */
	public String themeDisplayName;
	/** 主题压缩包的下载地址 */
	public String themeDownloadUrl;
	/** 类型：3 音乐，5 主题，11 滤镜，99 推荐主题 */
	public int themeType;
	/** 音乐分类 */
	public String categoryBackup;
	/** 音乐文件名（不含扩展名） */
	public String musicName;
	/** 音乐标题 */
	public String musicTitle;
	/** 设备上的音乐文件路径 */
	public String musicPath;

	/**
	 * themeType comes from the caller, not from the JSON. Every string field is read with
	 * optString, so an absent key gives an empty string rather than null. categoryBackup and
	 * musicPath are left for callers to set.
	 */
	public POThemeSingle(JSONObject json, int themeType) {
		this.themeType = themeType;
		themeName = json.optString("themeName");
		themeDisplayName = json.optString("themeDisplayName");
		themeDownloadUrl = json.optString("themeDownloadUrl");
		musicName = json.optString("musicName");
		musicTitle = json.optString("musicTitle");
	}
}
