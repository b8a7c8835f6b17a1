/*
 * Fetches theme lists and a store banner through BaseAPI.getRequestString and turns the JSON
 * "result" member into model objects. Each method builds its own parameters with version "1.0.0",
 * which overrides BaseAPI's default version. getThemes goes through getThemeString, while the
 * other methods call getRequestString directly. On failure the list methods return an empty list,
 * the banner method returns an empty model, and getThemeString and getThemes can return null.
 */
package com.yixia.weibo.sdk.api;

import com.yixia.weibo.sdk.model.DataResult;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.VideoEffectStoreBannerModel;
import com.yixia.weibo.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeAPI extends BaseAPI {

	/**
	 * Relative names joined onto BASE_URL at each call.
	 */
	private static final String URL_THEME = "sina_theme.json";
	private static final String URL_THEME_RECOMMEND = "sina_recommend_theme.json";
	private static final String URL_THEME_BANNER = "sina_banner.json";
	
	/**
	 * 微博的模板
	 */
	public static String getThemeString(int type) {
		// Requests page 1 with per set to 1000, so a single call fetches at most one page. Returns
		// null on an exception, or passes on the null from getRequestString.
		try {
			HashMap<String, Object> params = new HashMap<>();
			params.put("page", 1);
			params.put("per", 1000);
			params.put("type", type);
			params.put("version", "1.0.0");
			params.put("os", "android");
			return getRequestString(BASE_URL + URL_THEME, params);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 返回静态推荐模板
	 */
	public static ArrayList<POThemeSingle> getRecommendTheme(int count) {
		// Created before the request so that every exit path returns a list, possibly empty, and
		// never null.
		ArrayList<POThemeSingle> result = new ArrayList<POThemeSingle>();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", 20);
			params.put("version", "1.0.0");
			params.put("os", "android");
			// count is sent as the size parameter without any check.
			params.put("size", count);
			String json = getRequestString(BASE_URL + URL_THEME_RECOMMEND, params);
			if (StringUtils.isNotEmpty(json)) {
				JSONObject root = new JSONObject(json);
				JSONArray arrays = root.optJSONArray("result");
				if (arrays == null)
					return result;
				int j = arrays.length();
				JSONObject jobject;
				POThemeSingle pt;
				for (int i = 0; i < j; i++) {
					jobject = arrays.optJSONObject(i);
					// Array entries that are not JSON objects are skipped rather than failing the
					// whole parse.
					if (jobject == null)
						continue;
					pt = new POThemeSingle(jobject, 99);
					result.add(pt);
				}
				return result;
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	/**
	 * 素材商店banner
	 */
	public static  VideoEffectStoreBannerModel getVideoEffectStoreBannerModel(){
		// Returned as it is, with no fields set, when the request fails, the body is empty or
		// there is no "result" object.
		VideoEffectStoreBannerModel result = new VideoEffectStoreBannerModel();
		try{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("version", "1.0.0");
			params.put("os", "android");
			String json = getRequestString(BASE_URL + URL_THEME_BANNER, params);
			if (StringUtils.isNotEmpty(json)) {
				JSONObject root = new JSONObject(json);
				// root now points to the inner "result" object; org.json's optString yields "" for
				// any of the three keys that are missing.
				root = root.optJSONObject("result");
				if(root != null){
					result.setImageUrl(root.optString("pic"));
					result.setSchemaUrl(root.optString("url"));
					result.setTitle(root.optString("title"));
				}
			}
		}catch(Exception e){
			return result;
		}
		return result;
	}

	/**
	 * Uses type 22 and sends no page or per parameters, unlike getThemeString.
	 */
	public static ArrayList<POThemeSingle> getThemeMusic() {
		String json = "";
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", 22);
			params.put("version", "1.0.0");
			params.put("os", "android");
			json = getRequestString(BASE_URL + URL_THEME, params);
			if (StringUtils.isNotEmpty(json)) {
				ArrayList<POThemeSingle> result = new ArrayList<POThemeSingle>();
				JSONObject root = new JSONObject(json);
				JSONArray arrays = root.optJSONArray("result");
				if (arrays == null)
					return result;
				int j = arrays.length();
				JSONObject jobject;
				String category;
				POThemeSingle pt;
				for (int i = 0; i < j; i++) {
					jobject = arrays.optJSONObject(i);
					if (jobject == null)
						continue;
					// Each entry's "name" is kept in categoryBackup on the built POThemeSingle.
					category = jobject.optString("name");
					pt = new POThemeSingle(jobject, 3);
					pt.categoryBackup = category;
					result.add(pt);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on an empty response or any exception, so callers always receive a list, never
		// null.
		return new ArrayList<POThemeSingle>(0);
	}

	/**
	 * Returns null when the response is empty or the JSON fails to parse. If "result" is missing,
	 * it returns the DataResult built from root with no items added.
	 */
	public static DataResult<POThemeSingle> getThemes(int type) {
		DataResult<POThemeSingle> result = null;
		String json = "";
		try {
			json = getThemeString(type);
			if (!StringUtils.isEmpty(json)) {
				JSONObject root = new JSONObject(json);
				result = new DataResult<POThemeSingle>(root);
				
				JSONArray channels = root.optJSONArray("result");
				if (channels == null) {
					return result;
				}

				int j = channels.length();
				JSONObject jobject;
				for (int i = 0; i < j; i++) {
					jobject = channels.optJSONObject(i);
					if (jobject == null) {
						continue;
					}
					// Valid entries are appended to the result list that the DataResult carries;
					// non-object entries are skipped.
					result.result.add(new POThemeSingle(jobject, 5));
				}
				return result;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
