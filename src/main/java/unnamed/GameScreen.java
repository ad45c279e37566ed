package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas framework under BowlingCanvas: the frame loop, key translation, cheat codes, text
 * tables, menus and screens, sound, saving and the trial check.
 */
public abstract class GameScreen extends Canvas
{
	// Guards the key bits between the key callbacks and the frame loop.
	private static final Object KEY_LOCK = new Object();

	private static final int FRAME_MS = 40;

	protected int screenWidth;

	protected int screenHeight;

	protected int screenId;

	protected char[][] screenText;

	protected boolean soundOn;

	protected Object commandExtra;

	protected int selection;

	protected boolean introShown;

	protected Attribute menu;

	protected int focusIndex;

	protected short[] cheatBuffer;

	protected int nextScreen;

	protected boolean loaded;

	protected Attribute titleFont;

	protected Player[] soundPlayers;

	protected int soundIndex;

	protected int soundCount;

	protected Object soundLock;

	protected int state;

	protected Image rewardImage;

	protected Image extraImageA;

	protected Image extraImageB;

	private volatile boolean running = true;

	// Keys that went down or up since the last tick, as bits of key id; the tick's copies.
	private int keysDown;

	private int keysUp;

	private int tickDown;

	private int tickUp;

	// The last raw key code pressed since the last tick, and the tick's copy; 0 for none.
	private int keyTyped;

	private int tickTyped;

	private Vector cheats = new Vector();

	private int cheatLength;

	protected GameScreen(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
			boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12,
			boolean b13, boolean b14, boolean b15, boolean b16, boolean b17, boolean b18)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	// ---- Hooks that BowlingCanvas holds ----

	public abstract void updateGame(int deltaMs);

	public abstract void paintState(Graphics g);

	public abstract int mapKeyToAction(int keyNum);

	public abstract void onFireDown(int keyCode);

	public abstract void onFireUp(int keyCode);

	public abstract void onBackPressed();

	public abstract void pauseGame();

	public abstract void handleCheatCode(String code);

	public abstract void tickGame(int deltaMs);

	public abstract void drawGameScreen(Graphics g);

	public abstract void dispatchEvent(Attribute component, int event);

	public abstract int peekState();

	public abstract Attribute buildScreenMenu(int screen, int previousScreen);

	public abstract int drawBackground(Graphics g);

	public abstract Attribute getSprite(int id);

	public abstract void resetGame();

	// ---- Frame loop ----

	/**
	 * The frame loop: each tick takes the keys that came in since the last one, runs updateGame
	 * with the elapsed milliseconds and repaints.
	 */
	public void run()
	{
		long last = System.currentTimeMillis();
		while (running)
		{
			long now = System.currentTimeMillis();
			int delta = (int)(now - last);
			last = now;
			screenWidth = getWidth();
			screenHeight = getHeight();
			synchronized (KEY_LOCK)
			{
				tickDown = keysDown;
				tickUp = keysUp;
				tickTyped = keyTyped;
				keysDown = 0;
				keysUp = 0;
				keyTyped = 0;
			}
			updateGame(delta);
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - now;
			if (spent < FRAME_MS)
			{
				try
				{
					Thread.sleep(FRAME_MS - spent);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Ends the frame loop.
	 */
	public void stop()
	{
		running = false;
	}

	protected void paint(Graphics g)
	{
		paintState(g);
	}

	protected void hideNotify()
	{
		pauseGame();
	}

	// ---- Keys ----

	/**
	 * Translates a raw key code to a key id: the arrows or 2/8/4/6 to 15-18, select or 5 to 14,
	 * the soft keys to 21 and 22; -1 for any other key.
	 */
	private static int keyId(int keyCode)
	{
		switch (keyCode)
		{
			case -1:
			case '2':
				return 15;
			case -2:
			case '8':
				return 16;
			case -3:
			case '4':
				return 17;
			case -4:
			case '6':
				return 18;
			case -5:
			case '5':
				return 14;
			case -6:
				return 21;
			case -7:
				return 22;
		}
		return -1;
	}

	protected void keyPressed(int keyCode)
	{
		int id = keyId(keyCode);
		synchronized (KEY_LOCK)
		{
			keyTyped = keyCode;
			if (id != -1)
			{
				keysDown |= 1 << id;
			}
		}
		if (id == 14)
		{
			onFireDown(keyCode);
		}
		if (keyCode == '#' || keyCode == '*' || keyCode >= '0' && keyCode <= '9')
		{
			matchCheat((char)keyCode);
		}
	}

	protected void keyReleased(int keyCode)
	{
		int id = keyId(keyCode);
		if (id != -1)
		{
			synchronized (KEY_LOCK)
			{
				keysUp |= 1 << id;
			}
		}
		if (id == 14)
		{
			onFireUp(keyCode);
		}
	}

	/**
	 * True when the key went down (pressed or repeated) since the previous tick.
	 */
	protected boolean isKeyDown(int key)
	{
		return (tickDown & 1 << key) != 0;
	}

	/**
	 * True when the key was released since the previous tick.
	 */
	protected boolean isKeyReleased(int key)
	{
		return (tickUp & 1 << key) != 0;
	}

	protected boolean checkKey(int key)
	{
		return isKeyDown(key);
	}

	/**
	 * The raw key code pressed since the previous tick, for text entry; 0 for none.
	 */
	int typedKey()
	{
		return tickTyped;
	}

	// ---- Cheat codes ----

	protected void addCheat(String code)
	{
		cheats.addElement(code);
	}

	/**
	 * Keeps the last keys typed in cheatBuffer and reports a registered code when they end with it.
	 */
	private void matchCheat(char c)
	{
		short[] buf = cheatBuffer;
		if (buf == null)
		{
			return;
		}
		if (cheatLength == buf.length)
		{
			System.arraycopy(buf, 1, buf, 0, buf.length - 1);
			cheatLength--;
		}
		buf[cheatLength++] = (short)c;
		for (int i = 0; i < cheats.size(); i++)
		{
			String code = (String)cheats.elementAt(i);
			int n = code.length();
			if (n > cheatLength)
			{
				continue;
			}
			int j = 0;
			while (j < n && buf[cheatLength - n + j] == code.charAt(j))
			{
				j++;
			}
			if (j == n)
			{
				cheatLength = 0;
				handleCheatCode(code);
				return;
			}
		}
	}

	// ---- Texts ----

	/**
	 * Reads text table n: lines of id=text, where a backslash-n is a line break.
	 */
	protected char[][] loadText(int tableNo)
	{
		byte[] data = Attribute.readResource("/texts" + tableNo + ".txt");
		String all;
		try
		{
			all = new String(data, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			all = new String(data);
		}
		Vector lines = Attribute.split(all, '\n');
		char[][] table = new char[0][];
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			int eq = line.indexOf('=');
			if (line.charAt(0) == '#' || eq < 0)
			{
				continue;
			}
			int id = Integer.parseInt(line.substring(0, eq).trim());
			if (id >= table.length)
			{
				char[][] grown = new char[id + 1][];
				System.arraycopy(table, 0, grown, 0, table.length);
				table = grown;
			}
			StringBuffer text = new StringBuffer(line.substring(eq + 1));
			for (int k = text.length() - 2; k >= 0; k--)
			{
				if (text.charAt(k) == '\\' && text.charAt(k + 1) == 'n')
				{
					text.deleteCharAt(k + 1);
					text.setCharAt(k, '\n');
				}
			}
			char[] chars = new char[text.length()];
			text.getChars(0, chars.length, chars, 0);
			table[id] = chars;
		}
		return table;
	}

	/**
	 * Returns text id of table n, loading the table first when it is not loaded; null when the
	 * table has no such text.
	 */
	protected char[] getText(int id, char[][] table, int tableNo)
	{
		if (table == null)
		{
			table = loadText(tableNo);
			if (tableNo == 1)
			{
				screenText = table;
			}
			else
			{
				((BowlingCanvas)this).setTextTable(table);
			}
		}
		return id < table.length ? table[id] : null;
	}

	/**
	 * Puts args[n] in place of each %n, then breaks the text into lines no wider than width.
	 */
	public static char[][] wrapText(Attribute font, char[] text, int width, char[][] args)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length; i++)
		{
			char c = text[i];
			if (c == '%' && args != null && i + 1 < text.length && text[i + 1] >= '0'
					&& text[i + 1] - '0' < args.length)
			{
				sb.append(args[text[++i] - '0']);
			}
			else
			{
				sb.append(c);
			}
		}
		char[] all = sb.toString().toCharArray();
		Vector lines = new Vector();
		int start = 0;
		while (start <= all.length)
		{
			int end = start;
			int lastBreak = -1;
			while (end < all.length && all[end] != '\n')
			{
				if (all[end] == ' ')
				{
					lastBreak = end;
				}
				if (font.charsWidth(all, start, end - start + 1) > width && end > start)
				{
					break;
				}
				end++;
			}
			if (end < all.length && all[end] != '\n' && lastBreak > start)
			{
				end = lastBreak;
			}
			lines.addElement(new String(all, start, end - start).trim().toCharArray());
			start = end < all.length && (all[end] == '\n' || all[end] == ' ') ? end + 1 : end;
			if (end == all.length)
			{
				break;
			}
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws text wrapped to width from (x, y) down, centred in the width when centred is set.
	 */
	public static void drawText(Graphics g, Attribute font, char[] text, int x, int y, int width,
			boolean centred)
	{
		char[][] lines = wrapText(font, text, width, null);
		drawLines(g, font, lines, x, y, width, 0, lines.length, centred);
	}

	protected void drawWrapped(Graphics g, Attribute font, char[][] lines, int x, int y, int width,
			int firstLine, int lineCount, boolean centred)
	{
		drawLines(g, font, lines, x, y, width, firstLine, lineCount, centred);
	}

	private static void drawLines(Graphics g, Attribute font, char[][] lines, int x, int y,
			int width, int firstLine, int lineCount, boolean centred)
	{
		int end = Math.min(lines.length, firstLine + lineCount);
		for (int i = firstLine; i < end; i++)
		{
			if (centred)
			{
				font.drawChars(g, lines[i], 0, lines[i].length, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				font.drawChars(g, lines[i], 0, lines[i].length, x, y, Graphics.TOP | Graphics.LEFT);
			}
			y += font.fontHeight();
		}
	}

	/**
	 * The first line of a wrapped text that is on screen.
	 */
	protected int getFirstLine()
	{
		return 0;
	}

	/**
	 * How many lines of the title font fit on the screen.
	 */
	protected int getLineCount()
	{
		return screenHeight / titleFont.fontHeight();
	}

	/**
	 * Clears the screen and draws the title band along the top; returns the band's height.
	 */
	protected int drawTopBar(Graphics g)
	{
		g.setColor(0x10204A);
		g.fillRect(0, 0, screenWidth, screenHeight);
		return drawBackground(g);
	}

	// ---- Load events ----

	protected void loadFonts()
	{
		Attribute.initFonts();
	}

	/**
	 * Event 2 registers the decoration sheet. Event 4 reloads text table 1, once it was dropped,
	 * whenever the menus come back, and writes the first progress record: only saving makes the
	 * statistics, unlocks and look exist.
	 */
	protected void runEvent(int event)
	{
		if (event == 2)
		{
			// The decoration of the statistics pages: sheet 133 and its recoloured images.
			Attribute resources = ((BowlingCanvas)this).resources;
			resources.attributes.put(new Integer(133), Attribute.createSpriteSheet("/deco.uspac",
					"/deco_1.png,/deco_2.png,/deco_3.png,/deco_4.png,/deco_5.png,/deco_6.png", null));
			for (int i = 0; i < 24; i++)
			{
				int id = i < 6 ? 134 + i : 140 + i;
				resources.setImage(id, "/deco" + id + ".png");
			}
		}
		if (event == 4 && screenText == null)
		{
			screenText = loadText(1);
		}
		if (event == 4 && !isReady())
		{
			handleAdvance(-1);
		}
	}

	/**
	 * Event 5 registers the game's resources; event 13 picks the ladder's next opponent.
	 */
	protected void loadEvent(int event)
	{
		if (event == 5)
		{
			((BowlingCanvas)this).loadSprites();
		}
		else if (((BowlingCanvas)this).getSelectedIndex() == -1 && BowlingGame.winStreak < BowlingCanvas.getDifficultyLevel())
		{
			// Event 13: the next rung of the ladder, for its screen.
			((BowlingCanvas)this).pickOpponent(BowlingGame.winStreak);
		}
	}

	/**
	 * Creates the reward lists of BowlingGame, so that unlocking works outside a game too.
	 */
	protected void initRewardLists()
	{
		if (BowlingGame.rewardEntries == null)
		{
			BowlingGame.rewardEntries = new Vector();
			BowlingGame.rewardNames = new Vector();
			BowlingGame.rewardReasons = new Vector();
			BowlingGame.achievementMessages = new Vector();
		}
	}

	/**
	 * A trial starts every session afresh; the saved record, read later, restores the rest.
	 */
	protected void resetSession()
	{
		resetGame();
	}

	// ---- Sound ----

	protected void loadSound(String path, String mimeType, int index)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			Player p = Manager.createPlayer(in, mimeType);
			p.realize();
			soundPlayers[index] = p;
		}
		catch (Throwable t)
		{
			// A device without this sound type plays nothing for this slot.
		}
	}

	/**
	 * Plays sound slot id while sound is on: slot 0, the menu music, also needs the music option,
	 * the effects need the effects option. Whatever played before stops.
	 */
	protected void playSound(int id, int arg)
	{
		if (soundLock == null || !soundOn || (id == 0 ? !BowlingCanvas.musicEnabled : !BowlingCanvas.sfxEnabled))
		{
			return;
		}
		synchronized (soundLock)
		{
			stopSound();
			Player p = soundPlayers[id];
			if (p != null)
			{
				try
				{
					p.setLoopCount(id == 0 ? -1 : 1);
					p.start();
					soundIndex = id;
				}
				catch (Throwable t)
				{
					// No audio device: the sound is skipped.
				}
			}
		}
	}

	/**
	 * Stops the sound that is playing.
	 */
	protected void stopSound()
	{
		if (soundLock == null)
		{
			return;
		}
		synchronized (soundLock)
		{
			if (soundIndex >= 0 && soundPlayers[soundIndex] != null)
			{
				try
				{
					soundPlayers[soundIndex].stop();
				}
				catch (Throwable t)
				{
				}
			}
			soundIndex = -1;
		}
	}

	protected void onGamePaused()
	{
		stopSound();
	}

	// ---- Saving and the trial ----

	/**
	 * Returns record 1 of the named record store, or null when there is none.
	 */
	protected byte[] readRecord(String storeName)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, false);
			return rs.getRecord(1);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			close(rs);
		}
	}

	private static void close(RecordStore rs)
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Keeps the progress: writes saveState into record 1 of store "b". True once written.
	 */
	protected boolean handleAdvance(int id)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((BowlingCanvas)this).saveState(new DataOutputStream(out));
		byte[] data = out.toByteArray();
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("b", true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			((BowlingCanvas)this).hasSave = true;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(rs);
		}
	}

	/**
	 * This build is the trial.
	 */
	protected boolean isDemo()
	{
		return true;
	}

	protected boolean isPaid()
	{
		return billing.Billing.isPaid();
	}

	/**
	 * No distributor: the plain default.
	 */
	protected String getDistributionCode()
	{
		return "";
	}

	protected void applySelection(int selection)
	{
		setMenuSelection(selection);
	}

	protected boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * True once the progress record exists; looked up in the record store until it does.
	 */
	protected boolean isReady()
	{
		BowlingCanvas c = (BowlingCanvas)this;
		if (!c.hasSave)
		{
			c.hasSave = readRecord("b") != null;
		}
		return c.hasSave;
	}

	private char[] saveNameChars;

	private int scoreIndex;

	private int bonusIndex;

	private int level;

	protected char[] getSaveNameChars()
	{
		return saveNameChars == null ? new char[0] : saveNameChars;
	}

	protected void setSaveNameChars(char[] chars)
	{
		saveNameChars = chars;
	}

	protected int getScoreIndex()
	{
		return scoreIndex;
	}

	protected void setScoreIndex(int index)
	{
		scoreIndex = index;
	}

	protected void setBonusIndex(int index)
	{
		bonusIndex = index;
	}

	/**
	 * The master sound switch.
	 */
	protected void setSoundOn(boolean on)
	{
		soundOn = on;
		if (!on)
		{
			stopSound();
		}
	}

	// ---- Level and profiles: this build has no profiles ----

	protected boolean usesProfiles()
	{
		return false;
	}

	protected boolean hasProfile()
	{
		return false;
	}

	protected int getLevel()
	{
		return level;
	}

	protected void setLevel(int level)
	{
		this.level = level;
	}

	// ---- Menus and screens ----

	// Item types: a heading, a button, a paragraph of text.
	static final int HEADING = 0, BUTTON = 1, TEXT = 2;

	// Menu events of the screens.
	private static final int BACK = -1, YES = 1, NO = 2, PLAY = 3, VERSUS = 4, LADDER = 5,
			AVATAR = 6, STATS = 7, OPTIONS = 8, HELP = 9, ABOUT = 10, CREDITS = 11, QUIT = 12,
			SOUND = 13, MUSIC = 14, EFFECTS = 15, AIM = 16, DIFFICULTY = 17, OPPONENT = 18,
			START = 19, RESUME = 20, CONTINUE = 21, AGAIN = 22;

	// Screens that only the menus name.
	private static final int SCREEN_HELP = 40, SCREEN_ABOUT = 41, SCREEN_CREDITS = 42;

	private Vector building = new Vector();

	private int chainedScreen = -1;

	private int opponentChoice;

	private int firePressed = -1;

	private boolean fireHeld;

	private Object commandLabel;

	protected void gotoScreen(int screen)
	{
		int previous = screenId;
		screenId = screen;
		buildScreenMenu(screen, previous);
	}

	/**
	 * Shows screen, and the next screen when it is left.
	 */
	protected void gotoScreenThen(int screen, int next)
	{
		gotoScreen(screen);
		chainedScreen = next;
	}

	/**
	 * Shows a screen over play. Each visit of the reward panel, 53, moves on to the next reward.
	 */
	protected void showScreen(int screen)
	{
		if (screen == 53)
		{
			BowlingGame.rewardIndex++;
		}
		gotoScreen(screen);
	}

	/**
	 * Puts a menu state over play; 7 is the one the game asks for.
	 */
	protected void setMode(int mode)
	{
		((BowlingCanvas)this).pushState(mode);
	}

	/**
	 * Text id of table 0.
	 */
	char[] text(int id)
	{
		return getText(id, ((BowlingCanvas)this).getTextTable(), 0);
	}

	private void heading(int textId)
	{
		addButton(HEADING, BACK, text(textId), null, -1);
	}

	private void button(int event, char[] label)
	{
		addButton(BUTTON, event, label, null, -1);
	}

	private void paragraph(char[] label)
	{
		addButton(TEXT, BACK, label, null, -1);
	}

	/**
	 * Text id of table 0 with its arguments put in, as one line.
	 */
	char[] format(int textId, String arg0, String arg1)
	{
		char[][] lines = wrapText(titleFont, text(textId), Integer.MAX_VALUE >> 1,
				new char[][] { arg0.toCharArray(), arg1 == null ? new char[0] : arg1.toCharArray() });
		return lines[0];
	}

	private char[] onOff(int textId, boolean on)
	{
		return format(textId, new String(text(on ? 26 : 27)), null);
	}

	private static final int[] OPPONENT_NAMES = { 142, 148, 146 };

	private String opponentName(int index)
	{
		return new String(text(index < 10 ? 142 + index : OPPONENT_NAMES[index - 10]));
	}

	/**
	 * Builds the menu of a screen of the menu states.
	 */
	protected Attribute getMenu(int id)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		Object left = c.getLabelStart();
		Object right = c.getLabelBack();
		switch (id)
		{
			case 1:
				heading(10);
				paragraph(text(11));
				button(YES, text(12));
				button(NO, text(13));
				right = null;
				break;
			case 3:
				paragraph(text(54));
				right = null;
				break;
			case 5:
				heading(14);
				button(PLAY, text(15));
				button(VERSUS, text(16));
				button(LADDER, text(17));
				button(AVATAR, text(18));
				button(STATS, text(19));
				button(OPTIONS, text(20));
				button(HELP, text(21));
				button(ABOUT, text(22));
				button(CREDITS, text(23));
				button(QUIT, text(24));
				right = c.getLabelQuit();
				break;
			case 7:
				heading(20);
				button(SOUND, onOff(30, soundOn));
				button(MUSIC, onOff(31, BowlingCanvas.musicEnabled));
				button(EFFECTS, onOff(32, BowlingCanvas.sfxEnabled));
				button(AIM, text(BowlingCanvas.autoAim ? 33 : 34));
				left = c.getLabelOptions();
				break;
			case 27:
			{
				int difficulty = c.getDifficulty();
				heading(41);
				if (BowlingGame.playerCount > 1)
				{
					button(DIFFICULTY, format(42, new String(text(43 + difficulty)), null));
				}
				if (!BowlingGame.ladderMode && !BowlingCanvas.tournamentMode)
				{
					c.pickOpponent(opponentChoice);
					button(OPPONENT, format(46, opponentName(c.getSelectedIndex()), null));
				}
				button(START, text(47));
				break;
			}
			case 54:
				heading(189);
				paragraph(format(190, "" + BowlingGame.winStreak, "" + BowlingCanvas.getDifficultyLevel()));
				paragraph(format(191, opponentName(c.getSelectedIndex()), null));
				button(START, text(47));
				button(QUIT, text(24));
				break;
			case 55:
				heading(192);
				button(CONTINUE, text(51));
				right = null;
				break;
			case 28:
			case 29:
			case 30:
				button(CONTINUE, text(51));
				right = null;
				break;
			case 59:
				heading(194);
				button(CONTINUE, text(51));
				right = null;
				break;
			case 60:
			case 61:
				heading(52);
				paragraph(text(53));
				left = null;
				break;
			case SCREEN_HELP:
				heading(21);
				paragraph(text(35));
				left = c.getLabelHelp();
				break;
			case SCREEN_ABOUT:
				heading(22);
				paragraph(format(37, c.getAppName(), c.getAppVersion()));
				paragraph(c.getAppVendor().toCharArray());
				left = c.getLabelAbout();
				break;
			case SCREEN_CREDITS:
				heading(23);
				paragraph(text(36));
				left = c.getLabelCredits();
				break;
			default:
				return withSoftKeys(null, null);
		}
		return withSoftKeys(left, right);
	}

	/**
	 * Builds the menu of a screen shown over play.
	 */
	protected Attribute getSubMenu(int id)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		BowlingGame game = c.gameScreen;
		Object left = c.getLabelStart();
		Object right = c.getLabelBack();
		switch (id)
		{
			case 48:
				heading(38);
				button(RESUME, text(39));
				button(QUIT, text(40));
				right = c.getLabelResume();
				break;
			case 52:
				heading(17);
				paragraph(format(48, c.getDisplayName(), opponentName(c.getSelectedIndex())));
				button(RESUME, text(47));
				button(QUIT, text(40));
				left = BowlingCanvas.savedResumeExtra;
				right = BowlingCanvas.savedResumeData;
				break;
			case 53:
				button(CONTINUE, text(51));
				right = null;
				break;
			case 56:
				heading(49);
				for (int i = 0; i < game.playerStats.length; i++)
				{
					paragraph(format(50, game.players[i].name.toString(), "" + game.playerStats[i].frameScores[9]));
				}
				button(CONTINUE, text(51));
				if (!BowlingGame.ladderMode)
				{
					button(AGAIN, text(195));
				}
				right = null;
				break;
			default:
				return withSoftKeys(null, null);
		}
		return withSoftKeys(left, right);
	}

	/**
	 * Sets the soft-key captions of the menu being built, and builds it.
	 */
	private Attribute withSoftKeys(Object left, Object right)
	{
		setCommandLabel(left);
		commandExtra = right;
		return buildMenu();
	}

	protected void addButton(int type, int event, char[] label, int x, int y, Object icon, Object data)
	{
		addButton(type, event, label, data, x);
	}

	protected void addButton(int type, int event, char[] label, Object data, int x)
	{
		building.addElement(new Object[] { new Integer(type), new Integer(event), label, data });
	}

	/**
	 * Makes a menu of the items added since the last one.
	 */
	protected Attribute buildMenu()
	{
		Attribute built = new Attribute(false, false, false, false, false, false, false);
		for (int i = 0; i < building.size(); i++)
		{
			built.items.addElement(building.elementAt(i));
		}
		building.removeAllElements();
		return built;
	}

	/**
	 * Shows a new menu. A rebuilt menu of the same size keeps its focus; any other focuses its
	 * first item with an event.
	 */
	protected void attachMenu(Attribute menu, int oldItemCount)
	{
		if (menu == null)
		{
			return;
		}
		boolean keep = menu.getItemCount() == oldItemCount && focusIndex >= 0
				&& focusIndex < oldItemCount && eventOf(menu, focusIndex) >= 0;
		this.menu = menu;
		firePressed = -1;
		fireHeld = false;
		if (!keep)
		{
			setMenuSelection(0);
		}
	}

	private static int eventOf(Attribute menu, int i)
	{
		return ((Integer)((Object[])menu.items.elementAt(i))[1]).intValue();
	}

	/**
	 * Focuses the index-th item that has an event.
	 */
	protected void setMenuSelection(int index)
	{
		focusIndex = -1;
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			if (eventOf(menu, i) >= 0 && index-- == 0)
			{
				focusIndex = i;
				return;
			}
		}
	}

	protected void resetMenu()
	{
		attachMenu(buildMenu(), 0);
	}

	/**
	 * Takes the menu away when play goes on.
	 */
	protected void closeMenu()
	{
		resetMenu();
	}

	/**
	 * The menus hold no decorative sprites: their one decoration belongs to the statistics pages.
	 */
	protected void clearSprites()
	{
	}

	protected void setCommandLabel(Object label)
	{
		commandLabel = label;
	}

	protected void drawMenu(Graphics g, Attribute menu, int screenId)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		int y = drawTopBar(g);
		Attribute small = c.getSmallFont();
		Attribute header = c.getMenuHeaderFont();
		if (screenId == 3 && c.getSplashImage() != null)
		{
			g.drawImage(c.getSplashImage(), screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		y += 4;
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			Object[] item = (Object[])menu.items.elementAt(i);
			int type = ((Integer)item[0]).intValue();
			char[] label = (char[])item[2];
			if (type == HEADING)
			{
				header.drawChars(g, label, 0, label.length, screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
				continue;
			}
			char[][] lines = wrapText(small, label, screenWidth - 12, null);
			int h = lines.length * small.fontHeight();
			if (i == focusIndex)
			{
				g.setColor(i == firePressed ? 0xF0A000 : 0xAB0009);
				g.fillRect(4, y - 1, screenWidth - 8, h + 2);
			}
			drawLines(g, small, lines, 0, y, screenWidth, 0, lines.length, true);
			y += h + (type == BUTTON ? 6 : 4);
		}
		c.drawHeaderFooter(g, (char[])commandLabel, (char[])commandExtra);
	}

	/**
	 * Menu keys in the menu states: up and down move the focus, fire or the left soft key picks
	 * the item (in states 5 and 6 fire comes through pressFire and releaseFire), left and right
	 * change an option, and the right soft key goes back. On the interruption screen any key
	 * goes on.
	 */
	protected void updateMenu()
	{
		int st = peekState();
		if (st != 5 && st != 6 && st != 7 && st != 16)
		{
			return;
		}
		BowlingCanvas c = (BowlingCanvas)this;
		if (st == 16)
		{
			if (tickDown != 0)
			{
				dispatchEvent(menu, 0);
			}
			return;
		}
		for (int k = 14; k <= 18; k++)
		{
			if (!checkKey(k))
			{
				continue;
			}
			switch (mapKeyToAction(k))
			{
				case 2:
					moveFocus(-1);
					break;
				case 8:
					moveFocus(1);
					break;
				case 4:
				case 6:
					if (focusIndex >= 0)
					{
						c.dispatchEventWith(menu, eventOf(menu, focusIndex), new Integer(k == 17 ? -1 : 1));
					}
					break;
				case 5:
					if (st == 7)
					{
						pick();
					}
					break;
			}
		}
		if (checkKey(21) && commandLabel != null)
		{
			pick();
		}
		else if (checkKey(22) && commandExtra != null)
		{
			onBackPressed();
			dispatchEvent(menu, BACK);
		}
	}

	private void moveFocus(int step)
	{
		int n = menu.getItemCount();
		for (int i = 1; i <= n; i++)
		{
			int j = ((focusIndex + step * i) % n + n) % n;
			if (eventOf(menu, j) >= 0)
			{
				focusIndex = j;
				return;
			}
		}
	}

	/**
	 * A won ladder, met in state 6, goes on to its end screens through state 17.
	 */
	protected void updateScreen(int deltaMs)
	{
		int s = screenId;
		if (peekState() == 6 && BowlingGame.winStreak == BowlingCanvas.getDifficultyLevel() && s != 55
				&& s != 59 && s != 60 && s != 61 && (s < 28 || s > 30))
		{
			((BowlingCanvas)this).pushState(17);
		}
	}

	protected void pressFire(int keyCode)
	{
		fireHeld = true;
		firePressed = focusIndex;
	}

	/**
	 * Fire picks the item it went down on; a press that began on another screen does nothing.
	 */
	protected void releaseFire(int keyCode)
	{
		if (!fireHeld || firePressed != focusIndex)
		{
			return;
		}
		fireHeld = false;
		firePressed = -1;
		pick();
	}

	/**
	 * Picks the focused item; a screen with none goes on.
	 */
	private void pick()
	{
		dispatchEvent(menu, focusIndex >= 0 ? eventOf(menu, focusIndex) : CONTINUE);
	}

	private void toggle(int event)
	{
		switch (event)
		{
			case SOUND:
				setSoundOn(!soundOn);
				playSound(0, 0);
				break;
			case MUSIC:
				BowlingCanvas.musicEnabled = !BowlingCanvas.musicEnabled;
				stopSound();
				playSound(0, 0);
				break;
			case EFFECTS:
				BowlingCanvas.sfxEnabled = !BowlingCanvas.sfxEnabled;
				break;
			case AIM:
				BowlingCanvas.autoAim = !BowlingCanvas.autoAim;
				break;
		}
		gotoScreen(7);
	}

	/**
	 * Events of the menu states 5 and 6.
	 */
	protected void sendEvent(Attribute component, int event)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		if (chainedScreen >= 0)
		{
			int next = chainedScreen;
			chainedScreen = -1;
			gotoScreen(next);
			return;
		}
		switch (screenId)
		{
			case 1:
				setSoundOn(event == YES);
				playSound(0, 0);
				gotoScreen(4);
				return;
			case 3:
				gotoScreen(5);
				return;
			case 5:
				mainMenu(c, event);
				return;
			case 7:
				if (event == BACK)
				{
					gotoScreen(5);
				}
				else
				{
					toggle(event);
				}
				return;
			case 27:
				if (event == START && BowlingGame.ladderMode)
				{
					startLadderMatch(c);
				}
				else if (event == START)
				{
					c.replaceState(9);
				}
				else if (event == BACK)
				{
					leaveToMenu(c);
				}
				else
				{
					sendEventData(component, event, new Integer(1));
				}
				return;
			case 54:
				if (event == START)
				{
					startLadderMatch(c);
				}
				else
				{
					leaveToMenu(c);
				}
				return;
			case 55:
				gotoScreen(28 + c.getDifficulty());
				return;
			case 28:
			case 29:
			case 30:
				gotoScreen(59);
				return;
			case 59:
				c.resetGame();
				leaveToMenu(c);
				return;
			default:
				leaveToMenu(c);
		}
	}

	/**
	 * Back to the main menu, from state 5 or 6.
	 */
	private void leaveToMenu(BowlingCanvas c)
	{
		if (c.peekState() == 6)
		{
			screenId = 5;
			c.replaceState(3);
		}
		else
		{
			gotoScreen(5);
		}
	}

	private void mainMenu(BowlingCanvas c, int event)
	{
		switch (event)
		{
			case PLAY:
				BowlingGame.playerCount = 1;
				BowlingGame.ladderMode = false;
				c.replaceState(9);
				return;
			case VERSUS:
				BowlingGame.playerCount = 2;
				BowlingGame.ladderMode = false;
				opponentChoice = 0;
				gotoScreen(27);
				return;
			case LADDER:
				BowlingGame.playerCount = 2;
				BowlingGame.ladderMode = true;
				c.replaceState(4);
				return;
			case AVATAR:
				c.replaceState(11);
				return;
			case STATS:
				c.replaceState(13);
				return;
			case OPTIONS:
				gotoScreen(7);
				return;
			case HELP:
				gotoScreen(SCREEN_HELP);
				return;
			case ABOUT:
				gotoScreen(SCREEN_ABOUT);
				return;
			case CREDITS:
				gotoScreen(SCREEN_CREDITS);
				return;
			case QUIT:
			case BACK:
				handleAdvance(-1);
				stop();
				BowlingMidlet.instance.notifyDestroyed();
				return;
		}
	}

	/**
	 * Events with a value (left -1, right 1) in states 5 and 6: they change an option.
	 */
	protected void sendEventData(Attribute source, int event, Object data)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		int step = ((Integer)data).intValue();
		if (screenId == 7 && event >= SOUND && event <= AIM)
		{
			toggle(event);
		}
		else if (screenId == 27 && event == DIFFICULTY)
		{
			c.setDifficulty((c.getDifficulty() + step + 3) % 3);
			opponentChoice = 0;
			gotoScreen(27);
		}
		else if (screenId == 27 && event == OPPONENT)
		{
			int count = 3 + c.getDifficulty();
			opponentChoice = (opponentChoice + step + count) % count;
			gotoScreen(27);
		}
	}

	/**
	 * Events of state 7, the menus over play.
	 */
	protected void handleEvent(Attribute component, int event)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		switch (screenId)
		{
			case 48:
			case 52:
				c.popState();
				if (event == QUIT)
				{
					c.replaceState(BowlingGame.ladderMode ? 4 : 3);
				}
				return;
			case 53:
				nextReward(c);
				return;
			case 56:
				BowlingCanvas.replayRequested = event == AGAIN;
				c.popState();
				c.replaceState(BowlingGame.ladderMode ? 4 : 3);
				return;
			default:
				// A pause in the pin view keeps the play screen, which has no menu: a pick resumes.
				c.popState();
		}
	}

	/**
	 * Events with a value in state 7: the menus over play have no options.
	 */
	protected void sendData(int event, Object data)
	{
	}

	/**
	 * The reward panel: the reward's picture, its name lines and what earned it.
	 */
	protected void drawPanelScreen(Graphics g)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		int y = drawTopBar(g);
		int reward = BowlingGame.rewardIndex - 1;
		Object label = BowlingGame.rewardEntries.elementAt(reward * 2 + 1);
		char[] title = label != null ? (char[])label : text(196);
		c.getMenuHeaderFont().drawChars(g, title, 0, title.length, screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
		y += 6;
		g.drawImage(rewardImage, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		if (extraImageA != null)
		{
			g.drawImage(extraImageA, 8, y, Graphics.TOP | Graphics.LEFT);
		}
		if (extraImageB != null)
		{
			g.drawImage(extraImageB, screenWidth - 8, y, Graphics.TOP | Graphics.RIGHT);
		}
		y += rewardImage.getHeight() + 6;
		int line = 0;
		for (int i = 0; i < reward; i++)
		{
			line += rewardLines(i);
		}
		Attribute small = c.getSmallFont();
		for (int i = 0; i < rewardLines(reward); i++)
		{
			y = drawParagraph(g, (char[])BowlingGame.rewardNames.elementAt(line + i), y);
		}
		drawParagraph(g, (char[])BowlingGame.rewardReasons.elementAt(reward), y + small.fontHeight());
		c.drawHeaderFooter(g, (char[])commandLabel, null);
	}

	/**
	 * Rewards 19 and 23 bring two items, the others one line.
	 */
	private static int rewardLines(int reward)
	{
		int key = ((Integer)BowlingGame.rewardEntries.elementAt(reward * 2)).intValue();
		return key == 19 || key == 23 ? 2 : 1;
	}

	/**
	 * Draws text wrapped and centred from y down; returns the y below it.
	 */
	int drawParagraph(Graphics g, char[] text, int y)
	{
		Attribute small = ((BowlingCanvas)this).getSmallFont();
		char[][] lines = wrapText(small, text, screenWidth - 12, null);
		drawLines(g, small, lines, 0, y, screenWidth, 0, lines.length, true);
		return y + lines.length * small.fontHeight();
	}

	/**
	 * Shows the next reward of the list, or the results once every reward was shown.
	 */
	private void nextReward(BowlingCanvas c)
	{
		if (BowlingGame.rewardIndex * 2 >= BowlingGame.rewardEntries.size())
		{
			BowlingGame.rewardIndex = 0;
			extraImageA = extraImageB = null;
			showScreen(56);
			return;
		}
		int key = ((Integer)BowlingGame.rewardEntries.elementAt(BowlingGame.rewardIndex * 2)).intValue();
		byte[] png = BowlingGame.replaceChunk(c.getResourceBytes(26), Attribute.loadResource(Attribute.unlockPalette(key)));
		rewardImage = Image.createImage(png, 0, png.length);
		// The opponent's portrait and outfit, as the game sets them for the first panel.
		Attribute rival = c.gameScreen.players[c.gameScreen.players.length - 1];
		extraImageA = key == 19 || key == 21 || key >= 23 ? rival.images[0] : null;
		extraImageB = null;
		if (key == 19 || key == 20 || key == 22 || key == 23)
		{
			png = BowlingGame.replaceChunk(Attribute.loadResource(Attribute.frameIds[6][0]),
					Attribute.loadResource(Attribute.spriteIds[4][rival.seed]));
			extraImageB = Image.createImage(png, 0, png.length);
		}
		showScreen(53);
	}

	/**
	 * The ladder is won: the streak, and the trophy of the difficulty to come.
	 */
	protected void drawTournamentWonScreen(Graphics g)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		drawMenu(g, menu, screenId);
		int y = screenHeight / 2;
		y = drawParagraph(g, format(190, "" + BowlingGame.winStreak, "" + BowlingCanvas.getDifficultyLevel()), y);
		drawParagraph(g, format(193, new String(text(43 + c.getDifficulty())), null), y + 4);
	}

	/**
	 * The ladder summary: wins and ladders of all time, and this ladder's opponents.
	 */
	protected void drawSummaryScreen(Graphics g)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		drawMenu(g, menu, screenId);
		int y = screenHeight / 2;
		y = drawParagraph(g, format(183, "" + c.getScore(5), null), y);
		y = drawParagraph(g, format(184, "" + c.getScore(6), null), y);
		int difficulty = c.getDifficulty();
		int selected = c.getSelectedIndex();
		for (int i = 0; i < 3 + difficulty; i++)
		{
			c.pickOpponent(i);
			y = drawParagraph(g, format(191, opponentName(c.getSelectedIndex()), null), y);
		}
		c.setSelectedIndex(selected);
	}

	/**
	 * Goes on with a ladder under way: its next opponent.
	 */
	protected void resumeTournament(boolean flag)
	{
		loadEvent(13);
		gotoScreen(54);
	}

	/**
	 * A saved ladder match is resumed only once a ball of it was rolled; otherwise the saved
	 * sheets are fresh ones and a new match starts against its rung's opponent.
	 */
	private static void startLadderMatch(BowlingCanvas c)
	{
		Attribute[] saved = c.getPlayers();
		if (saved == null || saved[0].frameIndex == 0 && saved[0].rollsThisFrame == 0
				&& saved[1].frameIndex == 0 && saved[1].rollsThisFrame == 0)
		{
			c.setPlayers(null);
			c.setLastOpponent(-1);
		}
		c.replaceState(9);
	}

	// ---- Play ----

	/**
	 * The play tick. The left soft key pauses; the right one steps back from aiming or power,
	 * and pauses otherwise. Pausing waits while input is off (a human roll).
	 */
	protected void updatePlay(int deltaMs)
	{
		BowlingGame game = ((BowlingCanvas)this).gameScreen;
		if (checkKey(22) && game != null && (game.kind == 7 || game.kind == 8))
		{
			game.backRequested = true;
		}
		else if ((checkKey(21) || checkKey(22)) && BowlingCanvas.inputEnabled)
		{
			pauseGame();
			return;
		}
		tickGame(deltaMs);
	}

	protected void drawOverlay(Graphics g)
	{
		drawGameScreen(g);
	}

	/**
	 * The soft-key captions over a game screen.
	 */
	protected void drawHud(Graphics g)
	{
		BowlingCanvas c = (BowlingCanvas)this;
		c.drawHeaderFooter(g, c.getHeaderChars(), c.getFooterChars());
	}

	protected void setOpponentData(byte[] data)
	{
		((BowlingCanvas)this).setExtraBytes(data);
	}

	/**
	 * Clears or sets the opponent choice; -1 lets the ladder pick the next rung.
	 */
	protected void setLastOpponent(int index)
	{
		((BowlingCanvas)this).setSelectedIndex(index);
	}

	protected Attribute getAnimation(int id)
	{
		return ((BowlingCanvas)this).getSpriteSheet(id);
	}

	// ---- StatusListener: nothing reports through these ----

	public void onSizeChanged(int id, int size)
	{
	}

	public void onMoved(int id, int dir)
	{
	}

	public void onNamed(int id, String name)
	{
	}

	public void onRemoved(int id)
	{
	}

	public void onSelected(int id)
	{
	}

	public void onFocused(int id)
	{
	}

	public void onClosed(int id)
	{
	}

	public void onInsertText(int id, int offset, String text)
	{
	}

	public void onReplaceText(int id, int offset, String text)
	{
	}

	public void onAttributeChanged(int id, Attribute attribute, String value, int clicks)
	{
	}

	public void onItemsLoaded(int id, Vector files)
	{
	}

	public void onPropertySet(int id, String key, String value)
	{
	}

	public void onValueSet(int id, String key, int value)
	{
	}
}
