package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas full screen and runs its frame loop on a thread of its own.
 */
public class BowlingMidlet extends MIDlet
{
	public static BowlingMidlet instance;

	private BowlingCanvas canvas;

	protected void startApp()
	{
		instance = this;
		if (canvas == null)
		{
			canvas = new BowlingCanvas();
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
		else
		{
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp()
	{
		canvas.pauseGame();
	}

	/**
	 * Keeps the progress, once it is loaded, and ends the frame loop.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (canvas.isLoaded())
		{
			canvas.handleAdvance(-1);
		}
		canvas.stop();
	}
}
