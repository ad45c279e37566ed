/*
 * Tests the score sheet in Attribute: rollPins answers whether the frame takes another roll, and
 * the caller moves on with setFrame and a zeroed rollsThisFrame, as play does. Frame scores stay
 * -1 until their bonus rolls are in, and frameLabel holds the marks. The last test reloads two
 * sheets through the canvas's state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		// Frames 0 to 8 take four characters of frameLabel, with their two marks at offsets 2 and
		// 3; the tenth frame's three marks fill 37 to 39.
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
		// Strike, then 7 and 3: frame 0 scores 10 + 7 + 3 = 20 only once the second bonus roll is
		// in.
		assertEquals(20, sheet.frameScores[0]);
		assertEquals(-1, sheet.frameScores[1]);
		sheet.setFrame(2);
		play(sheet, new int[] { 0, 9, 4, 6, 0, 0, 0, 10 });
		// Frame 1's spare adds the next roll, 0, for 30; 0,9 makes 39; the spare 4,6 plus 0 makes
		// 49; 0,0 keeps 49; the spare 0,10 has no next roll yet.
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
		assertEquals(7, sheet.pinsAt(1, 0));
		assertEquals(10, sheet.pinsAt(5, 1));
		assertEquals(6, sheet.frameIndex);
		assertEquals("  ", marks(sheet, 6));
		// Each spare the game reports adds to the run; the third makes a spare streak.
		sheet.addSpare();
		sheet.addSpare();
		assertFalse(sheet.spareStreak);
		sheet.addSpare();
		assertEquals(3, sheet.value);
		assertTrue(sheet.spareStreak);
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
		// Frames 0 to 6 score 30 each, 210; frame 7 adds 10+10+3 for 233, frame 8 adds 10+3+4 for
		// 250, and the open 3,4 ends at 257.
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
		// After the tenth-frame strike, 0 then 10 mark as a miss and a spare, and the frame adds
		// 10 + 0 + 10.
		assertEquals(strike.frameScores[8] + 20, strike.frameScores[9]);
		// The game moves on past the tenth: the sheet stays on it, finished.
		strike.setFrame(10);
		assertEquals(9, strike.frameIndex);
		assertTrue(strike.isGameOver());
		assertEquals(strike.frameScores[9], strike.getTotal());
	}

	@Test
	public void savedSheetsReadBackWhenTheGameStartsAgain() throws Exception
	{
		// Player 0 is saved right after finishing its fourth frame, before the game advanced it;
		// player 1 in the middle of frame 2.
		Attribute done = play(new Attribute(false), new int[] { 10, 10, 7, 3, 5 });
		done.kind = 2;
		done.strikeCount = 2;
		done.pendingStrike = true;
		assertFalse(done.rollPins(2));
		BowlingCanvas c = Host.start();
		c.setPlayers(new Attribute[] { done, play(new Attribute(false), new int[] { 6, 3, 10, 8 }) });
		c.tryAdvance(-1);
		// State 1 loads everything, the saved record too, as at start.
		c.replaceState(1);
		Host.waitState(5, 20000);
		Attribute a = c.getPlayers()[0];
		Attribute b = c.getPlayers()[1];

		// Saved on a finished but unadvanced frame 3, the sheet reloads on frame 4 with no rolls;
		// 27 is 10+10+7, and 20, 15 and 7 more make 69.
		assertEquals(4, a.frameIndex);
		assertEquals(0, a.rollsThisFrame);
		assertEquals(done.frameLabel, a.frameLabel);
		assertEquals(27, a.frameScores[0]);
		assertEquals(69, a.getTotal());
		assertEquals(2, a.kind);
		assertEquals(2, a.strikeCount);
		assertTrue(a.pendingStrike);
		assertTrue(a.rollPins(5));
		assertEquals(5, a.pinsAt(4, 0));

		assertEquals(2, b.frameIndex);
		assertEquals(1, b.rollsThisFrame);
		assertEquals(-1, b.frameScores[1]);
		// The 2 turns 8,2 into a spare and gives frame 1's strike its two bonus rolls: 9 + 10 + 8
		// + 2 = 29.
		assertFalse(b.rollPins(2));
		assertEquals(9, b.frameScores[0]);
		assertEquals(29, b.frameScores[1]);
	}
}
