/*
 * Plain bean for the store banner: image address, scheme address and title, each with a getter and
 * setter.
 */
package com.yixia.weibo.sdk.model;

/**
 * 素材商店banner
 */
public class VideoEffectStoreBannerModel {

	private String imageUrl;

	private String schemaUrl;

	private String title;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSchemaUrl() {
		return schemaUrl;
	}

	public void setSchemaUrl(String schemaUrl) {
		this.schemaUrl = schemaUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
