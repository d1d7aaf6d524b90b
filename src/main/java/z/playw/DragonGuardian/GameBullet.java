/*
 * Runs one pooled projectile, from either the player or an enemy, through four states: flying,
 * exploding, holding a caught actor and a short birth animation. init resets a slot, and setState
 * picks a per-kind state setter by type that also chooses the render content. Each frame, process
 * moves the bullet (updatePosition), applies per-subtype flight rules and lifetime checks
 * (processFly, proTail), then tests hits: player bullets against enemies, enemy bullets against
 * the player. Some kinds spawn more bullets into GameEngine's shared bullet pool, where a null or
 * not-in-use slot counts as free. Since init resets the subtype to 0 and calls setState, callers
 * set the subtype afterwards.
 */
package z.playw.DragonGuardian;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.ColRect;

public class GameBullet extends GameActor {    

	/**
	 * State codes passed to setState and read back through getState in process; their numeric
	 * order carries no meaning.
	 */
	public static final byte STATUS_FLY      = 0 ;
	public static final byte STATUS_BOOM     = 1 ;
	public static final byte STATUS_CATCH    = 2 ;
	public static final byte STATUS_BORN     = 3 ;

	/**
	 * Player subtypes 0 to 10 double as offsets into the player bullet animations in
	 * setStateNormal, so their order must match that animation list.
	 */
	public static final int SUBTYPE_PLAYER_LEVEL_0 = 0 ;
	public static final int SUBTYPE_PLAYER_LEVEL_1 = 1 ;
	public static final int SUBTYPE_PLAYER_LEVEL_2_0 = 2 ;
	public static final int SUBTYPE_PLAYER_LEVEL_2_1 = 3 ;
	public static final int SUBTYPE_PLAYER_LEVEL_2_2 = 4 ;
	public static final int SUBTYPE_PLAYER_LEVEL_3_0 = 5 ;
	public static final int SUBTYPE_PLAYER_LEVEL_3_1 = 6 ;
	public static final int SUBTYPE_PLAYER_LEVEL_3_2 = 7 ;
	public static final int SUBTYPE_PLAYER_LEVEL_4_0 = 8 ;
	public static final int SUBTYPE_PLAYER_LEVEL_4_1 = 9 ;
	public static final int SUBTYPE_PLAYER_LEVEL_4_2 = 10 ;
	public static final int SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM 	= 11 ;
	public static final int SUBTYPE_BOSS_SUPER_ATTACK 	= 12 ;
	public static final int SUBTYPE_BOSS_NORMAL_ATTACK 	= 13 ;
	public static final int SUBTYPE_BOMB_SMALL 	= 14 ;
	public static final int SUBTYPE_SUPER_ATTACK_ICE_STORM 	= 15 ;
	public static final int SUBTYPE_BURN_FIRE 	= 16 ; 
	public static final int SUBTYPE_BOMB_BIG 	= 17 ;
	public static final int SUBTYPE_STAY_BURN 	= 18 ;
	public static final int SUBTYPE_TAIL 	= 19 ;
	public static final int SUBTYPE_SHORTGUN = 20 ;
	public static final int SUBTYPE_SHORTGUN_VENOM = 21 ;
	public static final int SUBTYPE_SPIDER_WEB = 22 ;
	public static final int SUBTYPE_MAGIC_LINE_FIRE = 23 ;
	public static final int SUBTYPE_BOSS_SHORT_GUN_2 = 24 ; 
	public static final int SUBTYPE_BOSS_BLASTER = 25 ;
	public static final int SUBTYPE_SHORT_GUN_3 = 26 ;
	public static final int SUBTYPE_BOSS_LASER = 27 ;
	public static final int SUBTYPE_BOSS_BAT = 28 ;
	public static final int SUBTYPE_BOSS_GENERAL_TAIL = 29 ;
	public static final int SUBTYPE_BOSS_CIRCLE = 30 ;
	public static final int SUBTYPE_BOSS_SWORD_GUN = 31 ;
	public static final int SUBTYPE_BOSS_CALLED_SKULL = 32 ;
	public static final int SUBTYPE_BOSS_SWORD_ATT = 33 ;
	public static final int SUBTYPE_BOSS_SHOOT_LINE = 34;
	public static final int SUBTYPE_BOSS_SUPER_ICE = 35 ;
	public static final int SUBTYPE_BOSS_SMALL_ICE = 36 ;
	public static final int SUBTYPE_BOSS_SWORD_EDGE = 37 ;
	public static final int SUBTYPE_BOSS_KING_SHORT_GUN = 38 ;
	
	
	
	/**
	 * Target point used by moveToArea for BURN_FIRE and BOMB_BIG flight; init does not reset it,
	 * so a reused slot keeps the old goal until it is set again.
	 */
	private int goalX ;
	private int goalY ;
	
	/**
	 * Damage dealt to the player on contact by enemy bullets; bombSmallIce copies it into each
	 * spawned shard.
	 */
	public int mDamage ;
	
	/**
	 * Orbit duration in milliseconds for BOSS_CIRCLE; -1 means the bullet orbits for as long as
	 * its related actor stays in use.
	 */
	public long mStayTime ;
	
	/**
	 * Orbit radius in pixels around the related actor for BOSS_CIRCLE.
	 */
	public int mCycleRadius ;
	
	/**
	 * Orbit angle in degrees, kept in 0..359; processFly adds 15 per frame, so a full circle takes
	 * 24 frames.
	 */
	public int mCycleAngel ;
	
	
	/**
	 * Prepares a pooled slot for reuse: it sets the type, subtype 0, FLY state and in-use flag,
	 * along with default damage 4, unlimited stay time and a 40-pixel orbit. The FLY render
	 * content is picked inside this call, so a subtype set later does not change it.
	 */
	public void init(long gameTime,int type ) {
		setType(type);
		setSubType(0);
		setState( STATUS_FLY , gameTime);
		setInUse(true);
		mDamage = 4 ;
		
		mStayTime = -1 ;
		mCycleRadius = 40 ;
		mCycleAngel = 0 ;
	}

	/**
	 * Chooses the state setter by actor type, not subtype; any type without its own case goes
	 * through setStateNormal.
	 */
	public void setState(byte newState,long time) {
		switch(getType()) {
		case BOSS_THREE_HEAD_BURN:
			setStateBurnFire(newState, time);
			break;
		case BOSS_THREE_HEAD_NORMAL:
			setStateBossNormalAtt(newState, time);
			break ;
		case BULLET_BIG_BOMB:
			setStateBigBomb(newState, time);
			break ;
		case BULLET_STAY_BURN:
			setStateStayBurn(newState, time);
			break ;
		case BULLET_SHORTGUN_VENOM:
			setStateShortGunVenmo(newState, time);
			break;
		case BULLET_SPIDER_WEB:
			setStateSpiderWeb(newState, time);
			break ;
		case BULLET_BOSSS_BAT:
			setStateBat(newState, time);
			break ;
		case BULLET_BOSS_SWORD_ATT:
			setStateSword(newState, time);
			break ;
		default:
			setStateNormal(newState, time);
			break ;
		}
	}
	
	/**
	 * This setter and the next four store stateStartTime before super.setState, so timers such as
	 * the 5000 ms stay-burn and catch limits measure from this call.
	 */
	public void setStateShortGunVenmo(byte newState , long time ) {
		// Records when the state began; the other kind-specific setters that start this way rely
		// on it for their timers.
		stateStartTime = time ;
		super.setState(newState , time) ;
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(0, true, time);
			break;
		case STATUS_BOOM:
			// Exploding content gets false as its flag, unlike flight; BOOM, BORN and CATCH
			// content all use false and are ended through the isAnimationOver checks in process
			// and processBomb.
			setRenderContent(1, false, time) ;
			break ;
		default:
			setRenderContent(0, true, time);
			break;
		}
	} 
	
	
	public void setStateSpiderWeb(byte newState , long time) {
		stateStartTime = time ;
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(3, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(2, false, time) ;
			break ;
		// A caught web shows the same content as its explosion.
		case STATUS_CATCH:
			setRenderContent(2, false, time) ;
			break ;
		default:
			setRenderContent(3, true, time);
			break;
		}
	}
	
	public void setStateBat(byte newState,long time) {
		stateStartTime = time ;
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(0, true, time);
			break;
		case STATUS_BORN:
			setRenderContent(1, false, time) ;
			break ;
		default:
			setRenderContent(0, true, time);
			break;
		}
	}
	
	/**
	 * Has no default case, so a state other than FLY, BOOM or BORN leaves the previous render
	 * content in place.
	 */
	public void setStateSword(byte newState,long time) {
		stateStartTime = time ;
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(6, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(0, false, time) ;
			break ;
		case STATUS_BORN:
			setRenderContent(5, false, time) ;
			break ;
		}
	}
	
	/**
	 * Every state uses content 12, so a lingering fire looks the same whatever its state.
	 */
	public void setStateStayBurn(byte newState,long time) {
		stateStartTime = time ;
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(12, true, time);
			break;
		default:
			setRenderContent(12, true, time);
			break ;
		}
	}
	
	
	public void setStateBigBomb(byte newState,long time) {
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(3, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(0, false, time) ;
			break ;
		default:
			setRenderContent(3, true, time);
			break;
		}
	}
	
	public void setStateBossNormalAtt(byte newState,long time) {
		super.setState(newState, time);
		switch (newState) {
		case STATUS_FLY:
			setRenderContent(3, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(0, false, time) ;
			break ;
		default:
			setRenderContent(3, true, time);
			break;
		}
	}
	
	public void setStateBurnFire(byte newState,long time) {
		super.setState(newState,time);
		switch(newState) {
		case STATUS_FLY:
			setRenderContent(1, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(0, false, time) ;
			break ;
		default:
			setRenderContent(1, true, time);
			break;
		}
	}
	
	public void setStateNormal(byte newState,long time) {
		super.setState(newState, time);		
		switch (newState) {
		case STATUS_FLY:
			// Subtype offsets the first player bullet animation; for example
			// SUBTYPE_PLAYER_LEVEL_2_1 (3) selects Animation_Player_bullet_0 + 3.
			setRenderContent(bullet.Animation_Player_bullet_0 + getSubType() - SUBTYPE_PLAYER_LEVEL_0, true, time);
			break;
		case STATUS_BOOM:
			setRenderContent(0, false, time);
			break;
		default:
			setRenderContent(0, true, time);
			break;
		}
	}
	 

	/**
	 * Spawns up to four small bombs at this bullet's position, one in each diagonal direction with
	 * speed 2 on both axes. Free slots are taken in pool order, so fewer bombs appear if the pool
	 * runs short.
	 */
	private void bombBullet(long gameTime  , GameActor[] actorPool     , GameEngine gameEngine ) {
		GameActor[] bulletPool = GameEngine.getBulletPool();
		int addCount = 0 ;
		for (int j = 0; j < bulletPool.length; j++) {
			// Skips live slots; null slots are filled with a new bullet, which grows the pool's
			// usage without reallocating the array.
			if (bulletPool[j] != null && bulletPool[j].inUse()) continue ;
			if (bulletPool[j] == null) {
				bulletPool[j] = new GameBullet() ;
			}
			bulletPool[j].setAnimation(gameEngine.enemy01BulletPif);
			bulletPool[j].init(gameTime, ENEMY);
			bulletPool[j].setSubType(GameBullet.SUBTYPE_BOMB_SMALL);				
			bulletPool[j].setX(getX());
			bulletPool[j].setY(getY());
			// addCount 0..3 maps to the velocities (2,2), (2,-2), (-2,2) and (-2,-2).
			if (addCount == 0) {
				bulletPool[j].setVy(2);
				bulletPool[j].setVx(2);
			} else if (addCount == 1){
				bulletPool[j].setVy(-2);
				bulletPool[j].setVx(2);
			} else if (addCount == 2) {
				bulletPool[j].setVy(2);
				bulletPool[j].setVx(-2);
			} else if (addCount == 3) {
				bulletPool[j].setVy(-2);
				bulletPool[j].setVx(-2);
			}
			addCount ++ ;
			if (addCount > 3) break ;					
		}
	}
	
	/**
	 * Spawns bulletnum shards in random directions, each carrying this bullet's damage. The break
	 * test runs only after a shard is added, so a bulletnum of 0 or less still spawns one.
	 */
	private void bombSmallIce(long gameTime , GameActor[] actorPool     , GameEngine gameEngine ,int bulletnum) {
		GameActor[] bulletPool = GameEngine.getBulletPool();
		int addCount = 0 ;
		for (int j = 0; j < bulletPool.length; j++) {
			if (bulletPool[j] != null && bulletPool[j].inUse()) continue ;
			if (bulletPool[j] == null) {
				bulletPool[j] = new GameBullet() ;
			}
			bulletPool[j].setAnimation(gameEngine.enemy01BulletPif);
			bulletPool[j].init(gameTime, ENEMY);
			bulletPool[j].setSubType(GameBullet.SUBTYPE_BOSS_SMALL_ICE);				
			bulletPool[j].setX(getX());
			bulletPool[j].setY(getY());
			// Raw velocity is 2 times the sine and cosine of one angle, so every shard has the
			// same speed and only its heading differs.
			int shootAngel = CMath.getRandNumber(0, 360) ;
			bulletPool[j].setRawVy(2 * CMath.sin(shootAngel));
			bulletPool[j].setRawVx(2 * CMath.cos(shootAngel));
			((GameBullet)bulletPool[j]).mDamage = mDamage ;
			addCount ++ ;
			if (addCount > bulletnum - 1) break ;					
		}
	}
	
	
	public void process(long gameTime  , GameActor[] actorPool     , GameEngine gameEngine ) {
		
		
		
		// Frozen bullets neither move nor collide.
		if (isStopProcessing()) return ;

		switch (getState()) {

		case STATUS_FLY:			
			updatePosition() ;
			// processFly may clear the in-use flag, yet the collision tests below still run in the
			// same frame.
			processFly(gameTime, actorPool, gameEngine);
			if (getType() == PLAYER) {
				if (getSubType() == SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM) {
					// Fire-stone storm bullets never test enemies; once past x 90 and y 258 they
					// burst, turn on the screen flash over enemies and drift by (1,1).
					if (getX() > 90 && getY() > 258) {
						setState(STATUS_BOOM, gameTime);
						MainCanvas.getGameEngine().setLightScreenOverlapEnemy(true);
						setRenderContent(4, false, gameTime);
						setVx(1);
						setVy(1);
					}
				} else {
					enemies:
					for (int j = 0 ; j < actorPool.length ; j ++) {
						if (actorPool[j] != null && actorPool[j].inUse()) {
							// Player bullets only test enemies and skip fires.
							if (actorPool[j].getType() == ENEMY && actorPool[j].getSubType() != EnemyBase.SUBTYPE_FIRE) {
			
								// this enemy kind is hit only through its own collision rects
								if (actorPool[j].getSubType() == EnemyBase.SUBTYPE_BOSS_THREE_HEAD) {
									
									// Only rects whose value is 0 count as hittable on the
									// three-headed boss; each is moved from animation space to
									// world space before the test.
									Vector col_rects = actorPool[j].getAnimation().GetColRects(
											actorPool[j].animID, gameTime,
											actorPool[j].animCyclic);
									
									ColRect crSelf = new ColRect() ;
									ColRect crOther = new ColRect() ;
									// The bullet's own first collision rect is moved to its world
									// position once, then reused for each boss rect.
									crSelf.Copy(getX() , getY() , getColRect(gameTime, 0)) ;
									
									for (int index = 0; index < col_rects.size(); index++) {
										ColRect cr = (ColRect) col_rects.elementAt(index);
										if (0 == cr.GetVal()) {
											crOther.Copy(actorPool[j].getX(), actorPool[j].getY(),cr) ;
											if (ColRect.RectIntersect(crOther, crSelf)) {
												// Ice storm bullets burst on contact but deal no
												// damage.
												if (getSubType() != SUBTYPE_SUPER_ATTACK_ICE_STORM) {
													actorPool[j].reduceLife(MainCanvas.getGameEngine().getPlayer().getPlayerATL(), HURT_BY_THROW, crOther, gameTime) ;	
												}
												setState(STATUS_BOOM, gameTime);
												switch (getSubType()) {
												case SUBTYPE_SUPER_ATTACK_ICE_STORM:
													// Picks content 3 or 4 at random and drifts the
													// burst up and right.
													setRenderContent(3 + CMath.getRandNumber(0, 1), false, gameTime);
													setVx(1);
													setVy(-1);
													break ;
												default :
													setAnimation(gameEngine.boom01Pif);
													break;
												}
												// One hit ends the rect search and the enemy loop,
												// so a player bullet damages at most one enemy per
												// frame.
												break enemies;
											}
										}
									}
									crSelf = null ;
									crOther = null ;								
								} else {
									// Other enemies use the whole-actor collision test, and the
									// damage rect comes from the overlap.
									if (isCollide(gameTime, actorPool[j], 0, 0)) {
										setState(STATUS_BOOM, gameTime);
										if (getSubType() != SUBTYPE_SUPER_ATTACK_ICE_STORM) {
											actorPool[j].reduceLife(MainCanvas.getGameEngine().getPlayer().getPlayerATL(), HURT_BY_THROW, getIntersectRect(gameTime, actorPool[j], 0, 0), gameTime);
										}
										setVx(1);							
										switch (getSubType()) {
										case SUBTYPE_SUPER_ATTACK_ICE_STORM:
											setRenderContent(3 + CMath.getRandNumber(0, 1), false, gameTime);
											setVx(1);
											setVy(-1);
											break ;
										default :
											setAnimation(gameEngine.boom01Pif);
											break ;
										}
										// This exits the enemy loop, keeping the
										// one-enemy-per-frame rule of the boss branch.
										break ;
									}
								}
							}
						}
					}
				}				
			} else {
				// Enemy bullets test only the player.
				if (isCollide(gameTime, gameEngine.getPlayer(), 0, 0)) {
					switch (getSubType()) {										
					case SUBTYPE_BURN_FIRE:						
						// Already exploding fire is not restarted, so its explosion animation is
						// not cut short by repeated contact.
						if (getState() != STATUS_BOOM) {
							setState(STATUS_BOOM, gameTime) ;
						}
						gameEngine.getPlayer().reduceLife(mDamage, HURT_BY_THROW, getIntersectRect(gameTime, gameEngine.getPlayer(), 0, 0), gameTime);
						break ;
					// Lingering fire keeps flying and hurts the player every frame they overlap.
					case SUBTYPE_STAY_BURN:
						gameEngine.getPlayer().reduceLife(mDamage, HURT_BY_THROW, getIntersectRect(gameTime, gameEngine.getPlayer(), 0, 0), gameTime);
						break ;
					default :
						setState(STATUS_BOOM, gameTime) ;
						// The burst slides left one unit per frame in processBomb until its
						// animation ends.
						setVx(-1);
						setVy(0);
						setAnimation(gameEngine.boom00Pif);
						gameEngine.getPlayer().reduceLife(mDamage, HURT_BY_THROW, getIntersectRect(gameTime, gameEngine.getPlayer(), 0, 0), gameTime);
						break ;
					}
				}
			}
			break;
		case STATUS_BOOM:
			processBomb(gameTime,actorPool,gameEngine);
			break;
			
		case STATUS_CATCH:
			// With no related actor the bullet stays in CATCH and does nothing.
			if (getRelatePlayer() != null) {
				
				// If the caught player dies, both links are cleared and the web is freed.
				if (((Player)getRelatePlayer()).isPlayerDead()) {
					getRelatePlayer().setRelatePlayer(null);
					setRelatePlayer(null);
					setInUse(false);
					break ;
				}
				
				// Holds the caught actor on the web for up to 5000 ms while getPowerNewton stays
				// positive; otherwise the actor is released with a catch-end notice and the web is
				// freed.
				if (gameTime - stateStartTime <= 5000L && getPowerNewton() > 0) { 
					getRelatePlayer().setX(getX());
					getRelatePlayer().setY(getY());
				
				} else {				
					
					getRelatePlayer().endNotify(gameTime, SUPER_ATTACK_SPIDER_WEB_CATCH);
					getRelatePlayer().setRelatePlayer(null) ;
					setRelatePlayer(null);
					setInUse(false);
				}
			}
			break;
			
		case STATUS_BORN:			
			// The sword attack waits for its birth animation and then flies with its existing
			// velocity; other bullets in BORN state aim at the player first.
			if (getSubType() == SUBTYPE_BOSS_SWORD_ATT) {
				if (isAnimationOver(gameTime)) {
					setState(STATUS_FLY, gameTime);
					
				}
			} else {
				proBatBorn(gameTime);
			}			
			break ;			
		}
	}

	/**
	 * After the birth animation, re-aims at the player at speed |vx| along the longer axis, with
	 * the shorter axis scaled in integer steps. Example: speed 4, xDiff 30, yDiff -10 gives vx 4,
	 * vy 4*10/30 = 1, then after signs (4, -1).
	 */
	private void proBatBorn(long gameTime) {
		if (isAnimationOver(gameTime)) {
			int xDiff = MainCanvas.getGameEngine().getPlayer().getX() - getX()  ;
			int yDiff = MainCanvas.getGameEngine().getPlayer().getY() - getY() ;
			int absdifx = Math.abs(xDiff) ;
			int absdify = Math.abs(yDiff) ;
			int speed = Math.abs(vx) ;
			 
			// With no offset the bullet gets (speed, 0), and because xDiff 0 is not above 0, the
			// sign step turns that into (-speed, 0).
			if (absdify == 0 && absdifx == 0) {
				vx = speed ;
				vy = 0 ;
			} else {
				if (absdify > absdifx) {
					vx = speed * absdifx / absdify ;
					vy = speed ;
				} else if ( absdify < absdifx) {
					vx = speed ;
					vy = speed * absdify / absdifx ;
				} else {
					vx = speed ;
					vy = speed ;
				}
			}
			vx = xDiff > 0 ? vx : -vx ;
			vy = yDiff > 0 ? vy : -vy ;
			setState(STATUS_FLY, gameTime);			
		}
	}
	
	/**
	 * Ends the explosion when its animation finishes; until then default bursts slide by vx.
	 */
	private void processBomb(long gameTime  , GameActor[] actorPool     , GameEngine gameEngine ) {
		switch (getSubType()) {
		case SUBTYPE_BURN_FIRE:			
			// Burning fire plays two explosion parts in turn, content 0 then content 2, and is
			// freed when content 2 ends; it keeps hurting the player on contact throughout.
			if (animID == 0) {
				if (isAnimationOver(gameTime)) {
					setRenderContent(2, false, gameTime);
				}
			} else if (animID == 2) {
				if (isAnimationOver(gameTime)) {
					setInUse(false) ;
				}
			}
			if (isCollide(gameTime, gameEngine.getPlayer(), 0, 0)) {
				gameEngine.getPlayer().reduceLife(mDamage, HURT_BY_THROW, getIntersectRect(gameTime, gameEngine.getPlayer(), 0, 0), gameTime);
			}
			break;
		default :
			if (isAnimationOver(gameTime)) {
				setInUse(false);
			} else {
				setX(getX() + getVx());
			}
			break ;
		}
	}
	
	/**
	 * Applies per-subtype flight rules and frees bullets that leave the play area, taken as x in
	 * 0..360 and y in 36..480.
	 */
	private void processFly(long gameTime  , GameActor[] actorPool     , GameEngine gameEngine ) {
		switch(getSubType()) {
		case SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM:
			if (getX() > 360 || getY() > 480) setInUse(false) ;
			break ;
		case SUBTYPE_BOSS_NORMAL_ATTACK:
			if (getX() < 0) setInUse(false) ;
			break;
		case SUBTYPE_SUPER_ATTACK_ICE_STORM:
			// Ice storm bullets are freed past the right edge, or above y 36 only while still
			// rising.
			if (getX() > 360 || (getY() < 36 && getVy() < 0)) setInUse(false) ;
			break ;
		case SUBTYPE_BURN_FIRE:
			// Flies toward the goal and explodes once moveToArea reports arrival.
			if (moveToArea(goalX, goalY, getVx(), 0, 0, true, gameTime, false)) {
				setState(STATUS_BOOM , gameTime) ;
			}
			break ;
		case SUBTYPE_BOMB_BIG:
			if (moveToArea(goalX, goalY, getVx(), 0, 0, true, gameTime, false)) {
				// The big bomb splits into four small bombs and frees itself in the same frame.
				bombBullet(gameTime, actorPool, gameEngine) ;
				setInUse(false) ;
			}
			break ;
		case SUBTYPE_STAY_BURN:
			if (gameTime - stateStartTime > 5000L) {
				setInUse(false) ;
			}
			// Lingering fire scrolls with the front map layer so it stays fixed to the ground, and
			// stops moving when background scrolling is stopped.
			if (!gameEngine.isStopScrollBG()) {
				x -= gameEngine.getXMapFrontOffsetSpeed() ;
			}
			ColRect crself3 = getColRect(gameTime, 0) ;
			if (crself3 != null) {
				// Freed once x plus its rect width falls below 0, which lets a wide fire linger
				// until it is fully off screen.
				if (getX() + crself3.w < 0) {
					setInUse(false) ;
				}
			} else {
				if (getX() < 0) {
					setInUse(false)	;
				}
			}
			break ;
		case SUBTYPE_TAIL:			
			proTail(gameTime, gameEngine);
			break ;
		case SUBTYPE_BOSS_LASER:
			if (getY() > 480) setInUse(false) ;
			break ;
		case SUBTYPE_BOSS_CIRCLE :
			if (getRelatePlayer() != null && getRelatePlayer().inUse()) {
				// Orbits the centre of the related actor's first collision rect, or its origin
				// when there is none, at mCycleRadius.
				if (mStayTime == -1 || (	gameTime - stateStartTime < mStayTime)) {
					mCycleAngel += 15 ;
					mCycleAngel %= 360 ;
					ColRect selfRect = getRelatePlayer().getColRect(gameTime, 0) ;
					int tx , ty ;
					if (selfRect != null) {
						// Offsets use CMath.F2I of radius times cosine and sine; at angle 0 the
						// bullet sits radius pixels to the right of the centre.
						tx = getRelatePlayer().getX() + selfRect.x + (selfRect.w >> 1) + CMath.F2I(mCycleRadius * CMath.cos(mCycleAngel)) ;
						ty = getRelatePlayer().getY() + selfRect.y + (selfRect.h >> 1) + CMath.F2I(mCycleRadius * CMath.sin(mCycleAngel)) ;
						
					} else {
						tx = getRelatePlayer().getX() + CMath.F2I(mCycleRadius * CMath.cos(mCycleAngel)) ;
						ty = getRelatePlayer().getY() + CMath.F2I(mCycleRadius * CMath.sin(mCycleAngel)) ;
					}				
					
					setX(tx) ;
					setY(ty) ;
					
				} else {
					// When the stay time runs out, it turns into a bat bullet flying outward along
					// its current angle at 6 times sine and cosine, and drops the link.
					setSubType(SUBTYPE_BOSS_BAT);
					vy = 6 * CMath.sin(mCycleAngel) ;
					vx = 6 * CMath.cos(mCycleAngel) ;																							
					setRelatePlayer(null);
				}
			} else {
				setRelatePlayer(null) ;
				setInUse(false);
			}
			break ;
		case SUBTYPE_BOSS_SUPER_ICE:
			proTail(gameTime ,gameEngine) ;
			// Drops three ice shards on every frame whose time in state falls in the first 100 ms
			// of a second, so one second can trigger several bursts with short frames.
			if ((gameTime - stateStartTime) % 1000 < 100) {
				bombSmallIce(gameTime, actorPool, gameEngine,3);
			}
			break ;
		default :
			if (getX() > 360 || getX() < 0) setInUse(false) ;
			if (getY() > 480 || getY() < 36) setInUse(false) ;
			break ;
		}
	}

	/**
	 * Homes on the player during the track time, aiming at a point half the player's rect height
	 * above its y, with half-width and half-height tolerance. After that it keeps flying straight.
	 */
	private void proTail(long gameTime, GameEngine gameEngine) {
		if (gameTime - stateStartTime < CONSTANT.ENIMY_BULLET_TAIL_TRACK_TIME) {
			Player player = gameEngine.getPlayer() ;
			ColRect rect = player.getColRect(gameTime, 0) ;
			if (rect != null) {
				moveToArea(player.getX(), player.getY() - (rect.h >> 1), CONSTANT.ENIMY_BULLET_TAIL_SPEED, rect.w >> 1 , rect.h >> 1, true, gameTime, false) ;
			}
		} else {
			// On the first frame after tracking ends, the velocity is taken from the last frame's
			// displacement, with a horizontal speed of CMath.I2F(1) if there was none; that frame
			// does not move the bullet.
			if (getVx() == 0) {
				// keep flying along the last movement
				vx = x - lastX == 0 ? CMath.I2F(1) : x - lastX;
				vy = y - lastY ;
			} else {
				x += vx ;
				y += vy ;
			}
			if (getX() > 360 || getX() < 0) setInUse(false) ;
			if (getY() > 480 || getY() < 36) setInUse(false) ;
		}
	}

	/**
	 * Moves flying bullets once per frame. Subtypes whose motion is handled in processFly or
	 * proTail are skipped here so they do not move twice.
	 */
	private void updatePosition() {
		if (getType() == PLAYER) {
			if (getSubType() == SUBTYPE_SUPER_ATTACK_FIRE_STONE_STORM) {
				setX(getX() + getVx()) ;
				setY(getY() + getVy()) ;
			} else if (getSubType() == SUBTYPE_SUPER_ATTACK_ICE_STORM) {
				// Ice storm velocity picks up the acceleration before moving, which bends the path
				// frame by frame.
				setVy(getVy() + getAy());
				setVx(getVx() + getAx()) ;
				setX(getX() + getVx());
				setY(getY() + getVy());
			} else {
				x += vx ;
				y += vy ;
			}
		} else {			
			switch (getSubType()) {
			case SUBTYPE_BURN_FIRE:
				break ;
			case SUBTYPE_BOMB_BIG:
				break ;
			case SUBTYPE_STAY_BURN:
				break ;
			case SUBTYPE_TAIL:
				break ;
			case SUBTYPE_BOSS_CIRCLE:
				break ;
			case SUBTYPE_BOSS_BLASTER:
			case SUBTYPE_BOSS_LASER:
			case SUBTYPE_BOMB_SMALL:
			case SUBTYPE_BOSS_NORMAL_ATTACK:
				
				setX(getX() + getVx());
				setY(getY() + getVy());
				break ;
			case SUBTYPE_BOSS_SWORD_GUN:
			case SUBTYPE_BOSS_BAT:
			case SUBTYPE_BOSS_SHOOT_LINE:
			case SUBTYPE_SHORTGUN_VENOM:
			case SUBTYPE_BOSS_SWORD_ATT:
			case SUBTYPE_BOSS_SMALL_ICE:
				x += vx;
				y += vy;
				break ;
			case SUBTYPE_BOSS_SUPER_ICE:
				break ;
			default:
				// Enemy subtypes without their own case ignore their velocity and scroll left 4
				// pixels per frame.
				setX(getX() - 4 );
				break;
			}
		}
	}

	
	public static byte getSTATUS_FLY() {
		return STATUS_FLY;
	}

	/**
	 * Bullets take no damage, so reduceLife calls against a bullet have no effect.
	 */
	public void reduceLife(int reducePoint ,int type, ColRect rc , long gametime) {
	}
	
	/**
	 * Any begin notice removes the bullet from play.
	 */
	public void beginNotify(long gameTime, int type) {
		setInUse(false) ;
	}
	
	

	public void endNotify(long gameTime, int type) {
		
	}


	/**
	 * Must be set after init and before flight for BURN_FIRE and BOMB_BIG bullets.
	 */
	public void setGoalX(int goalX) {
		this.goalX = goalX;
	}


	public int getGoalX() {
		return goalX;
	}

	public void setGoalY(int goalY) {
		this.goalY = goalY;
	}


	public int getGoalY() {
		return goalY;
	}
	
	/**
	 * A spider web draws its caught actor first, so the web is drawn over it.
	 */
	public void renderGameActor(Graphics g , long gameTime) {
		if (getSubType() == SUBTYPE_SPIDER_WEB && getRelatePlayer() != null) {
			getRelatePlayer().basicRenderGameActor(g, gameTime);
		}
		super.renderGameActor(g, gameTime);
	}
	


}
