package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Matches from the main menu, thrown with the keys as a player would.
 */
public class GameTest
{
	/**
	 * Starts a match from the main menu entry n (and screen 27 for a match against the computer).
	 */
	static BowlingGame startMatch(int entry) throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		Host.choose(entry);
		if (c.peekState() == 5)
		{
			Host.choose(c.menu.getItemCount() - 2);
		}
		Host.waitState(9, 15000);
		Host.press(-5);
		Host.waitState(8, 5000);
		if (c.peekState() == 7)
		{
			Host.press(-5);
		}
		return c.gameScreen;
	}

	/**
	 * Throws one human ball: position, aim and power by fire, then waits for the roll to end.
	 */
	static void bowl(BowlingGame game) throws Exception
	{
		int rolls = game.playerStats[game.currentPlayer].rollsThisFrame;
		int frame = game.playerStats[game.currentPlayer].frameIndex;
		for (int i = 0; i < 3; i++)
		{
			Host.press(-5);
		}
		long end = System.currentTimeMillis() + 30000;
		while (game.kind != 6 && System.currentTimeMillis() < end && Host.canvas.peekState() == 8)
		{
			if (game.kind == 14)
			{
				Host.press(-5);
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void aOnePlayerGameRunsToTheResults() throws Exception
	{
		BowlingGame game = startMatch(0);
		Attribute sheet = game.playerStats[0];
		for (int i = 0; i < 30 && Host.canvas.peekState() == 8; i++)
		{
			bowl(game);
		}
		assertTrue(sheet.isGameOver());
		assertEquals(7, Host.canvas.peekState());
		assertTrue(Host.canvas.screenId == 56 || Host.canvas.screenId == 53);
		assertEquals(sheet.getTotal(), sheet.frameScores[9]);
		// The statistics count the game.
		BowlingCanvas c = Host.mainMenu();
		assertEquals(1, c.getScore(1));
		assertEquals(sheet.frameScores[9], c.getScore(0));
	}

	@Test
	public void aMatchAgainstTheComputerAlternatesAndPausesAndResumes() throws Exception
	{
		BowlingGame game = startMatch(1);
		assertEquals(1, game.players[1].kind);
		Host.press(-6);
		assertEquals(48, Host.canvas.screenId);
		Host.choose(0);
		assertEquals(8, Host.canvas.peekState());
		// A pause while the ball runs in the pin view: fire resumes the roll.
		Host.press(-5, 3);
		for (int i = 0; i < 1000 && game.phase != 1; i++)
		{
			Thread.sleep(10);
		}
		Host.canvas.hideNotify();
		assertEquals(7, Host.canvas.peekState());
		Host.press(-5);
		assertEquals(8, Host.canvas.peekState());
		while (game.currentPlayer == 0)
		{
			bowl(game);
		}
		// Fire fast-forwards the computer's throws until its frame is done.
		for (int i = 0; i < 100 && game.currentPlayer == 1; i++)
		{
			Host.press(-5);
		}
		assertEquals(0, game.currentPlayer);
		assertEquals(1, game.playerStats[1].frameIndex);
		// Its finished frame is scored, or waits for its bonus after a strike or a spare.
		int pins = game.playerStats[1].pinsAt(0, 0) + game.playerStats[1].pinsAt(0, 1);
		assertEquals(pins < 10 ? pins : -1, game.playerStats[1].frameScores[0]);
	}
}
