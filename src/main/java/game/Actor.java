package game;

import javax.microedition.lcdui.Graphics;

/**
 * A thing of the level: state, motion, the frame rectangle of its animation, drawing, and the
 * numbers that pop up above it. y is its foot; the animation clock is time - stateStart.
 */
public class Actor {
	/**
	 * x and y are in map pixels; the camera offset is subtracted only when drawing.
	 */
	public int x, y;
	public int state;
	public int savedState;
	public long stateStart;
	public int animId;
	public int animFrame;	// the last frame drawn, -1 once an animation that does not loop is over
	public boolean looping;
	public int frameOffset;	// draw transform: 0, or 2 mirrored
	public int facing;		// 0 up, 1 down, 2 left, 3 right, 4 none
	public int speedX, speedY;
	public int accelX, accelY;
	public int life;
	public int maxLife;
	public int type;
	public boolean active;
	public boolean ready;
	public long lastActionTime;
	public short[] params;
	public SpriteSheet sheet;
	public short[] bounds;	// frame rectangle {dx, dy, w, h} of the last frame drawn

	// Effect slots
	public AnimationPlayer[] slotAnims = new AnimationPlayer[5];
	public int[][] slotPositions = new int[5][2];
	public int[] slotTimers = new int[5];
	public boolean[] slotReady = new boolean[5];

	// Pop-ups: value, x, y, start time and label of each
	private int[] popupValues = new int[4];
	private int[] popupX = new int[4];
	private int[] popupY = new int[4];
	private long[] popupStart = new long[4];
	private String[] popupLabels = new String[4];
	private int popupCount;

	/**
	 * Facing 4 means no direction until the actor is first turned.
	 */
	public Actor() {
		facing = 4;
		initSlots();
	}

	// State

	public final void saveState() {
		savedState = state;
	}

	public final void setState(int state, int animId, int animFrame, boolean loop, long time, int speedX, int speedY, int accelX, int accelY) {
		// The old state is saved before it is overwritten, so savedState always holds the state
		// this call replaced.
		saveState();
		this.state = state;
		this.animId = animId;
		this.animFrame = animFrame;
		looping = loop;
		stateStart = time;
		setSpeedX(speedX);
		setSpeedY(speedY);
		setAccelX(accelX);
		setAccelY(accelY);
	}

	public final void startAnim(int animId, boolean loop, long time) {
		this.animId = animId;
		looping = loop;
		stateStart = time;
		animFrame = 0;
	}

	public final void initSlots() {
		for (int i = 0; i < slotAnims.length; i++) {
			slotPositions[i][0] = -1;
			slotPositions[i][1] = -1;
			slotTimers[i] = 0;
			slotReady[i] = true;
		}
	}

	// Motion

	public final void setSpeedX(int speed) {
		speedX = speed;
	}

	public final void setSpeedY(int speed) {
		speedY = speed;
	}

	public final void setAccelX(int accel) {
		accelX = accel;
	}

	public final void setAccelY(int accel) {
		accelY = accel;
	}

	public final void clearMotion() {
		speedX = speedY = accelX = accelY = 0;
	}

	/**
	 * One step of motion: the speed grows by the acceleration and moves the actor, each axis on
	 * its own, except off the floor of the map (cells of type 0) once it stands on it. Returns
	 * false when it did not move.
	 */
	public final boolean move() {
		speedX += accelX;
		speedY += accelY;
		int oldX = x, oldY = y;
		// x moves first, and the y test then starts from the new x. A diagonal step blocked on one
		// axis still slides along the other.
		if (!leavesFloor(x + speedX, y)) {
			x += speedX;
		}
		if (!leavesFloor(x, y + speedY)) {
			y += speedY;
		}
		return x != oldX || y != oldY;
	}

	private boolean leavesFloor(int toX, int toY) {
		// Only an actor that already stands on a floor cell inside the map is held to the floor.
		// One off the map or off the floor moves freely, so it can walk onto the floor.
		if (TileMap.cellTypes == null || x < 0 || y < 0 || x >= TileMap.mapWidth * TileMap.tileWidth || TileMap.getCell(x, y) == 0) {
			return false;
		}
		return toX < 0 || toY < 0 || toX >= TileMap.mapWidth * TileMap.tileWidth || TileMap.getCell(toX, toY) == 0;
	}

	/**
	 * Keeps the rectangle of the frame drawn last.
	 */
	public final void refreshBounds() {
		// A frame of -1 (an animation that does not loop is over) or an out-of-range frame keeps
		// the previous bounds.
		if (sheet != null && animFrame >= 0 && animFrame < sheet.frameRects.length) {
			bounds = mirrored(sheet.frameRects[animFrame]);
		}
	}

	// Geometry, at the game time t

	private short[] mirrored(short[] r) {
		if (frameOffset != 2) {
			return r;
		}
		// Mirroring reflects the rectangle about x. For example, {5, -40, 20, 40} becomes {-25,
		// -40, 20, 40}.
		return new short[]{(short) (-r[0] - r[2]), r[1], r[2], r[3]};
	}

	/**
	 * The rectangle {dx, dy, w, h} of the current frame, relative to (x, y).
	 */
	public final short[] overlapRect(long t) {
		return mirrored(sheet.frameRects[sheet.frameAt(animId, t - stateStart, looping)]);
	}

	public final int width(long t) {
		return overlapRect(t)[2];
	}

	public final int height(long t) {
		return overlapRect(t)[3];
	}

	public final int anchorX(long t) {
		return x + overlapRect(t)[0];
	}

	public final int anchorY(long t) {
		return y + overlapRect(t)[1];
	}

	/**
	 * True while the other actor (the hero) is within a screen of this one, which is where it acts.
	 */
	public final boolean isNear(Actor other, long t) {
		return Math.abs(other.x - x) < LevelScene.viewWidth && Math.abs(other.y - y) < LevelScene.viewHeight;
	}

	// Drawing

	public void render(Graphics g, long t, int cameraX, int cameraY, int viewWidth, int viewHeight) {
		// The frame returned is kept in animFrame, and callers test it for -1 to see that an
		// animation has ended.
		animFrame = sheet.draw(g, animId, t - stateStart, x - cameraX, y - cameraY, frameOffset, looping);
	}

	/**
	 * Shows a value (or the label, when given) at (x, y) for a second.
	 */
	public final void spawnPopup(int value, int x, int y, long t, String label) {
		// When all four slots are taken, the oldest pop-up is dropped to make room.
		if (popupCount == popupValues.length) {
			removePopup(0);
		}
		popupValues[popupCount] = value;
		popupX[popupCount] = x;
		popupY[popupCount] = y;
		popupStart[popupCount] = t;
		popupLabels[popupCount] = label;
		popupCount++;
	}

	private void removePopup(int i) {
		// The later entries shift down, so the list stays oldest first.
		popupCount--;
		for (; i < popupCount; i++) {
			popupValues[i] = popupValues[i + 1];
			popupX[i] = popupX[i + 1];
			popupY[i] = popupY[i + 1];
			popupStart[i] = popupStart[i + 1];
			popupLabels[i] = popupLabels[i + 1];
		}
	}

	/**
	 * Draws the pop-ups; each rises for riseTime ms and then holds until its second is over.
	 */
	public final void renderOverlay(Graphics g, long t, int cameraX, int cameraY, long riseTime) {
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		for (int i = 0; i < popupCount; i++) {
			long age = t - popupStart[i];
			if (age > 1000L || age < 0) {
				// i is stepped back so the entry shifted into slot i is not skipped.
				removePopup(i--);
				continue;
			}
			// The age is capped at riseTime and scaled to at most 20 px, so riseTime must be above
			// 0. With riseTime 200 and age 100, the pop-up has risen 10 px.
			int rise = (int) ((age < riseTime ? age : riseTime) * 20 / riseTime);
			String text = popupLabels[i] != null ? popupLabels[i] : String.valueOf(popupValues[i]);
			GameCanvas.font.drawLine(g, text, popupX[i] - cameraX, popupY[i] - cameraY - rise, 0x20 | 1);
		}
	}
}
