package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The ladder, behind the trial check: these tests set the billing stand-in paid.
 */
public class LadderTest
{
	private BowlingCanvas c;

	@Before
	public void paidAtTheMainMenu() throws Exception
	{
		billing.Billing.setPaid(true);
		c = Host.mainMenu();
		c.resetGame();
		c.setAllUnlocked(false);
	}

	/**
	 * From the main menu's ladder entry to play, past the versus intro.
	 */
	private BowlingGame ladderMatch() throws Exception
	{
		Host.choose(2);
		Host.waitState(6, 10000);
		Host.choose(c.menu.getItemCount() - 2);
		return play();
	}

	/**
	 * From the loading of a ladder match to play, past the versus intro.
	 */
	private BowlingGame play() throws Exception
	{
		Host.waitState(9, 15000);
		Host.press(-5);
		Host.waitScreen(52, 5000);
		Host.press(-5);
		assertEquals(8, c.peekState());
		return c.gameScreen;
	}

	/**
	 * Wins the match in play with a fill cheat, through its reward panels and results back to the
	 * ladder; returns the text of the results screens.
	 */
	private String win(String cheat) throws Exception
	{
		Host.type(cheat);
		String results = "";
		for (int i = 0; i < 100 && c.peekState() != 6; i++)
		{
			results += c.screenId == 56 ? Host.items(c) : "";
			Host.press(-5);
			Thread.sleep(200);
		}
		return results;
	}

	@Test
	public void aLadderRunsMatchAfterMatchToItsTrophy() throws Exception
	{
		// Another opponent chosen for a match against the computer, then left unplayed.
		Host.choose(1);
		Host.press(-2);
		Host.press(-4);
		assertEquals(2, c.getSelectedIndex());
		Host.press(-7);
		ladderMatch();
		String[] rivals = { "Ann: ", "Carla: ", "Eve: " };
		for (int win = 1; win <= 3; win++)
		{
			String results = win("#3833");
			assertTrue(results, results.indexOf(rivals[win - 1]) >= 0);
			Host.waitScreen(win < 3 ? 54 : 55, 10000);
			assertEquals(win, BowlingGame.winStreak);
			if (win < 3)
			{
				Host.choose(0);
				play();
			}
		}
		assertTrue(c.isUnlocked(0) && c.isUnlocked(9) && c.isUnlocked(19));
		Host.press(-5);
		assertEquals(28, c.screenId);
		Host.press(-5);
		assertEquals(59, c.screenId);
		Host.press(-5);
		Host.waitState(5, 10000);
		assertEquals(0, BowlingGame.winStreak);
		assertTrue(c.getScore(6) >= 1);
	}

	@Test
	public void theFirstStrikeShowsAnAchievementBox() throws Exception
	{
		BowlingGame game = ladderMatch();
		Host.type("#1337");
		Host.press(-5);
		assertTrue(c.isUnlocked(3));
		assertEquals(Boolean.TRUE, Host.field(game, "showingMessage"));
		Host.press(-5);
		assertEquals(Boolean.FALSE, Host.field(game, "showingMessage"));
	}

	@Test
	public void aLadderMatchLeftAfterARollResumes() throws Exception
	{
		ladderMatch();
		Host.type("#1338");
		Host.press(-5);
		Host.press(-6);
		assertEquals(48, c.screenId);
		Host.choose(1);
		Host.waitState(6, 10000);
		BowlingGame game = ladderMatch();
		assertEquals(1, game.playerStats[0].rollsThisFrame);
	}

	@Test
	public void aBallRewardShowsNoPictureOfAnEarlierGamesOpponent() throws Exception
	{
		ladderMatch();
		// Ann, then Carla: the last panel of Carla's game, "Beat Carla", shows her outfit. The seed
		// gives the rival 134, short of the win by 100 that would add a panel after it.
		for (int win = 1; win <= 2; win++)
		{
			c.getRandom().setSeed(27);
			win("#3667");
			Host.waitScreen(54, 10000);
			if (win == 1)
			{
				Host.choose(0);
				play();
			}
		}
		GameTest.startMatch(0);
		Host.type("#3833");
		for (int i = 0; i < 100 && c.screenId != 53; i++)
		{
			Host.press(-5);
			Thread.sleep(200);
		}
		assertEquals(new Integer(8), BowlingGame.rewardEntries.elementAt(0));
		assertNull(c.extraImageA);
		assertNull(c.extraImageB);
	}
}
