/*
 * Plays levels through the Midlet helper and checks the hero's walking and blows, the monsters'
 * fighting back, the shots, the bosses, and what ends a level. play starts from cleared records
 * and either picks Play for a new game at level 1 or saves a game record and goes through Continue
 * and the level selection. Each test then reads and writes public fields of the session, hero and
 * monsters by reflection, often placing the hero beside a target on every poll of await until the
 * effect shows. The stop method ends the MIDlet after each test.
 */
package game;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A level started from Play, through the MIDlet as MicroEmulator starts it.
 */
public class LevelTest {
	private Midlet m;

	@Before
	public void fresh() {
		// Clears records before each test, so play(0) starts a new game and play(level) relies
		// only on the record it saves.
		Midlet.clearRecords();
	}

	/**
	 * Play: a new game starts level 1; with a saved game at a level, Continue and the level
	 * selection start the level given.
	 */
	private void play(int level) throws Exception {
		m = Midlet.start();
		m.toMainMenu();
		if (level > 0) {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			// Eight bytes for sg: a false boolean, 7 unlocked levels, 1, then level - 1; level 4
			// gives {0, 7, 1, 3, 0, 0, 0, 0}.
			bytes.write(new byte[]{0, 7, 1, (byte) (level - 1), 0, 0, 0, 0});
			m.call("z.playw.template.Mid.saveRecord", new Class<?>[]{String.class, java.io.ByteArrayOutputStream.class}, "sg", bytes);
			m.choose(0);
			m.awaitMenu(1);
			m.choose(0);
			// The level selection (-100) is indexed from 0, so level - 1 picks the level.
			m.awaitMenu(-100);
			m.choose(level - 1);
		} else {
			m.choose(0);
		}
		m.await("the level", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("GameCanvas.gameState") == 2 && !(Boolean) m.get("GameCanvas.loading");
			}
		});
	}

	@After
	public void stop() throws Exception {
		m.stop();
	}

	private Object session() throws Exception {
		return m.get("GameCanvas.session");
	}

	private Object hero() throws Exception {
		return field(session(), "hero");
	}

	/**
	 * Uses getField, which finds public fields only; a private field or a wrong name throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		return o.getClass().getField(name).get(o);
	}

	private static int num(Object o, String name) throws Exception {
		return o.getClass().getField(name).getInt(o);
	}

	private Vector<?> monsters() throws Exception {
		return (Vector<?>) field(session(), "sprites");
	}

	@Test
	public void theHeroWalksAndHitsTheMonstersWhichFightBack() throws Exception {
		play(0);
		assertEquals(0, m.canvas("currentLevel"));
		// Level 1 has two monsters.
		assertEquals(2, monsters().size());
		// the new player's record holds every field the record is read with, lives last
		DataInputStream record = (DataInputStream) m.call("z.playw.template.Mid.openRecord", new Class<?>[]{String.class}, "splayer");
		// 5 * 4 + 4 = 24 bytes come before the lives byte, which a new player has at 3.
		record.skipBytes(5 * 4 + 4);
		assertEquals(3, record.readByte());
		final Object hero = hero();
		int startX = num(hero, "x");
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Midlet.RIGHT);
		Thread.sleep(1000);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Midlet.RIGHT);
		// RIGHT held for a second must move the hero more than 20 pixels.
		assertTrue(num(hero, "x") > startX + 20);

		final Object monster = monsters().elementAt(0);
		final int life = num(monster, "life");
		m.await("the monster leaving its rest", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return num(monster, "state") != 0;
			}
		});
		m.await("a hit", new Midlet.Condition() {
			public boolean holds() throws Exception {
				// Each poll lines the hero up. With the monster 6 or more pixels off in y it steps
				// toward it (dy = -10 gives UP); otherwise it faces it with LEFT or RIGHT and
				// strikes with FIRE, until the monster's life drops.
				int dy = num(monster, "y") - num(hero, "y");
				if (Math.abs(dy) >= 6) {
					m.key(dy < 0 ? Midlet.UP : Midlet.DOWN);
				} else {
					m.key(num(monster, "x") < num(hero, "x") ? Midlet.LEFT : Midlet.RIGHT);
					m.key(Midlet.FIRE);
				}
				return num(monster, "life") < life;
			}
		});
		// The hit scored, and with the hero beside the monster, the monster's blow must then cost
		// the hero life.
		assertTrue(m.num("Hero.score") > 0);
		final int heroLife = num(hero, "life");
		m.await("the monster's blow", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return num(hero, "life") < heroLife;
			}
		});
	}

	@Test
	public void aPickupGivesShotsWhichHitTheMonsterInLine() throws Exception {
		play(0);
		final Object hero = hero();
		// (196, 240) is on the shots pickup, and bulletPool reaching 5 shows it was taken.
		hero.getClass().getField("x").setInt(hero, 196);
		hero.getClass().getField("y").setInt(hero, 240);
		m.await("the pickup", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return ((Vector<?>) m.get("LevelScene.bulletPool")).size() == 5;
			}
		});
		final Object monster = monsters().elementAt(0);
		final int life = num(monster, "life");
		m.await("a shot hitting", new Midlet.Condition() {
			public boolean holds() throws Exception {
				// Every poll puts the hero 120 left of the monster at its height, faces right and
				// fires with '*', since the monster may move between polls.
				hero.getClass().getField("x").setInt(hero, num(monster, "x") - 120);
				hero.getClass().getField("y").setInt(hero, num(monster, "y"));
				m.key(Midlet.RIGHT);
				m.key('*');
				return num(monster, "life") < life;
			}
		});
		// A used shot leaves fewer than 5 in the pool.
		assertTrue(((Vector<?>) m.get("LevelScene.bulletPool")).size() < 5);
	}

	@Test
	public void aClearedLevelEndsAtTheRightAndOpensTheNext() throws Exception {
		play(0);
		for (Object monster : monsters()) {
			monster.getClass().getField("state").setInt(monster, 9);
		}
		// what the hero holds at the end is carried to the next level
		Object hero = hero();
		// Five shots, life 11 and 2 lives are set here and checked again once level 2 has loaded.
		hero.getClass().getMethod("addAmmo", Vector.class, int.class).invoke(hero, m.get("LevelScene.bulletPool"), 5);
		hero.getClass().getField("life").setInt(hero, 11);
		m.set("Hero.lives", 2);
		// 60 short of scrollWidth, holding RIGHT reaches the edge that ends the level.
		hero.getClass().getField("x").setInt(hero, num(session(), "scrollWidth") - 60);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Midlet.RIGHT);
		m.await("level 2", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return ((Number) m.canvas("currentLevel")).intValue() == 1 && !(Boolean) m.get("GameCanvas.loading");
			}
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Midlet.RIGHT);
		// Clearing level 1 unlocks 2, saved as the byte after sg's boolean; level 2 has three
		// monsters.
		assertEquals(2, m.canvas("unlockedLevel"));
		DataInputStream saved = (DataInputStream) m.call("z.playw.template.Mid.openRecord", new Class<?>[]{String.class}, "sg");
		saved.readBoolean();
		assertEquals(2, saved.readByte());
		assertEquals(3, monsters().size());
		assertEquals(5, ((Vector<?>) m.get("LevelScene.bulletPool")).size());
		assertEquals(11, num(hero(), "life"));
		assertEquals(2, m.num("Hero.lives"));
	}

	/** A creature knocked back by the '9' blow against the map's right edge ends the knock-back there. */
	@Test
	public void aCreatureKnockedBackAgainstTheEdgeRecovers() throws Exception {
		play(0);
		final Object monster = monsters().elementAt(0);
		final Object hero = hero();
		m.await("the knock-back", new Midlet.Condition() {
			public boolean holds() throws Exception {
				// Each poll puts the monster on the last column, scrollWidth - 1, with the hero 30
				// to its left at its height and facing 3, and presses '9' until the monster is in
				// state 5; the next wait needs it to leave state 5 there.
				int right = num(session(), "scrollWidth") - 1;
				monster.getClass().getField("x").setInt(monster, right);
				hero.getClass().getField("x").setInt(hero, right - 30);
				hero.getClass().getField("y").setInt(hero, num(monster, "y"));
				hero.getClass().getField("facing").setInt(hero, 3);
				m.key('9');
				return num(monster, "state") == 5;
			}
		});
		m.await("its end", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return num(monster, "state") != 5;
			}
		});
	}

	@Test
	public void theLastLevelClearedReturnsToTheLevelSelect() throws Exception {
		play(7);
		for (Object monster : monsters()) {
			// Level 7 (index 6): droppers get life 0 and the rest state 9, and the hero is put 30
			// short of the edge; the level selection opens, the session is gone and currentLevel
			// stays 6.
			boolean dropper = monster.getClass().getSimpleName().equals("Dropper");
			monster.getClass().getField(dropper ? "life" : "state").setInt(monster, dropper ? 0 : 9);
		}
		hero().getClass().getField("x").setInt(hero(), num(session(), "scrollWidth") - 30);
		m.awaitMenu(-100);
		assertNull(session());
		assertEquals(6, m.canvas("currentLevel"));
	}

	@Test
	public void withoutLivesLeftTheLevelSelectOpens() throws Exception {
		play(0);
		m.set("Hero.lives", 1);
		Object hero = hero();
		// With one life left, a hurt of 10000 at the current game time takes it, and the level
		// selection opens with the session gone.
		hero.getClass().getMethod("hurt", int.class, long.class).invoke(hero, 10000, session().getClass().getField("gameTime").getLong(session()));
		m.awaitMenu(-100);
		assertNull(session());
	}

	/**
	 * The boss of the level acts, reels from a blow (the hurt state), and with one point of life
	 * left falls to the hero's blows, struck from a few pixels off its line (on it the chaser stops
	 * to attack, and cannot be hit). The chaser's followers are taken as beaten.
	 */
	private void beatTheBoss(int level, String kind, final int hurt, final int finished) throws Exception {
		play(level);
		Object found = null;
		// Monsters after the boss in the list are set to state 9, while those before it are left
		// as they are.
		for (Object monster : monsters()) {
			if (monster.getClass().getSimpleName().equals(kind)) {
				found = monster;
			} else if (found != null) {
				monster.getClass().getField("state").setInt(monster, 9);
			}
		}
		final Object boss = found;
		final Object hero = hero();
		final int state = num(boss, "state");
		final int x = num(boss, "x"), y = num(boss, "y");
		// Each poll keeps the hero 30 right of the boss at its height until the boss changes its
		// state or its x or y.
		m.await(kind + " acting", new Midlet.Condition() {
			public boolean holds() throws Exception {
				hero.getClass().getField("x").setInt(hero, Math.max(10, num(boss, "x") + 30));
				hero.getClass().getField("y").setInt(hero, num(boss, "y"));
				return num(boss, "state") != state || num(boss, "x") != x || num(boss, "y") != y;
			}
		});
		final int life = num(boss, "life");
		// Hits until the boss is in the hurt state given, which must have cost it life.
		m.await(kind + " hurt", new Midlet.Condition() {
			public boolean holds() throws Exception {
				hit(hero, boss);
				return num(boss, "state") == hurt;
			}
		});
		assertTrue(num(boss, "life") < life);
		// With life at 1, the next hit is final. The wait ends on the finished state, or for
		// finished -1 (the dropper) when life is 0 or less.
		boss.getClass().getField("life").setInt(boss, 1);
		m.await(kind + " beaten", new Midlet.Condition() {
			public boolean holds() throws Exception {
				hit(hero, boss);
				return num(boss, "state") == finished || num(boss, "life") <= 0 && finished == -1;
			}
		});
	}

	private void hit(Object hero, Object boss) throws Exception {
		// Math.max keeps the hero's x at 10 or more when the boss is near the left edge; the hero
		// stands 7 below the boss's line and faces 2 before FIRE.
		hero.getClass().getField("x").setInt(hero, Math.max(10, num(boss, "x") + 30));
		hero.getClass().getField("y").setInt(hero, num(boss, "y") + 7);
		hero.getClass().getField("facing").setInt(hero, 2);
		m.key(Midlet.FIRE);
	}

	@Test
	public void theChaserActsAndCanBeBeaten() throws Exception {
		// Arguments: level, class name, hurt state and finished state, with -1 meaning the wait
		// ends on life alone.
		beatTheBoss(3, "Chaser", 5, 9);
	}

	@Test
	public void theMonsterActsAndCanBeBeaten() throws Exception {
		beatTheBoss(5, "Monster", 6, 13);
	}

	@Test
	public void theDropperActsAndCanBeBeaten() throws Exception {
		beatTheBoss(7, "Dropper", 4, -1);
	}

	/**
	 * In the dropper's level the hero's shots steer to its height: fired well below it, they hit.
	 */
	@Test
	public void theShotsSteerToTheCannon() throws Exception {
		play(7);
		for (Object monster : monsters()) {
			monster.getClass().getField("state").setInt(monster, 9);
		}
		// The dropper here is the session's cannon field.
		final Object dropper = field(session(), "cannon");
		final Object hero = hero();
		hero.getClass().getMethod("addAmmo", Vector.class, int.class).invoke(hero, m.get("LevelScene.bulletPool"), 20);
		m.await("a shot hitting the dropper", new Midlet.Condition() {
			public boolean holds() throws Exception {
				// Each poll holds the dropper at (150, 120) in state 0 and the hero at (300, 210)
				// facing 2, 90 below it, and fires '*' from the 20 shots added until the dropper
				// is in state 4.
				dropper.getClass().getField("x").setInt(dropper, 150);
				dropper.getClass().getField("y").setInt(dropper, 120);
				dropper.getClass().getField("state").setInt(dropper, 0);
				hero.getClass().getField("x").setInt(hero, 300);
				hero.getClass().getField("y").setInt(hero, 210);
				hero.getClass().getField("facing").setInt(hero, 2);
				m.key('*');
				return num(dropper, "state") == 4;
			}
		});
		assertTrue(num(dropper, "life") < 60);
	}
}
