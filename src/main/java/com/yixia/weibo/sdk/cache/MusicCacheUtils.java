/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.yixia.weibo.sdk.cache;

public class MusicCacheUtils {

}
