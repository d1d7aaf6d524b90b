/*
 * Drives the game's menus end to end through the Midlet helper, which starts the MIDlet under
 * MicroEmulator, sends keys and taps, and reads game fields by name. Each test starts from cleared
 * records and then starts the MIDlet, sometimes with JAD attribute lines. It walks through the
 * menus with toMainMenu, choose and key, and waits with awaitMenu or awaitPage before it asserts
 * on menu ids, page text, sound and language fields or the URLs recorded in Midlet.urls.
 * Attributes such as GMG-Mode, GMG-Place or Upsell-Mode change which items and pages appear, and
 * the stop method ends any MIDlet a test started.
 */
package game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the game's menus, each through the MIDlet as MicroEmulator starts it.
 */
public class GameMenusTest {
	private Midlet m;

	@Before
	public void fresh() {
		// Each test starts with empty record stores, so the first run asks for language and sound
		// and no language stored by an earlier test carries over.
		Midlet.clearRecords();
	}

	@After
	public void stop() throws Exception {
		// A test that fails before Midlet.start leaves the field null, so there is nothing to
		// stop.
		if (m != null) {
			m.stop();
		}
	}

	/**
	 * Reads the int cursor of the canvas's scrollMenu object by reflection; getDeclaredField looks
	 * only at the menu's own class, not its superclasses.
	 */
	private int cursor() throws Exception {
		Object menu = m.canvas("scrollMenu");
		return menu.getClass().getDeclaredField("cursor").getInt(menu);
	}

	/**
	 * The ids of the current menu's items in order; tests compare them as Arrays.toString text, so
	 * a default start gives [1, 2, 15, 5, 16, 17].
	 */
	private short[] items() throws Exception {
		return (short[]) m.get("GameCanvas.currentMenuIds");
	}

	@Test
	public void firstRunShowsTheLogoThenAsksLanguageSoundAndWaitsOnTheTitle() throws Exception {
		m = Midlet.start();
		// The logo counts as shown when menuPhase is 1 and the logo image is loaded; tests that
		// call skipLogo do not check this.
		m.await("the logo", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return m.num("GameCanvas.menuPhase") == 1 && m.get("GameCanvas.zedImage") != null;
			}
		});
		// A first start asks in menu 3 and then menu 4; FIRE takes the highlighted item in each,
		// which in menu 4 leaves soundOn true.
		m.awaitMenu(3);
		m.key(Midlet.FIRE);
		m.awaitMenu(4);
		m.key(Midlet.FIRE);
		m.awaitMenu(11);
		assertEquals(true, m.get("z.playw.template.Mid.soundOn"));
		byte[][] sounds = (byte[][]) m.get("SoundPlayer.sounds");
		// The sound table is indexed by bgMusicId, so a null slot there means the title music has
		// nothing to play.
		assertNotNull("bg.mid is loaded to be played", sounds[m.num("GameCanvas.bgMusicId")]);
		assertEquals("Press any key", m.string(101));
		// Any tap leaves the title for the main menu (0); (10, 10) is just a point on the screen.
		m.tap(10, 10);
		m.awaitMenu(0);
		assertEquals("[1, 2, 15, 5, 16, 17]", Arrays.toString(items()));
	}

	@Test
	public void soundNoKeepsTheMusicOff() throws Exception {
		m = Midlet.start();
		m.skipLogo();
		m.awaitMenu(3);
		m.key(Midlet.FIRE);
		m.awaitMenu(4);
		// Item 1 instead of the highlighted item 0 of menu 4 leaves sound off.
		m.choose(1);
		m.awaitMenu(11);
		assertEquals(false, m.get("z.playw.template.Mid.soundOn"));
	}

	@Test
	public void optionsSwitchTheSoundAndTheLanguageWhichIsKeptForTheNextStart() throws Exception {
		m = Midlet.start();
		m.toMainMenu();
		// Main item 1 opens menu 2; its item 0 leads to menu 4 and its item 1 to menu 3, and each
		// choice returns to menu 2.
		m.choose(1);
		m.awaitMenu(2);
		m.choose(0);
		m.awaitMenu(4);
		m.choose(1);
		m.awaitMenu(2);
		assertEquals(false, m.get("z.playw.template.Mid.soundOn"));
		m.choose(1);
		m.awaitMenu(3);
		m.choose(2);
		m.awaitMenu(2);
		// Choosing item 2 of menu 3 sets languageIndex to 2 and the label string 3 is German at
		// once, without a restart.
		assertEquals("Sprache", m.string(3));
		assertEquals(2, m.num("z.playw.template.Mid.languageIndex"));
		m.stop();

		// The second start keeps the records, skips the language menu and opens menu 4 already in
		// German, so the choice was stored.
		m = Midlet.start();
		m.skipLogo();
		m.awaitMenu(4);
		assertEquals(2, m.num("z.playw.template.Mid.languageIndex"));
		assertEquals("Spielen", m.string(1));
	}

	@Test
	public void helpHasTwoPages() throws Exception {
		m = Midlet.start();
		m.toMainMenu();
		// Main item 3 opens menu 5; FIRE on its first entry and choose(1) open its two pages, and
		// each RSK backs out one level.
		m.choose(3);
		m.awaitMenu(5);
		m.key(Midlet.FIRE);
		m.awaitPage();
		assertEquals(m.string(143), m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(5);
		m.choose(1);
		m.awaitPage();
		assertEquals("Help text 2:\nmore about the game.", m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(5);
		m.key(Midlet.RSK);
		m.awaitMenu(0);
	}

	@Test
	public void aboutShowsTheTitleTheJadVersionAndTheCredits() throws Exception {
		// The version comes from the MIDlet-Version attribute: the page joins title string 0, "
		// V.", 2.3.4 and the string 148.
		m = Midlet.start("MIDlet-Version: 2.3.4");
		m.toMainMenu();
		m.choose(4);
		m.awaitPage();
		assertEquals(m.string(0) + " V.2.3.4" + m.string(148), m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(0);
	}

	@Test
	public void exitAsksAndEndsTheMidlet() throws Exception {
		m = Midlet.start();
		m.toMainMenu();
		// Main item 5 asks first: RSK returns to the main menu with the MIDlet still running, and
		// LSK confirms and ends it.
		m.choose(5);
		m.awaitPage();
		assertEquals(m.string(36), m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(0);
		assertFalse(m.ended());
		m.choose(5);
		m.awaitPage();
		m.key(Midlet.LSK);
		m.awaitEnd();
	}

	@Test
	public void moreGamesAsksThenOpensTheUrlAndEnds() throws Exception {
		// With GMG-URL set, main item 2 shows string 177; LSK opens that URL, which Midlet.urls
		// records, and ends the MIDlet.
		m = Midlet.start("GMG-URL: http://localhost/more");
		m.toMainMenu();
		m.choose(2);
		m.awaitPage();
		assertEquals(m.string(177), m.page());
		m.key(Midlet.LSK);
		m.awaitEnd();
		assertEquals("[http://localhost/more]", Midlet.urls.toString());
	}

	@Test
	public void moreGamesWithoutOpeningShowsTheUrl() throws Exception {
		// GMG-Open off shows the URL on the page instead of opening it; RSK returns to the main
		// menu with nothing recorded.
		m = Midlet.start("GMG-Open: off", "GMG-URL: http://localhost/more");
		m.toMainMenu();
		m.choose(2);
		m.awaitPage();
		assertEquals("More games at http://localhost/more", m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(0);
		assertTrue(Midlet.urls.isEmpty());
	}

	@Test
	public void promoPagesTurnWithLeftAndRightAndOpenTheirOwnUrl() throws Exception {
		// With GMG-Source 2 and two promos, main item 2 shows promo pages: RIGHT goes from promo 1
		// to promo 2 and then to string 177, LEFT goes back, and LSK opens the URL of the page
		// shown, here promo 2's own.
		m = Midlet.start("GMG-Source: 2", "GMG-Promo-Count: 2", "GMG-Promo-1-Text: First game", "GMG-Promo-1-Title: One",
				"GMG-Promo-2-Text: Second game", "GMG-Promo-2-Title: Two", "GMG-Promo-2-URL: http://localhost/2");
		m.toMainMenu();
		m.choose(2);
		m.awaitPage();
		assertEquals("First game", m.page());
		m.key(Midlet.RIGHT);
		m.key(Midlet.RIGHT);
		m.awaitPage(m.string(177));
		m.key(Midlet.LEFT);
		m.awaitPage("Second game");
		m.key(Midlet.LSK);
		m.awaitEnd();
		assertEquals("[http://localhost/2]", Midlet.urls.toString());
	}

	/** A promo page scrolled down and turned opens the next page at its top. */
	@Test
	public void theNextPromoPageOpensAtItsTop() throws Exception {
		// a JAD line holds at most 512 bytes; a line starting with a space goes on with the value
		String half = new String(new char[40]).replace("\0", "more games ");
		// Each half is "more games " forty times, 440 characters. The value is split over two
		// lines, and the continuation line's leading space is dropped, giving half + half. The
		// page shows that without its trailing space, and page 2, ending in "end", reads text + "
		// end".
		String text = (half + half).trim();
		m = Midlet.start("GMG-Source: 2", "GMG-Promo-Count: 2", "GMG-Promo-1-Text: " + half + "\n " + half, "GMG-Promo-1-Title: One",
				"GMG-Promo-2-Text: " + half + "\n " + half + "end", "GMG-Promo-2-Title: Two");
		m.toMainMenu();
		m.choose(2);
		m.awaitPage(text);
		// DOWN is held, not tapped, until the page has scrolled more than 20 and only then
		// released, so the page turns while scrolled off its top.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Midlet.DOWN);
		m.await("a scroll", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return scrollOffset() > 20;
			}
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Midlet.DOWN);
		m.key(Midlet.RIGHT);
		m.awaitPage(text + " end");
		assertEquals(0, scrollOffset());
	}

	/**
	 * Reads the public scrollOffset field of the canvas's subScreen page.
	 */
	private int scrollOffset() throws Exception {
		Object page = m.canvas("subScreen");
		return page.getClass().getField("scrollOffset").getInt(page);
	}

	@Test
	public void moreGamesOffLeavesItOutOfTheMainMenu() throws Exception {
		// GMG-Mode off leaves item 15 out, so exit (17) moves from index 5 to 4.
		m = Midlet.start("GMG-Mode: off");
		m.toMainMenu();
		assertEquals("[1, 2, 5, 16, 17]", Arrays.toString(items()));
	}

	@Test
	public void promptAfterTheSoundQuestion() throws Exception {
		// GMG-Place 0 puts the string 177 prompt right after menu 4; RSK declines it, the title
		// (11) follows, and no URL is opened.
		m = Midlet.start("GMG-Place: 0");
		m.skipLogo();
		m.awaitMenu(3);
		m.key(Midlet.FIRE);
		m.awaitMenu(4);
		m.key(Midlet.FIRE);
		m.awaitPage();
		assertEquals(m.string(177), m.page());
		m.key(Midlet.RSK);
		m.awaitMenu(11);
		assertTrue(Midlet.urls.isEmpty());
	}

	@Test
	public void upsellBeforeTheExitOpensTheBuyUrlAndEnds() throws Exception {
		// Upsell on with GMG-Source 0 also leaves 15 out. Exit at index 4 first shows string 178,
		// whose LSK opens Upsell-URL and ends the MIDlet.
		m = Midlet.start("GMG-Place: 2", "Upsell-Mode: on", "Upsell-URL: http://localhost/buy", "GMG-Source: 0");
		m.toMainMenu();
		assertEquals("[1, 2, 5, 16, 17]", Arrays.toString(items()));
		m.choose(4);
		m.awaitPage();
		assertEquals(m.string(178), m.page());
		m.key(Midlet.LSK);
		m.awaitEnd();
		assertEquals("[http://localhost/buy]", Midlet.urls.toString());
	}

	@Test
	public void touchUsesTheSoftKeysAndTheArrows() throws Exception {
		m = Midlet.start();
		m.toMainMenu();
		// Each region takes 11 ints, with x, y, width and height at offsets 0 to 3. The loop taps
		// the centre of every region whose fifth int is 10, taking screenOffsetY off y; a region
		// at x 100 and width 40 is tapped at x 120.
		int[] cells = (int[]) m.get("GameCanvas.touchRegions");
		int offset = m.num("GameCanvas.screenOffsetY");
		for (int i = 0; i < cells.length; i += 11) {
			if (cells[i + 4] == 10) {
				m.tap(cells[i] + cells[i + 2] / 2, cells[i + 1] - offset + cells[i + 3] / 2);
			}
		}
		m.await("the cursor on the second row", new Midlet.Condition() {
			public boolean holds() throws Exception {
				return cursor() == 1;
			}
		});
		// Taps near the bottom left and bottom right: the left opens the highlighted options item
		// (menu 2), the right goes back to the main menu.
		m.tap(45, 310);
		m.awaitMenu(2);
		m.tap(315, 310);
		m.awaitMenu(0);
	}
}
