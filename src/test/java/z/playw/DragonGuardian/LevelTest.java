package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Levels as MicroEmulator runs them: started from the main menu, played with the keys, their
 * scripts run to the end, then the results. The results leading on to the next level, and level 5
 * to 6, are in PauseSaveTest.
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
	public void aLevelPlaysToItsResults() throws Exception
	{
		final Emulator e = PauseSaveTest.newGame();
		assertEquals(0, number(e.get("MainCanvas", "indexOfLevel")));

		// the player moves with the keys, stops when the first of them is released, and is drawn where it stands
		Object player = Emulator.call(e.engine(), "getPlayer");
		int x = number(Emulator.call(player, "getX"));
		e.hold(((Canvas) e.get("Mid", "canvas")).getKeyCode(Canvas.RIGHT), 400);
		int stop = number(Emulator.call(player, "getX"));
		assertTrue("moved " + (stop - x), stop > x);
		Thread.sleep(500);
		assertEquals(stop, number(Emulator.call(player, "getX")));
		int[] screen = e.screen();
		assertEquals(HERO, screen[(number(Emulator.call(player, "getY")) - 30) * 360 + number(Emulator.call(player, "getX"))]);

		// bullets fly on their own, the script places its enemies and finishes the level
		awaitActor(e, "bulletPool", "GameBullet", true);
		awaitActor(e, "actorPool", "Enemy", false);
		e.awaitState(MainCanvas.APP_STATE_LEVEL_RESULTS);
		e.screen();
		e.stop();
	}

	@Test
	public void aBonusOverTheMiddleOfThePlayerIsTaken() throws Exception
	{
		final Emulator e = PauseSaveTest.newGame();
		final Object bonus = e.loader.loadClass("z.playw.DragonGuardian.GameBonus").newInstance();
		// its 16 px square over the upper left of the middle quarter of the player's 40 x 60 body
		assertEquals(false, PauseSaveTest.between(e, () -> {
			long time = ((Number) Emulator.call(e.engine(), "getInGameStartedTime")).longValue();
			Object player = Emulator.call(e.engine(), "getPlayer");
			Emulator.call(bonus, "init", time, 0);
			Emulator.call(bonus, "setX", number(Emulator.call(player, "getX")) - 12);
			Emulator.call(bonus, "setY", number(Emulator.call(player, "getY")) - 40);
			Emulator.call(bonus, "process", time, e.get("GameEngine", "actorPool"), e.engine());
			return Emulator.call(bonus, "inUse");
		}));
		e.stop();
	}

	@Test
	public void theGameGoesOnWhenTheBulletPoolIsFull() throws Exception
	{
		final Emulator e = PauseSaveTest.newGame();
		// every free slot holds a bullet standing still; three bullets a volley
		PauseSaveTest.between(e, () -> {
			long time = ((Number) Emulator.call(e.engine(), "getInGameStartedTime")).longValue();
			Object[] pool = (Object[]) e.get("GameEngine", "bulletPool");
			for (int i = 0; i < pool.length; i++)
			{
				if (pool[i] == null || !(Boolean) Emulator.call(pool[i], "inUse"))
				{
					pool[i] = e.loader.loadClass("z.playw.DragonGuardian.GameBullet").newInstance();
					EnemyTest.declared(pool[i], "animation").set(pool[i], EnemyTest.field(e.engine(), "bulletPif"));
					Emulator.call(pool[i], "init", time, 0);
					EnemyTest.moveTo(pool[i], 1, 40);
				}
			}
			e.set("Player", "bulletLevel", 4);
			return null;
		});
		// the next volleys find no slot, and the game goes on
		Thread.sleep(1000);
		assertTrue(((Thread) e.get("Mid", "gameThread")).isAlive());
		e.stop();
	}
}
