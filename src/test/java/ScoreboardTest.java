import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

/** Jobs 6 and 12 (Yes) against the scoreboard stand-in, started on a free local port. */
public class ScoreboardTest {
	static Process server;
	static int port;

	@BeforeClass
	public static void startScoreboardAndGame() throws IOException {
		port = Phone.freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreboardServer.java",
				String.valueOf(port)).inheritIO().start();
		Phone.waitFor(() -> scoreboard("globalhighscore.asp?game=Hero&series=60&top=10") != null, 30000);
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
			HttpURLConnection connection = (HttpURLConnection) new URL("http://www.scoreboard.example/backend/" + request)
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				for (int b; (b = in.read()) != -1;)
					body.write(b);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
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
		assertTrue(scoreboard("globalhighscore.asp?game=Hero&series=60&top=10").contains("Ann_Lee~~40"));
	}

	@Test
	public void starOnTheScorecardPageShowsTheGlobalTopScoresHighestFirst() {
		assertEquals("OK", scoreboard("scoresubmission.asp?game=Hero&name=Bo&score=90&series=60&email=b&country=c"));
		assertEquals("OK", scoreboard("scoresubmission.asp?game=Hero&name=Cy&score=15&series=60&email=c&country=d"));
		Phone.select(4);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.STAR);
		Form form = Phone.form("ShowScore");
		Phone.waitFor(() -> "Top 10 scores\n".equals(((StringItem) form.get(0)).getText()), 5000);
		assertEquals("1. Bo - 90\n", ((StringItem) form.get(1)).getText());
		assertEquals(((StringItem) form.get(form.size() - 1)).getText(), (form.size() - 1) + ". Cy - 15\n");

		Phone.command("backCommand");
		Phone.waitFor(() -> Phone.current() == Phone.game, 5000);
		Phone.press(Phone.POUND);
		assertFalse(Phone.game.paused);
	}
}
