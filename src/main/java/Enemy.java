/*
 * Runs one enemy on its own thread: run calls update every 100 ms until alive is cleared, and
 * paint draws whatever state update left behind. Each enemy has a kind from 1 to 6 that picks a
 * start row from a level-specific table and a set of images; kinds 1, 2, 4 and 5 walk toward a
 * random stop point and attack there, while 3 and 6 wait, then attack from a fixed spot. After
 * attacking, finishing a walk or finishing the death animation, the enemy respawns as a
 * neighbouring kind chosen in applySetup, so one object cycles through kinds.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite
  implements Runnable
{
	/**
	 * Index into animImages; walking uses entries 0 to length minus 3, and the last two entries
	 * are attack poses.
	 */
	private int frame = 0;
	private boolean flagged = false;
	private boolean attacking = false;
    /**
     * Rows are indexed by kind minus one; the constructor points this at one of the level tables
     * below.
     */
    private int[][] setup = {// posX, posY, range, speed follow:
    		{ -7,	79,	148,	8 }, // kind 1
      		{ 148,	79,	 -7,	8 }, // kind 2
      		{ 170,	74,	170, 	1 }, // kind 3
      		{ 138,	75,	 23,	10 }, // kind 4
      		{ 23,	75,	138, 	10 }, // kind 5
      		{ 23,	64,	 23, 	1 }, // kind 6
    	};
  
	private int[][] normalSetup = {// posX, posY, range, speed
			{ -7,	79,	148,	8 }, // kind 1
      		{ 148,	79, -7, 	8 }, // kind 2
      		{ 170,	74, 170, 	1 }, // kind 3
      		{ 138,	75,  23,	10 }, // kind 4
      		{ 23,	75, 138, 	10 }, // kind 5
      		{ 23,	64,  23, 	1 }, // kind 6
      		
    	};
    private int[][] jumpSetup = {// posX, posY, range, speed 
    		{ -7,	105,	148,	8 }, // kind 1
      		{ 148,	105,  -7,	8 }, // kind 2
      		{ 170,	74, 170, 	1 }, // kind 3
      		{ 138,	75,  23,	10 }, // kind 4
      		{ 23,	75, 138, 	10 }, // kind 5
      		{ 0,	64,  23, 	1 }, // kind 6
      		
    	};

    private int[][] specialSetup = {// posX, posY, range, speed 
    		{ -7,	80,	148,	8 }, // kind 1
      		{ 148,	80, -7, 	8 }, // kind 2
      		{ 170,	74, 170, 	1 }, // kind 3
      		{ 138,	75,  23,	10 }, // kind 4
      		{ 23,	75, 138, 	10 }, // kind 5
      		{ 28,	14,  28, 	1 }, // kind 6
    	};

	private Random random;
	private int kind;
	private Image[] animImages = null;
	private Image[] deathAnimImages = null;
	private Image[] effectImages = null;
    private Image[] explodeImages = null;
    private Image[] explodeHitImages = null;
    private Image[] dieImages = null;
    private Image[] shotImages = null;
    private Image[] hitImages = null;
    private Image[] runImages = null;
       
    
    private int level;
	private int speed = 0;
	private int range = 0;
	/**
	 * For walking kinds, the x position where the enemy stops to attack; for kinds 3 and 6, a
	 * countdown of ticks before attacking.
	 */
	private int targetX = 0;
	/**
	 * Attack ticks spent in the current life; attacks stop at 20, and it is reset only by
	 * applySetup.
	 */
	private int hitCount = 0;
	/**
	 * Kind the enemy becomes at its next respawn, kept within 1 to 6 by applySetup.
	 */
	private int direction;
	private int effectFrame = 0;
	private int deathFrame = 0;
    /**
     * Chooses the start table for the level and loads every image group; each try block is
     * separate, so a missing file stops loading only the rest of its own block.
     */
    private Enemy(int level){
    
    	this.level = level;
    	if(level == 2)
    		setup = jumpSetup;
    	else if(level  == 3)
    		setup = specialSetup;
    	else
    		setup = normalSetup;
    	try {  
    		//load images for effect
    		effectImages = new Image[3];
    		for (int i = 0; i < 2; i++)
    			effectImages[i] = Image.createImage("/hua" + i + ".png");
    	} catch (Exception exception) {
    		System.out.println("The Error Image File Name is hua");
    	}

    	try {  
    		//load images for normal shot!
    		shotImages = new Image[5];
    		for (int i = 0; i < 5; i++)
    			shotImages[i] = Image.createImage("/paom" + i + ".png");

    			explodeImages = new Image[2];
    			for (int i = 0; i < 2; i++)
    			explodeImages[i] = Image.createImage("/diea" + i + ".png");

    	} catch (Exception exception) {
    		System.out.println("The Error Image File Name is paom!");
    	}

    	try {  
    		//load images for throwing hit  
    		hitImages = new Image[2];
    		for (int i = 0; i < 2; i++)
    			hitImages[i] = Image.createImage("/fe" + i + ".png");
    	
    		explodeHitImages = new Image[2];
    		for (int i = 0; i < 2; i++)
    			explodeHitImages[i] = Image.createImage("/diec" + i + ".png");

    	} catch (Exception exception) {
    		System.out.println("The Error Image File Name is fe!");
    	}
    	
    	try {  
    		//load images for running and dying
    		runImages = new Image[6];
    		for (int i = 0; i < 6; i++)
    			runImages[i] = Image.createImage("/run" + i + ".png");
   	        dieImages = new Image[2];
	    	for (int i = 0; i < 2; i++)
	    		dieImages[i] = Image.createImage("/died" + i + ".png");

    	} catch (Exception exception) {
    		System.out.println("The Error Image File Name is run!");
    	}
    }    
    
    public Enemy(int kind, int level)
    {
      // The level constructor runs first, so setup and the image arrays exist before setKind reads
      // them.
      this(level); 
      // Must exist before setKind, because applySetup draws targetX and direction from it.
      random = new Random();
      setKind(kind);
    }

    private void setKind(int kind)
    {
      // kind must be 1 to 6, since loadImages indexes setup with kind minus 1; it is set before
      // loadImages because applySetup tests it.
      this.kind = kind;
      loadImages(kind);
    }

    private void loadImages(int kind)
    {
      applySetup(setup[kind-1 ]);
      if (animImages != null)
        animImages = null;
      if (deathAnimImages != null)
        deathAnimImages = null;

      // Kinds 1 and 2 use the shot images, 3 and 6 the throwing ones, and 4 and 5 the running
      // ones, each with its matching death set.
      if((kind == 1)||(kind == 2)){
    	  animImages = shotImages;
    	  deathAnimImages = explodeImages;
      }
      else if((kind == 3)||(kind == 6)){
    	  animImages = hitImages;
    	  deathAnimImages = explodeHitImages;
      }
      else{
    	  animImages = runImages;
    	  deathAnimImages = dieImages;
      }

    }

    private void applySetup(int[] values)
    {
      frame = 0;
      deathFrame = 0;
      effectFrame = 0;
     
      posX = values[0];
      posY = values[1];
      range = values[2];
      speed = values[3];
      
      targetX = 0;
      hitCount = 0;
      // Kinds 3 and 6 count targetX down from 15; the others redraw a stop position until it is at
      // least 25, giving 25 to 129, since the absolute remainder of 130 is 0 to 129.
      if((kind == 3)||(kind == 6))
    	  targetX = 15; //to target position
      else
	      while (targetX < 25){
	          targetX = Math.abs(random.nextInt() % 130); //to target position
	      }

      
      // nextInt may be negative, so the remainder is -2 to 2; only 1 or 2 picks kind+1, and zero
      // or a negative remainder picks kind-1.
      if(random.nextInt()%3 > 0)
    	  direction = kind + 1;
      else
    	  direction = kind - 1;
     
      // Wraps around: kind 1 stepping down becomes 6, and kind 6 stepping up becomes 1.
      if(direction < 1){
    	  direction = 6;
 
      }
      else if(direction > 6){
    	  direction = 1;
 
      }
     
    }

    /**
     * True only during ticks in which update performed an attack.
     */
    public final boolean isAttacking()
    {
      return attacking;
    }

    final void setAlive(boolean alive)
    {
      // Reviving also clears dying, so update and paint stop treating the enemy as mid-death.
      if (alive)
        dying = false;
      super.setAlive(alive);
    }

   /**
    * Tests whether the centre of the other sprite, sized by img, lies inside this enemy's current
    * frame, edges included. Example: a sprite at (10,20) with a 16x8 image has centre (18,24),
    * which hits an enemy at (10,20) whose frame is at least 8 wide and 4 high. Any exception, such
    * as a missing frame image, counts as no hit.
    */
   final boolean collidesWith(Sprite sprite, Image img)
    {
 
      try {
    	     int h_ = this.animImages[frame].getHeight();
	    	 int w_ = this.animImages[frame].getWidth(); 
	    	 int h =img.getHeight();
	    	 int w=img.getWidth();
	    	 if(
	     	((sprite.posX + w/2 >= this.posX)&&(sprite.posX + w/2 <= (this.posX + w_)))&&
	         ((sprite.posY+ h/2 >= this.posY)&&(sprite.posY+ h/2 <= (this.posY + h_)))
	      ){
	    		return true;
		    }
        return false;
        }catch (Exception exception) { 
        	System.out.println("Position:"+ kind +" in:"+frame);
        	return false; 	
        } 
    }

    /**
     * Kinds 1 and 5 step right and 2 and 4 step left by speed until they pass range; every other
     * case respawns as direction. Example: kind 1 from -7 at 8 per step moves 20 times to 153,
     * then respawns.
     */
    private void moveStep()
    {

      if(((kind == 1)||(kind == 5))&&(posX < range))
           posX += speed;
      else if(((kind == 2)||(kind == 4))&&(posX > range))
           posX -=speed;
      else 
    	   setKind(direction);
    }

    /**
     * Attack poses for certain kind and frame pairs are drawn with a per-pose offset, with the
     * current effect image on top; any other frame is drawn at posX, posY.
     */
    final void paint(Graphics g)
    {
    
      try {
      if(!dying){
          if (kind== 1){
        	  if(frame == 3){
        		  g.drawImage(animImages[frame],posX , posY+10, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 8 , posY + 26, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }else if(frame == 4){
        		  g.drawImage(animImages[frame],posX , posY, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 9 , posY + 20, Graphics.TOP | Graphics.LEFT);
 
        		  return;
        	  }
          }else if (kind== 2){

        	  if(frame == 3){
        		  g.drawImage(animImages[frame],posX , posY+10, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 5 , posY + 24, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }else if(frame == 4){
        		  g.drawImage(animImages[frame],posX , posY, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 8 , posY + 20, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }
          }
          else if (kind== 3){
        	  if(frame == 1){
        		  g.drawImage(animImages[frame],posX , posY, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 7 , posY + 10, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }
          }
          else if (kind== 4){
        	  if(frame == 4){
        		  g.drawImage(animImages[frame],posX , posY-12, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 5 , posY - 9, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }else if(frame == 5){
        		  g.drawImage(animImages[frame],posX , posY-4, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 4 , posY + 5, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }
          }
          else if (kind== 5){
        	  if(frame == 4){
        		  g.drawImage(animImages[frame],posX , posY-12, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 4 , posY - 9, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }else if(frame == 5){
        		  g.drawImage(animImages[frame],posX , posY-4, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 4 , posY + 5, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }
          }
          else if (kind== 6){
        	  if(frame == 1){
        		  g.drawImage(animImages[frame],posX , posY, Graphics.TOP | Graphics.LEFT);
        	  	  g.drawImage(effectImages[effectFrame], posX + 5 , posY + 10, Graphics.TOP | Graphics.LEFT);
        		  return;
        	  }
          }
	      if((kind != 1)&&(kind != 5)&&(kind != 6)){
		      g.drawImage(animImages[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
	          return;
	      }
	      g.drawImage(animImages[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
		 
    } else {
    	  // The first death frame is drawn 5 pixels above the enemy, and later ones 20 pixels
    	  // below it.
    	  if(deathFrame == 0){

    		     g.drawImage(deathAnimImages[deathFrame], posX , posY-5, Graphics.TOP | Graphics.LEFT);
    	
    	  }else{
    		  g.drawImage(deathAnimImages[deathFrame], posX , posY + 20, Graphics.TOP | Graphics.LEFT);

    	  }
        return;
    }
    } catch (Exception exception) {
      System.out.println("Pos:"+ kind +",in:"+frame);
    } 
    }

    /**
     * Each call waits an extra 100 ms on top of run's own sleep, then shows the next death frame;
     * after the last frame it waits again, clears dying and respawns. With the two-image death
     * sets this takes two update ticks.
     */
    private void animateDeath()
    {
      try {
    	  Thread.sleep(100L);
      }
      catch(Exception e){
     	System.out.println("Hit Error!");
      }
      
      if (deathFrame < deathAnimImages.length - 1)
      {
         deathFrame += 1;
      } else {
           try {
      	    Thread.sleep(100L);
          }
          catch(Exception e){
          	System.out.println("Hit Error!");
          }
    	  dying = false;
          setKind(direction);
      }
    }

    /**
     * Cycles effectFrame 0, 1, 0, ...: with three slots the bound is 1, so the unloaded third slot
     * is never reached.
     */
    private void advanceEffect()
    {
         if (effectFrame < effectImages.length -2)
         {  effectFrame+= 1;
      	return;}
         effectFrame = 0;
         
    }
   
    /**
     * One tick, checked in this order: death, waiting, fixed attack, walking attack, then walking;
     * attacking is cleared first, so it is true only for a tick that attacks.
     */
    private void update() {
      attacking = false;
      
      if (dying) {
        animateDeath();
        return;
      }
      // Kinds 3 and 6 idle for eight ticks while targetX counts 15, 13, ..., 1, -1.
      if(((kind == 3)||(kind == 6))&&(targetX > -1)){
    	  frame = 0; 
    	  targetX-=2; //to target position
		  return; 
      }
      // They then jump to a fixed spot and attack for 20 ticks, with kind 6 raised to y 24 on
      // level 3; once hitCount reaches 20 they fall through to the walking code, whose moveStep
      // respawns them.
      if(((kind == 3)||(kind == 6))&&(hitCount < 20)&&(targetX < 0)){
    	  frame = animImages.length - 1; 
 
    	  if(kind == 3){
    		  posX = 148;
    		  posY = 89;
    	  }else if(kind == 6){
    		  posX = 28;
    		  posY = 74;
    		  if(level  == 3)
    		  	 posY =24;  		  
    	  }
    	  advanceEffect(); 
    	  hitCount+=1;
    	  attacking = true; 
		  return; 
      }

      // Walking kinds attack while posX is within 3 of targetX, and because moveStep is skipped
      // they hold that spot for 20 ticks. Steps of 8 or 10 can jump over this seven-wide window,
      // and then that life has no attack. Example: kind 1 passes -7, 1, ..., 25, 33 and with
      // targetX 30 stops at 33.
      if ((posX > (targetX - 4)) && (posX < (targetX + 4)) && (hitCount < 20)){
    		// An even targetX uses the last frame as the attack pose, and an odd one uses the
    		// frame before it.
    		if(targetX%2 == 0)
    			frame = animImages.length - 1;
    	  	else
    	  		frame = animImages.length - 2;
          advanceEffect(); 
          hitCount+=1;
          attacking = true;
          return; 
      }
      // Walking frames wrap after length minus 3; six running images give frames 0 to 3.
      if (frame < animImages.length - 3) 
          frame+= 1;
      else {
    	  frame = 0;
      }

      moveStep();
    }

    public final int getKind()
    {
      return kind;
    }

    public final void run()
    {
      // Each loop pass is one update tick followed by 100 ms; the loop ends once alive is cleared
      // elsewhere.
      alive = true;
      while (alive) {
        update();
        try {
          Thread.sleep(100L);
        }
        catch (Exception ignored) {
        }
      }
    }
   
}
