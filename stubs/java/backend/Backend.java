// Part of the stand-in for the app's backend (the real server can't be had): the HTTP/HTTPS proxy server.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The stand-in backend: an in-process server on 127.0.0.1 that the app reaches as its HTTP and HTTPS
 * proxy (the JVM proxy properties), so every host and path prefix the code writes lands here. It takes
 * plain requests in absolute form and CONNECT tunnels, in which it opens TLS with its own key. Routes are
 * keyed by the path after the first segment; the host is ignored.
 */
public final class Backend {
	private static final String KEYSTORE = "backend-key.p12";
	private static final String TRUSTSTORE = "backend-trust.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static volatile Backend current;

	public final Store store = new Store();
	/** The paths of the app's API calls that came as plain HTTP, outside a TLS tunnel. */
	public final List<String> cleartext = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final List<Module> modules = new ArrayList<>();
	private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private final ServerSocket server;
	private final SSLContext tls;

	private Backend() throws Exception {
		// Every module of the backend, one entry each.
		for (Module module : Arrays.<Module>asList(
				new CommonApi(),
				new AccountApi(),
				new CouponInvoiceApi(),
				new MoreApi(),
				new ShopApi(),
				new AddressApi(),
				new OtherVersionApi(),
				new PurifierApi(),
				new MoneyApi())) {
			module.register(this);
			modules.add(module);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(resource(KEYSTORE))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			@Override public void run() {
				accept();
			}
		}, "backend-accept");
	}

	/**
	 * Starts a fresh backend (empty state, new port), stopping the one before, and points the JVM's
	 * proxy and trust-store properties at it.
	 */
	public static synchronized Backend start() {
		if (current != null) {
			current.stop();
		}
		try {
			// Conscrypt keeps the first default trust it builds (here: for the server's own context below); the JDK's
			// factory reads this trust store, so OkHttp's default context (OSS's STS call) trusts this server too.
			java.security.Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
			System.setProperty("javax.net.ssl.trustStore", resource(TRUSTSTORE).getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			Backend backend = new Backend();
			String port = String.valueOf(backend.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
			current = backend;
			return backend;
		} catch (Exception e) {
			throw new IllegalStateException("backend did not start", e);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Socket s : sockets) {
			close(s);
		}
		if (current == this) {
			current = null;
		}
	}

	/** Adds a route for a path after the first segment, e.g. "/member/fastLogin". */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Adds a route that only a logged-in member may call; without one it answers tokenInvalid. */
	public void memberRoute(String path, final Route.ForMember route) {
		route(path, new Route() {
			@Override public Response handle(Request request) throws Exception {
				Member m = request.member();
				return m == null ? Response.tokenInvalid() : route.handle(request, m);
			}
		});
	}

	/** The registered module of that class, so tests can reach its state. */
	public <T extends Module> T module(Class<T> type) {
		for (Module m : modules) {
			if (type.isInstance(m)) {
				return type.cast(m);
			}
		}
		return null;
	}

	/** The class-path resource of that name under backend/ as a file; copied out when inside a jar. */
	private static File resource(String name) throws IOException {
		URL url = Backend.class.getResource("/backend/" + name);
		if (url == null) {
			File file = new File("stubs/resources/backend/" + name);
			if (file.isFile()) {
				return file;
			}
			throw new IOException("missing " + name);
		}
		if ("file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (Exception ignored) {
			}
		}
		File copy = File.createTempFile("backend", ".p12");
		copy.deleteOnExit();
		try (InputStream in = url.openStream()) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return copy;
	}

	// ---- connections

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				sockets.add(socket);
				daemon(new Runnable() {
					@Override public void run() {
						serve(socket);
					}
				}, "backend-connection");
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String tunnelHost = null;
			while (true) {
				String line = readLine(in);
				while (line != null && line.isEmpty()) {
					line = readLine(in);
				}
				if (line == null) {
					return;
				}
				String[] parts = line.split(" ");
				if (parts.length < 3) {
					return;
				}
				Map<String, String> headers = new HashMap<>();
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
					int colon = h.indexOf(':');
					if (colon > 0) {
						headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
					}
				}
				if (parts[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					String authority = parts[1];
					tunnelHost = authority.contains(":") ? authority.substring(0, authority.lastIndexOf(':')) : authority;
					// The client starts TLS only after the 200 above, so none of it is buffered yet. The layered
					// form also works with Robolectric's Conscrypt, which lacks createSocket(Socket, InputStream, boolean).
					SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, tunnelHost, socket.getPort(), true);
					ssl.setUseClientMode(false);
					sockets.add(ssl);
					socket = ssl;
					in = new BufferedInputStream(ssl.getInputStream());
					out = ssl.getOutputStream();
					continue;
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body = readBody(in, headers);
				String target = parts[1];
				String host = tunnelHost != null ? tunnelHost : headers.get("host");
				int scheme = target.indexOf("://");
				if (scheme > 0) {
					int slash = target.indexOf('/', scheme + 3);
					host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
					target = slash < 0 ? "/" : target.substring(slash);
				}
				if (host != null && host.contains(":")) {
					host = host.substring(0, host.indexOf(':'));
				}
				Request request = new Request(parts[0], host, target, headers, body, store);
				if (tunnelHost == null && routes.containsKey(request.route)) {
					cleartext.add(request.path);
				}
				Response response = answer(request);
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || parts[2].equals("HTTP/1.0");
				write(out, parts[0], response, close);
				if (close) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			sockets.remove(socket);
			close(socket);
		}
	}

	private Response answer(Request request) {
		try {
			if (request.method.equals("PUT") || request.method.equals("DELETE")) {
				return ossObject(request);
			}
			byte[] file = store.files.get(request.path);
			if (file != null && (request.method.equals("GET") || request.method.equals("HEAD"))) {
				return Response.bytes(200, contentType(request.path), file);
			}
			byte[] page = page(request.path);
			if (page != null && request.method.equals("GET")) {
				return Response.bytes(200, "text/html; charset=utf-8", page);
			}
			Route route = routes.get(request.route);
			if (route == null) {
				return Response.bytes(404, "text/plain", ("no route for " + request.path).getBytes(StandardCharsets.UTF_8));
			}
			return route.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			return Response.bytes(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The web page kept as a file under stubs/resources/pages at the path (e.g. /app/useritem), or null. */
	private static byte[] page(String path) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/pages" + path + ".html")) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				page.write(buf, 0, n);
			}
			return page.toByteArray();
		}
	}

	/** PUT and DELETE of an object under <bucket>.oss-cn-beijing.aliyuncs.com: the avatar upload. */
	private Response ossObject(Request request) {
		String requestId = Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
		if (!store.isOssToken(request.headers.get("x-oss-security-token"))) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
					+ "<Message>The security token you provided is invalid.</Message><RequestId>" + requestId
					+ "</RequestId><HostId>" + request.host + "</HostId></Error>";
			return Response.bytes(403, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", requestId);
		}
		if (request.method.equals("DELETE")) {
			store.files.remove(request.path);
			return Response.bytes(204, null, null).header("x-oss-request-id", requestId);
		}
		store.files.put(request.path, request.body);
		String etag;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(request.body)) {
				sb.append(String.format("%02X", b));
			}
			etag = sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return Response.bytes(200, null, null).header("ETag", "\"" + etag + "\"").header("x-oss-request-id", requestId);
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static void write(OutputStream out, String method, Response response, boolean close) throws IOException {
		byte[] body = response.body();
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
				.append(reason(response.status)).append("\r\n");
		head.append("Date: ").append(date.format(new Date())).append("\r\n");
		for (Map.Entry<String, String> h : response.headers.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		if (response.status != 204) {
			head.append("Content-Length: ").append(body.length).append("\r\n");
		}
		head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (response.status != 204 && !method.equals("HEAD")) {
			out.write(body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 204: return "No Content";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			default: return "Internal Server Error";
		}
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			while (true) {
				String size = readLine(in);
				if (size == null) {
					throw new IOException("truncated chunk");
				}
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				if (n == 0) {
					for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
						// trailers are ignored
					}
					break;
				}
				copy(in, body, n);
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			copy(in, body, Integer.parseInt(headers.get("content-length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("truncated body");
			}
			out.write(buf, 0, r);
			n -= r;
		}
	}

	/** One line without its CRLF, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void daemon(Runnable run, String name) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}
}
