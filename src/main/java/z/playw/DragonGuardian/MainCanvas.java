package z.playw.DragonGuardian;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.PWPiFont;
import z.playw.j2me.graphics.PWPifLifeAnimations;
import z.playw.j2me.util.PWAdvancedKeyboard;
import z.playw.j2me.util.PWScreenToolbox;

/**
 * The game screen and its loop: key and pointer events are queued in keyboard and handled by run,
 * which processes and paints one frame every FRAME_TIME ms.
 */
public class MainCanvas extends Canvas
{
	//------------------------------------------------------------------------------
	//	Constants
	//------------------------------------------------------------------------------

	// Length of one frame of the main loop, in ms
	public static final int FRAME_TIME = 50;

	// Longest frame the clocks advance by, so a stall or a hidden screen does not jump them
	public static final int MAX_FRAME_TIME = 200;

	// Application states; GameEngine enters 2 (in game) and 8 (a level finished)
	public static final byte APP_STATE_LANGUAGE = 0;
	public static final byte APP_STATE_MAIN_MENU = 1;
	public static final byte APP_STATE_GAME = 2;
	public static final byte APP_STATE_LEVEL_RESULTS = 8;

	// Game sub-states; GameEngine.init moves 0 (loading the level) to 1 (playing)
	public static final byte GAME_STATE_LOADING = 0;
	public static final byte GAME_STATE_PLAYING = 1;

	// Game sub-states of pauseGame: the pause screen, and the choice of a dead player
	public static final byte GAME_STATE_PAUSED = 2;
	public static final byte GAME_STATE_DEAD = 3;

	// Menu options; the id of an option is also the id of its text
	public static final short OPTION_PLAY = 0;
	public static final short OPTION_CONTINUE = 1;
	public static final short OPTION_RESUME = 10;
	public static final short OPTION_MAIN_MENU = 11;
	public static final short OPTION_GAME_OVER = 12;
	public static final short OPTION_MORE_GAMES = 14;
	public static final short OPTION_EXIT = 15;

	// Texts that are no menu option
	public static final short TEXT_SELECT = 2;
	public static final short TEXT_LOADING = 3;
	public static final short TEXT_LEVEL_COMPLETE = 4;
	public static final short TEXT_ENEMIES = 5;
	public static final short TEXT_DEATHS = 6;
	public static final short TEXT_BEST_COMBO = 7;
	public static final short TEXT_TIME = 8;
	public static final short TEXT_NEXT = 9;
	public static final short TEXT_PAUSE = 13;

	// Levels 0 to 7, each loaded in LOADING_STEPS steps of GameEngine.loadLevel
	public static final int LEVEL_COUNT = 8;
	public static final int LOADING_STEPS = 30;

	// Resources in the packs
	public static final String RES_FONT = "font.fnt";
	public static final String RES_MENU = "menu.aej";
	public static final String RES_TEXT_PREFIX = "text.";
	public static final String RES_ENEMY_ATTRIBUTES = "enemyattr.dat";

	// Record store of the saved game (Mid keeps its user data in "ud")
	public static final String SAVE_RS = "sg";

	// Device codes of the soft keys
	public static final int SOFT_KEY_LEFT = -6;
	public static final int SOFT_KEY_RIGHT = -7;

	//------------------------------------------------------------------------------
	//	Menus
	//------------------------------------------------------------------------------

	// Options of each menu; row 0 is the main menu, from which Mid takes out 'more games'
	public static short[][] MENUS_OPTIONS;

	static
	{
		MENUS_OPTIONS = new short[][]
		{
			{ OPTION_PLAY, OPTION_CONTINUE, OPTION_MORE_GAMES, OPTION_EXIT },
			{ OPTION_RESUME, OPTION_MAIN_MENU },
			{ OPTION_CONTINUE, OPTION_GAME_OVER }
		};
	}

	// Rows of MENUS_OPTIONS: the main menu, the pause screen, the choice of a dead player
	public static final int MENU_MAIN = 0;
	public static final int MENU_PAUSE = 1;
	public static final int MENU_DEAD = 2;

	// Cursor in the current menu
	public int menuOffset;

	// Soft keys shown on the current screen: 1 the left one
	public static int buttons;

	//------------------------------------------------------------------------------
	//	Game
	//------------------------------------------------------------------------------

	// Weapon levels, reset to -1 when a level starts
	public static byte[][] weaponCurLevel = new byte[1][4];

	// Melee damage of weapon 0 for each of the four combo hits
	public static short[][] weaponDamageValue =
	{
		{ 10, 12, 14, 20 }
	};

	/**
	 * -1 until run picks the first state; paint then only clears the screen black.
	 */
	public static byte appState = -1;
	public static byte gameState;
	public static int indexOfLevel;

	// Clock of the frames, in ms
	public static long processTime;

	// processTime when the current game sub-state began
	public long gameStateTime;

	// Life and mana carried from level 5 into level 6
	public int playerLife;
	public int playerMana;

	private static GameEngine gameEngine;

	private PWAdvancedKeyboard keyboard;

	private PWPiFont font;
	private String[] texts;
	private PWPifLifeAnimations menuPif;

	// Length of the current frame, in ms
	private long frameTime;

	// Next step of GameEngine.loadLevel while the level loads
	private int loadingStep;

	// The save read by loadGame: the level it continues from (-1 without a save), the life and
	// mana level 6 starts with, and the bullet level
	private int savedLevel = -1;
	private int savedLife, savedMana, savedBulletLevel;

	public MainCanvas()
	{
		setFullScreenMode(true);

		keyboard = new PWAdvancedKeyboard(PWAdvancedKeyboard.EMPTY_CHARSET);
		gameEngine = new GameEngine(this);
	}

	public static GameEngine getGameEngine()
	{
		return gameEngine;
	}

	//------------------------------------------------------------------------------
	//	Main loop
	//------------------------------------------------------------------------------

	public void run()
	{
		loadCommonResources();
		loadMenuResources();

		// -1 means no language was chosen yet.
		if (Mid.langId == -1)
		{
			gotoAppState(APP_STATE_LANGUAGE);
		}
		else
		{
			gotoAppState(APP_STATE_MAIN_MENU);
		}

		long lastTime = System.currentTimeMillis();

		while (Mid.running)
		{
			long now = System.currentTimeMillis();

			// A 1500 ms stall moves the clocks by only 200 ms.
			frameTime = Math.min(now - lastTime, MAX_FRAME_TIME);
			lastTime = now;

			// paint and hideNotify hold the same lock, so a pause or a repaint never lands in the
			// middle of a frame's key handling and processing.
			synchronized (this)
			{
				processTime += frameTime;
				processKeys();
				process();
			}

			// serviceRepaints waits for paint, so the painting is part of the frame's time: 30 ms
			// spent sleeps 20.
			repaint();
			serviceRepaints();

			long spent = System.currentTimeMillis() - now;

			if (spent < FRAME_TIME)
			{
				try
				{
					Thread.sleep(FRAME_TIME - spent);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Hands every queued key event to the current state; while a level loads they are dropped.
	 * After the pause key the rest waits for the next frame, so the engine sees it held.
	 */
	private void processKeys()
	{
		while (keyboard.hasMoreKeys)
		{
			char key = keyboard.nextChar();

			if (appState == APP_STATE_GAME)
			{
				if (gameState == GAME_STATE_PLAYING)
				{
					if (keyboard.lastEvent == PWAdvancedKeyboard.EVENT_KEYPRESSED)
					{
						gameEngine.processKeyPressedGame(key);

						if (key == PWAdvancedKeyboard.RIGHT_BUTTON)
						{
							break;
						}
					}
					else
					{
						gameEngine.processKeysReleasedGame(key);
					}
				}
				else if (gameState != GAME_STATE_LOADING && keyboard.lastEvent == PWAdvancedKeyboard.EVENT_KEYPRESSED)
				{
					// Paused or dead, presses move the menu and releases are ignored.
					processMenuKey(key, MENUS_OPTIONS[getGameMenu()].length);
				}
			}
			else if (keyboard.lastEvent == PWAdvancedKeyboard.EVENT_KEYPRESSED)
			{
				switch (appState)
				{
					case APP_STATE_LANGUAGE:
						processMenuKey(key, Mid.PW_LANG_LANGUAGE.length);
						break;

					case APP_STATE_MAIN_MENU:
						processMenuKey(key, MENUS_OPTIONS[0].length);
						break;

					case APP_STATE_LEVEL_RESULTS:
						if (isSelectKey(key))
						{
							nextLevel();
						}
						break;
				}
			}
		}
	}

	/**
	 * One frame of the current state: a step of loading the level, or a frame of play with the
	 * frame's length.
	 */
	private void process()
	{
		if (appState != APP_STATE_GAME)
		{
			return;
		}

		if (gameState == GAME_STATE_LOADING)
		{
			// The progress bar draws with menuPif and drawLoading draws nothing without it, so it
			// has to be there from the first step.
			if (loadingStep == 0)
			{
				loadMenuResources();
			}

			gameEngine.loadLevel(indexOfLevel, loadingStep);
			loadingStep++;

			// After the last step the menu animations go, and memory is collected, before init
			// starts the play.
			if (loadingStep == LOADING_STEPS)
			{
				PWPifLifeAnimations.SetPrecalcImagePoolSize(PWPifLifeAnimations.POOL_DEFAULT);
				unloadMenuResources(true);

				gameEngine.init();
			}
		}
		else if (gameState == GAME_STATE_PLAYING)
		{
			gameEngine.process(frameTime);
		}
		else
		{
			// Paused: the in-game clock, processTime - gameStateTime, stands still
			gameStateTime += frameTime;
		}
	}

	/**
	 * Starts level indexOfLevel the way GameEngine restarts one.
	 */
	private void startLevel()
	{
		loadGameResources();
		gotoAppState(APP_STATE_GAME);
		goToGameSubState(GAME_STATE_LOADING, processTime);
	}

	/**
	 * After the results: the next level, or the main menu after the last one.
	 */
	private void nextLevel()
	{
		if (indexOfLevel + 1 < LEVEL_COUNT)
		{
			indexOfLevel++;
			// saveGame runs while appState is still the results screen, so it stores indexOfLevel
			// as already raised, with playerLife and playerMana; called after startLevel it would
			// add one more level and read the player.
			saveGame();
			startLevel();
		}
		else
		{
			gotoAppState(APP_STATE_MAIN_MENU);
		}
	}

	private static boolean isSelectKey(char key)
	{
		return key == PWAdvancedKeyboard.FIRE_BUTTON || key == '5' || key == PWAdvancedKeyboard.LEFT_BUTTON;
	}

	/**
	 * Moves the cursor of a menu of the given size, or chooses the option under it.
	 */
	private void processMenuKey(char key, int size)
	{
		if (key == PWAdvancedKeyboard.UP_ARROW || key == '2')
		{
			// Adding size before the modulo keeps the result positive: with 4 options, up from 0
			// gives 3. Only continue can be hidden, so one skip always lands on a shown option.
			menuOffset = (menuOffset + size - 1) % size;
			if (isOptionHidden(menuOffset))
			{
				menuOffset = (menuOffset + size - 1) % size;
			}
		}
		else if (key == PWAdvancedKeyboard.DOWN_ARROW || key == '8')
		{
			menuOffset = (menuOffset + 1) % size;
			if (isOptionHidden(menuOffset))
			{
				menuOffset = (menuOffset + 1) % size;
			}
		}
		else if (isSelectKey(key))
		{
			if (appState == APP_STATE_LANGUAGE)
			{
				selectLanguage(menuOffset);
			}
			else if (appState == APP_STATE_MAIN_MENU)
			{
				// menuOffset indexes the full row, hidden options included, so it maps straight to
				// the option.
				selectMainMenuOption(MENUS_OPTIONS[0][menuOffset]);
			}
			else
			{
				selectGameMenuOption(MENUS_OPTIONS[getGameMenu()][menuOffset]);
			}
		}
	}

	/**
	 * The main menu's continue shows only when there is a save.
	 */
	private boolean isOptionHidden(int index)
	{
		return appState == APP_STATE_MAIN_MENU && MENUS_OPTIONS[0][index] == OPTION_CONTINUE && savedLevel < 0;
	}

	/**
	 * The menu of the game sub-state: the pause screen or the choice of a dead player.
	 */
	private static int getGameMenu()
	{
		// Only the dead state uses row 2; every other sub-state uses the pause row.
		return (gameState == GAME_STATE_DEAD ? MENU_DEAD : MENU_PAUSE);
	}

	private void selectLanguage(int langId)
	{
		Mid.langId = langId;
		Mid.saveUserDataRS();

		loadTexts();
		gotoAppState(APP_STATE_MAIN_MENU);
	}

	private void selectMainMenuOption(short option)
	{
		switch (option)
		{
			case OPTION_PLAY:
				indexOfLevel = 0;
				Player.setBulletLevel(0);
				startLevel();
				break;

			case OPTION_CONTINUE:
				indexOfLevel = savedLevel;
				playerLife = savedLife;
				playerMana = savedMana;
				Player.setBulletLevel(savedBulletLevel);
				startLevel();
				break;

			case OPTION_MORE_GAMES:
				try
				{
					Mid.midlet.platformRequest(Mid.gmgurl);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case OPTION_EXIT:
				Mid.running = false;
				break;
		}
	}

	/**
	 * Continue or leave the game from the pause screen or a dead player's choice.
	 */
	private void selectGameMenuOption(short option)
	{
		switch (option)
		{
			case OPTION_CONTINUE:
				Player.increaseDeadCount();
				// Choosing continue after a death counts the death and revives the player at the
				// in-game start time.
				gameEngine.getPlayer().setState(Player.STATUS_REVIVAL, gameEngine.getInGameStartedTime());
				resumeGame();
				break;

			case OPTION_RESUME:
				resumeGame();
				break;

			case OPTION_MAIN_MENU:
			case OPTION_GAME_OVER:
				// The main menu draws with menuPif, so it is loaded again once the level is gone.
				unloadGameResources(true);
				loadMenuResources();
				gotoAppState(APP_STATE_MAIN_MENU);
				break;
		}
	}

	public void gotoAppState(byte state)
	{
		appState = state;
		menuOffset = 0;
		// Every state starts with the left soft key shown.
		buttons = 1;

		if (state == APP_STATE_MAIN_MENU)
		{
			// Read again on every return to the main menu, so continue appears as soon as a level
			// is saved.
			loadGame();
		}
	}

	public void goToGameSubState(byte state, long time)
	{
		gameState = state;
		gameStateTime = time;

		if (state == GAME_STATE_LOADING)
		{
			loadingStep = 0;
			// Keys queued before the loading are thrown away rather than handled once the level
			// plays.
			keyboard.removeAlEvents();
		}
	}

	/**
	 * Stops the play: the pause screen, or for a dead player the choice of continue or game over.
	 * The in-game clock stands still until resumeGame.
	 */
	public void pauseGame()
	{
		Player player = gameEngine.getPlayer();

		loadMenuResources();
		// Passing gameStateTime on keeps the in-game clock where it was; process then moves
		// gameStateTime forward by each paused frame, so the paused time never counts.
		goToGameSubState(player != null && player.getState() == Player.STATUS_DEAD ? GAME_STATE_DEAD : GAME_STATE_PAUSED, gameStateTime);
		// goToGameSubState leaves the cursor alone, and the pause menu must open on its first
		// option.
		menuOffset = 0;
	}

	/**
	 * Back to the play where pauseGame left it. The engine forgets the held pause key and
	 * ignores the next release, that of the key which chose to go on.
	 */
	private void resumeGame()
	{
		unloadMenuResources(true);
		// gameStateTime was shifted by the whole pause, so processTime - gameStateTime goes on
		// from the moment of the pause.
		goToGameSubState(GAME_STATE_PLAYING, gameStateTime);
		GameEngine.clearKey();
		gameEngine.isReleasedOnce = false;
	}

	/**
	 * Stores the level reached with the life and mana level 6 starts with, and the bullet level.
	 * GameEngine calls it in play as level 5 ends, before it goes on to level 6 with the
	 * player's life and mana; otherwise the new level is indexOfLevel.
	 */
	public void saveGame()
	{
		// In play the save is for the next level with the player's current life and mana.
		int level = indexOfLevel, life = playerLife, mana = playerMana;

		if (appState == APP_STATE_GAME)
		{
			Player player = gameEngine.getPlayer();

			level++;
			life = player.getLife();
			mana = player.getMana();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			// Layout of the save, read back in the same order by loadGame: level byte, life int,
			// mana int, bullet level byte, 10 bytes in all.
			dos.writeByte(level);
			dos.writeInt(life);
			dos.writeInt(mana);
			dos.writeByte(Player.getBulletLevel());
			dos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Mid.store(SAVE_RS, baos);
	}

	/**
	 * Reads the save into savedLevel and the rest; a missing or short record leaves savedLevel
	 * -1, a new game.
	 */
	private void loadGame()
	{
		DataInputStream dis = Mid.load(SAVE_RS);

		// savedLevel gets the read level only after every field was read, so a short record, which
		// ends in an EOFException, leaves it -1 and hides continue.
		savedLevel = -1;

		if (dis == null)
		{
			return;
		}

		try
		{
			int level = dis.readByte();

			savedLife = dis.readInt();
			savedMana = dis.readInt();
			savedBulletLevel = dis.readByte();
			savedLevel = level;
			dis.close();
		}
		catch (IOException e)
		{
		}
	}

	//------------------------------------------------------------------------------
	//	Input
	//------------------------------------------------------------------------------

	/**
	 * Translates a device key code to the code Mid.getActionByKeycode maps: the soft keys to
	 * Mid.leftKeyCode and Mid.rightKeyCode, the game actions UP, LEFT, RIGHT and DOWN to 1, 2, 5
	 * and 6, FIRE to -8. Digits, '*', '#' and letters stay as they are.
	 */
	public static int translateKeyCode(int keyCode, int gameAction)
	{
		// The soft keys come as negative codes, so they are checked before the positive ones pass
		// through.
		if (keyCode == SOFT_KEY_LEFT)
		{
			return Mid.leftKeyCode;
		}
		if (keyCode == SOFT_KEY_RIGHT)
		{
			return Mid.rightKeyCode;
		}
		if (keyCode > 0)
		{
			return keyCode;
		}

		switch (gameAction)
		{
			case UP:
			case LEFT:
			case RIGHT:
			case DOWN:
				return gameAction;

			case FIRE:
				return -8;
		}

		return keyCode;
	}

	private int translateKeyCode(int keyCode)
	{
		int gameAction = 0;

		try
		{
			// getGameAction throws for a code that is no key; 0 then matches no action and the
			// code passes through unchanged.
			gameAction = getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
		}

		return translateKeyCode(keyCode, gameAction);
	}

	protected void keyPressed(int keyCode)
	{
		keyboard.keyPressed(translateKeyCode(keyCode));
	}

	protected void keyReleased(int keyCode)
	{
		keyboard.keyReleased(translateKeyCode(keyCode));
	}

	/**
	 * The screen works as the keypad: the soft key areas at the bottom corners, the rest a 3x3
	 * grid of the keys 1 to 9.
	 */
	public static char getActionByPointer(int x, int y)
	{
		// A touch in the bottom strip but between the two soft key areas falls through to the
		// grid.
		if (y >= Mid.SCREEN_HEIGHT - SOFT_KEY_AREA_H)
		{
			if (x < SOFT_KEY_AREA_W)
			{
				return PWAdvancedKeyboard.LEFT_BUTTON;
			}
			if (x >= Mid.SCREEN_WIDTH - SOFT_KEY_AREA_W)
			{
				return PWAdvancedKeyboard.RIGHT_BUTTON;
			}
		}

		// The clamp keeps a touch on or beyond the edge in the grid; on a 360-pixel-wide screen x
		// 120 gives column 1.
		int column = Math.max(0, Math.min(2, x * 3 / Mid.SCREEN_WIDTH));
		int row = Math.max(0, Math.min(2, y * 3 / Mid.SCREEN_HEIGHT));

		// Row 1, column 2 gives '6'.
		return (char) ('1' + row * 3 + column);
	}

	public static final int SOFT_KEY_AREA_W = 90;
	public static final int SOFT_KEY_AREA_H = 40;

	protected void pointerPressed(int x, int y)
	{
		keyboard.pointerPressed(getActionByPointer(x, y));
	}

	protected void pointerReleased(int x, int y)
	{
		keyboard.pointerReleased(getActionByPointer(x, y));
	}

	/**
	 * Only a running level pauses; a loading level or one already paused is left as it is.
	 */
	protected synchronized void hideNotify()
	{
		if (appState == APP_STATE_GAME && gameState == GAME_STATE_PLAYING)
		{
			pauseGame();
		}
	}

	protected void showNotify()
	{
		repaint();
	}

	//------------------------------------------------------------------------------
	//	Resources
	//------------------------------------------------------------------------------

	public void loadCommonResources()
	{
		font = PWPiFont.loadPIFont(PWScreenToolbox.get().getResource(RES_FONT));

		if (Mid.langId != -1)
		{
			loadTexts();
		}
	}

	/**
	 * Texts of the chosen language, one a line; the line number is the text id.
	 */
	private void loadTexts()
	{
		byte[] data = PWScreenToolbox.get().getResource(RES_TEXT_PREFIX + Mid.PW_LANG_TEXTFILE_NAME_EXT[Mid.langId]);

		try
		{
			// UTF-8 when the platform has it, its default encoding otherwise. An empty line stays
			// null and getText turns it into "".
			texts = slice(new String(data, "UTF-8"), '\n');
		}
		catch (Exception e)
		{
			texts = slice(new String(data), '\n');
		}
	}

	public void unloadCommonResources()
	{
		font = null;
		texts = null;
	}

	public void loadMenuResources()
	{
		if (menuPif == null)
		{
			// Loaded once; unloadMenuResources sets it null so the next call loads it again.
			menuPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource(RES_MENU), PWPifLifeAnimations.POOL_DEFAULT, true);
		}
	}

	public void unloadMenuResources(boolean collect)
	{
		menuPif = null;

		if (collect)
		{
			System.gc();
		}
	}

	/**
	 * What every level needs besides its own data: the enemy attribute table.
	 */
	public void loadGameResources()
	{
		// Loaded once and kept across levels; unloadGameResources leaves it.
		if (EnemyBase.mEnemyAttribute == null)
		{
			EnemyBase.loadEnemyAttribute(PWScreenToolbox.get().getResource(RES_ENEMY_ATTRIBUTES));
		}
	}

	public void unloadGameResources(boolean collect)
	{
		gameEngine.unloadLevel();
		PWPifLifeAnimations.FreePrecalcImagePool(PWPifLifeAnimations.POOL_DEFAULT);

		if (collect)
		{
			System.gc();
		}
	}

	//------------------------------------------------------------------------------
	//	Painting
	//------------------------------------------------------------------------------

	protected synchronized void paint(Graphics g)
	{
		g.setClip(0, 0, Mid.SCREEN_WIDTH, Mid.SCREEN_HEIGHT);

		if (appState == APP_STATE_GAME && gameState != GAME_STATE_LOADING)
		{
			// the map scrolls only in play
			boolean stopScrollBG = gameEngine.isStopScrollBG();
			gameEngine.setStopScrollBG(stopScrollBG || gameState != GAME_STATE_PLAYING);
			gameEngine.paint(g);
			gameEngine.setStopScrollBG(stopScrollBG);
			// The engine's paint may leave a smaller clip, and the menu drawn on top needs the
			// whole screen.
			g.setClip(0, 0, Mid.SCREEN_WIDTH, Mid.SCREEN_HEIGHT);

			// Paused, the game stands behind the pause screen or the choice of a dead player
			if (gameState != GAME_STATE_PLAYING)
			{
				// The choice of a dead player has no title.
				drawMenu(g, (gameState == GAME_STATE_PAUSED ? getText(TEXT_PAUSE) : null), getOptionTexts(getGameMenu()), menuOffset, getText(TEXT_SELECT));
			}
			return;
		}

		g.setColor(0);
		g.fillRect(0, 0, Mid.SCREEN_WIDTH, Mid.SCREEN_HEIGHT);

		switch (appState)
		{
			// Only while the level loads; in play the branch above has returned.
			case APP_STATE_GAME:
				drawLoading(g);
				break;

			case APP_STATE_LEVEL_RESULTS:
				drawLevelResults(g);
				break;

			case APP_STATE_LANGUAGE:
				// The title follows the highlighted language, so it needs a title for every
				// language in the list.
				drawMenu(g, Mid.PW_LANG_TITLE_LANGUAGE[menuOffset], Mid.PW_LANG_LANGUAGE, menuOffset, null);
				break;

			case APP_STATE_MAIN_MENU:
				int cursor = menuOffset;

				// menuOffset counts hidden options but the drawn list leaves them out; without a
				// save, menuOffset 2 is drawn as row 1.
				for (int i = 0; i < menuOffset; i++)
				{
					if (isOptionHidden(i))
					{
						cursor--;
					}
				}
				drawMenu(g, null, getOptionTexts(MENU_MAIN), cursor, getText(TEXT_SELECT));
				break;
		}
	}

	/**
	 * The texts of the options of a row of MENUS_OPTIONS, without the hidden ones.
	 */
	private String[] getOptionTexts(int row)
	{
		Vector shown = new Vector();

		for (int i = 0; i < MENUS_OPTIONS[row].length; i++)
		{
			if (!isOptionHidden(i))
			{
				shown.addElement(getText(MENUS_OPTIONS[row][i]));
			}
		}

		String[] options = new String[shown.size()];

		shown.copyInto(options);
		return options;
	}

	/**
	 * The progress bar of the level loading.
	 */
	private void drawLoading(Graphics g)
	{
		if (menuPif == null)
		{
			return;
		}

		int lw = menuPif.GetAniFrameWidth(menu.progress_bar_left, 0);
		int rw = menuPif.GetAniFrameWidth(menu.progress_bar_right, 0);
		int fh = menuPif.GetAniFrameHeight(menu.progress_bar_fill, 0);
		int bh = menuPif.GetAniFrameHeight(menu.progress_bar_middle, 0);
		int x = MENU_X, y = Mid.SCREEN_HEIGHT >> 1, w = MENU_W - lw - rw;

		font.drawString(g, getText(TEXT_LOADING), Mid.SCREEN_WIDTH >> 1, y - MENU_ROW_H, Graphics.TOP | Graphics.HCENTER);

		menuPif.drawAnimation(g, menu.progress_bar_left, processTime, x, y, true);
		drawCombineAnimHorizon(g, menuPif, menu.progress_bar_middle, x + lw, y, w, true);
		menuPif.drawAnimation(g, menu.progress_bar_right, processTime, x + lw + w, y, true);
		// The fill grows with the steps: with a 256-pixel bar, step 15 of 30 fills 128.
		drawCombineAnimHorizon(g, menuPif, menu.progress_bar_fill, x + lw, y + ((bh - fh) >> 1), w * loadingStep / LOADING_STEPS, true);
	}

	/**
	 * The numbers of the finished level, with a grade: S without a death and a combo of at least
	 * GRADE_S_COMBO hits, A without a death, B with up to GRADE_B_DEATHS deaths, C otherwise.
	 */
	private void drawLevelResults(Graphics g)
	{
		// 125 s shows as 2:05.
		long seconds = Player.getTotalPlayedTime() / 1000;
		String[] lines =
		{
			getText(TEXT_ENEMIES) + " " + Player.getKilledEnemy(),
			getText(TEXT_DEATHS) + " " + Player.getDeadCount(),
			getText(TEXT_BEST_COMBO) + " " + Player.getMaxContinuousHits(),
			getText(TEXT_TIME) + " " + (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60)
		};

		int grade = menu.debriefing_level_c;

		if (Player.getDeadCount() == 0)
		{
			grade = (Player.getMaxContinuousHits() >= GRADE_S_COMBO ? menu.debriefing_level_s : menu.debriefing_level_a);
		}
		else if (Player.getDeadCount() <= GRADE_B_DEATHS)
		{
			grade = menu.debriefing_level_b;
		}

		drawMenu(g, getText(TEXT_LEVEL_COMPLETE), lines, -1, getText(TEXT_NEXT));

		menuPif.drawAnimation(g, grade, processTime, (Mid.SCREEN_WIDTH - menuPif.GetAniFrameWidth(grade, 0)) >> 1, MENU_ROW_H, true);
	}

	public static final int GRADE_S_COMBO = 10;
	public static final int GRADE_B_DEATHS = 2;

	public String getText(int id)
	{
		// An id beyond the texts, or an empty line, draws as "".
		if (texts == null || id >= texts.length || texts[id] == null)
		{
			return "";
		}
		return texts[id];
	}

	// Layout of the menus
	public static final int MENU_X = 36, MENU_W = 288, MENU_ROW_H = 40;

	/**
	 * A framed menu with a title, its options with the one under the cursor (if not -1)
	 * highlighted, and the left soft key.
	 */
	private void drawMenu(Graphics g, String title, String[] options, int cursor, String softKeyText)
	{
		int rows = options.length + (title != null ? 1 : 0);
		// One row more than the content gives half a row of space above and below: a title and two
		// options make 160 pixels.
		int h = rows * MENU_ROW_H + MENU_ROW_H;
		int y = (Mid.SCREEN_HEIGHT - h) >> 1;

		drawFrame(g, MENU_X, y, MENU_W, h);

		// The first row starts half a row under the top edge.
		int rowY = y + (MENU_ROW_H >> 1);

		if (title != null)
		{
			menuPif.drawAnimation(g, menu.decorate, processTime, MENU_X + ((MENU_W - menuPif.GetAniFrameWidth(menu.decorate, 0)) >> 1), rowY + MENU_ROW_H - 8, true);
			font.drawString(g, title, Mid.SCREEN_WIDTH >> 1, rowY + ((MENU_ROW_H - font.fontHeight) >> 1), Graphics.TOP | Graphics.HCENTER);
			rowY += MENU_ROW_H;
		}

		for (int i = 0; i < options.length; i++)
		{
			if (i == cursor)
			{
				int hw = menuPif.GetAniFrameWidth(menu.highlight, 0);
				int hh = menuPif.GetAniFrameHeight(menu.highlight, 0);

				menuPif.drawAnimation(g, menu.highlight, processTime, (Mid.SCREEN_WIDTH - hw) >> 1, rowY + ((MENU_ROW_H - hh) >> 1), true);
			}
			font.drawString(g, options[i], Mid.SCREEN_WIDTH >> 1, rowY + ((MENU_ROW_H - font.fontHeight) >> 1), Graphics.TOP | Graphics.HCENTER);
			rowY += MENU_ROW_H;
		}

		if ((buttons & 1) != 0)
		{
			int bh = menuPif.GetAniFrameHeight(menu.left_button_bg, 0);
			int bw = menuPif.GetAniFrameWidth(menu.left_button_bg, 0);

			menuPif.drawAnimation(g, menu.left_button_bg, processTime, 0, Mid.SCREEN_HEIGHT - bh, true);

			if (softKeyText != null)
			{
				font.drawString(g, softKeyText, bw >> 1, Mid.SCREEN_HEIGHT - ((bh + font.fontHeight) >> 1), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * A box of menu tiles: the corners, the edges between them and empty tiles inside. The height
	 * grows to whole tiles.
	 */
	private void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		int tw = Math.max(1, menuPif.GetAniFrameWidth(menu.empty_tile, 0));
		int th = Math.max(1, menuPif.GetAniFrameHeight(menu.empty_tile, 0));
		int[] clip = new int[4];

		// Rounded up to whole tiles: 160 with 24-pixel tiles becomes 168.
		h = (h + th - 1) / th * th;

		PushClip(g, clip);
		// clipRect cuts the tiles that run past the right edge of the box.
		g.clipRect(x, y, w, h);

		for (int ty = y; ty < y + h; ty += th)
		{
			for (int tx = x; tx < x + w; tx += tw)
			{
				int id = menu.empty_tile;

				if (ty == y)
				{
					id = (tx == x ? menu.left_top_corner : (tx + tw >= x + w ? menu.right_top_corner : menu.up_line));
				}
				else if (ty + th >= y + h)
				{
					id = (tx == x ? menu.left_bottom_corner : (tx + tw >= x + w ? menu.right_bottom_corner : menu.down_line));
				}
				else if (tx == x)
				{
					id = menu.left_line;
				}
				else if (tx + tw >= x + w)
				{
					id = menu.right_line;
				}
				menuPif.drawAnimation(g, id, processTime, tx, ty, true);
			}
		}
		PopClip(g, clip);
	}

	/**
	 * Fills width pixels from (x, y) with animation animId repeated side by side; the last copy
	 * is clipped at the end of the width.
	 */
	public void drawCombineAnimHorizon(Graphics g, PWPifLifeAnimations pif, int animId, int x, int y, int width, boolean loop)
	{
		int step = Math.max(1, pif.GetAniFrameWidth(animId, 0));
		int[] clip = new int[4];
		// The animation runs from the start of the current sub-state.
		long time = processTime - gameStateTime;

		PushClip(g, clip);
		// Only the width is narrowed; the current vertical clip stays.
		g.clipRect(x, clip[1], width, clip[3]);

		for (int posX = x; posX < x + width; posX += step)
		{
			pif.drawAnimation(g, animId, time, posX, y, loop);
		}
		PopClip(g, clip);
	}

	/**
	 * Saves the clip of g in clip as x, y, width, height.
	 */
	public static void PushClip(Graphics g, int[] clip)
	{
		clip[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();
	}

	/**
	 * Restores the clip saved by PushClip.
	 */
	public static void PopClip(Graphics g, int[] clip)
	{
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	//------------------------------------------------------------------------------
	//	Strings
	//------------------------------------------------------------------------------

	/**
	 * Splits s at every separator. Empty fields keep their place as null, so "^^abc" gives
	 * { null, null, "abc" }.
	 */
	public static String[] slice(String s, char separator)
	{
		// One field more than separators, so a trailing separator gives a last null field: "a\n"
		// gives { "a", null }.
		int count = 1;

		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == separator)
			{
				count++;
			}
		}

		String[] fields = new String[count];
		int start = 0, field = 0;

		for (int i = 0; i <= s.length(); i++)
		{
			if (i == s.length() || s.charAt(i) == separator)
			{
				if (i > start)
				{
					fields[field] = s.substring(start, i);
				}
				field++;
				start = i + 1;
			}
		}
		return fields;
	}
}
