/*
 * Checks the main menu after launch. All tests share one MIDlet started in launch, so each test
 * first selects the item it needs. The tests cover the seven-item menu wrapping at both ends, the
 * info pages opened and closed with FIRE, the sound toggle, and the top-score page over records
 * added straight to the MIDlet's record store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Launch, the main menu and its info pages. */
public class MenuTest {
	@BeforeClass
	public static void launch() {
		Phone.start();
	}

	@Test
	public void launchPassesTheAdAndTheIntroToTheMainMenu() {
		// The ad manager's startMainApp flag shows that the start-up ad step handed on to the
		// game.
		assertTrue(VservManager.startMainApp);
		assertFalse(Phone.game.introPlaying);
		assertSame(Phone.game, Phone.current());
		assertEquals(7, Phone.game.menu.itemCount);
	}

	@Test
	public void upAndDownMoveTheSelectionAndWrapAtBothEnds() {
		Phone.select(0);
		Phone.press(Phone.UP);
		// From item 0, UP wraps to the last of the seven items, 6, and DOWN wraps back to 0.
		assertEquals(6, Phone.game.menu.getSelected());
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.game.menu.getSelected());
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.game.menu.getSelected());
	}

	@Test
	public void fireOpensInstructionsAndBrightplayAndFireAgainClosesThem() {
		for (int item : new int[] { 1, 5 }) {
			Phone.select(item);
			Phone.press(Phone.FIRE);
			assertTrue(Phone.game.paused);
			// While a page is open, paused is true and DOWN does not move the menu selection.
			Phone.press(Phone.DOWN);
			assertEquals("the page holds the selection", item, Phone.game.menu.getSelected());
			Phone.press(Phone.FIRE);
			assertFalse(Phone.game.paused);
			assertTrue(Phone.game.menuActive);
		}
	}

	@Test
	public void fireOnSoundTurnsItOffAndOn() {
		Phone.select(2);
		Phone.press(Phone.FIRE);
		// Each FIRE flips the label and the shared sfxEnabled flag together, so two presses leave
		// sound on for later tests.
		assertEquals("Sound(Off)", ((String[]) Phone.field(Phone.game.menu, "labels"))[2]);
		assertFalse(GameScreen2.sfxEnabled);
		Phone.press(Phone.FIRE);
		assertEquals("Sound(On)", ((String[]) Phone.field(Phone.game.menu, "labels"))[2]);
		assertTrue(GameScreen2.sfxEnabled);
	}

	@Test
	public void topScoreShowsTheSavedScoresHighestFirst() throws Exception {
		RecordStore store = Phone.midlet.openRecordStore();
		for (ScoreRecord record : new ScoreRecord[] { new ScoreRecord("Bo::b@example.org::Chile::", 40, "1"),
				new ScoreRecord("Ann::a@example.org::India::", 270, "2") }) {
			byte[] bytes = record.toBytes();
			store.addRecord(bytes, 0, bytes.length);
		}
		Phone.select(3);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.game.paused);
		RecordEnumeration shown = Phone.midlet.enumerateRecords();
		assertEquals(270, ScoreRecord.fromBytes(shown.nextRecord()).getScore());
		assertEquals(40, ScoreRecord.fromBytes(shown.nextRecord()).getScore());
		Phone.press(Phone.FIRE);
		assertFalse(Phone.game.paused);
	}
}
