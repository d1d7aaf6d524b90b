package z.playw.DragonGuardian;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Mid extends MIDlet implements Runnable
{
	// <editor-fold defaultstate="collapsed" desc="Default Code">
	//------------------------------------------------------------------------------
	//	Constants
	//------------------------------------------------------------------------------
	public static final short GAME_ID = 79;

	//------------------------------------------------------------------------------
	//	Global Objects
	//------------------------------------------------------------------------------

	public static Mid				midlet;
	public static String				midletVersion;
	public static Display			display;

	public static Thread				gameThread;

	public static MainCanvas			canvas;

	//------------------------------------------------------------------------------
	//	MIDLET lifecycle
	//------------------------------------------------------------------------------

	/**
	 * On the first start, starts the game thread, which creates the canvas
	 * in which all the action takes place. Afterwards shows the canvas again.
	 */
	public void startApp()
	{
		if (midlet == null)
		{
			// Associate the static variable with the current class
			midlet			= this;
			display			= Display.getDisplay(this);

			// Create the thread and start it
			gameThread		= new Thread(this);
			gameThread.start();
		}

		if (canvas != null)
		{
			display.setCurrent(canvas);
		}
	}

	/**
	 * Releases the resources of the canvas.
	 *
	 * @param unconditional
	 *            when true then the MIDlet must be unconditionally
	 *            released and all resources must be closed.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if (canvas != null)
		{
			canvas.unloadCommonResources();
			canvas.unloadGameResources(true);
			canvas.unloadMenuResources(true);
			canvas = null;
		}
	}

	/**
	 * Releases the resources and terminates the MIDlet.
	 */
	protected void exit()
	{
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch (MIDletStateChangeException e)
		{
			e.printStackTrace();
		}

		midlet = null;
	}

	/**
	 * Notifies the canvas that it was hidden and shown again.
	 */
	public void pauseApp()
	{
		if (canvas != null)
		{
			canvas.hideNotify();
			canvas.showNotify();
		}
	}
	// </editor-fold>

	//------------------------------------------------------------------------------
	//	Thread code
	//------------------------------------------------------------------------------
	public static boolean running = true;

	public void run()
	{
		checkServices();

		if (canvas == null)
		{
			// Create a canvas to get keys from that here onwards will be
			// repeatedly referenced for drawing
			canvas = new MainCanvas();
			display.setCurrent(canvas);

		}

		canvas.run();
		exit();
	}

	private static final String USERDATA_RS = "ud";

	public static String zedId = "", alias = "", aliasToBeCreated = "", password = "";
	public static long firstExecutionTimeStamp = 0;

	public static String pw_cu;
	private static final String CU_NONE = "NONE";

	//--------- PG Service References --------//

	public static String pg_server, pg2_server, pg2_port, pg_url, moreGames_url;

	public static final int PG_SERVICE_MIDLETINTERFACE = 0;
	public static final int PG_SERVICE_GATEWAY = 1;

	public static final String _PG_SERVICE_MIDLETINTERFACE2_PATH = "miext";
	public static final String _PG_SERVICE_GATEWAY_PATH = "gw";

	public static void saveUserDataRS()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.write(saveString(zedId));
			dos.write(saveString(alias));
			dos.write(saveString(password));
			dos.writeLong(firstExecutionTimeStamp);
			dos.writeInt(langId);

			store(USERDATA_RS, baos);

			dos.close();
			baos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadUserDataRS()
	{
		try
		{
			DataInputStream dis = load(USERDATA_RS);
			zedId = readString(dis);
			alias = readString(dis);
			password = readString(dis);

			firstExecutionTimeStamp = dis.readLong();

			langId = dis.readInt();
		}
		catch (Exception e)
		{
			zedId = "";
			alias = "";
			password = "";
			firstExecutionTimeStamp = System.currentTimeMillis();
			langId = -1;
			saveUserDataRS();
		}
	}

	public static boolean sRankings = false;
	public static boolean sMoreGamesInMainMenu = false;
	public static String gmgmode = "";
	public static String gmgurl = "";
	public static boolean sCheats = false;

	public static boolean enableSound, forcePlaySound = false;
	public static boolean enableMoreGames = false;


	public static void checkServices()
	{
		loadUserDataRS();

		midletVersion =	midlet.getAppProperty("MIDlet-Version");

		pw_cu =	midlet.getAppProperty("pw_cu");

		if (pw_cu == null)
		{
			pw_cu = CU_NONE;
		}

		zedId =		midlet.getAppProperty("zedid");

		pg_server = midlet.getAppProperty("pg_url");

		pg2_server = midlet.getAppProperty("pg2_server");
		pg2_port =	midlet.getAppProperty("pg2_port");

		gmgmode = midlet.getAppProperty("GMG-Mode");
		if (gmgmode == null)
		{
			gmgmode = "";
		}
		gmgurl =	midlet.getAppProperty("GMG-URL");
		if (gmgurl == null)
		{
			gmgurl = "";
		}

		if (!gmgmode.equals("on") && !gmgmode.equals("ON") || gmgurl.length() == 0)
		{
			enableMoreGames = false;
		}
		else
		{
			enableMoreGames = true;
		}
		
		String serviceFlags = midlet.getAppProperty("sflags");

		if (zedId != null && pg_server != null)
		{
			sRankings = true;
		}

		if (serviceFlags != null && serviceFlags.length() == 4)
		{
			if (sRankings)
			{
				sRankings = (serviceFlags.charAt(0) == '1');
			}
			sMoreGamesInMainMenu = (serviceFlags.charAt(1) == '1');
			sCheats = (serviceFlags.charAt(2) == '1');
		}

		correctMainMenuOptions();

		pg_url = getServiceURL(PG_SERVICE_MIDLETINTERFACE);

		if (langId == -1)
		{
			if (checkLang() != -1)
			{
				saveUserDataRS();
			}
		}
	}

	public static void correctMainMenuOptions()
	{
		int i, j, size = MainCanvas.MENUS_OPTIONS[0].length;

		if (!enableMoreGames)
		{
			size--;
		}
		short mainMenuOptions[] = new short[size];

		// Option 14 is left out of the main menu when more games is disabled
		for (i = j = 0; i < MainCanvas.MENUS_OPTIONS[0].length; i++)
		{
			if (enableMoreGames || MainCanvas.MENUS_OPTIONS[0][i] != 14)
			{
				mainMenuOptions[j] = MainCanvas.MENUS_OPTIONS[0][i];
				j++;
			}
		}
		MainCanvas.MENUS_OPTIONS[0] = mainMenuOptions;
	}

	public static String getServiceURL(int pgEntryPoint)
	{
		StringBuffer url = new StringBuffer("http://");

		url.append(pg_server);
		url.append("/pg/");

		switch (pgEntryPoint)
		{
			case PG_SERVICE_MIDLETINTERFACE:
				url.append(_PG_SERVICE_MIDLETINTERFACE2_PATH);
				break;
			case PG_SERVICE_GATEWAY:
				url.append(_PG_SERVICE_GATEWAY_PATH);
				break;
		}

		return url.toString();
	}

	public static final int PW_LANG_NOT_FOUND = -1;
	public static final int PW_LANG_EN = 0;
	public static final int PW_LANG_FR = 1;
	public static final int PW_LANG_DE = 2;
	public static final int PW_LANG_IT = 3;
	public static final int PW_LANG_ES = 4;

	public static short[] PW_LANG_IDS =
	{
		PW_LANG_EN, PW_LANG_FR, PW_LANG_DE, PW_LANG_IT, PW_LANG_ES
	};

	public static final String[] PW_LANG_TITLE_LANGUAGE = new String[]
	{
		"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
	};

	public static final String[] PW_LANG_LANGUAGE = new String[]
	{
		"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
	};

	public static String[] PW_LANG_TEXTFILE_NAME_EXT = new String[]
	{
		"en", "fr", "de", "it", "es"
	};

	public static int langId = -1;

	/**
	 * Picks the language from the calling code at the start of the zed id.
	 */
	public static int checkLang()
	{
		if (zedId == null)
		{
			return PW_LANG_NOT_FOUND;
		}

		// Calling codes are one to three digits long and none is the start of another
		for (int n = 1; n <= 3 && n <= zedId.length() && langId == PW_LANG_NOT_FOUND; n++)
		{
			int code;

			try
			{
				code = Integer.parseInt(zedId.substring(0, n));
			}
			catch (NumberFormatException e)
			{
				break;
			}

			switch (code)
			{
				case INTCALLINGCODE_ZA:
				case INTCALLINGCODE_US:
				case INTCALLINGCODE_UK:
				case INTCALLINGCODE_IE:
					{
						langId = PW_LANG_EN;
						break;
					}
				case INTCALLINGCODE_FR:
					{
						langId = PW_LANG_FR;
						break;
					}
				case INTCALLINGCODE_DE:
					{
						langId = PW_LANG_DE;
						break;
					}
				case INTCALLINGCODE_IT:
					{
						langId = PW_LANG_IT;
						break;
					}
				case INTCALLINGCODE_ES:
					{
						langId = PW_LANG_ES;
						break;
					}
			}
		}

		return langId;
	}

	public static void deleteRecordStore(String recordStoreName)
	{
		try
		{
			RecordStore db = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = db.enumerateRecords(null, null, false);

			while (re.hasNextElement())
			{
				db.deleteRecord(re.nextRecordId());
			}

			// An open record store cannot be deleted
			db.closeRecordStore();
			RecordStore.deleteRecordStore(recordStoreName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void store(String recordStoreName, ByteArrayOutputStream baos)
	{
		store(recordStoreName, baos.toByteArray());

		try
		{
			baos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void store(String recordStoreName, byte data[])
	{
try{
		RecordStore db = RecordStore.openRecordStore(recordStoreName, true);
		RecordEnumeration re = db.enumerateRecords(null, null, false);

		while (re.hasNextElement())
		{
			db.deleteRecord(re.nextRecordId());
		}
		byte encrypted[] = xteaEncrypt(data);

		db.addRecord(encrypted, 0, encrypted.length);
		db.closeRecordStore();} catch (Exception e) {
	e.printStackTrace();
}
	}

	public static DataInputStream load(String recordStoreName)
	{
		try
		{
			RecordStore db = RecordStore.openRecordStore(recordStoreName, false);
			RecordEnumeration re = db.enumerateRecords(null, null, false);

			ByteArrayInputStream bais = new ByteArrayInputStream(xteaDecrypt(re.nextRecord()));
			DataInputStream dis = new DataInputStream(bais);
			db.closeRecordStore();

			return dis;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String readString(ByteArrayInputStream bais)
	{
		String aux = null;

		try
		{
			DataInputStream dis = new DataInputStream(bais);
			aux = readString(dis);

			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return aux;
	}

	public static String readString(DataInputStream dis)
	{
		try
		{
			byte lenght = dis.readByte();

			if (lenght <= 0)
			{
				return "";
			}

			byte bAux[] = new byte[lenght];

			for (int i = 0; i < lenght; i++)
			{
				bAux[i] = dis.readByte();
			}

			return new String(bAux, "UTF-8");
		}
		catch (Exception e)
		{
		}

		return "";
	}

	public static byte[] saveString(String str)
	{
		if (str == null)
		{
			str = "";
		}

		byte tmp[];

		try
		{
			tmp = str.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			tmp = str.getBytes();
		}

		// Length prefix followed by the bytes
		byte bAux[] = new byte[tmp.length + 1];

		bAux[0] = (byte) tmp.length;

		for (int i = 0; i < tmp.length; i++)
		{
			bAux[i + 1] = tmp[i];
		}

		return bAux;
	}

	// Record store encryption key (placeholder values)
	static int[] xteaKey =
	{
		0x00000000, 0x00000000, 0x00000000, 0x00000000
	};

	static final int XTEA_DELTA = 0x9E3779B9;

	// XTEA encrypt, zero padded to whole 8 byte blocks
	static final byte[] xteaEncrypt(byte[] in)
	{
		int blocks = (in.length / 8), rest = in.length % 8;

		if (rest > 0)
		{
			blocks++;
		}

		byte[] source = new byte[blocks * 8];
		byte[] result = new byte[source.length];

		System.arraycopy(in, 0, source, 0, in.length);

		for (int i = 0; i < blocks; i++)
		{
			System.arraycopy(engineCrypt(source, (i * 8), false), 0, result, (i * 8), 8);
		}

		return result;
	}

	static final byte[] engineCrypt(byte[] source, int offset, boolean decrypt)
	{
		int v0 = (source[offset++] & 0xFF) | ((source[offset++] & 0xFF) << 8);
		v0 |= (source[offset++] & 0xFF) << 16;
		v0 |= source[offset++] << 24;

		int v1 = (source[offset++] & 0xFF) | ((source[offset++] & 0xFF) << 8);
		v1 |= (source[offset++] & 0xFF) << 16;
		v1 |= source[offset++] << 24;

		int sum = 0, delta = XTEA_DELTA, n = 32;

		if (!decrypt)
		{
			while (n-- > 0)
			{
				v0 += ((v1 << 4) ^ (v1 >> 5)) + v1 ^ sum + xteaKey[sum & 3];
				sum += (delta);
				v1 += ((v0 << 4) ^ (v0 >> 5)) + v0 ^ sum + xteaKey[(sum >> 11) & 3];
			}
		}
		else
		{
			n = 32;
			sum = 0xC6EF3720;

			while (n-- > 0)
			{
				v1 -= ((v0 << 4) ^ (v0 >> 5)) + v0 ^ sum + xteaKey[(sum >> 11) & 3];
				sum -= (delta);
				v0 -= ((v1 << 4) ^ (v1 >> 5)) + v1 ^ sum + xteaKey[sum & 3];
			}
		}

		// Output values
		byte result[] = new byte[8];
		int desp = 0;

		result[desp++] = (byte) v0;
		result[desp++] = (byte) (v0 >>> 8);
		result[desp++] = (byte) (v0 >>> 16);
		result[desp++] = (byte) (v0 >>> 24);

		result[desp++] = (byte) v1;
		result[desp++] = (byte) (v1 >>> 8);
		result[desp++] = (byte) (v1 >>> 16);
		result[desp++] = (byte) (v1 >>> 24);

		return result;
	}

	public static byte[] xteaDecrypt(byte[] in)
	{
		byte[] result = new byte[in.length];

		int blocks = (in.length / 8);

		for (int i = 0; i < blocks; i++)
		{
			System.arraycopy(engineCrypt(in, (i * 8), true), 0, result, (i * 8), 8);
		}

		return result;
	}

	static final String byteArrayToHexString(byte[] a, boolean spaced)
	{
		StringBuffer sb = new StringBuffer(a.length * 2);
		int v;

		for (int i = 0; i < a.length; i++)
		{
			v = a[i] & 0xFF;

			if (v < 0x10)
			{
				sb.append('0');
			}

			sb.append(Integer.toHexString(v));

			if (spaced)
			{
				sb.append(' ');
			}
		}

		return sb.toString().toUpperCase();
	}

	public final static int INTCALLINGCODE_US = 1;
	public final static int INTCALLINGCODE_ZA = 27;

	public final static int INTCALLINGCODE_UK = 44;

	public final static int INTCALLINGCODE_IE = 353;

	public final static int INTCALLINGCODE_FR = 33;

	public final static int INTCALLINGCODE_DE = 49;

	public final static int INTCALLINGCODE_IT = 39;

	public final static int INTCALLINGCODE_ES = 34;

	public static final int BUTTOM_H = 0, BUTTOM_W = 240, SCREEN_WIDTH = 360, SCREEN_HEIGHT = 480;
	// <editor-fold defaultstate="collapsed" desc="IndexKeysMapping">
	public static final int leftKeyCode = 113, rightKeyCode = 111;

	// Maps a key code to the game's action id
	public static char getActionByKeycode(int keyCode)
	{
		switch (keyCode)
		{
			case -8:
				return '\u0002';
			case 1:
				return '\u0005';
			case 2:
				return '\u0003';
			case 5:
				return '\u0004';
			case 6:
				return '\u0006';
			case 8:
				return '\t';
			case rightKeyCode:
				return '\u0001';
			case leftKeyCode:
				return '\0';
			default:
				return '\b';
		}
	}
	// </editor-fold>
}
