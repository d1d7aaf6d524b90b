package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static z.playw.DragonGuardian.LevelTest.number;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Pause, death and the saved game as MicroEmulator runs them.
 */
public class PauseSaveTest
{
	/** Reads (or changes) the game between two frames of the main loop. */
	static Object between(Emulator e, Callable<Object> read) throws Exception
	{
		Object[] value = new Object[1];
		e.await("a frame", () -> { value[0] = read.call(); return true; });
		return value[0];
	}

	static Emulator newGame() throws Exception
	{
		Emulator e = Emulator.inMainMenu();
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		return e;
	}

	/** The in-game clock and where the player stands. */
	static String where(Emulator e) throws Exception
	{
		return (String) between(e, () -> {
			Object player = Emulator.call(e.engine(), "getPlayer");
			return Emulator.call(e.engine(), "getInGameStartedTime") + " " + Emulator.call(player, "getX") + "," + Emulator.call(player, "getY");
		});
	}

	/** The main menu option under the cursor. */
	static short option(Emulator e) throws Exception
	{
		return ((short[][]) e.get("MainCanvas", "MENUS_OPTIONS"))[0][(Integer) e.canvasField("menuOffset")];
	}

	static long clock(Emulator e) throws Exception
	{
		return Long.parseLong(where(e).split(" ")[0]);
	}

	/** The player's own damage code kills him. */
	static void kill(Emulator e) throws Exception
	{
		between(e, () -> {
			Object player = Emulator.call(e.engine(), "getPlayer");
			Emulator.call(player, "setInvincibleTime", 0L);
			return Emulator.call(player, "reduceLife", 10000, 1, null, Emulator.call(e.engine(), "getInGameStartedTime"));
		});
	}

	@Test
	public void pauseAndResumeLeaveTheGameWhereItWas() throws Exception
	{
		Emulator e = newGame();

		// MicroEmulator pausing the MIDlet pauses the game
		MIDletBridge.getMIDletAccess().pauseApp();
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PAUSED);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);

		// a tap of the right soft key pauses; the pause screen stands over the game, which stands still
		e.key(MainCanvas.SOFT_KEY_RIGHT);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PAUSED);
		assertEquals(MenusTest.HIGHLIGHT, e.screen()[240 * 360 + 70]);
		String paused = where(e);
		Thread.sleep(1500);
		assertEquals(paused, where(e));

		// resumed, it goes on from there and does not pause again
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		Thread.sleep(300);
		assertEquals(MainCanvas.GAME_STATE_PLAYING, number(e.get("MainCanvas", "gameState")));
		long played = clock(e) - Long.parseLong(paused.split(" ")[0]);
		assertTrue("played " + played, played > 0 && played < 1500);

		// the first key after it moves the player until it is released
		e.hold(((Canvas) e.get("Mid", "canvas")).getKeyCode(Canvas.LEFT), 400);
		String stop = where(e).split(" ")[1];
		assertTrue("moved to " + stop, !stop.equals(paused.split(" ")[1]));
		Thread.sleep(500);
		assertEquals(stop, where(e).split(" ")[1]);
		e.stop();
	}

	@Test
	public void aDeadPlayerContinuesOrEndsTheGame() throws Exception
	{
		final Emulator e = newGame();

		// dead, he flies off the screen and is offered to continue
		kill(e);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_DEAD);
		assertEquals(MenusTest.HIGHLIGHT, e.screen()[220 * 360 + 70]);

		// continue: he walks back in alive, one death counted; a pause on the way is the pause screen
		e.action(Canvas.FIRE);
		e.await("the walk-in", () -> number(Emulator.call(Emulator.call(e.engine(), "getPlayer"), "getState")) == Player.STATUS_REVIVAL);
		e.key(MainCanvas.SOFT_KEY_RIGHT);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PAUSED);
		e.action(Canvas.FIRE);
		e.await("the revival", () -> {
			Object player = Emulator.call(e.engine(), "getPlayer");
			return number(Emulator.call(player, "getState")) == Player.STATUS_WAIT && number(Emulator.call(player, "getX")) > 0;
		});
		assertEquals(216, number(between(e, () -> Emulator.call(Emulator.call(e.engine(), "getPlayer"), "getLife"))));
		assertEquals(1, number(between(e, () -> e.get("Player", "deadCount"))));

		// game over returns to the main menu
		kill(e);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_DEAD);
		e.action(Canvas.DOWN);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		e.exit();
	}

	/** The level of the saved game, read from its record. */
	static int savedLevel(Emulator e) throws Exception
	{
		Object dis = e.loader.loadClass("z.playw.DragonGuardian.Mid").getMethod("load", String.class).invoke(null, MainCanvas.SAVE_RS);
		return ((java.io.DataInputStream) dis).readByte();
	}

	@Test
	public void theSavedLevelIsOfferedAndStartedAfterARestart() throws Exception
	{
		final Emulator e = newGame();

		// the results of level 4 lead to level 5, which is saved
		between(e, () -> { e.set("MainCanvas", "indexOfLevel", 4); return null; });
		e.awaitState(MainCanvas.APP_STATE_LEVEL_RESULTS);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		assertEquals(5, number(e.get("MainCanvas", "indexOfLevel")));
		assertEquals(5, savedLevel(e));

		// the end of level 5 goes straight on to 6 with the life and mana the player has, and saves them
		between(e, () -> {
			Object player = Emulator.call(e.engine(), "getPlayer");
			Emulator.call(player, "setLife", 100);
			return Emulator.call(player, "setMana", 40);
		});
		e.await("level 6", () -> number(e.get("MainCanvas", "indexOfLevel")) == 6
				&& number(e.get("MainCanvas", "gameState")) == MainCanvas.GAME_STATE_PLAYING);
		assertLifeAndMana(e);
		e.screen();

		// quit through the pause screen
		e.key(MainCanvas.SOFT_KEY_RIGHT);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PAUSED);
		e.action(Canvas.DOWN);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		e.exit();

		// after a restart the main menu offers to continue, and continue starts level 6 as saved
		final Emulator r = Emulator.restart(e);
		r.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		r.action(Canvas.DOWN);
		assertEquals(MainCanvas.OPTION_CONTINUE, option(r));
		r.action(Canvas.FIRE);
		r.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		assertEquals(6, number(r.get("MainCanvas", "indexOfLevel")));
		assertLifeAndMana(r);
		r.stop();
	}

	/** Level 6 starts with the life (100) and mana (40, growing) set at the end of level 5. */
	static void assertLifeAndMana(Emulator e) throws Exception
	{
		Object player = between(e, () -> Emulator.call(e.engine(), "getPlayer"));
		assertEquals(100, number(between(e, () -> Emulator.call(player, "getLife"))));
		int mana = number(between(e, () -> Emulator.call(player, "getMana")));
		assertTrue("mana " + mana, mana >= 40 && mana < 100);
	}

	@Test
	public void noOrAShortSaveRecordMeansANewGame() throws Exception
	{
		Emulator e = Emulator.inMainMenu();
		e.action(Canvas.DOWN);
		assertEquals(MainCanvas.OPTION_MORE_GAMES, option(e));
		e.loader.loadClass("z.playw.DragonGuardian.Mid").getMethod("store", String.class, byte[].class).invoke(null, MainCanvas.SAVE_RS, new byte[3]);
		e.exit();

		Emulator r = Emulator.restart(e);
		r.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		r.action(Canvas.DOWN);
		assertEquals(MainCanvas.OPTION_MORE_GAMES, option(r));
		r.exit();
	}
}
