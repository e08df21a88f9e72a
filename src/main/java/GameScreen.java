/*
 * Runs the whole game as a canvas whose flags choose what paint shows: the splash progress while
 * its thread runs, a "Loading" page, the menu, or the gameplay delegate. Information pages and a
 * score-submit prompt are drawn over that. The run loop repaints, switches from intro to menu once
 * the splash thread ends, and starts a game on its own thread when loadingScreen is set. Key
 * events become menu moves, gameplay moves and a fire action whose effect depends on the flags and
 * the selected menu entry. The flags are written by the key-event handlers and read by the run
 * thread.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;

/**
 * Main game screen: intro, menu, info pages and the game itself,
 * driven by a repaint loop.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	
	/**
	 * Read once when the canvas is built; the layout below mixes these with fixed 176x208
	 * coordinates.
	 */
	int screenWidth = this.getWidth(), screenHeight = this.getHeight();
	Thread loaderThread;
	/**
	 * paint checks introPlaying, loadingScreen, menuActive and inGame in that order; paused marks
	 * an information page held over the menu, and showingSubmit marks the end-of-game prompt.
	 */
	boolean running = true, introPlaying = true, menuActive = false,
	inGame = false, loadingScreen = false, paused = false, showingSubmit;
	/**
	 * Copied from gameplay.getState() on each run-loop pass; 2 shortens the sleep and 5 sends fire
	 * to the end-of-game branch.
	 */
	public short state;
	public Hero_M1 midlet;
	SplashScreen splash;
	GameMenu menu;
	GameScreen2 gameplay = null;
	/**
	 * Static, so it persists across GameScreen instances; it only ever grows, raised to
	 * GameScreen2.unlockedLevel when fire is pressed in game.
	 */
	static int bestLevel = 0;
	int level, totalScore;
	static Hashtable configHashTable;
	public GameScreen(Hero_M1 midlet) {
		super(false);
		try {
			// The result is discarded and any failure is ignored.
			Image.createImage("/loading.png");
		}
		catch (Exception ignored) {}
		this.midlet = midlet;
		level = midlet.bestLevel;
		this.splash = null;
		this.splash = new SplashScreen(70, "intro");
		menu = new GameMenu(screenWidth, screenHeight);
		// The splash counts down on this thread; run watches isAlive to end the intro.
		loaderThread = new Thread(splash);
		loaderThread.start();
	}

	public final void paint(Graphics graphics) {
		if (this.introPlaying) 
		{
			System.out.println("b_Intro here");
			this.splash.drawProgress(graphics);
		}
		else if (this.loadingScreen) 
		{
			System.out.println("b_Load here");
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0x333333);
			graphics.drawString("Loading", 88, 192, Graphics.TOP | Graphics.HCENTER);
			System.out.println("here -------- right");
		}
		else if (menuActive && !loadingScreen) 
		{
			menu.paint(graphics);
		}
		else if (this.inGame) 
		{
			this.gameplay.paint(graphics);
		}
		// Information pages draw only while paused, over a black fill, chosen by entry: 1
		// instructions, 3 top scores, 4 scorecard notice, 5 about page. Entries 0, 2 and 6 draw
		// nothing here.
		if (menu.getSelected() > 0) 
		{
			if(paused)
			try {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, 176, 208);
				switch(menu.getSelected())
				{
				case 1:
					graphics.setColor(255, 0, 0);
					graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					graphics.drawString("Instructions", 88, 25, Graphics.TOP | Graphics.HCENTER);
					graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					graphics.setColor(255, 255, 255);
					graphics.drawString("Joystick/", screenWidth / 2, screenHeight / 2 - 36, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Left-Right -Up-Down", screenWidth / 2, screenHeight / 2 - 18, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("keys: Surveillance", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("or locking on target", screenWidth / 2, screenHeight / 2 + 18, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Fire/5: To shoot", screenWidth / 2, screenHeight / 2 + 36, Graphics.TOP | Graphics.HCENTER);
					break;                    
				case 3:
					//****TOP SCORES**********************************
					drawTopScores(graphics);
					break;          
				case 4:
					graphics.setColor(255, 0, 0);
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					graphics.drawString("Global Scorecard", screenWidth / 2, 25, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(255, 255, 255);
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					graphics.drawString("Retrieval of Global", screenWidth / 2, screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Scorecard will depend", screenWidth / 2, screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("on carrier networks", screenWidth / 2, screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("and handset compatibility", screenWidth / 2, screenHeight / 2 + 25, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Back", screenWidth - 8, screenHeight - 25, Graphics.TOP | Graphics.RIGHT);
					graphics.drawString("Continue", 8, screenHeight - 25,  Graphics.TOP | Graphics.LEFT);
					break;
				case 5:
					graphics.setColor(255, 0, 0);
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					graphics.drawString("About Brightplay", screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(255, 255, 255);
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					graphics.drawString("Did you know that Fugu", screenWidth / 2, screenHeight / 2 - 50, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("is a fatal delicacy?", screenWidth / 2, screenHeight / 2 - 35, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Now experience the same", screenWidth / 2, screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("heart pounding but yet", screenWidth / 2, screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("deliciously prepared", screenWidth / 2, screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("menu of games @", screenWidth / 2, screenHeight / 2 + 25, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("www.brightplay.example.", screenWidth / 2, screenHeight / 2 + 40, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("What r u waiting for?", screenWidth / 2, screenHeight / 2 + 55, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Get Hooked!", screenWidth / 2, screenHeight / 2 + 70, Graphics.TOP | Graphics.HCENTER);
					break;
				}
			} 
			catch (Exception ignored) {}
		}
		// Painted last so it covers every other layer; the Yes label is bottom-left and No is
		// bottom-right.
		if (this.showingSubmit) 
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setColor(255, 255, 255);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.drawString("Submit your score to", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("compete with gamers ", screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("all round the globe.", screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("(This feature will", screenWidth / 2, 105, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("depend on carrier ", screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("networks and handset ", screenWidth / 2, 135, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("compatibility.)", screenWidth / 2, 150, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Yes", 11, 180, Graphics.TOP | Graphics.LEFT); 
			graphics.drawString("No", screenWidth - 11, 180, Graphics.TOP | Graphics.RIGHT);
		}
	}

	@Override
	protected final synchronized void keyPressed(int keyCode) {
		// Works on game actions; the FIRE case has no break but is the last case.
		switch (this.getGameAction(keyCode)) {
			case UP: 
			case KEY_NUM2: {this.pressUp(); break;}
			
			case LEFT: case KEY_NUM4: {this.pressLeft(); break;}
			case RIGHT: case KEY_NUM6: {this.pressRight(); break;}
			
			case DOWN: case KEY_NUM8: {
				this.pressDown();break;
			}
			case FIRE: case KEY_NUM5: {this.pressFire(); }
		}
		// Keycode -21, 21 or star: on the menu, entry 4 opens scores through the midlet and any
		// other entry acts as fire. In game it leaves to a mode-2 menu, dropping the gameplay
		// images but keeping the gameplay object so it can be resumed.
		if ((keyCode == -21 || keyCode == KEY_STAR || keyCode == 21)) 
		{
			if (menuActive) {
				if(menu.getSelected() == 4)
				{
					midlet.showScores(this);
				}
				else
				{
					this.pressFire();
				}
			}
			else if (inGame) {
				inGame = false;
				menuActive = true;
				gameplay.unloadImages(); System.gc();
				menu = null;
				menu = new GameMenu(screenWidth, screenHeight, 2);
			}
		}
		// Keycode -22, 22 or pound: toggles inGame when a game exists and the menu is hidden. On
		// menu entry 4 it acts as fire, which toggles the page. On the submit prompt it sends the
		// score with false and drops the gameplay.
		if ((keyCode == -22 || keyCode == KEY_POUND || keyCode == 22)) {
			if (gameplay != null && !menuActive) {
				inGame = !inGame;
			}
			if (menuActive && menu.getSelected() == 4 )
			{
				pressFire();
			}
			if (showingSubmit) {
				midlet.showRecordForm(totalScore, false);
				gameplay = null;
			}
		}
	}

	@Override
	protected final synchronized void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case UP: 
			case KEY_NUM2: {
				this.releaseUp();
				return;
			}
			case LEFT: case KEY_NUM4: {
				this.releaseLeft();
				return;
			}
			case RIGHT: case KEY_NUM6: {
				this.releaseRight();
				return;
			}
			case DOWN: case KEY_NUM8: {
				this.releaseDown();
				return;
			}
			case FIRE: case KEY_NUM5: {
				this.releaseFire();
				return;
			}
			default: {
				// While the submit prompt is up, releasing a key of the first group passes true
				// and a key of the second group passes false.
				if ((keyCode == -21 || keyCode == KEY_STAR || keyCode == 21) && showingSubmit) {
					midlet.showRecordForm(totalScore, true);
					gameplay = null;
				}
				if ((keyCode == -22 || keyCode == KEY_POUND || keyCode == 22) && showingSubmit) {
					midlet.showRecordForm(totalScore, false);
					gameplay = null;
				}break;
			}
			
		}
		
	}

	/**
	 * Each release handler acts only in game; every direction key stops movement and fire stops
	 * firing.
	 */
	private void releaseUp() {
		if (this.inGame) 
		{
			this.gameplay.stopMoving();
		}
	}

	private void releaseDown() {
		if (this.inGame) 
		{
			this.gameplay.stopMoving();
		}
	}

	private void releaseLeft() {
		if (this.inGame) 
		{
			this.gameplay.stopMoving();
		}
	}

	private void releaseRight() {
		if (this.inGame) 
		{
			this.gameplay.stopMoving();
		}
	}

	private void releaseFire() {
		if (this.inGame) 
		{
			this.gameplay.stopFiring();
		}
	}

	private void pressUp() {
		// The menu cursor stays frozen while an information page is shown.
		if (this.menuActive && !paused) {
			this.menu.moveUp();
		}
		if (this.inGame) 
		{
			this.gameplay.moveUp();
		}
	}

	private void pressDown() {
		if (this.menuActive && !paused) {
			this.menu.moveDown();
		}
		if (this.inGame) 
		{
			this.gameplay.moveDown();
		}
	}

	private void pressRight() {
		if (this.inGame) 
		{
			this.gameplay.moveRight();
		}
	}

	private void pressLeft() {
		if (this.inGame) 
		{
			this.gameplay.moveLeft();
		}
	}

	private void pressFire() {
		// Entry 0 on a mode-2 menu resumes the existing game after reloading its images. Mode-2
		// menus are only built when leaving a running game, so gameplay exists. On any other menu
		// it sets loadingScreen so the run thread calls startGame on its next pass.
		if ((this.menu.getSelected() == /*STARTGAME*/0) && !this.inGame && this.menuActive) 
		{
			try {
				if (this.menu.getMode() == 2) 
				{
					this.menu.unload();
					System.gc();
					this.gameplay.reloadImages();
					loadingScreen = false;
					menuActive = false;
					inGame = true;
					return;
				}
				System.out.println("f2");
				loadingScreen = true;menuActive = false;
			} catch (Exception ignored) {
			}
		}
		else if (this.inGame && state != 5)
		{
			if(bestLevel < GameScreen2.unlockedLevel)
			{
				bestLevel = GameScreen2.unlockedLevel;
			}
			this.gameplay.handleFire();
		}
		else if(state == 5 && this.inGame && GameScreen2.summaryShown)
		{
			if(bestLevel < GameScreen2.unlockedLevel)
			{
				bestLevel = GameScreen2.unlockedLevel;
			}
			if(!GameScreen2.storyPending)
			{
				System.out.println("level" + this.gameplay.getLevel());
				this.menu = null;
				menu = new GameMenu(screenWidth, screenHeight);
				this.showingSubmit = true;
				this.level = this.gameplay.getLevel() - 1;
			    totalScore = this.gameplay.totalScore;
			    inGame = false;
			    this.gameplay.shutdown();
			    System.gc();
			}
			else
			{
				menu.unload();
			}
			this.gameplay.handleFire();
		}
		else {
			// The last entry exits: it releases gameplay resources if in game, then calls
			// destroyApp. It then fills a configuration table and passes it with the midlet to
			// VservManager, whose showAtEnd is called.
			if (this.menu.getSelected() == this.menu.itemCount - 1) {
				if (this.inGame && this.gameplay != null) 
				{
					this.gameplay.releaseResources();
				}
				midlet.destroyApp(false);
				/*****BEGIN_VSERV**********************************/
				configHashTable = new Hashtable();
				configHashTable.put("appId", "YOUR_APP_ID"); 
				configHashTable.put("cancelLabel", "Quit");
				configHashTable.put("fetchDataMessage", "Loading");
				configHashTable.put("adTitle", "Spcl Offer");
				configHashTable.put("viewMandatory", "false");
				configHashTable.put("skipLabel", "Cancel");
				VservManager vservManager = new VservManager(midlet,configHashTable);
				vservManager.showAtEnd();
				/*****END_VSERV**********************************/
			} 
			else if (this.menu.getSelected() == 2) {
				// Flips the shared sound flag and rewrites entry 2's label to match.
				GameScreen2.sfxEnabled = !GameScreen2.sfxEnabled;
				if (!GameScreen2.sfxEnabled) 
				{
					this.menu.setLabel(this.menu.getSelected(), "Sound(Off)");
				} 
				else 
				{
					this.menu.setLabel(this.menu.getSelected(), "Sound(On)");
				}
			} 
			else if (this.menu.getSelected() == 2 || this.menu.getSelected() == 4 || this.menu.getSelected() == 5
					|| this.menu.getSelected() == 1 || this.menu.getSelected() == 3 ) 
			{			
				// For the information entries, the first press sets paused and issues one repaint.
				// Because run skips repainting while paused, the page stays on screen. The next
				// press clears paused.
				if(!paused)
				{
					paused =! paused;
					repaint();
					return;
				}
				paused =! paused;
			}
		}
	}

	/**
	 * Runs on the run thread. It frees the menu images, the splash and any previous gameplay, then
	 * calls System.gc before GameScreen2 allocates. It then fires once and switches to in-game.
	 */
	private void startGame() {
		System.out.println("init");
		this.menu.unload();
		if (this.splash != null) {
			this.splash.release();
			this.splash = null;
		}
		if (this.gameplay != null) {
			this.gameplay.shutdown();
			this.gameplay = null;
		}
		System.gc();
		gameplay= new GameScreen2(this, level);
		System.out.println("new GameCanvas " + level);
		gameplay.handleFire();
		inGame = true;
		loadingScreen = false;
	}

	public final void stop() {
		running = false;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Each pass repaints unless paused and starts a pending game. It ends the intro once the
	 * splash thread has died, copies the gameplay state, then sleeps 100 ms in state 2 or 200 ms
	 * otherwise.
	 */
	public final void run() {
		while (this.running) 
		{
			if(!paused)repaint();
			if (this.loadingScreen)
			{
				System.out.println("bef:" + Runtime.getRuntime().freeMemory());
				System.gc();
				System.out.println("aft:" + Runtime.getRuntime().freeMemory());
				this.startGame();
			}
			if (!this.loaderThread.isAlive() && this.introPlaying) 
			{
				try {
					this.introPlaying = false;
					this.menuActive = true;
				} 
				catch (Exception ignored) {}
			}
			if(gameplay != null)this.state = this.gameplay.getState();
			try {
				if(this.state == /*RUNNING*/2)Thread.sleep(100);
				else Thread.sleep(200);
			} 
			catch (Exception ignored) {}
		}
	}
	
	/**
	 * Reads records through the midlet, decodes each into a ScoreRecord and draws rows 20 pixels
	 * apart from y = 75. A row is drawn only while y is at most 170, so at most five rows fit (75,
	 * 95, 115, 135, 155) before y = 175 breaks the loop. y still advances when a record fails to
	 * decode, so a bad record uses up a slot.
	 */
	private void drawTopScores(Graphics g)
	{
		ScoreRecord rec = null;
		RecordEnumeration en = midlet.enumerateRecords();
		int y = 75;
		g.setColor(255, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("TOP SCORE", 88, 25, Graphics.TOP | Graphics.HCENTER);
		g.drawRoundRect(10, 45, screenWidth - 20, screenHeight-55, 30, 25);
		g.drawLine(10, 170, screenWidth - 10, 170);
		//****Draw columns*******
		g.drawString("Name", 60, 55, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Score", 115, 55, Graphics.TOP | Graphics.HCENTER);
		while (en.hasNextElement()) 
			{
				try {
					rec = ScoreRecord.fromBytes(en.nextRecord());
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					if(y > 170)break;
					g.drawString(ScoreRecord.getName()+"     "+ rec.getScore(), 88, y, Graphics.TOP | Graphics.HCENTER);
					g.drawLine(10, y-3, screenWidth - 10, y-3);
				} catch (IOException ex) {
					ex.printStackTrace();
					System.out.println();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.toString());
				}
				y += 20;
			}
		// Reached after both normal exhaustion and the break, so the enumeration is destroyed in
		// either case.
		en.destroy();
	}
}
