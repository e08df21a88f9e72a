/*
 * Plays one session in order. The tests run by name, a_ to d_, and each starts where the last one
 * left the single MIDlet started in launch. completeLevel sets the kills to one below the target
 * so that one real shot finishes a level, and a_ and d_ use it to reach the summary. b_ lets the
 * timer run out and records the score with # then Record. c_ relies on that record having reached
 * level 2 to open the level select. d_ plays levels 2 and 3 to see the ending story typed out
 * before game over.
 */
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level complete, game over and win, level select, played through in order as one player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
	@BeforeClass
	public static void launch() {
		Phone.start();
	}

	static GameScreen2 level() {
		return Phone.game.gameplay;
	}

	/** One kill short of the level's target, then one more enemy shot with the keys. */
	static void completeLevel() {
		// killTarget is read back rather than fixed, so this works on any level, and the next kill
		// by shootEnemy reaches it exactly.
		Phone.setField(level(), "kills", (Integer) Phone.field(level(), "killTarget") - 1);
		// Twenty seconds leaves shootEnemy time to steer and hit before the clock ends the level.
		Phone.setField(level(), "timeRemaining", 20);
		Phone.shootEnemy();
	}

	@Test
	public void a_reachingTheKillTargetShowsTheSummaryAndFireStartsTheNextLevel() {
		Phone.startLevel();
		completeLevel();
		Phone.waitFor(() -> Phone.game.state == 3 && GameScreen2.summaryShown, 15000);
		int[] levelScores = (int[]) Phone.field(level(), "levelScores");
		// Each kill is worth 10 points and each second left is worth 5, so 12 kills (level 1's
		// target, as this asserts) with 15 s left give 120 + 75 = 195.
		assertEquals(12 * 10 + Phone.timeRemaining() * 5, levelScores[0]);
		assertEquals(levelScores[0], level().totalScore);

		// FIRE on the summary leads to the story screen (state 4), and a second FIRE puts the
		// level in play (state 2).
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 4, 2000);
		assertEquals(2, level().getLevel());
		assertEquals(20, Phone.field(level(), "killTarget"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 2, 2000);
		assertNotNull(level().backgroundImage);
	}

	@Test
	public void b_timeRunningOutShowsTheSummaryThenGameOverAndFireAsksToSubmit() {
		int total = level().totalScore;
		// With one second left the timer runs out almost at once, and the level ends in state 5
		// with the summary up.
		Phone.setField(level(), "timeRemaining", 1);
		Phone.waitFor(() -> Phone.game.state == 5 && GameScreen2.summaryShown, 10000);
		assertFalse("no ending story on a time-out", GameScreen2.storyPending);
		assertEquals(total, level().totalScore);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.showingSubmit, 2000);

		// # answers No to submitting online, which opens the Record Score form. Record then saves
		// the score and returns to the menu.
		Phone.press(Phone.POUND);
		Phone.form("Record Score");
		Phone.command("recordCommand");
		Phone.waitForMenu();
	}

	@Test
	public void c_aRecordThatReachedLevelTwoOpensTheLevelSelect() {
		// Because a saved record has reached level 2, starting from item 0 now opens a level menu
		// (state 1) instead of going straight into level 1.
		Phone.select(0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.inGame && Phone.game.state == 1, 10000);
		GameMenu levels = (GameMenu) Phone.field(level(), "levelMenu");
		assertArrayEquals(new String[] { "LEVEL 1", "LEVEL 2", "LEVEL 3" }, (String[]) Phone.field(levels, "labels"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.pause(500);
		// Two DOWNs land on LEVEL 3, and FIRE there leaves the game in the level menu.
		assertEquals("LEVEL 3 is locked", 1, Phone.game.state);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 4, 2000);
		assertEquals(2, level().getLevel());
	}

	@Test
	public void d_finishingLevelThreeTypesOutTheEndingStoryBeforeGameOver() {
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 2, 2000);
		completeLevel();
		Phone.waitFor(() -> Phone.game.state == 3 && GameScreen2.summaryShown, 15000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 4 && level().getLevel() == 3, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.state == 2, 2000);
		completeLevel();

		// Finishing level 3 goes to state 5 with storyPending set, and charIndex counts the story
		// characters typed so far. The next wait checks that the typing is still moving.
		Phone.waitFor(() -> Phone.game.state == 5 && level().charIndex > 5, 20000);
		assertTrue(GameScreen2.storyPending);
		int typed = level().charIndex;
		Phone.waitFor(() -> level().charIndex > typed, 2000);
		// FIRE while the story is typing ends it and clears storyPending. A second FIRE then
		// reaches the submit prompt.
		Phone.press(Phone.FIRE);
		assertFalse(GameScreen2.storyPending);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.game.showingSubmit, 2000);
	}
}
