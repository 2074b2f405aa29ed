/*
 * Stand-in for the school's servers, which can't be had here: the web server
 * www.school.example (the news feed that Xml2V reads) and the backend that
 * stores the users' contacts (backend.example and contacts.example,
 * sendtodb.jsp). One HTTP server on 127.0.0.1; stubs/hosts points the three
 * names at it (-Djdk.net.hosts.file=stubs/hosts). Records live in memory.
 * By hand: java -Djdk.net.hosts.file=stubs/hosts stubs/school/SchoolServer.java
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

	/** The stored contacts: each md5 with the query it was last sent with. */
	public final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
	private final HttpServer server;

	public SchoolServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sendtodb.jsp", this::sendToDb);
		server.createContext("/images/stories/json/json_virtuelno_zavarivanje.txt", exchange ->
				reply(exchange, "text/plain; charset=utf-8", Files.readString(Path.of("stubs", "news.json"))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/* body 0: the md5 was new (inserted), 1: it was known (updated), 2: no md5 */
	private void sendToDb(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String md5 = query.get("md5");
		String code = md5 == null || md5.isEmpty() ? "2" : records.put(md5, query) == null ? "0" : "1";
		reply(exchange, "text/html; charset=utf-8", "<html><body>" + code + "</body></html>");
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("School servers' stand-in listening on 127.0.0.1");
	}
}
