/*
 * Checks main-menu screens through Host: three information screens, each left with key -7; the
 * options switches, against the menu music and the saved record "b"; and the ladder entry, which
 * shows screen 60 while billing is unpaid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void helpAboutAndCreditsOpenAndBackReturns() throws Exception
	{
		int[] screens = { 40, 41, 42 };
		for (int i = 0; i < screens.length; i++)
		{
			BowlingCanvas c = Host.mainMenu();
			Host.choose(6 + i);
			assertEquals(screens[i], c.screenId);
			if (screens[i] == 41)
			{
				assertTrue(Host.items(c), Host.items(c).indexOf("Bowling version 1.0.0") >= 0);
			}
			Host.press(-7);
			assertEquals(5, c.screenId);
		}
	}

	@Test
	public void optionsChangeAndAreSaved() throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		Host.choose(5);
		assertEquals(7, c.screenId);
		boolean sound = c.soundOn;
		boolean music = BowlingCanvas.musicEnabled;
		boolean aim = BowlingCanvas.autoAim;
		// The sound and music switches stop and start the menu music.
		for (int i = 0; i < 5; i++)
		{
			Host.choose(i < 2 ? 0 : 1);
			assertEquals(c.soundOn && BowlingCanvas.musicEnabled, c.soundPlayers[0].getState() == Player.STARTED);
		}
		// The loop chose item 0 twice and item 1 three times, so this last pick of item 0 and the
		// pick of item 3 leave sound, music and auto-aim each flipped.
		Host.choose(0);
		Host.choose(3);
		assertEquals(!sound, c.soundOn);
		assertEquals(7, c.screenId);
		Host.press(-7);
		assertEquals(5, c.screenId);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(c.readRecord("b")));
		assertEquals(!sound, in.readBoolean());
		in.readInt();
		in.readUTF();
		in.skipBytes(11);
		in.readBoolean();
		assertEquals(!music, in.readBoolean());
		// Skips 7 ints and 26 bytes, 54 in all, to reach the auto-aim flag.
		in.skipBytes(7 * 4 + 26);
		assertEquals(!aim, in.readBoolean());
	}

	@Test
	public void theLadderShowsTheUpsellWhileUnpaid() throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		Host.choose(2);
		Host.waitState(6, 10000);
		assertEquals(60, c.screenId);
		Host.press(-7);
		Host.waitState(5, 10000);
		assertEquals(5, c.screenId);
	}
}
