package z.playw.DragonGuardian;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the z.playw MIDlet the way org.microemu.app.Headless does (same arguments, the MIDlet
 * in MicroEmulator's own class loader), keeps the URLs it hands to platformRequest, sends keys
 * through MicroEmulator's display and reads the MIDlet's statics.
 */
class Emulator
{
	static final String JAD = "src/main/jad/playw.jad";

	final List<String> platformRequests = new ArrayList<String>();
	final Common common;
	final ClassLoader loader;

	/**
	 * Builds the context and arguments Headless would, but keeps the Common so its record store
	 * manager can be handed to a later start.
	 */
	private Emulator(String jad, RecordStoreManager rms) throws Exception
	{
		EmulatorContext context = new EmulatorContext()
		{
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }

			public InputStream getResourceAsStream(String name)
			{
				// Resources are found through the MIDlet's class, so they come through its own
				// loader.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				// Kept for the tests. Returning false tells the MIDlet it need not exit for the
				// request to be handled.
				platformRequests.add(url);
				return false;
			}
		};
		common = new Common(context);
		// With "--rms memory" the stores live only in this manager, so restart passes the same one
		// on.
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "360", "480",
				"z.playw.DragonGuardian.Mid", "--propertiesjad", jad)),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Without a manager, the one initParams set up stays, with empty stores.
		if (rms != null)
		{
			common.setRecordStoreManager(rms);
		}
		common.initMIDlet(true);
		// Read once the MIDlet is running, so get and set reach this start's statics.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** A first start: empty record stores. */
	static Emulator start() throws Exception
	{
		return new Emulator(JAD, null);
	}

	/** A first start, past the language menu (English) to the main menu. */
	static Emulator inMainMenu() throws Exception
	{
		Emulator e = start();
		e.awaitState(MainCanvas.APP_STATE_LANGUAGE);
		e.key(MainCanvas.SOFT_KEY_LEFT);
		e.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		return e;
	}

	/** A later start on the record stores of an earlier one. */
	static Emulator restart(Emulator before) throws Exception
	{
		return new Emulator(JAD, before.common.getRecordStoreManager());
	}

	/** A start with a JAD made of the given lines. */
	static Emulator startWithJad(String... lines) throws Exception
	{
		File jad = File.createTempFile("playw", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		for (String line : lines)
		{
			w.write(line + "\n");
		}
		w.close();
		return new Emulator(jad.getPath(), null);
	}

	/** A static field of a MIDlet class, as the running MIDlet sees it. */
	Object get(String className, String field) throws Exception
	{
		Field f = loader.loadClass("z.playw.DragonGuardian." + className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	void set(String className, String field, Object value) throws Exception
	{
		Field f = loader.loadClass("z.playw.DragonGuardian." + className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A field of the MIDlet's canvas. */
	Object canvasField(String field) throws Exception
	{
		Object canvas = get("Mid", "canvas");
		Field f = canvas.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(canvas);
	}

	/** Calls a public method of a MIDlet object, found by its name and argument count. */
	static Object call(Object target, String method, Object... args) throws Exception
	{
		// getMethods has no set order, so of two public overloads with the same argument count
		// either may be invoked.
		for (Method m : target.getClass().getMethods())
		{
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
			{
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The running GameEngine. */
	Object engine() throws Exception
	{
		return get("MainCanvas", "gameEngine");
	}

	/** A device key held for the given time. */
	void hold(int keyCode, long ms) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(ms);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		// Three frame times after the release let the main loop act on the key before the next
		// step.
		Thread.sleep(3 * MainCanvas.FRAME_TIME);
	}

	/** A device key: pressed, then released. */
	void key(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(3 * MainCanvas.FRAME_TIME);
	}

	/** The device key of a game action. */
	void action(int gameAction) throws Exception
	{
		key(((Canvas) get("Mid", "canvas")).getKeyCode(gameAction));
	}

	/** The canvas as it paints itself now. */
	int[] screen() throws Exception
	{
		Object canvas = get("Mid", "canvas");
		// Paints on the test thread into a 360x480 image; a pixel is at y * 360 + x.
		Image image = Image.createImage(360, 480);
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, image.getGraphics());
		int[] rgb = new int[360 * 480];
		image.getRGB(rgb, 0, 360, 0, 0, 360, 480);
		return rgb;
	}

	/**
	 * Waits up to 30 s for the condition, checked between two frames of the MIDlet's main loop
	 * (which holds the canvas's lock while it runs a frame).
	 */
	void await(String what, Callable<Boolean> condition) throws Exception
	{
		// Checked every 20 ms. After 30 s the test fails with the name of what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			Object canvas = get("Mid", "canvas");
			// Before the canvas exists there is no lock to take, so the condition is checked
			// without one.
			if (canvas == null ? condition.call() : check(canvas, condition))
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	private static boolean check(Object canvas, Callable<Boolean> condition) throws Exception
	{
		synchronized (canvas)
		{
			return condition.call();
		}
	}

	/** Waits for the app state and, in game, the game sub-state. */
	void awaitState(final int appState, final int gameState) throws Exception
	{
		await("app state " + appState + " game state " + gameState, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Number) get("MainCanvas", "appState")).intValue() == appState
						&& ((Number) get("MainCanvas", "gameState")).intValue() == gameState;
			}
		});
	}

	void awaitState(final int appState) throws Exception
	{
		await("app state " + appState, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Number) get("MainCanvas", "appState")).intValue() == appState;
			}
		});
	}

	/** Ends the main loop wherever it is, and waits for the MIDlet to end. */
	void stop() throws Exception
	{
		// The thread is read before running is cleared, so the wait is on the thread that was
		// running.
		Thread thread = (Thread) get("Mid", "gameThread");
		set("Mid", "running", false);
		awaitEnd(thread);
	}

	/** Chooses exit in the main menu and waits for the MIDlet to end. */
	void exit() throws Exception
	{
		Thread thread = (Thread) get("Mid", "gameThread");
		// Row 0 is the main menu's options. DOWN is pressed until the option at menuOffset is
		// exit, which the left soft key then chooses.
		short[] options = (short[]) ((short[][]) get("MainCanvas", "MENUS_OPTIONS"))[0];
		while (options[(Integer) canvasField("menuOffset")] != MainCanvas.OPTION_EXIT)
		{
			action(Canvas.DOWN);
		}
		key(MainCanvas.SOFT_KEY_LEFT);
		awaitEnd(thread);
	}

	private void awaitEnd(final Thread thread) throws Exception
	{
		await("the MIDlet to end", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !thread.isAlive();
			}
		});
	}
}
