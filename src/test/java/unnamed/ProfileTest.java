package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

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
		byte body = c.getConfigBytes()[1];
		Host.choose(3);
		Host.waitState(10, 10000);
		Host.press(-4);
		Host.press(-1, 2);
		Host.press(-5);
		Host.press('2', 2);
		Host.press(-5);
		Host.press(-7);
		Host.waitState(5, 10000);
		assertEquals(1 - body, c.getConfigBytes()[1]);
		assertEquals("PlayerB", c.getDisplayName());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(c.loadResource("b")));
		in.readBoolean();
		in.readInt();
		assertEquals("PlayerB", in.readUTF());
		assertEquals(1 - body, in.readByte());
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
