package game;

import javax.microedition.lcdui.Graphics;

// 敌人: 追击目标, 贴近后停顿、换位或出招, 最后播放退场动画
public final class Monster extends Creature {
	public int speedX;
	public int speedY;
	private int teleportX;
	private int teleportY;
	private boolean bumped;
	private long blinkStart;

	public Monster(SpriteSheet sheet, int id) {
		this.sheet = sheet;
		this.type = id;
		kind = 2;
		// 初始血量取满血表
		life = GameConfig.maxHealth[0];
		bumped = false;
	}

	// 状态 0: 待机
	public final void enterIdle(long time) {
		stateStart = time;
		setState(0, 0, 0, true, time,
				0, 0, 0, 0);
	}

	// 状态 1: 追击, 血量低于 40% 时加速
	public final void enterPursue(long time) {
		int maxHealth = GameConfig.maxHealth[0];
		// Below 40% of max life both axes speed up from 4 to 6; the threshold uses integer
		// division, so with max 250 it is 100 and life 99 speeds up.
		this.speedX = this.life < (40 * maxHealth) / 100 ? 6 : 4;
		this.speedY = this.life < (40 * maxHealth) / 100 ? 6 : 4;
		setState(1, 0, 0, true, time,
				0, 0, 0, 0);
	}

	// 状态 2: 贴近目标后停下
	private void stop(long time) {
		stateStart = time;
		setState(2, 4, 0, false, time,
				0, 0, 0, 0);
	}

	// 状态 3: 记下目标位置, 准备瞬移
	private void moveTo(long time, Actor target) {
		stateStart = time;
		this.teleportX = target.x;
		this.teleportY = target.y;
		setState(3, 1, 0, false, time,
				0, 0, 0, 0);
	}

	// 状态 5: 瞬移到记下的位置
	private void snapToTarget(long time) {
		stateStart = time;
		this.x = this.teleportX;
		this.y = this.teleportY;
		setState(5, 2, 0, false, time,
				0, 0, 0, 0);
	}

	// 状态 4: 原地停顿
	private void rest(long time) {
		stateStart = time;
		setState(4, 3, 0, false, time, 0, 0, 0, 0);
	}

	// 状态 6: 受击, 闪烁并在头上显示所受伤害
	public final void enterHurt(long time) {
		stateStart = time;
		this.blinkStart = time;
		setState(6, 5, 0, false, time, 0, 0, 0, 0);
		int frameIndex = LevelScene.enemyLifeSheet.frameAt(0, time, true);
		spawnPopup(cost, x, anchorY(time) - LevelScene.enemyLifeSheet.frameHeight(frameIndex), time, null);
	}
	
	public final void faint(long time) {
		setState(7, 6, 0, false, time, 0, 0, 0, 0);
	}
	
	private void fall(long time) {
		setState(8, 7, 0, false, time, 0, 0, 0, 0);
	}

	private void daze(long time) {
		setState(99, 8, 0, false, time, 0, 0, 0, 0);
	}

	private void cheer(long time) {
		setState(10, 9, 0, false, time, 0, 0, 0, 0);
	}

	private void retreat(long time) {
		setState(11, 10, 0, false, time, 0, 0, 0, 0);
	}

	// 每帧按当前状态推进 AI; animFrame 为 -1 表示当前动画已播完
	public final void step(long time, Actor target, int offsetX, int offsetY, int viewWidth, int viewHeight, LevelScene scene) {
		// All state transitions below are skipped when isNear refuses, so timers keep running
		// against the old stateStart.
		if (!isNear(target, time)) return;
		// animFrame is written by render, so -1 here reflects the frame drawn last, not this
		// tick.
		switch (state) {
			case 11:
				// 退场动画播完: 停止音乐并进入结束状态 13
				if (-1 == animFrame) {
					SoundPlayer.getInstance().stop();
					x = 0;
					state = 13;
				}
				break;
		case 12:
			// State 12 is only left through pursuit; bumped makes the 500 ms wait happen once per
			// instance.
			if (bumped) {
				enterPursue(time);
			} else {
				if (time - stateStart > 500) {
					bumped = true;
					enterPursue(time);
				}
			}
			break;

			case 7:
				if (-1 == animFrame) {
					fall(time);
				}
				break;
			case 8:
				if (-1 == animFrame) {
					daze(time);
				}
				break;
			case 99:
				if (-1 == animFrame) {
					cheer(time);
				}
				break;
			case 10:
				if (-1 == animFrame) {
					retreat(time);
				}
				break;
			case 6:
				// 受击期间按时间切换帧 (闪烁)
				if (time - blinkStart < 200) {
					animId = 5;
				} else if (time - blinkStart < 400) {
					animId = 0;
				} else {
					blinkStart = time;
				}
				// The hurt state always ends after 1000 ms, regardless of animation completion.
				if (time - stateStart > 1000) {
					enterPursue(time);
				} break;
			case 1:
				moveToward(target, time, 90, 5);
				break;
			case 3:
				// 动画播完或超时后瞬移
				if (-1 == animFrame || time - stateStart > sheet.frameTimes[this.animId] * 10) {
				snapToTarget(time);
				}
				break;
				
			case 5:
				if (-1 == animFrame || time - stateStart > sheet.frameTimes[this.animId] * 10) enterPursue(time);
				break;
			case 2:
				if (-1 == animFrame || time - stateStart > sheet.frameTimes[animId] * 10) enterIdle(time);
				break;
			case 0:
				// 待机超过 2000ms 后开始追击
				if (time - stateStart > 2000) {
					enterPursue(time);
				}
				break;
			case 4:
				if (-1 == animFrame || time - stateStart > sheet.frameTimes[animId] * 10) enterPursue(time);
				break;
		}
	}

	public final void render(Graphics g, long time, int cameraX, int cameraY, int viewWidth, int viewHeight) {
		// State 13 is the finished state set by step; nothing, including the shadow, is drawn.
		if (state == 13) return;
		g.setClip(0, 0, 360, 320);
		// The return value feeds animFrame, which step reads to detect the end of an animation.
		animFrame = sheet.draw(g, animId, time - stateStart, x - cameraX, y - cameraY, frameOffset, looping);
		renderOverlay(g, time, cameraX, cameraY, 200L);
	}

	// 朝目标移动; 两轴都进入范围后停下, 只有 Y 轴对齐时决定下一步
	private void moveToward(Actor target, long time, int rangeX, int rangeY) {
		faceTarget(target);
		if (Math.abs(x - target.x) < rangeX) {
			setSpeedX(0);
		} else if (x > target.x) {
			setSpeedX(-speedX);
		} else if (x < target.x) {
			setSpeedX(speedX);
		}
		if (Math.abs(y - target.y) < rangeY) {
			setSpeedY(0);
		} else if (y > target.y) {
			setSpeedY(-speedY);
		} else if (y < target.y) {
			// The downward Y speed uses speedX; both are always set to the same value by
			// enterPursue.
			setSpeedY(speedX);
		}

		// Stopping takes priority; chooseAction runs only when Y is aligned but X is still more
		// than rangeX away.
		if (isWithin(target, rangeX, rangeY)) {
			setSpeedX(0);
			setSpeedY(0);
			stop(time);
	} else if (Math.abs(y - target.y) < rangeY && Math.abs(x - target.x) > rangeX) {
		chooseAction(time, target);
		}
		move();
	}

	// 在可受击的状态下, Y 轴相差不足 10 时返回 true
	public final boolean canReach(int targetY) {
		// Only states 0, 1, 3 and 5 can be reached, and only within 10 pixels on Y.
		if (state != 6 && state != 12 && state != 7 && state != 8 && state != 99 && state != 10 && state != 11 && state != 4 && state != 2 && state != 13 && Math.abs(targetY - y) < 10) return true;
		return false;
	}

	// 处于停下 (2) 或停顿 (4) 状态时返回 true
	public final boolean isPursuing() {
	if (2 != state && 4 != state) return false;
		return true;
	}

	// 按剩余血量随机选择换位或停顿; 血量不高于 40% 时不做选择
	private void chooseAction(long time, Actor target) {
		int roll;
		// Above 60% life a roll of 6..9 (if randomRange includes 9) swaps position; from 40% to
		// 60% a roll of 4..9 does; at or below 40% nothing changes and pursuit continues.
		if (life > 60 * GameConfig.maxHealth[0] / 100) {
			roll = LevelScene.randomRange(0, 9);	
			if (roll > 5) moveTo(time, target); else decide(time, target);
		} else if (life > 40 * GameConfig.maxHealth[0] / 100) {
			roll = LevelScene.randomRange(0, 9);
			if (roll > 3) moveTo(time, target); else decide(time, target);
		}
	}

	private void decide(long time, Actor target) {
		// Rest only when almost aligned on Y; otherwise relocate to the target.
		if (Math.abs(y - target.y) < 10) rest(time);
		else moveTo(time, target);
	}
}
