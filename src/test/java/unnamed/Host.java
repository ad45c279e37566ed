package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, and drives it
 * with key presses.
 */
final class Host
{
	static BowlingCanvas canvas;

	private Host()
	{
	}

	static synchronized BowlingCanvas start() throws Exception
	{
		if (canvas == null)
		{
			Thread host = new Thread(new Runnable()
			{
				public void run()
				{
					Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
							"--appclassloader", "system", "unnamed.BowlingMidlet",
							"--propertiesjad", "src/main/jad/bowling.jad" });
				}
			});
			host.setDaemon(true);
			host.start();
			canvas = waitState(5, 20000);
		}
		return canvas;
	}

	/**
	 * Waits until the canvas is in state s and idle, or fails after ms.
	 */
	static BowlingCanvas waitState(int s, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			BowlingCanvas c = BowlingCanvas.instance;
			if (c != null && c.peekState() == s && c.getProgress() == -4096)
			{
				Thread.sleep(100);
				return c;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("state " + s + " not reached; in "
				+ (BowlingCanvas.instance == null ? -1 : BowlingCanvas.instance.peekState()));
	}

	/**
	 * Presses and releases a key, each held for a few frames.
	 */
	static void press(int keyCode) throws Exception
	{
		canvas.keyPressed(keyCode);
		Thread.sleep(120);
		canvas.keyReleased(keyCode);
		Thread.sleep(120);
	}

	/**
	 * Brings the game to the main menu: through the first screens after start, or back out of
	 * another menu screen.
	 */
	static BowlingCanvas mainMenu() throws Exception
	{
		BowlingCanvas c = start();
		if (c.screenId == 1)
		{
			press(-5);
			waitState(2, 5000);
			press(-5);
			waitState(5, 5000);
			press(-5);
		}
		for (int i = 0; i < 8 && (c.peekState() != 5 || c.screenId != 5); i++)
		{
			if (c.peekState() == 8)
			{
				press(-6);
			}
			else if (c.screenId == 48)
			{
				choose(1);
			}
			else if (c.screenId == 53 || c.screenId == 56)
			{
				choose(0);
			}
			else
			{
				press(-7);
			}
			Thread.sleep(1500);
		}
		if (c.screenId != 5)
		{
			throw new AssertionError("not at the main menu: screen " + c.screenId);
		}
		return c;
	}

	/**
	 * Picks item n of the current menu: down n times from the first, then fire.
	 */
	static void choose(int n) throws Exception
	{
		canvas.setMenuSelection(0);
		press(-2, n);
		press(-5);
	}

	/**
	 * The texts of the current menu's items, each followed by '|'.
	 */
	static String items(BowlingCanvas c)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.menu.getItemCount(); i++)
		{
			sb.append(new String((char[])((Object[])c.menu.items.elementAt(i))[2])).append('|');
		}
		return sb.toString();
	}

	/**
	 * Reads a private field declared in the object's own class.
	 */
	static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Types keys such as a cheat code.
	 */
	static void type(String keys) throws Exception
	{
		for (int i = 0; i < keys.length(); i++)
		{
			press(keys.charAt(i));
		}
	}

	/**
	 * Waits until the canvas shows screen id, or fails after ms.
	 */
	static void waitScreen(int id, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (canvas.screenId != id || canvas.getProgress() != -4096)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("screen " + id + " not shown; on " + canvas.screenId);
			}
			Thread.sleep(20);
		}
		Thread.sleep(100);
	}

	static void press(int keyCode, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			press(keyCode);
		}
	}
}
