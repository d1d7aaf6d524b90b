/*
 * Gathers the game's fixed numbers and names as static finals: pool sizes, screen anchors and the
 * play area, key bits, speeds, damages and timers, attack box sizes, property indices, animation
 * file names and per-level tables. The class has no methods, and other code reads the values
 * directly by name. The two per-level arrays both have eight rows, so one level index selects a
 * row in each.
 */
package z.playw.DragonGuardian;

public final class CONSTANT {

	/**
	 * The font pool holds a quarter of the default pool's 200 entries.
	 */
	public final static int POOL_DEFAULT_SIZE = 200;
	public final static int POOL_FONT_SIZE = 50;

	/**
	 * Each anchor is a bit sum: 16 marks top and 32 marks bottom, combined with 4 for left, 8 for
	 * right or 1 for center, so TOP_LEFT is 16 + 4 = 20 and BOTTOM_CENTER is 32 + 1 = 33.
	 * LAYOUT_CENTER, 3, uses neither the top nor the bottom bit.
	 */
	public final static int TOP_LEFT = 20;
	public final static int TOP_RIGHT = 24;
	public final static int TOP_CENTER = 17;
	public final static int LAYOUT_CENTER = 3;
	public final static int BOTTOM_LEFT = 36;
	public final static int BOTTOM_RIGHT = 40;
	public final static int BOTTOM_CENTER = 33;

	public final static byte LAYERS = 2;

	public final static int GRAVITY = 1;

	/**
	 * The play area spans x 0..360 and y 36..480, since 36 + 444 = 480.
	 */
	public final static int GameAreaX = 0;
	public final static int GameAreaY = 36;
	public final static int GameAreaWidth = 360;
	public final static int GameAreaHeight = 444;

	/**
	 * Colors are 0xRRGGBB ints, in the order pure red, pure green, pure blue, indexed 0..2.
	 */
	public final static int[] BOSS_LIFE_UI_COLOR = { 0xFF0000, 0x00FF00,
			0x0000FF };

	/**
	 * Each key constant is a distinct power of two from 16 up to 131072, so several keys can be
	 * OR-ed into one int mask and tested with &.
	 */
	public final static int KEY_NUM_0 = 16;
	public final static int KEY_NUM_1 = 32;
	public final static int KEY_NUM_2 = 64;
	public final static int KEY_NUM_3 = 128;
	public final static int KEY_NUM_4 = 256;
	public final static int KEY_NUM_5 = 512;
	public final static int KEY_NUM_6 = 1024;
	public final static int KEY_NUM_7 = 2048;
	public final static int KEY_NUM_8 = 4096;
	public final static int KEY_NUM_9 = 8192;
	public final static int KEY_RIGHT_BUTTON = 16384;
	public final static int KEY_LEFT_BUTTON = 32768;
	public final static int KEY_POUND = 65536;
	public final static int KEY_STAR = 131072;
	/**
	 * -1 has every bit set, unlike the single-bit key values above, so a & test against it matches
	 * any key.
	 */
	public final static int KEY_NULL = -1;

	public final static int ACTOR_POOL_SIZE = 50;
	public final static int BULLET_POOL_SIZE = 50;
	public final static int SPIRIT_POOL_SIZE = 50;
	public final static int BONUS_POOL_SIZE = 10;

	// FROM 自己:
	public final static int PLAYER_HIT_FREEZE_TIME = 80;
	public final static int PLAYER_FLY_SPEED = 7;

	public final static int PLAYER_SPLITTER_SPEED = 14;

	public final static int PLAYER_BULLET_FLY_SPEED = 10;
	public final static int PLAYER_BULLET_LEAN_FLY_Y_SPEED = 4;
	public final static int PLAYER_BULLET_LEAN_FLY_X_SPEED = 8;
	public final static int PLAYER_THROW_DAMAGE = 6;
	public final static int PLAYER_SUPER_HIT_DAMAGE = 50;
	public final static int ENEMY_ROCK_HIT_DAMAGE = 10;// 碾压石头小怪的伤害
	public final static int PLAYER_HURT_BY_THROW = 4;// 小怪石头的伤害

	public final static int PLAYER_HURT_BACK_SPEED = 14;

	public final static int PLAYER_HURT_BY_POISION_TIME = 3000;// 中毒时间
	public final static int PLAYER_HURT_BY_POISION = 4;// 中毒伤害

	public final static int CONTINUOUS_HITS_MIN_INTERVAL_TIME = 500;// 连击的最小间隔时间
	public final static int CONTINUOUS_HITS_COOLDOWN_TIME = 2000;// 连击的冷却时间

	// FROM 敌人:
	public final static int ENIMY_BULLET_FLY_SPEED = 4;// 魔法师
	public final static int ENIMY_BULLET_TAIL_SPEED = 2;// 魔法师追踪子弹
	public final static int ENIMY_BULLET_TAIL_TRACK_TIME = 2000;// 魔法师追踪子弹 追踪时间

	public final static int BOMB_BULLET_SPEED = 2;

	public final static int BOSS_SHOOTLINE_SPEED2 = 5;
	public final static int BOSS_SHOOTLINE_SPEED3 = 7;

	public final static int BLASTER_BULLET_SPEED = 10;
	public final static int SWORD_BULLET_SPEED = 13;
	public final static int BOSS_THREE_HEAD_ATT_SPEED = 20;

	public final static int ENIMY_SPEED_ATT_SPEED = 12;
	public final static int ENIMY_SPEED_BACK_SPEED = 12;
	public final static int ENIMY_SPEED_CATCHED_BACK_SPEED = 3;

	/**
	 * Y 440 lies inside the play area, whose bottom edge is y 480.
	 */
	public final static int PRESS_5_Y = 440;// 按5的Y坐标

	public final static int UI_X = 0;
	public final static int UI_Y = 0;
	/**
	 * Written as 0 + 22, so the boss bar sits 22 pixels right of UI_X; its y of 455 is also inside
	 * the play area.
	 */
	public final static int UI_BOSS_X = 0 + 22;
	public final static int UI_BOSS_Y = 455;
	public final static int UI_BOSS_MAX_LIFE_ONE_LINE = 1200;
	public final static int UI_BOSS_INIT_SPEED = 5;

	/**
	 * The two additions have opposite signs: the player entry is -10 and the enemy entry is +5,
	 * against a ceiling of 100.
	 */
	public final static int POWER_MAX_NEWTON = 100;
	public final static int PLAYER_ADD_POWER_NEWTON = -10;
	public final static int ENEMY_ADD_POWER_NEWTON = 5;

	/**
	 * The player's attack box is 30 wide by 60 high; the boss pairs below follow the same
	 * width-then-height pattern.
	 */
	public final static int PLAYER_ATT_CR_W = 30;
	public final static int PLAYER_ATT_CR_H = 60;
	// 各种攻击判定宽高
	public final static int UNDERLING_NORMAL_ATT_W = 10;// 小怪的普通攻击判定
	/**
	 * The underling entry above gives only a width, with no height constant.
	 */
	public final static int BOSS_FIRELORD_ATT_W = 150;
	public final static int BOSS_FIRELORD_ATT_H = 60;

	public final static int BOSS_FIRELORD_BIGBOMB_SPEED = 6;

	public final static int BOSS_CYCLOPS_ATT_W = 40;
	public final static int BOSS_CYCLOPS_ATT_H = 10;
	public final static int BOSS_CYCLOPS_LASER_RAIN_DIS_X = 70;

	public final static int BOSS_DRACULA_ATT_W = 20;
	public final static int BOSS_DRACULA_ATT_H = 40;

	public final static int DEMON_FOLLOW_OFFX = 10;
	public final static int DEMON_FOLLOW_OFFY = 30;

	public final static int BOSS_SWORD_ATT_W = 30;
	public final static int BOSS_SWORD_ATT_H = 30;

	/**
	 * The final-hit offset of 72 is 24 times the normal offset of 3.
	 */
	public final static int NORMAL_HIT_BEATBACK_OFFX = 3;
	public final static int FINAL_HIT_BEATBACK_OFFX = 72;
	public final static int BEATBACK_HIT0_SPEED = 1;
	public final static int BEATBACK_HIT3_SPEED = 4;

	/**
	 * Five rows of two bytes; every value lies between 10 and 90, well within the byte range of
	 * -128..127.
	 */
	public final static byte BOSS_GENERAL_POS[][] = { { 10, 20 },
			{ 10, 90 },
			{ 50, 50 },
			{ 85, 20 },
			{ 85, 90 },
	};

	/**
	 * Indices 0..7 address one property per slot; 8 and 9 extend the same index space with extra
	 * columns.
	 */
	public final static int PROPERTY_HP = 0; // HP
	public final static int PROPERTY_MP = 1; // MP
	public final static int PROPERTY_ATL = 2; // 物攻
	public final static int PROPERTY_ATS = 3; // 魔攻
	public final static int PROPERTY_DFL = 4; // 物防
	public final static int PROPERTY_DFS = 5; // 魔防
	public final static int PROPERTY_SPD = 6; // 速度
	public final static int PROPERTY_SP = 7; // 必杀
	public final static int PROPERTY_LEVEL = 8;// 等级 //每个属性的最大值对应的等级

	public final static int PROPERTY_BASE_DAMAGE = 9;// 每个属性的敌人攻击力

	/**
	 * The player indices do not match the PROPERTY_ order: PROPERTY_ATL is 2 but
	 * PLAYER_PROPERTY_ATL is 3, and the ATS, DFL and DFS slots are swapped in the same way. An
	 * index from one set therefore can't be used in the other.
	 */
	public final static int PLAYER_PROPERTY_HP = 0;
	public final static int PLAYER_PROPERTY_MP = 1;
	public final static int PLAYER_PROPERTY_ATS = 2;
	public final static int PLAYER_PROPERTY_ATL = 3;
	public final static int PLAYER_PROPERTY_DFS = 4;
	public final static int PLAYER_PROPERTY_DFL = 5;
	public final static int PLAYER_PROPERTY_SPD = 6;
	public final static int PLAYER_PROPERTY_SP = 7;
	public final static int PLAYER_PROPERTY_LV = 8;
	/**
	 * Indices continue past 9 up to 17, so a player property array needs at least 18 slots.
	 */
	public final static int PLAYER_PROPERTY_NEXT = 9;// 下一级所需经验值

	public final static int PLAYER_PROPERTY_SOUL = 10;
	public final static int PLAYER_PROPERTY_TOTAL_KILLED_ENEMY = 11;

	public final static int PLAYER_PROPERTY_POINT = 12;

	public final static int PLAYER_PROPERTY_MAGIC_FIRE = 13;
	public final static int PLAYER_PROPERTY_MAGIC_ICE = 14;
	public final static int PLAYER_PROPERTY_MAGIC_SPLITTER = 15;
	public final static int PLAYER_PROPERTY_MAGIC_LIGHT_DRAGON = 16;

	public final static int PLAYER_PROPERTY_BULLET_LEVEL = 17;

	/** 资源 *******************************************************************************************/

	public static final String GAME_UI = "PlayerUI.aej"; // UI
	/**
	 * Each asset is named by a file name ending in .aej, and the per-level table below refers to
	 * these constants rather than repeating the strings.
	 */
	public static final String ANI_MPLAYER = "heroBody.aej"; // 战士
	/**
	 * Unlike every other asset name in this class, this one has no .aej suffix.
	 */
	public static final String ANI_MPLAYER_WEAPON = "heroWeapon";
	public static final String ANI_MPLAYER_BLADE_SHADOW = "hero1.aej";

	// 2、 精英 ------------------------------

	public static final String ANI_ENIMY_SWORD = "enemy01.aej"; // 辟邪
	public static final String ANI_ENIMY_MAGICIAN = "enemy02.aej"; // 魔法师

	public static final String ANI_ENIMY_CAVEMAN = "enemy03.aej"; // 洞人
	public static final String ANI_ENIMY_CROW = "enemy04.aej"; // 龙角乌鸦
	/**
	 * Every per-level row except row 0 lists this reversed crow alongside ANI_ENIMY_CROW.
	 */
	public static final String ANI_ENIMY_CROW_REVERSE = "enemy04_1.aej"; // 龙角乌鸦
	public static final String ANI_ENIMY_SPIDER = "enemy05.aej"; // 魔法蜘蛛

	public static final String ANI_ENIMY_CIRRUS = "enemy06.aej"; // 飞昆
	public static final String ANI_ENIMY_CANNIBAL = "enemy07.aej"; // 影狼
	public static final String ANI_ENIMY_SUMMONER = "enemy08.aej"; // 小女鬼
	public static final String ANI_ENIMY_SKELETON = "enemy09.aej"; // 僵尸
	public static final String ANI_ENIMY_EYE = "enemy10.aej"; // 眼魔
	public static final String ANI_ENIMY_GRIFFIN = "enemy12.aej";

	public static final String ANI_HITFONT = "enemy_font.aej"; // 攻击数字

	public static final String ANI_BOSS_THREE_HEAD = "boss1.aej"; // 三头龙
	public static final String ANI_BOSS_FIRELORD = "boss3.aej"; // 火神
	public static final String ANI_BOSS_CYCLOPS = "boss4.aej";
	public static final String ANI_BOSS_DRACULA = "boss5.aej";
	public static final String ANI_BOSS_SWORD = "boss6.aej";
	public static final String ANI_BOSS_GENERAL = "boss2.aej";
	public static final String ANI_BOSS_KING = "boss7.aej";

	public static final String ANI_EFFECT_HIT_FLASH = "TS.aej"; // 砍中效果
	public static final String ANI_EFFECT_BLOOD2 = "blood.aej"; // 血液喷溅

	public static final String ANI_BULLET = "bullet.aej"; // 剑气
	public static final String ANI_BULLET_SPIDER = "enemy05_fire.aej"; // 蜘蛛子弹
	public static final String ANI_BULLET_TAIL = "dandan.aej"; // 蜘蛛尾巴子弹

	public static final String ANI_FIRE1 = "fire01.aej"; // 柱子
	public static final String ANI_FIRE2 = "fire02.aej"; // 跟踪子弹
	public static final String ANI_FIRE3 = "fire03.aej"; // 下坠子弹
	public static final String ANI_BOOM0 = "boom00.aej"; // 下坠子弹爆炸
	public static final String ANI_BOOM1 = "boom01.aej"; // 十字子弹爆炸
	public static final String ANI_BOOM2 = "boom02.aej"; // 横扫子弹冲击波爆炸

	public static final String ANI_BOSS_BULLET_FIRELORD = "bosszd.aej"; // boss子弹
	public static final String ANI_BOSS_BULLET_BAT = "boss5_1.aej"; // boss蝙蝠召唤时的子弹
	public static final String ANI_BOSS_FIRE = "boss_fire.aej"; // boss火
	public static final String ANI_BOSS_KING_BULLET = "boss7_fire.aej"; // king召唤子弹效果

	// 必杀
	public static final String ANI_SUPER_ATTACK_FIRE_STONE_STORM = "mofa.aej"; // 天火陨石
	public static final String ANI_SUPER_ATTACK_ICE_STORM = "xue.aej"; // 雪崩时的雪
	public static final String ANI_SPIRIT = "hun.aej";
	public static final String ANI_LIGHT_DRAGON = "lei.aej"; // 雷龙

	// 元素效果
	public static final String ANI_ICE_EFFECT = "bing.aej";
	public static final String ANI_FIRE_EFFECT = "enemy_fire.aej";
	public static final String ANI_LIGHT_EFFECT = "enemy_lei.aej";

	public static final String ANI_BOSS_ALARM = "kuang.aej"; // boss
																// 血量快没时候的警报效果
	public static final String ANI_WARNING = "TanHao.aej"; // 警告叹号

	public static final String ANI_ENEMY_STONE = "Stone.aej"; // 石头

	public static final String ANI_LEVEL_UP_LINE = "Levelup_line.aej"; // 升级扫描效果

	public static final String ANI_LEVEL_UP = "LevelUp.aej"; // 升级字样

	public static final String ANI_CONTINUOUS_HITS = "Hits.aej";

	public static final String ANI_BONUS = "BONUS.aej";

	public static final String ANI_POWER_UP = "PowerUp.aej";

	public static final String ANI_SKILLS = "skills.aej";

	public static final String ANI_SHIELD = "dun.aej";
	public static final String ANI_SHIELD_ENEMY = "dun_enemy.aej";

	public static final String ANI_DIALOG = "kuang2.aej";

	/**
	 * 每个关卡的特殊资源
	 */

	public final static String resourceSpecial_EachLevel[][] = {
			
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD },
			{ ANI_ENIMY_SWORD, ANI_ENIMY_MAGICIAN,ANI_ENIMY_CROW,ANI_ENIMY_CROW_REVERSE,ANI_BOSS_SWORD }
			
	};
	
	/**
	 * Eight rows of two bytes, aligned with the rows of resourceSpecial_EachLevel. In each pair
	 * the second number is the first plus one, rows 1 and 2 are both {4,5}, rows 5 and 6 are both
	 * {8,9}, and rows 3 and 7 are both {10,11}.
	 */
	public final static byte bgMap_EachLevel[][] = { 
			{0 ,1 },
			{4 ,5 },
			{4 ,5 },
			{10,11},
			{6 ,7 },
			{8 ,9 },
			{8 ,9 },
			{10,11}
	};
	
	// level for each property

	public final static byte LEVEL_MAX_LEVEL[] = { 10, 13, 17, 19, 22, -1,-1,-1 };
	
}// end class CONSTANT
