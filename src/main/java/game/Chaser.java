/*
 * Runs a flying enemy's state machine and its followers. step runs only while the hero is near: it
 * waits in idle, then steers toward the hero and pauses or alerts when close. It recovers from
 * hits after a second and, through the guard, attack, dash and show-wait chain, waits for every
 * follower to reach state 9 before recovering. Speed rises as life falls, and notifyFollowers
 * marks every follower ready once.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Creature {
    // 飞鸟
    public int speedX;
    /**
     * Step sizes used by steerToward; both start at 2 and enterPursue raises them to 4 or 8 as
     * life drops.
     */
    public int speedY;
    /**
     * How long state 0 waits after lastActionTime before pursuing: 2000 ms after a pause or alert,
     * 0 after recovery.
     */
    private long idleTime;
    /**
     * One-shot guard so notifyFollowers marks the followers only once.
     */
    private boolean notified;
    // 同伴列表
    private Vector followers;

    public Chaser() {
    }

    public Chaser(SpriteSheet sheet, int type) {
        this.sheet = sheet;
        this.type = type;
        facing = 2;
        idleTime = 0;
        speedX = 2; // 水平步幅
        speedY = 2;
        notified = false;
        life = GameConfig.chaserStats[0];
        followers = new Vector();
    }
    
    public final void addFollower(Actor follower) {
        followers.addElement(follower);
    }

    private void startIdle(long currentTime, long idleTime) {
        lastActionTime = currentTime;
        this.idleTime = idleTime; // 空闲时间
        setState(0, 0, 0, true, currentTime, 0, 0, 0, 0);
    }

    /**
     * Example with chaserStats[0] = 100: life below 40 sets speed 8, life 40 to 59 sets 4, and
     * higher life keeps the current speeds instead of resetting them to 2.
     */
    public final void enterPursue(long currentTime) {
        setState(2, 1, 0, true, currentTime, 0, 0, 0, 0);
        if (life < (40 * GameConfig.chaserStats[0] / 100)) {
            speedX = 8;
            speedY = 8;
        } else if (life < (60 * GameConfig.chaserStats[0] / 100)) {
            speedX = 4;
            speedY = 4;
        }
    }

    private void enterPause(long currentTime) {
        setState(3, 3, 0, false, currentTime, 0, 0, 0, 0);
    }

    private void enterAlert(long currentTime) {
        setState(4, 2, 0, false, currentTime, 0, 0, 0, 0);
    }

    /**
     * Variant 1 stays for 1000 ms until state 5 switches back to variant 0 and resumes the
     * pursuit. The popup shows cost above the enemy with no label.
     */
    public final void enterHurt(long currentTime) {
        setState(5, 0, 0, true, currentTime, 0, 0, 0, 0);
        sheet.setVariant(1);
        lastActionTime = currentTime;
        spawnPopup(cost, x, anchorY(currentTime) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, currentTime, true)), currentTime,
                null);
    }

    public final void enterGuard(long currentTime) {
        setState(6, 7, 0, false, currentTime, 0, 0, 0, 0);
    }

    public final void enterAttack2(long currentTime) {
        setState(7, 4, 0, false, currentTime, 0, 0, 0, 0);
    }

    private void enterDash(long currentTime) {
        setState(8, 5, 0, false, currentTime, 0, 0, 0, 0);
    }

    private void enterRecover(long currentTime) {
        setState(99, 6, 0, false, currentTime, 0, 0, 0, 0);
    }

    private void enterFinish(long currentTime) {
        setState(10, 0, 0, false, currentTime, 0, 0, 0, 0); // 显示等待
    }

    public final void step(long currentTime, Actor hero, int viewX, int viewY, int width, int height, LevelScene scene) {
        // Nothing updates while the hero is not near this enemy.
        if (!isNear(hero, currentTime)) {
            return;
        }
        switch (state) {
            case 0: // 空闲
                // Case 0 has no break, so the animFrame check of case 4 also runs while idle.
                if (currentTime - lastActionTime > idleTime) {
                    enterPursue(currentTime);
                }
            case 4:
                if (-1 == animFrame) {
                    startIdle(currentTime, 2000L);
                }
                break;
            case 2: // 朝目标移动
                // Dead zones are 90 px horizontally and 5 px vertically.
                steerToward(hero, currentTime, 90, 5);
                break;
            case 3: // 停止
                if (-1 == animFrame) {
                    startIdle(currentTime, 2000L);
                }
                break;
            case 5:
                if (currentTime - lastActionTime > 1000) {
                    sheet.setVariant(0);
                    enterPursue(currentTime);
                }
                break;
            case 6:
                // When the guard animation ends, the controller advances and state 9 hides this
                // enemy from render and canReach.
                if (-1 == animFrame) {
                    GameController.getInstance().advance();
                    state = 9;
                }
                break;
            case 7:
                if (-1 == animFrame) {
                    enterDash(currentTime);
                }
                break;
            case 8:
                if (-1 == animFrame) {
                    enterFinish(currentTime);
                }
                break;
            case 10:// 显示等待
                // done stays true only if every follower is in state 9; with no followers,
                // recovery starts at once.
                boolean done = true;
                for (int i = 0; i < followers.size(); i++) {
                    Creature follower = (Creature) followers.elementAt(i);
                    if (follower.state == 9) {
                        continue;
                    }
                    done = false;
                }
                if (done) {
                    enterRecover(currentTime);
                }
                break;
            case 99:
                if (-1 == animFrame) {
                    // A zero idle time makes the next idle check pursue again straight away.
                    startIdle(currentTime, 0L);
                }
                break;
        }
        refreshBounds();
    }

    public final void render(Graphics g, long currentTime, int cameraX, int cameraY, int viewWidth, int viewHeight) {
        // States 10 and 9 are not drawn. animFrame is set here from the time since stateStart, and
        // step reads it to detect the end of an animation.
        if (state != 10 && state != 9) {
            g.setClip(0, 0, 360, 320);
            animFrame = sheet.draw(g, animId, currentTime - stateStart, x - cameraX, y - cameraY, frameOffset,
                    looping);
            renderOverlay(g, currentTime, cameraX, cameraY, 200L);
        }
    }

    /**
     * Each axis gets zero speed inside its dead zone and otherwise a signed step toward the
     * target. Example: x 300, target x 100, dead zone 90 gives -speedX. After that, isWithin can
     * switch to the pause, and vertical alignment with a horizontal gap beyond the zone switches
     * to the alert, before the move is applied.
     */
    private void steerToward(Actor target, long currentTime, int deadZoneX, int deadZoneY) {
        faceTarget(target);
        if (Math.abs(x - target.x) < deadZoneX) {
            setSpeedX(0); 
        } else if (x > target.x) {
            setSpeedX(-speedX); 
        } else if (x < target.x) {
            setSpeedX(speedX);
        }
        if (Math.abs(y - target.y) < deadZoneY) {
            setSpeedY(0);
        } else if (y > target.y) {
            setSpeedY(-speedY); 
        } else if (y < target.y) {
            setSpeedY(speedX);
        }
        if (isWithin(target, deadZoneX, deadZoneY)) {
            setSpeedX(0);
            setSpeedY(0);
            enterPause(currentTime); // 进入暂停状态
        } else if (Math.abs(y - target.y) < deadZoneY) {
            if (Math.abs(x - target.x) > deadZoneX) {
                enterAlert(currentTime);
            }
        }
        move();
    }

    /**
     * Among the states this class sets, only 0, 2 and 4 can be hit, and only when bulletY is
     * within 10 px of y.
     */
    public final boolean canReach(int bulletY) {
        if (state != 5 && state != 6 && state != 7 && state != 8 && state != 99 && state != 10
                && state != 3 && state != 9 && Math.abs(bulletY - y) < 10) {
            return true;
        }
        return false;
    }

    /**
     * True only in the pause (3) and alert (4) states.
     */
    public final boolean isPursuing() {
        if (3 != state && 4 != state) {
            return false;
        }
        return true;
    }

    /**
     * The first call marks every follower ready and returns true; every later call returns false.
     */
    public final boolean notifyFollowers() {
        if (notified) {
            return false;
        }
        notified = true;
        for (int i = 0; i < followers.size(); i++) {
            Actor follower = (Actor) followers.elementAt(i);
            follower.ready = true;
        }
        return notified;
    }
}
