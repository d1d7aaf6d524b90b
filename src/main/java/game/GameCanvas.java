package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.playw.template.Mid;

public final class GameCanvas extends Canvas {

    static final int SCREEN_WIDTH = 360, SCREEN_HEIGHT = 320;
    static final byte SCREEN_SPLASH = 0;
    static final byte SCREEN_MENU = 1;
    static final byte SCREEN_GAME = 2;
    static final byte SCREEN_CREDITS = 3;
    static final int MENU_PHASE_INTRO = 0;
    static final int MENU_PHASE_LOAD = 1;
    static final int MENU_PHASE_INTERACTIVE = 2;

    public static int screenOffsetY;
    public static Image downImage;
    // Touch regions, 11 ints each: x, y, width, height, action, enabled flag and five action arguments
    public static int[] touchRegions = new int[165];
    public static int[] pendingCommand = new int[11];
    static {
        pendingCommand[4] = -1;
        for (int i = 0; i < touchRegions.length; i++) {
            touchRegions[i] = -1;
        }
    }
    public static int menuBarHeight = 20;
    public static int softKeyWidth = 90;
    public static boolean sfxEnabled = false;
    public TextViewer subScreen = null;
    public static byte gameState = 0;
    public static byte menuState = 0;
    public static byte subState = 0;
    public static byte savedSubState;
    public static Image zedImage;
    public static int zedImageHeight;
    public static long stateStartTime;
    public static int menuPhase = 0;
    public static int maxCharCode = 126;
    public static String[] strings;
    public static MultiTapKeypad keyInput = new MultiTapKeypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static EventQueue pointerInput = new EventQueue();
    public static FontRenderer font;
    public static Image menuBackground;
    public static Image splashImage;
    public static Image unusedImage;
    public static Image bgImage;
    public static int progress = 0;
    public static int progressMax = 0;
    public static boolean loading = false;
    public static int softKeyFlags = 0;
    public static final short[][] menuItemIds = new short[][]{
        {1, 2, 15, 5, 16, 17},
        {19, 18},
        {4, 3},
        Mid.languageMenuIds,
        {21, 22},
        {142, 24},
        {7, 8, 9},
        new short[0], new short[0], new short[0],
        {149, 151, 150, 153},
        {12, 13, 14},
        new short[0], new short[0], new short[0]};
    public static short[] levelStringIds = new short[]{37, 38, 51, 52, 103, 104, 105};
    public static short[] defaultMenuIds = new short[]{55, 56, 57, 58, 59, 61};
    public static short[] mainMenuIds = new short[]{1, 2, 5, 16, 17};
    public static short[] currentMenuIds;
    // Menu history, 10 bytes per entry: menu id, softkey flags, cursor (4 bytes), scroll offset (4 bytes)
    public byte[] historyBuffer = new byte[100];
    public int historyIndex = -1;
    public int[] menuLayout = new int[4];
    public int difficulty = 1;
    public int unlockedLevel = 1;
    public int currentLevel = -1;
    public int bestScore = -1;
    public static LevelScene session;
    public static SpriteSheet spriteSheet;
    private Image menuBarImage;
    private SpriteSheet iconSprites;
    private Image logoImage1;
    private Image logoImage2;
    private Image[] levelImages;
    public static GameCanvas instance;
    public static int bgMusicId;
    public static int cgMusicId;
    public static int soundId1;
    public static int soundId2;
    public static int soundId3;
    public static int soundId4;
    public static int soundId5;
    public static long lastPaintTime = -1L;
    public boolean menuAssetsLoaded = false;
    private ScrollMenu scrollMenu;
    public static boolean musicPaused = false;
    public boolean menuLoaded = false;
    public int[] scores;
    public static boolean hidden = false;
    public boolean needsRepaint = false;
    public static long pausedTime = 0L;
    public static Image backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
    public static Graphics backGraphics = backBuffer.getGraphics();
    public boolean menuDrawn = false;
    public static long gameTime = 0L;
    private static int idleFrames;
    public static int levelIndex = 0;
    public static int lastTouchX = 0;
    public static int lastTouchY = 0;
    public static int pressX = -11111;
    public static int pressY = -11111;
    public static int tapCount = 0;
    public static boolean exitRequested = false;
    public boolean freshStart = false;
    public int cheatIndex = 0;
    public boolean cheatEnabled = false;
    public char[] cheatCode = {'0', '8', '5', '2'};
    public static boolean running = false;
    public static boolean frameDrawn = false;
    public static long totalFrameMs = 0L;
    public static int accumulatedMs;
    public static long fps;
    public static boolean timeoutFlag = false;
    public int timeoutCounter = 0;
    public static boolean timeoutArmed = false;
    public static boolean spareFlag = false;
    public static long lastTickTime;
    public static int pendingLevel;
    public static boolean connecting = false;
    public static boolean landscapeMode;

    private static void drawSideButtons(Graphics g) {
        int width = LevelScene.touchIconSheet.frameWidth(0);
        int[] indices = new int[]{3, 2, 1, 0, 4};
        int count = indices.length;
        int x = SCREEN_WIDTH - (width >> 1);
        int availableHeight = SCREEN_HEIGHT;
        int itemHeight = width;
        int spacing = (availableHeight - (count - 1) * itemHeight) / (count - 1 + 1);

        LevelScene.touchIconSheet.draw(g, indices[0], 0L, width >> 1,
                SCREEN_HEIGHT - (width >> 1) - 4 - width, 0, true);
        for (int i = 0; i < count - 1; i++) {
            int y = spacing + i * (itemHeight + spacing);
            LevelScene.touchIconSheet.draw(g, indices[i + 1], 0L, x, y, 0, true);
        }
    }

    private static void updateHud() {
        clearTouchRegions();
        switch (gameState) {
            case SCREEN_MENU:
                if (menuState == 11) {
                    addTouchRegion(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 2, 1, -1, -1, -1, -1, -1);
                    return;
                }
                break;
            case SCREEN_GAME:
                if (1 != LevelScene.sceneState) {
                    addMenuWidgets();
                }
                break;
            default:
                break;
        }
    }

    private static void addHudButtons(int y1, int y2) {
        clearTouchRegions();
        addTouchRegion(0, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 0, 1, -1, -1, -1, -1, -1);
        addTouchRegion(SCREEN_WIDTH - softKeyWidth, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
        addTouchRegion(165, y1 - 15, 30, 30, 9, 1, -1, -1, -1, -1, -1);
        addTouchRegion(165, y2 - 15, 30, 30, 10, 1, -1, -1, -1, -1, -1);
    }

    private static void addMenuWidgets() {
        clearTouchRegions();
        addTouchRegion(0, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 0, 1, -1, -1, -1, -1, -1);
        addTouchRegion(320, SCREEN_HEIGHT - menuBarHeight, 40, menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
        int width = LevelScene.touchIconSheet.frameWidth(0);
        int half = width >> 1;
        int[] indices = new int[]{0, 4, 8, 12, 13};
        int count = indices.length;
        int x = SCREEN_WIDTH - (width >> 1);
        int spacing = (SCREEN_HEIGHT - (count - 1) * width) / (count - 1 + 1);
        int[] touchAreas = {5, 4, 3, 6, 2};
        addTouchRegion(0, SCREEN_HEIGHT - width * 2, width, width, touchAreas[0], 1, -1, -1, -1, -1, -1);
        for (int i = 0; i < count - 1; i++) {
            addTouchRegion(x - half, spacing + i * (width + spacing) - half, width, width, touchAreas[i + 1], 1, -1, -1, -1, -1, -1);
        }
        if (session.hero != null) {
            int heroScreenX = session.hero.getScreenX(session.gameTime);
            int heroScreenY = session.hero.getScreenY(session.gameTime);
            int leftWidth = heroScreenX > 80 ? 40 : heroScreenX / 2;
            int rightWidth = SCREEN_WIDTH - heroScreenX > 80 ? 40 : (SCREEN_WIDTH - heroScreenX) / 2;
            int leftMargin = heroScreenX - leftWidth < 0 ? 0 : heroScreenX - leftWidth;
            int rightMargin = heroScreenX + rightWidth > SCREEN_WIDTH ? SCREEN_WIDTH : heroScreenX + rightWidth;
            int bottomMargin = heroScreenY + 30 > SCREEN_HEIGHT ? SCREEN_HEIGHT : heroScreenY - 30;
            addTouchRegion(leftMargin, bottomMargin, rightMargin - leftMargin, SCREEN_HEIGHT - bottomMargin, 10, 1, -1, -1, -1, -1, -1);
            addTouchRegion(leftMargin, 0, rightMargin - leftMargin, heroScreenY - 30, 9, 1, -1, -1, -1, -1, -1);
            addTouchRegion(0, 0, heroScreenX, SCREEN_HEIGHT, 7, 1, -1, -1, -1, -1, -1);
            addTouchRegion(heroScreenX, 0, SCREEN_WIDTH - heroScreenX, SCREEN_HEIGHT, 8, 1, -1, -1, -1, -1, -1);
            return;
        }
        addTouchRegion(120, 160, 120, 160, 10, 1, -1, -1, -1, -1, -1);
        addTouchRegion(0, 106, 180, 106, 7, 1, -1, -1, -1, -1, -1);
        addTouchRegion(180, 106, 180, 106, 8, 1, -1, -1, -1, -1, -1);
        addTouchRegion(0, 0, 120, SCREEN_HEIGHT, 7, 1, -1, -1, -1, -1, -1);
        addTouchRegion(240, 0, 120, SCREEN_HEIGHT, 8, 1, -1, -1, -1, -1, -1);
        addTouchRegion(120, 0, 120, 160, 9, 1, -1, -1, -1, -1, -1);
    }

    public static void addCenteredPanel(int x, int upY, int downY, int barY) {
        clearTouchRegions();
        addTouchRegion(0, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 0, 1, -1, -1, -1, -1, -1);
        addTouchRegion(SCREEN_WIDTH - softKeyWidth, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
        addTouchRegion(x + 165, upY - 15, 30, 30, 9, 1, -1, -1, -1, -1, -1);
        addTouchRegion(x + 165, downY - 15, 30, 30, 10, 1, -1, -1, -1, -1, -1);
        addTouchRegion(0, barY, SCREEN_WIDTH, 15, 2, 1, -1, -1, -1, -1, -1);
    }

    private static void loadMusicIds() {
        bgMusicId = SoundPlayer.getInstance().load("bg.mid");
        cgMusicId = SoundPlayer.getInstance().load("cg.mid");
        soundId1 = -1;
        soundId2 = -1;
        soundId3 = -1;
        soundId4 = -1;
        soundId5 = -1;
    }

    public GameCanvas() {
        instance = this;
        setFullScreen(true);
        try {
            Resources.getInstance();
            downImage = Resources.loadImage("down.png");
        } catch (RuntimeException e) {
        }
        screenOffsetY = (getHeight() - SCREEN_HEIGHT) / 2;
        if (screenOffsetY < 0) {
            screenOffsetY = 0;
        }
        menuPhase = MENU_PHASE_INTRO;
        subState = 0;
        gameState = SCREEN_SPLASH;
        menuState = 11;
        currentLevel = -1;
        bestScore = -1;
        Hero.resetStats();
    }

    private void setFullScreen(boolean enable) {
        super.setFullScreenMode(enable);
    }

    public final void repaintFrame() {
        if (loading) {
            repaint();
            serviceRepaints();
            progress++;
            lastPaintTime = System.currentTimeMillis();
        }
    }

    private void loadZedScreen() {
        loading = true;
        progressMax = 2;
        progress = 0;
        repaintFrame();
        Resources.getInstance();
        zedImage = Resources.loadImage("zed.png");
        zedImageHeight = zedImage.getHeight();
        repaintFrame();
        loading = false;
    }

    private static void unloadZedImage() {
        zedImage = null;
        System.gc();
    }

    private void loadFontsAndMenu() {
        loading = true;
        progressMax = 2;
        progress = 0;
        String[] fontFiles = new String[1];
        fontFiles[0] = "fontm.ajo";
        Resources.getInstance();
        font = new FontRenderer(Resources.getInstance().readBytes("fontm.ajo"), 0);
        Resources.getInstance();
        progress = progressMax;
        spriteSheet = new SpriteSheet(Resources.getInstance().readBytes("ingamemenu.ajo"), 0, true);
        loadMusicIds();
        loading = false;
    }

    private void loadMenuAssets() {
        if (menuAssetsLoaded) {
            return;
        }
        loading = true;
        progressMax = 4 + 1;
        progress = 0;
        repaintFrame();
        String[] bgMusicFiles = new String[]{"m_bg.png", "menu.mid"};
        Resources.getInstance();
        repaintFrame();
        Resources.getInstance();
        menuBackground = Resources.loadImage("m_bg.png");
        Resources.getInstance();
        repaintFrame();
        Resources.getInstance();
        splashImage = Resources.loadImage("splash.png");
        repaintFrame();
        addTouchRegion(0, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 0, 1, -1, -1, -1, -1, -1);
        addTouchRegion(SCREEN_WIDTH - softKeyWidth, SCREEN_HEIGHT - menuBarHeight, softKeyWidth, menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
        scrollMenu = new ScrollMenu();
        progress = progressMax;
        Resources.getInstance();
        menuBarImage = Resources.loadImage("menubar.png");
        Resources.getInstance();
        logoImage1 = Resources.loadImage("mm_logo_1.png");
        Resources.getInstance();
        logoImage2 = Resources.loadImage("mm_logo_2.png");
        repaintFrame();
        levelImages = new Image[levelStringIds.length];
        for (int i = 0; i < levelStringIds.length; i++) {
            Resources.getInstance();
            levelImages[i] = Resources.loadImage(new StringBuffer().append("level").append(Integer.toString(i + 1)).append(".png").toString());
        }
        progress = progressMax - 1;
        repaintFrame();
        menuAssetsLoaded = true;
        loading = false;
        if (!musicPaused) {
            playMusic(bgMusicId, true);
        }
    }

    private void unloadMenuAssets() {
        levelImages = null;
        menuBarImage = null;
        logoImage1 = null;
        logoImage2 = null;
        menuBackground = null;
        splashImage = null;
        System.gc();
        menuAssetsLoaded = false;
    }

    private void loadGameAssets() {
        if (menuLoaded) {
            return;
        }
        loading = true;
        progressMax = 1 + 1;
        progress = 0;
        repaintFrame();
        progress = progressMax;
        repaintFrame();
        menuLoaded = true;
        loading = false;
    }

    private void releaseSession() {
        session.release();
        savePlayerRecord();
        session = null;
        System.gc();
        Thread.yield();
        menuLoaded = false;
    }

    public static void setLanguage(int language) {
        Mid.languageIndex = language;
        Mid.updateLanguage();
        strings = loadStringTable(new StringBuffer().append("lang").append(Mid.languageCodes[Mid.languageIndex]).append(".dat").toString());
    }

    private static String[] loadStringTable(String resourceName) {
        String[] strings;
        try {
            byte[] stringData = Resources.getInstance().readBytes(resourceName);
            Vector lines = new Vector();
            ByteArrayInputStream input = new ByteArrayInputStream(stringData);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int currentByte;
            while ((currentByte = input.read()) != -1) {
                buffer.write(currentByte);
                if (currentByte == 10) {
                    lines.addElement(new String(buffer.toByteArray(), "UTF-8"));
                    buffer.reset();
                }
            }
            strings = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                strings[i] = (String) lines.elementAt(i);
                if (strings[i].endsWith("\r\n")) {
                    strings[i] = strings[i].substring(0, strings[i].length() - 2);
                }
                strings[i] = replaceAll(strings[i], "^", "\n");
            }
        } catch (Exception e) {
            return null;
        }
        strings[42] = strings[195];
        strings[99] = strings[196];
        strings[100] = strings[193];
        strings[101] = strings[182];
        strings[102] = strings[183];
        strings[106] = strings[184];
        strings[110] = strings[185];
        strings[111] = strings[186];
        strings[113] = strings[187];
        strings[114] = strings[188];
        strings[165] = strings[191];
        strings[166] = strings[192];
        strings[167] = strings[193];
        strings[168] = strings[194];
        strings[145] = strings[190];
        return strings;
    }

    private void loadSaveGame() {
        DataInputStream data = Mid.openRecord("sg");
        try {
            setSoundEnabled(data.readBoolean());
            unlockedLevel = data.readByte();
            difficulty = data.readByte();
            currentLevel = data.readByte();
            bestScore = data.readInt();
        } catch (Exception e) {
            setSoundEnabled(false);
            currentLevel = -1;
            bestScore = 0;
            saveGame();
        }
    }

    private static void loadPlayerRecord() {
        DataInputStream data = Mid.openRecord("splayer");
        try {
            Hero.coins = data.readInt();
            Hero.experience = data.readInt();
            Hero.health = data.readInt();
            Hero.ammo = data.readInt();
            Hero.bonus = data.readInt();
            Hero.skin = data.readByte();
            Hero.level = data.readByte();
            Hero.power = Hero.level + 3;
            Hero.heroType = data.readByte();
            Hero.unlocked = data.readByte() == 1;
            Hero.lives = data.readByte();
        } catch (Exception e) {
            System.out.println("Note: Didn't find player info record. Default player attributes is used.");
        }
        session.hero.applyStats();
        Hero.selectedSprite = GameConfig.levelSprites[Hero.heroType][0];
    }

    private void saveGame() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeBoolean(sfxEnabled);
            data.writeByte(unlockedLevel);
            data.writeByte(difficulty);
            data.writeByte(currentLevel);
            data.writeInt(bestScore);
            Mid.saveRecord("sg", buffer);
            data.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void resetPlayerRecord() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(0);
            data.writeByte(0);
            data.writeByte(0);
            data.writeByte(0);
            data.writeByte(0);
            data.writeByte(Hero.lives);
            Mid.saveRecord("splayer", buffer);
            data.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void savePlayerRecord() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeInt(Hero.coins);
            data.writeInt(Hero.experience);
            data.writeInt(Hero.health);
            data.writeInt(Hero.ammo);
            data.writeInt(Hero.bonus);
            data.writeByte(Hero.skin);
            data.writeByte(Hero.level);
            data.writeByte(Hero.heroType);
            data.writeByte(Hero.unlocked ? 1 : 0);
            data.writeByte(Hero.lives);
            Mid.saveRecord("splayer", buffer);
            data.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void insertScore(int score) {
        scores = new int[5];
        try {
            DataInputStream input = Mid.openRecord("sr");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(output);
            if (input != null) {
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = input.readInt();
                    if (score > scores[i]) {
                        int temp = scores[i];
                        scores[i] = score;
                        score = temp;
                    }
                    data.writeInt(scores[i]);
                }
                Mid.saveRecord("sr", output);
            }
            data.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        hidden = false;
        needsRepaint = true;
        if (session != null) {
            session.gameTime = pausedTime;
        }
        if (Mid.soundOn && !loading && gameState == SCREEN_MENU) {
            playMusic(bgMusicId, true);
        }
    }

    public final void hideNotify() {
        try {
            if (session != null && session.hero != null) {
                session.hero.stopMoving();
            }
            if (session != null) {
                pausedTime = session.gameTime;
            }
            if (scrollMenu != null) {
                scrollMenu.anchor = -1;
            }
            if (subScreen != null) {
                subScreen.scrollDirection = -1;
            }
            hidden = true;
            if (Mid.soundOn) {
                SoundPlayer.getInstance().stop();
            }
            openPauseMenu();
            keyInput.clearBuffer();
        } catch (RuntimeException e) {
        }
    }

    public final void paint(Graphics graphics) {
        if (!landscapeMode && screenOffsetY > 0) {
            graphics.setColor(0xFF000000);
            graphics.fillRect(0, 0, getWidth(), screenOffsetY);
            graphics.fillRect(0, getHeight() - screenOffsetY, getWidth(), screenOffsetY);
            graphics.translate(0, screenOffsetY);
        }
        renderFrame(graphics);
        if (!landscapeMode && screenOffsetY > 0) {
            graphics.translate(0, -screenOffsetY);
        }
        if (screenOffsetY > 0 && !landscapeMode) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            if (downImage != null) {
                int y = screenOffsetY - (downImage.getHeight() - 9);
                graphics.drawImage(downImage, 0, y, 0);
                graphics.drawRegion(downImage, 0, 0, downImage.getWidth(), downImage.getHeight(), 1, 0,
                        getHeight() - screenOffsetY - 7, 20);
            }
        }
    }

    private void renderFrame(Graphics graphics) {
        long delta = System.currentTimeMillis() - lastPaintTime;
        if (delta > 3000L && lastPaintTime != -1L && !loading) {
            hideNotify();
            showNotify();
        }
        lastPaintTime = System.currentTimeMillis();
        if (gameState == SCREEN_SPLASH) {
            backGraphics.setColor(0xFF000000);
            backGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
            backGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        }
        if (landscapeMode) {
            drawLoadingScreen(graphics);
            return;
        }
        if (!running) {
            graphics.setColor(0xFF000000);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.drawImage(backBuffer, 0, 0, 0);
            return;
        }
        if (loading) {
            drawProgressBar(backGraphics);
            graphics.drawImage(backBuffer, 0, 0, 0);
            return;
        }
        if (subScreen != null && (!hidden && !needsRepaint || subScreen.layout != 4)) {
            subScreen.paint(backGraphics);
            graphics.drawImage(backBuffer, 0, 0, 0);
            graphics.drawImage(backBuffer, 0, 0, 0);
            return;
        }
        needsRepaint = false;
        switch (gameState) {
            case SCREEN_SPLASH:
                drawLogoScreen(backGraphics);
                break;
            case SCREEN_MENU:
                if (menuState == 11) {
                    drawSplash(backGraphics);
                    break;
                }
                drawMenuScreen(backGraphics);
                break;
            case SCREEN_GAME:
                drawGameScreen(backGraphics);
                break;
            default:
                break;
        }
        graphics.drawImage(backBuffer, 0, 0, 0);
    }

    private static void drawSplash(Graphics g) {
        g.drawImage(splashImage, 0, 0, 0);
        if (gameTime % 1000L > 500L) {
            font.drawWrappedText(g, strings[101], 0, 310, 350, 320, 33);
        }
    }

    private void drawLogoScreen(Graphics g) {
        menuDrawn = false;
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (menuPhase) {
            case MENU_PHASE_INTRO:
                g.setColor(0x111111);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            case MENU_PHASE_LOAD:
                g.drawImage(zedImage, 180, 160, 3);
                break;
            case MENU_PHASE_INTERACTIVE:
                g.setColor(0x111111);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            default:
                break;
        }
        menuDrawn = true;
    }

    private void drawMenuScreen(Graphics g) {
        tileBackground(g);
        if (0 == menuState || -100 == menuState) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(logoImage2, (SCREEN_WIDTH - logoImage2.getWidth()) / 2, 70, 0);
            g.drawImage(logoImage1, (SCREEN_WIDTH - logoImage1.getWidth()) / 2, 20, 0);
        }

        if (-100 == menuState) {
            LevelScene.drawBand(g, 200, 572);
            spriteSheet.draw(g, 5, 0L, 0, 184, 0, true);
            LevelScene.drawTiledSprite(g, spriteSheet, spriteSheet.frameWidth(spriteSheet.frameAt(5, 0L, true)), 188, SCREEN_WIDTH - spriteSheet.frameWidth(spriteSheet.frameAt(5, 0L, true)) - spriteSheet.frameWidth(spriteSheet.frameAt(6, 0L, true)), 0L);
            spriteSheet.draw(g, 6, 0L, SCREEN_WIDTH - spriteSheet.frameWidth(spriteSheet.frameAt(6, 0L, true)), 184, 0, true);
            int imageX = (SCREEN_WIDTH - levelImages[scrollMenu.cursor].getWidth()) / 2;
            int imageWidth = levelImages[scrollMenu.cursor].getWidth();
            int imageHeight = levelImages[scrollMenu.cursor].getHeight();
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(levelImages[scrollMenu.cursor], imageX, 220, 0);
            if (scrollMenu.cursor >= unlockedLevel) {
                // draw lock
                spriteSheet.draw(g, 31, 0L, imageX + imageWidth / 2 - spriteSheet.frameWidth(44) / 2, 220 + imageHeight / 2 - spriteSheet.frameHeight(44) / 2, 0, true);
            }
            spriteSheet.draw(g, 26, 0L, imageX, 220, 0, true);
            spriteSheet.draw(g, 27, 0L, imageX + imageWidth, 220, 0, true);
            spriteSheet.draw(g, 28, 0L, imageX + imageWidth, 220 + imageHeight, 0, true);
            spriteSheet.draw(g, 29, 0L, imageX, 220 + imageHeight, 0, true);
            spriteSheet.draw(g, 5, 0L, 0, 554, 0, true);
            LevelScene.drawTiledSprite(g, spriteSheet, spriteSheet.frameWidth(spriteSheet.frameAt(5, 0L, true)), 558, SCREEN_WIDTH - spriteSheet.frameWidth(spriteSheet.frameAt(5, 0L, true)) - spriteSheet.frameWidth(spriteSheet.frameAt(6, 0L, true)), 0L);
            spriteSheet.draw(g, 6, 0L, SCREEN_WIDTH - spriteSheet.frameWidth(spriteSheet.frameAt(6, 0L, true)), 554, 0, true);
        }

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (menuState == 3) {
            font.drawWrappedText(g, Mid.languageTitles[Mid.languageIndex], 0, 0, SCREEN_WIDTH, 20, 3);
        } else if (-100 != menuState && 0 != menuState && -101 != menuState) {
            font.drawWrappedText(g, strings[menuState], 0, 0, SCREEN_WIDTH, 20, 3);
        }
        drawMenuList(g, scrollMenu);
        if (-100 == menuState && scrollMenu.cursor >= unlockedLevel) {
            drawSoftKeys(g, 4);
        } else {
            drawSoftKeys(g, softKeyFlags);
        }
    }

    public static void tileBackground(Graphics g) {
        if (menuBackground != null) {
            for (int y = 0; y < SCREEN_HEIGHT; y += menuBackground.getHeight()) {
                for (int x = 0; x < SCREEN_WIDTH; x += menuBackground.getWidth()) {
                    g.drawImage(menuBackground, x, y, 0);
                }
            }
        }
    }

    public static void drawSoftKeys(Graphics g, int flags) {
        if (subState == 1 && menuState != -101
                || instance.subScreen != null && instance.subScreen.screenId == 7) {
            g.setColor(0);
            g.fillRect(0, 300, SCREEN_WIDTH, 20);
            if (instance.subScreen != null && instance.subScreen.screenId == 7) {
                if (instance.subScreen.ticks < 50) {
                    return;
                }
            }
        }
        font.setGlyphAlpha(0);

        if ((flags & 0xa) == 10) {
            font.drawLine(g, strings[169], 2, 310, 6);
        } else if ((flags & 1) == 1) {
            font.drawLine(g, strings[117], 2, 310, 6);
        } else if ((flags & 0x20) == 32) {
            font.drawLine(g, strings[28], 2, 310, 6);
        } else if ((flags & 0x40) == 64) {
            font.drawLine(g, strings[21], 2, 310, 6);
        }
        if ((flags & 4) == 4) {
            font.drawLine(g, strings[32], 358, 310, 10);
            return;
        }
        if ((flags & 1) == 1 && (flags & 0x20) == 32) {
            font.drawLine(g, strings[28], 358, 310, 10);
            return;
        }
        if ((flags & 2) == 2) {
            font.drawLine(g, strings[31], 358, 310, 10);
            return;
        }
        if ((flags & 8) == 8) {
            font.drawLine(g, strings[33], 358, 310, 10);
            return;
        }
        if ((flags & 0x10) == 16) {
            font.drawLine(g, strings[30], 358, 310, 10);
            return;
        }
        if ((flags & 0x10) == 16) {
            font.drawLine(g, strings[30], 358, 310, 10);
            return;
        }
        if ((flags & 0x80) == 128) {
            font.drawLine(g, strings[17], 358, 310, 10);
            return;
        }
        if ((flags & 0x100) == 256) {
            font.drawLine(g, strings[202], 358, 310, 10);
        }
    }

    private static void drawProgressBar(Graphics g) {
        if (LevelScene.isPaused) {
            g.setColor(0x360006);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            spriteSheet.draw(g, 5, fps, 0, 168, 0, true);
            spriteSheet.draw(g, 6, fps, SCREEN_WIDTH - spriteSheet.frameWidth(5), 168, 0, true);
            spriteSheet.draw(g, 5, fps, 0, 150, 0, true);
            spriteSheet.draw(g, 6, fps, SCREEN_WIDTH - spriteSheet.frameWidth(5), 150, 0, true);
            int blockCount = (SCREEN_WIDTH - spriteSheet.frameWidth(5) * 2) / spriteSheet.frameWidth(9);
            for (int i = 0; i <= blockCount; i++) {
                spriteSheet.draw(g, 9, fps, spriteSheet.frameWidth(7) + spriteSheet.frameWidth(9) * i, 144 + spriteSheet.frameHeight(9), 0, true);
                spriteSheet.draw(g, 9, fps, spriteSheet.frameWidth(7) + spriteSheet.frameWidth(9) * i, 162 + spriteSheet.frameHeight(9), 0, true);
            }
            g.setColor(0x7C0008);
            g.fillRect(0, 160, progress * SCREEN_WIDTH / progressMax, 2);
            g.setColor(0xE50017);
            g.fillRect(0, 162, progress * SCREEN_WIDTH / progressMax, 2);
            g.setColor(0xB60012);
            g.fillRect(0, 164, progress * SCREEN_WIDTH / progressMax, 2);
            g.setColor(0x810009);
            g.fillRect(0, 166, progress * SCREEN_WIDTH / progressMax, 2);
            g.setColor(0x6B0006);
            g.fillRect(0, 168, progress * SCREEN_WIDTH / progressMax, 2);
            g.setColor(0x470002);
            g.fillRect(0, 170, progress * SCREEN_WIDTH / progressMax, 4);
            font.drawLine(g, strings[123], 180, 165, 3);
            font.drawLine(g, strings[levelStringIds[levelIndex]], 180, 120, 3);
            return;
        }
        g.setColor(0xFF000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setClip(4, 314, 352, 4);
        g.setColor(0xFFFF9900);
        g.fillRect(4, 314, 352, 4);
        g.setColor(0xFF000000);
        g.fillRect(5, 315, SCREEN_WIDTH, 2);
        g.setColor(0xFFFF9900);
        g.fillRect(5, 315, progress * SCREEN_WIDTH / progressMax, 2);
    }

    private void drawMenuList(Graphics graphics, ScrollMenu menu) {
        int y = menu.getTop();
        graphics.setColor(0xFFEEEEAA);
        int arrowTop = y - ScrollMenu.heightOf(0) / 2 - 4;

        for (int i = menu.firstVisible; i <= menu.lastVisible; i++) {
            graphics.setClip(ScrollMenu.listX, 20 + ScrollMenu.listTop + 3,
                    ScrollMenu.listWidth, 260 - ScrollMenu.listTop + 3);
            drawMenuRow(graphics, i, y, menu.focused ? i == menu.cursor : false);
            y += ScrollMenu.heightOf(i);
        }

        int arrowBottom = y + ScrollMenu.heightOf(0) / 3;

        if (menu.lastVisible - menu.firstVisible >= 0) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            for (int line = 0; line < 5; line++) {
                int width = 10 - 2 * line;
                int left = 360 - width >> 1;
                if (menu.cursor > 0) {
                    graphics.drawLine(left, arrowTop + 5 - line - 1, left + width - 1,
                            arrowTop + 5 - line - 1);
                }
                if (menu.cursor < ScrollMenu.rowHeights.length - 1) {
                    graphics.drawLine(left, arrowBottom - 5 + line, left + width - 1,
                            arrowBottom - 5 + line);
                }
            }
        }
        addHudButtons(arrowTop, arrowBottom);
    }

    private void drawMenuRow(Graphics g, int index, int y, boolean focused) {
        switch (scrollMenu.rowType) {
            case 0:
                drawMenuItem(g, index, y, focused);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                drawScoreRow(g, index, y);
                break;
            default:
                break;
        }
    }

    private void drawMenuItem(Graphics graphics, int itemIndex, int y, boolean drawBar) {
        if (drawBar) {
            if (menuState == 10) {
                strings[currentMenuIds[itemIndex]].toCharArray();
                try {
                    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    LevelScene.tileSheet.draw(graphics, 16, 0L, 180 - LevelScene.tileSheet.frameWidth(19) / 2, y - 6, 0, true);
                    LevelScene.tileSheet.draw(graphics, 2, System.currentTimeMillis(), 180 - LevelScene.tileSheet.frameWidth(LevelScene.tileSheet.frameAt(2, 0L, true)) - 45, y - 12, 0, true);
                    LevelScene.tileSheet.draw(graphics, 1, System.currentTimeMillis(), 225, y - 12, 0, true);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else if (-101 == menuState) {
                int width = font.measureText(strings[currentMenuIds[itemIndex]].toCharArray());
                LevelScene.tileSheet.draw(graphics, 16, 0L, 180 - LevelScene.tileSheet.frameWidth(19) / 2, y - 6, 0, true);
                LevelScene.tileSheet.draw(graphics, 2, System.currentTimeMillis(), 180 - LevelScene.tileSheet.frameWidth(LevelScene.tileSheet.frameAt(2, 0L, true)) - width / 2, y - 12, 0, true);
                LevelScene.tileSheet.draw(graphics, 1, System.currentTimeMillis(), 180 + width / 2, y - 12, 0, true);
            } else {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                if (null == menuBarImage) {
                    strings[currentMenuIds[itemIndex]].toCharArray();
                    LevelScene.tileSheet.draw(graphics, 16, 0L, 180 - LevelScene.tileSheet.frameWidth(19) / 2, y - 6, 0, true);
                    LevelScene.tileSheet.draw(graphics, 2, System.currentTimeMillis(), 180 - LevelScene.tileSheet.frameWidth(LevelScene.tileSheet.frameAt(2, 0L, true)) - 45, y - 12, 0, true);
                    LevelScene.tileSheet.draw(graphics, 1, System.currentTimeMillis(), 225, y - 12, 0, true);
                } else {
                    graphics.drawImage(menuBarImage, (SCREEN_WIDTH - menuBarImage.getWidth()) / 2, y - 6, 0);
                }
            }
        }

        font.setGlyphAlpha(1);
        if (menuState == 3) {
            font.drawLine(graphics, Mid.languageNames[currentMenuIds[itemIndex]], 180, y, 17);
            return;
        }
        drawMenuItemIcon(graphics, itemIndex, y, drawBar);
    }

    private void drawMenuItemIcon(Graphics graphics, int rowIndex, int y, boolean selected) {
        int iconId = -1;
        switch (currentMenuIds[rowIndex]) {
            case 1:
                iconId = selected ? 0 : 1;
                break;
            case 4:
                iconId = selected ? 4 : 5;
                break;
            case 5:
                iconId = selected ? 8 : 9;
                break;
            case 6:
                iconId = selected ? 6 : 7;
                break;
            case 16:
                iconId = selected ? 10 : 11;
                break;
            case 17:
                iconId = selected ? 12 : 13;
                break;
            case 28:
                iconId = selected ? 12 : 13;
                break;
            default:
                break;
        }
        if (-1 != iconId && iconSprites != null) {
            iconSprites.draw(graphics, iconId, 0L, (SCREEN_WIDTH
                    - iconSprites.frameWidth(iconSprites.frameAt(iconId, 0L, true))) / 2, y, 0, true);
            return;
        }
        String label = strings[currentMenuIds[rowIndex]];
        int x = (SCREEN_WIDTH - font.measureText(label.toCharArray())) / 2;
        label.toCharArray();
        font.drawLine(graphics, label, x, y, 20);
    }

    private void drawScoreRow(Graphics graphics, int itemIndex, int y) {
        font.drawLine(graphics, new StringBuffer()
                .append(itemIndex + 1)
                .append(".   ")
                .append(scores[itemIndex])
                .toString(), 36, y,
                20
        );
        graphics.setColor(0x11111111);
        graphics.drawLine(36, y + ScrollMenu.rowHeights[itemIndex] + 2,
                324, y + ScrollMenu.rowHeights[itemIndex] + 2);
    }

    private void drawGameScreen(Graphics graphics) {
        switch (subState) {
            case 0:
                if (session != null) {
                    session.render(graphics);
                }
                if (LevelScene.sceneState != 1 && LevelScene.sceneState != 5 && LevelScene.sceneState != 4
                        && LevelScene.sceneState != 7 && LevelScene.sceneState != 6) {
                    drawSideButtons(graphics);
                    return;
                }
                break;
            case 1:
                session.drawWorld(graphics);
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawDialog(graphics);
                font.drawLine(graphics, strings[menuState == 4 ? 150 : 10], 180,
                        (SCREEN_HEIGHT - menuLayout[3]) / 2 + 15, 1);
                drawMenuList(graphics, scrollMenu);
                drawSoftKeys(graphics, softKeyFlags);
                break;
            default:
                break;
        }
    }

    private static void setSoundEnabled(boolean enabled) {
        sfxEnabled = enabled;
    }

    private static void drawDialogBox(Graphics g, int width, int height) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x1E0000);
        g.fillRect((SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, width, height);
        spriteSheet.draw(g, 15, fps, (SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, 0, true);
        spriteSheet.draw(g, 23, fps, SCREEN_WIDTH - (SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, 0, true);
        spriteSheet.draw(g, 25, fps, (SCREEN_WIDTH - width) / 2, SCREEN_HEIGHT - (SCREEN_HEIGHT - height) / 2, 0, true);
        spriteSheet.draw(g, 24, fps, SCREEN_WIDTH - (SCREEN_WIDTH - width) / 2, SCREEN_HEIGHT - (SCREEN_HEIGHT - height) / 2, 0, true);
        g.setColor(0xA9A0A9);
        g.fillRect((SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, width, 1);
        g.setColor(0x4B4448);
        g.fillRect((SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2 + 1, width, 1);
        g.setColor(0x61595D);
        g.fillRect((SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2 + 2, width, 1);
        g.setColor(0xA9A0A9);
        g.fillRect((SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, 1, height);
        g.setColor(0x4B4448);
        g.fillRect((SCREEN_WIDTH - width) / 2 + 1, (SCREEN_HEIGHT - height) / 2, 1, height);
        g.setColor(0x61595D);
        g.fillRect((SCREEN_WIDTH - width) / 2 + 2, (SCREEN_HEIGHT - height) / 2, 1, height);
        g.setColor(0xA9A0A9);
        g.fillRect(SCREEN_WIDTH - (SCREEN_WIDTH - width) / 2, (SCREEN_HEIGHT - height) / 2, 1, height);
        g.setColor(0x4B4448);
        g.fillRect(SCREEN_WIDTH - (SCREEN_WIDTH - width) / 2 - 1, (SCREEN_HEIGHT - height) / 2 + 1, 1, height);
        g.setColor(0x61595D);
        g.fillRect(SCREEN_WIDTH - (SCREEN_WIDTH - width) / 2 - 2, (SCREEN_HEIGHT - height) / 2 + 2, 1, height);
        g.setColor(0xA9A0A9);
        g.fillRect((SCREEN_WIDTH - width) / 2, SCREEN_HEIGHT - (SCREEN_HEIGHT - height) / 2, width, 1);
        g.setColor(0x4B4448);
        g.fillRect((SCREEN_WIDTH - width) / 2, SCREEN_HEIGHT - (SCREEN_HEIGHT - height) / 2 - 1, width, 1);
        g.setColor(0x61595D);
        g.fillRect((SCREEN_WIDTH - width) / 2, SCREEN_HEIGHT - (SCREEN_HEIGHT - height) / 2 - 2, width, 1);
    }

    private void drawDialog(Graphics g) {
        drawDialogBox(g, menuLayout[2], menuLayout[3]);
    }

    public static void drawCheckerPattern(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0xFF9B9B9B);
        int top = y;
        for (int i = 0; i < height; i++) {
            int left = x;
            for (int j = 0; j < width; j++) {
                switch (i % 2) {
                    case 0:
                        if (j % 2 == 0) {
                            g.fillRect(left, top, 1, 1);
                        }
                        break;
                    default:
                        if (j % 2 == 1) {
                            g.fillRect(left, top, 1, 1);
                        }
                        break;
                }
                left++;
            }
            top++;
        }
        g.setColor(0xFF000000);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    private void updateFrame() {
        gameTime += 100L;
        processTouchQueue();
        landscapeMode = isWiderThan(getWidth(), getHeight());
        screenOffsetY = (getHeight() - SCREEN_HEIGHT) / 2;
        if (screenOffsetY < 0) {
            screenOffsetY = 0;
        }
        if (landscapeMode) {
            if (strings == null) {
                setLanguage(0);
                font = new FontRenderer(Resources.getInstance().readBytes("fontm.ajo"), 0);
            }
            if (!hidden) {
                hideNotify();
            }
            repaint();
            serviceRepaints();
            return;
        }
        if (hidden) {
            showNotify();
        }
        processKeyQueue();
        switch (gameState) {
            case SCREEN_SPLASH:
                updateMenuTransition();
                return;
            case SCREEN_MENU:
                updateHud();
                if (menuState == 11) {
                    checkIdleTimeout();
                    return;
                }
                updateMenu();
                if (exitRequested) {
                    scrollMenu.mode = 1;
                    exitRequested = false;
                    scrollMenu.anchor = -1;
                    return;
                }
                break;
            case SCREEN_GAME:
                switch (subState) {
                    case 0: {
                        updateHud();
                        int result = session.update(this);
                        if (result == 5) {
                            releaseSession();
                            musicPaused = true;
                            loadMenuAssets();
                            musicPaused = false;
                            if (currentLevel + 1 < levelStringIds.length) {
                                if (unlockedLevel < currentLevel + 2) {
                                    unlockedLevel++;
                                }
                                levelIndex = currentLevel + 1;
                                saveGame();
                                startLevel(currentLevel + 1);
                                if (1 == unlockedLevel) {
                                    unlockedLevel = 2;
                                }
                                return;
                            }
                            System.out.println("*_*");
                        } else {
                            if (result != 7) {
                                return;
                            }
                            releaseSession();
                            loadMenuAssets();
                        }
                        setGameState(SCREEN_MENU);
                        changeMenu((byte) -100, 5, 0);
                        return;
                    }
                    default:
                        return;
                }
            case SCREEN_CREDITS:
                return;
            default:
                break;
        }
    }

    private void checkIdleTimeout() {
        if (idleFrames++ > 100) {
            changeMenu((byte) 0, 1, 0);
        }
    }

    private static void advanceMenuPhase(int delta) {
        stateStartTime = gameTime;
        menuPhase += delta;
    }

    private void updateMenuTransition() {
        switch (menuPhase) {
            case MENU_PHASE_INTRO:
                loadZedScreen();
                advanceMenuPhase(1);
                return;
            case MENU_PHASE_LOAD:
                if (menuDrawn && gameTime - stateStartTime > 3000L) {
                    advanceMenuPhase(1);
                    return;
                }
                break;
            case MENU_PHASE_INTERACTIVE:
                unloadZedImage();
                loadFontsAndMenu();
                loadMenuAssets();
                if (Mid.languageIndex != -1) {
                    setLanguage(Mid.languageIndex);
                    changeMenu((byte) 4, 1, 0);
                } else {
                    Mid.languageIndex = 0;
                    setLanguage(Mid.languageIndex);
                    changeMenu((byte) 3, 1, 0);
                }
                gameState = SCREEN_MENU;
                break;
            default:
                break;
        }
    }

    private void updateMenu() {
        scrollMenu.update(gameTime);
    }

    private static void setGameState(byte state) {
        gameState = state;
    }

    private void setSubState(byte state, long time) {
        subState = state;
    }

    private void changeMenu(byte state, int flags, int type) {
        if (state == 10) {
            state = 10;
        }
        if (state == 11) {
            markLevelTime();
        }
        idleFrames = 0;
        keyInput.clearBuffer();
        if (state == 0) {
            historyIndex = -1;
        }
        if (state != 13 && state != 14 && state != 15 && state != menuState
                && (flags & 4) == 4 && menuState != 10) {
            pushHistory();
        }
        if (4 == state && menuState != 3) {
            pushHistory();
        }
        menuState = state;
        softKeyFlags = flags;
        int itemCount;
        int itemHeight;
        if (type == 3) {
            itemCount = 5;
            itemHeight = font.lineHeight;
        } else {
            loadMenuLayout();
            itemCount = currentMenuIds.length;
            itemHeight = font.lineHeight;
        }
        int[] heights = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            if (i == 5 && itemCount == 7 && type == 1) {
                heights[i] = itemHeight / 4;
            } else {
                heights[i] = itemHeight;
            }
        }
        scrollMenu.setup(type, menuLayout, heights, 8, true, 1);
    }

    private void restoreHistory(int type, boolean loadLevel) {
        if (!loadLevel) {
            int base = historyIndex * 10;
            if (historyBuffer[base] == 10) {
                historyBuffer[base] = 10;
            }
            menuState = historyBuffer[base];
            base++;
            softKeyFlags = historyBuffer[base];
            base++;
            scrollMenu.cursor = readIntBytes(historyBuffer, base);
            scrollMenu.scrollOffset = readIntBytes(historyBuffer, base + 4);
            historyIndex--;
            loadMenuLayout();
            scrollMenu.setup(type, menuLayout, currentMenuIds.length, font.lineHeight, 8, true, 1, scrollMenu.cursor, scrollMenu.scrollOffset);
            return;
        }
        changeMenu((byte) 0, 1, 0);
    }

    private void loadMenuLayout() {
        switch (menuState) {
            case -101:
                currentMenuIds = defaultMenuIds;
                break;
            case -100:
                currentMenuIds = levelStringIds;
                break;
            case 0:
                if (Mid.gmgEnabled && Mid.adMode == 1) {
                    currentMenuIds = menuItemIds[menuState];
                    break;
                }
                currentMenuIds = mainMenuIds;
                break;
            case 3:
                currentMenuIds = Mid.languageMenuIds;
                break;
            default:
                currentMenuIds = menuItemIds[menuState];
                break;
        }
        switch (menuState) {
            case -101:
                menuLayout[0] = 0;
                menuLayout[1] = 0;
                menuLayout[2] = SCREEN_WIDTH;
                menuLayout[3] = SCREEN_HEIGHT;
                break;
            case -100:
                menuLayout[0] = 0;
                menuLayout[1] = 176;
                menuLayout[2] = SCREEN_WIDTH;
                menuLayout[3] = 80;
                break;
            case 0:
                menuLayout[0] = 0;
                menuLayout[1] = 70;
                menuLayout[3] = 280;
                menuLayout[2] = SCREEN_WIDTH;
                break;
            case 10:
                menuLayout[0] = 105;
                menuLayout[1] = 90;
                menuLayout[2] = 150;
                menuLayout[3] = 140;
                break;
            default:
                menuLayout[0] = 0;
                menuLayout[1] = 20;
                menuLayout[2] = SCREEN_WIDTH;
                menuLayout[3] = 280;
                break;
        }
    }

    private void pushHistory() {
        if (historyIndex >= 9) {
            return;
        }
        historyIndex++;
        int base = historyIndex * 10;
        historyBuffer[base] = menuState;
        base++;
        historyBuffer[base] = (byte) softKeyFlags;
        base++;
        writeIntBytes(historyBuffer, base, scrollMenu.cursor);
        writeIntBytes(historyBuffer, base + 4, scrollMenu.scrollOffset);
    }

    // Writes an int into a byte array, big-endian
    private static void writeIntBytes(byte[] buffer, int off, int value) {
        buffer[off] = (byte) ((value & ~0xffffff) >> 24);
        buffer[off + 1] = (byte) ((value & 0xff0000) >> 16);
        buffer[off + 2] = (byte) ((value & 0xff00) >> 8);
        buffer[off + 3] = (byte) (value & 0xff);
    }

    // Reads a big-endian int from a byte array
    private static int readIntBytes(byte[] buffer, int off) {
        return ((buffer[off] & 0xFF) << 24) |
                ((buffer[off + 1] & 0xFF) << 16) |
                ((buffer[off + 2] & 0xFF) << 8) |
                (buffer[off + 3] & 0xFF);
    }

    public static void playMusic(int musicId, boolean loop) {
        if (Mid.soundOn && musicId != -1) {
            SoundPlayer.getInstance().stop();
            SoundPlayer.getInstance().play(musicId);
        }
    }

    private void startNewGame() {
        levelIndex = 0;
        startLevel(0);
    }

    private void startLevel(int level) {
        SoundPlayer.getInstance().stop();
        loading = true;
        LevelScene.isPaused = true;
        progress = 0;
        progressMax = 10;
        currentLevel = level;
        unloadMenuAssets();
        repaintFrame();
        session = new LevelScene(levelIndex, this);
        setGameState(SCREEN_GAME);
        setSubState((byte) 0, gameTime);
        loadGameAssets();
        loadPlayerRecord();
        progress = progressMax;
        repaintFrame();
        repaintFrame();
        LevelScene.isPaused = false;
        loading = false;
    }

    private static void markTime(int slot) {
        System.currentTimeMillis();
    }

    private void markLevelTime() {
        markTime(6);
    }

    public final void keyPressed(int keyCode) {
        keyInput.pressKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyInput.releaseKey(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pointerInput.pushPress(x, y);
    }

    public final void pointerReleased(int x, int y) {
        pointerInput.pushRelease(pressX, pressY);
    }

    public final void pointerDragged(int x, int y) {
        pointerInput.pushMove(x, y);
    }

    public final void selectHitRegion(int x, int y, boolean byId, byte direction) {
        int regionIndex;
        if ((regionIndex = findHitRegion(x, y, byId, direction)) != -1
                && touchRegions[regionIndex + 5] == 1) {
            for (int i = 0; i < pendingCommand.length; i++) {
                pendingCommand[i] = touchRegions[regionIndex + i];
            }
        }
    }

    private static int findHitRegion(int x, int y, boolean byId, byte direction) {
        int index = -1;
        for (int i = 0; i < touchRegions.length && index == -1; i += 11) {
            if (byId && direction == 0) {
                index = touchRegions[i + 4] == 35 ? i : -1;
            } else if (byId && direction == 1) {
                index = touchRegions[i + 4] == 36 ? i : -1;
            } else {
                index = x >= touchRegions[i] && x < touchRegions[i] + touchRegions[i + 2]
                        && y >= touchRegions[i + 1]
                        && y < touchRegions[i + 1] + touchRegions[i + 3]
                        && touchRegions[i + 4] != -1
                        && touchRegions[i + 4] != 35
                        && touchRegions[i + 4] != 36 ? i : -1;
            }
        }
        // The four direction regions around the hero are resolved by where the touch lies relative to the hero
        if (session != null && session.hero != null
                && (index == 77 || index == 88 || index == 99 || index == 110)
                && LevelScene.sceneState != 1 && LevelScene.sceneState != 5
                && LevelScene.sceneState != 4 && LevelScene.sceneState != 7 && LevelScene.sceneState != 6) {
            int heroScreenX = session.hero.x - LevelScene.cameraX;
            int heroScreenY = session.hero.y - LevelScene.cameraY - 30;
            if (screenOffsetY > 0) {
                heroScreenY += screenOffsetY;
            }
            int deltaX = x - heroScreenX;
            int deltaY = y - heroScreenY;
            index = deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY) ? 99
                    : deltaY < 0 && Math.abs(deltaX) < Math.abs(deltaY) ? 88
                    : deltaX >= 0 && Math.abs(deltaX) > Math.abs(deltaY) ? 110 : 77;
        }
        return index;
    }

    public static boolean addTouchRegion(int x, int y, int width, int height,
            int action, int enabled, int menuId, int menuFlags, int menuType,
            int choice, int scrollTarget) {
        if (screenOffsetY > 0) {
            y += screenOffsetY;
        }
        boolean found = false;
        for (int n = 0; n < touchRegions.length && !found; n += 11) {
            if (touchRegions[n + 4] == -1) {
                found = true;
                touchRegions[n + 0] = x;
                touchRegions[n + 1] = y;
                touchRegions[n + 2] = width;
                touchRegions[n + 3] = height;
                touchRegions[n + 4] = action;
                touchRegions[n + 5] = enabled;
                touchRegions[n + 6] = menuId;
                touchRegions[n + 7] = menuFlags;
                touchRegions[n + 8] = menuType;
                touchRegions[n + 9] = choice;
                touchRegions[n + 10] = scrollTarget;
            }
        }
        return found;
    }

    public static void clearTouchRegions() {
        for (int i = 0; i < touchRegions.length; i++) {
            touchRegions[i] = -1;
        }
    }

    public final void dispatchKey(int action, byte direction, int menuId, int menuFlags, int menuType, int choice, int scrollTarget) {
        if (direction == 1) {
            keyInput.enqueue(direction, '\u0003');
            keyInput.enqueue(direction, '\u0004');
            keyInput.enqueue(direction, '\u0005');
            keyInput.enqueue(direction, '\u0006');
        }
        switch (action) {
            case 0:
                keyInput.enqueue(direction, '\0');
                return;
            case 1:
                keyInput.enqueue(direction, '\u0001');
                return;
            case 2:
                keyInput.enqueue(direction, '\u0002');
                return;
            case 3:
                keyInput.enqueue(direction, '7');
                return;
            case 4:
                keyInput.enqueue(direction, '1');
                return;
            case 5:
                keyInput.enqueue(direction, '*');
                return;
            case 6:
                keyInput.enqueue(direction, '9');
                return;
            case 7:
                keyInput.enqueue(direction, '\u0003');
                return;
            case 8:
                keyInput.enqueue(direction, '\u0004');
                return;
            case 9:
                keyInput.enqueue(direction, '\u0005');
                return;
            case 10:
                keyInput.enqueue(direction, '\u0006');
                return;
            case 11:
                keyInput.enqueue(direction, '\t');
                return;
            case 12:
                changeMenu((byte) menuId, (byte) menuFlags, menuType);
                return;
            case 13:
                turnSoundOn();
                return;
            case 14:
                turnSoundOff();
                return;
            case 15:
                showHelpPage1();
                return;
            case 16:
                showHelpPage2();
                return;
            case 17:
                showVersion();
                return;
            case 18:
                return;
            case 19:
                return;
            case 20:
                showHighScores();
                return;
            case 21:
                continueGame();
                return;
            case 22:
                resetToNewGame();
                return;
            case 23:
                showLevelSelect();
                return;
            case 24:
                resumeGame();
                return;
            case 25:
                quitToMainMenu();
                return;
            case 26:
                showAdPrompt(0);
                return;
            case 31:
                showConfirmDialog();
                return;
            case 32:
                handleMenuChoice(choice);
                return;
            case 35:
                if (subScreen == null) {
                    scrollMenu.scrollTo(gameTime, scrollTarget);
                    scrollMenu.scrollTo(gameTime, scrollTarget);
                    scrollMenu.scrollTo(gameTime, -1);
                    return;
                }
                if (subScreen.scrollable) {
                    subScreen.scrollUp();
                    return;
                }
                break;
            case 36:
                if (subScreen == null) {
                    scrollMenu.scrollTo(gameTime, scrollTarget);
                    scrollMenu.scrollTo(gameTime, scrollTarget);
                    scrollMenu.scrollTo(gameTime, -1);
                    return;
                }
                if (subScreen.scrollable) {
                    subScreen.scrollDown();
                }
                break;
            default:
                break;
        }
    }

    private void processTouchQueue() {
        if (pointerInput == null) {
            return;
        }
        while (pointerInput.hasEvents) {
            System.out.println("1");
            pointerInput.next();
            int menuShift = 0;
            if (Mid.hasExtraItem) {
                menuShift++;
            }
            if (Mid.gmgEnabled) {
                menuShift++;
            }
            if (gameState == SCREEN_MENU && menuState == 11 && pointerInput.type == 0) {
                flushPendingAction((byte) 0);
                keyInput.enqueue((byte) 0, '\u0002');
                return;
            }
            switch (pointerInput.type) {
                case 0:
                    selectHitRegion(pointerInput.x, pointerInput.y, false, (byte) 2);
                    flushPendingAction((byte) 0);
                    applyPendingAction(pendingCommand[4], menuShift);
                    lastTouchX = pointerInput.x;
                    lastTouchY = pointerInput.y;
                    pointerInput.x = -1;
                    pointerInput.y = -1;
                    break;
                case 1:
                    selectHitRegion(pointerInput.x, pointerInput.y, false, (byte) 2);
                    flushPendingAction((byte) 1);
                    keyInput.enqueue((byte) 1, '\u0002');
                    keyInput.enqueue((byte) 1, '\u0003');
                    keyInput.enqueue((byte) 1, '\u0004');
                    keyInput.enqueue((byte) 1, '\u0005');
                    keyInput.enqueue((byte) 1, '\u0004');
                    pointerInput.type = -1;
                    lastTouchX = pointerInput.x;
                    lastTouchY = pointerInput.y;
                    pointerInput.x = -1;
                    pointerInput.y = -1;
                    tapCount = 0;
                    break;
                case 2:
                    if (gameState == SCREEN_MENU || subState == 1) {
                        selectHitRegion(pointerInput.x, pointerInput.y, false, (byte) 2);
                        applyPendingAction(pendingCommand[4], menuShift);
                        if (pointerInput.y > lastTouchY) {
                            selectHitRegion(pointerInput.x, pointerInput.y, true, (byte) 1);
                        } else if (pointerInput.y < lastTouchY) {
                            selectHitRegion(pointerInput.x, pointerInput.y, true, (byte) 0);
                        }
                        pointerInput.type = -1;
                    }
                    lastTouchX = pointerInput.x;
                    lastTouchY = pointerInput.y;
                    if ((lastTouchX < 0
                            || lastTouchX > getWidth()
                            || lastTouchY < screenOffsetY
                            || lastTouchY > screenOffsetY + SCREEN_HEIGHT)
                            && session != null
                            && session.hero != null) {
                        session.hero.stopMoving();
                    }
                    pointerInput.x = -1;
                    pointerInput.y = -1;
                    tapCount++;
                    break;
                default:
                    break;
            }
        }
    }

    private void applyPendingAction(int action, int shift) {
        switch (action) {
            case 12:
                switch (pendingCommand[6]) {
                    case 2:
                        scrollMenu.cursor = 1;
                        break;
                    case 3:
                        scrollMenu.cursor = 1;
                        break;
                    case 4:
                        scrollMenu.cursor = 0;
                        break;
                    case 5:
                        scrollMenu.cursor = 3 + shift;
                        break;
                    case 6:
                        scrollMenu.cursor = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                scrollMenu.cursor = 0;
                break;
            case 14:
                scrollMenu.cursor = 1;
                break;
            case 15:
                scrollMenu.cursor = 0;
                break;
            case 16:
                scrollMenu.cursor = 1;
                break;
            case 17:
                scrollMenu.cursor = 4 + shift;
                break;
            case 18:
                scrollMenu.cursor = 0;
                break;
            case 19:
                scrollMenu.cursor = 1;
                break;
            case 20:
                scrollMenu.cursor = 2;
                break;
            case 21:
                scrollMenu.cursor = 0;
                break;
            case 22:
                scrollMenu.cursor = 1;
                break;
            case 23:
                scrollMenu.cursor = 0;
                break;
            case 24:
                scrollMenu.cursor = 0;
                break;
            case 25:
                scrollMenu.cursor = 1;
                break;
            case 26:
                scrollMenu.cursor = 2 + shift;
                break;
            case 27:
                scrollMenu.cursor = 3;
                break;
            case 31:
                scrollMenu.cursor = 5 + shift;
                break;
            case 32:
                switch (pendingCommand[9]) {
                    case 0:
                        scrollMenu.cursor = 0;
                        break;
                    case 1:
                        scrollMenu.cursor = 1;
                        break;
                    case 2:
                        scrollMenu.cursor = 2;
                        break;
                    case 3:
                        scrollMenu.cursor = 3;
                        break;
                    case 4:
                        scrollMenu.cursor = 4;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        pendingCommand[4] = -1;
    }

    public final void flushPendingAction(byte direction) {
        if (pendingCommand[4] != -1) {
            int id = pendingCommand[4];
            pendingCommand[4] = -1;
            dispatchKey(id, direction, pendingCommand[6], pendingCommand[7], pendingCommand[8], pendingCommand[9], pendingCommand[10]);
        }
    }

    private void processKeyQueue() {
        if (keyInput == null) {
            return;
        }
        while (keyInput.hasPending) {
            char key = keyInput.readNext();
            switch (keyInput.keyMode) {
                case 0:
                    handleCheatKey(key);
                    routeKey(key);
                    break;
                case 1:
                    handleKeyRelease(key);
                    break;
                default:
                    continue;
            }
            keyInput.keyMode = -100;
        }
    }

    private void handleKeyRelease(char keyCode) {
        switch (gameState) {
            case SCREEN_MENU:
                scrollMenu.clear();
                return;
            case SCREEN_GAME:
                forwardKeyToSession(keyCode);
                break;
            default:
                break;
        }
    }

    private static void forwardKeyToSession(char keyCode) {
        session.handleKeyRelease(keyCode);
    }

    private void routeKey(char keyCode) {
        switch (gameState) {
            case SCREEN_SPLASH:
                enterMenuPhase();
                return;
            case SCREEN_MENU:
                handleGameKey(keyCode);
                return;
            case SCREEN_GAME:
                if (subState != 1) {
                    handleSpecialKey(keyCode);
                    return;
                }
                handleGameKey(keyCode);
                return;
            default:
                return;
        }
    }

    private static void enterMenuPhase() {
        menuPhase = MENU_PHASE_INTERACTIVE;
    }

    private void handleGameKey(char keyCode) {
        scrollMenu.onKey(keyCode, gameTime);
        if (menuState == 11) {
            if (pointerInput.type != -1
                    && (keyCode == '5' || keyCode == '\u0001' || keyCode == '\0' || keyCode == '\u0002')) {
                changeMenu((byte) 0, 1, 0);
            }
            return;
        }
        switch (keyCode) {
            case '\0':
            case '\u0002':
            case '5':
                if (scrollMenu.rowType != 1 && scrollMenu.rowType != 3) {
                    handleMenuAction(currentMenuIds[scrollMenu.cursor]);
                }
                break;
            case '\u0001':
                if (-101 == menuState) {
                    subState = 0;
                    return;
                }
                if (menuState == 4) {
                    if (historyIndex < 0 || historyBuffer[historyIndex * 10] == 11) {
                        return;
                    }
                    restoreHistory(0, false);
                }
                if (gameState == SCREEN_MENU && historyIndex >= 0) {
                    restoreHistory(0, freshStart);
                    freshStart = false;
                }
                return;
            default:
                break;
        }
    }

    private void handleMenuAction(int itemId) {
        if (menuState == 3) {
            setLanguage(scrollMenu.cursor);
            if (historyIndex < 0) {
                changeMenu((byte) 4, 1, 0);
                return;
            }
            if (historyBuffer[historyIndex * 10] == 11 && Mid.adMode == 0) {
                showAdPrompt(0);
            }
            restoreHistory(0, false);
            return;
        }
        switch (itemId) {
            case 1:
                continueGame();
                return;
            case 2:
                changeMenu((byte) 2, 5, 0);
                return;
            case 3:
                changeMenu((byte) 3, 5, 0);
                return;
            case 4:
                changeMenu((byte) 4, 5, 0);
                return;
            case 5:
                changeMenu((byte) 5, 5, 0);
                return;
            case 9:
                showHighScores();
                return;
            case 15:
                showAdPrompt(0);
                return;
            case 16:
                showVersion();
                return;
            case 17:
                showConfirmDialog();
                return;
            case 18:
                if (TextViewer.showPage(1, 0, strings[20].toCharArray(), strings[18].toCharArray(), font, this, 5) == 1) {
                    resetToNewGame();
                }
                return;
            case 19:
                showLevelSelect();
                return;
            case 21:
                turnSoundOn();
                return;
            case 22:
                turnSoundOff();
                return;
            case 24:
                showHelpPage2();
                return;
            case 28:
                resumeGame();
                return;
            case 29:
                quitToMainMenu();
                return;
            case 37:
                levelIndex = 0;
                startLevel(0);
                return;
            case 38:
                if (unlockedLevel > 1) {
                    levelIndex = 1;
                    startLevel(1);
                }
                return;
            case 51:
                if (unlockedLevel > 2) {
                    levelIndex = 2;
                    startLevel(2);
                }
                return;
            case 52:
                if (unlockedLevel > 3) {
                    levelIndex = 3;
                    startLevel(3);
                }
                return;
            case 54:
                releaseSession();
                loadMenuAssets();
                setGameState(SCREEN_MENU);
                changeMenu((byte) 0, 1, 0);
                return;
            case 103:
                if (unlockedLevel > 4) {
                    levelIndex = 4;
                    startLevel(4);
                }
                return;
            case 104:
                if (unlockedLevel > 5) {
                    levelIndex = 5;
                    startLevel(5);
                }
                return;
            case 105:
                if (unlockedLevel > 6) {
                    levelIndex = 6;
                    startLevel(6);
                }
                return;
            case 142:
                showHelpPage1();
                return;
            case 149:
                resumeGame();
                return;
            case 150:
                changeMenu((byte) 4, 5, 0);
                return;
            case 151: {
                System.out.print("5");
                TextViewer.showPage(0, 0, strings[145].toCharArray(), strings[144].toCharArray(), font, this, 4);
                byte previousSubState = subState;
                subState = 0;
                repaint();
                serviceRepaints();
                subState = previousSubState;
                return;
            }
            case 153: {
                if (TextViewer.showPage(1, 0, strings[175].toCharArray(), strings[17].toCharArray(), font, this, 3) == 1) {
                    quitToMainMenu();
                    return;
                }
                byte previousSubState = subState;
                subState = 0;
                repaint();
                serviceRepaints();
                subState = previousSubState;
                return;
            }
            default:
                return;
        }
    }

    private void handleMenuChoice(int value) {
        setLanguage(value);
        if (historyIndex < 0) {
            changeMenu((byte) 4, 1, 0);
            return;
        }
        restoreHistory(0, false);
    }

    private void showConfirmDialog() {
        if (Mid.adMode == 2) {
            showAdPrompt(0);
        }
        if (TextViewer.showPage(1, 1, strings[36].toCharArray(), strings[17].toCharArray(), font, this, 3) == 1) {
            running = false;
            return;
        }
        changeMenu((byte) 0, 1, 0);
    }

    private void showAdPrompt(int index) {
        pendingLevel = index;
        if (Mid.upsellEnabled) {
            if (!Mid.canOpenUrl) {
                TextViewer.showPage(0, 1, replaceAll(strings[176], "$MGINFOURL", "WWW.PLAYGAMES.EXAMPLE").toCharArray(),
                        strings[15].toCharArray(), font, this, getAdFlags());
                finishAdFlow();
                return;
            }
            try {
                if (TextViewer.showPage(1, 1, strings[178].toCharArray(), strings[15].toCharArray(), font, this, getAdFlags()) == 1) {
                    openPlatformUrl();
                    showAdPrompt(0);
                    return;
                }
                finishAdFlow();
                return;
            } catch (Exception exception) {
                finishAdFlow();
                return;
            }
        }
        if (Mid.gmgEnabled) {
            connecting = true;
            if (!Mid.canOpenUrl) {
                if (Mid.urlSource == 2) {
                    for (int i = 0; i < Mid.promoCount; i++) {
                        if (Mid.promoImages[i] == null) {
                            try {
                                Mid.promoImages[i] = Image.createImage("/gmgimages/" + Mid.promoImageNames[i]);
                            } catch (IOException ioException) {
                            }
                        }
                    }
                    if (Mid.promoCount > 0) {
                        TextViewer.showPage(1, 1, Mid.promoTexts[0][Mid.languageIndex].toCharArray(),
                                Mid.promoTitles[0][Mid.languageIndex].toCharArray(), font, this, getAdFlags());
                    } else {
                        TextViewer.showPage(0, 1, replaceAll(strings[176], "$MGINFOURL", Mid.infoUrl).toCharArray(),
                                strings[15].toCharArray(), font, this, getAdFlags());
                    }
                } else {
                    TextViewer.showPage(0, 1, replaceAll(strings[176], "$MGINFOURL", Mid.infoUrl).toCharArray(),
                            strings[15].toCharArray(), font, this, getAdFlags());
                }
                for (int i = 0; i < Mid.promoCount; i++) {
                    Mid.promoImages[i] = null;
                }
                finishAdFlow();
            } else {
                try {
                    int choice;
                    if (Mid.urlSource == 2) {
                        for (int i = 0; i < Mid.promoCount; i++) {
                            if (Mid.promoImages[i] == null) {
                                try {
                                    Mid.promoImages[i] = Image.createImage("/gmgimages/" + Mid.promoImageNames[i]);
                                } catch (IOException ioException) {
                                }
                            }
                        }
                        if (Mid.promoCount > 0 && index < Mid.promoCount) {
                            choice = TextViewer.showPage(1, 1, Mid.promoTexts[index][Mid.languageIndex].toCharArray(),
                                    Mid.promoTitles[index][Mid.languageIndex].toCharArray(), font, this, getAdFlags());
                        } else {
                            choice = TextViewer.showPage(1, 1, strings[Mid.keepRunningAfterUrl ? 179 : 177].toCharArray(),
                                    strings[15].toCharArray(), font, this, getAdFlags());
                        }
                        for (int i = 0; i < Mid.promoCount; i++) {
                            Mid.promoImages[i] = null;
                        }
                    } else {
                        choice = TextViewer.showPage(1, 1, strings[Mid.keepRunningAfterUrl ? 179 : 177].toCharArray(),
                                strings[15].toCharArray(), font, this, getAdFlags());
                    }
                    if (choice == 1) {
                        openPlatformUrl();
                        showAdPrompt(pendingLevel);
                    } else {
                        finishAdFlow();
                    }
                } catch (Exception exception) {
                    finishAdFlow();
                }
            }
            connecting = false;
        }
    }

    private static int getAdFlags() {
        if (Mid.upsellEnabled) {
            if (!Mid.canOpenUrl) {
                return 4;
            }
            return 5;
        } else if (Mid.gmgEnabled) {
            if (Mid.adMode == 0) {
                if (!Mid.canOpenUrl) {
                    return 256;
                }
                return 66;
            } else if (Mid.adMode == 2) {
                if (!Mid.canOpenUrl) {
                    return 128;
                }
                return 192;
            } else if (!Mid.canOpenUrl) {
                return 4;
            } else {
                return 5;
            }
        } else {
            return 4;
        }
    }

    private void finishAdFlow() {
        if (Mid.adMode != 1) {
            return;
        }
        changeMenu((byte) 0, 1, 0);
    }

    private void resetToNewGame() {
        difficulty = 1;
        unlockedLevel = 1;
        bestScore = -1;
        currentLevel = -1;
        saveGame();
        Hero.resetStats();
        resetPlayerRecord();
        pushHistory();
        startNewGame();
    }

    private void showLevelSelect() {
        changeMenu((byte) -100, 5, 0);
    }

    private void continueGame() {
        loadSaveGame();
        if (currentLevel == -1) {
            resetToNewGame();
            return;
        }
        changeMenu((byte) 1, 5, 0);
    }

    private void showHighScores() {
        insertScore(-1);
        changeMenu((byte) 9, 4, 3);
    }

    private void showVersion() {
        TextViewer.showPage(0, 1, new StringBuffer().append(String.valueOf(strings[0]))
                .append(" V.")
                .append(Mid.version)
                .append(strings[148]).toString()
                .toCharArray(),
                strings[16].toCharArray(), font, this, 4);
    }

    private void showHelpPage2() {
        System.out.print("111111111");
        TextViewer.showPage(0, 1, strings[145].toCharArray(), strings[144].toCharArray(), font, this, 4);
    }

    private void showHelpPage1() {
        System.out.print("22222222");
        TextViewer.showPage(0, 1, strings[143].toCharArray(), strings[142].toCharArray(), font, this, 4);
    }

    private void turnSoundOff() {
        Mid.soundOn = false;
        SoundPlayer.getInstance().stop();
        if (historyIndex >= 0) {
            if (historyBuffer[historyIndex * 10] == 11 && Mid.adMode == 0) {
                showAdPrompt(0);
            }
            restoreHistory(0, false);
            return;
        }
        if (Mid.adMode == 0) {
            showAdPrompt(0);
        }
        changeMenu((byte) 11, 1, 0);
    }

    private void turnSoundOn() {
        Mid.soundOn = true;
        if (gameState == SCREEN_MENU) {
            playMusic(bgMusicId, true);
        }
        System.currentTimeMillis();
        if (historyIndex >= 0) {
            if (historyBuffer[historyIndex * 10] == 11 && Mid.adMode == 0) {
                showAdPrompt(0);
            }
            restoreHistory(0, false);
            return;
        }
        if (Mid.adMode == 0) {
            showAdPrompt(0);
        }
        changeMenu((byte) 11, 1, 0);
    }

    private static void resumeGame() {
        subState = savedSubState;
        if (Mid.soundOn) {
            playMusic(bgMusicId, true);
        }
    }

    private void quitToMainMenu() {
        LevelScene.pendingCutscene = false;
        session.showBonusBanner = false;
        session.showAlert = false;
        saveGame();
        releaseSession();
        loadMenuAssets();
        gameState = SCREEN_MENU;
        subState = 0;
        freshStart = true;
        changeMenu((byte) 0, 1, 0);
    }

    private void handleSpecialKey(char keyCode) {
        if (LevelScene.pendingEvent != -1) {
            return;
        }
        switch (keyCode) {
            case '\u0001':
                if (0 != LevelScene.sceneState && 2 != LevelScene.sceneState && 3 != LevelScene.sceneState
                        || subScreen != null) {
                    break;
                }
                openPauseMenu();
                break;
            default:
                break;
        }
        session.handleKey(keyCode);
    }

    private void openPauseMenu() {
        if (session != null
                && 5 != LevelScene.sceneState
                && 7 != LevelScene.sceneState
                && 4 != LevelScene.sceneState
                && subScreen == null) {
            if (Mid.soundOn) {
                SoundPlayer.getInstance().stop();
            }
            subState = 1;
            changeMenu((byte) 10, 1, 0);
        }
    }

    private void handleCheatKey(char key) {
        if (cheatEnabled || !Mid.cheatsAllowed) {
            return;
        }
        if (key == cheatCode[cheatIndex]) {
            cheatIndex++;
            if (cheatIndex == cheatCode.length) {
                cheatIndex = 0;
                if (session != null) {
                    session.addScore();
                }
                unlockedLevel = levelStringIds.length;
            }
        } else {
            cheatIndex = 0;
        }
    }

    public final void runGameLoop() {
        keyInput.clearBuffer();
        pointerInput.clear();
        lastTickTime = System.currentTimeMillis();
        accumulatedMs = 0;
        running = true;
        while (running) {
            frameDrawn = false;
            accumulatedMs = (int) (accumulatedMs + getDeltaTime());
            // Fixed 100 ms logic steps
            while (accumulatedMs >= 100 && running) {
                frameDrawn = true;
                if (timeoutArmed && ++timeoutCounter > 300) {
                    timeoutFlag = true;
                    timeoutArmed = false;
                }
                updateFrame();
                accumulatedMs -= 100;
            }
            try {
                if (frameDrawn && running) {
                    repaint();
                    serviceRepaints();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        keyInput.clearBuffer();
        pointerInput.clear();
    }

    public final long getDeltaTime() {
        long now = System.currentTimeMillis();
        long deltaMs = now - lastTickTime;
        if (deltaMs != 0L) {
            fps = 1000L / deltaMs;
        }
        lastTickTime = now;
        totalFrameMs += deltaMs;
        if (deltaMs < 200L) {
            return deltaMs;
        }
        return 200L;
    }

    public static final String replaceAll(String string, String from, String to) {
        int fromLen;
        if (string.length() == 0) {
            return string;
        }
        if ((fromLen = from.length()) == 0) {
            return string;
        }
        StringBuffer buffer = new StringBuffer();
        int index;
        while ((index = string.indexOf(from)) != -1) {
            if (index != 0) {
                buffer.append(new StringBuffer().append(string.substring(0, index - fromLen + from.length())).append(to).toString());
            } else {
                buffer.append(to);
            }
            string = string.substring(index + fromLen);
        }
        buffer.append(string);
        return buffer.toString();
    }

    public static String[] splitString(String string, char delimiter) {
        Vector parts = new Vector();
        int fromIndex = 0;
        int toIndex = string.indexOf(delimiter);
        while (toIndex >= 0) {
            String substring;
            if ((substring = string.substring(fromIndex, toIndex)).equals("")) {
                substring = null;
            }
            parts.addElement(substring);
            fromIndex = toIndex + 1;
            toIndex = string.indexOf(delimiter, fromIndex);
        }
        String lastPart;
        if ((lastPart = string.substring(fromIndex, string.length())).equals("")) {
            lastPart = null;
        }
        parts.addElement(lastPart);
        String[] stringArray = new String[parts.size()];
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = (String) parts.elementAt(i);
        }
        return stringArray;
    }

    private static void openPlatformUrl() throws Exception {
        ((MIDlet) Mid.instance).platformRequest(getPlatformUrl());
        if (!Mid.keepRunningAfterUrl || Mid.upsellEnabled) {
            running = false;
        }
    }

    private static String getPlatformUrl() {
        if (!Mid.canOpenUrl) {
            return "";
        }
        if (Mid.urlSource == 0) {
            return Mid.buyUrl;
        }
        if (Mid.urlSource == 1) {
            return Mid.infoUrl;
        }
        if (Mid.urlSource == 2) {
            if (pendingLevel == Mid.promoCount) {
                return Mid.infoUrl;
            }
            return Mid.promoUrls[pendingLevel];
        }
        return "";
    }

    public static boolean isWiderThan(int width, int height) {
        if (width > height) {
            return true;
        } else {
            return false;
        }
    }

    private void drawLoadingScreen(Graphics g) {
        if (font == null || strings == null) {
            return;
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        font.drawWrappedText(g, strings[174], 0, 0, getWidth(), getHeight(), 3);
    }
}
