/*
 * Offers one static lookup for a list of video effect models, which returns null.
 */
package com.yixia.weibo.sdk.cache;

import com.yixia.weibo.sdk.model.VideoEffectModel;

import java.util.ArrayList;

public class EffectCacheUtils {

	public static ArrayList<VideoEffectModel> getOnlineEffectList() {

		return null;
	}

}
