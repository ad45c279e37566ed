package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PhysicsTest
{
	private Attribute pins;

	private Attribute world;

	private Ball ball;

	private boolean wobbled;

	@Before
	public void rack()
	{
		// The friction table is built by the game's constructor.
		new BowlingGame(null);
		pins = new Attribute(false, false, false, false);
		world = new Attribute(false, false);
		ball = new Ball();
		Ball[] bodies = new Ball[15];
		System.arraycopy(pins.balls, 0, bodies, 0, 10);
		bodies[10] = ball;
		bodies[11] = new Ball(0, Attribute.transformVec(new int[] { 29630, 656589, 0 }, new int[] { -4096, 0, 0 }), false);
		bodies[12] = new Ball(0, Attribute.transformVec(new int[] { -29630, 656589, 0 }, new int[] { 4096, 0, 0 }), false);
		bodies[13] = new Ball(Attribute.transformVec(new int[] { 21848, 656589, 0 }, new int[] { 4096, 0, 0 }));
		bodies[14] = new Ball(Attribute.transformVec(new int[] { -21848, 656589, 0 }, new int[] { -4096, 0, 0 }));
		pins.saveState();
		world.setBodies(bodies);
	}

	/**
	 * Releases the ball from x as runState 10 does: aim (-256..256), power and spin.
	 */
	private void launch(int x, int aim, int power, int spin)
	{
		ball.position[0] = x;
		int[] sum = new int[3];
		int[] unit = new int[3];
		Attribute.transformVecInto(new int[] { Attribute.fixedMul(Attribute.fixedMul(aim, 65536), 21848), 164147, 0 },
				new int[] { 0, -Ball.ballOffsets[1], 0 }, sum);
		Attribute.toScreenVec(sum, unit);
		Attribute.applyAngle(unit, power, ball.velocity);
		ball.steer = spin;
		ball.mode = 1;
	}

	/**
	 * Steps as state 10 does: 50 ms until the pins, then 5 ms with the pins and the world until
	 * everything settles, which must come in bounded time. Returns the pins down.
	 */
	private int roll()
	{
		int elapsed = 0;
		for (int step = 0; step < 3000; step++)
		{
			boolean near = ball.kind == 3 || ball.kind == 4;
			ball.advance(near ? 20 : 200);
			if (!near)
			{
				continue;
			}
			elapsed += 5;
			boolean settled = !(ball.kind != 4 && Attribute.vectorLength(ball.velocity) > 40960 || elapsed <= 1500 && !ball.done);
			boolean moving = !settled;
			for (int i = 0; i < 10; i++)
			{
				Ball pin = pins.balls[i];
				pin.stepBy(5);
				wobbled |= pin.kind == 5;
				if (!moving && (pin.kind == 5 || pin.kind == 2))
				{
					settled = false;
					elapsed = Math.min(elapsed, 500);
				}
				settled &= !(ball.done && elapsed <= 1500 && pin.kind == 1);
			}
			if (settled)
			{
				int down = 0;
				for (int i = 0; i < 10; i++)
				{
					pins.balls[i].setFrozen(false);
					assertTrue(pins.balls[i].kind == 0 || pins.balls[i].kind == 4);
					down += pins.balls[i].kind / 4;
				}
				return down;
			}
			world.stepPhysics(20);
		}
		throw new AssertionError("the roll never settles");
	}

	private String kinds()
	{
		String s = "";
		for (int i = 0; i < 10; i++)
		{
			s += pins.balls[i].kind;
		}
		return s;
	}

	@Test
	public void aFastBallThroughThePocketKnocksThePinsOverAndSettles()
	{
		launch(3000, 35, 384526, 0);
		int down = roll();
		assertTrue("down " + down, down >= 8);
		assertEquals(4, pins.balls[0].kind);
		assertEquals(4, ball.kind);
		assertTrue(!ball.done);
	}

	@Test
	public void aBallAimedAtTheEdgeDropsIntoTheGutterAndPassesThePins()
	{
		launch(0, 256, 302128, 0);
		assertEquals(0, roll());
		assertTrue(ball.done);
		assertEquals(4, ball.kind);
		assertEquals("0000000000", kinds());
	}

	@Test
	public void theSpinHooksTheBallAcrossTheLane()
	{
		launch(12000, 140, 302128, -98304);
		while (ball.kind < 3)
		{
			ball.advance(200);
		}
		assertTrue("x " + ball.position[0], ball.position[0] < 0);
	}

	@Test
	public void theReplayOfAStrikeRacksAgainAndPlaysTheSameWay()
	{
		launch(3000, 35, 384526, 0);
		roll();
		String first = kinds();
		pins.restart();
		assertEquals("0000000000", kinds());
		ball.resetPosition();
		assertEquals(3, ball.kind);
		roll();
		assertEquals(first, kinds());
		pins.clearState();
		assertEquals("4444444444", kinds());
	}

	@Test
	public void aSoftTouchOnlyWobblesThePinWhichStaysUp()
	{
		ball.kind = 3;
		ball.position[0] = 1500;
		ball.position[1] = 649000;
		ball.velocity[1] = 12288;
		assertEquals(0, roll());
		assertTrue(wobbled);
		assertEquals("0000000000", kinds());
	}
}
