package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A body on the lane: the bowling ball, a pin, a gutter or a wall. Writing mode and calling
 * refresh requests a new kind.
 *
 * Lengths are 12-bit fixed point, 4096 to a decimetre; position is {x across the lane, distance
 * down it}, velocity {x, distance, height} per second. The ball is 0 waiting, 1 released, 2
 * rolling, 3 at the pins and 4 finished; a pin is 0 standing, 5 wobbling (stays up), 2 wobbling
 * (falls), 1 falling, 3 lying and 4 gone.
 */
public class Ball
{
	/**
	 * Not read: each ball draws its player's frames. BowlingGame clears it with the game.
	 */
	public static Attribute ballSprite;

	/**
	 * A standing pin seen from above (registry image 2).
	 */
	public static Image pinTopImage;

	/**
	 * [1] places the aim: runState 10 aims at {aim x, 164147 - ballOffsets[1]} from the ball,
	 * which is the aim row of the approach view (lane row 77, where the aim dots end).
	 */
	public static int[] ballOffsets = { 0, -168989 };

	public int kind;

	public int mode;

	public int[] position;

	public int[] velocity;

	public int steer;

	public boolean done;

	public int centerX;

	public int centerY;

	/**
	 * The frame the approach view drew last; BowlingGame places the aim arrows by its size.
	 */
	public Image ballImage;

	public boolean showLabel;

	public Attribute sprite;

	public Attribute altSprite;

	public int rotation;

	public int layer;

	/**
	 * The player's ball colours, a raw PLTE payload; frames holds the ball sprites 100-115 in
	 * them, each decoded when first drawn.
	 */
	public byte[] palette;

	private Image[] frames = new Image[16];

	// The lane: half its width, a gutter ball's x, the ball's start (lane row 214), the start of
	// the pin view, the head pin and the pit.
	static final int LANE_EDGE = 21848;

	private static final int GUTTER_X = 25159;

	private static final int START_Z = 101546;

	private static final int PIN_VIEW_Z = 620000;

	static final int HEAD_Z = 656589;

	private static final int PIT_Z = 700000;

	// Sizes and masses: LANE_EDGE - BALL_R = 17377 is as far as the ball slides.
	private static final int BALL_R = 4471;

	private static final int PIN_R = 2478;

	private static final int LYING_R = 3800;

	private static final int BALL_MASS = 5;

	// Grip: deceleration per unit of lane friction, in units per second squared.
	private static final int BALL_DRAG = 8192;

	private static final int PIN_DRAG = 81920;

	// A pin pushed to these speeds falls, teeters and falls, or wobbles and stays up.
	private static final int FALL_SPEED = 40960;

	private static final int TEETER_SPEED = 24576;

	private static final int WOBBLE_SPEED = 8192;

	private static final int WOBBLE_MS = 400;

	private static final int FALL_FRAME_MS = 50;

	// Restitution of bodies and of the gutter walls.
	private static final int BOUNCE = 2458;

	private static final int WALL_BOUNCE = 2048;

	// The approach view: a camera CAM_D behind distance 0, the horizon ROW_H rows above the lane
	// picture, and CAM_H the lateral scale, so distance 0 is at row 295, 656589 at row 31, and the
	// lane is 240 pixels wide at the ball's row.
	private static final long CAM_D = 462597;

	private static final long CAM_K = 208168650;

	private static final int ROW_H = 155;

	private static final long CAM_H = 67183;

	// A pin's rack spot; a boundary's line {normal x, normal distance, normal height, normal . point}.
	private int[] home;

	private int[] plane;

	private boolean outer;

	private int timer;

	private boolean frozen;

	private boolean struck;

	private boolean inPit;

	// The ball as it entered the pin view, for the replay.
	private int[] entry;

	/**
	 * A bowling ball, waiting at the foul line.
	 */
	public Ball()
	{
		layer = 1;
		position = new int[2];
		velocity = new int[3];
		reset();
	}

	/**
	 * A pin standing at its rack spot.
	 */
	public Ball(int x, int z)
	{
		layer = 1;
		home = new int[] { x, z };
		position = new int[2];
		velocity = new int[3];
		mode = 0;
		refresh();
	}

	/**
	 * A gutter: the outer side of the gutter, solid on the side its normal points to.
	 */
	public Ball(int type, int[] geometry, boolean flag)
	{
		this(geometry);
		outer = true;
	}

	/**
	 * A wall: the lane edge. Its normal points into the gutter, so a pin that crosses it stays in
	 * the gutter (the ball drops in by itself, in advance).
	 */
	public Ball(int[] geometry)
	{
		plane = geometry;
	}

	/**
	 * Projects a lane point {x, height, distance} into the approach view: screen x and y. The
	 * lane's centre line is at the middle column for every distance, as buildFrameImage mirrors it.
	 */
	public static void projectPoint(BowlingCanvas canvas, int[] world, int[] screen)
	{
		long w = world[2] + CAM_D;
		int rows = (int)((CAM_K + (w >> 1)) / w);
		screen[0] = (canvas.getWidth() >> 1) + (int)(world[0] * CAM_K / (w * CAM_H));
		screen[1] = canvas.getImage(12).getHeight() - ROW_H + rows
				- (int)(world[1] * CAM_K / (w * CAM_H));
	}

	/**
	 * Applies mode: 0 stands a pin at its spot (or resets the ball), 1 and 2 release the ball, 4
	 * ends the ball or removes a pin; -1 is none.
	 */
	public void refresh()
	{
		int m = mode;
		mode = -1;
		if (m == 0 && home == null)
		{
			reset();
		}
		else if (m == 0)
		{
			kind = 0;
			position[0] = home[0];
			position[1] = home[1];
			stop();
			timer = 0;
			frozen = false;
			sprite = null;
			altSprite = null;
		}
		else if (m == 1 || m == 2)
		{
			// runState 10 aims from the lane centre; the ball heads for the same aim point from
			// where it stands.
			velocity[0] -= Attribute.fixedMul(position[0],
					Attribute.fixedDiv(velocity[1], 164147 - ballOffsets[1]));
			kind = m;
			struck = false;
			sound(2);
		}
		else if (m == 4)
		{
			kind = 4;
			stop();
			sprite = null;
			altSprite = null;
		}
	}

	/**
	 * Moves the ball: sliding across the foul line while waiting, rolling once released. The spin
	 * hooks it where the lane grips, the grip slows it, and a ball whose centre leaves the lane
	 * drops into the gutter.
	 */
	public void advance(int rate)
	{
		if (kind == 1)
		{
			kind = 2;
		}
		if (mode != -1)
		{
			refresh();
		}
		if (kind == 0)
		{
			if (velocity[0] != 0)
			{
				int limit = LANE_EDGE - BALL_R;
				position[0] = Math.max(-limit, Math.min(limit, position[0] + Attribute.fixedMul(velocity[0], rate)));
			}
			updateCenter();
			return;
		}
		if (inPit)
		{
			return;
		}
		int grip = BowlingGame.lookupValue(position[0], position[1]);
		if (!done && kind != 4)
		{
			velocity[0] += Attribute.fixedMul(Attribute.fixedMul(steer, grip), rate);
		}
		brake(Attribute.fixedMul(Attribute.fixedMul(grip, BALL_DRAG), rate));
		position[0] += Attribute.fixedMul(velocity[0], rate);
		position[1] += Attribute.fixedMul(velocity[1], rate);
		if (!done && (position[0] > LANE_EDGE || position[0] < -LANE_EDGE))
		{
			done = true;
			position[0] = position[0] > 0 ? GUTTER_X : -GUTTER_X;
			velocity[0] = 0;
		}
		if (kind == 2 && position[1] >= PIN_VIEW_Z)
		{
			kind = 3;
			entry = new int[] { position[0], position[1], velocity[0], velocity[1], velocity[2], steer, done ? 1 : 0 };
		}
		if (position[1] > PIT_Z)
		{
			kind = 4;
			stop();
			inPit = true;
		}
		else if (Attribute.vectorLength(velocity) < 40960)
		{
			kind = 4;
		}
		updateCenter();
	}

	/**
	 * Runs a pin's fall and wobble for ms milliseconds.
	 */
	public void stepBy(int ms)
	{
		if (home == null || frozen)
		{
			return;
		}
		if (kind == 1)
		{
			timer += ms;
			if (timer >= 6 * FALL_FRAME_MS)
			{
				kind = 3;
				timer = 6 * FALL_FRAME_MS - 1;
			}
			sprite = image(3 + timer / FALL_FRAME_MS);
		}
		else if (kind == 5 || kind == 2)
		{
			timer -= ms;
			if (timer <= 0)
			{
				altSprite = null;
				if (kind == 5)
				{
					kind = 0;
				}
				else
				{
					fall(velocity[0], velocity[1]);
				}
			}
		}
	}

	/**
	 * true stops a pin where it is (the replay's end); false settles it: a pin still up stands
	 * at its spot and any other is cleared away, so every pin is 0 or 4.
	 */
	public void setFrozen(boolean frozen)
	{
		if (!frozen && home != null && kind != 0)
		{
			mode = kind == 5 ? 0 : 4;
			refresh();
		}
		this.frozen = frozen;
	}

	/**
	 * Puts the ball back at the foul line, waiting, in the middle of the lane.
	 */
	public void reset()
	{
		kind = 0;
		mode = -1;
		position[0] = 0;
		position[1] = START_Z;
		stop();
		steer = 0;
		done = false;
		inPit = false;
		updateCenter();
	}

	/**
	 * Puts the ball back where it entered the pin view, for the replay.
	 */
	public void resetPosition()
	{
		kind = 3;
		mode = -1;
		position[0] = entry[0];
		position[1] = entry[1];
		velocity[0] = entry[2];
		velocity[1] = entry[3];
		velocity[2] = entry[4];
		steer = entry[5];
		done = entry[6] != 0;
		inPit = false;
		struck = false;
	}

	/**
	 * Draws the ball in the approach view, standing on its point of the lane.
	 */
	public void drawBall(Graphics g)
	{
		ballImage = frame(100);
		if (kind < 3)
		{
			g.drawImage(ballImage, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the ball in the pin view, whose lane maps x and distance as the pins do.
	 */
	public void drawLane(Graphics g, int horizonY, int pinLaneX, int pinLaneWidth, int laneHeight,
			int scaleX, int scaleY)
	{
		if (pinTopImage == null)
		{
			pinTopImage = BowlingCanvas.instance.getImage(2);
		}
		if (!inPit)
		{
			g.drawImage(frame(108), pinLaneX + (pinLaneWidth >> 1) + (Attribute.fixedMul(scaleX, position[0]) >> 12),
					horizonY + laneHeight - (Attribute.fixedMul(scaleY, position[1] - HEAD_Z) >> 12),
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The ball sprite at base (100 the approach view, 108 the pin view) for the distance rolled,
	 * a frame every 2 decimetres, in the player's colours.
	 */
	private Image frame(int base)
	{
		int i = base - 100 + (position[1] >> 13 & 7);
		if (frames[i] == null)
		{
			byte[] png = BowlingGame.replaceChunk(BowlingCanvas.instance.getResourceBytes(100 + i), palette);
			frames[i] = Image.createImage(png, 0, png.length);
		}
		return frames[i];
	}

	// ---- The physics world's part (Attribute.stepPhysics) ----

	/**
	 * Moves a falling or lying pin, slowed by the lane's grip; past the pit it is gone.
	 */
	void slide(int rate)
	{
		if (home == null || frozen || kind != 1 && kind != 3)
		{
			return;
		}
		brake(Attribute.fixedMul(Attribute.fixedMul(BowlingGame.lookupValue(position[0], position[1]), PIN_DRAG), rate));
		position[0] += Attribute.fixedMul(velocity[0], rate);
		position[1] += Attribute.fixedMul(velocity[1], rate);
		if (position[1] > PIT_Z)
		{
			mode = 4;
			refresh();
		}
	}

	/**
	 * Resolves a contact between two bodies, or between a body and a boundary.
	 */
	void contact(Ball o)
	{
		// Gutters and walls are on layer 0, the bodies that move on layer 1.
		if (layer == 0 || o.layer == 0)
		{
			if (layer != 0)
			{
				o.bound(this);
			}
			else if (o.layer != 0)
			{
				bound(o);
			}
			return;
		}
		if (!solid() || !o.solid() || upright() && o.upright())
		{
			return;
		}
		int dx = o.position[0] - position[0];
		int dz = o.position[1] - position[1];
		int reach = radius() + o.radius();
		if (dx >= reach || -dx >= reach || dz >= reach || -dz >= reach)
		{
			return;
		}
		int dist = Attribute.vectorLength(new int[] { dx, dz });
		if (dist >= reach || dist == 0)
		{
			return;
		}
		int nx = Attribute.fixedDiv(dx, dist);
		int nz = Attribute.fixedDiv(dz, dist);
		// Push the two apart; a pin that is up stays on its spot.
		int m1 = home == null ? BALL_MASS : 1;
		int m2 = o.home == null ? BALL_MASS : 1;
		int overlap = reach - dist;
		int mine = upright() ? 0 : o.upright() ? overlap : overlap * m2 / (m1 + m2);
		position[0] -= Attribute.fixedMul(mine, nx);
		position[1] -= Attribute.fixedMul(mine, nz);
		o.position[0] += Attribute.fixedMul(overlap - mine, nx);
		o.position[1] += Attribute.fixedMul(overlap - mine, nz);
		int closing = along(nx, nz) - o.along(nx, nz);
		if (closing <= 0)
		{
			return;
		}
		Ball ball = home == null ? this : o.home == null ? o : null;
		if (ball != null && !ball.struck)
		{
			ball.struck = true;
			sound(3);
		}
		// An elastic knock, as if a pin that is up were free; its share decides whether it falls.
		int k = Attribute.fixedMul(closing, 4096 + BOUNCE);
		push(-k * m2 / (m1 + m2), nx, nz);
		o.push(k * m1 / (m1 + m2), nx, nz);
	}

	/**
	 * Keeps a pin that is down on the solid side of a boundary, bouncing it off.
	 */
	private void bound(Ball b)
	{
		if (b.home == null || !b.solid() || b.upright())
		{
			return;
		}
		int side = Attribute.fixedMul(plane[0], b.position[0]) + Attribute.fixedMul(plane[1], b.position[1]) - plane[3];
		int r = b.radius();
		if (side < 0 || side >= r)
		{
			return;
		}
		b.position[0] += Attribute.fixedMul(plane[0], r - side);
		b.position[1] += Attribute.fixedMul(plane[1], r - side);
		int into = Attribute.fixedMul(plane[0], b.velocity[0]) + Attribute.fixedMul(plane[1], b.velocity[1]);
		if (into < 0 && outer)
		{
			into = Attribute.fixedMul(into, 4096 + WALL_BOUNCE);
		}
		if (into < 0)
		{
			b.velocity[0] -= Attribute.fixedMul(into, plane[0]);
			b.velocity[1] -= Attribute.fixedMul(into, plane[1]);
		}
	}

	/**
	 * Adds speed along (nx, nz); a pin that is up falls, teeters or wobbles by how hard it was hit.
	 */
	private void push(int speed, int nx, int nz)
	{
		int vx = Attribute.fixedMul(speed, nx);
		int vz = Attribute.fixedMul(speed, nz);
		if (!upright())
		{
			velocity[0] += vx;
			velocity[1] += vz;
		}
		else if (speed >= FALL_SPEED || -speed >= FALL_SPEED)
		{
			altSprite = null;
			fall(vx, vz);
		}
		else if ((speed >= TEETER_SPEED || -speed >= TEETER_SPEED) && kind != 2)
		{
			wobble(2);
			velocity[0] = vx;
			velocity[1] = vz;
		}
		else if ((speed >= WOBBLE_SPEED || -speed >= WOBBLE_SPEED) && kind == 0)
		{
			wobble(5);
		}
	}

	private void wobble(int k)
	{
		kind = k;
		timer = WOBBLE_MS;
		altSprite = image(3);
	}

	/**
	 * Starts a pin's fall: it tips over the way it was pushed and slides on.
	 */
	private void fall(int vx, int vz)
	{
		kind = 1;
		timer = 0;
		velocity[0] = vx;
		velocity[1] = vz;
		if (Math.abs(vx) > Math.abs(vz))
		{
			rotation = vx > 0 ? 5 : 6;
		}
		else
		{
			rotation = vz > 0 ? 0 : 3;
		}
		sprite = image(3);
	}

	/**
	 * The speed along (nx, nz); a pin that is up does not move.
	 */
	private int along(int nx, int nz)
	{
		return upright() ? 0 : Attribute.fixedMul(velocity[0], nx) + Attribute.fixedMul(velocity[1], nz);
	}

	private boolean solid()
	{
		return home == null ? !done && !inPit && kind != 0 : kind != 4 && !frozen;
	}

	private boolean upright()
	{
		return home != null && (kind == 0 || kind == 5 || kind == 2);
	}

	private int radius()
	{
		return home == null ? BALL_R : upright() ? PIN_R : LYING_R;
	}

	/**
	 * Takes amount off the speed, keeping the direction.
	 */
	private void brake(int amount)
	{
		int speed = Attribute.vectorLength(velocity);
		if (speed <= amount)
		{
			stop();
			return;
		}
		for (int i = 0; i < velocity.length; i++)
		{
			velocity[i] = (int)((long)velocity[i] * (speed - amount) / speed);
		}
	}

	private void stop()
	{
		velocity[0] = 0;
		velocity[1] = 0;
		velocity[2] = 0;
	}

	/**
	 * Places the ball on the screen; with no canvas, as in a bare physics run, there is no screen.
	 */
	private void updateCenter()
	{
		BowlingCanvas c = BowlingCanvas.instance;
		if (c != null)
		{
			int[] p = new int[3];
			projectPoint(c, new int[] { position[0], 0, position[1] }, p);
			centerX = p[0];
			centerY = p[1];
		}
	}

	private static Attribute image(int id)
	{
		return BowlingCanvas.instance == null ? null : BowlingCanvas.instance.getSprite(id);
	}

	private static void sound(int n)
	{
		if (BowlingCanvas.instance != null)
		{
			BowlingCanvas.instance.requestSound(n, 0);
		}
	}
}
