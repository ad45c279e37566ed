package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ScoreSheetTest
{
	/**
	 * Plays rolls the way the game does: rollPins, and once the frame needs no more rolls,
	 * setFrame(frameIndex + 1) and rollsThisFrame = 0.
	 */
	private static Attribute play(Attribute sheet, int[] pins)
	{
		for (int i = 0; i < pins.length; i++)
		{
			if (!sheet.rollPins(pins[i]))
			{
				sheet.setFrame(sheet.frameIndex + 1);
				sheet.rollsThisFrame = 0;
			}
		}
		return sheet;
	}

	private static String marks(Attribute sheet, int frame)
	{
		return frame < 9 ? sheet.frameLabel.substring(frame * 4 + 2, frame * 4 + 4) : sheet.frameLabel.substring(37, 40);
	}

	@Test
	public void strikesSparesAndOpenFramesScoreOnceTheirBonusRollsAreKnown()
	{
		Attribute sheet = new Attribute(false);
		assertFalse(sheet.rollPins(10));
		assertEquals(1, sheet.rollsThisFrame);
		assertEquals(0, sheet.frameIndex);
		assertEquals(-1, sheet.frameScores[0]);
		assertEquals(-1, sheet.getTotal());
		sheet.setFrame(1);
		sheet.rollsThisFrame = 0;
		assertTrue(sheet.rollPins(7));
		assertEquals(-1, sheet.frameScores[0]);
		assertFalse(sheet.rollPins(3));
		assertEquals(2, sheet.rollsThisFrame);
		assertEquals(20, sheet.frameScores[0]);
		assertEquals(-1, sheet.frameScores[1]);
		sheet.setFrame(2);
		play(sheet, new int[] { 0, 9, 4, 6, 0, 0, 0, 10 });
		assertEquals(30, sheet.frameScores[1]);
		assertEquals(39, sheet.frameScores[2]);
		assertEquals(49, sheet.frameScores[3]);
		assertEquals(49, sheet.frameScores[4]);
		assertEquals(-1, sheet.frameScores[5]);
		assertEquals(49, sheet.getTotal());
		assertEquals(" X", marks(sheet, 0));
		assertEquals("7/", marks(sheet, 1));
		assertEquals("-9", marks(sheet, 2));
		assertEquals("4/", marks(sheet, 3));
		assertEquals("--", marks(sheet, 4));
		assertEquals("-/", marks(sheet, 5));
		assertEquals(7, sheet.scoreAt(1, 0));
		assertEquals(10, sheet.scoreAt(5, 1));
		assertEquals(6, sheet.frameIndex);
		assertEquals("  ", marks(sheet, 6));
		// Each spare the game reports adds to the run; the third makes a spare streak.
		sheet.clearFrame();
		sheet.clearFrame();
		assertFalse(sheet.pendingBonus);
		sheet.clearFrame();
		assertEquals(3, sheet.value);
		assertTrue(sheet.pendingBonus);
	}

	@Test
	public void theTenthFrameTakesBonusRollsOnlyAfterAStrikeOrASpare()
	{
		int[] nine = new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10 };
		Attribute open = play(new Attribute(false), nine);
		assertTrue(open.rollPins(3));
		assertFalse(open.isGameOver());
		assertFalse(open.rollPins(4));
		assertTrue(open.isGameOver());
		assertEquals("34 ", marks(open, 9));
		assertEquals(257, open.frameScores[9]);

		Attribute spare = play(new Attribute(false), nine);
		assertTrue(spare.rollPins(3));
		assertTrue(spare.rollPins(7));
		assertFalse(spare.isGameOver());
		assertFalse(spare.rollPins(10));
		assertEquals("3/X", marks(spare, 9));
		assertEquals(3, spare.rollsThisFrame);

		Attribute strike = play(new Attribute(false), nine);
		assertTrue(strike.rollPins(10));
		assertTrue(strike.rollPins(0));
		assertFalse(strike.rollPins(10));
		assertEquals("X-/", marks(strike, 9));
		assertEquals(strike.frameScores[8] + 20, strike.frameScores[9]);
		// The game moves on past the tenth: the sheet stays on it, finished.
		strike.setFrame(10);
		assertEquals(9, strike.frameIndex);
		assertTrue(strike.isGameOver());
		assertEquals(strike.frameScores[9], strike.getTotal());
	}

	@Test
	public void aPerfectGameIs300WithTheCheatsLoop()
	{
		Attribute sheet = new Attribute(false);
		for (int frame = 0; frame < 10; frame++)
		{
			while (sheet.rollPins(10))
			{
			}
			sheet.setFrame(sheet.frameIndex + 1);
			sheet.rollsThisFrame = 0;
		}
		assertTrue(sheet.isGameOver());
		assertEquals(300, sheet.frameScores[9]);
		assertEquals(300, sheet.getTotal());
		assertEquals("XXX", marks(sheet, 9));
		assertEquals(10, sheet.rolls[20]);
	}

	/**
	 * Writes a sheet the way BowlingCanvas.saveState does, with no lengths.
	 */
	private static void write(Attribute sheet, DataOutputStream out) throws Exception
	{
		out.writeInt(sheet.type);
		out.writeInt(sheet.flags);
		for (int j = 0; j < sheet.ints.length; j++)
		{
			out.writeInt(sheet.ints[j]);
		}
		for (int j = 0; j < sheet.counts.length; j++)
		{
			out.writeInt(sheet.counts[j]);
		}
	}

	@Test
	public void savedSheetsReadBackAndResumeWhereTheyStopped() throws Exception
	{
		// Player 0 is saved right after finishing its fourth frame, before the game advanced it;
		// player 1 in the middle of frame 2; then a finished game.
		Attribute done = play(new Attribute(false), new int[] { 10, 10, 7, 3, 5 });
		done.kind = 2;
		done.bonusCount = 2;
		done.pendingStrike = true;
		assertFalse(done.rollPins(2));
		Attribute middle = play(new Attribute(false), new int[] { 6, 3, 10, 8 });
		Attribute over = play(new Attribute(false), new int[] { 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 0, 0, 9, 0, 8, 1, 7, 2, 6, 3 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		write(done, out);
		write(middle, out);
		write(over, out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Attribute a = new Attribute(in);
		Attribute b = new Attribute(in);
		Attribute c = new Attribute(in);
		assertEquals(0, in.available());

		assertEquals(4, a.frameIndex);
		assertEquals(0, a.rollsThisFrame);
		assertEquals(done.frameLabel, a.frameLabel);
		assertEquals(27, a.frameScores[0]);
		assertEquals(69, a.getTotal());
		assertEquals(2, a.kind);
		assertEquals(2, a.bonusCount);
		assertTrue(a.pendingStrike);
		assertTrue(a.rollPins(5));
		assertEquals(5, a.scoreAt(4, 0));

		assertEquals(2, b.frameIndex);
		assertEquals(1, b.rollsThisFrame);
		assertEquals(-1, b.frameScores[1]);
		assertFalse(b.rollPins(2));
		assertEquals(9, b.frameScores[0]);
		assertEquals(29, b.frameScores[1]);

		assertTrue(c.isGameOver());
		assertEquals(over.frameScores[9], c.frameScores[9]);
		assertEquals(over.frameLabel, c.frameLabel);
	}
}
