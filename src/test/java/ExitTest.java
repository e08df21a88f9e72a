/*
 * UP then FIRE from the main menu must stop the game loop, clear the MIDlet's game view and,
 * within five seconds, make the emulator stop reporting this MIDlet as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit stops the game and destroys the MIDlet. */
public class ExitTest {
	@Test
	public void exitStopsTheGameViewAndDestroysTheMidlet() {
		Phone.start();
		GameScreen game = Phone.game;
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertFalse(game.running);
		assertNull(Phone.midlet.gameView);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
	}
}
