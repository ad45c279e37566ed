package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

public class ComputerPlanTest
{
	// The rack in Ball units, {x, z}: head pin first, then each row left to right.
	private static final int[][] RACK = { { 0, 656589 }, { -6342, 667574 }, { 6342, 667574 }, { -12684, 678559 },
			{ 0, 678559 }, { 12684, 678559 }, { -19026, 689544 }, { -6342, 689544 }, { 6342, 689544 },
			{ 19026, 689544 } };

	private static Ball[] pins(int standing)
	{
		Ball[] pins = new Ball[10];
		try
		{
			for (int i = 0; i < pins.length; i++)
			{
				pins[i] = new Ball();
				pins[i].kind = i == standing || standing == -1 ? 0 : 4;
			}
		}
		catch (UnsupportedOperationException e)
		{
			// Ball comes with the physics work.
			Assume.assumeNoException(e);
		}
		return pins;
	}

	@Test
	public void theComputerPlansWithinTheShotRangesAndAimsAtTheStandingPins()
	{
		Attribute cpu = new Attribute();
		cpu.attrList = new Vector();
		cpu.attrList.addElement(Attribute.fastBall);
		int left = 0;
		int right = 0;
		for (int i = 0; i < 200; i++)
		{
			cpu.applyPins(RACK, pins(6));
			left += cpu.target;
			cpu.applyPins(RACK, pins(9));
			right += cpu.target;
		}
		assertTrue(left < -200 * 150 && right > 200 * 150);

		int[][] profiles = { Attribute.fastBall, Attribute.slowBall, Attribute.curveLeft, Attribute.curveRight,
				Attribute.spareHand, Attribute.heavyBall, Attribute.lightBall, Attribute.hookBall, Attribute.ballA,
				Attribute.ballB, Attribute.pinFlip, Attribute.pinDrop, Attribute.trickLane, Attribute.trickShot,
				Attribute.bumper, Attribute.bumperEx, Attribute.wideLane, Attribute.narrowLane, Attribute.tiltUp,
				Attribute.tiltDown, Attribute.ratchet, Attribute.ratchetB, Attribute.dripA, Attribute.dripB };
		cpu.attrList = new Vector();
		for (int i = 0; i < profiles.length; i++)
		{
			cpu.attrList.addElement(profiles[i]);
		}
		for (int k = 0; k < 1000; k++)
		{
			cpu.pendingStrike = false;
			cpu.applyPins(RACK, pins(k % 11 - 1));
			assertTrue(Math.abs(cpu.targetPos) <= 17377 && Math.abs(cpu.target) <= 256);
			assertTrue(cpu.value >= 219730 && cpu.value <= 384526);
			assertTrue(Math.abs(cpu.rollsThisFrame) <= 98304);
			assertTrue(cpu.pendingStrike);
		}
		// It throws once it has thought about the shot for a moment.
		assertFalse(cpu.isPending());
		cpu.advanceTime(600, true);
		assertTrue(cpu.isPending());
	}
}
