/*
 * Moves a projectile horizontally from a launch point at a fixed speed, leftward unless reversed,
 * and reports it gone once it leaves the view or passes its range limit. launch must be called
 * first, since update, isOffscreen and draw act only in the active state. In the main mode, update
 * also nudges the shot vertically toward the cannon.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MovingActor
{
    private int state; // 0=idle, 1=active
    private int startX, startY, endX;
    public int x, y;
    private int range, speed;
    public boolean reversed;
    public int mode;
    private AnimationPlayer anim;
    public boolean active;

    public MovingActor(int rangeIn, int speedIn, int modeIn, SpriteSheet sheet)
    {
        init(rangeIn, speedIn, modeIn, sheet);
    }

    public final void init(int range, int speed, int mode, SpriteSheet sheet)
    {
        state = 0;
        startX = startY = endX = 0;
        x = y = 0;
        this.range = range;
        this.speed = speed;
        reversed = false;
        this.mode = mode;
        anim = new AnimationPlayer(sheet);
        active = false;
    }

    public final void launch(int px, int py, boolean reversed)
    {
        state = 1;
        startX = px;
        startY = py;
        this.reversed = reversed;
        // The limit lies range pixels ahead in the direction of travel; a launch at x 500 with
        // range 200 puts it at 300 going left, or 700 when reversed.
        endX = false == this.reversed ? startX - range : startX + range;
        x = startX;
        y = startY;
        anim.reset();
    }

    public final void update()
    {
        switch (state)
        {
            case 1:
                x = false == reversed ? x - speed : x + speed;
                if (LevelScene.isMainMode && GameCanvas.session.cannon != null)
                {
                    // Steer vertically towards the cannon
                    if (Math.abs(GameCanvas.session.cannon.y + 17 - y) > 5 && GameCanvas.session.hero.state != 20)
                    {
                        // Moves 8 pixels a step toward a point 17 below the cannon's y, only when
                        // more than 5 pixels away, and not while the hero's state is 20.
                        y += GameCanvas.session.cannon.y + 17 > y ? 8 : -8;
                    }
                }
                break;
        }
    }

    public final boolean isOffscreen(int leftBound, int screenWidth)
    {
        if (1 == state)
        {
            if (x < leftBound || x > leftBound + screenWidth)
            {
                return true;
            }
            if (false == reversed && x < endX)
            {
                return true;
            }
            if (true == reversed && x > endX)
            {
                return true;
            }
        }
        return false;
    }

    public final void draw(Graphics g, long time, int cameraX, int cameraY)
    {
        if (1 == state)
        {
            g.setClip(0, 0, 360, 320);
            int animIndex = 0;
            if (LevelScene.isMainMode)
            {
                animIndex = 30;
            }
            else
            {
                animIndex = 13;
            }
            // Facing is passed as transform 2 when moving left and 0 when reversed, the same
            // values getDirection returns.
            if (false == reversed)
            {
                anim.render(g, animIndex, time, x - cameraX, y - cameraY, 2, true);
            }
            else
            {
                anim.render(g, animIndex, time, x - cameraX, y - cameraY, 0, true);
            }
        }
    }

    public final short[] getPoints(long l)
    {
        return anim.getFrameBounds(l, 13, true);
    }

    public final int getDirection()
    {
        return false == reversed ? 2 : 0;
    }
}
