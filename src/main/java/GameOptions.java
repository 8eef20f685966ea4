/*
 * Player control for one level. onPress and onRelease turn touches into a held direction, a
 * one-tile tap and a bomb request, and advance, called once per frame, consumes them. Each advance
 * runs the exit, dying or hit state, plants or sets off a bomb, retires used-up grenade and
 * timed-bomb modes, walks tile by tile and checks stage hazards. canEnter and plantBomb both read
 * the armed bombs in world.sparks, and much of the power-up state is in GameScreen statics.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 玩家角色。posX/posY 是脚下格子的左下角（posY 为底边，同 Monster）。
 * 触屏方向键一格一格地走，埋雷键放炸弹；受伤、死亡和过关传送都在 advance 里处理。
 */
public class GameOptions extends Actor {

    static boolean cheatsEnabled;
    static boolean cheatsActive; // 骑乘超强神兽（开局提示里选“是”）

    GameScreen world;
    byte[][] playerCells = new byte[0][];
    byte[][] playerFrames = new byte[0][];

    // 按键高亮：drawControls 把第 k 个高亮画在 buttonPos[k]（上、下、左、右），
    // 依次是 upHeld、rightHeld、downHeld、leftHeld
    boolean upHeld, downHeld, leftHeld, rightHeld, actionHeld;
    boolean hittable;   // 现在可以受伤
    boolean resetFlag;  // resetLevel 要求回到关卡开头
    int extraLives;     // 生命值
    int sparkIndex;     // world.sparks 的环形下标（31 号怪也用）
    int walkSpeed = 8;  // 移动速度：8，道具 3 时 18
    int timer;          // 当前状态已持续的帧数
    int action;         // 2 = 本关结束，不再接受输入
    int unlockLevel;    // 1 = 骑乘神兽：无视地图，极速

    int heldDir = -1;   // 按住的方向 0 上 1 右 2 下 3 左
    int tapDir = -1;    // 轻点一下也走一格
    boolean bombPressed;
    int stepLeft;       // 这一格还要走的像素
    byte lastState;

    static final int[] DX = { 0, 1, 0, -1 };
    static final int[] DY = { -1, 0, 1, 0 };
    static final int[] PAD_DIRS = { 0, 2, 3, 1 }; // buttonPos 的顺序：上、下、左、右
    static final int START_X = 0;
    static final int START_Y = 72;
    static final int TOP_SPEED = 18;
    static final int BLINK_TICKS = 20;
    static final int DIE_TICKS = 15;
    // role_f 的帧：0-2 向下，3-5 向上，6-8 向右（向左镜像），9-11 倒下
    static final byte[][] WALK_FRAMES = { { 3, 4, 3, 5 }, { 6, 7, 6, 8 }, { 0, 1, 0, 2 }, { 6, 7, 6, 8 } };
    static final int DIE_FRAME = 9;

    public GameOptions(GameScreen world) {
        this.world = world;
        width = 24;
        height = 24;
    }

    /**
     * drawControls 排队时加上 Camera 偏移，绘制时又减去同一偏移，所以屏幕上的按钮就在
     * buttonPos / (bombButtonX, bombButtonY)（左下角锚点），触点直接和它们比较。
     */
    public void onPress(int x, int y) {
        if (action == 2) {
            return;
        }
        int[][] pos = world.buttonPos;
        int[][] box = world.arrowHighlightRects;
        for (int i = 0; i < pos.length; i++) {
            if (GameCanvas.pointInRect(pos[i][0], pos[i][1], box[i][2], box[i][3], x, y)) {
                // 几块高亮互相重叠，按离方向键中心的方向决定
                int dx = x - (pos[2][0] + box[2][2]);
                // Offsets are measured from the pad centre: horizontally the right edge of the
                // left arrow's box, vertically the bottom of the up arrow. A touch 30 px right and
                // 10 px below gives dir 1, and a tie goes to up or down.
                int dy = y - pos[0][1];
                int dir = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 1) : (dy < 0 ? 0 : 2);
                // Lights exactly one flag, in the up, right, down, left order drawControls reads.
                // For dir 2 (down), k is 1, so rightHeld is set and the second highlight appears
                // on buttonPos[1], the down arrow.
                for (int k = 0; k < PAD_DIRS.length; k++) {
                    if (PAD_DIRS[k] == dir) {
                        upHeld = k == 0;
                        rightHeld = k == 1;
                        downHeld = k == 2;
                        leftHeld = k == 3;
                    }
                }
                heldDir = dir;
                // tapDir survives onRelease, so a press released before the next advance still
                // walks one tile.
                tapDir = dir;
                return;
            }
        }
        Image bomb = SpriteRenderer.getImage(54);
        if (GameCanvas.pointInRect(world.bombButtonX, world.bombButtonY, bomb.getWidth(), bomb.getHeight(), x, y)) {
            actionHeld = true;
            bombPressed = true;
        }
    }

    /**
     * Leaves tapDir and bombPressed set so a quick tap still acts on the next advance; clearInput
     * drops those too.
     */
    public void onRelease(int x, int y) {
        upHeld = downHeld = leftHeld = rightHeld = actionHeld = false;
        heldDir = -1;
    }

    void clearInput() {
        onRelease(0, 0);
        tapDir = -1;
        bombPressed = false;
    }

    /** 关卡开始：回到 (0,72)，状态和计时清零，生命值加满 */
    public void setLevel(int stage) {
        posX = START_X;
        posY = START_Y;
        state = lastState = 0;
        stateDir = 2;
        mirrored = false;
        frameTick = 0;
        timer = 0;
        stepLeft = 0;
        sparkIndex = 0;
        action = 0;
        hittable = true;
        resetFlag = false;
        extraLives = GameScreen.maxPower;
        // applyUnlocks 在这之前运行，只在选择骑乘时把 unlockLevel 置 1
        if (!cheatsActive) {
            unlockLevel = 0;
        }
        clearInput();
    }

    /** 从游戏内购买界面回到游戏：松开所有按键，买到的道具马上生效 */
    public void saveState() {
        clearInput();
        // 骑乘时不再套用，以免把吃到的威力降回 2
        if (unlockLevel == 0) {
            world.applyUnlocks();
        }
    }

    public void advance() {
        if (resetFlag) {
            setLevel(world.stage);
        }
        // timer restarts at each state change and is incremented before the switch, so a state's
        // first frame sees timer 1, which the hit case uses to take one point only once.
        if (state != lastState) {
            lastState = state;
            timer = 0;
        }
        timer++;
        switch (state) {
            case GameScreen.exitState: // 到达出口：drawFrame 播放传送，播完结算
                hittable = false;
                if (frameStep >= world.frameSequence.length - 1) {
                    world.onLevelWon();
                }
                return;
            case GameScreen.dyingState: // 生命值用完或时间到
                hittable = false;
                action = 2;
                // DIE_TICKS is 15, so at ten frames a second the fall lasts about 1.5 s before
                // onLevelWon settles the level.
                if (timer > DIE_TICKS) {
                    world.onLevelWon();
                }
                return;
            case GameScreen.hitState: // 受伤：扣一点（最后一点由打中的一方扣），闪烁后恢复
                // When modeFlag is 1, hurt never takes the last point, so extraLives stays at 1
                // and hits cannot kill.
                if (timer == 1 && extraLives > 1) {
                    extraLives--;
                }
                // After 20 blinking frames the player returns to idle and can be hurt again; the
                // break lets walking go on during the blink.
                if (timer > BLINK_TICKS) {
                    state = lastState = 0;
                    hittable = true;
                }
                break;
        }
        if (GameScreen.wallPassOn && ++GameScreen.wallPassTimer >= GameScreen.wallPassDuration) {
            GameScreen.wallPassOn = false;
        }
        if (bombPressed) {
            bombPressed = false;
            plantBomb();
        }
        // 道具用完后收回
        if (world.grenadeInFlight && !armed(Spark.kindGrenade)) {
            world.grenadeInFlight = false;
        }
        // Each mode ends only when its stock is empty and nothing of its kind is still out, so the
        // last timed bomb can still be set off by the bomb button.
        if (world.grenadesOn && GameScreen.grenadesLeft <= 0 && !world.grenadeInFlight) {
            world.grenadesOn = false;
        }
        if (GameScreen.timedBombsOn && GameScreen.timedBombsLeft <= 0 && !armed(Spark.kindTimed)) {
            GameScreen.timedBombsOn = false;
        }
        boolean moved = walk();
        // The hit state is kept so the blink runs out; lastState is set too, so this change does
        // not reset timer next frame.
        if (state != GameScreen.hitState) {
            state = lastState = moved ? GameScreen.walkState : GameScreen.idleState;
        }
        frameTick = moved ? frameTick + 1 : 0;
        checkHazards();
    }

    /** 按住的方向一格一格地走，速度有剩余时接着走下一格 */
    boolean walk() {
        // Spends the frame's pixels across tiles. With 24-pixel tiles, speed 18 and 10 px left on
        // this tile, it finishes the tile, starts the next and moves 8 into it, leaving 16.
        int speed = unlockLevel != 0 ? TOP_SPEED : walkSpeed;
        boolean moved = false;
        while (speed > 0) {
            // A new step starts only when the last tile is finished, so the player always stops on
            // the grid; leftover speed is dropped when no step can start.
            if (stepLeft == 0 && !startStep()) {
                break;
            }
            int d = Math.min(speed, stepLeft);
            posX += DX[stateDir] * d;
            posY += DY[stateDir] * d;
            stepLeft -= d;
            speed -= d;
            moved = true;
        }
        return moved;
    }

    boolean startStep() {
        int dir = heldDir != -1 ? heldDir : tapDir;
        tapDir = -1;
        if (dir == -1 || action == 2) {
            return false;
        }
        stateDir = (byte) dir;
        mirrored = dir == 3;
        int tile = Camera.tileWidth;
        if (!canEnter(posX + DX[dir] * tile, posY + DY[dir] * tile)) {
            return false;
        }
        stepLeft = tile;
        return true;
    }

    /** 能否走进左下角为 (x, y) 的格子：和 Monster 同样的地图、物体、高台判断，加上已埋的炸弹 */
    boolean canEnter(int x, int y) {
        Camera map = world.map;
        int tile = Camera.tileWidth;
        // Probes the target tile's centre: posY is the bottom edge, so the centre is half a tile
        // up.
        int cx = x + tile / 2;
        int cy = y - tile / 2;
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); i++) {
            Spark spark = (Spark) sparks.elementAt(i);
            // Armed bombs block the tile even in wall pass or riding. Only the target tile is
            // tested, so the player can walk off a bomb just planted underfoot.
            if (spark.armedState != -1 && spark.overlapsTile(spark.posX, spark.posY, cx, cy)) {
                return false;
            }
        }
        if (unlockLevel != 0 || GameScreen.wallPassOn) {
            // 穿墙或骑乘：只限在场地内（上面两行在 HUD 下，最下一行是边框）
            return x >= 0 && x <= (Camera.mapSize[0] - 1) * tile && y >= START_Y
                    && y <= (Camera.mapSize[1] - 1) * tile;
        }
        return map.isWalkable(cx, cy) && map.objectAt(cx, cy) == -1
                && map.canPush(posX + 1, posY - 1, cx, cy, Camera.MODE_MOVE);
    }

    /** 在脚下的格子埋雷；定时炸弹已埋下时这一按改为引爆 */
    void plantBomb() {
        int tile = Camera.tileWidth;
        // Snaps to the nearest tile: with 24-pixel tiles, posX 37 gives (37 + 12) / 24 * 24 = 48.
        int cellX = (posX + tile / 2) / tile * tile;
        int cellY = (posY + tile / 2) / tile * tile;
        Vector sparks = world.sparks;
        if (GameScreen.timedBombsOn && armed(Spark.kindTimed)) {
            GameScreen.timedBombTriggered = true; // Spark 见到 timedBombTriggered 就引爆一颗定时炸弹
            return;
        }
        int count = 0;
        int free = -1;
        // Walks the ring from sparkIndex, counting armed sparks and giving up if one already sits
        // on this cell. It takes the first idle spark whose stepsLeft is outside 0..blastSteps.
        for (int i = 0; i < sparks.size(); i++) {
            int k = (sparkIndex + i) % sparks.size();
            Spark spark = (Spark) sparks.elementAt(k);
            if (spark.armedState != -1) {
                count++;
                if (spark.posX == cellX && spark.posY == cellY) {
                    return;
                }
            } else if (free == -1 && (spark.stepsLeft < 0 || spark.stepsLeft > world.blastSteps)) {
                free = k; // 不打断还在爆炸的
            }
        }
        // speedLevel caps the bombs out at once: at 2, a third press does nothing until one goes
        // off.
        if (count >= GameScreen.speedLevel || free == -1) {
            return;
        }
        Spark spark = (Spark) sparks.elementAt(free);
        int kind = Spark.kindNormal;
        // A grenade needs the mode on, stock left, none in flight and a free cell; otherwise a
        // remaining timed bomb is used, else a normal one.
        if (world.grenadesOn && GameScreen.grenadesLeft > 0 && !world.grenadeInFlight && spark.isFreeCell(cellX, cellY)) {
            kind = Spark.kindGrenade; // 手雷：Spark 把它朝 stateDir 扔出去
            world.grenadeInFlight = true;
        } else if (GameScreen.timedBombsOn && GameScreen.timedBombsLeft > 0) {
            kind = Spark.kindTimed; // 定时炸弹：不会自己爆
            GameScreen.timedBombsLeft--;
        }
        spark.reset(cellX, cellY, 0, kind, true);
        sparkIndex = (free + 1) % sparks.size();
    }

    boolean armed(int kind) {
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); i++) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.armedState != -1 && spark.bombKind == kind) {
                return true;
            }
        }
        return false;
    }

    /** 17 关的陷阱和 44 关的火球，像怪物那样打中玩家 */
    void checkHazards() {
        if (world.stage == GameScreen.stageTrapsId) {
            // The loop stops once hittable goes false, so a frame lands at most one hit.
            for (int i = 0; i < world.traps.size() && hittable; i++) {
                Trap trap = (Trap) world.traps.elementAt(i);
                if (trap.hitsPlayer(trap.posX, trap.posY, posX, posY)) {
                    hurt();
                }
            }
        }
        if (world.stage == GameScreen.stageBulletsId) {
            for (int i = 0; i < world.coins.size() && hittable; i++) {
                Coin coin = (Coin) world.coins.elementAt(i);
                if (coin.alive && coin.isInFireRange(posX, posY)) {
                    hurt();
                }
            }
        }
    }

    void hurt() {
        state = GameScreen.hitState;
        // On the last point the hit becomes death at once unless modeFlag is 1; any other hit
        // leaves the deduction to advance.
        if (extraLives == 1 && GameCanvas.modeFlag != 1) {
            state = GameScreen.dyingState;
            extraLives--;
        }
        frameTick = 0;
        hittable = false;
    }

    public void draw() {
        drawX = posX;
        drawY = posY + GameScreen.offsetY;
        if (state == GameScreen.hitState && timer % 2 == 1) {
            return; // 受伤闪烁
        }
        int frame;
        if (state == GameScreen.dyingState) {
            // Dying frames run 9 to 11: timer 1 to 4 gives 9, 5 to 9 gives 10, and from 10 on it
            // stays at 11.
            frame = DIE_FRAME + Math.min(timer * 3 / DIE_TICKS, 2);
        } else {
            frameTable = WALK_FRAMES[stateDir];
            frame = frameTable[frameTick % frameTable.length];
        }
        if (playerFrames == null || frame >= playerFrames.length) {
            return;
        }
        SpriteRenderer.queueFrame(8, playerFrames, playerCells, drawX, drawY, frame, mirrored, (byte) 36, posY + 2);
    }
}
