package game;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts z.playw.template.Mid in MicroEmulator's Headless host, each start with a class loader of
 * its own (so a start is a fresh program), its record stores in files under a temporary folder
 * (so they outlive a start), drives it with keys and taps, and reads its statics.
 */
final class Midlet {
	/**
	 * Device key codes, passed as they are to the display's keyPressed and keyReleased.
	 */
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * Shared by every start; start empties it, so it holds only the URLs of the latest start.
	 */
	static final Vector<String> urls = new Vector<String>();
	private static File home;
	ClassLoader loader;

	static {
		try {
			// Runs once, before any start. With "--rms file" the record stores go under this
			// folder, so they outlive a start until clearRecords. A failure here fails the class's
			// initialisation.
			home = Files.createTempDirectory("gamerms").toFile();
			Field f = Config.class.getDeclaredField("meHome");
			f.setAccessible(true);
			f.set(null, home);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// The URL is all that follows the prefix, whose only ": " is the one that ends it.
				if (text != null && text.startsWith("MIDlet requests that the device handle the following URL: ")) {
					urls.add(text.substring(text.indexOf(": ") + 2));
				}
			}
		});
	}

	/** Forgets every record store. */
	static void clearRecords() {
		deleteAll(home);
	}

	/**
	 * Children go before their folder, so the folder is empty when it is deleted. listFiles gives
	 * null for a plain file, which ends the recursion. The top folder itself is kept.
	 */
	private static void deleteAll(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
			files[i].delete();
		}
	}

	/** Starts the MIDlet with the JAD's settings, each "Name: value" overriding the JAD's line or added. */
	static Midlet start(String... settings) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(new File("src/main/jad/game.jad").toPath())) {
			// A key is matched with its colon after a newline, so "MIDlet-1:" never matches
			// "MIDlet-10:". Only the first line of a key in the JAD is kept.
			if (text.indexOf("\n" + line.substring(0, line.indexOf(':') + 1)) < 0) {
				text.append('\n').append(line);
			}
		}
		for (String s : settings) {
			int at = text.indexOf("\n" + s.substring(0, s.indexOf(':') + 1));
			if (at >= 0) {
				// Removes the old line with the newline before it, up to the next newline or the
				// end. The setting then goes at the end.
				text.delete(at, text.indexOf("\n", at + 1) < 0 ? text.length() : text.indexOf("\n", at + 1));
			}
			text.append('\n').append(s);
		}
		text.append('\n');
		FileWriter w = new FileWriter(jad);
		// Skips the leading newline that every line was given.
		w.write(text.substring(1));
		w.close();
		urls.clear();
		Headless.main(new String[]{"--rms", "file", "--resizableDevice", "360", "480", "--quiet",
				"z.playw.template.Mid", "--propertiesjad", jad.getPath()});
		Midlet m = new Midlet();
		// Read right after Headless.main, so this object reflects on this start's classes and
		// statics, not an earlier start's.
		m.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		return m;
	}

	Class<?> cls(String name) throws Exception {
		// A name without a dot is a class of package game. The class is initialised in the
		// MIDlet's loader.
		return Class.forName(name.indexOf('.') < 0 ? "game." + name : name, true, loader);
	}

	/** A static, as "GameCanvas.menuState" (classes of package game) or "z.playw.template.Mid.soundOn". */
	Object get(String path) throws Exception {
		int dot = path.lastIndexOf('.');
		Field f = cls(path.substring(0, dot)).getDeclaredField(path.substring(dot + 1));
		f.setAccessible(true);
		return f.get(null);
	}

	void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Field f = cls(path.substring(0, dot)).getDeclaredField(path.substring(dot + 1));
		f.setAccessible(true);
		f.set(null, value);
	}

	Object call(String path, Class<?>[] types, Object... args) throws Exception {
		int dot = path.lastIndexOf('.');
		Method m = cls(path.substring(0, dot)).getDeclaredMethod(path.substring(dot + 1), types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/** A field of the canvas. */
	Object canvas(String field) throws Exception {
		Object canvas = get("GameCanvas.instance");
		Field f = canvas.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(canvas);
	}

	int num(String path) throws Exception {
		return ((Number) get(path)).intValue();
	}

	String string(int id) throws Exception {
		return ((String[]) get("GameCanvas.strings"))[id];
	}

	/** The text of the open page, or null. */
	String page() throws Exception {
		Object page = canvas("subScreen");
		if (page == null) {
			return null;
		}
		Field f = page.getClass().getDeclaredField("text");
		f.setAccessible(true);
		return new String((char[]) f.get(page));
	}

	void key(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		// The pauses give the running MIDlet time to handle the press and the release before the
		// next call.
		Thread.sleep(150);
		display.keyReleased(code);
		Thread.sleep(250);
	}

	/** A tap at (x, y) of the 360x320 game area. */
	void tap(int x, int y) throws Exception {
		// The 360x320 game area sits screenOffsetY pixels down the 480-high display.
		int offset = num("GameCanvas.screenOffsetY");
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y + offset);
		Thread.sleep(250);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y + offset);
		Thread.sleep(250);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	void await(String what, Condition c) throws Exception {
		// Polled every 50 ms for 15 s. A timeout fails the test with the name of what was awaited.
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for the menu, with no page open. */
	void awaitMenu(final int menu) throws Exception {
		await("menu " + menu, new Condition() {
			public boolean holds() throws Exception {
				return num("GameCanvas.gameState") == 1 && num("GameCanvas.menuState") == menu && page() == null;
			}
		});
	}

	void awaitPage() throws Exception {
		await("a page", new Condition() {
			public boolean holds() throws Exception {
				return page() != null;
			}
		});
	}

	void awaitPage(final String text) throws Exception {
		await("the page " + text, new Condition() {
			public boolean holds() throws Exception {
				return text.equals(page());
			}
		});
	}

	/** Whether the game thread has ended. */
	boolean ended() throws Exception {
		Thread t = (Thread) get("z.playw.template.Mid.gameThread");
		// A null thread counts as running, since the game thread has not been made yet.
		return t != null && !t.isAlive();
	}

	void awaitEnd() throws Exception {
		await("the end of the MIDlet", new Condition() {
			public boolean holds() throws Exception {
				return ended();
			}
		});
	}

	/** Ends a MIDlet still running. */
	void stop() throws Exception {
		await("the end of the MIDlet", new Condition() {
			public boolean holds() throws Exception {
				// the loop sets running when it starts, so it is cleared until the thread is over
				set("GameCanvas.running", false);
				return ended();
			}
		});
	}

	/** Skips the logo with a key. */
	void skipLogo() throws Exception {
		await("the canvas", new Condition() {
			public boolean holds() throws Exception {
				// The key is only sent once the canvas is the current displayable.
				return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == get("GameCanvas.instance");
			}
		});
		key(FIRE);
	}

	/** From the start of a first run to the main menu: language, sound yes, a tap on the title. */
	void toMainMenu() throws Exception {
		skipLogo();
		awaitMenu(3);
		key(FIRE);
		awaitMenu(4);
		key(FIRE);
		awaitMenu(11);
		// The centre of the 360x320 game area.
		tap(180, 160);
		awaitMenu(0);
	}

	/** Moves the cursor of the current list to the row and selects it. */
	void choose(int row) throws Exception {
		Object menu = canvas("scrollMenu");
		Field cursor = menu.getClass().getDeclaredField("cursor");
		// One key moves one row, and the cursor is read again after each key.
		while (cursor.getInt(menu) < row) {
			key(DOWN);
		}
		while (cursor.getInt(menu) > row) {
			key(UP);
		}
		key(FIRE);
	}
}
