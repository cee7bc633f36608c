/*
 * Stand-in for the app's remote servers, which can't be had here: one small HTTP server on
 * 127.0.0.1:18089 (the port of server.url and base.url in sys.properties) that answers
 *   /services/TTFirmService    SOAP 1.1, company search, notices, policies, messages, app version (FirmService)
 *   /services/SooqiComService  SOAP 1.1, the enterprise report system (ComService)
 *   /server/sdec/...           form POSTs with JSON replies, the month-report module, and the pictures it stored (SdecService)
 *   /apk/souqi.apk             the newest app version's download
 * from the seed data in seed.json (directory stubs/server relative to the working directory, or the
 * system property server.seed.dir) and from what earlier calls stored, in memory.
 * Run it alone with main(); tests call start().
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	/** The port of server.url in the app's sys.properties, where the app looks for its server. */
	public static final int PORT = port();
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;
	static Path dir;
	static Map<String, Object> seed;
	/** Tokens handed out at login (whitespace removed) and the account each belongs to. */
	static final Map<String, Map<String, Object>> tokens = new HashMap<>();

	private static int port() {
		java.util.Properties p = new java.util.Properties();
		try (InputStream in = Files.newInputStream(Paths.get("src/main/resources/sys.properties"))) {
			p.load(in);
			return java.net.URI.create(p.getProperty("server.url")).getPort();
		} catch (Exception e) {
			return 18089;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on " + BASE + " (seed in " + dir.toAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			dir = Paths.get(System.getProperty("server.seed.dir", "stubs/server"));
			seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
			HttpServer s = null;
			// Another JVM (a second test run) may hold the port for a while: wait up to 3 minutes for it.
			for (int wait = 0; s == null; wait++) {
				try {
					s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				} catch (BindException e) {
					if (wait == 0)
						System.err.println("stand-in server: port " + PORT + " is taken, waiting for it");
					if (wait == 900)
						throw e;
					Thread.sleep(200);
				}
			}
			FirmService.load(seed);
			ComService.load(seed);
			SdecService.load(seed);
			s.createContext("/services/TTFirmService", soap(FirmService::answer));
			s.createContext("/services/SooqiComService", soap(ComService::answer));
			s.createContext("/server/sdec/", SdecService::handle);
			s.createContext("/upload/", SdecService::picture);
			s.createContext("/apk/souqi.apk", x -> send(x, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(dir.resolve("souqi.apk"))));
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			// Started from a daemon thread, so the server's own thread does not keep a test JVM alive.
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start: " + e, e);
		}
	}

	interface SoapAnswer {
		String answer(Soap call) throws Exception;
	}

	/** A SOAP endpoint: the answer's text goes into the reply's single out element. */
	private static HttpHandler soap(SoapAnswer service) {
		return x -> {
			String reply;
			int code = 200;
			try {
				Soap call = new Soap(body(x));
				String text = service.answer(call);
				if (text == null) {
					code = 500;
					reply = Soap.fault("no such method: " + call.method);
				} else {
					reply = call.reply(text);
				}
			} catch (Exception e) {
				code = 500;
				reply = Soap.fault(String.valueOf(e));
			}
			send(x, code, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		};
	}

	static byte[] body(HttpExchange x) throws IOException {
		try (InputStream in = x.getRequestBody()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toByteArray();
		}
	}

	/** The url-encoded form fields of a POST body and of the query string. */
	static Map<String, String> form(HttpExchange x) throws IOException {
		Map<String, String> m = new HashMap<>();
		String q = x.getRequestURI().getRawQuery();
		String all = new String(body(x), StandardCharsets.UTF_8) + (q == null ? "" : "&" + q);
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(data);
		}
	}

	static String norm(String token) {
		return token == null ? "" : token.replaceAll("\\s", "");
	}

	/** The account a token was issued for at login, or null. */
	static synchronized Map<String, Object> account(String token) {
		return tokens.get(norm(token));
	}

	/**
	 * Login with a token b64(account);b64(password) (whitespace ignored). Returns the account, or
	 * a String telling why it failed.
	 */
	@SuppressWarnings("unchecked")
	static synchronized Object login(String token) {
		String[] parts = norm(token).split(";");
		if (parts.length != 2)
			return "帐户或密码格式错误";
		String name, pass;
		try {
			name = new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.UTF_8);
			pass = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "帐户或密码格式错误";
		}
		for (Map<String, Object> a : (List<Map<String, Object>>) seed.get("accounts")) {
			if (a.get("account").equals(name)) {
				if (!a.get("password").equals(pass))
					return "密码错误";
				tokens.put(norm(token), a);
				return a;
			}
		}
		return "帐户不存在";
	}

	/** Items [from, from+count) of a list, for 1-based page numbers. */
	static <T> List<T> page(List<T> all, int pageNumber, int count) {
		int from = Math.max(0, (pageNumber - 1) * count);
		return from >= all.size() || count <= 0 ? List.of() : all.subList(from, Math.min(all.size(), from + count));
	}
}
