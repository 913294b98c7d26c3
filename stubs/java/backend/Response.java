// Part of the stand-in for the app's backend (the real server can't be had): one HTTP answer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP answer. Most are the JSON envelope the app reads:
 * {"result_code":..., "result_data":..., "result_msg":..., "result_page":{pageNum,pages,total,pageSize}}.
 */
public final class Response {
	public static final String SUCCESS = "HANDLE_SUCCESS";
	/** Answered when no member holds the token sent; no caller tests for it, so it takes their failure branch. */
	public static final String TOKEN_INVALID = "TOKEN_INVALID";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final int status;
	public final Map<String, String> headers = new LinkedHashMap<>();
	/** The envelope's top-level fields, or null for a raw body. */
	public final Map<String, Object> json;
	private final byte[] body;

	private Response(int status, Map<String, Object> json, byte[] body) {
		this.status = status;
		this.json = json;
		this.body = body;
	}

	/** HANDLE_SUCCESS with the given result_data (null leaves it out). */
	public static Response ok(Object data) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("result_code", SUCCESS);
		json.put("result_data", data);
		return new Response(200, json, null);
	}

	/** Another result code, with a message for people reading the log. */
	public static Response fail(String code, String message) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("result_code", code);
		json.put("result_msg", message);
		return new Response(200, json, null);
	}

	public static Response tokenInvalid() {
		return fail(TOKEN_INVALID, "token invalid or expired, log in again");
	}

	/** HANDLE_SUCCESS with one page of the list, chosen by the pageNum (from 1) and pageSize params. */
	public static Response page(List<?> all, Request request) {
		int pageNum = Math.max(1, request.intParam("pageNum", 1));
		int pageSize = Math.max(1, request.intParam("pageSize", 10));
		int from = Math.min(all.size(), (pageNum - 1) * pageSize);
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("pageNum", pageNum);
		page.put("pages", (all.size() + pageSize - 1) / pageSize);
		page.put("total", all.size());
		page.put("pageSize", pageSize);
		return ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)))).put("result_page", page);
	}

	/** A raw body (pictures, files, OSS answers). */
	public static Response bytes(int status, String contentType, byte[] body) {
		Response r = new Response(status, null, body);
		if (contentType != null) {
			r.headers.put("Content-Type", contentType);
		}
		return r;
	}

	/** Adds a top-level envelope field, e.g. "result_token" or "result_num". */
	public Response put(String name, Object value) {
		json.put(name, value);
		return this;
	}

	public Response header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	byte[] body() {
		if (json == null) {
			return body == null ? new byte[0] : body;
		}
		headers.put("Content-Type", "application/json;charset=UTF-8");
		return GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
	}
}
