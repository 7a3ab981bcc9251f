// Stand-in for the app's server, which can't be had: request parsing and JSON writing.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Parses form, query and multipart parameters; cuts numbered pages; writes JSON from maps and lists. */
public final class Http {
	private Http() {
	}

	/** An uploaded file part. */
	public static final class Upload {
		public final String field, fileName, contentType;
		public final byte[] bytes;

		Upload(String field, String fileName, String contentType, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** One request: its parameters (query + body) and its uploaded files. */
	public static final class Req {
		public final Map<String, String> params = new LinkedHashMap<>();
		public final List<Upload> files = new ArrayList<>();

		public boolean has(String k) {
			String v = params.get(k);
			return v != null && !v.isEmpty() && !"null".equals(v);
		}

		public String str(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}

		/** The value, or null when absent/empty (async-http leaves null values out). */
		public String opt(String k) {
			return has(k) ? params.get(k).trim() : null;
		}

		public long lng(String k, long def) {
			try {
				return has(k) ? Long.parseLong(params.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public int num(String k, int def) {
			return (int) lng(k, def);
		}

		public List<Upload> files(String... fields) {
			List<Upload> out = new ArrayList<>();
			for (Upload u : files) {
				for (String f : fields) {
					if (f.equals(u.field)) {
						out.add(u);
					}
				}
			}
			return out;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Req parse(String query, String contentType, byte[] body) {
		Req r = new Req();
		form(query, r);
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/form-data")) {
			multipart(ct, body, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	static void form(String s, Req r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Splits the body on the boundary; ISO-8859-1 keeps every byte as one char. */
	static void multipart(String contentType, byte[] body, Req r) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = all.split("--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			String type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null) {
				continue;
			}
			if (fileName != null) {
				r.files.add(new Upload(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type, bytes));
			} else {
				r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** Page `page` (from 1) of `page_size` items: the reply {s=1, count, page_count, key: the page's items}. */
	public static <T> Map<String, Object> page(Req r, int defaultSize, List<T> all, String key, Function<List<T>, Object> items) {
		int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("page_size", defaultSize));
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		return obj("s", 1, "count", all.size(), "page_count", (all.size() + size - 1) / size, key, items.apply(all.subList(from, to)));
	}

	// ---- JSON ----

	/** A JSON object from key/value pairs, in order. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Writes maps, collections, strings, numbers and booleans; null becomes "". */
	public static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	private static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("\"\"");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object x : (Collection<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(x, sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(o.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}
}
