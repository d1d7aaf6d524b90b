package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import z.playw.template.Mid;

/**
 * Full-screen text page: scrollable text, paged info screens, a level
 * selector and text input fields.
 */
public final class TextViewer {

    public int screenId = 0;
    public int layout = 0;
    public char[] text = new char[0];
    public char[] bottomText = new char[0];
    public char[] title = new char[0];
    public FontRenderer font;
    public int keys;

    public StringBuffer topInput = new StringBuffer();
    public StringBuffer bottomInput = new StringBuffer();
    public short[][] lines;
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;
    public int centerX = 0;
    public int upperY = 0;
    public int lowerY = 0;
    public int arrowWidth = 0;
    public int arrowCount = 0;
    public int innerLeft = 0;
    public int innerTop = 0;
    public int innerWidth = 0;
    public int innerHeight = 0;
    public int inputY = 0;

    public int scrollDirection = -1;
    public boolean scrollable = false;
    public int scrollOffset = 0;
    public boolean atBottom = false;
    public boolean atTop = true;
    public int visibleLines = 0;
    public int action = 0;
    public GameCanvas owner;
    public static int progress;
    private boolean topActive = true;
    public int ticks;
    private boolean running;
    public static int imageId = -1;
    public static int imageMode = -1;
    public static int repeatCount = 0;

    private TextViewer(int screenId, int layout, char[] text, char[] title, FontRenderer font, GameCanvas owner, int keys) {
        this.init(screenId, layout, text, new char[0], title, font, owner, keys);
    }

    private TextViewer(int screenId, int layout, char[] text, char[] title, FontRenderer font, GameCanvas owner, int keys, int imgId, int imgMode) {
        TextViewer.imageId = imgId;
        TextViewer.imageMode = imgMode;
        this.init(screenId, layout, text, new char[0], title, font, owner, keys);
    }

    /**
     * Initialize text viewer with all parameters.
     */
    private void init(int screen, int layoutStyle, char[] mainText, char[] secondText,
            char[] windowTitle, FontRenderer textFont, GameCanvas game, int keyMask) {
        this.screenId = screen;
        this.layout = layoutStyle;
        this.text = mainText;
        this.bottomText = secondText;
        this.title = windowTitle;
        this.keys = keyMask;
        this.font = textFont;
        this.owner = game;
        this.atTop = true;
        this.atBottom = false;
        this.scrollOffset = 0;
        GameCanvas.instance.needsRepaint = true;

        switch (layoutStyle) {
            default:
                break;
            case 0:
                this.left = 0;
                this.top = 20;
                this.width = 360 - this.left * 2;
                this.height = 320 - this.top - 20;
                break;
            case 1:
            case 2:
                this.left = 0;
                this.top = 20;
                if (GameCanvas.connecting) {
                    this.left = 10;
                    this.width = 340;
                } else {
                    this.width = 360 - this.left * 2;
                }
                this.height = 320 - this.top - 20;
                break;
            case 3:
                this.left = 0;
                this.top = 106;
                this.width = 360;
                this.height = 106;
                break;
            case 4:
                if (imageId == -1) {
                    this.left = 2;
                    this.top = 2;
                    this.width = 240 - this.left * 2;
                } else if (imageMode == 1) {
                    this.left = 9;
                    this.top = 26;
                    this.width = 240 - Assets.heroAvatarSheet.frameWidth(1) - 4;
                } else {
                    this.left = Assets.heroAvatarSheet.frameWidth(1);
                    this.top = 26;
                    this.width = 235 - Assets.heroAvatarSheet.frameWidth(1) - 4;
                }
                this.height = Assets.heroAvatarSheet.frameHeight(0) - 4;
                break;
            case 5:
                this.left = 45;
                this.top = 40;
                this.width = 360 - this.left * 2;
                this.height = 320 - this.top * 2 - 20;
                break;
        }

        this.centerX = this.left + (this.width >> 1);
        this.upperY = this.top + 2;
        this.lowerY = (layoutStyle == 0)
                ? (this.top + this.height - 2 + 10)
                : (this.top + this.height - 2);
        this.arrowCount = 5;
        this.arrowWidth = this.arrowCount * 2;
        this.innerLeft = this.left + 2;
        this.innerTop = this.upperY + this.arrowCount;
        this.innerWidth = this.width - 4;
        this.innerHeight = this.height - 4 - this.arrowCount * 3 - 4;
        this.lines = textFont.wrapText(mainText, this.innerWidth);
        int textHeight = this.lines.length * (textFont.lineHeight + textFont.ascent) - textFont.ascent;
        this.scrollDirection = -1;
        this.visibleLines = this.innerHeight / (textFont.lineHeight + textFont.ascent);
        if (this.lines.length > 1 && this.visibleLines < this.lines.length) {
            this.scrollable = true;
        }

        switch (layoutStyle) {
            default:
                break;
            case 2:
                this.innerTop += (this.innerHeight - textHeight - 16 - 8) >> 1;
                this.inputY = this.innerTop + textHeight + 8;
                break;
        }
    }

    /**
     * Render the text page: background, title, content, arrows, and soft keys.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 360, 320);

        // Draw background depending on layout.
        switch (this.layout) {
            default:
                break;
            case 0:
                g.setColor(0xFF000000);
                g.fillRect(0, 0, 360, 320);
                break;
            case 1:
            case 2:
                GameCanvas.tileBackground(g);
                break;
            case 3:
                // Solid black window.
                g.setColor(0x000000);
                g.fillRect(this.left, this.top, this.width, this.height);
                break;
            case 4:
                // Image + text region layout.
                this.drawImageRegion(g);
                break;
            case 5:
                // Dark blue window frame.
                g.setColor(0x121B);
                g.fillRect(this.left + 1, this.top + 1, this.width - 2, this.height - 2);
                g.setColor(0x687189);
                g.drawRect(this.left, this.top, this.width, this.height);
                break;
        }

        // Draw title bar.
        if (this.title != null && !this.title.equals("")) {
            this.font.drawWrappedChars(g, this.title, 0, 0, 360, 20, 3);
        }

        // Clip text to content area.
        g.setClip(this.innerLeft, this.innerTop, this.innerWidth, this.innerHeight);

        switch (this.screenId) {
            case 0:
            case 1:
            case 2:
            case 7:
                // Draw scrollable message text.
                if (this.scrollable) {
                    this.font.drawLines(g, this.text, this.lines,
                            this.innerLeft,
                            this.font.lineHeight + this.font.ascent + this.innerTop - this.scrollOffset % (this.font.lineHeight + this.font.ascent),
                            this.innerWidth, 1,
                            this.scrollOffset / (this.font.lineHeight + this.font.ascent),
                            this.visibleLines);
                } else {
                    this.font.drawWrappedChars(g, this.text,
                            this.innerLeft, this.innerTop, this.innerWidth, this.innerHeight, 3);
                }

                // Draw page image and side arrows for paged info screens.
                if (GameCanvas.connecting && Mid.urlSource == 2 && Mid.promoCount > 0) {
                    g.setClip(0, 0, 360, 320);
                    g.setColor(16776960); // Yellow.
                    if (GameCanvas.pendingLevel < Mid.promoCount && Mid.promoImages[GameCanvas.pendingLevel] != null) {
                        g.drawImage(Mid.promoImages[GameCanvas.pendingLevel],
                                (360 - Mid.promoImages[GameCanvas.pendingLevel].getWidth()) >> 1, 20, 0);
                    }
                    // Side arrows.
                    for (int s = 0; s < 8; ++s) {
                        if (GameCanvas.pendingLevel != 0) {
                            g.drawLine(1 + s, 160 - s, 1 + s, 160 + s);
                        }
                        if (GameCanvas.pendingLevel != Mid.promoCount) {
                            g.drawLine(359 - s, 160 - s, 359 - s, 160 + s);
                        }
                    }
                }
                break;

            case 3: { // Single-line text input
                this.font.drawWrappedChars(g, this.text, this.innerLeft, this.innerTop, this.innerWidth, this.innerHeight, 17);
                g.drawRect(4, this.inputY, 351, 15);
                GameCanvas.keyInput.text = this.topInput;
                this.font.drawWrappedText(g, GameCanvas.keyInput.text.toString(), 4, this.inputY, 352, 16, 3);
                break;
            }

            case 5: // Dual text input
                this.drawDualInput(g);
                break;

            case 6: { // Level selector
                this.font.drawWrappedChars(g, this.text, this.innerLeft, this.innerTop, this.innerWidth, this.innerHeight, 3);
                // Level bars.
                int filled = progress / 25;
                g.setColor(0xFFFF00);
                for (int bar = 0; bar < 4; ++bar) {
                    g.drawRect(160 + bar * 8, 190 - bar * 5, 5, 5 + bar * 5);
                    if (bar < filled) {
                        g.fillRect(160 + bar * 8, 190 - bar * 5, 5, 5 + bar * 5);
                    }
                }
                break;
            }
        }

        // Draw scroll arrows.
        g.setClip(0, 0, 360, 320);
        if (this.scrollable) {
            g.setColor(0xEEEEAA); // Light yellow.
            g.setClip(0, 0, 360, 320);
            for (int a = 0; a < this.arrowCount; ++a) {
                int arrowW = this.arrowWidth - 2 * a;
                int ax = (this.layout == 4 && imageMode == 0)
                        ? 65 + ((320 - arrowW) >> 1)
                        : ((this.layout == 4 && imageMode == -1 || this.layout == 0 || this.layout == 1)
                            ? (360 - arrowW) >> 1
                            : 65 + ((240 - arrowW) >> 1));

                // Up arrow.
                if (!this.atTop) {
                    g.drawLine(ax, this.upperY + this.arrowCount - a - 1,
                            ax + arrowW - 1, this.upperY + this.arrowCount - a - 1);
                }
                // Down arrow.
                if (!this.atBottom) {
                    g.drawLine(ax, this.lowerY - this.arrowCount + a,
                            ax + arrowW - 1, this.lowerY - this.arrowCount + a);
                }
            }
        }

        g.setClip(0, 0, 360, 320);
        GameCanvas.drawSoftKeys(g, this.keys);
    }

    /**
     * Draw image region (for layout 4, text beside a character image).
     */
    private void drawImageRegion(Graphics g) {
        if (imageId != -1) {
            int y = this.top + this.height;
            // Draw avatar sprite.
            Assets.heroAvatarSheet.draw(g, 0, System.currentTimeMillis(), 0, 24, 0, true);
            if (imageMode != 0) {
                int x = 360 - (Assets.heroAvatarSheet.frameWidth(imageId) >> 1) - 13;
                x -= 120;
                Assets.heroAvatarSheet.draw(g, imageId, System.currentTimeMillis(), x, y, 0, true);
            } else {
                Assets.heroAvatarSheet.draw(g, imageId, System.currentTimeMillis(), Assets.heroAvatarSheet.frameWidth(imageId) >> 1, y, 0, true);
            }
        } else {
            g.setColor(0);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
    }

    /**
     * Draw dual text-input layout (top: first input, bottom: second input).
     */
    private void drawDualInput(Graphics g) {
        // First input.
        this.font.drawWrappedChars(g, this.text, this.innerLeft, this.innerTop - 53, this.innerWidth, this.innerHeight, 17);
        g.drawRect(4, this.inputY - 53, 351, 15);
        if (this.topActive) {
            GameCanvas.keyInput.text = this.topInput;
        }
        this.font.drawWrappedText(g, this.topInput.toString(), 4, this.inputY - 53, 352, 16, 3);
        if (!this.topActive) {
            GameCanvas.drawCheckerPattern(g, 4, this.inputY - 53, 351, 15);
        }

        // Second input, shown masked.
        this.font.drawWrappedChars(g, this.bottomText, this.innerLeft, this.innerTop + 53, this.innerWidth, this.innerHeight, 17);
        g.drawRect(4, this.inputY + 53, 351, 15);
        if (!this.topActive) {
            GameCanvas.keyInput.text = this.bottomInput;
        }
        String masked = "";
        for (int i = 0; i < this.bottomInput.length(); ++i) {
            masked = masked + "X";
        }
        this.font.drawWrappedText(g, masked, 4, this.inputY + 53, 352, 16, 3);
        if (this.topActive) {
            GameCanvas.drawCheckerPattern(g, 4, this.inputY + 53, 351, 15);
        }
    }

    /**
     * Show a text page and block until it closes. Returns the chosen action.
     */
    public static int showPage(int screenId, int layout, char[] text, char[] title, FontRenderer font, GameCanvas owner, int keys) {
        progress = SoundPlayer.getInstance().count;
        owner.subScreen = new TextViewer(screenId, layout, text, title, font, owner, keys);
        owner.subScreen.runLoop();
        int result = owner.subScreen.action;
        owner.subScreen = null;
        System.gc();
        return result;
    }

    /**
     * Show a text page with image and block until it closes. Returns the chosen action.
     */
    public static int showPageWithImage(int screenId, int layout, char[] text, char[] title, FontRenderer font, GameCanvas owner, int keys, int imgId, int imgMode) {
        owner.subScreen = new TextViewer(screenId, layout, text, title, font, owner, keys, imgId, imgMode);
        imageId = imgId;
        imageMode = imgMode;
        owner.subScreen.runLoop();
        int result = owner.subScreen.action;
        owner.subScreen = null;
        System.gc();
        return result;
    }

    /**
     * Main update method called per frame.
     */
    private void update() {
        GameCanvas.landscapeMode = GameCanvas.isWiderThan(((Displayable) GameCanvas.instance).getWidth(), ((Displayable) GameCanvas.instance).getHeight());
        GameCanvas.screenOffsetY = (((Displayable) GameCanvas.instance).getHeight() - 320) / 2;
        if (GameCanvas.screenOffsetY < 0) {
            GameCanvas.screenOffsetY = 0;
        }

        // Handle rotation to landscape.
        if (GameCanvas.landscapeMode) {
            if (GameCanvas.strings == null) {
                GameCanvas.setLanguage(0);
                GameCanvas.font = new FontRenderer(Resources.getInstance().readBytes("fontm.ajo"), 0);
            }
            if (GameCanvas.instance != null) {
                if (!GameCanvas.hidden) {
                    GameCanvas.instance.hideNotify();
                }
            }
            ((Canvas) GameCanvas.instance).repaint();
            ((Canvas) GameCanvas.instance).serviceRepaints();
            return;
        }

        if (GameCanvas.hidden) {
            GameCanvas.instance.showNotify();
        }

        this.processPointer();
        GameCanvas.clearTouchRegions();

        // Soft key hit areas.
        switch (this.screenId) {
            case 0:
            case 1:
                GameCanvas.addTouchRegion(0, 320 - GameCanvas.menuBarHeight, GameCanvas.softKeyWidth, GameCanvas.menuBarHeight, 0, 1, -1, -1, -1, -1, -1);
                GameCanvas.addTouchRegion(360 - GameCanvas.softKeyWidth, 320 - GameCanvas.menuBarHeight, GameCanvas.softKeyWidth, GameCanvas.menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
                break;
            case 2:
            case 3:
            case 5:
                GameCanvas.addTouchRegion(180, 320 - GameCanvas.menuBarHeight, 180, GameCanvas.menuBarHeight, 1, 1, -1, -1, -1, -1, -1);
                break;
        }

        // Add scroll arrow sprites.
        if (this.scrollable) {
            if (this.layout == 4) {
                GameCanvas.addTouchRegion(this.centerX - this.arrowWidth * 4 + 75, this.upperY - this.arrowCount * 4,
                        this.arrowWidth * 8, this.arrowCount * 8, 9, 1, -1, -1, -1, -1, 0);
                GameCanvas.addTouchRegion(this.centerX - this.arrowWidth * 4 + 75, this.lowerY - this.arrowCount * 4,
                        this.arrowWidth * 8, this.arrowCount * 8, 10, 1, -1, -1, -1, -1, 1);
            } else {
                GameCanvas.addTouchRegion(this.centerX - this.arrowWidth * 4, this.upperY - this.arrowCount * 4,
                        this.arrowWidth * 8, this.arrowCount * 8, 9, 1, -1, -1, -1, -1, 0);
                GameCanvas.addTouchRegion(this.centerX - this.arrowWidth * 4, this.lowerY - this.arrowCount * 4,
                        this.arrowWidth * 8, this.arrowCount * 8, 10, 1, -1, -1, -1, -1, 1);
            }
        }

        // Page arrow hit areas.
        if (GameCanvas.connecting && Mid.urlSource == 2 && Mid.promoCount > 0) {
            GameCanvas.addTouchRegion(0, 140, 40, 40, 7, 1, -1, -1, -1, -1, -1);
            GameCanvas.addTouchRegion(320, 140, 40, 40, 8, 1, -1, -1, -1, -1, -1);
        }

        if (this.screenId == 7) {
            ++this.ticks;
        }

        // Handle keyboard input.
        this.processKeys();

        // Handle continuous scrolling.
        if (this.scrollable) {
            if (this.scrollDirection == 1) {
                this.scrollUp();
            } else if (this.scrollDirection == 2) {
                this.scrollDown();
            }
        }

        // Update soft key bindings for input modes.
        switch (this.screenId) {
            case 3:
            case 5:
                int maxLen = this.topActive ? 2 : 4;
                if (GameCanvas.keyInput.text.length() == 0) {
                    this.keys = 4;
                } else if (GameCanvas.keyInput.text.length() < maxLen) {
                    this.keys = 8;
                } else if (GameCanvas.keyInput.text.length() >= maxLen) {
                    this.keys = 9;
                }
                break;
        }
    }

    /**
     * Process pointer (touch) events.
     */
    private void processPointer() {
        if (GameCanvas.pointerInput == null) {
            return;
        }
        while (GameCanvas.pointerInput.hasEvents) {
            GameCanvas.pointerInput.next();
            switch (GameCanvas.pointerInput.type) {
                case 0: // Press
                    this.owner.selectHitRegion(GameCanvas.pointerInput.x, GameCanvas.pointerInput.y, false, (byte) 2);
                    this.owner.flushPendingAction((byte) 0);
                    GameCanvas.pointerInput.type = 0;
                    this.runPendingCommand();
                    GameCanvas.pointerInput.type = -1;
                    GameCanvas.lastTouchX = GameCanvas.pointerInput.x;
                    GameCanvas.lastTouchY = GameCanvas.pointerInput.y;
                    GameCanvas.pointerInput.x = -1;
                    GameCanvas.pointerInput.y = -1;
                    break;
                case 1: // Release
                    if (repeatCount < 8) {
                        this.owner.selectHitRegion(GameCanvas.pointerInput.x, GameCanvas.pointerInput.y, false, (byte) 2);
                        this.owner.flushPendingAction((byte) 1);
                    }
                    GameCanvas.pointerInput.type = 0;
                    this.runPendingCommand();
                    GameCanvas.pointerInput.type = -1;
                    GameCanvas.lastTouchX = GameCanvas.pointerInput.x;
                    GameCanvas.lastTouchY = GameCanvas.pointerInput.y;
                    GameCanvas.pointerInput.x = -1;
                    GameCanvas.pointerInput.y = -1;
                    this.scrollDirection = -1;
                    repeatCount = 0;
                    break;
            }
        }
    }

    /**
     * Execute any pending key command generated by touch.
     */
    private void runPendingCommand() {
        if (GameCanvas.pendingCommand[4] != -1) {
            int cmd = GameCanvas.pendingCommand[4];
            GameCanvas.pendingCommand[4] = -1;
            this.owner.dispatchKey(cmd, (byte) 0, GameCanvas.pendingCommand[6], GameCanvas.pendingCommand[7],
                    GameCanvas.pendingCommand[8], GameCanvas.pendingCommand[9], GameCanvas.pendingCommand[10]);
        }
    }

    /**
     * Process keyboard input for text viewer.
     */
    private void processKeys() {
        if (GameCanvas.keyInput == null) {
            return;
        }
        while (GameCanvas.keyInput.hasPending) {
            this.scrollDirection = -1;
            char key = GameCanvas.keyInput.readNext();
            switch (GameCanvas.keyInput.keyMode) {
                case 0:
                    int keyCode = key;
                    switch (keyCode) {
                        // Confirm.
                        case '\0':
                        case '\u0002':
                        case '5':
                            if (this.layout == 1 && key == '\0' && this.keys == 4) {
                                break;
                            }
                            switch (this.screenId) {
                                case 0:
                                case 3:
                                case 7:
                                    if (key == '\0') {
                                        if (this.screenId == 7 && this.ticks < 50) break;
                                        if ((this.keys & 1) == 1) {
                                            this.running = false;
                                            break;
                                        }
                                        if ((this.keys & 0x20) == 32) {
                                            this.running = false;
                                            this.action = 2;
                                            break;
                                        }
                                    }
                                    if (this.screenId == 7 && this.ticks < 50) break;
                                    if ((this.keys & 1) == 1) {
                                        this.running = false;
                                    }
                                    if ((this.keys & 0x10) == 16) {
                                        this.running = false;
                                    }
                                    break;
                                case 1:
                                    this.action = 1;
                                    this.running = false;
                                    break;
                                case 5:
                                    if ((this.keys & 1) == 1 && this.topActive) {
                                        this.topActive = false;
                                        GameCanvas.keyInput.text.toString();
                                        GameCanvas.keyInput.text = new StringBuffer();
                                    } else if ((this.keys & 1) == 1 && !this.topActive) {
                                        GameCanvas.keyInput.text.toString();
                                        this.running = false;
                                    }
                                    break;
                                case 6:
                                    this.action = 1;
                                    this.running = false;
                                    break;
                            }
                            break;

                        case '\u0001':
                            switch (this.screenId) {
                                case 0:
                                case 7:
                                    if (this.screenId == 7 && this.ticks < 50) break;
                                    if ((this.keys & 4) == 4 ||
                                        (this.keys & 0x10) == 16
                                        || (this.keys & 0x80) == 128
                                        || (this.keys & 0x100) == 256) {
                                        this.running = false;
                                        this.action = 1;
                                    }
                                    break;
                                case 1:
                                    this.action = 2;
                                    this.running = false;
                                    break;
                                case 3:
                                    this.handleBackKey(false);
                                    break;
                                case 5:
                                    this.handleBackKey(true);
                                    break;
                            }
                            break;

                        // Previous page / lower level.
                        case '\u0003':
                        case '4':
                            if (GameCanvas.connecting && GameCanvas.pendingLevel > 0 && Mid.urlSource == 2 && Mid.promoCount > 0) {
                                --GameCanvas.pendingLevel;
                                if (GameCanvas.pendingLevel == Mid.promoCount) {
                                    this.title = GameCanvas.strings[15].toCharArray();
                                    if (!Mid.canOpenUrl) {
                                        this.text = GameCanvas.replaceAll(GameCanvas.strings[176], "$MGINFOURL", Mid.infoUrl).toCharArray();
                                    } else {
                                        this.text = GameCanvas.strings[Mid.keepRunningAfterUrl ? 179 : 177].toCharArray();
                                    }
                                } else {
                                    this.text = Mid.promoTexts[GameCanvas.pendingLevel][Mid.languageIndex].toCharArray();
                                    this.title = Mid.promoTitles[GameCanvas.pendingLevel][Mid.languageIndex].toCharArray();
                                }
                                this.scrollable = false;
                                this.init(this.screenId, this.layout, this.text, this.bottomText, this.title, this.font, this.owner, this.keys);
                            }
                            // Level selector (mode 6).
                            switch (this.screenId) {
                                case 6:
                                    if (progress > 0) {
                                        progress = (progress / 25 - 1) * 25;
                                        if (progress <= 0) {
                                            SoundPlayer.getInstance().stop();
                                            SoundPlayer.getInstance().count = 0;
                                        } else {
                                            SoundPlayer.getInstance().count = progress;
                                        }
                                    }
                                    break;
                            }
                            break;

                        // Next page / higher level.
                        case '\u0004':
                        case '6':
                            if (GameCanvas.connecting && GameCanvas.pendingLevel < Mid.promoCount && Mid.urlSource == 2 && Mid.promoCount > 0) {
                                ++GameCanvas.pendingLevel;
                                if (GameCanvas.pendingLevel == Mid.promoCount) {
                                    this.title = GameCanvas.strings[15].toCharArray();
                                    if (!Mid.canOpenUrl) {
                                        this.text = GameCanvas.replaceAll(GameCanvas.strings[176], "$MGINFOURL", Mid.infoUrl).toCharArray();
                                    } else {
                                        this.text = GameCanvas.strings[Mid.keepRunningAfterUrl ? 179 : 177].toCharArray();
                                    }
                                } else {
                                    this.text = Mid.promoTexts[GameCanvas.pendingLevel][Mid.languageIndex].toCharArray();
                                    this.title = Mid.promoTitles[GameCanvas.pendingLevel][Mid.languageIndex].toCharArray();
                                }
                                this.scrollable = false;
                                this.init(this.screenId, this.layout, this.text, this.bottomText, this.title, this.font, this.owner, this.keys);
                            }
                            // Level selector (mode 6).
                            switch (this.screenId) {
                                case 6:
                                    if (progress < 100) {
                                        if (progress == 0) {
                                            int y = progress / 25;
                                            Mid.soundOn = true;
                                            progress = (y + 1) * 25;
                                            SoundPlayer.getInstance().count = progress;
                                            System.currentTimeMillis();
                                            break;
                                        }
                                        progress = (progress / 25 + 1) * 25;
                                        SoundPlayer.getInstance().count = progress;
                                    }
                                    break;
                            }
                            break;
                        case '\u0005':
                        case '2':
                            switch (this.screenId) {
                                case 5:
                                    if (this.topActive) break;
                                    this.topActive = true;
                                    break;
                                default:
                                    if (this.scrollable) {
                                        this.scrollDirection = 1;
                                        this.scrollUp();
                                    }
                                    break;
                            }
                            break;
                        case '\u0006':
                        case '8':
                            switch (this.screenId) {
                                case 5:
                                    if ((this.keys & 1) == 1 && this.topActive) {
                                        this.topActive = false;
                                        GameCanvas.keyInput.text.toString();
                                        GameCanvas.keyInput.text = new StringBuffer();
                                    }
                                    break;
                                default:
                                    if (this.scrollable) {
                                        this.scrollDirection = 2;
                                        this.scrollDown();
                                    }
                                    break;
                            }
                            break;

                        // Delete / back in input modes.
                        case '\t':
                            switch (this.screenId) {
                                case 3:
                                    this.handleBackKey(false);
                                    break;
                                case 5:
                                    this.handleBackKey(true);
                                    break;
                            }
                            break;
                    }
                    break;
                case 1: // Key released
                    this.scrollDirection = -1;
                    break;
            }
        }
        GameCanvas.keyInput.keyMode = -100;
    }

    /**
     * Deletes the last typed character; with an empty field, returns to the
     * first input (dual mode) or closes the page.
     */
    private void handleBackKey(boolean dualMode) {
        if (GameCanvas.keyInput.text.length() > 0) {
            GameCanvas.keyInput.text.deleteCharAt(GameCanvas.keyInput.text.length() - 1);
        } else if (dualMode && !this.topActive) {
            this.topActive = true;
        } else {
            this.running = false;
        }
    }

    /**
     * Scroll down in content area.
     */
    public final void scrollDown() {
        this.atTop = false;
        this.scrollOffset += 2;
        if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.ascent) + 2
                && this.lines.length + 3 >= this.visibleLines) {
            this.scrollOffset = (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.ascent) + 2;
            this.atBottom = true;
        }
    }

    /**
     * Scroll up in content area.
     */
    public final void scrollUp() {
        this.atBottom = false;
        this.scrollOffset -= 2;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
            this.atTop = true;
        }
    }

    /**
     * Runs the page in fixed 100 ms steps until it is closed.
     */
    private void runLoop() {
        GameCanvas.keyInput.clearBuffer();
        GameCanvas.lastTickTime = System.currentTimeMillis();
        GameCanvas.accumulatedMs = 0;
        this.running = true;
        while (this.running && GameCanvas.running) {
            GameCanvas.frameDrawn = false;
            GameCanvas.accumulatedMs = (int) (GameCanvas.accumulatedMs + this.owner.getDeltaTime());
            while (GameCanvas.accumulatedMs > 100 && this.running) {
                GameCanvas.frameDrawn = true;
                this.update();
                GameCanvas.accumulatedMs -= 100;
            }
            if (GameCanvas.frameDrawn) {
                ((Canvas) this.owner).repaint();
                ((Canvas) this.owner).serviceRepaints();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (GameCanvas.session != null && GameCanvas.session.task != null) {
            GameCanvas.session.task.resume();
        }
        GameCanvas.keyInput.clearBuffer();
    }
}
