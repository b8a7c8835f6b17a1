/*
 * Generic wrapper for a list from an API response; result starts as an empty list.
 */
package com.yixia.weibo.sdk.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 接口返回的列表
 */
public class DataResult<T> {

	public ArrayList<T> result = new ArrayList<T>();

	public DataResult(JSONObject root) {
	}
}
