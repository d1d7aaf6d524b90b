/*
 * Plays into a level through the Midlet helper and checks the pause dialog, the cheat, the
 * cut-scene that opens level 2, a cut-scene built from short parts, and the linked items of level
 * 4. play clears the records, starts the MIDlet, picks main item 0 and waits for the level, and
 * each test then works on the session, hero and items by reflection on public fields. Several
 * tests set monster states or move the hero directly instead of playing to that point, and the
 * stop method ends the MIDlet afterwards.
 */
package game;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A level's items, its cut-scene, its pause dialog and the cheat, through the MIDlet as MicroEmulator starts it.
 */
public class LevelPartsTest {
	private Midlet m;

	/**
	 * Clearing records first makes main item 0 start a new game at level 1; settings are JAD
	 * attribute lines for Midlet.start.
	 */
	private void play(String... settings) throws Exception {
		Midlet.clearRecords();
		m = Midlet.start(settings);
		m.toMainMenu();
		m.choose(0);
		awaitLevel();
	}

	private void awaitLevel() throws Exception {
		// The level counts as ready only when gameState is 2 and loading is false.
		m.await("the level", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("GameCanvas.gameState") == 2 && !(Boolean) m.get("GameCanvas.loading");
			}
		});
	}

	@After
	public void stop() throws Exception {
		if (m != null) {
			m.stop();
		}
	}

	/**
	 * Read fresh on each call; it is null once the level is left, as the quit test checks.
	 */
	private Object session() throws Exception {
		return m.get("GameCanvas.session");
	}

	private long gameTime() throws Exception {
		return session().getClass().getField("gameTime").getLong(session());
	}

	private int heroX() throws Exception {
		Object hero = session().getClass().getField("hero").get(session());
		return hero.getClass().getField("x").getInt(hero);
	}

	/**
	 * The page check keeps a text page opened from the dialog, such as its help page, from
	 * counting as the dialog.
	 */
	private void awaitPause() throws Exception {
		m.await("the pause dialog", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("GameCanvas.subState") == 1 && m.num("GameCanvas.menuState") == 10 && m.page() == null;
			}
		});
	}

	/**
	 * The cheat's four digit keys in order; they do something only when the JAD sets Cheats on, as
	 * the next two tests show.
	 */
	private void typeCheat() throws Exception {
		m.key('0');
		m.key('8');
		m.key('5');
		m.key('2');
	}

	@Test
	public void pauseHoldsTheLevelWithHelpAndSoundAndResumeGoesOn() throws Exception {
		play();
		// RIGHT is held for 400 ms so the hero is walking when RSK opens the dialog; after the
		// release, 500 ms with no change to gameTime or hero x shows the level is held.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Midlet.RIGHT);
		Thread.sleep(400);
		m.key(Midlet.RSK);
		awaitPause();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Midlet.RIGHT);
		long time = gameTime();
		int x = heroX();
		Thread.sleep(500);
		assertEquals(time, gameTime());
		assertEquals(x, heroX());

		// Dialog item 1 shows help (string 145), item 2 opens menu 4, and item 0 resumes; each of
		// the first two comes back to the dialog.
		m.choose(1);
		m.awaitPage(m.string(145));
		m.key(Midlet.RSK);
		awaitPause();
		m.choose(2);
		m.await("the sound menu", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("GameCanvas.menuState") == 4;
			}
		});
		m.choose(1);
		awaitPause();
		assertEquals(false, m.get("z.playw.template.Mid.soundOn"));
		m.choose(0);
		m.await("the level going on", new Midlet.Condition() {
			public boolean holds() throws Exception {
				// Resuming runs the clock past its paused value but under that plus 1000, so the
				// paused time is not counted, and the released hero keeps its x.
				return m.num("GameCanvas.subState") == 0 && gameTime() > time;
			}
		});
		assertEquals(x, heroX());
		assertTrue(gameTime() < time + 1000);

		// A pauseApp call opens the same dialog as RSK.
		MIDletBridge.getMIDletAccess().pauseApp();
		awaitPause();
	}

	@Test
	public void theCheatUnlocksTheLevelsAndQuitSavesAndReturnsToTheMainMenu() throws Exception {
		play("Cheats: on");
		// Coins set to 7 come back as the first int of the splayer record after quitting; the
		// cheat sets unlockedLevel to 7 and score to 999.
		m.set("Hero.coins", 7);
		typeCheat();
		assertEquals(7, m.canvas("unlockedLevel"));
		assertEquals(999, m.num("Hero.score"));
		m.key(Midlet.RSK);
		awaitPause();
		// Dialog item 3 asks with string 175; FIRE confirms, the session is dropped and the main
		// menu opens.
		m.choose(3);
		m.awaitPage(m.string(175));
		m.key(Midlet.FIRE);
		m.awaitMenu(0);
		assertNull(session());
		DataInputStream saved = (DataInputStream) m.call("z.playw.template.Mid.openRecord", new Class<?>[]{String.class}, "sg");
		// The sg record holds a boolean and then the unlocked level as a byte.
		saved.readBoolean();
		assertEquals(7, saved.readByte());
		DataInputStream player = (DataInputStream) m.call("z.playw.template.Mid.openRecord", new Class<?>[]{String.class}, "splayer");
		assertEquals(7, player.readInt());
	}

	@Test
	public void withoutTheJadsLeaveTheCheatDoesNothing() throws Exception {
		// Without Cheats on, the same keys leave unlockedLevel at 1 and score at 0.
		play();
		typeCheat();
		assertEquals(1, m.canvas("unlockedLevel"));
		assertEquals(0, m.num("Hero.score"));
	}

	@Test
	public void theSecondLevelOpensWithACutSceneWhoseDialogPlaysUntilSkipped() throws Exception {
		play();
		// Every monster is set to state 9, which these tests use for beaten monsters, and the hero
		// starts 60 short of the right edge so that holding RIGHT ends level 1.
		for (Object monster : (Vector<?>) session().getClass().getField("sprites").get(session())) {
			monster.getClass().getField("state").setInt(monster, 9);
		}
		Object hero = session().getClass().getField("hero").get(session());
		hero.getClass().getField("x").setInt(hero, m.num("LevelScene.scrollWidth") - 60);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Midlet.RIGHT);
		m.awaitPage(m.string(206));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Midlet.RIGHT);
		// Level 2 opens straight into its scene: string 206 with currentLevel 1 and sceneState 1.
		assertEquals(1, m.canvas("currentLevel"));
		assertEquals(1, m.num("LevelScene.sceneState"));
		m.key(Midlet.FIRE);
		m.awaitPage(m.string(203));
		assertEquals(2, m.num("TextViewer.imageId"));
		m.key(Midlet.LSK);
		m.awaitPage(m.string(204));
		assertEquals(1, m.num("TextViewer.imageId"));
		m.key(Midlet.RSK);
		m.await("the end of the scene, the last line skipped", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return session().getClass().getField("task").get(session()) == null && m.page() == null;
			}
		});
		// After the scene, sceneState is 0 and activeEvent -1, and the clock must run more than
		// 500 past its value, so the level goes on.
		assertEquals(0, m.num("LevelScene.sceneState"));
		assertEquals(-1, m.num("LevelScene.activeEvent"));
		final long time = gameTime();
		m.await("the level going on", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return gameTime() > time + 500;
			}
		});
	}

	/** A cut-scene whose camera parts follow a frame apart, so that an update passes two of them, plays to its end. */
	@Test
	public void aSceneOfShortPartsPlaysToItsEnd() throws Exception {
		play();
		// addSceneLine is private, so it is made accessible and is fed each "|"-separated line
		// split on spaces.
		Method line = session().getClass().getDeclaredMethod("addSceneLine", String[].class);
		line.setAccessible(true);
		String scene = "scene 12 1|track 0 0 7 -";
		for (int i = 0; i < 7; i++) {
			// Seven part lines whose second value steps by 20 from 180 to 300; i = 3 gives "part 3
			// 240 176 0 -1 0 -1 0".
			scene += "|part " + i + " " + (180 + 20 * i) + " 176 0 -1 0 -1 0";
		}
		for (String words : scene.split("\\|")) {
			line.invoke(session(), (Object) words.split(" "));
		}
		// The new scene is the last in scenes, so activeEvent is set to its index to start it, and
		// it must end at -1.
		m.set("LevelScene.activeEvent", ((Vector<?>) session().getClass().getField("scenes").get(session())).size() - 1);
		m.await("the end of the scene", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("LevelScene.activeEvent") == -1;
			}
		});
	}

	/**
	 * Items by their index in the session's items vector; the ids in the test are those indexes.
	 */
	private Object item(int id) throws Exception {
		return ((Vector<?>) session().getClass().getField("items").get(session())).elementAt(id);
	}

	private static int num(Object o, String name) throws Exception {
		return o.getClass().getField(name).getInt(o);
	}

	/**
	 * Places the hero by writing x and y, so the test reaches each item without walking there.
	 */
	private void put(int x, int y) throws Exception {
		Object hero = session().getClass().getField("hero").get(session());
		hero.getClass().getField("x").setInt(hero, x);
		hero.getClass().getField("y").setInt(hero, y);
	}

	private void awaitState(final Object o, final String name, final int value) throws Exception {
		// The field name and value also label the wait.
		m.await(name + " " + value, new Midlet.Condition() {
			public boolean holds() throws Exception {
				return num(o, name) == value;
			}
		});
	}

	/**
	 * Level 4, chosen from the level selection of a saved game, with its monsters down: a shot
	 * drops the banana, which shows the pickup it is linked to, and the pickup gives its points;
	 * the save point turns the level to its result, and the opener the hero steps in ends it.
	 */
	@Test
	public void theItemsOfALevelAreLinkedAndGiveWhatTheyHold() throws Exception {
		Midlet.clearRecords();
		m = Midlet.start();
		m.toMainMenu();
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// After the false boolean, 7 unlocked levels; main item 0 then leads to menu 1 and the
		// level selection (-100), where index 3 is level 4.
		bytes.write(new byte[]{0, 7, 1, 3, 0, 0, 0, 0});
		m.call("z.playw.template.Mid.saveRecord", new Class<?>[]{String.class, java.io.ByteArrayOutputStream.class}, "sg", bytes);
		m.choose(0);
		m.awaitMenu(1);
		m.choose(0);
		m.awaitMenu(-100);
		m.choose(3);
		awaitLevel();
		for (Object monster : (Vector<?>) session().getClass().getField("sprites").get(session())) {
			monster.getClass().getField("state").setInt(monster, 9);
		}
		// The pickup, item 1, starts in state 15, turns to 16 once the banana (item 2) is shot
		// down to state 9, and to 17 once taken.
		Object pickup = item(1);
		assertEquals(15, num(pickup, "state"));
		// At (200, 240) the hero takes the shots pickup, which fills bulletPool to 5.
		put(200, 240);
		m.await("the shots", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return ((Vector<?>) m.get("LevelScene.bulletPool")).size() == 5;
			}
		});
		put(440, 204);
		Thread.sleep(300);
		// From (440, 204) the '*' key fires at the banana.
		m.key('*');
		awaitState(item(2), "state", 9);
		assertEquals(16, num(pickup, "state"));
		int score = m.num("Hero.score");
		// Walking into the shown pickup at (560, 216) takes it and adds 100 to the score.
		put(560, 216);
		awaitState(pickup, "state", 17);
		assertEquals(score + 100, m.num("Hero.score"));

		// At (1200, 240) the save point turns sceneState to 5 and item 10, the opener, is in state
		// 11; stepping in at (1300, 235) loads index 4 with loading done.
		put(1200, 240);
		m.await("the result", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("LevelScene.sceneState") == 5;
			}
		});
		assertEquals(11, num(item(10), "state"));
		put(1300, 235);
		m.await("level 5", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return ((Number) m.canvas("currentLevel")).intValue() == 4 && !(Boolean) m.get("GameCanvas.loading");
			}
		});
	}
}
