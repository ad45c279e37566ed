package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A body on the lane: the bowling ball, a pin, a gutter or a wall. Writing mode and calling
 * refresh requests a new kind.
 */
public class Ball
{
	public static Attribute ballSprite;

	public static Image ballFrame;

	public static int[] ballOffsets;

	public int kind;

	public int mode;

	public int[] position;

	public int[] velocity;

	public int steer;

	public boolean done;

	public int centerX;

	public int centerY;

	public Image shadowImage;

	public boolean showLabel;

	public Attribute sprite;

	public Attribute altSprite;

	public int rotation;

	public int layer;

	/**
	 * A bowling ball, waiting at the foul line.
	 */
	public Ball()
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	/**
	 * A gutter: a boundary line through a point with a direction.
	 */
	public Ball(int type, int[] geometry, boolean flag)
	{
		throw new UnsupportedOperationException("issue 4: gutters");
	}

	/**
	 * A wall: a boundary line through a point with a direction.
	 */
	public Ball(int[] geometry)
	{
		throw new UnsupportedOperationException("issue 4: walls");
	}

	public static void projectPoint(BowlingCanvas canvas, int[] world, int[] screen)
	{
		throw new UnsupportedOperationException("issue 4: the lane view");
	}

	public void refresh()
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	public void advance(int rate)
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	public void stepBy(int ms)
	{
		throw new UnsupportedOperationException("issue 4: the pins");
	}

	public void setFrozen(boolean frozen)
	{
		throw new UnsupportedOperationException("issue 4: the pins");
	}

	public void reset()
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	public void resetPosition()
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	public void drawBall(Graphics g)
	{
		throw new UnsupportedOperationException("issue 4: the ball");
	}

	public void drawLane(Graphics g, int horizonY, int laneTop, int laneLeft, int laneHeight,
			int scaleX, int scaleY)
	{
		throw new UnsupportedOperationException("issue 4: the pin view");
	}
}
