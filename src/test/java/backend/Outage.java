package backend;

import java.io.IOException;

/** A failing server for the tests: the named endpoint answers 500 once, then serves as before. */
public final class Outage {
	private Outage() {
	}

	public static void once(BackendServer s, String name) {
		s.on(name, r -> {
			LoginApi.register(s);
			MineApi.register(s);
			ClassApi.register(s);
			ChatApi.register(s);
			NoticeApi.register(s);
			throw new IOException("the server is down");
		});
	}
}
