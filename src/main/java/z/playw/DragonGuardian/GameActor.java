/*
 * Abstract base for moving game objects: it holds position, velocity and acceleration in CMath
 * fixed-point form, plus life, a state byte and an animation whose clock starts at stateStartTime.
 * Collision checks build rectangles from the current animation frame, at the time elapsed in the
 * current state, placed at the actor's pixel position. They work in two static scratch rectangles
 * shared by all actors. Subclasses supply the per-frame logic through process, init, the notify
 * hooks and reduceLife. moveToArea steps an actor toward a target area, and getABonus hands out
 * pooled bonus objects.
 */
package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.ColRect;
import z.playw.j2me.graphics.PWPifLifeAnimations;

public abstract class GameActor {
	/**
	 * Set through setType; the category constants below are the values it is compared against.
	 */
	protected int type;//角色类型. 

	public static final int UNKNOWN = -1;//未知类型
	public static final int PLAYER = 0;//主角
	public static final int ENEMY = 1;//随机或者敌方的物体.
	public static final int BOSS_THREE_HEAD_BURN = 2;
	public static final int BOSS_THREE_HEAD_NORMAL = 3;
	public static final int BULLET_BIG_BOMB = 4;//boss炸死了之后的炸弹
	public static final int BULLET_STAY_BURN = 5;
	public static final int BULLET_SHORTGUN_VENOM = 6;//毒弹
	public static final int BULLET_SPIDER_WEB = 7;//蜘蛛网
	public static final int BULLET_BOSSS_BAT = 8;//随机boss飞出的蝙蝠

	public static final int BULLET_BOSS_SWORD_ATT = 9;
	/**
	 * The HURT_BY_ and SUPER_ATTACK_ groups reuse the same small numbers as the actor categories,
	 * so a value only means something together with the parameter it is passed in.
	 */
	public static final int HURT_BY_THROW = 0;
	public static final int HURT_BY_PLAYER_HIT0 = 1;
	public static final int HURT_BY_PLAYER_HIT1 = 2;
	public static final int HURT_BY_PLAYER_HIT2 = 3;
	public static final int HURT_BY_PLAYER_HIT3 = 4;
	public static final int HURT_BY_ENEMY_HIT = 5;
	public static final int HURT_BY_BOSS_THREE_HEAD_ATTRACT = 6;
	public static final int HURT_BY_ROCK_RIGHT = 7;
	public static final int HURT_BY_ROCK_TOP = 8;
	public static final int HURT_BY_SUPER_ATT = 9;
	public static final int HURT_BY_SPIDER_HIT = 10;
	public static final int HURT_BY_CANNIBALPLANT = 11;
	public static final int HURT_BY_VENOM = 12;
	public static final int HURT_BY_ATT_DEAD = 13;
	public static final int SUPER_ATTACK_PLAYER_FIRE_STONE_STORM = 0;
	public static final int SUPER_ATTACK_PLAYER_SPLITTER = 1;
	public static final int SUPER_ATTACK_BOSS_THREE_HEAD = 2;
	public static final int SUPER_ATTACK_PLAYER_ICE_STORM = 3;//龙神升龙
	public static final int SUPER_ATTACK_PLAYER_LIGHT_DRAGON = 4;//会飞的圆形光环
	public static final int SUPER_ATTACK_PLAYER_LEVEL_UP = 5;//队友自动升级
	public static final int SUPER_ATTACK_PLAYER_DEAD = 6;//队友死亡
	public static final int SUPER_ATTACK_SPIDER_CATCH = 7;//蜘蛛精的必杀技,嘴吃人
	public static final int SUPER_ATTACK_SPIDER_WEB_CATCH = 8;//蜘蛛精的必杀技,网吃人
	public static final int SUPER_ATTACK_CANNIBALPLANT_CATCH = 9;//食人花必杀技
	/**
	 * Stored as a short, so SetInstanceId keeps only the low 16 bits: 40000 is read back as
	 * -25536.
	 */
	protected short mInstanceId = -1;//实例的ID.

	public int GetInstanceId() {
		return mInstanceId;
	}

	public void SetInstanceId(int id) {
		mInstanceId = (short) id;
	}

	protected int x;//屏幕绘制时候的坐标,定点数
	protected int y; //定点数
	/**
	 * Holds the raw fixed-point value that setX/setY replaced; code that writes x or y directly
	 * does not update it.
	 */
	protected int lastX;//上一帧的屏幕坐标值
	protected int lastY;
	protected int vx;//速度  定点数
	protected int vy;//速度  定点数
	protected int ax;//加速度 定点数
	protected int ay;//加速度 定点数
	//生命.
	private int life;
	private int maxlife;
	protected boolean inUse;//是否有效的FLAG.
	protected byte state;//状态
	/**
	 * getColRect, rendering and isAnimationOver all measure animation time as gameTime minus this
	 * value.
	 */
	protected long stateStartTime;//状态开始的时间.

	public byte getState() {
		return state;
	}

	/**
	 * Restarts the animation clock even when newState equals the current state.
	 */
	public void setState(byte newState, long time) {
		state = newState;
		stateStartTime = time;
	}

	protected PWPifLifeAnimations animation;//图片
	protected int animID;//当前帧ID.
	protected boolean animCyclic;//动画是否循环?
	protected int lastStateId; //上一个状态的动画ID
	protected byte lastState;
	protected boolean lastStateAnimCyclic;//上一个状态的动画是否重复播放?
	/**
	 * The frame rectangle depends on animID, the elapsed state time and animCyclic, so it can
	 * change from frame to frame.
	 */
	public ColRect getColRect(long gameTime, int type) {
		return getAnimation().GetColRect(animID, gameTime - stateStartTime, animCyclic, type);
	}

	/**
	 * Every collision call overwrites these shared scratch rectangles. A rectangle returned by
	 * getIntersectRect stays valid only until the next collision call by any actor.
	 */
	public static ColRect crSelf = new ColRect();
	public static ColRect crOther = new ColRect();

	/**
	 * Any exception raised while building the rectangles is reported as no collision.
	 */
	public boolean isCollide(long gameTime, GameActor other, int typeSelf, int typeOther) {
		try {
			return isCollide(gameTime, other, typeSelf, typeOther, 0, 0);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isCollide(long gameTime, GameActor other, int typeSelf, int typeOther, int offsetX, int offsetY) {
		crSelf.Copy(this.getX() + offsetX, this.getY() + offsetY, this.getColRect(gameTime, typeSelf));
		crOther.Copy(other.getX(), other.getY(), other.getColRect(gameTime, typeOther));
		return ColRect.RectIntersect(crSelf,crOther);
	}

	/**
	 * The returned object is crSelf itself, because the two-rectangle overload writes into its
	 * first argument.
	 */
	public ColRect getIntersectRect(long gameTime, GameActor other, int typeSelf, int typeOther) {
		getIntersectRect(gameTime, other, typeSelf, typeOther, 0, 0);
		return crSelf;
	}

	/**
	 * 获取碰撞的矩形
	 *
	 * @param gameTime  a <code>long</code> value
	 * @param other     a <code>GameActor</code> value
	 * @param typeSelf  an <code>int</code> value
	 * @param typeOther an <code>int</code> value
	 * @param offsetX   an <code>int</code> value
	 * @param offsetY   an <code>int</code> value
	 * @return a <code>ColRect</code> value
	 */
	public ColRect getIntersectRect(long gameTime, GameActor other, int typeSelf, int typeOther, int offsetX, int offsetY) {
		// These are aliases, not copies, so the result below overwrites the shared crSelf.
		ColRect cr1 = crSelf;
		ColRect cr2 = crOther;
		cr1.Copy(this.getX() + offsetX, this.getY() + offsetY, this.getColRect(gameTime, typeSelf));
		cr2.Copy(other.getX(), other.getY(), other.getColRect(gameTime, typeOther));
		return getIntersectRect(cr1, cr2);
	}

	/**
	 * 获取两个矩形的交集矩形
	 *
	 * @param cr1 a <code>ColRect</code> value
	 * @param cr2 a <code>ColRect</code> value
	 * @return a <code>ColRect</code> value
	 */
	public ColRect getIntersectRect(ColRect cr1, ColRect cr2) {
		// Picks the rectangle with the smaller and larger origin on each axis. On a tie the
		// smaller pick falls on cr1 and the larger on cr2.
		ColRect min_x_col_rect, max_x_col_rect, min_y_col_rect, max_y_col_rect;
		min_x_col_rect = (cr1.x <= cr2.x) ? cr1 : cr2;
		max_x_col_rect = (cr1.x > cr2.x) ? cr1 : cr2;
		min_y_col_rect = (cr1.y <= cr2.y) ? cr1 : cr2;
		max_y_col_rect = (cr1.y > cr2.y) ? cr1 : cr2;

		// Overwrites cr1 in place, the size first since it reads the origins. If the rectangles do
		// not overlap, w or h comes out zero or negative.
		// Example: x 0..10 and 4..20 gives x=4 and w=10-4=6. If one rectangle lies wholly inside
		// the other, the inner width is kept.
		cr1.w = (min_x_col_rect.x + min_x_col_rect.w < max_x_col_rect.x + max_x_col_rect.w) ? 
            min_x_col_rect.x + min_x_col_rect.w - max_x_col_rect.x : max_x_col_rect.w;

		cr1.h = (min_y_col_rect.y + min_y_col_rect.h < max_y_col_rect.y + max_y_col_rect.h) ? 
            min_y_col_rect.y + min_y_col_rect.h - max_y_col_rect.y : max_y_col_rect.h;

		cr1.x = max_x_col_rect.x;
		cr1.y = max_y_col_rect.y;

		return cr1;
	}

	/**
	 * Pairs with recoveryLastState: call it before switching to a temporary state, so that the
	 * state, animation id and loop flag can be put back later.
	 */
	public void saveLastState() {
		lastState = this.state;
		lastStateId = this.animID;
		lastStateAnimCyclic = this.animCyclic;
	}

	public void recoveryLastState(long time) {
		this.setState(lastState, time);
		// Restarts the saved animation from time rather than resuming it where it stopped.
		this.setRenderContent(lastStateId, lastStateAnimCyclic, time);
	}

	public boolean inUse() {
		return this.inUse;
	}

	public void setInUse(boolean aValue) {
		this.inUse = aValue;
	}

	/**
	 * Converts the fixed-point field to whole pixels with CMath.F2I, and every screen bound below
	 * works in these pixel units.
	 */
	public int getX() {
		return CMath.F2I(x);
	}

	public int getY() {
		return CMath.F2I(y);
	}
	public int getLastX() {
		return CMath.F2I(lastX);
	}

	public int getLastY() {
		return CMath.F2I(lastY);
	}

	/**
	 * Saves the old raw x before converting the new pixel value, so getLastX returns the position
	 * before the latest setX.
	 */
	public void setX(int aValue) {
		lastX = x;
		x = CMath.I2F(aValue);
	}

	public void setY(int aValue) {
		lastY = y;
		y = CMath.I2F(aValue);
	}

	public void setRenderContent(int anId, boolean loop, long time) {
		// The animation is reset for the new id before animID changes, and stateStartTime is reset
		// too, so frame timing starts at zero.
		getAnimation().resetAnimation(anId);
		animID = anId;
		animCyclic = loop;
		stateStartTime = time;
	}

	public abstract void process(long gameTime, GameActor[] actorPool, GameEngine gameEngine);

	public abstract void init(long gameTime, int type);

	public abstract void beginNotify(long gameTime, int type);

	public abstract void endNotify(long gameTime, int type);

	public void renderGameActor(Graphics g, long gameTime) {
		basicRenderGameActor(g, gameTime);
	}

	/**
	 * Declared final, so a subclass that overrides renderGameActor can still call the plain frame
	 * draw.
	 */
	public final void basicRenderGameActor(Graphics g, long gameTime) {
		animation.drawAnimation(g, this.animID, (gameTime - this.stateStartTime), this.getX(), this.getY(), this.animCyclic);
	}
	
	public void setLife(int life) {
		this.life = life;
	}

	public int getLife() {
		return life;
	}

	public abstract void reduceLife(int reducePoint, int type, ColRect rc, long gameTime);

	/**
	 * Sets the animation value for this GameActor.
	 *
	 * @param animation The new animation value.
	 */
	protected void setAnimation(PWPifLifeAnimations animation) {
		this.animation = animation;
	}

	/**
	 * Gets the animation attribute of the GameActor object
	 *
	 * @return The animation value
	 */
	protected PWPifLifeAnimations getAnimation() {
		return animation;
	}

	/**
	 * Sets the type attribute of the GameActor object
	 *
	 * @param type The new type value
	 */
	protected void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the type attribute of the GameActor object
	 *
	 * @return The type value
	 */
	protected int getType() {
		return type;
	}

	public int getVx() {
		return CMath.F2I(vx);
	}

	public void setVx(int vx) {
		this.vx = CMath.I2F(vx);
	}

	/**
	 * Takes a value already in fixed-point form, unlike setVx, which converts from pixels.
	 */
	public void setRawVx(int vx) {
		this.vx = vx;
	}

	public int getVy() {
		return CMath.F2I(vy);
	}

	public void setVy(int vy) {
		this.vy = CMath.I2F(vy);
	}

	public void setRawVy(int vy) {
		this.vy = vy;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	protected boolean isAnimationOver(long gameTime) {
		return getAnimation().animationIsOver(this.animID, (int) (gameTime - stateStartTime));
	}

	public int getAx() {
		return CMath.F2I(ax);
	}

	public void setAx(int ax) {
		this.ax = CMath.I2F(ax);
	}

	public int getAy() {
		return CMath.F2I(ay);
	}

	public void setAy(int ay) {
		this.ay = CMath.I2F(ay);
	}

	/**
	 * 把自己移动到指定的区域
	 *
	 * @param endx      an <code>int</code> value
	 * @param endy      an <code>int</code> value
	 * @param speed     an <code>int</code> value
	 * @param areaw     an <code>int</code> value
	 * @param areah     an <code>int</code> value
	 * @param explictDES 是否明确允许向目的地移动
	 * @param gameTime 游戏时间
	 * @param nooutscreen 会不会出屏幕
	 * @return a <code>boolean</code> value
	 */
	protected boolean moveToArea(int endx, int endy, int speed, int areaw, int areah, boolean explictDES, long gameTime, boolean nooutscreen) {
        // Clamps the target to the allowed area, x within [w/2, 360-w/2] and y within [36+h, 480],
        // and slides the other coordinate along the line from the current position. Example: at
        // (100,100) with target (-100,300) and w=20, newEndX=10 and endy=200*(-90)/(-200)+100=190.
        if(nooutscreen){
            ColRect crself = getColRect(gameTime, 0);

			int newEndX = endx;
			int newEndY = endy;

			// The inequality guard keeps the divisor endx-getX() nonzero; the y block has the same
			// guard.
			if(endx != getX()){
				if (endx < 0+(crself.w>>1)) {
					newEndX = 0+(crself.w>>1);
					endy = (endy - getY()) * (newEndX - getX()) / (endx - getX()) + getY();
					endx = newEndX;
				}else if(endx > 360-(crself.w>>1)){
					newEndX = 360-(crself.w>>1);
					endy = (endy - getY()) * (newEndX - getX()) / (endx - getX()) + getY();
					endx = newEndX;
				}
			}

			if(endy != getY()){
				if (endy < 36+crself.h) {
					newEndY = 36+crself.h;
					endx = (endx - getX()) * (newEndY - getY()) / (endy - getY()) + getX();
					endy = newEndY;
				} else if (endy > 480) {
					newEndY = 480;
					endx = (endx - getX()) * (newEndY - getY()) / (endy - getY()) + getX();
					endy = newEndY;
				}
			}
        }

		int xDiff = endx - getX();
		int yDiff = endy - getY();
		int absdifx = Math.abs(xDiff);
		int absdify = Math.abs(yDiff);
		int vx,vy;
		if (absdify == 0 && absdifx == 0) {
			//到达了目的地
			return true;
		} else {
			// The axis with the larger distance moves at full speed, and the other moves in
			// proportion, using integer division. Example: speed 4, dx 3, dy 8 gives vx=12/8=1 and
			// vy=4. Without explictDES the minor axis is raised to at least 1 so it does not
			// stall.
			if(absdify > absdifx){
				vx = speed * absdifx / absdify;
				//速度至少为1
				if(!explictDES && vx == 0){
					vx = 1;
				}
				vy = speed;
			}else if(absdify < absdifx){
				vx = speed;
				vy = speed * absdify / absdifx;
				//速度至少为1
				if(!explictDES && vy == 0){
					vy = 1;
				}
			}else{
				vx = speed;
				vy = speed;
			}
		}
		// Being within half of areaw of endx counts as arrived on x. An arrived axis is not moved
		// unless explictDES is set.
		boolean retx = false;
		if ((endx - (areaw >> 1)) <= getX()
			&& (endx + (areaw >> 1)) >= getX()) {
			retx = true;
		}
		boolean rety = false;
		if ((endy - (areah >> 1)) <= getY()
			&& (endy + (areah >> 1)) >= getY()) {
			rety = true;
		}
		if (!retx||explictDES) {
			if (xDiff != 0) {
				// When the remaining distance fits in one step, the actor snaps onto the target
				// instead of overshooting it.
				if (Math.abs(xDiff) <= vx) {
					setX(endx);
				} else {
					setX(getX() + ((xDiff > 0) ? vx : -vx));
				}
			}
            // If the step pushed the actor off screen, checkIsOutScreenX puts it back on the edge,
            // and zeroing xDiff lets the final test treat x as finished.
            if(nooutscreen){
                if(checkIsOutScreenX(gameTime)){
				    xDiff = 0;
                }
            }
		}
		if (!rety||explictDES) {
			if (yDiff != 0) {
				if (Math.abs(yDiff) <= vy) {
					setY(endy);
				} else {
					setY(getY() + ((yDiff > 0) ? vy : -vy));
				}
			}
            if(nooutscreen){
                if(checkIsOutScreenY(gameTime)){
				    yDiff = 0;
                }
            }
		}
		// A target already reached returned true earlier, so both diffs here can be zero only if a
		// screen clamp zeroed at least one of them.
		if (retx && rety) {
			return true;
		} else {
			if (yDiff == 0 && xDiff == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Touching an edge counts as outside: the actor is placed onto that edge and true is returned.
	 * Horizontally x is treated as a centre; vertically the top test uses y-h, and the bottom test
	 * uses y alone.
	 */
	protected boolean checkIsOutScreenX(long gameTime) {
		ColRect crself = getColRect(gameTime, 0);
		if ((getX() - (crself.w >> 1)) <= 0) {
			setX(crself.w >> 1);
			return true;
		} else if ((getX() + (crself.w >> 1)) >= 360) {
			setX(360 - (crself.w >> 1));
			return true;
		}
		return false;
	}
	protected boolean checkIsOutScreenY(long gameTime) {
		ColRect crself = getColRect(gameTime, 0);
		if (getY() - crself.h  <= 36) {
			setY(36 + crself.h);
			return true;
		} else if (getY() >= 480) {
			setY(480);
			return true;
		}
		return false;
	}
	

	public void setMaxlife(int maxlife) {
		this.maxlife = maxlife;
	}

	public int getMaxlife() {
		return maxlife;
	}
	protected GameActor relatePlayer;
	public void setRelatePlayer(GameActor relatePlayer) {
		this.relatePlayer=relatePlayer;
	}

	public GameActor getRelatePlayer() {
		return relatePlayer;
	}
	/**
	 * Static fields, so their values are shared by every actor.
	 */
	public static long stopProcessingTime = 0;//所有游戏对象停止计算的开始时间
	public static int playerHitLevel = 0;//玩家被击中的时候的震动等级
	protected int powerNewton;
	/**
	 * The stored value is clamped to the range 0 to CONSTANT.POWER_MAX_NEWTON.
	 */
	public void setPowerNewton(int powerNewton) {
		this.powerNewton = powerNewton;
		if(this.powerNewton>=CONSTANT.POWER_MAX_NEWTON){
			this.powerNewton =CONSTANT.POWER_MAX_NEWTON;
		}
		if(this.powerNewton<=0){
			this.powerNewton=0;
		}
	}

	public int getPowerNewton() {
		return powerNewton;
	}

	/**
	 * Returns the first slot that is empty or not in use, creating a GameBonus there if the slot
	 * is null. It returns null when every slot is busy. It does not mark the slot as in use, so
	 * until the caller runs init the same slot can be handed out again.
	 */
	protected GameActor getABonus() {
		GameEngine gameEngine = MainCanvas.getGameEngine();
		GameActor[] bonusPool = gameEngine.bonusPool;
		for (int i = 0; i < bonusPool.length; i++) {
			if (bonusPool[i] == null || !bonusPool[i].inUse()) {
				//如果为空,就重新创建
				if (bonusPool[i] == null) {
					bonusPool[i] = new GameBonus();
				}
				return bonusPool[i];
			}
		}
		return null;
	}
   	public boolean stopProcessing;
	public void setStopProcessing(boolean stopProcessing,long time) {
		if(stopProcessing){
			// The shared start time moves forward only after more than PLAYER_HIT_FREEZE_TIME has
			// passed since the last start, so repeated freezes inside that window keep the first
			// start. Clearing the freeze affects only this actor's flag.
			if((time-stopProcessingTime)>CONSTANT.PLAYER_HIT_FREEZE_TIME){
				stopProcessingTime = time;
			}
			this.stopProcessing = true;
		}else{
			this.stopProcessing = false;
		}
	}

	public boolean isStopProcessing() {
		return stopProcessing;
	}
	protected int subType;
	public PWPifLifeAnimations hitfontPif;//命中动画
	public int[] hitNumber;
	public long hitNumberStartTime;
}
