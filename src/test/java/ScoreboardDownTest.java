/*
 * Points the game's HTTP proxy at a port that was free when freePort closed its socket, so nothing
 * listens there. Both online paths must then fail visibly. Record after * keeps the form on screen
 * with a failure line and Try Again and Cancel. The scorecard page shows a Connection Error alert
 * before the game returns.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scorecard and Record with Yes, with nothing listening where the scoreboard should be. */
public class ScoreboardDownTest {
	@BeforeClass
	public static void startGameWithNoScoreboard() throws IOException {
		Phone.useScoreboardAt(Phone.freePort());
		Phone.start();
	}

	@Test
	public void recordWithYesShowsConnectionFailedAndCancelReturnsToTheMenu() throws Exception {
		Phone.playToSubmitPrompt(2);
		// * answers Yes to submitting the score online.
		Phone.press(Phone.STAR);
		Form form = Phone.form("Record Score");
		Phone.command("recordCommand");

		assertSame(form, Phone.current());
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertEquals(Arrays.asList("Try Again", "Cancel"), Phone.commands(form));
		Phone.command("cancelCommand");
		Phone.waitForMenu();
	}

	@Test
	public void scorecardShowsConnectionError() {
		Phone.select(4);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.STAR);
		Phone.waitFor(() -> Phone.current() instanceof Alert && "Connection Error".equals(Phone.current().getTitle()), 5000);
		Phone.waitFor(() -> Phone.current() == Phone.game, 5000);
		Phone.press(Phone.POUND);
	}
}
