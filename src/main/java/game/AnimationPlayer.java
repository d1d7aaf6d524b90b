/*
 * Plays animations from one sprite sheet with its own clock. The first render after construction
 * or reset fixes startTime, and later calls pass the elapsed time to the sheet and keep the
 * returned frame so isFinished can check for -1.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
    public SpriteSheet sheet;
    public long startTime;
    public int frame;
    public boolean looping;

    public AnimationPlayer(SpriteSheet sheet) {
        this.sheet = sheet;
        startTime = -1L;
        looping = true;
    }

    // 首次调用时记录起始时间
    public final int render(Graphics g, int animIndex, long currentTime, int x, int y, int transform,
            boolean loop) {
        if (-1L == startTime) {
            startTime = currentTime;
        }
        frame = sheet.draw(g, animIndex, currentTime - startTime, x, y, transform, loop);
        return frame;
    }

    public final int renderLooping(Graphics g, int animIndex, long currentTime, int x, int y, int transform) {
        return render(g, animIndex, currentTime, x, y, transform, looping);
    }

    public final void reset() {
        startTime = -1L;
        frame = 0;
    }

    /**
     * Assumes a render has happened since reset; with startTime still -1, the elapsed time is
     * currentTime + 1.
     */
    public final int getFrameWidth(int animIndex, long currentTime, boolean loop) {
        return sheet.frameWidth(sheet.frameAt(animIndex, currentTime - startTime, loop));
    }

    public final int getFrameHeight(int animIndex, long currentTime, boolean loop) {
        return sheet.frameHeight(sheet.frameAt(animIndex, currentTime - startTime, loop));
    }

    public final short[] getFrameBounds(long currentTime, int animIndex, boolean loop) {
        return sheet.frameRects[sheet.frameAt(animIndex, currentTime - startTime, loop)];
    }

    /**
     * True once the last render returned -1; reset sets frame back to 0, so this reads false
     * again.
     */
    public final boolean isFinished() {
        if (-1 == frame) {
            return true;
        }
        return false;
    }
}
