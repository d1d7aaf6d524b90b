package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;
import game.SoundPlayer;

public class Mid extends MIDlet implements Runnable
{
	//------------------------------------------------------------------------------
	//	Global Objects
	//------------------------------------------------------------------------------

	public static Mid				instance;
	public static String				version;
	public static Display			display;

	public static Thread				gameThread;

	public static GameCanvas			canvas;

	//------------------------------------------------------------------------------
	//	MIDLET lifecycle
	//------------------------------------------------------------------------------

	/**
	 * On the first start, reads the settings and starts the game thread, which
	 * creates the canvas in which all the action takes place. Afterwards shows
	 * the canvas again.
	 */
	public void startApp()
	{
		if (instance == null)
		{
			instance		= this;
			display			= Display.getDisplay(this);

			readSettings();
			loadUserData();

			gameThread		= new Thread(this);
			gameThread.start();
		}
		else if (canvas != null)
		{
			display.setCurrent(canvas);
		}
	}

	/**
	 * Hides the canvas; it stops the music and opens its pause menu.
	 */
	public void pauseApp()
	{
		if (canvas != null)
		{
			canvas.hideNotify();
		}
	}

	/**
	 * Stops the music.
	 */
	protected void destroyApp(boolean unconditional)
	{
		SoundPlayer.getInstance().stop();
	}

	//------------------------------------------------------------------------------
	//	Thread code
	//------------------------------------------------------------------------------

	public void run()
	{
		canvas = new GameCanvas();
		display.setCurrent(canvas);

		canvas.runGameLoop();

		destroyApp(true);
		notifyDestroyed();
	}

	//------------------------------------------------------------------------------
	//	Settings from the JAD
	//------------------------------------------------------------------------------

	public static boolean gmgEnabled = false;		// "more games" on: GMG-Mode on and GMG-URL set
	public static int adMode = 0;					// 0: after the sound question, 1: main menu item, 2: before exit
	public static boolean upsellEnabled = false;
	public static boolean canOpenUrl = false;		// ask and open the URL, otherwise only show it
	public static boolean keepRunningAfterUrl = false;
	public static int urlSource = 1;				// 0: buyUrl, 1: infoUrl, 2: the promo pages
	public static String buyUrl = "";
	public static String infoUrl = "";
	public static boolean cheatsAllowed = false;
	public static boolean hasExtraItem = false;

	public static int promoCount = 0;
	public static String[] promoImageNames = new String[0];
	public static Image[] promoImages = new Image[0];
	public static String[][] promoTexts = new String[0][];
	public static String[][] promoTitles = new String[0][];
	public static String[] promoUrls = new String[0];

	public static boolean soundOn = false;

	private static void readSettings()
	{
		version = getSetting("MIDlet-Version", "");

		infoUrl = getSetting("GMG-URL", "");
		gmgEnabled = getSetting("GMG-Mode", "").toLowerCase().equals("on") && infoUrl.length() > 0;
		adMode = Integer.parseInt(getSetting("GMG-Place", "0"));
		urlSource = Integer.parseInt(getSetting("GMG-Source", "1"));
		canOpenUrl = getSetting("GMG-Open", "off").toLowerCase().equals("on");
		keepRunningAfterUrl = getSetting("GMG-Keep-Running", "off").toLowerCase().equals("on");
		upsellEnabled = getSetting("Upsell-Mode", "off").toLowerCase().equals("on");
		buyUrl = getSetting("Upsell-URL", "");
		cheatsAllowed = getSetting("Cheats", "off").toLowerCase().equals("on");
		hasExtraItem = getSetting("Extra-Item", "off").toLowerCase().equals("on");

		// Promo pages: GMG-Promo-Count, then per page its image, URL, and a title and text per language
		promoCount = Integer.parseInt(getSetting("GMG-Promo-Count", "0"));
		promoImageNames = new String[promoCount];
		promoImages = new Image[promoCount];
		promoUrls = new String[promoCount];
		promoTitles = new String[promoCount][languageCodes.length];
		promoTexts = new String[promoCount][languageCodes.length];

		for (int i = 0; i < promoCount; i++)
		{
			String key = "GMG-Promo-" + (i + 1) + "-";

			promoImageNames[i] = getSetting(key + "Image", "");
			promoUrls[i] = getSetting(key + "URL", infoUrl);

			for (int j = 0; j < languageCodes.length; j++)
			{
				promoTitles[i][j] = getSetting(key + "Title-" + languageCodes[j], getSetting(key + "Title", ""));
				promoTexts[i][j] = getSetting(key + "Text-" + languageCodes[j], getSetting(key + "Text", ""));
			}
		}
	}

	private static String getSetting(String name, String defaultValue)
	{
		String value = instance.getAppProperty(name);

		if (value == null)
		{
			return defaultValue;
		}

		return value.trim();
	}

	//------------------------------------------------------------------------------
	//	Languages
	//------------------------------------------------------------------------------

	public static short[] languageMenuIds =
	{
		0, 1, 2, 3, 4
	};

	public static final String[] languageTitles = new String[]
	{
		"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
	};

	public static final String[] languageNames = new String[]
	{
		"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
	};

	public static String[] languageCodes = new String[]
	{
		"en", "fr", "de", "it", "es"
	};

	public static int languageIndex = -1;

	/**
	 * Keeps the chosen language for the next start.
	 */
	public static void updateLanguage()
	{
		saveUserData();
	}

	//------------------------------------------------------------------------------
	//	Record stores
	//------------------------------------------------------------------------------

	private static final String USERDATA_RS = "lang";

	public static void saveUserData()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(languageIndex);

			saveRecord(USERDATA_RS, baos);

			dos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadUserData()
	{
		try
		{
			languageIndex = openRecord(USERDATA_RS).readInt();
		}
		catch (Exception e)
		{
			languageIndex = -1;
		}
	}

	/**
	 * Replaces the single record of the store with the bytes of the buffer.
	 */
	public static void saveRecord(String recordStoreName, ByteArrayOutputStream baos)
	{
		try
		{
			byte data[] = baos.toByteArray();
			RecordStore db = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = db.enumerateRecords(null, null, false);

			while (re.hasNextElement())
			{
				db.deleteRecord(re.nextRecordId());
			}

			db.addRecord(data, 0, data.length);
			db.closeRecordStore();
			baos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the record of the store to read from, or null when the store
	 * is missing or empty.
	 */
	public static DataInputStream openRecord(String recordStoreName)
	{
		try
		{
			RecordStore db = RecordStore.openRecordStore(recordStoreName, false);
			RecordEnumeration re = db.enumerateRecords(null, null, false);

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
			db.closeRecordStore();

			return dis;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	//------------------------------------------------------------------------------
	//	Keys
	//------------------------------------------------------------------------------

	public static final int leftKeyCode = -6, rightKeyCode = -7;

	// Maps a key code other than the digits, '*' and '#' to the game's action char
	public static char getKeyChar(int keyCode)
	{
		switch (keyCode)
		{
			case leftKeyCode:
				return '\0';
			case rightKeyCode:
				return '\u0001';
			case -8:
				return '\t';
		}

		int action = 0;

		try
		{
			action = canvas.getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}

		switch (action)
		{
			case Canvas.FIRE:
				return '\u0002';
			case Canvas.LEFT:
				return '\u0003';
			case Canvas.RIGHT:
				return '\u0004';
			case Canvas.UP:
				return '\u0005';
			case Canvas.DOWN:
				return '\u0006';
			default:
				return '\b';
		}
	}
}
