/*
 * Runs a touch-driven game as one full-screen MIDP Canvas. paint switches on the static
 * currentState to pick a draw routine, and pointerPressed switches on the same state to move
 * selections and call setState, so a change made by a tap shows at the next paint. Most drawing is
 * deferred: routines queue images, sprite frames and text in SpriteRenderer with a layer number,
 * and flushDrawQueue stable-sorts that queue by layer at the end of paint, so higher layers land
 * on top whatever the call order. selectedIndex is shared by every state as a cursor, page number
 * or frame counter, and setState zeroes it on each change. Star results per world and level are
 * kept in stageStarGrid, which the unlock rules and level grid read, and a one-byte stage number
 * can be written to and read back from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏的主画布，继承{@link Canvas}。
 * <p>
 * 游戏按{@link #currentState}所标识的状态运行，每个状态有自己的绘制方法，
 * 触摸输入在{@link #pointerPressed}中按状态处理。</p>
 *
 * <p>精灵和文字先通过{@link SpriteRenderer}排队，
 * 在{@link #paint}结束时由{@link #flushDrawQueue}排序后统一绘制。</p>
 *
 * @see GameScreen
 * @see AudioManager
 * @see Assets
 * @see Camera
 * @see SpriteRenderer
 */
public final class GameCanvas extends Canvas {

    public static byte mode = 0;
    /**
     * designWidth and designHeight describe a 240 by 320 layout. centerOffsetX uses the gap
     * between width and designWidth to centre that layout horizontally on the wider screen.
     */
    public static int designWidth = 240;
    public static int designHeight = 320;
    /**
     * width and height are static but are read through this in many places. Instance fields such
     * as centerOffsetX, menuY, buttonRowY and noButtonX copy values derived from them once, when
     * the canvas is constructed, so changing them later does not move those positions.
     */
    public static int width = 640;
    public static int height = 360;

    /**
     * paint sets smallFont on the Graphics at the start of every frame, so direct drawString calls
     * such as the confirm dialog message and the pause screen text use it.
     */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
                                                      Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    // 操作码
    public static final int ACTION_NONE = -1;
    /**
     * Action codes are negative. In the payment state, pointerPressed compares pendingAction with
     * ACTION_CLOSE_OPTIONS and ACTION_CLOSE_DIALOG after PaymentScreen.onPointer has handled the
     * tap, and clears the matching button-pressed flag.
     */
    public static final int ACTION_CANCEL = -2;
    public static final int ACTION_CONFIRM = -3;
    public static final int ACTION_BACK = -4;
    public static final int ACTION_CLOSE_DIALOG = -6;
    public static final int ACTION_CLOSE_OPTIONS = -7;
    public static final int ACTION_EXIT = -5;
    public static final int ACTION_RESTART = -11;

    /**
     * 数字键（0）- 映射到键码48。
     */
    public static final byte KEY_0 = 48;
    /**
     * 数字键（1）- 映射到键码49。
     */
    public static final byte KEY_1 = 49;
    /**
     * 数字键（2）- 映射到键码50。
     */
    public static final byte KEY_2 = 50;
    /**
     * 数字键（3）- 映射到键码51。
     */
    public static final byte KEY_3 = 51;
    /**
     * 数字键（4）- 映射到键码52。
     */
    public static final byte KEY_4 = 52;
    /**
     * 数字键（5）- 映射到键码53。
     */
    public static final byte KEY_5 = 53;
    /**
     * 数字键（6）- 映射到键码54。
     */
    public static final byte KEY_6 = 54;
    /**
     * 数字键（7）- 映射到键码55。
     */
    public static final byte KEY_7 = 55;
    /**
     * 数字键（8）- 映射到键码56。
     */
    public static final byte KEY_8 = 56;
    /**
     * 数字键（9）- 映射到键码57。
     */
    public static final byte KEY_9 = 57;
    /**
     * 星/星号键 - 映射到键码42。
     */
    public static final byte KEY_STAR = 42;

    // 游戏状态
    protected static final byte STATE_BOOT = -3;
    /**
     * Negative values are the startup screens. showNotify moves only states above zero to the
     * interrupted screen, so the boot and second splash screens keep running when the canvas is
     * shown again.
     */
    protected static final byte STATE_SECOND_SPLASH = -1;
    protected static final byte STATE_LOADING_STAGE = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_IN_GAME_MENU = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_HELP = 5;
    protected static final byte STATE_ABOUT = 6;
    /**
     * Gameplay is entered from STATE_LOADING_STAGE after a stage loads, from the resume and paused
     * screens, from the in-game menu's resume row, and from the no button of the return-to-menu
     * dialog.
     */
    protected static final byte STATE_GAMEPLAY = 7;
    protected static final byte STATE_LEVEL_RESULT = 8;
    /**
     * showNotify enters this state and stores the interrupted state in savedState. Any tap here
     * restores it through resumeFromPause.
     */
    protected static final byte STATE_INTERRUPTED = 9;
    protected static final byte STATE_GAME_PAUSED = 10;
    protected static final byte STATE_CONFIRM_EXIT = 11;
    protected static final byte STATE_CHARACTER = 13;
    protected static final byte STATE_STAGE_SELECT = 14;
    protected static final byte STATE_LEVEL_START = 15;
    protected static final byte STATE_RESUME_GAMEPLAY = 16;
    protected static final byte STATE_CONGRATULATIONS = 18;
    protected static final byte STATE_EXITING = 19;
    protected static final byte STATE_SOUND_PROMPT = 20;
    protected static final byte STATE_RETURNING_TO_MENU = 21;
    protected static final byte STATE_QUIT_PROMPT = 22;
    protected static final byte STATE_ITEM_SHOP = 23;
    protected static final byte STATE_WORLD_SELECT = 24;
    protected static final byte STATE_MORE_GAMES = 25;
    protected static final byte STATE_MODE_SELECT = 26;
    protected static final byte STATE_MODE_SELECT_ALT = 26;
    protected static final byte STATE_RIDE_PROMPT = 27;
    protected static final byte STATE_CONFIRM_BACK = 28;

    static boolean initialized;

    /**
     * The payment screen is drawn by PaymentScreen.enqueueScreen at panelX and panelY and gets
     * taps through PaymentScreen.onPointer. showNotify leaves this state in place and resumes
     * audio for it.
     */
    protected static final byte STATE_PAYMENT = 29;

    /**
     * currentState and previousState are static so that static helpers such as setState can change
     * them. resumeFromPause and showNotify assign currentState directly, which skips the reset of
     * selectedIndex and leaves previousState unchanged.
     */
    static byte currentState = STATE_BOOT;
    static byte previousState = STATE_BOOT;
    /**
     * With modeFlag 1, confirming a level goes straight to loading. With 0, the item shop comes
     * first, and the main menu's start entry may open the payment screen instead. The level result
     * screen sets it to 0 whenever it opens the payment screen.
     */
    static byte modeFlag = 1;
    static byte allClearPending = 1;
    /**
     * lastWorldIndex and lastLevelPerWorld are written when a level is confirmed. getLastWorld and
     * getSavedLevel read them back to place the cursor on returning to world or level selection.
     */
    static byte lastWorldIndex = 0;
    static byte[] lastLevelPerWorld = {0, 0, 0, 0, 0};
    /**
     * pendingAction is read only after PaymentScreen.onPointer has run for a tap on the payment
     * screen.
     */
    static int pendingAction;
    /**
     * selectedIndex means something different in each state: the highlighted entry in menus and
     * grids, the page on help and more games, and a frame counter on the splash, exiting,
     * return-to-menu, congratulations and level-start screens. Because setState zeroes it, each
     * counter starts from 0 when its state is entered.
     */
    static int selectedIndex = 0;
    /**
     * Copied from selectedIndex when a world is confirmed on the world select screen. On the level
     * grid it then picks the row of stageStarGrid, the slot of lastLevelPerWorld and the title
     * frame.
     */
    byte selectedWorld = 0;
    GameScreen world;
    static GameCanvas instance;
    Camera camera;
    /**
     * Used for playTrack and release. Pausing and resuming go through AudioManager's static
     * methods in hideNotify, showNotify and resumeFromPause.
     */
    AudioManager music;
    PaymentScreen saveData;

    /**
     * With the default sizes this is (640 - 240) / 2 = 200, so an offset such as the 45 in iconX
     * becomes 245 on screen.
     */
    int centerOffsetX = (this.width - this.designWidth) / 2;

    /**
     * Source rectangles {x, y, width, height} inside image 122, one per main menu entry.
     * mainButtonWidths repeats each width so the button can be centred and its hit box sized.
     * Entry 5 is 108 wide from x 0, and the others are 77 wide from x 15.
     */
    int[][] menuRects = {{15, 0, 77, 23}, {15, 23, 77, 23}, {15, 46, 77, 23}, {15, 70, 77, 22}, {15, 92, 77, 23}, {0, 115, 108, 23}, {15, 138, 77, 23}};
    int[] mainButtonWidths = {77, 77, 77, 77, 77, 108, 77};
    boolean introEffectAdded = false;
    /**
     * For the first ten frames the logo (image 124) is drawn at one entry per frame plus 10. After
     * that it rests at finalY + 10 = 108. introIndex counts through the entries and is reset when
     * the main menu is left through its start entry or entered from the sound prompt.
     */
    short[] introYPositions = {19, 42, 88, 100, 88, 100, 96, 98, 97, 98};
    int introIndex = 0;
    /**
     * 358 with the default height. It is the bottom edge of the main menu button and of its side
     * arrows, and the bottom of their hit boxes.
     */
    int menuY = this.height - 2;
    /**
     * Both are three frames of a small pulsing icon, chosen with animTick % 3 beside the first two
     * rows of the in-game menu.
     */
    int[][] pulseFramesA = {{0, 0, 35, 18}, {0, 18, 35, 18}, {0, 36, 35, 18}};
    int[][] pulseFramesB = {{0, 0, 36, 18}, {0, 18, 36, 18}, {0, 36, 36, 18}};
    /**
     * In-game menu row i has its bottom at listY + i * listSpacing. Row 3, for example, ends at
     * 100 + 87 = 187, and the tap test uses a 146 by 28 box above that.
     */
    int listX = 248;
    int listY = 100;
    int listSpacing = 29;
    short animTick = 0;
    int pendingCount;

    /**
     * Indexed by the toggleStates value. Entry 0 or 1 is the base frame, and entry value + 2 is
     * drawn over it while the row is selected. soundToggleRects has the same layout for the second
     * row.
     */
    int[][] musicToggleRects = {{0, 146, 144, 28}, {0, 117, 144, 28}, {0, 30, 144, 28}, {0, 1, 144, 28}};
    int[][] soundToggleRects = {{0, 204, 144, 27}, {0, 175, 144, 28}, {0, 88, 144, 28}, {0, 59, 144, 28}};
    /**
     * Frames in image 62. drawBackButtons uses entry 0 for the left button, entry 2 for the right
     * button, and entry 4 for the right button on the item shop.
     */
    int[][] menuButtonRects = {{0, 0, 60, 24}, {0, 25, 60, 24}, {0, 50, 60, 24}, {0, 75, 60, 24}, {0, 100, 60, 24}, {0, 125, 60, 24}};
    int[][] subMenuRects = {{0, 0, 60, 24}, {0, 25, 60, 24}, {0, 52, 60, 22}, {0, 77, 60, 22}};
    int[][] confirmRects = {{0, 0, 57, 26}, {0, 27, 57, 26}};
    int[][] confirmRectsAlt = {{0, 0, 57, 26}, {0, 27, 57, 26}};
    int[][] inGameMenuRects = {{0, 0, 146, 28}, {0, 29, 146, 28}, {0, 58, 146, 28}, {0, 87, 146, 28}, {0, 116, 146, 28}, {0, 145, 146, 28}, {0, 174, 146, 28}, {0, 203, 146, 28}, {0, 232, 146, 28}, {0, 261, 146, 28}, {0, 290, 146, 28}, {0, 319, 146, 28}, {0, 348, 146, 28}, {0, 377, 146, 28}, {0, 406, 146, 28}, {0, 435, 146, 28}, {0, 464, 146, 28}, {0, 493, 146, 28}};
    /**
     * Title frames in image 95. Entries 0 to 4 are indexed by a world number, and entry 5 is the
     * title on the item shop and payment screens. The source y values are not in index order, so
     * each entry ties one world to its own frame.
     */
    int[][] worldRects = {{0, 0, 149, 38}, {0, 78, 149, 38}, {0, 156, 149, 38}, {0, 117, 149, 38}, {0, 195, 149, 38}, {0, 39, 149, 38}};
    /**
     * Title frames in image 85 for the help, about and settings screens, in that order.
     */
    int[][] selectRects = {{0, 0, 149, 38}, {0, 39, 149, 38}, {0, 78, 149, 38}};
    /**
     * itemIconRects is indexed by a tabIndices value, giving each of the four items its frame in
     * image 13. itemSelectorRects holds three animation frames of the selector, picked with
     * itemSelectorTick % 3.
     */
    int[][] itemIconRects = {{0, 0, 30, 33}, {30, 6, 30, 27}, {60, 3, 30, 30}, {90, 1, 30, 32}};
    int[][] itemSelectorRects = {{9, 3, 40, 41}, {54, 1, 52, 43}, {114, 0, 48, 45}};

    /**
     * These start with no entries. drawScore indexes digitImages by a digit 0 to 9, and
     * drawStarPanel indexes levelNumberDigitCells by level numbers 1 to 9, so those entries must
     * be filled before those screens are painted.
     */
    byte[][] scoreDigitCells = new byte[0][];
    byte[][] timerDigitCells = new byte[0][];
    byte[][] digitImages = new byte[0][];
    byte[][] levelNumberDigitCells = new byte[0][];

    /**
     * The four items share one index across itemNames, tipTexts and tabIndices. On the item shop
     * screen that index is selectedIndex.
     */
    String[] itemNames = {"超强神兽", "生命强化", "时间静止", "星语心愿"};
    boolean blinkToggle = true;
    boolean touchEnabled = false;
    int tempLevel = 0;
    /**
     * Top-left anchor of the screen title sprite. With centerOffsetX 200 it is x 245, bottom y 54.
     */
    int iconX = 45 + centerOffsetX;

    byte iconY = 54;
    int[] tabIndices = {0, 1, 2, 3};
    short itemSelectorTick = 0;
    /**
     * Items are laid out two per row: slot i (or i - 2 in the second row) is rowSpacingX apart
     * from the next, and the second row is rowOffsetY lower.
     */
    int rowStartX = 66 + centerOffsetX;
    short rowY = 137;
    short rowSpacingX = 74;
    short rowOffsetY = 61;
    String[] tipTexts = {"超强神兽，无视地图，埋雷数最大，威力最猛，移动速度达到极速！", "所有关卡，生命值变成两倍，血厚才是硬道理！", "所有关卡，时间静止，想怎么玩就怎么玩！", "所有关卡，只要过关，就能获得满星评价！"};
    /**
     * Indexed by a level's star count, 0 to 3. Each row holds one flag per star slot: 1 draws a
     * filled star (image 58) and 0 an empty one (image 14).
     */
    byte[][] starPatterns = {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}};
    /**
     * One row per world and one cell per level. A cell of -1 means the level is locked, and 0 to 3
     * is the stars earned. At start only world 0, level 0 is open. Cells are opened by
     * updateUnlocks and by the in-game menu's return-to-menu row.
     */
    static byte[][] stageStarGrid = {{0, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * stageStarGrid, lastLevelPerWorld and the level index math depend on 9 levels per world and 5
     * worlds.
     */
    public static final byte LEVELS_PER_WORLD = 9;
    public static final byte WORLD_COUNT = 5;
    /**
     * Bottom-left of the 3 by 3 level grid. Each cell is 56 pixels to the right of, or 55 below,
     * its neighbour.
     */
    int gridStartX = 45 + centerOffsetX;
    short gridStartY = 133;
    /**
     * Frames in image 9 for the world icons. Entry 0 or 1 is picked by that world's worldUnlocked
     * value, and entry 2 is used for the icon under the cursor.
     */
    int[][] menuIconRects = {{0, 0, 24, 24}, {24, 0, 24, 24}, {48, 0, 24, 24}};
    int[][] selectorRects = {{0, 0, 20, 20}, {20, 0, 20, 20}, {40, 0, 20, 20}};
    /**
     * Together these show the locked-world picture for a short time after a locked world is
     * confirmed. lockedHintWorld remembers which world triggered it.
     */
    byte lockedHintWorld;
    boolean lockedHintActive = false;
    short lockedHintTick = 0;
    short selectorTick = 0;
    /**
     * 1 for an open world and 0 for a locked one. Only world 0 starts open, and updateUnlocks and
     * initUnlocks set entries to 1 but never back to 0.
     */
    static byte[] worldUnlocked = {1, 0, 0, 0, 0};
    /**
     * worldUnlockThresholds[i] is the star total in world i that opens world i + 1. For example,
     * 13 stars in world 0 open world 1.
     */
    static byte[] worldUnlockThresholds = {13, 18, 21, 24, 0};
    /**
     * The five world icons sit at x 245, 276, 307, 338 and 369 with their bottoms at y 223.
     */
    int menuStartX = 45 + centerOffsetX;
    short menuRowY = 223;
    short menuSpacing = 31;
    /**
     * Indexed by the world under the cursor on the world select screen, and wrapped by drawHints
     * at charsPerLine characters per line.
     */
    static String[] hintTexts = {"本大关已开启，需要获得足够的星才能开启下一大关！", "本大关开启需要在青翠森林关卡获得13颗星！", "本大关开启需要在圣诞雪原关卡获得18颗星！", "本大关开启需要在宝石遗迹关卡获得21颗星！", "本大关开启需要在电气工厂关卡获得24颗星！"};
    int textX = 15 + centerOffsetX;
    short textY = 256;
    /**
     * drawTip and drawHints cut text into pieces of charsPerLine characters and place each piece
     * lineHeight pixels below the previous one. The credits, help and more games pages also use
     * lineHeight.
     */
    byte charsPerLine = 8;
    byte lineHeight = 25;
    /**
     * Bottom-left corners of the left (select) and right (back) buttons. Their tap boxes are 60 by
     * 24 above that corner, so the left one covers x 215 to 275 and y 316 to 340.
     */
    int btnX = 15 + centerOffsetX;
    short btnY = 340;
    int backBtnX = 165 + centerOffsetX;
    short backBtnY = 340;
    short iconStep = 14;
    short shopY = 290;
    int shopX = 54 + centerOffsetX;
    short shopRowY = 144;
    short shopSpacingX = 73;
    short shopRowOffset = 61;
    boolean inputLocked;
    boolean touchHeld;
    /**
     * layoutOffset shifts the result panel and its icons sideways, and layoutStepY moves them
     * down. With 0 and 35, panelY becomes 265 and iconBaseY becomes 235.
     */
    int layoutOffset = 0;
    int layoutStepY = 35;
    /**
     * Initial values only. drawPanelTop rewrites panelX and panelY each time it runs, and the
     * payment screen reads whatever it stored last.
     */
    int panelX = 14 + centerOffsetX + layoutOffset;
    int panelY = 230 + layoutStepY;
    int panelBaseX = 14 + centerOffsetX;
    short panelBaseY = 286;
    byte selectedTab = 0;
    int rowOffsetYInt = 47;
    int titleX = 115 - 17;
    int badgeX = 35 + centerOffsetX;
    short badgeY = 189;
    /**
     * Entry 0 is music and entry 1 is sound. 0 means on and 1 means off: the sound prompt's yes
     * button sets 0, and tracks are played only while entry 0 is 0.
     */
    static byte[] toggleStates = {0, 0};
    int menuX = 50 + centerOffsetX;
    short menuBaseY = 136;
    short rowGap = 49;
    int[][] smallButtonRects = {{0, 0, 57, 26}, {0, 26, 57, 26}};
    int dirtyFlag = 0;
    /**
     * Computed during field initialisation, which runs before the constructor body, so
     * SpriteRenderer must already return image 90 when the canvas is created. The left arrow sits
     * 33 pixels left of the centred image 90, and the right arrow is pageArrowGap = 217 pixels
     * further right.
     */
    int pageArrowX = (this.width - SpriteRenderer.getImage(90).getWidth()) / 2 - 33;
    int pageArrowY = 240;
    int pageArrowGap = 217;
    /**
     * Image ids of the more games pages. The description table in drawMoreGames uses the same page
     * index.
     */
    int[] moreGamesImages = {146, 142, 153};
    /**
     * Counts 0 to 50 on the more games screen. It drives the arrow wiggle, the width of the
     * progress bar and the automatic page change.
     */
    byte animFrame;
    /**
     * Left and right label positions at the bottom of the more games screen. With width 640,
     * noButtonX is 545. Their tap boxes are 60 by 30 above buttonRowY.
     */
    int yesButtonX = 3;
    int buttonRowY = this.height - 2;
    int noButtonX = this.width - 95;
    /**
     * Label frames in image 87 for the result screen. Entry 0 is drawn on a win, 1 on a loss, and
     * 2 under the replay icon.
     */
    int[][] charRects = {{0, 0, 29, 16}, {0, 16, 29, 16}, {0, 32, 29, 16}};
    /**
     * Bottom-left of the first result icon, at x 271 and y 235 by default. The replay icon is
     * iconStepX = 66 pixels further right.
     */
    int iconBaseX = 71 + centerOffsetX + layoutOffset;
    int iconBaseY = 200 + layoutStepY;
    int iconStepX = 66;
    /**
     * Bottom-left of the first earned star on the result panel, at x 264 and y 195 by default.
     */
    int starGridX = 64 + centerOffsetX + layoutOffset;
    int starGridY = 160 + layoutStepY;
    /**
     * Eight 138 by 51 frames in image 65, stacked every 52 pixels. They cover the corner buttons
     * in normal and pressed looks.
     */
    int[][] confirmIconRects = {{0, 0, 138, 51}, {0, 52, 138, 51}, {0, 104, 138, 51}, {0, 156, 138, 51}, {0, 208, 138, 51}, {0, 260, 138, 51}, {0, 312, 138, 51}, {0, 364, 138, 51}};
    /**
     * Bottom-left corners of the top-right and bottom-right corner buttons. Their 138 by 51 tap
     * boxes cover x 489 to 627, with y 36 to 87 for the top one and y 276 to 327 for the bottom
     * one.
     */
    int okX = 489;
    int okY = 87;
    int cancelX = 489;
    int cancelY = 273 + 54;
    /**
     * Left edge and first baseline of the credits lines. Help lines use the same row but start 23
     * pixels further left.
     */
    int textColumnX = 40 + centerOffsetX;
    short textRowY = 80;
    private static final String[] creditLines = {"开发商:", "示例互动", "工作室", "发行商:示例发行", "客服电话:", "000-00000000", "客服邮箱:", "service@mail.example"};
    /**
     * Seventeen lines. Help page 0 shows entries 0 to 8 and page 1 shows entries 9 to 16, split at
     * helpPageSplit.
     */
    public static final String[] helpLines = {"操作说明：", "<触摸左方向键图标>", "人物向左移动", "<触摸右方向键图标>", "人物向右移动", "<触摸上方向键图标>", "人物向上移动", "<触摸下方向键图标>", "人物向下移动", "<触摸埋雷图标>", "埋雷/确定选择", "<触摸菜单图标>", "打开菜单", "<触摸暂停图标>", "游戏暂停", "<触摸相关功能图标>", "实现游戏相关功能"};
    byte helpPageSplit = 9;

    byte helpPageCount = 2;
    /**
     * Counts 1 to 40 and drives the one-pixel wiggle of the help page arrows.
     */
    byte blinkTick = 0;
    /**
     * With centerOffsetX 200, the previous-page arrow is at x 277 and the next-page arrow is
     * arrowGap pixels right, at 334. Both have 20 by 20 tap boxes above y 300.
     */
    int arrowX = 77 + centerOffsetX;
    short arrowY = 300;
    short arrowGap = 57;
    /**
     * Positions of the world select arrows: x 214 and x 406, bottom y 132. The arrow effects are
     * placed there and the 30 by 30 tap boxes are tested there.
     */
    int prevBtnX = 5 + 9 + centerOffsetX;
    int navY = 120 + 12;
    int nextBtnX = 206 + centerOffsetX;
    /**
     * Set when a corner button is pressed so the pressed frame is drawn, and cleared in
     * pointerReleased.
     */
    boolean cancelButtonPressed = false;
    boolean pressedFlag = false;
    /**
     * The state that was active when showNotify switched to the interrupted screen.
     * resumeFromPause restores it.
     */
    byte savedState;
    boolean soundOn = false;
    byte pauseBlink = 0;
    /**
     * Opened by openSave and closed at the end of saveProgress and loadProgress.
     */
    RecordStore recordStore;
    private Object lock;

    /**
     * 构造函数。
     */
    public GameCanvas() {
        // Field initialisers, including the SpriteRenderer lookup for pageArrowX, have already run
        // here. The constructor then requests full-screen mode and sets instance before the
        // GameScreen, PaymentScreen and AudioManager are created.
        setFullScreenMode(true);
        instance = this;
        this.world = new GameScreen();
        this.initialized = false;
        this.saveData = new PaymentScreen();
        this.music = new AudioManager();
    }

    /**
     * 设置当前游戏状态，记录上一个状态，并将选中索引清零。
     */
    public static void setState(byte newState) {
        // selectedIndex is cleared on every state change. Callers that need a specific selection
        // must set it after calling setState, as the menu handlers do with getLastWorld and
        // getSavedLevel.
        GameCanvas.selectedIndex = 0;
        // Only one level of history is kept. The settings and help screens use it to decide whether
        // the back button returns to the game or to the main menu.
        GameCanvas.previousState = GameCanvas.currentState;
        GameCanvas.currentState = newState;
    }

    /**
     * 在镜头位置排队绘制一个覆盖全屏的矩形。
     *
     */
    private void drawFade(int alpha) {
        SpriteRenderer.enqueueRectOutline((byte) 1, Camera.offsetX, Camera.offsetY, this.width, this.height, true, 20, alpha, 0);
    }

    /**
     * 绘制程序退出屏幕。
     *
     */
    private void drawExitScreen(Graphics graphics) {
        // setState left selectedIndex at 0, so the counter reaches 8 and exitGame is called on the
        // eighth paint in this state.
        SpriteRenderer.enqueueRectOutline((byte) 1, Camera.offsetX, Camera.offsetY, this.width, this.height, true, 20, 0, 0);
        SpriteRenderer.enqueueText((byte) 4, "正在退出......", this.width / 2, this.height / 2, 20, 16777215, 1);
        SpriteRenderer.enqueueText((byte) 4, "正在fanhui......", this.width / 2, this.height / 2, 20, 16777215, 1);
        if (++selectedIndex > 7) {
            GameMIDlet.exitGame();
        }
    }

    /**
     * 绘制返回主菜单指示器。
     *
     */
    private void drawReturnToMenu(Graphics graphics) {
        graphics.setFont(smallFont);
        SpriteRenderer.enqueueText((byte) 4, "正在返回主界面", this.width >>> 1, this.height >>> 1, 0x10 | 1, 16777215, 1);
        // As on the exiting screen, selectedIndex counts paints from 0, and the eighth paint
        // switches to the main menu, which zeroes it again.
        if (++selectedIndex > 7) {
            setState(STATE_MAIN_MENU);
        }
    }

    /**
     * 绘制一个是/否确认对话框，并显示给定的消息。
     *
     * @param graphics 该绘图设备Graphics
     * @param message  要在对话框中显示的文本
     */
    public static void drawConfirmDialog(Graphics graphics, String message) {
        // The background and message are drawn straight to the Graphics during paint. The yes and
        // no labels are queued, so flushDrawQueue draws them afterwards, on top. The labels sit 5
        // pixels in from the bottom corners, matching the 50 by 50 tap boxes pointerPressed tests
        // at x 5 and x width - 25.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(message, GameCanvas.width >>> 1, GameCanvas.height >>> 1, Graphics.TOP | Graphics.HCENTER);
        SpriteRenderer.enqueueText((byte) 4, "是", Camera.offsetX + 5 + 0, Camera.offsetY + GameCanvas.height - 5 + 0, Graphics.BOTTOM | Graphics.LEFT, 16255241, 50);
        SpriteRenderer.enqueueText((byte) 4, "否", Camera.offsetX + GameCanvas.width - 5 + 0, Camera.offsetY + GameCanvas.height - 5 + 0, Graphics.BOTTOM | Graphics.RIGHT, 2291974, 50);
    }

    /**
     * 绘制主菜单。
     *
     */
    public void drawIntro(Graphics graphics) {
        // startX centres image 156 horizontally. The animated logo, image 124, is placed at that
        // x.
        int startX = (this.width - SpriteRenderer.getImage(156).getWidth()) / 2;
        int finalY = 98;

        // Resources are loaded on first use: the first paint of the main menu, or of any screen
        // drawn by drawState, loads them while Assets.frameIndices is still null.
        if (Assets.frameIndices == null) {// 加载特效资源
            System.out.println("进入加载特效资源");
            this.world.loadAllResources();
        }

        fillBackground(graphics, 0);
        // 绘制背景
        graphics.drawImage(SpriteRenderer.getImage(121), this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);

        // 启动动画
        if (introIndex < introYPositions.length) {
            SpriteRenderer.enqueueImage(124, startX, introYPositions[introIndex] + 10, 36, (byte) 0, 6);
            ++introIndex;
        } else {
            SpriteRenderer.enqueueImage(124, startX, finalY + 10, 36, (byte) 0, 6);
            // The effect is added once per visit because introEffectAdded is cleared when
            // returning to the main menu. It is given type 26, which the start entry removes with
            // removeEffectsByType(26). Effects advance only after the logo animation has finished.
            if (!introEffectAdded) {
                Assets.addEffectDetailed(startX + 250, 251, 26, 0, 7, -1, 26, 0, 0);
                introEffectAdded = true;
            }
            Assets.updateEffects();
        }

        // The button frame is centred. For a 77-wide entry it starts at 320 - 38 = 282. The left
        // arrow then starts 22 + 35 = 57 pixels further left (x 225), and the right arrow, flipped
        // with transform 1, starts 35 pixels past the right edge (x 393). pointerPressed tests
        // these same positions.
        SpriteRenderer.enqueueIntSprite(122, this.width / 2 - this.mainButtonWidths[selectedIndex] / 2, this.menuY, this.menuRects[selectedIndex], 36, (byte) 0, 100);

        SpriteRenderer.enqueueImage(123, this.width / 2 - this.mainButtonWidths[selectedIndex] / 2 - 22 - 35, this.menuY, 36, (byte) 0, 100);
        SpriteRenderer.enqueueImage(123, this.width / 2 + this.mainButtonWidths[selectedIndex] / 2 + 35, this.menuY, 36, (byte) 1, 100);
    }

    /**
     * 绘制游戏内菜单列表。
     *
     */
    public void drawInGameMenu(Graphics graphics) {
        // The top-right corner button is queued first, on layer 500, above the menu rows on layer
        // 400.
        drawContinueButton();

        // animTick cycles 1 to 90. Only its value modulo 3 is used, to step the pulse frames.
        if (++this.animTick > 90) {
            this.animTick = 1;
        }

        // Six rows. Rows 0 and 1 also get a pulsing icon placed 100 pixels right of and 4 pixels
        // above the row.
        for (int row = 0; row < 6; ++row) {
            if (row == 0) {
                int x = this.listX + Camera.offsetX + 100;
                int y = this.listY - 4 + row * this.listSpacing;
                SpriteRenderer.enqueueIntSprite(74, x, y + Camera.offsetY, this.pulseFramesA[this.animTick % 3], 36, (byte) 0, 500);
            }

            if (row == 1) {
                int x = this.listX + Camera.offsetX + 100;
                int y = this.listY - 4 + row * this.listSpacing;
                SpriteRenderer.enqueueIntSprite(7, x, y + Camera.offsetY, this.pulseFramesB[this.animTick % 3], 36, (byte) 0, 500);
            }

            // inGameMenuRects holds three sets of six frames: 0..5 normal, 6..11 selected, 12..17
            // selected while pressed.
            if (row == selectedIndex) {
                if (pressedFlag) {
                    int x = this.listX + Camera.offsetX;
                    int y = this.listY + row * this.listSpacing;
                    SpriteRenderer.enqueueIntSprite(102, x, y + Camera.offsetY, this.inGameMenuRects[row + 12], 36, (byte) 0, 400);
                } else {
                    int x = this.listX + Camera.offsetX;
                    int y = this.listY + row * this.listSpacing;
                    SpriteRenderer.enqueueIntSprite(102, x, y + Camera.offsetY, this.inGameMenuRects[row + 6], 36, (byte) 0, 400);
                }
            } else {
                int x = this.listX + Camera.offsetX;
                int y = this.listY + row * this.listSpacing;
                SpriteRenderer.enqueueIntSprite(102, x, y + Camera.offsetY, this.inGameMenuRects[row], 36, (byte) 0, 400);
            }
        }
    }

    /**
     * 使用纯色填充整个屏幕。
     *
     * @param graphics 图形设备
     * @param color    RGB 颜色值
     */
    public void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, this.width, this.height);
    }


    /**
     * 绘制通关画面文字。
     *
     */
    private void drawCongrats() {
        if (++selectedIndex > 25) {
            setState(STATE_MAIN_MENU);
        } else {
            // The text slides down 5 pixels per frame, for example y 50 on frame 10 and y 125 on
            // frame 25. The 26th paint switches to the main menu instead of drawing.
            int minY = Math.min(selectedIndex * 5, this.height / 2);
            SpriteRenderer.enqueueText((byte) 4, "祝喜过关！", this.width / 2, minY, Graphics.TOP | Graphics.HCENTER, 1193046, 0);
        }
    }

    /**
     * 使用当前状态绘制启动屏幕。
     *
     * @param graphics 图形设备
     * @param state    当前游戏状态
     */
    private void drawSplash(Graphics graphics, int state) {
        Image image = null;
        int color = 16777215;
        switch (state) {
            case STATE_BOOT:
                color = 16777215;
                image = SpriteRenderer.getImage(98);
                // Each splash stays for 9 frames, counted in selectedIndex, then moves on: boot
                // goes to the second splash, and the second splash goes to the sound prompt.
                // The sound-prompt case has no counter and waits for a tap.
                if (++selectedIndex > 8) {
                    setState(STATE_SECOND_SPLASH);
                }
                break;
            case STATE_SECOND_SPLASH:
                color = 0;
                image = SpriteRenderer.getImage(3);
                if (++selectedIndex > 8) {
                    setState(STATE_SOUND_PROMPT);
                }
                break;
            case STATE_SOUND_PROMPT:
                color = 16777215;
                image = SpriteRenderer.getImage(5);
                break;
            default:
                break;
        }

        // The colour and image come from the switch above, and the image is centred on the screen.
        fillBackground(graphics, color);
        graphics.drawImage(image, this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }


    /**
     * 每次调用交替返回 value + 1 和 value，用于产生抖动效果。
     * 取决于{@link #blinkToggle}。
     *
     * @param value 基准值
     * @return value + 1 如果 blinkToggle 为 true，否则为 value
     */
    public int alternateOffset(int value) {
        // The flag flips on every call, so the value alternates between frames only when the
        // method is called once per frame. drawLockedWorldHint calls it that way, which makes the
        // hint shake by one pixel.
        if (this.blinkToggle) {
            this.blinkToggle = false;
            return value + 1;
        }
        this.blinkToggle = true;
        return value;
    }

    /**
     * 根据当前状态绘制界面顶部的标题图块。
     */
    public void drawScreenTitle() {
        // The shop, payment, level grid and world select screens take their title from worldRects
        // in image 95. Help, about and settings take it from selectRects in image 85. On the level
        // grid the title follows selectedWorld, while on world select it follows the cursor in
        // selectedIndex.
        if (currentState == STATE_ITEM_SHOP || currentState == STATE_PAYMENT) {
            SpriteRenderer.enqueueIntSprite(95, this.iconX, this.iconY, this.worldRects[5], 36, (byte) 0, 10);
        }
        if (currentState == STATE_STAGE_SELECT) {
            SpriteRenderer.enqueueIntSprite(95, this.iconX, this.iconY, this.worldRects[this.selectedWorld], 36, (byte) 0, 10);
        }
        if (currentState == STATE_WORLD_SELECT) {
            SpriteRenderer.enqueueIntSprite(95, this.iconX, this.iconY, this.worldRects[selectedIndex], 36, (byte) 0, 10);
        }
        if (currentState == STATE_HELP) {
            SpriteRenderer.enqueueIntSprite(85, this.iconX, this.iconY, this.selectRects[0], 36, (byte) 0, 10);
        }
        if (currentState == STATE_ABOUT) {
            SpriteRenderer.enqueueIntSprite(85, this.iconX, this.iconY, this.selectRects[1], 36, (byte) 0, 10);
        }
        if (currentState == STATE_SETTINGS) {
            SpriteRenderer.enqueueIntSprite(85, this.iconX, this.iconY, this.selectRects[2], 36, (byte) 0, 10);
        }
    }

    /**
     * 绘制两行选项图标，以及选中项的动画选中框。
     *
     * @param tabIndices 选项卡索引数组
     */
    public void drawItemIcons(int[] tabIndices) {
        // itemSelectorTick cycles 1 to 90, and % 3 picks one of the three selector frames each
        // paint.
        if (++this.itemSelectorTick > 90) {
            this.itemSelectorTick = 1;
        }
        for (int i = 0; i < tabIndices.length; i++) {
            int tab = tabIndices[i];
            // The first half of the indices form the top row. The rest go in the second row with
            // slot i - 2, so the layout assumes four entries. For i = 3 the icon lands at x 266 +
            // 74 = 340 and y 137 + 61 = 198. The selector is drawn 4 pixels left and 4 pixels
            // lower than the icon.
            if (i < tabIndices.length / 2) {
                SpriteRenderer.enqueueIntSprite(13, this.rowStartX + (this.rowSpacingX * i), this.rowY, this.itemIconRects[tab], 36, (byte) 0, 15);
                if (i == selectedIndex) {
                    SpriteRenderer.enqueueIntSprite(100, (this.rowStartX - 4) + (this.rowSpacingX * i), (this.rowY + 4), this.itemSelectorRects[this.itemSelectorTick % 3], 36, (byte) 0, 15);
                }
            } else {
                SpriteRenderer.enqueueIntSprite(13, this.rowStartX + (this.rowSpacingX * (i - 2)), this.rowY + this.rowOffsetY, this.itemIconRects[tab], 36, (byte) 0, 15);
                if (i == selectedIndex) {
                    SpriteRenderer.enqueueIntSprite(100, (this.rowStartX - 4) + (this.rowSpacingX * (i - 2)), (this.rowY + 4) + this.rowOffsetY, this.itemSelectorRects[this.itemSelectorTick % 3], 36, (byte) 0, 15);
                }
            }
        }
    }

    /**
     * 绘制当前选中道具/技能的提示文本。
     */
    public void drawTip() {
        // The line count is the length divided by charsPerLine, plus one when there is a
        // remainder. A 21-character tip gives 21 / 8 = 2, remainder 5, so 3 lines: characters 0 to
        // 7, 8 to 15 and 16 to 20, starting at y 233.
        String text = this.tipTexts[selectedIndex];
        int lines = text.length() / this.charsPerLine;
        int startY = 233;
        if (text.length() - (lines * this.charsPerLine) != 0) {
            ++lines;
        }
        for (int line = 0; line < lines; ++line) {
            String part;
            if (line == lines - 1) {
                part = text.substring(line * this.charsPerLine, text.length());
            } else {
                part = text.substring(line * this.charsPerLine, (line * this.charsPerLine) + this.charsPerLine);
            }
            SpriteRenderer.enqueueText((byte) 4, part, this.textX, startY + (line * this.lineHeight), 36, 16777215, 20);
        }
    }

    /**
     * 绘制屏幕底部的“返回”和“选择”操作按钮。
     *
     * @param showLeftButton 是否显示左侧的选择按钮
     * @param showRightButton  是否显示右侧的返回按钮
     */
    public void drawBackButtons(boolean showLeftButton, boolean showRightButton) {
        // Both buttons are queued on layer 20, above the frame (layer 9) and panel (layer 10).
        if (showLeftButton) {
            SpriteRenderer.enqueueIntSprite(62, this.btnX, this.btnY, this.menuButtonRects[0], 36, (byte) 0, 20);
        }
        if (showRightButton) {
            if (currentState == STATE_ITEM_SHOP) {
                SpriteRenderer.enqueueIntSprite(62, this.backBtnX, this.backBtnY, this.menuButtonRects[4], 36, (byte) 0, 20);
            } else {
                SpriteRenderer.enqueueIntSprite(62, this.backBtnX, this.backBtnY, this.menuButtonRects[2], 36, (byte) 0, 20);
            }
        }
    }

    /**
     * 绘制关卡选择网格面板，其中显示每个关卡的星级评分。
     */
    public void drawStarPanel() {
        // startX and startY place the star icon in front of the star total that drawScore draws at
        // x 318.
        int startX = 100 + centerOffsetX;
        int startY = 298;
        for (int i = 0; i < LEVELS_PER_WORLD; ++i) {
            // Cell i sits in column i % 3 and row i / 3. For i = 5 that is column 2, row 1, so x
            // 245 + 112 = 357 and y 133 + 55 = 188.
            SpriteRenderer.enqueueImage(57, this.gridStartX + ((i % 3) * 56), this.gridStartY + ((i / 3) * 55), 36, (byte) 0, 15);
            // levelNumberDigitCells is indexed from 1, so cell i shows the level number i + 1.
            SpriteRenderer.enqueueRawSprite(97, this.gridStartX + 13 + ((i % 3) * 56), (this.gridStartY - 18) + ((i / 3) * 55), this.levelNumberDigitCells[i + 1], 36, (byte) 0, 20);
            byte cell = stageStarGrid[this.selectedWorld][i];
            // An open level shows its three star slots 12 pixels apart, 4 pixels above the cell's
            // bottom. A locked level gets image 25 on layer 30, over the cell frame on layer 15.
            if (cell != -1) {
                byte[] pattern = this.starPatterns[cell];
                for (int j = 0; j < pattern.length; ++j) {
                    if (pattern[j] == 1) {
                        SpriteRenderer.enqueueImage(58, this.gridStartX + 2 + ((i % 3) * 56) + (j * 12), (this.gridStartY - 4) + ((i / 3) * 55), 36, (byte) 0, 15);
                    } else {
                        SpriteRenderer.enqueueImage(14, this.gridStartX + 2 + ((i % 3) * 56) + (j * 12), (this.gridStartY - 4) + ((i / 3) * 55), 36, (byte) 0, 15);
                    }
                }
            } else {
                SpriteRenderer.enqueueImage(25, this.gridStartX + ((i % 3) * 56), this.gridStartY + ((i / 3) * 55), 36, (byte) 0, 30);
            }
        }
        // The cursor marker, image 61, is placed 30 pixels right of and 13 below the selected
        // cell's corner. It is queued on layer 40, above the stars and the lock.
        SpriteRenderer.enqueueImage(61, this.gridStartX + 30 + ((selectedIndex % 3) * 56), this.gridStartY + 13 + ((selectedIndex / 3) * 55), 36, (byte) 0, 40);
        SpriteRenderer.enqueueImage(58, startX, startY, 36, (byte) 0, 15);
        drawScore();
    }

    /**
     * 保存进度并返回当前大关上次选中的小关索引。
     *
     * @return 当前大关上次选中的小关索引
     */
    public byte getSavedLevel() {
        // The progress save runs before the level is read, so every caller that moves to the level
        // grid also writes the current progress.
        Progress.saveGameState();
        // lastLevelPerWorld is indexed by world and holds the level last chosen in that world, not
        // a star count.
        return lastLevelPerWorld[this.selectedWorld];
    }

    /**
     * 返回用户当前选择的关卡索引。
     *
     * @return 所选关卡索引（world * LEVELS_PER_WORLD + level）
     */
    public int getSelectedLevel() {
        // Levels are numbered across worlds, nine per world. World 2 with level index 4 gives 2 *
        // 9 + 4 = 22, which pointerPressed stores in world.stage.
        System.out.println(new StringBuffer().append("选中的关卡：").append((this.selectedWorld * LEVELS_PER_WORLD) + selectedIndex).toString());
        return (this.selectedWorld * LEVELS_PER_WORLD) + selectedIndex;
    }

    /**
     * 在屏幕上显示当前大关已获得的星数。
     */
    public void drawScore() {
        int startX = 118 + centerOffsetX;
        int startY = 298;
        int digitGap = 11;
        // The total is split into digits. 17 draws digitImages[1] at x 318 and digitImages[7] at x
        // 329, while 7 draws only the ones digit at x 329. With cells from 0 to 3, a world holds
        // at most 27 stars, so two digits are enough.
        int total = getTotalStars();
        int tens = total / 10;
        int ones = total % 10;
        if (tens != 0) {
            SpriteRenderer.enqueueRawSprite(96, startX, startY, this.digitImages[tens], 36, (byte) 0, 15);
        }
        SpriteRenderer.enqueueRawSprite(96, startX + digitGap, startY, this.digitImages[ones], 36, (byte) 0, 15);
    }

    /**
     * 计算并返回当前大关的总星数。
     *
     * @return 总星数
     */
    public int getTotalStars() {
        int sum = 0;
        // Locked cells (-1) are skipped, so a row of {3, 2, 0, -1, ...} totals 5.
        for (int i = 0; i < stageStarGrid[this.selectedWorld].length; ++i) {
            if (stageStarGrid[this.selectedWorld][i] != -1) {
                sum += stageStarGrid[this.selectedWorld][i];
            }
        }
        return sum;
    }

    /**
     * 选中未开启的大关后，短暂显示一个抖动的提示图。
     */
    public void drawLockedWorldHint() {
        int startX = 72 + centerOffsetX;
        int startY = 120;
        // Moving the cursor to another world cancels a hint that is still showing, so it is never
        // shown for the wrong world.
        if (selectedIndex != this.lockedHintWorld) {
            this.lockedHintTick = 0;
            this.lockedHintActive = false;
        }
        // lockedHintTick counts up to 11 while the hint is active, so the picture shows for 11
        // paints before it is switched off.
        if (this.lockedHintActive) {
            SpriteRenderer.enqueueImage(60, startX, alternateOffset(startY), 36, (byte) 0, 20);
            if (++this.lockedHintTick > 10) {
                this.lockedHintTick = 0;
                this.lockedHintActive = false;
            }
        }
    }

    /**
     * 根据每个大关的星数开启下一大关。
     */
    public void updateUnlocks() {
        int total = 0;
        // Each world's stars are totalled the same way as in getTotalStars. The result is compared
        // with that world's threshold to decide whether the next world opens.
        for (int i = 0; i < stageStarGrid.length; ++i) {
            int sum = 0;
            for (int j = 0; j < stageStarGrid[i].length; ++j) {
                if (stageStarGrid[i][j] != -1) {
                    sum += stageStarGrid[i][j];
                }
            }
            // The last world has no successor and is skipped. When world 0 reaches 13 stars, world
            // 1 is marked open and its first level changes from -1 to 0, so it can be played. A
            // level that already holds stars keeps its value.
            if (i < worldUnlocked.length - 1 && sum >= worldUnlockThresholds[i]) {
                worldUnlocked[i + 1] = 1;
                if (stageStarGrid[i + 1][0] == -1) {
                    stageStarGrid[i + 1][0] = 0;
                }
            }
        }
    }

    /**
     * 绘制大关选择图标，选中项带有动画选中框。
     */
    public void drawWorldSelect() {
        // Five world icons 31 pixels apart. The icon under the cursor uses the highlight frame,
        // whatever its lock state, plus the animated selector frame.
        for (int i = 0; i < WORLD_COUNT; ++i) {
            if (i == selectedIndex) {
                // selectorTick cycles 1 to 90 and advances once per paint, because only one icon
                // matches selectedIndex.
                if (++this.selectorTick > 90) {
                    this.selectorTick = 1;
                }
                SpriteRenderer.enqueueIntSprite(9, this.menuStartX + (i * this.menuSpacing), this.menuRowY, this.menuIconRects[2], 36, (byte) 0, 15);
                SpriteRenderer.enqueueIntSprite(103, (this.menuStartX + 2) + (i * this.menuSpacing), this.menuRowY - 2, this.selectorRects[this.selectorTick % 3], 36, (byte) 0, 15);
            } else {
                SpriteRenderer.enqueueIntSprite(9, this.menuStartX + (i * this.menuSpacing), this.menuRowY, this.menuIconRects[worldUnlocked[i]], 36, (byte) 0, 15);
            }
        }
    }

    /**
     * 把有关卡记录的大关标记为已开启。
     */
    public void initUnlocks() {
        // A world counts as open as soon as any of its cells is not -1. In drawState this runs
        // after updateUnlocks, so a world opened in the same paint is drawn open straight away.
        for (int i = 0; i < stageStarGrid.length; ++i) {
            for (int j = 0; j < stageStarGrid[i].length; ++j) {
                if (stageStarGrid[i][j] != -1) {
                    worldUnlocked[i] = 1;
                    break;
                }
            }
        }
    }

    /**
     * 保存进度并返回上次选定的大关索引。
     *
     * @return 上次使用的大关索引
     */
    public byte getLastWorld() {
        // Saves progress before returning the last world, the same as getSavedLevel does for the
        // last level.
        Progress.saveGameState();
        return lastWorldIndex;
    }

    /**
     * 绘制大关开启条件文字。
     */
    public void drawHints() {
        // Wrapped like drawTip, but starting at textY 256. A 24-character hint is an exact
        // multiple of 8, so it gives 3 full lines at y 256, 281 and 306 with no extra line.
        String text = hintTexts[selectedIndex];
        int lines = text.length() / this.charsPerLine;
        if (text.length() - (lines * this.charsPerLine) != 0) {
            ++lines;
        }
        for (int line = 0; line < lines; ++line) {
            String part;
            if (line == lines - 1) {
                part = text.substring(line * this.charsPerLine, text.length());
            } else {
                part = text.substring(line * this.charsPerLine, (line * this.charsPerLine) + this.charsPerLine);
            }
            SpriteRenderer.enqueueText((byte) 4, part, this.textX, this.textY + (line * this.lineHeight), 36, 16777215, 20);
        }
    }

    /**
     * 绘制当前选中大关的图片。
     */
    public void drawWorldPicture() {
        // One picture per world, shown at the badge position. A selectedIndex outside 0 to 4 draws
        // nothing.
        if (selectedIndex == 0) {
            SpriteRenderer.enqueueImage(91, this.badgeX, this.badgeY, 36, (byte) 0, 15);
        }
        if (selectedIndex == 1) {
            SpriteRenderer.enqueueImage(75, this.badgeX, this.badgeY, 36, (byte) 0, 15);
        }
        if (selectedIndex == 2) {
            SpriteRenderer.enqueueImage(76, this.badgeX, this.badgeY, 36, (byte) 0, 15);
        }
        if (selectedIndex == 3) {
            SpriteRenderer.enqueueImage(82, this.badgeX, this.badgeY, 36, (byte) 0, 15);
        }
        if (selectedIndex == 4) {
            SpriteRenderer.enqueueImage(5, this.badgeX, this.badgeY, 36, (byte) 0, 15);
        }
    }

    /**
     * 用四块翻转的图片拼出面板。
     *
     * @param offset 面板位置的垂直偏移量
     */
    public void drawPanelCorners(int offset) {
        // The four pieces are image 55 with transforms 0 to 3. Top pieces end height pixels above
        // panelBaseY - offset and bottom pieces end at it, and right pieces start one image width
        // to the right. The panel goes on layer 400 in the in-game menu so it sits above the
        // scene, and on layer 10 elsewhere.
        int layer = 10;
        if (currentState == STATE_IN_GAME_MENU) {
            layer = 400;
        }
        int width = SpriteRenderer.getImage(55).getWidth();
        int height = SpriteRenderer.getImage(55).getHeight();
        int x1o = this.panelBaseX + Camera.offsetX;
        int y1 = this.panelBaseY - offset - height;
        SpriteRenderer.enqueueImage(55, x1o, y1 + Camera.offsetY, 36, (byte) 0, layer);
        int x2 = this.panelBaseX + width;
        int x2o = x2 + Camera.offsetX;
        int y2 = this.panelBaseY - offset - height;
        SpriteRenderer.enqueueImage(55, x2o, y2 + Camera.offsetY, 36, (byte) 1, layer);
        int x3o = this.panelBaseX + Camera.offsetX;
        int y3 = this.panelBaseY - offset;
        SpriteRenderer.enqueueImage(55, x3o, y3 + Camera.offsetY, 36, (byte) 2, layer);
        int x4 = this.panelBaseX + width;
        int x4o = x4 + Camera.offsetX;
        int y4 = this.panelBaseY - offset;
        SpriteRenderer.enqueueImage(55, x4o, y4 + Camera.offsetY, 36, (byte) 3, layer);
    }

    /**
     * 用四块翻转的图片拼出屏幕底部的背景框。
     */
    public void drawFrameCorners() {
        // The same four-piece layout with image 53 on layer 9. The top pieces end one image height
        // above the screen bottom, and the bottom pieces end at height, 360 by default, so the
        // frame sits against the lower edge.
        int width = SpriteRenderer.getImage(53).getWidth();
        int height = SpriteRenderer.getImage(53).getHeight();
        int base = 0 + centerOffsetX;
        int x1 = base + Camera.offsetX;
        int y1 = this.height - height;
        SpriteRenderer.enqueueImage(53, x1, y1 + Camera.offsetY, 36, (byte) 0, 9);
        int base2 = 0 + centerOffsetX;
        int x2 = base2 + Camera.offsetX + width;
        int y2 = this.height - height;
        SpriteRenderer.enqueueImage(53, x2, y2 + Camera.offsetY, 36, (byte) 1, 9);
        int base3 = 0 + centerOffsetX;
        int x3 = base3 + Camera.offsetX;
        int h1 = this.height;
        SpriteRenderer.enqueueImage(53, x3, h1 + Camera.offsetY, 36, (byte) 2, 9);
        int base4 = 0 + centerOffsetX;
        int x4 = base4 + Camera.offsetX + width;
        SpriteRenderer.enqueueImage(53, x4, this.height + Camera.offsetY, 36, (byte) 3, 9);
    }

    /**
     * 用四块翻转的图片拼出面板，位置随当前状态变化。
     */
    public void drawPanelTop() {
        // The top pieces end at panelY - height + 56 and the bottom pieces at panelY. On the
        // result screen, where layoutStepY is 35 by default, panelY is 265 and panelX is 214.
        int width = SpriteRenderer.getImage(55).getWidth();
        int height = SpriteRenderer.getImage(55).getHeight();
        int offset = 56;
        int layer = 10;
        // On the level result screen the panel is drawn at layer 500, above the scene.
        if (currentState == STATE_LEVEL_RESULT) {
            layer = 500;
        }
        // The item shop uses a fixed panel position; other states apply layoutOffset and
        // layoutStepY. The result is stored in panelX and panelY, and the payment screen paint
        // reads those fields.
        if (currentState == STATE_ITEM_SHOP) {
            this.panelX = 14 + centerOffsetX;
            this.panelY = 230;
        } else {
            this.panelX = 14 + centerOffsetX + layoutOffset;
            this.panelY = 230 + layoutStepY;
        }
        int x1 = this.panelX + Camera.offsetX;
        int y1 = this.panelY - height + offset;
        SpriteRenderer.enqueueImage(55, x1, y1 + Camera.offsetY, 36, (byte) 0, layer);
        int x2 = this.panelX + Camera.offsetX + width;
        int y2 = this.panelY - height + offset;
        SpriteRenderer.enqueueImage(55, x2, y2 + Camera.offsetY, 36, (byte) 1, layer);
        int x3 = this.panelX + Camera.offsetX;
        SpriteRenderer.enqueueImage(55, x3, this.panelY + Camera.offsetY, 36, (byte) 2, layer);
        int x4 = this.panelX + Camera.offsetX + width;
        SpriteRenderer.enqueueImage(55, x4, this.panelY + Camera.offsetY, 36, (byte) 3, layer);
    }

    /**
     * state 分发器:根据游戏状态绘制相应的界面。
     *
     * @param graphics 图形设备
     * @param state    当前游戏状态
     */
    public void drawState(Graphics graphics, int state) {
        // backgroundColor is shared by every screen drawn here. Each branch starts by filling the
        // screen, so nothing from the previous frame remains.
        Object placeholder = null;
        int backgroundColor = 2134745;
        if (Assets.frameIndices == null) {// 加载特效资源
            System.out.println("进入加载特效资源");
            this.world.loadAllResources();
        }

        switch (state) {
            case STATE_SETTINGS:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                // The music row sits at menuBaseY and the sound row rowGap pixels lower. Each is
                // drawn with its toggleStates frame, and the highlight frame (value + 2) is drawn
                // over it when selected.
                for (int i = 0; i < 2; ++i) {
                    if (i == 0) {
                        SpriteRenderer.enqueueIntSprite(23, this.menuX, this.menuBaseY, this.musicToggleRects[toggleStates[i]], 36, (byte) 0, 20);
                        if (i == selectedIndex) {
                            SpriteRenderer.enqueueIntSprite(23, this.menuX, this.menuBaseY, this.musicToggleRects[toggleStates[i] + 2], 36, (byte) 0, 20);
                        }
                    }
                    if (i == 1) {
                        SpriteRenderer.enqueueIntSprite(23, this.menuX, this.menuBaseY + this.rowGap, this.soundToggleRects[toggleStates[i]], 36, (byte) 0, 20);
                        if (i == selectedIndex) {
                            SpriteRenderer.enqueueIntSprite(23, this.menuX, this.menuBaseY + this.rowGap, this.soundToggleRects[toggleStates[i] + 2], 36, (byte) 0, 20);
                        }
                    }
                }
                drawBackButtons(true, true);
                break;
            case STATE_HELP:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                drawBackButtons(false, true);
                break;
            case STATE_ABOUT:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                drawBackButtons(false, true);
                break;
            case STATE_STAGE_SELECT:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                drawPanelCorners(0);
                drawStarPanel();
                drawBackButtons(true, true);
                break;
            case STATE_ITEM_SHOP:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                // Item slots use the same two-row split as drawItemIcons but a separate origin:
                // shopX, shopRowY, shopSpacingX and shopRowOffset. The highlight image 81 goes
                // over the slot under the cursor.
                for (int i = 0; i < tabIndices.length; ++i) {
                    if (i < tabIndices.length / 2) {
                        SpriteRenderer.enqueueImage(78, this.shopX + (shopSpacingX * i), this.shopRowY, 36, (byte) 0, 15);
                        if (i == selectedIndex) {
                            SpriteRenderer.enqueueImage(81, this.shopX + (shopSpacingX * i), this.shopRowY, 36, (byte) 0, 15);
                        }
                    } else {
                        SpriteRenderer.enqueueImage(78, this.shopX + (shopSpacingX * (i - 2)), this.shopRowY + shopRowOffset, 36, (byte) 0, 15);
                        if (i == selectedIndex) {
                            SpriteRenderer.enqueueImage(81, this.shopX + (shopSpacingX * (i - 2)), this.shopRowY + shopRowOffset, 36, (byte) 0, 15);
                        }
                    }
                }
                drawItemIcons(tabIndices);
                drawTip();
                drawBackButtons(true, true);
                break;
            case STATE_WORLD_SELECT:
                fillBackground(graphics, backgroundColor);
                drawFrameCorners();
                drawScreenTitle();
                // Unlocks are recomputed on every paint of this screen, before the icons are
                // drawn. drawLockedWorldHint runs before the icons, but its layer decides where it
                // ends up after sorting.
                updateUnlocks();
                drawLockedWorldHint();
                initUnlocks();
                drawWorldSelect();
                drawWorldPicture();
                drawHints();
                drawBackButtons(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void paint(Graphics graphics) {
        // Every branch only draws or queues. flushDrawQueue then draws the queue built during this
        // paint.
        graphics.setFont(smallFont);
        switch (currentState) {
            case STATE_BOOT:
                drawSplash(graphics, STATE_BOOT);
                break;
            case STATE_SECOND_SPLASH:
                drawSplash(graphics, STATE_SECOND_SPLASH);
                break;
            case STATE_LOADING_STAGE:
                fillBackground(graphics, 0);
                loadStageAndPlay(graphics);
                break;
            case STATE_MAIN_MENU:
                fillBackground(graphics, 0);
                drawIntro(graphics);
                break;
            case STATE_IN_GAME_MENU:
                // The in-game menu and the result screen move the shared Camera offsets to (-164,
                // -24) before drawing the scene. Menu actions and the result buttons reset them to
                // 0 when leaving.
                Camera.offsetX = -164;
                Camera.offsetY = -24;
                this.world.drawFrame(graphics, true);
                drawInGameMenu(graphics);
                break;
            case STATE_SETTINGS:
                drawState(graphics, STATE_SETTINGS);
                break;
            case STATE_HELP:
                drawState(graphics, STATE_HELP);
                drawHelpText(graphics);
                break;
            case STATE_ABOUT:
                drawState(graphics, STATE_ABOUT);
                drawCreditsText(graphics);
                break;
            case STATE_GAMEPLAY:
                // Update and drawing are wrapped in separate try blocks, so an exception from
                // world.update is printed and the frame is still drawn. An exception during
                // drawing is printed and the queued items are still flushed.
                try {
                    this.world.update();
                } catch (Exception e) {
                    System.out.println("runGame 数组越界");
                    e.printStackTrace();
                }
                try {
                    this.world.drawFrame(graphics, true);
                    drawOkButton();
                    drawCancelButton();
                    break;
                } catch (Exception e) {
                    System.out.println("drawGame 数组越界");
                    e.printStackTrace();
                    break;
                }
            case STATE_LEVEL_RESULT:
                Camera.offsetX = -164;
                Camera.offsetY = -24;
                this.world.drawFrame(graphics, true);
                drawLevelResult();
                break;
            case STATE_INTERRUPTED:
                drawPauseScreen(graphics);
                break;
            case STATE_GAME_PAUSED:
                drawStartButton(graphics);
                break;
            case STATE_STAGE_SELECT:
                drawState(graphics, STATE_STAGE_SELECT);
                break;
            case STATE_LEVEL_START:
                drawDoorOpen(graphics);
                break;
            case STATE_RESUME_GAMEPLAY:
                drawResumeGameplay(graphics);
                break;
            case STATE_CONGRATULATIONS:
                fillBackground(graphics, 0);
                drawCongrats();
                break;
            case STATE_EXITING:
                fillBackground(graphics, 0);
                drawExitScreen(graphics);
                break;
            case STATE_SOUND_PROMPT:
                fillBackground(graphics, 0);
                drawConfirmDialog(graphics, "是否开启音乐音效");
                break;
            case STATE_RETURNING_TO_MENU:
                fillBackground(graphics, 0);
                drawReturnToMenu(graphics);
                break;
            case STATE_QUIT_PROMPT:
                fillBackground(graphics, 0);
                drawConfirmDialog(graphics, "是否退出游戏");
                break;
            case STATE_ITEM_SHOP:
                drawState(graphics, STATE_ITEM_SHOP);
                break;
            case STATE_WORLD_SELECT:
                drawState(graphics, STATE_WORLD_SELECT);
                // Effects on this screen, such as the arrow effects added by addWorldArrowEffects,
                // advance once per paint here.
                Assets.updateEffects();
                break;
            case STATE_MORE_GAMES:
                fillBackground(graphics, 0);
                drawMoreGames();
                break;
            case STATE_RIDE_PROMPT:
                fillBackground(graphics, 0);
                drawConfirmDialog(graphics, "是否骑乘超强神兽");
                break;
            case STATE_CONFIRM_BACK:
                fillBackground(graphics, 0);
                drawConfirmDialog(graphics, "确定返回主菜单");
                break;
            case STATE_PAYMENT:
                fillBackground(graphics, 2134745);
                // panelX and panelY hold what drawPanelTop stored last, so the payment screen's
                // position depends on the panel drawn before it was entered.
                this.saveData.enqueueScreen(this.panelX, this.panelY, 50);
                break;
            default:
                break;
        }
        flushDrawQueue(graphics);
    }


    /**
     * 绘制背景图和右下方按钮，按钮在 {@link #cancelButtonPressed} 为真时显示按下状态。
     */
    public void drawStartButton(Graphics graphics) {
        // The paused background is drawn straight to the Graphics and the button is queued, so the
        // button ends up on top. It uses frame 6 while pressed and frame 2 otherwise.
        graphics.drawImage(SpriteRenderer.getImage(24), GameCanvas.width / 2, GameCanvas.height / 2, Graphics.VCENTER | Graphics.HCENTER);

        if (this.cancelButtonPressed) {
            int buttonX = this.cancelX + Camera.offsetX;
            int buttonY = this.cancelY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, buttonX, buttonY, this.confirmIconRects[6], 36, (byte) 0, 500);
        } else {
            int buttonX = this.cancelX + Camera.offsetX;
            int buttonY = this.cancelY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, buttonX, buttonY, this.confirmIconRects[2], 36, (byte) 0, 500);
        }
    }

    /**
     * 轮播显示推荐游戏的图片和简介。
     */
    public void drawMoreGames() {
        // Each page has its own image and description lines, indexed by selectedIndex. Pages can
        // differ in length, as the third has five lines.
        String[][] gameDescriptions = {
                {"机甲神龟-复仇利刃", "儿时最经典的FC游戏", "完美重制手机版，", "带给你不一样的感动！"},
                {"弑神遮天-逆仙求魔", "我命由我不由天，", "顺我者昌逆我者亡，", "哪怕三界至尊也不入我法眼！"},
                {"绿领巾侠", "拳打五道杠，", "脚踢总大队长，", "怀抱苍老师！", "最热血最搞笑的动作游戏！"}};
        int y = 103;
        int x1 = (this.width - SpriteRenderer.getImage(142).getWidth()) / 2;
        int image = this.moreGamesImages[selectedIndex];
        int x1o = x1 + Camera.offsetX;
        SpriteRenderer.enqueueImage(image, x1o, 0 + Camera.offsetY, 20, (byte) 0, 1);
        String[] lines = gameDescriptions[selectedIndex];
        for (int i = 0; i < lines.length; ++i) {
            // Lines are anchored at their bottom centre (33 is BOTTOM | HCENTER) and spaced
            // lineHeight + 3 = 28 pixels apart from y 103. The x is moved left by half the
            // character count, which is 9 pixels for an 18-character line.
            SpriteRenderer.enqueueText((byte) 4, gameDescriptions[selectedIndex][i], (this.width / 2) - (gameDescriptions[selectedIndex][i].length() / 2), y + (i * (this.lineHeight + 3)), 33, 16777215, 1);
        }
        int x2 = (this.width - SpriteRenderer.getImage(90).getWidth()) / 2;
        int y2 = 250;
        int x2o = x2 + Camera.offsetX;
        SpriteRenderer.enqueueImage(90, x2o, y2 + Camera.offsetY, 36, (byte) 0, 1);
        // While animFrame % 4 is 0 or 1 the arrows rest, and on 2 and 3 each moves one pixel
        // outward. This gives a two-frame wiggle.
        SpriteRenderer.enqueueImage(73, this.pageArrowX + (this.animFrame % 4 < 2 ? 0 : -1), this.pageArrowY, 36, (byte) 0, 1);
        SpriteRenderer.enqueueImage(73, this.pageArrowX + this.pageArrowGap + (this.animFrame % 4 < 2 ? 0 : 1), this.pageArrowY, 36, (byte) 1, 1);
        int x3 = (this.width - SpriteRenderer.getImage(63).getWidth()) / 2;
        int y3 = 273;
        int x3o = x3 + Camera.offsetX;
        SpriteRenderer.enqueueImage(63, x3o, y3 + Camera.offsetY, 36, (byte) 0, 1);
        // The bar grows 2 pixels per frame, so it is 100 pixels wide at frame 50, just before the
        // page changes.
        SpriteRenderer.enqueueRectOutline((byte) 1, x3 + 3, y3 - 3, this.animFrame * 2, 3, true, 36, 16711680, 1);
        // The banner advances by itself every 51 frames and wraps to 0 after the last entry in
        // moreGamesImages. The touch arrows reset animFrame so a manual change gets a full period.
        if (++this.animFrame > 50) {
            this.animFrame = 0;
            selectedIndex = selectedIndex == this.moreGamesImages.length - 1 ? 0 : selectedIndex + 1;
        }
        drawTwoLabels("免费下载", "返回菜单", 1);
    }

    /**
     * 在屏幕底部左右两侧绘制两段文字。
     *
     * @param leftText   左侧文字
     * @param rightText  右侧文字
     * @param layer 绘制层级
     */
    public void drawTwoLabels(String leftText, String rightText, int layer) {
        // A null text skips that side, so a caller can show a single label.
        if (leftText != null) {
            int x = Camera.offsetX + this.yesButtonX;
            SpriteRenderer.enqueueText((byte) 4, leftText, x, Camera.offsetY + this.buttonRowY, 36, 16775337, layer);
        }
        if (rightText != null) {
            int x = Camera.offsetX + this.noButtonX;
            SpriteRenderer.enqueueText((byte) 4, rightText, x, Camera.offsetY + this.buttonRowY, 36, 16775337, layer);
        }
    }

    /**
     * 绘制关卡结束时的结算面板和按钮。
     */
    public void drawLevelResult() {
        // All five anchor points are offset by layoutOffset and layoutStepY, the same as the
        // panel, so moving the panel moves its contents.
        int x1 = 17 + centerOffsetX + layoutOffset;
        int y1 = 240 + layoutStepY;
        int x2 = 67 + centerOffsetX + layoutOffset;
        int y2 = 130 + layoutStepY;
        int x3 = 44 + centerOffsetX + layoutOffset;
        int y3 = 160 + layoutStepY;
        int x4 = 57 + centerOffsetX + layoutOffset;
        int y4 = 124 + layoutStepY;
        int x5 = 71 + centerOffsetX + layoutOffset;
        int y5 = 220 + layoutStepY;
        drawPanelTop();
        // The timer's parts are combined into seconds. 1 minute, tens 2 and units 5 give 60 + 20 +
        // 5 = 85.
        int timeValue = this.world.minutes * 60 + this.world.tens * 10 + this.world.units;
        // These two conditions are exact complements. The first set of icons is drawn when the
        // hit-point count is 0 or the time is 0, otherwise the second set with stars. The middle icon
        // after this block is always drawn.
        if (this.world.player.extraLives == 0 || timeValue == 0) {
            int x2A = x2 + Camera.offsetX;
            SpriteRenderer.enqueueImage(143, x2A, y2 + Camera.offsetY, 36, (byte) 0, 500);
            int x3A = x3 + Camera.offsetX;
            SpriteRenderer.enqueueImage(67, x3A, y3 + Camera.offsetY, 36, (byte) 0, 500);
            int x1Ao = this.iconBaseX + Camera.offsetX;
            SpriteRenderer.enqueueSpriteBox(83, x1Ao, this.iconBaseY + Camera.offsetY, 66, 0, 33, 33, 36, (byte) 0, 500);
            int x5A = x5 + Camera.offsetX;
            SpriteRenderer.enqueueIntSprite(87, x5A, y5 + Camera.offsetY, this.charRects[1], 36, (byte) 0, 500);
        }
        if (this.world.player.extraLives != 0 && timeValue != 0) {
            int x4A = x4 + Camera.offsetX;
            SpriteRenderer.enqueueImage(154, x4A, y4 + Camera.offsetY, 36, (byte) 0, 500);
            int x1Ao = this.iconBaseX + Camera.offsetX;
            SpriteRenderer.enqueueSpriteBox(83, x1Ao, this.iconBaseY + Camera.offsetY, 0, 0, 33, 33, 36, (byte) 0, 500);
            int x5A = x5 + Camera.offsetX;
            SpriteRenderer.enqueueIntSprite(87, x5A, y5 + Camera.offsetY, this.charRects[0], 36, (byte) 0, 500);
            drawEarnedStars();
        }
        // The replay icon, taken from x 33 of image 83, and its label are drawn in both outcomes,
        // iconStepX (66) pixels right of the first icon.
        int x1A = this.iconBaseX + this.iconStepX;
        int x1Ao = x1A + Camera.offsetX;
        SpriteRenderer.enqueueSpriteBox(83, x1Ao, this.iconBaseY + Camera.offsetY, 33, 0, 33, 33, 36, (byte) 0, 500);
        int x5A = x5 + 70 + Camera.offsetX;
        SpriteRenderer.enqueueIntSprite(87, x5A, y5 + Camera.offsetY, this.charRects[2], 36, (byte) 0, 500);
    }

    /**
     * 按获得的星数绘制星星，每颗由两块左右翻转的图片拼成。
     */
    public void drawEarnedStars() {
        // Each star is two copies of image 140, the second flipped with transform 1 and 17 pixels
        // to the right. Stars are 43 pixels apart, so star 2 uses x 264 + 86 = 350 and 367.
        byte count = this.world.starsEarned;
        for (int i = 0; i < count; ++i) {
            int x1 = this.starGridX + (i * 43);
            int x1o = x1 + Camera.offsetX;
            SpriteRenderer.enqueueImage(140, x1o, this.starGridY + Camera.offsetY, 36, (byte) 0, 500);
            int x2 = this.starGridX + (i * 43) + 17;
            int x2o = x2 + Camera.offsetX;
            SpriteRenderer.enqueueImage(140, x2o, this.starGridY + Camera.offsetY, 36, (byte) 1, 500);
        }
    }

    public void drawOkButton() {
        // confirmIconRects holds pairs of normal and pressed frames, in the index pairs 0/4, 1/5,
        // 2/6 and 3/7. pressedFlag and cancelButtonPressed pick between them and are cleared on
        // pointer release.
        if (pressedFlag) {
            int x = this.okX + Camera.offsetX;
            int y = this.okY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[4], 36, (byte) 0, 500);
        } else {
            int x = this.okX + Camera.offsetX;
            int y = this.okY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[0], 36, (byte) 0, 500);
        }
    }

    /**
     * Uses the 3/7 frame pair at the top-right position. The in-game menu draws this in place of
     * the gameplay's 0/4 button.
     */
    public void drawContinueButton() {
        if (pressedFlag) {
            int x = this.okX + Camera.offsetX;
            int y = this.okY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[7], 36, (byte) 0, 500);
        } else {
            int x = this.okX + Camera.offsetX;
            int y = this.okY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[3], 36, (byte) 0, 500);
        }
    }

    /**
     * Uses the 1/5 frame pair at the bottom-right position. The pause and resume taps test that
     * same position.
     */
    public void drawCancelButton() {
        if (cancelButtonPressed) {
            int x = this.cancelX + Camera.offsetX;
            int y = this.cancelY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[5], 36, (byte) 0, 500);
        } else {
            int x = this.cancelX + Camera.offsetX;
            int y = this.cancelY + Camera.offsetY;
            SpriteRenderer.enqueueIntSprite(65, x, y, this.confirmIconRects[1], 36, (byte) 0, 500);
        }
    }

    /**
     * 处理玩家对象状态后切换到状态 7，并绘制场景。
     */
    private void drawResumeGameplay(Graphics graphics) {
        // Saves the player state before switching to STATE_GAMEPLAY, so the next frame resumes play
        // from that state.
        this.world.player.saveState();
        setState(STATE_GAMEPLAY);
        GameOptions.cheatsEnabled = false;
        this.world.drawFrame(graphics, true);
    }

    /**
     * 加载关卡并切换到状态 7。
     */
    private void loadStageAndPlay(Graphics graphics) {
        // The stage is loaded on the single frame spent in STATE_LOADING_STAGE; the game then
        // continues in state 7.
        this.world.loadStage();
        setState(STATE_GAMEPLAY);
    }

    /**
     * 绘制从两侧向中间推进的黑色过渡效果，结束后切换到状态 1。
     */
    private void drawDoorOpen(Graphics graphics) {

        // The camera is reset to the origin so the bars are placed in screen space. Each frame
        // both black bars grow 4 pixels from the sides. At selectedIndex 10 they are 40 pixels
        // wide and the right one starts at 600.
        Camera camera = this.world.map;
        camera.setCamera(0, 0);
        if (selectedIndex < 24) {
            SpriteRenderer.enqueueRectOutline((byte) 1, 0, 0, selectedIndex * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 600);
            SpriteRenderer.enqueueRectOutline((byte) 1, (0 + GameCanvas.width) - (selectedIndex * 4), 0, selectedIndex * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 600);
        } else {
            setState(STATE_LOADING_STAGE);
        }
        // After the switch to loading, this increment runs after setState zeroed the counter, so
        // selectedIndex is 1 for the loading frame. Gameplay then zeroes it again.
        ++selectedIndex;
    }

    /**
     * 绘制由方块组成、逐渐变化的过渡效果。
     */
    private void drawBurst(Graphics graphics) {
        // A 20 by 20 grid of 32-pixel cells, each drawn as a black square centred in its cell.
        // Squares shrink 3 pixels per frame and farther cells start larger, clamped to 32. At
        // frame 10, the cell in row 11, column 9 has size 32 - 30 + 0 + 0 = 2, drawn 15 pixels in.
        // Sizes at or below 0 are not drawn.
        if (selectedIndex < 24) {
            int cols = 20;
            int rows = 20;
            for (int col = 0; col < cols; ++col) {
                for (int row = 0; row < rows; ++row) {
                    int size = (32 - (selectedIndex * 3)) + (Math.abs((cols / 2) - row + 1) * 2) + (Math.abs((rows / 2) - col - 1) * 3);
                    int clamped = size > 32 ? 32 : size;
                    if (clamped > 0) {
                        SpriteRenderer.enqueueRectOutline((byte) 1, (col * 32) + ((32 - clamped) / 2), (row * 32) + ((32 - clamped) / 2), clamped, clamped, true, 20, 0, 600);
                    }
                }
            }
        }
        ++selectedIndex;
    }

    /**
     * 绘制开发商、发行商和客服信息文字。
     */
    public void drawCreditsText(Graphics graphics) {
        // Lines are placed lineHeight (25) pixels apart from textRowY, so the eighth line is at y
        // 255.
        for (int i = 0; i < creditLines.length; ++i) {
            SpriteRenderer.enqueueText((byte) 4, creditLines[i], this.textColumnX, this.textRowY + (i * this.lineHeight), 36, 16777215, 20);
        }
    }

    /**
     * 绘制帮助/帮助指南文本。
     */
    public void drawHelpText(Graphics graphics) {
        if (selectedIndex == 0) {
            for (int i = 0; i < this.helpPageSplit; ++i) {
                SpriteRenderer.enqueueText((byte) 4, helpLines[i], this.textColumnX - 23, this.textRowY + (i * this.lineHeight), 36, 16777215, 20);
            }
        }
        if (selectedIndex == 1) {
            for (int i = this.helpPageSplit; i < helpLines.length; ++i) {
                SpriteRenderer.enqueueText((byte) 4, helpLines[i], this.textColumnX - 23, this.textRowY + ((i - this.helpPageSplit) * this.lineHeight), 36, 16777215, 20);
            }
        }
        drawArrowButtons();
    }

    /**
     * 绘制“上一页”和“下一页”箭头按钮以进行分页。
     */
    public void drawArrowButtons() {
        // Each page shows only the arrow leading to the other page: the flipped previous arrow on
        // page 1 and the next arrow on page 0. They wiggle one pixel outward on two of every four
        // frames.
        if (selectedIndex == 1) {
            SpriteRenderer.enqueueImage(1, this.arrowX + (this.blinkTick % 4 < 2 ? 0 : -1), this.arrowY, 36, (byte) 1, 20);
        }
        if (selectedIndex == 0) {
            SpriteRenderer.enqueueImage(1, this.arrowX + this.arrowGap + (this.blinkTick % 4 < 2 ? 0 : 1), this.arrowY, 36, (byte) 0, 20);
        }
        if (++this.blinkTick > 40) {
            this.blinkTick = 1;
        }
    }

    /**
     * 检查 ({@code px}, {@code py}) 处的点是否落在矩形内。
     * 矩形以左下角为锚点，这与精灵的锚点一致。
     *
     * @param x  矩形左侧 x 坐标
     * @param y  矩形底部 y 坐标
     * @param w  矩形的宽度
     * @param h  矩形的高度
     * @param px 指针 X 坐标
     * @param py 指针 Y 坐标
     * @return {@code true} 如果该点位于矩形内部；否则为{@code false}
     *
     */
    public static boolean pointInRect(int x, int y, int w, int h, int px, int py) {
        // The rectangle is anchored at its bottom-left corner and the test includes its edges. The
        // box (489, 87, 138, 51) accepts x 489 to 627 and y 36 to 87.
        if (px >= x && px <= x + w && py >= y - h && py <= y) {
            return true;
        }
        return false;
    }

    /**
     * 检查 ({@code px}, {@code py}) 处的点是否落在矩形内
     * 中心点位于 ({@code cx}, {@code cy})。
     *
     * @param cx  中心 X
     * @param cy  中心 Y
     * @param hw  半宽
     * @param hh  半高
     * @param px  点 X
     * @param py  点 Y
     * @return {@code true} 如果该点位于矩形内部；否则为{@code false}
     *
     */
    public static boolean pointInCenteredRect(int cx, int cy, int hw, int hh, int px, int py) {
        // All edges are inclusive. For cx 100 and hw 10 the accepted x range is 90 to 110.
        if (px >= cx - hw && px <= cx + hw && py >= cy - hh && py <= cy + hh) {
            return true;
        }
        return false;
    }

    /**
     * The two effects use types 30 and 29. Leaving world select removes them with
     * removeEffectsByType(29) and (30).
     */
    public void addWorldArrowEffects() {
        Assets.addEffectDetailed(this.prevBtnX, this.navY, 30, 0, 15, -1, 30, 0, 0);
        Assets.addEffectDetailed(this.nextBtnX, this.navY, 29, 0, 15, -1, 29, 0, 0);
    }

    /**
     * 处理指针按下事件。
     *
     * @param px 指针执行按下操作的 X 坐标
     * @param py 指针执行按下操作的 Y 坐标
     */
    public void pointerPressed(int px, int py) {
        // Each state has its own tap test. Tests that change state usually also release that
        // screen's images, and most branches return right away so only one state's rules run per
        // tap.
        switch (currentState) {
            case STATE_MAIN_MENU:
                // Only the centred button and its two side arrows react. A tap on the button acts
                // on the entry under the cursor, and a tap on either arrow moves the cursor with
                // wrap-around over the seven entries.
                int height = SpriteRenderer.getImage(122).getHeight();
                if (pointInRect(this.width / 2 - this.mainButtonWidths[selectedIndex] / 2, this.menuY, this.mainButtonWidths[selectedIndex], height, px, py)) {
                    switch (selectedIndex) {
                        case 0:
                            Progress.saveGameState();
                            Assets.removeEffectsByType(26);
                            this.introIndex = 0;
                            // With modeFlag 0 and a non-zero remaining entry for
                            // GameScreen.achievementIndex, the payment screen opens through
                            // selectItem and the break skips world selection.
                            if (modeFlag == 0) {
                                PaymentScreen saveData = this.saveData;
                                byte[] remaining = PaymentScreen.remaining;
                                GameScreen world = this.world;
                                if (remaining[GameScreen.achievementIndex] != 0) {
                                    PaymentScreen saveData2 = this.saveData;
                                    GameScreen world2 = this.world;
                                    saveData2.selectItem(GameScreen.achievementIndex);
                                    break;
                                }
                            }
                            setState(STATE_WORLD_SELECT);
                            this.lockedHintTick = 0;
                            this.lockedHintActive = false;
                            selectedIndex = getLastWorld();
                            addWorldArrowEffects();
                            break;
                        case 1:
                            setState(STATE_SETTINGS);
                            break;
                        case 2:
                            setState(STATE_HELP);
                            break;
                        case 3:
                            setState(STATE_ABOUT);
                            break;
                        case 4:
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            setState(STATE_MORE_GAMES);
                            break;
                        case 5:
                            GameMIDlet.instance.openPurchasePage();
                            break;
                        case 6:
                            setState(STATE_QUIT_PROMPT);
                            break;
                    }
                    // These main menu images are released after any button tap, including the
                    // purchase entry that keeps the main menu as the current state.
                    SpriteRenderer.releaseImage(121);
                    SpriteRenderer.releaseImage(122);
                    SpriteRenderer.releaseImage(156);
                    SpriteRenderer.releaseImage(124);
                    SpriteRenderer.releaseImage(123);
                    return;
                } else if (pointInRect((this.width / 2 - (this.mainButtonWidths[selectedIndex] / 2)) - 22 - 35, this.menuY, 40, 30, px, py)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = this.menuRects.length - 1;
                    }
                } else if (pointInRect((this.width / 2 + (this.mainButtonWidths[selectedIndex] / 2)) + 35, this.menuY, 40, 30, px, py)) {
                    ++selectedIndex;
                    if (selectedIndex >= this.menuRects.length) {
                        selectedIndex = 0;
                    }
                }
                return;
            case STATE_IN_GAME_MENU:
                // A tap on the top-right button runs the menu row under the cursor. The row loop
                // below then runs too, so the same tap can also move the cursor.
                if (pointInRect(this.okX, this.okY, 138, 51, px, py)) {
                    pressedFlag = true;
                    switch (selectedIndex) {
                        case 0:
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            this.saveData.selectItem(0);
                            releaseGameSprites();
                            break;
                        case 1:
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            this.saveData.selectItem(2);
                            releaseGameSprites();
                            break;
                        case 2:
                            // Resuming switches to gameplay and stops the menu music.
                            setState(STATE_GAMEPLAY);
                            this.music.release();
                            break;
                        case 3:
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            setState(STATE_SETTINGS);
                            releaseGameSprites();
                            break;
                        case 4:
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            setState(STATE_HELP);
                            releaseGameSprites();
                            break;
                        case 5:
                            Assets.removeEffectsByType(6);
                            Camera.offsetX = 0;
                            Camera.offsetY = 0;
                            // Before going back to the main menu, the current level's cell is
                            // opened if it is still -1. GameScreen.world and GameScreen.level are
                            // 1-based, so world 2, level 3 sets stageStarGrid[1][2].
                            byte[][] stars = this.stageStarGrid;
                            byte[] row = stars[GameScreen.world - 1];
                            if (row[GameScreen.level - 1] == -1) {
                                byte[] row2 = this.stageStarGrid[GameScreen.world - 1];
                                row2[GameScreen.level - 1] = 0;
                            }
                            setState(STATE_CONFIRM_BACK);
                            this.introEffectAdded = false;
                            break;
                    }
                    SpriteRenderer.releaseImage(102);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(74);
                    SpriteRenderer.releaseImage(7);
                    SpriteRenderer.releaseImage(145);
                }
                // Row tests use listX and listY as stored, with no camera offset, 146 by 28 boxes
                // and listSpacing steps.
                for (int i = 0; i < 6; ++i) {
                    if (pointInRect(this.listX, this.listY + (i * this.listSpacing), 146, 28, px, py)) {
                        selectedIndex = i;
                    }
                }
                return;
            case STATE_SETTINGS:
                // The left button flips the selected row between 0 (on) and 1 (off). For the music
                // row, turning it on releases and restarts track 0 in a loop, and turning it off
                // releases the player.
                if (pointInRect(this.btnX, this.btnY, 60, 24, px, py)) {
                    if (toggleStates[selectedIndex] == 1) {
                        toggleStates[selectedIndex] = 0;
                    } else {
                        toggleStates[selectedIndex] = 1;
                    }

                    if (selectedIndex == 0 && toggleStates[selectedIndex] == 0) {
                        this.music.release();
                        this.music.playTrack(0, -1);
                    }
                    if (selectedIndex == 0 && toggleStates[selectedIndex] == 1) {
                        this.music.release();
                    }
                    if (selectedIndex == 1 && toggleStates[selectedIndex] == 0) {
                    }
                    if (selectedIndex == 1 && toggleStates[selectedIndex] == 1) {
                    }
                }
                // The back button returns to the state settings was opened from, as recorded by
                // setState.
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    if (previousState == STATE_IN_GAME_MENU) {
                        setState(STATE_IN_GAME_MENU);
                    }
                    if (previousState == STATE_MAIN_MENU) {
                        setState(STATE_MAIN_MENU);
                    }
                    SpriteRenderer.releaseImage(53);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(23);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(85);
                }
                // Tapping a row moves the cursor to it. The row then changes on the next tap of
                // the left button.
                if (pointInRect(this.menuX, this.menuBaseY, 144, 28, px, py)) {
                    selectedIndex = 0;
                }
                if (pointInRect(this.menuX, this.menuBaseY + this.rowGap, 144, 28, px, py)) {
                    selectedIndex = 1;
                }
                return;
            case STATE_HELP:
                // Back works like the settings screen's: it returns to the in-game menu or main
                // menu depending on previousState.
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    if (previousState == STATE_IN_GAME_MENU) {
                        setState(STATE_IN_GAME_MENU);
                    }
                    if (previousState == STATE_MAIN_MENU) {
                        setState(STATE_MAIN_MENU);
                    }
                    SpriteRenderer.releaseImage(53);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(85);
                }
                // Paging is limited to the two pages: back only from page 1, and forward only
                // while below helpPageCount - 1.
                if (selectedIndex == 1 && pointInRect(this.arrowX, this.arrowY, 20, 20, px, py) && selectedIndex > 0) {
                    --selectedIndex;
                }
                if (selectedIndex == 0 && pointInRect(this.arrowX + this.arrowGap, this.arrowY, 20, 20, px, py) && selectedIndex < (this.helpPageCount - 1)) {
                    ++selectedIndex;
                    return;
                }
                return;
            case STATE_ABOUT:
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    setState(STATE_MAIN_MENU);
                    SpriteRenderer.releaseImage(53);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(85);
                    return;
                }
                return;
            case STATE_GAMEPLAY:
                // Every tap in gameplay goes to the GameScreen first. The corner buttons are
                // tested after that, so a tap on them also reaches pressAt.
                this.world.pressAt(px, py);
                if (pointInRect(this.okX, this.okY, 138, 51, px, py)) {
                    pressedFlag = true;
                    if (toggleStates[0] == 0) {
                        this.music.playTrack(0, -1);
                    }
                    setState(STATE_IN_GAME_MENU);
                }
                if (pointInRect(this.cancelX, this.cancelY, 138, 51, px, py)) {
                    this.cancelButtonPressed = true;
                    setState(STATE_GAME_PAUSED);
                    return;
                }
                return;
            case STATE_LEVEL_RESULT:
                // The first result icon continues. A win goes on to the next selection screen or,
                // with a remaining entry pending, to the payment screen, and a loss goes back to
                // the level grid. In every case the stage, effect and result images are released
                // and the camera reset.
                if (pointInRect(this.iconBaseX, this.iconBaseY, 33, 33, px, py)) {
                    if (this.world.levelWon) {
                        PaymentScreen saveData = this.saveData;
                        byte[] remaining = PaymentScreen.remaining;
                        GameScreen world = this.world;
                        if (remaining[GameScreen.achievementIndex] == 0) {
                            GameScreen world2 = this.world;
                            // After the ninth level of a world the player returns to world
                            // selection; after any other level, to the level grid with the cursor
                            // on the last chosen level.
                            if (GameScreen.level == 9) {
                                System.out.println("关卡胜利，进入大关卡选择");
                                setState(STATE_WORLD_SELECT);
                                this.lockedHintTick = 0;
                                this.lockedHintActive = false;
                                selectedIndex = getLastWorld();
                                addWorldArrowEffects();
                            } else {
                                setState(STATE_STAGE_SELECT);
                                System.out.println("关卡胜利，进入小关卡选择");
                                selectedIndex = getSavedLevel();
                            }
                            if (toggleStates[0] == 0) {
                                this.music.playTrack(AudioManager.currentTrack, -1);
                            }
                        } else {
                            Camera camera11 = this.world.map;
                            Camera.offsetX = 0;
                            Camera camera12 = this.world.map;
                            Camera.offsetY = 0;
                            PaymentScreen saveData2 = this.saveData;
                            GameScreen world2 = this.world;
                            saveData2.selectItem(GameScreen.achievementIndex);
                            modeFlag = 0;
                            Progress.saveGameState();
                            if (toggleStates[0] == 0) {
                                this.music.playTrack(AudioManager.currentTrack, -1);
                            }
                        }
                    } else {
                        setState(STATE_STAGE_SELECT);
                        selectedIndex = getSavedLevel();
                        if (toggleStates[0] == 0) {
                            this.music.playTrack(0, -1);
                        }
                    }

                    releaseGameSprites();
                    this.world.map.release();
                    releaseStageImages();
                    releaseEffectImages();
                    Camera camera13 = this.world.map;
                    Camera.offsetX = 0;
                    Camera camera14 = this.world.map;
                    Camera.offsetY = 0;
                    Assets.removeEffectsByType(6);
                    SpriteRenderer.releaseImage(83);
                    SpriteRenderer.releaseImage(154);
                    SpriteRenderer.releaseImage(140);
                    SpriteRenderer.releaseImage(67);
                    SpriteRenderer.releaseImage(87);
                    SpriteRenderer.releaseImage(143);
                    SpriteRenderer.releaseImage(21);
                    SpriteRenderer.releaseImage(22);
                }
                // The second icon replays. It reloads the stage directly unless the remaining
                // entry for GameScreen.achievementIndex is non-zero, in which case it opens the
                // payment screen and sets modeFlag to 0.
                if (pointInRect(this.iconBaseX + this.iconStepX, this.iconBaseY, 33, 33, px, py)) {
                    PaymentScreen saveData = this.saveData;
                    byte[] remaining = PaymentScreen.remaining;
                    GameScreen world = this.world;
                    if (remaining[GameScreen.achievementIndex] == 0) {
                        setState(STATE_LOADING_STAGE);
                    } else {
                        Camera camera15 = this.world.map;
                        Camera.offsetX = 0;
                        Camera camera16 = this.world.map;
                        Camera.offsetY = 0;
                        PaymentScreen saveData3 = this.saveData;
                        GameScreen world2 = this.world;
                        saveData3.selectItem(GameScreen.achievementIndex);
                        releaseGameSprites();
                        modeFlag = 0;
                        Progress.saveGameState();
                    }
                    SpriteRenderer.releaseImage(83);
                    SpriteRenderer.releaseImage(154);
                    SpriteRenderer.releaseImage(140);
                    SpriteRenderer.releaseImage(67);
                    SpriteRenderer.releaseImage(87);
                    SpriteRenderer.releaseImage(143);
                    SpriteRenderer.releaseImage(21);
                    SpriteRenderer.releaseImage(22);
                    return;
                }
                return;
            case STATE_INTERRUPTED:
                // Any tap position resumes the state that showNotify saved.
                resumeFromPause(px, py);
                return;
            case STATE_GAME_PAUSED:
                // Only the bottom-right button unpauses. It marks itself pressed, so the pressed
                // frame shows until the release clears it.
                if (pointInRect(this.cancelX, this.cancelY, 138, 51, px, py)) {
                    this.cancelButtonPressed = true;
                    setState(STATE_GAMEPLAY);
                    SpriteRenderer.releaseImage(24);
                    SpriteRenderer.releaseImage(32);
                    return;
                }
                return;
            case STATE_STAGE_SELECT:
                // Each cell has a 41 by 40 tap box at its grid position. Tapping a cell only moves
                // the cursor; the left button confirms it.
                for (int i = 0; i < LEVELS_PER_WORLD; ++i) {
                    if (pointInRect(this.gridStartX + ((i % 3) * 56), this.gridStartY + ((i / 3) * 55), 41, 40, px, py)) {
                        selectedIndex = i;
                    }
                }
                if (pointInRect(this.btnX, this.btnY, 60, 24, px, py)) {
                    // A locked level (-1) ignores the confirm tap and nothing is released.
                    if (stageStarGrid[this.selectedWorld][selectedIndex] == -1) {
                        return;
                    }
                    // world.stage takes the across-world number from getSelectedLevel, while
                    // GameScreen.world and GameScreen.level take 1-based values. Cursor 4 in world
                    // index 2 gives stage 22, world 3, level 5.
                    this.world.stage = (byte) getSelectedLevel();
                    GameScreen.world = (byte) (this.selectedWorld + 1);
                    GameScreen.level = (byte) (selectedIndex + 1);
                    // modeFlag 1 goes straight into loading the level. Otherwise the item shop
                    // (STATE_ITEM_SHOP) comes first. Both paths first record the chosen world and
                    // level for next time.
                    if (modeFlag == 1) {
                        lastWorldIndex = this.selectedWorld;
                        lastLevelPerWorld[this.selectedWorld] = (byte) selectedIndex;
                        Progress.saveGameState();
                        setState(STATE_LOADING_STAGE);
                        this.music.release();
                        SpriteRenderer.releaseImage(62);
                        SpriteRenderer.releaseImage(53);
                        SpriteRenderer.releaseImage(95);
                    } else {
                        lastWorldIndex = this.selectedWorld;
                        lastLevelPerWorld[this.selectedWorld] = (byte) selectedIndex;
                        Progress.saveGameState();
                        setState(STATE_ITEM_SHOP);
                    }
                    SpriteRenderer.releaseImage(61);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(25);
                    SpriteRenderer.releaseImage(57);
                    SpriteRenderer.releaseImage(14);
                    SpriteRenderer.releaseImage(58);
                    SpriteRenderer.releaseImage(9);
                    SpriteRenderer.releaseImage(97);
                    SpriteRenderer.releaseImage(96);
                }
                // Back returns to world selection with the cursor on lastWorldIndex and puts the
                // arrow effects back.
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    setState(STATE_WORLD_SELECT);
                    this.lockedHintTick = 0;
                    this.lockedHintActive = false;
                    selectedIndex = getLastWorld();
                    Progress.saveGameState();
                    addWorldArrowEffects();
                    SpriteRenderer.releaseImage(61);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(25);
                    SpriteRenderer.releaseImage(57);
                    SpriteRenderer.releaseImage(14);
                    SpriteRenderer.releaseImage(58);
                    SpriteRenderer.releaseImage(9);
                    SpriteRenderer.releaseImage(97);
                    SpriteRenderer.releaseImage(96);
                    return;
                }
                return;
            case STATE_SOUND_PROMPT:
                // The yes box turns music and sound on and starts track 0, and the no box turns
                // both off. Either way the main menu intro restarts from its first frame.
                if (pointInRect(5, this.height - 5, 50, 50, px, py)) {
                    this.music.playTrack(0, -1);
                    for (int i = 0; i < toggleStates.length; ++i) {
                        toggleStates[i] = 0;
                    }
                    setState(STATE_MAIN_MENU);
                    this.introIndex = 0;
                    this.introEffectAdded = false;
                }
                if (pointInRect((this.width - 5) - 20, this.height - 5, 50, 50, px, py)) {
                    for (int i = 0; i < toggleStates.length; ++i) {
                        toggleStates[i] = 1;
                    }
                    setState(STATE_MAIN_MENU);
                    this.introIndex = 0;
                    this.introEffectAdded = false;
                }
                // The splash images are released on every tap here, including taps outside both
                // boxes.
                SpriteRenderer.releaseImage(3);
                SpriteRenderer.releaseImage(98);
                return;
            case STATE_QUIT_PROMPT:
                // Yes exits the program, and no returns to the main menu.
                if (pointInRect(5, this.height - 5, 50, 50, px, py)) {
                    GameMIDlet.exitGame();
                }
                if (pointInRect((this.width - 5) - 20, this.height - 5, 50, 50, px, py)) {
                    setState(STATE_MAIN_MENU);
                    return;
                }
                return;
            case STATE_ITEM_SHOP:
                // The left button passes the selected item to PaymentScreen.selectItem.
                if (pointInRect(this.btnX, this.btnY, 60, 24, px, py)) {
                    this.saveData.selectItem(selectedIndex);
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(95);
                    SpriteRenderer.releaseImage(78);
                    SpriteRenderer.releaseImage(81);
                    SpriteRenderer.releaseImage(13);
                    SpriteRenderer.releaseImage(100);
                }
                // The right button continues to the level. When PaymentScreen.remaining[0] is 0
                // the ride prompt comes first; otherwise the stage loads straight away.
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    PaymentScreen saveData = this.saveData;
                    if (PaymentScreen.remaining[0] == 0) {
                        setState(STATE_RIDE_PROMPT);
                    } else {
                        setState(STATE_LOADING_STAGE);
                        this.music.release();
                    }
                    SpriteRenderer.releaseImage(55);
                    SpriteRenderer.releaseImage(95);
                    SpriteRenderer.releaseImage(78);
                    SpriteRenderer.releaseImage(81);
                    SpriteRenderer.releaseImage(13);
                    SpriteRenderer.releaseImage(100);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(53);
                }
                // Item slots are tested with 54 by 50 boxes, using the same two-row split and i -
                // 2 column as drawItemIcons.
                for (int i = 0; i < this.tabIndices.length; ++i) {
                    int iconX;
                    if (i < this.tabIndices.length / 2) {
                        iconX = this.rowStartX + (this.rowSpacingX * i);
                        if (pointInRect(iconX, this.rowY, 54, 50, px, py)) {
                            selectedIndex = i;
                        }
                    } else {
                        iconX = this.rowStartX + (this.rowSpacingX * (i - 2));
                        if (pointInRect(iconX, this.rowY + this.rowOffsetY, 54, 50, px, py)) {
                            selectedIndex = i;
                        }
                    }
                }
                return;
            case STATE_WORLD_SELECT:
                // The arrows move the cursor with wrap-around: previous from 0 goes to 4, and next
                // from 4 goes to 0.
                if (pointInRect(this.prevBtnX, this.navY, 30, 30, px, py)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 4;
                    }
                }
                if (pointInRect(this.nextBtnX, this.navY, 30, 30, px, py)) {
                    ++selectedIndex;
                    if (selectedIndex >= WORLD_COUNT) {
                        selectedIndex = 0;
                    }
                }
                for (int i = 0; i < WORLD_COUNT; ++i) {
                    if (pointInRect(this.menuStartX + (i * this.menuSpacing), this.menuRowY, 24, 24, px, py)) {
                        selectedIndex = i;
                    }
                }
                // Confirming a locked world starts the shaking hint and stays here. Confirming an
                // open one goes to its level grid with the cursor on its last chosen level. The
                // world select images are released either way.
                if (pointInRect(this.btnX, this.btnY, 60, 24, px, py)) {
                    this.selectedWorld = (byte) selectedIndex;
                    if (worldUnlocked[this.selectedWorld] == 0) {
                        this.lockedHintActive = true;
                        this.lockedHintWorld = this.selectedWorld;
                    }
                    if (worldUnlocked[this.selectedWorld] == 1) {
                        setState(STATE_STAGE_SELECT);
                        Progress.saveGameState();
                        Assets.removeEffectsByType(29);
                        Assets.removeEffectsByType(30);
                        selectedIndex = getSavedLevel();
                    }
                    SpriteRenderer.releaseImage(91);
                    SpriteRenderer.releaseImage(75);
                    SpriteRenderer.releaseImage(5);
                    SpriteRenderer.releaseImage(76);
                    SpriteRenderer.releaseImage(82);
                    SpriteRenderer.releaseImage(161);
                    SpriteRenderer.releaseImage(162);
                    SpriteRenderer.releaseImage(103);
                    SpriteRenderer.releaseImage(9);
                    SpriteRenderer.releaseImage(60);
                }
                // Back to the main menu clears introEffectAdded, so the intro effect is added
                // again on the next visit.
                if (pointInRect(this.backBtnX, this.backBtnY, 60, 24, px, py)) {
                    setState(STATE_MAIN_MENU);
                    Progress.saveGameState();
                    this.introEffectAdded = false;
                    Assets.removeEffectsByType(29);
                    Assets.removeEffectsByType(30);
                    SpriteRenderer.releaseImage(91);
                    SpriteRenderer.releaseImage(75);
                    SpriteRenderer.releaseImage(5);
                    SpriteRenderer.releaseImage(76);
                    SpriteRenderer.releaseImage(82);
                    SpriteRenderer.releaseImage(161);
                    SpriteRenderer.releaseImage(162);
                    SpriteRenderer.releaseImage(103);
                    SpriteRenderer.releaseImage(53);
                    SpriteRenderer.releaseImage(62);
                    SpriteRenderer.releaseImage(95);
                    SpriteRenderer.releaseImage(9);
                    SpriteRenderer.releaseImage(60);
                    return;
                }
                return;
            case STATE_MORE_GAMES:
                if (pointInRect(this.pageArrowX, this.pageArrowY, 30, 30, px, py)) {
                    this.animFrame = 0;
                    // Manual paging wraps in both directions over the moreGamesImages entries.
                    selectedIndex = selectedIndex == 0 ? this.moreGamesImages.length - 1 : selectedIndex - 1;
                }
                if (pointInRect(this.pageArrowX + this.pageArrowGap, this.pageArrowY, 30, 30, px, py)) {
                    this.animFrame = 0;
                    selectedIndex = selectedIndex == this.moreGamesImages.length - 1 ? 0 : selectedIndex + 1;
                }
                // The left label opens the link for the page being shown, through GameMIDlet.
                if (pointInRect(this.yesButtonX, this.buttonRowY, 60, 30, px, py)) {
                    GameMIDlet.instance.openMoreGamesUrl(selectedIndex);
                }
                if (pointInRect(this.noButtonX, this.buttonRowY, 60, 30, px, py)) {
                    setState(STATE_MAIN_MENU);
                    SpriteRenderer.releaseImage(146);
                    SpriteRenderer.releaseImage(63);
                    SpriteRenderer.releaseImage(142);
                    SpriteRenderer.releaseImage(153);
                    SpriteRenderer.releaseImage(90);
                    SpriteRenderer.releaseImage(73);
                    return;
                }
                return;
            case STATE_RIDE_PROMPT:
                // Yes sets GameOptions.cheatsActive and no clears it, and both then load the
                // stage.
                if (pointInRect(5, this.height - 5, 50, 50, px, py)) {
                    GameOptions player = this.world.player;
                    GameOptions.cheatsActive = true;
                    setState(STATE_LOADING_STAGE);
                }
                if (pointInRect((this.width - 5) - 20, this.height - 5, 50, 50, px, py)) {
                    GameOptions player2 = this.world.player;
                    GameOptions.cheatsActive = false;
                    setState(STATE_LOADING_STAGE);
                }
                // Music is stopped and the shop images are released on every tap here, even one
                // outside both boxes.
                this.music.release();
                SpriteRenderer.releaseImage(55);
                SpriteRenderer.releaseImage(95);
                SpriteRenderer.releaseImage(78);
                SpriteRenderer.releaseImage(81);
                SpriteRenderer.releaseImage(13);
                SpriteRenderer.releaseImage(100);
                return;
            case STATE_CONFIRM_BACK:
                // Yes abandons the level: it resets it, releases the scene, stage and effect
                // images, and goes to the main menu. No returns to gameplay.
                if (pointInRect(5, this.height - 5, 50, 50, px, py)) {
                    setState(STATE_MAIN_MENU);
                    this.introEffectAdded = false;
                    Camera.offsetX = 0;
                    Camera.offsetY = 0;
                    this.world.resetLevel();
                    releaseGameSprites();
                    this.world.map.release();
                    releaseStageImages();
                    releaseEffectImages();
                }
                if (pointInRect((this.width - 5) - 20, this.height - 5, 50, 50, px, py)) {
                    setState(STATE_GAMEPLAY);
                    return;
                }
                return;
            case STATE_PAYMENT:
                // PaymentScreen handles the tap first. The pendingAction it leaves decides which
                // pressed flag is cleared here.
                this.saveData.onPointer(px, py);
                switch (pendingAction) {
                    case ACTION_CLOSE_OPTIONS:
                        this.cancelButtonPressed = false;
                        return;
                    case ACTION_CLOSE_DIALOG:
                        pressedFlag = false;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * 处理指针释放事件。
     *
     * @param px X 坐标
     * @param py Y 坐标，指针执行释放操作的位置
     */
    public void pointerReleased(int px, int py) {
        // During gameplay the release is forwarded to the GameScreen. Both pressed flags are then
        // cleared in every state, so buttons go back to their normal frame.
        switch (currentState) {
            case STATE_GAMEPLAY:
                this.world.releaseAt(px, py);
                break;
            default:
                break;
        }

        this.pressedFlag = false;
        this.cancelButtonPressed = false;
    }

    /**
     * 处理指针拖动事件。
     *
     * @param px 处理拖动操作时移动指针的 X 坐标
     * @param py 处理拖动操作时指针移动的 Y 坐标
     */
    public void pointerDragged(int px, int py) {
    }

    /**
     * 释放游戏中使用的按钮、图标等精灵图片。
     */
    public void releaseGameSprites() {
        // Releases the scene's button and icon images. It is called whenever the in-game menu,
        // result screen or confirmation dialog leaves the scene.
        SpriteRenderer.releaseImage(37);
        SpriteRenderer.releaseImage(38);
        SpriteRenderer.releaseImage(31);
        SpriteRenderer.releaseImage(101);
        SpriteRenderer.releaseImage(107);
        SpriteRenderer.releaseImage(2);
        SpriteRenderer.releaseImage(80);
        SpriteRenderer.releaseImage(33);
        SpriteRenderer.releaseImage(92);
        SpriteRenderer.releaseImage(94);
        SpriteRenderer.releaseImage(22);
        SpriteRenderer.releaseImage(36);
        SpriteRenderer.releaseImage(19);
        SpriteRenderer.releaseImage(86);
        SpriteRenderer.releaseImage(93);
        SpriteRenderer.releaseImage(89);
        SpriteRenderer.releaseImage(12);
        SpriteRenderer.releaseImage(157);
        SpriteRenderer.releaseImage(35);
        SpriteRenderer.releaseImage(11);
        SpriteRenderer.releaseImage(52);
        SpriteRenderer.releaseImage(8);
        SpriteRenderer.releaseImage(39);
        SpriteRenderer.releaseImage(72);
        SpriteRenderer.releaseImage(27);
        SpriteRenderer.releaseImage(34);
        SpriteRenderer.releaseImage(54);
        SpriteRenderer.releaseImage(59);
        SpriteRenderer.releaseImage(65);
        SpriteRenderer.releaseImage(163);
    }

    /**
     * 释放特效相关的图片。
     */
    public void releaseEffectImages() {
        SpriteRenderer.releaseImage(15);
        SpriteRenderer.releaseImage(151);
        SpriteRenderer.releaseImage(17);
        SpriteRenderer.releaseImage(148);
        SpriteRenderer.releaseImage(16);
        SpriteRenderer.releaseImage(18);
        SpriteRenderer.releaseImage(6);
        SpriteRenderer.releaseImage(29);
        SpriteRenderer.releaseImage(149);
        SpriteRenderer.releaseImage(10);
        SpriteRenderer.releaseImage(150);
        SpriteRenderer.releaseImage(147);
    }


    /**
     * 根据当前关卡所属的大关释放对应的图片。
     */
    public void releaseStageImages() {
        SpriteRenderer.releaseImage(2);
        SpriteRenderer.releaseImage(51);
        // world.stage is numbered across worlds, nine per world, so each range releases one
        // world's images. Stage 22 falls in 18 to 26 and releases the third world's set. Images 2
        // and 51 are released for every stage.
        if (this.world.stage <= 8) {
            SpriteRenderer.releaseImage(4);
            SpriteRenderer.releaseImage(0);
            SpriteRenderer.releaseImage(42);
            SpriteRenderer.releaseImage(44);
            SpriteRenderer.releaseImage(43);
            SpriteRenderer.releaseImage(45);
            SpriteRenderer.releaseImage(46);
            SpriteRenderer.releaseImage(40);
            SpriteRenderer.releaseImage(41);
            SpriteRenderer.releaseImage(47);
            SpriteRenderer.releaseImage(48);
            SpriteRenderer.releaseImage(49);
            SpriteRenderer.releaseImage(50);
        }
        if (this.world.stage > 8 && this.world.stage <= 17) {
            SpriteRenderer.releaseImage(104);
            SpriteRenderer.releaseImage(105);
            SpriteRenderer.releaseImage(106);
            SpriteRenderer.releaseImage(66);
            SpriteRenderer.releaseImage(68);
            SpriteRenderer.releaseImage(69);
        }
        if (this.world.stage > 17 && this.world.stage <= 26) {
            SpriteRenderer.releaseImage(108);
            SpriteRenderer.releaseImage(109);
            SpriteRenderer.releaseImage(110);
            SpriteRenderer.releaseImage(111);
            SpriteRenderer.releaseImage(112);
            SpriteRenderer.releaseImage(113);
            SpriteRenderer.releaseImage(114);
            SpriteRenderer.releaseImage(30);
            SpriteRenderer.releaseImage(70);
            SpriteRenderer.releaseImage(115);
            SpriteRenderer.releaseImage(116);
            SpriteRenderer.releaseImage(117);
            SpriteRenderer.releaseImage(118);
            SpriteRenderer.releaseImage(119);
            SpriteRenderer.releaseImage(120);
        }
        if (this.world.stage > 26 && this.world.stage <= 35) {
            SpriteRenderer.releaseImage(83);
            SpriteRenderer.releaseImage(128);
            SpriteRenderer.releaseImage(129);
            SpriteRenderer.releaseImage(125);
            SpriteRenderer.releaseImage(126);
            SpriteRenderer.releaseImage(134);
            SpriteRenderer.releaseImage(135);
            SpriteRenderer.releaseImage(136);
        }
        if (this.world.stage > 35 && this.world.stage <= 44) {
            SpriteRenderer.releaseImage(130);
            SpriteRenderer.releaseImage(131);
            SpriteRenderer.releaseImage(132);
            SpriteRenderer.releaseImage(133);
            SpriteRenderer.releaseImage(137);
            SpriteRenderer.releaseImage(138);
            SpriteRenderer.releaseImage(139);
        }
    }

    /**
     * 调用{@link #sortDrawQueue()}排序后，遍历排队的条目，
     * 并调用{@link SpriteRenderer#drawQueued}按顺序绘制每个条目。
     * 绘制后清空该队列。
     */
    private void flushDrawQueue(Graphics graphics) {
        // Entries are drawn in layer order through queueOrder. queueCount is then reset, so the
        // next paint starts an empty queue. The frame tables are cleared as well.
        sortDrawQueue();
        for (int i = 0; i < SpriteRenderer.queueCount; i++) {
            SpriteRenderer.drawQueued(graphics, SpriteRenderer.queueOrder[i]);
        }
        // Resetting the count is what empties the queue. Entries queued after this and before the
        // next paint are drawn in that next paint.
        SpriteRenderer.queueCount = 0;
        if (SpriteRenderer.frameTables != null) {
            SpriteRenderer.frameTables.removeAllElements();
        }
    }

    /**
     * 通过插入排序按 {@link SpriteRenderer#queueLayer} 升序对队列索引进行排序，
     * 同一层级内的条目保持原有的相对顺序。
     */
    private void sortDrawQueue() {
        // Only out-of-order entries are shifted left, and only past entries with a strictly higher
        // layer, so equal layers keep their queue order. Layers 10, 500, 15 in order [0, 1, 2]
        // become [0, 2, 1].
        int count = 0;
        for (int i = 1; i < SpriteRenderer.queueCount; i++) {
            if (SpriteRenderer.queueLayer[SpriteRenderer.queueOrder[i]] < SpriteRenderer.queueLayer[SpriteRenderer.queueOrder[i - 1]]) {
                int item = SpriteRenderer.queueOrder[i];
                int k = i - 1;
                do {
                    SpriteRenderer.queueOrder[k + 1] = SpriteRenderer.queueOrder[k];
                } while (--k >= 0 && SpriteRenderer.queueLayer[item] < SpriteRenderer.queueLayer[SpriteRenderer.queueOrder[k]]);
                SpriteRenderer.queueOrder[k + 1] = item;
            }
        }
    }

    /**
     * 继续游戏，隐藏暂停画面。
     *
     * @param px X 坐标
     * @param py Y 坐标
     */
    void resumeFromPause(int px, int py) {
        // The tap position is not used. currentState is assigned directly instead of through
        // setState, so selectedIndex and previousState keep their values from before the
        // interruption.
        currentState = savedState;
        AudioManager.resume();
    }

    /**
     * 画布显示时调用：除部分状态外切换到暂停画面，然后重绘。
     */
    public void showNotify() {

        // When the canvas is shown again, gameplay and menu states (positive values) go to the
        // interrupted screen and keep the old state in savedState. Negative startup states, the
        // payment screen and the existing interrupted or paused screens are left alone.
        if (currentState > 0 && currentState != STATE_PAYMENT && currentState != STATE_INTERRUPTED && currentState != STATE_GAME_PAUSED) {
            savedState = currentState;
            currentState = STATE_INTERRUPTED;
        }
        // The payment screen keeps its state and only its audio is resumed. Other states resume
        // audio when the interrupted screen is tapped.
        if (currentState == STATE_PAYMENT) {
            AudioManager.resume();
        }

        repaint();
    }

    /**
     * 隐藏Canvas时调用；暂停背景音乐
     * 并触发重新绘制。
     */
    public void hideNotify() {
        // Audio is paused whenever the canvas is hidden. Resuming happens in showNotify for the
        // payment screen and in resumeFromPause for the others.
        AudioManager.pause();
        repaint();
    }

    /**
     * 绘制暂停画面，文字闪烁。
     */
    void drawPauseScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);

        // pauseBlink cycles 1 to 30, and the title is drawn red on every third paint and white
        // otherwise.
        graphics.setColor(this.pauseBlink % 3 == 0 ? 0xFF0000 : 0xFFFFFF);
        graphics.drawString("暂 停", this.width / 2, this.height / 2,
                Graphics.TOP | Graphics.HCENTER);

        graphics.drawString("按任意位置返回",
                this.width / 2, (this.height / 2) + 35,
                Graphics.TOP | Graphics.HCENTER);

        if (++this.pauseBlink > 30) {
            this.pauseBlink = 1;
        }
    }

    /**
     * 删除record store中保存的记录。
     */
    public void deleteSave() {
        try {
            // Deleting the whole store means the next openSave creates an empty one. Any
            // exception, such as the store not existing yet, is printed and ignored.
            RecordStore.deleteRecordStore("Squirrel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开存档记录库，不存在时创建。
     */
    private void openSave() {
        try {
            // With the create flag set to true, the store is created if it does not exist. On an
            // exception recordStore keeps its previous value.
            this.recordStore = RecordStore.openRecordStore("Squirrel", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将当前关卡编号保存到 RMS 记录存储。
     *
     */
    public void saveProgress() throws Exception {
        // The store is recreated so it holds just this record, and in MIDP the first record added
        // to a store gets ID 1. That is the ID loadProgress reads. Only world.stage is written, as
        // one byte.
        deleteSave();
        openSave();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream stream2 = new DataOutputStream(stream);
        stream2.writeByte(this.world.stage);
        byte[] bytes = stream.toByteArray();
        stream.close();
        stream2.close();
        this.recordStore.addRecord(bytes, 0, bytes.length);
        this.recordStore.closeRecordStore();
    }

    /**
     * 从 RMS 记录存储加载保存的关卡编号。
     *
     * @return {@code true} 如果加载成功，则返回
     */
    public boolean loadProgress() {
        openSave();
        try {
            // Reads the byte stored as record 1 into world.stage. Any exception, such as a missing
            // record, is printed, the store is closed if possible, and false is returned with
            // world.stage unchanged.
            ByteArrayInputStream stream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream stream2 = new DataInputStream(stream);
            stream.close();
            stream2.close();
            this.world.stage = stream2.readByte();
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            return false;
        }
    }
}
