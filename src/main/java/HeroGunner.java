/*
 * Animates the player's gunner on its own thread. run polls the flags every 100 ms, swaps the
 * idle, aim, fire and reload images, and spends ammo. paint, called from the drawing side, renders
 * whatever frames the fields hold plus an ammo counter. Callers steer it with setState, with
 * updateDirection for the zone, and with markDirty to request one shot, which run plays as two
 * fire frames. Reaching zero ammo while active forces state 1, whose reload sequence refills ammo
 * to 20 and returns to state 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*////***Hero Object Class***
This class handles all the requirement for posture
which include drawing the hero and setting state*/
public final class HeroGunner extends Sprite implements Runnable {
	Image[] leftFireFrames, midFireFrames, rightFireFrames,
	reloadFrames, aimFrames, currentFrames;
	Image idleImage, frame, bulletIcon, currentFrame;
	/**
	 * zone is 0, 1 or 2 as set by updateDirection; health and ammo start at 20 through reset.
	 */
	int state = /*STANDING*/0, zone = /*MIDDLE*/1, drawX, drawY, health, flashTimer, ammo;
	/**
	 * busy is true while a fire or reload sequence plays, and paint draws frame only then;
	 * frameDirty is the pending-shot request consumed by run.
	 */
	boolean busy = false,  flashing = false, active = true,  frameDirty = false;

	public HeroGunner() {
		try {
			this.leftFireFrames= new Image[2];
			this.leftFireFrames[0] = Image.createImage("/lh0.png");
			System.out.println("fire1[0] here is ok");
			this.leftFireFrames[1] = Image.createImage("/lh1.png");
			System.out.println("fire1[1] here is ok");
			this.midFireFrames = new Image[2];
			this.midFireFrames[0] = Image.createImage("/mh0.png");
			System.out.println("fire2[0] here is ok");
			this.midFireFrames[1] = Image.createImage("/mh1.png");
			System.out.println("fire2[1] here is ok");
			this.rightFireFrames = new Image[2];
			this.rightFireFrames[0] = Image.createImage("/rh0.png");
			System.out.println("fire3[0] here is ok");
			this.rightFireFrames[1] = Image.createImage("/rh1.png");
			System.out.println("fire[1] here is ok");			
			// Three reload frames at 400 ms each make a reload take about 1.2 seconds.
			this.reloadFrames = new Image[/*RELOADSEQLEN*/3];
			this.reloadFrames[0] = Image.createImage("/goodman4.png");
			System.out.println("reload[0] here is ok");
			this.reloadFrames[1] = Image.createImage("/goodman5.png");
			System.out.println("reload[1] here is ok");
			this.reloadFrames[2] = Image.createImage("/goodman4.png");
			System.out.println("reload[2] here is ok");
			this.aimFrames = new Image[/*AIMSEQLEN*/3];
			this.aimFrames[0] = Image.createImage("/goodman0.png");
			System.out.println("herop[0] here is ok");
			this.aimFrames[1] = Image.createImage("/goodman1.png");
			System.out.println("herop[1] here is ok");
			this.aimFrames[2] = Image.createImage("/goodman2.png");
			System.out.println("herop[2] here is ok");
			this.idleImage = Image.createImage("/goodman3.png");
			this.currentFrame = this.idleImage;
			System.out.println("hide here is ok");
			System.out.println("bshot here is ok");
			this.bulletIcon = Image.createImage("/ball.png");
			System.out.println("bullet here is ok");
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		// Runs even if an image failed to load, so the counters are always initialised.
		this.reset();
	}

	final void reset() {
		this.health = 20;
		this.ammo = 20;
	}

	final void setState(int state) {
		// State 1 cannot be overwritten from outside; only reload sets it back to 0.
		if (this.state != /*RELOADING*/1) {
			this.state = state;
		}
	}

	final void markDirty() {
		this.frameDirty = true;
	}

	/**
	 * Below 65 is zone 0, 65 to 105 is zone 1 and above 105 is zone 2; for example 100 gives 1 and
	 * 110 gives 2.
	 */
	final int updateDirection(int aimX) {
		if (aimX >= 65 && aimX <= 105) {
			this.zone = /*MIDDLE*/1;
		}
		if (aimX < 65) {
			this.zone = /*INLEFT*/0;
		}
		if (aimX > 105) {
			this.zone = /*INRIGHT*/2;
		}
		return this.zone;
	}

	private void chooseFrames() {
		if (!this.busy) {
			this.currentFrames = new Image[/*FIRESEQLEN*/2];
			this.busy = true;
			switch (this.zone) {
				case /*INLEFT*/0: {
					this.currentFrames = this.leftFireFrames;
					this.drawX = 55;
					this.drawY = 120;
					break;
				}
				case /*MIDDLE*/1: {
					this.currentFrames = this.midFireFrames;
					this.drawX = 96;
					this.drawY = 112;
					break;
				}
				case /*INRIGHT*/2: {
					this.drawX = 128;
					this.drawY = 115;
					this.currentFrames = this.rightFireFrames;
				}
			}
			// With no ammo the draw position is set but no frames play. Otherwise each frame holds
			// for 100 ms on the run thread, so a shot takes about 200 ms.
			if (this.ammo != 0) {
				this.ammo--;
				for (int i = 0; i < this.currentFrames.length; ++i) {
					this.frame = this.currentFrames[i];
					try {
						Thread.sleep(100);
					} 
					catch (Exception exception) {
					}
				}
			}
			this.busy = false;
		}
	}

	final boolean isReady() {
		if (this.state == /*STANDING*/0 || this.state == /*RELOADING*/1) {
			return true;
		}
		return false;
	}

	private void reload() {
		this.busy = true;
		for (int i = 0; i < this.reloadFrames.length; ++i) {
			this.frame = this.reloadFrames[i];
			try {
				Thread.sleep(400);
			} 
			catch (Exception exception) {
			}
		}
		this.ammo = 20;
		this.state = /*STANDING*/0;
		this.busy = false;
	}

	final void paint(Graphics graphics) {
		// While reloading, the base image is hidden and the reload frame at (25, 105) takes its
		// place.
		if (this.state != /*RELOADING*/1) {
			graphics.drawImage(this.currentFrame, 40, 110, Graphics.TOP | Graphics.LEFT);
		}
		if (this.busy) 
		{
			if (this.state == /*RELOADING*/1) {
				graphics.drawImage(this.frame, 25, 105, Graphics.TOP | Graphics.LEFT);
			} 
			else 
			{
				graphics.drawImage(this.frame, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setColor(0xFF9933);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Single digits start at x = 145 and two digits at x = 137, so the number stays beside the
		// "X" at 155.
		if (this.ammo < 10) {
			graphics.drawString("" + this.ammo, 145,187, Graphics.TOP | Graphics.LEFT);
		} 
		else 
		{
			graphics.drawString("" + this.ammo, 137,187, Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString("X", 155,187, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.bulletIcon, 165,185, Graphics.TOP | Graphics.LEFT);
	}

	public final void run() {
		while (this.alive) {
			// Only when active, so setActive(false) leaves ammo at zero without reloading.
			if (this.ammo == 0 && this.active) {
				this.state = 1;//RELOADING;
			}
			if (this.frameDirty) {
				switch (this.zone) {
					case 0: {
						this.currentFrame = this.aimFrames[0];
						break;
					}
					case 1: {
						this.currentFrame = this.aimFrames[1];
						break;
					}
					case 2: {
						this.currentFrame = this.aimFrames[2];
					}
				}
				// The aim pose is set before the shot plays, so it shows under the fire frame; the
				// request is cleared only after the shot finishes.
				this.chooseFrames();
				this.frameDirty = false;
			}
			if (this.state == 0) {
				this.currentFrame = this.idleImage;
			} 
			else if (this.state == 1) {
				// Blocks this loop for the whole reload sequence before state returns to 0.
				this.reload();
			} 
			else if (this.state == 3) {
				switch (this.zone) {
					case 0: {
						this.currentFrame = this.aimFrames[0];
						break;
					}
					case 1: {
						this.currentFrame = this.aimFrames[1];
						break;
					}
					case 2: {
						this.currentFrame = this.aimFrames[2];
					}
				}
			} 
			if (this.flashing) {
				// applyDamage sets the timer to 3, so the flash lasts three passes, about 300 ms.
				if (--this.flashTimer == 0) {
					this.flashing = false;
				}
			}
			try {
				Thread.sleep(100);
			} 
			catch (Exception ignored) {
			}
		}
	}

	public final int getHealth() {
		return this.health;
	}

	public final int getState() {
		return this.state;
	}

	final void setActive(boolean active) {
		this.active = active;
	}

	public final void applyDamage(int damage) {
		// Health is reduced with no lower bound, and each hit restarts the flash.
		this.health -= damage;
		this.flashing = true;
		this.flashTimer = 3;
	}

}
