package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startReachesTheFirstMenuWithTextsFontsAndImages() throws Exception
	{
		BowlingCanvas c = Host.start();
		assertEquals(1, c.screenId);
		assertNotNull(c.getTextTable()[0]);
		assertNotNull(c.screenText[166]);
		assertTrue(c.getSmallFont().fontHeight() > 0);
		assertNotNull(c.getImage(12));
		assertNotNull(c.getTitleImage());
		assertTrue(c.menu.getItemCount() > 0);
		// The menu paints with the loaded fonts and images.
		Image img = Image.createImage(240, 320);
		c.paintState(img.getGraphics());
		// Yes to the sound question starts the menu music.
		Host.press(-5);
		assertEquals(Player.STARTED, c.soundPlayers[0].getState());
	}
}
