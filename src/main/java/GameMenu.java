/*
 * Shows a vertical list of labelled buttons over a background image, with a cursor that wraps at
 * both ends. The three button images are loaded when the menu is built, and paint loads them again
 * after unload has dropped them. The two-argument constructor builds the main list. The
 * three-argument one builds a three-entry level list when mode is 0, and otherwise a list that
 * starts with "Continue". Callers read the cursor through getSelected and can rewrite a label in
 * place through setLabel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
	/**
	 * Set to true only after all three images have loaded, and cleared by unload, so the next
	 * paint tries the load again.
	 */
	public boolean loaded = false;
	private String[] labels;
	private int selected = 0;
	/**
	 * Stays 1 for the two-argument constructor; GameScreen treats mode 2 as the menu opened from a
	 * running game.
	 */
	private int mode= 1;
	public int itemCount;
	private Image bgImage, selectedImage, itemImage;

	public GameMenu() {
		this.loadImages();
	}

	public GameMenu(int width, int height) {
		this();
		// The sound label matches the shared flag only at construction; later toggles rewrite it
		// through setLabel.
		labels = new String[] { "Start", "Instructions", GameScreen2.sfxEnabled ? "Sound(On)" : "Sound(Off)","Top Score", "Scorecard", "Brightplay", "Exit" };
		this.itemCount = labels.length;
	}

	public GameMenu(int width, int height, int mode) {
		this();
		this.mode= mode;
		if (mode == /*LEVELMODE*/0) {
			this.labels = (new String[] { "LEVEL 1", "LEVEL 2", "LEVEL 3" });
		}
		else {
			this.labels = (new String[] { "Continue", "Instructions", GameScreen2.sfxEnabled ? "Sound(On)" : "Sound(Off)","Top Score", "Scorecard", "Brightplay", "Exit" });
		}
		this.itemCount = labels.length;
	}

	public final void unload() {
		this.bgImage = null;this.selectedImage = null;this.itemImage = null;
		this.loaded = false;
		System.gc();
	}

	private void loadImages() {
		try {
			System.out.println("gamemenu loading img");
			this.bgImage = Image.createImage("/btns_bg.png");
			this.selectedImage = Image.createImage("/btns_O.png");
			this.itemImage = Image.createImage("/btns.png");
			this.loaded = true;
		} 
		catch (Exception error) {
			error.printStackTrace();
		}
	}

	public final void paint(Graphics graphics) {
		if (!this.loaded) {
			this.loadImages();
		}
		graphics.setColor(0x666666);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Rows sit 22 pixels apart from y = 42: item 0 at 22*1+20 = 42, and item 6 at 22*7+20 =
		// 174.
		for (int i = 0; i < this.itemCount; i++) 
		{
			if (i == this.selected) 
			{
				// The selected row uses the highlight image and white text, then grey is restored
				// for the rows that follow.
				graphics.setColor(0xFFFFFF);
				graphics.drawImage(this.selectedImage,65, 22 * (i + 1) + 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.labels[i],80, 22 * (i + 1) + 20, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0x666666);
			} 
			else 
			{
				graphics.drawImage(this.itemImage, 65, 22 * (i + 1) + 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.labels[i], 80, 22 * (i + 1) + 20, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void moveUp() {
		if (this.selected > 0) {
			this.selected--;
		}
		else {
			// Moving up from the first entry wraps to the last; with 7 items, selected goes from 0
			// to 6.
			this.selected = this.itemCount - 1;
		}
	}

	public final void moveDown() {
		if (this.selected < this.itemCount - 1) {
			this.selected++;
		}
		else {
			this.selected = 0;
		}
	}

	public final int getSelected() {
		return this.selected;
	}

	public final void setLabel(int index, String label) {
		// The index must be within the label array or an ArrayIndexOutOfBoundsException is thrown.
		this.labels[index] = label;
	}

	public final int getMode() {
		return this.mode;
	}
}
