/*
 * Counts down remaining once every 100 ms on its own thread and stops at zero; GameScreen treats
 * the end of that thread as the end of the intro. While at least half the count remains,
 * drawProgress shows the loading image with a growing bar, and after that it shows the title
 * image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro screen.
 * 
 * This class simulates the data loading and introduces the user to the game*/
public final class SplashScreen implements Runnable {
	private boolean animating;
	private int remaining, total;
	private Image titleImage, loadingImage;

	public SplashScreen(int time, String resName) {
		this.animating = true;
		this.remaining = time;
		this.total = time;
		try {
			this.titleImage = Image.createImage("/" + resName + ".png");
			this.loadingImage = Image.createImage("/loading.png");
		}
		catch (Exception e) {
			System.out.println(resName + " wrong");
		}
	}

	protected final void drawProgress(Graphics g) {
		if (this.remaining < this.total / 2) {
			g.drawImage(this.titleImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			g.drawImage(this.loadingImage, 88, 40, Graphics.TOP | Graphics.HCENTER);
			g.setColor(255, 0, 0);
			// Width is 4 times half the elapsed ticks, using integer division. With total 70,
			// after 20 ticks it is 40, and the bar tops out at 4*17 = 68 when remaining reaches
			// 35.
			g.fillRect(38, 196, 4 * ((this.total - this.remaining) / 2), 8);
			g.setColor(0, 0, 0);
			g.drawRect(37, 195, 102, 9);
		}
	}

	public final void release() {
		this.titleImage = null;
		this.loadingImage = null;
	}

	public final void run() {
		while (this.animating) 
		{
			try {
				if (this.remaining > 0) 
				{
					this.remaining--;
				}
				else 
				{
					this.animating = false;
				}
				Thread.sleep(100);
			}
			catch (Exception ignored) {}
		}
	}
}
