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

	public static int[][] spriteIds;

	public static int[][] frameIds;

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
		throw new UnsupportedOperationException("issue 6: the avatar editor");
	}

	/**
	 * The statistics pages.
	 */
	public Attribute(BowlingCanvas owner, boolean unused)
	{
		throw new UnsupportedOperationException("issue 6: the statistics pages");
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

	public static byte[] loadResource(int id)
	{
		throw new UnsupportedOperationException("issue 5: reward data");
	}

	public static int resourceIndex(int key)
	{
		throw new UnsupportedOperationException("issue 5: reward data");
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

	public void clearItems()
	{
		throw new UnsupportedOperationException("issue 6: the avatar editor");
	}

	public void init()
	{
		throw new UnsupportedOperationException("issue 6: the avatar editor");
	}

	public void update(int deltaMs)
	{
		throw new UnsupportedOperationException("issue 6: the avatar editor");
	}

	public void draw(Graphics g)
	{
		throw new UnsupportedOperationException("issue 6: the avatar editor");
	}

	public void paint(Graphics g)
	{
		throw new UnsupportedOperationException("issue 6: the statistics pages");
	}

	public void redraw()
	{
		throw new UnsupportedOperationException("issue 6: the statistics pages");
	}

	// ---- Game base ----

	/**
	 * Enters the requested state: kind becomes target and runState runs it.
	 */
	public void refresh()
	{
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
