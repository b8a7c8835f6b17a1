/*
 * Mutable record for one effect, built empty or from a POThemeSingle, with an untyped tag slot for
 * callers.
 */
package com.yixia.weibo.sdk.model;

/**
 * 一个主题、滤镜或音乐
 */
public class VideoEffectModel {

	/** 无音乐的ID */
	public static final int EFFECT_ID_NONE_MUSIC = -1;

	public int effectID;
	/** 3 音乐，5 主题，11 滤镜，99 推荐主题 */
	public int effectType;
	/** 主题目录和压缩包的名字 */
	public String effectName;
	public String effectNameChinese;
	/** 设备上的主题目录 */
	public String effectPath;
	public String effectDownloadUrl;
	/** 下载的压缩包，解压后为主题目录或音乐文件 */
	public String themeUrl;
	public String musicName;
	public String musicTitle;
	public String musicPath;
	public int downloadProgress;

	private Object tag;

	public VideoEffectModel() {
	}

	public VideoEffectModel(POThemeSingle theme) {
		// The ID is the hash of the theme name, which is how callers address effects; the tests,
		// for example, call applyEffect(5, "Sunny".hashCode(), ...).
		effectID = theme.themeName.hashCode();
		effectType = theme.themeType;
		effectName = theme.themeName;
		effectNameChinese = theme.themeDisplayName;
		effectDownloadUrl = theme.themeDownloadUrl;
		musicName = theme.musicName;
		musicTitle = theme.musicTitle;
		musicPath = theme.musicPath;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
