/*
 * Plain bean for a loaded store, pairing the banner with the list of store effects.
 */
package com.yixia.weibo.sdk.model;

import java.util.List;

/**
 * 素材商店：banner 和主题列表
 */
public class VideoEffectStoreModel {

	private VideoEffectStoreBannerModel videoEffectStoreBannerModel;

	/**
	 * The setter stores the list reference as given. The example reads entries 0 and 1 from it.
	 */
	private List<VideoEffectModel> videoEffectModels;

	public VideoEffectStoreBannerModel getVideoEffectStoreBannerModel() {
		return videoEffectStoreBannerModel;
	}

	public void setVideoEffectStoreBannerModel(VideoEffectStoreBannerModel videoEffectStoreBannerModel) {
		this.videoEffectStoreBannerModel = videoEffectStoreBannerModel;
	}

	public List<VideoEffectModel> getVideoEffectModels() {
		return videoEffectModels;
	}

	public void setVideoEffectModels(List<VideoEffectModel> videoEffectModels) {
		this.videoEffectModels = videoEffectModels;
	}
}
