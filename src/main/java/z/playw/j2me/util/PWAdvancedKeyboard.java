/*
 * Turns device key codes and pointer actions into a 60-slot circular queue of press and release
 * events, which a reader drains with nextChar. In multitap mode, numeric keys instead append
 * letters to a text buffer. Each init builds a table of the letters every numeric key 0-9 cycles
 * through, then resets the queue. Key codes are first mapped to a digit 0-9, and otherwise to a
 * game action through Mid.getActionByKeycode. setMultitap(true) must come before multitap typing,
 * because it creates the text buffer that addMultitapKey appends to. The event methods are
 * synchronized, so input callbacks and the reader share one queue.
 */
package z.playw.j2me.util;

import javax.microedition.lcdui.Canvas;

import z.playw.DragonGuardian.MainCanvas;
import z.playw.DragonGuardian.Mid;

public class PWAdvancedKeyboard
{
	/**
	 * Window in milliseconds: a second press of the same key within 1000 ms of the previous press
	 * cycles to the next letter instead of starting a new character.
	 */
	public static final long		TIME_REPEAT_KEY				= 1000;

	/**
	 * game actions
	 */
	public static final char		LEFT_BUTTON					= 0;
	public static final char		RIGHT_BUTTON				= 1;
	public static final char		FIRE_BUTTON					= 2;
	public static final char		LEFT_ARROW					= 3;
	public static final char		RIGHT_ARROW					= 4;
	public static final char		UP_ARROW					= 5;
	public static final char		DOWN_ARROW					= 6;
	public static final char		ACTION_KEY_LIMIT			= 6;

	/**
	 * special keys
	 */
	public static final char		NO_KEY						= 8;
	public static final char		DELETE						= 9;
	public static final char		NO_PRINTABLE_LIMIT			= 10;

	/**
	 * key event types
	 */
	public static final byte		EVENT_NOEVENT				= -100;
	public static final byte		EVENT_KEYPRESSED			= 0;
	public static final byte		EVENT_KEYRELEASED			= 1;

	public static final String		EMPTY_CHARSET				= "^^^^^^^^^^^";

	/**
	 * init passes these strings to MainCanvas.slice with '^' and gives the i-th element of the
	 * result to numeric key i. It reads only the first ten elements, so their order decides which
	 * key types which letters.
	 */
	public static final String		FULL_CHARSET_STRING			= " 0^.-?!\\@:;/()" + "1^abc\u00e1" + "2^def\u00e9" + "3^ghi\u00ed"
																		+ "4^jkl" + "5^mno\u00f1\u00f3" + "6^pqrs"
																		+ "7^tuv" + "8^wxyz" + "9^*^#";

	public static final String		FULL_UPPERCASE_CHARSET_STRING	= " 0^.-?!\\@:;/()" + "1^ABC\u00c1" + "2^DEF\u00c9" + "3^GHI\u00cd"
																		+ "4^JKL" + "5^MNO\u00d1\u00d3" + "6^PQRS" + "7^TUV"
																		+ "8^WXYZ" + "9^*^#";

	public static final String		EMAIL_UPPERCASE_CHARSET_STRING	= "0^.@-_" + "1^ABC" + "2^DEF" + "3^GHI" + "4^JKL"
																		+ "5^MNO" + "6^PQRS" + "7^TUV" + "8^WXYZ"
																		+ "9^*^#";

	public static final String		REDUCED_CHARSET_STRING		= "^^abc" + "^def" + "^ghi" + "^jkl" + "^mno\u00f1"
																		+ "^pqrs" + "^tuv" + "^wxyz" + "^*^#";

	public static final String		REDUCED_CHARSET_ANGLO_SAXON_STRING	= "^^abc" + "^def" + "^ghi" + "^jkl" + "^mno"
																				+ "^pqrs" + "^tuv" + "^wxyz" + "^*^#";

	public static final String		REDUCED_UPPERCASE_CHARSET_ANGLO_SAXON_WITHDIGITS_STRING	= "0^1^ABC"
																									+ "2^DEF"
																									+ "3^GHI"
																									+ "4^JKL"
																									+ "5^MNO"
																									+ "6^PQRS"
																									+ "7^TUV"
																									+ "8^WXYZ"
																									+ "9";

	public static final String		REDUCED_UPPERCASE_CHARSET_STRING	= "^^ABC" + "^DEF" + "^GHI" + "^JKL"
																				+ "^MNO\u00d1" + "^PQRS" + "^TUV"
																				+ "^WXYZ" + "^*^#";

	public static final String		REDUCED_UPPERCASE_CHARSET_WITHDIGITS_STRING	= "0^1^ABC" + "2^DEF" + "3^GHI"
																						+ "4^JKL" + "5^MNO\u00d1"
																						+ "6^PQRS" + "7^TUV"
																						+ "8^WXYZ" + "9^*^#";

	public static final String		NUMBERS_CHARSET_STRING		= "0^1^2^3^4^5^6^7^8^9^*^#";

	public static final String		REDUCED_CHARSET_ANGLO_SAXON_WITHDIGITS_STRING	= "0^1^abc" + "2^def" + "3^ghi"
																							+ "4^jkl" + "5^mno"
																							+ "6^pqrs" + "7^tuv"
																							+ "8^wxyz" + "9";

	/**
	 * Indexed by the key number to give the digit queued outside multitap mode. The lookup returns
	 * at most 9, so '*' and '#' are never reached through it.
	 */
	public static final String		NUMBERS_CHARSET				= "0123456789*#";

	/**
	 * key event type of the last read event
	 */
	public byte						lastEvent;

	/**
	 * last key pressed/released
	 */
	public char						lastKey;

	/**
	 * Last multitap key, -1 means no key
	 */
	private int						multitapLastKey				= -1;

	/**
	 * Flag to accept KeyPressed events
	 */
	public boolean					acceptKeyPressed			= true;

	/**
	 * Flag to accept KeyReleased events
	 */
	public boolean					acceptKeyReleased			= true;

	/**
	 * Flag to accept KeyTyped events
	 */
	public boolean					acceptKeyTyped				= true;

	/**
	 * more keys in buffer ?
	 */
	public boolean					hasMoreKeys					= false;

	/**
	 * Multitap text buffer
	 */
	public StringBuffer				text;

	/**
	 * Letters per numeric key, index 0-9. A missing entry becomes an empty array, which
	 * addMultitapKey treats as a key that types nothing.
	 */
	private char[][]				charset;

	private String					actualCharset;

	/**
	 * Equal read and write indexes mean either empty or full; hasMoreKeys tells the two apart.
	 */
	private short					pointerRead;

	private short					pointerWrite;

	/**
	 * key event types array
	 */
	private byte[]					evtArray_type;

	/**
	 * key event key array
	 */
	private char[]					evtArray_key;

	/**
	 * Indicates if multitap string parsing is enabled
	 */
	private boolean					multitap					= false;

	/**
	 * Maximum size of the string
	 */
	private int						maxTextSize					= 0;

	/**
	 * index of the current char in the multitap key
	 */
	private int						multitapChar				= 0;

	/**
	 * Time of the last accepted multitap press; the repeat window is measured from this press, not
	 * from the first press of a run.
	 */
	private long					multitapLastTime;

	public PWAdvancedKeyboard(String charsetString)
	{
		super();

		this.init( charsetString );
	}

	/**
	 * The sliced result must have at least ten elements, or the indexing below throws. Multitap is
	 * switched off and text is dropped, so setMultitap must be called again after any re-init.
	 */
	public void init(String charsetString)
	{
		this.actualCharset = charsetString;

		char[][] charset = new char[10][];
		String[] charsetArray = MainCanvas.slice( charsetString, '^' );

		for (int i = 0; i < charset.length; i++)
		{
			String key = charsetArray[i];

			if (key != null)
			{
				charset[i] = new char[key.length()];

				for (int j = 0; j < key.length(); j++)
				{
					charset[i][j] = key.charAt( j );
				}
			}
			else
			{
				charset[i] = new char[0];
			}
		}

		// A fresh 60-slot queue is allocated, so any pending events are discarded.
		this.init( charset, 60 );
		this.multitap = false;
		this.multitapChar = 0;
		this.text = null;
	}

	public PWAdvancedKeyboard(String[] charsetString)
	{
		super();
		this.init( charsetString );
	}

	/**
	 * Same table build, taking strings directly; the array needs at least ten entries, and null
	 * entries become keys with no letters.
	 */
	public void init(String[] charsetArray)
	{
		char[][] charset = new char[10][];

		for (int i = 0; i < charset.length; i++)
		{
			String key = charsetArray[i];

			if (key != null)
			{
				charset[i] = new char[key.length()];

				for (int j = 0; j < key.length(); j++)
				{
					charset[i][j] = key.charAt( j );
				}
			}
			else
			{
				charset[i] = new char[0];
			}
		}

		this.init( charset, 60 );
		this.multitap = false;
		this.multitapChar = 0;
		this.text = null;
	}

	/**
	 * Moving read to write empties the queue. hasMoreKeys must also be cleared, since equal
	 * indexes alone would read as a full queue.
	 */
	public synchronized void removeAlEvents()
	{
		this.pointerRead = this.pointerWrite;
		this.hasMoreKeys = false;
	}

	private void init(char[][] charset, int bufferSize)
	{
		this.charset = charset;

		this.pointerWrite = 0;
		this.pointerRead = 0;
		this.evtArray_type = new byte[bufferSize];
		this.evtArray_key = new char[bufferSize];
		this.hasMoreKeys = false;
	}

	/**
	 * Copies the event type into lastEvent so the caller can tell a press from a release. Returns
	 * NO_KEY without touching lastEvent when nothing is pending.
	 */
	public synchronized char nextChar()
	{
		if (!this.hasMoreKeys)
		{
			return NO_KEY;
		}

		this.lastEvent = this.evtArray_type[this.pointerRead];
		this.lastKey = this.evtArray_key[this.pointerRead];

		this.elementReaded();

		return this.lastKey;
	}

	public synchronized void keyPressed(int keyCode)
	{
		if (!this.acceptKeyPressed)
		{
			return;
		}

		// In multitap mode only digits go to the text buffer; game actions are still queued as
		// press events.
		if (this.multitap)
		{
			this.addMultitap( EVENT_KEYPRESSED, keyCode );
		}
		else
		{
			int keyNumber = this.getNumericKeyNumberForKeycode( keyCode );

			if (keyNumber != -1)
			{
				this.add( EVENT_KEYPRESSED, NUMBERS_CHARSET.charAt( keyNumber ) );
			}
			else
			{
				char action = Mid.getActionByKeycode( keyCode );

				if (action != NO_KEY)
				{
					this.add( EVENT_KEYPRESSED, action );
				}
			}
		}
	}

	public synchronized void keyReleased(int keyCode)
	{
		// Releases are ignored whenever acceptKeyReleased is false or multitap is on.
		if (!this.acceptKeyReleased | this.multitap)
		{
			return;
		}

		int keyNumber = this.getNumericKeyNumberForKeycode( keyCode );

		if (keyNumber != -1)
		{
			this.add( EVENT_KEYRELEASED, NUMBERS_CHARSET.charAt( keyNumber ) );
		}
		else
		{
			char action = Mid.getActionByKeycode( keyCode );

			if (action != NO_KEY)
			{
				this.add( EVENT_KEYRELEASED, action );
			}
		}
	}

	private synchronized void addMultitap(byte event, int keycode)
	{
		int keyNumber = this.getNumericKeyNumberForKeycode( keycode );

		if (keyNumber != -1)
		{
			this.addMultitapKey( keyNumber );
		}
		else
		{
			char action = Mid.getActionByKeycode( keycode );

			if (action != NO_KEY)
			{
				this.add( EVENT_KEYPRESSED, action );
			}
		}
	}

	/**
	 * Example with key letters "abc": a press at t=0 appends 'a'. A press at t=600 is inside
	 * 0+1000, so 'a' is deleted and 'b' appended. A press at t=1700 is past 600+1000, so a new 'a'
	 * starts.
	 */
	private void addMultitapKey(int keyPressed)
	{
		long time = System.currentTimeMillis();

		if ((keyPressed >= 0) && (keyPressed < this.charset.length) && (this.charset[keyPressed].length > 0))
		{
			// Cycling needs more than one letter; a one-letter key appends a new copy on every
			// press.
			if ((keyPressed == this.multitapLastKey) && ((this.multitapLastTime + TIME_REPEAT_KEY) > time)
					&& (this.charset[keyPressed].length > 1))
			{
				this.multitapDeleteLastChar();
				this.multitapChar = ((this.multitapChar + 1) % this.charset[keyPressed].length);
			}
			else
			{
				this.multitapChar = 0;

				// At the size limit the last character is removed before appending, so the new
				// character overwrites it and the length stays at maxTextSize.
				if (this.text.length() >= this.maxTextSize)
				{
					this.text.deleteCharAt( this.maxTextSize - 1 );
				}
			}

			this.text.append( this.charset[keyPressed][this.multitapChar] );

			this.multitapLastTime = time;
			this.multitapLastKey = keyPressed;
		}
	}

	/**
	 * Keypad digits and the letters W E R, S D F, Z X C (either case) map to 1-9. Only KEY_NUM0
	 * gives 0, and any other code gives -1.
	 */
	private int getNumericKeyNumberForKeycode(int keycode)
	{
		switch (keycode)
		{
			case Canvas.KEY_NUM0:
				return 0;

			case Canvas.KEY_NUM1:
			case 'W':
			case 'w':
				return 1;

			case Canvas.KEY_NUM2:
			case 'E':
			case 'e':
				return 2;

			case Canvas.KEY_NUM3:
			case 'R':
			case 'r':
				return 3;

			case Canvas.KEY_NUM4:
			case 'S':
			case 's':
				return 4;

			case Canvas.KEY_NUM5:
			case 'D':
			case 'd':
				return 5;

			case Canvas.KEY_NUM6:
			case 'F':
			case 'f':
				return 6;

			case Canvas.KEY_NUM7:
			case 'Z':
			case 'z':
				return 7;

			case Canvas.KEY_NUM8:
			case 'X':
			case 'x':
				return 8;

			case Canvas.KEY_NUM9:
			case 'C':
			case 'c':
				return 9;
		}

		return -1;
	}

	/**
	 * Unlike numeric keys, pointer actions are queued even in multitap mode.
	 */
	public synchronized void pointerPressed(char action)
	{
		if (!this.acceptKeyPressed)
		{
			return;
		}

		if (action != NO_KEY)
		{
			this.add( EVENT_KEYPRESSED, action );
		}
	}

	public synchronized void pointerReleased(char action)
	{
		if (!this.acceptKeyReleased | this.multitap)
		{
			return;
		}

		if (action != NO_KEY)
		{
			this.add( EVENT_KEYRELEASED, action );
		}
	}

	/**
	 * Needs text to exist, which only setMultitap(true) guarantees.
	 */
	public void multitapDeleteLastChar()
	{
		if (this.text.length() > 0)
		{
			this.text.deleteCharAt( this.text.length() - 1 );
		}
	}

	/**
	 * Also works when text is null, since it always replaces the buffer.
	 */
	public void multitapDeleteAllChars()
	{
		this.text = new StringBuffer();
	}

	/**
	 * Writes at pointerWrite and wraps to 0 at the buffer length. hasMoreKeys becomes true
	 * whenever at least one event is pending. A full queue keeps its unread events and drops the
	 * new one.
	 */
	private void add(byte event, char key)
	{
		if (this.hasMoreKeys && this.pointerWrite == this.pointerRead)
		{
			return;
		}

		this.evtArray_type[this.pointerWrite] = event;
		this.evtArray_key[this.pointerWrite] = key;
		this.pointerWrite++;

		if (this.pointerWrite == this.evtArray_key.length)
		{
			this.pointerWrite = 0;
		}

		this.hasMoreKeys = true;
	}

	/**
	 * Advances the read index with wrap-around; the queue is empty once it catches up with the
	 * write index.
	 */
	private void elementReaded()
	{
		this.pointerRead++;

		if (this.pointerRead == this.evtArray_key.length)
		{
			this.pointerRead = 0;
		}

		this.hasMoreKeys = (this.pointerRead != this.pointerWrite ? true : false);
	}

	/**
	 * Turning multitap off leaves the existing text buffer in place.
	 */
	public void setMultitap(boolean flag, int maxTextSize)
	{
		this.multitap = flag;
		this.maxTextSize = maxTextSize;

		if (this.multitap)
		{
			this.text = new StringBuffer();
		}
	}
}
