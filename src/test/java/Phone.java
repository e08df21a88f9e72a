import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet headless in this JVM and drives it with a player's keys. */
class Phone {
	/**
	 * Arrow and FIRE codes as the canvas receives them; STAR and POUND are the character codes of
	 * * and #.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
	static Hero_M1 midlet;
	static GameScreen game;

	/** Starts Hero and waits through the intro until the main menu is up. */
	static void start() {
		// The system class loader makes the MIDlet's classes the ones this JVM loaded, so the
		// static fields the tests read are the ones the game writes.
		Headless.main(new String[] { "--usesystemclassloader", "Hero_M1" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Hero_M1
				&& ((Hero_M1) MIDletBridge.getCurrentMIDlet()).gameView != null, 10000);
		midlet = (Hero_M1) MIDletBridge.getCurrentMIDlet();
		game = midlet.gameView;
		// Each call launches a new MIDlet, so each test class calls it once.
		waitFor(() -> game.menuActive, 15000);
	}

	/** Runs an action on the phone's event thread, as the phone delivers keys and commands, and waits for it. */
	static void onPhone(Runnable action) {
		// A one-element array, since a lambda cannot assign a local.
		boolean[] done = { false };
		Display.getDisplay(midlet).callSerially(() -> {
			action.run();
			done[0] = true;
		});
		// Returns only after the action has run, so the caller's checks see its effect.
		waitFor(() -> done[0], 10000);
	}

	static void press(int key) {
		onPhone(() -> {
			game.keyPressed(key);
			// Press and release in one serial call, so the game never sees the key held between
			// them.
			game.keyReleased(key);
		});
		// Gives the game loop time to act on the key.
		pause(150);
	}

	/** Chooses the command that Hero_M1 holds in this field on the current screen. */
	static void command(String name) {
		Displayable screen = current();
		// The screen is read before the call and passed as the one the command came from.
		onPhone(() -> midlet.commandAction((Command) field(midlet, name), screen));
	}

	/** Moves the menu selection down to the item. */
	static void select(int item) {
		// At most 8 presses: any of the 7 wrapping items is reached in fewer, and a missing item
		// ends the loop instead of spinning.
		for (int i = 0; i < 8 && game.menu.getSelected() != item; i++)
			press(DOWN);
	}

	/** Start from the menu, FIRE past the story: the level is in play. */
	static void startLevel() {
		select(0);
		press(FIRE);
		waitFor(() -> game.inGame && game.state == 4, 10000);
		press(FIRE);
		waitFor(() -> game.state == 2, 2000);
	}

	/** Holds a key down for a while. */
	static void hold(int key, long millis) {
		onPhone(() -> game.keyPressed(key));
		pause(millis);
		onPhone(() -> game.keyReleased(key));
		// A short gap so that a following press is seen as a new one.
		pause(30);
	}

	static HeroGunner hero() {
		return (HeroGunner) field(game.gameplay, "hero");
	}

	static int timeRemaining() {
		return (Integer) field(game.gameplay, "timeRemaining");
	}

	static int kills() {
		return (Integer) field(game.gameplay, "kills");
	}

	/** Steers the cross-hair onto an enemy with the arrow keys and FIREs until one is hit; gives the shots. */
	static int shootEnemy() {
		GameScreen2 level = game.gameplay;
		int kills = kills(), shots = 0;
		// At most 600 tries; the assertion below reports the failure.
		for (int i = 0; i < 600 && kills() == kills; i++) {
			// A dying enemy cannot be hit again, so the second one is aimed at.
			Enemy target = level.enemies[level.enemies[0].dying ? 1 : 0];
			// Offsets between a point 10 right and 20 down on the enemy and one 8, 8 into the aim.
			// Enemy at 50, 40 and aim at 30, 50 give dx 22 and dy 2, so RIGHT is held.
			int dx = target.posX + 10 - (level.aim.posX + 8), dy = target.posY + 20 - (level.aim.posY + 8);
			HeroGunner hero = hero();
			// No shooting while the hero is in state 1, which follows the last round until the
			// ammo is back, or while it is busy or has a frame waiting.
			if (hero.getState() == 1 || hero.busy || hero.frameDirty)
				pause(50);
			else if (target.collidesWith(level.aim, level.aim.image)) {
				// release FIRE right after the frame that shoots, so that one shot hits one enemy
				onPhone(() -> game.keyPressed(FIRE));
				// Waits for the frame that shows the shot before FIRE is released.
				waitFor(() -> hero.frameDirty || hero.busy || kills() != kills, 1000);
				onPhone(() -> game.keyReleased(FIRE));
				shots++;
			}
			else
				hold(Math.abs(dx) > 8 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 100);
		}
		assertTrue("no enemy hit", kills() > kills);
		return shots;
	}

	/**
	 * Starts level 1 from the menu, FIREs past the story, lets the time run out
	 * with the given kills, and FIREs past GAME OVER to "Submit your score".
	 */
	static void playToSubmitPrompt(int kills) {
		startLevel();
		GameScreen2 level = game.gameplay;
		setField(level, "kills", kills);
		// No time left ends the level at once, so the score is kills times 10; 3 kills give 30.
		setField(level, "timeRemaining", 0);
		waitFor(() -> game.state == 5 && GameScreen2.summaryShown, 10000);
		press(FIRE);
		waitFor(() -> game.showingSubmit, 2000);
	}

	/** Waits for the game's canvas to be back on the screen with the main menu. */
	static void waitForMenu() {
		waitFor(() -> current() == game && game.menuActive, 5000);
	}

	/** Waits for the form with this title to be on the screen. */
	static Form form(String title) {
		waitFor(() -> current() instanceof Form && title.equals(current().getTitle()), 5000);
		return (Form) current();
	}

	/** The labels of the commands that a screen offers. */
	static List<String> commands(Displayable screen) {
		try {
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			List<String> labels = new ArrayList<String>();
			// Copies the vector and reads the labels from the copy.
			for (Object command : new ArrayList<Object>((Vector<?>) getCommands.invoke(screen)))
				labels.add(((Command) command).getLabel());
			return labels;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends the game's requests to the scoreboard through a proxy at this port on this machine. */
	static void useScoreboardAt(int port) {
		// These properties hold for the whole JVM, so every later HTTP connection of the game goes
		// through this port until they are set again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; it is closed on return, so nothing listens
		// there until something binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Reads a private field of the game's own objects. */
	static Object field(Object owner, String name) {
		try {
			// Only fields declared in the owner's own class are found, not inherited ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts a private field of the game's own objects at the edge of a rule. */
	static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// An Integer value is unboxed into an int field; a value of the wrong type throws.
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is tested before the first pause, so one that already holds returns at
			// once, even with a zero timeout.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + millis + " ms");
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
