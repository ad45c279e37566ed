package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Throws in a one-player game, each with the start, aim and spin that a player sets with the keys.
 */
public class PhysicsTest
{
	private BowlingGame game;

	private Ball ball;

	private Attribute pins;

	@Before
	public void atTheFoulLine() throws Exception
	{
		game = GameTest.startMatch(0);
		ball = (Ball)Host.field(game, "ball");
		pins = (Attribute)Host.field(game, "pins");
		waitKind(6);
	}

	/**
	 * Throws from x with aim (-256..256) and spin at the practice power: the paused game enters
	 * state 10, which releases the ball, and rolls it once resumed. The ball's first step and the
	 * pause (over 1500 ms) count as no time, so the roll does not hang on how long a tick takes.
	 */
	private void roll(int x, int aim, int spin) throws Exception
	{
		Host.press(-6);
		Thread.sleep(1500);
		ball.position[0] = x;
		set("shotAim", aim);
		set("shotPower", 302128);
		game.target = 10;
		game.refresh();
		ball.advance(0);
		ball.steer = spin;
		Host.choose(0);
	}

	private void set(String name, int value) throws Exception
	{
		java.lang.reflect.Field f = BowlingGame.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(game, value);
	}

	private void waitKind(int kind) throws Exception
	{
		for (int i = 0; i < 1000 && game.kind != kind; i++)
		{
			Thread.sleep(20);
		}
		assertEquals(kind, game.kind);
	}

	/**
	 * The pins of this kind, as bits.
	 */
	private int pins(int kind)
	{
		int bits = 0;
		for (int i = 0; i < 10; i++)
		{
			bits |= pins.balls[i].kind == kind ? 1 << i : 0;
		}
		return bits;
	}

	@Test
	public void theSpinHooksTheBallIntoTheGutterPastThePins() throws Exception
	{
		roll(0, 0, -98304);
		waitKind(14);
		assertTrue(ball.done && ball.position[0] < 0);
		assertEquals(1023, pins(0));
		assertEquals(0, game.playerStats[0].pinsAt(0, 0));
	}

	@Test
	public void aPinNudgedSoftlyWobblesAndStaysUp() throws Exception
	{
		roll(-11000, -60, 0);
		int wobbled = 0;
		while (game.kind == 10)
		{
			wobbled |= pins(5);
			Thread.sleep(5);
		}
		assertTrue((wobbled & pins(0)) != 0);
	}

	@Test
	public void aStrikeIsReplayedTheSameWay() throws Exception
	{
		roll(-5000, 10, 0);
		waitKind(15);
		// The replay racks the pins again, and the same throw knocks all ten down again.
		boolean racked = false;
		boolean again = false;
		while (game.kind == 15 && !again)
		{
			racked |= pins(0) == 1023;
			again = racked && (pins(0) | pins(5)) == 0;
			Thread.sleep(5);
		}
		assertTrue(again);
		Host.press(-5);
		waitKind(14);
		assertEquals(1023, pins(4));
		assertEquals(10, game.playerStats[0].pinsAt(0, 0));
	}
}
