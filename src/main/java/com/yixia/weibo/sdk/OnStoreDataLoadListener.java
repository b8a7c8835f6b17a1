/*
 * Callback for store loads, carrying the result with a success flag and a code; the example uses
 * only the result.
 */
package com.yixia.weibo.sdk;

/**
 * 商店数据加载完成的回调
 */
public interface OnStoreDataLoadListener<T> {

	void onCompeltedFromNet(T result, boolean success, int code);

}
