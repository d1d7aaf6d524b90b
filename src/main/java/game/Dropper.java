/*
 * Runs a boss that attacks from the left edge in a loop. It idles 3 s, then moves vertically to a
 * point near the target's y and either attacks and exits or rises away leftward, then hovers
 * across to the right and retreats off the left edge before idling again. A hit plays the hurt
 * animation and then resumes aiming from the saved state. Each enter method saves the current
 * state, sets the animation, resets motion and slots, and restarts the state clock.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Dropper extends Actor {
    /**
     * Start of the current wait: idle ends after 3000 ms from this time.
     */
    private long phaseStart;
    /**
     * Amount of the last hit, shown in the hurt popup.
     */
    private int damage;
    /**
     * Vertical point the aim move stops at, within 10 px of the target's y.
     */
    private int targetY;

    /**
     * Starts off screen left at x -40, y 192, in idle.
     */
    public Dropper(SpriteSheet sheet, long currentTime) {
        this.sheet = sheet;
        x = -40;
        y = 192;
        enterIdle(currentTime);
        type = -100;
        // Life comes from dropperStats[0]; each hit removes dropperStats[1].
        life = GameConfig.dropperStats[0];
    }

    private void enterIdle(long currentTime) {
        saveState();
        state = 0; // 空闲
        animId = 1;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        setSpeedX(0);
        setSpeedY(0);
        setAccelX(0);
        setAccelY(0);
        initSlots();
        phaseStart = currentTime;
    }

    /**
     * Life may drop to zero or below; isDead reports that. The popup is placed 20 px left of the
     * horizontal centre, above the top of the sprite.
     */
    public final void enterHurt(long currentTime) {
        saveState();
        life -= GameConfig.dropperStats[1];
        damage = GameConfig.dropperStats[1];
        state = 4; // 播放中
        animId = 2;
        animFrame = 0;
        looping = false;
        stateStart = currentTime;
        sheet.setVariant(1);
        lastActionTime = currentTime;
        spawnPopup(damage, x + width(currentTime) / 2 - 20, y - height(currentTime) / 2
                - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, currentTime, true)), currentTime,
                null);
    }

    public final boolean isDead() {
        if (life <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Hover, retreat and settle differ only in state number and the horizontal speed passed in.
     */
    private void enterHover(long currentTime, int speed) {
        saveState();
        state = 2; // 悬浮
        animId = 0;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        setSpeedX(speed);
        setSpeedY(0);
        setAccelX(0);
        setAccelY(0);
        initSlots();
    }

    private void enterRetreat(long currentTime, int speed) {
        saveState();
        state = 9;
        animId = 0;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        setSpeedX(speed);
        setSpeedY(0);
        setAccelX(0);
        setAccelY(0);
        initSlots();
    }

    private void enterSettle(long currentTime, int speed) {
        saveState();
        state = 10;
        animId = 0;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        setSpeedX(speed);
        setSpeedY(0);
        setAccelX(0);
        setAccelY(0);
        initSlots();
    }

    /**
     * Example: y 192, target y 150, random offset 5 gives targetY 155, facing 0 and speed -6.
     * Facing 4 means already aligned, so update takes the next step at once.
     */
    private void enterAim(long currentTime, Actor target) {
        saveState();
        state = 5; // 移动
        animId = 1;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        int dY = LevelScene.randomRange(-10, 10);
        targetY = target.y + dY;
        if (y < targetY) {
            facing = 1;
            setSpeedY(6);
        } else if (y > targetY) {
            facing = 0;
            setSpeedY(-6);
        } else {
            facing = 4;
            setSpeedY(0);
        }
        setSpeedX(0);
        setAccelX(0);
        setAccelY(0);
        phaseStart = currentTime;
        initSlots();
    }

    /**
     * Attack and exit stand still and play animations 2 and 3 without looping, so their ends can
     * be detected by an animFrame of -1.
     */
    private void enterAttack(long currentTime) {
        saveState();
        state = 6; // 攻击
        animId = 2;
        animFrame = 0;
        looping = false;
        stateStart = currentTime;
        setSpeedY(0);
        setSpeedX(0);
        setSpeedY(0);
        setAccelX(0);
        initSlots();
    }

    private void enterExit(long currentTime) {
        saveState();
        state = 7;
        animId = 3;
        animFrame = 0;
        looping = false;
        stateStart = currentTime;
        setSpeedY(0);
        setSpeedX(0);
        setSpeedY(0);
        setAccelX(0);
        initSlots();
    }

    /**
     * Rises by moving left at speed 3 with looping animation 1.
     */
    private void enterRise(long currentTime) {
        saveState();
        state = 8; // 返回
        animId = 1;
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
        setSpeedY(0);
        setSpeedX(-3);
        setSpeedY(0);
        setAccelX(0);
        phaseStart = currentTime;
        initSlots();
    }

    public final void update(long currentTime, Actor target) {
        // Bounds are refreshed before the state logic on every update.
        refreshBounds();
        switch (state) {
            case 0: // 空闲
                if (currentTime - phaseStart > 3000) {
                    enterAim(currentTime, target);
                }
                break;
            case 5: // 移动
                move();
                // Moving 6 px per step can pass targetY, so the move ends when y crosses it and y
                // is snapped back. Example: 192 toward 155 reaches 150 after 7 steps and is set to
                // 155.
                if (0 == facing && y < targetY || 1 == facing && y > targetY || 4 == facing) {
                    y = targetY; // 直接对齐目标
                    // A 0 from randomRange(0, 1) attacks; any other value rises.
                    if (0 == LevelScene.randomRange(0, 1)) {
                        enterAttack(currentTime);
                    } else {
                        enterRise(currentTime);
                    }
                }
                break;
            case 6: // 攻击
                if (-1 == animFrame) {
                    enterExit(currentTime);
                }
                break;
            case 7:
                if (-1 == animFrame) {
                    enterIdle(currentTime);
                }
                break;
            case 4: // 播放中
                if (-1 == animFrame) {
                    sheet.setVariant(0);
                    // Restoring savedState before enterAim keeps the state the hit interrupted in
                    // savedState (enterAim's saveState stores it there), so a hover the hit
                    // interrupted ends in the retreat or the settle instead of the aim.
                    state = savedState;
                    enterAim(currentTime, target);
                    if (2 == savedState) {
                        if (x > -40) {
                            enterRetreat(currentTime, -16);
                        } else {
                            enterSettle(currentTime, 16);
                        }
                    }
                }
                break;
            case 8: // 返回
                move();
                // The rise ends once the sprite's centre is left of 0, then the hover moves right
                // at 16.
                if (x + width(currentTime) / 2 < 0) {
                    enterHover(currentTime, 16);
                }
                break;
            case 2: // 悬浮
                move();
                // The hover runs right until x passes 216, then the retreat at -16 goes to x < -40
                // and idle starts again.
                if (x > 216) {
                    enterRetreat(currentTime, -16);
                }
                break;
            case 9:
                move();
                if (x < -40) {
                    enterIdle(currentTime);
                }
                break;
            case 10:
                move();
                // Settle moves right at 16 until x is past -40, bringing the boss back to its
                // resting spot before idling.
                if (x > -40) {
                    enterIdle(currentTime);
                }
                break;
            default:
                break;
        }
    }

    public final void render(Graphics g, long currentTime, int cameraX, int cameraY, int viewWidth, int viewHeight) {
        // The clip is reset to the full 360x320 area before drawing, then the overlay uses a 200
        // ms value.
        g.setClip(0, 0, 360, 320);
        super.render(g, currentTime, cameraX, cameraY, viewWidth, viewHeight);
        renderOverlay(g, currentTime, cameraX, cameraY, 200L);
    }

    /**
     * False only while the hurt animation plays.
     */
    public final boolean isFree() {
        if (state != 4) {
            return true;
        }
        return false;
    }

    /**
     * True while hovering (2) or exiting (7).
     */
    public final boolean isWaiting() {
        if (2 == state || 7 == state) {
            return true;
        }
        return false;
    }

    public final boolean isHovering() {
        if (2 == state) {
            return true;
        }
        return false;
    }
}
