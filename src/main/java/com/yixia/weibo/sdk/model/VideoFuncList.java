/*
 * Holder for the list of effect functions; the list starts empty.
 */
package com.yixia.weibo.sdk.model;

import java.util.ArrayList;

/**
 * 全部视频效果功能
 */
public class VideoFuncList {

	public ArrayList<VideoEffectFuncModel> effectFuncModels = new ArrayList<VideoEffectFuncModel>();
}
