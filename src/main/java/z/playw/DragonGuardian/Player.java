/*
 * Runs the player actor once per frame. process first handles the shared hit freeze. It then
 * restores mana, counts down invincibility and dispatches on the state: wait, melee attack chain,
 * fire stone storm, hurt, eject, caught, dead or revival. Movement and firing come from
 * GameEngine.curKey and GameEngine.keyReleased, and bullets are spawned from collision rect 1 of
 * the current frame. setState is the single transition point: it sets animations and screen
 * effects and broadcasts beginNotify/endNotify to every in-use actor and bonus. reduceLife applies
 * defence and picks hurt, eject or death. Run statistics are static, so they survive the init call
 * that a revival makes.
 */
package z.playw.DragonGuardian;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.ColRect;

public class Player extends GameActor {
	/**
	 * isPlayerDead treats every state at or above STATUS_DEAD as dead, so STATUS_DEAD and
	 * STATUS_REVIVAL must stay the two highest values.
	 */
	public static final byte STATUS_WAIT = 0;
	public static final byte STATUS_ATTACK = 1;
	public static final byte STATUS_SUPER_ATTACK_FIRE_STONE_STORM = 2;
	public static final byte STATUS_HURT = 3;
	public static final byte STATUS_EJECT = 4;
	public static final byte STATUS_CAUGHT = 5;
	public static final byte STATUS_DEAD = 6;
	public static final byte STATUS_REVIVAL = 7;
	
	/**
	 * Stored in subType, not in the state. The eject states pair an EJECTING value, the fast
	 * push-out, with an EJECTED value, the slow return.
	 */
	public static final byte SUB_STATUS_NORMAL = 0;
	public static final byte SUB_STATUS_ATTRACT_BY_BOSS_THREE_HEAD = 1;
	public static final byte SUB_STATUS_EJECTING_RIGHT = 2;
	public static final byte SUB_STATUS_EJECTED_RIGHT = 3;
	public static final byte SUB_STATUS_EJECTING_TOP = 4;
	public static final byte SUB_STATUS_EJECTED_TOP = 5;
	
	/**
	 * Flat 200 plus the magic damage, so with the initial 8 it returns 208.
	 */
	public int getSuperAttackDamage() {
		return 200 + playerMagicDamage; 
	}
	
	/**
	 * init writes these same starting values again, so a default changed here must also be changed
	 * there.
	 */
	private int playerLife = 216;
	
	private int playerMagicDamage = 8;
	
	/**
	 * Subtracted from incoming damage in reduceLife: the far-away value for HURT_BY_THROW, the
	 * close value for every other type.
	 */
	private int playerDefenceClose = 12;
	private int playerDefenceFarAway = 6;
	
	/**
	 * Pixels moved per frame for the four straight keys; playerLeanFlySpeed is applied on both
	 * axes for the four diagonal keys.
	 */
	private int playerFlySpeed = CONSTANT.PLAYER_FLY_SPEED;
	private int playerLeanFlySpeed = 5;
	
	/**
	 * Mana added on each restore tick, which comes about every 5000 ms of accumulated frame time.
	 */
	private int playerSpirit = 3;
	
	/**
	 * Static, so they outlive a single Player and are kept across the init call made on revival.
	 */
	private static int	totalKilledEnemy = 0;
	private static int	deadCount = 0;
	private static int	maxContinuousHits = 0;
	private static long	totalPlayedTime = 0;
	private static int  bulletLevel = 0;
	
	/**
	 * Edge latch: one volley is fired the first frame rect 1 appears in the animation, and it is
	 * re-armed only after a frame without rect 1.
	 */
	private boolean addBullet = true;
	private int lastEffectX = 0;
	/**
	 * Combo counter; it drops to 0 when CONTINUOUS_HITS_COOLDOWN_TIME passes after lastHitTime, or
	 * when the player takes damage.
	 */
	private int continuousHits = 0;
	private long lastHitTime = 0;
	/**
	 * Animation id (4 to 7) to play once the current attack animation ends; a KEY_NUM_5 release
	 * during an attack raises it to animID + 1.
	 */
	private int attackAnim = 0;
	
	/**
	 * Milliseconds left; while above 0, reduceLife ignores damage and renderGameActor blinks the
	 * sprite.
	 */
	private long invincibleTime = 0l;
	
	/**
	 * Kept between 0 and 100 by the restore step in process; setMana itself does not clamp.
	 */
	private int 	mana = 0;
	private long	manaRestoreTime = 0l;
	
	/**
	 * Set to the game time of the last bullet level up and cleared by init.
	 */
	private long	renderPowerUpTime;
	
	public void process(long gameTime, GameActor[] actorPool, GameEngine gameEngine) {
		if (isStopProcessing()) {
			// The freeze length scales with playerHitLevel: level 5, from a finishing hit, freezes
			// five times as long as level 1.
			if (gameTime - GameActor.stopProcessingTime > CONSTANT.PLAYER_HIT_FREEZE_TIME * GameActor.playerHitLevel) {
				setGlobalStopProcessing(false, gameTime);
				MainCanvas.getGameEngine().setShakeScreen(false);
			}
			
			// Moving stateStartTime forward by the frame time keeps gameTime - stateStartTime
			// unchanged, so the animation stays frozen on the same frame.
			stateStartTime += MainCanvas.getGameEngine().getCurFrameTime();
			
			return;
		}
		
		
		
		// The frame that passes 5000 ms adds mana instead of time, then restarts the count. With
		// spirit 3, mana 99 becomes 102 and is cut to 100.
		if (this.manaRestoreTime > 5000l) {
			setMana(getMana() + this.playerSpirit);
			if (getMana() > 100)
				setMana(100);
			manaRestoreTime = 0l;
		} else {
			manaRestoreTime += MainCanvas.getGameEngine().getCurFrameTime();
		}
		
		// Clamped to 0 so later checks of getInvincibleTime() > 0 turn false on the frame it runs
		// out.
		if (getInvincibleTime() > 0) {
			long newTime = getInvincibleTime() - gameEngine.getCurFrameTime();
			setInvincibleTime(newTime > 0 ? newTime : 0);
		}
		
		switch (getState()) {
			case Player.STATUS_ATTACK:
				processAttack(gameTime, actorPool);
				break;
			case Player.STATUS_CAUGHT:
				if (GameEngine.keyReleased == CONSTANT.KEY_NUM_5) {
					// Releasing KEY_NUM_5 while caught lowers the captor's getPowerNewton by 10
					// per release, so repeated presses are what weaken the hold; nothing happens
					// when no related actor is set.
					if (this.getRelatePlayer() != null) {
						this.getRelatePlayer().setPowerNewton(this.getRelatePlayer().getPowerNewton() - 10);
					} 
				}
				
				break;
			case Player.STATUS_EJECT:			
				// Ejecting right moves the player 28 px left per frame until canMove refuses at
				// the left edge; the ejected phase then walks back 7 px per frame with the screen
				// shaking while x is below 28.
				if (this.getSubType() == SUB_STATUS_EJECTING_RIGHT) {
					if (canMove(gameTime, -28, 0)) {
						this.setX(this.getX() - 28);
					} else {
						this.setSubType(SUB_STATUS_EJECTED_RIGHT);
					}	
				} else if (this.getSubType() == SUB_STATUS_EJECTING_TOP) {
					if (canMove(gameTime, 0, 28)) {
						this.setY(this.getY() + 28);
					} else {
						this.setSubType(SUB_STATUS_EJECTED_TOP);
					}
				}  else if (this.getSubType() == SUB_STATUS_EJECTED_RIGHT) {
					if (this.getX() < 28) {
						MainCanvas.getGameEngine().setShakeScreen(true);
		
						if (canMove(gameTime, 7, 0)) {
							this.setX(this.getX() + 7);
						} else {
							MainCanvas.getGameEngine().setShakeScreen(false);
		
							setState(Player.STATUS_WAIT, gameTime);
						} 
					} else {
						MainCanvas.getGameEngine().setShakeScreen(false);
		
						setState(Player.STATUS_WAIT, gameTime);
					}
				} else if (this.getSubType() == SUB_STATUS_EJECTED_TOP) {
					if (this.getY() > 452) {
						MainCanvas.getGameEngine().setShakeScreen(true);
		
						if (canMove(gameTime, 0, -7)) {
							this.setY(this.getY() - 7);
						} else {
							MainCanvas.getGameEngine().setShakeScreen(false);
		
							setState(Player.STATUS_WAIT, gameTime);
						} 
					} else {
						MainCanvas.getGameEngine().setShakeScreen(false);
		
						setState(Player.STATUS_WAIT, gameTime);
					}
				}
				break;
			case Player.STATUS_HURT:
				// Movement keys still work while hurt. When the hurt animation ends, the player is
				// pushed back by PLAYER_HURT_BACK_SPEED and returns to wait.
				processKey(gameTime);
				if (isAnimationOver(gameTime)) {
					
					this.setX(this.getX() - CONSTANT.PLAYER_HURT_BACK_SPEED);
					setState(Player.STATUS_WAIT, gameTime);
				} else {
					ColRect imap = getColRect(gameTime, 0);
					if (imap != null) {	
					} 
				}
				break;
			case Player.STATUS_WAIT:	
				processWait(gameTime, gameEngine);	
				break;
			case Player.STATUS_SUPER_ATTACK_FIRE_STONE_STORM:
				processFireStoneStorm(gameTime, gameEngine);
				break;
			case Player.STATUS_DEAD:
				// Hand-rolled ballistics: velocity is added to the position, then gravity ay is
				// added to vy. adjustPosition pauses the game once the body leaves the screen.
				this.x += this.vx;
				this.y += this.vy;
				this.vy += this.ay;
			
				break;
			case Player.STATUS_REVIVAL:
				// The revived player enters from the left edge at 3 px per frame; adjustPosition
				// ends the revival once the centre is on screen.
				this.setX(this.getX() + 3); 
				break;
		}
			
		if (this.getContinuousHits() > 0 && (gameTime - this.getLastHitTime() > CONSTANT.CONTINUOUS_HITS_COOLDOWN_TIME)) {
			this.setContinuousHits(0);
			this.setLastHitTime(0);
		}
		
		// While attracted, the player is pulled at speed 7 toward the centre of rect 3 of the
		// first in-use three-head boss in the pool. When no such boss is found, the attraction
		// ends and the sub-status returns to normal.
		if (this.getSubType() == SUB_STATUS_ATTRACT_BY_BOSS_THREE_HEAD) {
			ColRect crBoss = null;
			GameActor boss = null;
			for (int i = 0; i < GameEngine.actorPool.length; i++) {
				if (GameEngine.actorPool[i] != null && GameEngine.actorPool[i].inUse() && GameEngine.actorPool[i].getSubType() == EnemyBase.SUBTYPE_BOSS_THREE_HEAD) {
					boss = GameEngine.actorPool[i];
					crBoss = GameEngine.actorPool[i].getColRect(gameTime, 3);
					break;
				}
			}
			
			if (crBoss != null) {
				ColRect crSelf = getColRect(gameTime, 0);
				if (moveToArea(
						crBoss.x + (crBoss.w >> 1) + boss.getX(),
						crBoss.y + boss.getY() + (crSelf.h >> 1),
						7,
						crBoss.w,
						crBoss.h,
						true,
						gameTime,
						false
						)) {
					return;
				} 
			} else {
				this.setSubType(SUB_STATUS_NORMAL);
				return;
			}
		}

	}

	
	/**
	 * Mirrors invokeBeginSuperAttack: every in-use actor and bonus gets endNotify with the same
	 * type.
	 */
	private void invokeEndSuperAttack(long gameTime, int type) {
		for (int i = 0; i < MainCanvas.getGameEngine().actorPool.length;i++) {
			if (MainCanvas.getGameEngine().actorPool[i] != null && MainCanvas.getGameEngine().actorPool[i].inUse()) {
				MainCanvas.getGameEngine().actorPool[i].endNotify(gameTime, type);
			}
		}
		
		for (int i = 0; i < MainCanvas.getGameEngine().bonusPool.length;i++) {
			if (MainCanvas.getGameEngine().bonusPool[i] != null && MainCanvas.getGameEngine().bonusPool[i].inUse()) {
				MainCanvas.getGameEngine().bonusPool[i].endNotify(gameTime, type);
			}
		}
	}
	
	/**
	 * Two phases. Animation 9 plays on the dark screen; when it ends, the next animation starts
	 * with the screen shaking. During that second animation a storm bullet is kept alive in bullet
	 * slot 0. The attack ends only when both the animation and every storm bullet are done.
	 */
	private void processFireStoneStorm(long gameTime, GameEngine gameEngine) {
		if (this.animID == 9) {
			if (isAnimationOver(gameTime)) {	
				MainCanvas.getGameEngine().setDarkScreen(false);
				MainCanvas.getGameEngine().setShakeScreen(true);
				
				// Pre-increment, so animation 9 is followed by animation 10.
				setRenderContent(++animID, false, gameTime);
			}
		} else {
			if (isAnimationOver(gameTime)) {
				boolean superAttackEnd = true;
				// The storm ends only after its animation is over and no fire stone storm bullet is
				// still in use.
				for (int i = 0; i < GameEngine.bulletPool.length; i++) {
					if (GameEngine.bulletPool[i] != null && GameEngine.bulletPool[i].inUse() && GameEngine.bulletPool[i].getSubType() == GameBullet.SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM) { 
						superAttackEnd = false;
						break; // a fire stone is still flying
					}
				}
				if (superAttackEnd) {
					setState(Player.STATUS_WAIT, gameTime);
					invokeEndSuperAttack(gameTime, SUPER_ATTACK_PLAYER_FIRE_STONE_STORM);
				}
			} else {
				GameActor[] bulletPool = GameEngine.getBulletPool(); 
				int i = 0;
				
				// Only the first slot of the bullet pool is used for the fire stone
				if (i < bulletPool.length
						&& (bulletPool[i] == null || (!bulletPool[i].inUse() || bulletPool[i].getSubType() != GameBullet.SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM))) {
					if (bulletPool[i] == null)
						bulletPool[i] = new GameBullet();
					
					bulletPool[i].setAnimation(gameEngine.superAttackFireStoneStormPif);
					bulletPool[i].init(gameTime, PLAYER);
					bulletPool[i].setSubType(GameBullet.SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM);
					bulletPool[i].setRenderContent(0, true, gameTime);
					
					ColRect rcFireStorm = bulletPool[i].getColRect(gameTime, 0);
			   		
					// The start edge is chosen by comparing the rect's right side plus 90 with its
					// bottom plus 222. For x=-20, w=40, y=-30, h=60: 110 < 252, so posX = -60 and
					// posY = 258 - (90 + 60) = 108.
					int totalWidth = rcFireStorm.x + rcFireStorm.w + 90;
					
					int totalHeight = rcFireStorm.y + rcFireStorm.h + 222;
					
					int posX = 0;
					int posY = 0;
					if (totalWidth < totalHeight) {
						posX = -rcFireStorm.x - rcFireStorm.w;
						posY = 258 - (90 - posX);
					} else {
						posY = -rcFireStorm.y - rcFireStorm.h;
						posX = 90 - (222 - posY);
					}
					bulletPool[i].setX(posX);
					bulletPool[i].setY(posY);
					// vx and vy are both 8, so the stone flies diagonally right and down.
					bulletPool[i].setVx(8);
					bulletPool[i].setVy(bulletPool[i].getVx());
			
					
				}
			}
		}
	}	
	private void processAttack(long gameTime, GameActor[] actorPool) {
		if (isAnimationOver(gameTime)) {		 
			
			// A queued follow-up (attackAnim above animID) plays next, and the last link,
			// animation 7, darkens the screen. With nothing queued, the chain ends in wait.
			if (this.attackAnim > animID) {
				 if (attackAnim == 7)
					 MainCanvas.getGameEngine().setDarkScreen(true);
				 
				 setRenderContent(attackAnim, false, gameTime);
			} else {
				MainCanvas.getGameEngine().setDarkScreen(false);
				
				setState(Player.STATUS_WAIT, gameTime);
			}
		} else {
			if (GameEngine.keyReleased == CONSTANT.KEY_NUM_5) {
				if (this.attackAnim < 7) {
					this.attackAnim = animID + 1;
				}
			}
		}
		
		// Every attack frame tests the player's rect 3 against each enemy. hitLevel = animID - 4
		// maps attack animations 4 to 7 onto damage table columns 0 to 3.
		boolean hitEnemy = false;
		int hitLevel = 0;
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null && actorPool[i].inUse() && actorPool[i].getType() == ENEMY) {
				// The three-head boss is tested against every attack-value rect (GetVal 0) in
				// their current frame. Only the first overlapping rect counts, so each actor takes
				// at most one hit per frame.
				if (actorPool[i].getSubType() == EnemyBase.SUBTYPE_BOSS_THREE_HEAD) {
					Vector col_rects = actorPool[i].getAnimation().GetColRects(actorPool[i].animID, gameTime, actorPool[i].animCyclic);
	       			// Both rects are made absolute by adding each actor's position before they are
	       			// intersected.
	       			ColRect crSelf = new ColRect();
	       			ColRect crOther = new ColRect();
	       			crSelf.Copy(
	       					this.getX(),
	       					this.getY(),
	       					this.getColRect(gameTime, 3)
	       					);	
	       			for (int index = 0; index < col_rects.size(); index++) {
					     ColRect cr = (ColRect)col_rects.elementAt(index);
					     if (0 ==  cr.GetVal()) {
					       	crOther.Copy(
					       			actorPool[i].getX(), 
			      				   	actorPool[i].getY(), 
			      				   	cr
			      				   	);
					       	if (ColRect.RectIntersect(crOther, crSelf)) {
					       		hitEnemy = true;
					       		hitLevel = animID - 4;
								//Calculate the power
								int damage = getPlayerATS(hitLevel);
								actorPool[i].reduceLife(damage, HURT_BY_PLAYER_HIT0 + hitLevel, cr, gameTime);
								
								//If the power is strong and we shoule m=make some impact
								if (hitLevel == 3) {
									hitLevel = 4;
								}
								
								//If everything is OK and set some global stop, let's go
								if (!((gameTime - GameActor.stopProcessingTime <= 1000) && GameActor.playerHitLevel == hitLevel + 1)) {
									actorPool[i].setStopProcessing(true, gameTime);
									setStopProcessing(true, gameTime);
									MainCanvas.getGameEngine().setShakeScreen(true);
									GameActor.playerHitLevel = hitLevel + 1;
								}
								break;
					       	}
					     }
	       			}	 
	       			crSelf = null;
	       			crOther = null;
			    } else if (isCollide(gameTime, actorPool[i], 3, 0)) {
					hitEnemy = true;
					
					hitLevel = animID - 4;
					
					//Calculate the power
					int damage = getPlayerATS(hitLevel);
					
					actorPool[i].reduceLife(
							damage, 
							HURT_BY_PLAYER_HIT0 + hitLevel,
							getIntersectRect(gameTime, actorPool[i], 3, 0),
							gameTime);
				
					//If the power is strong and we shoule m=make some impact
					if (hitLevel == 3) {
						hitLevel = 4;
					}
					
					//If everything is OK and set some global stop, let's go
					if (!((gameTime - GameActor.stopProcessingTime <= 1000) && GameActor.playerHitLevel == hitLevel + 1)) {
						actorPool[i].setStopProcessing(true, gameTime);
						setStopProcessing(true, gameTime);
						MainCanvas.getGameEngine().setShakeScreen(true);
						GameActor.playerHitLevel = hitLevel + 1;
					}
				} 
			} 
		} 
		
		if (hitEnemy) { 
			// Several enemies hit in one frame, or hits closer together than
			// CONTINUOUS_HITS_MIN_INTERVAL_TIME, add only one to the combo.
			if (gameTime - this.getLastHitTime() > CONSTANT.CONTINUOUS_HITS_MIN_INTERVAL_TIME) {
				this.setLastHitTime(gameTime);
				increaseContinuousHits();
			}
		}
		
		// While rect 3 is in the current frame, the swing carries the player 2 px forward per
		// frame.
		if (	getColRect(gameTime, 3) != null
				) {
			if (canMove(gameTime, 2, 0)) {
				this.setX(this.getX() + 2);
			}
		}
		
		// processKey returns true only after a movement step, so moving during an attack cancels
		// it back to wait.
		if (processKey(gameTime)) {
			setState(Player.STATUS_WAIT, gameTime);
		}
	}	
	
	public int getPlayerATS(int hitLevel) {
		// Row 0 of the weapon damage table, indexed by hit level 0 to 3.
		return MainCanvas.weaponDamageValue[0][hitLevel];
	}
	
	public int getPlayerATL() {
		return CONSTANT.PLAYER_THROW_DAMAGE;
	}
	
	/**
	 * Sets or clears the stop flag on every in-use actor; process uses it to lift the hit freeze
	 * once its time has passed.
	 */
	public void setGlobalStopProcessing(boolean stop, long gameTime) {
		for (int i = 0; i < MainCanvas.getGameEngine().actorPool.length;i++) {
			if (MainCanvas.getGameEngine().actorPool[i] != null && MainCanvas.getGameEngine().actorPool[i].inUse()) {
				MainCanvas.getGameEngine().actorPool[i].setStopProcessing(stop, gameTime);
			}
		}
	}
	
	
	
	/**
	 * Returns the first null or idle bullet slot, creating the object if the slot is null. Returns
	 * null when the pool is full, and the callers below then fire fewer bullets or none.
	 */
	private GameActor getABullet(long gameTime, ColRect bulletRect) {
		GameActor[] bulletPool = GameEngine.getBulletPool(); 
		
		int i=0;
		for (i = 0; i < bulletPool.length; i++) {
			if (bulletPool[i] == null || (!bulletPool[i].inUse())) {
				if (bulletPool[i] == null) {
					bulletPool[i] = new GameBullet();
				}
				break;
			}
		}
		if (i < bulletPool.length) {
			return bulletPool[i];
	   	} else 
	   		return null;
	}
	private void processWait(long gameTime, GameEngine gameEngine) {
		// Keys 4, 1 and 7 (the left-moving ones) play animation 1 once and then loop animation 2;
		// any other key, or none, loops animation 3.
		if (GameEngine.curKey == CONSTANT.KEY_NUM_4 
				|| GameEngine.curKey == CONSTANT.KEY_NUM_1
				|| GameEngine.curKey == CONSTANT.KEY_NUM_7) {
			if (this.animID != 2 && this.animID != 1) {
				setRenderContent(1, false, gameTime);
			} else {
				if (this.animID == 1 && isAnimationOver(gameTime)) {
					setRenderContent(2, true, gameTime);
				}
			}
		} else {
			if (this.animID != 3) {
				setRenderContent(3, true, gameTime);
			}
		}
		
		processKey(gameTime);
		
		//Attack module
		ColRect bulletRect = getColRect(gameTime, 1);
		
		if (bulletRect != null) {
			if (this.addBullet) {
				// Levels 0 and 1 fire one bullet with subtype equal to the level. Levels 2 to 4
				// fire three bullets with subtypes 2 to 4, 5 to 7 and 8 to 10 (level 3 gives 5, 6,
				// 7). The first flies up-diagonally, the third down-diagonally and the middle one
				// straight. A full pool cuts the volley short.
				if (getBulletLevel() == 0) {
					GameActor bullet = getABullet(gameTime, bulletRect);
					if (bullet != null)
						adjustBullet(gameTime, bulletRect, bullet, 0);
				  
				} else if (getBulletLevel() == 1) {
					GameActor bullet = getABullet(gameTime, bulletRect);
					if (bullet != null)
						adjustBullet(gameTime, bulletRect, bullet, 1);
				} 
				
				if (getBulletLevel() == 2) {
					for (int i = 0; i < 3; i++) {
						GameActor bullet = getABullet(gameTime, bulletRect);
						if (bullet == null)
							break;
						adjustBullet(gameTime, bulletRect, bullet, 2 + i);
						if (i == 0) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(-CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						} else if (i == 2) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						}
					}
				} else if (getBulletLevel() == 3) {
					for (int i = 0; i < 3; i++) {
						GameActor bullet = getABullet(gameTime, bulletRect);
						if (bullet == null)
							break;
						adjustBullet(gameTime, bulletRect, bullet, 5 + i);
						if (i == 0) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(-CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						} else if (i == 2) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						}
				   	}
			
				} else if (getBulletLevel() == 4) {
					for (int i = 0; i < 3; i++) {
						GameActor bullet = getABullet(gameTime, bulletRect);
						if (bullet == null)
							break;
						adjustBullet(gameTime, bulletRect, bullet, 8 + i);
						if (i == 0) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(-CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						} else if (i == 2) {
							bullet.setVx(CONSTANT.PLAYER_BULLET_LEAN_FLY_X_SPEED);
							bullet.setVy(CONSTANT.PLAYER_BULLET_LEAN_FLY_Y_SPEED);
						}
				   	}
				}
			
				addBullet = false;
			}
		} else {
			addBullet = true;
		}
		//End of attack module
	}

	/**
	 * The bullet spawns at the centre of rect 1, offset by the player position, and flies straight
	 * right; callers overwrite the velocity for the diagonal bullets afterwards.
	 */
	private void adjustBullet(long gameTime, ColRect bulletRect, GameActor bullet, int subType) {
		bullet.setAnimation(MainCanvas.getGameEngine().bulletPif);
		bullet.init(gameTime, PLAYER);
		bullet.setSubType(subType);
		bullet.setState(GameBullet.STATUS_FLY, gameTime);
		bullet.setX(getX() + bulletRect.x + (bulletRect.w >> 1));
		bullet.setY(getY() + bulletRect.y + (bulletRect.h >> 1));
		bullet.setVx(CONSTANT.PLAYER_BULLET_FLY_SPEED);
		bullet.setVy(0);
	}
	/**
	 * x is the horizontal centre and y the bottom of rect 0. A move is refused only when the
	 * player already touches a bound (0 to 360 across, 36 to 480 down) and the offset points
	 * further out. A move can therefore cross a bound by up to one step, which adjustPosition
	 * clamps back.
	 */
	private boolean canMove(long gameTime, int offsetX, int offsetY) {
		boolean ret = true;
		ColRect crHero = getColRect(gameTime, 0);
		
		if (
				(getX() - (crHero.w >> 1) <= 0 && offsetX < 0) || (getX() + (crHero.w >> 1) >= 360 && offsetX > 0)
					||
				(getY() - crHero.h <= 36 && offsetY < 0) || (getY() >= 480 && offsetY > 0)
				
			) {
			ret = false;
		}
		
		return ret;
	}
	private boolean processKey(long gameTime) {
		boolean ret = false;
		
		// Only one key is handled per frame. Diagonals move playerLeanFlySpeed on each axis, for
		// example 5 right and 5 up for key 3.
		switch (GameEngine.curKey) {
			case CONSTANT.KEY_NUM_6: // right
				if (canMove(gameTime, this.playerFlySpeed, 0)) {
					this.setX(this.getX() + this.playerFlySpeed);
					
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_4: // left
				if (canMove(gameTime, -this.playerFlySpeed, 0)) {
					this.setX(this.getX() - this.playerFlySpeed);
					
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_2: // up
				if (canMove(gameTime, 0, -this.playerFlySpeed)) {
					this.setY(this.getY() - this.playerFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_8: // down
				if (canMove(gameTime, 0, this.playerFlySpeed)) {
					this.setY(this.getY() + this.playerFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_7: // left down
				if (canMove(gameTime, -this.playerLeanFlySpeed, this.playerLeanFlySpeed)) {
					this.setX(this.getX() - this.playerLeanFlySpeed);
					this.setY(this.getY() + this.playerLeanFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_1: // left up
				if (canMove(gameTime, -this.playerLeanFlySpeed, -this.playerLeanFlySpeed)) {
					this.setX(this.getX() - this.playerLeanFlySpeed);
					this.setY(this.getY() - this.playerLeanFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_9: // right down
				if (canMove(gameTime, this.playerLeanFlySpeed, this.playerLeanFlySpeed)) {
					this.setX(this.getX() + this.playerLeanFlySpeed);
					this.setY(this.getY() + this.playerLeanFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_NUM_3: // right up
				if (canMove(gameTime, this.playerLeanFlySpeed, -this.playerLeanFlySpeed)) {
					this.setX(this.getX() + this.playerLeanFlySpeed);
					this.setY(this.getY() - this.playerLeanFlySpeed);
					ret = true;
				}
				break;
			case CONSTANT.KEY_LEFT_BUTTON: // super attack
				// The storm costs 30 mana, so mana 45 drops to 15 and a second press is refused.
				// clearKey stops a held key from firing it again.
				if (getMana() >= 30) {
					setState(Player.STATUS_SUPER_ATTACK_FIRE_STONE_STORM, gameTime);
					setMana(getMana() - 30);
				}
				ret = false;
				GameEngine.clearKey();
				break;
		}
		
		// A release of KEY_NUM_5 starts an attack from any state except hurt or attack.
		if (GameEngine.keyReleased == CONSTANT.KEY_NUM_5 && getState() != Player.STATUS_HURT && getState() != Player.STATUS_ATTACK) {
			setState(Player.STATUS_ATTACK, gameTime);
			ret = false;
		}
		
		return ret;
	}
	
	public void setState(byte newState, long time) {
		// Every transition clears the dark and shake screen effects first; the state cases that
		// want them set them again.
		MainCanvas.getGameEngine().setDarkScreen(false);
		MainCanvas.getGameEngine().setShakeScreen(false);
		
		switch (newState) {
			case Player.STATUS_WAIT:
				super.setState(newState, time);
				setRenderContent(3, true, time);
				break;
			case Player.STATUS_ATTACK:
				// While an attack animation (4 to 7) is showing, a new attack request is ignored
				// so the chain is not restarted; follow-ups are queued through attackAnim instead.
				if (this.animID >= 4 && this.animID <= 7) {
					break;
				}
				lastEffectX = 0;
				attackAnim = 4;
				super.setState(newState, time);
				setRenderContent(attackAnim, false, time);
				break;
			case Player.STATUS_SUPER_ATTACK_FIRE_STONE_STORM:
				this.setSubType(SUB_STATUS_NORMAL);
				super.setState(newState, time);
				setRenderContent(9, false, time);
				MainCanvas.getGameEngine().setDarkScreen(true);
				// The bullet pool is reset before the broadcast, which frees slot 0 for the storm
				// stone.
				MainCanvas.getGameEngine().resetBulletPool();
				invokeBeginSuperAttack(time, SUPER_ATTACK_PLAYER_FIRE_STONE_STORM);
				break;
			case Player.STATUS_HURT:
				super.setState(newState, time);
				setRenderContent(8, false, time);
				this.setX(this.getX() - 7);
				break;
			case Player.STATUS_EJECT:
				super.setState(newState, time);
				setRenderContent(15, true, time);
				break;
			case Player.STATUS_CAUGHT:
				super.setState(newState, time);
				setRenderContent(15, true, time);
				break;
			case Player.STATUS_DEAD: {
				// Returning early when already dead or reviving keeps a second killing blow from
				// dropping another bonus or relaunching the body.
				if (isPlayerDead()) {
					break;
				}
				this.setRelatePlayer(null);
				invokeBeginSuperAttack(time, SUPER_ATTACK_PLAYER_DEAD);
				MainCanvas.getGameEngine().setStopScrollBG(true);
				
				//Drop a bonus where the player died
				GameBonus bonus = (GameBonus) getABonus();
				bonus.init(time, GameBonus.P);
				ColRect rect = getColRect(time, 0);
				bonus.setX(getX() + (rect.w >> 1));
				bonus.setY(getY() - (rect.h >> 1));
				
				super.setState(newState, time);
				setRenderContent(8, false, time);
				
				//Let the player fly off the screen
				this.vx = (this.x - this.lastX) >> 2;
				this.vy = this.y - this.lastY;
				if (this.vy > -CMath.I2F(1) >> 1) {
					this.vy = -CMath.I2F(1) >> 1;
				}
				this.ax = 0;
				this.ay = CMath.I2F(1) >> 1;
				break;
			}
			case Player.STATUS_REVIVAL: {
				// init runs while the state is still STATUS_DEAD, so it keeps the run statistics
				// and only resets the bullet level. The direct super.setState then replaces the
				// wait state set by init without changing its animation.
				init(time, this.type);
				ColRect crHero = getColRect(time, 0);
				super.setState(newState, time);
				this.setX(-crHero.w);
				this.setY(369);
				break;
			}
			default:
				super.setState(newState, time);
				setRenderContent(3, true, time);
				break;
		}
	}
	
	private void invokeBeginSuperAttack(long time, int type) {
		for (int i = 0; i < MainCanvas.getGameEngine().actorPool.length;i++) {
			if (MainCanvas.getGameEngine().actorPool[i] != null && MainCanvas.getGameEngine().actorPool[i].inUse()) {
				MainCanvas.getGameEngine().actorPool[i].beginNotify(time, type);
			}
		}
		
		for (int i = 0; i < MainCanvas.getGameEngine().bonusPool.length;i++) {
			if (MainCanvas.getGameEngine().bonusPool[i] != null && MainCanvas.getGameEngine().bonusPool[i].inUse()) {
				MainCanvas.getGameEngine().bonusPool[i].beginNotify(time, type);
			}
		}
	}
	
	/**
	 * isPlayerDead decides the kind of reset. A live player is a fresh start and clears the kill,
	 * death, combo and time totals; a dead one is a revival and only loses the bullet level.
	 */
	public void init(long gameTime, int type) {
		playerLife = 216;
		playerMagicDamage = 8;
		playerDefenceClose = 12;
		playerDefenceFarAway = 6;
		playerFlySpeed = CONSTANT.PLAYER_FLY_SPEED;
		playerLeanFlySpeed = 5;
		playerSpirit = 3;
		
		if (!isPlayerDead()) {
			setKilledEnemy(0);
			setDeadCount(0);
			setMaxContinuousHits(0);
			setTotalPlayedTime(0l);
		} else {
			setBulletLevel(0);
		}
		
		// Clears the static freeze state so a freeze started before init does not stop the new
		// player.
		this.stopProcessing = false;
		GameActor.stopProcessingTime = 0l;
		GameActor.playerHitLevel = 0;
		manaRestoreTime = 0l;
		setRenderPowerUpTime(0l);
		setInvincibleTime(0l);
		
		setLife(playerLife);
		setMaxlife(getLife());
		setMana(100);
		// x = 180 is the middle of the 360 px wide play area.
		this.setX(180);
		this.setY(369);
		this.setRelatePlayer(null);
		
		// On level 6 a fresh start takes its life and mana from the values held by mainCanvas
		// instead of the defaults.
		if (!isPlayerDead() && MainCanvas.indexOfLevel == 6) {
			setLife(MainCanvas.getGameEngine().mainCanvas.playerLife);
			setMana(MainCanvas.getGameEngine().mainCanvas.playerMana);
		}
		
		this.setSubType(SUB_STATUS_NORMAL);
		setState(Player.STATUS_WAIT, gameTime);
		setInUse(true);
	}
	
	public void reduceLife(int reducePoint, int type, ColRect rc, long gametime) {
		// Damage is ignored at zero life, during invincibility, and while dead or reviving.
		if (getLife() <= 0 || getInvincibleTime() > 0 || isPlayerDead()) {
			return;
		}
		
		// Any damage breaks the combo.
		setContinuousHits(0);
		setLastHitTime(0);
		
		// Defence applies only to damage above 1. HURT_BY_THROW takes the far-away defence, every other
		// type the close defence, and the result never goes below 1. For example, 20 close damage
		// becomes 8.
		if (reducePoint > 1) {
			if (type == HURT_BY_THROW) {
				reducePoint -= this.playerDefenceFarAway;
			} else {
				reducePoint -= this.playerDefenceClose;
			}
			
			if (reducePoint < 1) {
				reducePoint = 1;
			}
		}
		
		//Trim the player's life
		if (getInvincibleTime() <= 0)
			setLife(getLife() - reducePoint);

		//Need trim?
		if (getLife() <= 0) {
			setLife(0);
			setState(Player.STATUS_DEAD, gametime);
			return;
		}
		
		// Attraction and rock hits eject the player unless held; a top rock ejects toward the
		// top.
		if (
				(type == HURT_BY_BOSS_THREE_HEAD_ATTRACT 
					|| type == HURT_BY_ROCK_RIGHT
					|| type == HURT_BY_ROCK_TOP
				) 
					&& this.getRelatePlayer() == null
				) {
			// Only the first hit enters the eject state; a further hit while ejecting just changes
			// the direction through the sub-status.
			if (this.getState() != Player.STATUS_EJECT) {
				this.setState(Player.STATUS_EJECT, gametime);
				this.setSubType(SUB_STATUS_EJECTING_RIGHT);
			}
			
			if (type == HURT_BY_ROCK_TOP)
				this.setSubType(SUB_STATUS_EJECTING_TOP);
			else
				this.setSubType(SUB_STATUS_EJECTING_RIGHT);
			
			return;
		}
		
		// A spider hit always ejects toward the top, even when the player is held.
		if (type == HURT_BY_SPIDER_HIT) {
			if (this.getState() != Player.STATUS_EJECT)
				this.setState(Player.STATUS_EJECT, gametime);
			this.setSubType(SUB_STATUS_EJECTING_TOP);
			return;
		}
		
		// The hurt animation is not restarted by repeated hits, and a caught player stays caught.
		if (!(this.getState() == Player.STATUS_CAUGHT || this.getState() == Player.STATUS_HURT)) //If not caught and not have been under heath attack
			this.setState(Player.STATUS_HURT, gametime);
	}
	
	
	public void beginNotify(long gameTime, int type) {
		// The three-head boss notification starts the attraction unless the player is being ejected.
		if (type == SUPER_ATTACK_BOSS_THREE_HEAD && this.getState() != Player.STATUS_EJECT) {
			this.setSubType(SUB_STATUS_ATTRACT_BY_BOSS_THREE_HEAD);
		}
		
		// Catch notifications put the player in STATUS_CAUGHT only while life remains.
		if (this.getLife() > 0 && (type == SUPER_ATTACK_SPIDER_CATCH || type == SUPER_ATTACK_SPIDER_WEB_CATCH ||  type == SUPER_ATTACK_CANNIBALPLANT_CATCH)) {
			setState(Player.STATUS_CAUGHT, gameTime);
		}
		
		// During the player's own super attacks the background stops scrolling. lastHitTime is
		// refreshed so the combo cooldown does not run out while the attack plays.
		if (type == SUPER_ATTACK_PLAYER_FIRE_STONE_STORM || type == SUPER_ATTACK_PLAYER_ICE_STORM
				|| type == SUPER_ATTACK_PLAYER_LIGHT_DRAGON || type == SUPER_ATTACK_PLAYER_LEVEL_UP
				|| type == SUPER_ATTACK_PLAYER_SPLITTER) {
			MainCanvas.getGameEngine().setStopScrollBG(true);
			
			if (this.getContinuousHits() > 0)
				this.setLastHitTime(gameTime);
		}
	}
	
	public void endNotify(long gameTime, int type) {
		if (!(type == SUPER_ATTACK_SPIDER_CATCH)) {
			
			// The cannibal plant releases the player only if it is alive, so a death that happened while
			// caught is not undone.
			if (type == SUPER_ATTACK_SPIDER_WEB_CATCH || (type == SUPER_ATTACK_CANNIBALPLANT_CATCH && !isPlayerDead())) { 	
				setState(Player.STATUS_WAIT, gameTime);
			}
			
			// The attraction sub-status survives the boss's end notification; process clears it
			// once no three-head boss is in the pool.
			if (!(type == SUPER_ATTACK_BOSS_THREE_HEAD))
				this.setSubType(SUB_STATUS_NORMAL);
			
			MainCanvas.getGameEngine().setShakeScreen(false);
		}
		
		// Every end notification, including the spider catch, resumes background scrolling.
		MainCanvas.getGameEngine().setStopScrollBG(false);
	}
	
	public void renderGameActor(Graphics g, long gameTime) {
		// The player is not drawn while a related actor is set.
		if (this.getRelatePlayer() != null) {
			return;
		}
		
		// During invincibility the sprite is skipped when gameTime % 3 is 2, which makes it blink.
		if (this.getInvincibleTime() > 0 && ((gameTime % 3) > 1)) {
			return;
		}
		
		super.renderGameActor(g, gameTime);
        // The weapon and blade shadow layers use the same animation id and elapsed time as the
        // body, so all three stay in step.
        MainCanvas.getGameEngine().playerWeaponPif.drawAnimation(g, this.animID, gameTime - this.stateStartTime, this.getX(), this.getY(), this.animCyclic);
        MainCanvas.getGameEngine().playerBladeShadowPif.drawAnimation(g, this.animID, gameTime - this.stateStartTime, this.getX(), this.getY(), this.animCyclic);
	}
	

	public int getContinuousHits() {
		return continuousHits;
	}

	public void setContinuousHits(int continuousHits) {
		this.continuousHits = continuousHits;
	}
	
	public void increaseContinuousHits() {
		// The static best combo follows the current one upward and is never lowered here.
		this.continuousHits++;
		
		if (this.continuousHits > this.getMaxContinuousHits()) {
			setMaxContinuousHits(this.continuousHits);
		}
	}	

	public boolean isPlayerDead() {
		return this.getState() >= Player.STATUS_DEAD;
	}
	
	
	/**
	 * Corrects the position after a frame. A dead player only triggers the pause once off screen.
	 * A reviving player finishes the revival with 3000 ms of invincibility once its centre is on
	 * screen; starting at x = -w, that happens when x reaches -w/2. A caught player is left alone.
	 */
	public void adjustPosition(long time, GameActor[] actorPool) {
		ColRect crHero = getColRect(time, 0);
		
		if (isPlayerDead() || this.getState() == Player.STATUS_CAUGHT) {
			//If the player is totally lost or caught in the air, just let fly
			if (this.getState() == Player.STATUS_DEAD) {
				boolean outOfScren = false;
				if (getX() + (crHero.w >> 1) < 0) {
					outOfScren = true;
				} else if (getX() - (crHero.w >> 1) > 360) {
					outOfScren = true;
				}
				
				if (getY() < 36) {
					outOfScren = true;
				} else if (getY() - crHero.h > 480) {
					outOfScren = true;
				}
				
				if (outOfScren) {	
					MainCanvas.getGameEngine().mainCanvas.pauseGame();
				}
			} else if (this.getState() == Player.STATUS_REVIVAL) {
				boolean outOfScreen = false;
				if (getX() + (crHero.w >> 1) < 0) {
					outOfScreen = true;
				} else if (getX() - (crHero.w >> 1) > 360) {
					outOfScreen = true;
				}
				
				if (getY() < 36) {
					outOfScreen = true;
				} else if (getY() - crHero.h > 480) {
					outOfScreen = true;
				}
				
				if (!outOfScreen) {
					invokeEndSuperAttack(time, SUPER_ATTACK_PLAYER_DEAD);
					
					MainCanvas.getGameEngine().setStopScrollBG(false);
					setState(Player.STATUS_WAIT, time);
					setInvincibleTime(3000l);
				}
			}
			return;
		}
		
			// Each overlapping actor pushes the player back by playerFlySpeed, so overlapping two
			// actors moves it twice as far.
			for (int i = 0; i < actorPool.length; i++) {
				if (actorPool[i] != null && actorPool[i].inUse() && actorPool[i] != this) {
					if (isCollide(time, actorPool[i], 0, 0)) {
						this.setX(this.getX() - this.playerFlySpeed);
					}
				}
			}

		// Clamps to the same bounds canMove checks, undoing any step that crossed them.
		if (this.getX() - (crHero.w >> 1) < 0) {
			this.setX(0 + (crHero.w >> 1));
		} else if (this.getX() + (crHero.w >> 1) > 360) {
				this.setX(360 -  (crHero.w >> 1));
		}
		
		if (this.getY() - crHero.h < 36) {
			this.setY(36 + crHero.h);
		} else if (this.getY() > 480) {
			this.setY(480);
		}
	}

	public static final void setKilledEnemy(int killedEnemy) {
		  // Capped at 9999 when set.
		  Player.totalKilledEnemy = killedEnemy > 9999 ? 9999 : killedEnemy;
	}
	
	public static final int getKilledEnemy(){
		  return totalKilledEnemy;
	}
	  
	public void increaseKilledEnemy(int experience) {	
		Player.totalKilledEnemy++;
	}

	public void setLastHitTime(long lastHitTime) {
		this.lastHitTime = lastHitTime;
	}

	public long getLastHitTime() {
		return lastHitTime;
	}

	public static final void setBulletLevel(int bulletLevelPara) {
		bulletLevel = bulletLevelPara;
	}
	
	public void increaseBulletLevel(long gameTime) {
		setRenderPowerUpTime(gameTime);
		
		// Bullet levels run from 0 to 4, matching the branches in processWait; the power-up time
		// is recorded even when the level is already at the cap.
		if (Player.bulletLevel < 4) {
			Player.bulletLevel++;
		}
	}
	
	public static final int getBulletLevel(){
		  return bulletLevel;
	}

	private void setRenderPowerUpTime(long renderPowerUpTime) {
		this.renderPowerUpTime = renderPowerUpTime;
	}

	private long getRenderPowerUpTime() {
		return renderPowerUpTime;
	}

	public void setMana(int mana) {
		this.mana = mana;
	}

	public int getMana() {
		return mana;
	}
	
	public static final void setDeadCount(int deadCount) {
		Player.deadCount = deadCount;
	}
	
	public static final int getDeadCount(){
		return deadCount;
	}
	
	public static final void increaseDeadCount() {
		Player.deadCount++;
	}

	public static final void setMaxContinuousHits(int maxContinuousHits) {
		Player.maxContinuousHits = maxContinuousHits;
	}

	public static final int getMaxContinuousHits() {
		return maxContinuousHits;
	}
	
	public static final void setTotalPlayedTime(long totalPlayedTime) {
		Player.totalPlayedTime = totalPlayedTime;
	}
	
	public static final long getTotalPlayedTime() {
		return totalPlayedTime;
	}

	/**
	 * Adds the given time to the static total played time.
	 */
	public static final void increaseTotalTime(long time) {
		totalPlayedTime += time;
	}

	public void setInvincibleTime(long invincibleTime) {
		this.invincibleTime = invincibleTime;
	}

	public long getInvincibleTime() {
		return invincibleTime;
	}
}
