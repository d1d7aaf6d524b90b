package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.ColRect;

/**
 * The concrete enemy that GameCommands and EnemyBase place in the actor pool: it enters from the
 * start of its script row to the end, picks its attacks through EnemyBase, takes damage, dies and
 * drops its bonus. Animation ids follow enemy01 (wait 0, forward 1, back 2, hit 3, throw_attack 4,
 * hurt 5, bighurt 6, dead 7), boss6 for the sword boss and boss_fire for the fire.
 */
public class Enemy extends EnemyBase {

	/**
	 * Resets the shared enemy and boss life bar state; GameEngine calls it when a level is loaded.
	 */
	public static void resetEnemyUI() {
		mUIUpdateTime = -1;
		mUILifePercent = 0;
		mUILifeUpdateLevel = UI_UPDATE_LV_NORMAL;
		// init sets uiBoss again when a boss enters.
		uiBoss = null;
	}

	/**
	 * Resets every per-instance field, since pool slots are reused. The animation and the subtype
	 * are set before this and kept. A boss starts on its alarm, the others on their way in.
	 */
	public void init(long gameTime, int type) {
		GameEngine gameEngine = MainCanvas.getGameEngine();
		setType(type);
		setInUse(true);

		// The effect sheets are taken from the engine, not created per enemy.
		bloodEffPif = gameEngine.bloodEffPif;
		bloodEff2Pif = gameEngine.bloodEff2Pif;
		boom02Pif = gameEngine.boom02Pif;

		// The attribute table replaces these when it has a row for the enemy
		setLife(isBoss() ? 300 : 30);
		// Max life starts equal to life, so the life percent starts at 100.
		setMaxlife(getLife());
		lv = bombsoul = bombHP = bombMP = 0;
		attdamage1 = attdamage2 = attdamage3 = attdamage4 = 0;
		farattdamage1 = farattdamage2 = farattdamage3 = farattdamage4 = speed2 = 0;
		dropID = DROP_ID_NULL;

		setVx(0);
		setVy(0);
		stopProcessing = false;
		isRetreat = false;
		isInSupperAtt = false;
		setBeenAttacked(false);
		addBullet = true;
		attackCount = 0;
		attCount = 0;
		isFarAtted = false;
		mPosition = -1;
		mToPosition = POSITION_FAR;
		// This is the wait before the first choice in WAIT: 300 ms for a boss, 1000 ms otherwise.
		mWaitTime = isBoss() ? 300 : 1000;
		mStayStartTime = gameTime;
		mAlarmStayTime = 0;
		drawAlarm = false;
		alarmOffset = 0;
		// The alarm slides in from 2^9 pixels away over 90 * 5 ms
		alarmOfNumber = 9;
		alarmOfSpeed = 5;
		lastAttStatus = STATUS_BOSS_ATT_2;
		mKingsSword = null;
		bloodStartTime = -1;
		boomAnid = 0;
		// These are allocated once per pooled instance and reused by later inits.
		if (boomStartTime2 == null) {
			boomStartTime2 = new long[4];
			bossBoomDiffX = new int[4];
			bossBoomDiffY = new int[4];
		}

		if (isBoss()) {
			// The boss that ran init last owns the boss bar, and the bar's widths restart at zero.
			uiBoss = this;
			gameEngine.isBossUiUpdated = false;
			gameEngine.setBossLifeWidth(0);
			gameEngine.setBossLifeBGWidth(0);
			setState(STATUS_INIT, gameTime);
		} else {
			setState(STATUS_TRACE, gameTime);
		}
	}

	/**
	 * Start and end of the enemy's path and its speed, as given by a level script row: positions
	 * in percent of the play area, turned into pixels as GameCommands does for setRetreat. The
	 * enemy is placed at its start and moves to its end.
	 */
	public void setStartEndPos(int srcX, int srcY, int desX, int desY, int v) {
		// Percent becomes pixels with integer division: 50 on an area 360 wide gives 180. y also
		// adds GameAreaY.
		StartX = srcX * CONSTANT.GameAreaWidth / 100;
		StartY = CONSTANT.GameAreaY + srcY * CONSTANT.GameAreaHeight / 100;
		EndX = desX * CONSTANT.GameAreaWidth / 100;
		EndY = CONSTANT.GameAreaY + desY * CONSTANT.GameAreaHeight / 100;
		speed = v;
		setX(StartX);
		setY(StartY);
		lastX = x;
		lastY = y;
		// TRACE moves to the far spot, which starts as the path's end.
		FarPositionX = EndX;
		FarPositionY = EndY;
		mToPosition = POSITION_FAR;
	}

	/**
	 * Sends the enemy off to (desX, desY) from gameTime on; it is freed there.
	 */
	public void setRetreat(long gameTime, int desX, int desY) {
		// Unlike setStartEndPos, these targets are already pixels.
		EndX = desX;
		EndY = desY;
		isRetreat = true;
		// A dead or exploding enemy keeps dying, though isRetreat is still set.
		if (getState() != STATUS_DEAD && getState() != STATUS_EXPLODE) {
			setState(STATUS_RETREAT, gameTime);
		}
	}

	public void setDropID(int dropID) {
		this.dropID = dropID;
	}

	private boolean isBoss() {
		return getSubType() == SUBTYPE_BOSS_SWORD || getSubType() == SUBTYPE_BOSS_KINGS_SWORD;
	}

	/**
	 * The subtypes EnemyBase sends to melee range (as in setNearPosition).
	 */
	private boolean isMelee() {
		switch (getSubType()) {
			case SUBTYPE_NORMAL:
			case SUBTYPE_NORMAL_ATT_WHILE_RUN_1:
			case SUBTYPE_NORMAL_ATT_WHILE_RUN_2:
			case SUBTYPE_NORMAL_NO_FIRST_FAR_ATT:
			case SUBTYPE_GRIFFIN:
			case SUBTYPE_GRIFFIN_NO_FIRST_FAR_ATT:
			case SUBTYPE_SKULL:
			case SUBTYPE_SKULL_NO_FIRST_FAR_ATT:
			case SUBTYPE_EYE:
				return true;
		}
		return false;
	}

	/**
	 * Every state picks its animation here, and rearms the one-shot latch of its attack.
	 */
	public void setState(byte newState, long gameTime) {
		super.setState(newState, gameTime);
		// Rearming the latch lets each new state hit or fire once.
		addBullet = true;
		int anim = 0;
		boolean loop = true;
		if (isBoss()) {
			switch (newState) {
				case STATUS_INIT:
					anim = boss6.comeOut;
					break;
				case STATUS_TRACE:
				case STATUS_RETREAT:
					anim = boss6.front;
					break;
				case STATUS_BOSS_ATT_1:
					anim = boss6.cycleFire;
					loop = false;
					break;
				case STATUS_BOSS_ATT_2:
					anim = getDashAnimation();
					break;
				case STATUS_BOSS_ATT_3:
					anim = boss6.cycleAtt;
					loop = false;
					break;
				case STATUS_DEAD:
					anim = boss6.disappare;
					loop = false;
					break;
				default:
					anim = boss6.wait;
					break;
			}
		} else if (getSubType() == SUBTYPE_FIRE) {
			switch (newState) {
				case STATUS_TRACE:
				case STATUS_RETREAT:
					anim = boss_fire.fly;
					break;
				case STATUS_ATTACK:
					anim = boss_fire.burn;
					break;
				case STATUS_DEAD:
				case STATUS_EXPLODE:
					anim = boss_fire.bomb;
					loop = false;
					break;
				default:
					anim = boss_fire.normal;
					break;
			}
		} else {
			switch (newState) {
				case STATUS_TRACE:
				case STATUS_RETREAT:
					anim = enemy01.forward;
					break;
				case STATUS_ATTACK:
					anim = enemy01.hit;
					loop = false;
					break;
				case STATUS_ATTACK_FAR:
				case STATUS_ATTACK_FAR2:
					anim = enemy01.throw_attack;
					loop = false;
					break;
				case STATUS_HURT:
					anim = enemy01.hurt;
					loop = false;
					break;
				case STATUS_DEAD:
					anim = enemy01.dead;
					loop = false;
					break;
				default:
					anim = enemy01.wait;
					break;
			}
		}
		setRenderContent(anim, loop, gameTime);
	}

	/**
	 * boss6's eight direction animations, up (7) clockwise to left_up (14), for the dash velocity.
	 */
	private int getDashAnimation() {
		int ax = Math.abs(vx);
		int ay = Math.abs(vy);
		// A direction is axis-aligned only when one speed is over twice the other. For example, vx
		// 5 and vy 2 give right, while vx 3 and vy 2 give right_down.
		if (ax > (ay << 1)) {
			return vx > 0 ? boss6.right : boss6.left;
		} else if (ay > (ax << 1)) {
			return vy > 0 ? boss6.down : boss6.up;
		} else if (vx > 0) {
			return vy > 0 ? boss6.right_down : boss6.up_right;
		}
		return vy > 0 ? boss6.left_down : boss6.left_up;
	}

	/**
	 * The hit-and-run magician shoots once, then goes back where it came from; the fire burns
	 * where it stopped. Every other subtype chooses in EnemyBase.
	 */
	protected void selectAttackType(long gameTime) {
		switch (getSubType()) {
			case SUBTYPE_HIT_RUN_SUBTYPE_MAGICIAN:
				// attackCount rises after each far attack, so the magician shoots once and then
				// goes back to its start in pixels.
				if (attackCount > 0) {
					setRetreat(gameTime, StartX, StartY);
				} else {
					setState(STATUS_ATTACK_FAR, gameTime);
				}
				break;
			case SUBTYPE_FIRE:
				setState(STATUS_ATTACK, gameTime);
				break;
			default:
				super.selectAttackType(gameTime);
				break;
		}
	}

	public void process(long gameTime, GameActor[] actorPool, GameEngine gameEngine) {
		if (isStopProcessing()) {
			// Frozen by the player's hit: the animation resumes where it stopped
			stateStartTime += gameEngine.getCurFrameTime();
			return;
		}
		// Nothing moves or attacks while the player's super attack runs or the player is dead
		if (isInSupperAtt && getState() != STATUS_DEAD && getState() != STATUS_EXPLODE) {
			return;
		}
		Player player = gameEngine.getPlayer();
		switch (getState()) {
			case STATUS_INIT:
				// The alarm starts once the boss stands at its end, WAIT when it is over
				if (moveToPos(EndX, EndY, speed, gameTime, false)) {
					if (isDrawAlartOver(gameTime)) {
						setState(STATUS_WAIT, gameTime);
					}
					drawAlarm = true;
				}
				// The alarm is advanced every frame, even while the boss is still walking in.
				proInitAlarm(gameTime);
				break;
			case STATUS_WAIT:
				if (gameTime - stateStartTime > mWaitTime) {
					if (isRetreat) {
						setState(STATUS_RETREAT, gameTime);
					} else {
						selectAttackType(gameTime);
					}
				}
				break;
			case STATUS_TRACE:
				processTrace(gameTime, actorPool, gameEngine, player);
				break;
			case STATUS_ATTACK:
				processAttack(gameTime, actorPool, gameEngine, player);
				break;
			case STATUS_ATTACK_FAR:
			case STATUS_ATTACK_FAR2:
				// ATTACK_FAR shoots line fire and ATTACK_FAR2 a tail, one bullet each time the
				// fire rect shows.
				fire(gameTime, actorPool, gameEngine, getState() == STATUS_ATTACK_FAR ? GameBullet.SUBTYPE_MAGIC_LINE_FIRE : GameBullet.SUBTYPE_TAIL, 1);
				if (isAnimationOver(gameTime)) {
					attackCount++;
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case STATUS_HURT:
				if (isAnimationOver(gameTime)) {
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case STATUS_DEAD:
				if (isBoss()) {
					// The death explosions run for 5000 ms, then the kill is credited
					if (gameTime - stateStartTime > 5000) {
						bossDead(gameTime);
					} else {
						randomBossBoom(gameTime);
					}
				} else if (isAnimationOver(gameTime)) {
					// Frees the pool slot.
					setInUse(false);
				}
				break;
			case STATUS_EXPLODE:
				if (isAnimationOver(gameTime)) {
					setInUse(false);
				}
				break;
			case STATUS_RETREAT:
				processRetreat(gameTime, gameEngine);
				break;
			case STATUS_BOSS_ATT_1:
				// Eight swords each time the fire rect shows, then a new spot is chosen
				fire(gameTime, actorPool, gameEngine, GameBullet.SUBTYPE_BOSS_SWORD_GUN, 8);
				if (isAnimationOver(gameTime)) {
					mToPosition = -1;
					mPosition = -1;
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case STATUS_BOSS_ATT_2:
				// The dash set up by selectAttackTypeBossSword, until the edge of the play area
				x += vx;
				y += vy;
				hitPlayer(gameTime, player, 0);
				// The non-short-circuit | runs both checks even when the first is true.
				if (checkIsOutScreenX(gameTime) | checkIsOutScreenY(gameTime)) {
					setVx(0);
					setVy(0);
					attCount++;
					mPosition = -1;
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case STATUS_BOSS_ATT_3:
				hitPlayer(gameTime, player, 3);
				if (isAnimationOver(gameTime)) {
					setState(STATUS_WAIT, gameTime);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Moves to the spot EnemyBase chose. Melee types sent near follow the player instead, for
	 * TRACK_MAX_TIME at most, and strike when they reach it. Subtypes that attack while running
	 * shoot on the way.
	 */
	private void processTrace(long gameTime, GameActor[] actorPool, GameEngine gameEngine, Player player) {
		// The boss and the fire keep their facing.
		if (!isBoss() && getSubType() != SUBTYPE_FIRE) {
			changeFrontage(gameTime);
		}
		int toX = FarPositionX;
		int toY = FarPositionY;
		boolean follow = mToPosition == POSITION_NEAR && isMelee();
		if (follow) {
			// The enemy stops right of the player by half the sum of both body widths, so the
			// bodies just touch. Widths of 30 and 40 give 35 px.
			toX = player.getX() + ((player.getColRect(gameTime, 0).w + getColRect(gameTime, 0).w) >> 1);
			toY = player.getY();
		}
		switch (getSubType()) {
			case SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1:
			case SUBTYPE_NORMAL_ATT_WHILE_RUN_1:
				fire(gameTime, actorPool, gameEngine, GameBullet.SUBTYPE_MAGIC_LINE_FIRE, 1);
				break;
			case SUBTYPE_MAGICIAN_ATT_WHILE_RUN_2:
			case SUBTYPE_NORMAL_ATT_WHILE_RUN_2:
				fire(gameTime, actorPool, gameEngine, GameBullet.SUBTYPE_TAIL, 1);
				break;
		}
		boolean arrived = moveToPos(toX, toY, speed, gameTime, false);
		// A follower gives up after TRACK_MAX_TIME and waits instead of striking.
		if (arrived || (follow && gameTime - stateStartTime > TRACK_MAX_TIME)) {
			mPosition = mToPosition;
			setBeenAttacked(false);
			// At the player the sword strikes at once
			setState(arrived && follow ? STATUS_ATTACK : STATUS_WAIT, gameTime);
		}
	}

	private void processAttack(long gameTime, GameActor[] actorPool, GameEngine gameEngine, Player player) {
		switch (getSubType()) {
			case SUBTYPE_CORBIE:
			case SUBTYPE_DEMON:
			{
				// The dive aimed by suicidalAttbefore goes on until it leaves the play area
				x += vx;
				y += vy;
				hitPlayer(gameTime, player, 0);
				ColRect body = getColRect(gameTime, 0);
				// The enemy is freed once its body is past x 0 or 360, above y 36, or below y 480.
				if (getX() + (body.w >> 1) < 0 || getX() - (body.w >> 1) > 360
						|| getY() < 36 || getY() - body.h > 480) {
					setInUse(false);
				}
			}
				break;
			case SUBTYPE_DEMON_II:
				fire(gameTime, actorPool, gameEngine, GameBullet.SUBTYPE_MAGIC_LINE_FIRE, 1);
				// The attack is timed from mStayStartTime, not from the state's start.
				if (gameTime - mStayStartTime > TRACK_MIN_TIME) {
					attackCount++;
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case SUBTYPE_DEMON_3:
				moveToPos(player.getX() + ((player.getColRect(gameTime, 0).w + getColRect(gameTime, 0).w) >> 1),
						player.getY(), speed, gameTime, true);
				hitPlayer(gameTime, player, 3);
				if (gameTime - mStayStartTime > TRACK_MIN_TIME) {
					attackCount++;
					setState(STATUS_WAIT, gameTime);
				}
				break;
			case SUBTYPE_FIRE:
				hitPlayer(gameTime, player, 0);
				// The fire burns for TRACK_MAX_TIME, then explodes and its slot is freed.
				if (gameTime - stateStartTime > TRACK_MAX_TIME) {
					setState(STATUS_EXPLODE, gameTime);
				}
				break;
			default:
				hitPlayer(gameTime, player, 3);
				if (isAnimationOver(gameTime)) {
					attackCount++;
					setState(STATUS_WAIT, gameTime);
				}
				break;
		}
	}

	/**
	 * Hurts the player once each time the given rect of this enemy comes to touch the player's body.
	 */
	private void hitPlayer(long gameTime, Player player, int rectType) {
		if (isCollide(gameTime, player, rectType, 0)) {
			// One contact hurts once. The latch rearms when the rects part or the state changes.
			if (addBullet) {
				addBullet = false;
				// The damage is always attdamage1, whatever rect touched.
				player.reduceLife(getAttdamage1(), HURT_BY_ENEMY_HIT,
						getIntersectRect(gameTime, player, rectType, 0), gameTime);
			}
		} else {
			addBullet = true;
		}
	}

	/**
	 * Fires one volley each time the fire rect (1) of the animation shows; attCount moves the aim
	 * of lineFire from above the player, to the player, to below.
	 */
	private void fire(long gameTime, GameActor[] actorPool, GameEngine gameEngine, int bulletType, int number) {
		ColRect bulletRect = getColRect(gameTime, 1);
		// A frame without a fire rect rearms the latch, so the next showing fires again.
		if (bulletRect != null) {
			if (addBullet) {
				callOfOpenFire(gameTime, actorPool, gameEngine, getX() + bulletRect.x, getY() + bulletRect.y,
						bulletType, number);
				if (bulletType == GameBullet.SUBTYPE_MAGIC_LINE_FIRE) {
					// Only line fire moves the aim, cycling 0, 1, 2 and back to 0.
					attCount = (attCount + 1) % 3;
				}
				addBullet = false;
			}
		} else {
			addBullet = true;
		}
	}

	/**
	 * type 0 is a bullet, 1 to 4 the stages of the player's melee combo, HURT_BY_SUPER_ATT the
	 * super attack. At zero life the enemy dies: the kill is credited (a boss's when its
	 * explosions end) and the drop id may leave a bonus.
	 */
	public void reduceLife(int reducePoint, int type, ColRect rc, long gametime) {
		// Hits after death are ignored, so the kill is credited and the bonus dropped once.
		if (getLife() <= 0 || getState() == STATUS_DEAD || getState() == STATUS_EXPLODE) {
			return;
		}
		setLife(getLife() - reducePoint);
		setBeenAttacked(true);
		causeOfDeath = type;

		if (rc != null) {
			// Thrown hits use blood animation 0, and all other hits use effe.hit0.
			bloodAnid = type == HURT_BY_THROW ? 0 : effe.hit0;
			bloodX = rc.x + (rc.w >> 1);
			bloodY = rc.y + (rc.h >> 1);
			bloodStartTime = gametime;
		}

		if (getLife() <= 0) {
			setLife(0);
		}
		mUIUpdateTime = gametime;
		// 12 of 30 life gives 40. Life is clamped first, so the percent never goes below 0.
		mUILifePercent = getLife() * 100 / getMaxlife();
		mUILifeUpdateLevel = getLife() <= 0 ? UI_UPDATE_LV_DEAD : UI_UPDATE_LV_NORMAL;

		if (getLife() <= 0) {
			ColRect body = getColRect(gametime, 0);
			// The bonus is placed on the body rect, or on the hit rect when the frame has no body
			// rect.
			addBonus(gametime, body != null ? body : rc);
			if (isBoss()) {
				// Every explosion starts now at its own random offset.
				for (int i = 0; i < boomStartTime2.length; i++) {
					boomStartTime2[i] = gametime;
					setRandomBossBoomPos(gametime, i);
				}
			} else {
				// A boss's kill is credited when its explosions end, not here.
				MainCanvas.getGameEngine().getPlayer().increaseKilledEnemy(getBombsoul());
			}
			setVx(0);
			setVy(0);
			setState(getSubType() == SUBTYPE_FIRE ? STATUS_EXPLODE : STATUS_DEAD, gametime);
		} else if (type >= HURT_BY_PLAYER_HIT0 && type <= HURT_BY_PLAYER_HIT3 && !isBoss()
				&& getSubType() != SUBTYPE_FIRE) {
			setState(STATUS_HURT, gametime);
			if (type == HURT_BY_PLAYER_HIT3) {
				// This replaces the hurt animation that setState just chose.
				setRenderContent(enemy01.bighurt, false, gametime);
			}
		}
	}

	/**
	 * The fire-stone storm (0) and the player's death (6) hold every enemy; the storm deals the
	 * player's super attack damage when it ends.
	 */
	public void beginNotify(long gameTime, int type) {
		if (type == SUPER_ATTACK_PLAYER_FIRE_STONE_STORM || type == SUPER_ATTACK_PLAYER_DEAD) {
			isInSupperAtt = true;
			superAttType = type;
		}
	}

	public void endNotify(long gameTime, int type) {
		// Only the end of the super attack that began the hold releases it.
		if (isInSupperAtt && type == superAttType) {
			isInSupperAtt = false;
			if (type == SUPER_ATTACK_PLAYER_FIRE_STONE_STORM) {
				ColRect rect = new ColRect();
				// The hit rect is the body at the enemy's position, where the blood is drawn.
				rect.Copy(getX(), getY(), getColRect(gameTime, 0));
				reduceLife(MainCanvas.getGameEngine().getPlayer().getSuperAttackDamage(), HURT_BY_SUPER_ATT, rect,
						gameTime);
			}
		}
	}

	public void renderGameActor(Graphics g, long gameTime) {
		if (getState() == STATUS_INIT && drawAlarm) {
			// The boss alarm: two bands sliding in from both sides, then shaking
			g.setColor(0xFF0000);
			g.fillRect(alarmOffset, 222, 360, 8);
			g.fillRect(-alarmOffset, 286, 360, 8);
		}
		// The death explosions and blood are drawn after the body, so they show on top.
		super.renderGameActor(g, gameTime);
		if (getState() == STATUS_DEAD && isBoss()) {
			for (int i = 0; i < boomStartTime2.length; i++) {
				boom02Pif.drawAnimation(g, boomAnid, gameTime - boomStartTime2[i], getX() + bossBoomDiffX[i],
						getY() + bossBoomDiffY[i], false);
			}
		}
		if (bloodStartTime >= 0) {
			// Blood stops drawing once its animation is over.
			if (checkAniOver(bloodEffPif, bloodAnid, gameTime, bloodStartTime)) {
				bloodStartTime = -1;
			} else {
				bloodEffPif.drawAnimation(g, bloodAnid, gameTime - bloodStartTime, bloodX, bloodY, false);
			}
		}
	}
}
