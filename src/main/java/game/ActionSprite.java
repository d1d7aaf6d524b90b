/*
 * Runs the scene objects whose behaviour is picked by the numeric type. activate sets each
 * object's starting state and copies the params it needs into fields. update sends each type to a
 * small state machine, and render decides per type and state whether to draw and where. The state
 * machines read and write scene-wide LevelScene fields (scroll window, active event, camera) and
 * look up linked actors by id in the session's sprite and item lists, so activate must run before
 * update. engage, release, reset and finish are the outside transitions for pressable objects, and
 * tryLatch hands out a potion's gains once, since it leaves state 16.
 */
package game;

import javax.microedition.lcdui.Graphics;

// 场景中各种可交互对象
public final class ActionSprite extends Actor {
    /**
     * Item id copied from params[0] for fruit types; only a type-42 fruit uses it, setting that
     * item to state 16 when its play animation ends.
     */
    public int targetIndex;
    /**
     * Event id copied from params[1] for a save point and published as LevelScene.activeEvent when
     * the hero reaches it; -1 publishes no event.
     */
    public int slot;
    /**
     * Camera lock for type 87: the margin kept left of the hero and the extra width added to it,
     * from params[6] and params[7].
     */
    private int offsetX;
    private int step;
    /**
     * Scroll window in force before the type-87 lock; written when the lock starts and written
     * back when every linked enemy reaches state 9.
     */
    private int savedScrollX;
    private int savedScrollWidth;

    // 拾取增益
    private int healthGain;
    /**
     * The three gains come from params[1..3] for type 101 and are applied by tryLatch; a gain of
     * zero or less is skipped.
     */
    private int scoreGain;
    private int ammoGain;

    /**
     * Only the sheet and type are stored; fields taken from params stay zero until activate runs.
     */
    public ActionSprite(SpriteSheet sheet, int type) {
        this.type = type;
        this.sheet = sheet;
    }

    /**
     * Types not listed here keep whatever state they already had.
     */
    public final void activate(long currentTime) {
        switch (type) {
            case 35:
            case 34: // 地图开启器/机关
                // animId 0 makes the opener wait for its linked enemies in state 10; any other
                // animId starts it already open in state 11.
                if (animId == 0) {
                    state = 10; // 等待
                } else {
                    state = 11; // 开启
                }
                break;
            case 58: // 待启动的积木
                state = 19;
                break;
            case 87: // 导演相机
                state = 12;
                offsetX = params[6];
                step = params[7];
                break;
            case 1: // 存档点
                state = 21;
                // A save point overwrites the scene-wide LevelScene.scrollWidth with its params[0] as
                // soon as it is activated.
                LevelScene.scrollWidth = params[0];
                slot = params[1];
                break;
            case 88:
                state = 0;
                animFrame = 0;
                looping = true;
                stateStart = currentTime;
                break;
            case 46: // 秘密板
                state = 0;
                animFrame = 0;
                looping = true;
                stateStart = currentTime;
                break;
            case 79: // 耀西果实
            case 42: // 香蕉果实
                // With life 1, isExpired is false until one decay call, which subtracts 5 and
                // leaves -4.
                life = 1;
                targetIndex = params[0];
                break;
            case 101:
                // params[0] of 0 picks the small potion (state 16), any other value the large one
                // (state 15). Only state 16 is drawn and can be picked up.
                if (params[0] == 0) {
                    state = 16; // 闲置 ; 小型
                } else {
                    state = 15; // 闲置 ; 大型
                }
                healthGain = params[1];
                scoreGain = params[2];
                ammoGain = params[3];
                break;
        }
    }

    /**
     * Types 46 and 101 have no per-frame logic; a potion changes only through tryLatch.
     */
    public final void update(long currentTime, Actor target) {
        switch (type) {
            case 58: // 机关台
                updateWait(currentTime, target);
                break;
            case 1: // 存档点
                updateLaunch(currentTime, target);
                break;
            case 87: // 导演相机
                updatePursuit(currentTime, target);
                break;
            case 35:
            case 34: // 地图开启器/机关
                updateCollect(currentTime, target);
                break;
            case 88:
                updateHold(currentTime);
                break;
            case 42: // 香蕉果实
            case 79: // 耀西果实
                updateTrigger(currentTime);
                break;
            case 46: // 秘密方块
                break;
            case 101: // 塞尔达血瓶
                break;
        }
    }

    private void updateWait(long currentTime, Actor target) {
        switch (state) {
            case 19: // 待启动
                // Once the hero comes near, the block starts looping animation 1 and moves right
                // at speed 6.
                if (isNear(target, currentTime)) {
                    startAnim(1, true, currentTime);
                    setSpeedX(6);
                    state = 20; // 移动中
                }
                break;
            case 20: // 移动中
                move();
                // The test box starts at the camera origin and is 180 px wider and 160 px taller
                // than the view. The block therefore keeps moving until it is that far past the
                // right or bottom edge, and then stops in state 18, which render skips.
                if (!LevelScene.overlaps(LevelScene.cameraX, LevelScene.cameraY, LevelScene.viewWidth + 180,
                        LevelScene.viewHeight + 160, anchorX(currentTime), anchorY(currentTime), width(currentTime),
                        height(currentTime))) {
                    setSpeedX(0);
                    state = 18; // 停止
                }
                break;
        }
    }

    private void updateLaunch(long currentTime, Actor target) {
        switch (state) {
            case 21: // 存档点
                if (isNear(target, currentTime)) {
                    // In game types 0, 3, 4 and 5, the save point returns early while any active
                    // visible sprite is not in state 9, so the check runs again next frame.
                    if (LevelScene.gameType == 0 || LevelScene.gameType == 3 || LevelScene.gameType == 4
                            || LevelScene.gameType == 5) {
                        for (int i = 0; i < GameCanvas.session.visibleSprites.size(); i++) {
                            Actor a = (Actor) GameCanvas.session.visibleSprites.elementAt(i);
                            if (a.active) {
                                if (((Creature) a).state != 9) {
                                    return;
                                }
                            }
                        }
                    }
                    // With a slot of -1 the camera position is not saved, and on the next update
                    // state 22 already sees -1 and shows the result.
                    LevelScene.activeEvent = slot;
                    if (LevelScene.activeEvent != -1) {
                        GameCanvas.session.savedCameraX = LevelScene.cameraX;
                        GameCanvas.session.savedCameraY = LevelScene.cameraY;
                    }
                    state = 22; // 激活
                }
                break;
            case 22: // 激活
                // The result is shown once; state 23 has no handler, so the save point then does
                // nothing.
                if (LevelScene.activeEvent == -1) {
                    LevelScene.showResult(GameCanvas.instance);
                    state = 23;
                }
                break;
        }
    }

    /**
     * saveState keeps the previous state before state 1 is set; for type 46, state 1 stops it
     * being drawn.
     */
    public final void finish() {
        saveState();
        state = 1; // 完成
    }

    private void updateHold(long currentTime) {
        switch (state) {
            case 3: // 被按住
                // An animFrame of -1 is taken to mean the non-looping press animation from engage
                // has ended; release then plays animation 2.
                if (-1 == animFrame) {
                    release(currentTime);
                }
                break;
        }
    }

    private void updatePursuit(long currentTime, Actor target) {
        switch (state) {
            case 12: // 追随
                if (isNear(target, currentTime)) {
                    // The scroll origin and width before the camera lock are kept, so state 13 can
                    // restore both.
                    savedScrollX = LevelScene.scrollX;
                    savedScrollWidth = LevelScene.scrollWidth;
                    // Example: hero x 500, offsetX 100, step 150 gives scrollX 400 and width 250.
                    // Because 250 < 360 the width is raised to 360, and if the saved window was
                    // 0..700, then 400 + 360 > 700 pulls scrollX back to 340.
                    LevelScene.scrollX = target.x - offsetX;
                    if (LevelScene.scrollX < 0) {
                        LevelScene.scrollX = 0;
                    }
                    LevelScene.scrollWidth = offsetX + step;
                    // For game type 4 with this object at x 2562, scrollX is set so the window's
                    // right edge lands at 2718, using a width of at least 360.
                    if (LevelScene.gameType == 4 && x == 2562) {
                        LevelScene.scrollX = (2718 - (360 > LevelScene.scrollWidth ? 360 : LevelScene.scrollWidth));
                    }
                    if (LevelScene.scrollWidth < 360) {
                        if (LevelScene.scrollX + 360 > savedScrollX + savedScrollWidth) {
                            LevelScene.scrollX = savedScrollX + savedScrollWidth - 360;
                        }
                        LevelScene.scrollWidth = 360;
                    }
                    state = 13; // 移动中
                }
                break;
            case 13: // 移动中
                // params[0] of -1 means no linked enemies, so the lock is never released.
                if (params[0] == -1) {
                    return;
                }
                // params[0..5] hold enemy ids, with -1 for unused slots. The lock holds while any
                // listed enemy is not in state 9; after that the saved window comes back and the
                // waiting state begins.
                for (int i = 0; i < 6; i++) {
                    if (params[i] != -1) {
                        Creature enemy = (Creature) LevelScene.findById(GameCanvas.session.sprites, params[i]);
                        if (enemy.state != 9) {
                            state = 13; // 移动中
                            return;
                        }
                    }
                }
                state = 14; // 等待中
                LevelScene.scrollX = savedScrollX;
                LevelScene.scrollWidth = savedScrollWidth;
                break;
            case 14: // 等待中
                // State 14 becomes 15 once the object leaves the plain view, or when any active
                // visible sprite near the hero is not in state 9. State 15 has no handler here.
                if (!LevelScene.overlaps(LevelScene.cameraX, LevelScene.cameraY, LevelScene.viewWidth,
                        LevelScene.viewHeight, anchorX(currentTime), anchorY(currentTime), width(currentTime),
                        height(currentTime))) {
                    state = 15;
                }
                for (int i = 0; i < GameCanvas.session.visibleSprites.size(); i++) {
                    Actor a = (Actor) GameCanvas.session.visibleSprites.elementAt(i);
                    if (a.active && a.isNear(target, currentTime) && a.state != 9) {
                        state = 15;
                    }
                }
                break;
        }
    }

    private void updateCollect(long currentTime, Actor target) {
        switch (state) {
            case 10: // 等待
                checkLinks();
                break;
            case 11: // 激活
                Hero hero = (Hero) target;
                // Attachment happens only in scene states 5 or 50 and only for a hero that is not
                // captured and not in state 18. The hero is stopped and attached to the item whose
                // id is params[0].
                if (LevelScene.sceneState == 5 || LevelScene.sceneState == 50) {
                    if (!hero.captured && hitTest(target, currentTime)
                            && target.state != 18) {
                        hero.stopMoving();
                        Actor a = LevelScene.findById(GameCanvas.session.items, params[0]);
                        ((Hero) target).attachTo(currentTime, a);
                    }
                }
                break;
        }
    }

    /**
     * Fruits move from 3 back to dormant through reset once the press ends; state 4 is entered
     * only through release.
     */
    private void updateTrigger(long currentTime) {
        switch (state) {
            case 0: // 休眠
                break;
            case 3: // 被按住
                if (-1 == animFrame) {
                    reset(currentTime);
                }
                break;
            case 4: // 播放中
                if (-1 == animFrame) {
                    // A finished banana fruit goes to state 9, where it is not drawn and canHit is
                    // false. It clears the map cell under it and the cells left and right of it,
                    // then sets its target item to state 16.
                    if (42 == type) { // 香蕉果实
                        state = 9; // 已完成
                        // Cell index is row * mapWidth + column. For example y 96, x 48, 16 px
                        // tiles and mapWidth 40 give 6 * 40 + 3 = 243, so cells 242, 243 and 244
                        // are zeroed.
                        TileMap.cellTypes[(y / TileMap.tileHeight)
                                * TileMap.mapWidth
                                + (x / TileMap.tileWidth) - 1] = 0;
                        TileMap.cellTypes[(y / TileMap.tileHeight)
                                * TileMap.mapWidth
                                + (x / TileMap.tileWidth) + 1] = 0;
                        TileMap.cellTypes[(y / TileMap.tileHeight)
                                * TileMap.mapWidth
                                + (x / TileMap.tileWidth)] = 0;
                        ActionSprite d = (ActionSprite) LevelScene.findById(GameCanvas.session.items, targetIndex);
                        d.state = 16;
                    }
                }
                break;
        }
    }

    /**
     * Types 1 and 67 are never drawn, type 4 draws animation 0 through renderShadow, and the
     * default hides any object in state 9.
     */
    public final void render(Graphics g, long currentTime, int cameraX, int cameraY, int viewWidth, int viewHeight) {
        switch (type) {
            case 1: // 存档点
                return;
            case 4: // 能量核心
                renderShadow(g, currentTime, cameraX, cameraY);
                return;
            case 34:
            case 35: // 地图开启器/机关
                super.render(g, currentTime, cameraX, cameraY, viewWidth, viewHeight);
                if (state == 11) {
                    // The clip is reset to the full 360x320 area before the arrow is drawn. It
                    // sits on the object for type 35 and 80 px above it for type 34.
                    g.setClip(0, 0, 360, 320);
                    if (35 == type) {
                        LevelScene.arrowSheet.draw(g, 0, currentTime, x - cameraX, y - cameraY, 0, true);
                        return;
                    }
                    LevelScene.arrowSheet.draw(g, 0, currentTime, x - cameraX, y - cameraY - 80, 0, true);
                }
                return;
            case 46: // 秘密方块
                if (1 == state) return;
                break;
            case 58:
                if (state == 18) { // 停止
                    return;
                }
                break;
            case 67:
                return;
            case 87: // 导演相机
                if (state == 14 && LevelScene.uiState != 5) { // 等待中
                    // The camera object draws at the fixed screen point 226,106 and ignores the
                    // camera, keeping the returned frame in animFrame.
                    animFrame = sheet.draw(g, animId, currentTime - stateStart,
                            226, 106, frameOffset, looping);
                }
                return;
            case 101:
                if (state != 16) {
                    return;
                }
                break;
            default:
                if (state == 9) { // 已完成
                    return;
                }
                break;
        }
        super.render(g, currentTime, cameraX, cameraY, viewWidth, viewHeight);
    }

    /**
     * Uses the absolute currentTime rather than the time since stateStart, and always draws
     * animation 0 looping with transform 0.
     */
    private void renderShadow(Graphics g, long currentTime, int cameraX, int cameraY) {
        sheet.draw(g, 0 // 动画索引：能量核心
                , currentTime, x - cameraX, y - cameraY, 0, true);
    }

    /**
     * Fruits go back to animation 0; other types keep their current animId while the state returns
     * to dormant and looping.
     */
    private void reset(long currentTime) {
        saveState();
        state = 0; // 休眠
        switch (type) {
            case 42: // 香蕉果实
            case 79: // 耀西果实
                animId = 0;
                break;
        }
        animFrame = 0;
        looping = true;
        stateStart = currentTime;
    }

    /**
     * Looping is off, so the press animation can reach -1 and let update move on. Types 88, 42 and
     * 79 switch to animation 1; other types keep their animId.
     */
    public final void engage(long currentTime) {
        saveState();
        state = 3; // 被按住
        switch (type) {
            case 88: // 花骨朵
                animId = 1;
                break;
            case 42: // 香蕉果实
            case 79: // 耀西果实
                animId = 1;
                break;
        }
        animFrame = 0;
        looping = false;
        stateStart = currentTime;
    }

    /**
     * For type 88, state 4 has no handler in updateHold; for fruits, updateTrigger's state 4
     * handles the end of animation 2.
     */
    public final void release(long currentTime) {
        saveState();
        state = 4; // 播放中
        animId = 2;
        animFrame = 0;
        looping = false;
        stateStart = currentTime;
    }

    public final boolean isExpired() {
        if (life <= 0) {
            return true;
        }
        return false;

    }

    /**
     * Only fruits lose life here, 5 per call; every other type is left unchanged.
     */
    public final void decay() {
        switch (type) {
            case 79: // 耀西果实
            case 42: // 香蕉果实
                life -= 5;
                break;
        }
    }

    /**
     * Example: with y 100, a bulletY of 109 hits and 110 does not. Only fruits that are not held,
     * playing or finished can be hit.
     */
    public final boolean canHit(int bulletY) {
        if (state != 4 && state != 3 && state != 9) {
            if (Math.abs(bulletY - y) < 10) {
                switch (type) {
                    case 79: // 耀西果实
                    case 42: // 香蕉果实
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Linked creature ids are read from params[4] to the end. If every one is -1 or already in
     * state 9, the opener switches to animation 1 and state 11.
     */
    private void checkLinks() {
        if (params[0] == -1) {
            return;
        }
        for (int i = 4; i < params.length; i++) {
            if (params[i] != -1) {
                Creature t = (Creature) LevelScene.findById(GameCanvas.session.sprites, params[i]);
                if (t.state != 9) {
                    state = 10; // 等待
                    return;
                }
            }
        }
        animId = 1;
        state = 11; // 激活
    }

    /**
     * r holds the overlap rectangle's offset from x,y and its width and height; the bounds are
     * strict. Example: x 100, r = {-10, -20, 20, 40}, so other.x must lie in 90..110 exclusive.
     */
    private boolean hitTest(Actor other, long currentTime) {
        short[] r = overlapRect(currentTime);
        if (other.x > r[0] + x && other.x < r[0] + x + r[2]) {
            if (other.y > r[1] + y && other.y < r[1] + y + r[3]) {
                // A hit still counts as none when params[0] is -1, so updateCollect never looks up
                // id -1.
                return params[0] != -1;
            }
        }
        return false;
    }

    /**
     * Example: healthGain 20, scoreGain 0, ammoGain 5 adds 20 life with popup strings[118] and 5
     * ammo with popup strings[121].
     */
    public final boolean tryLatch(Hero hero, long currentTime) {
        if (state == 16 && type == 101) {
            if (Math.abs(hero.y - y) < 10) {
                // 查看拾取效果
                if (healthGain > 0 && scoreGain > 0) {
                    hero.life += healthGain;
                    Hero.score += scoreGain;
                    hero.spawnPopup(healthGain, hero.x,
                            hero.anchorY(0L) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, 0L, true)),
                            currentTime, GameCanvas.strings[120]);
                }
                if (healthGain > 0 && scoreGain <= 0) {
                    hero.life += healthGain;
                    hero.spawnPopup(healthGain, hero.x,
                            hero.anchorY(0L) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, 0L, true)),
                            currentTime, GameCanvas.strings[118]);
                }
                if (scoreGain > 0 && healthGain <= 0) {
                    Hero.score += scoreGain;
                    hero.spawnPopup(scoreGain, hero.x,
                            hero.anchorY(0L) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, 0L, true)),
                            currentTime, GameCanvas.strings[119]);
                }
                if (ammoGain > 0) {
                    hero.addAmmo(LevelScene.bulletPool, ammoGain);
                    hero.spawnPopup(ammoGain, hero.x,
                            hero.anchorY(0L) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, 0L, true)),
                            currentTime, GameCanvas.strings[121]);
                }
                state = 17; //已拾取
                // 分数不超过当前等级的上限
                if (Hero.score > GameConfig.levelCaps[Hero.levelIndex][0]) {
                    Hero.score = GameConfig.levelCaps[Hero.levelIndex][0];
                }
                return true;
            }
        }
        return false;
    }
}
