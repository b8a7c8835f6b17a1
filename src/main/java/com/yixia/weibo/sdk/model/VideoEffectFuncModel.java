/*
 * Plain holder that groups effects under one function name and type ID; its fields are set by
 * whoever builds it.
 */
package com.yixia.weibo.sdk.model;

import java.util.List;

/**
 * 一个效果功能（主题 5，滤镜 11）和它的全部效果
 */
public class VideoEffectFuncModel {

	public String effectFuncName;

	public int effectFuncTypeID;

	public List<VideoEffectModel> currentEffectModels;
}
