/*
 * Loads, runs and draws a single level. loadStage reads the stage's map and object tables, resets
 * per-level state, applies the unlocks recorded in PaymentScreen.remaining, and refills the
 * monster, spark and effect pools, plus the trap, shot or coin pool of the one stage that has it.
 * On each tick, update moves the player, monsters and pickups and applies any effect the player
 * touched, while drawFrame queues the map, top bar, controls and entities to SpriteRenderer with a
 * depth value per call. Both wait on idleTimer, which drawFrame advances, so nothing moves until
 * thinkDelay frames have been drawn. drawHud counts the clock down, and onLevelWon rates stars,
 * unlocks the next level and saves progress. Power-up state lives in public static fields, most of
 * which resetLevel clears on every load.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
	
    /**
     * Taken from GameCanvas.instance when the screen is built. It is used for state changes, the
     * star grid, the digit cell tables and the mode flag.
     */
    GameCanvas context;
    
    /**
     * Every queued draw position adds map.offsetX and map.offsetY, so the HUD and controls scroll
     * with the camera. Rows of its objects table are read by column: column 0 is compared with 3
     * and 4, columns 1 and 2 are the goal's x and y, and column 6 holds a counter.
     */
    Camera map;
    /**
     * The player object, built with a back reference to this screen. Its frameStep, state and
     * position are read and written directly by update and drawFrame.
     */
    GameOptions player;
    
    /**
     * Monster instances rebuilt by spawnEntities. When this list is empty, the special stages end
     * and the goal object starts flashing.
     */
    Vector enemies = new Vector();
    /**
     * Fixed pool of sparkCount Spark objects, recreated on every load and updated every tick.
     */
    Vector sparks = new Vector();
    /**
     * Pool of effectCount Effect objects. processEffects scans all of them every tick for player
     * contact.
     */
    Vector effects = new Vector();//道具集合

    /**
     * Filled with 30 coins only in stageBulletsId, and only that stage updates and draws them.
     */
    Vector coins = new Vector();
    /**
     * Holds 15 Trap objects in stageTrapsId and is empty in every other stage.
     */
    Vector traps = new Vector();
    /**
     * Holds 15 Shot objects in stageShotsId and is empty elsewhere.
     */
    Vector shots = new Vector();

    /**
     * Created and started only by the stages that call guide.start. It is drawn and updated only
     * while a blasted guide block is reported.
     */
    Guide guide;

    final byte baseline = 22;
    public static int nextTrapIndex = 0;
    
    public static int nextShotIndex = 0;
    int pauseTicks ;
    
    public static int offsetY = 0;
    public static final byte maxLives = 4;
    
    public static final byte maxStars = 3;//一关最多3颗星
    public static byte fuseLength = 24;
    /**
     * Stage number from 0 to 44. It selects the case in loadStage, the special-stage checks in
     * update and drawFrame, and the band in rarityTier.
     */
    byte stage = 0;// 关卡模式

    byte starsEarned;// 一关的本次所得星星数

    byte maxSpeed = 9;
    /**
     * Rows of six values, each handed whole to Monster.loadConfig. Only the first monsterCount
     * rows are used.
     */
    short[][] spawnTable; // the spawned information about monster

    /**
     * Shared generator used only by randomRange in this class.
     */
    static Random random = new Random();

    /**
     * The clock starts at startMinutes:startTens startUnits, which is 3:00. minutes, tens and
     * units hold the three shown digits separately.
     */
    byte startMinutes = 3;

    byte startTens = 0;
    byte startUnits = 0;
    int minutes = startMinutes;
    int tens = startTens;
    int units = startUnits;
    /**
     * Counts drawHud calls. One second is removed when it reaches a multiple of 11.
     */
    int secondTick = 0;

    /**
     * One-based world and level numbers. They are used minus one as indices into
     * context.stageStarGrid and context.lastLevelPerWorld.
     */
    static byte world, level;
    /**
     * Also passed to map.setStage. A guide block counts as blasted when its column 6 equals
     * blastSteps + 1, which is 10 with the default.
     */
    public int blastSteps = 9;// 爆炸持续的步数

    public static int stageScore;

    byte[][] smallGoblinCells = new byte[0][];

    byte[][] smallGoblinFrames = new byte[0][];
    /**
     * Every animation table starts as an empty array and is replaced by loadAllResources. Code
     * that draws before loading sees zero rows.
     */
    byte[][] moleCells = new byte[0][], moleFrames = new byte[0][], smokeCells = new byte[0][], smokeFrames = new byte[0][], iceStickCells = new byte[0][], iceStickFrames = new byte[0][], blueClothCells = new byte[0][], blueClothFrames = new byte[0][], paintedGoblinCells = new byte[0][],
            paintedGoblinFrames = new byte[0][], blueBirdCells = new byte[0][], blueBirdFrames = new byte[0][], furCaterpillarCells = new byte[0][], furCaterpillarFrames = new byte[0][], yellowCourtyardCells = new byte[0][], yellowCourtyardFrames = new byte[0][], divingPoolCells = new byte[0][], divingPoolFrames = new byte[0][], teleportEffectCells = new byte[0][], teleportEffectFrames = new byte[0][], toadCells = new byte[0][], toadFrames = new byte[0][], butterflyCells = new byte[0][], butterflyFrames = new byte[0][], stoneCells = new byte[0][], stoneFrames = new byte[0][], bombNetCells = new byte[0][], bombNetFrames = new byte[0][], flyingCells = new byte[0][],
            flyingFrames = new byte[0][];

    static int[][] zeroGrid = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
    
    static int[][] furCaterpillarOffsets = { { 0, 34, 0, -35 }, { 0, 34, 0, -34 }, { 0, 34, 0, -33 }, { 0, 34, 0, -34 }, { 1, 34, 0, -34 } };

    byte[][] paintedGoblinOffsets = {
            { 0, 45, 0, -32 },
            { 6, 51, 0, -34 },
            { 10, 55, 0, -35 },
            { 6, 51, 0, -33 },
            { 0, 29, 0, -32 },
            { 7, 29, 0, -33 },
            { 11, 29, 0, -34 },
            { 0, 45, 0, -32 },
            { 6, 51, 0, -33 },
            { 10, 55, 0, -37 },
    };
    byte[][] blueClothOffsets = { { 0, 32, 0, -43 }, { 0, 32, 0, -46 }, { 0, 32, 0, -47 }, { 0, 32, 0, -42 } };

    int[][] blueBirdOffsets = {
            { 0, 33, 0, -32 }, { 0, 33, 0, -33 }, { 0, 33, 0, -33 }, { 0, 33, 0, -32 },
            { 0, 32, 0, -27 }, { 0, 32, 0, -28 }, { 0, 32, 0, -28 }, { 0, 30, 0, -28 },
            { 0, 29, 0, -29 }, { 0, 29, 0, -29 },
    };

    int[][] hudBoxes = {
            { 1, 1, 38, 52 }, { 54, 1, 22, 52 }, { 88, 1, 36, 52 }, { 127, 0, 40, 52 }, { 170, 0, 39, 53 }, { 211, 1, 39, 52 },
            { 255, 0, 37, 53 }, { 297, 1, 38, 52 }, { 338, 1, 38, 52 }, { 379, 1, 38, 52 }, { 423, 18, 37, 16 } };

    /**
     * drawTeleportFrame reads only column 0, for the x offset, and column 2, for the y offset. The
     * row is chosen by a frameSequence value from 0 to 6.
     */
    int[][] teleportEffectOffsets = { // 传送特效每帧的绘制偏移
            { 11, 11, -6, -15 },
            { 14, 14, -9, -39 },
            { 15, 15, -9, -40 },
            { 17, 17, -10, -39 },
            { 23, 23, -13, -39 },
            { 27, 27, -18, -39 },
            { 17, 17, -6, -39 },
    };

    int[][] hudRects = {
            { 0, 1, 24, 23 }, { 25, 2, 23, 22 }, { 50, 0, 21, 24 }, { 72, 1, 24, 23 } };

    /**
     * Indexed as [startingLives][lives]. Each value is a stripRects index for one heart slot. For
     * example, lifeSlotPatterns[4][2] is {0, 0, 4, 4}, so the four slots use stripRects[0], [0],
     * [4] and [4]. Only rows 4 and 8 are selected by the maxPower values set in this class.
     */
    int[][][] lifeSlotPatterns = { { { 4 } }, { { 2 }, { 4 } }, { { 4 }, { 2 }, { 0 } }, { { 4, 3 }, { 2, 3 }, { 0, 3 }, { 0, 1 } },
            { { 4, 4, 4, 4 }, { 2, 4, 4, 4 }, { 0, 4, 4, 4 }, { 0, 2, 4, 4 }, { 0, 0, 4, 4 } }, { { 4, 4, 3 }, { 2, 4, 3 }, { 0, 4, 3 }, { 0, 2, 3 }, { 0, 0, 3 }, { 0, 0, 1 } },
            { { 4, 4, 4 }, { 2, 4, 4 }, { 0, 4, 4 }, { 0, 2, 4 }, { 0, 0, 4 }, { 0, 0, 2 }, { 0, 0, 0 } },
            { { 4, 4, 4, 3 }, { 2, 4, 4, 3 }, { 0, 4, 4, 3 }, { 0, 2, 4, 3 }, { 0, 0, 4, 3 }, { 0, 0, 2, 3 }, { 0, 0, 0, 3 }, { 0, 0, 0, 1 } },
            { { 4, 4, 4, 4 }, { 2, 4, 4, 4 }, { 0, 4, 4, 4 }, { 0, 2, 4, 4 }, { 0, 0, 4, 4 }, { 0, 0, 2, 4 }, { 0, 0, 0, 4 }, { 0, 0, 0, 2 }, { 0, 0, 0, 0 } } };

    /**
     * Cycles 0, 1, 2, 3 and is written into the goal object's column 6 on each frame once all
     * enemies are gone.
     */
    int flashIndex = 0;
    int targetIndex = -1;

    /**
     * Counts drawFrame calls since the last reset. Once it passes 200 it drops back to 150, so it
     * stays at or above thinkDelay and never overflows.
     */
    int idleTimer = 0;
    static byte LOOP_DELAY = 10;

    /**
     * Number of drawn frames before input and simulation start. update sets it to 50 in mode 1 and
     * to 30 otherwise on each call.
     */
    static byte thinkDelay = 30;

    /**
     * Lets the exit sequence restart player.frameStep exactly once. resetLevel sets it back to
     * true.
     */
    boolean firstFrame = true;
    
    /**
     * Drives drawMessage's blinking. It runs from 1 to 101 and wraps back to 1.
     */
    byte blinkTick = 0; // 闪烁文本
    /**
     * Source rectangles in image 34, one per held arrow, drawn at the buttonPos entry with the
     * same index.
     */
    int[][] arrowHighlightRects = { { 0, 0, 76, 53 }, { 76, 1, 76, 52 }, { 1, 54, 52, 74 }, { 55, 54, 52, 74 } };


    int arrowPadX = 9 ;
    int arrowPadY = 255 ;
    int bombButtonX = 504 ;//提示的位置
    int bombButtonY = 237 ;
    /**
     * Computed once from arrowPadX and arrowPadY when the object is built. Changing the pad fields
     * later does not move these positions.
     */
    int[][] buttonPos = {
        {arrowPadX+32, arrowPadY-72},           // UP
        {arrowPadX+32, arrowPadY-20},         // DOWN
        {arrowPadX+20, arrowPadY-36},         // LEFT
        {arrowPadX+72, arrowPadY-36}          // RIGHT
    };
    
    public boolean levelWon = false;//胜利情况
    /**
     * Index into PaymentScreen.remaining. When that entry is 0, onLevelWon also unlocks the next
     * level.
     */
    public static int achievementIndex = 4;
    public static int achievementCount = 5;

    /**
     * When true, reaching the goal zeroes player.timer.
     */
    boolean resetOnStart = true;
    int completeTimer = 0;
    byte currentFrame = 0;//用于帧序列中运动判定的编号
    byte finishFrames = 3;

    /**
     * Eight steps of the spawn and exit teleport animation. An entity is shown once its frameStep
     * reaches length - finishFrames = 5, so the last two steps overlap the teleport frames and the
     * entity sprite.
     */
    byte[] frameSequence = { 0, 0, 1, 2, 3, 4, 5, 6 };//遍历帧序列，直到可以改变状态

    public static final byte idleState = 0;
    public static final byte walkState = 1;
    public static final byte jumpState = 2;
    public static final byte hitState = 3;
    public static final byte exitState = 4;
    public static final byte dieState = 5;
    public static final byte dyingState = 6;
    public static final byte stunState = 7;
    public static final byte winState = 8;
    public static final byte climbState = 9;
    public static boolean dropUnlocked = false;
    public static boolean shieldUnlocked = false;
    public static boolean bootsUnlocked = false;
    public static boolean keyUnlocked = false;
    /**
     * Raised by one per pickup of Effect.BONUS_EXTRA_BOMB up to 5. applyUnlocks can set it
     * straight to 5.
     */
    public static int speedLevel = 1;//速度等级
    public static boolean doubleJump = false; 
    public static boolean timedBombsOn = false; 
    public static byte timedBombsLeft = 3;
    public static boolean timedBombTriggered = false;

    public boolean grenadeInFlight = false;
    public static boolean invisibleActive = false; 
    public static int invisibleTimer = 0; 
    /**
     * The three durations are counted in update calls, not seconds.
     */
    public static int invisibleDuration = 100;

    public static int speedBoostTimer = 0; 
    public static int speedBoostDuration = 200;

    public static int enemyFreezeTimer = 0; 
    public static int enemyFreezeDuration = 100; // 最大的限制时间

    public static boolean wallPassOn = false; 
    public static int wallPassTimer = 0; 
    public static int wallPassDuration = 100;
    /**
     * Seconds added to the clock by an Effect.BONUS_EXTRA_TIME pickup.
     */
    public static byte timeBonus = 30; 

    public boolean grenadesOn = false; // 默认手雷关闭
    public static byte grenadesLeft = 0; 
    public boolean enemiesFrozen = false; 

    /**
     * Capped at 5 by processEffects. resetLevel returns it to 1.
     */
    public static byte powerLevel = 1; 
    /**
     * updateScroll decrements this on every call and jolts the camera by 2 pixels each step.
     */
    static byte shakeTimer = 0; // 地震时间

    int hudX = 76;
    int hudY = 168;
    int hudWidth = 124;
    int hudHeight = 144;
    int hudRight = 172;
    int hudBottom = 168;

    /**
     * Nine source rectangles in image 31 for the intro hint animation. xOffsets and yOffsets in
     * drawStepHints have one entry per rectangle.
     */
    int[][] sequenceFrames = { { 77, 1, 45, 64 }, { 47, 69, 24, 34 }, { 104, 78, 15, 22 }, { 28, 0, 45, 64 }, { 21, 69, 23, 34 },
            { 85, 78, 15, 22 }, { 0, 0, 24, 64 }, { 5, 69, 13, 34 }, { 73, 78, 9, 22 } };

    /**
     * Width in pixels of the playing field. drawMessage uses it as the box width and drawClouds
     * uses it for the wrap limit.
     */
    static int fieldWidth = 312;
    /**
     * Intro hint counter. -6 to -1 shows image 37, 0 to 8 steps through sequenceFrames, 9 to 12
     * shows image 38, and 13 ends the sequence.
     */
    int stepIndex = -6;
    int tickCount = 0;

    /**
     * In these six stages, update calls onLevelWon as soon as the enemy list is empty.
     */
    public static final byte stageMirrorId = 8;
    public static final byte stageTrapsId = 17;
    public static final byte stageShotsId = 26;
    public static final byte stageCavernId = 34;
    public static final byte stageTunnelId = 35;
    public static final byte stageBulletsId = 44;

    /**
     * Number of spawnTable rows that spawnEntities turns into monsters. It must not exceed the
     * table's row count.
     */
    int monsterCount = 0; // 怪物数量

    static byte sparkCount = 8; // 火花总数
    static byte effectCount = 15; // 特效总数

    /**
     * Screen position of the playing field's top-left corner. The top bar, clouds, hearts and
     * clock are placed relative to it.
     */
    static int mapOffsetX = 164;
    static int mapOffsetY = 5;
    /**
     * Set by the third unlock. drawHud then returns before the clock ticks, so the time never runs
     * out.
     */
    static boolean godMode = false;
    
    static boolean powerUnlocked = false;
    
    /**
     * Read from image 19 while the object is being built, so SpriteRenderer must already hold that
     * image before a GameScreen is constructed.
     */
    int barX = 312 - SpriteRenderer.getImage(19).getWidth();
    /**
     * The three clouds start at fixed positions inside the field and each moves cloudNSpeed pixels
     * left per drawClouds call.
     */
    int cloud1X = 104 + mapOffsetX;//云的移动
    int cloud1Y = 36 + mapOffsetY;
    int cloud2X = 11 + mapOffsetX;
    int cloud2Y = 26 + mapOffsetY;
    int cloud3X = 186 + mapOffsetX;
    int cloud3Y = 41 + mapOffsetY;
    byte cloud1Speed = 4;
    byte cloud2Speed = 4;
    byte cloud3Speed = 4;
    
    /**
     * Source rectangles in image 93 for the heart slots. Pattern values 0 to 4 index them.
     */
    int[][] stripRects = { { 0, 0, 21, 19 }, { 22, 0, 11, 19 }, { 22, 0, 21, 19 }, { 44, 0, 10, 19 }, { 66, 0, 21, 19 }, { 44, 0, 21, 19 }, { 54, 0, 11, 19 } };

    int[][] coinPos = { { 4, 4 }, { 2, 4 }, { 0, 4 }, { 0, 2 }, { 0, 0 } };

    short slotStartX = 4;
    short slotStartY = 22;

    boolean dirty = false;
    boolean needRedraw = false;
    int startingLives = 0;
    /**
     * Makes the next drawSlots call refill the player's hearts to maxPower. resetLevel raises it
     * again.
     */
    boolean needInitValue = true;
    /**
     * Heart count at level start. It is 4 by default and 8 after the second unlock, and
     * lifeSlotPatterns has rows for both.
     */
    public static byte maxPower = 4;

    boolean hurryUpActive = false;
    boolean timeUpActive = false;
    /**
     * Start positions for the hurry-up marker's x and the time-up marker's y. resetLevel restores
     * hurryUpX and timeUpY from them.
     */
    public static short hurryUpStartX = 188;//有关时钟标志
    public static short timeUpStartY = 242;
    int hurryUpX = hurryUpStartX;
    int timeUpY = timeUpStartY;
    int statusX = barX + 44;
    short statusY = 18;

    /**
     * Requires GameCanvas.instance and the canvas size to be set first. The camera gets the full
     * canvas size, and the player object receives this screen.
     */
    public GameScreen() {
        context = GameCanvas.instance;
        map = new Camera(GameCanvas.width, GameCanvas.height);
        player = new GameOptions(this);
    }

    /**
     * Presses during the intro are dropped rather than queued, so a key held from the previous
     * screen has no effect.
     */
    public void pressAt(int x, int y) {
        if (idleTimer < thinkDelay) {
            return;
        }
        player.onPress(x, y);
    }
    
    public void releaseAt(int x, int y) {
        if (idleTimer < thinkDelay) {
            return;
        }
        player.onRelease(x, y);
    }

    /**
     * Queues a type 6 effect at the given point. resetLevel and drawFrame clear all type 6 effects
     * through Assets.removeEffectsByType(6).
     */
    public void markGuideBlock(int x, int y) {
        Assets.addEffectDetailed(x, y, 6, 0, y, -1, 6, 0, 0);
    }
    /**
     * 闪烁显示两行提示文字
     */
    public void drawMessage(String msg, String msg2) {
        // The box is drawn at depth 800 and both text lines at 900, above the HUD. The second line
        // sits 25 pixels below the first.
        int boxW = fieldWidth;
        int boxH = 60;
        int boxY = GameCanvas.height / 2 + 24;
        int text1Y = boxY - 35;
        int text2Y = boxY - 10;
        int textX = mapOffsetX + 2;
        SpriteRenderer.enqueueRectOutline((byte) 1, 164 + map.offsetX, boxY + map.offsetY, boxW, boxH, true, 36, 0x2C93E0, 800);
        // Once blinkTick reaches 10, the text alternates every call: blinkTick 12 gives red and 13
        // gives white. Ticks 1 to 9, including right after each wrap, stay white.
        int textColor = blinkTick % 2 == 0 ? 0xFF0000 : 0xFFFFFF;
        if (blinkTick < 10) {
            textColor = 0xFFFFFF;
        }
        SpriteRenderer.enqueueText((byte) 4, msg, textX + map.offsetX, text1Y + map.offsetY, 36, textColor, 900);
        SpriteRenderer.enqueueText((byte) 4, msg2, textX + map.offsetX, text2Y + map.offsetY, 36, textColor, 900);
        if (++blinkTick > 100) {
            blinkTick = 1;
        }
    }

    public void drawControls() {
    	// The base images are queued at depth 400 and the highlights at 500, so a pressed
    	// highlight always covers its pad.
    	SpriteRenderer.enqueueImage(163, 0 + map.offsetX, GameCanvas.height + map.offsetY, 36, (byte) 0, 400);
    	SpriteRenderer.enqueueImage(27, arrowPadX + map.offsetX, arrowPadY + map.offsetY, 36, (byte) 0, 400);
    	//button pos

        if (player.upHeld) {
        	// Each held flag selects the row with the same index in both buttonPos and
        	// arrowHighlightRects.
        	SpriteRenderer.enqueueIntSprite(34, buttonPos[0][0] + map.offsetX, buttonPos[0][1] + map.offsetY, arrowHighlightRects[0], 36, (byte) 0, 500);

        }
        if (player.rightHeld) {
        	SpriteRenderer.enqueueIntSprite(34, buttonPos[1][0] + map.offsetX, buttonPos[1][1] + map.offsetY, arrowHighlightRects[1], 36, (byte) 0, 500);
        }
        if (player.downHeld) {
        	SpriteRenderer.enqueueIntSprite(34, buttonPos[2][0] + map.offsetX, buttonPos[2][1] + map.offsetY, arrowHighlightRects[2], 36, (byte) 0, 500);
        }
        if (player.leftHeld) {
        	SpriteRenderer.enqueueIntSprite(34, buttonPos[3][0] + map.offsetX, buttonPos[3][1] + map.offsetY, arrowHighlightRects[3], 36, (byte) 0, 500);
        }
        // The action button image 54 is always drawn. Image 59 is layered over it only while
        // actionHeld is set.
        SpriteRenderer.enqueueImage(54, bombButtonX + map.offsetX, bombButtonY + map.offsetY, 36, (byte) 0, 400);
        if (player.actionHeld) {
        	SpriteRenderer.enqueueImage(59, bombButtonX + map.offsetX, bombButtonY + map.offsetY, 36, (byte) 0, 500);
        }
    }
    
    public void drawFrame(Graphics graphics, boolean allowInput) {
        // Effects are advanced before anything is queued, so this frame draws their new state.
        Assets.updateEffects();

        map.paint(graphics);
        drawTopBar();
        drawControls();
        graphics.setColor(0);


        // When allowInput is false, no part of the player, teleport or sprite, is queued this
        // frame.
        if (allowInput) {
            // During spawn, drawTeleportFrame advances player.frameStep from 0 to 7, one step per
            // frame, and the player sprite appears from step 5 on.
            if (player.frameStep < (frameSequence.length - 1) && player.state != exitState) {
                drawTeleportFrame(player.posX, player.posY, player);
            }

            if (player.frameStep >= frameSequence.length - finishFrames && player.state != exitState) {
                player.draw();
            }
            // On exit, frameStep is restarted at 0 once. The teleport replays, and the player is
            // drawn only while frameStep is below 5, so the sprite vanishes midway through the
            // effect.
            if (player.state == exitState) {
                if (firstFrame) {
                    player.frameStep = 0;
                    firstFrame = false;
                }
                drawTeleportFrame(player.posX, player.posY, player);
                if (player.frameStep < frameSequence.length - finishFrames) {
                    player.draw();
                }
            }
        }

        for (int i = 0; i < enemies.size(); i++) {
            // Monster frameStep is advanced in update, not here. A monster stays hidden until its
            // spawn teleport has reached step 5.
            if (((Monster) enemies.elementAt(i)).frameStep >= frameSequence.length - finishFrames) {
                ((Monster) enemies.elementAt(i)).draw();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).render();
        }
        // Coins, traps and shots are drawn only in their own stage, so leftover objects from
        // another stage stay hidden.
        if (stage == stageBulletsId){
            for (int i = 0; i < coins.size(); i++) {
                ((Coin) coins.elementAt(i)).draw();
            }
        }
        if (stage == stageTrapsId){
            for (int i = 0; i < traps.size(); i++) {
                ((Trap) traps.elementAt(i)).draw();
            }
        }
        if (stage == stageShotsId){
            for (int i = 0; i < shots.size(); i++) {
                ((Shot) shots.elementAt(i)).render();
            }
        }
        // idleTimer is the counter that pressAt, releaseAt and update compare with thinkDelay, so
        // the first frames drawn after a reset form the start-up delay.
        idleTimer++;
        if (idleTimer > 200){//每200次保持恒定
            idleTimer = 150;
        }

        drawStepHints();
        // The guide appears only after its block reports kind 4 and a counter of blastSteps + 1.
        // At that point its type 6 marker effects are cleared.
        int guideBlock = map.findBlastedGuideBlock();
        if (guideBlock >= 0 && map.objects[guideBlock][0] == 4 && map.objects[guideBlock][6] == blastSteps + 1){
                Assets.removeEffectsByType(6);
                guide.draw();
        }
        // A closed exit takes priority as the goal. The plain target is used only when
        // findClosedExit returns -1.
        targetIndex = map.findClosedExit();
        if (targetIndex == -1){
            targetIndex = map.findTarget();
        }
        // With every enemy gone, the goal object is switched to kind 3 and its column 6 cycles 0
        // to 3 on each frame.
        if (enemies.isEmpty() && targetIndex != -1) {
            map.objects[targetIndex][0] = 3;
            map.objects[targetIndex][6] = flashIndex;
            flashIndex++;
            if (flashIndex >= 4) {
                flashIndex = 0;
            }
        }
    }

    /**
     * The state switch and idleTimer reset happen on every call. Stars, sound, unlocks and saving
     * happen only with lives left and time remaining.
     */
    public void onLevelWon() {
        targetIndex = -1;
        context.setState(GameCanvas.STATE_LEVEL_RESULT);
        idleTimer = 0;
        // The digits are combined into seconds, so 1:25 gives 60 + 20 + 5 = 85.
        int totalSeconds = minutes * 60 + tens * 10 + units;
        if (player.extraLives > 0 && totalSeconds != 0) {
        	 if (GameCanvas.toggleStates[1] == 0) {
        		 AudioManager.playTrack(3, 1);
        		 System.out.println("播放胜利的音效");
        	 }
            starsEarned = rateStars(totalSeconds);
            // The star grid keeps the best result, so a replay that earns fewer stars does not
            // lower the stored value.
            if (starsEarned > context.stageStarGrid[world - 1][level - 1]) {
                context.stageStarGrid[world - 1][level - 1] = starsEarned;
            }
            System.out.println("关卡胜利,所得星星："+starsEarned);
            levelWon = true;
            
            if (PaymentScreen.remaining[achievementIndex] == 0){//每当获得成就时开启下一关
            	unlockNextLevel();
            }
            Progress.saveGameState();
            
            
        }
    }

    /**
     * Clears the power-up flags and timers, restarts the clock and intro hints, and sets frameStep
     * to 0 so the spawn teleport plays again. needInitValue refills the hearts on the next draw.
     * grenadesLeft, timedBombsLeft, maxPower, godMode and powerUnlocked are not touched here.
     */
    public void resetLevel() {
        timedBombsOn = false;
        speedLevel = 1;
        doubleJump = false;
        timedBombTriggered = false;
        wallPassOn = false;
        wallPassTimer = 0;
        invisibleActive = false;
        invisibleTimer = 0;
        grenadesOn = false;
        dropUnlocked = false;
        shieldUnlocked = false;
        bootsUnlocked = false;
        keyUnlocked = false;
        enemiesFrozen = false;
        enemyFreezeTimer = 0;
        powerLevel = 1;
        speedBoostTimer = 0;
        player.walkSpeed = 8;
        minutes = startMinutes;
        tens = startTens;
        units = startUnits;
        secondTick = 0;
        idleTimer = 0;
        firstFrame = true;
        player.frameStep = 0;
        player.resetFlag = true;
        needInitValue = true;
        levelWon = false;
        hurryUpActive = false;
        timeUpActive = false;
        hurryUpX = hurryUpStartX;
        timeUpY = timeUpStartY;
        stepIndex = -6;
        tickCount = 0;
        Assets.removeEffectsByType(6);
    }

    /**
     * The third unlock always gives 3 stars. Otherwise 2 lives with 25 seconds left gives 3, 1
     * life with 15 seconds gives 2, and 3 lives with only 8 seconds gives 1, because each rule
     * needs both its life count and its time.
     */
    public byte rateStars(int totalSeconds) {
        if (powerUnlocked) {
            return 3;
        }
        if (player.extraLives >= 2 && totalSeconds > 20) {
            return 3;
        }
        if (player.extraLives >= 1 && totalSeconds > 10) {
            return 2;
        }
        return 1;
    }

    public void unlockNextLevel() {
        // Stage 44 returns at once, so nothing is unlocked after it.
        if (stage == stageBulletsId) {
            return;
        }
        byte nextLevel = level;
        byte nextWorld = world;
        // The level advances only within the current world. When level is a multiple of
        // LEVELS_PER_WORLD, nextLevel stays equal to level, and the world is never advanced here.
        if (nextLevel % GameCanvas.LEVELS_PER_WORLD != 0) {
            nextLevel++;//next stage
        }
        // -1 marks a locked level and 0 an unlocked one with no stars. A level that already has
        // stars is left as it is.
        if (context.stageStarGrid[nextWorld - 1][nextLevel - 1] == -1) {
            context.stageStarGrid[nextWorld - 1][nextLevel - 1] = 0;
            System.out.println("开启下一关");
        }
        // lastLevelPerWorld stores the highest unlocked level of each world, counted from 0.
        context.lastLevelPerWorld[nextWorld - 1] = (byte) (nextLevel - 1); // 同步该世界的最大已解锁关卡编号
    }

    /**
     * Returns true only if every level except the one being played holds a value other than -1
     * (locked) or 0 (no stars). An empty star grid also returns true.
     */
    public boolean allLevelsCleared() {
        for (int w = 0; w < context.stageStarGrid.length; w++) {
            for (int l = 0; l < context.stageStarGrid[w].length; l++) {
                if (w == world - 1 && l == level - 1) {
                    continue;
                }
                if (context.stageStarGrid[w][l] == -1) {
                    return false;
                }
                if (context.stageStarGrid[w][l] == 0) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 每帧更新关卡逻辑
     */
    public void update() {
        // The all-clear message is shown for 31 updates. completeTimer then passes 30, the flag is
        // cleared, progress is saved and the level is won. Each of these calls returns early, so
        // nothing else moves meanwhile.
        if ((enemies.isEmpty()) && context.allClearPending == 1) {
            if (allLevelsCleared()) {
                drawMessage("    恭喜您，", "游戏已通关！");
                if (++completeTimer > 30) {
                    context.allClearPending = 0;
                    Progress.saveGameState();
                    onLevelWon();
                }
                return;
            }
        }

        // Only these stages are won by clearing the enemies. In the others, an empty enemy list
        // makes the goal flash in drawFrame.
        if (enemies.isEmpty() && (stage == stageMirrorId || stage == stageTrapsId || stage == stageShotsId || stage == stageCavernId || stage == stageTunnelId || stage == stageBulletsId)) {
            onLevelWon();
        }
        // The camera follows the player's horizontal middle. updateScroll then applies the shake
        // and clamps the vertical offset.
        map.centerOn(player.posX + player.width / 2, player.posY);
        updateScroll();
        if (context.modeFlag == 1){
            thinkDelay = 50;
        }else{
            thinkDelay = 30;
        }
        // Input and all simulation are held back until idleTimer reaches thinkDelay, which is 50
        // in mode 1 and 30 otherwise. pressAt and releaseAt check the same gate.
        if (idleTimer < thinkDelay) {//游戏的最开始
               // The control hint appears only in mode 1, after the intro hints end: stepIndex
               // stops at 13, which is sequenceFrames.length + 4.
               if(context.modeFlag == 1 && stepIndex > sequenceFrames.length + 3){
                   drawMessage("点击上下左右图标，人物移动", "点击埋雷图标，埋雷");
               }
            return;
        }
        // The player moves before the monsters and pickups, so processEffects sees the player's
        // new position this tick.
        player.advance();
        if (invisibleActive) {
            invisibleTimer++;
        }
        // invisibleTimer counts up to invisibleDuration, then both the timer and the flag clear.
        // Invisibility therefore lasts 100 updates by default.
        if (invisibleTimer >= invisibleDuration) {
            invisibleTimer = 0;
            invisibleActive = false;
        }

        // The freeze timer counts from 0 to enemyFreezeDuration, and one more update clears the
        // flag, so a freeze lasts 101 updates.
        if (enemiesFrozen) {
            if (enemyFreezeTimer < enemyFreezeDuration) {
                enemyFreezeTimer++;
            } else {
                enemiesFrozen = false;
            }
        }
        // A monster still playing its spawn effect is only animated. While the enemies are frozen,
        // only monsters in hitState keep moving.
        for (int i = 0; i < enemies.size(); i++) {
            // Monsters play their spawn teleport from here, in update, while the player's is
            // queued in drawFrame.
            Monster monster = (Monster) enemies.elementAt(i);
            if (monster.frameStep < frameSequence.length - 1) {
                drawTeleportFrame(monster.posX, monster.posY, monster);
            } else if (!enemiesFrozen || monster.state == hitState) {
                monster.advance();
            }
        }
        // Sparks are updated in every stage and every tick after the start-up delay.
        for (int i = 0; i < sparks.size(); i++) {
            ((Spark) sparks.elementAt(i)).update();
        }
        
        if (stage == stageBulletsId){
        for (int i = 0; i < coins.size(); i++) {
            ((Coin) coins.elementAt(i)).advance();
        }
        }
        if (stage == stageShotsId){
            for (int i = 0; i < shots.size(); i++) {
                ((Shot) shots.elementAt(i)).update();
            }
        }
        // Effects are checked after all movement, so a pickup applies the same tick the player
        // reaches it.
        processEffects();

        // This is the same blasted-guide check drawFrame makes before drawing the guide.
        int guideBlock = map.findBlastedGuideBlock();
        if(guideBlock != -1 && map.objects[guideBlock][0] == 4 && map.objects[guideBlock][6] == blastSteps + 1){

            guide.update();

        }
        // Reaching the goal snaps the player onto the goal object's x and y and switches to
        // exitState. drawFrame then plays the teleport frames.
        if (playerAtGoal()) {
            // The player is snapped onto the goal object's coordinates.
            if (resetOnStart) {
                player.timer = 0;
            }
            int goalSlot = map.findTarget();
            player.posX = map.objects[goalSlot][1];//target's x and y
            player.posY = map.objects[goalSlot][2];
            player.state = exitState;
            player.action = 2;
        }
        
        // Speed 18 is set by effect kind 3 and lasts speedBoostDuration updates before the player
        // returns to speed 8.
        if(player.walkSpeed == 18){
        	// speedBoostTimer is not cleared here. processEffects sets it to 0 on each speed
        	// pickup, so a new pickup restarts the full duration.
        	if (speedBoostTimer < speedBoostDuration){
        		speedBoostTimer++;
        	}else{
        		player.walkSpeed = 8;
        	}
        }
    }

    public void drawTeleportFrame(int x, int y, Monster monster) {

        // This version advances frameStep before reading it, so a monster shows frameSequence[1]
        // to [7]. Starting from 0, steps 1 to 7 show frames 0 to 6 and the animation stops at 7.
        if (monster.frameStep < (frameSequence.length - 1)) {
            monster.frameStep++;
            // currentFrame is a shared field overwritten by every call, so it holds only the most
            // recent frame drawn.
            currentFrame = frameSequence[monster.frameStep];
            boolean flip = false;
            // flip is always false here, so the x offset always comes from column 0 of
            // teleportEffectOffsets. The frame index also comes from frameSequence, so its values
            // stay within the 7 rows of teleportEffectOffsets.
            int drawX = x - teleportEffectOffsets[currentFrame][flip ? 1 : 0] + 12 ;
            // For example, frame 1 places the effect at x - 14 + 12 = x - 2 and y - 39 + 12 = y -
            // 27.
            int drawY = y + teleportEffectOffsets[currentFrame][2] + 12 ;
            SpriteRenderer.queueFrame(107, teleportEffectFrames, teleportEffectCells, drawX,
            		drawY, currentFrame, flip, (byte) 36, y);
        }
    }

    public void drawTeleportFrame(int x, int y, GameOptions player) {
        // The player version reads before it increments, so it starts at frameSequence[0]. Both
        // versions end with frameStep at 7.
        if (player.frameStep < (frameSequence.length - 1)) {
            currentFrame = frameSequence[player.frameStep];
            boolean flip = false;
            int drawX = x - teleportEffectOffsets[currentFrame][flip ? 1 : 0] + 12 ;
            int drawY = y + teleportEffectOffsets[currentFrame][2] + 12 ;
            SpriteRenderer.queueFrame(107, teleportEffectFrames, teleportEffectCells, drawX,
            		drawY, currentFrame, flip, (byte) 36, y);
            player.frameStep++;
        }
    }

    /**
     * 进行道具特效处理
     */
    public void processEffects() {
        // Every effect in the pool is tested, active or not. Only those that isHitByPlayer reports
        // are applied.
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            // A triggered effect copies typeIndex into textIndex and sets typeIndex to -1
            // afterwards. A kind outside 0 to 9 therefore changes nothing.
            if (effect.isHitByPlayer()) {
                // The effect is marked running and its phase restarted before its bonus is
                // applied.
                effect.running = true;
                effect.textIndex = effect.typeIndex;
                effect.phase = 0;

                switch (effect.textIndex) {
                    // Only sets the flag. The invisibility countdown runs in update.
                    case Effect.BONUS_INVISIBLE:
                        System.out.println("吃到披风");
                        invisibleActive = true;
                        break;
                    // Each pickup advances one step along drop, shield, boots and key. The checks
                    // run from last to first so a single pickup cannot cascade: the first pickup
                    // sets dropUnlocked, the second shieldUnlocked, the third bootsUnlocked, and
                    // the fourth keyUnlocked.
                    case Effect.BONUS_BLAST_RANGE:
                        if (bootsUnlocked) keyUnlocked = true;
                         if (shieldUnlocked) bootsUnlocked = true;
                        if (dropUnlocked) shieldUnlocked = true;
                        dropUnlocked = true;
                        break;
                    // Raises speedLevel by one up to 5 and switches on doubleJump.
                    case Effect.BONUS_EXTRA_BOMB: // 加速
                        if (speedLevel < 5) speedLevel++;
                        doubleJump = true;
                        break;
                    // Speed 18 lasts until update's boost counter reaches speedBoostDuration.
                    case Effect.BONUS_DOUBLE_SPEED:
                        player.walkSpeed = 18;
                        speedBoostTimer = 0;
                        break;
                    // Adds timeBonus seconds and splits the total back into digits. For 2:45,
                    // total = 165 + 30 = 195, minutes = 3, tens = 15 / 10 = 1 and units = 5, which
                    // gives 3:15. The result can exceed the 3:00 starting time.
                    case Effect.BONUS_EXTRA_TIME: // 时钟
                        int total = minutes * 60 + tens * 10 + units + timeBonus;
                        minutes = total / 60;
                        tens = (total - minutes * 60) / 10;
                        units = total - minutes * 60 - tens * 10;
                        break;
                    // Restarting the timer gives a fresh freeze even if one is already running.
                    case Effect.BONUS_FREEZE_ENEMIES:
                    	enemiesFrozen = true;
                    	enemyFreezeTimer = 0;
                    	break;
                    // Resets wallPassTimer on each pickup. This class does not count it down.
                    case Effect.BONUS_WALL_PASS:
                        wallPassOn = true;
                        wallPassTimer = 0;
                        break;
                    // Grants three timed bombs and sets the count back to 3 rather than adding to
                    // it.
                    case Effect.BONUS_TIMED_BOMBS:// 吃到定时炸弹
                        timedBombsOn = true;
                        timedBombsLeft = 3;
                        break;
                    // Grants three grenades and sets the count back to 3 rather than adding to it.
                    case Effect.BONUS_GRENADES:
                        grenadesOn = true;
                        grenadesLeft = 3;
                        break;
                    // Raises powerLevel by one up to 5.
                    case Effect.BONUS_BLAST_POWER:
                        if (powerLevel < 5) powerLevel++;
                        break;
                }
                effect.typeIndex = -1;
            }
        }
    }

    public boolean playerAtGoal() {
        // Returns false unless a target exists and map.isFree() holds.
        int targetIndex = map.findTarget();//target的编号
        if (targetIndex == -1 || !map.isFree()) {
            return false;
        } else {
            // For a goal at (144, 312), the player must have posX from 142 to 143 + tileWidth and
            // posY from 315 - tileHeight to 312.
            if ((player.posX < (map.objects[targetIndex][1] - 2))
                    || ((player.posX >= (map.objects[targetIndex][1] + map.tileWidth)) || ((player.posY > map.objects[targetIndex][2]) || ((player.posY <= (map.objects[targetIndex][2] - map.tileHeight + 2)))))) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void updateScroll() {
        // shakeTimer is decremented before the parity check. From 4, the offsets are -2, +2, -2,
        // +2, so a shake of even length returns the camera to where it started.
        if (shakeTimer > 0) {
            shakeTimer--;
            map.offsetY = (short) (map.offsetY + (shakeTimer % 2 == 0 ? 2 : -2));
        }
        // The upper limit is applied last, so when the map is shorter than the screen the offset
        // becomes negative.
        map.offsetY = (short) Math.max(map.offsetY, 0);
        map.offsetY = (short) Math.min(map.offsetY, map.mapSize[1] * map.tileHeight - map.screenHeight);
    }

    public void drawStepHints() {
        // The hints are centred on the screen, not the field. Each stage is queued at depth 265
        // (baseY + 80).
        int baseX = GameCanvas.width / 2 - 20;
        int baseY = 185;
        // X、Y坐标的微调值
        int[] xOffsets = { 0, 12, 16, 0, 12, 16, 12, 18, 20 };
        int[] yOffsets = { 0, 16, 22, 0, 19, 24, 0, 17, 23 };
        // Each sequence frame stays for two calls, because stepIndex advances only on even
        // tickCount. For stepIndex 2, the sprite is drawn at baseX + 16 and 185 - 22.
        if (stepIndex >= 0 && stepIndex <= sequenceFrames.length - 1) {
            int dx = baseX + xOffsets[stepIndex];
            SpriteRenderer.enqueueIntSprite(31, dx + map.offsetX, baseY - yOffsets[stepIndex] + map.offsetY, sequenceFrames[stepIndex], 36, (byte) 0, baseY + 80);
            if (++tickCount % 2 == 0) {
                stepIndex++;
            }
        }
        // Image 37 is shown for six calls, as stepIndex climbs from -6 to 0.
        if (stepIndex < 0) {
            SpriteRenderer.enqueueImage(37, 0 + baseX - 20 + map.offsetX, baseY - 20 + map.offsetY, 36, (byte) 0, baseY + 80);
            stepIndex++;
        }
        // Image 38 is shown for four calls, stepIndex 9 to 12. After that nothing is drawn and
        // stepIndex stays at 13.
        if (stepIndex >= sequenceFrames.length && stepIndex <= sequenceFrames.length + 3) {
            SpriteRenderer.enqueueImage(38, 0 + baseX + 5 + map.offsetX, baseY - 18 + map.offsetY, 36, (byte) 0, baseY + 80);
            stepIndex++;
        }
    }

    /** 根据已解锁的项目开启对应效果 */
    public void applyUnlocks() {
        // A remaining count of 0 marks an item as owned. Index 0 grants the full kit, but only
        // when GameOptions.cheatsActive is set.
        for (int i = 0; i < PaymentScreen.remaining.length; i++) {
            // These flags are never cleared by resetLevel. Once an unlock is applied, it stays for
            // every later level in the run.
            if (PaymentScreen.remaining[i] == 0) {
                if (i == 0) {
                    if (GameOptions.cheatsActive) {
                        player.unlockLevel = 1;
                        powerLevel = 2;
                        keyUnlocked = true;
                        bootsUnlocked = true;
                        shieldUnlocked = true;
                        dropUnlocked = true;
                        doubleJump = true;
                        speedLevel = 5;
                    }
                }
                if (i == 1){
                    // lifeSlotPatterns has a row for 8, so the heart display supports this larger
                    // start.
                    maxPower = 8;
                }
                if (i == 2){
                    godMode = true;
                }
                if (i == 3){
                    powerUnlocked = true;
                }
            }
        }
    }
    /**
     * 读取不同等级文件的各项资源
     * 进行关卡的初始化
     */
    public void loadStage() {

        // Call this after setting stage, and after world and level where star data matters. update
        // and drawFrame rely on the tables and pools it builds.
        System.out.println("init gameRank:" + stage);
        // Animation data is loaded once. Later loads see Assets.frameIndices already set and skip
        // straight to the reset.
        if (Assets.frameIndices == null) {
            System.out.println("进入加载特效资源");
            loadAllResources();
        }
        // resetLevel must run before applyUnlocks. In the other order, the defaults it writes,
        // such as powerLevel 1 and speedLevel 1, would overwrite the values the unlocks grant.
        resetLevel();
        applyUnlocks();
        System.out.println("initGame");
        // setStage and setLevel run before the map file is opened and before the stage's object
        // table replaces Camera.objects.
        map.setStage(stage, blastSteps);
        player.setLevel(stage);
        // Each stage sets a spawn table of 6-value rows and a monsterCount. spawnEntities reads the
        // first monsterCount rows, so the count must not exceed the number of rows.
        switch (stage) {
            // Each case opens the map, loads Camera.objects from the stage's table file, and sets
            // the spawn rows. Guide stages also start the guide and mark its block.
            case 0: // 第一关
                map.open("00");
                Camera.objects = readIntTable("/dat/d00.dat");
                spawnTable = new short[][] {
                    { 1, 144, 312, 0, 1, 1 }, { 1, 144, 312, 1, 1, 1 }, { 0, 144, 313, 3, 1, 1 }, { 0, 144, 312, 0, 1, 1 } };
                monsterCount = 4;
                break;
            case 1: // 关卡1
                map.open("01");
                Camera.objects = readIntTable("/dat/d01.dat");
                spawnTable = new short[][] { { 0, 0, 264, 0, 1, 1 }, { 0, 288, 288, 0, 1, 1 }, { 1, 192, 168, 0, 1, 1 }, { 2, 144, 312, 1, 2,
                        1 } };
                monsterCount = 4;
                // A new Guide is created on each load of this stage. guide.start and
                // markGuideBlock receive the same coordinates, so the marker sits on the guide's
                // block.
                guide = new Guide(this);
                guide.start(1, 144, 144, (byte) 2);
                markGuideBlock(144, 144);
                break;
            case 2: // 关卡2
                map.open("02");
                Camera.objects = readIntTable("/dat/d02.dat");
                spawnTable = new short[][] { { 2, 24, 216, 1, 2, 1 }, { 2, 144, 144, 0, 2, 1 }, { 2, 240, 216, 0, 2, 1 }, { 3, 144, 264, 0, 1, 1 }, };
                monsterCount = 4;
                break;
            case 3: // 关卡3
                map.open("03");
                Camera.objects = readIntTable("/dat/d03.dat");
                spawnTable = new short[][] { { 2, 288, 216, 0, 2, 1 }, { 7, 144, 312, 1, 1, 1 }, { 4, 192, 168, 3, 3, 1 }, { 3, 192, 120, 3, 1, 1 } };
                monsterCount = 4;
                guide = new Guide(this);
                guide.start(3, 96, 120, (byte) 3);
                markGuideBlock(96, 120);
                break;
            case 4: // 关卡4
                map.open("04");
                Camera.objects = readIntTable("/dat/d04.dat");
                spawnTable = new short[][] { { 4, 144, 120, 2, 3, 1 }, { 5, 144, 192, 2, 1, 1 }, { 7, 240, 264, 0, 1, 1 }, { 7, 48, 264, 0, 1, 1 }
                };
                monsterCount = 4;
                break;
            case 5: // 关卡5
                map.open("05");
                Camera.objects = readIntTable("/dat/d05.dat");
                spawnTable = new short[][] { { 4, 48, 264, 2, 3, 1 }, { 5, 264, 264, 2, 1, 1 }, { 4, 240, 120, 2, 3, 1 }, { 5, 72, 120, 2, 1, 1 }
                };
                monsterCount = 4;
                break;
            case 6: // 关卡6
                map.open("06");
                Camera.objects = readIntTable("/dat/d06.dat");
                spawnTable = new short[][] { { 2, 24, 264, 2, 2, 1 }, { 3, 264, 264, 2, 1, 1 }, { 2, 144, 120, 2, 2, 1 }, { 3, 216, 168, 2, 1, 1 }
                };
                monsterCount = 4;
                break;
            case 7: // 关卡7
                map.open("07");
                Camera.objects = readIntTable("/dat/d07.dat");
                spawnTable = new short[][] { { 0, 48, 264, 2, 1, 1 }, { 1, 144, 192, 2, 1,1 }, { 0, 288, 288, 2, 1, 1 }, { 1, 96, 72, 1, 1, 1 }
                };
                monsterCount = 4;
                break;

            case stageMirrorId: // 关卡8
                map.open("08");
                Camera.objects = readIntTable("/dat/d08.dat");
                spawnTable = new short[][] { { 29, 144, 192, 0, 6, 1 } };
                monsterCount = 1;
                break;
            case 9: // 关卡9
                map.open("09");
                Camera.objects = readIntTable("/dat/d09.dat");
                spawnTable = new short[][] {
                    { 8, 144, 72, 1, 1, 1 },
                    { 9, 96, 168, 0, 1, 1 },
                    { 9, 192, 168, 0, 1, 1 },
                    { 10, 48, 264, 3, 1, 1 },
                    { 10, 240, 264, 1, 1, 1 } };
                monsterCount = 5;
                break;
            case 10: // 关卡10
                map.open("10");
                Camera.objects = readIntTable("/dat/d10.dat");
                spawnTable = new short[][] {
                    { 9, 24, 192, 2, 1, 1 },
                    { 9, 264, 192, 3, 1, 1 },
                    { 10, 0, 216, 0, 1, 1 },
                    { 10, 288, 240, 0, 1, 1 },
                    { 10, 144, 216, 2, 1, 1 },
                    { 11, 168, 144, 0, 1, 1 } };
                monsterCount = 6;
                break;
            case 11: // 关卡11
                map.open("11");
                Camera.objects = readIntTable("/dat/d11.dat");
                spawnTable = new short[][] {
                    { 10, 96, 192, 0, 1, 1 },
                    { 10, 240, 240, 2, 1, 1 },
                    { 11, 144, 96, 0, 1, 1 },
                    { 11, 288, 168, 0, 1, 1 },
                    { 12, 96, 312, 3, 1, 1 },
                    { 12, 192, 312, 1, 1, 1 } };
                monsterCount = 6;
                break;
            case 12: // 关卡12
                map.open("12");
                Camera.objects = readIntTable("/dat/d12.dat");
                spawnTable = new short[][] {
                    { 12, 144, 192, 1, 2, 2 },
                    { 13, 72, 96, 2, 2, 1 },
                    { 13, 168, 192, 3, 2, 1 },
                    { 14, 24, 168, 3, 1, 3 },
                    { 14, 264, 216, 1, 1, 3 } };
                monsterCount = 5;
                break;
            case 13: // 关卡13
                map.open("13");
                Camera.objects = readIntTable("/dat/d13.dat");
                spawnTable = new short[][] {
                    { 10, 24, 216, 1, 1, 1 },
                    { 10, 264, 216, 1, 1, 1 },
                    { 13, 144, 240, 1, 2, 1 },
                    { 15, 96, 240, 3, 2, 1 } };
                monsterCount = 4;
                break;
            case 14: // 关卡14
                map.open("14");
                Camera.objects = readIntTable("/dat/d14.dat");
                spawnTable = new short[][] {
                    { 12, 264, 192, 2, 2, 2 },
                    { 13, 48, 192, 3, 2, 1 },
                    { 14, 240, 120, 2, 1, 3 },
                    { 14, 144, 312, 3, 1, 3 },
                    { 15, 72, 120, 2, 2, 1 },
                    { 15, 168, 192, 2, 2, 1 } };
                monsterCount = 6;
                break;
            case 15: // 关卡15
                map.open("15");
                Camera.objects = readIntTable("/dat/d15.dat");
                spawnTable = new short[][] {
                    { 12, 192, 72, 1, 2, 1 },
                    { 14, 240, 240, 2, 1, 2 },
                    { 12, 48, 144, 1, 2, 1 },
                    { 14, 148, 192, 2, 1, 2 } };
                monsterCount = 4;
                break;
            case 16: // 关卡16
                map.open("16");
                Camera.objects = readIntTable("/dat/d16.dat");
                spawnTable = new short[][] {
                    { 12, 216, 72, 1, 2, 1 },
                    { 12, 24, 192, 1, 2, 1 },
                    { 12, 216, 192, 2, 1, 1 },
                    { 10, 192, 264, 2, 1, 2 } };
                monsterCount = 4;
                break;

            case stageTrapsId: // 关卡17
                // This stage has no object table of its own: it starts on the map's one empty row,
                // the table Camera.paint keeps for it.
                map.open("17");
                // Camera.objects now points at the map's own emptyObjects array, not a copy.
                Camera.objects = map.emptyObjects;
                spawnTable = new short[][] {
                    { 6, 192, 164, 1, 8, 1 } };
                monsterCount = 1;
                break;
            case 18: // 关卡18
                map.open("18");
                Camera.objects = readIntTable("/dat/d18.dat");
                spawnTable = new short[][] {
                    { 16, 48, 192, 2, 1, 1 },
                    { 16, 240, 192, 2, 1, 1 },
                    { 16, 144, 240, 0, 1, 1 } };
                monsterCount = 3;
                break;
            case 19: // 关卡19
                map.open("19");
                Camera.objects = readIntTable("/dat/d19.dat");
                spawnTable = new short[][] {
                    { 16, 48, 120, 3, 1, 1 },
                    { 17, 0, 312, 0, 1, 1 },
                    { 18, 0, 168, 2, 1, 1 },
                    { 18, 264, 168, 1, 1, 1 } };
                monsterCount = 4;
                guide = new Guide(this);
                guide.start(19, 72, 312, (byte) 1);
                markGuideBlock(72, 312);
                break;
            case 20: // 关卡20
                map.open("20");
                Camera.objects = readIntTable("/dat/d20.dat");
                spawnTable = new short[][] {
                    { 19, 0, 144, 2, 2, 1 },
                    { 19, 240, 144, 2, 2, 1 },
                    { 19, 216, 168, 3, 2, 1 },
                    { 20, 144, 240, 2, 2, 1 } };
                monsterCount = 4;
                break;
            case 21: // 关卡21
                map.open("21");
                Camera.objects = readIntTable("/dat/d21.dat");
                spawnTable = new short[][] {
                    { 19, 192, 192, 2, 2, 1 },
                    { 20, 0, 96, 2, 2, 1 },
                    { 20, 0, 288, 2, 2, 1 },
                    { 20, 288, 312, 3, 2, 1 },
                    { 21, 96, 312, 3, 1, 4 },
                    { 21, 144, 312, 1, 1, 4 },
                    { 21, 192, 312, 1, 1, 4 } };

                monsterCount = 7;
                guide = new Guide(this);
                guide.start(21, 48, 120, (byte) 3);
                markGuideBlock(48, 120);
                break;
            case 22: // 关卡22
                map.open("22");
                Camera.objects = readIntTable("/dat/d22.dat");
                spawnTable = new short[][] {
                    { 20, 96, 96, 2, 2, 1 },
                    { 20, 48, 144, 2, 2, 1 },
                    { 21, 240, 192, 2, 1, 4 } };
                monsterCount = 3;
                break;
            case 23: // 关卡23
                map.open("23");
                Camera.objects = readIntTable("/dat/d23.dat");
                spawnTable = new short[][] {
                    { 16, 48, 192, 2, 1, 1 },
                    { 16, 240, 192, 2, 1, 1 },
                    { 19, 96, 96, 2, 2, 1 },
                    { 22, 192, 240, 2, 2, 1 } };

                monsterCount = 4;
                guide = new Guide(this);
                guide.start(23, 144, 120, (byte) 2);
                markGuideBlock(144, 120);
                break;
            case 24: // 关卡24
                map.open("24");
                Camera.objects = readIntTable("/dat/d24.dat");
                spawnTable = new short[][] {
                    { 16, 48, 312, 1, 1, 1 },
                    { 19, 48, 144, 2, 2, 1 },
                    { 20, 48, 288, 2, 2, 1 },
                    { 22, 192, 264, 1, 2, 1 } };

                monsterCount = 4;
                break;
            case 25: // 关卡25
                map.open("25");
                Camera.objects = readIntTable("/dat/d25.dat");
                spawnTable = new short[][] {
                    { 21, 24, 264, 2, 1, 4 },
                    { 22, 264, 264, 2, 2, 1 },
                    { 21, 216, 144, 2, 1, 4 },
                    { 22, 72, 96, 2, 2, 1 } };
                monsterCount = 4;
                break;

            case stageShotsId: // 关卡26
                map.open("26");
                Camera.objects = readIntTable("/dat/d26.dat");
                spawnTable = new short[][] {
                    { 30, 144, 264, 2, 10, 1 } };
                monsterCount = 1;
                break;
            case 27: // 关卡27
                map.open("27");
                Camera.objects = readIntTable("/dat/d27.dat");
                spawnTable = new short[][] {
                    { 23, 192, 192, 2, 3, 2 },
                    { 24, 144, 216, 2, 2, 1 },
                    { 25, 0, 240, 2, 2, 1 },
                    { 25, 288, 240, 2, 2, 1 } };
                monsterCount = 4;
                break;
            case 28: // 关卡28
                map.open("28");
                Camera.objects = readIntTable("/dat/d28.dat");
                spawnTable = new short[][] {
                    { 23, 96, 96, 2, 3, 2 },
                    { 23, 96, 120, 2, 3, 2 },
                    { 24, 192, 264, 1, 2, 1 },
                    { 25, 48, 72, 2, 2, 1 } };
                monsterCount = 4;
                guide = new Guide(this);
                guide.start(28, 144, 144, (byte) 3);
                markGuideBlock(144, 144);
                break;
            case 29: // 关卡29
                map.open("29");
                Camera.objects = readIntTable("/dat/d29.dat");
                spawnTable = new short[][] {
                    { 23, 288, 216, 2, 3, 2 },
                    { 26, 96, 288, 0, 3, 2 },
                    { 27, 48, 192, 2, 2, 3 } };
                monsterCount = 3;
                break;
            case 30: // 关卡30
                map.open("30");
                Camera.objects = readIntTable("/dat/d30.dat");
                spawnTable = new short[][] {
                    { 26, 144, 168, 0, 3, 2 },
                    { 27, 24, 264, 1, 2, 3 },
                    { 27, 216, 168, 3, 2, 3 },
                    { 27, 288, 144, 2, 2, 3 } };

                guide = new Guide(this);
                guide.start(30, 144, 312, (byte) 3);
                markGuideBlock(144, 312);
                monsterCount = 4;
                break;
            case 31: // 关卡31
                map.open("31");
                Camera.objects = readIntTable("/dat/d31.dat");
                spawnTable = new short[][] {
                    { 28, 48, 192, 2, 3, 1 },
                    { 28, 144, 216, 1, 3, 1 },
                    { 28, 240, 144, 2, 3, 1 },
                    { 25, 144, 168, 1, 2, 1 },
                    { 27, 24, 312, 1, 2, 3 } };
                monsterCount = 5;
                break;
            case 32: // 关卡32

                map.open("32");
                Camera.objects = readIntTable("/dat/d32.dat");
                spawnTable = new short[][] {
                    { 23, 120, 168, 1, 3, 2 },
                    { 24, 192, 264, 2, 2, 1 },
                    { 26, 168, 216, 1, 3, 2 },
                    { 28, 48, 266, 0, 3, 1 } };
                monsterCount = 4;
                guide = new Guide(this);
                guide.start(32, 144, 192, (byte) 2);
                markGuideBlock(144, 192);
                break;
            case 33: // 关卡33
                map.open("33");
                Camera.objects = readIntTable("/dat/d33.dat");
                spawnTable = new short[][] {
                    { 24, 48, 96, 0, 2, 1 },
                    { 26, 96, 216, 2, 3, 2 },
                    { 24, 216, 288, 1, 2, 1 },
                    { 26, 216, 120, 2, 3, 2 } };
                monsterCount = 4;
                break;
            case stageCavernId: // 关卡34
                map.open("34");
                Camera.objects = readIntTable("/dat/d34.dat");
                spawnTable = new short[][] {
                    { 20, 48, 120, 2, 1, 1 },
                    { 20, 96, 120, 2, 1, 1 },
                    { 20, 192, 120, 2, 1, 1 },
                    { 20, 240, 120, 2, 1, 1 },
                    { 18, 96, 186, 2, 1, 1 },
                    { 18, 144, 168, 2, 1, 1 },
                    { 18, 192, 168, 2, 1, 1 } };
                monsterCount = 7;
                break;
            case stageTunnelId: // 关卡35
                map.open("35");
                Camera.objects = readIntTable("/dat/d35.dat");
                spawnTable = new short[][] {
                    { 31, 48, 192, 2, 15, 2 } };
                monsterCount = 1;
                break;

            case 36: // 关卡36
                map.open("36");
                Camera.objects = readIntTable("/dat/d36.dat");
                spawnTable = new short[][] {
                    { 1, 48, 144, 2, 1, 1 },
                    { 8, 216, 264, 1, 1, 1 },
                    { 25, 96, 168, 3, 2, 1 },
                    { 27, 144, 240, 2, 2, 3 } };
                monsterCount = 4;
                break;
            case 37: // 关卡37
                map.open("37");
                Camera.objects = readIntTable("/dat/d37.dat");
                spawnTable = new short[][] {
                    { 0, 144, 144, 0, 1, 1 },
                    { 3, 240, 168, 2, 1, 1 },
                    { 11, 144, 264, 0, 1, 1 },
                    { 15, 48, 240, 2, 1, 1 },
                    { 19, 288, 264, 2, 2, 1 } };
                monsterCount = 5;
                break;
            case 38: // 关卡38
                map.open("38");
                Camera.objects = readIntTable("/dat/d38.dat");
                spawnTable = new short[][] {
                    { 4, 264, 264, 1, 3, 1 },
                    { 16, 120, 264, 3, 1, 1 },
                    { 23, 144, 144, 2, 3, 2 },
                    { 24, 192, 264, 2, 2, 1 } };
                monsterCount = 4;
                break;
            case 39: // 关卡39
                map.open("39");
                Camera.objects = readIntTable("/dat/d39.dat");
                spawnTable = new short[][] {
                    { 5, 48, 264, 2, 1, 1 },
                    { 20, 144, 264, 2, 2, 1 },
                    { 20, 244, 192, 2, 2, 1 },
                    { 21, 144, 96, 2, 1, 4 },
                    { 28, 96, 144, 2, 3, 1 } };
                monsterCount = 5;
                break;
            case 40: // 关卡40
                map.open("40");
                Camera.objects = readIntTable("/dat/d40.dat");
                spawnTable = new short[][] {
                    { 2, 48, 264, 2, 1, 1 },
                    { 11, 240, 264, 1, 1, 1 },
                    { 22, 48, 96, 2, 2, 1 },
                    { 28, 96, 120, 1, 3, 1 },
                    { 28, 196, 120, 0, 3, 1 },
                    { 28, 168, 216, 1, 3, 1 } };
                monsterCount = 6;
                break;
            case 41: // 关卡41
                map.open("41");
                Camera.objects = readIntTable("/dat/d41.dat");
                spawnTable = new short[][] {
                    { 3, 240, 168, 0, 1, 1 },
                    { 13, 288, 312, 0, 2, 1 },
                    { 16, 144, 264, 2, 1, 1 },
                    { 23, 96, 72, 2, 3, 2 },
                    { 23, 0, 312, 0, 3, 2 } };
                monsterCount = 5;
                break;
            case 42: // 关卡42
                map.open("42");
                Camera.objects = readIntTable("/dat/d42.dat");
                spawnTable = new short[][] {
                    { 16, 48, 72, 2, 1, 1 },
                    { 16, 48, 72, 2, 1, 1 },
                    { 16, 48, 72, 2, 1, 1 },
                    { 20, 120, 120, 1, 2, 1 },
                    { 21, 216, 216, 1, 1, 4 },
                    { 26, 24, 120, 1, 3, 2 },
                    { 28, 240, 120, 2, 3, 1 } };
                monsterCount = 7;
                break;
            case 43: // 关卡43
                map.open("43");
                Camera.objects = readIntTable("/dat/d43.dat");
                spawnTable = new short[][] {
                    { 28, 96, 192, 1, 3, 4 },
                    { 12, 96, 240, 2, 2, 2 },
                    { 28, 264, 264, 1, 3, 4 },
                    { 12, 216, 192, 3, 2, 2 } };
                monsterCount = 4;
                break;

            case stageBulletsId: // 关卡44
                // This stage also starts on the map's empty row, and it creates 30 coins that only
                // this stage updates and draws.
                map.open("44");
                // Like stage 17, this stage uses the map's empty object row.
                Camera.objects = map.emptyObjects;
                spawnTable = new short[][] {
                    { 32, 120, 168, 2, 20, 1 } };
                monsterCount = 1;
                // The coin list is rebuilt here rather than in spawnEntities, so coins created
                // here stay in the list when another stage loads later. They are updated and drawn
                // only in this stage.
                if (!coins.isEmpty()) coins.removeAllElements();
                for (int i = 0; i < 30; i++) {
                    Coin coin = new Coin(this);
                    coins.addElement(coin);
                }
                break;
                
        }
        // Spawning comes last, so every monster is built after the map and object table for this
        // stage are in place.
        spawnEntities(monsterCount, spawnTable);
    }

    /**
     *@param entRow:怪物数量
     *@param confs:怪物信息
     */
    public void spawnEntities(int entRow, short[][] confs) {
        System.out.println("initInformation");
        // Each pool is emptied and refilled, so no monster, spark or effect carries over from the
        // previous load.
        if (!enemies.isEmpty()) enemies.removeAllElements();
        for (int i = 0; i < entRow; i++) {
            Monster monster = new Monster(this);
            // Row i of confs configures monster i. entRow larger than confs.length would run past
            // the table.
            monster.loadConfig(confs[i]);
            enemies.addElement(monster);
        }
        if (!sparks.isEmpty()) sparks.removeAllElements();
        for (int i = 0; i < sparkCount; i++) {
            Spark spark = new Spark(this);
            sparks.addElement(spark);
        }
        if (!effects.isEmpty()) effects.removeAllElements();
        for (int i = 0; i < effectCount; i++) {
            Effect effect = new Effect(this);
            effects.addElement(effect);
        }
        if (!traps.isEmpty()) traps.removeAllElements();
        // Traps and shots are created only in their own stage. Elsewhere the lists stay empty, and
        // the draw and update loops find nothing.
        if (stage == stageTrapsId){
            for (int i = 0; i < 15; i++) {
                Trap trap = new Trap(this);
                traps.addElement(trap);
            }
        }
        if (!shots.isEmpty()) shots.removeAllElements();
        if (stage == stageShotsId){
            for (int i = 0; i < 15; i++) {
                Shot shot = new Shot(this);
                shots.addElement(shot);
            }
        }
    }

    public void drawTopBar() {
        // The top bar tiles are queued at depth 0, the clouds at 10, and the bar image, clock and
        // hearts at 520, so the clouds pass between the background tiles and the HUD.
        int barZ = 500;
        int barImage = SpriteRenderer.getImage(36).getWidth();
        int barY = 67;
        // Three copies of image 36 are laid side by side, each offset by the image's width.
        SpriteRenderer.enqueueImage(36, 0 + mapOffsetX + map.offsetX, barY + map.offsetY, 36, (byte) 0, 0);
        SpriteRenderer.enqueueImage(36, barImage + mapOffsetX + map.offsetX, barY + map.offsetY, 36, (byte) 0, 0);
        SpriteRenderer.enqueueImage(36, barImage * 2 + mapOffsetX + map.offsetX, barY + map.offsetY, 36, (byte) 0, 0);
        SpriteRenderer.enqueueImage(19, barX + mapOffsetX + map.offsetX, 24 + mapOffsetY + map.offsetY, 36, (byte) 0, barZ + 20);
        // The clouds move on every call, since drawClouds both draws and moves them.
        drawClouds(10);//云彩
        SpriteRenderer.enqueueImage(89, barX + 12 + mapOffsetX + map.offsetX, 18 + mapOffsetY + map.offsetY, 36, (byte) 0, barZ + 20);
        drawHud(barZ + 20);
        drawSlots(barZ + 20);
    }

    public void drawClouds(int baseZ) {
        // With mapOffsetX 164 the limits are 114 and 526. Cloud 1 starts at 268 and drops below
        // 114 after 39 calls (268 - 156 = 112), then jumps to 526.
        int leftLimit = mapOffsetX - 50; // 屏幕左外侧极限
        int rightLimit = mapOffsetX + fieldWidth + 50; // 屏幕右外侧极限
        SpriteRenderer.enqueueImage(35, cloud1X + map.offsetX, cloud1Y + map.offsetY, 36, (byte) 0, baseZ);
        cloud1X -= cloud1Speed;
        if (cloud1X < leftLimit) cloud1X = rightLimit;
        SpriteRenderer.enqueueImage(35, cloud2X + map.offsetX, cloud2Y + map.offsetY, 36, (byte) 0, baseZ);
        cloud2X -= cloud2Speed;
        if (cloud2X < leftLimit) cloud2X = rightLimit;
        SpriteRenderer.enqueueImage(35, cloud3X + map.offsetX, cloud3Y + map.offsetY, 36, (byte) 0, baseZ);
        cloud3X -= cloud3Speed;
        if (cloud3X < leftLimit) cloud3X = rightLimit;
    }

    public void drawSlots(int baseZ) {
        // The heart slots are set up once per level: the initial heart count becomes maxPower,
        // which is 4 by default or 8 with the second unlock.
        if (needInitValue) {
            // Called from drawTopBar, which drawFrame calls each frame, so the hearts are refilled
            // on the first frame after a reset.
            startingLives = maxPower;
            System.out.println("initValue:"+ startingLives);
            player.extraLives = startingLives;
            needInitValue = false;
        }
        int lives = player.extraLives;
        if ( lives < 0) lives = 0;
        // lifeSlotPatterns[startingLives] has startingLives + 1 rows, so the heart count must stay
        // between 0 and startingLives. Negative counts are clamped to 0, but counts above
        // startingLives are not.
        int[] patternRow = lifeSlotPatterns[startingLives][lives];
        // The slots start at x = 4 + 164 = 168 and are spaced 23 pixels apart, so four slots sit
        // at 168, 191, 214 and 237 before the camera offset.
        for (int i = 0; i < patternRow.length; i++) {
            int slotType = lifeSlotPatterns[startingLives][lives][i];
            int dx = slotStartX + mapOffsetX + i * 23; // 23 是图块的宽度间距
            int dy = slotStartY + mapOffsetY;
            SpriteRenderer.enqueueIntSprite(93, dx + map.offsetX, dy + map.offsetY, stripRects[slotType], 36, (byte) 0, baseZ);
        }
    }

    /**
     * Groups stages into bands of nine: 0–8 returns 4, 9–17 returns 5, 18–26 returns 6, 27–35
     * returns 7 and 36–44 returns 8. Any other value also returns 4.
     */
    public byte rarityTier() {
        if (stage >= 0 && stage <= 8)
            return 4;
        if (stage > 8 && stage <= 17)
            return 5;
        if (stage > 17 && stage <= 26)
            return 6;
        if (stage > 26 && stage <= 35)
            return 7;
        if (stage > 35 && stage <= 44)
            return 8;
        return 4;
    }

    public void drawHud(int z) {
        // The minute digit, the index 10 cell and the two second digits are drawn at 0, 10, 20 and
        // 30 pixels from statusX + mapOffsetX.
        drawDigit(statusX + mapOffsetX, statusY + mapOffsetY, minutes, z);
        SpriteRenderer.enqueueRawSprite(94, statusX + mapOffsetX + 10 + map.offsetX, statusY + mapOffsetY + map.offsetY,
                context.timerDigitCells[10], 36, (byte) 0, z);
        drawDigit(statusX + mapOffsetX +20, statusY + mapOffsetY, tens, z);
        drawDigit(statusX + mapOffsetX + 30, statusY + mapOffsetY, units, z);
        // The digits are drawn in every state. The countdown and the hurry-up and time-up markers
        // run only in gameplay and not in god mode.
        if (context.currentState != GameCanvas.STATE_GAMEPLAY) {
            return;
        }
        if (godMode){
            return;
        }
        secondTick++; // the second timer
        // secondTick is reset to 1 after reaching 11, so the first second takes 11 calls and every
        // later second takes 10.
        if (secondTick % 11 == 0) {
            // Borrowing works digit by digit. 3:00 gives units -1, which becomes 9 with tens -1;
            // that becomes tens 5, units 9 with minutes 2, so the clock shows 2:59.
            if (--units < 0) {
                units = 9;
                --tens;
            }
            // The zero test runs before the tens borrow. At 0:01 the units drop to 0 and time runs
            // out on that tick. At 0:10 the tens are still -1 and units 9, so the test fails.
            if (minutes <= 0 && tens <= 0 && units <= 0) {
            	//test时闹钟到0点让其变回初始时间
            	if (context.modeFlag == 1){
            		 // In mode 1 the clock restarts at 3:00 instead of killing the player.
            		 minutes = startMinutes;
                     tens = startTens;
                     units = startUnits;
            	}else{
                	timeUpActive = true;
                    player.state = dyingState;
                    player.action = 2;
            	}
            }
            if (tens < 0 && tens < 0) {
                tens = 5;
                units = 9;
                --minutes;
            }
            // The clock never shows negative time. It is clamped at 0:00.
            if (minutes < 0) {
                minutes = 0;
                tens = 0;
                units = 0;
            }
        }
        if (secondTick >= 11) {
            secondTick = 1;
        }
        // At exactly 1:00 left, the hurry-up marker starts sliding left 10 pixels per call until it
        // passes -174, then it resets.
        if (minutes == 1 && tens == 0 && units == 0){
        	// The flag stays set while 1:00 shows, about ten calls, but the marker is reset only
        	// after it leaves the screen, so that does not restart its slide.
        	hurryUpActive = true;//标志出现
        }
        if (hurryUpActive) {
            // From 188, moving 10 pixels per call, the marker passes -174 after 37 calls. It then
            // restarts at 242, not 188, until resetLevel restores it.
            SpriteRenderer.enqueueImage(21, hurryUpX + map.offsetX, 144 + offsetY + map.offsetY, 36, (byte) 0, 300);
            hurryUpX -= 10;
        }
        if (timeUpActive) {
            // From 242, the time-up marker moves up 10 pixels per call and is hidden after 10
            // calls, at 142. Its position then resets to 288.
            SpriteRenderer.enqueueImage(22, 62 + map.offsetX, timeUpY + offsetY + map.offsetY, 36, (byte) 0, 300);
            timeUpY -= 10;
        }
        if (hurryUpX < -174) {
            hurryUpX = 242;
            hurryUpActive = false;
        }
        // The time-up marker's position shares the timeUpStartY start value, and it is hidden once
        // it moves below 144.
        if (timeUpY < 144) {
            timeUpY = 288;
            timeUpActive = false;
        }
    }

    /**
     * 从图片20中截取对应数字的区域绘制
     */
    public void drawBadge(int x, int y, int level) {
        // Each digit 0 to 9 has its own source rectangle in image 20, drawn at depth 510. Any
        // other value draws nothing.
        switch (level) {
            case 0:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 155, 2, 10, 16, 36, (byte) 0, 510);
                break;
            case 1:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 168, 3, 8, 14, 36, (byte) 0, 510);
                break;
            case 2:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 179, 2, 10, 15, 36, (byte) 0, 510);
                break;
            case 3:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 191, 3, 11, 14, 36, (byte) 0, 510);
                break;
            case 4:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 206, 3, 10, 14, 36, (byte) 0, 510);
                break;
            case 5:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 218, 3, 11, 14, 36, (byte) 0, 510);
                break;
            case 6:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 232, 3, 11, 14, 36, (byte) 0, 510);
                break;
            case 7:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 248, 2, 10, 15, 36, (byte) 0, 510);
                break;
            case 8:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 260, 3, 11, 14, 36, (byte) 0, 510);
                break;
            case 9:
                SpriteRenderer.enqueueSpriteBox(20, x + map.offsetX, y + map.offsetY, 273, 3, 12, 14, 36, (byte) 0, 510);
                break;
        }
    }

    public void drawDigit(int x, int y, int digit, int baseZ) {
        // digit must be a valid index into context.timerDigitCells, which loadAllResources fills.
        // The timer passes 0 to 9, and drawHud also uses index 10.
        SpriteRenderer.enqueueRawSprite(94, x + map.offsetX, y + map.offsetY, context.timerDigitCells[digit], 36, (byte) 0, baseZ);
    }
    /**
     * 加载特效、角色与怪物的动画资源
     */
    public void loadAllResources() {
        // Effect ids 0 to 31 each read three files, e<id>_c, e<id>_f and e<id>_m, into the
        // matching Assets slot. A missing file leaves null in that slot.
        Assets.frameIndices = new byte[32][][];
        Assets.frameOverlays = new byte[32][][];
        Assets.frameSequences = new byte[32][][][];
        for (int id = 0; id < 32; id++) {
            Assets.frameIndices[id] = readByteTable("/dat/e" + id + "_c.dat");
            Assets.frameOverlays[id] = readFrameTable("/dat/e" + id + "_f.dat");
            Assets.frameSequences[id] = readMotionTable("/dat/e" + id + "_m.dat");
        }
        player.playerCells = readByteTable("/dat/role_c.dat");
        player.playerFrames = readFrameTable("/dat/role_f.dat");
        context.scoreDigitCells = readByteTable("/dat/shuzi1_c.dat");
        context.timerDigitCells = readByteTable("/dat/shuzi2_c.dat");
        context.digitImages = readByteTable("/dat/shuzi3_c.dat");
        context.levelNumberDigitCells = readByteTable("/dat/shuzi4_c.dat");
        smallGoblinCells = readByteTable("/dat/xiaochouguai_c.dat");
        smallGoblinFrames = readFrameTable("/dat/xiaochouguai_f.dat");
        moleCells = readByteTable("/dat/moguguai_c.dat");
        moleFrames = readFrameTable("/dat/moguguai_f.dat");
        smokeCells = readByteTable("/dat/yanwu_c.dat");
        smokeFrames = readFrameTable("/dat/yanwu_f.dat");
        iceStickCells = readByteTable("/dat/bingganguai_c.dat");
        iceStickFrames = readFrameTable("/dat/bingganguai_f.dat");
        blueClothCells = readByteTable("/dat/lanyiguai_c.dat");
        blueClothFrames = readFrameTable("/dat/lanyiguai_f.dat");
        paintedGoblinCells = readByteTable("/dat/hesexiaochouguai_c.dat");
        paintedGoblinFrames = readFrameTable("/dat/hesexiaochouguai_f.dat");
        blueBirdCells = readByteTable("/dat/lansefeiniaoguai_c.dat");
        blueBirdFrames = readFrameTable("/dat/lansefeiniaoguai_f.dat");
        furCaterpillarCells = readByteTable("/dat/maomaochongguai_c.dat");
        furCaterpillarFrames = readFrameTable("/dat/maomaochongguai_f.dat");
        yellowCourtyardCells = readByteTable("/dat/huangseqianting_c.dat");
        yellowCourtyardFrames = readFrameTable("/dat/huangseqianting_f.dat");
        divingPoolCells = readByteTable("/dat/qianshuiyuan_c.dat");
        divingPoolFrames = readFrameTable("/dat/qianshuiyuan_f.dat");
        teleportEffectCells = readByteTable("/dat/chuansongxiaoguo_c.dat");
        teleportEffectFrames = readFrameTable("/dat/chuansongxiaoguo_f.dat");
        toadCells = readByteTable("/dat/zhangyu_c.dat");
        toadFrames = readFrameTable("/dat/zhangyu_f.dat");
        butterflyCells = readByteTable("/dat/hudie_c.dat");
        butterflyFrames = readFrameTable("/dat/hudie_f.dat");
        stoneCells = readByteTable("/dat/shitou_c.dat");
        stoneFrames = readFrameTable("/dat/shitou_f.dat");
        bombNetCells = readByteTable("/dat/zhadanwang_c.dat");
        bombNetFrames = readFrameTable("/dat/zhadanwang_f.dat");
        flyingCells = readByteTable("/dat/feiting_c.dat");
        flyingFrames = readFrameTable("/dat/feiting_f.dat");
        // Saved progress is loaded only after all tables, so it runs once, on the first stage
        // load.
        Progress.loadGameState();
    }

    /**
     * The format is big-endian, as read by DataInputStream: a short row count, then for each row a
     * signed byte column count followed by that many shorts. A missing resource returns null. A
     * read error prints the trace and returns the rows built so far.
     */
    int[][] readIntTable(String path) {
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
        	System.out.println(path+" 找不到！");
            return null;
        }
        DataInputStream dis = new DataInputStream(resourceAsStream);
        int[][] result = null;
        try {
            int rows = dis.readShort();
            result = new int[rows][];
            for (int i = 0; i < rows; i++) {
                int cols = dis.readByte();
                result[i] = new int[cols];
                for (int j = 0; j < cols; j++) {
                    result[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception ex) {
        	System.out.println("not find file:" + path);
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * the msg from .dat
     * deal with ..._c.dat 
     */
    byte[][] readByteTable(String path) {
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
        	System.out.println(path + " 找不到！");
            return null;
        }
        DataInputStream dis = new DataInputStream(resourceAsStream);
        byte[][] result = null;
        int rows = 0;
        int cols = 0;
        try {
            // The first byte only sets the width: 0 means 4 columns and any other value 8. A
            // header of 00 00 05 therefore gives 5 rows of 4 bytes.
            cols = dis.readByte() == 0 ? (1 << 2) : (1 << 3);
            rows = dis.readShort();
            result = new byte[rows][cols];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    result[i][j] = dis.readByte();
                }
            }
            dis.close();
        } catch (Exception ex) {
        	System.out.println("not find file:" + path);
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * dealling with ..._f.dat
     */
    byte[][] readFrameTable(String path) {
        // Returns null silently when the resource is missing, without printing anything.
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(resourceAsStream);
        byte[][] result = null;
        try {
            int rows = dis.readByte();
            result = new byte[rows][];
            for (int i = 0; i < rows; i++) {
                // A row's length byte n gives (n - 4) * 5 + 4 bytes, so n = 6 reads 4 + 2 * 5 = 14
                // bytes and n = 4 reads 4.
                int cols = (dis.readByte() - 4) * 5 + 4;
                result[i] = new byte[cols];
                for (int j = 0; j < cols; j++) {
                    result[i][j] = dis.readByte();
                }
            }
            dis.close();
        } catch (Exception ex) {
        	System.out.println("read frameData error!");
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * dealling with ..._m.dat
     * 
     */
    byte[][][] readMotionTable(String path) {
        // Each entry starts with a slot index byte and a row count byte. The rows, seven bytes
        // each, are stored at the slot the entry names, not in read order.
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(resourceAsStream);
        byte[][][] result = null;
        int rows = 0;
        int cols = 0;
        int num = 0;
        try {
        	rows = dis.readByte();
            result = new byte[1][][];
            for (int i = 0; i < rows; i++) {
            	num = dis.readByte();
            	cols = dis.readByte();
                result[num] = new byte[cols][(1 << 3) - 1];
                for (int j = 0; j < cols; j++) {
                    for (int c = 0; c < 7; c++) {
                        result[num][j][c] = dis.readByte();                    	
                    }
                }
            }
            dis.close();
        } catch (Exception ex) {
        	System.out.println("read motionData error!");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The bounds are inclusive: (2, 5) takes the value modulo 4, plus 2, giving 2 to 5. Reversed
     * bounds are swapped.
     */
    public static int randomRange(int min, int max) {
        //生成从min到max的随机数
        if (min == max) 
        	return min;
        // The swap relies on left-to-right evaluation. With min 7 and max 3, min + max = 10 is
        // computed first, then max becomes 7, so min = 10 - 7 = 3.
        if (min > max) //最小和最大反了
            min = min + max - (max = min);
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }
}
