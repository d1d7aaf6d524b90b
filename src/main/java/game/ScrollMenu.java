package game;

/**
 * A vertical list of rows with a cursor. It shows as many rows as fit its area (at most
 * maxRows), centred in it, and scrolls to keep the cursor in sight. A held up or down key keeps
 * moving the cursor until the key is released.
 */
public final class ScrollMenu {
	// The list set up last
	public static int[] rowHeights = new int[0];
	public static int listX, listTop, listWidth;

	public int rowType;	// 0 text rows, 3 score rows
	public int cursor;
	public int scrollOffset;
	public int firstVisible, lastVisible = -1;
	public boolean focused;
	public int anchor = -1;	// the row a drag started on
	public int mode;
	private int[] layout;
	private int maxRows;
	private int step;
	private int heldDirection;
	private long heldSince = -1L;
	private long lastMove;

	public static int heightOf(int row) {
		return row < rowHeights.length ? rowHeights[row] : rowHeights.length > 0 ? rowHeights[0] : 0;
	}

	/**
	 * A new list with its cursor on the first row.
	 *
	 * @param layout  {x, y, width, height} of its area
	 * @param heights the height of each row
	 * @param maxRows the most rows shown at once
	 * @param focused whether the cursor row is highlighted
	 * @param step    rows moved by a key
	 */
	public final void setup(int rowType, int[] layout, int[] heights, int maxRows, boolean focused, int step) {
		this.rowType = rowType;
		this.layout = layout;
		this.maxRows = maxRows;
		this.focused = focused;
		this.step = step;
		rowHeights = heights;
		listX = layout[0];
		// GameCanvas.drawMenuList clips the rows from 23 px below listTop, so from the area's top
		listTop = layout[1] - 23;
		listWidth = layout[2];
		cursor = 0;
		scrollOffset = 0;
		anchor = -1;
		clear();
		fit();
	}

	/**
	 * A list of rows of one height with the cursor and scroll it had before.
	 */
	public final void setup(int rowType, int[] layout, int rowCount, int rowHeight, int maxRows, boolean focused, int step, int cursor, int scrollOffset) {
		int[] heights = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			heights[i] = rowHeight;
		}
		setup(rowType, layout, heights, maxRows, focused, step);
		this.cursor = cursor < rowCount ? cursor : 0;
		this.scrollOffset = scrollOffset;
		fit();
	}

	private int visibleRows() {
		int rows = 0;
		int height = 0;
		while (rows < rowHeights.length && rows < maxRows && height + heightOf(rows) <= layout[3]) {
			height += heightOf(rows);
			rows++;
		}
		return rows > 0 ? rows : rowHeights.length > 0 ? 1 : 0;
	}

	// Scrolls so that the cursor row is shown
	private void fit() {
		int rows = visibleRows();
		if (cursor < scrollOffset) {
			scrollOffset = cursor;
		} else if (cursor >= scrollOffset + rows) {
			scrollOffset = cursor - rows + 1;
		}
		if (scrollOffset > rowHeights.length - rows) {
			scrollOffset = rowHeights.length - rows;
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		firstVisible = scrollOffset;
		lastVisible = scrollOffset + rows - 1;
	}

	/**
	 * The y of the first row shown.
	 */
	public final int getTop() {
		int height = 0;
		for (int i = firstVisible; i <= lastVisible; i++) {
			height += heightOf(i);
		}
		return layout[1] + (layout[3] - height) / 2;
	}

	private void move(int direction) {
		cursor += direction * step;
		if (cursor < 0) {
			cursor = 0;
		}
		if (cursor > rowHeights.length - 1) {
			cursor = rowHeights.length - 1;
		}
		fit();
	}

	/**
	 * Up ('2') and down ('8') move the cursor and keep moving it while held.
	 */
	public final void onKey(char key, long time) {
		switch (key) {
			case '\u0005':
			case '2':
				heldDirection = -1;
				break;
			case '\u0006':
			case '8':
				heldDirection = 1;
				break;
			default:
				return;
		}
		move(heldDirection);
		heldSince = time;
		lastMove = time;
	}

	/**
	 * Stops the held key.
	 */
	public final void clear() {
		heldDirection = 0;
		heldSince = -1L;
	}

	/**
	 * Repeats a held key every 100 ms once it has been held for 400 ms.
	 */
	public final void update(long time) {
		if (heldDirection != 0 && time - heldSince >= 400L && time - lastMove >= 100L) {
			move(heldDirection);
			lastMove = time;
		}
	}

	/**
	 * Drags the list to the row; -1 ends the drag.
	 */
	public final void scrollTo(long time, int row) {
		if (row == -1) {
			anchor = -1;
			return;
		}
		if (anchor == -1) {
			anchor = cursor;
		}
		cursor = row;
		move(0);
	}
}
