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

	// Data ids for loadResource: row 4 the palette of each opponent, by the player's seed, and of
	// each ball, by look byte 11.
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

	// The name being edited; a player's name.
	StringBuffer name;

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

	private Attribute bowler;

	// A positioned sprite's offset from where it is drawn; the statistics page's decoration.
	private int spriteX;

	private int spriteY;

	private Attribute decoration;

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

	public int strikeCount;

	public int lastStrikeFrame;

	public boolean spareStreak;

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
		rolls = new int[21];
		ints = rolls;
		counts = new int[5];
		frameScores = new int[10];
		resetRolls();
	}

	/**
	 * The physics world.
	 */
	public Attribute(boolean world, boolean unused)
	{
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
		balls = new Ball[10];
		markedA = new boolean[10];
		markedB = new boolean[10];
		// Row r starts at r(r-1)/2 and runs left to right from the head pin; pins stand a foot
		// (12484) apart, the rows 10811 apart.
		for (int r = 1; r <= 4; r++)
		{
			for (int i = 0; i < r; i++)
			{
				balls[(r * (r - 1) >> 1) + i] = new Ball((2 * i - r + 1) * 6242, Ball.HEAD_Z + (r - 1) * 10811);
			}
		}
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
	public Attribute(Attribute sheet, int unused1, int startFrame, int x, int y, int unused2,
			boolean oneShot)
	{
		this(sheet, startFrame, oneShot);
		spriteX = x;
		spriteY = y;
	}

	/**
	 * An animation of a sheet, starting at startFrame; oneShot animations stop at their end.
	 */
	public Attribute(Attribute sheet, int startFrame, boolean oneShot)
	{
		this.sheet = sheet;
		this.oneShot = oneShot;
		animImage = startFrame;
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
		this.canvas = canvas;
		kind = type;
		this.name = new StringBuffer(name);
		ballView = new Ball();
		ballView.palette = loadResource(spriteIds[4][data[11]]);
		attrList = new Vector();
		seed = data[4];
		look = data;
		Image portrait = Image.createImage(24, 24);
		Graphics g = portrait.getGraphics();
		g.setColor(SHIRTS[(data[2] & 255) % SHIRTS.length]);
		g.fillRect(0, 0, 24, 24);
		g.setColor(0xf0c8a0);
		g.fillArc(4, 2, 16, 18, 0, 360);
		images = new Image[] { portrait };
	}

	/**
	 * A score sheet read back from a saved record.
	 */
	public Attribute(DataInputStream in) throws IOException
	{
		this(false);
		type = in.readInt();
		flags = in.readInt();
		for (int i = 0; i < ints.length; i++)
		{
			ints[i] = in.readInt();
		}
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = in.readInt();
		}
		frameIndex = type;
		rollsThisFrame = counts[0];
		kind = counts[1];
		value = counts[2];
		strikeCount = counts[3];
		lastStrikeFrame = counts[4];
		pendingStrike = (flags & 2) != 0;
		spareStreak = (flags & 4) != 0;
		// Saved after the roll but before the frame advanced: the next frame is due.
		if (!isGameOver() && frameIndex < 9
				&& (rollsThisFrame > 1 || rollsThisFrame == 1 && rolls[frameIndex * 2] == 10))
		{
			setFrame(frameIndex + 1);
		}
		score();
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
	public static byte[] loadPalette(String path)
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

	/**
	 * The avatar bytes of opponent index (0..12), laid out like the player's config bytes; a new
	 * copy each call, as the caller overwrites byte 11.
	 */
	public static byte[] loadSprite(int index)
	{
		byte[] data = new byte[12];
		System.arraycopy(AVATARS[index % AVATARS.length], 0, data, 0, 12);
		return data;
	}

	// Opponents 0..12: bytes 1..11 as in BowlingCanvas.initConfigBytes; byte 0 is unused.
	private static final byte[][] AVATARS = {
		{ 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1 },
		{ 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1 },
		{ 0, 1, 2, 1, 2, 0, 0, 1, 1, 1, 0, 0 },
		{ 0, 2, 3, 0, 0, 1, 1, 0, 1, 0, 1, 1 },
		{ 0, 0, 4, 2, 1, 0, 1, 1, 0, 1, 1, 1 },
		{ 0, 1, 5, 1, 2, 1, 0, 0, 1, 0, 0, 0 },
		{ 0, 2, 0, 2, 0, 0, 1, 1, 1, 1, 1, 1 },
		{ 0, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1 },
		{ 0, 1, 2, 2, 2, 0, 0, 1, 1, 1, 1, 1 },
		{ 0, 2, 3, 1, 0, 1, 0, 0, 1, 0, 1, 0 },
		{ 0, 0, 4, 0, 1, 0, 1, 1, 0, 1, 0, 1 },
		{ 0, 1, 5, 2, 2, 1, 1, 0, 0, 0, 1, 1 },
		{ 0, 2, 0, 1, 0, 0, 0, 1, 1, 1, 0, 0 }
	};

	/**
	 * The sheet of a result effect (164..173, 181): one frame drawn with its bottom-left corner at
	 * the point given to drawAt.
	 */
	public static Attribute loadEffect(int id)
	{
		return createSpriteSheet("/effect.uspac", "/effect" + id + ".png", null);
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
	public static int unlockPalette(int key)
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

	/**
	 * Draws a w by h region of the image with its top left at x, y. A quarter turn (transforms 4
	 * to 7) swaps width and height; the turned region keeps the same centre.
	 */
	public void drawSized(Graphics g, int srcX, int srcY, int w, int h, int transform, int x, int y)
	{
		if (transform >= 4)
		{
			x += (w - h) >> 1;
			y += (h - w) >> 1;
		}
		g.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// An animation: its sheet, the animation and position in it, the frame image shown and the
	// time spent on it.
	private Attribute sheet;

	private int anim;

	private int animPos;

	private int animImage;

	private int animTime;

	private boolean oneShot;

	/**
	 * Draws the current frame at (x, y) moved by its offsets; an image entry draws its image there.
	 */
	public void drawAt(Graphics g, int x, int y)
	{
		if (sheet == null)
		{
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int[] offsets = (int[])sheet.values[1];
		g.drawImage(sheet.getFrames()[animImage].image, x + spriteX + offsets[animImage * 2],
				y + spriteY + offsets[animImage * 2 + 1], Graphics.TOP | Graphics.LEFT);
	}

	public void setAnimFrame(int frame)
	{
		setAnimation(anim, 0, frame, false);
	}

	public void setAnimation(int anim, int unused, int frame, boolean unused2)
	{
		short[] table = sheet.getFrameTable();
		this.anim = anim;
		animPos = frame;
		animImage = table[table[1 + anim * 2] + animPos * 2];
		animTime = 0;
	}

	/**
	 * Moves on by deltaMs through the frames' durations; a one-shot animation stays on its last
	 * frame, any other starts again.
	 */
	public void animate(int deltaMs)
	{
		short[] table = sheet.getFrameTable();
		int start = table[1 + anim * 2];
		int count = table[2 + anim * 2];
		animTime += deltaMs;
		while (animTime >= table[start + animPos * 2 + 1])
		{
			if (oneShot && animPos + 1 == count)
			{
				animTime = 0;
				return;
			}
			animTime -= table[start + animPos * 2 + 1];
			animPos = (animPos + 1) % count;
			animImage = table[start + animPos * 2];
		}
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
		bowler = null;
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
			bowler = null;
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

	/**
	 * The editor: the look as the game draws it, and the rows.
	 */
	public void draw(Graphics g)
	{
		BowlingCanvas c = owner;
		int w = c.getWidth();
		g.drawImage(c.getImage(31), 0, 0, Graphics.TOP | Graphics.LEFT);
		Attribute font = c.getSmallFont();
		char[] title = c.text(163);
		c.getMenuHeaderFont().drawChars(g, title, 0, title.length, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
		if (bowler == null)
		{
			bowler = new Attribute(c, 0, name.toString(), look);
		}
		bowler.drawBowler(g, 0, c.getHeight() - 212, false);
		int y = 26;
		for (int row = 0; row <= DONE_ROW; row++)
		{
			char[] label;
			if (row < NAME_ROW)
			{
				label = c.format(164 + row, "" + (look[row + 1] + 1), null);
			}
			else if (row == NAME_ROW)
			{
				label = c.format(175, name.toString() + (typing ? "_" : ""), null);
			}
			else
			{
				label = c.text(176);
			}
			int x = w - 8;
			int labelW = font.charsWidth(label, 0, label.length);
			if (row == index)
			{
				g.setColor(0xAB0009);
				g.fillRect(x - labelW - 4, y - 1, labelW + 8, font.fontHeight() + 2);
				if (row < NAME_ROW)
				{
					g.drawImage(c.getImage(34), x - labelW - 6, y, Graphics.TOP | Graphics.RIGHT);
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
		decoration.drawAt(g, w / 2, c.getHeight() / 2);
		int y = c.drawBackground(g);
		char[] title = c.text(177);
		c.getMenuHeaderFont().drawChars(g, title, 0, title.length, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
		y += 8;
		for (int i = 0; i < lines.size(); i++)
		{
			y = c.drawParagraph(g, (char[])lines.elementAt(i), y) + 4;
		}
		c.drawHeaderFooter(g, null, c.getFooterChars());
	}

	/**
	 * Builds the lines of page index: the numbers of getScore on page 0, then one reward a page.
	 */
	public void redraw()
	{
		BowlingCanvas c = owner;
		decoration = c.createRandomSprite();
		lines = new Vector();
		lines.addElement(c.format(187, (index + 1) + "/19", null));
		if (index == 0)
		{
			int games = c.getScore(1);
			lines.addElement(c.format(178, "" + games, null));
			lines.addElement(c.format(179, "" + c.getScore(0), null));
			lines.addElement(c.format(180, "" + (games == 0 ? 0 : c.getScore(2) / games), null));
			lines.addElement(c.format(188, "" + c.getScore(2), null));
			lines.addElement(c.format(181, "" + c.getScore(3), null));
			lines.addElement(c.format(182, "" + c.getScore(4), null));
			lines.addElement(c.format(183, "" + c.getScore(5), null));
			lines.addElement(c.format(184, "" + c.getScore(6), null));
			return;
		}
		lines.addElement(c.text(REWARD_NAMES[index - 1]));
		lines.addElement(c.text(REWARD_TEXTS[index - 1]));
		lines.addElement(c.text(c.isUnlocked(REWARDS[index - 1]) ? 185 : 186));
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
		canvas.initRewardLists();
	}

	// ---- Player ----

	private static final int[] SHIRTS = { 0xc02020, 0x2040c0, 0x20a040, 0xe0a000, 0x8020a0, 0x404040 };

	private static final java.util.Random RANDOM = new java.util.Random();

	// The reaction pose (1 cheer, 2 sad) and its time left, the computer's time left to think,
	// and the reaction sprite.
	private int pose;

	private int reactTime;

	private int thinkTime;

	private Attribute reaction;

	public void setPose(int pose)
	{
		this.pose = pose;
		reactTime = pose == 0 ? 0 : 1200;
	}

	public void advanceTime(int deltaMs, boolean idle)
	{
		reactTime = Math.max(0, reactTime - deltaMs);
		thinkTime = Math.max(0, thinkTime - deltaMs);
	}

	/**
	 * True while the reaction is still playing.
	 */
	public boolean isReacting()
	{
		return reactTime > 0;
	}

	/**
	 * True once the computer has planned its shot and thought about it.
	 */
	public boolean isShotReady()
	{
		return pendingStrike && thinkTime == 0;
	}

	/**
	 * The computer plans a shot with one of its profiles: targetPos the start x, target the aim,
	 * value the power and rollsThisFrame the spin, aimed at the middle of the standing pins.
	 */
	public void planShot(int[][] positions, Ball[] pins)
	{
		int[] shot = (int[])attrList.elementAt(Math.abs(RANDOM.nextInt() % attrList.size()));
		int sumX = 0;
		int standing = 0;
		for (int i = 0; i < pins.length; i++)
		{
			if (pins[i].kind == 0 || pins[i].kind == 5)
			{
				sumX += positions[i][0];
				standing++;
			}
		}
		// A pin near an edge is taken on the ball's inner side, clear of the gutter.
		int pinX = clamp(standing == 0 ? 0 : sumX / standing, 16000);
		targetPos = clamp(shot[2] + spread(shot[3]), 17377);
		value = Math.max(219730, Math.min(384526, shot[4] + spread(shot[5])));
		rollsThisFrame = clamp(shot[6] + spread(shot[7]), 98304);
		// The aim is the lane x that the ball heads for 333136 ahead of its start; the ball goes
		// on straight to the pins, 555043 ahead, and its spin hooks it by about
		// spin * 1.62e10 / power^2 on the way.
		long aimX = targetPos + (pinX - targetPos) * 333136L / 555043L;
		long hookAtAim = rollsThisFrame * 16186000000L / ((long)value * value) * 333136L / 555043L;
		if (Math.abs(aimX - hookAtAim) * 256 / Ball.LANE_EDGE > 240)
		{
			// The spin would need an aim past the lane: this shot goes straight.
			hookAtAim = 0;
			rollsThisFrame = 0;
		}
		aimX -= hookAtAim;
		target = clamp((int)(aimX * 256 / Ball.LANE_EDGE) + spread(shot[1]), 256);
		pendingStrike = true;
		thinkTime = 500;
	}

	private static int spread(int range)
	{
		return RANDOM.nextInt() % (range + 1);
	}

	private static int clamp(int v, int limit)
	{
		return Math.max(-limit, Math.min(limit, v));
	}

	/**
	 * Draws the bowler standing at the left of the approach view: the portrait as the head, arms
	 * up while cheering, slumped while sad, and the reaction sprite over it.
	 */
	public void drawBowler(Graphics g, int x, int y, boolean flag)
	{
		int shown = reactTime > 0 ? pose : 0;
		int top = y + (shown == 2 ? 6 : 0);
		g.drawImage(images[0], x + 8, top, Graphics.TOP | Graphics.LEFT);
		// The look: hair style and colour, hat, body, shirt colour and style, outfit, trousers and
		// shoes colours.
		int broad = 2 * look[1];
		g.setColor(SHIRTS[look[4] % SHIRTS.length]);
		g.fillRect(x + 12, top, 16, look[3] * 2);
		g.setColor(SHIRTS[(look[9] + 3) % SHIRTS.length]);
		if (look[9] > 0)
		{
			g.fillRect(x + 10, top - 4, 20, 3 * look[9]);
		}
		g.setColor(SHIRTS[look[6] % SHIRTS.length]);
		g.fillRect(x + 12 - broad, top + 24, 16 + 2 * broad, 40);
		g.setColor(0xf0f0f0);
		g.fillRect(x + 12 - broad, top + 24 + 8 * look[5], 16 + 2 * broad, 4 * look[5]);
		g.setColor(0x40e0e0);
		g.fillRect(x + 20 - look[10], top + 26, 2 * look[10], 2 * look[10]);
		g.setColor(SHIRTS[(look[7] + 5) % SHIRTS.length]);
		g.fillRect(x + 12, y + 64, 6, 30);
		g.fillRect(x + 22, y + 64, 6, 30);
		g.setColor(SHIRTS[(look[8] + 1) % SHIRTS.length]);
		g.fillRect(x + 10, y + 92, 8, 4);
		g.fillRect(x + 22, y + 92, 8, 4);
		g.setColor(0x303030);
		int handY = shown == 1 ? top + 6 : top + 52;
		g.drawLine(x + 12, top + 28, x + 4, handY);
		g.drawLine(x + 27, top + 28, x + 35, handY);
		if (reaction != null)
		{
			reaction.drawAt(g, x, y);
		}
	}

	public void setSprite(Attribute sprite)
	{
		reaction = sprite;
	}

	// ---- Score sheet ----
	//
	// The saved state: type is frameIndex; flags bit 1 the finished game, 2 pendingStrike, 4
	// spareStreak; ints is rolls itself; counts holds rollsThisFrame, kind (strikes in a row),
	// value (spares in a row), strikeCount and lastStrikeFrame.

	/**
	 * The latest known running total, or -1.
	 */
	public int getTotal()
	{
		int total = -1;
		for (int f = 0; f < 10 && frameScores[f] != -1; f++)
		{
			total = frameScores[f];
		}
		return total;
	}

	public boolean isGameOver()
	{
		return (flags & 1) != 0;
	}

	public void resetRolls()
	{
		for (int i = 0; i < rolls.length; i++)
		{
			rolls[i] = 0;
		}
		flags = 0;
		frameIndex = 0;
		kind = 0;
		value = 0;
		strikeCount = 0;
		lastStrikeFrame = 0;
		pendingStrike = false;
		spareStreak = false;
		setFrame(0);
		score();
	}

	/**
	 * Records the pins of the next roll of the frame and returns true while the frame needs
	 * another roll. The frame does not advance here.
	 */
	public boolean rollPins(int pins)
	{
		int roll = rollsThisFrame++;
		boolean more;
		if (frameIndex < 9)
		{
			rolls[frameIndex * 2 + roll] = pins;
			more = roll == 0 && pins != 10;
		}
		else
		{
			rolls[18 + roll] = pins;
			more = roll == 0 || roll == 1 && (rolls[18] == 10 || rolls[18] + pins == 10);
			if (!more)
			{
				flags |= 1;
			}
		}
		score();
		sync();
		return more;
	}

	/**
	 * Moves to a frame, at most the tenth, and starts it.
	 */
	public void setFrame(int frame)
	{
		frameIndex = Math.min(frame, 9);
		rollsThisFrame = 0;
		sync();
	}

	/**
	 * A spare: one more in a row; three in a row make a spare streak.
	 */
	public void addSpare()
	{
		value++;
		if (value >= 3)
		{
			spareStreak = true;
		}
		sync();
	}

	public int pinsAt(int frame, int roll)
	{
		return rolls[frame < 9 ? frame * 2 + roll : 18 + roll];
	}

	private void sync()
	{
		type = frameIndex;
		flags = flags & 1 | (pendingStrike ? 2 : 0) | (spareStreak ? 4 : 0);
		counts[0] = rollsThisFrame;
		counts[1] = kind;
		counts[2] = value;
		counts[3] = strikeCount;
		counts[4] = lastStrikeFrame;
	}

	/**
	 * Rebuilds frameScores and frameLabel from the rolls made so far.
	 */
	private void score()
	{
		char[] label = new char[40];
		int[] seq = new int[21];
		int[] firsts = new int[11];
		int n = 0;
		for (int i = 0; i < label.length; i++)
		{
			label[i] = ' ';
		}
		for (int f = 0; f < 10; f++)
		{
			int base = f < 9 ? f * 2 : 18;
			int made;
			if (f != frameIndex)
			{
				made = f > frameIndex ? 0 : rolls[base] == 10 ? 1 : 2;
			}
			else if (isGameOver())
			{
				made = rolls[18] == 10 || rolls[18] + rolls[19] == 10 ? 3 : 2;
			}
			else
			{
				made = rollsThisFrame;
			}
			for (int k = 0; k < made; k++)
			{
				int pins = rolls[base + k];
				// A full rack stands for the first roll, and in the tenth after a strike or a spare.
				boolean fresh = k == 0
						|| f == 9 && (k == 1 ? rolls[18] == 10 : rolls[19] + (rolls[18] == 10 ? 0 : rolls[18]) == 10);
				char mark = pins == 0 ? '-' : (char)('0' + pins);
				if (fresh && pins == 10)
				{
					mark = 'X';
				}
				else if (!fresh && pins + rolls[base + k - 1] == 10)
				{
					mark = '/';
				}
				label[f < 9 ? f * 4 + 2 + (pins == 10 && k == 0 ? 1 : k) : 37 + k] = mark;
				seq[n++] = pins;
			}
			firsts[f + 1] = n;
		}
		for (int f = 0; f < 10; f++)
		{
			int first = firsts[f];
			int made = firsts[f + 1] - first;
			int need = made == 1 && seq[first] == 10 || made == 2 && seq[first] + seq[first + 1] == 10 ? 3 : made;
			boolean known = f < 9 ? made > 0 && (made == 2 || seq[first] == 10) && first + need <= n : isGameOver();
			frameScores[f] = -1;
			if (known && (f == 0 || frameScores[f - 1] != -1))
			{
				frameScores[f] = (f == 0 ? 0 : frameScores[f - 1]) + seq[first] + (need > 1 ? seq[first + 1] : 0)
						+ (need > 2 ? seq[first + 2] : 0);
			}
		}
		frameLabel = new String(label);
	}

	// ---- Pin set ----

	// The pin kinds that saveState took.
	private int[] savedKinds;

	/**
	 * Each pin's {x, distance}.
	 */
	public int[][] getPinPositions()
	{
		int[][] spots = new int[balls.length][];
		for (int i = 0; i < balls.length; i++)
		{
			spots[i] = new int[] { balls[i].position[0], balls[i].position[1] };
		}
		return spots;
	}

	/**
	 * Racks the pins as saveState found them, for the replay.
	 */
	public void restart()
	{
		for (int i = 0; i < balls.length; i++)
		{
			balls[i].mode = savedKinds[i] == 4 ? 4 : 0;
			balls[i].refresh();
		}
	}

	/**
	 * Notes the rack at the start of a roll.
	 */
	public void saveState()
	{
		savedKinds = new int[balls.length];
		for (int i = 0; i < balls.length; i++)
		{
			savedKinds[i] = balls[i].kind;
		}
	}

	/**
	 * Leaves the replay of a strike: every pin is down.
	 */
	public void clearState()
	{
		for (int i = 0; i < balls.length; i++)
		{
			balls[i].mode = 4;
			balls[i].refresh();
		}
	}

	// ---- Physics world ----

	/**
	 * The bodies: the pins, the ball, the gutters and the walls.
	 */
	public void setBodies(Ball[] bodies)
	{
		balls = bodies;
	}

	/**
	 * One step of rate (ms / 1024): the pins that are down slide, then every two bodies that
	 * touch push each other; a pin knocked hard enough falls. The ball moves in its own advance.
	 */
	public void stepPhysics(int rate)
	{
		for (int i = 0; i < balls.length; i++)
		{
			balls[i].slide(rate);
		}
		for (int i = 0; i < balls.length; i++)
		{
			for (int j = i + 1; j < balls.length; j++)
			{
				balls[i].contact(balls[j]);
			}
		}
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
		return (int)sqrt((long)a << 12);
	}

	/**
	 * Integer square root, digit by digit.
	 */
	private static long sqrt(long n)
	{
		long root = 0;
		for (long bit = 1L << 62; bit != 0; bit >>= 2)
		{
			if (n >= root + bit)
			{
				n -= root + bit;
				root = (root >> 1) + bit;
			}
			else
			{
				root >>= 1;
			}
		}
		return root;
	}

	/**
	 * The numbers given here are already 12-bit fixed point: toFixed(2144) is 2144, about 0.52.
	 */
	public static int toFixed(int a)
	{
		return a;
	}

	/**
	 * A decimal such as "0.95" in fixed point (3891).
	 */
	public static int parseFixed(String s)
	{
		int point = s.indexOf('.');
		if (point < 0)
		{
			return Integer.parseInt(s) << 12;
		}
		String digits = s.substring(point + 1);
		long scale = 1;
		for (int i = 0; i < digits.length(); i++)
		{
			scale *= 10;
		}
		return (Integer.parseInt(s.substring(0, point)) << 12)
				+ (int)((((long)Integer.parseInt(digits) << 12) + (scale >> 1)) / scale);
	}

	/**
	 * The line through point with normal: {normal, normal . point}.
	 */
	public static int[] lineThrough(int[] point, int[] normal)
	{
		return new int[] { normal[0], normal[1], normal[2], fixedMul(point[0], normal[0]) + fixedMul(point[1], normal[1]) + fixedMul(point[2], normal[2]) };
	}

	/**
	 * out = a + b.
	 */
	public static void addVec(int[] a, int[] b, int[] out)
	{
		for (int i = 0; i < out.length; i++)
		{
			out[i] = a[i] + b[i];
		}
	}

	/**
	 * out = in at length 1 (4096).
	 */
	public static void normalize(int[] in, int[] out)
	{
		int length = vectorLength(in);
		for (int i = 0; i < out.length; i++)
		{
			out[i] = fixedDiv(in[i], length);
		}
	}

	/**
	 * out = the unit vector v scaled to length: the shot's speed along its aim.
	 */
	public static void scaleVec(int[] v, int length, int[] out)
	{
		for (int i = 0; i < out.length; i++)
		{
			out[i] = fixedMul(v[i], length);
		}
	}

	public static int vectorLength(int[] v)
	{
		long sum = 0;
		for (int i = 0; i < v.length; i++)
		{
			sum += (long)v[i] * v[i];
		}
		return (int)sqrt(sum);
	}

	/**
	 * The slot of animation 0 in a frame table: {count, then (offset, frames) per animation, ...}.
	 */
	public static int findSlot(short[] frameTable)
	{
		return 1;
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

	// ---- Computer shot profiles ----
	// Each is a shot at a full rack, { aim, spread, start x, spread, power, spread, spin, spread }.
	// The planner aims from the start x at the standing pins itself, so the aim is the shot's
	// record (as debugTrace writes a human's); a spread adds a random -spread..spread. Spin below
	// 0 curves to the left. The opponents of difficulty 0 (0, 2, 4) spread the most, those of
	// difficulty 2 (7, 9, 10, 11, 12) the least.

	public static int[] fastBall = { 0, 24, 0, 4000, 360000, 20000, 0, 16384 };

	public static int[] slowBall = { -23, 24, 2000, 4000, 250000, 25000, 0, 16384 };

	public static int[] curveLeft = { -78, 14, 8000, 2500, 310000, 20000, -49152, 16384 };

	public static int[] curveRight = { 78, 14, -8000, 2500, 310000, 20000, 49152, 16384 };

	public static int[] spareHand = { 23, 20, -2000, 4000, 300000, 30000, 0, 8192 };

	public static int[] heavyBall = { 0, 24, 0, 5000, 370000, 14000, 8192, 24576 };

	public static int[] lightBall = { 0, 14, 0, 2500, 240000, 15000, 0, 16384 };

	public static int[] hookBall = { 93, 14, -10000, 2500, 320000, 20000, 65536, 16384 };

	public static int[] ballA = { 41, 24, -3000, 4000, 290000, 30000, -16384, 24576 };

	public static int[] ballB = { -41, 24, 3000, 4000, 290000, 30000, 16384, 24576 };

	public static int[] pinFlip = { -19, 12, 2000, 2000, 340000, 15000, -16384, 16384 };

	public static int[] pinDrop = { 19, 12, -2000, 2000, 340000, 15000, 16384, 16384 };

	public static int[] trickLane = { 194, 14, -14000, 2000, 300000, 20000, -81920, 16384 };

	public static int[] trickShot = { -194, 14, 14000, 2000, 300000, 20000, 81920, 16384 };

	public static int[] bumper = { 0, 6, 0, 1000, 350000, 8000, 0, 8192 };

	public static int[] bumperEx = { -43, 6, 4000, 1000, 370000, 8000, -16384, 8192 };

	public static int[] wideLane = { -121, 6, 12000, 1000, 330000, 8000, -32768, 8192 };

	public static int[] narrowLane = { 121, 6, -12000, 1000, 330000, 8000, 32768, 8192 };

	public static int[] tiltUp = { -62, 6, 6000, 1000, 340000, 8000, -24576, 8192 };

	public static int[] tiltDown = { 62, 6, -6000, 1000, 340000, 8000, 24576, 8192 };

	public static int[] ratchet = { -93, 5, 9000, 1000, 345000, 6000, -40960, 8192 };

	public static int[] ratchetB = { 93, 5, -9000, 1000, 345000, 6000, 40960, 8192 };

	public static int[] dripA = { -29, 4, 3000, 800, 360000, 5000, -16384, 4096 };

	public static int[] dripB = { 29, 4, -3000, 800, 360000, 5000, 16384, 4096 };
}
