/*
 * Drives a bowling game's screens from one canvas: a stack of integer states, a queue of loading
 * events, painting per state, and the saved-game record. pushState, popState and replaceState all
 * call changeState, which queues load events for the new state and picks a screen. updateGame then
 * works off that queue in slices of about 100 ms and advances the top state. Loader states wait
 * until getProgress reports -4096, meaning nothing is queued, before they replace themselves with
 * the next state. Settings, scores, unlock flags, players and the pin layout are written by
 * saveState and read back in the same order by load event 0x0A. Static flags here and in
 * BowlingGame are shared with the rest of the game through the static instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The constructor stores each new canvas in the static instance field, and the state and load code
 * reach the game and resources through that field.
 */
public final class BowlingCanvas extends GameScreen implements StatusListener, Runnable
{
	/**
	 * Set by every constructor call, so it holds the most recently built canvas.
	 */
	public static BowlingCanvas instance;

	/**
	 * Flipped only by the #3279 code in handleCheatCode.
	 */
	public static boolean practiceMode;

	/**
	 * Flipped only by the #2222 code in handleCheatCode.
	 */
	public static boolean tournamentMode;

	/**
	 * Flipped only by the #3825 code in handleCheatCode.
	 */
	public static boolean extraLanesMode;

	public static boolean paused = false;

	/**
	 * Set to true by buildScreenMenu when the previous screen is in the range 10 to 16.
	 */
	public static boolean repaintNeeded = true;

	public static boolean inputEnabled = true;

	/**
	 * Persisted in the save record right after the config bytes, followed by musicEnabled.
	 */
	public static boolean sfxEnabled = true;

	public static boolean musicEnabled = true;

	/**
	 * Persisted in the save record after the 26 unlock flags.
	 */
	public static boolean autoAim = true;

	/**
	 * Consumed when state 5 is entered from state 3 and the screen is not 6: the flag is cleared
	 * and screen 27 is shown instead of screen 5.
	 */
	public static boolean replayRequested;

	/**
	 * Set together with the two saved labels below when ladder play starts from state 9 and the
	 * pause state is pushed over it.
	 */
	public static boolean resumePending;

	public static Object savedResumeData;

	public static Object savedResumeExtra;

	/**
	 * Toggled by the #1298 code, and then copied into every entry of unlocked through
	 * setAllUnlocked.
	 */
	private static boolean allUnlocked;

	// Ring buffer of pending load events.
	private int[] eventQueue;

	/**
	 * Slot of the oldest queued event; it wraps modulo the queue length.
	 */
	private int eventHead;

	/**
	 * Number of events still waiting. When it drops to zero the queue array is set to null, and
	 * the next queueEvent allocates a fresh one.
	 */
	private int eventCount;

	/**
	 * Events queued since the queue was last created, used as the denominator of getProgress. It
	 * is reset when a fresh queue is allocated and when updateGame finds nothing queued.
	 */
	private int progressTotal;

	/**
	 * Ten flags, persisted in the save record after the player data.
	 */
	private boolean[] pinStanding;

	/**
	 * Holds at most 10 characters, because setDisplayName shortens longer names to 7 characters
	 * plus "...".
	 */
	private String displayName;

	/**
	 * Set to an empty array by load event 1 before any save, because saveState builds a String
	 * from it.
	 */
	private char[] nameChars;

	/**
	 * Twelve bytes, but slot 0 is never written to or read from the save record, so after a load
	 * it is 0.
	 */
	private byte[] configBytes;

	private byte[] extraBytes;

	/**
	 * 0, 1 or 2 select the ladder in pickOpponent, the ladder length in getDifficultyLevel and the
	 * trophy colour; any other value gives a ladder length of 0.
	 */
	private int difficulty;

	/**
	 * 26 flags once a save has been written or read; indexes 0 to 25 feed unlockItem.
	 */
	private boolean[] unlocked;

	/**
	 * Seven ints, persisted in order after the sound flags.
	 */
	private int[] scores;

	/**
	 * -1 means no opponent is chosen; resetGame and the constructor both set it to -1.
	 */
	private int selectedIndex;

	private boolean gameOver;

	private boolean finished;

	private Attribute scoreboard;

	public boolean hasSave;

	private Attribute[] players;

	/**
	 * Persisted after winStreak, and reset to 0 by resetGame.
	 */
	private int roundIndex;

	public Attribute resources;

	public BowlingGame gameScreen;

	/**
	 * Stack of states; slot 0 starts at state 0. Ten slots allow at most nine pushes above the
	 * base.
	 */
	private int[] stateStack = new int[10];

	private int stackTop = 0;

	private char[][] textTable;

	private Object labelStart;

	private Object labelResume;

	private Object labelOptions;

	private Object labelHelp;

	private Object labelQuit;

	private Object labelBack;

	private Object labelCredits;

	private Object labelScores;

	private Object labelHighScores;

	private Object labelAbout;

	private char[] headerChars;

	private char[] footerChars;

	/**
	 * Screen noted by pauseGame before it pushes state 16; state 5 goes back to it when entered
	 * from 16.
	 */
	private int returnScreen;

	private Attribute smallFont;

	private Attribute extraSmallFont;

	private Attribute menuHeaderFont;

	private Attribute actionFont;

	private Attribute inGameFont;

	private Random random;

	private Image iconImage;

	private Image titleImage;

	/**
	 * Accumulates frame time in state 2, where the intro may end once it passes 2000 ms.
	 */
	private int elapsedMs;

	private Image splashImage;

	private Image developerImage;

	private Attribute avatarEditor;

	/**
	 * Starts at -1 so the first request for sound 3 always plays.
	 */
	private int lastSound = -1;

	public final void setPinStanding(int id, boolean value)
	{
		pinStanding[id] = value;
	}

	public final void setScore(int index, int value)
	{
		scores[index] = value;
	}

	public final int getScore(int index)
	{
		return scores[index];
	}

	public final boolean isUnlocked(int index)
	{
		return unlocked[index];
	}

	public final boolean isPinStanding(int id)
	{
		return pinStanding[id];
	}

	public final void setGameOver(boolean gameOver)
	{
		this.gameOver = gameOver;
	}

	public final void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	public final void setRoundIndex(int roundIndex)
	{
		this.roundIndex = roundIndex;
	}

	public final void setDifficulty(int difficulty)
	{
		this.difficulty = difficulty;
	}

	public final void setPlayers(Attribute[] players)
	{
		this.players = players;
	}

	public final void setExtraBytes(byte[] extraBytes)
	{
		this.extraBytes = extraBytes;
	}

	protected final void setNameChars(char[] nameChars)
	{
		this.nameChars = nameChars;
	}

	protected final void setTitleImage(Image titleImage)
	{
		this.titleImage = titleImage;
	}

	protected final void setTextTable(char[][] textTable)
	{
		this.textTable = textTable;
	}

	public final void setFinished()
	{
		finished = true;
	}

	public final boolean isGameOver()
	{
		return gameOver;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final int getRoundIndex()
	{
		return roundIndex;
	}

	public final int getScreenHeight()
	{
		return this.screenHeight;
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final int getDifficulty()
	{
		return difficulty;
	}

	public final int getScreenWidth()
	{
		return this.screenWidth;
	}

	/**
	 * Restores the session defaults: two players, ladder mode on, no selection and no players.
	 */
	public final void resetGame()
	{
		BowlingGame.winStreak = 0;
		BowlingGame.playerCount = 2;
		BowlingGame.ladderMode = true;
		roundIndex = 0;
		players = null;
		selectedIndex = -1;
	}

	/**
	 * The current state is the value in the top slot.
	 */
	public final int peekState()
	{
		return stateStack[stackTop];
	}

	/**
	 * Reports a transition from the popped state to the one beneath it, and returns that new top.
	 * The stack must hold more than the base slot, because popping at depth 0 reads slot -1.
	 */
	public final int popState()
	{
		int previous = stateStack[stackTop];
		int newState = stateStack[--stackTop];
		changeState(previous, newState);
		return stateStack[stackTop];
	}

	/**
	 * changeState runs after the new state is already on the stack, so a peekState call inside it
	 * sees the new state.
	 */
	public final void pushState(int newState)
	{
		int previous = stateStack[stackTop];
		stateStack[++stackTop] = newState;
		changeState(previous, newState);
	}

	/**
	 * Keeps the depth unchanged. The loader states use it to hand over to their next state without
	 * growing the stack.
	 */
	public final void replaceState(int newState)
	{
		int previous = stateStack[stackTop];
		stateStack[stackTop] = newState;
		changeState(previous, newState);
	}

	/**
	 * All flags passed to the superclass are false. selectedIndex starts at -1, and the ten pin
	 * flags start false.
	 */
	public BowlingCanvas()
	{
		super(false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false);

		selectedIndex = -1;
		resources = new Attribute(false, false, false);
		pinStanding = new boolean[10];
		instance = this;
	}

	/**
	 * Fills slots 1 to 11 with defaults. Slot 0 is left at 0 and is never persisted.
	 */
	public final void initConfigBytes()
	{
		configBytes = new byte[12];
		configBytes[1] = 0;
		configBytes[2] = 2;
		configBytes[3] = 0;
		configBytes[4] = 1;
		configBytes[5] = 0;
		configBytes[6] = 0;
		configBytes[7] = 0;
		configBytes[8] = 0;
		configBytes[9] = 1;
		configBytes[10] = 0;
		configBytes[11] = 1;
	}

	/**
	 * Drops these keys from the resource table so the images can be freed. Key 31 is reloaded by
	 * loadSprites and by load event 6.
	 */
	public final void releaseAvatarSprites()
	{
		Attribute attr = resources;
		attr.attributes.remove(new Integer(31));
		attr.attributes.remove(new Integer(128));
		attr.attributes.remove(new Integer(129));
		attr.attributes.remove(new Integer(34));
		attr.attributes.remove(new Integer(35));
		attr.attributes.remove(new Integer(36));
		attr.attributes.remove(new Integer(37));
		attr.attributes.remove(new Integer(38));
	}

	/**
	 * tryAdvance passes -1 to handleAdvance whatever argument it gets.
	 */
	public final void onBackPressed()
	{
		tryAdvance(-1);
	}

	public final void pointerPressed(int x, int y)
	{
	}

	public final void pointerReleased(int x, int y)
	{
	}

	/**
	 * Uses text 309 in demo builds and 310 otherwise, both from text page 1 in screenText, and
	 * then applies the length cap of setDisplayName.
	 */
	protected final void initDisplayName()
	{
		int textId = this.isDemo() ? 309 : 310;
		setDisplayName(new String(getText(textId, this.screenText, 1)));
	}

	/**
	 * The lane sprite is loaded only when key 121 has no bytes yet. changeState removes these keys
	 * when play ends, so the next game loads them again.
	 */
	public final void loadSprites()
	{
		Attribute attr = resources;

		if (attr.getBytes(121) == null)
		{
			attr.setSprite(0x79, "/lane.png");
		}

		attr.setImage(0x7b, "/diamond_125.png");
		attr.setImage(0x7c, "/diamond_100.png");
		attr.setImage(0x7d, "/diamond_75.png");
		attr.setImage(0x7e, "/diamond_50.png");
		attr.setImage(0x7f, "/diamond_25.png");
		attr.setSprite(0x64, "/ball_F1.png");
		attr.setSprite(0x65, "/ball_F2.png");
		attr.setSprite(0x66, "/ball_F3.png");
		attr.setSprite(0x67, "/ball_F4.png");
		attr.setSprite(0x68, "/ball_F5.png");
		attr.setSprite(0x69, "/ball_F6.png");
		attr.setSprite(0x6a, "/ball_F7.png");
		attr.setSprite(0x6b, "/ball_F8.png");
		attr.setImage(0x02, "/pintop.png");
		attr.setFrame(0x03, "/pinfall1.png");
		attr.setFrame(0x04, "/pinfall2.png");
		attr.setFrame(0x05, "/pinfall3.png");
		attr.setFrame(0x06, "/pinfall4.png");
		attr.setFrame(0x07, "/pinfall5.png");
		attr.setFrame(0x08, "/pinfall6.png");
		attr.setImage(0x83, "/scorecard_arrow_right.png");
		attr.setImage(0x82, "/scorecard_arrow.png");
		attr.setImage(0x12, "/scrdark.png");
		attr.setImage(0x14, "/scr10d.png");
		attr.setImage(0x16, "/scrttl.png");
		attr.setImage(0x13, "/scrlite.png");
		attr.setImage(0x15, "/scr10l.png");
		attr.setSprite(0x6c, "/ball_ov_F1.png");
		attr.setSprite(0x6d, "/ball_ov_F2.png");
		attr.setSprite(0x6e, "/ball_ov_F3.png");
		attr.setSprite(0x6f, "/ball_ov_F4.png");
		attr.setSprite(0x70, "/ball_ov_F5.png");
		attr.setImage(0x1f, "/background.png");
		attr.setSprite(0x71, "/ball_ov_F6.png");
		attr.setSprite(0x72, "/ball_ov_F7.png");
		attr.setSprite(0x73, "/ball_ov_F8.png");
	}

	/**
	 * Reads the MIDlet-Version application property, and returns "?.?.?" when the descriptor lacks
	 * it.
	 */
	protected final String getAppVersion()
	{
		String appProperty = BowlingMidlet.instance.getAppProperty("MIDlet-Version");
		if (appProperty == null)
		{
			return "?.?.?";
		}
		return appProperty;
	}

	/**
	 * Falls back to "??" when the MIDlet-Name property is absent.
	 */
	protected final String getAppName()
	{
		String appProperty = BowlingMidlet.instance.getAppProperty("MIDlet-Name");
		if (appProperty == null)
		{
			return "??";
		}
		return appProperty;
	}

	/**
	 * Falls back to "??" when the MIDlet-Vendor property is absent.
	 */
	protected final String getAppVendor()
	{
		String appProperty = BowlingMidlet.instance.getAppProperty("MIDlet-Vendor");
		if (appProperty == null)
		{
			return "??";
		}
		return appProperty;
	}

	/**
	 * A demo build that is paid returns true without calling handleAdvance. Otherwise the result
	 * of handleAdvance(-1) is returned, and id is not passed on.
	 */
	public final boolean tryAdvance(int id)
	{
		if (this.isDemo() && this.isPaid())
		{
			return true;
		}

		return handleAdvance(-1);
	}

	/**
	 * Only the codes -1 to -4 and the keypad digits 2, 4, 6 and 8 repeat. The empty first branch
	 * falls through to keyPressed, and every other code is dropped.
	 */
	public final void keyRepeated(int keyCode)
	{
		if (keyCode == -3 || keyCode == -4 || keyCode == -1)
		{
		}
		else if (keyCode != -2 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8 && keyCode != KEY_NUM2)
		{
			return;
		}

		this.keyPressed(keyCode);
	}

	/**
	 * Menu states 5 and 6 forward the event to sendEvent, and state 7 forwards it to handleEvent.
	 * In state 16 any event pops the pause state; other states ignore the event.
	 */
	public final void dispatchEvent(Attribute component, int event)
	{
		switch (peekState())
		{
			case 0x05:
			case 0x06:
				sendEvent(component, event);
				break;
			case 0x07:
				handleEvent(component, event);
				break;
			case 0x10:
				popState();
				break;
		}
	}

	/**
	 * Same routing as dispatchEvent, with the data passed along. State 16 is not handled here.
	 */
	public final void dispatchEventWith(Attribute source, int event, Object data)
	{
		switch (peekState())
		{
			case 0x05:
			case 0x06:
				sendEventData(source, event, data);
				break;
			case 0x07:
				sendData(event, data);
				break;
		}
	}

	/**
	 * Drags matter only in play state 8; the game receives just the y coordinate and the current
	 * time in milliseconds.
	 */
	public final void pointerDragged(int x, int y)
	{
		if (peekState() == 0x08)
		{
			long ms = System.currentTimeMillis();
			gameScreen.onPointerDragged(y, ms);
		}
	}

	/**
	 * gameScreen is null from the moment changeState disposes it until load event 5 builds it
	 * again, so both the update and the draw skip it.
	 */
	public final void tickGame(int deltaMs)
	{
		BowlingGame game = gameScreen;
		if (game != null)
		{
			game.updateGame(deltaMs);
		}
	}

	public final void drawGameScreen(Graphics g)
	{
		BowlingGame game = gameScreen;
		if (game != null)
		{
			game.drawScreen(g);
		}
	}

	/**
	 * Goes through unlockItem, so every true value appends reward entries again. Calling it twice
	 * with true therefore lists each reward twice.
	 */
	public final void setAllUnlocked(boolean value)
	{
		for (int i = 0; i < unlocked.length; i++)
		{
			unlockItem(i, value);
		}
	}

	/**
	 * A repeated request for sound 3 while it is the last one asked for is dropped. A negative sound
	 * only records the value and plays nothing.
	 */
	public final void requestSound(int sound, int arg)
	{
		if (sound == 3 && lastSound == 3)
		{
			return;
		}

		// A negative sound still replaces lastSound, so it clears the guard and sound 3 can play
		// again afterwards.
		lastSound = sound;
		if (sound >= 0)
		{
			playSound(sound, arg);
		}
	}

	/**
	 * Fire presses reach the menu only in states 5 and 6.
	 */
	public final void onFireDown(int keyCode)
	{
		int curState = peekState();

		if (curState == 0x05 || curState == 0x06)
		{
			pressFire(keyCode);
		}
	}

	/**
	 * Fire releases are routed by the same state test as presses.
	 */
	public final void onFireUp(int keyCode)
	{
		int curState = peekState();

		if (curState == 0x05 || curState == 0x06)
		{
			releaseFire(keyCode);
		}
	}

	/**
	 * Keys map to actions in any state other than 5 and 10, and in state 5 on screens other than
	 * 22, 34 and 35. For example, in state 8 key 17 returns 4; in state 5 on screen 22 it returns
	 * -1, as does any unmapped key.
	 */
	public final int mapKeyToAction(int keyNum)
	{
		int curState = peekState();

		if ((curState == 0x05 && this.screenId != 22 && this.screenId != 35 && this.screenId != 34)
				|| (curState != 0x05 && curState != 0x0a))
		{
			switch (keyNum)
			{
				case 14:
					return 5;
				case 15:
					return 2;
				case 17:
					return 4;
				case 18:
					return 6;
				case 16:
					return 8;
			}
		}

		return -1;
	}

	/**
	 * The per-difficulty ladder rungs together cover selectedIndex 0-12, each exactly once: 3
	 * entries at difficulty 0, 4 at difficulty 1 and 5 at difficulty 2. An idx outside a list
	 * leaves selectedIndex unchanged.
	 */
	public final void pickOpponent(int idx)
	{
		switch (difficulty)
		{
			// Difficulty 0 maps rungs to 0, 2 and 4; difficulty 1 maps them to 6, 1, 3 and 5;
			// difficulty 2 maps them to 12, 7, 11, 9 and 10.
			case 0:
			{
				switch (idx)
				{
					case 0:
						selectedIndex = 0;
						break;
					case 1:
						selectedIndex = 2;
						break;
					case 2:
						selectedIndex = 4;
						break;
				}
				break;
			}
			case 1:
			{
				switch (idx)
				{
					case 0:
						selectedIndex = 6;
						break;
					case 1:
						selectedIndex = 1;
						break;
					case 2:
						selectedIndex = 3;
						break;
					case 3:
						selectedIndex = 5;
						break;
				}
				break;
			}
			case 2:
			{
				switch (idx)
				{
					case 0:
						selectedIndex = 12;
						break;
					case 1:
						selectedIndex = 7;
						break;
					case 2:
						selectedIndex = 11;
						break;
					case 3:
						selectedIndex = 9;
						break;
					case 4:
						selectedIndex = 10;
						break;
				}
				break;
			}
		}
	}

	/**
	 * Dispatches on the target state. Loader states queue events for updateGame and then wait on
	 * getProgress; menu states pick a screen from the state they came from. Most cases also clear
	 * the command label and its extra.
	 */
	private void changeState(int from, int to)
	{
		switch (to)
		{
			// First load. In demo builds event 8 goes first, and updateGame resets the session on
			// it. Event 11 builds labels from the text table, so it must come after event 0. Event
			// 14 adds a one-second pause before event 4.
			case 1:
				if (isDemo())
				{
					queueEvent(8);
				}
				queueEvent(12);
				queueEvent(1);
				queueEvent(2);
				queueEvent(10);
				queueEvent(0);
				queueEvent(11);
				queueEvent(3);
				queueEvent(14);
				queueEvent(4);
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 2:
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 3:
			case 4:
				// Leaving play states 7, 8 or 9 disposes the game and removes the lane, ball, pin
				// and score-card resources that loadSprites added. Screen 52 is mapped back to 6.
				if (from == 7 || from == 8 || from == 9)
				{
					int lastScreen = screenId;
					instance.gameScreen.dispose();
					instance.gameScreen = null;
					Attribute attr = instance.resources;
					attr.attributes.remove(new Integer(121));
					attr.attributes.remove(new Integer(123));
					attr.attributes.remove(new Integer(124));
					attr.attributes.remove(new Integer(125));
					attr.attributes.remove(new Integer(126));
					attr.attributes.remove(new Integer(127));
					attr.attributes.remove(new Integer(100));
					attr.attributes.remove(new Integer(101));
					attr.attributes.remove(new Integer(102));
					attr.attributes.remove(new Integer(103));
					attr.attributes.remove(new Integer(104));
					attr.attributes.remove(new Integer(105));
					attr.attributes.remove(new Integer(106));
					attr.attributes.remove(new Integer(107));
					attr.attributes.remove(new Integer(2));
					attr.attributes.remove(new Integer(3));
					attr.attributes.remove(new Integer(4));
					attr.attributes.remove(new Integer(5));
					attr.attributes.remove(new Integer(6));
					attr.attributes.remove(new Integer(7));
					attr.attributes.remove(new Integer(8));
					attr.attributes.remove(new Integer(131));
					attr.attributes.remove(new Integer(130));
					attr.attributes.remove(new Integer(18));
					attr.attributes.remove(new Integer(20));
					attr.attributes.remove(new Integer(22));
					attr.attributes.remove(new Integer(19));
					attr.attributes.remove(new Integer(21));
					attr.attributes.remove(new Integer(108));
					attr.attributes.remove(new Integer(109));
					attr.attributes.remove(new Integer(110));
					attr.attributes.remove(new Integer(111));
					attr.attributes.remove(new Integer(112));
					attr.attributes.remove(new Integer(31));
					attr.attributes.remove(new Integer(113));
					attr.attributes.remove(new Integer(114));
					attr.attributes.remove(new Integer(115));
					clearSprites();
					if (lastScreen == 52)
					{
						screenId = 6;
					}
				}
				setCommandLabel(null);
				commandExtra = null;
				queueEvent(4);
				queueEvent(14);
				return;
			case 5:
			{
				// After the intro in state 2, the icon image is dropped and screen 3 is shown.
				if (from == 2)
				{
					iconImage = null;
					gotoScreen(3);
					return;
				}
				if (from == 6)
				{
					// Coming back from state 6: several players lead to screen 27, and a single
					// player leads to screen 6.
					int target = BowlingGame.playerCount > 1 ? 27 : 6;
					gotoScreen(target);
					return;
				}
				if (from == 3)
				{
					if (screenId == 6)
					{
						gotoScreen(6);
						return;
					}
					if (!replayRequested)
					{
						gotoScreen(5);
						return;
					}
					replayRequested = false;
					gotoScreen(27);
					return;
				}
				// After the first load, the level becomes 0 when profiles are off, or when the
				// level is -1 and no profile exists. Example: with profiles on, level -1 and a
				// profile present, the level stays -1 and screen 0 opens; without a profile it
				// becomes 0 and screen 1 opens.
				if (from == 1)
				{
					if (usesProfiles() && getLevel() == -1 && !hasProfile() || !usesProfiles())
					{
						setLevel(0);
					}
					if (usesProfiles() && getLevel() == -1)
					{
						gotoScreen(0);
						return;
					}
					gotoScreen(1);
					return;
				}
				if (from == 14)
				{
					gotoScreen(7);
					return;
				}
				if (from == 15)
				{
					gotoScreen(1);
					return;
				}
				// Returns to the screen that pauseGame noted in returnScreen.
				if (from == 16)
				{
					gotoScreen(returnScreen);
					return;
				}
				return;
			}
			case 6:
				// An unpaid demo shows screen 60. For the three listed distribution codes, screen
				// 61 follows and the current selection is applied.
				if (isDemo() && !isPaid())
				{
					if (!getDistributionCode().equals("SPR") && !getDistributionCode().equals("NXT")
							&& !getDistributionCode().equals("CNG"))
					{
						gotoScreen(60);
						return;
					}
					gotoScreenThen(60, 61);
					applySelection(selection);
					return;
				}
				// A streak equal to the ladder length leaves the tournament alone; any other
				// non-zero streak resumes it. A streak of zero opens screen 27.
				if (BowlingGame.winStreak != 0)
				{
					if (BowlingGame.winStreak != getDifficultyLevel())
					{
						resumeTournament(true);
					}
					return;
				}
				gotoScreen(27);
				return;
			case 7:
				// Pausing acts only when coming from play (8) or from the game loader (9). The
				// title image is reloaded if it was released.
				if (from != 8 && from != 9)
				{
					return;
				}
				if (from == 8)
				{
					onGamePaused();
				}
				if (titleImage == null)
				{
					titleImage = Attribute.loadImage("/title.png");
				}
				if (instance.gameScreen.phase != 1 && peekState() != 9)
				{
					gotoScreen(48);
				}
				return;
			case 8:
				// Returning from the loader with a player count other than 2 closes the menu.
				// Leaving pause resets the menu selection, and closes the menu unless screen 0 is
				// shown.
				if (from == 9 && BowlingGame.playerCount != 2)
				{
					closeMenu();
					return;
				}
				if (from == 7)
				{
					setMenuSelection(0);
					if (screenId != 0)
					{
						closeMenu();
					}
				}
				return;
			case 9:
				// Unless coming back from pause, sprites and menu are cleared and event 5 builds
				// the game between two one-second pauses. Screen text is dropped when coming from
				// menu state 5.
				if (from != 7)
				{
					clearSprites();
					resetMenu();
					if (from == 5)
					{
						screenText = null;
					}
					queueEvent(14);
					queueEvent(5);
					queueEvent(14);
				}
				setMenuSelection(0);
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 11:
				// Queues the avatar editor load; state 11 then hands over to state 10 when the
				// queue is empty.
				queueEvent(6);
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 13:
				// Queues the scoreboard build; state 13 hands over to state 12 when done.
				queueEvent(7);
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 14:
			case 15:
				// Reloads the text table, then runs event 4 after a one-second pause.
				queueEvent(0);
				queueEvent(4);
				queueEvent(14);
				setCommandLabel(null);
				commandExtra = null;
				return;
			case 16:
				gotoScreen(2);
				return;
			case 17:
				// After the pause, event 13 runs; state 17 then pops itself and picks a result
				// screen.
				queueEvent(14);
				queueEvent(13);
				setCommandLabel(null);
				commandExtra = null;
				return;
		}
	}

	/**
	 * During play, pause state 7 is pushed. Because && binds tighter than ||, state 2 pushes state
	 * 16 on any screen, while state 5 does so only on screens 1, 3 and 4.
	 */
	public final void pauseGame()
	{
		int curState = peekState();

		if (curState == 8)
		{
			pushState(7);
		}
		else if (curState == 2 || curState == 5 && (screenId == 4 || screenId == 3 || screenId == 1))
		{
			returnScreen = screenId;
			pushState(16);
		}
	}

	/**
	 * A null name throws NullPointerException. Example: "ABCDEFGHIJ" (10 characters) becomes
	 * "ABCDEFG..."; a name of 8 characters is kept as it is.
	 */
	public final void setDisplayName(String name)
	{
		if (name.length() > 8)
		{
			name = name.substring(0, 7) + "...";
		}

		displayName = name;
	}

	/**
	 * In the first group, #3000 clears the saved name and saves; each other code toggles a global
	 * mode. When sound is on, sound 4 confirms the code.
	 */
	public final void handleCheatCode(String code)
	{
		if (code.equals("#3000"))
		{
			setSaveNameChars(null);
			tryAdvance(-1);
			if (soundOn)
			{
				playSound(4, 0);
			}
		}
		else if (code.equals("#3279"))
		{
			practiceMode = !practiceMode;
			if (soundOn)
			{
				playSound(4, 0);
			}
		}
		else if (code.equals("#1298"))
		{
			allUnlocked = !allUnlocked;
			setAllUnlocked(allUnlocked);
			if (soundOn)
			{
				playSound(4, 0);
			}
		}
		else if (code.equals("#2222"))
		{
			tournamentMode = !tournamentMode;
			if (soundOn)
			{
				playSound(4, 0);
			}
		}
		else if (code.equals("#3825"))
		{
			extraLanesMode = !extraLanesMode;
			if (soundOn)
			{
				playSound(4, 0);
			}
		}

		// The first group works in any state. These five codes reach the game only in play state
		// 8, and the game receives the code unchanged.
		if (instance.peekState() == 0x08)
		{
			if (code.equals("#1337"))
			{
				gameScreen.handleCheatCode(code);
			}
			else if (code.equals("#1338"))
			{
				gameScreen.handleCheatCode(code);
			}
			else if (code.equals("#3667"))
			{
				gameScreen.handleCheatCode(code);
			}
			else if (code.equals("#3933"))
			{
				gameScreen.handleCheatCode(code);
			}
			else if (code.equals("#3833"))
			{
				gameScreen.handleCheatCode(code);
			}
		}
	}

	/**
	 * An empty queue gets a fresh 10-slot array, and the head and progress count are reset. When
	 * the array is full it grows by 10 and the wrapped contents are unrolled. Example: capacity 10
	 * with head 3 copies slots 3 to 9 into 0 to 6 and slots 0 to 2 into 7 to 9, so order is kept;
	 * the new event then goes to slot 10.
	 */
	private void queueEvent(int event)
	{
		if (eventCount == 0)
		{
			eventQueue = new int[10];
			eventHead = 0;
			progressTotal = 0;
		}

		int cap = eventQueue.length;

		if (eventCount == cap)
		{
			int[] newQueue = new int[cap + 10];
			int segLen = cap - eventHead;
			System.arraycopy(eventQueue, eventHead, newQueue, 0, segLen);
			System.arraycopy(eventQueue, 0, newQueue, segLen, eventHead);
			cap += 10;
			eventQueue = newQueue;
			eventHead = 0;
		}

		int tail = (eventHead + eventCount) % cap;
		eventQueue[tail] = event;
		eventCount++;
		progressTotal++;
	}

	// Fixed-point (12 bit) share of queued events already handled, or -4096 when idle.
	public final int getProgress()
	{
		// Both handled and total counts are shifted by 12 before the division. progressTotal is 0
		// only after updateGame has found the queue empty, which is the -4096 case every loader
		// state waits for.
		if (progressTotal != 0)
		{
			int span = progressTotal - eventCount;
			return Attribute.ratio(span << 12, progressTotal << 12);
		}
		return -4096;
	}

	/**
	 * Ladder length per difficulty: 3, 4 or 5 rungs, the same counts as in pickOpponent. winStreak
	 * is compared against it to decide whether the tournament was won.
	 */
	public static int getDifficultyLevel()
	{
		switch (instance.difficulty)
		{
			case 0:
				return 3;
			case 1:
				return 4;
			case 2:
				return 5;
		}
		return 0;
	}

	public final Attribute getSprite(int id)
	{
		return (Attribute)resources.attributes.get(new Integer(id));
	}

	/**
	 * Same text choice as initDisplayName, but without the length cap.
	 */
	public final String getMenuText()
	{
		int textId = this.isDemo() ? 309 : 310;
		return new String(getText(textId, this.screenText, 1));
	}

	public final byte[] getResourceBytes(int id)
	{
		return resources.getBytes(id);
	}

	public final Attribute getSpriteSheet(int id)
	{
		return resources.getAttr(id);
	}

	public final Image getImage(int id)
	{
		return resources.loadImage(id);
	}

	public final String getDisplayName()
	{
		return displayName;
	}

	public final Attribute[] getPlayers()
	{
		return players;
	}

	public final byte[] getConfigBytes()
	{
		return configBytes;
	}

	public final byte[] getExtraBytes()
	{
		return extraBytes;
	}

	public final char[][] getTextTable()
	{
		return textTable;
	}

	protected final char[] getHeaderChars()
	{
		return headerChars;
	}

	protected final char[] getFooterChars()
	{
		return footerChars;
	}

	protected final Object getLabelCredits()
	{
		return labelCredits;
	}

	public final Object getLabelStart()
	{
		return labelStart;
	}

	protected final Object getLabelHelp()
	{
		return labelHelp;
	}

	public final Object getLabelResume()
	{
		return labelResume;
	}

	protected final Object getLabelOptions()
	{
		return labelOptions;
	}

	protected final Object getLabelBack()
	{
		return labelBack;
	}

	protected final Object getLabelAbout()
	{
		return labelAbout;
	}

	public final Object getLabelScores()
	{
		return labelScores;
	}

	protected final Object getLabelHighScores()
	{
		return labelHighScores;
	}

	public final Object getLabelQuit()
	{
		return labelQuit;
	}

	public final Random getRandom()
	{
		return random;
	}

	public final Attribute getExtraSmallFont()
	{
		return extraSmallFont;
	}

	public final Attribute getActionFont()
	{
		return actionFont;
	}

	public final Attribute getMenuHeaderFont()
	{
		return menuHeaderFont;
	}

	public final Attribute getInGameFont()
	{
		return inGameFont;
	}

	public final Attribute getSmallFont()
	{
		return smallFont;
	}

	protected final Image getSplashImage()
	{
		return splashImage;
	}

	public final Image getTitleImage()
	{
		return titleImage;
	}

	/**
	 * Tiles the title image across the width with the leftover split between both edges. Example:
	 * width 240 and image width 100 give 240 % 100 = 40, half is 20, so the start is -80 and tiles
	 * are drawn at -80, 20, 120 and 220. Returns the image height, or the menu header font height
	 * when no title image is loaded.
	 */
	public final int drawBackground(Graphics g)
	{
		if (this.titleImage != null)
		{
			Image bg = this.titleImage;
			int imgW = bg.getWidth();
			int cx = -(imgW - (this.screenWidth % imgW >> 1));

			for (; cx < this.screenWidth; cx += imgW)
			{
				g.drawImage(bg, cx, 0, Graphics.TOP | Graphics.LEFT);
			}

			return bg.getHeight();
		}

		return menuHeaderFont.fontHeight();
	}

	/**
	 * Both texts sit on the bottom font line in white. The left text starts 1 pixel in, and the
	 * right text ends 1 pixel from the right edge.
	 */
	public final void drawHeaderFooter(Graphics g, char[] left, char[] right)
	{
		Attribute font = smallFont;
		int lineH = font.fontHeight();
		int yPos = this.screenHeight - lineH;

		g.setColor(0xffffff);

		if (left != null)
		{
			int xOff = 1;
			font.drawChars(g, left, 0, left.length, xOff, yPos, Graphics.TOP | Graphics.LEFT);
		}

		if (right != null)
		{
			int textW = font.charsWidth(right, 0, right.length);
			int xOff = this.screenWidth - textW - 1;
			font.drawChars(g, right, 0, right.length, xOff, yPos, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The current state picks the builder. Pause state 16 builds a two-button menu. The item count
	 * is taken before building and handed to attachMenu.
	 */
	public final Attribute buildScreenMenu(int screen, int previousScreen)
	{
		Attribute menu = null;
		int curState = peekState();
		int savedItemCount = this.menu.getItemCount();

		if (previousScreen == 10 || previousScreen == 11 || previousScreen == 12
				|| previousScreen == 13 || previousScreen == 14 || previousScreen == 15
				|| previousScreen == 16)
		{
			repaintNeeded = true;
		}

		switch (curState)
		{
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 12:
			menu = getMenu(screen);
			break;
		case 7:
		case 8:
		case 9:
			menu = getSubMenu(screen);
			break;
		case 10:
			menu = getMenu(screen);
			break;
		case 16:
			addButton(2, -3, getText(4, textTable, 0), -3, -3, null, null);
			addButton(2, 0, getText(166, screenText, 1), null, -1);
			menu = buildMenu();
			break;
		}

		// Leaving screen 3 outside the pause state frees the splash image.
		if (previousScreen == 3 && curState != 16)
		{
			splashImage = null;
		}

		attachMenu(menu, savedItemCount);

		// Opening screen 5 from another state forces state 5 through replaceState, which runs its
		// changeState case as well.
		if (screen == 5 && curState != 5)
		{
			replaceState(5);
		}

		return menu;
	}

	/**
	 * Only a true value adds entries. Clearing a flag leaves the BowlingGame lists untouched.
	 * rewardEntries always receives an index plus a label or null, and achievementMessages always
	 * receives an index plus a text.
	 */
	public final void unlockItem(int index, boolean value)
	{
		// Index 26 or above throws, because unlocked has 26 slots. Example: index 7 appends 7 and
		// text 0x4c to rewardEntries, and text 0x5f to rewardReasons; index 4 appends 4 and text
		// 0x9b to achievementMessages.
		unlocked[index] = value;
		if (value)
		{
			switch (index)
			{

				case 0:
				case 1:
				case 2:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(null);
					BowlingGame.rewardNames.addElement(getText(0x7d, textTable, 0));

					int textId = 0x5b + index;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 3:
				case 4:
				case 5:
				{
					BowlingGame.achievementMessages.addElement(new Integer(index));

					int textId = 0x9a + index - 3;
					BowlingGame.achievementMessages.addElement(getText(textId, textTable, 0));

					break;
				}

				case 6:
				case 7:
				case 8:
				case 9:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(getText(0x4b + index - 6, textTable, 0));
					BowlingGame.rewardNames.addElement(getText(0x7d, textTable, 0));

					int textId = 0x5e + index - 6;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 10:
				case 11:
				{
					BowlingGame.achievementMessages.addElement(new Integer(index));

					int textId = 0x9d + index - 10;
					BowlingGame.achievementMessages.addElement(getText(textId, textTable, 0));

					break;
				}

				case 12:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(getText(0x51, textTable, 0));
					BowlingGame.rewardNames.addElement(getText(0x7d, textTable, 0));

					int textId = 0x64;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 13:
				{
					BowlingGame.achievementMessages.addElement(new Integer(index));

					int textId = 0xa1;
					BowlingGame.achievementMessages.addElement(getText(textId, textTable, 0));

					break;
				}

				case 14:
				case 15:
				case 16:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(getText(0x53 + index - 14, textTable, 0));
					BowlingGame.rewardNames.addElement(getText(0x7d, textTable, 0));

					int textId = 0x66 + index - 14;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 17:
				case 18:
				{
					BowlingGame.achievementMessages.addElement(new Integer(index));

					int textId = 0x9f + index - 17;
					BowlingGame.achievementMessages.addElement(getText(textId, textTable, 0));

					break;
				}

				case 19:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(null);
					// Indexes 19 and 23 are the only cases that add two reward names; the other
					// reward cases add one.
					BowlingGame.rewardNames.addElement(getText(0x74, textTable, 0));
					BowlingGame.rewardNames.addElement(getText(0x75, textTable, 0));

					int textId = 0x6c;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 20:
				case 21:
				case 22:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(null);
					BowlingGame.rewardNames.addElement(getText(0x76 + index - 20, textTable, 0));

					int textId = 0x6d + index - 20;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 23:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(null);
					BowlingGame.rewardNames.addElement(getText(0x79, textTable, 0));
					BowlingGame.rewardNames.addElement(getText(0x7a, textTable, 0));

					int textId = 0x70;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}

				case 24:
				case 25:
				{
					BowlingGame.rewardEntries.addElement(new Integer(index));
					BowlingGame.rewardEntries.addElement(null);
					BowlingGame.rewardNames.addElement(getText(0x7b + index - 24, textTable, 0));

					int textId = 0x71 + index - 24;
					BowlingGame.rewardReasons.addElement(getText(textId, textTable, 0));

					break;
				}
			}
		}
	}

	/**
	 * Math.abs of nextInt() % 5 gives a roll from 0 to 4. Roll 0 keeps the frames of sheet 133;
	 * any other roll loads one image per frame starting at its base id. Example: roll 2 with three
	 * frames loads ids 146, 147 and 148. The shape arrays of sheet 133 are shared unchanged.
	 */
	public final Attribute createRandomSprite()
	{
		Attribute imgAttr = resources.getAttr(133);
		int pickRoll = Math.abs(random.nextInt() % 5);
		int baseResId = 0;

		switch (pickRoll)
		{
			case 0:
				baseResId = 0;
				break;
			case 1:
				baseResId = 134;
				break;
			case 2:
				baseResId = 146;
				break;
			case 3:
				baseResId = 152;
				break;
			case 4:
				baseResId = 158;
				break;
		}

		Attribute[] srcImages = (Attribute[])imgAttr.values[2];
		Attribute[] targetImages = new Attribute[srcImages.length];

		for (int i = 0; i < targetImages.length; i++)
		{
			if (baseResId != 0)
			{
				int imgId = baseResId + i;
				targetImages[i] = new Attribute(resources.loadImage(imgId));
			}
			else
			{
				targetImages[i] = srcImages[i];
			}
		}

		Attribute spriteData = new Attribute((short[])imgAttr.values[0],
				(int[])imgAttr.values[1], targetImages);

		// The remainder keeps the sign of nextInt(), so offsets range over both signs: for a width
		// of 240 the x offset lies between -119 and 119.
		int offsetX = random.nextInt() % (this.getWidth() >> 1);
		int offsetY = random.nextInt() % (this.getHeight() >> 1);

		return new Attribute(spriteData, 0, 0, offsetX, offsetY, 0, true);
	}

	/**
	 * The field order must match the reader in load event 0x0A exactly. Missing arrays are filled
	 * with defaults first, so a save before any load still writes a complete record. Any failure
	 * is rethrown unchecked.
	 */
	public final void saveState(DataOutputStream out)
	{
		try
		{
			out.writeBoolean(this.soundOn);
			out.writeInt(this.getLevel());

			if (displayName == null)
			{
				initDisplayName();
			}

			out.writeUTF(displayName);

			if (configBytes == null)
			{
				initConfigBytes();
			}

			byte[] cfg = configBytes;

			// Config byte 0 is skipped both here and in the reader, so 11 bytes are stored.
			for (int i = 0; i < 12; i++)
			{
				if (i != 0)
				{
					out.writeByte(cfg[i]);
				}
			}

			out.writeBoolean(sfxEnabled);
			out.writeBoolean(musicEnabled);

			if (scores == null)
			{
				scores = new int[7];
			}

			int[] scoreData = scores;

			for (int i = 0; i < 7; i++)
			{
				out.writeInt(scoreData[i]);
			}

			if (unlocked == null)
			{
				unlocked = new boolean[26];
			}

			boolean[] lockData = unlocked;

			for (int i = 0; i < lockData.length; i++)
			{
				out.writeBoolean(lockData[i]);
			}

			out.writeBoolean(autoAim);
			out.writeUTF(new String(nameChars));

			char[] saveNameBuf = this.getSaveNameChars();
			out.writeUTF(new String(saveNameBuf));

			out.writeInt(this.getScoreIndex());
			out.writeInt(BowlingGame.winStreak);
			out.writeInt(roundIndex);

			// The reader builds exactly two players from the stream, so the record reads back only
			// while players has two entries.
			if (players == null)
			{
				players = new Attribute[2];
				for (int i = 0; i < players.length; i++)
				{
					players[i] = new Attribute(false);
				}
			}

			for (int i = 0; i < players.length; i++)
			{
				Attribute playerAttr = players[i];
				// Each player is written as type, flags, the ints array and then the counts array;
				// the Attribute stream constructor in the reader reads them back.
				out.writeInt(playerAttr.type);
				out.writeInt(playerAttr.flags);
				int[] intArr = playerAttr.ints;

				for (int j = 0; j < intArr.length; j++)
				{
					out.writeInt(intArr[j]);
				}

				int[] countArr = playerAttr.counts;

				for (int j = 0; j < countArr.length; j++)
				{
					out.writeInt(countArr[j]);
				}
			}

			if (pinStanding == null)
			{
				pinStanding = new boolean[10];
			}

			for (int i = 0; i < pinStanding.length; i++)
			{
				out.writeBoolean(pinStanding[i]);
			}

			out.writeInt(selectedIndex);
			out.writeBoolean(gameOver);
			out.writeInt(difficulty);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Loader and intro states draw a header or full-screen art, plus a loading bar while events
	 * remain. Menu states draw special screens or the current menu. Play draws the overlay, and
	 * states 10 and 12 draw the editor or the scoreboard when they exist.
	 */
	public final void paintState(Graphics g)
	{
		int curState = peekState();

		switch (curState)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 11:
			case 13:
			case 14:
			case 15:
			case 17:
			{
				// States 1 and 2 own the whole screen; the other loaders draw the top bar with
				// text 0 centred in a box 6 pixels taller than the font.
				if (curState != 2 && curState != 1)
				{
					int yPos = this.drawTopBar(g);

					char[] label = getText(0, textTable, 0);

					if (label != null)
					{
						yPos += 3;

						int boxH = menuHeaderFont.fontHeight() + 6;
						menuHeaderFont.drawChars(g, label, 0, label.length,
								this.screenWidth / 2, 3 + (boxH - menuHeaderFont.fontHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
					}

					if (curState == 9)
					{
						char[][] lines = wrapText(smallFont, getText(65, textTable, 0), this.screenWidth - 6, null);
						drawWrapped(g, smallFont, lines, 3, yPos, this.screenWidth, 0,
								lines.length, true);
					}
				}
				else
				{
					// The intro state draws the developer art 48 pixels from the left, vertically
					// centred. Once introShown is set, wrapped text 166 is drawn and the method
					// returns before the loading bar.
					if (curState != 1)
					{
						g.setColor(0x319C);
						g.fillRect(0, 0, this.screenWidth, this.screenHeight);
						g.drawImage(developerImage, 48,
								(this.screenHeight >> 1) - (developerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

						if (this.introShown)
						{
							char[][] lines = wrapText(smallFont, getText(166, screenText, 1), this.screenWidth, null);
							int yPos = this.screenHeight - smallFont.fontHeight() * (lines.length + 1);
							drawWrapped(g, smallFont, lines, 0, yPos, this.screenWidth,
									getFirstLine(), getLineCount(), true);
							return;
						}
						break;
					}

					g.setColor(0xffffff);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);

					if (iconImage != null)
					{
						g.drawImage(iconImage, this.screenWidth / 2 - iconImage.getWidth() / 2,
								this.screenHeight / 2 - iconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
					}
				}

				// The bar is drawn only while progress is not -4096; in that case the method
				// returns before the tip text is drawn.
				int progress = getProgress();

				if (progress != -4096)
				{
					// Loading bar along the bottom edge.
					int scaledH = this.screenHeight * 1000 / 100 << 2;
					int scaledW = this.screenWidth * 1000 / 100;
					int barX = scaledW * 15 / 1000;
					int barWidth = scaledW * 70 / 1000;
					int barH = scaledH / 1000;
					int barY = instance.screenHeight - barH - 1;
					g.setColor(0);
					g.drawRect(barX, barY - 1, barWidth, barH);
					g.setColor(0xAB0009);
					g.fillRect(barX + 2, barY + 2 - 1,
							Attribute.mulFixed(barWidth - 3 << 12, progress) >> 12, barH - 3);
					return;
				}

				if (curState == 9)
				{
					char[] tipText = getText(136, textTable, 0);
					smallFont.drawChars(g, tipText, 0, tipText.length,
							this.screenWidth / 2 - smallFont.charsWidth(tipText, 0, tipText.length) / 2,
							this.screenHeight - smallFont.fontHeight(), Graphics.TOP | Graphics.LEFT);
				}
				break;
			}

			case 5:
			case 6:
			case 7:
			case 16:
			{
				switch (this.screenId)
				{
					case 28:
					case 29:
					case 30:
					{
						// Trophy screens 28 to 30 need page 1 of the screen text, which is loaded
						// here if missing.
						if (this.screenText == null)
						{
							this.screenText = loadText(1);
						}

						int trophyIdx = 0;
						String trophyRes = "/trophy_bronze.plte";
						int gap = Attribute.mulFixed(getWidth() << 12, 205) >> 12;
						int trophyId = 0;

						// Difficulty picks the palette file, the trophy text (323 to 325) and the
						// number passed with text 330: 3, 4 or 5, matching getDifficultyLevel.
						switch (difficulty)
						{
							case 0:
								trophyId = 323;
								trophyIdx = 3;
								break;
							case 1:
								trophyIdx = 4;
								trophyId = 324;
								trophyRes = "/trophy_silver.plte";
								break;
							case 2:
								trophyRes = "/trophy_gold.plte";
								trophyId = 325;
								trophyIdx = 5;
								break;
						}

						char[][] introLines = wrapText(smallFont, getText(330, screenText, 1), getWidth(),
								new char[][] { (trophyIdx + "").toCharArray() });
						char[] trophyText = getText(trophyId, screenText, 1);
						char[] promptText = getText(326, screenText, 1);
						char[][] titleLines = wrapText(smallFont, getText(322, screenText, 1), getWidth(),
								new char[][] { trophyText });

						int headerH = drawBackground(g);
						drawTopBar(g);

						menuHeaderFont.drawChars(g, promptText, 0, promptText.length,
								getWidth() >> 1,
								3 + (headerH - menuHeaderFont.fontHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

						// Resource 26 gets the chosen palette chunk, and the image is decoded
						// again on every paint.
						byte[] trophyData = BowlingGame.replaceChunk(getResourceBytes(26),
								Attribute.loadPalette(trophyRes));
						Image trophyImg = Image.createImage(trophyData, 0, trophyData.length);

						int drawY = titleImage.getHeight() + gap;

						for (int i = 0; i < titleLines.length; i++)
						{
							smallFont.drawChars(g, titleLines[i], 0, titleLines[i].length,
									getWidth() >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
							drawY += smallFont.fontHeight();
						}

						g.drawImage(trophyImg, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

						int introY = (getHeight() + trophyImg.getHeight() >> 1) + gap;

						for (int i = 0; i < introLines.length; i++)
						{
							smallFont.drawChars(g, introLines[i], 0, introLines[i].length,
									getWidth() >> 1, introY, Graphics.TOP | Graphics.HCENTER);
							introY += smallFont.fontHeight();
						}

						return;
					}
					case 53:
					{
						drawPanelScreen(g);
						return;
					}
					case 55:
					{
						drawTournamentWonScreen(g);
						return;
					}
					case 59:
					{
						drawSummaryScreen(g);
						return;
					}
					default:
						drawMenu(g, this.menu, this.screenId);
						return;
				}
			}

			case 8:
			{
				drawOverlay(g);
				return;
			}

			case 10:
			{
				if (avatarEditor != null)
				{
					avatarEditor.draw(g);
					return;
				}
				break;
			}

			case 12:
			{
				if (scoreboard != null)
				{
					scoreboard.paint(g);
					return;
				}
				break;
			}
		}
	}

	/**
	 * Drains the load queue first, then steps the top state. Most loader states replace themselves
	 * once getProgress reports -4096.
	 */
	public final void updateGame(int deltaMs)
	{
		if (eventCount > 0)
		{
			long startTime = System.currentTimeMillis();

			// Work off queued load events for at most 100 ms per frame.
			do
			{
				int event = eventQueue[eventHead];
				boolean handled = false;

				switch (event)
				{
					// An unknown id is dropped. Id 8 resets the session in demo builds only.
					default:
						if (this.isDemo() && event == 0x08)
						{
							resetSession();
						}
						handled = true;
						break;

					case 0x00:
						textTable = null;
						textTable = loadText(0);
						handled = true;
						break;

					case 0x02:
					case 0x04:
						runEvent(event);
						handled = true;
						break;

					case 0x03:
					{
						String[] soundDefs =
						{
							"/menu.mid", "audio/midi",
							"/applause.wav", "audio/x-wav",
							"/hit_and_roll.wav", "audio/x-wav",
							"/some_pins.wav", "audio/x-wav",
							"/one_pin.wav", "audio/x-wav",
							"/awww.wav", "audio/x-wav",
						};

						// One player slot per path and type pair; pair i/2 is loaded into slot
						// i/2, so /menu.mid fills slot 0.
						super.soundPlayers = new Player[soundDefs.length / 2];
						super.soundIndex = -1;
						super.soundCount = 0;
						super.soundLock = new Object();

						for (int i = 0; i < soundDefs.length; i += 2)
						{
							if (soundDefs[i] != "" && super.soundPlayers[i / 2] == null)
							{
								String path = soundDefs[i];
								String type = soundDefs[i + 1];
								int idx = i / 2;
								loadSound(path, type, idx);
							}
						}

						handled = true;
						break;
					}

					case 0x01:
					{
						// Seeds the generator used by createRandomSprite.
						random = new Random(System.currentTimeMillis());
						Attribute attr = this.resources;
						attr.setImage(0x0d, "/pindeck.png");
						attr.setImage(0x0c, "/lanewall.png");
						attr.setImage(0x00, "/ball_black.png");
						attr.setImage(0x01, "/pinsmall.png");
						attr.setImage(0x75, "/arrow_left.png");
						attr.setImage(0x76, "/arrow_left_on.png");
						attr.setImage(0x77, "/arrow_right.png");
						attr.setImage(0x78, "/arrow_right_on.png");

						String frames116 = "/power_meter.png," +
								"/power_meter_01.png," +
								"/power_meter_02.png," +
								"/power_meter_03.png," +
								"/power_meter_04.png," +
								"/power_meter_05.png," +
								"/power_meter_06.png," +
								"/power_meter_07.png," +
								"/power_meter_08.png," +
								"/power_meter_09.png," +
								"/power_meter_10.png";

						attr.attributes.put(new Integer(116),
								Attribute.createSpriteSheet("/power_meter.uspac", frames116, null));

						String frames17 = "/spinmeter.png," +
								"/spinmeter_L1.png," +
								"/spinmeter_L2.png," +
								"/spinmeter_L3.png," +
								"/spinmeter_L4.png," +
								"/spinmeter_L5.png," +
								"/spinmeter_L6.png," +
								"/spinmeter_R1.png," +
								"/spinmeter_R2.png," +
								"/spinmeter_R3.png," +
								"/spinmeter_R4.png," +
								"/spinmeter_R5.png," +
								"/spinmeter_R6.png";

						attr.attributes.put(new Integer(17),
								Attribute.createSpriteSheet("/spinmeter.uspac", frames17, null));

						attr.setImage(0x17, "/pinarray.png");
						attr.setImage(0x18, "/pinon.png");
						attr.setImage(0x19, "/pinoff.png");
						attr.setImage(0x1b, "/menu_type_left_arrow.png");
						attr.setImage(0x1c, "/menu_type_right_arrow.png");
						attr.setSprite(0x1a, "/trophy.png");

						titleImage = Attribute.loadImage("/title.png");
						developerImage = Attribute.loadImage("/developer.png");
						splashImage = Attribute.loadImage("/splash.png");

						super.menu = new Attribute(false, false, false, false, false, false, false);
						super.focusIndex = -1;
						super.cheatBuffer = new short[40];
						nameChars = new char[0];
						setSoundOn(false);

						// These strings must match those tested in handleCheatCode for the codes
						// to take effect.
						String[] cheats =
						{
							"#3000", "#1337", "#1338", "#3279",
							"#3667", "#3833", "#3933",
							"#1298", "#2222", "#3825",
						};

						for (int i = 0; i < cheats.length; i++)
						{
							addCheat(cheats[i]);
						}

						if (this.isDemo())
						{
							setScoreIndex(-1);
							setBonusIndex(-1);
						}

						// Level -1 means no level is chosen yet; the record read in event 0x0A may
						// overwrite it, and state 5 entered from state 1 resolves it.
						setLevel(-1);
						initRewardLists();
						super.nextScreen = 8;
						handled = true;
						break;
					}

					case 0x0A:
					{
						byte[] saveData = readRecord("b");

						// If there is no "b" record, the defaults stay in place. A truncated
						// record stops at the failing field: values read before it are kept (the
						// players only once both records are read) and the exception is swallowed.
						if (saveData != null)
						{
							ByteArrayInputStream bis = new ByteArrayInputStream(saveData);
							DataInputStream dis = new DataInputStream(bis);

							try
							{
								setSoundOn(dis.readBoolean());
								setLevel(dis.readInt());
								setDisplayName(dis.readUTF());

								byte[] cfgBuf = new byte[12];

								for (int i = 0; i < 12; i++)
								{
									if (i != 0)
									{
										cfgBuf[i] = dis.readByte();
									}
								}

								// The config array is replaced only after all 11 stored bytes are
								// read.
								configBytes = cfgBuf;

								BowlingCanvas.sfxEnabled = dis.readBoolean();
								BowlingCanvas.musicEnabled = dis.readBoolean();

								scores = new int[7];

								for (int i = 0; i < 7; i++)
								{
									scores[i] = dis.readInt();
								}

								unlocked = new boolean[26];

								for (int i = 0; i < unlocked.length; i++)
								{
									unlocked[i] = dis.readBoolean();
								}

								BowlingCanvas.autoAim = dis.readBoolean();
								nameChars = dis.readUTF().toCharArray();
								setSaveNameChars(dis.readUTF().toCharArray());
								setScoreIndex(dis.readInt());
								BowlingGame.winStreak = dis.readInt();
								roundIndex = dis.readInt();
								Attribute[] playerBuf = new Attribute[2];

								for (int i = 0; i < playerBuf.length; i++)
								{
									playerBuf[i] = new Attribute(dis);
								}

								players = playerBuf;

								pinStanding = new boolean[10];

								for (int i = 0; i < pinStanding.length; i++)
								{
									pinStanding[i] = dis.readBoolean();
								}

								selectedIndex = dis.readInt();
								gameOver = dis.readBoolean();
								difficulty = dis.readInt();
							}
							catch (Exception ex)
							{
							}
							finally
							{
								try
								{
									dis.close();
								}
								catch (Exception ex)
								{
								}
							}
						}

						// Marked loaded even when no record exists or reading stopped early.
						super.loaded = true;
						handled = true;
						break;
					}

					case 0x0B:
						// Needs the text table from event 0, which changeState queues before this
						// event.
						labelStart = getText(56, textTable, 0);
						labelResume = getText(59, textTable, 0);
						labelOptions = getText(56, textTable, 0);
						labelHelp = getText(56, textTable, 0);
						labelQuit = getText(57, textTable, 0);
						labelBack = getText(57, textTable, 0);
						labelCredits = getText(60, textTable, 0);
						labelScores = getText(58, textTable, 0);
						labelHighScores = getText(56, textTable, 0);
						labelAbout = getText(57, textTable, 0);
						headerChars = getText(62, textTable, 0);
						footerChars = getText(63, textTable, 0);
						handled = true;
						break;

					case 0x0C:
						loadFonts();
						// Each strip is registered under an id before a font Attribute is built
						// from that id; the title font and the small font share strip 72.
						Attribute.loadFontStrip(new int[] { 72 }, "/smallfontstrip_enfritdees");
						Attribute.loadFontStrip(new int[] { 80 }, "/menuheaderfont_enfritdees");
						Attribute.loadFontStrip(new int[] { 81 }, "/actionfont_enfritdees");
						Attribute.loadFontStrip(new int[] { 64 }, "/inGameFont");
						Attribute.loadFontStrip(new int[] { 73 }, "/extrasmallfontstrip_enfritdees");
						super.titleFont = new Attribute(72, false);
						smallFont = new Attribute(72, false);
						extraSmallFont = new Attribute(73, false);
						inGameFont = new Attribute(64, false);
						menuHeaderFont = new Attribute(80, false);
						actionFont = new Attribute(81, false);
						handled = true;
						break;

					case 0x0D:
						loadEvent(event);
						handled = true;
						break;

					case 0x05:
						loadEvent(event);
						// The game object is built once and reused, and startNewGame runs on every
						// load.
						if (gameScreen == null)
						{
							gameScreen = new BowlingGame(this);
						}
						gameScreen.startNewGame();
						handled = true;
						break;

					case 0x06:
					{
						Attribute attr = this.resources;
						attr.setImage(0x1f, "/background.png");
						attr.setImage(0x80, "/avatar_arrow2_left.png");
						attr.setImage(0x81, "/avatar_arrow2_right.png");
						attr.setImage(0x22, "/avatar_arrow_left_highlight.png");
						attr.setImage(0x23, "/avatar_arrow_right_highlight.png");
						attr.setImage(0xb7, "/avatar_arrow_left_small_highlight.png");
						attr.setImage(0xb6, "/avatar_arrow_right_small_highlight.png");
						attr.setImage(0x24, "/menu_scroll_up.png");
						attr.setImage(0x25, "/menu_scroll_down.png");
						attr.setImage(0x26, "/menu_scroll_indicator.png");

						// The editor is built once; later loads clear its items and initialise it
						// again. update(0) prepares the first frame.
						if (avatarEditor == null)
						{
							avatarEditor = new Attribute(this);
						}
						else
						{
							avatarEditor.clearItems();
							avatarEditor.init();
						}

						avatarEditor.update(0);
						handled = true;
						break;
					}

					case 0x07:
					{
						// The scoreboard is built once and refreshed on later loads.
						if (scoreboard == null)
						{
							scoreboard = new Attribute(this, false);
						}
						else
						{
							scoreboard.refresh();
						}
						handled = true;
						break;
					}

					case 0x0E:
						try
						{
							// Blocks for a whole second, far beyond the 100 ms budget, so this
							// event always ends the frame's loading slice.
							Thread.sleep(1000);
						}
						catch (InterruptedException ex)
						{
						}
						handled = true;
						break;
				}

				if (!handled)
				{
					throw new IllegalArgumentException("Unable to load event id = " + eventQueue[eventHead]);
				}

				// When the last event is handled the array is released, so the next queueEvent
				// starts a fresh queue and progress count.
				eventHead = (eventHead + 1) % eventQueue.length;
				eventCount--;

				if (eventCount <= 0)
				{
					eventCount = 0;
					eventQueue = null;
					break;
				}
			} while ((System.currentTimeMillis() - startTime) < 100);
		}
		else
		{
			// Nothing is queued, so getProgress goes back to -4096.
			progressTotal = 0;
		}

		int curState = peekState();

		// The menu is stepped in every state except play.
		if (curState != 8)
		{
			updateMenu();
		}

		switch (curState)
		{
			case 0:
				// Initial state: once the icon is loaded and nothing is queued, it hands over to
				// state 1, whose changeState case queues the first load.
				if (iconImage == null)
				{
					iconImage = Attribute.loadImage("/iplay.png");
				}
				if (getProgress() == -4096)
				{
					replaceState(1);
				}
				return;
			case 1:
			case 3:
			case 14:
				if (getProgress() == -4096)
				{
					// Only the loader in state 3 starts sound 0 before the menu opens.
					if (curState == 3)
					{
						playSound(0, 0);
					}
					replaceState(5);
				}
				return;
			case 2:
				elapsedMs += deltaMs;
				super.introShown = true;
				if (getProgress() == -4096)
				{
					// The intro needs loading to be finished and either 2000 ms elapsed or key 14
					// pressed; it then frees the developer art.
					if (elapsedMs > 2000 || checkKey(14))
					{
						developerImage = null;
						replaceState(5);
					}
				}
				return;
			case 4:
				if (getProgress() == -4096)
				{
					replaceState(6);
				}
				return;
			case 5:
			case 6:
			case 7:
			case 16:
				// Screen 4 in a menu state sends control back to the intro state 2.
				if (super.screenId != 4)
				{
					updateScreen(deltaMs);
				}
				else
				{
					replaceState(2);
				}
				return;
			case 8:
				updatePlay(deltaMs);
				return;
			case 9:
				// Once loading is done, key 21 or 14 starts play. In ladder mode, play is
				// immediately covered by the pause state holding resume labels, and screen 52 is
				// shown.
				if (getProgress() == -4096 && (instance.checkKey(21) || instance.checkKey(14)))
				{
					// Play replaces the loader, so the stack depth stays the same.
					replaceState(8);

					if (BowlingGame.ladderMode)
					{
						if (curState != 7)
						{
							resumePending = true;
							savedResumeData = labelResume;
							savedResumeExtra = labelStart;
							instance.pushState(7);
						}
						instance.gotoScreen(52);
					}
					return;
				}
				if (getProgress() == -4096)
				{
					setCommandLabel(labelStart);
				}
				return;
			case 10:
				if (avatarEditor != null)
				{
					avatarEditor.update(deltaMs);
				}
				return;
			case 11:
				if (getProgress() == -4096)
				{
					replaceState(10);
				}
				return;
			case 12:
				if (this.scoreboard != null)
				{
					// Key 22 leaves the scoreboard for loader state 3.
					if (this.scoreboard.owner.checkKey(22))
					{
						this.scoreboard.owner.replaceState(3);
					}
					else if (this.scoreboard.owner.checkKey(18))
					{
						// The scoreboard page cycles through 0-18. Stepping back adds 19 before
						// subtracting, which keeps the result non-negative, so 0 gives 18.
						this.scoreboard.index = (this.scoreboard.index + 1) % 19;
						this.scoreboard.redraw();
					}
					else if (this.scoreboard.owner.checkKey(17))
					{
						this.scoreboard.index = (19 + this.scoreboard.index - 1) % 19;
						this.scoreboard.redraw();
					}
				}
				return;
			case 13:
				if (getProgress() == -4096)
				{
					replaceState(12);
				}
				return;
			case 15:
				if (getProgress() == -4096)
				{
					replaceState(5);
				}
				return;
			case 17:
				if (getProgress() == -4096)
				{
					clearSprites();
					resetMenu();
					popState();

					// Example: at difficulty 1, a winStreak of 4 opens screen 55; any other value
					// opens screen 54.
					if (BowlingGame.winStreak == getDifficultyLevel())
					{
						gotoScreen(55);
					}
					else
					{
						gotoScreen(54);
					}
				}
				return;
		}
	}

	// Rethrows checked exceptions without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased at run time, so the original throwable is thrown as it
		// is. The method never returns normally, which is why callers write throw rethrow(t).
		throw (T)thrown;
	}
}
