/*
 * Turns any object into text, with null mapped to an empty string.
 */
package com.yixia.camera.demo.utils;

public class ConvertToUtils {

	/**
	 * @return 对象的字符串，null 为空字符串
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
