/*
 * Stand-in for the app's servers (the maker's classifieds API and firms API, which can't be had).
 * It answers on 127.0.0.1 the URLs that the app builds, from the data files in stubs/server/data,
 * doing the real filtering, sorting, paging and counting. Start: see README.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer implements HttpHandler {

	/** The port that the app's settings (string resources web_url_*) name. */
	public static final int PORT = 18080;

	/** Key of the running server in the system properties, which every Robolectric sandbox's copy of this class shares. */
	private static final String RUNNING = "standin.server";

	/** One answer: status, content type and body. */
	public static class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer json(String json) {
			return new Answer(200, "application/json; charset=utf-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** A part of the API: answers the paths it holds, null for the others. */
	public interface Part {
		Answer answer(String path, Map<String, List<String>> query) throws IOException;
	}

	private final List<Part> parts = new ArrayList<Part>();

	StandInServer(File data) throws IOException {
		parts.add(new Classifieds(data));
		parts.add(new Firms(data));
	}

	/** Starts the server once per process; a server already listening on the port is taken as this one. */
	public static synchronized void start() throws IOException {
		if (System.getProperties().get(RUNNING) != null) {
			return;
		}
		File data = new File(System.getProperty("standin.data", "stubs/server/data"));
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			return;
		}
		s.createContext("/", new StandInServer(data));
		s.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		System.getProperties().put(RUNNING, s);
	}

	/** Stops the server, so that a test can leave the port unanswered or hold it itself; start() starts it again. */
	public static synchronized void stop() {
		HttpServer s = (HttpServer) System.getProperties().remove(RUNNING);
		if (s != null) {
			s.stop(0);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Answer answer = null;
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
			for (Part part : parts) {
				answer = part.answer(URLDecoder.decode(path, "UTF-8"), query);
				if (answer != null) {
					break;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = new Answer(500, "text/plain", String.valueOf(e).getBytes());
		}
		if (answer == null) {
			answer = new Answer(404, "text/plain", "not found".getBytes());
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.body.length));
		}
		exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(answer.body);
			out.close();
		}
		exchange.close();
	}

	/** The query's keys in order, each with all its values (keys repeat; a bare key has the value ""). */
	static Map<String, List<String>> parseQuery(String raw) throws IOException {
		Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			query.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
		return query;
	}
}
