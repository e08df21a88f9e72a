import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK's VservManager, which can't be had here.
 * It shows no ad: at start it hands straight on to the game, at the end
 * it lets the MIDlet go.
 */
public class VservManager {
	public static boolean startMainApp = false;
	private Hero_M1 midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = (Hero_M1) midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
