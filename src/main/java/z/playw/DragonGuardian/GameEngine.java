package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.j2me.graphics.ColRect;
import z.playw.j2me.graphics.PWPifLifeAnimations;
import z.playw.j2me.util.PWScreenToolbox;

public class GameEngine
{
    public static final String LEVEL_DEF_PREFIX = "level";
	public static final String LEVEL_DEF_SUFIX = ".map";
	public static final String TILESET_PREFIX = "tileset";
	public static final String TILESET_SUFIX = ".png";
	public static final String GRAPHICSET_PREFIX = "graphicSet";
	public static final String GRAPHICSET_SUFIX = ".nfo";
	

    private boolean shakeScreen;
    private boolean darkScreen;
    private boolean lightScreen;
    private boolean lightScreenOverlapEnemy;
    private boolean levelFinished;

    
    /*******************************************************************************************************************
     * Scripts MANAGER methods.
     ******************************************************************************************************************/
	public GameCommands commands = new GameCommands();
    
    
    /*******************************************************************************************************************
     * Resources data.
     ******************************************************************************************************************/
	public static Image levelMap;
	public PWPifLifeAnimations pifBG;
	public long pifBGTime;
	public int pifBGWidth;

	// UI
	public PWPifLifeAnimations mUIPif;
	private int bossLifeWidth; 
	private int bossLifeBGWidth; 
	public boolean isBossUiUpdated;
	
	public static GameActor[] actorPool; 
	public static GameActor[] bulletPool;
	public static GameActor[] spiritPool;
	public static GameActor[] bonusPool;
	
	public PWPifLifeAnimations playerPif;
	public PWPifLifeAnimations playerWeaponPif;
	public PWPifLifeAnimations playerBladeShadowPif;
	
    public PWPifLifeAnimations enemy01Pif;
    public PWPifLifeAnimations enemy02Pif;
    public PWPifLifeAnimations enemy03Pif;
    public PWPifLifeAnimations enemy04Pif;
    public PWPifLifeAnimations enemy04_1Pif;
    public PWPifLifeAnimations enemy05Pif;
    public PWPifLifeAnimations enemy06Pif;
    public PWPifLifeAnimations enemy07Pif;
    public PWPifLifeAnimations enemy08Pif;
    public PWPifLifeAnimations enemy09Pif;
    public PWPifLifeAnimations enemy10Pif;
    public PWPifLifeAnimations enemy12Pif;
    public PWPifLifeAnimations boss01Pif;
    public PWPifLifeAnimations bossBullet01Pif;
    public PWPifLifeAnimations bossFireLordPif;
    
    public PWPifLifeAnimations bossCyclops;
    
    public PWPifLifeAnimations bossDracula;
    
    public PWPifLifeAnimations bossSwordPif;
    public PWPifLifeAnimations bossGeneralPif;
    
    public PWPifLifeAnimations bossKingPif;
	
	public PWPifLifeAnimations bulletPif;
	public PWPifLifeAnimations bulletSpiderPif;
	public PWPifLifeAnimations enemy01BulletPif;
	public PWPifLifeAnimations enemy02BulletPif;
	public PWPifLifeAnimations enemy03BulletPif;
	public PWPifLifeAnimations enemyTailBulletPif;
	
	public PWPifLifeAnimations bossBulletBat;
	public PWPifLifeAnimations bossKingBullet;
	
	public PWPifLifeAnimations superAttackFireStoneStormPif;
	public PWPifLifeAnimations superAttackIceStormPif;
	
	public PWPifLifeAnimations boom00Pif;
	public PWPifLifeAnimations boom01Pif;
	public PWPifLifeAnimations boom02Pif;
	
	public PWPifLifeAnimations spiritPif;
	public PWPifLifeAnimations lightDragonPif;
	public PWPifLifeAnimations iceEffPif;
	public PWPifLifeAnimations fireEffPif;
	public PWPifLifeAnimations lightEffPif;
	public PWPifLifeAnimations bloodEffPif;
	public PWPifLifeAnimations bloodEff2Pif;
	
	// Warning sign and Stones
	public PWPifLifeAnimations warningPif;
	public PWPifLifeAnimations stonePif;
	public PWPifLifeAnimations leveluplinePif;
	public PWPifLifeAnimations continuousHitsPif;
	
	public PWPifLifeAnimations bonusPif;
	public PWPifLifeAnimations powerUpPif;
	public PWPifLifeAnimations shieldPif;
	
	public PWPifLifeAnimations dialogPif;
	
	public int bgEnenyX;
	public int bgEnenyY;
	public int bgEnenyAnimID;
	
	public static GameActor[] getBulletPool() {
    	return bulletPool;
    }
	
	public MainCanvas mainCanvas = null;
	public GameEngine(MainCanvas mainCanvas)
	{
		this.mainCanvas = mainCanvas;
	}
	
	public void loadLevel(int level, int step)
	{
	    switch(step)
        {
	        case 0:
            	actorPool = new GameActor[CONSTANT.ACTOR_POOL_SIZE];
            	bulletPool = new GameActor[CONSTANT.BULLET_POOL_SIZE];
            	spiritPool = new GameActor[CONSTANT.SPIRIT_POOL_SIZE];
            	bonusPool = new GameActor[CONSTANT.BONUS_POOL_SIZE];
	            break;
	        case 1:
	            if (shouldLoadTheRes(level, "boss3.aej")){
		            bossFireLordPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss3.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "boss1.aej")){
		            boss01Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss1.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "boss4.aej")){
		            bossCyclops = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss4.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "boss5.aej")){
		            bossDracula = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss5.aej"),0,false);
		            bossBulletBat = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss5_1.aej"),0,false);
	            }
	            break;
	        case 2:
	            if (shouldLoadTheRes(level, "boss6.aej")){
		            bossSwordPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss6.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "boss2.aej")){
		            bossGeneralPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss2.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "boss7.aej")){
		            bossKingPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss7.aej"),0,false);
		            bossKingBullet = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss7_fire.aej"),0,false);
	            }
	            break;
	        case 3:
	            if (shouldLoadTheRes(level, "enemy01.aej")){
		            enemy01Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy01.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy02.aej")){
		            enemy02Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy02.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy03.aej")){
		            enemy03Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy03.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy04.aej")){
		            enemy04Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy04.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy04_1.aej")){
		            enemy04_1Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy04_1.aej"),0,false);
	            }
	            break;
	        case 4:
	            if (shouldLoadTheRes(level, "enemy05.aej")){
		            enemy05Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy05.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy06.aej")){
		            enemy06Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy06.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy07.aej")){
		            enemy07Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy07.aej"),0,false);
	            }
	            if (shouldLoadTheRes(level, "enemy08.aej")){
		            enemy08Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy08.aej"),0,false);
	            }
	            break;
	        case 5:
	            playerPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("heroBody.aej"),0,false);
	            playerWeaponPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("heroWeapon0.aej"),0,false);
	            playerBladeShadowPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("hero1.aej"),0,true);
	            
	            actorPool[0] = new Player();
	            actorPool[0].setType(GameActor.PLAYER);
            	actorPool[0].setAnimation(playerPif);
	            break;
	        case 6:
	            bulletPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("bullet.aej"),0,false);
	            enemy02BulletPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("fire02.aej"),0,false);
	            enemy03BulletPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("fire03.aej"),0,false);
	            enemyTailBulletPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("dandan.aej"),0,false);
	            break;
	        case 7:
	            bloodEffPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("TS.aej"),0,false);
	            bloodEff2Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("blood.aej"),0,false);
	            break;
	        case 8:
	            bossBullet01Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boss_fire.aej"),0,false);
	            break;
	        case 9:
	            boom00Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boom00.aej"),0,false);
	            boom01Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boom01.aej"),0,false);
	            boom02Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("boom02.aej"),0,false);
	            break;
        	case 10:
        	    commands.loadCommands(PWScreenToolbox.get().getResource("lv" + level + ".dat"));
        		break;
        	case 12:
	            superAttackFireStoneStormPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("mofa.aej"),0,false);	
        		break;
        	case 13:
        	    if (shouldLoadTheRes(level, "Stone.aej")){
		            stonePif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("Stone.aej"),0,false);
		            warningPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("TanHao.aej"),0,false);
        	    }
	            break;
        	case 16:
	            bonusPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("BONUS.aej"),0,false);
        		break;
        	case 22:
	           if (shouldLoadTheRes(level, "enemy09.aej")){
		           enemy09Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy09.aej"),0,false);
	           }
	           if (shouldLoadTheRes(level, "enemy10.aej")){
		           enemy10Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy10.aej"),0,false);
	           }
	           if (shouldLoadTheRes(level, "enemy12.aej")){
		           enemy12Pif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("enemy12.aej"),0,false);
	           }
        		break;
        	case 23:
        	    levelMap = PWScreenToolbox.get().getImage("map00.png");
        		break;
        	case 29:
        	    mUIPif = new PWPifLifeAnimations(PWScreenToolbox.get().getResource("PlayerUI.aej"),0,false);
                
	            // init enemy UI
	            Enemy.resetEnemyUI();
        		break;
        	default:
        		break;
        } 
	    
	    EnemyBase.uiBoss = null;
	}
	
	
	public void unloadLevel()
	{
		actorPool = null;
		bulletPool = null;
		spiritPool = null;
		bonusPool = null;
	
		levelMap = null;
		mUIPif = null;
	    pifBG = null;
		playerPif = null;
		playerWeaponPif = null;
		playerBladeShadowPif = null;
		bulletPif = null;
		bulletSpiderPif = null;
		enemy01BulletPif = null;
		enemy02BulletPif = null;
		enemy03BulletPif = null;
		enemyTailBulletPif = null;
		bloodEffPif = null;
		bloodEff2Pif = null;
		bossBullet01Pif = null;
		boom00Pif = null;
		boom01Pif = null;
		boom02Pif = null;
		commands.unloadCommand();
	
		spiritPif = null;
		
		// Weapon special attack resources
		superAttackFireStoneStormPif = null;
		fireEffPif = null;
		superAttackIceStormPif = null;
		iceEffPif = null;
		lightDragonPif = null;
		lightEffPif = null;
		stonePif = null;				
		warningPif = null;		
		leveluplinePif = null;
		continuousHitsPif = null;
		bonusPif = null;
		shieldPif = null;
		
		// Enemies	
		enemy01Pif	= null;
		enemy02Pif	= null;
		enemy03Pif	= null;
		enemy04Pif	= null;
		enemy04_1Pif	= null;
		enemy05Pif	= null;
		enemy06Pif	= null;
		enemy07Pif	= null;
		enemy08Pif	= null;
		enemy09Pif	= null;
		enemy10Pif	= null;
		enemy12Pif	= null;
		
		bossFireLordPif	= null;
		boss01Pif		= null;
		bossCyclops		= null;
		bossDracula		= null;
		bossBulletBat		= null;	
		bossSwordPif		= null;	
		bossGeneralPif		= null;	
		bossKingPif		= null;
		bossKingBullet		= null;
		EnemyBase.uiBoss		= null;
	}
	

	/*******************************************************************************************************************
     * BACKGROUND MAP VARIABLES
     ******************************************************************************************************************/
    private int xMapFrontOffset = 0;
    public int yMapFrontOffset = 0;
    
    private int xMapFrontOffsetSpeed = 0;
    
    private int xMapBackOffset = 0;
    public int yMapBackOffset = 0;
    
    private int xMapBackOffsetSpeed = 0;
    
    private int xPifBGOffset = 0;
    public int yPifBGOffset = 480;
	
    private int xPifBGOffsetSpeed = 0;

    private boolean stopScrollBG; 
    
    
	/*******************************************************************************************************************
	 * CURRENT PRESSED AND RELEASED KEYS
	 ******************************************************************************************************************/
    public static int curKey = CONSTANT.KEY_NULL;
    public static int keyPressed = 0;
    public static int keyReleased = 0;
    
    public static void clearKey()
    {
        curKey = CONSTANT.KEY_NULL;
        keyPressed = 0;
        keyReleased = 0;
    }

    public void processKeysReleasedGame(char gameAction)
    {
        // ignore first key-release after switching from previous screen,
        // since its probably the still-released key.
        if (!isReleasedOnce)
        {
            keyPressed = keyReleased = 0;
            isReleasedOnce = true;
            return;
        }
        
        switch (gameAction)
        {
            case '\0':
                keyPressed &= ~CONSTANT.KEY_LEFT_BUTTON;
                keyReleased = CONSTANT.KEY_LEFT_BUTTON;
                break;

            case '\u0001':
                keyPressed &= ~CONSTANT.KEY_RIGHT_BUTTON;
                keyReleased = CONSTANT.KEY_RIGHT_BUTTON;
                break;

            case '\u0002':
            case '5':
                keyPressed &= ~CONSTANT.KEY_NUM_5;
                keyReleased = CONSTANT.KEY_NUM_5;
                break;

            case '\u0003':
            case '4':
                keyPressed &= ~CONSTANT.KEY_NUM_4;
                keyReleased = CONSTANT.KEY_NUM_4;
                break;

            case '\u0004':
            case '6':
                keyPressed &= ~CONSTANT.KEY_NUM_6;
                keyReleased = CONSTANT.KEY_NUM_6;
                break;

            case '\u0005':
            case '2':
                keyPressed &= ~CONSTANT.KEY_NUM_2;
                keyReleased = CONSTANT.KEY_NUM_2;
                break;

            case '\u0006':
            case '8':
                keyPressed &= ~CONSTANT.KEY_NUM_8;
                keyReleased = CONSTANT.KEY_NUM_8;
                break;

            case '#':
            	keyPressed &= ~CONSTANT.KEY_POUND;
            	keyReleased = CONSTANT.KEY_POUND;
                break;

            case '*':
            	keyPressed &= ~CONSTANT.KEY_STAR;
                keyReleased = CONSTANT.KEY_STAR;
                break;

            case '0':
            	keyPressed &= ~CONSTANT.KEY_NUM_0;
            	keyReleased = CONSTANT.KEY_NUM_0;
                break;
                
            case '1':
            	keyPressed &= ~CONSTANT.KEY_NUM_1;
                keyReleased = CONSTANT.KEY_NUM_1;
                break;

            case '3':
            	keyPressed &= ~CONSTANT.KEY_NUM_3;
                keyReleased = CONSTANT.KEY_NUM_3;
                break;

            case '7':
            	keyPressed &= ~CONSTANT.KEY_NUM_7;
                keyReleased = CONSTANT.KEY_NUM_7;
                break;

            case '9':
            	keyPressed &= ~CONSTANT.KEY_NUM_9;
                keyReleased = CONSTANT.KEY_NUM_9;
                break;
        }
        
        if( keyPressed != 0 )
        {
	        if( ((keyPressed & CONSTANT.KEY_NUM_4)!= 0))// LEFT
	        {
	            curKey = CONSTANT.KEY_NUM_4;
	        }
	        else if(((keyPressed & CONSTANT.KEY_NUM_6)!= 0)) // RIGHT 
	        {
	            curKey = CONSTANT.KEY_NUM_6;
	        }
	        else if(((keyPressed & CONSTANT.KEY_NUM_2)!= 0)) // UP
	        {
	            curKey = CONSTANT.KEY_NUM_2;
	        }
	        else if(((keyPressed & CONSTANT.KEY_NUM_8)!= 0)) // DOWN
	        {	
	            curKey = CONSTANT.KEY_NUM_8;
	        }
	        else if(((keyPressed & CONSTANT.KEY_NUM_5)!= 0))
	        {
	            curKey = CONSTANT.KEY_NUM_5;
	        }
	        else if(((keyPressed & CONSTANT.KEY_NUM_0)!= 0))
	        {
	            curKey = CONSTANT.KEY_NUM_0;
	        }
	        else
	        {
	            curKey = CONSTANT.KEY_NULL;
	        }
        }
        else
        {
        	curKey = CONSTANT.KEY_NULL;
        }
    }
    
    public boolean isReleasedOnce = true;	// jumping keyReleased
    public void processKeyPressedGame(char gameAction)
    {
        switch (gameAction)
        {
            case '\0':
                curKey = CONSTANT.KEY_LEFT_BUTTON;
                keyPressed |= CONSTANT.KEY_LEFT_BUTTON;
                break;

            case '\u0001':
                curKey = CONSTANT.KEY_RIGHT_BUTTON;
                keyPressed |= CONSTANT.KEY_RIGHT_BUTTON;
                break;

            case '\u0002':
            case '5':
                curKey = CONSTANT.KEY_NUM_5;
                keyPressed |= CONSTANT.KEY_NUM_5;
                break;

            case '\u0003':
            case '4':
                curKey = CONSTANT.KEY_NUM_4;
                keyPressed |= CONSTANT.KEY_NUM_4;
                break;

            case '\u0004':
            case '6':
                curKey = CONSTANT.KEY_NUM_6;
                keyPressed |= CONSTANT.KEY_NUM_6;
                break;

            case '\u0005':
            case '2':
                curKey = CONSTANT.KEY_NUM_2;
                keyPressed |= CONSTANT.KEY_NUM_2;
                break;

            case '\u0006':
            case '8':
                curKey = CONSTANT.KEY_NUM_8;
                keyPressed |= CONSTANT.KEY_NUM_8;
                break;
    
            case '#':
                curKey = CONSTANT.KEY_POUND;
                keyPressed |= CONSTANT.KEY_POUND;
                break;
    
            case '*':
                curKey = CONSTANT.KEY_STAR;
                keyPressed |= CONSTANT.KEY_STAR;
                break;
    
            case '0':
                curKey = CONSTANT.KEY_NUM_0;
                keyPressed |= CONSTANT.KEY_NUM_0;
                break;

            case '1':
            		curKey = CONSTANT.KEY_NUM_1;
            		keyPressed |= CONSTANT.KEY_NUM_1;
                break;

            case '3':
            		curKey = CONSTANT.KEY_NUM_3;
            		keyPressed |= CONSTANT.KEY_NUM_3;
                break;
            
            case '7':
            		curKey = CONSTANT.KEY_NUM_7;
            		keyPressed |= CONSTANT.KEY_NUM_7;
                break;

            case '9':
            		curKey = CONSTANT.KEY_NUM_9;
            		keyPressed |= CONSTANT.KEY_NUM_9;
                break;
        }
    }
	
	
    public void init()
    {
        long startTime = getInGameStartedTime();
        
        for(int i = 0; i < actorPool.length; i++)
        {
            if (actorPool[i] != null)
            {
                actorPool[i].init(startTime, actorPool[i].getType());
            }
        }
        
        // Reset weapon levels
        for( int i = 0; i < MainCanvas.weaponCurLevel.length; i++ )
        {
        	for( int j = 0; j < MainCanvas.weaponCurLevel[i].length; j++ )
        	{
        		MainCanvas.weaponCurLevel[i][j] = -1;
        	}
        }
        
        setLevelFinished(false);
        
        setXMapBackOffset(0);
        setXMapBackOffsetSpeed(0);
        
        setXMapFrontOffset(0);
        setXMapFrontOffsetSpeed(0);
        
        setXPifBGOffset(0);
        setXPifBGOffsetSpeed(0);
        
        clearKey();
        
        setStopScrollBG(false);

        shakeScreen = false;
        darkScreen = false;
        lightScreen = false;
        setLightScreenOverlapEnemy(false);
        
        MainCanvas.gameState = MainCanvas.GAME_STATE_PLAYING;

	}
    
    
	private long curFrameTime = 0;
    public void process(long processTime)
    {
        setCurFrameTime(processTime);
        					
        if (curKey == CONSTANT.KEY_RIGHT_BUTTON)
        {
            mainCanvas.pauseGame();

            return;
        }
        
        long gameTime = getInGameStartedTime();
        
        Player.increaseTotalTime(getCurFrameTime());
        commands.process(getCurFrameTime(), gameTime, actorPool, this);
        
        // process actors.
        for(int i = 0; i < actorPool.length; i++)
        {
            if (actorPool[i] != null && actorPool[i].inUse())
            {
                actorPool[i].process(gameTime, actorPool, this);
            }
        }

    	// process bullets
        for(int i = 0; i < bulletPool.length; i++)
        {
            if (bulletPool[i] != null && bulletPool[i].inUse())
            {
            	bulletPool[i].process( gameTime, actorPool, this );
            }
        }

    	// process bonus.
        for(int i = 0; i < bonusPool.length; i++)
        {
            if (bonusPool[i] != null && bonusPool[i].inUse())
            {
            	bonusPool[i].process( gameTime, actorPool, this );
            }
        }
        
    	// Player always adjust position in last so that everything can take effect on player first than player can
        // adjust position so that much correct
        getPlayer().adjustPosition(gameTime, actorPool);
        
        if (isLevelFinished())
        {
            // Level mission finished, we need back to main app.
            if (MainCanvas.indexOfLevel != 5)
            {
                mainCanvas.unloadGameResources(true);
                mainCanvas.loadMenuResources();
                mainCanvas.gotoAppState(MainCanvas.APP_STATE_LEVEL_RESULTS);
                mainCanvas.menuOffset = 0;
                MainCanvas.buttons = 1;
            }
            else
            {
                // After level 5 the game is saved and continues straight into the next level.
                mainCanvas.saveGame();
                MainCanvas.indexOfLevel = 6;
                mainCanvas.playerLife = getPlayer().getLife();
                mainCanvas.playerMana = getPlayer().getMana();
                
                mainCanvas.unloadGameResources(true);
                mainCanvas.loadGameResources();

                mainCanvas.gotoAppState(MainCanvas.APP_STATE_GAME);
                mainCanvas.goToGameSubState( MainCanvas.GAME_STATE_LOADING, MainCanvas.processTime );
            }
        }
        
        keyReleased = 0;
    }
    
    
	private int playerIndex = 0;
	public Player getPlayer( )
	{
	    if (actorPool == null)
	    {
	        return null;
	    }
	    
		if (actorPool[playerIndex] != null && actorPool[playerIndex].inUse() &&
				actorPool[playerIndex].getType() == GameActor.PLAYER )
		{
			return (Player) actorPool[playerIndex];
		}
		else
		{
		    for (int i = actorPool.length - 1; i >= 0; i--)
		    {
				if (actorPool[i] != null && actorPool[i].inUse() &&
					actorPool[i].getType() == GameActor.PLAYER )
				{
				    playerIndex = i;
					
				    return (Player) actorPool[i];
				}
		    }
		}
		return null;
	}
	
    
    public long getInGameStartedTime()
    {
        return (MainCanvas.processTime - mainCanvas.gameStateTime);
    }
    
    
    public static Graphics paintGraphics;
    public void paint( Graphics g )
    {
        long startTime = getInGameStartedTime();

        int xOffset = 0;
        int yOffset = 0;
        if (isShakeScreen())
        {
            xOffset = CMath.getRandNumber(-1, 1);
            yOffset = CMath.getRandNumber(-1, 1);
            
            if (xOffset < 0)
            {
                xOffset = xOffset - 2;
            }
            else
            {
                xOffset = xOffset + 2;
            }
            
            if (yOffset < 0)
            {
                yOffset = yOffset - 2;
            }
            else
            {
                yOffset = yOffset + 2;
            }
            
            g.translate(xOffset, yOffset);
        }
        
        /***************************************************************************************************************
         * RENDER MAP GROUND
         **************************************************************************************************************/
        paintGraphics = g;
        paint();

        /***************************************************************************************************************
         * RENDER MAP NIGHT
         **************************************************************************************************************/
        if (isDarkScreen())
        {
            g.setColor(0);
            g.fillRect(0, 0, 360, 480);

            for (int i = actorPool.length - 1; i >= 0; i--)
            {
                if (actorPool[i] != null && actorPool[i].inUse())
                {
                	actorPool[i].renderGameActor(g, startTime);
                }
            }
        }
        if (isLightScreen() || isLightScreenOverlapEnemy())
        {
            g.setColor(16777215);
            if (isLightScreen())
            {
                g.fillRect(0, 0, 360, 480);
            }
            for (int i = actorPool.length - 1; i >= 0; i--)
            {
                if (actorPool[i] != null && actorPool[i].inUse())
                {
                	actorPool[i].renderGameActor(g, startTime);
                }
            }

            if (isLightScreenOverlapEnemy())
            {
                g.fillRect(0, 0, 360, 480);
            }
            setLightScreen(false);
            setLightScreenOverlapEnemy(false);
        }
        
    	// render bullets drawn below the UI
        for(int i = 0; i < bulletPool.length; i++)
        {
            if (bulletPool[i] != null && bulletPool[i].inUse() && ((bulletPool[i].getSubType() == GameBullet.SUBTYPE_BOSS_CIRCLE) || (bulletPool[i].getSubType() == GameBullet.SUBTYPE_BOSS_GENERAL_TAIL) || (bulletPool[i].getSubType() == GameBullet.SUBTYPE_TAIL)))
            {
            	bulletPool[i].renderGameActor( g, startTime );
            }
        }

    	// Draw Player UI
        drawUI(g, startTime);
        
        // Draw Player
        getPlayer().renderGameActor( g, startTime );

    	// render the other bullets
        for(int i = 0; i < bulletPool.length; i++)
        {
            if (bulletPool[i] != null && bulletPool[i].inUse() && (((bulletPool[i].getSubType() != GameBullet.SUBTYPE_BOSS_CIRCLE) && (bulletPool[i].getSubType() != GameBullet.SUBTYPE_BOSS_GENERAL_TAIL) && (bulletPool[i].getSubType() != GameBullet.SUBTYPE_TAIL) )))
            {
            	g.setClip( CONSTANT.GameAreaX, CONSTANT.GameAreaY, CONSTANT.GameAreaWidth, CONSTANT.GameAreaHeight);
            	bulletPool[i].renderGameActor( g, startTime );
            }
        }
        
    	// render bonus.
        for(int i = 0; i < bonusPool.length; i++)
        {
            if (bonusPool[i] != null && bonusPool[i].inUse())
            {
            	g.setClip( CONSTANT.GameAreaX, CONSTANT.GameAreaY, CONSTANT.GameAreaWidth, CONSTANT.GameAreaHeight);
            	bonusPool[i].renderGameActor( g, startTime );
            }
        }
        
        if (isShakeScreen())
        {
            g.translate(-xOffset, -yOffset);
        }
    }
    
    
    private void drawBossUI(Graphics g, long startTime)
    {
        if (EnemyBase.uiBoss != null && EnemyBase.uiBoss.inUse())
        {
            ColRect uiRectMidLeft = mUIPif.GetColRect(3, 0, true, 3);
            ColRect uiRectMidRight = mUIPif.GetColRect(4, 0, true, 3);

            int onelinemaxlife = EnemyBase.uiBoss.getMaxlife() /3;
            int lifelines = EnemyBase.uiBoss.getLife()/onelinemaxlife;
            int lifepercentDES = (EnemyBase.uiBoss.getLife()%onelinemaxlife) * 316/onelinemaxlife;

            int lifeBGDES2 = 316;
            
            if (getBossLifeWidth() < lifepercentDES && !isBossUiUpdated)
            {
            	setBossLifeWidth(getBossLifeWidth() + CONSTANT.UI_BOSS_INIT_SPEED);
                if (getBossLifeWidth() >= lifepercentDES)
                {
                    setBossLifeWidth(lifepercentDES);
                }
            }
            else
            {
            	setBossLifeWidth(lifepercentDES);
            }
            
            if (getBossLifeBGWidth() < lifeBGDES2)
            {
                setBossLifeBGWidth(getBossLifeBGWidth() + CONSTANT.UI_BOSS_INIT_SPEED);
                if (getBossLifeBGWidth() >= lifeBGDES2)
                {
                    setBossLifeBGWidth(lifeBGDES2);
                }
            }
            else
            {
            	isBossUiUpdated = true;
                setBossLifeBGWidth(lifeBGDES2);
            }

            int uibossrightposx = getBossLifeBGWidth();
            if (uibossrightposx < uiRectMidLeft.w + uiRectMidRight.w)
            {
                uibossrightposx = uiRectMidLeft.w + uiRectMidRight.w;
            }
            
            // draw center
            int uimidoffx = mUIPif.GetAniFrameWidth(5, 0);
            
        	if (lifelines > 0)
        	{
        		// draw the remaining life lines as background
	        	g.setColor( CONSTANT.BOSS_LIFE_UI_COLOR[lifelines - 1] );
	            g.fillRect( CONSTANT.UI_BOSS_X + uiRectMidLeft.x, CONSTANT.UI_BOSS_Y + uiRectMidLeft.y, uibossrightposx, uiRectMidLeft.h);
        	}
        	
        	if (lifelines >= CONSTANT.BOSS_LIFE_UI_COLOR.length - 1)
        	{
        		lifelines = CONSTANT.BOSS_LIFE_UI_COLOR.length - 1;
        	}
        	
        	// draw life
            g.setColor( CONSTANT.BOSS_LIFE_UI_COLOR[lifelines] );
            g.fillRect( CONSTANT.UI_BOSS_X + uiRectMidLeft.x, CONSTANT.UI_BOSS_Y + uiRectMidLeft.y, getBossLifeWidth(), uiRectMidLeft.h);
            
            // draw middle
            for(int midoffx = 0; midoffx < (uibossrightposx - (uiRectMidLeft.w + uiRectMidRight.w)); midoffx += uimidoffx)
            {
                mUIPif.drawAnimation(g, 5, startTime, CONSTANT.UI_BOSS_X + uiRectMidLeft.w + midoffx, CONSTANT.UI_BOSS_Y, true);
            }

            mUIPif.drawAnimation(g, 3, startTime, CONSTANT.UI_BOSS_X, CONSTANT.UI_BOSS_Y, true);
            mUIPif.drawAnimation(g, 4, startTime, CONSTANT.UI_BOSS_X + uibossrightposx, CONSTANT.UI_BOSS_Y, true);
        }
    }
    
    private void drawEnemyUI(Graphics g, long startTime)
    {
        if(EnemyBase.mUIUpdateTime == -1 || (startTime - EnemyBase.mUIUpdateTime) > 1000)
        {
            return;
        }
        
        int anid = 0;
        if(EnemyBase.mUILifeUpdateLevel == 0)
        {
            anid = 1;
        }
        else
        {
            anid = 2;
        }
        
        int posX = 360 - mUIPif.GetAniFrameWidth(1, 0) - 2;
        mUIPif.drawAnimation(g, anid, startTime, posX, 36, true);
        
        ColRect uiRect1 = mUIPif.GetColRect(1, 0, true, 2);
        int lifepercentDES = EnemyBase.mUILifePercent * uiRect1.w/100;
        
        g.setColor( 16776960 );
        g.fillRect( posX + uiRect1.x, 36 + uiRect1.y, lifepercentDES, uiRect1.h);
    }
    
    public void drawUI(Graphics g, long startTime)
    {
        drawPlayerUIandBG(g, startTime);
        drawEnemyUI(g, startTime);
    }
    
    public void drawPlayUIBG(Graphics g, int x, int y, int w, int h)
    {
        //Draw BG
        g.setColor(-2241400);
        g.fillRect(x,y,w,h);
        g.setColor(0);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y + 2, x + w, y + 2);
        g.drawLine(x, y + h - 3, x + w, y + h - 3);
        g.drawLine(x, y + h - 1, x + w, y + h - 1);
    }
    
    private void drawPlayerUIandBG(Graphics g, long startTime)
    {
        //Draw LEFT UI
        mUIPif.drawAnimation(g, 0, startTime, 0, 0, true);
        
        int posX = mUIPif.GetAniFrameWidth(0, 0);
        int bgUIRightWidht = mUIPif.GetAniFrameWidth(31, 0);
        
        //Draw BG
        drawPlayUIBG(g, posX, 0, 360 - posX - bgUIRightWidht, mUIPif.GetAniFrameHeight(0, 0) - 6);
        
        //Draw RIGHT UI
        mUIPif.drawAnimation(g, 31, startTime, 360 - bgUIRightWidht, 0, true);

        //Level number width
        int bigNumberWidth = mUIPif.GetAniFrameWidth(8, 0);
        int lvWidth = bigNumberWidth * 2 + mUIPif.GetAniFrameWidth(28, 0) + 2;
        
        //Experience width
        int smallNumberWidth = mUIPif.GetAniFrameWidth(18, 0);
        int experienceWidth = bgUIRightWidht >> 1;
        experienceWidth += smallNumberWidth * 5 + mUIPif.GetAniFrameWidth(7, 0);

        //Draw LEFT SLOT BG
        int bgSlotRightWidht = mUIPif.GetAniFrameWidth(33, 0);
        int endSlotX = 360 - lvWidth - experienceWidth - bgSlotRightWidht;
        int slotWidth = endSlotX - posX;
        
        //Draw Slot Fill
        mainCanvas.drawCombineAnimHorizon(g, mUIPif, 32, posX, 0, slotWidth, true);
        
        ColRect uiRect1 = mUIPif.GetColRect(32, 0, true, 0);
        ColRect uiRect2 = mUIPif.GetColRect(32, 0, true, 1);
        
        int lifepercentDES = getPlayer().getLife() * slotWidth/getPlayer().getMaxlife();
        
        g.setColor( 16776960 );
        g.fillRect( CONSTANT.UI_X + uiRect1.x + posX, CONSTANT.UI_Y + uiRect1.y, lifepercentDES, uiRect1.h);
        int manapercentDES = getPlayer().getMana() * slotWidth/100;
        g.setColor( 255 );
        g.fillRect( CONSTANT.UI_X + uiRect2.x + posX, CONSTANT.UI_Y + uiRect2.y, manapercentDES, uiRect2.h);
        
        mUIPif.drawAnimation(g, 33, startTime, endSlotX, 0, true);
        
        // Level number position
        posX = endSlotX + bgSlotRightWidht + 1;
        
        posX += mUIPif.GetAniFrameWidth(28, 0);
    }
    
    private void paint()
    {
        long startTime = getInGameStartedTime();
    
        /***********************************************************************************************************
         * RENDER MAP - TILE BACKGROUND
         **********************************************************************************************************/
        int[] clip = new int[4];
        
        MainCanvas.PushClip(paintGraphics, clip);	
        drawMap(paintGraphics, - getXMapBackOffset(), 36);
        MainCanvas.PopClip(paintGraphics, clip);
    	
    	drawBossUI(paintGraphics, startTime);
        
        /***********************************************************************************************************
         * RENDER ACTORS
         **********************************************************************************************************/
        for (int i = actorPool.length - 1; i >= 0; i--)
        {
        	if(actorPool[i] != null && actorPool[i].inUse())
        	{
        		paintGraphics.setClip( 0, 0, 360, 480);
        		actorPool[i].renderGameActor(paintGraphics, startTime);
        	}
        }
        
        clip = null;
        
        // scroll the background and wrap the offset into [0, map width)
        if (!isStopScrollBG())
        {
            xMapBackOffset += xMapBackOffsetSpeed;
            while (getXMapBackOffset() < 0)
            {
                setXMapBackOffset(getXMapBackOffset() + getBG_W());
            }
            if (getXMapBackOffset() % getBG_W() != getXMapBackOffset())
            {
                setXMapBackOffset(getXMapBackOffset() % getBG_W());
            }
        }
    }
    

    public int getBG_W()
    {
        return levelMap.getWidth();
    }
    
    
    public boolean isShakeScreen()
    {
        return shakeScreen;
    }

    public void setShakeScreen(boolean shakeScreen)
    {
        this.shakeScreen = shakeScreen;
    }

    public boolean isDarkScreen()
    {
        return darkScreen;
    }

    public void setDarkScreen(boolean darkScreen)
    {
        this.darkScreen = darkScreen;
    }

    public void resetBulletPool()
    {
        for(int i = 0; i < bulletPool.length; i++)
        {
            if (bulletPool[i] != null && bulletPool[i].inUse())
            {
                bulletPool[i].setInUse(false);
            }
        }
    }

    public boolean isLightScreen()
    {
        return lightScreen;
    }

    public void setLightScreen(boolean lightScreen)
    {
        this.lightScreen = lightScreen;
    }

    public void setBossLifeWidth(int bossLifeWidth)
    {
        this.bossLifeWidth = bossLifeWidth;
    }
    
    public int getBossLifeWidth()
    {
        return bossLifeWidth;
    }
    
    public void setBossLifeBGWidth(int bossLifeBGWidth)
    {
        this.bossLifeBGWidth = bossLifeBGWidth;
    }
    
    public int getBossLifeBGWidth()
    {
        return bossLifeBGWidth;
    }
    
    public void setXMapFrontOffset(int xMapOffset)
    {
        this.xMapFrontOffset = CMath.I2F(xMapOffset);
    }
    
    public int getXMapFrontOffset()
    {
        return CMath.F2I(this.xMapFrontOffset);
    }
    
    public void setXMapBackOffset(int xMapOffset)
    {
        this.xMapBackOffset = CMath.I2F(xMapOffset);
    }
    
    public int getXMapBackOffset()
    {
        return CMath.F2I(this.xMapBackOffset);
    }
    
    public void setXPifBGOffset(int xPifBGOffset)
    {
        this.xPifBGOffset = CMath.I2F(xPifBGOffset);
    }
    
    public int getXPifBGOffset()
    {
        return CMath.F2I(this.xPifBGOffset);
    }
    
    public void setXMapFrontOffsetSpeed(int xMapOffsetSpeed)
    {
        this.xMapFrontOffsetSpeed = xMapOffsetSpeed;
    }
    
    public int getXMapFrontOffsetSpeed()
    {
        return isStopScrollBG() ? 0 : this.xMapFrontOffsetSpeed;
    }

    public void setXMapBackOffsetSpeed(int xMapOffsetSpeed)
    {
        this.xMapBackOffsetSpeed = xMapOffsetSpeed;
    }
    
    public int getXMapBackOffsetSpeed()
    {
        return isStopScrollBG() ? 0 : this.xMapBackOffsetSpeed;
    }
    
    public void setXPifBGOffsetSpeed(int xPifBGOffsetSpeed)
    {
        this.xPifBGOffsetSpeed = xPifBGOffsetSpeed;
    }
    
    public int getXPifBGOffsetSpeed()
    {
        return isStopScrollBG() ? 0 : this.xPifBGOffsetSpeed;
    }
    
    public void setStopScrollBG(boolean stopScrollBG)
    {
        this.stopScrollBG = stopScrollBG;
    }
    
    public boolean isStopScrollBG()
    {
        return this.stopScrollBG;
    }

    
    public void drawMap(Graphics g, int x, int y) 
	{
		int drawx = x % getBG_W();
		
		g.setClip( 0, 0, 360, 480 );
		
		for(; drawx < 360; drawx += getBG_W()) 
		{
			g.drawImage( levelMap, drawx, y, Graphics.TOP | Graphics.LEFT);
		}
	}


	public void setCurFrameTime(long curFrameTime)
	{
	    this.curFrameTime = curFrameTime;
	}


	public long getCurFrameTime()
	{
	    return curFrameTime;
	}
	

	public static Image img = null;
	public static Graphics img_g = null;
	public static int[][] specialEffect = new int[30][5];
	
	public void setLightScreenOverlapEnemy(boolean lightScreenOverlapEnemy)
	{
	    this.lightScreenOverlapEnemy = lightScreenOverlapEnemy;
	}

	public boolean isLightScreenOverlapEnemy()
	{
	    return lightScreenOverlapEnemy;
	}


	public void setLevelFinished(boolean levelFinished)
	{
	    this.levelFinished = levelFinished;
	}

	public boolean isLevelFinished()
	{
	    return levelFinished;
	}
	
	
	private boolean shouldLoadTheRes(int levelID, String resName) {	
		for (int i = 0; i < CONSTANT.resourceSpecial_EachLevel[levelID].length; i++)
		{	
			if (resName.equals(CONSTANT.resourceSpecial_EachLevel[levelID][i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	public int changeColor(int col, int mod0, int mod1, int mod2) {
		int R = ((col & 0xFF0000) >> 16) + mod0;
		int G = ((col & 0xFF00) >> 8) + mod1;
		int B = (col & 0xFF) + mod2;
		if (R > 255)
			R = 255;
		else if (R < 0)
			R = 0;

		if (G > 255)
			G = 255;
		else if (G < 0)
			G = 0;

		if (B > 255)
			B = 255;
		else if (B < 0)
			B = 0;

		int color = 0xff000000 | R << 16 | G << 8 | B;

		return color;
	}
	
	// Applies the mirrored glow effects of specialEffect to a 360-pixel-wide RGB buffer.
	public void zoomedImage(int[] rgb, int MaxMod)
	{
		for (int j = 0; j < specialEffect.length; j++) {
			int i = j;

			int x = specialEffect[i][0];
			int y = specialEffect[i][1];
			int w = specialEffect[i][2];
			int h = specialEffect[i][3];
			int population = specialEffect[i][4];
			if (x + w > 359)
				w = 359 - x;
			if (w <= 0 || x < 0) {
				specialEffect[i][4] = 0;
				continue;
			}
			if (y + h > 479)
				h = 480 - y - 1;
			if (h <= 0 || y < 0) {
				specialEffect[i][4] = 0;
				continue;
			}
			if (population == 0) {
				continue;
			}

			int MaxModify = 35;
			int Modify = 0;
			int step = (MaxModify - Modify) / h;
			int modify = Modify;

			if (population > 0) {
				for (int yy = y, top = y + (h >> 1); yy <= top; yy++) {
					for (int xx = x + w - 1; xx >= x; xx--) {
						if (modify > MaxModify)
							modify = MaxModify;
						rgb[(yy * 360 + xx)] = changeColor(
								rgb[((yy + 1) * 360 + xx - 1)],
								(modify << 1), modify >> 1, modify);
						int mod = modify;
						rgb[((2* y + h - yy) * 360 + xx)] = changeColor(
								rgb[((2*y + h - yy - 1) * 360 + xx - 1)],
								mod <<1, mod >> 1, mod);
					}
					modify += step;
				}
				specialEffect[i][0]++;
				specialEffect[i][1] = specialEffect[i][1] - 2;
				specialEffect[i][3] = specialEffect[i][3] + 4;
				specialEffect[i][4] = specialEffect[i][4] - 6;
			} else if (population < 0) {

					MaxModify = 10;
					Modify = 0;
					
					specialEffect[i][0] = specialEffect[i][0] + 0;
					specialEffect[i][1] = specialEffect[i][1] + 4;
					specialEffect[i][3] = specialEffect[i][3] - 8;
					specialEffect[i][4] = specialEffect[i][4] - 8;
					
					x = specialEffect[i][0];
					y = specialEffect[i][1];
					w = specialEffect[i][2];
					h = specialEffect[i][3];
					population = specialEffect[i][4];

					if (x + w > 359)
						w = 359 - x;
					if (w <= 0 || x < 0) {
						specialEffect[i][4] = 0;
						continue;
					}
					if (y + h > 479)
						h = 480 - y - 1;
					if (h <= 0 || y < 0) {
						specialEffect[i][4] = 0;
						continue;
					}
				
					for (int yy = y, top = y + (h >> 1); yy <= top; yy++) {
						for (int xx = x+w; xx >= x; xx--) {
							if (modify > MaxModify)
								modify = MaxModify;
							rgb[(yy * 360 + xx)] = changeColor(
									rgb[((yy + 1) * 360 + xx - 1)],
									modify, modify, modify);
							int mod = modify;
							rgb[((2* y + h - yy) * 360 + xx)] = changeColor(rgb[((2* y + h - yy - 1) * 360 + xx - 1)],
									mod, mod, mod);
						}
						modify += step;
					}
			
				if (specialEffect[i][4] < -24)
					specialEffect[i][4] = 0;
			}
		}
	}
}
