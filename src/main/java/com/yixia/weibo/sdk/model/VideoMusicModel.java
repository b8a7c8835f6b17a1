/*
 * Music record on top of VideoEffectModel, with three flags that record where the music comes
 * from.
 */
package com.yixia.weibo.sdk.model;

/**
 * 一首音乐，ID 为 musicName 的 hashCode
 */
public class VideoMusicModel extends VideoEffectModel {

	/** 设备上的音乐 */
	private boolean local;

	private boolean downloaded;

	/** 音乐商店的音乐 */
	private boolean store;

	public VideoMusicModel() {
	}

	public VideoMusicModel(POThemeSingle theme) {
		// Store music: the chained constructor sets local to false, then store is set to true.
		this(theme, false);
		store = true;
	}

	public VideoMusicModel(POThemeSingle theme, boolean local) {
		super(theme);
		// Replaces the ID set by the superclass, the hash of the theme name, with the hash of the
		// music name.
		effectID = theme.musicName.hashCode();
		this.local = local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @return 还需要下载的在线音乐
	 */
	public boolean isOnline() {
		// For example, a store track is online until setDownloaded(true) or setLocal(true) is
		// called, after which it is not.
		return store && !local && !downloaded;
	}
}
