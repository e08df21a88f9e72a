/*
 * Runs the game against a local scoreboard server. A separate JVM runs stubs/ScoreboardServer.java
 * on a free port, and the game's HTTP proxy is pointed at it. scoreboard() sends requests through
 * the same proxy to seed and read scores. The tests submit a score through the Record Score form
 * and read the global top scores on the ShowScore form. They also swap in an in-process server
 * that sends its reply in two parts. openScorecard and closeScorecard are the shared way in and
 * out of the ShowScore form.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Scorecard and Record with Yes against the scoreboard stand-in, started on a free local port. */
public class ScoreboardTest {
	static Process server;
	static int port;

	@BeforeClass
	public static void startScoreboardAndGame() throws IOException {
		port = Phone.freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreboardServer.java",
				String.valueOf(port)).inheritIO().start();
		// The launcher compiles the source file before it listens, so this polls a top-scores
		// request for up to 30 s before the game is started.
		Phone.waitFor(() -> scoreboard("globalhighscore.asp?game=Hero&series=60&top=10") != null, 30000);
		// The proxy is set in this JVM's system properties, which the MIDlet, running in this same
		// JVM, uses for its requests.
		Phone.useScoreboardAt(port);
		Phone.start();
	}

	@AfterClass
	public static void stopScoreboard() {
		server.destroy();
	}

	/** Asks the stand-in as the game does; null while nothing answers. */
	static String scoreboard(String request) {
		try {
			// Through an HTTP proxy the host in the URL is never looked up. The proxy gets the
			// whole URL, and the server matches only its path.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://www.scoreboard.example/backend/" + request)
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				for (int b; (b = in.read()) != -1;)
					body.write(b);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			// Any IOException gives null, whether the connection is refused while the server is
			// still starting or the reply is an error status.
			return null;
		}
	}

	@Test
	public void yesThenRecordSubmitsTheScoreAndReturnsToTheMenu() {
		Phone.playToSubmitPrompt(4);
		Phone.press(Phone.STAR);
		Form form = Phone.form("Record Score");
		((TextField) form.get(0)).setString("Ann Lee");
		Phone.command("recordCommand");

		Phone.waitForMenu();
		// Four kills at 10 points give 40, and the space in the entered name comes back as an
		// underscore.
		assertTrue(scoreboard("globalhighscore.asp?game=Hero&series=60&top=10").contains("Ann_Lee~~40"));
	}

	/** FIRE on Scorecard, then * on its info page: the ShowScore form, once the scores are in and Back is offered. */
	static Form openScorecard() {
		Phone.select(4);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.STAR);
		Form form = Phone.form("ShowScore");
		// Back is only offered once the scores are in, so waiting for it ensures the score lines
		// are already in the form.
		Phone.waitFor(() -> Phone.commands(form).contains("Back"), 5000);
		assertEquals("Top 10 scores\n", ((StringItem) form.get(0)).getText());
		return form;
	}

	/** Back from ShowScore, then # back from the info page to the menu. */
	static void closeScorecard() {
		Phone.command("backCommand");
		Phone.waitFor(() -> Phone.current() == Phone.game, 5000);
		Phone.press(Phone.POUND);
		assertFalse(Phone.game.paused);
	}

	@Test
	public void starOnTheScorecardPageShowsTheGlobalTopScoresHighestFirst() {
		assertEquals("OK", scoreboard("scoresubmission.asp?game=Hero&name=Bo&score=90&series=60&email=b&country=c"));
		assertEquals("OK", scoreboard("scoresubmission.asp?game=Hero&name=Cy&score=15&series=60&email=c&country=d"));
		Form form = openScorecard();
		assertEquals("1. Bo - 90\n", ((StringItem) form.get(1)).getText());
		// Item 0 is the heading, so the last line's rank equals its item index, and the lowest
		// score, 15, comes last.
		assertEquals(((StringItem) form.get(form.size() - 1)).getText(), (form.size() - 1) + ". Cy - 15\n");
		closeScorecard();
	}

	@Test
	public void scoresThatArriveInSeveralPartsAreReadWhole() throws IOException {
		HttpServer parts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		parts.createContext("/backend/globalhighscore.asp", exchange -> {
			byte[] body = "Di~~70~~Ed~~25".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			// Only the first 5 bytes are sent before a 300 ms gap, so a client that stopped after
			// the first read would get a cut-off first entry.
			out.write(body, 0, 5);
			out.flush();
			Phone.pause(300);
			out.write(body, 5, body.length - 5);
			out.close();
		});
		parts.start();
		// The new proxy port takes effect from the game's next request. The finally block restores
		// the shared server's port for later tests.
		Phone.useScoreboardAt(parts.getAddress().getPort());
		try {
			Form form = openScorecard();
			assertEquals("1. Di - 70\n", ((StringItem) form.get(1)).getText());
			assertEquals("2. Ed - 25\n", ((StringItem) form.get(2)).getText());
			closeScorecard();
		} finally {
			Phone.useScoreboardAt(port);
			parts.stop(0);
		}
	}
}
