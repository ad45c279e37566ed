package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ComputerPlanTest
{
	/**
	 * Rolls the planned shot as runState 10 releases it; returns the ball's x at the pin row of z.
	 */
	private static int reach(Attribute cpu, int z)
	{
		Ball ball = new Ball();
		ball.position[0] = cpu.targetPos;
		int[] sum = new int[3];
		int[] unit = new int[3];
		Attribute.transformVecInto(new int[] { Attribute.fixedMul(Attribute.fixedMul(cpu.target, 65536), 21848), 164147, 0 },
				new int[] { 0, -Ball.ballOffsets[1], 0 }, sum);
		Attribute.toScreenVec(sum, unit);
		Attribute.applyAngle(unit, cpu.value, ball.velocity);
		ball.steer = cpu.rollsThisFrame;
		ball.mode = 1;
		while (ball.position[1] < z && ball.kind != 4)
		{
			ball.advance(20);
		}
		return ball.position[0];
	}

	@Test
	public void theComputerAimsItsShotsAtTheStandingPinsWithinTheRanges()
	{
		// The friction table is built by the game's constructor.
		new BowlingGame(null);
		int[][] profiles = { Attribute.fastBall, Attribute.slowBall, Attribute.curveLeft, Attribute.curveRight,
				Attribute.spareHand, Attribute.heavyBall, Attribute.lightBall, Attribute.hookBall, Attribute.ballA,
				Attribute.ballB, Attribute.pinFlip, Attribute.pinDrop, Attribute.trickLane, Attribute.trickShot,
				Attribute.bumper, Attribute.bumperEx, Attribute.wideLane, Attribute.narrowLane, Attribute.tiltUp,
				Attribute.tiltDown, Attribute.ratchet, Attribute.ratchetB, Attribute.dripA, Attribute.dripB };
		Attribute cpu = new Attribute();
		Attribute rack = new Attribute(false, false, false, false);
		int[][] at = rack.getPinPositions();
		int near = 0;
		for (int k = 0; k < profiles.length * 3; k++)
		{
			cpu.attrList = new Vector();
			cpu.attrList.addElement(profiles[k / 3]);
			// A full rack, then the left and the right back corner alone.
			int lone = k % 3 == 0 ? -1 : k % 3 == 1 ? 6 : 9;
			for (int i = 0; i < 10; i++)
			{
				rack.balls[i].kind = lone == -1 || i == lone ? 0 : 4;
			}
			cpu.pendingStrike = false;
			cpu.applyPins(at, rack.balls);
			assertTrue(Math.abs(cpu.targetPos) <= 17377 && Math.abs(cpu.target) <= 256);
			assertTrue(cpu.value >= 219730 && cpu.value <= 384526 && Math.abs(cpu.rollsThisFrame) <= 98304);
			assertTrue(cpu.pendingStrike);
			int goal = lone == -1 ? 0 : at[lone][0];
			if (Math.abs(reach(cpu, at[lone == -1 ? 0 : lone][1]) - goal) < 6000)
			{
				near += lone == -1 ? 100 : 1;
			}
		}
		// Every shot at a full rack reaches the head pin; most at a lone corner pin reach it.
		assertTrue("near " + near, near / 100 == profiles.length && near % 100 >= profiles.length);
		// It throws once it has thought about the shot for a moment.
		assertFalse(cpu.isPending());
		cpu.advanceTime(600, true);
		assertTrue(cpu.isPending());
	}
}
