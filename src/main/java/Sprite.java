/**
 * Abstract base holding an integer position plus alive and dying flags; new instances start alive
 * and not dying.
 */
abstract class Sprite
{
	   protected int posX;
	   protected int posY;
	   protected boolean alive = true;
	   protected boolean dying = false;

	   void setAlive(boolean alive)
	   {
	     this.alive = alive;
	   }
}
