package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static z.playw.DragonGuardian.LevelTest.number;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import z.playw.j2me.graphics.ColRect;

/**
 * Enemies as the level scripts place them (tools/genres.py): lv1 starts on one swordsman, lv4 on
 * the sword boss. A level is reached from the results of level 0.
 */
public class EnemyTest
{
	/** A field of a MIDlet object, declared in its class or a superclass. */
	static Field declared(Object target, String name) throws Exception
	{
		// The class's own field is found before a superclass's field of the same name.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// in a superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object field(Object target, String name) throws Exception
	{
		return declared(target, name).get(target);
	}

	// Fields rather than methods: MicroEmulator's class loader cannot load the accessors the JDK
	// generates for a method called often through reflection

	static int get(Object actor, String name) throws Exception
	{
		return number(field(actor, name));
	}

	static int x(Object actor) throws Exception
	{
		// Positions are fixed point with 16 fraction bits. For example, x 270 is stored as 270 <<
		// 16 = 17694720, and the shift drops the fraction.
		return get(actor, "x") >> 16;
	}

	static int y(Object actor) throws Exception
	{
		return get(actor, "y") >> 16;
	}

	static void moveTo(Object actor, int x, int y) throws Exception
	{
		declared(actor, "x").set(actor, x << 16);
		declared(actor, "y").set(actor, y << 16);
	}

	static boolean inUse(Object actor) throws Exception
	{
		return (Boolean) field(actor, "inUse");
	}

	/** The condition, checked once between two frames of the MIDlet's main loop. */
	static boolean now(Emulator e, Callable<Boolean> condition) throws Exception
	{
		synchronized (e.get("Mid", "canvas"))
		{
			return condition.call();
		}
	}

	/** Does the step (keys, outside a frame) until the condition holds, for 30 s at most. */
	static void until(Emulator e, String what, Callable<Boolean> condition, Callable<Void> step) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked under the canvas lock, but the step runs outside it, since keys
		// wait for frames of the loop.
		while (!now(e, condition))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			step.call();
		}
	}

	static Emulator startLevel(int level) throws Exception
	{
		Emulator e = Emulator.inMainMenu();
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_LEVEL_RESULTS);
		// Set to one below the level while the results show, so level 1 comes from the results of
		// level 0.
		e.set("MainCanvas", "indexOfLevel", level - 1);
		e.action(Canvas.FIRE);
		e.awaitState(MainCanvas.APP_STATE_GAME, MainCanvas.GAME_STATE_PLAYING);
		return e;
	}

	/** The first enemy of the pool in use with the given subtype. */
	static Object awaitEnemy(final Emulator e, final int subType) throws Exception
	{
		final Object[] found = new Object[1];
		e.await("enemy " + subType, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// The pool may have null slots.
				for (Object actor : (Object[]) e.get("GameEngine", "actorPool"))
				{
					if (actor != null && actor.getClass().getSimpleName().equals("Enemy")
							&& inUse(actor) && get(actor, "subType") == subType)
					{
						found[0] = actor;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	@Test
	public void anEnemyEntersIsShotFightsBackDiesToTheSwordAndDropsItsBonus() throws Exception
	{
		final Emulator e = startLevel(1);
		final Object player = Emulator.call(e.engine(), "getPlayer");
		final Object enemy = awaitEnemy(e, EnemyBase.SUBTYPE_NORMAL);
		final int life = get(enemy, "life");
		assertEquals(120, life);
		assertTrue(x(enemy) > number(field(enemy, "EndX")));

		// it comes in from the right edge to the end of its script row: 75 %, 40 % of the play area
		e.await("the end position", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// 75 % of 360 is 270. y is the top 36 plus 40 % of 444, which is 17760 / 100 = 177
				// in integer division, so 213.
				return x(enemy) == 270 && y(enemy) == 36 + 40 * 444 / 100;
			}
		});

		// the player's bullets (6 each) take its life once the player stands on its line
		e.await("a bullet hit", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// Moved before every check, to x 40 at least, 120 to the left and 20 below, so the
				// bullets meet it wherever it goes.
				moveTo(player, Math.max(40, x(enemy) - 120), y(enemy) + 20);
				return get(enemy, "life") < life;
			}
		});
		// Only bullets have hit so far, so the loss is a multiple of 6.
		assertEquals(0, (life - get(enemy, "life")) % 6);

		// hit, it goes for the player
		e.await("the player hurt", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// 216 is taken here as the player's full life.
				return get(player, "life") < 216;
			}
		});

		// the sword, next to it (the first hit takes 10); then it dies to both
		Callable<Void> strike = new Callable<Void>()
		{
			public Void call() throws Exception
			{
				// The player is moved under the lock, but the key is sent outside it. action waits
				// three frames, which the loop could not run while the lock is held.
				now(e, new Callable<Boolean>()
				{
					public Boolean call() throws Exception
					{
						moveTo(player, x(enemy) - 30, y(enemy));
						return true;
					}
				});
				e.action(Canvas.FIRE);
				return null;
			}
		};
		until(e, "a sword hit", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// A sword hit of 10 leaves the loss off a multiple of 6, since 10 % 6 is 4.
				return (life - get(enemy, "life")) % 6 != 0;
			}
		}, strike);
		until(e, "its death", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return get(enemy, "life") == 0;
			}
		}, strike);
		assertEquals(EnemyBase.STATUS_DEAD, get(enemy, "state"));
		assertEquals(1, number(e.get("Player", "totalKilledEnemy")));
		assertNotNull(LevelTest.find((Object[]) e.get("GameEngine", "bonusPool"), "GameBonus", false));
		e.stop();
	}

	/** The colour of the boss life bar 100 px into it (GameEngine.drawBossUI, PlayerUI.aej). */
	static int lifeBar(Emulator e) throws Exception
	{
		// Row 460, x 122 of the 360-wide screen. Only the RGB bits are compared; the alpha is
		// dropped.
		return e.screen()[460 * 360 + 122] & 0xFFFFFF;
	}

	@Test
	public void theSwordBossShowsAndEmptiesItsLifeBarAndFallsToTheFireStoneStorm() throws Exception
	{
		final Emulator e = startLevel(4);
		final Object boss = awaitEnemy(e, EnemyBase.SUBTYPE_BOSS_SWORD);
		assertSame(boss, e.get("EnemyBase", "uiBoss"));
		// Three lines of 136 make 408.
		assertEquals(408, get(boss, "life"));

		// full life: the third of its three lines of 136, once the bar has grown to its length
		e.await("the life bar", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return get(e.engine(), "bossLifeBGWidth") == 316;
			}
		});
		assertEquals(CONSTANT.BOSS_LIFE_UI_COLOR[2], lifeBar(e));

		// each storm (30 mana) takes the player's super attack damage, 208
		final Object player = Emulator.call(e.engine(), "getPlayer");
		until(e, "the boss's death", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return get(boss, "life") == 0;
			}
		}, new Callable<Void>()
		{
			public Void call() throws Exception
			{
				// The storm is asked for only while the player waits, with the left soft key held
				// for two frames.
				if (get(player, "state") == Player.STATUS_WAIT)
				{
					e.hold(MainCanvas.SOFT_KEY_LEFT, 2 * MainCanvas.FRAME_TIME);
				}
				Thread.sleep(MainCanvas.FRAME_TIME);
				return null;
			}
		});
		int bar = lifeBar(e);
		for (int color : CONSTANT.BOSS_LIFE_UI_COLOR)
		{
			// Once empty, the bar shows none of its three colours at this spot.
			assertTrue(Integer.toHexString(bar), bar != color);
		}
		// Not counted while it explodes.
		assertEquals(0, number(e.get("Player", "totalKilledEnemy")));

		// it explodes for 5 s, then is gone with its bar, and counts as killed
		e.await("the end of the explosions", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return e.get("EnemyBase", "uiBoss") == null;
			}
		});
		assertEquals(1, number(e.get("Player", "totalKilledEnemy")));
		e.stop();
	}

	static ColRect rect(int x, int y, int w, int h)
	{
		ColRect r = new ColRect();
		r.Copy(x, y, w, h);
		return r;
	}

	@Test
	public void overlapsAndLengthsComeOutRight()
	{
		// x 0..10 and 4..20 overlap on 6, y 0..10 and 2..18 on 8
		ColRect r = new GameBonus().getIntersectRect(rect(0, 0, 10, 10), rect(4, 2, 16, 16));
		assertEquals("4 2 6 8", r.x + " " + r.y + " " + r.w + " " + r.h);
		// the same origin: the narrower width
		r = new GameBonus().getIntersectRect(rect(0, 0, 6, 20), rect(0, 0, 10, 10));
		assertEquals("0 0 6 10", r.x + " " + r.y + " " + r.w + " " + r.h);
		// a length of 999, its square of six digits
		assertEquals(999, CMath.module(600, 799), 10);
	}

	@Test
	public void theThreeHeadBossAttacksAndABulletHitsOneEnemyOnly() throws Exception
	{
		final Emulator e = startLevel(1);
		final Object boss = awaitEnemy(e, EnemyBase.SUBTYPE_NORMAL);
		// Made through the MIDlet's loader, so they are instances of its classes and fit its pool
		// and engine.
		final Object other = e.loader.loadClass("z.playw.DragonGuardian.Enemy").newInstance();
		final Object bullet = e.loader.loadClass("z.playw.DragonGuardian.GameBullet").newInstance();

		// as the three-head boss it leaves its wait for the first of its three attacks
		now(e, () -> {
			Emulator.call(boss, "setSubType", EnemyBase.SUBTYPE_BOSS_THREE_HEAD);
			declared(boss, "lastAttStatus").set(boss, EnemyBase.STATUS_BOSS_ATT_2);
			declared(boss, "state").set(boss, EnemyBase.STATUS_WAIT);
			return true;
		});
		e.await("an attack", () -> get(boss, "lastAttStatus") == EnemyBase.STATUS_BOSS_ATT_1);

		// a second one on its spot; a player bullet on both takes the life of one and bursts once
		now(e, () -> {
			// The game's own clock, so the new actors' times match the running frame.
			long time = ((Number) Emulator.call(e.engine(), "getInGameStartedTime")).longValue();
			Object[] pool = (Object[]) e.get("GameEngine", "actorPool");
			declared(other, "animation").set(other, field(boss, "animation"));
			Emulator.call(other, "init", time, 1);
			Emulator.call(other, "setSubType", EnemyBase.SUBTYPE_BOSS_THREE_HEAD);
			moveTo(other, x(boss), y(boss));
			int i = 0;
			// The first slot that is null or not in use takes the copy.
			while (pool[i] != null && inUse(pool[i]))
			{
				i++;
			}
			pool[i] = other;
			declared(bullet, "animation").set(bullet, field(e.engine(), "bulletPif"));
			Emulator.call(bullet, "init", time, 0);
			moveTo(bullet, x(boss), y(boss) - 10);
			int lives = get(boss, "life") + get(other, "life");
			Emulator.call(bullet, "process", time, pool, e.engine());
			// Both stand at the spot, yet only 6 is taken in all, so one enemy was hit.
			assertEquals(lives - 6, get(boss, "life") + get(other, "life"));
			assertEquals(GameBullet.STATUS_BOOM, get(bullet, "state"));
			assertFalse((Boolean) field(bullet, "animCyclic"));
			return true;
		});
		e.stop();
	}
}
