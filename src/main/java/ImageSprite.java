/*
 * Draws the image loaded from /zx1.png at the position fixed in the constructor; a load failure is
 * ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
	public Image image;

	public ImageSprite(int x, int y) {
		try
		{
			this.posX = x;
			this.posY = y;
			this.image = Image.createImage("/zx1.png");
					}
		catch(Exception ignored){
			}
	}
	
	final void draw(Graphics g) {
		g.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
	}
}
