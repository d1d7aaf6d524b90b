package z.playw.DragonGuardian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The z.playw MIDlet as MicroEmulator starts it: the language menu of the first run, the main
 * menu and its options.
 */
public class MenusTest
{
	// Colour of menu.aej's highlight (tools/genres.py)
	static final int HIGHLIGHT = 0xFF4477BB;

	@Test
	public void firstRunAsksForTheLanguageAndKeepsTheChoice() throws Exception
	{
		Emulator first = Emulator.start();
		first.awaitState(MainCanvas.APP_STATE_LANGUAGE);
		int[] screen = first.screen();
		// the first option is highlighted
		assertEquals(HIGHLIGHT, screen[180 * 360 + 70]);

		first.action(Canvas.DOWN);
		first.action(Canvas.FIRE);
		first.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		assertEquals(Mid.PW_LANG_FR, first.get("Mid", "langId"));
		assertEquals("NOUVELLE PARTIE", ((String[]) first.canvasField("texts"))[MainCanvas.OPTION_PLAY]);
		first.exit();
		// Mid.exit ran: destroyApp dropped the canvas
		assertNull(first.get("Mid", "canvas"));
		assertNull(first.get("Mid", "midlet"));

		Emulator second = Emulator.restart(first);
		second.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		assertEquals(Mid.PW_LANG_FR, second.get("Mid", "langId"));
		second.exit();
	}

	@Test
	public void moreGamesOpensTheJadUrlAndOnlyWhenTheJadHasOne() throws Exception
	{
		Emulator e = Emulator.inMainMenu();
		assertArrayEquals(new short[] { MainCanvas.OPTION_PLAY, MainCanvas.OPTION_CONTINUE, MainCanvas.OPTION_MORE_GAMES, MainCanvas.OPTION_EXIT },
				((short[][]) e.get("MainCanvas", "MENUS_OPTIONS"))[0]);
		e.action(Canvas.UP);
		e.action(Canvas.UP);
		e.action(Canvas.FIRE);
		assertEquals("[http://localhost/]", e.platformRequests.toString());
		e.exit();

		Emulator plain = Emulator.startWithJad("MIDlet-Name: playw", "MIDlet-Version: 1.0.0", "MIDlet-Vendor: z.playw",
				"MIDlet-1: playw, , z.playw.DragonGuardian.Mid", "GMG-Mode: on");
		plain.awaitState(MainCanvas.APP_STATE_LANGUAGE);
		assertArrayEquals(new short[] { MainCanvas.OPTION_PLAY, MainCanvas.OPTION_CONTINUE, MainCanvas.OPTION_EXIT },
				((short[][]) plain.get("MainCanvas", "MENUS_OPTIONS"))[0]);
		plain.key(MainCanvas.SOFT_KEY_LEFT);
		plain.exit();
	}

	@Test
	public void theJadsIdPicksTheLanguageAndItsFlagsAreRead() throws Exception
	{
		// the calling code 33: French, with no language menu; the first of four flags turns rankings off
		Emulator fr = Emulator.startWithJad("MIDlet-Name: playw", "MIDlet-Version: 1.0.0", "MIDlet-Vendor: z.playw",
				"MIDlet-1: playw, , z.playw.DragonGuardian.Mid", "zedid: 33612345678", "pg_url: localhost", "sflags: 0000");
		fr.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		assertEquals(Mid.PW_LANG_FR, fr.get("Mid", "langId"));
		assertEquals(false, fr.get("Mid", "sRankings"));
		fr.exit();

		// the calling code 1 alone, and one flag
		Emulator us = Emulator.startWithJad("MIDlet-Name: playw", "MIDlet-Version: 1.0.0", "MIDlet-Vendor: z.playw",
				"MIDlet-1: playw, , z.playw.DragonGuardian.Mid", "zedid: 1", "sflags: 1");
		us.awaitState(MainCanvas.APP_STATE_MAIN_MENU);
		assertEquals(Mid.PW_LANG_EN, us.get("Mid", "langId"));
		us.exit();
	}
}
