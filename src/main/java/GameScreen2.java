/*
 * Runs a three-level shooting game screen on a MIDP GameCanvas, where the player steers an aim and
 * fires at enemies that each run on their own thread. The short state field drives everything:
 * handleFire and the move methods change it on input, and paint draws the screen for that state.
 * During play, paint calls update, which moves the aim, counts time, checks hits and wave damage,
 * then calls updateState to end the level. After a level, drawSummary counts the score up over
 * several paints, and drawEnding types the closing story through drawStory.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds all game state for one session; unlockedLevel, summaryShown, storyPending and sfxEnabled
 * are static, so every instance shares them.
 */
public final class GameScreen2 {

	/**
	 * Typewriter layout for drawStory, set by initText: a 200 by 120 box at (20, 50), 10-pixel
	 * characters with 2-pixel gaps, and 16 pixels between line tops (lineHeight plus lineGap).
	 */
	private char[] messageChars;
	private int textWidth;
	private int textHeight;
	private int charWidth;
	private int lineHeight;
	private int lineGap;
	private int charGap;
	private int padding;

	/**
	 * Typing cursor: cursorX and cursorY are pixel positions, charIndex indexes messageChars, and
	 * lastSpace is the index of the most recent space in the current line, used to carry a split
	 * word to the next line.
	 */
	int textLeft;
	int textTop;
	int cursorX;
	int cursorY;
	int charIndex;
	int lastSpace;

	/**
	 * Finished story lines, each a StringBuffer; the line still being typed stays in line until it
	 * wraps.
	 */
	Vector lines;



	protected Image backgroundImage;
	protected Image wallImage; // wall
	protected Image carImage;
	protected Image levelImage;
	protected Image topImage;
	protected Image hintImage;

	
	protected Random random; // random generator for enemy selection
	protected boolean moving = false;
	protected boolean running = true;
	/**
	 * Screen state: 0 start, 1 level menu, 4 story, 2 play, 3 level-complete summary, 5 game over
	 * or final ending.
	 */
	private short state;
	protected boolean firing;

	Thread heroThread;
	private int killTarget;
	/**
	 * maxEnemies sizes the enemy array; centerX and centerY are half the canvas size; waveLimit is
	 * the count that costs the hero one point of damage in checkWave; spawnRange is the number of
	 * enemy kinds picked from (1 to 6).
	 */
	private int maxEnemies = 2, centerX, centerY, waveLimit, currentLevel;
	private int levelCount = 3, kills, spawnRange, moveDirection;
	/**
	 * health is the HUD bar width in pixels, recomputed by drawHud during play as twice the hero's
	 * health, so 40 fills the 41-pixel frame.
	 */
	int waveCount = 1, health = 40, moveStep;
	private int animTick = 0;
	/**
	 * timeRemaining is in seconds and drops once every 10 update calls via tickCounter; killTally
	 * and timeTally are what drawSummary still has to turn into score.
	 */
	private int timeRemaining, tickCounter = 10, killTally, timeTally;
	/**
	 * summaryPhase is the number of paints that skip the summary; paint lowers it by one per call
	 * until it reaches 0.
	 */
	private int killScore, timeScore, summaryPhase;
	public int totalScore;
	/**
	 * One score slot per level, summed into totalScore.
	 */
	private int[] levelScores;
	protected boolean levelActive, hitEnemy, waveDone;
	/**
	 * summaryShown gates fire in state 3, so fire only advances once the summary count-up has
	 * finished; storyPending tells the drawing code whether typed text is still due.
	 */
	public static boolean summaryShown = false, sfxEnabled = true;
	public static boolean storyPending = true;
	protected Image[] spriteFrames;
	/**
	 * Two slots (maxEnemies); after loadLevel every slot holds an Enemy, which drawEnemies,
	 * checkWave and checkHits rely on.
	 */
	protected Enemy[] enemies;
	protected ImageSprite aim;
	private HeroGunner hero;
	private GameCanvas canvas;
	private String message;
	private StringBuffer line;
	/**
	 * Highest level the menu lets the player pick; being static, it outlives this instance.
	 */
	public static int unlockedLevel = 0;
	private GameMenu levelMenu;
	int screenWidth = 176;
	int screenHeight = 208;

	/**
	 * Level 0 is treated as 1. Only level 1 is loaded here; for higher levels state stays 0 and
	 * the first fire opens the menu, which loads the chosen level.
	 */
	public GameScreen2(GameCanvas canvas, int level) {
		if (level == 0)
			level = 1;
		unlockedLevel = level;
		random = new Random();
		centerX = canvas.getWidth() / 2;
		centerY = canvas.getHeight() / 2;
		currentLevel = unlockedLevel;
		spawnRange = 6;
		this.canvas = canvas;
		try {
			System.out.println("gover here is ok");
			// topImage is the HUD strip drawn by drawHud; hintImage is drawn below each level's
			// story text. A load failure is only logged.
			topImage = Image.createImage("/m_top.png");
			System.out.println("mtop here is ok");
			System.out.println("tals here is ok");
			System.out.println("lvs here is ok");
			System.out.println("tbnus here is ok");
			System.out.println("sco here is ok");
			
			System.out.println("kills here is ok");
			hintImage = Image.createImage("/p.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The aim starts at the canvas centre.
		aim = new ImageSprite(centerX, centerY);
		aim.setAlive(true);
		enemies = new Enemy[maxEnemies];
		hero = new HeroGunner();
		levelScores = new int[levelCount];
		if (currentLevel == 1)
			loadLevel(currentLevel); // load level 1 by default;
	}

	// clearing the story text.

	private void clearText() {
		line = null;
		lines = null;
		messageChars = null;
		storyPending = false;
	}

	/**
	 * Moves the cursor to the top left of the text box (23, 53) with an empty line. It leaves
	 * lines alone, so callers create a new Vector themselves.
	 */
	private void initText() {
		textWidth = 200;
		textHeight = 120;
		charWidth = 10;
		lineHeight = 8;
		lineGap = 8;
		charGap = 2;
		padding = 3;
		textLeft = 20;
		textTop = 50;

		cursorX = textLeft + padding;
		cursorY = textTop + padding;
		charIndex = 0;
		line = null;
		line = new StringBuffer();
		messageChars = null;
		storyPending = true;

	}

	/**
	 * Sets up a level: clears old enemies, sets the kill target, the wave limit, full health of 40
	 * and 120 seconds, spawns fresh enemies and loads that level's images. Only level 1 allocates
	 * the three frames drawAnimation uses. It ends in state 0, so callers must set the next state
	 * afterwards, and it returns false with levelActive cleared if anything throws.
	 */
	private boolean loadLevel(int level) {
		// reset text
		initText();
		// update does nothing outside state 2, and every caller here runs in state 0, 1 or 3.
		update();
		// wipe the enemy array
		for (int u = 0; u < enemies.length; u++) {
			if (enemies[u] != null) {

				enemies[u] = null;
			}
		}

		try {
			switch (level) {
			case 1:
				message = "A preemptive neutralization drill has stirred up the members of the Kill4Thrills terrorist Unit! The Hero must take them down or else succumb to their anarchy! \n\n Use the joystick to set your aim and hit fire to shoot or use 2,4,5,6 and 8 on the number pad.";

				// Across levels the kill target rises (12, 20, 30) and the wave limit falls (15,
				// 10, 5), so later levels need more kills while attacks cost health faster.
				killTarget = 12;
				kills = 0;
				waveLimit = 15;
				health = 40;
				waveCount = 1;
				levelActive = true;
				timeRemaining = 120;
				currentLevel = 1;
				spawnEnemies(); // create 2 enemies at least to start with
				spriteFrames = new Image[3];
				try {
					backgroundImage = Image.createImage("/bg.png");
					wallImage = Image.createImage("/wall.png");
					carImage = Image.createImage("/car.png");
					for (int i = 0; i < spriteFrames.length; i++) {
						spriteFrames[i] = Image.createImage("/s" + i + ".png");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 2:
				message = "If you've reached this far, you're still alive! For how long, only time will tell, the terrorists have replenished their forces and are coming down heavily! A true Hero shall emerge\u2026.";
				killTarget = 20;
				kills = 0;
				waveLimit = 10;
				health = 40;
				waveCount = 1;
				levelActive = true;
				timeRemaining = 120;
				currentLevel = 2;
				spawnEnemies();// create 2 enemies at least to start with
				try {
					backgroundImage = Image.createImage("/bg2.png");
					wallImage = Image.createImage("/wall2.png");
					carImage = Image.createImage("/car2.png");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 3:
				message = "Congrats Hero! That\u2019s what the kids, the news journals, and the TV stations are calling you! You\u2019ve earned your title but will you be able to retain it? The enemy forces have come together for one last strike\u2026the last for whom is the question?";
				killTarget = 30;
				kills = 0;
				waveLimit = 5;
				health = 40;
				waveCount = 1;
				levelActive = true;
				timeRemaining = 120;
				currentLevel = 3;
				spawnEnemies();// create 2 enemies at least to start with
				try {
					backgroundImage = Image.createImage("/bg3.png");
					wallImage = Image.createImage("/wall3.png");
					carImage = Image.createImage("/car3.png");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}

			// The score tallies start empty and are filled only when the level ends.
			killTally = 0;
			timeTally = 0;
			killScore = 0;
			timeScore = 0;
			unlockedLevel = currentLevel;

			summaryPhase = 0;
			state = 0;
			try {
				System.out.println("lv:" + level);
				// Title image for the summary and ending screens, e.g. /level2.png for level 2.
				levelImage = Image.createImage("/level" + (level) + ".png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// drawStory reads the story as a char array; the String reference is dropped.
			messageChars = message.toCharArray();
			message = null;
			lines = null;
			lines = new Vector();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			levelActive = false;
			return false;
		}
	}

	/**
	 * update reads moveDirection as 1 right, 2 left, 3 down, 4 up. Horizontal moves also pass the
	 * aim's x to the hero.
	 */
	final void moveLeft() {
		hero.setState(3);
		// turn the hero toward the aim

		hero.updateDirection(aim.posX);

		moveDirection = 2;
		moving = true;
	}

	final void moveRight() {
		hero.setState(3);
		// turn the hero toward the aim

		hero.updateDirection(aim.posX);
		moveDirection = 1;
		moving = true;
	}

	/**
	 * In the menu state the same key moves the menu selection; the aim direction is still set, but
	 * update ignores it outside play.
	 */
	final void moveUp() {
		hero.setState(3);
		moveDirection = 4;
		moving = true;
		if (state == 1)
			levelMenu.moveUp();

	}

	final void moveDown() {
		hero.setState(3);
		moveDirection = 3;
		moving = true;
		if (state == 1)
			levelMenu.moveDown();

	}

	final void stopMoving() {
		hero.setState(0);
		moving = false;
	}

	/**
	 * Fire dispatches on state. From 0 it starts the hero thread and goes straight to the story if
	 * only level 1 is open, otherwise it opens the menu. From 4 it starts play, in play it sets
	 * firing, from 3 it loads the next level once the summary is done, and from 5 it skips to the
	 * game over screen.
	 */
	final void handleFire() {
		// switch based on state to determine action
		if (state == 0) {
			if (unlockedLevel == 1) {
				heroThread = new Thread(hero);
				heroThread.start();
				animTick = 3;
				state = 4;
			} else {
				levelMenu = new GameMenu(centerX * 2, centerY * 2, state);
				state = 1;
			}
			return;
		} else if (state == 3 && summaryShown) {
			// loadLevel leaves state at 0, so state 4 has to be set after it.
			currentLevel++;
			unloadImages();
			loadLevel(currentLevel);
			hero.reset();
			animTick = 3;
			state = 4;
			return;

		} else if (state == 4) {
			state = 2; // start play
			storyPending = false;
			return;
		} else if (state == 2) // currently in play mode
		{
			firing = true;
			return;

		} else if (state == 5) {
			storyPending = false;
			summaryShown = true;
			return;

		} else if (state == 1) {
			// only allow previously reached levels!!

			if (levelMenu.getSelected() <= (unlockedLevel - 1)) {
				// Menu indices are zero-based: with unlockedLevel 2, indices 0 and 1 load levels 1
				// and 2, and higher indices do nothing.
				loadLevel(levelMenu.getSelected() + 1);
				levelCount = 3;
				heroThread = new Thread(hero);
				heroThread.start();
				state = 4;
				// The menu is released once a level is chosen.
				levelMenu.unload();
				levelMenu = null;
				System.gc();
			}
			return;
		}

	}

	final void stopFiring() {
		firing = false;
		hero.setState(0);
	}

	/**
	 * One game step, called by paint after each play frame is drawn; it acts only while running
	 * and in state 2.
	 */
	private void update() {
		if (running) {

			if (state == 2) // only if the game is running
			{
				// count down the remaining time
				if (state != 5 && timeRemaining != -1) {
					// tickCounter starts at 10, so the first step takes a second off at once;
					// after that, one second goes every 10 steps.
					if (tickCounter == 10) {
						tickCounter = 0;
						timeRemaining--;
					}
					tickCounter++;
				}

				// While fire is held and the hero's state is not 1, every step tests for hits, so
				// holding fire kills at most one enemy per step.
				if (firing) {
					if (hero.getState() != 1) {
						hero.markDirty();
						hero.setState(3);

						checkHits();

					}

				}

				checkWave();

				if (moving) {
					if ((moveDirection == 1) || (moveDirection == 2)) {
						if (moveDirection == 2)
							moveStep = -8;
						if (moveDirection == 1)
							moveStep = 8;

						// The aim moves 8 pixels per step and stays strictly inside 0 to the
						// canvas width. With centerX 88, an aim at x 170 moving right would reach
						// 178 >= 176, so the step becomes 0.
						if (aim.posX + moveStep >= 2 * centerX
								|| aim.posX + moveStep <= 0)
							moveStep = 0;

						aim.posX += moveStep;
					} else {
						if (moveDirection == 4)
							moveStep = -8;
						if (moveDirection == 3)
							moveStep = 8;

						// Vertical travel stays strictly between y 14 and 145.
						if (aim.posY + moveStep >= 145
								|| aim.posY + moveStep <= 14)
							moveStep = 0;

						aim.posY += moveStep;
					}
				}
				updateState();
			}
		}
	}

	/**
	 * Draws the screen for the current state. The story (state 4) is drawn as fixed centred lines
	 * per level, not through drawStory. The play scene draws background, wall, animation, HUD,
	 * enemies, aim, car and hero, back to front, then advances the game with update, so game speed
	 * follows the paint rate.
	 */
	protected final void paint(Graphics g) {

		System.out.println("GamesTATE" + state);
		if (levelActive || state == 1) {
			if (state == 4)// paint story
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));

				switch (currentLevel) {
				case 1:
					g.drawString("A preemptive neutralization", screenWidth / 2,
							screenHeight / 2 - 95, Graphics.TOP | Graphics.HCENTER);
					g.drawString("drill has stirred up the", screenWidth / 2,
							screenHeight / 2 - 79, Graphics.TOP | Graphics.HCENTER);
					g.drawString("members of the Kill4Thrills", screenWidth / 2,
							screenHeight / 2 - 63, Graphics.TOP | Graphics.HCENTER);
					g.drawString("terrorist Unit!", screenWidth / 2,
							screenHeight / 2 - 47, Graphics.TOP | Graphics.HCENTER);
					g.drawString("The Hero must take them", screenWidth / 2,
							screenHeight / 2 - 31, Graphics.TOP | Graphics.HCENTER);
					g.drawString("down or else succumb to", screenWidth / 2,
							screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
					g.drawString("their anarchy!", screenWidth / 2,
							screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);

					g.drawString("Use the joystick to", screenWidth / 2,
							screenHeight / 2 + 17, Graphics.TOP | Graphics.HCENTER);
					g.drawString("set your aim and hit fire to",
							screenWidth / 2, screenHeight / 2 + 33,
							Graphics.TOP | Graphics.HCENTER);
					g.drawString("shoot or use 2,4,5,6 and 8",
							screenWidth / 2, screenHeight / 2 + 49,
							Graphics.TOP | Graphics.HCENTER);
					g.drawString("on the number pad.",
							screenWidth / 2, screenHeight / 2 + 65,
							Graphics.TOP | Graphics.HCENTER);
					g.drawImage(hintImage,screenWidth/2, screenHeight/2+85,Graphics.TOP | Graphics.HCENTER);
					break;
				case 2:

					g.drawString("If you've reached this far,", screenWidth / 2,
							screenHeight / 2 - 60, Graphics.TOP | Graphics.HCENTER);
					g.drawString("you're still alive!", screenWidth / 2,
							screenHeight / 2 - 44, Graphics.TOP | Graphics.HCENTER);
					g.drawString("For how long,", screenWidth / 2,
							screenHeight / 2 - 28, Graphics.TOP | Graphics.HCENTER);
					g.drawString("only time will tell,", screenWidth / 2,
							screenHeight / 2 - 12, Graphics.TOP | Graphics.HCENTER);
					g.drawString("the terrorists have", screenWidth / 2,
							screenHeight / 2 + 4, Graphics.TOP | Graphics.HCENTER);
					g.drawString("replenished their forces", screenWidth / 2,
							screenHeight / 2 + 20, Graphics.TOP | Graphics.HCENTER);
					g.drawString("and are coming down heavily!", screenWidth / 2,
							screenHeight / 2 + 36, Graphics.TOP | Graphics.HCENTER);
					g.drawString(" A true Hero shall emerge.", screenWidth / 2,
							screenHeight / 2 + 52, Graphics.TOP | Graphics.HCENTER);
					
					g.drawImage(hintImage,screenWidth/2, screenHeight/2+85,Graphics.TOP | Graphics.HCENTER);
					break;
				case 3:
					g.drawString("Congrats Hero! ", screenWidth / 2,
							screenHeight / 2 - 95, Graphics.TOP | Graphics.HCENTER);
					g.drawString("That's what the kids, ", screenWidth / 2,
							screenHeight / 2 - 79, Graphics.TOP | Graphics.HCENTER);
					g.drawString("he news journals, and the", screenWidth / 2,
							screenHeight / 2 - 63, Graphics.TOP | Graphics.HCENTER);
					g.drawString("TV stations are calling you!", screenWidth / 2,
							screenHeight / 2 - 47, Graphics.TOP | Graphics.HCENTER);
					g.drawString("You've earned your title",  screenWidth / 2,
							screenHeight / 2 - 31, Graphics.TOP | Graphics.HCENTER);
					g.drawString("but will you be able",  screenWidth / 2,
							screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
					g.drawString("to retain it?",  screenWidth / 2,
							screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
					g.drawString("The enemy forces have come",  screenWidth / 2,
							screenHeight / 2 + 17, Graphics.TOP | Graphics.HCENTER);
					g.drawString("together for one last strike",  screenWidth / 2,
							screenHeight / 2 + 33, Graphics.TOP | Graphics.HCENTER);
					g.drawString("he last for whom is",  screenWidth / 2,
							screenHeight / 2 + 49, Graphics.TOP | Graphics.HCENTER);
					g.drawString("the question?",  screenWidth / 2,
							screenHeight / 2 + 65, Graphics.TOP | Graphics.HCENTER);
					g.drawImage(hintImage,screenWidth/2, screenHeight/2+85,Graphics.TOP | Graphics.HCENTER);
					break;
				}

			} else if (state == 1) {
				System.out.println("drawChoice");
				drawMenu(g);
			} else {

				// Level images are null between levels, after updateState and unloadImages drop
				// them.
				if (backgroundImage != null && wallImage != null) {
					g.drawImage(backgroundImage, 0, 10,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(wallImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				if (currentLevel == 1 && state == 2)
					drawAnimation(g);
				drawHud(g);

				if (levelActive)
					drawEnemies(g);
				if (aim.alive)
					aim.draw(g);
				if (carImage != null)
					g.drawImage(carImage, centerX, 118, Graphics.TOP
							| Graphics.HCENTER);

				hero.paint(g);
				update();
			}
		}
		// After a level ends, each paint with summaryPhase above 0 lowers it instead of drawing.
		// Once it reaches 0, the summary is drawn on every paint while state is 3 or 5.
		if (summaryPhase == 0) {
			if (state == 3 || state == 5) {
				drawHud(g);
				
				drawSummary(g);
				return;
			}
		} else
			decrementSummary();
	}

	/**
	 * Paints enemies in three passes by kind (4 and 5, then 6 and 3, then 1 and 2), so later kinds
	 * appear over earlier ones. displaying starts at the array length and drops for each enemy
	 * drawn in the first two passes; once it reaches 0, the later passes draw nothing.
	 */
	private void drawEnemies(Graphics g) {
		int displaying = enemies.length;
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i].getKind() == 4 || enemies[i].getKind() == 5) {
				enemies[i].paint(g);
				displaying--;
			}
		for (int i = 0; i < enemies.length; i++) {
			if (displaying > 0)
				if (enemies[i].getKind() == 6 || enemies[i].getKind() == 3) {

					enemies[i].paint(g);
					displaying--;
				}
		}
		for (int i = 0; i < enemies.length; i++) {
			if (displaying > 0)

				if (enemies[i].getKind() == 1 || enemies[i].getKind() == 2)

					enemies[i].paint(g);
		}

	}


	/**
	 * Each attacking enemy adds 1 to waveCount while the hero is not ready. When the count reaches
	 * waveLimit, the hero takes 1 damage and counting restarts at 1: on level 1 (limit 15) that is
	 * 14 counts per point of damage, on level 3 (limit 5) only 4.
	 */
	private boolean checkWave() {
		waveDone = false;

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isAttacking()) {
				if (!hero.isReady())
					waveCount++; // only count when hero is not attacking!
			}

			if (waveCount == waveLimit) {
				hero.applyDamage(1); // the enemies gained the upper hand

				waveCount = 1; // start counting again

				waveDone = true;
				break;
			}
		}
		return waveDone;
	}

	/**
	 * Marks the first non-dying enemy whose image overlaps the aim's image as dying and counts the
	 * kill. The break allows one kill per call, and the dying test stops an enemy from being
	 * counted twice.
	 */
	private boolean checkHits() {
		hitEnemy = false;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].collidesWith(aim, aim.image)
					&& enemies[i].dying == false) {
				enemies[i].dying = true;
				kills++;
				hitEnemy = true;
				break;
			}

		}

		// check if enemy is hit
		return hitEnemy;
	}

	// spawn new enemies into empty or dead slots
	private void spawnEnemies() {

		// Only null or dead slots are filled, so a live enemy keeps its kind and thread.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null || !enemies[i].alive) {
				// select a unique random enemy kind and instantiate it
				int kind = 0;
				boolean findType = true;
				// Draws kinds 1 to spawnRange until one is not held by a live enemy; with 2 slots
				// and 6 kinds a free kind always exists, so the loop ends.
				while (findType) {
					kind = randomRange(spawnRange);
					if (!isTypeActive(kind)) {
						findType = false;
						break;
					}
				}// end while
				// A dead enemy is revived rather than replaced; either way it gets a new thread.
				if (enemies[i] == null)// create it!
					enemies[i] = new Enemy(kind, currentLevel);
				else {
					if (!enemies[i].alive)
						enemies[i].setAlive(true);
				}

				new Thread(enemies[i]).start();

			}

		}

	}

	/**
	 * Null and dead slots are ignored, so their kinds can be reused.
	 */
	private boolean isTypeActive(int kind) {
		boolean found = false;

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null && enemies[i].alive)
				if (kind == enemies[i].getKind()) {
					found = true;
					break;
				}
		}
		return found;
	}

	/**
	 * Returns 1 to maxRange: nextInt() % 6 lies in -5..5, the sign is dropped to give 0..5, then 1
	 * is added; e.g. -13 % 6 = -1 becomes 2.
	 */
	private int randomRange(int maxRange) {
		int randomValue = (random.nextInt() % maxRange);
		if (randomValue < 0)
			randomValue = -randomValue;
		return randomValue + 1;
	}

	/**
	 * Ends the level when play is over. A time-out (timeRemaining reaches -1) or zero health short
	 * of the kill target goes to state 5 with no time bonus. Reaching the kill target goes to
	 * state 3, or on the last level to state 5 with the closing story loaded, and leftover seconds
	 * become timeTally.
	 */
	private void updateState() {

		if (state == 2) {
			// check if the time is - yet the enemies haven't been beaten!
			if (timeRemaining == -1 && kills < killTarget) {// exceeded time
															// limit
				timeTally = 0;
				summaryPhase = 2;
				state = 5;
				unloadImages();

			} else if (health == 0 && kills < killTarget) {
				// health here is the value drawHud last set from the hero, not a fresh read from
				// the hero.
				timeTally = 0;
				summaryPhase = 2;
				state = 5;
				unloadImages();
			}

			else if (kills == killTarget) {
				// levelCount is 3, so this branch runs when level 3's target is met.
				if (currentLevel == levelCount) {
					message = "The city is safe! Tomorrow morning the school kids will be back on their buses, lovers will take to the parks, bakers will seduce hungry bellies and the city will stand tall. But the Hero won\u2019t rest as long as crime casts its shadows\u2026the Hero will be there!";
					
					lines = null;
					lines = new Vector();
					// initText sets storyPending to true, so drawEnding types this story before it
					// shows GAME OVER.
					initText();
					messageChars = message.toCharArray();

					message = null;
					levelActive = false;
					timeTally = timeRemaining; // accept the unused time as a
												// bonus
					killTally = kills;
				
					summaryPhase = 2;
					state = 5;
					// unload images
					unloadImages();
					unlockedLevel = levelCount;
				} else {
					timeTally = timeRemaining; // accept the unused time as
													// bonus
					killTally = kills;
				
					summaryPhase = 2;
					levelActive = false;
					summaryShown = false;
					summaryPhase = 2;
					state = 3; // level complete
					// remove first level images
					unloadImages();
					// Opens the next level in the menu.
					unlockedLevel = unlockedLevel + 1;
				}
			}

		}
		// Runs in the same step that entered state 5: kills become the summary's kill tally, and
		// the enemies and hero are switched off.
		if (state == 5) {
			killTally = kills;
			// switch off the enemies and the hero
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].setAlive(false);
			}
			hero.setActive(false);
			summaryShown = false;

		}
		// Keeps unlockedLevel at least as high as the level just played, then drops the level
		// images.
		if (state == 5 || state == 3)// try clearing memory
		{
			if (unlockedLevel < currentLevel)
				unlockedLevel = currentLevel;
			backgroundImage = null;
			wallImage = null;
			carImage = null;
			System.gc();
		}
	}

	/**
	 * Typewriter: each call appends one character of messageChars to line and redraws the box, so
	 * text appears one character per paint. Words are wrapped at the right edge by moving the part
	 * after the last space to the next line, and once the box is full only the last six lines are
	 * drawn, scrolled up. When no story is pending, it instead counts animTick down and at zero
	 * clears the text and sets state 2.
	 */
	private void drawStory(Graphics g) throws Exception {

		// types the story text one character per call
		String move = "";
		if (storyPending) {
			g.drawImage(levelImage, 88, 20, Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			// nextCharReady skips spaces and newlines at the left margin by advancing charIndex
			// until a character can be placed.
			while (!nextCharReady()) {
			}
			if (line.length() == 0 && messageChars[charIndex] == ' ')
				charIndex++;
			else {
				// lastSpace is the space's index in line, e.g. 5 for 'hello '.
				if (messageChars[charIndex] == ' ')
					lastSpace = line.length();
				if (messageChars[charIndex] == '\n')
					line.append(' ');
				else
					line.append(messageChars[charIndex]);

				// At 12 pixels per character from x 23, this fires on the 18th character of a line
				// (23 + 17 * 12 = 227 > 220).
				if (cursorX > textWidth + textLeft) {
					// A word cut part-way is carried over: for line 'hello wor' with lastSpace 5,
					// 'wor' moves to the new line, 'hello ' is kept, and the cursor is set past
					// the carried characters.
					if (messageChars[charIndex + 1] != ' ') {
						move = line.toString().substring(lastSpace + 1);
						line.delete(lastSpace + 1, line.length());
					}
					cursorX = textLeft + padding;
					// cursorY moves down 16 pixels per line from 53 until it reaches 149, where
					// 149 + 24 >= 170; after that it stays put and the text scrolls instead.
					if (!(cursorY + lineGap + (2 * lineHeight) >= textHeight
							+ textTop)) {
						cursorY += lineGap + lineHeight;
					}
					lines.addElement(line);
					line = null;
					line = new StringBuffer();
					if (!move.equals("")) {
						line.append(move);
						cursorX += line.length() * (charGap + charWidth);
					}

				}
				if (messageChars[charIndex] == '\n') {
					// Enter line
					cursorX = textLeft + padding;
					if (!(cursorY + lineGap + (2 * lineHeight) >= textHeight
							+ textTop))
						cursorY += lineGap + lineHeight;
					lines.addElement(line);
					line = null;
					line = new StringBuffer();
				}
				// While the cursor is above 146, all lines are drawn from the top at 53 + 16 * i.
				// At 149 at least six lines have been pushed, so the last six are drawn from 53 to
				// 133, one row above the cursor.
				if (cursorY + lineGap + (2 * lineHeight) < textHeight
						+ textTop) {
					g.setColor(0x00ff00);
					for (int i = 0; i < lines.size(); i++) {
						g.drawString(lines.elementAt(i).toString(),
								textLeft + padding, textTop + padding
										+ (i * (lineGap + lineHeight)),
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.setColor(0x00ff00);
					g.drawString(lines.elementAt(lines.size() - 6).toString(),
							textLeft + padding, cursorY - 6 * (lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
					g.drawString(lines.elementAt(lines.size() - 5).toString(),
							textLeft + padding, cursorY - 5 * (lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
					g.drawString(lines.elementAt(lines.size() - 4).toString(),
							textLeft + padding, cursorY - 4 * (lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
					g.drawString(lines.elementAt(lines.size() - 3).toString(),
							textLeft + padding, cursorY - 3 * (lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
					g.drawString(lines.elementAt(lines.size() - 2).toString(),
							textLeft + padding, cursorY - 2 * (lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
					g.drawString(lines.lastElement().toString(), textLeft
							+ padding, cursorY - lineHeight - lineGap,
							Graphics.TOP | Graphics.LEFT);
				}

				g.drawString(line.toString(), textLeft + padding, cursorY,
						Graphics.TOP | Graphics.LEFT);

				cursorX += charGap + charWidth;

				// The last character ends typing, and charIndex then stays on it.
				if (charIndex + 1 >= messageChars.length) {
					storyPending = false;
				} else {
					charIndex++;
				}

			}

		} else {

			// wait a few cycles before play starts
			if (animTick == 0) {
				clearText();
				state = 2;

			} else
				animTick--;

		}

		g
				.drawString("Press Fire/5 to Skip", 20, 185,
						Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Returns false only after skipping a space or newline at the left margin, so leading
	 * whitespace is never drawn; past the end of the text it returns true.
	 */
	private boolean nextCharReady() {
		if (charIndex >= messageChars.length) {
			return true;
		} else if (messageChars[charIndex] == '\n'
				|| messageChars[charIndex] == ' ') {
			if (cursorX == textLeft + padding) {
				charIndex++;
				return false;
			} else
				return true;
		} else
			return true;
	}

	/**
	 * Counts the score up one step per call: first 10 points per kill, then 5 per leftover second,
	 * then it stores the level score, sums all levels into totalScore and sets summaryShown so
	 * fire can advance. For 12 kills and 45 seconds left, that is 12 calls to reach 120, 45 more
	 * to reach 225, and a level score of 345.
	 */
	private void drawSummary(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(levelImage, 88, 20, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		if (killTally > 0) {
			killTally--;
			killScore += 10;
			

			g.drawString("KILLS", 15, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + kills, 120, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("SCORE", 15, 85, Graphics.TOP | Graphics.LEFT);

			g.drawString("Time Bonus", 15, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + formatTime(timeRemaining), 120, 105,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("SCORE", 15, 125, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + killScore, 120, 85, Graphics.TOP
					| Graphics.LEFT);
			

		} else if (timeTally > 0) {
			timeTally--;
			
			timeScore += 5;

			g.drawString("KILLS", 15, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + kills, 120, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("SCORE", 15, 85, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + killScore, 120, 85, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("Time Bonus", 15, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + formatTime(timeRemaining), 120, 105,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("SCORE", 15, 125, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + timeScore, 120, 125, Graphics.TOP
					| Graphics.LEFT);

		} else if (killTally == 0 && timeTally == 0) {
			// Assigned rather than added, so replaying a level overwrites its slot.
			levelScores[currentLevel - 1] = (killScore + timeScore);
			  totalScore = 0;
			for (int i = 0; i < levelScores.length; i++)
				totalScore += levelScores[i];

			g.drawString("LEVEL SCORE", 30, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + levelScores[currentLevel - 1], 70, 80,
					Graphics.TOP | Graphics.LEFT);

			g.drawString("TOTAL SCORE", 30, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + totalScore, 70, 120, Graphics.TOP
					| Graphics.LEFT);

			
			
			
			g.drawString("Press FireKey", 30, 170, Graphics.TOP
					| Graphics.LEFT);

			// In state 5 the ending screen is painted over the summary.
			if (state == 5) {
				drawEnding(g);

			}
			if (state == 3) {
				g.drawString("to Next Level", 30, 185, Graphics.TOP
						| Graphics.LEFT);

			}

			summaryShown = true;

		}
	}

	/**
	 * Types the pending story, if there is one, on a black screen; otherwise it shows GAME OVER
	 * with the total score. Fire in state 5 clears storyPending, which jumps straight to the GAME
	 * OVER screen.
	 */
	private void drawEnding(Graphics g) {
		// if no story left, draw the game over text and stop
		if (storyPending) {

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// draw the text and return
			try {
				drawStory(g);// draw the story!
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
		
			
			g.drawString("GAME OVER",55, 55, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("YOUR SCORE", 55, 165, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(""+totalScore,55, 185, Graphics.TOP
					| Graphics.LEFT);
			summaryShown = true;
			
			message =null;
			
			
		}

	}

	/**
	 * Uses the same test as handleFire: indices above unlockedLevel - 1 are shown as locked.
	 */
	private void drawMenu(Graphics g) {
		System.out.println("DrawMenu "  + levelMenu.getSelected());
		g.setColor(0);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		levelMenu.paint(g);
		// mark levels not yet reached as locked
		if (levelMenu.getSelected() > (unlockedLevel - 1)) {

			g.drawString("Level Locked", 64, 155, Graphics.TOP
					| Graphics.LEFT);
		}

	}

	/**
	 * Draws the kill count, the time as m:ss and a health bar whose width is the health field.
	 */
	private void drawHud(Graphics g) { 
	
		
			g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x333333);
		
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
		
		
				g.drawString("Kills: " + kills, 8, 2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Time:" + formatTime(timeRemaining),  129,
						2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Health:",  50, 2,
						Graphics.TOP | Graphics.LEFT);
				g.drawRect( 81, 3, 41,8);	
				g.setColor(0xff3300);
				// health is refreshed from the hero only during play; in other states the bar
				// keeps its last width.
				if (state == 2)
					health = 2 * hero.getHealth();
				g.fillRect( 82, 4, health, 7);		
				g.setColor(0xffffff);
			}
	

	/**
	 * Shows each of three frames for four paints: animTick 0 to 3 gives frame 0, 4 to 7 frame 1, 8
	 * to 11 frame 2, and 12 wraps back to 0. animTick is also used as the story countdown.
	 */
	private void drawAnimation(Graphics g) {
			if (animTick / 4 > 2)
				animTick = 0;
			g.drawImage(spriteFrames[(animTick / 4) % 3],76, 4, Graphics.TOP | Graphics.LEFT);
			animTick++;
	}

	final short getState() {
		return state;
	}

	/**
	 * After this call aim, hero and enemies are null, so paint and the input methods must not run
	 * again on this instance.
	 */
	final void releaseResources() {
		// stop and release the aim, the hero and the enemies
		aim.setAlive(false);
		aim = null;
		hero.setActive(false);
		hero = null;
		if (enemies.length > 0) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != null)
					enemies[i].setAlive(false);
				enemies[i] = null;
			}
		}

		System.gc();
	}

	/**
	 * running is cleared first so update stops stepping the game.
	 */
	public final void shutdown() {
		running = false;

	
		releaseResources();

	}

	/**
	 * Negative seconds show as 0:00; 125 gives 2:05.
	 */
	private static String formatTime(int sec) {
		// formats seconds as m:ss
		if (sec < 0)
			sec = 0;
		String listing = null, seconds = null;
		int minutes = sec / 60;
		listing = "" + minutes;
		sec %= 60;// remaining seconds
		seconds = (sec < 10) ? "0" + sec : "" + sec;
		return listing + ":" + seconds;
	}

	private void decrementSummary() {
		summaryPhase--;
	}

	public final int getLevel() {
		return currentLevel;
	}

	/**
	 * Picks images by unlockedLevel, not currentLevel; level 1's frames need spriteFrames, which
	 * only loadLevel(1) allocates.
	 */
	final void reloadImages() {
		try {
			switch (unlockedLevel) {
			case 1:
				backgroundImage = Image.createImage("/bg.png");
				wallImage = Image.createImage("/wall.png");
				carImage = Image.createImage("/car.png");
				for (int i = 0; i < spriteFrames.length; i++) {
					spriteFrames[i] = Image.createImage("/s" + i + ".png");
				}

				
				break;

			case 2:
				backgroundImage = Image.createImage("/bg2.png");
				wallImage = Image.createImage("/wall2.png");
				carImage = Image.createImage("/car2.png");

				
				break;
			case 3:
				backgroundImage = Image.createImage("/bg3.png");
				wallImage = Image.createImage("/wall3.png");
				carImage = Image.createImage("/car3.png");

			

			default:

				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// releases the level images
	final void unloadImages() {

		// Animation frames are dropped only while unlockedLevel is 1, the only level whose play
		// draws them.
		backgroundImage = null;
		wallImage = null;
		carImage = null;

		if (unlockedLevel == 1)
			for (int i = 0; i < spriteFrames.length; i++) {
				spriteFrames[i] = null;
			}
		System.gc();
	}

}
