/*
 * Fixed folder-name lists under the asset roots: the order of the built-in themes and filters, and
 * the themes and filters withheld from third parties, which are empty.
 */
package com.yixia.camera.demo.utils;

public class Constants {

	/** 内置主题（assets/MusicVideoAssets）的顺序，第一个是无特效无音乐 */
	public static final String[] THEME_ORDER = { "Empty", "Sunny", "Retro" };

	/** 内置滤镜（assets/FilterAssets）的顺序 */
	public static final String[] THEME_FILTER_ORDER = { "Mono", "Warm" };

	/** 第三方不可使用的主题 */
	public static final String[] FORBIDDEN_MV_ORDER = {};

	/** 第三方不可使用的滤镜 */
	public static final String[] FORBIDDEN_FILTER_ORDER = {};
}
