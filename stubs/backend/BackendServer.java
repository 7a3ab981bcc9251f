// Stand-in for the app's server, which can't be had: a plain JDK HTTP server on 127.0.0.1 with
// its data in memory, one handler per endpoint the app calls (Constants.BASE_URL + "xxx.action").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts with {@link #start(int)} (0 = a free port) or main(port). Every path "/name.action" goes to
 * the handler registered under "name"; GET /files/name serves a stored upload; anything else is 404.
 * Handlers run one at a time, holding the lock of {@link #data()}.
 */
public class BackendServer {
	/** One endpoint: reads the request, changes the data, returns the reply (a map written as JSON). */
	public interface Api {
		Object handle(Http.Req r) throws Exception;
	}

	/** A 1x1 grey PNG served as the default avatar and class logo. */
	private static final String DEFAULT_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGM4AQAAygDJmcpdfgAAAABJRU5ErkJggg==";

	private final Data data = new Data();
	private final Map<String, Api> apis = new HashMap<>();
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at " + s.baseUrl());
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	BackendServer() {
		Data.StoredFile f = new Data.StoredFile();
		f.name = "default.png";
		f.contentType = "image/png";
		f.bytes = Base64.getDecoder().decode(DEFAULT_PNG);
		data.files.put(f.name, f);
		LoginApi.register(this);
		MineApi.register(this);
		ClassApi.register(this);
		ChatApi.register(this);
		NoticeApi.register(this);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public Data data() {
		return data;
	}

	void on(String name, Api api) {
		apis.put(name, api);
	}

	// ---- test access ----

	/** The last SMS code sent to the phone, or null. */
	public String smsCode(String phone) {
		synchronized (data) {
			return data.smsCodes.get(phone);
		}
	}

	/** Registers a user (password = md5 hex of the password, as the app sends it); returns duid. */
	public long register(String phone, String md5Password, String nickname) {
		synchronized (data) {
			return data.addUser(phone, md5Password, nickname).duid;
		}
	}

	/** Creates a class owned by the user (his name in it: theName); returns dcid. */
	public long createClass(long ownerDuid, String cname, String theName) {
		synchronized (data) {
			return data.addClass(ownerDuid, cname, theName, null).dcid;
		}
	}

	/** Adds a user to a class directly (identity 0 parent / 1 teacher / 2 student); returns dcuid. */
	public long join(long dcid, long duid, String className, int identity) {
		synchronized (data) {
			return data.addMember(dcid, duid, className, identity, 0, "").dcuid;
		}
	}

	/** Publishes a class item (type 1 notice, 2 dynamic, 3 homework, 4 vote) as the user; returns dnid. */
	public long publish(long dcid, long duid, int type, String title, String content) {
		synchronized (data) {
			return NoticeApi.addNotice(data, dcid, duid, type, title, content).dnid;
		}
	}

	/** A card machine's swipe of an IC card (type 1 in, 2 out): the only source of swipe records. */
	public void swipeCard(String icname, int type) {
		synchronized (data) {
			Data.IcRecord r = new Data.IcRecord();
			r.icname = icname;
			r.type = type;
			r.cdate = Data.now();
			data.records.add(r);
		}
	}

	/**
	 * Sets the app version the server offers, with the package bytes (may be null). The app sends
	 * and compares version names only, so versionCode is not kept.
	 */
	public void setVersion(String versionName, int versionCode, String content, byte[] apk) {
		synchronized (data) {
			data.version.versionName = versionName;
			data.version.content = content;
			data.version.apk = apk == null ? "" : "files/" + data.storeFile("app.apk", "application/vnd.android.package-archive", apk).name;
		}
	}

	// ---- URLs ----

	/** Absolute URL of a stored relative file path; "" stays "". */
	public String url(String rel) {
		return rel == null || rel.isEmpty() ? "" : baseUrl() + rel;
	}

	/** The same for a comma-separated list. */
	public String urls(String rels) {
		if (rels == null || rels.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String r : rels.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(url(r.trim()));
		}
		return sb.toString();
	}

	/** Stores the uploads and returns their relative paths joined by ",". */
	String keep(List<Http.Upload> uploads) {
		StringBuilder sb = new StringBuilder();
		for (Http.Upload u : uploads) {
			if (u.bytes.length == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("files/").append(data.storeFile(u.fileName, u.contentType, u.bytes).name);
		}
		return sb.toString();
	}

	// ---- serving ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				Data.StoredFile f;
				synchronized (data) {
					f = data.files.get(path.substring(7));
				}
				if (f == null) {
					send(ex, 404, "text/plain", "not found".getBytes());
				} else {
					send(ex, 200, f.contentType, f.bytes);
				}
				return;
			}
			String name = path.startsWith("/") ? path.substring(1) : path;
			Api api = name.endsWith(".action") ? apis.get(name.substring(0, name.length() - 7)) : null;
			if (api == null) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			byte[] body = Http.readAll(ex.getRequestBody());
			Http.Req req = Http.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
			Object reply;
			synchronized (data) {
				reply = api.handle(req);
			}
			send(ex, 200, "application/json;charset=UTF-8", Http.json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
