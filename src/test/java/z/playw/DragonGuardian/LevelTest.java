package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Levels as MicroEmulator runs them: started from the main menu, played with the keys, their
 * scripts run to the end, then the results and the next level.
 */
public class LevelTest
{
	// Colour of heroBody.aej (tools/genres.py)
	static final int HERO = 0xFF33CC33;

	static int number(Object o)
	{
		return ((Number) o).intValue();
	}

	/** An actor of the pool of the given class (and in use, if asked). */
	static Object find(Object[] pool, String className, boolean inUse) throws Exception
	{
		for (Object actor : pool)
		{
			if (actor != null && actor.getClass().getSimpleName().equals(className)
					&& (!inUse || (Boolean) Emulator.call(actor, "inUse")))
			{
				return actor;
			}
		}
		return null;
	}

	static void awaitActor(final Emulator e, final String pool, final String className, final boolean inUse) throws Exception
	{
		e.await(className, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return find((Object[]) e.get("GameEngine", pool), className, inUse) != null;
			}
		});
	}

	@Test
	public void levelsPlayToTheirResultsAndOnToTheNextLevel() throws Exception
	{
		final Emulator e = Emulator.start();
		e.awaitState(MainCanvas.APP_STATE_LANGUAGE);
		e.key(MainCanvas.SOFT_KEY_LEFT);
		e.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		assertEquals(0, number(e.get("MainCanvas", "indexOfLevel")));

		// the player moves with the keys and is drawn where it stands
		Object player = Emulator.call(e.engine(), "getPlayer");
		int x = number(Emulator.call(player, "getX"));
		e.hold(((Canvas) e.get("Mid", "canvas")).getKeyCode(Canvas.RIGHT), 400);
		x = number(Emulator.call(player, "getX")) - x;
		assertTrue("moved " + x, x > 0);
		int[] screen = e.screen();
		assertEquals(HERO, screen[(number(Emulator.call(player, "getY")) - 30) * 360 + number(Emulator.call(player, "getX"))]);

		// bullets fly on their own, the script places its enemies and finishes the level
		awaitActor(e, "bulletPool", "GameBullet", true);
		awaitActor(e, "actorPool", "Enemy", false);
		e.awaitState(MainCanvas.APP_STATE_LEVEL_RESULTS);
		e.screen();

		// the results lead to the next level; here to level 5
		e.set("MainCanvas", "indexOfLevel", 4);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		assertEquals(5, number(e.get("MainCanvas", "indexOfLevel")));

		// level 5 goes straight on to 6 with the life and mana it had
		player = Emulator.call(e.engine(), "getPlayer");
		Emulator.call(player, "setLife", 100);
		Emulator.call(player, "setMana", 40);
		e.await("level 6", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return number(e.get("MainCanvas", "indexOfLevel")) == 6;
			}
		});
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		player = Emulator.call(e.engine(), "getPlayer");
		assertEquals(100, number(Emulator.call(player, "getLife")));
		int mana = number(Emulator.call(player, "getMana"));
		assertTrue("mana " + mana, mana >= 40 && mana < 100);
		e.screen();
		e.stop();
	}
}
