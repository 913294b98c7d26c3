// Part of the stand-in for the app's backend (the real server can't be had): one HTTP request.
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request as a route sees it: query and form-body parameters merged into one map. */
public final class Request {
	public final String method;
	public final String host;
	/** The full path without the query, e.g. "/water-mobile/member/fastLogin". */
	public final String path;
	/** The path after its first segment, e.g. "/member/fastLogin": what routes are keyed by. */
	public final String route;
	public final Map<String, String> params = new LinkedHashMap<>();
	/** Header names in lower case. */
	public final Map<String, String> headers;
	public final byte[] body;
	private final Store store;

	Request(String method, String host, String target, Map<String, String> headers, byte[] body, Store store) {
		this.method = method;
		this.host = host;
		this.headers = headers;
		this.body = body;
		this.store = store;
		int q = target.indexOf('?');
		path = q < 0 ? target : target.substring(0, q);
		int second = path.indexOf('/', 1);
		route = second < 0 ? path : path.substring(second);
		if (q >= 0) {
			decode(target.substring(q + 1));
		}
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private void decode(String form) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				params.put(pair.substring(0, eq < 0 ? pair.length() : eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int defaultValue) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The token the app sends: the "token" parameter, or a "token" header. */
	public String token() {
		String token = params.get("token");
		return token != null ? token : headers.get("token");
	}

	/** The member holding this request's token, or null. */
	public Member member() {
		return store.memberByToken(token());
	}
}
