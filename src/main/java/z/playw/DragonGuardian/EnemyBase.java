/*
 * Drives hostile actors in a side-scrolling shooter: it loads a per-type, per-level stat table,
 * picks each enemy's next move or attack from its subtype, runs the frame-by-frame state machine
 * of the three-headed boss, and configures pooled bullets for each attack pattern. Each frame the
 * caller runs the subtype's process logic. When an enemy has waited long enough, selectAttackType
 * routes by subtype to a selector. A selector either sets a destination (mToPosition plus
 * FarPositionX/Y) and enters STATUS_TRACE, or maps the reached mPosition to an attack state.
 * Attack states hand bullet slots to callOfOpenFire, which fills free slots of the shared bullet
 * pool through the per-pattern helpers and sets damage from the stat getters. The stat table is
 * static and shared by every instance, so loadEnemyAttribute must run before findAttribute.
 */
package z.playw.DragonGuardian;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import z.playw.j2me.graphics.ColRect;
import z.playw.j2me.graphics.PWPifLifeAnimations;

/**
 * Base of enemy behaviour: holds the stats copied from the attribute table, the timers and targets
 * used by the movement and attack selectors, and the explosion and blood effect state. Subclasses
 * override process, reduceLife and the notify hooks, which are empty here.
 */
public class EnemyBase extends GameActor {

	public PWPifLifeAnimations bloodEffPif;
	
	public PWPifLifeAnimations bloodEff2Pif;
	
	public PWPifLifeAnimations boom02Pif;

	public PWPifLifeAnimations superAttEff;
	
	public long superAttEffStartTime;
	
	public boolean isEffC;
	
	public int boomAnid;
	
	public long boomStartTime;
	
	/**
	 * Per-slot start times of the boss death explosions. updateBossBoom restarts a slot's timer
	 * when that slot's animation ends. The array stays index-aligned with bossBoomDiffX and
	 * bossBoomDiffY, which hold the offset redrawn at each restart.
	 */
	public long[] boomStartTime2;
	
	/**
	 * Random horizontal offset of each boss explosion slot, indexed like boomStartTime2 and
	 * refilled by setRandomBossBoomPos.
	 */
	public int[] bossBoomDiffX;
	
	public int[] bossBoomDiffY;
	
	public int bloodAnid;
	
	public int bloodX;
	
	public int bloodY;
	
	public long bloodStartTime;
	
	public int boomDiffX;
	
	public int boomDiffY;
	
	
	

    // 等待
    public static final byte STATUS_WAIT = 0;

    // 普通追踪

    public static final byte STATUS_TRACE = 1;

    public static final byte STATUS_ATTACK = 2;
    
    public static final byte STATUS_ATTACK_FAR = 3;

    public static final byte STATUS_INIT = 4;
    
    public static final byte STATUS_DEAD = 5;

    public static final byte STATUS_IN_SUPER_ATT = 6;
    
    public static final byte STATUS_EXPLODE = 7;

    public static final byte STATUS_BOSS_ATT_1 = 8;

    public static final byte STATUS_BOSS_ATT_2 = 9;

    public static final byte STATUS_BOSS_ATT_3 = 10;

    public static final byte STATUS_BOSS_ATT_4 = 11;

    public static final byte STATUS_BOSS_THREE_HEAD_ATT_1_1 = 12;

    public static final byte STATUS_BOSS_FIRE_LORD_ATT_3_1 = 13;
    
    public static final byte STATUS_BOSS_FIRE_LORD_ATT_3_2 = 14;
    
    public static final byte STATUS_RETREAT = 15;

    public static final byte STATUS_HURT = 16;

    public static final byte STATUS_SPIDER_HIT = 17;

    public static final byte STATUS_BACK = 18;
    
    public static final byte STATUS_ATTACK_FAR2 = 19;
    
    public static final byte STATUS_SUMMON = 20;
    
    public static final byte STATUS_BOSS_ATT_4_1 = 21;
    
    public static final byte STATUS_BOSS_ATT_4_2 = 22;
    
    public static final byte STATUS_BOSS_ATT_4_3 = 23;

    protected int causeOfDeath;

    protected int BossHeadPosx;

    protected int BossHeadPosy;
    
    protected boolean isDeadSelf;

    protected int BossHeadGoalPosx;

    protected int BossHeadGoalPosy;

    protected int BossHeadBackPosx;

    protected int BossHeadBackPosy;

    /**
     * Set once the three-headed boss's striking head reaches its goal. From then on
     * STATUS_BOSS_THREE_HEAD_ATT_1_1 moves the head back toward BossHeadBackPos instead of toward
     * the player. STATUS_BOSS_ATT_1 clears it each frame it records a new strike.
     */
    protected boolean isReachedGoal;

    /**
     * Neck segment positions, recomputed every frame of the head strike by evenly spacing points
     * from the head's rest position toward its current position. BossNeckPosy must have the same
     * length, and neither array may be empty, because each length is used as a divisor.
     */
    protected int[] BossNeckPosx;

    protected int[] BossNeckPosy;
    
    // 上次攻击的状态
    
    protected byte lastAttStatus;
    
    // Boss 上次使用的超级攻击技能
    
    protected int superAttType;
    
    // Boss 受击打的时间
    
    protected int bossHurtTime;
    
    // 以下是子类型定义
    
    public static final int SUBTYPE_NORMAL = 0;

    public static final int SUBTYPE_MAGICIAN = 1;

    public static final int SUBTYPE_SUMMONER = 2;

    public static final int SUBTYPE_BOSS_FIRE_LORD = 3;
    
    public static final int SUBTYPE_BOSS_THREE_HEAD = 4;
    
    public static final int SUBTYPE_ROCK = 5;
    
    public static final int SUBTYPE_TWO_ROCK = 6;
    
    // 蜘蛛
    public static final int SUBTYPE_SPIDER = 7;
    
    // 雷击幽灵
    public static final int SUBTYPE_HIT_RUN_SUBTYPE_MAGICIAN = 8;

    // 龙树朝上
    public static final int SUBTYPE_CANE_UP = 9;
    
    // 龙树朝下
    public static final int SUBTYPE_CANE_BUTTOM = 10;

    public static final int SUBTYPE_SPIDER_II = 11;
    
    // 食人花
    public static final int SUBTYPE_CANNIBALPLANT = 12;
    
    // 普通攻击1
    public static final int SUBTYPE_FAR_ATT_NORMAL = 13;
    
    // 幽灵小怪1
    public static final int SUBTYPE_MAGICIAN_ATT_1 = 14;
    
    // 幽灵小怪2
    public static final int SUBTYPE_MAGICIAN_ATT_2 = 15;
    
    // 幽灵小怪攻击(移动攻击1)
    public static final int SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1 = 16;
    
    // 幽灵小怪攻击(移动攻击2)
    public static final int SUBTYPE_MAGICIAN_ATT_WHILE_RUN_2 = 17;
    
    // 普通1
    public static final int SUBTYPE_NORMAL_ATT_1 = 18;
    
    // 普通2
    public static final int SUBTYPE_NORMAL_ATT_2 = 19;
    
    // 普通攻击(移动攻击1)
    public static final int SUBTYPE_NORMAL_ATT_WHILE_RUN_1 = 20;
    
    // 普通攻击(移动攻击2)
    public static final int SUBTYPE_NORMAL_ATT_WHILE_RUN_2 = 21;

    // 不攻击1
    public static final int SUBTYPE_NORMAL_NO_FIRST_FAR_ATT = 22;
    
    // 鹫头兽
    public static final int SUBTYPE_GRIFFIN = 23;

    public static final int SUBTYPE_CORBIE = 24;
    
    public static final int SUBTYPE_DEMON = 25;

    // BOSS 深渊独眼巨人
    public static final int SUBTYPE_BOSS_CYCLOPS = 26;

    // 人鱼冲刺
    public static final int SUBTYPE_FISHERMAN_SPRINT = 27;
    
    public static final int SUBTYPE_DEMON_II = 28;

    public static final int SUBTYPE_DEMON_3 = 29;

    public static final int SUBTYPE_DEMON_4 = 30;

    public static final int SUBTYPE_FIRE = 31;

    //吸血鬼德古拉
    public static final int SUBTYPE_BOSS_DRACULA = 32;
    
    public static final int SUBTYPE_FAR_ATT_GRIFFIN = 33;
    
    //不攻击1
    public static final int SUBTYPE_GRIFFIN_NO_FIRST_FAR_ATT = 34;

    public static final int SUBTYPE_SKULL = 35;

    public static final int SUBTYPE_FAR_ATT_SKULL = 36;
    
    //不攻击1
    public static final int SUBTYPE_SKULL_NO_FIRST_FAR_ATT = 37;

    // 撒旦之眼
    public static final int SUBTYPE_EYE = 38;

    public static final int SUBTYPE_BOSS_GENERAL = 39;

    // 撒旦之眼(远程)
    public static final int SUBTYPE_EYE_ONLY_FAR = 40;
    
    // 撒旦之眼(远程)
    public static final int SUBTYPE_EYE_ONLY_FAR2 = 41;
    
    public static final int SUBTYPE_BOSS_SWORD = 42;
    
    public static final int SUBTYPE_BOSS_KING = 43;
 
    public static final int SUBTYPE_BOSS_KINGS_SWORD = 44;
    
    public static final int SUBTYPE_BOSS_GENERAL1 = 45;
    
    public static final int SUBTYPE_BOSS_GENERAL2 = 46;
    
    public static final int SUBTYPE_SKULL_WALL = 47;
    
    

    public int hitDamage;

    // 追踪时间

    public static final long TRACK_MIN_TIME = 2000;

    public static final long TRACK_MAX_TIME = 5000;

    /**
     * Start time of the current wait or stay. processWaitBoss compares gameTime against it plus
     * mWaitTime, so a selector that resets it to gameTime restarts the pause.
     */
    public long mStayStartTime;

    public long mHurtStartTime;

    /**
     * Milliseconds a boss idles in STATUS_WAIT before processWaitBoss retreats it or picks the
     * next attack.
     */
    public long mWaitTime = 300;

    public long mFarAttStayTime;
    
    boolean isFarAtted;
    
    /**
     * Total frame time summed by isDrawAlartOver. It is never reset there, so the entrance warning
     * ends only once per instance unless other code clears it.
     */
    public long mAlarmStayTime;
    
	boolean lineatt = false;

    public int fireLordEggOffx;

    public int fireLordEggOffy;
    
    // Boss 烈焰公爵生产火苗的时间间隔
    
    public static final long FIRELORD_EGG_DES = 20;

    // 怪物移动的目标位置
    public static final byte POSITION_FAR = 0;

    public static final byte POSITION_NEAR = 1;

    public static final byte POSITION_FAR2 = 2;

    public static final byte POSITION_FAR3 = 3;

    /**
     * Position slot the enemy has actually reached, read through getMPosition. It starts at -1, so
     * until it is set no selector's position branch matches.
     */
    protected byte mPosition = -1;

    /**
     * Destination slot being travelled to. -1 means no destination is pending: boss selectors then
     * choose the next leg from lastAttStatus. Any other value makes them turn the reached
     * mPosition into an attack state.
     */
    protected byte mToPosition = POSITION_FAR;

    /**
     * Target point of the current trace, in screen coordinates. The selectors fill it from fixed
     * numbers, a random share of the game area, or the BOSS_GENERAL_POS percentage table.
     */
    protected int FarPositionX;

    protected int FarPositionY;

    protected int BeatBackX;

    protected int BeatBackY;

    protected int BeatBackSpeed;

    protected int BossLaserAngel;

    protected boolean addBullet = true;

    protected boolean isBeenAttacked = false;

    protected boolean isInSupperAtt = false;

    protected boolean isBeatedBack = false;
    
    protected boolean isAddCycleBullet = false;

    protected boolean isAimed = false;
    
    /**
     * Base angle for the boss shoot-line pattern. callBulletShootLine fires the first bullet of a
     * burst along it and later bullets at 15-unit multiples around it.
     */
    protected int AimAngle;

    /**
     * Offset multiplier used by the second shoot-line bullet. The third and later bullets must
     * draw a different non-zero offset, so no two side bullets share an angle.
     */
    protected int lastAimAngle;

    /**
     * Index into CONSTANT.BOSS_GENERAL_POS chosen last time. selectAttackTypeBossGeneral2 redraws
     * until it gets a different index, so the boss never picks the same spot twice in a row.
     */
    protected int lastPos;
    
    protected int aniPal;

    // 敌人的参数
    protected int  lv, bombsoul, bombHP, bombMP, attdamage1, attdamage2, attdamage3, attdamage4, farattdamage1,
            farattdamage2, farattdamage3, farattdamage4, speed2;

    // 掉落物品id
    protected int dropID;
    
    /**
     * Bit flags tested against dropID with a bitwise AND, so one enemy can carry several: dropID 5
     * holds both DROP_ID_P (1) and DROP_ID_WEAPON (4). These are static but not final, so any code
     * can reassign them.
     */
    public static int DROP_ID_NULL = 0;
	public static int DROP_ID_P = 1; 
	public static int DROP_ID_S = 2;
	public static int DROP_ID_WEAPON = 4;
	
	

    // 怪物通用属性
    protected int speed;

    // 怪物通用坐标信息

    protected int StartX,
            StartY,
            EndX,
            EndY;

    // UI 进度更新

    public static long mUIUpdateTime = 0;

    /**
     * The boss life bar state is static and shared by every enemy, so only one boss bar can be
     * shown at a time. uiBoss points at the boss it tracks, and bossDead clears it.
     */
    public static byte mUILifeUpdateLevel = EnemyBase.UI_UPDATE_LV_NORMAL;

    public static int mUILifePercent = 0;

    public static final byte UI_UPDATE_LV_NORMAL = 0;
    public static final byte UI_UPDATE_LV_DEAD = 1;

    public static final long LEVEL_UPDATE_TIME = 1000L;

    public static GameActor uiBoss;

	boolean isRetreat;
	
	/**
	 * Sword summoned by the king boss. While it is non-null, selectAttackTypeBossKing does not
	 * summon again. It stays null when summonSword finds no free pool slot, so the king tries
	 * again at its next selection.
	 */
	protected GameActor mKingsSword;
	
	/**
	 * Offset of the entrance warning. proInitAlarm recomputes it from a cosine of elapsed time,
	 * shifted left by alarmOfNumber bits and slowed by alarmOfSpeed. alarmOfSpeed must be non-zero
	 * when proInitAlarm runs because it is a divisor.
	 */
	protected int alarmOffset;
	
	protected int  alarmOfNumber;
	
	protected int  alarmOfSpeed;
	
	protected boolean drawAlarm;
	
	// 当前路径点
    protected short wayPointsStep;
    
    /**
     * Number of attacks since the last reposition, compared against 2 and 5 by the small-enemy
     * selectors. They reset it to 0 whenever they send the enemy to a new position. It is not
     * incremented here.
     */
    protected int attackCount = 0;
    
    /**
     * Position of a boss attack within its burst. It picks the vertical aim of lineFire (0 above,
     * 1 level, 2 below) and the spread rule in callBulletShootLine. The sword selector also
     * compares it against 5. Selectors reset it to 0 when a new leg begins.
     */
    protected int attCount = 0;

	// 静态属性表

	public static short[][] mEnemyAttribute;
    
	/**
	 * Width of one attribute row. Columns are type id, level, soul reward, HP bonus, MP bonus,
	 * four melee damages, four ranged damages, speed2 and life, in the order setAttribute reads
	 * them.
	 */
	public static final int ENEMY_ATTR_PARAMETER_COUNT = 15;

	/**
	 * Parses the shared stat table once per run. The stream is a big-endian short row count,
	 * followed by that many rows of ENEMY_ATTR_PARAMETER_COUNT shorts each, so a two-row table is
	 * 2 + 2 * 15 * 2 = 62 bytes.
	 */
	public static void loadEnemyAttribute(byte[] data)
	{
       // Once the table exists, later calls return at once, even when given different data.
       if(mEnemyAttribute != null)
       {
    	   return;
       }
       
       try {
            // Null data also throws inside the try, leaving the table null. A stream that ends
            // early throws during the loop: the array is already assigned, so rows not yet read
            // stay null and later calls will not reload.
            ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
            DataInputStream dis = new DataInputStream(bais);

            // 读取怪物数量.
            short length = dis.readShort();
            
            // 生成相关属性表.
            mEnemyAttribute = new short[length][];
            
            // 读取属性值.
            for (int i = 0; i < length; i++)
            {
            	// Every row is allocated at the full fixed width, whatever the data holds, so
            	// setAttribute can index columns 0 to 14 without checks.
            	mEnemyAttribute[i] = new short[ENEMY_ATTR_PARAMETER_COUNT];
            	
            	for (int j = 0; j < ENEMY_ATTR_PARAMETER_COUNT; j++)
            	{
              		mEnemyAttribute[i][j] = dis.readShort();  
            	}
            } // end for

        }// end try
        catch (Exception e)
        {
        // Read errors are only printed and never rethrown, so callers cannot tell a failed load
        // from a successful one.
        e.printStackTrace();
       }
	}
	
	// 事件通知机制
	public void beginNotify(long gameTime, int type){}

	public void endNotify(long gametime, int type){}

	// 初始化

	public void init(long gameTime,int type){}
	
	/**
	 * 
	 * Boss 出场警告是否绘制结束.
	 */
	public boolean isDrawAlartOver(long gameTime)
	{
		// Sums the engine's per-frame time rather than subtracting timestamps, so the warning
		// lasts 4000 ms of processed frames. With 33 ms frames it returns true on the 122nd call
		// (122 * 33 = 4026), since 121 calls give only 3993.
		mAlarmStayTime += MainCanvas.getGameEngine().getCurFrameTime();
		return mAlarmStayTime > 4000L;
	}
	
    /**
     * Gives the player the kill with getBombsoul as the reward, then deactivates the boss and
     * releases the shared life bar. The reward depends on the current level, so it must be
     * computed before any level change.
     */
    protected void bossDead(long gameTime) {
        MainCanvas.getGameEngine().getPlayer().increaseKilledEnemy(getBombsoul());

        setInUse(false);
        uiBoss = null;
    }

    //Boss 进入初始化状态
    protected void proInitAlarm(long gameTime) {
        // Until drawAlarm turns true, the start time is pinned to the current frame, so the
        // elapsed time stays 0 and the warning swing begins only once the boss has arrived.
        if (!drawAlarm) {
            mStayStartTime = gameTime;
        }
        // The cosine of elapsed time divided by alarmOfSpeed is scaled by 2 to the power
        // alarmOfNumber and converted with CMath.F2I. Only positive results move the warning.
        int movx = CMath.F2I(CMath.cos((int) (gameTime - mStayStartTime) / alarmOfSpeed) << alarmOfNumber);
        if (movx > 0) {
            alarmOffset = movx;
        } else {
            // The first non-positive swing ends the large swing: the offset snaps to 0 and the
            // shift and divisor become 2 and 1. Later swings follow those values.
            alarmOfNumber = 2;

            alarmOffset = 0;
            alarmOfSpeed = 1;
        }
    }

    /**
     * Explosion handling for a dying boss. It only delegates to updateBossBoom, which recycles
     * each explosion slot as its animation ends.
     */
    protected void randomBossBoom(long gameTime) {
        updateBossBoom(gameTime);
    }

    // 三头 Boss 的状态处理
    public void processBossThreeHead(long gameTime, GameActor[] actorPool,
                                     GameEngine gameEngine) {
        // During a super attack the whole three-headed boss state machine is frozen, timers
        // included, because the states read gameTime directly.
        if (isInSupperAtt) {
            return;
        }
        switch (getState()) {
            case STATUS_WAIT:
                processWaitBoss(gameTime, gameEngine);
                break;
            // Entrance: the boss walks to EndX/EndY. Only after arrival does it set drawAlarm and
            // count warning time, and it switches to waiting once isDrawAlartOver has summed more
            // than 4000 ms. proInitAlarm runs every frame, both while moving and while warning.
            case STATUS_INIT:
                if (moveToPos(EndX, EndY, speed, gameTime, false)) {
                    if (isDrawAlartOver(gameTime)) {
                        setState(STATUS_WAIT, gameTime);
                        mStayStartTime = gameTime;
                    }
                    drawAlarm = true;
                }
                proInitAlarm(gameTime);
                break;
            case STATUS_DEAD:
                // Death lasts 5000 ms from entering STATUS_DEAD. Until then explosions keep
                // recycling. After that bossDead rewards the player and deactivates the boss.
                if (gameTime - stateStartTime > 5000) {
                    bossDead(gameTime);
                    setInUse(false);
                } else {
                    randomBossBoom(gameTime);
                }
                break;
            case STATUS_EXPLODE:
                // Plain explosion: the actor stays in use only until its current animation
                // finishes once.
                if (isAnimationOver(gameTime)) {
                    setInUse(false);
                }
                break;

            case STATUS_BOSS_ATT_1://头部开始动
            {
                // While the attack animation shows its type-0 collision box, the head's world
                // position is rebuilt each frame. Actor position plus that box, minus the matching
                // box of animation 8, places the head sprite where the body shows it. The player's
                // current spot becomes the strike goal and the head's position becomes the return
                // point.
                ColRect mRect = getColRect(gameTime, 0);
                if (mRect != null) {
                    ColRect mRect2 = getAnimation().GetColRect(
                            8, 0, true, 0);
                    BossHeadPosx = getX() + mRect.x - mRect2.x;
                    BossHeadPosy = getY() + mRect.y - mRect2.y;
                    BossHeadGoalPosx = gameEngine.getPlayer().getX();
                    BossHeadGoalPosy = gameEngine.getPlayer().getY();
                    BossHeadBackPosx = BossHeadPosx;
                    BossHeadBackPosy = BossHeadPosy;
                    isReachedGoal = false;
                }
                // Only after the wind-up animation ends does the head strike begin, using the goal
                // captured on the last frame that had a collision box.
                if (isAnimationOver(gameTime)) {

                    setState(STATUS_BOSS_THREE_HEAD_ATT_1_1, gameTime);
                }
            }
            break;
            case STATUS_BOSS_ATT_2://正常远程
            {
                // Bullets are fired on the rising edge of the type-1 box. The first frame it
                // appears, callOfOpenFire is asked for 3 slots and addBullet is cleared. Frames
                // without the box re-arm it, so one appearance of the box means one volley.
                ColRect bulletRect = getColRect(gameTime, 1);
                if (bulletRect != null) {
                    if (addBullet) {
                        callOfOpenFire(gameTime, actorPool, gameEngine,
                                getX() + bulletRect.x, getY() + bulletRect.y,
                                GameBullet.SUBTYPE_BURN_FIRE,
                                3);
                        addBullet = false;
                    }
                } else {
                    addBullet = true;
                }
                if (isAnimationOver(gameTime)) {
                    setState(STATUS_WAIT, gameTime);
                    mStayStartTime = gameTime;
                }
            }
            break;
            case STATUS_BOSS_ATT_3:
                // Frames where hitbox 3 overlaps the player deal farattdamage2 and switch to
                // animation 11. Frames without contact tell the player the three-headed pull is
                // active. When the animation finishes the player is told it ended and the boss
                // waits again.
                if (isCollide(gameTime, gameEngine.getPlayer(), 3, 0)) {
                    gameEngine.getPlayer().reduceLife(getFarattdamage2(),
                            HURT_BY_BOSS_THREE_HEAD_ATTRACT,
                            getIntersectRect(gameTime, gameEngine.getPlayer(), 3, 0), gameTime);
                    setRenderContent(11, false, gameTime);
                } else {
					MainCanvas.getGameEngine().getPlayer().beginNotify(gameTime, SUPER_ATTACK_BOSS_THREE_HEAD);
                }
                if (isAnimationOver(gameTime)) {
					       gameEngine.getPlayer().endNotify(gameTime, SUPER_ATTACK_BOSS_THREE_HEAD);
                    setState(STATUS_WAIT, gameTime);
                    mStayStartTime = gameTime;
                }
                break;
            case STATUS_BOSS_ATT_4: // boss３头近身远程大招
                // Two stages: when wind-up animation 6 finishes, the looping animation 7 starts
                // and the player is notified. While 7 plays, bullets use the same
                // one-volley-per-box-appearance edge as STATUS_BOSS_ATT_2. This block has no exit
                // to another state.
                if (animID == 6 && isAnimationOver(gameTime)) {
                    setRenderContent(7, true, gameTime);
					       gameEngine.getPlayer().beginNotify(gameTime, SUPER_ATTACK_BOSS_THREE_HEAD);
                } else if (animID == 7) {
                    ColRect bulletRect2 = getColRect(gameTime, 1);
                    if (bulletRect2 != null) {
                        if (addBullet) {
                            callOfOpenFire(gameTime, actorPool, gameEngine, 0, 0,
                                    GameBullet.SUBTYPE_BOSS_NORMAL_ATTACK, 1);
                            addBullet = false;
                        }
                    } else {
                        addBullet = true;
                    }
                }
                break;
            case STATUS_BOSS_THREE_HEAD_ATT_1_1:
                // Outward the head moves at CONSTANT.BOSS_THREE_HEAD_ATT_SPEED until it reaches
                // the player's captured position. Back it moves at 10 per frame. Arriving back
                // starts the one-shot animation 10, and the boss waits once that ends.
                if (isReachedGoal) {
                    if (animID == 10) {
                        if (isAnimationOver(gameTime)) {
                            setState(STATUS_WAIT, gameTime);
                            mStayStartTime = gameTime;
                        }
                    } else {
                        if (moveToArea2(BossHeadBackPosx, BossHeadBackPosy, 10, 0,
                                0)) {
                            setRenderContent(10, false, gameTime);
                        }
                    }
                } else {
                    if (moveToArea2(BossHeadGoalPosx, BossHeadGoalPosy, CONSTANT.BOSS_THREE_HEAD_ATT_SPEED, 0, 0)) {
                        isReachedGoal = true;
                    }
                }
                // Integer division spaces the neck points toward the head. If the head is 100 px
                // right of the rest point and there are 5 segments, difx is 20 and the segments
                // sit at offsets 0, 20, 40, 60 and 80, so the last one stops a step short of the
                // head.
                int difx = (BossHeadPosx - BossHeadBackPosx)
                        / (BossNeckPosx.length);
                int dify = (BossHeadPosy - BossHeadBackPosy)
                        / (BossNeckPosy.length);
                for (int i = 0; i < BossNeckPosx.length; i++) {
                    BossNeckPosx[i] = BossHeadBackPosx + i * difx;
                    BossNeckPosy[i] = BossHeadBackPosy + i * dify;
                }
                // Damage is tested at the moving head rather than the actor position, using hitbox
                // 3 of animation 8. Every overlapping frame costs the player attdamage1 with hurt
                // type 7, so a slow pass hits more than once.
                if (IsCollision2(gameTime, gameEngine.getPlayer(), 3, 0, 8)) {
                    gameEngine.getPlayer().reduceLife(
                            getAttdamage1(),
                            7,
                            getIntersectRect(gameTime, gameEngine.getPlayer(), 3, 0), gameTime);
                }
                break;
            case STATUS_RETREAT:
                processRetreat(gameTime, gameEngine);
                break;
            case STATUS_HURT:
                // Hurt recovery: the attacked flag is cleared only when the hurt animation ends,
                // so selectors do not see it while the flinch plays.
                if (isAnimationOver(gameTime)) {
                    setBeenAttacked(false);
                    setState(STATUS_WAIT, gameTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns a power bonus only when the DROP_ID_P bit of dropID is set. The bonus is placed half
     * the box width right of the enemy and half its height up. For a 40x30 box at (100, 200) it
     * lands at (120, 185). rect must be non-null.
     */
    protected void addBonus(long gameTime, ColRect rect) {
		// Bit test rather than equality, so dropID values 1, 3 or 5 all drop the bonus.
		if ((getDropID() & DROP_ID_P) != 0)
		{
			GameBonus bonus = (GameBonus) getABonus();
			bonus.init(gameTime, GameBonus.P);
			bonus.setX(getX() + (rect.w >> 1));
			bonus.setY(getY() - (rect.h >> 1));
		}
    }

    /**
     * 转身
     */
    protected void changeFrontage(long gameTime) {
        // Faces the sprite by comparing this frame's x with the last frame's: moving left selects
        // animation 1, right selects 2, and standing still keeps the current one. The animID
        // checks stop the animation restarting every frame.
        if (getX() < getLastX() && animID != 1) {
            setRenderContent(1, true,gameTime);
        } else if (getX() > getLastX() && animID != 2) {
            setRenderContent(2, true,gameTime);
        }

    }

    //boss多重骨骼碰撞检测
    public ColRect getColRect2(long gameTime, int type, int anid) {
        // Reads a collision box from any animation of the boss, not just the playing one, at the
        // time elapsed in the current state. The head code uses it to test a head sprite while the
        // body plays another animation.
        return getAnimation().GetColRect(anid,
                gameTime - stateStartTime, animCyclic, type);
    }

    // 以 Boss 头部坐标检测与其他角色的碰撞
    public boolean IsCollision2(long gameTime, GameActor other, int typeSelf,
                                int typeOther, int anid) {
        // Fresh rectangles are allocated on every call, so the boxes returned by the animation are
        // copied rather than moved. cr1 is offset by the head coordinates, cr2 by the other
        // actor's position.
        ColRect cr1 = new ColRect();
        ColRect cr2 = new ColRect();
        cr1.Copy(BossHeadPosx, BossHeadPosy, getColRect2(gameTime, typeSelf, anid));
        cr2.Copy(other.getX(), other.getY(),
                other.getColRect(gameTime, typeOther));
        return ColRect.RectIntersect(cr1, cr2);
    }

    // 移动到指定位置，到达时返回 true
    protected boolean moveToPos(int endx, int endy, int v, long gameTime, boolean nooutscreen) {
        // Fixed-point arrival: the target area has zero size, and the result is whatever
        // moveToArea reports.
        if (moveToArea(endx, endy, v, 0, 0, true, gameTime, nooutscreen)) {
            return true;
        }
        return false;
    }
    
    /**
     * Steps the boss head, not the actor, toward a target and reports arrival. The head counts as
     * arrived when it lies inside the box from (endx, endy) to (endx+areaw, endy+areah). With zero
     * size that means exactly on the point.
     */
    protected boolean moveToArea2(int endx, int endy, int v, int areaw,
                                  int areah) {
        if (endx <= BossHeadPosx && endx + areaw >= BossHeadPosx
                && endy <= BossHeadPosy && endy + areah >= BossHeadPosy) {
            /* 到目标 **/
            return true;
        }

        int xDiff = endx - BossHeadPosx;// 目标－现坐标
        int yDiff = endy - BossHeadPosy;
        int absdifx = Math.abs(xDiff);
        int absdify = Math.abs(yDiff);
        int vx, vy;
        // The longer axis moves the full v and the shorter one moves in proportion, keeping the
        // path straight. For a difference of (30, -120) and v 10, vy is 10 and vx is 10*30/120 =
        // 2. The both-zero case already returned at the area test, so neither divisor here is
        // zero.
        if (absdify > absdifx) {
            vx = v * absdifx / absdify;
            vy = v;
        } else {
            vx = v;
            vy = v * absdify / absdifx;
        }

        if (yDiff == 0 && xDiff == 0) {
            return true;
        }
        if (yDiff != 0) {
            // If the remaining distance fits in one step, the head snaps to the target, so it
            // never overshoots. The method still returns false on that frame and reports arrival
            // on the next call.
            if (Math.abs(yDiff) <= vy) {// 下一帧移动量大于要移动的距离时，直接设置目标
                BossHeadPosy = endy;
            } else {
                BossHeadPosy += (yDiff > 0 ? vy : -vy);
            }
        }
        if (xDiff != 0) {
            if (Math.abs(xDiff) <= vx) {// 下一帧移动量大于要移动的距离时，直接设置目标
                BossHeadPosx = endx;
            } else {
                BossHeadPosx += (xDiff > 0 ? vx : -vx);
            }
        }
        return false;
    }

    /**
     * Sets up a stationary tail bullet. The animation is attached before init, matching the other
     * bullet helpers. Position is left to the caller: callOfOpenFire sets it right after this
     * call.
     */
    protected void callTailBullet(PWPifLifeAnimations anim, long gameTime,
                                  GameEngine gameEngine, GameActor bulletPool) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_TAIL);
        bulletPool.setVx(0);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    /**
     * Stationary super-ice bullet dealing farattdamage2. Its position is whatever the pooled actor
     * already held, since this method does not set it.
     */
    private void callSuperIceBullet(PWPifLifeAnimations anim, long gameTime,
                                    GameEngine gameEngine, GameActor bulletPool) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_SUPER_ICE);
        bulletPool.setVx(0);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    /**
     * Same as callTailBullet, but it also starts looping render content 13, after init so init
     * cannot override it.
     */
    private void callBossTailBullet(PWPifLifeAnimations anim, long gameTime,
                                    GameEngine gameEngine, GameActor bulletPool) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_TAIL);
        bulletPool.setRenderContent(13, true, gameTime);
        bulletPool.setVx(0);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

	/**
	 * Aims a bullet from this enemy's own position at the player, with attCount choosing the
	 * vertical aim. 0 and any value above 2 aim one player box height above the player's y, 1 aims
	 * at it, and 2 aims one height below. Speed is split across the axes like moveToArea2.
	 */
	protected void lineFire(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine, GameActor bulletPool, int v, int bullettype)
	{
        bulletPool.setAnimation(anim);
		bulletPool.init(gameTime, ENEMY);
		bulletPool.setSubType(bullettype);
		// The direction uses getX/getY of the enemy, not the startx/starty that callOfOpenFire
		// later gives the bullet, so the aim starts from the body even when the muzzle is
		// elsewhere.
		int xDiff = gameEngine.getPlayer().getX() - getX();
		int yDiff = 0;
		switch (attCount) {
		case 0:
			yDiff = gameEngine.getPlayer().getY() - (gameEngine.getPlayer().getColRect(gameTime, 0).h) - getY();
			break;
		case 1:
			yDiff = gameEngine.getPlayer().getY() - getY();
			break;
		case 2:
			yDiff = gameEngine.getPlayer().getY() + (gameEngine.getPlayer().getColRect(gameTime, 0).h) - getY();

			break;
		default:
			yDiff = gameEngine.getPlayer().getY() - (gameEngine.getPlayer().getColRect(gameTime, 0).h) - getY();
			break;
		}
		int absdifx = Math.abs(xDiff);
		int absdify = Math.abs(yDiff);
		int vx, vy;
		// A zero difference would divide by zero below, so it is handled first. The bullet gets
		// speed v on x, and since xDiff is not positive it flies left.
		if (absdify == 0 && absdifx == 0) {
			vx = v;
			vy = 0;
		} else if (absdify > absdifx) {
			vx = v * absdifx / absdify;
			vy = v;
		} else if (absdify < absdifx) {
			vx = v;
			vy = v * absdify / absdifx;
		} else {
			vx = v;
			vy = v;
		}

		// Signs are applied after the magnitudes. With a difference of (-90, 45) and v 6, vx is 6
		// and vy is 6*45/90 = 3, giving a velocity of (-6, 3).
		bulletPool.setVx(xDiff > 0 ? vx : -vx);
		bulletPool.setVy(yDiff > 0 ? vy : -vy);
		((GameBullet) bulletPool).mDamage = getFarattdamage1();
	}
	
    /**
     * Empty hook run each frame, to be overridden by enemies that need per-frame logic.
     */
    public void process(long gameTime, GameActor[] actorPool, GameEngine gameEngine) {
    }

    /**
     * Empty damage hook, so a plain EnemyBase ignores hits until a subclass overrides it.
     */
    public void reduceLife(int reducePoint, int type, ColRect rc,
                           long gametime) {
    }

    private void processWaitBoss(long gameTime, GameEngine gameEngine) {
        // During a super attack the wait timer is held at the current frame, so the boss resumes
        // with a full wait afterwards.
        if (isInSupperAtt) {
            mStayStartTime = gameTime;
        }
        // Once mWaitTime has passed, a retreat request wins over attacking. Otherwise the
        // subtype's selector decides.
        if ((gameTime - mStayStartTime) > mWaitTime) {
            if (isRetreat) {
                setState(STATUS_RETREAT, gameTime);
            } else {
                selectAttackType(gameTime);
            }
        }
    }

    /**
     * Walks back to EndX/EndY, turning the sprite by its direction of movement, and deactivates
     * the enemy on arrival.
     */
    protected void processRetreat(long gameTime, GameEngine gameEngine) {
        changeFrontage(gameTime);
        if (moveToPos(EndX, EndY, speed, gameTime, false)) {
            setInUse(false);
        }
    }

    /**
     * Uses the first free slot in actorpool: a null entry gets a new Enemy and an unused one is
     * reused. It spawns only one sword and returns at once. Nothing happens when every slot is
     * busy.
     */
    private void summonSword(long gameTime, GameEngine gameEngine,
                             GameActor[] actorpool) {
        for (int i = 0; i < actorpool.length; i++) {
            if (actorpool[i] == null || !actorpool[i].inUse()) {
                if (actorpool[i] == null) {
                    // Reused slots are cast to Enemy, so every non-null entry of this pool must
                    // already be an Enemy.
                    actorpool[i] = new Enemy();
                }
                Enemy enemy = (Enemy) actorpool[i];
                enemy.setAnimation(gameEngine.bossSwordPif);
                enemy.setSubType(SUBTYPE_BOSS_KINGS_SWORD);

                enemy.init(gameTime, ENEMY);
                // Init comes before the state and position settings so it cannot overwrite them.
                // The sword starts in STATUS_BOSS_ATT_3 with lastAttStatus matching, so its
                // selector begins at the dash branch.
                enemy.setState(STATUS_BOSS_ATT_3, gameTime);
                enemy.lastAttStatus = STATUS_BOSS_ATT_3;
                enemy.setX(getX());
                enemy.setY(getY());
                enemy.speed = speed;
                enemy.lv = lv;
                // Sword stats come from the sword boss's row at the king's level.
                enemy.findAttribute((short) GameCommands.ENEMY_TYPE_BOSS_SWORD, (short) enemy.lv);

                // Stored so the king's health check will not summon a second sword.
                mKingsSword = enemy;
                return;
            }
        }
    }

    /**
     * Routes the attack choice by subtype. Subtypes not listed here, including all boss subtypes
     * except the swords and the three-headed boss, fall to default and leave the state as it was.
     */
    protected void selectAttackType(long gameTime) {
        switch (getSubType()) {
            case SUBTYPE_MAGICIAN:
            case SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1:
            case SUBTYPE_MAGICIAN_ATT_WHILE_RUN_2:
            case SUBTYPE_DEMON_4:
                selectAttackTypeMagicain(gameTime);
                break;

            case SUBTYPE_MAGICIAN_ATT_1:
                selectAttackTypeMagicain1(gameTime);
                break;
            case SUBTYPE_MAGICIAN_ATT_2:
                selectAttackTypeMagicain2(gameTime);
                break;

            case SUBTYPE_NORMAL:
            case SUBTYPE_NORMAL_ATT_WHILE_RUN_1:
            case SUBTYPE_NORMAL_ATT_WHILE_RUN_2:
            case SUBTYPE_NORMAL_NO_FIRST_FAR_ATT:
            case SUBTYPE_GRIFFIN:
            case SUBTYPE_GRIFFIN_NO_FIRST_FAR_ATT:
            case SUBTYPE_SKULL:
            case SUBTYPE_SKULL_NO_FIRST_FAR_ATT:
            case SUBTYPE_EYE:
                selectAttackTypeNormal(gameTime);
                break;
            case SUBTYPE_FAR_ATT_NORMAL:
            case SUBTYPE_NORMAL_ATT_1:
            case SUBTYPE_NORMAL_ATT_2:
            case SUBTYPE_FAR_ATT_GRIFFIN:
            case SUBTYPE_FAR_ATT_SKULL:
            case SUBTYPE_EYE_ONLY_FAR:
            case SUBTYPE_EYE_ONLY_FAR2:
                selectAttackTypeNormalAtt1(gameTime);
                break;
            case SUBTYPE_CORBIE:
            case SUBTYPE_DEMON:
                selectAttackTypeCorbie(gameTime);
                break;

            case SUBTYPE_DEMON_II:
                selectAttackTypeDemon2(gameTime);
                break;

            case SUBTYPE_DEMON_3:
                selectAttackTypeDemon3(gameTime);
                break;

            case SUBTYPE_BOSS_SWORD:
            case SUBTYPE_BOSS_KINGS_SWORD:
                selectAttackTypeBossSword(gameTime);
                break;

            case SUBTYPE_BOSS_THREE_HEAD:
                selectAttackTypeBossThreeHead(gameTime);
                break;

            default:
                break;
        }
    }

    /**
     * Boss cycle of four legs: ATT_3 leads to the near spot (then ATT_1), ATT_1 to a far spot
     * (ATT_2), ATT_2 straight to ATT_4 with no travel, and ATT_4 to the FAR3 spot (ATT_3). Any
     * other lastAttStatus changes no target but still enters STATUS_TRACE.
     */
    private void selectAttackTypeBossDracula(long gameTime) {
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_NEAR;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR;
                FarPositionX = 252;
                // The y wraps within the game height: for y 300, GameAreaY 40, height 400 and a
                // draw of 2, (300 + 40 + 2*400/4) % 400 = 140. BossHeadGoalPosy keeps the y the
                // boss leaves from.
                FarPositionY = (getY() + CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                BossHeadGoalPosy = getY();
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                // ATT_4 starts in place, and the return skips the shared STATUS_TRACE below.
                mToPosition = -1;
                setState(STATUS_BOSS_ATT_4, gameTime);
                lastAttStatus = STATUS_BOSS_ATT_4;
                return;
            } else if (lastAttStatus == STATUS_BOSS_ATT_4) {
                mToPosition = POSITION_FAR3;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(85, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = 258;
                lastAttStatus = STATUS_BOSS_ATT_3;
            }
            setState(STATUS_TRACE, gameTime);
        } else {
            // The reached slot picks the attack. NEAR, FAR and FAR3 are mapped. Any other slot,
            // such as FAR2, leaves the state unchanged.
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            }
            else if (getMPosition() == POSITION_FAR3) {
                setState(STATUS_BOSS_ATT_3, gameTime);
            }
        }
    }

    /**
     * Four-leg boss cycle: ATT_4 leads to NEAR (ATT_1), ATT_1 to FAR (ATT_2), ATT_2 to FAR2
     * (ATT_3) and ATT_3 to FAR3 (ATT_4). Every far spot lies 80 to 90 percent across the game
     * area. The reached-slot branch maps any unmatched slot to ATT_4.
     */
    private void selectAttackTypeBossCyclops(long gameTime) {
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_4) {
                mToPosition = POSITION_NEAR;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR;
                // Percent of width plus the area origin: with GameAreaX 0, width 360 and a draw of
                // 85, FarPositionX is 85*360/100 = 306.
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (getY() + CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                BossHeadGoalPosy = getY();
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR2;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (getY() + CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                lastAttStatus = STATUS_BOSS_ATT_3;
            } else if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_FAR3;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (getY() + CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                lastAttStatus = STATUS_BOSS_ATT_4;
            }
            setState(STATUS_TRACE, gameTime);
        } else {
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            } else if (getMPosition() == POSITION_FAR2) {
                setState(STATUS_BOSS_ATT_3, gameTime);
            } else {
                setState(STATUS_BOSS_ATT_4, gameTime);
            }
        }

    }

    // Boss 国王：血量降到三分之一时召唤剑
    private void selectAttackTypeBossKing(long gameTime) {
        // One summon, at a third of max life or below: with max 900 it fires at life 300 or less.
        // It runs before the movement choice, so the sword appears on the same call that picks the
        // king's next leg.
        if (getLife() <= (getMaxlife() / 3) && mKingsSword == null) {
            GameEngine gameEngine = MainCanvas.getGameEngine();
            GameActor[] actorPool = GameEngine.actorPool;
            summonSword(gameTime, gameEngine, actorPool);
        }
        // King cycle: ATT_3 leads to NEAR (ATT_4), ATT_4 to FAR (ATT_1), ATT_1 to FAR2 (ATT_2) and
        // ATT_2 to FAR3 (ATT_3). Far spots are drawn 50 to 90 percent across and 5 to 90 percent
        // down. The reached slot maps NEAR to ATT_4, FAR to ATT_1, FAR2 to ATT_2 and anything else
        // to ATT_3.
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_NEAR;
                lastAttStatus = STATUS_BOSS_ATT_4;
            } else if (lastAttStatus == STATUS_BOSS_ATT_4) {
                mToPosition = POSITION_FAR;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(50, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = CONSTANT.GameAreaY
                        + CMath.getRandNumber(5, 90) * CONSTANT.GameAreaHeight / 100;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR2;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(50, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = CONSTANT.GameAreaY
                        + CMath.getRandNumber(5, 90) * CONSTANT.GameAreaHeight / 100;
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR3;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(50, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = CONSTANT.GameAreaY
                        + CMath.getRandNumber(5, 90) * CONSTANT.GameAreaHeight / 100;
                lastAttStatus = STATUS_BOSS_ATT_3;
            }
            setState(STATUS_TRACE, gameTime);
        } else {
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_4, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR2) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            } else {
                setState(STATUS_BOSS_ATT_3, gameTime);
            }
        }
    }

    // Boss 银齡复制人：普通
    private void selectAttackTypeBossGeneral(long gameTime) {
        // Three-leg cycle: ATT_3 leads to NEAR (ATT_1), ATT_1 to FAR (ATT_2) and ATT_2 to FAR2
        // (ATT_3). Reached slots other than those three leave the state unchanged.
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_NEAR;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (getY() + CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR2;
                // The FAR2 spot has a fixed y of 258 and an x 85 to 90 percent across, unlike the
                // wrapped y used for FAR.
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(85, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = 258;
                lastAttStatus = STATUS_BOSS_ATT_3;
            }
            setState(STATUS_TRACE, gameTime);
        } else {
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            } else if (getMPosition() == POSITION_FAR2) {
                setState(STATUS_BOSS_ATT_3, gameTime);
            }
        }
    }

    // Boss 银齡复制人：普通
    private void selectAttackTypeBossGeneral1(long gameTime) {
        // Until isAddCycleBullet is set, every selection goes to STATUS_BOSS_THREE_HEAD_ATT_1_1
        // and skips the movement cycle.
        if (!isAddCycleBullet) {
            setState(STATUS_BOSS_THREE_HEAD_ATT_1_1, gameTime);
            return;
        }
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_4) {
                mToPosition = POSITION_NEAR;
                FarPositionX = 90 * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4);
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR;
                // FAR and FAR3 use a fixed x of 450 and keep the boss's current y, so those legs
                // move only horizontally. NEAR and FAR2 use 90 percent of the width and a quarter
                // line of the height.
                FarPositionX = 450;
                FarPositionY = getY();
                isFarAtted = false;
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR2;
                FarPositionX = 90 * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (CONSTANT.GameAreaY
                        + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4);
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_3;
            } else if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_FAR3;
                FarPositionX = 450;
                FarPositionY = getY();
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_4;
            }
            setState(STATUS_TRACE, gameTime);
        } else {
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            } else if (getMPosition() == POSITION_FAR2) {
                setState(STATUS_BOSS_ATT_3, gameTime);
            } else if (getMPosition() == POSITION_FAR3) {
                // Only the ATT_4 leg restarts mStayStartTime, so that attack's own timing counts
                // from arrival.
                mStayStartTime = gameTime;
                setState(STATUS_BOSS_ATT_4, gameTime);
            }
        }
    }

    // Boss 银齡复制人：普通
    private void selectAttackTypeBossGeneral2(long gameTime) {
        // Runs the same three-leg status cycle as the other bosses, but the destination comes from
        // the CONSTANT.BOSS_GENERAL_POS percentage table instead of per-leg formulas.
        int toPos = -1;
        boolean ret = true;
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_NEAR;
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_FAR;
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR2;
                attCount = 0;
                lastAttStatus = STATUS_BOSS_ATT_3;
            }
            // Keeps drawing until the index differs from lastPos. A draw above 4 from
            // getRandNumber(0, 10) picks from index 2 up to the table's last index, otherwise from
            // 0 to 2. The table needs at least two entries for the loop to end.
            while (ret) {
                if (CMath.getRandNumber(0, 10) > 4) {
                    toPos = CMath.getRandNumber(2, CONSTANT.BOSS_GENERAL_POS.length - 1);
                } else {
                    toPos = CMath.getRandNumber(0, 2);
                }
                if (toPos != lastPos) {
                    lastPos = toPos;
                    ret = false;
                }
            }
            // Table entries are percentages: an entry {50, 25} in a 360x400 area at origin (0, 0)
            // gives (180, 100).
            FarPositionX = CONSTANT.GameAreaX + CONSTANT.BOSS_GENERAL_POS[toPos][0] * CONSTANT.GameAreaWidth / 100;
            FarPositionY = CONSTANT.GameAreaY
                    + CONSTANT.BOSS_GENERAL_POS[toPos][1] * CONSTANT.GameAreaHeight / 100;
            setState(STATUS_TRACE, gameTime);
        } else {
            // NEAR and FAR both lead to ATT_1 and FAR2 to ATT_2. FAR3 is never set by this boss
            // and leaves the state unchanged.
            if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_FAR2) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            }
        }
    }

    // Boss 的剑
    private void selectAttackTypeBossSword(long gameTime) {
        // Sword loop: it flies to the fixed spot (180, 222), plays ATT_1, then enters ATT_3. From
        // ATT_3 each selection launches a dash at the player (ATT_2). Once attCount exceeds 5, it
        // waits and restarts the loop from ATT_2 with attCount reset.
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR;
                FarPositionX = 180;
                FarPositionY = 222;
                lastAttStatus = STATUS_BOSS_ATT_1;
                setState(STATUS_TRACE, gameTime);
            } else if (lastAttStatus == STATUS_BOSS_ATT_3) {
                // attCount is not incremented here, so the dash count depends on the state code
                // that runs ATT_2 and ATT_3.
                if (attCount > 5) {
                    lastAttStatus = STATUS_BOSS_ATT_2;
                    mToPosition = -1;
                    setState(STATUS_WAIT, gameTime);
                    attCount = 0;
                } else {
                    // Velocity is aimed at the player before the state change, so the dash heads
                    // for where the player is at this moment.
                    suicidalAttbefore();
                    setState(STATUS_BOSS_ATT_2, gameTime);
                }
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                // ATT_1 leads straight to ATT_3 with no travel. Clearing mToPosition sends the
                // next selection back to the status cycle.
                lastAttStatus = STATUS_BOSS_ATT_3;
                mToPosition = -1;
                setState(STATUS_BOSS_ATT_3, gameTime);
            }
        } else {
            if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else {
                // Not at the fixed spot: retarget it and trace again. This branch also resets the
                // cycle to its ATT_1 stage.
                mToPosition = POSITION_FAR;
                FarPositionX = 180;
                FarPositionY = 222;
                lastAttStatus = STATUS_BOSS_ATT_1;
                setState(STATUS_TRACE, gameTime);
            }
        }
    }

    // Boss 烈焰公爵
    protected void selectAttackTypeBossFireLord(long gameTime) {
        // Three-leg cycle: ATT_3 leads to FAR (ATT_1), ATT_1 to NEAR (ATT_2) and ATT_2 to FAR2
        // (ATT_3). The reached slot maps FAR to ATT_1, NEAR to ATT_2 and anything else to ATT_3.
        if (mToPosition == -1) {
            if (lastAttStatus == STATUS_BOSS_ATT_3) {
                mToPosition = POSITION_FAR;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                // Unlike the other bosses, GameAreaY is not added before the wrap: for y 300,
                // height 400 and a draw of 3, (300 + 300) % 400 = 200.
                FarPositionY = (getY() + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                lastAttStatus = STATUS_BOSS_ATT_1;
            } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
                mToPosition = POSITION_NEAR;
                lastAttStatus = STATUS_BOSS_ATT_2;
            } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
                mToPosition = POSITION_FAR2;
                FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(80, 90) * CONSTANT.GameAreaWidth / 100;
                FarPositionY = (getY() + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4) % CONSTANT.GameAreaHeight;
                lastAttStatus = STATUS_BOSS_ATT_3;
            }
            setState(STATUS_TRACE, gameTime);

        } else {
            if (getMPosition() == POSITION_FAR) {
                setState(STATUS_BOSS_ATT_1, gameTime);
            } else if (getMPosition() == POSITION_NEAR) {
                setState(STATUS_BOSS_ATT_2, gameTime);
            } else {
                setState(STATUS_BOSS_ATT_3, gameTime);
            }
        }
    }

    // 三头 Boss 依次轮换三种攻击
    private void selectAttackTypeBossThreeHead(long gameTime) {
        // The three-headed boss attacks in place, in the order ATT_1, ATT_3, ATT_2 and back to
        // ATT_1. lastAttStatus must already hold one of these three. Any other value matches no
        // branch and the state stays as it was.
        if (lastAttStatus == STATUS_BOSS_ATT_3) {
            setState(STATUS_BOSS_ATT_2, gameTime);
            lastAttStatus = STATUS_BOSS_ATT_2;
        } else if (lastAttStatus == STATUS_BOSS_ATT_1) {
            setState(STATUS_BOSS_ATT_3, gameTime);
            lastAttStatus = STATUS_BOSS_ATT_3;
        } else if (lastAttStatus == STATUS_BOSS_ATT_2) {
            setState(STATUS_BOSS_ATT_1, gameTime);
            lastAttStatus = STATUS_BOSS_ATT_1;
        }
    }

    // 法师类攻击选择
    private void selectAttackTypeMagicain(long gameTime) {
        // Priority order: a hit sends the enemy far away and clears the flag. Five or more attacks
        // send it near. From 2 attacks, a draw above 30 attacks and anything lower retreats far.
        // Below 2, a draw above 10 attacks and anything lower closes in. Repositioning always
        // resets attackCount.
        if (isBeenAttacked()) {
            setFarPosition();
            setState(STATUS_TRACE, gameTime);
            setBeenAttacked(false);
        } else if (attackCount >= 5) {
            setNearPosition();
            setState(STATUS_TRACE, gameTime);
            attackCount = 0;
        } else if (attackCount >= 2) {
            // Draws come from getRandNumber(0, 100), so the thresholds 30 and 10 set how often the
            // enemy attacks instead of moving.
            if (CMath.getRandNumber(0, 100) > 30) {
                randomMagicianAtt(gameTime);
            } else {
                setFarPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        } else {
            if (CMath.getRandNumber(0, 100) > 10) {
                randomMagicianAtt(gameTime);
            } else {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        }
    }

    /**
     * Picks between the two ranged attacks with one draw from getRandNumber(0, 10): above 5 means
     * STATUS_ATTACK_FAR2, and 5 or below means STATUS_ATTACK_FAR.
     */
    private void randomMagicianAtt(long gameTime) {
        if (CMath.getRandNumber(0, 10) > 5) {
            setState(STATUS_ATTACK_FAR2, gameTime);
        } else {
            setState(STATUS_ATTACK_FAR, gameTime);
        }
    }

    /**
     * Same priority rules as selectAttackTypeMagicain, but the only attack used is
     * STATUS_ATTACK_FAR.
     */
    private void selectAttackTypeMagicain1(long gameTime) {
        if (isBeenAttacked()) {
            setFarPosition();
            setState(STATUS_TRACE, gameTime);
            setBeenAttacked(false);
        } else if (attackCount >= 5) {
            setNearPosition();
            setState(STATUS_TRACE, gameTime);
            attackCount = 0;
        } else if (attackCount >= 2) {
            if (CMath.getRandNumber(0, 100) > 30) {
                setState(STATUS_ATTACK_FAR, gameTime);
            } else {
                setFarPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        } else {
            if (CMath.getRandNumber(0, 100) > 10) {
                setState(STATUS_ATTACK_FAR, gameTime);
            } else {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        }
    }

    /**
     * A hit still sends the enemy far. Otherwise it attacks only while its related actor exists
     * and is in use, using the same attackCount thresholds as the magicians. When that actor is
     * missing or inactive, it enters STATUS_SUMMON instead.
     */
    private void selectAttackTypeSummoner(long gameTime) {
        if (isBeenAttacked()) {
            setFarPosition();
            setState(STATUS_TRACE, gameTime);
            setBeenAttacked(false);
        } else {
            // The related actor stands for the summoned minion. Keeping it alive is what lets the
            // summoner move on from summoning to attacking.
            if (getRelatePlayer() != null && getRelatePlayer().inUse()) {
                if (attackCount >= 5) {
                    setNearPosition();
                    setState(STATUS_TRACE, gameTime);
                    attackCount = 0;
                } else if (attackCount >= 2) {
                    if (CMath.getRandNumber(0, 100) > 30) {
                        setState(STATUS_ATTACK_FAR, gameTime);
                    } else {
                        setFarPosition();
                        setState(STATUS_TRACE, gameTime);
                        attackCount = 0;
                    }
                } else {
                    if (CMath.getRandNumber(0, 100) > 10) {
                        setState(STATUS_ATTACK_FAR, gameTime);
                    } else {
                        setNearPosition();
                        setState(STATUS_TRACE, gameTime);
                        attackCount = 0;
                    }
                }
            } else {
                //召唤
                setState(STATUS_SUMMON, gameTime);
            }

        }

    }

    /**
     * Same priority rules as selectAttackTypeMagicain, but the only attack used is
     * STATUS_ATTACK_FAR2.
     */
    private void selectAttackTypeMagicain2(long gameTime) {
        if (isBeenAttacked()) {
            setFarPosition();
            setState(STATUS_TRACE, gameTime);
            setBeenAttacked(false);
        } else if (attackCount >= 5) {
            setNearPosition();
            setState(STATUS_TRACE, gameTime);
            attackCount = 0;
        } else if (attackCount >= 2) {
            if (CMath.getRandNumber(0, 100) > 30) {
                setState(STATUS_ATTACK_FAR2, gameTime);
            } else {
                setFarPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        } else {
            if (CMath.getRandNumber(0, 100) > 10) {
                setState(STATUS_ATTACK_FAR2, gameTime);
            } else {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        }
    }

    /**
     * Behaviour splits on the reached slot. At FAR, a hit or more than one attack closes in;
     * otherwise a draw above 20 shoots and anything lower closes in. At any other slot, a hit
     * closes in; otherwise a draw above 20 either closes in or makes a melee attack (50/50
     * threshold), and anything lower shoots.
     */
    private void selectAttackTypeNormal(long gameTime) {
        if (getMPosition() == POSITION_FAR) {
            if (isBeenAttacked()) {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
            } else if (attackCount > 1) {
                mToPosition = POSITION_NEAR;
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            } else {
                if (CMath.getRandNumber(0, 100) > 20) {
                    // On about half of the ranged attacks the stay timer restarts and isFarAtted
                    // is set, which marks that shot for the code that runs STATUS_ATTACK_FAR.
                    if (CMath.getRandNumber(0, 100) > 50) {
                        mStayStartTime = gameTime;
                        isFarAtted = true;
                    }
                    setState(STATUS_ATTACK_FAR, gameTime);
                } else {
                    mToPosition = POSITION_NEAR;
                    setState(STATUS_TRACE, gameTime);
                    attackCount = 0;
                }
            }
        } else {
            // In these branches the attacked flag is left set, so the next selection sees it again
            // unless other code clears it.
            if (isBeenAttacked()) {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
            } else if (CMath.getRandNumber(0, 100) > 20) {
                if (CMath.getRandNumber(0, 100) > 50) {
                    mToPosition = POSITION_NEAR;
                    setState(STATUS_TRACE, gameTime);
                    attackCount = 0;
                } else {
                    setState(STATUS_ATTACK, gameTime);
                }
            } else {
                if (CMath.getRandNumber(0, 100) > 50) {
                    mStayStartTime = gameTime;
                    isFarAtted = true;
                }
                setState(STATUS_ATTACK_FAR, gameTime);
            }
        }
    }

    /**
     * Sprint attack: the velocity is fixed toward the player at selection time and the animation
     * is made to loop for the whole dash.
     */
    private void selectAttackTypeFishermanSprint(long gameTime) {
        setState(STATUS_ATTACK, gameTime);
        animCyclic = true;
        suicidalAttbefore();
    }

    /**
     * Starts the attack with render content 4 and restarts the stay timer with isFarAtted cleared,
     * so the attack state times from this moment.
     */
    private void selectAttackTypeDemon2(long gameTime) {
        setState(STATUS_ATTACK, gameTime);
        setRenderContent(4, true, gameTime);
        mStayStartTime = gameTime;
        isFarAtted = false;
    }

    /**
     * Same as selectAttackTypeDemon2, but the attack plays render content 3.
     */
    private void selectAttackTypeDemon3(long gameTime) {
        setState(STATUS_ATTACK, gameTime);
        setRenderContent(3, true, gameTime);
        mStayStartTime = gameTime;
        isFarAtted = false;
    }

    /**
     * Dive attack: it plays render content 3 and fixes a velocity toward the player's current
     * spot, so a player who moves afterwards is not tracked.
     */
    private void selectAttackTypeCorbie(long gameTime) {
        setState(STATUS_ATTACK, gameTime);
        setRenderContent(3, true, gameTime);
        suicidalAttbefore();
    }

    /**
     * Sets a straight-line velocity toward the player at speed along the longer axis, the other
     * axis scaled to match. For a difference of (-60, 20) and speed 6, vx is 6 and vy is 6*20/60 =
     * 2, giving (-6, 2).
     */
    private void suicidalAttbefore() {
        int xDiff = MainCanvas.getGameEngine().getPlayer().getX() - getX();
        int yDiff = MainCanvas.getGameEngine().getPlayer().getY() - getY();
        int absdifx = Math.abs(xDiff);
        int absdify = Math.abs(yDiff);
        int vx, vy;
        // When the enemy sits exactly on the player, there is no direction to divide by. It gets
        // speed on x only, and because xDiff is 0 the sign rule makes it move left.
        if (absdify == 0 && absdifx == 0) {
            vx = speed;
            vy = 0;
        } else if (absdify > absdifx) {
            vx = speed * absdifx / absdify;
            vy = speed;
        } else if (absdify < absdifx) {
            vx = speed;
            vy = speed * absdify / absdifx;
        } else {
            vx = speed;
            vy = speed;
        }
        // A zero difference on one axis leaves that component's magnitude at 0, so the choice of
        // sign there has no effect.
        setVx(xDiff > 0 ? vx : -vx);
        setVy(yDiff > 0 ? vy : -vy);
    }

    /**
     * Same priority rules as selectAttackTypeMagicain, with STATUS_ATTACK_FAR as the only attack.
     * Every attack also restarts mStayStartTime so the shot's timing counts from this selection.
     */
    private void selectAttackTypeNormalAtt1(long gameTime) {
        if (isBeenAttacked()) {
            setFarPosition();
            setState(STATUS_TRACE, gameTime);
            setBeenAttacked(false);
        } else if (attackCount >= 5) {
            setNearPosition();
            setState(STATUS_TRACE, gameTime);
            attackCount = 0;
        } else if (attackCount >= 2) {
            if (CMath.getRandNumber(0, 100) > 30) {
                mStayStartTime = gameTime;
                setState(STATUS_ATTACK_FAR, gameTime);
            } else {
                setFarPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        } else {
            if (CMath.getRandNumber(0, 100) > 10) {
                mStayStartTime = gameTime;
                setState(STATUS_ATTACK_FAR, gameTime);
            } else {
                setNearPosition();
                setState(STATUS_TRACE, gameTime);
                attackCount = 0;
            }
        }
    }

    /**
     * Far target: x 70 to 90 percent across the game area, y on one of the quarter lines from
     * getRandNumber(1, 3). With width 360, height 400 and origin 0, draws of 80 and 2 give (288,
     * 200).
     */
    private void setFarPosition() {
        mToPosition = POSITION_FAR;
        FarPositionX = CONSTANT.GameAreaX + CMath.getRandNumber(70, 90) * CONSTANT.GameAreaWidth / 100;
        FarPositionY = CONSTANT.GameAreaY
                + CMath.getRandNumber(1, 3) * CONSTANT.GameAreaHeight / 4;
    }

    /**
     * Near target: only FarPositionX changes and the y target is kept. Melee-style subtypes step
     * 20 px to the right of where they stand. All others move left of their own x by r*360/100, so
     * a draw of 20 moves 72 px left.
     */
    private void setNearPosition() {
        mToPosition = POSITION_NEAR;
        if (getSubType() == SUBTYPE_NORMAL
                || getSubType() == SUBTYPE_NORMAL_ATT_WHILE_RUN_1
                || getSubType() == SUBTYPE_NORMAL_ATT_WHILE_RUN_2
                || getSubType() == SUBTYPE_NORMAL_NO_FIRST_FAR_ATT
                || getSubType() == SUBTYPE_GRIFFIN
                || getSubType() == SUBTYPE_GRIFFIN_NO_FIRST_FAR_ATT
                || getSubType() == SUBTYPE_SKULL
                || getSubType() == SUBTYPE_SKULL_NO_FIRST_FAR_ATT
                || getSubType() == SUBTYPE_EYE) {
            // This list matches the subtypes that selectAttackType sends to
            // selectAttackTypeNormal.
            FarPositionX = getX() + 20;
        } else {
            // The offset is subtracted from this enemy's own getX despite the local variable's
            // name.
            int playerX = getX() - CMath.getRandNumber(0, 20) * 360 / 100;
            FarPositionX = playerX;
        }
    }

    /**
     * Each explosion slot loops on its own. When slot i's animation boomAnid has played out since
     * boomStartTime2[i], that slot restarts and draws a new offset. Slots therefore fall out of
     * step, and nothing happens while the array is null.
     */
    private void updateBossBoom(long gametime) {
        if (boomStartTime2 != null) {
            for (int i = 0; i < boomStartTime2.length; i++) {
                // An explosion's end is measured against its own start time, not stateStartTime,
                // so slots started at different times run independently.
                if (checkAniOver(boom02Pif, boomAnid, gametime,
                        boomStartTime2[i])) {
                    boomStartTime2[i] = gametime;
                    setRandomBossBoomPos(gametime, i);
                }
            }
        }
    }

    /**
     * Redraws slot i's offset around the boss: x from -6 to 53 for the three-headed boss and -33
     * to 33 for the others, y from -26 to 26 for both. Both offset arrays must have an entry at
     * index i.
     */
    public void setRandomBossBoomPos(long gametime, int i) {
        if (getSubType()==SUBTYPE_BOSS_THREE_HEAD) {
            bossBoomDiffX[i] = CMath.getRandNumber(-6, 53);
            bossBoomDiffY[i] = CMath.getRandNumber(-26, 26);
        } else {
            bossBoomDiffX[i] = CMath.getRandNumber(-33, 33);
            bossBoomDiffY[i] = CMath.getRandNumber(-26, 26);
        }
    }

    /**
     * Asks the animation whether clip anid has finished after the elapsed milliseconds, which are
     * cast to int before the check.
     */
    public boolean checkAniOver(PWPifLifeAnimations anim, int anid,
                                long gametime, long starttime) {
        return anim.animationIsOver(anid, (int) (gametime - starttime));
    }

	/**
	 * Fills up to bulletnumber free slots of the shared bullet pool, creating GameBullet objects
	 * in null slots. Each slot gets the bullet for its type, with addCount telling the helper
	 * which one of the volley it is. With bulletnumber 3 it returns after the third slot. A
	 * crowded pool yields fewer bullets.
	 */
	protected void callOfOpenFire(long gameTime, GameActor[] actorPool, GameEngine gameEngine, int startx,
			int starty, int type, int bulletnumber)
    {
		int addCount = 0;
        GameActor[] bulletPool = GameEngine.getBulletPool();
        for (int i = 0; i < bulletPool.length; i++) {
            // Free means null or not in use. Reused slots are cast to GameBullet by the helpers,
            // so this pool must hold only GameBullet objects.
            if (bulletPool[i] == null || !bulletPool[i].inUse()) {

                if (bulletPool[i] == null)
                    bulletPool[i] = new GameBullet();
            
                // Types with no case fall to default: the slot is counted toward bulletnumber but
                // left unconfigured and unused.
                switch (type)
                {
                    case GameBullet.SUBTYPE_TAIL:
                        callTailBullet(gameEngine.enemyTailBulletPif, gameTime, gameEngine,  bulletPool[i]);
                        bulletPool[i].setX(startx);
                        bulletPool[i].setY(starty);
                        break;
                    case GameBullet.SUBTYPE_SHORTGUN:
                        callBulletShortGun(gameEngine.enemy03BulletPif, gameTime, gameEngine, startx, starty, bulletPool[i], addCount);
                        break;
                    case GameBullet.SUBTYPE_MAGIC_LINE_FIRE:
                        // The line-fire bullet gets the small-bomb subtype and the enemy02
                        // animation. Its aim comes from this enemy's position. The spawn point
                        // below is set only after lineFire, so init cannot overwrite it.
                        lineFire(gameEngine.enemy02BulletPif, gameTime, gameEngine, bulletPool[i], CONSTANT.ENIMY_BULLET_FLY_SPEED, GameBullet.SUBTYPE_BOMB_SMALL);
                        // Position is set after the helper because init inside it could otherwise
                        // reset x and y.
                        bulletPool[i].setX(startx);
                        bulletPool[i].setY(starty);
                        break;
                    case GameBullet.SUBTYPE_SHORT_GUN_3:
                        callBulletShortGun3(gameEngine.bossBullet01Pif, gameTime, gameEngine, startx, starty, bulletPool[i], addCount);
                        ((GameBullet) bulletPool[i]).mDamage = getFarattdamage1();
                        break;
                    case GameBullet.SUBTYPE_BOSS_SWORD_GUN:
                        callBulletBossSwords(gameEngine.bossSwordPif, gameTime, gameEngine, startx, starty, bulletPool[i], addCount);
                        break;
                    default:
                        break;
                }
                // addCount goes up only for slots actually handed out. A bulletnumber of 0 or less
                // still uses one slot, since 1 > bulletnumber - 1 already holds after the first.
                addCount++;
                if (addCount > bulletnumber - 1)
                    return;
            }
        }
    }

    /**
     * A random bullet sweeping from the right: speed 5 to 10 leftward, x from getRandNumber(360,
     * 180) and y 36 plus 55 to 388, with farattdamage3 as damage. Caller coordinates are not used.
     */
    private void callBulletBossThreeHeadNormal(long gameTime,
                                               GameEngine gameEngine, GameActor bulletPool) {
        bulletPool.setAnimation(gameEngine.bossBullet01Pif);
        bulletPool.init(gameTime, BOSS_THREE_HEAD_NORMAL);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_NORMAL_ATTACK);
        bulletPool.setVx(-1 * (CMath.getRandNumber(5, 10)));
        bulletPool.setX(CMath.getRandNumber(360, 180));
        bulletPool.setY(36 + CMath.getRandNumber(55, 388));
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage3();
    }

    /**
     * Stationary flame placed at the given point, drawn with the fire-lord animation and dealing
     * farattdamage4. Vx is left to init.
     */
    private void callBulletStayBurn(long gameTime, GameEngine gameEngine,
                                    int startx, int starty, GameActor bulletPool) {
        bulletPool.setAnimation(gameEngine.bossFireLordPif);
        bulletPool.init(gameTime, BULLET_STAY_BURN);
        bulletPool.setSubType(GameBullet.SUBTYPE_STAY_BURN);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage4();
    }

    /**
     * Homing bomb: the goal is the player's position at fire time and the horizontal speed is
     * CONSTANT.BOSS_FIRELORD_BIGBOMB_SPEED. This method sets no damage, so the bullet keeps
     * whatever value it already had.
     */
    private void callBulletBigBomb(long gameTime, GameEngine gameEngine,
                                   int startx, int starty, GameActor bulletPool) {
        bulletPool.setAnimation(gameEngine.bossBullet01Pif);
        bulletPool.init(gameTime, BULLET_BIG_BOMB);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOMB_BIG);
        ((GameBullet) bulletPool).setGoalX(gameEngine.getPlayer().getX());
        ((GameBullet) bulletPool).setGoalY(gameEngine.getPlayer().getY());
        bulletPool.setVx(CONSTANT.BOSS_FIRELORD_BIGBOMB_SPEED);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setVy(0);
    }

    /**
     * Flame thrown toward a goal x of 72 to 135 and the quarter line picked by addCount. In a
     * volley of three with height 400, the goals sit at y = GameAreaY + 100, +200 and +300, so
     * each bullet covers a separate band.
     */
    private void callBulletBurnFire(long gameTime, GameEngine gameEngine,
                                    int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(gameEngine.bossBullet01Pif);
        bulletPool.init(gameTime, BOSS_THREE_HEAD_BURN);
        bulletPool.setSubType(GameBullet.SUBTYPE_BURN_FIRE);
        ((GameBullet) bulletPool).setGoalX(
                0
                        + CMath.getRandNumber(72, 135));
        ((GameBullet) bulletPool)
                .setGoalY(CONSTANT.GameAreaY + (1 + addCount) * CONSTANT.GameAreaHeight / 4);
        bulletPool.setVx(CMath.getRandNumber(5, 10));
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage1();

    }

    /**
     * Three-way venom spread moving left at 2. Volley index 0 angles up by a raw vertical speed of
     * sin(15)*2, index 1 flies level and index 2 angles down by the same amount. Higher indexes
     * keep whatever vertical speed init left.
     */
    private void callBulletShortGunVenom(long gameTime, GameEngine gameEngine, int startx, int starty,
                                         GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(gameEngine.bulletSpiderPif);
        // Render content is set before init here, unlike the other helpers, so init may replace
        // it.
        bulletPool.setRenderContent(0, true,gameTime);
        bulletPool.init(gameTime, BULLET_SHORTGUN_VENOM);
        bulletPool.setSubType(GameBullet.SUBTYPE_SHORTGUN_VENOM);
        bulletPool.setX(startx);
        bulletPool.setY(starty);

        if (addCount == 0) {
            bulletPool.setRawVy(-(CMath.sin(15) * 2));
            bulletPool.setVx(-2);
        } else if (addCount == 1) {
            bulletPool.setVy(0);
            bulletPool.setVx(-2);
        } else if (addCount == 2) {
            bulletPool.setRawVy(CMath.sin(15) * 2);
            bulletPool.setVx(-2);
        }
        ((GameBullet) bulletPool).mDamage = getFarattdamage1();
    }

	/**
	 * Boss fan shot around AimAngle. Bullet 0 of a burst flies straight at it. Bullet 1 is offset
	 * by a random non-zero multiple of 15, from -30 to 30. Later bullets use another non-zero
	 * multiple different from bullet 1's. Speed goes up as the boss loses health.
	 */
	private void callBulletShootLine(long gameTime, GameEngine gameEngine, int startx, int starty, GameActor bulletPool,
			int addCount)
	{
		int spd = 0;
		boolean ret = false;
		bulletPool.setAnimation(gameEngine.enemy03BulletPif);
		bulletPool.init(gameTime, ENEMY);
		bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_SHOOT_LINE);
		bulletPool.setX(startx);
		bulletPool.setY(starty);
		int offAimAngle = 0;
		int currentAngle = 0;
		// attCount, not the addCount argument, decides which rule applies, so the caller must
		// advance attCount between shots of a burst.
		if (attCount == 0) {
			currentAngle = AimAngle;
		} else if (attCount == 1) {
			while (offAimAngle == 0) {
				offAimAngle = CMath.getRandNumber(-2, 2);
			}
			lastAimAngle = offAimAngle;
			currentAngle = AimAngle + offAimAngle * 15;
		} else {
			// Four non-zero offsets exist, from -2 to 2, and only lastAimAngle is excluded, so the
			// loop always has three values to land on.
			while (!ret) {
				offAimAngle = CMath.getRandNumber(-2, 2);
				if (offAimAngle != 0 && offAimAngle != lastAimAngle) {
					ret = true;
				}
			}
			currentAngle = AimAngle + offAimAngle * 15;
		}
		// Faster when weaker: with max 900, life below 300 uses BOSS_SHOOTLINE_SPEED3, below 600
		// uses BOSS_SHOOTLINE_SPEED2, and 600 or more uses a speed of 2.
		if (getLife() < getMaxlife() / 3)
			spd = CONSTANT.BOSS_SHOOTLINE_SPEED3;
		else if (getLife() < 2 * getMaxlife() / 3)
			spd = CONSTANT.BOSS_SHOOTLINE_SPEED2;
		else
			spd = 2;
		bulletPool.setRawVy(CMath.sin(currentAngle) * spd);
		bulletPool.setRawVx(CMath.cos(currentAngle) * spd);
		((GameBullet) bulletPool).mDamage = getFarattdamage1();
	}
	   
    /**
     * Bat bullet moving left at 2. Its vertical speed is left as init set it, and its damage is
     * farattdamage2.
     */
    private void callBulletBossBat(long gameTime, GameEngine gameEngine,
                                   int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(gameEngine.bossBulletBat);
        bulletPool.init(gameTime, BULLET_BOSSS_BAT);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_BAT);
        // STATUS_BORN is set after init, so it replaces the state init chose.
        bulletPool.setState(GameBullet.STATUS_BORN, gameTime);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setVx(-2);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    /**
     * Sword projectile drawn with the king's animation, forced to STATUS_BORN after init and
     * moving left at 8 with no vertical speed.
     */
    private void callBulletBossSword(long gameTime, GameEngine gameEngine,
                                     int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(gameEngine.bossKingPif);
        bulletPool.init(gameTime, BULLET_BOSS_SWORD_ATT);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_SWORD_ATT);
        bulletPool.setState(GameBullet.STATUS_BORN, gameTime);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setVx(-8);
        bulletPool.setVy(0);
        ((GameBullet) bulletPool).mDamage = getFarattdamage1();
    }

    /**
     * Straight blaster shot moving left at CONSTANT.BLASTER_BULLET_SPEED, dealing farattdamage2.
     */
    private void callBulletBossBlaster(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine,
                                       int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_BLASTER);
        bulletPool.setVx(-CONSTANT.BLASTER_BULLET_SPEED);
        bulletPool.setVy(0);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    /**
     * Reuses the blaster subtype with a faster speed of 10 leftward and render content 1. The
     * render content is set last so init does not reset it.
     */
    private void callBulletBossSwordEdge(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine,
                                         int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_BLASTER);
        bulletPool.setVx(-10);
        bulletPool.setVy(0);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setRenderContent(1, true,gameTime);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    // 以 45 度间隔向八个方向发射剑
    private void callBulletBossSwords(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine,
                                      int startx, int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_SWORD_GUN);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        // The frame index cycles through 7 to 14: addCount 0 selects 7 + (2 % 8) = 9, addCount 5
        // selects 14 and addCount 6 wraps to 7. So each of the eight directions gets its own sword
        // image.
        bulletPool.setRenderContent(7 + (9 + addCount - 7) % 8, true, gameTime);
        bulletPool.vx = (CONSTANT.SWORD_BULLET_SPEED * CMath.cos(addCount * 45));
        bulletPool.vy = (CONSTANT.SWORD_BULLET_SPEED * CMath.sin(addCount * 45));
        ((GameBullet) bulletPool).mDamage = getFarattdamage1();
    }

    // 从屏幕上方落下的激光
    private void callBulletBossLaser(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine,
                                     int startx, int starty, GameActor bulletPool, int addCount) {
        int x;
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_LASER);
        bulletPool.setY(-28);
        bulletPool.setVx(0);
        bulletPool.setVy(4);
        // Laser columns start at the boss head's rest x and step
        // CONSTANT.BOSS_CYCLOPS_LASER_RAIN_DIS_X per volley index, wrapping modulo the area width.
        // With rest x 300, step 60 and width 360, index 1 lands at 0 when GameAreaX is 0.
        x = (CONSTANT.GameAreaX + BossHeadBackPosx + CONSTANT.BOSS_CYCLOPS_LASER_RAIN_DIS_X * addCount)
                % CONSTANT.GameAreaWidth;
        bulletPool.setX(x);

        bulletPool.setRenderContent(5, true,gameTime);
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();

    }

    /**
     * Twelve-way ring: each index has |vx| + |vy| = 6. Index 0 goes left (-6, 0), 3 up (0, -6), 6
     * right (6, 0) and 9 down (0, 6), with the indexes between filling in the diagonals. Indexes
     * above 11 keep init's velocity. Damage is set by callOfOpenFire after this call.
     */
    private void callBulletShortGun3(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine, int startx,
                                     int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOMB_SMALL);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        if (addCount == 0) {
            bulletPool.setVy(0);
            bulletPool.setVx(-6);
        } else if (addCount == 1) {
            bulletPool.setVy(-2);
            bulletPool.setVx(-4);
        } else if (addCount == 2) {
            bulletPool.setVy(-4);
            bulletPool.setVx(-2);
        } else if (addCount == 3) {
            bulletPool.setVy(-6);
            bulletPool.setVx(0);
        } else if (addCount == 4) {
            bulletPool.setVy(-4);
            bulletPool.setVx(2);
        } else if (addCount == 5) {
            bulletPool.setVy(-2);
            bulletPool.setVx(4);
        } else if (addCount == 6) {
            bulletPool.setVy(0);
            bulletPool.setVx(6);
        } else if (addCount == 7) {
            bulletPool.setVy(2);
            bulletPool.setVx(4);
        } else if (addCount == 8) {
            bulletPool.setVy(4);
            bulletPool.setVx(2);
        } else if (addCount == 9) {
            bulletPool.setVy(6);
            bulletPool.setVx(0);
        } else if (addCount == 10) {
            bulletPool.setVy(4);
            bulletPool.setVx(-2);
        } else if (addCount == 11) {
            bulletPool.setVy(2);
            bulletPool.setVx(-4);
        }
        bulletPool.setRenderContent(0, true,gameTime);
    }

    /**
     * Five-way forward fan aimed left. Indexes 0 and 2 angle steeply up and down at (-2, ∓4), 1
     * and 3 shallowly at (-4, ∓2), and 4 flies level at -6. Higher indexes keep init's velocity.
     */
    private void callBulletShortGun(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine, int startx,
                                    int starty, GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOMB_SMALL);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        if (addCount == 0) {
            bulletPool.setVy(-4);
            bulletPool.setVx(-2);
        } else if (addCount == 1) {
            bulletPool.setVy(-2);
            bulletPool.setVx(-4);
        } else if (addCount == 2) {
            bulletPool.setVy(4);
            bulletPool.setVx(-2);
        } else if (addCount == 3) {
            bulletPool.setVy(2);
            bulletPool.setVx(-4);
        } else if (addCount == 4) {
            bulletPool.setVy(0);
            bulletPool.setVx(-6);
        }
        bulletPool.setRenderContent(0, true,gameTime);
        ((GameBullet) bulletPool).mDamage = getFarattdamage1();
    }

    /**
     * Orbiting bullet: it is tied to this enemy through setRelatePlayer, stays indefinitely
     * (mStayTime -1), and starts at addCount * 90 degrees. A volley of four is spread evenly at 0,
     * 90, 180 and 270.
     */
    private void callBulletCycle(PWPifLifeAnimations anim, long gameTime, GameEngine gameEngine, int startx, int starty,
                                 GameActor bulletPool, int addCount) {
        bulletPool.setAnimation(anim);
        bulletPool.init(gameTime, ENEMY);
        bulletPool.setSubType(GameBullet.SUBTYPE_BOSS_CIRCLE);
        bulletPool.setX(startx);
        bulletPool.setY(starty);
        bulletPool.setRenderContent(12, true, gameTime);
        bulletPool.setRelatePlayer(this);
        ((GameBullet) bulletPool).mStayTime = -1;
        ((GameBullet) bulletPool).mCycleAngel = addCount * 90;
        // The orbit radius is this enemy's own box height, so the type-0 collision box must exist
        // at gameTime or this dereference fails.
        ColRect selfRect = getColRect(gameTime, 0);
        ((GameBullet) bulletPool).mCycleRadius = selfRect.h;
        ((GameBullet) bulletPool).mDamage = getFarattdamage2();
    }

    /**
     * Reached position slot, read by the selectors. It can differ from mToPosition while the enemy
     * is still travelling.
     */
    public byte getMPosition() {
        return mPosition;
    }

    protected void setBeenAttacked(boolean isAttacked) {
        this.isBeenAttacked = isAttacked;
    }

    protected boolean isBeenAttacked() {
        return isBeenAttacked;
    }

 /**
  * Scans the whole table and applies every row whose type and level both match, so with duplicates
  * the last row wins. With no match the stats stay as they were. The table must be loaded first.
  */
 public void findAttribute(short idx,short lv)
	{
		for(int i=0;i<mEnemyAttribute.length;i++)
		{
		    // Columns 0 and 1 are the lookup key, type id and level, as read in
		    // loadEnemyAttribute.
		    if(mEnemyAttribute[i][0]==idx&&mEnemyAttribute[i][1]==lv)
			 {
		    
		       setAttribute(mEnemyAttribute[i]);
			 }

		}
	}
    /**
     * Copies one table row into this enemy. Column 1 overwrites lv, so a row found for another
     * level would change it. Life is taken from column 14 only when positive, so a 0 there keeps
     * the current life.
     */
    public void setAttribute(short[] attributes){
    	lv=attributes[1];
    	setBombsoul(attributes[2]);
    	setBombHP(attributes[3]);
    	setBombMP(attributes[4]);
    	setAttdamage1(attributes[5]);
    	attdamage2=attributes[6];
    	attdamage3=attributes[7];
    	attdamage4=attributes[8];

    	setFarattdamage1(attributes[9]);
    	setFarattdamage2(attributes[10]);
    	setFarattdamage3(attributes[11]);
    	setFarattdamage4(attributes[12]);
    	setSpeed2(attributes[13]);
    	setLifeOfAtt(attributes[14]);
    }

    /**
     * A positive value sets both life and max life, keeping the two equal at spawn. A value of 0
     * or below leaves both untouched.
     */
    private void setLifeOfAtt(short attributes) {
        if (attributes > 0) {
            setLife(attributes);
            setMaxlife(getLife());
        }
    }

    /**
     * Damage getters fall back to 4 when the stored value is 0 or negative, so a table row with
     * empty damage columns still hurts the player.
     */
    public int getAttdamage1() {
        if (attdamage1 > 0) {
            return attdamage1;
        }
        return 4;
    }

    public void setAttdamage1(int attdamage1) {
        this.attdamage1 = attdamage1;
    }

    public int getFarattdamage1() {
        if (farattdamage1 > 0) {
            return farattdamage1;
        }
        return 4;
    }

    public void setFarattdamage1(int farattdamage1) {
        this.farattdamage1 = farattdamage1;
    }

    public void setSpeed2(int speed2) {
        this.speed2 = speed2;
    }

    public int getFarattdamage2() {
        if (farattdamage2 > 0) {
            return farattdamage2;
        }
        return 4;
    }

    public void setFarattdamage2(int farattdamage2) {
        this.farattdamage2 = farattdamage2;
    }

    public int getFarattdamage3() {
        if (farattdamage3 > 0) {
            return farattdamage3;
        }
        return 4;
    }

    public void setFarattdamage3(int farattdamage3) {
        this.farattdamage3 = farattdamage3;
    }

    public int getFarattdamage4() {
        if (farattdamage4 > 0) {
            return farattdamage4;
        }
        return 4;
    }

    public void setFarattdamage4(int farattdamage4) {
        this.farattdamage4 = farattdamage4;
    }

    /**
     * A positive soul reward is paid in full only on levels where CONSTANT.LEVEL_MAX_LEVEL holds
     * -1 for MainCanvas.indexOfLevel. On any other level it is capped to 1. Zero or negative
     * values give 0.
     */
    public int getBombsoul() {
        if(bombsoul>0)
        {
        	int gamelevel = MainCanvas.indexOfLevel;
        	// indexOfLevel must be a valid index into LEVEL_MAX_LEVEL whenever this is read, for
        	// example when bossDead computes the reward.
        	if (CONSTANT.LEVEL_MAX_LEVEL[gamelevel]==-1)
            return bombsoul;
        	else
        		return 1;
        }
        return 0;
    }

    public void setBombsoul(int bombsoul) {
        this.bombsoul = bombsoul;
    }

    /**
     * HP and MP bonuses are clamped to 0 from below, so negative table values never take health or
     * mana away.
     */
    public int getBombHP() {
        if (bombHP > 0) {
            return bombHP;
        }
        return 0;
    }

    public void setBombHP(int bombHP) {
        this.bombHP = bombHP;
    }

    public int getBombMP() {
        if (bombMP > 0) {
            return bombMP;
        }
        return 0;
    }

    public void setBombMP(int bombMP) {
        this.bombMP = bombMP;
    }

    /**
     * Raw drop bit mask. Callers test it against the DROP_ID_* flags with a bitwise AND, as
     * addBonus does.
     */
    public int getDropID() {
        return dropID;
    }
}
