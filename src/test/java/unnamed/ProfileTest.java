/*
 * Checks the avatar editor and the statistics pages from the main menu. The editor is keyed
 * through a change of look and name, then the config bytes, display name and saved record "b" are
 * read back, and sprites rendered off-screen must differ for both the bowler and the ball. The
 * statistics pages are stepped with keys -3 and -4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The avatar editor and the statistics pages, from the main menu.
 */
public class ProfileTest
{
	@Test
	public void theEditorChangesTheLookAndNameAndSavesThem() throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		// Cloned so the old look survives the edit even if the canvas changes this array in place.
		byte[] before = (byte[])c.getConfigBytes().clone();
		byte body = before[1];
		Host.choose(3);
		Host.waitState(10, 10000);
		Host.press(-4);
		Host.press(-1, 3);
		Host.press(-3);
		Host.press(-2);
		Host.press(-5);
		Host.press('2', 2);
		Host.press(-5);
		Host.press(-7);
		Host.waitState(5, 10000);
		assertEquals(1 - body, c.getConfigBytes()[1]);
		assertEquals("PlayerB", c.getDisplayName());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(c.readRecord("b")));
		in.readBoolean();
		in.readInt();
		assertEquals("PlayerB", in.readUTF());
		assertEquals(1 - body, in.readByte());
		// The new body and ball (byte 11) show: the bowler, and the ball as play draws it.
		c.loadSprites();
		assertFalse(Arrays.equals(drawn(c, before, false), drawn(c, c.getConfigBytes(), false)));
		assertFalse(Arrays.equals(drawn(c, before, true), drawn(c, c.getConfigBytes(), true)));
	}

	/**
	 * Renders a fresh Attribute with the given look into a 240 by 320 image, either its ball view
	 * or its bowler at (0, 108), and returns the pixels so two looks can be compared.
	 */
	private static int[] drawn(BowlingCanvas c, byte[] look, boolean ball)
	{
		Image img = Image.createImage(240, 320);
		Attribute player = new Attribute(c, 0, "", look);
		if (ball)
		{
			player.ballView.drawBall(img.getGraphics());
		}
		else
		{
			player.drawBowler(img.getGraphics(), 0, 108, false);
		}
		int[] rgb = new int[240 * 320];
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	@Test
	public void theStatisticsPageThroughAllPagesAndLeave() throws Exception
	{
		BowlingCanvas c = Host.mainMenu();
		Host.choose(4);
		Attribute pages = (Attribute)Host.field(Host.waitState(12, 10000), "scoreboard");
		assertEquals(0, pages.index);
		Host.press(-3);
		assertEquals(18, pages.index);
		Host.press(-4, 2);
		assertEquals(1, pages.index);
		Host.press(-7);
		Host.waitState(5, 10000);
		assertTrue(c.screenId == 5);
	}
}
