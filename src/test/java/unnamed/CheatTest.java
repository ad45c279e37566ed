/*
 * Types cheat codes through Host and checks their effects: a practice-mode toggle, unlocks, the
 * match's first roll, a finished game, and a match opened after #2222 in which both players are
 * human and alternate turns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cheat codes, typed on the keypad, and the two-player game that #2222 opens.
 */
public class CheatTest
{
	@Test
	public void theCheatCodesDoWhatTheySay() throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		boolean practice = BowlingCanvas.practiceMode;
		Host.type("#3279");
		assertEquals(!practice, BowlingCanvas.practiceMode);
		// After #1298, all 26 items from 0 to 25 must report unlocked.
		Host.type("#3279#1298");
		for (int i = 0; i < 26; i++)
		{
			assertTrue(c.isUnlocked(i));
		}
		BowlingGame game = GameTest.startMatch(0);
		Host.type("#1337");
		assertEquals(10, game.playerStats[0].pinsAt(0, 0));
		Host.type("#3933");
		// The pause lets the match react before its game-over state and tenth-frame score are
		// read.
		Thread.sleep(300);
		assertTrue(game.playerStats[0].isGameOver());
		assertEquals(0, game.playerStats[0].frameScores[9]);
	}

	@Test
	public void twoHumansTakeTurnsInOneGame() throws Exception
	{
		Host.mainMenu();
		Host.type("#2222");
		BowlingGame game = GameTest.startMatch(1);
		assertEquals(0, game.players[1].kind);
		Host.type("#1337");
		Host.press(-5);
		Thread.sleep(1500);
		assertEquals(1, game.currentPlayer);
		Host.type("#1337");
		Host.press(-5);
		Thread.sleep(1500);
		assertEquals(0, game.currentPlayer);
		assertEquals(10, game.playerStats[1].pinsAt(0, 0));
		Host.type("#2222");
	}
}
