/*
 * Drives a level in play with the keys. Before each test, inPlay starts a level unless one is
 * already in play (state 2), so both tests work in either order on the one MIDlet launched in
 * launch. One test aims, shoots, reloads, takes a hit and watches the clock. The other checks that
 * # and * each freeze the countdown and let it resume.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Playing a level, pause and continue. */
public class PlayTest {
	@BeforeClass
	public static void launch() {
		Phone.start();
	}

	@Before
	public void inPlay() {
		if (!Phone.game.inGame || Phone.game.state != 2)
			Phone.startLevel();
	}

	@Test
	public void aimShootReloadTakeHitsAndCountDown() {
		GameScreen2 level = Phone.game.gameplay;
		HeroGunner hero = Phone.hero();
		int time = Phone.timeRemaining();
		int x = level.aim.posX, y = level.aim.posY;
		Phone.hold(Phone.LEFT, 250);
		assertTrue(level.aim.posX < x);
		Phone.hold(Phone.UP, 250);
		assertTrue(level.aim.posY < y);

		int shots = Phone.shootEnemy();
		assertEquals(1, Phone.kills());
		// Each shot costs one round from a full 20, so the ammo ends at 20 minus the shots that
		// shootEnemy reports.
		Phone.waitFor(() -> hero.ammo == 20 - shots, 1000);

		Phone.waitFor(() -> !hero.busy, 1000);
		// With one round left, one FIRE empties the gun. State 1 is the reload, after which the
		// ammo is back at 20 and the state at 0.
		hero.ammo = 1;
		Phone.hold(Phone.FIRE, 120);
		Phone.waitFor(() -> hero.getState() == 1, 2000);
		Phone.waitFor(() -> hero.ammo == 20 && hero.getState() == 0, 3000);

		int health = hero.getHealth();
		level.waveCount = 14;
		Phone.onPhone(() -> Phone.game.keyPressed(Phone.RIGHT));
		Phone.waitFor(() -> hero.getHealth() == health - 1, 20000);
		Phone.onPhone(() -> Phone.game.keyReleased(Phone.RIGHT));
		// This test has run for several seconds by now, so the countdown must have moved.
		assertTrue(Phone.timeRemaining() < time);
	}

	@Test
	public void poundPausesAndResumesStarOpensTheMenuAndContinueResumes() {
		GameScreen2 level = Phone.game.gameplay;
		Phone.press(Phone.POUND);
		int time = Phone.timeRemaining();
		// The time is read after # pauses the game, and 1.5 s must then pass with no change. The
		// second # must let it fall again within 3 s.
		Phone.pause(1500);
		assertEquals(time, Phone.timeRemaining());
		Phone.press(Phone.POUND);
		Phone.waitFor(() -> Phone.timeRemaining() < time, 3000);

		Phone.press(Phone.STAR);
		assertTrue(Phone.game.menuActive);
		// * opens the menu in mode 2 with Continue first. FIRE on Continue returns to the same
		// GameScreen2 with the clock running.
		assertEquals(2, Phone.game.menu.getMode());
		assertEquals("Continue", ((String[]) Phone.field(Phone.game.menu, "labels"))[0]);
		int paused = Phone.timeRemaining();
		Phone.pause(1500);
		assertEquals(paused, Phone.timeRemaining());
		Phone.press(Phone.FIRE);
		assertTrue(Phone.game.inGame);
		assertSame(level, Phone.game.gameplay);
		Phone.waitFor(() -> Phone.timeRemaining() < paused, 3000);

		Phone.press(Phone.STAR);
		assertTrue(Phone.game.menuActive);
		Phone.press(Phone.STAR);
		assertTrue("* on Continue resumes too", Phone.game.inGame);
		assertFalse(Phone.game.menuActive);
	}
}
