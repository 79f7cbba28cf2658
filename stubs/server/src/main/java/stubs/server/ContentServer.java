/*
 * Stand-in for the app's own content server, which cannot be had. A small HTTP server on the
 * JDK's com.sun.net.httpserver only, serving the files of a content folder: token, settings,
 * languages, items, comments, published files, internal ad campaigns (ads.json) and static
 * content, with the literal {BASE} of every text file replaced by its own base URL. It also
 * records what the app posts.
 *
 * It also stands in for the app's HTTPS hosts (the push service at api.push-service.example/api,
 * the user API at api.appbuilder.example/userapi,
 * the submit backend at api.submit-backend.example/api): they reach it through the JVM's HTTPS
 * proxy setting (https.proxyHost=localhost, https.proxyPort=DEFAULT_TUNNEL_PORT), which this
 * server answers as a CONNECT tunnel into an HTTPS listener holding the self-signed certificate
 * of ../tls.p12 (next to the content folder; made with keytool for those host names). Clients
 * trust it through clientSslContext(). The user API keeps its accounts in {@link #accounts}.
 *
 * The social networks' sign-in services, which cannot be had, are stood in for on their own host
 * names (see NETWORK_HOSTS and the "social networks" part below): OAuth 1.0a request/authorize/
 * access for Twitter, Tumblr and LinkedIn, Pocket's oauth/request and oauth/authorize, Facebook's
 * login dialog and Graph calls, and the post calls, which are kept in {@link #shares}.
 *
 * As a program: java stubs/server/src/main/java/stubs/server/ContentServer.java [port] [contentDir] [apiSecret]
 * In tests:     ContentServer s = ContentServer.start(port, contentDir); ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {

	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_API_SECRET = "local-secret";
	/** Port of the HTTPS CONNECT tunnel when the server runs on DEFAULT_PORT (else a free one). */
	public static final int DEFAULT_TUNNEL_PORT = 18443;
	private static final char[] TLS_PASSWORD = "stand-in".toCharArray();
	private static final String OK = "{\"stat\":\"ok\"}", JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	/** Content types by extension; those ending in charset are text files, served with {BASE} replaced. */
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		String[] t = { "json", JSON, "html", "text/html; charset=utf-8", "htm", "text/html; charset=utf-8", "css", "text/css; charset=utf-8",
				"js", "application/javascript; charset=utf-8", "txt", TEXT, "csv", "text/csv; charset=utf-8", "xml", "application/xml; charset=utf-8",
				"svg", "image/svg+xml; charset=utf-8", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
				"webp", "image/webp", "ttf", "font/ttf", "otf", "font/otf", "woff", "font/woff", "mp3", "audio/mpeg", "wav", "audio/wav",
				"mp4", "video/mp4", "pdf", "application/pdf" };
		for (int i = 0; i < t.length; i += 2) TYPES.put(t[i], t[i + 1]);
	}

	/** One recorded POST: its path, its form fields (repeated names joined with ",") and, for multipart bodies, each part's size in bytes. */
	public static class Post {
		public final String path;
		public final Map<String, String> fields;
		public final Map<String, Integer> parts;

		Post(String path, Map<String, String> fields, Map<String, Integer> parts) {
			this.path = path; this.fields = fields; this.parts = parts;
		}

		@Override
		public String toString() {
			return path + " " + fields + (parts.isEmpty() ? "" : " parts=" + parts);
		}
	}

	public final int port;
	public final String baseUrl;
	public final File contentDir;
	/** login -> password of every pair handed out by getToken. */
	public final Map<String, String> credentials = new ConcurrentHashMap<String, String>();
	/** Comments posted since start: all their fields plus "item_id" and "posted_at" (epoch ms). */
	public final List<Map<String, String>> comments = new CopyOnWriteArrayList<Map<String, String>>();
	/** Forms posted to /apiv3/stats. */
	public final List<Map<String, String>> stats = new CopyOnWriteArrayList<Map<String, String>>();
	/** Every other POST, on any path (the generic store). */
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	/** Forms of the push-link calls: POSTs (any path) whose "method" field ends with getPushLink; also in posts. */
	public final List<Map<String, String>> pushLinks = new CopyOnWriteArrayList<Map<String, String>>();

	/** What was posted to a social network: path is host + path, fields the post's fields (LinkedIn: its comment). */
	public final List<Post> shares = new CopyOnWriteArrayList<Post>();

	/** Accounts of the user API by user id. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Port of the HTTPS CONNECT tunnel, -1 without ../tls.p12. */
	public final int tunnelPort;

	private final HttpServer server;
	private HttpsServer httpsServer;
	private ServerSocket tunnel;
	private KeyStore tlsKeys;
	private final Set<Socket> tunnelSockets = ConcurrentHashMap.newKeySet();
	private final AtomicInteger ids = new AtomicInteger();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger authFailures = new AtomicInteger();
	private volatile File settingsFile;
	private volatile long touchedAt = 0;

	private ContentServer(int port, File contentDir, String apiSecret) throws Exception {
		this.contentDir = contentDir.getAbsoluteFile();
		this.settingsFile = new File(this.contentDir, "settings.json");
		this.key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(apiSecret.getBytes(StandardCharsets.UTF_8)), "AES");
		server = HttpServer.create(new InetSocketAddress(port), 0);
		this.port = server.getAddress().getPort();
		this.baseUrl = "http://localhost:" + this.port;
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		try {
			tunnelPort = startHttps(port == DEFAULT_PORT ? DEFAULT_TUNNEL_PORT : 0);
		} catch (Exception e) {
			server.stop(0);
			throw e;
		}
		server.start();
	}

	/** The HTTPS listener (a free port) and its CONNECT tunnel; -1 when there is no certificate. */
	private int startHttps(int port) throws Exception {
		File keys = new File(contentDir.getParentFile(), "tls.p12");
		if (!keys.isFile()) return -1;
		tlsKeys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			tlsKeys.load(in, TLS_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(tlsKeys, TLS_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tunnel = new ServerSocket();
		tunnel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
		httpsServer.setExecutor(executor);
		httpsServer.createContext("/", this::handle);
		httpsServer.start();
		executor.execute(this::acceptTunnels);
		return tunnel.getLocalPort();
	}

	/** An SSL context that trusts this server's certificate (for the clients of its HTTPS hosts). */
	public SSLContext clientSslContext() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(tlsKeys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				executor.execute(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers "CONNECT host:443" and then joins the client to the HTTPS listener, whatever the host. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
			tunnelSockets.add(c);
			tunnelSockets.add(target);
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.append((char) b);
			if (!head.toString().startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			c.getOutputStream().flush();
			Future<?> up = executor.submit(() -> pipe(in, target));
			pipe(target.getInputStream(), c);
			up.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			// a side closed: the tunnel ends
		} finally {
			tunnelSockets.remove(client);
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	public static ContentServer start(int port, File contentDir) throws Exception {
		return start(port, contentDir, DEFAULT_API_SECRET);
	}

	/** Port 0 picks a free port; {@link #port} and {@link #baseUrl} tell which. */
	public static ContentServer start(int port, File contentDir, String apiSecret) throws Exception {
		return new ContentServer(port, contentDir, apiSecret);
	}

	public void stop() {
		server.stop(0);
		if (httpsServer != null) {
			httpsServer.stop(0);
			try {
				tunnel.close();
			} catch (IOException e) {
				// already closed
			}
			for (Socket so : tunnelSockets) {
				try {
					so.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
		executor.shutdownNow();
	}

	/** Serves another file for getSettings; its modification time (or a later touch) is the Last-Modified. */
	public void setSettingsFile(File file) {
		settingsFile = file;
	}

	/** Moves the Last-Modified of settings and languages to the next whole second, at least one second past the settings file's. */
	public synchronized void touchSettings() {
		long previous = Math.max(touchedAt, settingsFile.lastModified()) / 1000 + 1;
		touchedAt = Math.max(System.currentTimeMillis() / 1000 + 1, previous) * 1000;
	}

	/** The next n getSettings/getLanguage requests that carry a valid pair answer 401 anyway. */
	public void failAuth(int n) {
		authFailures.set(n);
	}

	// ---- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			if (NETWORK_HOSTS.contains(host)) network(ex, host, method, path);
			else if (method.equals("POST")) handlePost(ex, path);
			else if (method.equals("GET")) handleGet(ex, path);
			else send(ex, 405, TEXT, "");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, TEXT, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void handleGet(HttpExchange ex, String path) throws Exception {
		if (path.equals("/apiv3/getToken")) {
			String login = "user" + hex(4), password = hex(12);
			credentials.put(login, password);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			send(ex, 200, "application/octet-stream", cipher.doFinal((login + "|" + password).getBytes(StandardCharsets.UTF_8)));
		} else if (path.equals("/apiv3/getSettings")) {
			sendAuthed(ex, settingsFile);
		} else if (path.equals("/apiv3/getLanguage")) {
			sendAuthed(ex, new File(contentDir, "languages.json"));
		} else if (path.equals("/apiv3/getAdSettings")) {
			// the internal ad campaigns of ads.json, on one line: the app reads only the first line
			File f = new File(contentDir, "ads.json");
			send(ex, 200, JSON, f.isFile() ? Json.write(parseFile(f)) : "{\"campains\":{}}");
		} else if (path.startsWith("/apiv3/getItem/")) {
			String[] ids = path.substring("/apiv3/getItem/".length()).split("/");
			Object item = ids.length == 2 ? findItem(ids[1]) : null;
			send(ex, 200, JSON, item == null ? "{\"stat\":\"ko\"}" : "{\"stat\":\"ok\",\"items\":[" + Json.write(item) + "]}");
		} else if (path.startsWith("/userapi/photo/")) {
			Account a = accounts.get(path.substring("/userapi/photo/".length()));
			if (a == null || a.photo == null) send(ex, 404, TEXT, "no photo");
			else send(ex, 200, "image/jpeg", a.photo);
		} else if (path.startsWith("/apiv3/comments/")) {
			sendComments(ex, path.substring("/apiv3/comments/".length()));
		} else if (path.startsWith("/apiv3/postComment/")) {
			// CommentPostActivity sends the comment as a GET whose query carries the fields
			storeComment(ex, path.substring("/apiv3/postComment/".length()), toMap(parseQuery(ex.getRequestURI().getRawQuery())));
		} else {
			File f = path.startsWith("/content/") ? contentFile(path.substring("/content/".length())) : null;
			String feed = f == null ? null : queriedItems(f, ex.getRequestURI().getRawQuery());
			if (f == null) send(ex, 404, TEXT, "not found: " + path);
			else if (feed != null) send(ex, 200, JSON, feed);
			else send(ex, 200, TYPES.getOrDefault(extension(f), "application/octet-stream"), fileBytes(f));
		}
	}

	private void handlePost(HttpExchange ex, String path) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Integer> parts = new LinkedHashMap<String, Integer>();
		List<String[]> pairs = type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")
				? parseMultipart(body, type, parts) : parseQuery(new String(body, StandardCharsets.UTF_8));
		Map<String, String> fields = toMap(pairs);
		if (path.equals("/apiv3/getPublishedFiles")) {
			StringBuilder out = new StringBuilder();
			for (String[] p : pairs) {
				File f = p[0].equals("files[]") ? fileForUrl(p[1].trim()) : null;
				if (f != null) {
					// one Base64 line per file: the app decodes each line on its own
					out.append(p[1].trim()).append('\n').append(Base64.getEncoder().encodeToString(fileBytes(f))).append("\n----------------\n");
				}
			}
			send(ex, 200, TEXT, out.toString());
		} else if (path.startsWith("/apiv3/postComment/")) {
			storeComment(ex, path.substring("/apiv3/postComment/".length()), fields);
		} else if (path.equals("/apiv3/stats") || path.equals("/apiv3/stats/")) {
			stats.add(fields);
			send(ex, 200, JSON, OK);
		} else if (path.startsWith("/userapi/user/")) {
			posts.add(new Post(path, fields, parts));
			userApi(ex, path.substring("/userapi/user/".length()), fields);
		} else {
			if (String.valueOf(fields.get("method")).endsWith("getPushLink")) pushLinks.add(fields);
			posts.add(new Post(path, fields, parts));
			if (path.equals("/api/") || path.equals("/api")) {
				// the submit backend: post.add gives the ids the uploads name, post.uploadGetTicket a ticket
				int n = ids.incrementAndGet();
				String m = String.valueOf(fields.get("method"));
				send(ex, 200, JSON, m.equals("post.add") ? "{\"stat\":\"ok\",\"post_id\":\"" + n + "\",\"para_id\":\"" + n + "\"}"
						: m.equals("post.uploadGetTicket") ? "{\"stat\":\"ok\",\"ticket_id\":\"t" + n + "\"}" : OK);
			} else if (path.startsWith("/apiv3/submitForm/")) {
				send(ex, 200, JSON, "{\"stat\":\"ok\",\"id_reponse\":\"" + ids.incrementAndGet() + "\"}");
			} else {
				send(ex, 200, JSON, OK);
			}
		}
	}

	// ---- settings and languages

	private void sendAuthed(HttpExchange ex, File file) throws IOException {
		if (!authorized(ex)) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"apiv3\"");
			send(ex, 401, TEXT, "unauthorized");
		} else if (!file.isFile()) {
			send(ex, 404, TEXT, "not found: " + file.getName());
		} else {
			long t = Math.max(file.lastModified(), touchedAt);
			ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(t).atOffset(ZoneOffset.UTC)));
			send(ex, 200, JSON, fileBytes(file));
		}
	}

	private boolean authorized(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = pair.indexOf(':');
		if (colon < 0 || !pair.substring(colon + 1).equals(credentials.get(pair.substring(0, colon)))) return false;
		// a forced failure is used up only by a request that would have passed
		return authFailures.getAndUpdate(n -> n > 0 ? n - 1 : 0) <= 0;
	}

	// ---- items and comments

	private Object findItem(String id) throws IOException {
		File[] files = new File(contentDir, "items").listFiles((d, n) -> n.endsWith(".json") && !n.equals("comments.json"));
		if (files == null) return null;
		Arrays.sort(files);
		for (File f : files) {
			Object found = findById(parseFile(f), id);
			if (found != null) return found;
		}
		return null;
	}

	private static Object findById(Object node, String id) {
		if (node instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) node;
			if (m.containsKey("id") && id.equals(String.valueOf(m.get("id")))) return m;
			node = new ArrayList<Object>(m.values());
		}
		if (node instanceof List) {
			for (Object o : (List<?>) node) {
				Object found = findById(o, id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void sendComments(HttpExchange ex, String itemId) throws IOException {
		List<Object> list = new ArrayList<Object>();
		File f = new File(contentDir, "items/comments.json");
		if (f.isFile()) collectComments(parseFile(f), itemId, list);
		int n = 0;
		for (Map<String, String> c : comments) {
			n++;
			if (!itemId.equals(c.get("item_id"))) continue;
			// defaults for what a comment item needs, then every posted field as it came
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("id", "posted-" + n);
			out.put("type", "comment");
			out.put("author", c.get("name"));
			out.put("date", String.valueOf(Long.parseLong(c.get("posted_at")) / 1000));
			out.putAll(c);
			list.add(out);
		}
		send(ex, 200, JSON, "{\"stat\":\"ok\",\"items\":" + Json.write(list) + "}");
	}

	/** Comments are the objects whose "item_id"/"itemId" matches, or the elements of an array keyed by the item id. */
	private static void collectComments(Object node, String itemId, List<Object> out) {
		if (node instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) node;
			Object ref = m.containsKey("item_id") ? m.get("item_id") : m.get("itemId");
			if (ref != null) {
				if (itemId.equals(String.valueOf(ref))) out.add(m);
				return;
			}
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (itemId.equals(e.getKey()) && e.getValue() instanceof List) out.addAll((List<?>) e.getValue());
				else collectComments(e.getValue(), itemId, out);
			}
		} else if (node instanceof List) {
			for (Object o : (List<?>) node) collectComments(o, itemId, out);
		}
	}

	private void storeComment(HttpExchange ex, String itemId, Map<String, String> fields) throws IOException {
		Map<String, String> c = new LinkedHashMap<String, String>(fields);
		c.put("item_id", itemId);
		c.put("posted_at", String.valueOf(System.currentTimeMillis()));
		comments.add(c);
		send(ex, 200, JSON, OK);
	}

	// ---- user API

	/** An account of the user API; password is null for accounts made by a social login. */
	public static class Account {
		public final String userId;
		public volatile String login, password;
		/** displayName, description, location, profilePictureUrl (Strings), intern and socialAccountsUrl (Maps). */
		public final Map<String, Object> attribs = new ConcurrentHashMap<String, Object>();
		public volatile byte[] photo;

		Account(String userId, String login, String password) {
			this.userId = userId; this.login = login; this.password = password;
			attribs.put("intern", new ConcurrentHashMap<String, Object>());
			attribs.put("socialAccountsUrl", new ConcurrentHashMap<String, Object>());
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> intern() {
			return (Map<String, Object>) attribs.get("intern");
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> socialAccountsUrl() {
			return (Map<String, Object>) attribs.get("socialAccountsUrl");
		}

		public String attrib(String key) {
			Object v = attribs.get(key);
			return v == null ? null : v.toString();
		}
	}

	public Account accountWithLogin(String login) {
		for (Account a : accounts.values()) if (a.login.equalsIgnoreCase(login)) return a;
		return null;
	}

	/** The user API's calls: {"stat":"ok","user":{...}} or an error the app shows by its jsonCode. */
	private void userApi(HttpExchange ex, String action, Map<String, String> f) throws IOException {
		Account a = f.containsKey("userId") ? accounts.get(f.get("userId")) : null;
		if (f.containsKey("userId") && a == null && !action.equals("logout")) {
			userError(ex, 404, "unknownUser", "This account does not exist.");
			return;
		}
		Map<?, ?> attribs = f.containsKey("attribs") ? (Map<?, ?>) Json.parse(f.get("attribs")) : Collections.emptyMap();
		String credentials = f.getOrDefault("credentials", ":"), login = credentials.substring(0, Math.max(credentials.indexOf(':'), 0)),
				password = credentials.substring(credentials.indexOf(':') + 1);
		switch (action) {
		case "create":
			if (login.isEmpty() || password.isEmpty()) {
				userError(ex, 400, "missingCredentials", "A login and a password are needed.");
				return;
			}
			if (accountWithLogin(login) != null) {
				userError(ex, 409, "userAlreadyExists", "This login already has an account.");
				return;
			}
			a = new Account("u" + ids.incrementAndGet(), login, password);
			if (login.contains("@")) a.intern().put("mail", login);
			updateAttribs(a, attribs);
			accounts.put(a.userId, a);
			break;
		case "login":
			a = accountWithLogin(login);
			if (a == null) {
				userError(ex, 404, "unknownUser", "This account does not exist.");
				return;
			}
			if (a.password == null || !a.password.equals(password)) {
				userError(ex, 403, "wrongPassword", "Wrong password.");
				return;
			}
			break;
		case "socialLogin":
			a = accountWithLogin(login);
			if (a == null) {
				a = new Account("u" + ids.incrementAndGet(), login, null);
				accounts.put(a.userId, a);
			}
			Object service = attribs.get(f.get("type"));
			if (service instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) service;
				if (a.attrib("displayName") == null && m.get("name") != null) a.attribs.put("displayName", m.get("name"));
				if (m.get("profilePictureUrl") != null && !"".equals(m.get("profilePictureUrl"))) a.attribs.put("profilePictureUrl", m.get("profilePictureUrl"));
			}
			if (attribs.get("socialAccountsUrl") instanceof Map) putAll(a.socialAccountsUrl(), (Map<?, ?>) attribs.get("socialAccountsUrl"));
			break;
		case "updateUser":
			updateAttribs(a, attribs);
			break;
		case "updatePhoto":
			a.photo = Base64.getMimeDecoder().decode(f.getOrDefault("data", ""));
			String url = baseUrl + "/userapi/photo/" + a.userId + "?v=" + ids.incrementAndGet();
			a.attribs.put("profilePictureUrl", url);
			send(ex, 200, JSON, "{\"stat\":\"ok\",\"url\":" + Json.write(url) + "}");
			return;
		case "updateLogin":
			Account other = accountWithLogin(f.getOrDefault("login", ""));
			if (other != null && other != a) {
				userError(ex, 409, "userAlreadyExists", "This login already has an account.");
				return;
			}
			a.login = f.getOrDefault("login", a.login);
			break;
		case "updatePassword":
			if (a.password != null && !a.password.equals(f.get("oldPassword"))) {
				userError(ex, 403, "wrongPassword", "Wrong password.");
				return;
			}
			a.password = f.get("newPassword");
			break;
		case "deleteUser":
			accounts.remove(a.userId);
			send(ex, 200, JSON, OK);
			return;
		case "logout":
			send(ex, 200, JSON, OK);
			return;
		case "forgot":
			if (accountWithLogin(f.getOrDefault("login", "")) == null) userError(ex, 404, "unknownUser", "This account does not exist.");
			else send(ex, 200, JSON, OK);
			return;
		default:
			userError(ex, 404, "unknownAction", "Unknown call: " + action);
			return;
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>(a.attribs);
		user.put("userId", a.userId);
		user.put("login", a.login);
		user.put("hasPassword", a.password != null);
		send(ex, 200, JSON, "{\"stat\":\"ok\",\"user\":" + Json.write(user) + "}");
	}

	/** displayName and description as sent; geoloc is the location the user gave; intern and social accounts are merged. */
	private static void updateAttribs(Account a, Map<?, ?> attribs) {
		for (String k : new String[] { "displayName", "description" }) {
			if (attribs.get(k) != null) a.attribs.put(k, attribs.get(k));
		}
		if (attribs.get("geoloc") != null) a.attribs.put("location", attribs.get("geoloc"));
		if (attribs.get("intern") instanceof Map) putAll(a.intern(), (Map<?, ?>) attribs.get("intern"));
		if (attribs.get("socialAccountsUrl") instanceof Map) putAll(a.socialAccountsUrl(), (Map<?, ?>) attribs.get("socialAccountsUrl"));
	}

	private static void putAll(Map<String, Object> to, Map<?, ?> from) {
		for (Map.Entry<?, ?> e : from.entrySet()) {
			if (e.getValue() == null) to.remove(String.valueOf(e.getKey()));
			else to.put(String.valueOf(e.getKey()), e.getValue());
		}
	}

	private static void userError(HttpExchange ex, int code, String jsonCode, String message) throws IOException {
		send(ex, code, JSON, "{\"stat\":\"ko\",\"error\":{\"jsonCode\":" + Json.write(jsonCode) + ",\"defaultMessage\":" + Json.write(message) + "}}");
	}

	// ---- the social networks (sign-in stand-ins on their host names)

	private static final Set<String> NETWORK_HOSTS = new HashSet<String>(Arrays.asList("api.twitter.com", "www.tumblr.com", "api.tumblr.com",
			"api.linkedin.com", "getpocket.com", "graph.facebook.com", "m.facebook.com", "www.facebook.com"));
	/** OAuth 1.0a and Pocket request tokens: token -> [consumer key, callback, verifier once authorized]. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** Access tokens handed out (all networks). */
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** Screen names the signed-in Twitter account (standin) follows. */
	public final Set<String> follows = ConcurrentHashMap.newKeySet();

	private void network(HttpExchange ex, String host, String method, String path) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		// the Facebook SDK gzips its POST bodies (and names gzip on its GETs too, which have none)
		if (body.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
		Map<String, String> fields = toMap(type.startsWith("multipart/") ? parseMultipart(body, type, new HashMap<String, Integer>())
				: type.startsWith("application/x-www-form-urlencoded") ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new ArrayList<String[]>());
		fields.putAll(toMap(parseQuery(ex.getRequestURI().getRawQuery())));
		Map<String, String> oauth = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));
		if (host.equals("getpocket.com")) {
			pocket(ex, path, fields);
		} else if (host.endsWith("facebook.com")) {
			facebook(ex, host, method, path, fields, body);
		} else if (path.endsWith("/oauth/request_token") || path.endsWith("/oauth/requestToken")) {
			// OAuth 1.0a step 1: a signed request with the consumer key and the callback to come back to
			if (oauth.get("oauth_signature") == null || oauth.getOrDefault("oauth_consumer_key", "").isEmpty()) {
				send(ex, 401, TEXT, "not signed");
				return;
			}
			String token = "rt" + hex(8);
			requestTokens.put(token, new String[] { oauth.get("oauth_consumer_key"), oauth.get("oauth_callback"), null });
			send(ex, 200, TEXT, "oauth_token=" + token + "&oauth_token_secret=" + hex(8) + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize") || path.endsWith("/oauth/authenticate")) {
			// the sign-in page: the user says yes at once and goes back to the callback with a verifier
			String[] t = requestTokens.get(fields.getOrDefault("oauth_token", ""));
			if (t == null) {
				send(ex, 400, TEXT, "unknown request token");
				return;
			}
			t[2] = hex(6);
			String back = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + fields.get("oauth_token") + "&oauth_verifier=" + t[2];
			ex.getResponseHeaders().set("Location", back);
			send(ex, 302, TEXT, "");
		} else if (path.endsWith("/oauth/access_token") || path.endsWith("/oauth/accessToken")) {
			String[] t = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
			if (t == null || t[2] == null || !t[2].equals(oauth.get("oauth_verifier"))) {
				send(ex, 401, TEXT, "request token not authorized");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String token = "at" + hex(8);
			accessTokens.add(token);
			send(ex, 200, TEXT, "oauth_token=" + token + "&oauth_token_secret=" + hex(8) + "&screen_name=standin");
		} else if (!accessTokens.contains(oauth.getOrDefault("oauth_token", ""))) {
			send(ex, 401, JSON, "{\"errors\":[{\"message\":\"Invalid or expired token\"}]}");
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			send(ex, 200, JSON, "{\"id\":\"42\",\"screen_name\":\"standin\",\"name\":\"Stand In\",\"lang\":\"en\",\"location\":\"\","
					+ "\"followers_count\":\"0\",\"profile_image_url\":\"" + baseUrl + "/content/files/none_normal.png\"}");
		} else if (path.equals("/1.1/statuses/update.json")) {
			shares.add(new Post(host + path, fields, Collections.<String, Integer>emptyMap()));
			send(ex, 200, JSON, "{\"id_str\":\"" + ids.incrementAndGet() + "\",\"text\":" + Json.write(fields.get("status")) + "}");
		} else if (path.matches("/1.1/statuses/retweet/\\d+\\.json")) {
			shares.add(new Post(host + path, fields, Collections.<String, Integer>emptyMap()));
			send(ex, 200, JSON, "{\"id_str\":\"" + ids.incrementAndGet() + "\"}");
		} else if (path.equals("/1.1/friendships/show.json")) {
			send(ex, 200, JSON, "{\"relationship\":{\"source\":{\"screen_name\":\"standin\",\"following\":" + follows.contains(fields.get("target_screen_name")) + "}}}");
		} else if (path.equals("/1.1/friendships/create.json") || path.equals("/1.1/friendships/destroy.json")) {
			if (path.endsWith("create.json")) follows.add(fields.get("screen_name"));
			else follows.remove(fields.get("screen_name"));
			send(ex, 200, JSON, "{\"screen_name\":" + Json.write(fields.get("screen_name")) + "}");
		} else if (path.equals("/v2/user/info")) {
			send(ex, 200, JSON, "{\"meta\":{\"status\":200},\"response\":{\"user\":{\"name\":\"standin\",\"blogs\":[{\"name\":\"standin\","
					+ "\"url\":\"https://standin.tumblr.com/\",\"followers\":0,\"description\":\"\",\"posts\":0,\"messages\":0}]}}}");
		} else if (path.matches("/v2/blog/[^/]+/post")) {
			shares.add(new Post(host + path, fields, Collections.<String, Integer>emptyMap()));
			send(ex, 201, JSON, "{\"meta\":{\"status\":201},\"response\":{\"id\":" + ids.incrementAndGet() + "}}");
		} else if (path.equals("/v1/people/~/shares")) {
			// an XML <share> whose <comment> is the text
			String xml = new String(body, StandardCharsets.UTF_8);
			String comment = xml.replaceFirst("(?s).*<comment>(.*)</comment>.*", "$1");
			comment = comment.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
			shares.add(new Post(host + path, Collections.singletonMap("comment", comment), Collections.<String, Integer>emptyMap()));
			send(ex, 201, "application/xml; charset=utf-8", "<update><update-key>UPDATE-" + ids.incrementAndGet() + "</update-key></update>");
		} else {
			send(ex, 404, JSON, "{\"errors\":[{\"message\":\"not found\"}]}");
		}
	}

	/** Pocket: oauth/request gives a code, the authorize page approves it, oauth/authorize trades it for a token, add saves a url. */
	private void pocket(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		if (path.equals("/v3/oauth/request") && !f.getOrDefault("consumer_key", "").isEmpty() && f.get("redirect_uri") != null) {
			String code = "pc" + hex(8);
			requestTokens.put(code, new String[] { f.get("consumer_key"), f.get("redirect_uri"), null });
			send(ex, 200, "application/x-www-form-urlencoded", "code=" + code);
		} else if (path.equals("/auth/authorize") && requestTokens.containsKey(f.getOrDefault("request_token", ""))) {
			String[] t = requestTokens.get(f.get("request_token"));
			t[2] = "approved";
			ex.getResponseHeaders().set("Location", t[1]);
			send(ex, 302, TEXT, "");
		} else if (path.equals("/v3/oauth/authorize")) {
			String[] t = requestTokens.get(f.getOrDefault("code", ""));
			if (t == null || t[2] == null || !t[0].equals(f.get("consumer_key"))) {
				send(ex, 403, TEXT, "code not authorized");
				return;
			}
			requestTokens.remove(f.get("code"));
			String token = "pa" + hex(8);
			accessTokens.add(token);
			send(ex, 200, "application/x-www-form-urlencoded", "access_token=" + token + "&username=standin");
		} else if (path.equals("/v3/add") && accessTokens.contains(f.getOrDefault("access_token", ""))) {
			shares.add(new Post("getpocket.com" + path, f, Collections.<String, Integer>emptyMap()));
			send(ex, 200, JSON, "{\"item\":{\"item_id\":\"" + ids.incrementAndGet() + "\",\"normal_url\":" + Json.write(f.get("url")) + "},\"status\":1}");
		} else {
			send(ex, path.equals("/v3/add") ? 401 : 400, TEXT, "refused");
		}
	}

	/** Facebook access tokens -> the permissions they were granted (the login dialog's scope). */
	private final Map<String, String> facebookScopes = new ConcurrentHashMap<String, String>();
	/** The Facebook account's likes (me/og.likes): id -> the liked object's URL. */
	public final Map<String, String> facebookLikes = new ConcurrentHashMap<String, String>();

	/** Facebook: the login dialog answers its redirect_uri with a token; the Graph API checks it and keeps posts to me/feed. */
	private void facebook(HttpExchange ex, String host, String method, String path, Map<String, String> f, byte[] body) throws IOException {
		if (path.endsWith("/dialog/oauth")) {
			String token = "fb" + hex(8), scope = f.getOrDefault("scope", "");
			facebookScopes.put(token, scope);
			ex.getResponseHeaders().set("Location", f.getOrDefault("redirect_uri", "fbconnect://success") + "#access_token=" + token
					+ "&expires_in=5183999&granted_scopes=" + scope + "&denied_scopes=");
			send(ex, 302, TEXT, "");
		} else if (f.get("batch") != null) {
			// a batch: each call's answer as {"code", "body"}
			StringBuilder out = new StringBuilder("[");
			for (Object call : (List<?>) Json.parse(f.get("batch"))) {
				String url = String.valueOf(((Map<?, ?>) call).get("relative_url"));
				Map<String, String> q = toMap(parseQuery(url.contains("?") ? url.substring(url.indexOf('?') + 1) : ""));
				if (q.get("access_token") == null) q.put("access_token", f.getOrDefault("access_token", ""));
				String[] answer = graph(String.valueOf(((Map<?, ?>) call).get("method")), "/" + url.replaceFirst("[?].*$", ""), q);
				out.append(out.length() > 1 ? "," : "").append("{\"code\":").append(answer[0]).append(",\"body\":").append(Json.write(answer[1])).append('}');
			}
			send(ex, 200, JSON, out.append(']').toString());
		} else {
			String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("(?i)^(OAuth|Bearer) ", "");
			if (f.get("access_token") == null && facebookScopes.containsKey(bearer)) f.put("access_token", bearer);
			String[] answer = graph(method, path, f);
			send(ex, Integer.parseInt(answer[0]), JSON, answer[1]);
		}
	}

	/** One Graph API call: its status code and body. */
	private String[] graph(String method, String path, Map<String, String> f) {
		String p = path.replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+", ""), scope = facebookScopes.get(f.getOrDefault("access_token", ""));
		String refused = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
		if (p.equals("/me/feed") && method.equalsIgnoreCase("POST")) {
			if (scope == null || !Arrays.asList(scope.split(",")).contains("publish_actions"))
				return new String[] { "403", scope == null ? refused : "{\"error\":{\"message\":\"(#200) publish_actions needed\",\"type\":\"OAuthException\",\"code\":200}}" };
			Map<String, String> post = new LinkedHashMap<String, String>(f);
			post.remove("access_token");
			post.remove("format");
			post.remove("sdk");
			post.remove("migration_bundle");
			shares.add(new Post("graph.facebook.com" + p, post, Collections.<String, Integer>emptyMap()));
			return new String[] { "200", "{\"id\":\"42_" + ids.incrementAndGet() + "\"}" };
		} else if (scope != null && p.equals("/me")) {
			return new String[] { "200", "{\"id\":\"42\",\"name\":\"Stand In\",\"first_name\":\"Stand\",\"last_name\":\"In\"}" };
		} else if (scope != null && p.equals("/me/permissions")) {
			StringBuilder data = new StringBuilder();
			for (String perm : scope.split(",")) {
				if (!perm.isEmpty()) data.append(data.length() > 0 ? "," : "").append("{\"permission\":").append(Json.write(perm)).append(",\"status\":\"granted\"}");
			}
			return new String[] { "200", "{\"data\":[" + data + "]}" };
		} else if (scope != null && p.equals("/me/og.likes") && method.equalsIgnoreCase("POST")) {
			String id = "42_" + ids.incrementAndGet();
			facebookLikes.put(id, f.getOrDefault("object", ""));
			return new String[] { "200", "{\"id\":\"" + id + "\"}" };
		} else if (scope != null && p.equals("/me/og.likes")) {
			// the likes of one object when asked, else all
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String> like : facebookLikes.entrySet()) {
				if (f.get("object") == null || f.get("object").equals(like.getValue()))
					data.append(data.length() > 0 ? "," : "").append("{\"id\":\"").append(like.getKey()).append("\",\"data\":{\"object\":{\"url\":")
							.append(Json.write(like.getValue())).append("}}}");
			}
			return new String[] { "200", "{\"data\":[" + data + "]}" };
		} else if (scope != null && method.equalsIgnoreCase("DELETE") && facebookLikes.remove(p.substring(1)) != null) {
			return new String[] { "200", "{\"success\":true}" };
		} else if (p.startsWith("/me")) {
			return new String[] { "400", refused };
		}
		// app events, install attribution and the like: nothing to keep
		return new String[] { "200", "{\"data\":[]}" };
	}

	/** The fields of an "OAuth k=\"v\", ..." Authorization header, decoded. */
	private static Map<String, String> oauthHeader(String header) {
		Map<String, String> m = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth ")) return m;
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (matcher.find()) m.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		return m;
	}

	// ---- files

	/** The file under the content folder for a relative path, or null when missing or outside it. */
	private File contentFile(String relative) throws IOException {
		if (relative.isEmpty() || relative.contains("..")) return null;
		File f = new File(contentDir, relative);
		return f.isFile() && f.getCanonicalPath().startsWith(contentDir.getCanonicalPath() + File.separator) ? f : null;
	}

	/** The content file that an absolute /content/ URL of this server (any host) points at, or null. */
	private File fileForUrl(String url) throws IOException {
		String path = url.replaceFirst("^https?://[^/]*", "").replaceFirst("[?#].*$", "");
		if (!path.startsWith("/content/")) return null;
		return contentFile(URLDecoder.decode(path.substring("/content/".length()).replace("+", "%2B"), StandardCharsets.UTF_8));
	}

	private byte[] fileBytes(File f) throws IOException {
		byte[] data = Files.readAllBytes(f.toPath());
		if (!TYPES.getOrDefault(extension(f), "").endsWith("charset=utf-8")) return data;
		return new String(data, StandardCharsets.UTF_8).replace("{BASE}", baseUrl).getBytes(StandardCharsets.UTF_8);
	}

	private Object parseFile(File f) throws IOException {
		return Json.parse(new String(fileBytes(f), StandardCharsets.UTF_8));
	}

	private static String extension(File f) {
		String n = f.getName();
		return n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * An item feed asked with "q" (search words: the items whose title, address or content hold
	 * them all, case aside) and/or "near" ("lat,lng": the items by distance from there, nearest
	 * first, as the places sections ask with the user's position); null for another request.
	 */
	@SuppressWarnings("unchecked")
	private String queriedItems(File f, String rawQuery) throws IOException {
		Map<String, String> q = toMap(parseQuery(rawQuery));
		String words = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		String[] near = q.getOrDefault("near", "").split(",");
		boolean sort = near.length == 2 && near[0].matches("-?[0-9.]+") && near[1].matches("-?[0-9.]+");
		if ((words.isEmpty() && !sort) || !extension(f).equals("json")) return null;
		Object feed = parseFile(f);
		if (!(feed instanceof Map) || !(((Map<String, Object>) feed).get("items") instanceof List)) return null;
		Map<String, Object> m = (Map<String, Object>) feed;
		List<Object> items = new ArrayList<Object>((List<Object>) m.get("items"));
		for (String w : words.isEmpty() ? new String[0] : words.split("\\s+")) {
			items.removeIf(o -> !(o instanceof Map) || !(String.valueOf(((Map<?, ?>) o).get("title")) + " " + ((Map<?, ?>) o).get("address")
					+ " " + ((Map<?, ?>) o).get("content")).toLowerCase(Locale.ROOT).contains(w));
		}
		if (sort) {
			double lat = Double.parseDouble(near[0]), lng = Double.parseDouble(near[1]);
			items.sort(java.util.Comparator.comparingDouble(o -> distance(lat, lng, o)));
		}
		m.put("items", items);
		return Json.write(m);
	}

	/** Metres from lat,lng to the item's latitude and longitude (haversine); infinite without them. */
	private static double distance(double lat, double lng, Object item) {
		try {
			Map<?, ?> m = (Map<?, ?>) item;
			double lat2 = Double.parseDouble(String.valueOf(m.get("latitude"))), lng2 = Double.parseDouble(String.valueOf(m.get("longitude")));
			double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(a));
		} catch (RuntimeException e) {
			return Double.POSITIVE_INFINITY;
		}
	}

	// ---- request and response helpers

	private static List<String[]> parseQuery(String raw) {
		List<String[]> pairs = new ArrayList<String[]>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			if (p.isEmpty()) continue;
			int eq = p.indexOf('=');
			pairs.add(new String[] { URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(eq < 0 ? "" : p.substring(eq + 1), StandardCharsets.UTF_8) });
		}
		return pairs;
	}

	/** The text fields of a multipart body; every named part's size in bytes goes into sizes. */
	private static List<String[]> parseMultipart(byte[] body, String contentType, Map<String, Integer> sizes) {
		List<String[]> pairs = new ArrayList<String[]>();
		String boundary = param(contentType, "boundary");
		if (boundary == null) return pairs;
		// ISO-8859-1 maps each byte to one char, so indexes are byte offsets
		String s = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
		int pos = s.indexOf(delimiter);
		while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
			int start = pos + delimiter.length(), next = s.indexOf("\r\n" + delimiter, start), headersEnd = s.indexOf("\r\n\r\n", start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) break;
			String data = s.substring(headersEnd + 4, next), disposition = "";
			for (String h : s.substring(start, headersEnd).split("\r\n")) {
				if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = h;
			}
			String name = param(disposition, "name");
			if (name != null) {
				sizes.put(name, data.length());
				if (param(disposition, "filename") == null) pairs.add(new String[] { name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) });
			}
			pos = next + 2;
		}
		return pairs;
	}

	private static String param(String header, String name) {
		for (String part : header.split(";")) {
			String p = part.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
				String v = p.substring(name.length() + 1);
				return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static Map<String, String> toMap(List<String[]> pairs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String[] p : pairs) m.merge(p[0], p[1], (a, b) -> a + "," + b);
		return m;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	// ---- a minimal JSON reader/writer: Map, List, String, BigDecimal, Boolean, null

	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != text.length()) throw j.error("trailing characters");
			return v;
		}

		private Object value() {
			ws();
			char c = i < s.length() ? s.charAt(i) : 0;
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				char close = c == '{' ? '}' : ']';
				ws();
				if (i < s.length() && s.charAt(i) == close) {
					i++;
				} else {
					do {
						if (c == '{') {
							ws();
							String k = string();
							ws();
							expect(':');
							m.put(k, value());
						} else {
							l.add(value());
						}
						ws();
					} while (next(close));
				}
				return c == '{' ? m : l;
			}
			if (c == '"') return string();
			for (String lit : new String[] { "true", "false", "null" }) {
				if (s.startsWith(lit, i)) {
					i += lit.length();
					return lit.equals("null") ? null : Boolean.valueOf(lit);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			if (start == i) throw error("unexpected character");
			return new BigDecimal(s.substring(start, i));
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw error("unterminated string");
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				if (e == 'u') {
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				} else {
					int k = "bfnrt".indexOf(e);
					sb.append(k < 0 ? e : "\b\f\n\r\t".charAt(k));
				}
			}
		}

		/** true after a ',', false after the closing character. */
		private boolean next(char close) {
			char c = i < s.length() ? s.charAt(i) : 0;
			if (c != ',' && c != close) throw error("expected ',' or '" + close + "'");
			i++;
			return c == ',';
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c) throw error("expected '" + c + "'");
			i++;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at offset " + i);
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		private static void write(Object o, StringBuilder sb) {
			if (o instanceof Map || o instanceof List) {
				boolean map = o instanceof Map, first = true;
				sb.append(map ? '{' : '[');
				for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
					sb.append(first ? "" : ",");
					first = false;
					if (map) {
						quote(String.valueOf(((Map.Entry<?, ?>) e).getKey()), sb);
						sb.append(':');
						e = ((Map.Entry<?, ?>) e).getValue();
					}
					write(e, sb);
				}
				sb.append(map ? '}' : ']');
			} else if (o instanceof String) {
				quote((String) o, sb);
			} else {
				sb.append(o);
			}
		}

		private static void quote(String v, StringBuilder sb) {
			sb.append('"');
			for (char c : v.toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---- program

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/content");
		if (!dir.isDirectory()) {
			System.err.println("content folder not found: " + dir.getAbsolutePath());
			System.exit(1);
		}
		ContentServer s = start(port, dir, args.length > 2 ? args[2] : DEFAULT_API_SECRET);
		System.out.println("Content server stand-in at " + s.baseUrl + " serving " + s.contentDir
				+ (s.tunnelPort < 0 ? "" : "; HTTPS hosts through the proxy localhost:" + s.tunnelPort));
	}
}
