/*
 * Reads values from server JSON strings with org.json, looking first at the top level and then
 * inside the object under Constants.resultData, and turns JSON objects into beans with Gson. The
 * list methods return an empty list, not null, when the data is missing or of another type;
 * getPageData returns null when no page entry is found.
 */
package com.elmera.ewater.utils;

import android.util.Log;

import com.elmera.ewater.bean.ResultPageBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的Json({result_code, result_data, result_page})的取值工具
 */
public class JsonUtil {

	/**
	 * One shared Gson serves every conversion, and each bean is parsed from the text of its JSON
	 * value.
	 */
	private static final Gson gson = new Gson();

	/**
	 * 取顶层key的值；顶层没有时取result_data对象中的key。值为org.json类型(String、Integer、Double、
	 * Boolean、JSONObject、JSONArray)，没有或解析失败时返回null。
	 */
	public static Object getValue(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// A top-level key wins, so a key present at both levels gives the top-level value.
			if (obj.has(key)) {
				return getValue(obj, key);
			}
			// opt returns null for a missing key, and the instanceof test rules out both null and
			// non-object data.
			Object data = obj.opt(Constants.resultData);
			return data instanceof JSONObject ? getValue((JSONObject) data, key) : null;
		} catch (JSONException e) {
			Log.e("JsonUtil", "getValue: " + e);
			return null;
		}
	}

	public static Object getValue(JSONObject obj, String key) {
		Object value = obj.opt(key);
		// org.json stores a JSON null as JSONObject.NULL; mapping it to Java null lets callers
		// test for null only.
		return value == JSONObject.NULL ? null : value;
	}

	/** result_data数组解析成的列表 */
	public static <T> List<T> getObjectList(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		// If the data is an object or is missing, the list stays empty.
		Object data = getValue(json, Constants.resultData);
		if (data instanceof JSONArray) {
			addAll(list, (JSONArray) data, cls);
		}
		return list;
	}

	/**
	 * result_data下key的列表。result_data为对象时取其key；为数组时把每个元素的key依次合并。
	 * key的值为单个对象时作为一个元素。
	 */
	public static <T> List<T> getObjectList(String json, String key, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		Object data = getValue(json, Constants.resultData);
		// For an array, elements that are not objects are skipped, and each value adds one bean or
		// a whole array of beans: [{"k":[a,b]},{"k":c}] gives a, b, c.
		if (data instanceof JSONObject) {
			add(list, ((JSONObject) data).opt(key), cls);
		} else if (data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					add(list, item.opt(key), cls);
				}
			}
		}
		return list;
	}

	/** JSONArray中每个元素解析成的列表 */
	public static <T> List<T> getObjectList(JSONArray array, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		addAll(list, array, cls);
		return list;
	}

	/** result_page分页信息 */
	public static ResultPageBean getPageData(String json) {
		Object page = getValue(json, Constants.resultPage);
		// The page value is written back to text so that Gson can parse it into a ResultPageBean.
		return page == null ? null : gson.fromJson(page.toString(), ResultPageBean.class);
	}

	private static <T> void add(List<T> list, Object value, Class<T> cls) {
		if (value instanceof JSONArray) {
			addAll(list, (JSONArray) value, cls);
		} else if (value instanceof JSONObject) {
			list.add(gson.fromJson(value.toString(), cls));
		}
	}

	private static <T> void addAll(List<T> list, JSONArray array, Class<T> cls) {
		for (int i = 0; i < array.length(); i++) {
			// Each element is parsed from its text; a JSON null element prints as "null", which
			// Gson turns into a null entry.
			list.add(gson.fromJson(array.opt(i).toString(), cls));
		}
	}
}
