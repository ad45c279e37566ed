package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class for many roles. Each constructor picks a role: the game base (no arguments), the
 * resource registry, a font, an image, a sprite sheet, a menu, a score sheet, a player, the pin
 * set, the physics world, the avatar editor and the statistics pages. Each role uses its own
 * members; the shared names (kind, target, value, refresh) mean what the role makes of them.
 */
public class Attribute
{
	// ---- Shared statics ----

	public static int[][] hitBoxes;

	public static int lastIndex;

	public static int[] traceSlots;

	public static boolean debugTrace;

	// Data ids for loadResource: row 4 the palette of each opponent, by the player's seed.
	public static int[][] spriteIds = { {}, {}, {}, {}, { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 } };

	// Row 6: the bowler picture that an opponent's palette recolours.
	public static int[][] frameIds = { {}, {}, {}, {}, {}, {}, { 6 } };

	// The palette of each unlock: ladder trophies bronze, silver and gold, then blue for the
	// achievements, green for the score rewards, red for the opponent rewards.
	private static final int[] UNLOCK_PALETTES = { 0, 1, 2, 3, 3, 3, 4, 4, 4, 2, 3, 3, 4, 3, 4, 4,
			4, 3, 3, 5, 5, 5, 5, 5, 5, 5 };

	// Font strips by id; each strip holds the glyphs 32..126 in equal-width cells.
	private static Hashtable fontStrips;

	// ---- Shared fields of the game base, the player and the score sheet ----

	public BowlingCanvas canvas;

	public int kind;

	public int target;

	public int value;

	public int rollsThisFrame;

	public boolean pendingStrike;

	public Attribute effect;

	public Attribute effectSource;

	// ---- Registry ----

	public Hashtable attributes;

	// ---- Image, raw bytes, sheet ----

	private Image image;

	private byte[] bytes;

	public Object[] values;

	// ---- Font ----

	private Image strip;

	private int cellWidth;

	// ---- Menu ----

	Vector items;

	// ---- Avatar editor and statistics pages ----

	public BowlingCanvas owner;

	public int index;

	// Editor rows: bytes 1..11 of the look, the name, done. Each byte has a range of values.
	private static final int[] RANGES = { 2, 4, 4, 6, 3, 8, 6, 4, 3, 10, 10 };

	private static final int NAME_ROW = 11, DONE_ROW = 12;

	// Outfits 1..9 and balls 2..9 wait for these unlocks.
	private static final int[] OUTFIT_UNLOCKS = { 19, 19, 20, 21, 22, 23, 23, 24, 25 };

	private static final int[] BALL_UNLOCKS = { 6, 7, 8, 9, 12, 14, 15, 16 };

	private static final String[] KEYPAD = { " 0", ".,1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6",
			"PQRS7", "TUV8", "WXYZ9" };

	private byte[] look;

	private StringBuffer name;

	private boolean typing;

	private int lastTyped = -1;

	private int typedMs;

	// Statistics pages: page 0 the numbers, then one page per reward with its name and text.
	private static final int[] REWARDS = { 0, 1, 2, 6, 7, 8, 9, 12, 14, 15, 16, 19, 20, 21, 22,
			23, 24, 25 };

	private static final int[] REWARD_NAMES = { 125, 125, 125, 75, 76, 77, 78, 81, 83, 84, 85,
			116, 118, 119, 120, 121, 123, 124 };

	private static final int[] REWARD_TEXTS = { 91, 92, 93, 94, 95, 96, 97, 100, 102, 103, 104,
			108, 109, 110, 111, 112, 113, 114 };

	private Vector lines;

	// ---- Player ----

	public int targetPos;

	public int seed;

	public Image[] images;

	public Ball ballView;

	public Vector attrList;

	public boolean locked;

	// ---- Score sheet ----

	public int type;

	public int flags;

	public int[] ints;

	public int[] counts;

	public int frameIndex;

	public String frameLabel;

	public int[] frameScores;

	public int bonusCount;

	public int lastFrame;

	public boolean pendingBonus;

	public int[] rolls;

	// ---- Pin set ----

	public Ball[] balls;

	public boolean[] markedA;

	public boolean[] markedB;

	// ---- Constructors, one per role ----

	/**
	 * The game base: BowlingGame sets its canvas and starts with no pending state.
	 */
	public Attribute()
	{
		target = -1;
	}

	/**
	 * A score sheet.
	 */
	public Attribute(boolean sheet)
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	/**
	 * The physics world.
	 */
	public Attribute(boolean world, boolean unused)
	{
		throw new UnsupportedOperationException("issue 4: the physics world");
	}

	/**
	 * The resource registry: ids mapped to Attribute entries in attributes.
	 */
	public Attribute(boolean registry, boolean unused1, boolean unused2)
	{
		attributes = new Hashtable();
	}

	/**
	 * The pin set.
	 */
	public Attribute(boolean pins, boolean unused1, boolean unused2, boolean unused3)
	{
		throw new UnsupportedOperationException("issue 4: the pin set");
	}

	/**
	 * A menu: a list of items, each a type, an event id and a label.
	 */
	public Attribute(boolean menu, boolean unused1, boolean unused2, boolean unused3,
			boolean unused4, boolean unused5, boolean unused6)
	{
		items = new Vector();
	}

	/**
	 * A bitmap font drawn from the strip that loadFontStrip loaded under fontId.
	 */
	public Attribute(int fontId, boolean unused)
	{
		strip = (Image)fontStrips.get(new Integer(fontId));
		cellWidth = strip.getWidth() / 95;
	}

	/**
	 * An image entry.
	 */
	public Attribute(Image image)
	{
		this.image = image;
	}

	/**
	 * Sprite-sheet data: the frame table, the frame offsets (x and y per frame) and the frames.
	 */
	public Attribute(short[] frameTable, int[] offsets, Attribute[] frames)
	{
		values = new Object[] { frameTable, offsets, frames };
	}

	/**
	 * A positioned sprite of a sheet.
	 */
	public Attribute(Attribute sheet, int unused1, int unused2, int x, int y, int unused3,
			boolean unused4)
	{
		throw new UnsupportedOperationException("issue 6: createRandomSprite");
	}

	/**
	 * An animation of a sheet, starting at startFrame; oneShot animations stop at their end.
	 */
	public Attribute(Attribute sheet, int startFrame, boolean oneShot)
	{
		throw new UnsupportedOperationException("issue 4: animations");
	}

	/**
	 * The avatar editor.
	 */
	public Attribute(BowlingCanvas canvas)
	{
		owner = canvas;
		init();
	}

	/**
	 * The statistics pages.
	 */
	public Attribute(BowlingCanvas owner, boolean unused)
	{
		this.owner = owner;
		redraw();
	}

	/**
	 * A player: type 0 is a human, 1 the computer.
	 */
	public Attribute(BowlingCanvas canvas, int type, String name, byte[] data)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	/**
	 * A score sheet read back from a saved record.
	 */
	public Attribute(DataInputStream in) throws IOException
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	// ---- Resources ----

	/**
	 * Reads a whole resource, or returns null when it is missing.
	 */
	static byte[] readResource(String path)
	{
		InputStream in = null;
		try
		{
			in = Attribute.class.getResourceAsStream(path);
			if (in == null)
			{
				return null;
			}
			byte[] buf = new byte[1024];
			int len = 0;
			for (int n; (n = in.read(buf, len, buf.length - len)) > 0;)
			{
				len += n;
				if (len == buf.length)
				{
					byte[] grown = new byte[len * 2];
					System.arraycopy(buf, 0, grown, 0, len);
					buf = grown;
				}
			}
			byte[] data = new byte[len];
			System.arraycopy(buf, 0, data, 0, len);
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing image " + path);
		}
	}

	/**
	 * Returns the bytes of a palette file, the raw PLTE payload that replaceChunk puts into a PNG.
	 */
	public static byte[] encodeName(String path)
	{
		return readResource(path);
	}

	public static void loadFontStrip(int[] ids, String path)
	{
		Image img = loadImage(path + ".png");
		for (int i = 0; i < ids.length; i++)
		{
			fontStrips.put(new Integer(ids[i]), img);
		}
	}

	/**
	 * Starts the font table; loadFontStrip fills it.
	 */
	static void initFonts()
	{
		if (fontStrips == null)
		{
			fontStrips = new Hashtable();
		}
	}

	/**
	 * Builds a sheet from a pack and its frame images. The pack is text: a line of the frame
	 * table, then a line of x and y offsets, one pair per frame. A given frameTable replaces the
	 * pack's own.
	 */
	public static Attribute createSpriteSheet(String packPath, String framePaths, short[] frameTable)
	{
		Vector paths = split(framePaths, ',');
		Attribute[] frames = new Attribute[paths.size()];
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = new Attribute(loadImage((String)paths.elementAt(i)));
		}
		Vector lines = split(new String(readResource(packPath)).trim(), '\n');
		Vector table = split(((String)lines.elementAt(0)).trim(), ' ');
		if (frameTable == null)
		{
			frameTable = new short[table.size()];
			for (int i = 0; i < frameTable.length; i++)
			{
				frameTable[i] = Short.parseShort((String)table.elementAt(i));
			}
		}
		int[] offsets = new int[frames.length * 2];
		if (lines.size() > 1)
		{
			Vector offs = split(((String)lines.elementAt(1)).trim(), ' ');
			for (int i = 0; i < offsets.length; i++)
			{
				offsets[i] = Integer.parseInt((String)offs.elementAt(i));
			}
		}
		return new Attribute(frameTable, offsets, frames);
	}

	/**
	 * Splits text at sep, dropping empty pieces.
	 */
	static Vector split(String text, char sep)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i == text.length() || text.charAt(i) == sep)
			{
				String part = text.substring(start, i).trim();
				if (part.length() > 0)
				{
					parts.addElement(part);
				}
				start = i + 1;
			}
		}
		return parts;
	}

	public static byte[] loadSprite(int index)
	{
		throw new UnsupportedOperationException("issue 4: avatar data");
	}

	public static Attribute loadFrames(int id)
	{
		throw new UnsupportedOperationException("issue 4: result effects");
	}

	/**
	 * Data resource id: a palette (raw PLTE payload) or a PNG.
	 */
	public static byte[] loadResource(int id)
	{
		return readResource("/res" + id);
	}

	/**
	 * The palette resource of an unlock.
	 */
	public static int resourceIndex(int key)
	{
		return UNLOCK_PALETTES[key];
	}

	// ---- Registry ----

	public void setImage(int id, String path)
	{
		attributes.put(new Integer(id), new Attribute(loadImage(path)));
	}

	/**
	 * Stores a resource's raw bytes, for the code that rewrites PNG chunks.
	 */
	public void setSprite(int id, String path)
	{
		Attribute entry = new Attribute((Image)null);
		entry.bytes = readResource(path);
		attributes.put(new Integer(id), entry);
	}

	/**
	 * Stores a frame of the pin-fall animation.
	 */
	public void setFrame(int id, String path)
	{
		setImage(id, path);
	}

	public byte[] getBytes(int id)
	{
		Attribute entry = (Attribute)attributes.get(new Integer(id));
		return entry == null ? null : entry.bytes;
	}

	public Attribute getAttr(int id)
	{
		return (Attribute)attributes.get(new Integer(id));
	}

	public Image loadImage(int id)
	{
		Attribute entry = (Attribute)attributes.get(new Integer(id));
		return entry == null ? null : entry.image;
	}

	// ---- Sheets, sprites and animations ----

	public short[] getFrameTable()
	{
		return (short[])values[0];
	}

	public Attribute[] getFrames()
	{
		return (Attribute[])values[2];
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public void drawSized(Graphics g, int srcX, int srcY, int w, int h, int transform, int x, int y)
	{
		throw new UnsupportedOperationException("issue 4: sprites");
	}

	public void drawAt(Graphics g, int x, int y)
	{
		throw new UnsupportedOperationException("issue 4: sprites");
	}

	public void setAnimFrame(int frame)
	{
		throw new UnsupportedOperationException("issue 4: animations");
	}

	public void setAnimation(int anim, int unused, int frame, boolean unused2)
	{
		throw new UnsupportedOperationException("issue 4: animations");
	}

	public void animate(int deltaMs)
	{
		throw new UnsupportedOperationException("issue 4: animations");
	}

	// ---- Font ----

	public int fontHeight()
	{
		return strip.getHeight();
	}

	public int getLineHeight()
	{
		return fontHeight();
	}

	public int charsWidth(char[] text, int off, int len)
	{
		return len * cellWidth;
	}

	/**
	 * Draws text like Graphics.drawChars, with the MIDP anchors.
	 */
	public void drawChars(Graphics g, char[] text, int off, int len, int x, int y, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= charsWidth(text, off, len) / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= charsWidth(text, off, len);
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= fontHeight();
		}
		int h = fontHeight();
		for (int i = off; i < off + len; i++)
		{
			int c = text[i];
			if (c < 32 || c > 126)
			{
				c = c == 160 ? ' ' : '?';
			}
			g.drawRegion(strip, (c - 32) * cellWidth, 0, cellWidth, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += cellWidth;
		}
	}

	public void drawCentered(Graphics g, char[] text, int off, int len, int x, int y, int anchor)
	{
		drawChars(g, text, off, len, x, y, anchor);
	}

	// ---- Menu ----

	public int getItemCount()
	{
		return items == null ? 0 : items.size();
	}

	// ---- Avatar editor and statistics pages ----

	/**
	 * Drops the editor's work before init starts it again.
	 */
	public void clearItems()
	{
		look = null;
		name = null;
		typing = false;
	}

	/**
	 * Starts editing a copy of the player's look and name.
	 */
	public void init()
	{
		look = new byte[12];
		System.arraycopy(owner.getConfigBytes(), 0, look, 0, 12);
		name = new StringBuffer(owner.getDisplayName());
		index = 0;
	}

	private boolean allowed(int row, int v)
	{
		if (row == 9 && v > 0)
		{
			return owner.isUnlocked(OUTFIT_UNLOCKS[v - 1]);
		}
		if (row == 10 && v > 1)
		{
			return owner.isUnlocked(BALL_UNLOCKS[v - 2]);
		}
		return true;
	}

	/**
	 * Editor keys: up and down pick a row, left and right change its value (skipping locked
	 * items), fire on the name types it with the keypad (fire again ends, * deletes), fire on done
	 * or the right soft key keeps the look and leaves.
	 */
	public void update(int deltaMs)
	{
		BowlingCanvas c = owner;
		if (typing)
		{
			typedMs += deltaMs;
			int key = c.typedKey();
			if (key >= '0' && key <= '9')
			{
				String letters = KEYPAD[key - '0'];
				if (key == lastTyped && typedMs < 1000 && name.length() > 0)
				{
					char last = name.charAt(name.length() - 1);
					name.setCharAt(name.length() - 1, letters.charAt((letters.indexOf(last) + 1) % letters.length()));
				}
				else if (name.length() < 8)
				{
					name.append(letters.charAt(0));
				}
				lastTyped = key;
				typedMs = 0;
			}
			else if (key == '*' && name.length() > 0)
			{
				name.setLength(name.length() - 1);
				lastTyped = -1;
			}
			else if (key == -5 || key == -6 || key == -7)
			{
				typing = false;
			}
			return;
		}
		if (c.checkKey(15))
		{
			index = (index + DONE_ROW) % (DONE_ROW + 1);
		}
		if (c.checkKey(16))
		{
			index = (index + 1) % (DONE_ROW + 1);
		}
		if (index < NAME_ROW && (c.checkKey(17) || c.checkKey(18)))
		{
			int step = c.checkKey(17) ? -1 : 1;
			int v = look[index + 1];
			do
			{
				v = (v + step + RANGES[index]) % RANGES[index];
			}
			while (!allowed(index, v));
			look[index + 1] = (byte)v;
		}
		if (c.checkKey(14) && index == NAME_ROW)
		{
			typing = true;
			lastTyped = -1;
		}
		else if (c.checkKey(14) && index == DONE_ROW || c.checkKey(22))
		{
			System.arraycopy(look, 1, c.getConfigBytes(), 1, 11);
			if (name.length() > 0)
			{
				String entered = name.toString().trim();
				c.setNameChars(entered.toCharArray());
				c.setDisplayName(entered);
			}
			c.releaseAvatarSprites();
			c.handleAdvance(-1);
			c.replaceState(3);
		}
	}

	private char[] text(int id)
	{
		return owner.getText(id, owner.getTextTable(), 0);
	}

	private char[] format(int id, String arg)
	{
		return GameScreen.wrapText(owner.getSmallFont(), text(id), 1 << 20, new char[][] { arg.toCharArray() })[0];
	}

	/**
	 * The editor: the look as the game draws it, and the rows.
	 */
	public void draw(Graphics g)
	{
		BowlingCanvas c = owner;
		int w = c.getWidth();
		g.drawImage(c.getImage(31), 0, 0, Graphics.TOP | Graphics.LEFT);
		Attribute font = c.getSmallFont();
		char[] title = text(163);
		c.getMenuHeaderFont().drawChars(g, title, 0, title.length, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
		Attribute bowler = new Attribute(c, 0, name.toString(), look);
		bowler.drawFlagged(g, 0, c.getHeight() - 212, false);
		int y = 26;
		for (int row = 0; row <= DONE_ROW; row++)
		{
			char[] label;
			if (row < NAME_ROW)
			{
				label = format(164 + row, "" + (look[row + 1] + 1));
			}
			else if (row == NAME_ROW)
			{
				label = format(175, name.toString() + (typing ? "_" : ""));
			}
			else
			{
				label = text(176);
			}
			int x = w - 8;
			if (row == index)
			{
				g.setColor(0xAB0009);
				g.fillRect(x - font.charsWidth(label, 0, label.length) - 4, y - 1, font.charsWidth(label, 0, label.length) + 8, font.fontHeight() + 2);
				if (row < NAME_ROW)
				{
					g.drawImage(c.getImage(34), x - font.charsWidth(label, 0, label.length) - 6, y, Graphics.TOP | Graphics.RIGHT);
					g.drawImage(c.getImage(35), x + 6, y, Graphics.TOP | Graphics.RIGHT);
				}
			}
			font.drawChars(g, label, 0, label.length, x, y, Graphics.TOP | Graphics.RIGHT);
			y += font.fontHeight() + 4;
		}
	}

	/**
	 * The current statistics page.
	 */
	public void paint(Graphics g)
	{
		BowlingCanvas c = owner;
		int w = c.getWidth();
		g.setColor(0x10204A);
		g.fillRect(0, 0, w, c.getHeight());
		int y = c.drawBackground(g);
		Attribute font = c.getSmallFont();
		char[] title = text(177);
		c.getMenuHeaderFont().drawChars(g, title, 0, title.length, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
		y += 8;
		for (int i = 0; i < lines.size(); i++)
		{
			char[][] wrapped = GameScreen.wrapText(font, (char[])lines.elementAt(i), w - 12, null);
			for (int j = 0; j < wrapped.length; j++)
			{
				font.drawChars(g, wrapped[j], 0, wrapped[j].length, w / 2, y, Graphics.TOP | Graphics.HCENTER);
				y += font.fontHeight();
			}
			y += 4;
		}
		c.drawHeaderFooter(g, null, c.getFooterChars());
	}

	/**
	 * Builds the lines of page index: the numbers of getScore on page 0, then one reward a page.
	 */
	public void redraw()
	{
		BowlingCanvas c = owner;
		lines = new Vector();
		lines.addElement(format(187, (index + 1) + "/19"));
		if (index == 0)
		{
			int games = c.getScore(1);
			lines.addElement(format(178, "" + games));
			lines.addElement(format(179, "" + c.getScore(0)));
			lines.addElement(format(180, "" + (games == 0 ? 0 : c.getScore(2) / games)));
			lines.addElement(format(188, "" + c.getScore(2)));
			lines.addElement(format(181, "" + c.getScore(3)));
			lines.addElement(format(182, "" + c.getScore(4)));
			lines.addElement(format(183, "" + c.getScore(5)));
			lines.addElement(format(184, "" + c.getScore(6)));
			return;
		}
		lines.addElement(text(REWARD_NAMES[index - 1]));
		lines.addElement(text(REWARD_TEXTS[index - 1]));
		lines.addElement(text(c.isUnlocked(REWARDS[index - 1]) ? 185 : 186));
	}

	// ---- Game base ----

	/**
	 * Enters the requested state: kind becomes target and runState runs it. The statistics pages
	 * read their numbers again instead.
	 */
	public void refresh()
	{
		if (owner != null)
		{
			index = 0;
			redraw();
			return;
		}
		if (target != -1)
		{
			kind = target;
			target = -1;
			runState(kind);
		}
	}

	public void runState(int state)
	{
	}

	/**
	 * Starts a game: state 13 restarts it.
	 */
	public void startNewGame()
	{
		target = 13;
		refresh();
	}

	/**
	 * Ends the game when play is left. clearState drops the shared reward lists, so they are
	 * made again for unlocks outside play.
	 */
	public void dispose()
	{
		clearState();
		canvas.initSprites();
	}

	// ---- Player ----

	public void setTeam(int team)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public void advanceTime(int deltaMs, boolean idle)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public boolean isEffectDone()
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public boolean isPending()
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public void applyPins(int[][] positions, Ball[] pins)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public void drawFlagged(Graphics g, int x, int y, boolean flag)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	public void setSprite(Attribute sprite)
	{
		throw new UnsupportedOperationException("issue 4: the player");
	}

	// ---- Score sheet ----

	public int getTotal()
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public boolean isGameOver()
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public void resetRolls()
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public boolean rollPins(int pins)
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public void setFrame(int frame)
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public void clearFrame()
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	public int scoreAt(int frame, int roll)
	{
		throw new UnsupportedOperationException("issue 4: the score sheet");
	}

	// ---- Pin set ----

	public int[][] getPinPositions()
	{
		throw new UnsupportedOperationException("issue 4: the pin set");
	}

	public void restart()
	{
		throw new UnsupportedOperationException("issue 4: the pin set");
	}

	public void saveState()
	{
		throw new UnsupportedOperationException("issue 4: the pin set");
	}

	public void clearState()
	{
		throw new UnsupportedOperationException("issue 4: the pin set");
	}

	// ---- Physics world ----

	public void setBodies(Ball[] bodies)
	{
		throw new UnsupportedOperationException("issue 4: the physics world");
	}

	public void stepPhysics(int rate)
	{
		throw new UnsupportedOperationException("issue 4: the physics world");
	}

	// ---- Fixed point (12 fraction bits) and vectors ----

	public static int fixedMul(int a, int b)
	{
		return (int)((long)a * b >> 12);
	}

	public static int mulFixed(int a, int b)
	{
		return fixedMul(a, b);
	}

	public static int fixedDiv(int a, int b)
	{
		return (int)(((long)a << 12) / b);
	}

	public static int ratio(int a, int b)
	{
		return fixedDiv(a, b);
	}

	public static int fixedSqrt(int a)
	{
		throw new UnsupportedOperationException("issue 4: fixed point");
	}

	public static int toFixed(int a)
	{
		throw new UnsupportedOperationException("issue 4: fixed point");
	}

	public static int parseFixed(String s)
	{
		throw new UnsupportedOperationException("issue 4: fixed point");
	}

	public static int[] transformVec(int[] a, int[] b)
	{
		throw new UnsupportedOperationException("issue 4: vectors");
	}

	public static void transformVecInto(int[] a, int[] b, int[] out)
	{
		throw new UnsupportedOperationException("issue 4: vectors");
	}

	public static void toScreenVec(int[] in, int[] out)
	{
		throw new UnsupportedOperationException("issue 4: vectors");
	}

	public static void applyAngle(int[] v, int angle, int[] out)
	{
		throw new UnsupportedOperationException("issue 4: vectors");
	}

	public static int vectorLength(int[] v)
	{
		throw new UnsupportedOperationException("issue 4: vectors");
	}

	public static int findSlot(short[] frameTable)
	{
		throw new UnsupportedOperationException("issue 4: animations");
	}

	/**
	 * Big-endian 32-bit read.
	 */
	public static int readInt(byte[] data, int off)
	{
		return (data[off] & 255) << 24 | (data[off + 1] & 255) << 16 | (data[off + 2] & 255) << 8
				| data[off + 3] & 255;
	}

	/**
	 * Big-endian 32-bit write.
	 */
	public static void writeInt(int value, byte[] data, int off)
	{
		data[off] = (byte)(value >> 24);
		data[off + 1] = (byte)(value >> 16);
		data[off + 2] = (byte)(value >> 8);
		data[off + 3] = (byte)value;
	}

	// ---- Computer shot profiles (issue 4) ----

	public static int[] fastBall, slowBall, curveLeft, curveRight, spareHand, heavyBall, lightBall,
			hookBall, ballA, ballB, pinFlip, pinDrop, trickLane, trickShot, bumper, bumperEx,
			wideLane, narrowLane, tiltUp, tiltDown, ratchet, ratchetB, dripA, dripB;
}
