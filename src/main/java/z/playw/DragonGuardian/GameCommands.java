/*
 * Runs a level's timed script: loadCommands parses a big-endian table of 16-short rows, and
 * process is then called each frame to add frame time and act on each row once it is due. Rows
 * spawn enemies from a shared actor pool, wait until only a few enemy kinds remain alive, change
 * background scroll speeds, order listed enemies to retreat, or end the level. Spawn, scroll-speed
 * and level-end rows are held back while any of up to five must-die instance ids is still alive in
 * the pool. Each row's progress lives in an extra status column, and curIndex lets each pass start
 * after the leading run of finished rows; unloadCommand drops the table.
 */
package z.playw.DragonGuardian;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class GameCommands {
	/**
	 * Column indices into each command row; columns 0 to 15 come from the data in this order and
	 * column 16 holds the runtime status.
	 */
	private final static int			CMD_TIME			  =		    0;
	private final static int       		CMD_CMDTYPE			  =         1;
	private final static int			CMD_ENEMY_ID		  =             2;
	private final static int          	CMD_ENEMY_TYPE	      =         3;
	private final static int        	CMD_ENEMY_LEVEL	      =         4;
	private final static int        	CMD_SPEED		 	  =         5;
	/**
	 * SRC_X, SRC_Y and DES_X double as the three layer speeds of a scroll-speed row, and DES_X and
	 * DES_Y as percentage targets of a retreat row.
	 */
	private final static int			CMD_SRC_X			  =		    6;
	private final static int			CMD_SRC_Y			  =	        7;	
	private final static int			CMD_DES_X			  =	        8;
	private final static int			CMD_DES_Y			  =		    9;
	/**
	 * Five instance-id slots that gate or select enemies; -1 marks an unused slot, and the loops
	 * over them rely on these columns being consecutive.
	 */
	private final static int			CMD_MUST_DIE_ID_0	  =		    10;
	private final static int			CMD_MUST_DIE_ID_1	  =	        11;
	private final static int			CMD_MUST_DIE_ID_2	  =		    12;
	private final static int			CMD_MUST_DIE_ID_3	  =		    13;
	private final static int			CMD_MUST_DIE_ID_4	  =		    14;
	private final static int			CMD_DROP_ID			  =		    15;
	/**
	 * Not read from the data; loadCommands sets it to CMD_NOT_PROCESS for every row.
	 */
	private final static int			CMD_STATUS			  =		    16;
	/**
	 * Row width: sixteen data columns plus the status column, so each row takes 32 bytes in the
	 * data.
	 */
	private final static int			CMD_PARAMETER_COUNT	  =		    17;
	
	/**
	 * Values of the ENEMY_TYPE column, which processAddEnemyCommand maps to an animation and
	 * subtype; it also passes the raw value to findAttribute.
	 */
	private final static int          	ENEMY_TYPE_SWORD	 	  =       0;
	private final static int          	ENEMY_TYPE_MAGICIAN		  =       1;
	private final static int			ENEMY_TYPE_CAVE_MAN       =		  2;
	private final static int			ENEMY_TYPE_CROW	          =       3;
	private final static int			ENEMY_TYPE_ROCK	          =       4;
	private final static int			ENEMY_TYPE_TWO_ROCK	      =       5;
	private final static int			ENEMY_TYPE_SPIDER         = 	  6;
	private final static int			ENEMY_TYPE_HIT_RUN_MAGICAN= 	  7;
	private final static int			ENEMY_TYPE_CANE_UP        = 	  8;
	private final static int			ENEMY_TYPE_CANE_BUTTOM    = 	  9;
	private final static int			ENEMY_TYPE_SPIDER_II      = 	 10;
	private final static int			ENEMY_TYPE_CANNIBALPLANT  = 	 11;
	private final static int			ENEMY_TYPE_SUMMONER  	  = 	 12;
	/**
	 * CORBIE, SKULL and BOSS_SWORD are public, so other classes can compare against these codes.
	 */
	public final static int			ENEMY_TYPE_CORBIE  	  = 	 13;
	private final static int			ENEMY_TYPE_DEMON  	  	  = 	 14;
	private final static int			ENEMY_TYPE_FIRE   	  	  = 	 15;
	private final static int			ENEMY_TYPE_GRIFFIN  	  = 	 16;
	public  final static int			ENEMY_TYPE_SKULL  	  	  = 	 17;
	private final static int			ENEMY_TYPE_EYE  	  	  = 	 18;
	private final static int			ENEMY_TYPE_LEFT_CORBIE  	  = 	 19;
	private final static int       	ENEMY_TYPE_MAGICIAN_ONLY_ATT_1		=     31;
	private final static int       	ENEMY_TYPE_MAGICIAN_ONLY_ATT_2		=     32;
	private final static int       	ENEMY_TYPE_MAGICIAN_ATT_WHILE_RUN_1	=     33;
	private final static int       	ENEMY_TYPE_MAGICIAN_ATT_WHILE_RUN_2	=     34;
	private final static int        ENEMY_TYPE_NORMAL_ONLY_ATT_1		=     35;
	private final static int        ENEMY_TYPE_NORMAL_ONLY_ATT_2		=     36;
	private final static int        ENEMY_TYPE_NORMAL_ATT_WHILE_RUN_1	=     37;
	private final static int        ENEMY_TYPE_NORMAL_ATT_WHILE_RUN_2	=     38;
	private final static int        ENEMY_TYPE_NORMAL_ONLY_FAR_ATT	    =     39;
	private final static int        ENEMY_TYPE_NORMAL_NO_FIRST_FAR  	=     40;
	private final static int        ENEMY_TYPE_CORBIE_ATT_WHILE_RUN_1	=     41;
	private final static int        ENEMY_TYPE_CORBIE_ATT_WHILE_RUN_2	=     42;
	private final static int        ENEMY_TYPE_CAVE_MAN_SPRINT		    =     43;
	private final static int        ENEMY_TYPE__DEMON2		    =     44;
	private final static int        ENEMY_TYPE__DEMON3		    =     45;
	private final static int        ENEMY_TYPE_CAVE_MAN_ONLY_ATT_1		=     46;
	private final static int        ENEMY_TYPE_CAVE_MAN_ONLY_ATT_2		=     47;
	private final static int        ENEMY_TYPE_CAVE_MAN_ATT_WHILE_RUN_1 =     48;
	private final static int        ENEMY_TYPE_CAVE_MAN_ATT_WHILE_RUN_2=     49;
	private final static int        ENEMY_TYPE_CAVE_MAN_ONLY_FAR_ATT	  =     50;
	private final static int        ENEMY_TYPE_CAVE_MAN_NO_FIRST_FAR = 51;
	private final static int        ENEMY_TYPE__DEMON4		    =     52;
	private final static int        ENEMY_TYPE_FAR_ATT_GRIFFIN		    =     53;
	private final static int        ENEMY_TYPE_NO_FIRST_FAR_ATT_GRIFFIN = 54;
	private final static int        ENEMY_TYPE_FAR_ATT_SKULL		  =     55;
	private final static int        ENEMY_TYPE_NO_FIRST_FAR_ATT_SKULL = 56;
	private final static int        ENEMY_TYPE_CORBIE_ATT_WHILE_RUN_1_LEFT = 57;
	
	private final static int		ENEMY_TYPE_EYE_ONLY_FAR 	      	 =		 58;
	private final static int		ENEMY_TYPE_EYE_ONLY_FAR2 	      	 =		 59;
	
	/**
	 * Boss codes sit between the regular codes 0 to 19 and the variant codes starting at 31.
	 */
	private final static int			ENEMY_TYPE_BOSS_THREEHEAD       =       20;	      
	private final static int			ENEMY_TYPE_BOSS_FIRELORD        =       21;
	private final static int			ENEMY_TYPE_BOSS_CYCLOPS         =       22;
	private final static int			ENEMY_TYPE_BOSS_DRACULA         =       23;
	public final static int			ENEMY_TYPE_BOSS_SWORD           =       24;
	private final static int			ENEMY_TYPE_BOSS_GENERAL         =       25;
	private final static int			ENEMY_TYPE_BOSS_KING            =       26;
	private final static int			ENEMY_TYPE_BOSS_GENERAL1   		=       27;
	private final static int			ENEMY_TYPE_BOSS_GENERAL2     	=       28;
	

		
	/**
	 * Values of the CMDTYPE column, dispatched by the switch in process.
	 */
	private final static int       	CMD_TYPE_ADD_ENEMY			 	=		0;
	private final static int       	CMD_TYPE_WAIT_KILLED_ALL_ENEMY	=	 	1;
	private final static int       	CMD_TYPE_CHANGE_BG_SCROLL_SPEED	=		2;
	private final static int		CMD_TYPE_SET_ENEMY_RETREAT		=		3;
	private final static int		CMD_TYPE_CHANGE_BG		    	  =	4;
	private final static int		CMD_TYPE_LEVEL_FINISHED 		  =5;
	private final static int		CMD_TYPE_DIALOG 				  =6;
	
	/**
	 * Status values; process skips only CMD_PROCESSED rows, so NOT_PROCESS and HOLD rows are
	 * retried on every call, while SHOULD_BE_STOP_PROCESSING is only returned, never stored, and
	 * ends the current pass.
	 */
	private final static int		CMD_NOT_PROCESS			  	=0;
	private final static int		CMD_PROCESSED  		  		=1;
	private final static int		CMD_HOLD	  		  		=2;
	private final static int		CMD_SHOULD_BE_STOP_PROCESSING	=3;

	/**
	 * One row per command, indexed [row][CMD_*]; null before loading and after unloadCommand.
	 */
	private short[][]				 commands;
	/**
	 * Frame time summed since loading or since the last completed wait row; divided by 1000 before
	 * being compared with CMD_TIME.
	 */
	private long       				 totalTime             = 0;
	/**
	 * First row not yet known to be processed; it only advances over a contiguous run of processed
	 * rows, so a held row keeps later finished rows inside the scan.
	 */
	private int						 curIndex 	  = 0;				
	public  static  GameActor 		commandInfo;//first actor placed by the last two-rock command
				
	public GameCommands(){}
	
	/**
	 * Expects a short row count followed by that many rows of 16 big-endian shorts, e.g. a count
	 * of 2 needs 2 + 2*32 = 66 bytes. Clock and scan position are reset first, so a reload
	 * restarts the schedule from the first row.
	 */
	public void loadCommands(byte[] data){
	try {
		totalTime = 0;
		curIndex = 0;
		ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
		DataInputStream dis = new DataInputStream(bais);
		short length = dis.readShort();
		commands = new short[length][];
	
		for (int i = 0; i < length; i++) {
			commands[i] = new short[CMD_PARAMETER_COUNT];
			// Fills columns 0 to 15 only; the status column gets its value separately because the
			// data carries none for it.
			for (int j = 0; j < (CMD_PARAMETER_COUNT - 1); j++)
				commands[i][j] = dis.readShort();
			commands[i][CMD_STATUS] = CMD_NOT_PROCESS;
			 
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Clears each row and then the table; process still adds frame time afterwards but runs no
	 * rows until loadCommands is called again.
	 */
	public void unloadCommand(){
		if(commands != null){
		for(int i=0;i<commands.length;i++)
			commands[i]=null;
		commands = null;
		}
	}
	
	/**
	 * Returns the first slot that is empty or whose actor is not in use, placing a new Enemy in an
	 * empty slot; an idle actor is handed back as it is, and null means every slot holds an in-use
	 * actor.
	 */
	private GameActor getAnActor(GameActor[] actorPool){
		int i = 0;
		while (i < actorPool.length){
			if (actorPool[i] != null && actorPool[i].inUse()){
				i++;
				continue;
			}
			
			if (actorPool[i] == null) 
            {
               	actorPool[i] = new Enemy();
               	
            }
			
			return actorPool[i];
		}
	
		return null;
	}
	
	public void process(long curFrameTime,long gameTime, GameActor[] actorPool, GameEngine gameEngine){
		// While any of these screen effects or player states is active, the call returns before
		// adding curFrameTime, so the script clock pauses along with them.
		if(MainCanvas.getGameEngine().isShakeScreen()||MainCanvas.getGameEngine().isDarkScreen() ||MainCanvas.getGameEngine().isLightScreen() || MainCanvas.getGameEngine().isLightScreenOverlapEnemy()  || MainCanvas.getGameEngine().getPlayer().isStopProcessing()||MainCanvas.getGameEngine().getPlayer().isPlayerDead()||MainCanvas.getGameEngine().isStopScrollBG())return;
		
		totalTime += curFrameTime;
		// Time is added before this check, so the clock keeps running with no table loaded.
		if(commands == null)return;
	
		for(int i = curIndex;i < commands.length; i++){
			// Recomputed per row because a completed wait row resets totalTime in the middle of a
			// pass; rows after it then compare against 0, e.g. totalTime 4200 gives 4 before the
			// wait and 0 after it.
			long curTime = totalTime / 1000;
			// curIndex moves only when the processed row is the one it points at, which keeps it
			// at the first unfinished row.
			if(commands[i][CMD_STATUS] == CMD_PROCESSED){
				if(curIndex == i)
					curIndex ++;
				continue;
			}
					
			// Rows whose time is still ahead are skipped, except wait rows, which check their own
			// time and stop the pass while it is ahead; e.g. CMD_TIME 3 becomes due once totalTime
			// reaches 3000.
			if(commands[i][CMD_TIME] > curTime && commands[i][CMD_CMDTYPE] != CMD_TYPE_WAIT_KILLED_ALL_ENEMY){
				continue;
				}
		
			// A held or unplaced row leaves this at a value other than stop, so later due rows
			// still run in the same pass.
			int cmdStatus = 0;
			
			switch(commands[i][CMD_CMDTYPE]){
				case CMD_TYPE_ADD_ENEMY:
				cmdStatus = processAddEnemyCommand(gameTime,actorPool,gameEngine,i);
				break;
				
				case CMD_TYPE_WAIT_KILLED_ALL_ENEMY:
				cmdStatus = processWaitKilledAllEnemyCommand(gameTime,actorPool,gameEngine,i);
				break;
				
				case CMD_TYPE_CHANGE_BG_SCROLL_SPEED:
				cmdStatus = processChangeBGScrollSpeedCommand(gameTime,actorPool,gameEngine,i);	
				break;
				
				case CMD_TYPE_SET_ENEMY_RETREAT:
				cmdStatus = processSetEnemyRetreatCommand(gameTime,actorPool,gameEngine,i);
				break;
				
				// No action is taken for this type beyond marking the row processed.
				case CMD_TYPE_CHANGE_BG:
				commands[i][CMD_STATUS] = CMD_PROCESSED;
				cmdStatus = CMD_PROCESSED;
				break;
				
				case CMD_TYPE_LEVEL_FINISHED:
				// The level is flagged finished only once no must-die id is alive; until then the
				// row is held and tried again on the next call.
				if(checkMustDieIDs(actorPool,i) == CMD_HOLD)
					cmdStatus = CMD_HOLD;
				else{
					MainCanvas.getGameEngine().setLevelFinished(true);
					commands[i][CMD_STATUS] = CMD_PROCESSED;
					cmdStatus = CMD_PROCESSED;
				}
				break;
		
				default:
				// The row's status is left unchanged, so the message is printed again on every
				// pass that reaches it.
				System.out.println("unknown command!!!!!!!!!!!!!!!!!!");
				break;
			}
			if(cmdStatus == CMD_SHOULD_BE_STOP_PROCESSING)
				return;
			else
				continue;
		}
	}
	
	/**
	 * Holds while a must-die enemy lives; otherwise sets the three background layer speeds from
	 * SRC_X, SRC_Y and DES_X, each passed through CMath.I2F and halved by an arithmetic right
	 * shift, then marks the row done.
	 */
	private int processChangeBGScrollSpeedCommand(long gameTime, GameActor[] actorPool, GameEngine engine, int cmdIndex){		
		if(checkMustDieIDs(actorPool,cmdIndex) == CMD_HOLD)
			return CMD_HOLD;

		engine.setXPifBGOffsetSpeed(CMath.I2F(commands[cmdIndex][CMD_SRC_X])>>1);
		engine.setXMapFrontOffsetSpeed(CMath.I2F(commands[cmdIndex][CMD_SRC_Y])>>1);
		engine.setXMapBackOffsetSpeed(CMath.I2F(commands[cmdIndex][CMD_DES_X])>>1);
		commands[cmdIndex][CMD_STATUS] = CMD_PROCESSED;
		
		return CMD_PROCESSED;
	}
	
	/**
	 * Sends every live enemy whose instance id matches one of the five must-die slots into
	 * retreat. Targets are DES_X scaled by 360/100 and 36 plus DES_Y scaled by 444/100, e.g. DES_X
	 * 50 gives 180 and DES_Y 50 gives 36+222=258.
	 */
	private int processSetEnemyRetreatCommand(long gameTime, GameActor[] actorPool, GameEngine engine, int cmdIndex){		
		for(int i=0;i<actorPool.length;i++){
			if(actorPool[i] != null && actorPool[i].inUse() && actorPool[i].getType() == GameActor.ENEMY){
			// Enemies whose id is -1 are skipped, so unused -1 slots in the row can never select
			// them.
			if(actorPool[i].GetInstanceId() == -1)
				continue;
			if( actorPool[i].GetInstanceId() ==  commands[cmdIndex][CMD_MUST_DIE_ID_0] ||
				actorPool[i].GetInstanceId() ==  commands[cmdIndex][CMD_MUST_DIE_ID_1] ||
				actorPool[i].GetInstanceId() ==  commands[cmdIndex][CMD_MUST_DIE_ID_2] ||
				actorPool[i].GetInstanceId() ==  commands[cmdIndex][CMD_MUST_DIE_ID_3] ||
				actorPool[i].GetInstanceId() ==  commands[cmdIndex][CMD_MUST_DIE_ID_4]){
					((Enemy)actorPool[i]).setRetreat(gameTime,commands[cmdIndex][CMD_DES_X] * CONSTANT.GameAreaWidth / 100,CONSTANT.GameAreaY + commands[cmdIndex][CMD_DES_Y] * CONSTANT.GameAreaHeight/100);
			}
			}
		}
		
		// Marked processed after a single sweep whether or not any enemy matched, so enemies
		// spawned later with these ids are not sent back.
		commands[cmdIndex][CMD_STATUS] = CMD_PROCESSED;
		
		return CMD_PROCESSED;
	}
	
	/**
	 * Blocks every later command until CMD_TIME has strictly passed and every live enemy
	 * is a cannibal plant, spider, fire or skull wall.
	 */
	private int processWaitKilledAllEnemyCommand(long gameTime, GameActor[] actorPool, GameEngine engine,int  cmdIndex){
		// Not due yet: stopping the whole pass keeps every later row from running even when its
		// own time has come.
		if(commands[cmdIndex][CMD_TIME] >= totalTime / 1000)
			return CMD_SHOULD_BE_STOP_PROCESSING;
		
		// Only the four listed subtypes may remain; any other live enemy stops the pass, while an
		// empty pool or one with no live enemies lets the wait complete at once.
		for(int i=0;i<actorPool.length;i++){
			if(actorPool[i] != null && actorPool[i].inUse() && actorPool[i].getType() == GameActor.ENEMY)
				if(actorPool[i].getSubType() == EnemyBase.SUBTYPE_CANNIBALPLANT || actorPool[i].getSubType() == EnemyBase.SUBTYPE_SPIDER ||actorPool[i].getSubType() == EnemyBase.SUBTYPE_FIRE||actorPool[i].getSubType() == EnemyBase.SUBTYPE_SKULL_WALL)
					continue;
				else
					return CMD_SHOULD_BE_STOP_PROCESSING;
		}
		
		commands[cmdIndex][CMD_STATUS] = CMD_PROCESSED;
		// Restarting the clock makes CMD_TIME of the following rows relative to this wait's
		// completion, e.g. a next row with time 2 runs once totalTime has grown back to 2000.
		totalTime = 0;
		
		return CMD_PROCESSED;
	}
	
	/**
	 * Spawns one enemy, or two for a two-rock row: holds on live must-die ids, returns
	 * CMD_NOT_PROCESS when the pool is full so the row is retried, otherwise picks animation and
	 * subtype by type and applies the row's id, path, speed, level and drop.
	 */
	private int processAddEnemyCommand(long gameTime,GameActor[] actorPool,GameEngine engine ,int  cmdIndex){		
		if(checkMustDieIDs(actorPool,cmdIndex) == CMD_HOLD)
				return CMD_HOLD;
			
		Enemy enemy = (Enemy)getAnActor(actorPool);
		
		if(enemy == null)
			return CMD_NOT_PROCESS;
		
		// Codes may share a subtype, e.g. SWORD (0) and CAVE_MAN (2) both become SUBTYPE_NORMAL
		// with different animations; the raw code still reaches findAttribute below.
		switch (commands[cmdIndex][CMD_ENEMY_TYPE]) {
		case ENEMY_TYPE_FIRE:
			enemy.setAnimation(engine.bossBullet01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FIRE);
			break;
		case ENEMY_TYPE_SKULL:
			enemy.setAnimation(engine.enemy09Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_SKULL);
			break;
		case ENEMY_TYPE_BOSS_FIRELORD:
			enemy.setAnimation(engine.bossFireLordPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_FIRE_LORD);
			break;
		case ENEMY_TYPE_BOSS_DRACULA:
			enemy.setAnimation(engine.bossDracula);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_DRACULA);
			break;
		case ENEMY_TYPE_DEMON:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_DEMON);
			break;
		case ENEMY_TYPE_BOSS_CYCLOPS:
			enemy.setAnimation(engine.bossCyclops);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_CYCLOPS);
			break;
		case ENEMY_TYPE_SWORD:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL);
			break;
		case ENEMY_TYPE_GRIFFIN:
			enemy.setAnimation(engine.enemy12Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_GRIFFIN);
			break;
		case ENEMY_TYPE_BOSS_SWORD:
			enemy.setAnimation(engine.bossSwordPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_SWORD);
			break;
		case ENEMY_TYPE_BOSS_THREEHEAD:
			enemy.setAnimation(engine.boss01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_THREE_HEAD);
			break;
		case ENEMY_TYPE_BOSS_GENERAL:
			enemy.setAnimation(engine.bossGeneralPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_GENERAL);
			break;
		case ENEMY_TYPE_EYE:
			enemy.setAnimation(engine.enemy10Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_EYE);
			break;
		case ENEMY_TYPE_EYE_ONLY_FAR:
			enemy.setAnimation(engine.enemy10Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_EYE_ONLY_FAR);
			break;
		case ENEMY_TYPE_EYE_ONLY_FAR2:
			enemy.setAnimation(engine.enemy10Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_EYE_ONLY_FAR2);
			break;	
		case ENEMY_TYPE_LEFT_CORBIE:
			enemy.setAnimation(engine.enemy04_1Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_CORBIE);
			break;
		case ENEMY_TYPE_BOSS_GENERAL1:
			enemy.setAnimation(engine.bossGeneralPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_GENERAL1);
			break;
		case ENEMY_TYPE_CAVE_MAN:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL);
			break;
		case ENEMY_TYPE_FAR_ATT_SKULL:
			enemy.setAnimation(engine.enemy09Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FAR_ATT_SKULL);
			break;
		case ENEMY_TYPE_NO_FIRST_FAR_ATT_SKULL:
			enemy.setAnimation(engine.enemy09Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_SKULL_NO_FIRST_FAR_ATT);
			break;	
		case ENEMY_TYPE_FAR_ATT_GRIFFIN:
			enemy.setAnimation(engine.enemy12Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FAR_ATT_GRIFFIN);
			break;
		case ENEMY_TYPE_NO_FIRST_FAR_ATT_GRIFFIN:
			enemy.setAnimation(engine.enemy12Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_GRIFFIN_NO_FIRST_FAR_ATT);
			break;
		case ENEMY_TYPE_CAVE_MAN_SPRINT:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FISHERMAN_SPRINT);
			break;
		case ENEMY_TYPE_MAGICIAN:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN);
			break;
			
		case ENEMY_TYPE_CAVE_MAN_ONLY_FAR_ATT:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FAR_ATT_NORMAL);
			break;			
		case ENEMY_TYPE_CAVE_MAN_NO_FIRST_FAR:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_NO_FIRST_FAR_ATT);
			break;			
		case ENEMY_TYPE_CAVE_MAN_ONLY_ATT_1:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_1);
			break;
		case ENEMY_TYPE_CAVE_MAN_ONLY_ATT_2:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_2);
			break;
		case ENEMY_TYPE_CAVE_MAN_ATT_WHILE_RUN_1:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_WHILE_RUN_1);
			break;
		case ENEMY_TYPE_CAVE_MAN_ATT_WHILE_RUN_2:
			enemy.setAnimation(engine.enemy03Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_WHILE_RUN_2);
			break;
		case ENEMY_TYPE__DEMON2:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_DEMON_II);
			break;
		case ENEMY_TYPE__DEMON3:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_DEMON_3);
			break;
		case ENEMY_TYPE_CORBIE_ATT_WHILE_RUN_1:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1);
			break;
		case ENEMY_TYPE_CORBIE_ATT_WHILE_RUN_1_LEFT:
			enemy.setAnimation(engine.enemy04_1Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1);
			break;	
		case ENEMY_TYPE_CORBIE:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_CORBIE);
			break;
		case ENEMY_TYPE_CANE_UP:
			enemy.setAnimation(engine.enemy06Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_CANE_UP); 
			break;
		case ENEMY_TYPE_CANE_BUTTOM:
			enemy.setAnimation(engine.enemy06Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_CANE_BUTTOM);
			break;
		case ENEMY_TYPE_SPIDER:
			enemy.setAnimation(engine.enemy05Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_SPIDER);
			break;
		case ENEMY_TYPE_SPIDER_II:
			enemy.setAnimation(engine.enemy05Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_SPIDER_II);
			break;
		case ENEMY_TYPE_BOSS_KING:
			enemy.setAnimation(engine.bossKingPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_KING);
			break;
		case ENEMY_TYPE_HIT_RUN_MAGICAN:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_HIT_RUN_SUBTYPE_MAGICIAN);
			break;
		case ENEMY_TYPE_CANNIBALPLANT:
			enemy.setAnimation(engine.enemy07Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_CANNIBALPLANT);
			break;
		case ENEMY_TYPE_SUMMONER:
			enemy.setAnimation(engine.enemy08Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_SUMMONER);
			break;
		case ENEMY_TYPE_CROW:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN);
			break;
		case ENEMY_TYPE_ROCK:
			enemy.setAnimation(engine.warningPif);
			enemy.setSubType(EnemyBase.SUBTYPE_ROCK);
			break;
		case ENEMY_TYPE_TWO_ROCK:
			// the first rock is placed here, the second one below like any other enemy
			commandInfo = null;
			enemy.setAnimation(engine.warningPif);
			enemy.setSubType(EnemyBase.SUBTYPE_TWO_ROCK);
			enemy.init(gameTime,1);
			enemy.SetInstanceId(commands[cmdIndex][CMD_ENEMY_ID]);
			// Both rocks take the same instance id, path and speed from this row; only the second
			// one, set up below, also gets findAttribute and the drop id.
			enemy.setStartEndPos(	commands[cmdIndex][CMD_SRC_X],
									commands[cmdIndex][CMD_SRC_Y],
									commands[cmdIndex][CMD_DES_X],
									commands[cmdIndex][CMD_DES_Y],
									commands[cmdIndex][CMD_SPEED]);
			// Static, so it is shared by every GameCommands instance and overwritten by each
			// two-rock row that reaches this line.
			commandInfo = enemy;
			// This yields a different slot only if init left the first rock reporting inUse();
			// otherwise the same actor would come back.
			enemy = (Enemy)getAnActor(actorPool);
			// If the second slot is unavailable the first rock is let go again and the row stays
			// unprocessed; a retry places both.
			if(enemy == null)
			{
				commandInfo.setInUse(false);
				return CMD_NOT_PROCESS;
			}
			enemy.setAnimation(engine.warningPif);
			enemy.setSubType(EnemyBase.SUBTYPE_TWO_ROCK);
			break;
		case ENEMY_TYPE_BOSS_GENERAL2:
			enemy.setAnimation(engine.bossGeneralPif);
			enemy.setSubType(EnemyBase.SUBTYPE_BOSS_GENERAL2);
			break;
		case ENEMY_TYPE_MAGICIAN_ONLY_ATT_1:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_1);
			break;
		case ENEMY_TYPE_MAGICIAN_ONLY_ATT_2:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_2);
			break;
		case ENEMY_TYPE_MAGICIAN_ATT_WHILE_RUN_1:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_WHILE_RUN_1);
			break;
		case ENEMY_TYPE_MAGICIAN_ATT_WHILE_RUN_2:
			enemy.setAnimation(engine.enemy02Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_MAGICIAN_ATT_WHILE_RUN_2);
			break;
		case ENEMY_TYPE_NORMAL_ONLY_ATT_1:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_1);
			break;
		case ENEMY_TYPE_NORMAL_ONLY_ATT_2:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_2);
			break;
		case ENEMY_TYPE_NORMAL_ATT_WHILE_RUN_1:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_WHILE_RUN_1);
			break;
		case ENEMY_TYPE_NORMAL_ATT_WHILE_RUN_2:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_ATT_WHILE_RUN_2);
			break;
		case ENEMY_TYPE_NORMAL_ONLY_FAR_ATT:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_FAR_ATT_NORMAL);
			break;
		case ENEMY_TYPE_NORMAL_NO_FIRST_FAR:
			enemy.setAnimation(engine.enemy01Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_NORMAL_NO_FIRST_FAR_ATT);
			break;
		case ENEMY_TYPE__DEMON4:
			enemy.setAnimation(engine.enemy04Pif);
			enemy.setSubType(EnemyBase.SUBTYPE_DEMON_4);
			break;
		}
				
			// Common setup for every spawned enemy, in the same order as the first rock above:
			// init, instance id, then start and end points with speed.
			enemy.init(gameTime,1);
			enemy.SetInstanceId(commands[cmdIndex][CMD_ENEMY_ID]);
							
			enemy.setStartEndPos(	commands[cmdIndex][CMD_SRC_X],
									commands[cmdIndex][CMD_SRC_Y],
									commands[cmdIndex][CMD_DES_X],
									commands[cmdIndex][CMD_DES_Y],
									commands[cmdIndex][CMD_SPEED]);
			// Receives the raw ENEMY_TYPE code and the level column rather than the subtype chosen
			// above.
			enemy.findAttribute(commands[cmdIndex][CMD_ENEMY_TYPE], commands[cmdIndex][CMD_ENEMY_LEVEL]);			

			enemy.setDropID(commands[cmdIndex][CMD_DROP_ID]);			
	
			// Reached only after every step above has run, so a held or pool-full row is retried
			// in full on a later call.
			commands[cmdIndex][CMD_STATUS] = CMD_PROCESSED;

		return CMD_PROCESSED;
	}
	//holds the command while any of its must-die enemies is still alive
	private int checkMustDieIDs(GameActor[] actorPool,int cmdIndex){
		// Only in-use enemies are checked, so an enemy no longer in use stops blocking, and an
		// empty pool never holds the row.
		for(int i=0;i<actorPool.length;i++){
			if(actorPool[i] != null && actorPool[i].inUse() && actorPool[i].getType() ==GameActor.ENEMY){
				for(int j=CMD_MUST_DIE_ID_0;j<=CMD_MUST_DIE_ID_4;j++){
					// A slot of -1 means unused; a single live enemy match sets the row to
					// CMD_HOLD, and returns 0 when no match is found.
					if( actorPool[i].GetInstanceId() ==  commands[cmdIndex][j] && commands[cmdIndex][j] != -1){
						// Storing HOLD does not stop retries, because process skips only processed
						// rows.
						commands[cmdIndex][CMD_STATUS] = CMD_HOLD;
						return CMD_HOLD;
					}
				}
			}
		}
		return 0;
	}			
}
