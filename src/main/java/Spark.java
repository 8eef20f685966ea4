/*
 * Runs one bomb through its life. While armed it burns a fuse, is drawn every tick, and can be
 * kicked or sent on an airborne hop. Then it detonates, and an explosion phase follows while
 * stepsLeft counts down from game.blastSteps to 0. Each tick, update first does the explosion work
 * when stepsLeft is in range: hitPlayer for the player, hitEnemies for enemies, hitMapObjects and
 * its four helpers for map objects, and drawFlames for the flames. After that it advances the
 * fuse while armedState is not -1. Every blast test uses the same cross: arms are 1 tile long by
 * default and grow to 2, 3, 4 or 5 tiles under GameScreen.dropUnlocked, shieldUnlocked,
 * bootsUnlocked or keyUnlocked. The drawing methods share frameTable, drawX, drawY, frameRow and
 * facingRight as scratch, so each call overwrites what the previous one left.
 */
import java.util.Vector;

public class Spark {

    //引用
    GameScreen game;
    /**
     * Assigned from game.map at the start of hitEnemies; hitTargetInSquare only reaches Camera's
     * static tile sizes through it.
     */
    Camera map;
    //基本属性
    int posX = 0;
    int posY = 0;
    /**
     * -1 means not armed. The fuse branch of update runs only while this is not -1, detonation
     * sets it back to -1, and updateNeighbours only sets off bombs whose value is not -1.
     */
    int armedState = -1;
    /**
     * Compared with the state constants below. It decides whether the fuse can time out and which
     * sprite draw queues.
     */
    int bombKind = -1;
    /**
     * Codes for bombKind. When the fuse runs out, normal, walk and grenade bombs detonate. A timed
     * bomb keeps going until timedBombTriggered is set in timed-bomb mode or chainTriggered is set.
     */
    static byte kindNormal = 0;
    static byte stateWalk = 1;
    static byte kindTimed = 2;
    static byte kindGrenade = 3;
    //移动判断
    boolean jumping = false; //是否跳跃
    /**
     * True while followTarget is moving a kicked bomb. It holds the fuse counter still and pins
     * the last draw argument at 320.
     */
    boolean beingKicked = false; //是否正在移动
    //绘制相关
    int cellWidth = 24; //宽度
    /**
     * The neighbour probes in hitMapObjects and its four helpers step by this 24-pixel cell size,
     * not by Camera's tile size; drawArmEnd also uses cellHeight to raise down end pieces.
     */
    int cellHeight = 24; //高度
    boolean solid;
    /**
     * Row index into bombFrames and bombOffsets, or into explosionFrames and explosionOffsets,
     * taken from whichever animation table was read last.
     */
    byte frameRow;
    /* 物体类型 */
    public static final byte TYPE_NONE = 0;
    /**
     * Object type codes. isCellValid accepts the same numbers in Camera.objects column 0, except
     * TYPE_NONE, TYPE_CRATE and TYPE_DOOR, and it also accepts 4.
     */
    public static final byte TYPE_WALL = 1;
    public static final byte TYPE_CRATE = 2;
    public static final byte TYPE_DOOR = 3;
    public static final byte TYPE_SPAWN = 1;
    public static final byte TYPE_BOMB = 5;
    public static final byte TYPE_FLAG = 6;
    public static final byte TYPE_KEY = 7;
    public static final byte TYPE_SHIELD = 8;
    public static final byte TYPE_SPEED = 9;
    public static final byte TYPE_POWER = 10;
    public static final byte TYPE_EXTRA_BOMB = 11;
    public static final byte TYPE_PUSH = 12;
    public static final byte TYPE_LADDER = 13;
    public static final byte TYPE_ROPE = 14;
    public static final byte TYPE_SPIKE = 15;
    public static final byte TYPE_ICE = 16;
    public static final byte TYPE_WATER = 17;
    public static final byte TYPE_FIRE = 18;
    public static final byte TYPE_MUD = 19;
    public static final byte TYPE_GLASS = 21;
    public static final byte TYPE_PORTAL = 22;
    public static final byte TYPE_TRAP = 23;
    public static final byte TYPE_GEAR = 26;
    public static final byte TYPE_COIN = 27;
    public static final byte TYPE_GEM = 28;
    /**
     * Scratch result of the last offset calculation. draw, drawBlastCenter, drawArmSegment and
     * drawArmEnd each overwrite it before queuing a sprite.
     */
    public int drawX;
    public int drawY;
    public static final byte DIR_UP = 3;
    public static final byte DIR_DOWN = 4;
    public static final byte DIR_LEFT = 1;
    /**
     * Chooses column 1 instead of column 0 of explosionOffsets and bombOffsets for the x offset.
     * drawArmEnd sets it true for right end pieces and false for the others, and the value carries
     * over to later calls.
     */
    public boolean facingRight;
    /**
     * Shared scratch table. Every animation method replaces it before indexing, so its contents
     * mean nothing between calls.
     */
    public byte[] frameTable;
    /**
     * Position in draw's four-entry pulse table; it wraps back to 0 after index 3.
     */
    public int frameIndex;
    public static final byte TYPE_ARROW = 9;
    public static final byte TYPE_STAR = 1;
    public static final byte TYPE_HEART = 2;
    public static final byte SPEED_SLOW = 4;
    public static final byte SPEED_FAST = 6;
    public static final byte LIMIT_TICKS = 32;
    /**
     * Static, so every Spark shares it. It is the round-robin slot in game.effects that
     * spawnRandomEffect starts next.
     */
    public static int spawnCursor = 0;
    //生存状态
    public boolean alive = true;
    /**
     * followTarget reads the player's direction and computes a target only while this is true;
     * both move helpers clear it as soon as they take a step.
     */
    boolean firstStep = true; //第一次行动
    /**
     * Frame code that drawArmSegment last read for an arm segment. -1 means the segment is still in
     * its hidden lead-in.
     */
    int segmentFrame = 0; //过程推进
    int waitTicks = 0;
    int bombCount = 0;
    /**
     * Position in drawBlastCenter's eleven-entry table for the explosion centre.
     */
    int cycleFrame;
    /**
     * Per-segment flame counters advanced by drawArmSegment, one per arm and depth 1 to 5.
     */
    int upSegmentTimer1;
    int downSegmentTimer1;
    int leftSegmentTimer1;
    int rightSegmentTimer1;
    int upSegmentTimer2;
    int downSegmentTimer2;
    int leftSegmentTimer2;
    int rightSegmentTimer2;
    int upSegmentTimer3;
    int downSegmentTimer3;
    int leftSegmentTimer3;
    int rightSegmentTimer3;
    int upSegmentTimer4;
    int downSegmentTimer4;
    int leftSegmentTimer4;
    int rightSegmentTimer4;
    int upSegmentTimer5;
    int downSegmentTimer5;
    int leftSegmentTimer5;
    int rightSegmentTimer5;
    /**
     * Frame code that drawArmEnd last read for an arm end piece; -1 means it is hidden.
     */
    int endPieceFrame;
    /**
     * End-piece counters of the four arms.
     */
    int upEndTimer;
    int downEndTimer;
    int leftEndTimer;
    int rightEndTimer;
    /**
     * Explosion countdown. reset sets it to 10, and the explosion branch of update runs while it
     * is between 0 and game.blastSteps. isCellValid pairs it with each object's column-6 counter.
     */
    int stepsLeft = 10; //剩余步数
    int pauseTicks = 0;
    /**
     * Fuse ticks compared with GameScreen.fuseLength. updateNeighbours sets it to fuseLength + 1 to
     * force a timeout.
     */
    int fuseTicks; // 移动计数，判断是否超时
    /**
     * While true, a kind-4 enemy inside the blast stops hitEnemies early.
     */
    boolean paused = false; //暂停状态
    /**
     * The enemy currently being handled in hitEnemies' loop. hitTargetInSquare acts on it, so it
     * must be set before that call.
     */
    Monster target;
    int drawOffset = 0;
    Monster other;
    /**
     * Set by updateNeighbours when another bomb's blast reaches this one. It forces detonation on
     * the next fuse check, and because only reset clears it, hitMapObjects is skipped for this
     * bomb's whole explosion.
     */
    boolean chainTriggered = false; //是否击中
    /**
     * Source slices for the armed bomb, indexed by frameRow 0 to 2 from draw's pulse table.
     */
    int[][] bombFrames = {{0, 25, 24, 20},
            {0, 0, 30, 25},
            {0, 45, 15, 12}}; // 炸弹精灵切片
    /**
     * Offsets for the bombFrames rows. Column 0 or 1 is subtracted from x according to facingRight,
     * and column 2 is subtracted from y.
     */
    int[][] bombOffsets = {{-2, 26, 3, -23},
            {0, 30, 0, -25},
            {-6, 21, 7, -19}};
    /**
     * Number of 12-pixel steps in a horizontal kick. stepAlong splits this count into a rising
     * half and a falling half.
     */
    int moveSteps = 0; //寻路步数
    /**
     * Pixels per tick for stepXToward and the divisor for moveSteps. stepYToward and
     * stepAlong use a literal 12 instead.
     */
    int stepSize = 12;
    /**
     * The player's direction captured when a kick starts, read as 0 up, 1 right, 2 down, 3 left,
     * matching findFreeCell.
     */
    int kickDirection = -1; //上一次选择
    /**
     * Kick destination corner; {-1, -1} means there is none.
     */
    int[] pathTarget = {-1, -1}; //目标路径
    /**
     * One-based step index for stepAlong's arc. reset puts it back to 1.
     */
    int pathCounter = 1; //路径选择
    /**
     * Pixels moved per tick during a hop. It is positive while rising and is negated for the fall,
     * then flipped back on landing.
     */
    int jumpSpeed = 30; //跳跃相关
    /**
     * True only during the falling half of a hop, after the bomb has moved to its random landing
     * column.
     */
    boolean descending = false;
    /**
     * (0, 0) in jumpStartX and jumpStartY means the take-off point has not been recorded yet.
     */
    int jumpStartX = 0;
    int jumpStartY = 0;
    /**
     * Landing corner chosen by randomSpawnPoint when the hop reaches its peak.
     */
    int[] jumpTarget = {0, 0};
    /**
     * Source slices for the explosion sprites. Rows are frame codes 0 to 19 read from the tables
     * in drawBlastCenter, drawArmSegment and drawArmEnd.
     */
    int[][] explosionFrames = {{99, 24, 18, 18},
            {72, 0, 24, 24},
            {96, 0, 24, 24},
            {24, 24, 24, 24},
            {48, 0, 24, 24},
            {48, 48, 24, 24},
            {48, 24, 24, 24},
            {72, 24, 24, 24},
            {96, 48, 24, 24},
            {72, 48, 24, 24},
            {24, 3, 24, 18},
            {22, 60, 24, 12},
            {0, 5, 18, 24},
            {0, 36, 12, 24},
            {13, 29, 10, 24},
            {19, 3, 5, 18},
            {17, 61, 5, 10},
            {23, 49, 24, 10},
            {0, 0, 18, 5},
            {1, 31, 10, 5}}; // 爆炸精灵切片 x y 宽 高
    /**
     * Draw offsets matching explosionFrames row for row. Column 0 or 1 is subtracted from x by
     * facing, and column 3 is added to y.
     */
    int[][] explosionOffsets = {{-3, -3, -3, -3},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, -3, -3},
            {0, 0, -6, -6},
            {-3, -3, 0, 0},
            {-6, -6, 0, 0},
            {-14, 0, 0, 0},
            {-19, 0, -3, -3},
            {-19, 0, -7, -7},
            {0, 0, -14, 0},
            {-3, -3, -19, 0},
            {-7, -7, -19, 0}};// 绘制偏移
    byte deepCount = 0;
    byte crossTotal = 0;
    byte messageMode = 0;

    /**
     * Leaves game null. update and almost every helper dereference game, so an instance made this
     * way needs game assigned before use.
     */
    public Spark() {
    }

    /**
     * Sets only the position; game stays null, as with the no-argument constructor.
     */
    public Spark(int posX, int posY) {
        this.posX = posX;  // x 轴
        this.posY = posY;  // y 轴
    }

    /**
     * The only constructor that sets game. The other fields keep their declared defaults,
     * including armedState -1, so the bomb starts unarmed until reset is called.
     */
    public Spark(GameScreen game) {
        this.game = game;
    }

    // 重置状态
    public void reset(int posX, int posY, int armedState, int bombKind, boolean solid) {
        // Re-arms a pooled bomb: pass an armedState other than -1 to start its fuse. stepsLeft goes
        // back to 10 and fuseTicks to 0, and every flame counter returns to 0 so each arm starts
        // from its hidden lead-in. pathTarget, kickDirection, jumpSpeed, descending, the jump
        // start, frameIndex and paused keep whatever values they had before.
        this.posX = posX;
        this.posY = posY;
        this.armedState = armedState;
        this.bombKind = bombKind;
        this.solid = solid;
        this.stepsLeft = 10;
        this.fuseTicks = 0;
        //状态
        this.alive = true;
        this.jumping = false;
        this.beingKicked = false;
        this.firstStep = true;
        this.moveSteps = 0;
        this.pathCounter = 1;
        this.chainTriggered = false;
        //通用
        this.facingRight = false;
        this.segmentFrame = 0;
        this.waitTicks = 0;
        this.bombCount = 0;
        this.cycleFrame = 0;
        this.upSegmentTimer1 = 0;
        this.downSegmentTimer1 = 0;
        this.leftSegmentTimer1 = 0;
        this.rightSegmentTimer1 = 0;
        this.upSegmentTimer2 = 0;
        this.downSegmentTimer2 = 0;
        this.leftSegmentTimer2 = 0;
        this.rightSegmentTimer2 = 0;
        this.upSegmentTimer3 = 0;
        this.downSegmentTimer3 = 0;
        this.leftSegmentTimer3 = 0;
        this.rightSegmentTimer3 = 0;
        this.upSegmentTimer4 = 0;
        this.downSegmentTimer4 = 0;
        this.leftSegmentTimer4 = 0;
        this.rightSegmentTimer4 = 0;
        this.upSegmentTimer5 = 0;
        this.downSegmentTimer5 = 0;
        this.leftSegmentTimer5 = 0;
        this.rightSegmentTimer5 = 0;
        this.endPieceFrame = 0;
        this.upEndTimer = 0;
        this.downEndTimer = 0;
        this.leftEndTimer = 0;
        this.rightEndTimer = 0;
    }

    /**
     * The same tile test as overlapsRect but with strict inequalities, so points on any edge never
     * match, and a tile whose corner is (0, 0) always returns false.
     */
    public boolean overlapsTile(int tileX, int tileY, int targetX, int targetY) {
        if (tileX == 0 && tileY == 0) {
            return false;
        }
        if (targetX > tileX && targetX < tileX + Camera.tileWidth && targetY < tileY && targetY > tileY - Camera.tileHeight) {
            return true;
        }
        return false;
    }

    /**
     * The per-tick driver for one bomb. The explosion branch runs before the fuse branch, so on
     * the tick of detonation stepsLeft is decremented only once, by the fuse branch, and the
     * explosion work starts on a later tick.
     */
    public void update() {
        // Example with blastSteps 9: detonation takes stepsLeft from 10 to 9, and this branch then
        // runs ten times, for stepsLeft 9 down to 0. The decrement that leaves -1 ends it for
        // good.
        if (this.stepsLeft <= this.game.blastSteps && this.stepsLeft >= 0) {
            // On the last explosion tick only, and only on stages 8, 17, 26, 34, 35 and 44,
            // spawnRandomEffect may start a random effect at the bomb's own corner. The nesting
            // below is one chain of stage comparisons.
            if (this.stepsLeft == 0) {
                if (this.game.stage != GameScreen.stageMirrorId) {
                    if (this.game.stage != GameScreen.stageTrapsId) {
                        if (this.game.stage != GameScreen.stageShotsId) {
                            if (this.game.stage != GameScreen.stageTunnelId) {
                                if (this.game.stage != GameScreen.stageCavernId) {
                                    if (this.game.stage == GameScreen.stageBulletsId) {
                                        spawnRandomEffect(this.posX, this.posY);
                                    }
                                } else {
                                    spawnRandomEffect(this.posX, this.posY);
                                }
                            } else {
                                spawnRandomEffect(this.posX, this.posY);
                            }
                        } else {
                            spawnRandomEffect(this.posX, this.posY);
                        }
                    } else {
                        spawnRandomEffect(this.posX, this.posY);
                    }
                } else {
                    spawnRandomEffect(this.posX, this.posY);
                }
            }
            // None of these four passes moves the bomb, so the player, enemies, map objects and
            // flames are all tested against the same cross this tick.
            hitPlayer();
            hitEnemies();
            // hitMapObjects is what advances each hit object's column-6 counter in step with
            // stepsLeft, so a bomb set off by a chain reaction leaves map objects alone for its
            // whole explosion.
            if (!this.chainTriggered) {
                hitMapObjects();
            }
            drawFlames();
            this.stepsLeft--;
        }
        if (this.armedState != -1) {
            // The fuse counter does not advance while the bomb is airborne or being kicked, so a
            // timeout cannot happen mid-move; only chainTriggered or a triggered timed bomb can end
            // it then.
            if (!this.jumping && !this.beingKicked) {
                this.fuseTicks++;
            }
            int i = this.fuseTicks;
            // 未超时且未被引爆时继续绘制炸弹
            if (i <= GameScreen.fuseLength || this.bombKind != kindNormal) {
                if (i <= GameScreen.fuseLength || this.bombKind != kindGrenade) {
                    boolean triggeredTimedBomb = GameScreen.timedBombsOn && GameScreen.timedBombTriggered && this.bombKind == kindTimed;
                    // Together these conditions mean the following. Before fuseLength every bomb
                    // keeps drawing, unless chainTriggered is set or it is a timed bomb while
                    // GameScreen.timedBombsOn and timedBombTriggered are both true. After
                    // fuseLength, normal, walk and grenade bombs fall through to detonation, while
                    // any other bombKind keeps drawing until one of those two cases occurs.
                    // Example: with fuseLength 60, a walk bomb detonates on the tick fuseTicks
                    // reaches 61.
                    if (!triggeredTimedBomb && (i <= GameScreen.fuseLength || this.bombKind != stateWalk) && !this.chainTriggered) {
                        draw();
                        return;
                    }
                }
            }
            // Any detonation while timed-bomb mode is on clears the shared timedBombTriggered flag,
            // so timed bombs updated later see triggeredTimedBomb as false.
            if (GameScreen.timedBombsOn) {
                if (GameScreen.timedBombTriggered) {
                    GameScreen.timedBombTriggered = false;
                }
            }
            this.solid = false;
            // hideEffectsInBlast and updateNeighbours both test against this bomb's cross at its
            // current position.
            hideEffectsInBlast();
            // armedState has to be -1 before updateNeighbours runs: that loop skips bombs whose
            // armedState is -1, so this bomb does not trigger itself.
            this.armedState = -1;
            this.firstStep = true;
            updateNeighbours();
            // First step down from the reset value of 10. When blastSteps is at least 9, the
            // explosion branch starts on the next tick.
            this.stepsLeft--;
            // The effect sound plays only when slot 1 of GameCanvas.toggleStates is 0.
            if (GameCanvas.toggleStates[1] == 0) {
                AudioManager.playEffect();
            }
        }
    }

    /**
     * Hides every effect in game.effects whose base point lies in the blast cross, by setting its
     * typeIndex to -1. Effects already at -1 are skipped. An exception stops the sweep partway; it
     * is caught and logged, so it never reaches update.
     */
    public void hideEffectsInBlast() {
        Vector effects = this.game.effects;
        try {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect) effects.elementAt(i);
                if (isInBlast(effect.baseX, effect.baseY) && effect.typeIndex != -1) {
                    effect.typeIndex = -1;
                }
            }
        } catch (Exception e) {
            System.out.println("bounTool 数组越界");
        }
    }

    /**
     * Starts a pooled Effect, not a bomb. A roll from GameScreen.randomRange(0, 10) must be a
     * multiple of 5; then a second roll from randomRange(0, 13) picks the kind. Example: rolls of
     * 5 and then 12 start kind 1 at (baseX, baseY). If game.effects is empty, elementAt throws,
     * and the catch below only logs it.
     */
    public void spawnRandomEffect(int baseX, int baseY) {
        int roll = GameScreen.randomRange(0, 10);
        try {
            if (roll % 5 == 0) {
                int kind = GameScreen.randomRange(0, 13);
                // Folding 10 and 12 onto 1, and 11 and 13 onto 2, makes kinds 1 and 2 come up more
                // often than the others.
                if (kind == 10 || kind == 12) {
                    kind = 1;
                }
                if (kind == 11 || kind == 13) {
                    kind = 2;
                }
                ((Effect) this.game.effects.elementAt(spawnCursor)).start(baseX, baseY, kind);//kind
                spawnCursor++;
                // Wrapping against the current pool size keeps spawnCursor a valid index for the
                // next call from any bomb.
                if (spawnCursor >= this.game.effects.size()) {
                    spawnCursor = 0;
                }
            }
        } catch (Exception e) {
            System.out.println("creataGameTool数组越界");
        }
    }

    /**
     * Chain reaction. Every armed bomb in game.sparks whose corner lies in this cross gets
     * fuseTicks pushed past GameScreen.fuseLength and chainTriggered set, so its fuse check
     * detonates it whatever its bombKind. Traps in the cross get frame -1. A failure partway is
     * caught and logged, which leaves the remaining bombs and traps untouched.
     */
    public void updateNeighbours() {
        Vector sparks = this.game.sparks;
        Vector traps = this.game.traps;
        try {
            for (int i = 0; i < sparks.size(); i++) {
                Spark spark = (Spark) sparks.elementAt(i);
                if (isInBlast(spark.posX, spark.posY) && spark.armedState != -1) {
                    spark.fuseTicks = GameScreen.fuseLength + 1;
                    spark.chainTriggered = true;
                }
            }
            for (int i2 = 0; i2 < traps.size(); i2++) {
                Trap trap = (Trap) traps.elementAt(i2);
                if (isInBlast(trap.posX, trap.posY) && trap.frame != -1) {
                    trap.frame = -1;
                }
            }
        } catch (Exception e) {
            System.out.println("fireOtherBoun数组越界");
        }
    }

    /**
     * Tests whether an enemy's source point lies in a square around the bomb; if so it hits
     * this.target the same way hitEnemies does. The point is the centre of a cellWidth by
     * cellHeight box whose bottom-left corner is (x, y). Unlike isInBlast, this test ignores
     * walls. The square runs from posX - n·tileWidth to posX + (n+1)·tileWidth, and from posY -
     * (n+1)·tileHeight to posY + n·tileHeight.
     */
    public void hitTargetInSquare(int x, int y) {
        // Example: x = 48 and y = 96 with the 24-pixel cell give the centre point (60, 84).
        int centerX = x + (this.cellWidth / 2);
        int centerY = y - (this.cellHeight / 2);
        int minX = this.posX - Camera.tileWidth;
        int maxX = this.posX + (2 * Camera.tileWidth);
        int minY = this.posY - (2 * Camera.tileHeight);
        int maxY = this.posY + Camera.tileHeight;
        // n is 1 by default and becomes 2, 3, 4 or 5 under dropUnlocked, shieldUnlocked,
        // bootsUnlocked or keyUnlocked. The flags are checked from the highest down, so
        // keyUnlocked wins even when lower flags are also set.
        if (GameScreen.keyUnlocked) {
            minX = this.posX - (5 * Camera.tileWidth);
            maxX = this.posX + (6 * Camera.tileWidth);
            minY = this.posY - (6 * Camera.tileHeight);
            maxY = this.posY + (5 * Camera.tileHeight);
        } else {
            if (GameScreen.bootsUnlocked) {
                minX = this.posX - (4 * Camera.tileWidth);
                maxX = this.posX + (5 * Camera.tileWidth);
                minY = this.posY - (5 * Camera.tileHeight);
                maxY = this.posY + (4 * Camera.tileHeight);
            } else {
                if (GameScreen.shieldUnlocked) {
                    minX = this.posX - (3 * Camera.tileWidth);
                    maxX = this.posX + (4 * Camera.tileWidth);
                    minY = this.posY - (4 * Camera.tileHeight);
                    maxY = this.posY + (3 * Camera.tileHeight);
                } else {
                    if (GameScreen.dropUnlocked) {
                        minX = this.posX - (2 * Camera.tileWidth);
                        maxX = this.posX + (3 * Camera.tileWidth);
                        minY = this.posY - (3 * Camera.tileHeight);
                        maxY = this.posY + (2 * Camera.tileHeight);
                    }
                }
            }
        }
        // Example with 24-pixel tiles, a bomb at (96, 120) and no unlocks: x must be in 72..144
        // and y in 72..144. A centre at (60, 84) misses; one at (108, 84) hits.
        if (centerX >= minX && centerX <= maxX && centerY >= minY && centerY <= maxY) {
            // hitsLeft becomes 1 only once target.cycles has reached hitsNeeded(target). state 3
            // and frameTick 0 are applied on every hit regardless.
            if (this.target.cycles >= hitsNeeded(this.target)) {
                this.target.hitsLeft = 1;
            }
            this.target.state = 3;
            this.target.frameTick = 0;
        }
    }

    /**
     * Walks game.enemies and can test each enemy twice. First, enemies of kind 6, 30 or 32, or
     * kind 29 with bounceCount 0, get hitTargetInSquare's square test on drawX and drawY. Then any
     * enemy whose posX and posY lie in the blast cross is hit. One enemy can be hit by both tests
     * in one tick, which just applies the same state again. this.target is left pointing at the
     * last enemy visited.
     */
    public void hitEnemies() {
        GameScreen.randomRange(0, 10);
        // map has to be set here, before hitTargetInSquare is called in the loop.
        this.map = this.game.map;
        Vector enemies = this.game.enemies;
        for (int i = 0; i < enemies.size(); i++) {
            this.target = (Monster) enemies.elementAt(i);
            int enemyX = this.target.posX;
            int enemyY = this.target.posY;
            int enemyDrawX = this.target.drawX;
            int enemyDrawY = this.target.drawY;
            byte kind = this.target.kind;
            if (kind != 29 || this.target.bounceCount != 0) {
                if (kind != 6) {
                    if (kind == 30 || kind == 32) {
                        hitTargetInSquare(enemyDrawX, enemyDrawY);
                    }
                } else {
                    hitTargetInSquare(enemyDrawX, enemyDrawY);
                }
            } else {
                hitTargetInSquare(enemyDrawX, enemyDrawY);
            }
            if (isInBlast(enemyX, enemyY)) {
                // A kind-4 enemy in the cross while this bomb is paused ends the whole scan, so
                // enemies after it in the list are not hit this tick.
                if (kind == 4 && this.paused) {
                    return;
                }
                // A kind-28 enemy with speedBoostTicks 0 gets speed 10 before the hit is applied.
                if (this.target.kind == 28 && this.target.speedBoostTicks == 0) {
                    this.target.moveSpeed = 10;
                }
                if (this.target.cycles >= hitsNeeded(this.target)) {
                    this.target.hitsLeft = 1;
                }
                this.target.state = 3;
                this.target.frameTick = 0;
            }
        }
    }

    /**
     * Returns initialHits divided by GameScreen.powerLevel, rounded up, and 1 whenever
     * powerLevel already covers initialHits. Examples: initialHits 7 with powerLevel 3 gives
     * 7 / 3 = 2 remainder 1, so 3. initialHits 6 with powerLevel 3 gives 2. initialHits 2
     * with powerLevel 5 gives 1.
     */
    public int hitsNeeded(Monster monster) {
        if (GameScreen.powerLevel >= monster.initialHits) {
            return 1;
        }
        int hits = monster.initialHits;
        int share = monster.initialHits / GameScreen.powerLevel;
        // hits - (hits / p) * p is the integer remainder, so any partial share rounds up by one.
        if (hits - (share * GameScreen.powerLevel) > 0) {
            return (monster.initialHits / GameScreen.powerLevel) + 1;
        }
        return monster.initialHits / GameScreen.powerLevel;
    }

    /**
     * Applies the blast to game.player, once per hurtFlag. If the player's position is in the
     * cross and hurtFlag is set, the flag is cleared, so later explosion ticks of any bomb skip
     * the player until something sets it again. The player's state becomes 3. When lives is 1 and
     * GameCanvas.modeFlag is not 1, state becomes 6 and lives drops to 0. With more lives, lives
     * is not changed here.
     */
    public void hitPlayer() {
        if (isInBlast(this.game.player.posX, this.game.player.posY) && this.game.player.hittable) {
            this.game.player.hittable = false;
            this.game.player.frameTick = 0;
            this.game.player.state = 3;
            if (this.game.player.extraLives == 1) {
                GameCanvas gameCanvas = this.game.context;
                if (GameCanvas.modeFlag != 1) {
                    Actor actor = this.game.player;
                    actor.state = 6;
                    this.game.player.extraLives--;
                }
            }
        }
    }

    /**
     * Renders an armed bomb each tick, and also moves it. floatMovement and followTarget change
     * posX and posY first, so the sprite is placed at the new position. A four-step pulse {0, 1,
     * 0, 2} picks the bombFrames row and the bombOffsets row for the sprite.
     */
    public void draw() {
        floatMovement();
        followTarget();
        // The table is rebuilt on every call because drawBlastCenter, drawArmSegment and drawArmEnd
        // replace the shared frameTable between frames.
        this.frameTable = new byte[]{0, 1, 0, 2};
        this.frameRow = this.frameTable[this.frameIndex];
        // Example, row 2 {-6, 21, 7, -19} facing right: drawX = posX + 6 and drawY = posY - 7 - 4
        // = posY - 11.
        this.drawX = this.posX - this.bombOffsets[this.frameRow][this.facingRight ? 1 : 0];
        this.drawY = (this.posY - this.bombOffsets[this.frameRow][2]) - 4;
        int i = this.frameIndex + 1;
        this.frameIndex = i;
        if (i >= this.frameTable.length) {
            this.frameIndex = 0;
        }
        int layer = this.posY + 1;
        // The last enqueue argument follows posY + 1 normally and is pinned at 320 while
        // followTarget moves the bomb.
        if (this.beingKicked) {
            layer = 320;
        }
        // Timed bombs always use the sprite with first argument 33. Other bombs use 11 for the
        // first half of the fuse and 33 after. Example: with fuseLength 60, fuseTicks 0..29 draws
        // 11 and 30 onward draws 33.
        if (this.bombKind == kindTimed) {
            SpriteRenderer.enqueueIntSprite(33, this.drawX, this.drawY + GameScreen.offsetY, this.bombFrames[this.frameRow], 36, (byte) 0, layer);
            return;
        }
        if (this.fuseTicks < GameScreen.fuseLength / 2) {
            SpriteRenderer.enqueueIntSprite(11, this.drawX, this.drawY + GameScreen.offsetY, this.bombFrames[this.frameRow], 36, (byte) 0, layer);
            return;
        }
        SpriteRenderer.enqueueIntSprite(33, this.drawX, this.drawY + GameScreen.offsetY, this.bombFrames[this.frameRow], 36, (byte) 0, layer);
    }

    /**
     * Handles kicks for grenades. It runs only when bombKind is kindGrenade, game.grenadeInFlight
     * and game.grenadesOn are set, and GameScreen.grenadesLeft is positive. On the first tick it
     * takes the player's direction, asks findFreeCell for the farthest free cell up to four tiles
     * that way, and derives moveSteps. Each later tick moves the bomb one 12-pixel step toward
     * pathTarget. On arrival it clears beingKicked and game.grenadeInFlight and spends one unit of
     * grenadesLeft.
     */
    public void followTarget() {
        if (this.bombKind == kindGrenade && this.game.grenadeInFlight && this.game.grenadesOn) {
            if (GameScreen.grenadesLeft > 0) {
                Actor actor = this.game.player;
                if (this.firstStep) {
                    this.kickDirection = actor.stateDir;
                    this.pathTarget = findFreeCell(this.posX, this.posY, this.kickDirection);
                    // Counts steps along x only, so it is 0 for directions 0 and 2; only
                    // stepAlong, used for directions 1 and 3, reads it. Example: a target 48
                    // pixels to the right with stepSize 12 gives 4.
                    this.moveSteps = Math.abs(this.posX - this.pathTarget[0]) / this.stepSize;
                }
                // findFreeCell returns {-1, -1} for an unknown direction, and then the bomb does
                // not move at all.
                if (this.pathTarget[0] != -1 && this.pathTarget[1] != -1) {
                    // Arrival needs both coordinates equal. For directions 1 and 3 that means
                    // stepAlong must also have brought posY back to its starting row.
                    if (this.pathTarget[0] == this.posX && this.pathTarget[1] == this.posY) {
                        this.firstStep = false;
                        this.beingKicked = false;
                        this.game.grenadeInFlight = false;
                        GameScreen.grenadesLeft--;
                        System.out.println(new StringBuffer().append("engine.bombMoveCount:").append(GameScreen.grenadesLeft).toString());
                        return;
                    }
                    this.beingKicked = true;
                    // Direction 0 (up) and 2 (down) change posY through stepYToward.
                    // Direction 1 (right) and 3 (left) change posX through stepXToward, while
                    // stepAlong raises and lowers posY in an arc.
                    switch (this.kickDirection) {
                        case 0:
                            stepYToward(this.posY, this.pathTarget[1]);
                            return;
                        case 1:
                            stepXToward(this.posX, this.pathTarget[0]);
                            stepAlong(this.posY, this.pathTarget[1]);
                            return;
                        case 2:
                            stepYToward(this.posY, this.pathTarget[1]);
                            return;
                        case 3:
                            stepXToward(this.posX, this.pathTarget[0]);
                            stepAlong(this.posY, this.pathTarget[1]);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Moves posY one 12-pixel step from currentY, the current posY, toward targetY and marks the
     * kick as started. When exactly one step remains, the result lands on targetY. Example:
     * currentY = 120 and targetY = 72 give 108, 96, 84, 72 over four ticks. When currentY equals
     * targetY, nothing changes and firstStep stays as it was.
     */
    public void stepYToward(int currentY, int targetY) {
        int step = 12;
        if (currentY < targetY) {
            this.posY = currentY + step;
            this.firstStep = false;
        }
        if (currentY > targetY) {
            this.posY = currentY - step;
            this.firstStep = false;
        }
        if (Math.abs(currentY - targetY) == step) {
            this.posY = targetY;
        }
    }

    /**
     * Works like stepYToward but on posX, stepping by stepSize instead of a literal 12; with
     * the default stepSize of 12 the two behave the same.
     */
    public void stepXToward(int currentX, int targetX) {
        if (currentX < targetX) {
            this.posX = currentX + this.stepSize;
            this.firstStep = false;
        }
        if (currentX > targetX) {
            this.posX = currentX - this.stepSize;
            this.firstStep = false;
        }
        if (Math.abs(currentX - targetX) == this.stepSize) {
            this.posX = targetX;
        }
    }

    /**
     * The arc for horizontal kicks; only currentY, the current posY, is used. For the first
     * moveSteps / 2 calls posY rises by 12; for the calls after that, up to moveSteps, it falls by
     * 12. When moveSteps is odd, the final call does nothing, so posY always ends where it started.
     * Examples: moveSteps 4 gives -12, -12, +12, +12; moveSteps 3 gives -12, +12, then no change.
     * Once pathCounter passes moveSteps, calls do nothing.
     */
    public void stepAlong(int currentY, int targetY) {
        int step = 12;
        if (this.pathCounter <= this.moveSteps / 2) {
            this.posY = currentY - step;
            this.pathCounter++;
            return;
        }
        if (this.pathCounter <= this.moveSteps / 2 || this.pathCounter > this.moveSteps) {
            return;
        }
        if (this.moveSteps % 2 != 0 && this.pathCounter == this.moveSteps) {
            return;
        }
        this.posY = currentY + step;
        this.pathCounter++;
    }

    /**
     * Searches from four tiles out back toward the bomb in direction (0 up, 1 right, 2 down, 3
     * left) and returns the first cell isFreeCell accepts, which is the farthest free one. Steps
     * are tileWidth long on both axes. Any other direction returns {-1, -1}. Example with 24-pixel
     * tiles, from (96, 120) going right: it tries x = 192, 168, 144, 120, 96.
     */
    public int[] findFreeCell(int startX, int startY, int direction) {
        byte tileSize = Camera.tileWidth;
        int[] cell = {-1, -1};
        switch (direction) {
            case 0:
                int upDistance = 4;
                while (!isFreeCell(startX, startY - (tileSize * upDistance))) {
                    if (upDistance > 0) {
                        upDistance--;
                    }
                }
                cell[0] = startX;
                cell[1] = startY - (tileSize * upDistance);
                break;
            case 1:
                int rightDistance = 4;
                while (!isFreeCell(startX + (tileSize * rightDistance), startY)) {
                    if (rightDistance > 0) {
                        rightDistance--;
                    }
                }
                cell[0] = startX + (tileSize * rightDistance);
                cell[1] = startY;
                break;
            case 2:
                int downDistance = 4;
                while (!isFreeCell(startX, startY + (tileSize * downDistance))) {
                    if (downDistance > 0) {
                        downDistance--;
                    }
                }
                cell[0] = startX;
                cell[1] = startY + (tileSize * downDistance);
                break;
            case 3:
                int leftDistance = 4;
                while (!isFreeCell(startX - (tileSize * leftDistance), startY)) {
                    if (leftDistance > 0) {
                        leftDistance--;
                    }
                }
                cell[0] = startX - (tileSize * leftDistance);
                cell[1] = startY;
                break;
        }
        return cell;
    }

    /**
     * The airborne hop while jumping is set. posY drops by jumpSpeed (30) each tick, with a marker
     * drawn at the take-off point. Once posY passes -300, the bomb takes randomSpawnPoint's x, the
     * speed is negated and it falls. Within twice the speed of the target y, it lands exactly
     * there and the hop state is cleared for the next jump. Example: from posY 60, thirteen ticks
     * reach -330 and trigger the switch.
     */
    public void floatMovement() {
        if (this.jumping) {
            // Landing resets both start fields to 0, so the next hop records a fresh take-off
            // point.
            if (this.jumpStartX == 0 && this.jumpStartY == 0) {
                this.jumpStartX = this.posX;
                this.jumpStartY = this.posY;
            }
            this.posY -= this.jumpSpeed;
            drawMarker(this.jumpStartX, this.jumpStartY);
            // At the peak only x changes; posY keeps its off-screen value, and the marker is drawn
            // at the landing cell from then on.
            if (this.posY < -300) {
                this.jumpTarget = randomSpawnPoint();
                this.posX = this.jumpTarget[0];
                this.jumpSpeed = -this.jumpSpeed;
                this.descending = true;
                this.jumpStartX = this.jumpTarget[0];
                this.jumpStartY = this.jumpTarget[1];
            }
            // A 60-pixel window (2·|jumpSpeed|) means a 30-pixel step cannot skip past the landing
            // y before the snap.
            if (this.jumpSpeed < 0 && this.descending && Math.abs(this.posY - this.jumpTarget[1]) <= (-2) * this.jumpSpeed) {
                this.posY = this.jumpTarget[1];
                this.jumping = false;
                this.jumpSpeed = -this.jumpSpeed;
                this.descending = false;
                this.jumpStartX = 0;
                this.jumpStartY = 0;
            }
        }
    }

    /**
     * Picks a random tile corner, retrying until isFreeCell accepts it. The first try takes the
     * column from randomRange(2, 11) and the row from randomRange(3, 12); retries use
     * randomRange(3, 11) and randomRange(3, 14). Example with 24-pixel tiles: column 5 and row 7
     * give (120, 168).
     */
    public int[] randomSpawnPoint() {
        int[] point = new int[2];
        int column = GameScreen.randomRange(2, 11);
        int row = GameScreen.randomRange(3, 12);
        int x = column * Camera.tileWidth;
        int y = row * Camera.tileHeight;
        point[0] = x;
        point[1] = y;
        while (!isFreeCell(x, y)) {
            int retryColumn = GameScreen.randomRange(3, 11);
            int retryRow = GameScreen.randomRange(3, 14);
            x = retryColumn * Camera.tileWidth;
            y = retryRow * Camera.tileHeight;
            point[0] = x;
            point[1] = y;
        }
        return point;
    }

    /**
     * A cell counts as free when four checks pass on the point one pixel inside its bottom-left
     * corner. That point must be walkable, pass canPush from itself to itself with last argument
     * 2, and hold no map object; and x must not be negative. The +1 and -1 shift keeps the probe
     * inside the cell at (x, y) instead of on the border it shares with its neighbours.
     */
    public boolean isFreeCell(int x, int y) {
        Camera camera = this.game.map;
        boolean isWalkable = camera.isWalkable(x + 1, y - 1);
        boolean canPush = camera.canPush(x + 1, y - 1, x + 1, y - 1, 2);
        int objectAt = camera.objectAt(x + 1, y - 1);
        if (!isWalkable || !canPush || objectAt != -1 || x < 0) {
            return false;
        }
        return true;
    }

    /**
     * Like isFreeCell, except canPush runs from the source (fromX, fromY) to the target (toX, toY),
     * each shifted one pixel inward. The walkable, no-object and x ≥ 0 checks apply to the target
     * only. The blast code passes cell midpoints as targets, so a wall or object in that cell ends
     * the arm there.
     */
    public boolean canPassBetween(int fromX, int fromY, int toX, int toY) {
        Camera camera = this.game.map;
        boolean isWalkable = camera.isWalkable(toX + 1, toY - 1);
        boolean canPush = camera.canPush(fromX + 1, fromY - 1, toX + 1, toY - 1, 2);
        int objectAt = camera.objectAt(toX + 1, toY - 1);
        if (!isWalkable || !canPush || objectAt != -1 || toX < 0) {
            return false;
        }
        return true;
    }

    /**
     * Queues a tile-sized shape at (x, y) with a 0 to 360 sweep, passing y again as the last
     * argument, as draw does with the bomb's y.
     */
    public void drawMarker(int x, int y) {
        SpriteRenderer.enqueueRectFill((byte) 2, x, y, Camera.tileWidth, Camera.tileHeight, 0, 360, true, 36, 0, y);
    }

    // 按当前威力向四个方向绘制爆炸火焰
    public void drawFlames() {
        // Snaps the bomb to its tile corner (posX 50 with 24-pixel tiles gives 48) and draws the
        // centre through drawBlastCenter. Each arm then grows tile by tile: every reached tile gets
        // a segment from drawArmSegment. When the unlock tier ends an arm, drawArmEnd draws an end
        // piece one tile further, without a passability check; when a blocked tile ends it, there
        // is no end piece. Arm length is 1 by default and 2 to 5 with the unlocks. isInBlast uses
        // the raw, unsnapped position instead.
        int tileW = Camera.tileWidth;
        int tileH = Camera.tileHeight;
        int cellX = this.posX / tileW * tileW;
        int cellY = this.posY / tileH * tileH;
        drawBlastCenter(cellX, cellY);
        // 向上
        if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY - tileH - tileH / 2)) {
            drawArmSegment(0, cellX, cellY - tileH, this.upSegmentTimer1, 1);
            // An end piece is drawn here only when no unlock extends the arm past depth 1; each
            // deeper level repeats this pattern with a narrower set of flags.
            if (!GameScreen.dropUnlocked && !GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                drawArmEnd(0, cellX, cellY - 2 * tileH, this.upEndTimer);
            }
            if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY - 2 * tileH - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                drawArmSegment(0, cellX, cellY - 2 * tileH, this.upSegmentTimer2, 2);
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    drawArmEnd(0, cellX, cellY - 3 * tileH, this.upEndTimer);
                }
                if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY - 3 * tileH - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    drawArmSegment(0, cellX, cellY - 3 * tileH, this.upSegmentTimer3, 3);
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        drawArmEnd(0, cellX, cellY - 4 * tileH, this.upEndTimer);
                    }
                    if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY - 4 * tileH - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        drawArmSegment(0, cellX, cellY - 4 * tileH, this.upSegmentTimer4, 4);
                        if (!GameScreen.keyUnlocked) {
                            drawArmEnd(0, cellX, cellY - 5 * tileH, this.upEndTimer);
                        }
                        if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY - 5 * tileH - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            drawArmSegment(0, cellX, cellY - 5 * tileH, this.upSegmentTimer5, 5);
                            drawArmEnd(0, cellX, cellY - 6 * tileH, this.upEndTimer);
                        }
                    }
                }
            }
        }
        // 向下
        if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY + tileH)) {
            drawArmSegment(2, cellX, cellY + tileH, this.downSegmentTimer1, 1);
            if (!GameScreen.dropUnlocked && !GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                drawArmEnd(2, cellX, cellY + 2 * tileH, this.downEndTimer);
            }
            if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY + 2 * tileH)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                drawArmSegment(2, cellX, cellY + 2 * tileH, this.downSegmentTimer2, 2);
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    drawArmEnd(2, cellX, cellY + 3 * tileH, this.downEndTimer);
                }
                if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY + 3 * tileH)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    drawArmSegment(2, cellX, cellY + 3 * tileH, this.downSegmentTimer3, 3);
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        drawArmEnd(2, cellX, cellY + 4 * tileH, this.downEndTimer);
                    }
                    if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY + 4 * tileH)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        drawArmSegment(2, cellX, cellY + 4 * tileH, this.downSegmentTimer4, 4);
                        if (!GameScreen.keyUnlocked) {
                            drawArmEnd(2, cellX, cellY + 5 * tileH, this.downEndTimer);
                        }
                        if (canPassBetween(this.posX, this.posY, cellX + tileW / 2, cellY + 5 * tileH)
                                && GameScreen.keyUnlocked) {
                            drawArmSegment(2, cellX, cellY + 5 * tileH, this.downSegmentTimer5, 5);
                            drawArmEnd(2, cellX, cellY + 6 * tileH, this.downEndTimer);
                        }
                    }
                }
            }
        }
        // 向左
        if (canPassBetween(this.posX, this.posY, cellX - tileW / 2, cellY - tileH / 2)) {
            drawArmSegment(3, cellX - tileW, cellY, this.leftSegmentTimer1, 1);
            if (!GameScreen.dropUnlocked && !GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                drawArmEnd(3, cellX - 2 * tileW, cellY, this.leftEndTimer);
            }
            if (canPassBetween(this.posX, this.posY, cellX - tileW - tileW / 2, cellY - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                drawArmSegment(3, cellX - 2 * tileW, cellY, this.leftSegmentTimer2, 2);
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    drawArmEnd(3, cellX - 3 * tileW, cellY, this.leftEndTimer);
                }
                if (canPassBetween(this.posX, this.posY, cellX - 2 * tileW - tileW / 2, cellY - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    drawArmSegment(3, cellX - 3 * tileW, cellY, this.leftSegmentTimer3, 3);
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        drawArmEnd(3, cellX - 4 * tileW, cellY, this.leftEndTimer);
                    }
                    if (canPassBetween(this.posX, this.posY, cellX - 3 * tileW - tileW / 2, cellY - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        drawArmSegment(3, cellX - 4 * tileW, cellY, this.leftSegmentTimer4, 4);
                        if (!GameScreen.keyUnlocked) {
                            drawArmEnd(3, cellX - 5 * tileW, cellY, this.leftEndTimer);
                        }
                        if (canPassBetween(this.posX, this.posY, cellX - 4 * tileW - tileW / 2, cellY - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            drawArmSegment(3, cellX - 5 * tileW, cellY, this.leftSegmentTimer5, 5);
                            drawArmEnd(3, cellX - 6 * tileW, cellY, this.leftEndTimer);
                        }
                    }
                }
            }
        }
        // 向右
        if (canPassBetween(this.posX, this.posY, cellX + tileW + tileW / 2, cellY - tileH / 2)) {
            drawArmSegment(1, cellX + tileW, cellY, this.rightSegmentTimer1, 1);
            if (!GameScreen.dropUnlocked && !GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                drawArmEnd(1, cellX + 2 * tileW, cellY, this.rightEndTimer);
            }
            if (canPassBetween(this.posX, this.posY, cellX + 2 * tileW + tileW / 2, cellY - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                drawArmSegment(1, cellX + 2 * tileW, cellY, this.rightSegmentTimer2, 2);
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    drawArmEnd(1, cellX + 3 * tileW, cellY, this.rightEndTimer);
                }
                if (canPassBetween(this.posX, this.posY, cellX + 3 * tileW + tileW / 2, cellY - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    drawArmSegment(1, cellX + 3 * tileW, cellY, this.rightSegmentTimer3, 3);
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        drawArmEnd(1, cellX + 4 * tileW, cellY, this.rightEndTimer);
                    }
                    if (canPassBetween(this.posX, this.posY, cellX + 4 * tileW + tileW / 2, cellY - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        drawArmSegment(1, cellX + 4 * tileW, cellY, this.rightSegmentTimer4, 4);
                        if (!GameScreen.keyUnlocked) {
                            drawArmEnd(1, cellX + 5 * tileW, cellY, this.rightEndTimer);
                        }
                        if (canPassBetween(this.posX, this.posY, cellX + 5 * tileW + tileW / 2, cellY - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            drawArmSegment(1, cellX + 5 * tileW, cellY, this.rightSegmentTimer5, 5);
                            drawArmEnd(1, cellX + 6 * tileW, cellY, this.rightEndTimer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the explosion centre at (x, y) from an eleven-entry table. cycleFrame advances before
     * the lookup, so successive calls show entries 1 to 10, and the eleventh call wraps to 0 and
     * draws nothing. Each entry names an explosionFrames slice and an explosionOffsets row.
     * Example: entry 3 uses explosionOffsets row 3, which is all zeros, so that frame sits exactly
     * at the given point.
     */
    public void drawBlastCenter(int x, int y) {
        this.frameTable = new byte[]{0, 0, 1, 2, 3, 3, 3, 3, 3, 4, 5};
        this.cycleFrame++;
        if (this.cycleFrame >= this.frameTable.length) {
            this.cycleFrame = 0;
            return;
        }
        this.frameRow = this.frameTable[this.cycleFrame];
        this.drawX = x - this.explosionOffsets[this.frameRow][this.facingRight ? 1 : 0];
        this.drawY = y + this.explosionOffsets[this.frameRow][3];
        SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.frameRow], 36, (byte) 0, 1);
    }

    /**
     * Draws one arm segment for direction (0 up, 1 right, 2 down, 3 left) at tile corner (x,
     * y). It advances counter by one and stores it in the timer chosen by direction and depth. With
     * a fresh counter the segment is hidden for three calls and shown for seven. Once the stored
     * value is 10, the next call returns before storing or drawing, so the segment disappears and
     * stays hidden. Vertical arms use frames 8, 9, 12, 13 and horizontal arms 6, 7, 10, 11.
     */
    public void drawArmSegment(int direction, int x, int y, int counter, int depth) {
        switch (direction) {
            case 0:
                this.frameTable = new byte[]{-1, -1, -1, -1, 8, 9, 8, 9, 8, 12, 13};
                int upCounter = counter + 1;
                if (upCounter >= this.frameTable.length) {
                    return;
                }
                this.segmentFrame = this.frameTable[upCounter];
                switch (depth) {
                    case 1:
                        this.upSegmentTimer1 = upCounter;
                        break;
                    case 2:
                        this.upSegmentTimer2 = upCounter;
                        break;
                    case 3:
                        this.upSegmentTimer3 = upCounter;
                        break;
                    case 4:
                        this.upSegmentTimer4 = upCounter;
                        break;
                    case 5:
                        this.upSegmentTimer5 = upCounter;
                        break;
                }
                break;
            case 1:
                this.frameTable = new byte[]{-1, -1, -1, -1, 6, 7, 6, 7, 6, 10, 11};
                int rightCounter = counter + 1;
                if (rightCounter >= this.frameTable.length) {
                    return;
                }
                this.segmentFrame = this.frameTable[rightCounter];
                switch (depth) {
                    case 1:
                        this.rightSegmentTimer1 = rightCounter;
                        break;
                    case 2:
                        this.rightSegmentTimer2 = rightCounter;
                        break;
                    case 3:
                        this.rightSegmentTimer3 = rightCounter;
                        break;
                    case 4:
                        this.rightSegmentTimer4 = rightCounter;
                        break;
                    case 5:
                        this.rightSegmentTimer5 = rightCounter;
                        break;
                }
                break;
            case 2:
                this.frameTable = new byte[]{-1, -1, -1, -1, 8, 9, 8, 9, 8, 12, 13};
                int downCounter = counter + 1;
                if (downCounter >= this.frameTable.length) {
                    return;
                }
                this.segmentFrame = this.frameTable[downCounter];
                switch (depth) {
                    case 1:
                        this.downSegmentTimer1 = downCounter;
                        break;
                    case 2:
                        this.downSegmentTimer2 = downCounter;
                        break;
                    case 3:
                        this.downSegmentTimer3 = downCounter;
                        break;
                    case 4:
                        this.downSegmentTimer4 = downCounter;
                        break;
                    case 5:
                        this.downSegmentTimer5 = downCounter;
                        break;
                }
                break;
            case 3:
                this.frameTable = new byte[]{-1, -1, -1, -1, 6, 7, 6, 7, 6, 10, 11};
                int leftCounter = counter + 1;
                if (leftCounter >= this.frameTable.length) {
                    return;
                }
                this.segmentFrame = this.frameTable[leftCounter];
                switch (depth) {
                    case 1:
                        this.leftSegmentTimer1 = leftCounter;
                        break;
                    case 2:
                        this.leftSegmentTimer2 = leftCounter;
                        break;
                    case 3:
                        this.leftSegmentTimer3 = leftCounter;
                        break;
                    case 4:
                        this.leftSegmentTimer4 = leftCounter;
                        break;
                    case 5:
                        this.leftSegmentTimer5 = leftCounter;
                        break;
                }
                break;
        }
        // segmentFrame -1 means the segment is still in its hidden lead-in, so nothing is queued.
        if (this.segmentFrame != -1) {
            this.drawX = x - this.explosionOffsets[this.segmentFrame][this.facingRight ? 1 : 0];
            this.drawY = this.explosionOffsets[this.segmentFrame][3] + y;
            // Right arms pass 1 and down arms pass 2 as the byte argument, while up and left pass
            // 0. The paired arms share frames and differ only in that value.
            if (direction == 1) {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.segmentFrame], 36, (byte) 1, 1);
            } else if (direction == 2) {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.segmentFrame], 36, (byte) 2, 1);
            } else {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.segmentFrame], 36, (byte) 0, 1);
            }
        }
    }

    /**
     * Draws an arm's end piece the way drawArmSegment draws segments: hidden for three calls, shown
     * for seven, then stopped. Vertical end pieces use frames 17, 18, 19 and horizontal ones 14,
     * 15, 16. The advanced counter is stored in the end timer of the arm.
     */
    public void drawArmEnd(int direction, int x, int y, int counter) {
        switch (direction) {
            case 0:
                this.frameTable = new byte[]{-1, -1, -1, -1, 17, 17, 17, 17, 17, 18, 19};
                int upCounter = counter + 1;
                if (upCounter >= this.frameTable.length) {
                    return;
                }
                this.endPieceFrame = this.frameTable[upCounter];
                this.upEndTimer = upCounter;
                break;
            case 1:
                this.frameTable = new byte[]{-1, -1, -1, -1, 14, 14, 14, 14, 14, 15, 16};
                int rightCounter = counter + 1;
                if (rightCounter >= this.frameTable.length) {
                    return;
                }
                this.endPieceFrame = this.frameTable[rightCounter];
                this.rightEndTimer = rightCounter;
                break;
            case 2:
                this.frameTable = new byte[]{-1, -1, -1, -1, 17, 17, 17, 17, 17, 18, 19};
                int downCounter = counter + 1;
                if (downCounter >= this.frameTable.length) {
                    return;
                }
                this.endPieceFrame = this.frameTable[downCounter];
                this.downEndTimer = downCounter;
                break;
            case 3:
                this.frameTable = new byte[]{-1, -1, -1, -1, 14, 14, 14, 14, 14, 15, 16};
                int leftCounter = counter + 1;
                if (leftCounter >= this.frameTable.length) {
                    return;
                }
                this.endPieceFrame = this.frameTable[leftCounter];
                this.leftEndTimer = leftCounter;
                break;
        }
        if (this.endPieceFrame != -1) {
            if (this.endPieceFrame == 17 && direction == 2) {
                // Down end pieces are raised by cellHeight - 10, which is 14 pixels, for frame 17,
                // and by 19 pixels for frames 18 and 19. Example: frame 17 at corner y 168 is
                // placed from 154 before the explosionOffsets offset.
                y -= this.cellHeight - 10;
            }
            if ((this.endPieceFrame == 18 && direction == 2) || (this.endPieceFrame == 19 && direction == 2)) {
                y -= this.cellHeight - 5;
            }
            // facingRight stays as set here. After a right end piece, later calls to
            // drawBlastCenter, drawArmSegment and draw read column 1 of their offset tables until
            // another end piece sets it back to false.
            switch (direction) {
                case 1:
                    this.facingRight = true;
                    break;
                default:
                    this.facingRight = false;
                    break;
            }
            // Example: row 14 is {-14, 0, 0, 0}. A right end piece reads column 1, so its x offset
            // is 0; a left end piece reads column 0 and is shifted 14 pixels to the right.
            this.drawX = x - this.explosionOffsets[this.endPieceFrame][this.facingRight ? 1 : 0];
            this.drawY = this.explosionOffsets[this.endPieceFrame][3] + y;
            if (direction == 1) {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.endPieceFrame], 36, (byte) 1, 1);
            } else if (direction == 2) {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.endPieceFrame], 36, (byte) 2, 1);
            } else {
                SpriteRenderer.enqueueIntSprite(72, this.drawX, this.drawY + GameScreen.offsetY, this.explosionFrames[this.endPieceFrame], 36, (byte) 0, 1);
            }
        }
    }

    /**
     * True when point (pointX, pointY) lies in the tile whose bottom-left corner is (tileX, tileY);
     * the left and bottom edges count, the right and top edges do not. Example with 24-pixel tiles
     * and corner (48, 96): x 48..71 and y 73..96 match.
     */
    public boolean overlapsRect(int tileX, int tileY, int pointX, int pointY) {
        if (pointX >= tileX && pointX < tileX + Camera.tileWidth && pointY <= tileY && pointY > tileY - Camera.tileHeight) {
            return true;
        }
        return false;
    }

    // 点是否处于本次爆炸范围内
    public boolean isInBlast(int targetX, int targetY) {
        // Walks the same cross as drawFlames, but from the raw posX and posY. It checks the
        // bomb's own tile first, then goes tile by tile in each direction while canPassBetween
        // accepts the next midpoint and the unlock tier allows that depth. It returns true at the
        // first tile that contains the point. The depth is 1 by default and up to 5 with
        // keyUnlocked.
        int tileW = Camera.tileWidth;
        int tileH = Camera.tileHeight;
        int x = this.posX;
        int y = this.posY;
        if (overlapsRect(x, y, targetX, targetY)) {
            return true;
        }
        // 向上
        if (canPassBetween(x, y, x + tileW / 2, y - tileH - tileH / 2)) {
            if (overlapsRect(x, y - tileH, targetX, targetY)) {
                return true;
            }
            // Deeper up probes start from the previous probe point, so canPush is checked one hop
            // at a time; down does the same.
            if (canPassBetween(x + tileW / 2, y - tileH - tileH / 2, x + tileW / 2, y - 2 * tileH - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                if (overlapsRect(x, y - 2 * tileH, targetX, targetY)) {
                    return true;
                }
                if (canPassBetween(x + tileW / 2, y - 2 * tileH - tileH / 2, x + tileW / 2, y - 3 * tileH - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    if (overlapsRect(x, y - 3 * tileH, targetX, targetY)) {
                        return true;
                    }
                    if (canPassBetween(x + tileW / 2, y - 3 * tileH - tileH / 2, x + tileW / 2, y - 4 * tileH - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        if (overlapsRect(x, y - 4 * tileH, targetX, targetY)) {
                            return true;
                        }
                        if (canPassBetween(x + tileW / 2, y - 4 * tileH - tileH / 2, x + tileW / 2, y - 5 * tileH - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            if (overlapsRect(x, y - 5 * tileH, targetX, targetY)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // 向下
        if (canPassBetween(x, y, x + tileW / 2, y + tileH / 2)) {
            if (overlapsRect(x, y + tileH, targetX, targetY)) {
                return true;
            }
            if (canPassBetween(x + tileW / 2, y + tileH / 2, x + tileW / 2, y + 2 * tileH)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                if (overlapsRect(x, y + 2 * tileH, targetX, targetY)) {
                    return true;
                }
                if (canPassBetween(x + tileW / 2, y + 2 * tileH, x + tileW / 2, y + 3 * tileH)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    if (overlapsRect(x, y + 3 * tileH, targetX, targetY)) {
                        return true;
                    }
                    if (canPassBetween(x + tileW / 2, y + 3 * tileH, x + tileW / 2, y + 4 * tileH)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        if (overlapsRect(x, y + 4 * tileH, targetX, targetY)) {
                            return true;
                        }
                        if (canPassBetween(x + tileW / 2, y + 4 * tileH, x + tileW / 2, y + 5 * tileH)
                                && GameScreen.keyUnlocked) {
                            if (overlapsRect(x, y + 5 * tileH, targetX, targetY)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // 向左
        if (canPassBetween(x, y, x - tileW / 2, y - tileH / 2)) {
            if (overlapsRect(x - tileW, y, targetX, targetY)) {
                return true;
            }
            // Left and right probes all start from the bomb's corner, so canPush is checked over
            // the whole span each time.
            if (canPassBetween(x, y, x - tileW - tileW / 2, y - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                if (overlapsRect(x - 2 * tileW, y, targetX, targetY)) {
                    return true;
                }
                if (canPassBetween(x, y, x - 2 * tileW - tileW / 2, y - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    if (overlapsRect(x - 3 * tileW, y, targetX, targetY)) {
                        return true;
                    }
                    if (canPassBetween(x, y, x - 3 * tileW - tileW / 2, y - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        if (overlapsRect(x - 4 * tileW, y, targetX, targetY)) {
                            return true;
                        }
                        if (canPassBetween(x, y, x - 4 * tileW - tileW / 2, y - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            if (overlapsRect(x - 5 * tileW, y, targetX, targetY)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // 向右
        if (canPassBetween(x, y, x + tileW + tileW / 2, y - tileH / 2)) {
            if (overlapsRect(x + tileW, y, targetX, targetY)) {
                return true;
            }
            if (canPassBetween(x, y, x + 2 * tileW + tileW / 2, y - tileH / 2)
                    && (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                if (overlapsRect(x + 2 * tileW, y, targetX, targetY)) {
                    return true;
                }
                if (canPassBetween(x, y, x + 3 * tileW + tileW / 2, y - tileH / 2)
                        && (GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                    if (overlapsRect(x + 3 * tileW, y, targetX, targetY)) {
                        return true;
                    }
                    if (canPassBetween(x, y, x + 4 * tileW + tileW / 2, y - tileH / 2)
                            && (GameScreen.bootsUnlocked || GameScreen.keyUnlocked)) {
                        if (overlapsRect(x + 4 * tileW, y, targetX, targetY)) {
                            return true;
                        }
                        if (canPassBetween(x, y, x + 5 * tileW + tileW / 2, y - tileH / 2)
                                && GameScreen.keyUnlocked) {
                            if (overlapsRect(x + 5 * tileW, y, targetX, targetY)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when objectIndex is not -1, the object's type in column 0 is one of the listed codes,
     * and its column-6 counter c satisfies c ≤ game.blastSteps and c + stepsLeft ==
     * game.blastSteps. Callers add 1 to c each time they accept an object, and stepsLeft drops by
     * one per tick. So an object first met when stepsLeft equals blastSteps stays valid to the end,
     * while one first met on a later tick fails the sum test. Example, blastSteps 9: (stepsLeft 9,
     * c 0), then (8, 1), ..., (0, 9).
     */
    public boolean isCellValid(int objectIndex) {
        int column = 6;
        if (objectIndex != -1) {
            if (Camera.objects[objectIndex][0] == 1 || Camera.objects[objectIndex][0] == 5 || Camera.objects[objectIndex][0] == 6
                    || Camera.objects[objectIndex][0] == 7 || Camera.objects[objectIndex][0] == 8 || Camera.objects[objectIndex][0] == 9
                    || Camera.objects[objectIndex][0] == 4 || Camera.objects[objectIndex][0] == 10 || Camera.objects[objectIndex][0] == 11
                    || Camera.objects[objectIndex][0] == 12 || Camera.objects[objectIndex][0] == 13 || Camera.objects[objectIndex][0] == 14
                    || Camera.objects[objectIndex][0] == 15 || Camera.objects[objectIndex][0] == 16 || Camera.objects[objectIndex][0] == 17
                    || Camera.objects[objectIndex][0] == 18 || Camera.objects[objectIndex][0] == 19 || Camera.objects[objectIndex][0] == 21
                    || Camera.objects[objectIndex][0] == 22 || Camera.objects[objectIndex][0] == 23 || Camera.objects[objectIndex][0] == 26
                    || Camera.objects[objectIndex][0] == 27 || Camera.objects[objectIndex][0] == 28) {
                if (Camera.objects[objectIndex][column] <= this.game.blastSteps && Camera.objects[objectIndex][column] + this.stepsLeft == this.game.blastSteps) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds effects for one object cell (x, y) reached by the blast, and only on two ticks. On the
     * last explosion tick (stepsLeft 0) it may start a random pooled effect through
     * spawnRandomEffect. On the first tick (stepsLeft == game.blastSteps) it adds one effect chosen
     * by arm direction (0 up, 1 right, 2 down, 3 left) and one chosen by object type objectKind. On
     * the ticks between, it does nothing, although callers still advance the object's counter.
     */
    public void addObjectHitEffects(int x, int y, int objectKind, byte direction) {
        if (this.stepsLeft == 0) {
            spawnRandomEffect(x, y);
        }
        if (this.stepsLeft == this.game.blastSteps) {
            switch (direction) {
                case 0:
                    Assets.addEffect(x, y, 27, 0, y);
                    break;
                case 1:
                    Assets.addEffect(x, y, 28, 0, y);
                    break;
                case 2:
                    Assets.addEffect(x, y, 11, 0, y);
                    break;
                case 3:
                    Assets.addEffect(x, y, 12, 0, y);
                    break;
                default:
                    break;
            }
            // Types not listed here, such as 2, 3 and 4, add no second effect. Types 23 and 28
            // offset their effect by (+5, -6) and (+3, -2).
            switch (objectKind) {
                case 1:
                    Assets.addEffect(x, y, 0, 0, y);
                    break;
                case 5:
                    Assets.addEffect(x, y, 1, 0, y);
                    break;
                case 6:
                    Assets.addEffect(x, y, 2, 0, y);
                    break;
                case 7:
                    Assets.addEffect(x, y, 3, 0, y);
                    break;
                case 8:
                    Assets.addEffect(x, y, 4, 0, y);
                    break;
                case 9:
                    Assets.addEffect(x, y, 5, 0, y);
                    break;
                case 10:
                    Assets.addEffect(x, y, 7, 0, y);
                    break;
                case 11:
                    Assets.addEffect(x, y, 8, 0, y);
                    break;
                case 12:
                    Assets.addEffect(x, y, 9, 0, y);
                    break;
                case 13:
                    Assets.addEffect(x, y, 10, 0, y);
                    break;
                case 14:
                    Assets.addEffect(x, y, 13, 0, y);
                    break;
                case 15:
                    Assets.addEffect(x, y, 14, 0, y);
                    break;
                case 16:
                    Assets.addEffect(x, y, 15, 0, y);
                    break;
                case 17:
                    Assets.addEffect(x, y, 16, 0, y);
                    break;
                case 18:
                    Assets.addEffect(x, y, 17, 0, y);
                    break;
                case 19:
                    Assets.addEffect(x, y, 18, 0, y);
                    break;
                case 21:
                    Assets.addEffect(x, y, 19, 0, y);
                    break;
                case 22:
                    Assets.addEffect(x, y, 20, 0, y);
                    break;
                case 23:
                    Assets.addEffect(x + 5, y - 6, 21, 0, y);
                    break;
                case 26:
                    Assets.addEffect(x, y, 22, 0, y);
                    break;
                case 27:
                    Assets.addEffect(x, y, 23, 0, y);
                    break;
                case 28:
                    Assets.addEffect(x + 3, y - 2, 24, 0, y);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the map objects the blast reaches this tick. For each direction it probes just outside
     * the bomb's cell. A valid object there with canPush open from the bomb is counted (column 6
     * goes up by one) and passed to addObjectHitEffects, which ends that arm. An empty, walkable
     * cell lets hitMapObjectsUp, hitMapObjectsDown, hitMapObjectsLeft or hitMapObjectsRight
     * continue the arm, but only when some unlock is set.
     */
    public void hitMapObjects() {
        Camera camera = this.game.map;
        int column = 6;
        int tileW = Camera.tileWidth;
        int tileH = Camera.tileHeight;
        // Example with posX 96, posY 120 and 24-pixel cells: the probes are at (108, 95) above,
        // (108, 121) below, (95, 108) left and (121, 108) right.
        int upObject = camera.objectAt(this.posX + this.cellWidth / 2, this.posY - this.cellHeight - 1);
        int downObject = camera.objectAt(this.posX + this.cellWidth / 2, this.posY + 1);
        int leftObject = camera.objectAt(this.posX - 1, this.posY - this.cellHeight / 2);
        int rightObject = camera.objectAt(this.posX + this.cellWidth + 1, this.posY - this.cellHeight / 2);
        if (isCellValid(upObject) && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW / 2, this.posY - tileH - tileH / 2, 2)) {
            // The counter must rise on every tick the object stays in the blast, or isCellValid's
            // sum test fails on the next tick.
            Camera.objects[upObject][column]++;
            addObjectHitEffects(this.posX, this.posY - this.cellHeight, Camera.objects[upObject][0], (byte) 0);
        } else if (upObject == -1 && camera.isWalkable(this.posX + tileW / 2, this.posY - tileH - tileH / 2)
                && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW / 2, this.posY - tileH - tileH / 2, 2)) {
            if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                hitMapObjectsUp();
            }
        }
        if (isCellValid(downObject) && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW / 2, this.posY + tileH / 2, 2)) {
            Camera.objects[downObject][column]++;
            addObjectHitEffects(this.posX, this.posY + this.cellHeight, Camera.objects[downObject][0], (byte) 2);
        } else if (downObject == -1 && camera.isWalkable(this.posX + tileW / 2, this.posY + tileH / 2)
                && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW / 2, this.posY + tileH / 2, 2)) {
            if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                hitMapObjectsDown();
            }
        }
        if (isCellValid(leftObject) && camera.canPush(this.posX + 1, this.posY - 1, this.posX - tileW / 2, this.posY - tileH / 2, 2)) {
            Camera.objects[leftObject][column]++;
            addObjectHitEffects(this.posX - this.cellWidth, this.posY, Camera.objects[leftObject][0], (byte) 3);
        } else if (leftObject == -1 && camera.isWalkable(this.posX - tileW / 2, this.posY - tileH / 2)
                && camera.canPush(this.posX + 1, this.posY - 1, this.posX - tileW / 2, this.posY - tileH / 2, 2)) {
            if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                hitMapObjectsLeft();
            }
        }
        if (isCellValid(rightObject) && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW + tileW / 2, this.posY - tileH / 2, 2)) {
            Camera.objects[rightObject][column]++;
            addObjectHitEffects(this.posX + this.cellWidth, this.posY, Camera.objects[rightObject][0], (byte) 1);
        } else if (rightObject == -1 && camera.isWalkable(this.posX + tileW + tileW / 2, this.posY - tileH / 2)
                && camera.canPush(this.posX + 1, this.posY - 1, this.posX + tileW + tileW / 2, this.posY - tileH / 2, 2)) {
            // The same unlock rule as the other three arms, written as an early return.
            if (!GameScreen.dropUnlocked && !GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                return;
            }
            hitMapObjectsRight();
        }
    }

    /**
     * Continues the up arm from depth 2. The first tile above must be walkable. At each further
     * depth, a valid object is counted and passed to addObjectHitEffects, which ends the arm. An
     * empty, walkable tile goes one deeper only when the next tier is unlocked: depth 3 needs
     * shieldUnlocked or higher, depth 4 bootsUnlocked or higher, and depth 5 keyUnlocked. canPush
     * is always checked from the bomb's mid-height to the object.
     */
    public void hitMapObjectsUp() {
        Camera camera = this.game.map;
        int column = 6;
        int midX = this.posX + this.cellWidth / 2;
        int ch = this.cellHeight;
        if (camera.isWalkable(midX, this.posY - ch - ch / 2)) {
            int objectAtDepth2 = camera.objectAt(midX, this.posY - 2 * ch - ch / 2);
            if (isCellValid(objectAtDepth2) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY - 2 * ch - ch / 2, 2)) {
                // This check repeats the condition hitMapObjects tested before calling, so it
                // always holds on that path.
                if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                    Camera.objects[objectAtDepth2][column]++;
                    addObjectHitEffects(this.posX, this.posY - 2 * ch, Camera.objects[objectAtDepth2][0], (byte) 0);
                    return;
                }
            }
            if (objectAtDepth2 == -1 && camera.isWalkable(midX, this.posY - 2 * ch - ch / 2)) {
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    return;
                }
                int objectAtDepth3 = camera.objectAt(midX, this.posY - 3 * ch - ch / 2);
                if (isCellValid(objectAtDepth3) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY - 3 * ch - ch / 2, 2)) {
                    Camera.objects[objectAtDepth3][column]++;
                    addObjectHitEffects(this.posX, this.posY - 3 * ch, Camera.objects[objectAtDepth3][0], (byte) 0);
                } else if (objectAtDepth3 == -1 && camera.isWalkable(midX, this.posY - 3 * ch - ch / 2)) {
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        return;
                    }
                    int objectAtDepth4 = camera.objectAt(midX, this.posY - 4 * ch - ch / 2);
                    if (isCellValid(objectAtDepth4) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY - 4 * ch - ch / 2, 2)) {
                        Camera.objects[objectAtDepth4][column]++;
                        addObjectHitEffects(this.posX, this.posY - 4 * ch, Camera.objects[objectAtDepth4][0], (byte) 0);
                    } else if (objectAtDepth4 == -1 && camera.isWalkable(midX, this.posY - 4 * ch - ch / 2)) {
                        if (GameScreen.keyUnlocked) {
                            int objectAtDepth5 = camera.objectAt(midX, this.posY - 5 * ch - ch / 2);
                            if (isCellValid(objectAtDepth5) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY - 5 * ch - ch / 2, 2)) {
                                Camera.objects[objectAtDepth5][column]++;
                                addObjectHitEffects(this.posX, this.posY - 5 * ch, Camera.objects[objectAtDepth5][0], (byte) 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors hitMapObjectsUp downward, with the same depth tiers and canPush from the bomb's
     * mid-height. Going past depth 2 needs only that the depth-2 tile be walkable.
     */
    public void hitMapObjectsDown() {
        Camera camera = this.game.map;
        int column = 6;
        int midX = this.posX + this.cellWidth / 2;
        int ch = this.cellHeight;
        if (camera.isWalkable(midX, this.posY + ch / 2)) {
            int objectAtDepth2 = camera.objectAt(midX, this.posY + ch + ch / 2);
            if (isCellValid(objectAtDepth2) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY + ch + ch / 2, 2)) {
                if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                    Camera.objects[objectAtDepth2][column]++;
                    addObjectHitEffects(this.posX, this.posY + 2 * ch, Camera.objects[objectAtDepth2][0], (byte) 2);
                    return;
                }
            }
            if (camera.isWalkable(midX, this.posY + ch + ch / 2)) {
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    return;
                }
                int objectAtDepth3 = camera.objectAt(midX, this.posY + 2 * ch + ch / 2);
                if (isCellValid(objectAtDepth3) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY + 2 * ch + ch / 2, 2)) {
                    Camera.objects[objectAtDepth3][column]++;
                    addObjectHitEffects(this.posX, this.posY + 3 * ch, Camera.objects[objectAtDepth3][0], (byte) 2);
                } else if (objectAtDepth3 == -1 && camera.isWalkable(midX, this.posY + 2 * ch + ch / 2)) {
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        return;
                    }
                    int objectAtDepth4 = camera.objectAt(midX, this.posY + 3 * ch + ch / 2);
                    if (isCellValid(objectAtDepth4) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY + 3 * ch + ch / 2, 2)) {
                        Camera.objects[objectAtDepth4][column]++;
                        addObjectHitEffects(this.posX, this.posY + 4 * ch, Camera.objects[objectAtDepth4][0], (byte) 2);
                    } else if (objectAtDepth4 == -1 && camera.isWalkable(midX, this.posY + 3 * ch + ch / 2)) {
                        if (GameScreen.keyUnlocked) {
                            int objectAtDepth5 = camera.objectAt(midX, this.posY + 4 * ch + ch / 2);
                            if (isCellValid(objectAtDepth5) && camera.canPush(midX, this.posY - ch / 2, midX, this.posY + 4 * ch + ch / 2, 2)) {
                                Camera.objects[objectAtDepth5][column]++;
                                addObjectHitEffects(this.posX, this.posY + 5 * ch, Camera.objects[objectAtDepth5][0], (byte) 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors the arm logic for the left side on row midY. Each object must pass two canPush
     * checks: one from the bomb's centre and one from the tile just before it. In the deeper
     * branches the counter goes up after addObjectHitEffects, which does not read it, so that order
     * changes nothing.
     */
    public void hitMapObjectsLeft() {
        Camera camera = this.game.map;
        int column = 6;
        int midY = this.posY - this.cellHeight / 2;
        int cw = this.cellWidth;
        if (camera.isWalkable(this.posX - cw / 2, midY)) {
            int objectAtDepth2 = camera.objectAt(this.posX - cw - cw / 2, midY);
            if (isCellValid(objectAtDepth2) && camera.canPush(this.posX + cw / 2, midY, this.posX - cw - cw / 2, midY, 2)
                    && camera.canPush(this.posX - cw / 2, midY, this.posX - cw - cw / 2, midY, 2)) {
                if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                    Camera.objects[objectAtDepth2][column]++;
                    addObjectHitEffects(this.posX - 2 * cw, this.posY, Camera.objects[objectAtDepth2][0], (byte) 3);
                    return;
                }
            }
            if (camera.isWalkable(this.posX - cw - cw / 2, midY)) {
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    return;
                }
                int objectAtDepth3 = camera.objectAt(this.posX - 2 * cw - cw / 2, midY);
                if (isCellValid(objectAtDepth3) && camera.canPush(this.posX + cw / 2, midY, this.posX - 2 * cw - cw / 2, midY, 2)
                        && camera.canPush(this.posX - cw - cw / 2, midY, this.posX - 2 * cw - cw / 2, midY, 2)) {
                    addObjectHitEffects(this.posX - 3 * cw, this.posY, Camera.objects[objectAtDepth3][0], (byte) 3);
                    Camera.objects[objectAtDepth3][column]++;
                } else if (objectAtDepth3 == -1 && camera.isWalkable(this.posX - 2 * cw - cw / 2, midY)) {
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        return;
                    }
                    int objectAtDepth4 = camera.objectAt(this.posX - 3 * cw - cw / 2, midY);
                    if (isCellValid(objectAtDepth4) && camera.canPush(this.posX + cw / 2, midY, this.posX - 3 * cw - cw / 2, midY, 2)
                            && camera.canPush(this.posX - 2 * cw - cw / 2, midY, this.posX - 3 * cw - cw / 2, midY, 2)) {
                        addObjectHitEffects(this.posX - 4 * cw, this.posY, Camera.objects[objectAtDepth4][0], (byte) 3);
                        Camera.objects[objectAtDepth4][column]++;
                    } else if (objectAtDepth4 == -1 && camera.isWalkable(this.posX - 3 * cw - cw / 2, midY)) {
                        if (GameScreen.keyUnlocked) {
                            int objectAtDepth5 = camera.objectAt(this.posX - 4 * cw - cw / 2, midY);
                            if (isCellValid(objectAtDepth5) && camera.canPush(this.posX + cw / 2, midY, this.posX - 4 * cw - cw / 2, midY, 2)
                                    && camera.canPush(this.posX - 3 * cw - cw / 2, midY, this.posX - 4 * cw - cw / 2, midY, 2)) {
                                addObjectHitEffects(this.posX - 5 * cw, this.posY, Camera.objects[objectAtDepth5][0], (byte) 3);
                                Camera.objects[objectAtDepth5][column]++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors hitMapObjectsLeft toward the right, with the same pair of canPush checks and the same
     * unlock gates for each depth.
     */
    public void hitMapObjectsRight() {
        Camera camera = this.game.map;
        int column = 6;
        int midY = this.posY - this.cellHeight / 2;
        int cw = this.cellWidth;
        if (camera.isWalkable(this.posX + cw + cw / 2, midY)) {
            int objectAtDepth2 = camera.objectAt(this.posX + 2 * cw + cw / 2, midY);
            if (isCellValid(objectAtDepth2) && camera.canPush(this.posX + cw / 2, midY, this.posX + 2 * cw + cw / 2, midY, 2)
                    && camera.canPush(this.posX + cw + cw / 2, midY, this.posX + 2 * cw + cw / 2, midY, 2)) {
                if (GameScreen.dropUnlocked || GameScreen.shieldUnlocked || GameScreen.bootsUnlocked || GameScreen.keyUnlocked) {
                    Camera.objects[objectAtDepth2][column]++;
                    addObjectHitEffects(this.posX + 2 * cw, this.posY, Camera.objects[objectAtDepth2][0], (byte) 1);
                    return;
                }
            }
            if (camera.isWalkable(this.posX + 2 * cw + cw / 2, midY)) {
                if (!GameScreen.shieldUnlocked && !GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                    return;
                }
                int objectAtDepth3 = camera.objectAt(this.posX + 3 * cw + cw / 2, midY);
                if (isCellValid(objectAtDepth3) && camera.canPush(this.posX + cw / 2, midY, this.posX + 3 * cw + cw / 2, midY, 2)
                        && camera.canPush(this.posX + 2 * cw + cw / 2, midY, this.posX + 3 * cw + cw / 2, midY, 2)) {
                    Camera.objects[objectAtDepth3][column]++;
                    addObjectHitEffects(this.posX + 3 * cw, this.posY, Camera.objects[objectAtDepth3][0], (byte) 1);
                } else if (objectAtDepth3 == -1 && camera.isWalkable(this.posX + 3 * cw + cw / 2, midY)) {
                    if (!GameScreen.bootsUnlocked && !GameScreen.keyUnlocked) {
                        return;
                    }
                    int objectAtDepth4 = camera.objectAt(this.posX + 4 * cw + cw / 2, midY);
                    if (isCellValid(objectAtDepth4) && camera.canPush(this.posX + cw / 2, midY, this.posX + 4 * cw + cw / 2, midY, 2)
                            && camera.canPush(this.posX + 3 * cw + cw / 2, midY, this.posX + 4 * cw + cw / 2, midY, 2)) {
                        Camera.objects[objectAtDepth4][column]++;
                        addObjectHitEffects(this.posX + 4 * cw, this.posY, Camera.objects[objectAtDepth4][0], (byte) 1);
                    } else if (objectAtDepth4 == -1 && camera.isWalkable(this.posX + 4 * cw + cw / 2, midY)) {
                        if (GameScreen.keyUnlocked) {
                            int objectAtDepth5 = camera.objectAt(this.posX + 5 * cw + cw / 2, midY);
                            if (isCellValid(objectAtDepth5) && camera.canPush(this.posX + cw / 2, midY, this.posX + 5 * cw + cw / 2, midY, 2)
                                    && camera.canPush(this.posX + 4 * cw + cw / 2, midY, this.posX + 5 * cw + cw / 2, midY, 2)) {
                                Camera.objects[objectAtDepth5][column]++;
                                addObjectHitEffects(this.posX + 5 * cw, this.posY, Camera.objects[objectAtDepth5][0], (byte) 1);
                            }
                        }
                    }
                }
            }
        }
    }
}
