/*
 * Stand-in for Hero's online scoreboard (www.scoreboard.example/backend), which can't be had.
 * A small JDK-only HTTP server on 127.0.0.1 that answers the two requests Hero_M1 sends:
 * scoresubmission.asp records a score, globalhighscore.asp answers the best ones as
 * "name~~score~~name~~score". Scores are kept in memory. Not part of the MIDlet.
 *
 *   java stubs/ScoreboardServer.java [port]      (port 8080 by default)
 *
 * The game reaches it when started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreboardServer {
	record Score(String game, String name, int score) {}

	private static final List<Score> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/scoresubmission.asp", ScoreboardServer::submit);
		server.createContext("/backend/globalhighscore.asp", ScoreboardServer::top);
		server.start();
		System.out.println("Scoreboard stand-in listening on 127.0.0.1:" + port);
	}

	// game=Hero&name=<name>&score=<n>&series=60&email=<e>&country=<c>
	private static void submit(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		int score;
		try {
			score = Integer.parseInt(params.get("score"));
		} catch (NumberFormatException e) {
			reply(exchange, 400, "bad score");
			return;
		}
		if (!params.containsKey("name")) {
			reply(exchange, 400, "no name");
			return;
		}
		synchronized (scores) {
			scores.add(new Score(params.getOrDefault("game", ""), params.get("name"), score));
		}
		reply(exchange, 200, "OK");
	}

	// game=Hero&series=60&top=10
	private static void top(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		int top = Integer.parseInt(params.getOrDefault("top", "10"));
		StringBuilder body = new StringBuilder();
		synchronized (scores) {
			scores.stream().filter(s -> s.game().equals(params.get("game"))).sorted((a, b) -> b.score() - a.score()).limit(top).forEach(s -> body
					.append(body.length() > 0 ? "~~" : "").append(s.name()).append("~~").append(s.score()));
		}
		reply(exchange, 200, body.toString());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
