package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ComputerPlanTest
{
	@Test
	public void theComputerAimsItsShotsAtTheStandingPinsWithinTheRanges() throws Exception
	{
		BowlingGame game = GameTest.startMatch(1);
		// The paused game plans and releases the computer's shots as states 11, 4, 6 and 10 do.
		Host.press(-6);
		game.currentPlayer = 1;
		game.runState(11);
		Attribute cpu = game.players[1];
		Ball ball = (Ball)Host.field(game, "ball");
		Attribute rack = (Attribute)Host.field(game, "pins");
		int[][] profiles = { Attribute.fastBall, Attribute.slowBall, Attribute.curveLeft, Attribute.curveRight,
				Attribute.spareHand, Attribute.heavyBall, Attribute.lightBall, Attribute.hookBall, Attribute.ballA,
				Attribute.ballB, Attribute.pinFlip, Attribute.pinDrop, Attribute.trickLane, Attribute.trickShot,
				Attribute.bumper, Attribute.bumperEx, Attribute.wideLane, Attribute.narrowLane, Attribute.tiltUp,
				Attribute.tiltDown, Attribute.ratchet, Attribute.ratchetB, Attribute.dripA, Attribute.dripB };
		int[][] at = rack.getPinPositions();
		int near = 0;
		for (int k = 0; k < profiles.length * 3; k++)
		{
			cpu.attrList = new Vector();
			cpu.attrList.addElement(profiles[k / 3]);
			// A full rack, then the left and the right back corner alone.
			int lone = k % 3 == 0 ? 0 : k % 3 == 1 ? 6 : 9;
			for (int i = 0; i < 10; i++)
			{
				rack.balls[i].kind = lone == 0 || i == lone ? 0 : 4;
			}
			ball.reset();
			game.runState(4);
			game.runState(6);
			assertTrue(Math.abs(cpu.targetPos) <= 17377 && Math.abs(cpu.target) <= 256);
			assertTrue(cpu.value >= 219730 && cpu.value <= 384526 && Math.abs(cpu.rollsThisFrame) <= 98304);
			game.runState(10);
			while (ball.position[1] < at[lone][1] && ball.kind != 4)
			{
				ball.advance(20);
			}
			if (Math.abs(ball.position[0] - at[lone][0]) < 6000)
			{
				near += lone == 0 ? 100 : 1;
			}
		}
		// Every shot at a full rack reaches the head pin; most at a lone corner pin reach it.
		assertTrue("near " + near, near / 100 == profiles.length && near % 100 >= profiles.length);
		// It throws once it has thought about the shot for a moment.
		assertFalse(cpu.isShotReady());
		cpu.advanceTime(600, true);
		assertTrue(cpu.isShotReady());
	}
}
