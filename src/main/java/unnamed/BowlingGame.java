/*
 * Runs one bowling match on a MIDP canvas. restart builds the players, score sheets, pins, ball,
 * gutters and walls. runState does the entry work of each numbered state, updateGame advances the
 * active state every tick, and drawScreen paints it. The numbers written to target are the ones
 * runState switches on and the ones updateGame and drawScreen compare with kind. A roll goes 11,
 * then 2 on a fresh frame, 4, 6, 8, 7, 10, 5 and 14, after which 4 repeats or 3 and 12 pass the
 * turn. The pins, the current ball and four line bodies share one sprites array given to
 * physicsWorld, and static PNG helpers rewrite chunks to rebuild the lane picture and reward
 * icons.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bowling match screen: lane rendering, aiming, ball and pin simulation and scoring.
public final class BowlingGame extends Attribute {
	/**
	 * Number of players: restart sizes players and playerStats with it, and state 12 wraps the
	 * turn back to player 0 once currentPlayer + 1 reaches it.
	 */
	public static int playerCount = 1;
	/**
	 * In ladder mode, state 0 resumes a game stored on the canvas, state 5 saves after every roll,
	 * state 1 tracks winStreak and unlocks, and the score cheat codes also fill in the rival's
	 * game.
	 */
	public static boolean ladderMode = false;
	/**
	 * Counts wins in ladder mode; a streak of 3, 4 or 5 at difficulty 0, 1 or 2 ends the run in
	 * runState case 1.
	 */
	public static int winStreak = 0;

	/**
	 * Point and unit normal pairs (1 << 12 is 1.0 in the 12-bit fixed point used here) that
	 * restart passes to lineThrough to make the side walls at x = Ball.LANE_EDGE and x =
	 * -Ball.LANE_EDGE.
	 */
	private static int[] wallPointA;
	private static int[] wallPointB;
	private static int[] wallNormalA;
	private static int[] wallNormalB;

	/**
	 * Gutter lines at x = ±29630. Each gutter normal has the opposite sign from the wall normal on
	 * the same side of the lane.
	 */
	private static int[] gutterPointA;
	private static int[] gutterPointB;
	private static int[] gutterNormalA;
	private static int[] gutterNormalB;

	/**
	 * Filled on the first call to crc32 and reused afterward.
	 */
	private static int[] crcTable;
	/**
	 * Row 0 holds breakpoints for lookupValue's first argument and row 1 for its second. Both rows
	 * must ascend. lookupValues is a 3 x 3 grid indexed by how many breakpoints each argument has
	 * passed.
	 */
	private static int[][] lookupKeys;
	private static int[][] lookupValues;
	/**
	 * Passed to the current player's advanceTime on every tick. States 4 and 14 set it, aiming
	 * keys and scoring clear it, and state 14 only moves on to state 3 once it is false.
	 */
	private static boolean ballReleased;

	/**
	 * achievementMessages holds pairs, a palette key followed by a message, and the pairs are
	 * consumed from the end two at a time. rewardEntries is read with a pair index of rewardIndex
	 * << 1.
	 */
	public static Vector rewardEntries;
	public static Vector rewardNames;
	public static Vector rewardReasons;
	public static Vector achievementMessages;
	public static int rewardIndex;
	/**
	 * Set when the computer's throw is fast-forwarded in updateGame, and cleared when state 4
	 * prepares the next throw.
	 */
	public static boolean throwSkipped;
	/**
	 * Set just before target 9 whenever the canvas reports the whole run finished.
	 */
	public static boolean gameOverPending;

	/**
	 * Set in state 1 when the local player beats the rival in ladder mode, and reset by restart.
	 */
	public boolean playerChanged;
	/**
	 * Outcome of the last roll, set in state 5: -1 none yet, 0 strike, 5 a strike that makes the
	 * run of strikes a multiple of three, 1 spare, 2 or 3 no pins (2 when the ball is done), and 4
	 * any other count. drawScreen and state 14 choose text, effect, pose and sound from it.
	 */
	private int frameResult;
	/**
	 * Direction of the automatic aim sweep in state 8: 0 moves left, 1 moves right.
	 */
	private int ballDirection;
	/**
	 * Milliseconds gathered toward the next 40 ms step of the automatic aim.
	 */
	private int holdTimer;
	/**
	 * Clock reading from the previous timed tick. It is 0 before the first tick and after a tick
	 * that uses a fixed step.
	 */
	private long startTime;
	/**
	 * Milliseconds spent in the current state. Every runState call zeroes it. drawScreen tests bit
	 * 256 of it to blink the arrows, and the settling checks compare it with 500, 1500 and 3000.
	 */
	private long elapsedTime;
	/**
	 * Remainder below one 5 ms physics step, carried to later ticks so that time is not lost.
	 */
	private int frameTick;
	/**
	 * Number of settle cycles played in state 15. The cycle stops after five, or sooner on key 14.
	 */
	private int throwCount;
	/**
	 * 0 for the bowler view over frameImage, 1 for the overhead lane view. State 10 switches to 1
	 * when the ball reaches kind 3, and states 5 and 15 switch back to 0.
	 */
	int phase;
	/**
	 * aimX sweeps between aimMin and aimMax. State 7 sets the range up for power and state 8 sets
	 * it up for aim, so the same four fields serve both meters.
	 */
	private int aimX;
	private int aimMax;
	private int aimMin;
	private int aimDelta;
	public int currentPlayer;
	private Attribute powerMeterSheet;
	private Attribute powerMeter;
	private Attribute spinMeterSheet;
	private Attribute spinIndicator;
	/**
	 * shotPower, shotAim and shotSpin start at the markers -1, 512 and 196608 in state 4. The
	 * meters or applyTargetLimits replace the markers before state 10 launches the ball.
	 */
	private int shotPower;
	private int shotAim;
	private int shotSpin;
	/**
	 * Set once a human steers the rolling ball, and cleared in state 2. saveState reads it for
	 * unlock 4.
	 */
	private boolean spinning;
	/**
	 * Before a roll it holds the pins already down in the rack. State 5 turns it into the pins
	 * knocked by this roll alone.
	 */
	private int pinsKnockedThisRoll;
	private Ball ball;
	private Attribute pins;
	private int[] ballVelocity;
	/**
	 * Pin bodies first, then the ball, the two gutters and the two walls, so its length is the pin
	 * count + 5. State 11 swaps the current player's ball into index length - 5.
	 */
	private Ball[] sprites;
	private Attribute physicsWorld;
	/**
	 * Lane geometry in screen pixels. The constructor computes it and phase 1 drawing uses it.
	 */
	private int pinLaneWidth;
	private int pinLaneX;
	private int laneHeight;
	private int ballScaleX, ballScaleY;
	private Image frameImage;
	private boolean showingMessage;
	private char[] messageText;
	private char[][] messageLines;
	private int overlayColor = 3234163;
	private int highlightColor = 5880818;
	private Image messageImage;
	private int messageTimer;
	/**
	 * While true, drawScreen paints nothing. clearState sets it and state 0 clears it.
	 */
	public boolean disposed;
	public Attribute[] players;
	/**
	 * Return value of the last rollPins call. When true the same player rolls again (state 14 goes
	 * back to state 4); when false the turn passes on.
	 */
	public boolean frameContinues;
	public Attribute[] playerStats;
	/**
	 * Both meter states clear it on entry. If it is found true, state 7 returns to aiming (state
	 * 8) and state 8 returns to positioning (state 6).
	 */
	public boolean backRequested;
	public int rollCount;

	/**
	 * Counts how many breakpoints each argument has reached and uses the two counts, each 0 to 2,
	 * as grid indexes. For example, a = 0 passes -14066 but not 14066, so i = 1, and b = 0 passes
	 * nothing, so j = 0. The result is lookupValues[1][0], the value parsed from "0.1".
	 */
	public static int lookupValue(int a, int b) {
		int i = 0;
		int j = 0;
		for (i = 0; i < lookupKeys[0].length && a >= lookupKeys[0][i]; i++) {}
		for (; j < lookupKeys[1].length && b >= lookupKeys[1][j]; j++) {}
		return lookupValues[i][j];
	}

	public final void onPointerDragged(int y, long time) {
	}

	public final void onInput(int key) {
	}

	// Replaces the PLTE chunk of a PNG.
	public static byte[] replaceChunk(byte[] data, byte[] replacement) {
		// The search starts at offset 8, just after the 8-byte PNG signature, where the first
		// chunk begins.
		int pos = findChunk(data, 8, 1347179589);
		return replaceChunkData(data, pos, replacement);
	}

	/**
	 * Wraps the body text to the inner width of the message box that drawScreen paints. The box is
	 * 3891/4096 (about 95%) of the screen width, less 8 pixels for the two 4-pixel borders. On a
	 * 240-pixel screen that is 227 - 8 = 219 pixels.
	 */
	private void setMessage(char[] text, char[] countText, Image headerImage) {
		BowlingCanvas c = BowlingCanvas.instance;
		int size = (fixedMul(3891, c.getWidth() << 12) >> 12) - 8;
		this.messageText = text;
		this.messageLines = GameScreen.wrapText(c.getSmallFont(), countText, size, null);
		this.messageImage = headerImage;
		this.showingMessage = true;
	}

	/**
	 * Drops every reference the match holds, including static Ball images and the reward vectors.
	 * restart calls this first, and the disposed flag keeps drawScreen from reading the nulled
	 * fields until state 0 runs.
	 */
	public final void clearState() {
		this.disposed = true;
		this.physicsWorld = null;
		this.players = null;
		rewardEntries = null;
		rewardNames = null;
		rewardReasons = null;
		achievementMessages = null;
		this.playerStats = null;
		this.ball = null;
		this.pins = null;
		this.sprites = null;
		this.powerMeterSheet = null;
		this.powerMeter = null;
		this.spinMeterSheet = null;
		this.spinIndicator = null;
		Ball.ballSprite = null;
		Ball.pinTopImage = null;
		this.frameImage = null;
	}

	/**
	 * Any aim value still holding the marker set in runState case 4 (512, -1 or 196608) is filled
	 * from the current player. shotAim is reflected into -256..256: 300 becomes 212 and -300
	 * becomes -212.
	 */
	private void applyTargetLimits() {
		if (this.shotAim == 512) {
			this.shotAim = this.players[this.currentPlayer].target;
			if (this.shotAim <= 256) {
				if (this.shotAim < -256) {
					this.shotAim = -512 - this.shotAim;
				}
			} else {
				this.shotAim = 512 - this.shotAim;
			}
		}
		if (this.shotPower == -1) {
			// Unlike the aim, power and spin are copied without any range reflection.
			this.shotPower = this.players[this.currentPlayer].value;
		}
		if (this.shotSpin == 196608) {
			this.shotSpin = this.players[this.currentPlayer].rollsThisFrame;
		}
	}

	/**
	 * Walks the PNG chunk list, where each chunk is a 4-byte length, a 4-byte type, the data and a
	 * 4-byte CRC. A non-matching chunk at pos is skipped to pos + 12 + length, so a 13-byte chunk
	 * at 8 leads to 33. It returns the start of the first chunk of the requested type, or -1 once
	 * the walk passes the end of data. pos must already point at a chunk.
	 */
	public static int findChunk(byte[] data, int pos, int chunkType) {
		while (readInt(data, pos + 4) != chunkType) {
			pos = pos + 4 + 4 + readInt(data, pos) + 4;
			if (pos >= data.length) {
				pos = -1;
			}
			if (pos == -1) {
				break;
			}
		}
		return pos;
	}

	/**
	 * Puts newData in place of the chunk's data and writes a new CRC over the type and data bytes.
	 * When the size is unchanged, data itself is modified and returned. Otherwise a new array is
	 * built with the chunk's length field rewritten. For example, swapping 768 data bytes for 48
	 * gives an array 720 bytes shorter.
	 */
	public static byte[] replaceChunkData(byte[] data, int chunkStart, byte[] newData) {
		byte[] output = null;
		int oldSize = readInt(data, chunkStart);
		int dataOffset = chunkStart + 4 + 4;
		if (oldSize != newData.length) {
			output = new byte[data.length + newData.length - oldSize];
			System.arraycopy(data, 0, output, 0, dataOffset);
			// Copies everything from the old CRC onward so that it lands right after the new data.
			// The CRC slot is then overwritten below.
			System.arraycopy(data, dataOffset + oldSize, output, dataOffset + newData.length, output.length - dataOffset - newData.length);
			writeInt(newData.length, output, chunkStart);
		} else {
			output = data;
		}
		System.arraycopy(newData, 0, output, dataOffset, newData.length);
		writeInt(crc32(output, chunkStart + 4, dataOffset + newData.length), output, dataOffset + newData.length);
		return output;
	}

	/**
	 * Adler-32 over the zlib payload that buildFrameImage writes. Counting starts at index 7, past
	 * the 2-byte zlib header and the 5-byte stored-block header, and covers height rows of width +
	 * 1 bytes, each row led by its filter byte.
	 */
	public static int adler32(byte[] data, int width, int height) {
		int a = 1;
		int b = 0;
		int end = 7 + height * (width + 1);
		for (int i = 7; i < end; i++) {
			a += data[i] & 255;
			// One subtraction is enough. a stays below 65521 and each byte adds at most 255, and
			// since b adds an a below 65521, b stays below twice the modulus.
			if (a >= 65521) {
				a -= 65521;
			}
			b += a;
			if (b >= 65521) {
				b -= 65521;
			}
		}
		return (b << 0x10) + a;
	}

	/**
	 * Standard CRC-32 over data[start, end), with the 256-entry table built once.
	 */
	public static int crc32(byte[] data, int start, int end) {
		if (crcTable == null) {
			int[] table = new int[256];
			for (int i = 0; i < 256; i++) {
				int crc = i;
				for (int bit = 0; bit < 8; bit++) {
					if ((crc & 1) != 0) {
						crc = 0xEDB88320 ^ crc >>> 1;
					} else {
						crc = crc >>> 1;
					}
				}
				table[i] = crc;
			}
			crcTable = table;
		}
		int crc = 0xFFFFFFFF;
		for (int i = start; i < end; i++) {
			// data[i] is a signed byte, but the & 255 after the xor keeps the table index within 0
			// to 255.
			crc = crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
		}
		return crc ^ 0xFFFFFFFF;
	}

	public BowlingGame(BowlingCanvas canvas) {
		// The static tables are shared by all instances and built only once, guarded on
		// gutterPointA.
		if (gutterPointA == null) {
			wallPointA = new int[] {Ball.LANE_EDGE, Ball.HEAD_Z, 0};
			wallPointB = new int[] {-Ball.LANE_EDGE, Ball.HEAD_Z, 0};
			wallNormalA = new int[] {1 << 12, 0, 0};
			wallNormalB = new int[] {-1 << 12, 0, 0};

			gutterPointA = new int[] {29630, Ball.HEAD_Z, 0};
			gutterPointB = new int[] {-29630, Ball.HEAD_Z, 0};
			gutterNormalA = new int[] {-1 << 12, 0, 0};
			gutterNormalB = new int[] {1 << 12, 0, 0};

			// Each row must ascend for lookupValue's scan. The second breakpoint of row 1 is 0.95
			// of 656589, which keeps it above 328294.
			lookupKeys = new int[][] {{-14066, 14066}, {328294, fixedMul(656589, parseFixed("0.95"))}};
			lookupValues = new int[][] {{parseFixed("0.25"), parseFixed("0.5"), parseFixed("2.0")}, {parseFixed("0.1"), parseFixed("0.1"), parseFixed("2.0")}, {parseFixed("0.25"), parseFixed("0.5"), parseFixed("2.0")}};
		}
		this.throwCount = 0;
		this.canvas = canvas;
		// Seven two-int slots in the static Attribute.hitBoxes, with lastIndex pointing at the
		// final one.
		Attribute.hitBoxes = new int[7][];
		for (int i = 0; i < Attribute.hitBoxes.length; i++) {
			Attribute.hitBoxes[i] = new int[2];
		}
		Attribute.lastIndex = Attribute.hitBoxes.length - 1;
		int laneWidth = 240 << 12;
		// Values carry 12 fractional bits: << 12 turns pixels into fixed point and >> 12 turns
		// them back. pinLaneWidth is 2884/4096 of 240 (about 168), pinLaneX 628/4096 of 240
		// (about 36), and laneHeight 2513/4096 of 264 (about 161).
		this.pinLaneWidth = fixedMul(laneWidth, 2884) >> 12;
		this.pinLaneX = fixedMul(laneWidth, 628) >> 12;
		this.laneHeight = fixedMul(264 << 12, 2513) >> 12;
		// Pixels per lane unit for the overhead view. The lane's pixel width is spread over 43696
		// units across. The y scale multiplies that width by toFixed(2144) and divides by 35569.
		this.ballScaleX = fixedDiv(this.pinLaneWidth << 12, 43696);
		this.ballScaleY = fixedDiv(fixedMul(this.pinLaneWidth << 12, toFixed(2144)), 35569);
	}

	// Builds the lane picture from a PNG resource: the IHDR is resized to the screen and the
	// IDAT is rewritten row by row as stored deflate blocks, mirroring pixels past the lane edge.
	private void buildFrameImage() {
		// Works on a copy so the resource bytes stay untouched, because replaceChunkData may write
		// into the array it is given.
		byte[] data = this.canvas.getResourceBytes(121);
		byte[] buffer = new byte[data.length];
		System.arraycopy(data, 0, buffer, 0, data.length);
		int[] farPoint = new int[3];
		int[] nearPoint = new int[3];
		int[] v = new int[3];
		v[0] = 0;
		v[1] = 0;
		v[2] = Ball.HEAD_Z;
		this.canvas.getImage(12).getHeight();
		// Projects the lane centre at the far end (z = HEAD_Z) and at z = 0. The two screen x
		// values bound the lane edge traced below from row 31 to row 295.
		Ball.projectPoint(this.canvas, v, farPoint);
		Ball.projectPoint(this.canvas, new int[] {0, 0, 0}, nearPoint);
		int farX = farPoint[0];
		int nearX = nearPoint[0];
		int imgWidth = this.canvas.getWidth();
		// IHDR chunk
		int ihdrPos = findChunk(buffer, 8, 1229472850);
		int ihdrOff = ihdrPos + 4 + 4;
		int srcWidth = readInt(buffer, ihdrOff);
		// Sets the image to screen width by 264 rows, then recomputes the chunk CRC over the type
		// and the changed data.
		writeInt(imgWidth, buffer, ihdrOff);
		writeInt(264, buffer, ihdrOff + 4);
		int chunkSize = readInt(buffer, ihdrPos);
		writeInt(crc32(buffer, ihdrPos + 4, ihdrOff + chunkSize), buffer, ihdrOff + chunkSize);
		// IDAT chunk
		int idatPos = findChunk(buffer, 8, 1229209940);
		int idatOff = idatPos + 4 + 4;
		// Source pixel rows start after the 2-byte zlib header and a 5-byte stored-block header,
		// so the source must also be stored rather than compressed.
		int pixelStart = idatOff + 7;
		int chunkEnd = idatOff + readInt(buffer, idatPos);
		// One filter byte plus one byte per pixel for each of the 264 rows. On a 240-pixel screen
		// that is 241 × 264 = 63624 bytes.
		int decompLen = (imgWidth + 1) * 264;
		byte[] idatData = new byte[decompLen + 7 + 4];
		// Builds a zlib header, then one final stored deflate block: flag byte 1, then LEN and its
		// one's complement NLEN, each as 16-bit little-endian. The 4 spare bytes at the end take
		// the Adler-32.
		idatData[0] = 120;
		idatData[1] = -38;
		idatData[2] = 1;
		idatData[3] = (byte) decompLen;
		idatData[4] = (byte) (decompLen >> 8);
		int inverted = ~decompLen;
		idatData[5] = (byte) inverted;
		idatData[6] = (byte) (inverted >> 8);
		int headerLen = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
		// lane edge per row, traced with Bresenham between the projected points
		short[] edge = new short[295 - 31 + 1];
		int minorA = 31;
		int majorB = 295;
		int steep;
		// Bresenham setup. When the row span (264) exceeds the x span, rows are the major axis and
		// each row gets exactly one edge x. Otherwise x is major, and a row keeps the last x
		// written to it.
		if (Math.abs(295 - 31) > Math.abs(nearX - farX)) {
			steep = 1;
		} else {
			steep = 0;
		}
		int majorA;
		int minorB;
		if (steep != 0) {
			minorA = farX;
			majorA = 31;
			minorB = nearX;
		} else {
			majorB = nearX;
			majorA = farX;
			minorB = 295;
		}
		int majorLow;
		int minorLow;
		// Orders the endpoints so the loop runs from the smaller major coordinate (majorLow,
		// minorLow) up to (majorA, minorA).
		if (majorA > majorB) {
			majorLow = majorB;
			minorLow = minorB;
		} else {
			majorLow = majorA;
			majorA = majorB;
			minorLow = minorA;
			minorA = minorB;
		}
		int error = 0;
		int deltaMajor = majorA - majorLow;
		int deltaMinor = Math.abs(minorA - minorLow);
		int stepDir;
		int major;
		int minor;
		if (minorLow < minorA) {
			stepDir = 1;
			major = majorLow;
			minor = minorLow;
		} else {
			major = majorLow;
			stepDir = -1;
			minor = minorLow;
		}
		for (; major <= majorA; major++) {
			if (steep == 0) {
				edge[minor - minorLow] = (short) major;
			} else {
				edge[major - majorLow] = (short) minor;
			}
			error += deltaMinor;
			// Steps the minor axis once the accumulated error reaches half the major span, which
			// rounds the line to the nearest pixel.
			if (error << 1 >= deltaMajor) {
				minor += stepDir;
				error -= deltaMajor;
			}
		}
		// Output starts at index 8, one past the 7 header bytes. Each row's filter byte is skipped
		// and left as 0, the PNG filter type none.
		int writePos = headerLen + 1;
		int skip = 0;
		int srcStride = srcWidth + 1;
		int srcOff = 0;
		int row = 0;
		int blockLimit = 32755;
		// Starts at -31 so that row 31 reads edge[0]. Rows above 31 reuse the first traced edge.
		int edgeIdx = -31;
		int lastEdge = edge.length - 1;
		while (row < 264) {
			int edgeX;
			if (row >= 31) {
				if (row > 295) {
					edgeX = edge[lastEdge];
				} else {
					edgeX = edge[edgeIdx];
				}
			} else {
				edgeX = edge[0];
			}
			// Pixels left of edgeX come straight from the right-hand edgeX pixels of the source
			// row. Pixels from edgeX on are mirrored about pixel edgeX - 1 without repeating it:
			// output edgeX takes source edgeX - 2, edgeX + 1 takes edgeX - 3, and so on.
			int mirror = (edgeX << 1) - 2;
			int shift = srcWidth - edgeX;
			// skip the 5-byte header of each stored deflate block in the source
			if (srcOff + srcStride > blockLimit) {
				blockLimit += 32755 - srcStride;
				skip += 5;
			}
			int rowStart = pixelStart + srcOff;
			// The + 1 skips the source row's filter byte, and skip accounts for block and chunk
			// headers passed so far.
			int srcPos = rowStart + shift + skip + 1;
			int copyLen;
			if (edgeX <= imgWidth) {
				copyLen = edgeX;
			} else {
				copyLen = imgWidth;
			}
			if (copyLen > 0) {
				System.arraycopy(buffer, srcPos, idatData, writePos, copyLen);
				writePos += copyLen;
			}
			if (edgeX <= 0) {
				edgeX = 0;
			}
			for (; edgeX < imgWidth; edgeX++) {
				int from = srcPos + mirror - edgeX;
				// A mirrored read past the current chunk's data jumps the 12 bytes of CRC, length
				// and type that sit between it and the next chunk's data.
				if (from >= chunkEnd) {
					from += 12;
				}
				idatData[writePos] = buffer[from];
				writePos++;
			}
			// Leaves the next row's filter byte at 0.
			writePos++;
			// continue into the next IDAT chunk of the source
			if (rowStart + srcStride >= chunkEnd) {
				int nextChunk = chunkEnd + 4;
				chunkEnd = nextChunk + readInt(buffer, nextChunk) + 4 + 4;
				skip += 12;
			}
			srcOff += srcStride;
			row++;
			edgeIdx++;
		}
		// The checksum covers exactly the 264 rows written. The new data then replaces the first
		// chunk found, and the PNG bytes are decoded into frameImage.
		writeInt(adler32(idatData, imgWidth, 264), idatData, idatData.length - 4);
		byte[] result = replaceChunkData(buffer, idatPos, idatData);
		this.frameImage = null;
		this.frameImage = Image.createImage(result, 0, result.length);
	}

	public final void drawScreen(Graphics g) {
		// Nothing is drawn after clearState, or while the canvas is in any state other than 0.
		if (this.disposed || this.canvas.state != 0) {
			return;
		}
		Image horizon = this.canvas.getImage(12);
		// The lane is drawn just below the header image, whose height drawScreen uses as the
		// horizon line.
		int horizonY = horizon.getHeight();
		switch (this.phase) {
			case 0: {
				int screenW = this.canvas.getWidth();
				Image frame = this.frameImage;
				if (frame != null) {
					g.drawImage(frame, 0, horizonY, Graphics.TOP | Graphics.LEFT);
					int[] projection = new int[3];
					Attribute pins = this.pins;
					BowlingCanvas c = this.canvas;
					Image pinImage = c.getImage(1);
					if (pinImage != null) {
						int rowY = 0;
						// Pins are stored as a triangle, and the first pin of row r (counting from
						// 1) is at r(r - 1)/2. Row 4 draws pins 6 to 9, row 3 pins 3 to 5, row 2
						// pins 1 and 2, and row 1 pin 0. Each is projected at height 1331 with its
						// lane position, and knocked pins (kind 4) are skipped.
						int rows = 4;
						while (rows > 0) {
							for (int i = 0; i < rows; i++) {
								int idx = (rows * (rows - 1) >> 1) + i;
								if (pins.balls[idx].kind != 4) {
									Ball.projectPoint(c, new int[] {pins.balls[idx].position[0], 1331, pins.balls[idx].position[1]}, projection);
									g.drawImage(pinImage, projection[0], projection[1] + rowY, Graphics.VCENTER | Graphics.HCENTER);
								}
							}
							rows--;
							// Shifts rows 3 and 1 down by one extra pixel each, so the offset is
							// 0, 1, 1, 2 for rows 4, 3, 2, 1.
							if (rows % 2 == 1) {
								rowY++;
							}
						}
					}
				}
				this.ball.drawBall(g);
				// While a human positions the ball (state 6), arrows sit above the ball on each
				// side. The inner arrow pair shows only while bit 256 of elapsedTime is clear, so
				// it blinks every 256 ms.
				if (this.kind == 6 && this.players[this.currentPlayer].kind != 1) {
					Image arrowLeft = this.canvas.getImage(117);
					int leftX = this.ball.centerX - (this.ball.ballImage.getWidth() >> 1);
					int leftY = this.ball.centerY - this.ball.ballImage.getHeight() - arrowLeft.getHeight();
					g.drawImage(arrowLeft, leftX, leftY, Graphics.TOP | Graphics.RIGHT);
					Image arrowRight = this.canvas.getImage(119);
					int rightX = this.ball.centerX + (this.ball.ballImage.getWidth() >> 1);
					int rightY = this.ball.centerY - this.ball.ballImage.getHeight() - arrowRight.getHeight();
					g.drawImage(arrowRight, rightX, rightY, Graphics.TOP | Graphics.LEFT);
					if ((this.elapsedTime & 256) == 0L) {
						g.drawImage(this.canvas.getImage(118), leftX - 5, leftY + 2, Graphics.TOP | Graphics.RIGHT);
						g.drawImage(this.canvas.getImage(120), rightX + 4, rightY + 1, Graphics.TOP | Graphics.LEFT);
					}
				}
				// The key hint is shown during both meter states, power (7) and aim (8).
				if (this.kind == 8 || this.kind == 7) {
					char[] hint = this.canvas.getText(162, this.canvas.getTextTable(), 0);
					this.canvas.getSmallFont().drawCentered(g, hint, 0, hint.length, this.canvas.getWidth() >> 1, this.canvas.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (this.kind == 7) {
					// Power meter centred at half the screen width (2048/4096), with its bottom at
					// 3319/4096 of the 264-row lane below the horizon, about 213 rows down.
					int meterX = (fixedMul(screenW << 12, 2048) >> 12) - (this.powerMeterSheet.getFrames()[0].getWidth() >> 1);
					int meterY = horizonY + (fixedMul(264 << 12, 3319) >> 12) - this.powerMeterSheet.getFrames()[0].getHeight();
					this.powerMeter.drawAt(g, meterX, meterY);
				}
				if (this.kind == 8) {
					// Aim guide: a line of dots runs from the ball toward a point 1201/4096 of the
					// lane height below the horizon. That point's x maps aimX from -256..256 onto
					// a lane spanning 758/4096 to 3338/4096 of the screen width. On a 240-pixel
					// screen this is from about x 44 across 151 pixels, and aimX 0 aims at its
					// centre.
					int dist = 0;
					int baseX = this.ball.centerX;
					int laneH = 264 << 12;
					int baseY = horizonY + (fixedMul(laneH, 3319) >> 12);
					int laneFar = fixedMul(screenW << 12, 758) >> 12;
					int laneWidth = (fixedMul(screenW << 12, 3338) >> 12) - laneFar;
					// << 12 applies to the whole difference, because shift binds after + and -.
					int dirY = horizonY + (fixedMul(laneH, 1201) >> 12) - baseY << 12;
					int projectedDelta = fixedDiv(laneWidth << 12, Math.abs(this.aimMax - this.aimMin));
					int dirX = laneFar + (laneWidth >> 1) + (fixedMul(this.aimX, projectedDelta) >> 12) - baseX << 12;
					Image[] pathDots = new Image[5];
					pathDots[0] = this.canvas.getImage(123);
					pathDots[1] = this.canvas.getImage(124);
					pathDots[2] = this.canvas.getImage(125);
					pathDots[3] = this.canvas.getImage(126);
					pathDots[4] = this.canvas.getImage(127);
					int[] dir = new int[] {dirX, dirY};
					int length = fixedSqrt(fixedMul(dir[0], dir[0]) + fixedMul(dir[1], dir[1]));
					int[] unitDelta = new int[2];
					unitDelta[0] = fixedDiv(dir[0], length);
					unitDelta[1] = fixedDiv(dir[1], length);
					int[] scaled = new int[2];
					// The first dot sits on the ball. Each later dot moves along the unit
					// direction by the height of the previous dot, so the dots touch end to end.
					for (int i = 0; i < pathDots.length; i++) {
						scaled[0] = fixedMul(unitDelta[0], dist);
						scaled[1] = fixedMul(unitDelta[1], dist);
						g.drawImage(pathDots[i], baseX + (scaled[0] >> 12), baseY + (scaled[1] >> 12), Graphics.VCENTER | Graphics.HCENTER);
						dist += pathDots[i].getHeight() << 12;
					}
					if (!BowlingCanvas.autoAim && this.players[this.currentPlayer].kind != 1) {
						Image arrowLeft = this.canvas.getImage(117);
						int leftX = baseX - (this.ball.ballImage.getWidth() >> 1);
						int leftY = baseY - arrowLeft.getHeight();
						g.drawImage(arrowLeft, leftX, leftY, Graphics.TOP | Graphics.RIGHT);
						Image arrowRight = this.canvas.getImage(119);
						int rightX = baseX + (this.ball.ballImage.getWidth() >> 1);
						int rightY = baseY - arrowRight.getHeight();
						g.drawImage(arrowRight, rightX, rightY, Graphics.TOP | Graphics.LEFT);
						if ((this.elapsedTime & 256) == 0L) {
							g.drawImage(this.canvas.getImage(118), leftX - 5, leftY + 2, Graphics.TOP | Graphics.RIGHT);
							g.drawImage(this.canvas.getImage(120), rightX + 4, rightY + 1, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				// Spin indicator for a local human during the roll (state 10). Its frame is chosen
				// by the steering code in updateGame.
				if (this.kind == 10 && this.players[this.currentPlayer].kind == 0) {
					this.spinIndicator.drawAt(g, this.canvas.getWidth() >> 1, this.canvas.getHeight() - 2);
				}
				break;
			}
			case 1: {
				Image frame = this.frameImage;
				if (frame != null) {
					g.drawImage(frame, 0, horizonY, Graphics.TOP | Graphics.LEFT);
				}
				this.ball.drawLane(g, horizonY, this.pinLaneX, this.pinLaneWidth, this.laneHeight, this.ballScaleX, this.ballScaleY);
				Attribute pinFlights = this.pins;
				int drawBaseY = horizonY + this.laneHeight;
				int drawBaseX = (this.pinLaneWidth >> 1) + this.pinLaneX;
				int scaleX = this.ballScaleX;
				int scaleY = this.ballScaleY;
				for (int i = 0; i < pinFlights.balls.length; i++) {
					if (pinFlights.balls[i].kind != 4) {
						Ball pin = pinFlights.balls[i];
						int pinKind = pin.kind;
						if (pinKind != 4) {
							// Kind 0 pins, and kind 1 pins that have no sprite yet, draw as the
							// plain top image centred on the pin. Kinds 5 and 2 draw altSprite
							// offset by half the top image. Any other kind draws its sprite at the
							// pin's rotation.
							if (pinKind != 0 && (pinKind != 1 || pin.sprite != null)) {
								if (pinKind != 5 && pinKind != 2) {
									Attribute sprite = pin.sprite;
									if (sprite != null) {
										int tw = sprite.getWidth();
										int th = sprite.getHeight();
										int pinScreenX = drawBaseX + (fixedMul(scaleX, pin.position[0]) >> 12) - (tw >> 1);
										// The y is measured back from Ball.HEAD_Z, the same far-end z
										// used for the far projection point in buildFrameImage.
										int pinScreenY = drawBaseY - ((fixedMul(scaleY, pin.position[1] - Ball.HEAD_Z) >> 12) + (th >> 1));
										sprite.drawSized(g, 0, 0, tw, th, pin.rotation, pinScreenX, pinScreenY);
									}
								} else {
									Attribute altSprite = pin.altSprite;
									if (altSprite != null) {
										int hw = Ball.pinTopImage.getWidth() >> 1;
										int hh = Ball.pinTopImage.getHeight() >> 1;
										altSprite.drawAt(g, drawBaseX + (fixedMul(scaleX, pin.position[0]) >> 12) - hw,
												drawBaseY - ((fixedMul(scaleY, pin.position[1] - Ball.HEAD_Z) >> 12) + hh));
									}
								}
							} else {
								Image pinTopImage = Ball.pinTopImage;
								if (pinTopImage != null) {
									g.drawImage(pinTopImage, drawBaseX + (fixedMul(scaleX, pin.position[0]) >> 12),
											drawBaseY - (fixedMul(scaleY, pin.position[1] - Ball.HEAD_Z) >> 12), Graphics.VCENTER | Graphics.HCENTER);
								}
							}
						}
					}
				}
				// showLabel is on while state 15 rolls the ball.
				if (this.ball.showLabel) {
					char[] labelText = this.canvas.getText(135, this.canvas.getTextTable(), 0);
					this.canvas.getInGameFont().drawCentered(g, labelText, 0, labelText.length, this.canvas.getWidth() >> 1, this.canvas.getHeight() - this.canvas.getActionFont().getLineHeight(), Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
			}
			default:
				break;
		}
		// The header strip is tiled over the top of the finished lane, and the score tabs are then
		// drawn over it.
		Image bgImage = this.canvas.getImage(12);
		if (bgImage != null) {
			for (int startX = 0; startX < this.canvas.getScreenWidth(); startX += bgImage.getWidth()) {
				g.drawImage(bgImage, startX, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Shows four frames ending at the current one: frames 0 to 3 until frame 4, after that
		// current - 3 to current (frame 6 shows 3 to 6). On the tenth frame only three tabs fit,
		// frames 7 to 9, since the tenth tab carries a third roll.
		int currentFrame = this.playerStats[this.currentPlayer].frameIndex;
		int frameStart;
		if (currentFrame < 4) {
			frameStart = 0;
		} else {
			frameStart = currentFrame - 3;
		}
		int slotX = 0;
		Attribute noticeFont = this.canvas.getExtraSmallFont();
		int visibleCount;
		if (currentFrame + 1 != 10) {
			visibleCount = 4;
		} else {
			visibleCount = 3;
		}
		if (currentFrame + 1 == 10) {
			frameStart = currentFrame + 1 - 3;
		}
		for (int i = 0; i < visibleCount && i < 10; i++) {
			BowlingCanvas c = this.canvas;
			int frameNo = frameStart + i;
			int tabIdx;
			if (frameNo == 9) {
				tabIdx = (frameNo != currentFrame) ? 20 : 21;
			} else if (frameNo == currentFrame) {
				tabIdx = 19;
			} else {
				tabIdx = 18;
			}
			Image tabImage = c.getImage(tabIdx);
			if (tabImage != null) {
				g.drawImage(tabImage, slotX, 0, Graphics.TOP | Graphics.LEFT);
				char[] frameNum = Integer.toString(frameNo + 1).toCharArray();
				noticeFont.drawChars(g, frameNum, 0, frameNum.length, slotX + (tabImage.getWidth() >> 1), 15, Graphics.BOTTOM | Graphics.HCENTER);
				String frameLabel = this.playerStats[this.currentPlayer].frameLabel;
				if (frameLabel != null) {
					// frameLabel holds four characters per frame. Frames 0 to 8 show characters 4f
					// + 2 and 4f + 3, so frame 2 shows characters 10 and 11. The tenth frame shows
					// characters 37, 38 and 39.
					if (frameNo == 9) {
						int rollIndex = (frameNo << 2) + 1;
						int nextIndex = rollIndex + 1;
						char rollChar = frameLabel.charAt(rollIndex);
						noticeFont.drawChars(g, new char[] {rollChar}, 0, 1, slotX + 13, 29, Graphics.BOTTOM | Graphics.RIGHT);
						rollChar = frameLabel.charAt(nextIndex);
						noticeFont.drawChars(g, new char[] {rollChar}, 0, 1, slotX + 30, 29, Graphics.BOTTOM | Graphics.RIGHT);
						rollChar = frameLabel.charAt(nextIndex + 1);
						noticeFont.drawChars(g, new char[] {rollChar}, 0, 1, slotX + 46, 29, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						int rollIndex = (frameNo << 2) + 2;
						char rollChar = frameLabel.charAt(rollIndex);
						noticeFont.drawChars(g, new char[] {rollChar}, 0, 1, slotX + 13, 29, Graphics.BOTTOM | Graphics.RIGHT);
						rollChar = frameLabel.charAt(rollIndex + 1);
						noticeFont.drawChars(g, new char[] {rollChar}, 0, 1, slotX + 30, 29, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				int score = this.playerStats[this.currentPlayer].frameScores[frameNo];
				// -1 marks a frame whose score is not known yet, and no number is drawn for it.
				if (score != -1) {
					char[] scoreChars = Integer.toString(score).toCharArray();
					int scoreX = (frameNo != 9) ? 28 : 37;
					noticeFont.drawChars(g, scoreChars, 0, scoreChars.length, slotX + scoreX, 41, Graphics.BOTTOM | Graphics.RIGHT);
				}
				slotX += tabImage.getWidth() + 1;
			}
		}
		Image totalTab = this.canvas.getImage(22);
		if (totalTab != null) {
			g.drawImage(totalTab, slotX + 1, 0, Graphics.TOP | Graphics.LEFT);
			int totalScore = this.playerStats[this.currentPlayer].getTotal();
			char[] totalLabel = this.canvas.getText(8, this.canvas.getTextTable(), 0);
			noticeFont.drawChars(g, totalLabel, 0, totalLabel.length, slotX + (totalTab.getWidth() >> 1) + 1, 5, Graphics.TOP | Graphics.HCENTER);
			if (totalScore != -1) {
				char[] totalChars = Integer.toString(totalScore).toCharArray();
				noticeFont.drawChars(g, totalChars, 0, totalChars.length, slotX + 26, 37, Graphics.BOTTOM | Graphics.HCENTER);
			}
			totalTab.getWidth();
		}
		// Top-right pin diagram: pinX is indexed by pin number and pinY by row, so the back row
		// (pins 6 to 9) is at y 2 and the head pin at y 29. Kinds 0, 5 and 2 count as standing.
		Image topTab = this.canvas.getImage(23);
		if (topTab != null) {
			int topScreenX = this.canvas.getScreenWidth() - topTab.getWidth();
			g.drawImage(topTab, topScreenX, 0, Graphics.TOP | Graphics.LEFT);
			Image standingImage = this.canvas.getImage(24);
			Image downImage = this.canvas.getImage(25);
			int[] pinX = new int[10];
			pinX[0] = 17;
			pinX[1] = 13;
			pinX[2] = 22;
			pinX[3] = 8;
			pinX[4] = 17;
			pinX[5] = 26;
			pinX[6] = 4;
			int rows = 4;
			pinX[7] = 13;
			pinX[8] = 22;
			pinX[9] = 31;
			int[] pinY = new int[4];
			pinY[0] = 29;
			pinY[1] = 20;
			pinY[2] = 11;
			pinY[3] = 2;
			for (; 0 < rows; rows--) {
				for (int i = 0; i < rows; i++) {
					int idx = (rows * (rows - 1) >> 1) + i;
					Image pinImage;
					switch (this.pins.balls[idx].kind) {
						case 0:
						case 5:
						case 2:
							pinImage = standingImage;
							break;
						default:
							pinImage = downImage;
							break;
					}
					if (pinImage != null) {
						g.drawImage(pinImage, topScreenX + pinX[idx], 0 + pinY[rows - 1], Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		// After a roll (state 14), the text for frameResult is drawn, except for 4 (a plain
		// count), together with the result effect at the bottom left.
		if (this.kind == 14 && this.frameResult != 4) {
			char[] resultText = null;
			this.canvas.getHeight();
			switch (this.frameResult) {
				case 0:
					resultText = this.canvas.getText(137, this.canvas.getTextTable(), 0);
					break;
				case 1:
					resultText = this.canvas.getText(138, this.canvas.getTextTable(), 0);
					break;
				case 2:
					resultText = this.canvas.getText(140, this.canvas.getTextTable(), 0);
					break;
				case 3:
					resultText = this.canvas.getText(141, this.canvas.getTextTable(), 0);
					break;
				case 5:
					resultText = this.canvas.getText(139, this.canvas.getTextTable(), 0);
					break;
				default:
					break;
			}
			if (resultText != null) {
				this.canvas.getActionFont().drawCentered(g, resultText, 0, resultText.length, this.canvas.getWidth() >> 1, 180, Graphics.BOTTOM | Graphics.HCENTER);
			}
			Attribute effect = this.effect;
			if (effect != null) {
				effect.drawAt(g, 0, this.canvas.getHeight());
			}
		}
		// State 9 paints a full screen of text over the whole match view.
		if (this.kind == 9) {
			BowlingCanvas.instance.drawBackground(g);
			BowlingCanvas.instance.drawHud(g);
			char[] text = this.canvas.getText(152, this.canvas.getTextTable(), 0);
			GameScreen.drawText(g, this.canvas.getSmallFont(), text, 3, this.canvas.getTitleImage().getHeight() + this.canvas.getSmallFont().getLineHeight(), this.canvas.getWidth() - 6, true);
		}
		// The bowler is drawn 212 rows above the bottom in the bowler view, except in state 9.
		if (this.phase == 0 && this.kind != 9) {
			this.players[this.currentPlayer].drawBowler(g, 0, this.canvas.getHeight() - 212, false);
		}
		// Message box: an outer square of 3891/4096 of the screen width, filled inside with
		// overlayColor and framed by four 4-pixel highlight bars. Header text, image and wrapped
		// lines stack down from the top of the inner square. On a 240-pixel screen the outer
		// square is 227 pixels wide at x 6 and the inner one is 219 wide at x 10.
		if (this.showingMessage) {
			BowlingCanvas c = BowlingCanvas.instance;
			int boxSize = fixedMul(3891, c.getWidth() << 12) >> 12;
			int innerSize = boxSize - 8;
			int boxX = (c.getWidth() - innerSize) >> 1;
			int boxY = (c.getHeight() - innerSize) >> 1;
			int bgX = (c.getWidth() - boxSize) >> 1;
			int bgY = (c.getHeight() - boxSize) >> 1;
			g.setColor(this.overlayColor);
			g.fillRect(boxX, boxY, innerSize, innerSize);
			g.setColor(this.highlightColor);
			g.fillRect(bgX, bgY, 4, boxSize);
			g.fillRect(boxX + innerSize, bgY, 4, boxSize);
			g.fillRect(bgX, bgY, boxSize, 4);
			g.fillRect(bgX, boxY + innerSize, boxSize, 4);
			if (this.messageText != null) {
				c.getMenuHeaderFont().drawCentered(g, this.messageText, 0, this.messageText.length, c.getWidth() >> 1, boxY, Graphics.TOP | Graphics.HCENTER);
				boxY += c.getMenuHeaderFont().getLineHeight();
			}
			if (this.messageImage != null) {
				g.drawImage(this.messageImage, c.getWidth() >> 1, boxY, Graphics.TOP | Graphics.HCENTER);
				boxY += this.messageImage.getHeight();
			}
			if (this.messageLines != null) {
				int i = 0;
				while (i < this.messageLines.length) {
					c.getSmallFont().drawCentered(g, this.messageLines[i], 0, this.messageLines[i].length, c.getWidth() >> 1, boxY, Graphics.TOP | Graphics.HCENTER);
					i++;
					boxY += c.getSmallFont().getLineHeight();
				}
			}
		}
	}

	/**
	 * Player 0 is always local (type 0, config bytes). The second player is a human in tournament
	 * mode outside ladder mode; every other player is a computer opponent (type 1) chosen by the
	 * selected index.
	 */
	public final void restart() {
		// Starts from a cleared match, then rebuilds every player, sheet and body.
		this.clearState();
		this.physicsWorld = new Attribute(false, false);
		this.players = new Attribute[playerCount];
		rewardEntries = new Vector();
		rewardNames = new Vector();
		rewardReasons = new Vector();
		achievementMessages = new Vector();
		this.playerStats = new Attribute[playerCount];
		for (int v = 0; v < playerCount; v++) {
			String name;
			byte[] data;
			int type;
			if (v != 0) {
				if (!ladderMode && BowlingCanvas.tournamentMode && v == 1) {
					name = "Player 2";
					// A random sprite set from 0 to 12 for the second human. Byte 11 is copied
					// from the local player's config.
					data = loadSprite(Math.abs(this.canvas.getRandom().nextInt() % 13));
					data[11] = this.canvas.getConfigBytes()[11];
					type = 0;
				} else {
					// When no opponent is selected, one is picked from the current win streak.
					if (this.canvas.getSelectedIndex() == -1) {
						this.canvas.pickOpponent(winStreak);
					}
					type = 1;
					this.canvas.setOpponentData(loadSprite(this.canvas.getSelectedIndex()));
					data = this.canvas.getExtraBytes();
					// Opponent names use text 142 + index, except index 10, which uses 142, 12,
					// which uses 146, and 11, which uses 148. So index 10 shares a name with index
					// 0, 12 with 4, and 11 with 6.
					if (this.canvas.getSelectedIndex() != 10) {
						if (this.canvas.getSelectedIndex() != 12) {
							if (this.canvas.getSelectedIndex() != 11) {
								name = new String(this.canvas.getText(142 + this.canvas.getSelectedIndex(), this.canvas.getTextTable(), 0));
							} else {
								name = new String(this.canvas.getText(148, this.canvas.getTextTable(), 0));
							}
						} else {
							name = new String(this.canvas.getText(146, this.canvas.getTextTable(), 0));
						}
					} else {
						name = new String(this.canvas.getText(142, this.canvas.getTextTable(), 0));
					}
				}
			} else {
				type = 0;
				data = this.canvas.getConfigBytes();
				name = new String(this.canvas.getDisplayName());
			}
			this.players[v] = new Attribute(this.canvas, type, name, data);
			if (this.players[v].kind == 1) {
				Attribute opponent = this.players[v];
				// Each computer opponent gets the ball and lane attribute entries for its index,
				// and index 8 gets all of them. The first entry becomes Attribute.traceSlots,
				// which updateGame writes shot values into when debugTrace is on.
				switch (this.canvas.getSelectedIndex()) {
					case 0:
						opponent.attrList.addElement(fastBall);
						opponent.attrList.addElement(slowBall);
						break;
					case 1:
						opponent.attrList.addElement(curveLeft);
						opponent.attrList.addElement(curveRight);
						break;
					case 2:
						opponent.attrList.addElement(spareHand);
						opponent.attrList.addElement(heavyBall);
						break;
					case 3:
						opponent.attrList.addElement(lightBall);
						opponent.attrList.addElement(hookBall);
						break;
					case 4:
						opponent.attrList.addElement(ballA);
						opponent.attrList.addElement(ballB);
						break;
					case 5:
						opponent.attrList.addElement(pinFlip);
						opponent.attrList.addElement(pinDrop);
						break;
					case 6:
						opponent.attrList.addElement(trickLane);
						opponent.attrList.addElement(trickShot);
						break;
					case 7:
						opponent.attrList.addElement(bumper);
						opponent.attrList.addElement(bumperEx);
						break;
					case 8:
						opponent.attrList.addElement(fastBall);
						opponent.attrList.addElement(slowBall);
						opponent.attrList.addElement(spareHand);
						opponent.attrList.addElement(heavyBall);
						opponent.attrList.addElement(ballA);
						opponent.attrList.addElement(ballB);
						opponent.attrList.addElement(trickLane);
						opponent.attrList.addElement(trickShot);
						opponent.attrList.addElement(curveLeft);
						opponent.attrList.addElement(curveRight);
						opponent.attrList.addElement(lightBall);
						opponent.attrList.addElement(hookBall);
						opponent.attrList.addElement(pinFlip);
						opponent.attrList.addElement(pinDrop);
						opponent.attrList.addElement(wideLane);
						opponent.attrList.addElement(narrowLane);
						opponent.attrList.addElement(bumper);
						opponent.attrList.addElement(bumperEx);
						opponent.attrList.addElement(tiltUp);
						opponent.attrList.addElement(tiltDown);
						opponent.attrList.addElement(ratchet);
						opponent.attrList.addElement(ratchetB);
						opponent.attrList.addElement(dripA);
						opponent.attrList.addElement(dripB);
						break;
					case 9:
						opponent.attrList.addElement(ratchet);
						opponent.attrList.addElement(ratchetB);
						break;
					case 10:
						opponent.attrList.addElement(dripA);
						opponent.attrList.addElement(dripB);
						break;
					case 11:
						opponent.attrList.addElement(tiltUp);
						opponent.attrList.addElement(tiltDown);
						break;
					case 12:
						opponent.attrList.addElement(wideLane);
						opponent.attrList.addElement(narrowLane);
						break;
					default:
						break;
				}
				Attribute.traceSlots = (int[]) opponent.attrList.elementAt(0);
			}
			this.players[0].ballView.reset();
			this.playerStats[v] = new Attribute(false);
		}
		// The first turn bowls player 0's ball. State 11 swaps in the current player's ball.
		this.ball = this.players[0].ballView;
		this.pins = new Attribute(false, false, false, false);
		this.sprites = new Ball[this.pins.balls.length + 5];
		Ball leftGutter = new Ball(0, lineThrough(gutterPointA, gutterNormalA), false);
		Ball rightGutter = new Ball(0, lineThrough(gutterPointB, gutterNormalB), false);
		leftGutter.layer = 0;
		rightGutter.layer = 0;
		Ball leftWall = new Ball(lineThrough(wallPointA, wallNormalA));
		Ball rightWall = new Ball(lineThrough(wallPointB, wallNormalB));
		leftWall.layer = 0;
		rightWall.layer = 0;
		int count;
		// Pins fill the first slots, so the ball's slot is at count, and therefore at
		// sprites.length - 5, which state 11 relies on.
		for (count = 0; count < this.pins.balls.length; count++) {
			this.sprites[count] = this.pins.balls[count];
		}
		this.sprites[count] = this.ball;
		this.sprites[count + 1] = leftGutter;
		this.sprites[count + 2] = rightGutter;
		this.sprites[count + 3] = leftWall;
		this.sprites[count + 4] = rightWall;
		this.currentPlayer = 0;
		this.playerChanged = false;
		this.powerMeterSheet = this.canvas.getAnimation(116);
		short[] frameTable = this.powerMeterSheet.getFrameTable();
		int slot = findSlot(frameTable);
		// The meter's first frame is read through the frame table twice, from the slot findSlot
		// returns.
		int startFrame = frameTable[frameTable[slot]];
		this.powerMeter = new Attribute(this.powerMeterSheet, startFrame, false);
		this.spinMeterSheet = this.canvas.getAnimation(17);
		this.spinIndicator = new Attribute(this.spinMeterSheet, 0, false);
		// State 0 runs next and decides between resuming and starting.
		this.target = 0;
		this.refresh();
	}

	public final void saveState() {
		Attribute stats = this.playerStats[0];
		// kind on the stats counts consecutive strikes (state 5). Unlock 3 needs it at exactly 1,
		// and unlock 5 is checked only when unlock 3 is not granted.
		if (!this.canvas.isUnlocked(3) && stats.kind == 1) {
			this.canvas.unlockItem(3, true);
		} else if (!this.canvas.isUnlocked(5) && stats.value == 1) {
			this.canvas.unlockItem(5, true);
		}
		if (!this.canvas.isUnlocked(4) && this.spinning && stats.kind >= 1) {
			this.canvas.unlockItem(4, true);
		}
		if (!stats.pendingStrike || this.canvas.isUnlocked(10)) {
			if (stats.spareStreak && !this.canvas.isUnlocked(11)) {
				this.canvas.unlockItem(11, true);
			}
		} else {
			this.canvas.unlockItem(10, true);
		}
		// Strike-count unlocks depend on the opponent and difficulty: five strikes against
		// opponent 0 on difficulty 0, seven against opponent 6 or 11, and eight against opponent
		// 10 on difficulty 2.
		if (stats.strikeCount >= 5) {
			if (this.canvas.getSelectedIndex() == 0 && this.canvas.getDifficulty() == 0 && !this.canvas.isUnlocked(13)) {
				this.canvas.unlockItem(13, true);
			} else if ((this.canvas.getSelectedIndex() == 6 || this.canvas.getSelectedIndex() == 11) && stats.strikeCount >= 7 && !this.canvas.isUnlocked(17)) {
				this.canvas.unlockItem(17, true);
			} else if (this.canvas.getSelectedIndex() == 10 && this.canvas.getDifficulty() == 2 && stats.strikeCount >= 8 && !this.canvas.isUnlocked(18)) {
				this.canvas.unlockItem(18, true);
			}
		}
		// While the frame continues, the saved round stays on the current player; otherwise it moves
		// to the next one, wrapping to 0.
		if (!this.frameContinues) {
			this.canvas.setRoundIndex(this.currentPlayer + 1 < playerCount ? this.currentPlayer + 1 : 0);
		} else {
			this.canvas.setRoundIndex(this.currentPlayer);
		}
		if (this.frameResult != -1) {
			// When a strike or spare in the tenth frame (results 0, 1, 5) earns another roll, every
			// pin is saved as standing. Otherwise each flag records whether the pin is still up
			// (kind not 4).
			if (this.playerStats[this.currentPlayer].frameIndex != 9 || !this.frameContinues || this.frameResult != 1 && this.frameResult != 0 && this.frameResult != 5) {
				for (int i = 0; i < this.pins.balls.length; i++) {
					BowlingCanvas c = this.canvas;
					boolean standing;
					if (this.pins.balls[i].kind != 4) {
						standing = true;
					} else {
						standing = false;
					}
					c.setPinStanding(i, standing);
				}
			} else {
				for (int i = 0; i < this.pins.balls.length; i++) {
					this.canvas.setPinStanding(i, true);
				}
			}
		}
		this.canvas.setPlayers(this.playerStats);
	}

	public final void handleCheatCode(String code) {
		boolean ladder = ladderMode;
		// Each code acts only on a local human's turn. #1337 marks every pin down and goes to
		// scoring (state 5), and #1338 scores the rack as it stands.
		if (code.equals("#1337") && this.players[this.currentPlayer].kind == 0) {
			for (int i = 0; i < this.pins.balls.length; i++) {
				this.pins.balls[i].mode = 4;
				this.pins.balls[i].refresh();
			}
			this.target = 5;
			this.refresh();
		} else if (code.equals("#1338") && this.players[this.currentPlayer].kind == 0) {
			this.target = 5;
			this.refresh();
		} else if (code.equals("#3933") && this.players[this.currentPlayer].kind == 0) {
			this.playerStats[this.currentPlayer] = new Attribute(false);
			// rollPins returns whether the frame wants another roll, so each frame rolls until it
			// closes and then moves on. #3933 fills all rolls with 0 and #3833 with 10.
			for (int frame = 0; frame < 10; frame++) {
				boolean rolling = true;
				while (rolling) {
					rolling = this.playerStats[this.currentPlayer].rollPins(0);
				}
				this.playerStats[this.currentPlayer].setFrame(this.playerStats[this.currentPlayer].frameIndex + 1);
				this.playerStats[this.currentPlayer].rollsThisFrame = 0;
			}
			if (!ladder) {
				this.target = 3;
			}
		} else if (code.equals("#3833") && this.players[this.currentPlayer].kind == 0) {
			this.playerStats[this.currentPlayer] = new Attribute(false);
			for (int frame = 0; frame < 10; frame++) {
				boolean rolling = true;
				while (rolling) {
					rolling = this.playerStats[this.currentPlayer].rollPins(10);
				}
				this.playerStats[this.currentPlayer].setFrame(this.playerStats[this.currentPlayer].frameIndex + 1);
				this.playerStats[this.currentPlayer].rollsThisFrame = 0;
			}
			if (!ladder) {
				this.target = 3;
			}
		} else if (code.equals("#3667") && this.players[this.currentPlayer].kind == 0) {
			this.playerStats[this.currentPlayer] = new Attribute(false);
			for (int frame = 0; frame < 10; frame++) {
				boolean rolling = true;
				while (rolling) {
					// #3667: even frames roll 5s, giving spares, and odd frames roll strikes. In
					// the tenth (an odd frame) only the first roll is a strike and the rest are
					// 5s.
					if (frame % 2 != 0 && (this.playerStats[this.currentPlayer].frameIndex != 9 || this.playerStats[this.currentPlayer].rollsThisFrame <= 0)) {
						rolling = this.playerStats[this.currentPlayer].rollPins(10);
						continue;
					}
					rolling = this.playerStats[this.currentPlayer].rollPins(5);
				}
				this.playerStats[this.currentPlayer].setFrame(this.playerStats[this.currentPlayer].frameIndex + 1);
				this.playerStats[this.currentPlayer].rollsThisFrame = 0;
			}
			if (!ladder) {
				this.target = 3;
			}
		}

		// In ladder mode the rival gets a random full game. A roll on a full rack is 0..10;
		// otherwise it is bounded by the pins left, since % (11 - previous) gives 0..(10 -
		// previous). Math.abs keeps the remainder non-negative.
		if (this.players[this.currentPlayer].kind == 0 && ladder && (code.equals("#3667") || code.equals("#3833") || code.equals("#3933"))) {
			Attribute rival;
			this.playerStats[this.currentPlayer + 1] = new Attribute(false);
			for (int frame = 0; frame < 10; frame++) {
				rival = this.playerStats[this.currentPlayer + 1];
				boolean rolling = true;
				while (rolling) {
					int knocked;
					// A full rack is assumed for the first roll, after a strike, and after a spare
					// in the tenth frame. Otherwise the roll is bounded by the pins left after the
					// previous roll.
					if (rival.rollsThisFrame != 0 && rival.pinsAt(rival.frameIndex, rival.rollsThisFrame - 1) != 10 && (rival.rollsThisFrame != 2 || rival.pinsAt(rival.frameIndex, 0) + rival.pinsAt(rival.frameIndex, 1) != 10)) {
						knocked = Math.abs(this.canvas.getRandom().nextInt() % (11 - rival.pinsAt(rival.frameIndex, rival.rollsThisFrame - 1)));
					} else {
						knocked = Math.abs(this.canvas.getRandom().nextInt() % 11);
					}
					rolling = rival.rollPins(knocked);
				}
				rival.setFrame(rival.frameIndex + 1);
				rival.rollsThisFrame = 0;
			}
			if (BowlingCanvas.instance.isFinished()) {
				gameOverPending = true;
				this.target = 9;
				return;
			}
			this.target = 1;
		}
	}

	public final void runState(int state) {
		switch (state) {
			case 0: {
				for (int i = 0; i < this.players.length; i++) {
					this.players[i].ballView.reset();
				}
				// Snapshot of the racked pins for every start, before a resumed game overwrites
				// pin modes below.
				this.pins.saveState();
				boolean resume;
				if (ladderMode && this.canvas.getPlayers() != null) {
					resume = true;
				} else {
					resume = false;
				}
				// Restores a stored ladder game. Pins saved as down are marked down and counted
				// into pinsKnockedThisRoll, so the next roll scores only the extra pins.
				if (resume) {
					int i = 0;
					this.playerStats = this.canvas.getPlayers();
					this.currentPlayer = this.canvas.getRoundIndex();
					this.pinsKnockedThisRoll = 0;
					for (; i < this.pins.balls.length; i++) {
						this.pins.balls[i].mode = -1;
						if (this.canvas.isPinStanding(i)) {
							this.pins.balls[i].mode = 0;
						} else {
							this.pins.balls[i].mode = 4;
							this.pinsKnockedThisRoll++;
						}
						this.pins.balls[i].refresh();
					}
				} else {
					for (int i = 0; i < playerCount; i++) {
						this.playerStats[i].resetRolls();
					}
				}
				this.disposed = false;
				// A finished sheet goes to the results (state 1), or to state 9 once the whole run
				// is over. Otherwise play starts at state 11.
				if (this.playerStats[this.currentPlayer].isGameOver()) {
					if (!BowlingCanvas.instance.isFinished()) {
						this.target = 1;
						break;
					}
					gameOverPending = true;
					this.target = 9;
					break;
				}
				this.target = 11;
				break;
			}
			case 1: {
				this.players[this.currentPlayer].locked = false;
				// In ladder mode, a win is when the local final score beats the rival's. Both are
				// frameScores[9], the tenth-frame running total.
				if (ladderMode && this.playerStats[1].frameScores[9] < this.playerStats[0].frameScores[9]) {
					winStreak++;
				}
				Attribute stats = this.playerStats[0];
				int total = stats.frameScores[9];
				// Score slots: 0 best total, 1 games played, 2 summed totals, 3 and 4 the counts
				// below, 5 ladder wins, 6 completed ladder runs.
				if (total > this.canvas.getScore(0)) {
					this.canvas.setScore(0, total);
				}
				this.canvas.setScore(1, this.canvas.getScore(1) + 1);
				this.canvas.setScore(2, this.canvas.getScore(2) + total);
				int spares = 0;
				int openFrames = 0;
				// Counts every even-indexed roll below 10, and every odd-indexed roll whose sum
				// with the roll before it is 10. For example, rolls 3 and 7 at indexes 0 and 1 add
				// one to each count. A tenth frame of 10, 4, 6 adds a spare through indexes 19 and
				// 20.
				for (int i = 0; i < stats.rolls.length; i++) {
					if (i % 2 == 0 && stats.rolls[i] < 10) {
						openFrames++;
					}
					if (i % 2 == 1 && stats.rolls[i] + stats.rolls[i - 1] == 10) {
						spares++;
					}
				}
				if (stats.rolls[18] == 10 && stats.rolls[19] + stats.rolls[20] == 10) {
					spares++;
				}
				this.canvas.setScore(3, this.canvas.getScore(3) + openFrames);
				this.canvas.setScore(4, this.canvas.getScore(4) + spares);
				if (ladderMode) {
					if (total > this.playerStats[1].frameScores[9]) {
						this.playerChanged = true;
						this.players[0].setPose(1);
						this.players[1].setPose(2);
						this.canvas.setScore(5, this.canvas.getScore(5) + 1);
						switch (this.canvas.getDifficulty()) {
							case 0:
								if (this.canvas.getSelectedIndex() == 0 && !this.canvas.isUnlocked(19)) {
									this.canvas.unlockItem(19, true);
									break;
								}
								if (this.canvas.getSelectedIndex() == 2 && !this.canvas.isUnlocked(20)) {
									this.canvas.unlockItem(20, true);
									break;
								}
								if (this.canvas.getSelectedIndex() == 4 && !this.canvas.isUnlocked(21)) {
									this.canvas.unlockItem(21, true);
								}
								break;
							case 1:
								if (this.canvas.getSelectedIndex() == 6 && !this.canvas.isUnlocked(22)) {
									this.canvas.unlockItem(22, true);
									break;
								}
								if (this.canvas.getSelectedIndex() == 5 && !this.canvas.isUnlocked(23)) {
									this.canvas.unlockItem(23, true);
								}
								break;
							case 2:
								if (this.canvas.getSelectedIndex() == 9 && !this.canvas.isUnlocked(24)) {
									this.canvas.unlockItem(24, true);
									break;
								}
								if (this.canvas.getSelectedIndex() == 10 && !this.canvas.isUnlocked(25)) {
									this.canvas.unlockItem(25, true);
								}
								break;
							default:
								break;
						}
						if (winStreak == 3 && !this.canvas.isUnlocked(0)) {
							this.canvas.unlockItem(0, true);
						} else if (winStreak == 4 && !this.canvas.isUnlocked(1)) {
							this.canvas.unlockItem(1, true);
						} else if (winStreak == 5 && !this.canvas.isUnlocked(2)) {
							this.canvas.unlockItem(2, true);
						}
						// A run completes at 3 wins on difficulty 0, 4 on 1 or 5 on 2, matching
						// the streaks in winStreak's rule.
						if (this.canvas.getDifficulty() == 2 && winStreak == 5 || this.canvas.getDifficulty() == 1 && winStreak == 4
								|| this.canvas.getDifficulty() == 0 && winStreak == 3) {
							this.canvas.setScore(6, this.canvas.getScore(6) + 1);
						}
					} else {
						this.players[0].setPose(2);
						this.players[1].setPose(1);
					}
					if (this.canvas.getSelectedIndex() == 12 && !this.canvas.isUnlocked(12) && this.canvas.getDifficulty() == 2 && total > this.playerStats[1].frameScores[9]) {
						this.canvas.unlockItem(12, true);
					}
					// Winning by 100 pins or more unlocks a prize tied to opponent 3, 1 or 2.
					if (total - this.playerStats[1].frameScores[9] >= 100) {
						if (this.canvas.getSelectedIndex() == 3 && !this.canvas.isUnlocked(14)) {
							this.canvas.unlockItem(14, true);
						} else if (this.canvas.getSelectedIndex() == 1 && !this.canvas.isUnlocked(15)) {
							this.canvas.unlockItem(15, true);
						} else if (this.canvas.getSelectedIndex() == 2 && !this.canvas.isUnlocked(16)) {
							this.canvas.unlockItem(16, true);
						}
					}
				}
				// Score thresholds are nested, so a 250 game also grants the 150 and 200 unlocks.
				if (total >= 150) {
					if (!this.canvas.isUnlocked(6)) {
						this.canvas.unlockItem(6, true);
					}
					if (total >= 200) {
						if (!this.canvas.isUnlocked(7)) {
							this.canvas.unlockItem(7, true);
						}
						if (total >= 250) {
							if (!this.canvas.isUnlocked(8)) {
								this.canvas.unlockItem(8, true);
							}
							if (total >= 300 && !this.canvas.isUnlocked(9)) {
								this.canvas.unlockItem(9, true);
							}
						}
					}
				}
				// The stored ladder game is cleared, so state 0 starts fresh next time.
				if (ladderMode) {
					this.canvas.setRoundIndex(0);
					this.canvas.setPlayers(null);
					this.canvas.setLastOpponent(-1);
				}
				this.currentPlayer = 0;
				int difficulty = this.canvas.getDifficulty();
				if (difficulty == 0 && winStreak == 3 || difficulty == 1 && winStreak == 4 || difficulty == 2 && winStreak == 5) {
					this.canvas.setGameOver(false);
				}
				BowlingCanvas.resumePending = true;
				BowlingCanvas.savedResumeExtra = this.canvas.getLabelStart();
				BowlingCanvas.savedResumeData = null;
				this.canvas.setMode(7);
				this.canvas.tryAdvance(-1);
				// A reward screen shows the first pending reward icon, made by putting the
				// reward's palette into resource 26. Other keys choose the extra images: the
				// rival's picture for keys 19, 21, 23, 24 and 25, and a recoloured sprite for keys
				// 19, 20, 22 and 23.
				if (rewardEntries.size() > 0) {
					byte[] png = replaceChunk(this.canvas.getResourceBytes(26), loadResource(unlockPalette(((Integer) rewardEntries.elementAt(rewardIndex << 1)).intValue())));
					this.canvas.rewardImage = Image.createImage(png, 0, png.length);
					this.canvas.showScreen(53);
					// Precedence makes this (rewardIndex - 1) << 1, the key of the previous pair.
					int rewardKey = ((Integer) rewardEntries.elementAt(rewardIndex - 1 << 1)).intValue();
					if (rewardKey >= 19) {
						Image image;
						if (rewardKey != 19 && rewardKey != 21 && rewardKey != 23 && rewardKey != 24 && rewardKey != 25) {
							image = null;
						} else {
							image = this.players[1].images[0];
						}
						this.canvas.extraImageA = image;
						if (rewardKey != 19 && rewardKey != 20 && rewardKey != 22 && rewardKey != 23) {
							this.canvas.extraImageB = null;
							break;
						}
						int seed = this.players[1].seed;
						byte[] palette = loadResource(spriteIds[4][seed]);
						byte[] sprite = replaceChunk(loadResource(frameIds[6][0]), palette);
						this.canvas.extraImageB = Image.createImage(sprite, 0, sprite.length);
					}
					break;
				}
				this.canvas.showScreen(56);
				break;
			}
			case 2: {
				// New frame: every pin stands and nothing is down yet.
				this.spinning = false;
				for (int i = 0; i < this.pins.balls.length; i++) {
					this.pins.balls[i].mode = 0;
					this.pins.balls[i].refresh();
				}
				this.pinsKnockedThisRoll = 0;
				this.target = 4;
				break;
			}
			case 3: {
				// Closes the frame and resets its roll count, then hands the turn on (state 12).
				this.playerStats[this.currentPlayer].setFrame(this.playerStats[this.currentPlayer].frameIndex + 1);
				this.playerStats[this.currentPlayer].rollsThisFrame = 0;
				this.target = 12;
				break;
			}
			case 4: {
				throwSkipped = false;
				BowlingCanvas.inputEnabled = true;
				this.shotPower = -1;
				this.shotAim = 512;
				this.shotSpin = 196608;
				this.frameResult = -1;
				this.pins.saveState();
				// In the tenth frame, when no pin is left at kind 0, the whole rack is stood up
				// again for the next roll.
				if (this.playerStats[this.currentPlayer].frameIndex == 9) {
					int i;
					for (i = 0; i < this.pins.balls.length && this.pins.balls[i].kind != 0; i++) {}
					if (i == this.pins.balls.length) {
						for (int j = 0; j < this.pins.balls.length; j++) {
							this.pins.balls[j].mode = 0;
							this.pins.balls[j].refresh();
						}
					}
				}
				// The body list is handed over again before each throw, because state 11 may have
				// swapped the ball.
				this.physicsWorld.setBodies(this.sprites);
				ballReleased = true;
				this.players[this.currentPlayer].locked = true;
				this.target = 6;
				if (this.canvas.isLoaded() && this.canvas.isReady()) {
					break;
				}
				this.canvas.tryAdvance(-1);
				break;
			}
			case 5: {
				BowlingCanvas.inputEnabled = true;
				int knocked = 0;
				ballReleased = false;
				this.players[this.currentPlayer].pendingStrike = false;
				for (int i = 0; i < this.pins.balls.length; i++) {
					// A pin counts as down unless its kind is 0 or 5. markedA keeps the same
					// standing flags.
					if (this.pins.balls[i].kind != 0 && this.pins.balls[i].kind != 5) {
						knocked++;
					}
				}
				Attribute pinSet = this.pins;
				for (int i = 0; i < pinSet.balls.length; i++) {
					boolean[] marked = pinSet.markedA;
					boolean standing;
					if (pinSet.balls[i].kind != 0 && pinSet.balls[i].kind != 5) {
						standing = false;
					} else {
						standing = true;
					}
					marked[i] = standing;
				}
				this.pinsKnockedThisRoll = knocked - this.pinsKnockedThisRoll;
				// A strike needs all ten down in one roll, either as the first roll or after a
				// roll that knocked something. Ten after a gutter ball (0) is scored as a spare
				// instead.
				if ((this.pinsKnockedThisRoll == 10) && ((this.playerStats[this.currentPlayer].rollsThisFrame == 0) || (this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, this.playerStats[this.currentPlayer].rollsThisFrame - 1) != 0))) {
					Attribute stats = this.playerStats[this.currentPlayer];
					// kind counts consecutive strikes. lastStrikeFrame allows only one increment per
					// frame, except in the tenth, where every strike counts.
					if (stats.lastStrikeFrame == 0 && stats.kind == 0 || stats.lastStrikeFrame != stats.frameIndex || stats.frameIndex == 9) {
						stats.kind++;
						stats.strikeCount++;
						stats.lastStrikeFrame = stats.frameIndex;
					}
					if (stats.kind == 6) {
						stats.pendingStrike = true;
					}
					this.playerStats[this.currentPlayer].value = 0;
					// Result 5 replaces 0 on every third consecutive strike: a run count of 3 or 6
					// gives 5, and 4 gives 0.
					this.frameResult = this.playerStats[this.currentPlayer].kind % 3 != 0 ? 0 : 5;
				} else if ((this.playerStats[this.currentPlayer].frameIndex == 9) && (this.playerStats[this.currentPlayer].rollsThisFrame == 2) && (this.pinsKnockedThisRoll != 0)) {
					if (this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, 0) + this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, 1) != 10) {
						if (this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, 1) + this.pinsKnockedThisRoll == 10) {
							this.playerStats[this.currentPlayer].kind = 0;
							this.playerStats[this.currentPlayer].addSpare();
							this.frameResult = 1;
						} else {
							this.frameResult = 4;
						}
					} else {
						this.frameResult = 4;
					}
				} else if ((this.playerStats[this.currentPlayer].rollsThisFrame != 0) && ((this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, this.playerStats[this.currentPlayer].rollsThisFrame - 1) + this.pinsKnockedThisRoll == 10) && (this.pinsKnockedThisRoll != 0))) {
					this.playerStats[this.currentPlayer].kind = 0;
					this.playerStats[this.currentPlayer].addSpare();
					this.frameResult = 1;
				} else if (this.pinsKnockedThisRoll == 0) {
					this.playerStats[this.currentPlayer].kind = 0;
					this.frameResult = this.ball.done ? 2 : 3;
				} else {
					this.playerStats[this.currentPlayer].kind = 0;
					this.frameResult = 4;
				}
				// The stats value is cleared unless this roll made ten together with the previous
				// roll of the frame.
				if ((this.playerStats[this.currentPlayer].rollsThisFrame != 0) && (((this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, this.playerStats[this.currentPlayer].rollsThisFrame - 1) + this.pinsKnockedThisRoll) != 10))) {
					this.playerStats[this.currentPlayer].value = 0;
				}
				// When a local human clears every pin in the overhead view, state 15 plays the
				// rack again. Otherwise the bowler view is rebuilt and the result shows (state
				// 14).
				if ((knocked == 10) && ((this.players[this.currentPlayer].kind == 0) && (this.phase == 1))) {
					this.target = 15;
				} else {
					this.frameImage = null;
					this.buildFrameImage();
					this.phase = 0;
					this.target = 14;
				}
				// Records this roll's count. The return value decides whether the player rolls
				// again in this frame.
				this.frameContinues = this.playerStats[this.currentPlayer].rollPins(this.pinsKnockedThisRoll);
				if (ladderMode) {
					this.saveState();
				}
				break;
			}
			case 6: {
				this.buildFrameImage();
				// A computer player plans its shot from the standing pins, and its ball is placed
				// at the planned x before aiming.
				if (this.players[this.currentPlayer].kind == 1) {
					this.players[this.currentPlayer].planShot(this.pins.getPinPositions(), this.pins.balls);
					this.ball.position[0] = this.players[this.currentPlayer].targetPos;
					this.applyTargetLimits();
				}
				break;
			}
			case 7: {
				this.backRequested = false;
				this.powerMeter.setAnimFrame(0);
				// Power sweep range. aimDelta equals aimMax - aimMin, so a full pass takes one
				// unit of sceneRate time.
				this.aimX = 219730;
				this.aimMin = 219730;
				this.aimMax = 384526;
				this.aimDelta = 164796;
				break;
			}
			case 8: {
				this.backRequested = false;
				// Maps the ball's screen x into -256..256 and reflects any overshoot back inside.
				// A ball at half the screen width aims at 0.
				this.aimX = -256 + (fixedMul(fixedDiv(this.ball.centerX << 12, this.canvas.getWidth() << 12), 512 << 12) >> 12);
				if (this.aimX >= -256) {
					if (this.aimX > 256) {
						this.aimX = 512 - this.aimX;
					}
				} else {
					this.aimX = -512 - this.aimX;
				}
				if (this.players[this.currentPlayer].kind == 1) {
					// The computer's target is taken relative to where its ball stands, then
					// reflected back into -256..256.
					this.players[this.currentPlayer].target += this.aimX;
					if (this.players[this.currentPlayer].target <= 256) {
						if (this.players[this.currentPlayer].target < -256) {
							this.players[this.currentPlayer].target = -512 - this.players[this.currentPlayer].target;
						}
					} else {
						this.players[this.currentPlayer].target = 512 - this.players[this.currentPlayer].target;
					}
				}
				this.aimMin = -256;
				this.aimMax = 256;
				this.aimDelta = 512;
				break;
			}
			case 10: {
				this.players[this.currentPlayer].locked = false;
				int[] offsetSum = new int[] {0, 0, 0};
				int[] screenVec = new int[] {0, 0, 0};
				// The sideways speed comes from shotAim and the forward speed is 164147. The ball
				// offset is subtracted, and the direction is normalised and scaled by shotPower
				// into the ball's velocity.
				int velocityX = fixedMul(fixedMul(this.shotAim, 65536), Ball.LANE_EDGE);
				this.ballVelocity = new int[] {velocityX, 164147, 0};
				int[] offset = new int[] {0, -Ball.ballOffsets[1], 0};
				addVec(this.ballVelocity, offset, offsetSum);
				normalize(offsetSum, screenVec);
				scaleVec(screenVec, this.shotPower, this.ball.velocity);
				if (this.players[this.currentPlayer].kind == 1) {
					this.ball.steer = this.shotSpin;
				} else {
					// A human cannot pause or step back during the roll; a computer player's
					// steering comes from shotSpin.
					BowlingCanvas.inputEnabled = false;
				}
				this.spinIndicator.setAnimation(0, 1, 0, true);
				this.ball.mode = 1;
				break;
			}
			case 11: {
				this.frameContinues = true;
				// Brings in the current player's ball and puts it into the sprites slot reserved
				// for it.
				this.ball = this.players[this.currentPlayer].ballView;
				this.sprites[this.sprites.length - 5] = this.ball;
				// Resuming mid-frame skips the pin reset of state 2.
				if (this.playerStats[this.currentPlayer].rollsThisFrame != 0) {
					this.target = 4;
					break;
				}
				this.target = 2;
				break;
			}
			case 12: {
				// After the last player, a finished sheet ends the game (state 1, or state 9 when
				// the run is over). Otherwise the turn goes back to player 0.
				if (this.currentPlayer + 1 >= playerCount) {
					if (this.playerStats[this.currentPlayer].isGameOver()) {
						if (!BowlingCanvas.instance.isFinished()) {
							this.target = 1;
							break;
						}
						gameOverPending = true;
						this.target = 9;
						break;
					}
					this.currentPlayer = 0;
					this.target = 11;
					break;
				}
				this.currentPlayer++;
				this.target = 11;
				break;
			}
			case 13: {
				this.restart();
				break;
			}
			case 14: {
				if (".wav".equals(".wav") || ".wav".equals(".wav")) {
					this.canvas.stopSound();
				}
				this.players[this.currentPlayer].locked = false;
				// Effects are picked at random from the block for the result: strike 164 to 166,
				// spare 171 to 173, result 2 169 to 170, result 3 167 to 168, and result 5 always
				// 181.
				switch (this.frameResult) {
					case 0:
						this.effectSource = loadEffect(Math.abs(this.canvas.getRandom().nextInt() % 3) + 164);
						this.effect = new Attribute(this.effectSource, 0, true);
						break;
					case 1:
						this.effectSource = loadEffect(Math.abs(this.canvas.getRandom().nextInt() % 3) + 171);
						this.effect = new Attribute(this.effectSource, 0, true);
						break;
					case 2:
						this.effectSource = loadEffect(Math.abs(this.canvas.getRandom().nextInt() % 2) + 169);
						this.effect = new Attribute(this.effectSource, 0, true);
						break;
					case 3:
						this.effectSource = loadEffect(Math.abs(this.canvas.getRandom().nextInt() % 2) + 167);
						this.effect = new Attribute(this.effectSource, 0, true);
						break;
					case 5: {
						this.canvas.getRandom().nextInt();
						this.effectSource = loadEffect(181);
						this.effect = new Attribute(this.effectSource, 0, true);
						break;
					}
					default:
						break;
				}
				// Pose 1 follows a strike or spare and pose 2 a roll with no pins. Sound 1 and
				// sound 5 follow the same split, and -1 plays nothing for the other results.
				switch (this.frameResult) {
					case 0:
					case 1:
					case 5:
						this.players[this.currentPlayer].setPose(1);
						break;
					case 2:
					case 3:
						this.players[this.currentPlayer].setPose(2);
						break;
					default:
						break;
				}
				int sound = -1;
				switch (this.frameResult) {
					case 0:
					case 1:
					case 5:
						sound = 1;
						break;
					case 2:
					case 3:
						sound = 5;
						break;
					default:
						break;
				}
				this.canvas.requestSound(sound, 2);
				ballReleased = true;
				break;
			}
			case 15: {
				this.elapsedTime = 0L;
				this.frameTick = 0;
				// Restacks the pins and returns the ball for the next cycle of state 15.
				this.pins.restart();
				this.pins.saveState();
				this.ball.resetPosition();
				this.physicsWorld.setBodies(this.sprites);
				this.canvas.requestSound(-1, 0);
				break;
			}
			default:
				break;
		}
		// Every state starts with its timers at zero, so elapsed-time checks count from the
		// state's entry.
		this.elapsedTime = 0L;
		this.frameTick = 0;
	}

	public final void updateGame(int delta) {
		if (this.kind != 9) {
			// While a message is open the match is paused. The action key shows the next queued
			// achievement pair, newest first, or closes the box.
			if (this.showingMessage) {
				this.messageTimer += delta;
				// The colours are reset every 100000 ms.
				if (this.messageTimer >= 100000) {
					this.messageTimer = 0;
					this.overlayColor = 3234163;
					this.highlightColor = 5880818;
				}
				if (this.canvas.isKeyDown(14)) {
					if (achievementMessages.size() > 0) {
						byte[] png = replaceChunk(this.canvas.getResourceBytes(26), loadResource(unlockPalette(((Integer) achievementMessages.elementAt(achievementMessages.size() - 2)).intValue())));
						this.setMessage((char[]) achievementMessages.elementAt(achievementMessages.size() - 1), this.canvas.getText(153, this.canvas.getTextTable(), 0),
								Image.createImage(png, 0, png.length));
						achievementMessages.removeElementAt(achievementMessages.size() - 1);
						achievementMessages.removeElementAt(achievementMessages.size() - 1);
						return;
					}
					this.showingMessage = false;
				}
				return;
			}
			// the computer player's throw is simulated to its end when the action key is pressed
			simulate: {
				// Pressing the action key during a computer turn runs the rest of the roll at
				// once. It aims from the plan, launches, rolls in 50 ms steps until the ball
				// reaches the pins or stops, then plays the pins in 5 ms steps. It ends in scoring
				// (state 5).
				if (this.kind != 14 && this.players[this.currentPlayer].kind == 1 && this.canvas.isKeyDown(14)) {
					throwSkipped = true;
					if (this.kind != 5 && this.target != 5 && this.players[this.currentPlayer].kind != 0) {
						if (!this.players[this.currentPlayer].pendingStrike) {
							this.players[this.currentPlayer].planShot(this.pins.getPinPositions(), this.pins.balls);
							// The planned x is reflected into -17377..17377, so 20000 becomes
							// 14754.
							if (this.players[this.currentPlayer].targetPos <= 17377) {
								if (this.players[this.currentPlayer].targetPos < -17377) {
									this.players[this.currentPlayer].targetPos = -34754 - this.players[this.currentPlayer].targetPos;
								}
							} else {
								this.players[this.currentPlayer].targetPos = 34754 - this.players[this.currentPlayer].targetPos;
							}
						}
						this.applyTargetLimits();
						if (this.ball.kind == 0 || this.ball.kind == 1) {
							this.runState(10);
							this.ball.mode = -1;
							this.ball.mode = 2;
							this.ball.refresh();
						}
						int sceneRate = fixedMul(50 << 12, 4);
						while (this.ball.kind != 3 && this.ball.kind != 4 && !this.ball.done) {
							this.ball.advance(sceneRate);
						}
						this.target = -1;
						// A finished ball with every pin at kind 0 or 4 needs no pin simulation,
						// so scoring follows at once.
						if (this.ball.done) {
							boolean allDown = true;
							for (int i = 0; i < this.pins.balls.length; i++) {
								if (this.pins.balls[i].kind != 0 && this.pins.balls[i].kind != 4) {
									allDown = false;
									break;
								}
							}
							if (allDown) {
								this.ball.mode = 4;
								this.target = 5;
								break simulate;
							}
						}
						int fineRate = fixedMul(5 << 12, 4);
						int simulated = 0;
						boolean running = true;
						while (running) {
							this.ball.advance(fineRate);
							simulated += 5;
							// Pins keep moving while the ball is still fast and has not passed y
							// 604062, or for up to 1500 simulated ms after it finishes. Pins of
							// kind 5 or 2 cut the count back to at most 500, which keeps the run
							// going for at least 1000 ms more.
							if ((this.ball.kind == 3 && vectorLength(this.ball.velocity) > 40960 || this.ball.kind == 4 && simulated < 1500) && !this.ball.done) {
								for (int i = 0; i < this.pins.balls.length; i++) {
									this.pins.balls[i].stepBy(5);
								}
								this.physicsWorld.stepPhysics(fineRate);
								if (this.ball.kind == 3 && this.ball.position[1] < 604062) {
									this.ball.mode = 4;
									this.ball.refresh();
								}
								continue;
							}
							running = false;
							for (int i = 0; i < this.pins.balls.length; i++) {
								this.pins.balls[i].stepBy(5);
								if (this.pins.balls[i].kind != 5 && this.pins.balls[i].kind != 2) {
									if (this.ball.done && simulated <= 1500 && this.pins.balls[i].kind == 1) {
										running = true;
									}
								} else {
									running = true;
									simulated = Math.min(simulated, 500);
								}
							}
							if (!running) {
								for (int i = 0; i < this.pins.balls.length; i++) {
									this.pins.balls[i].setFrozen(false);
								}
								this.target = 5;
								continue;
							}
							this.physicsWorld.stepPhysics(fineRate);
						}
					}
				}
			}
			long now = 0L;
			int frameDelta;
			// Steering ticks use a fixed 50 ms. Because now stays 0, startTime is cleared, and the
			// next timed tick restarts from the clock. Gaps over 1500 ms, such as a pause, count
			// as 0.
			if (this.kind == 10 && this.ball.kind == 2) {
				frameDelta = 50;
			} else {
				if (this.startTime == 0L) {
					this.startTime = System.currentTimeMillis();
				}
				now = System.currentTimeMillis();
				frameDelta = (int) (now - this.startTime);
				if (frameDelta > 1500) {
					frameDelta = 0;
				}
			}
			int steps = 1;
			this.players[this.currentPlayer].advanceTime(frameDelta, ballReleased);
			// while rolling, the elapsed time is split into fixed 5 ms physics steps
			if (this.ball.kind == 3 || (this.kind == 10 || this.kind == 15) && this.ball.kind == 4) {
				// While the ball rolls, each tick runs half its time as 5 ms steps. The unused
				// remainder carries over in frameTick. For example, 33 ms gives 16 / 5 = 3 steps,
				// and 3 ms is saved for later.
				steps = (frameDelta >> 1) / 5;
				this.frameTick += frameDelta % 5;
				if (this.frameTick >= 5) {
					steps++;
					this.frameTick -= 5;
				}
				frameDelta = 5;
			}
			// Step length in 12-bit fixed point scaled by 4/4096. A 5 ms step gives 20.
			int sceneRate = fixedMul(frameDelta << 12, 4);
			while (true) {
				int remaining = steps;
				steps = remaining - 1;
				// Setting steps to 0 inside a state ends this loop after the current step, so a
				// state change takes effect on the next tick.
				if (remaining <= 0) {
					break;
				}
				this.elapsedTime += frameDelta;
				switch (this.kind) {
					case 0:
						this.playerStats[this.currentPlayer].strikeCount = 0;
						continue;
					case 6:
						this.ball.advance(sceneRate);
						// The lane picture is rebuilt on every step that moves the ball sideways.
						if (this.ball.velocity[0] != 0) {
							this.buildFrameImage();
						}
						// Keys 17 and 18 slide a human's ball left or right at ±14389. Releasing
						// either key stops it, and key 14 fixes the spot and moves to aiming
						// (state 8).
						if (this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(17)) {
							ballReleased = false;
							this.players[this.currentPlayer].locked = false;
							this.ball.velocity[0] = -14389;
						} else if (this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(18)) {
							ballReleased = false;
							this.players[this.currentPlayer].locked = false;
							this.ball.velocity[0] = 14389;
						}
						if (this.players[this.currentPlayer].kind == 0 && (this.canvas.isKeyReleased(17) || this.canvas.isKeyReleased(18))) {
							this.ball.velocity[0] = 0;
						}
						if (this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(14)) {
							ballReleased = false;
							this.players[this.currentPlayer].locked = false;
							this.ball.velocity[0] = 0;
							this.target = 8;
							if (Attribute.debugTrace) {
								Attribute.traceSlots[2] = this.ball.position[0];
							}
							continue;
						}
						// A computer player's ball snaps to targetPos once it reaches it or is
						// moving away from it; state 10 follows once isShotReady holds.
						if (this.players[this.currentPlayer].kind == 1 && !this.canvas.isKeyDown(14) && (this.ball.position[0] != this.players[this.currentPlayer].targetPos && (this.ball.position[0]
								< this.players[this.currentPlayer].targetPos && this.ball.velocity[0] == -14389 || this.ball.position[0] > this.players[this.currentPlayer].targetPos && this.ball.velocity[0] == 14389)
								|| this.ball.position[0] == this.players[this.currentPlayer].targetPos)) {
							this.ball.position[0] = this.players[this.currentPlayer].targetPos;
							this.ball.velocity[0] = 0;
							if (this.players[this.currentPlayer].kind == 1 && this.players[this.currentPlayer].isShotReady()) {
								this.target = 10;
							}
						}
						continue;
					case 7:
						if (!BowlingCanvas.practiceMode) {
							if (this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(14)) {
								this.shotPower = this.aimX;
								this.shotSpin = 0;
								this.target = 10;
								if (Attribute.debugTrace) {
									Attribute.traceSlots[4] = this.shotPower;
								}
								continue;
							}
							// A computer player fires as soon as the sweep reaches its planned
							// power.
							if (this.players[this.currentPlayer].kind == 1 && this.players[this.currentPlayer].value <= this.aimX && !this.canvas.isKeyDown(14)) {
								this.shotPower = this.players[this.currentPlayer].value;
								this.shotSpin = this.players[this.currentPlayer].rollsThisFrame;
								this.target = 10;
								continue;
							}
							if (!this.backRequested) {
								// Power bounces between aimMin and aimMax, reversing at each end.
								// The meter frame is 10 × (aimX - aimMin) / 164796, so a sweep at
								// its midpoint shows frame 5.
								this.aimX = fixedMul(this.aimDelta, sceneRate) + this.aimX;
								if (this.aimX > this.aimMin) {
									if (this.aimMax <= this.aimX) {
										this.aimX = this.aimMax;
										this.aimDelta = -this.aimDelta;
									}
								} else {
									this.aimX = this.aimMin;
									this.aimDelta = -this.aimDelta;
								}
								int meterFrame = fixedMul(10 << 12, fixedDiv(this.aimX - this.aimMin, 164796)) >> 12;
								this.powerMeter.setAnimFrame(meterFrame);
								continue;
							}
							this.backRequested = false;
							this.target = 8;
							continue;
						}
						// In practice mode the power meter is skipped, with fixed power and no
						// spin.
						this.shotPower = 302128;
						this.shotSpin = 0;
						this.target = 10;
						continue;
					case 8:
						if (!BowlingCanvas.practiceMode) {
							// Key 14 locks the aim and moves to the power meter (state 7).
							if (this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(14)) {
								this.shotAim = this.aimX;
								this.target = 7;
								if (Attribute.debugTrace) {
									Attribute.traceSlots[0] = this.shotAim;
								}
								continue;
							}
							if (!this.backRequested) {
								// With automatic aim, the aim sweeps by itself, 20 every 40 ms;
								// ballDirection 0 moves left and 1 moves right.
								if (BowlingCanvas.autoAim) {
									this.holdTimer += frameDelta;
									if (this.holdTimer >= 40) {
										this.holdTimer = 0;
										if (this.ballDirection != 0) {
											if (this.ballDirection == 1) {
												this.aimX += 20;
												if (this.aimMax <= this.aimX) {
													this.aimX = this.aimMax;
													this.ballDirection = 0;
												}
											}
										} else {
											this.aimX -= 20;
											if (this.aimX <= this.aimMin) {
												this.aimX = this.aimMin;
												this.ballDirection = 1;
											}
										}
									}
								}
								if (!BowlingCanvas.autoAim && this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(17)) {
									this.aimX -= 20;
									if (this.aimX <= this.aimMin) {
										this.aimX = this.aimMin;
									}
									continue;
								}
								if (!BowlingCanvas.autoAim && this.players[this.currentPlayer].kind == 0 && this.canvas.isKeyDown(18)) {
									this.aimX += 20;
									if (this.aimMax <= this.aimX) {
										this.aimX = this.aimMax;
									}
									continue;
								}
								// A computer player's aim moves 20 per step toward its target
								// without overshooting; then shotAim is fixed and state 7 follows.
								if (this.players[this.currentPlayer].kind == 1 && !this.canvas.isKeyDown(14)) {
									if (this.players[this.currentPlayer].target <= this.aimX) {
										if (this.players[this.currentPlayer].target < this.aimX) {
											this.aimX -= 20;
											if (this.aimX < this.players[this.currentPlayer].target) {
												this.aimX = this.players[this.currentPlayer].target;
											}
										}
									} else {
										this.aimX += 20;
										if (this.aimX > this.players[this.currentPlayer].target) {
											this.aimX = this.players[this.currentPlayer].target;
										}
									}
									if (this.aimX == this.players[this.currentPlayer].target) {
										this.shotAim = this.aimX;
										this.target = 7;
									}
								}
								continue;
							}
							this.backRequested = false;
							this.target = 6;
							continue;
						}
						// In practice mode the aim is skipped, with a straight throw.
						this.shotAim = 0;
						this.target = 7;
						continue;
					case 10: {
						this.ball.advance(sceneRate);
						// When the ball reaches kind 3 it is at the pins. The view switches to the
						// overhead lane image, timers restart for the settling checks, and markedB
						// records which pins still stand.
						if (this.ball.kind == 3 && this.phase == 0) {
							for (int i = 0; i < this.pins.balls.length; i++) {
								this.pins.balls[i].stepBy(frameDelta);
							}
							this.frameImage = null;
							this.frameImage = this.canvas.getImage(13);
							this.phase = 1;
							this.elapsedTime = 0L;
							this.frameTick = 0;
							Attribute pinSet = this.pins;
							for (int i = 0; i < pinSet.balls.length; i++) {
								boolean[] marked = pinSet.markedB;
								boolean standing;
								if (pinSet.balls[i].kind != 0 && pinSet.balls[i].kind != 5) {
									standing = false;
								} else {
									standing = true;
								}
								marked[i] = standing;
							}
							if (Attribute.debugTrace) {
								Attribute.traceSlots[6] = this.ball.steer;
							}
							continue;
						}
						if (this.ball.kind == 2 && this.phase == 0) {
							if (this.players[this.currentPlayer].kind == 0) {
								if (this.canvas.isKeyDown(17) && !this.ball.done) {
									this.spinning = true;
									// Each held step adds 16384 of steer in that direction, capped
									// at ±98304 (six steps). The indicator frame is |steer| /
									// 16384 - 1, so 49152 shows frame 2. Values strictly between
									// -16384 and 16384 show the neutral animation.
									this.ball.steer -= 16384;
									if (this.ball.steer < -98304) {
										this.ball.steer = -98304;
									}
								} else if (this.canvas.isKeyDown(18) && !this.ball.done) {
									this.spinning = true;
									this.ball.steer += 16384;
									if (this.ball.steer > 98304) {
										this.ball.steer = 98304;
									}
								}
								if (this.ball.steer < 16384) {
									if (this.ball.steer <= -16384) {
										this.spinIndicator.setAnimation(2, 1, (fixedDiv(-this.ball.steer, 16384) >> 12) - 1, true);
										continue;
									}
									this.spinIndicator.setAnimation(0, 1, 0, true);
									continue;
								}
								this.spinIndicator.setAnimation(1, 1, (fixedDiv(this.ball.steer, 16384) >> 12) - 1, true);
							}
							continue;
						}
						// Physics continues while the ball is not at kind 4 and is moving faster
						// than 40960, or for 1500 ms unless the ball is done.
						if (this.ball.kind != 4 && vectorLength(this.ball.velocity) > 40960 || 1500 >= this.elapsedTime && !this.ball.done) {
							if (this.ball.kind != 3 && this.ball.kind != 4) {
								continue;
							}
							for (int i = 0; i < this.pins.balls.length; i++) {
								this.pins.balls[i].stepBy(frameDelta);
							}
							this.physicsWorld.stepPhysics(sceneRate);
							if (this.ball.kind == 3 && this.ball.position[1] < 604062) {
								this.ball.mode = 4;
								this.ball.refresh();
							}
							continue;
						}
						boolean settled = true;
						for (int i = 0; i < this.pins.balls.length; i++) {
							this.pins.balls[i].stepBy(frameDelta);
							// Pins of kind 5 or 2 block settling and cap elapsedTime at 500, which
							// gives them about another 1000 ms. Kind 1 pins block settling only
							// while the ball is done and within 1500 ms.
							if (this.pins.balls[i].kind != 5 && this.pins.balls[i].kind != 2) {
								if (this.ball.done && this.elapsedTime <= 1500 && this.pins.balls[i].kind == 1) {
									settled = false;
								}
							} else {
								settled = false;
								this.elapsedTime = Math.min(this.elapsedTime, 500);
							}
						}
						if (settled) {
							for (int i = 0; i < this.pins.balls.length; i++) {
								this.pins.balls[i].setFrozen(false);
							}
							steps = 0;
							this.target = 5;
							continue;
						}
						this.physicsWorld.stepPhysics(sceneRate);
						continue;
					}
					case 14: {
						// The result screen ends on key 14, at once for result 4, or after 3000 ms
						// on a computer turn.
						if (this.frameResult != -1 && (this.canvas.isKeyDown(14) || this.frameResult == 4 || this.players[this.currentPlayer].kind == 1 && this.elapsedTime > 3000)) {
							if (this.frameResult != 4) {
								// After a strike, or a second roll that completes ten, the rack is
								// standing again. The down count resets so the next roll is not
								// reduced by pins from this rack.
								if (this.pinsKnockedThisRoll == 10 || this.playerStats[this.currentPlayer].rollsThisFrame - 1 == 1 && this.playerStats[this.currentPlayer].pinsAt(this.playerStats[this.currentPlayer].frameIndex, 0) + this.pinsKnockedThisRoll == 10) {
									this.pinsKnockedThisRoll = 0;
								}
								if (achievementMessages.size() > 0) {
									byte[] png = replaceChunk(this.canvas.getResourceBytes(26),
											loadResource(unlockPalette(((Integer) achievementMessages.elementAt(achievementMessages.size() - 2)).intValue())));
									this.setMessage((char[]) achievementMessages.elementAt(achievementMessages.size() - 1), this.canvas.getText(153, this.canvas.getTextTable(), 0),
											Image.createImage(png, 0, png.length));
									achievementMessages.removeElementAt(achievementMessages.size() - 1);
									achievementMessages.removeElementAt(achievementMessages.size() - 1);
								}
							}
							// Another roll in the frame goes back to state 4. Otherwise
							// ballReleased is cleared, and once the bowler stops reacting the
							// frame is closed (state 3).
							if (this.frameContinues) {
								this.target = 4;
								this.ball.reset();
							} else {
								ballReleased = false;
							}
							this.players[this.currentPlayer].setSprite(null);
							this.effectSource = null;
							this.effect = null;
							this.frameResult = -1;
							steps = 0;
						}
						Attribute current = this.effect;
						if (current != null) {
							current.animate(frameDelta);
						}
						if (!ballReleased && !this.players[this.currentPlayer].isReacting()) {
							this.ball.reset();
							this.players[this.currentPlayer].setPose(0);
							steps = 0;
							this.target = 3;
						}
						continue;
					}
					case 15:
						this.ball.advance(sceneRate);
						for (int i = 0; i < this.pins.balls.length; i++) {
							this.pins.balls[i].stepBy(frameDelta);
						}
						// The replay repeats up to five times unless key 14 is pressed. It uses
						// the same settle rules as state 10, but freezes pins after each settle
						// and restarts the state.
						if (!this.canvas.isKeyDown(14) && this.throwCount < 5) {
							if (this.ball.kind != 4 && vectorLength(this.ball.velocity) > 40960 || 1500 >= this.elapsedTime && !this.ball.done) {
								if (this.ball.kind != 3 && this.ball.kind != 4) {
									continue;
								}
								this.physicsWorld.stepPhysics(sceneRate);
								this.ball.showLabel = true;
								continue;
							}
							boolean settled = true;
							for (int i = 0; i < this.pins.balls.length; i++) {
								if (this.pins.balls[i].kind != 5 && this.pins.balls[i].kind != 2) {
									if (this.ball.done && this.elapsedTime <= 1500 && this.pins.balls[i].kind == 1) {
										settled = false;
									}
								} else {
									settled = false;
									this.elapsedTime = Math.min(this.elapsedTime, 500);
								}
							}
							if (settled) {
								for (int i = 0; i < this.pins.balls.length; i++) {
									this.pins.balls[i].setFrozen(true);
								}
								steps = 0;
								this.throwCount++;
								this.target = 15;
								continue;
							}
							this.physicsWorld.stepPhysics(sceneRate);
							continue;
						}
						// Ends the replay: restores the bowler view, marks the ball finished and
						// shows the result.
						this.ball.showLabel = false;
						this.pins.clearState();
						this.frameImage = null;
						this.buildFrameImage();
						this.phase = 0;
						this.ball.mode = 4;
						this.ball.refresh();
						this.target = 14;
						steps = 0;
						this.throwCount = 0;
						continue;
					default:
						continue;
				}
			}
			// Stores this tick's clock for the next delta. It is 0 after a fixed-step tick.
			this.startTime = now;
		} else if (this.canvas.isKeyDown(14)) {
			// In state 9 the action key leaves the match.
			this.canvas.replaceState(3);
			return;
		}
		refresh();
	}
}
