package game;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * How the menu list moves: the cursor stays inside the list, the rows shown follow it, and a
 * held key repeats until released.
 */
public class ScrollMenuTest {
	private final ScrollMenu menu = new ScrollMenu();

	private void rows(int count) {
		int[] heights = new int[count];
		java.util.Arrays.fill(heights, 20);
		// 100 pixels high: 5 rows fit, and maxRows allows 4
		menu.setup(0, new int[]{0, 20, 360, 100}, heights, 4, true, 1);
	}

	@Test
	public void theCursorStopsAtBothEndsAndTheShownRowsFollowIt() {
		rows(6);
		assertEquals(0, menu.firstVisible);
		assertEquals(3, menu.lastVisible);
		assertEquals(20 + (100 - 80) / 2, menu.getTop());
		menu.onKey('\u0005', 0);
		assertEquals(0, menu.cursor);
		for (int i = 0; i < 4; i++) {
			menu.onKey('8', 0);
		}
		assertEquals(4, menu.cursor);
		assertEquals(1, menu.scrollOffset);
		assertEquals(4, menu.lastVisible);
		menu.onKey('\u0006', 0);
		menu.onKey('\u0006', 0);
		assertEquals(5, menu.cursor);
		assertEquals(2, menu.firstVisible);
		menu.onKey('2', 0);
		menu.onKey('2', 0);
		menu.onKey('2', 0);
		menu.onKey('2', 0);
		assertEquals(1, menu.cursor);
		assertEquals(1, menu.firstVisible);
	}

	@Test
	public void aHeldKeyRepeatsAfter400msEvery100msUntilCleared() {
		rows(8);
		menu.onKey('\u0006', 1000);
		menu.update(1300);
		assertEquals(1, menu.cursor);
		menu.update(1400);
		assertEquals(2, menu.cursor);
		menu.update(1450);
		assertEquals(2, menu.cursor);
		menu.update(1500);
		assertEquals(3, menu.cursor);
		menu.clear();
		menu.update(2000);
		assertEquals(3, menu.cursor);
	}

	@Test
	public void aListRestoredFromTheHistoryKeepsItsCursorAndScroll() {
		menu.setup(0, new int[]{0, 20, 360, 60}, 6, 20, 8, true, 1, 4, 2);
		assertEquals(4, menu.cursor);
		assertEquals(2, menu.firstVisible);
		assertEquals(4, menu.lastVisible);
		assertEquals(6, ScrollMenu.rowHeights.length);
		assertEquals(20, ScrollMenu.heightOf(5));
		menu.setup(0, new int[]{0, 20, 360, 60}, 2, 20, 8, true, 1, 4, 2);
		assertEquals(0, menu.cursor);
		assertEquals(0, menu.firstVisible);
	}
}
