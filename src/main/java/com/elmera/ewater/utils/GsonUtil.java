/*
 * Wraps one shared Gson for parsing and writing JSON; a parse failure is logged and returned as
 * null.
 */
package com.elmera.ewater.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson解析工具，解析失败时返回null
 */
public class GsonUtil {

	/**
	 * Gson is thread-safe, so one instance serves every call.
	 */
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			// Gson returns null for null or empty input without throwing.
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			Log.e("GsonUtil", "fromJson: " + e);
			return null;
		}
	}

	/**
	 * A TypeToken keeps generic type arguments, such as List<Foo>, that a Class object cannot
	 * carry.
	 */
	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		try {
			return gson.fromJson(json, typeToken.getType());
		} catch (JsonParseException e) {
			Log.e("GsonUtil", "fromJson: " + e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
