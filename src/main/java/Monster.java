/*
 * Runs every enemy on a GameScreen. loadConfig turns one short config row into kind, position,
 * heading, hit count and speed. update then dispatches on kind to a per-kind state machine that
 * rebuilds frameTable, advances frameTick and moves the monster, and draw picks per-kind sprite
 * offsets, queues the frame and tests contact with the player. Movement goes through moveSimple,
 * moveWithCollision or moveAndCollide, which probe the shared map, map objects and solid sparks,
 * snap to tile edges when blocked and take a new stateDir from chooseDirection or
 * chooseFreeDirection through the shared candidates Vector. In state 3 each finished blink cycle
 * spends one of hitsLeft; at zero the death point is stored, and playDeathAnimation, called at the
 * start of draw, plays smoke, shows killScore as digits and removes the monster from world.enemies.
 */
import java.util.Vector;

public class Monster extends Actor {
    /**
     * Static, so every monster reads the screen passed to the most recent Monster(GameScreen)
     * call; the no-argument constructor leaves it as it was, and it must be set before any monster
     * updates or draws.
     */
    public static GameScreen world;
    /**
     * Map reference assigned from world.map by dropShots, spawnTrap, patrolEdges, pickDirection
     * and computeTarget; fireBlastLine and placeSpark read it without assigning it, so it must
     * already hold the map when they run.
     */
    Camera tiles;
    /**
     * Kind taken from config[0]; it chooses the update routine and draw branch, the box size in
     * loadConfig and per-kind movement exceptions such as ignoring map objects (17, 18, 20) or
     * re-deciding at tile boundaries.
     */
    byte kind;
    /**
     * Hits left before death: every completed state-3 blink cycle decrements it, and the cycle
     * that brings it to exactly 0 records the death point; initialHits keeps the starting
     * count.
     */
    int hitsLeft;
    int initialHits;
    /**
     * Counts completed state-3 cycles starting from 1, so after two hits it reads 3.
     */
    int cycles = 1;
    /**
     * Shared by all monsters because it is static; setState on any instance overwrites it.
     */
    public static byte previousState;
    public static byte lastKind;
    public static final byte stateIdle = 0;
    public static final byte stateWalk = 1;
    public static final byte bulletKind = 2;
    public static final byte stateBlink = 3;
    public static final byte stateBurst = 4;
    public static final byte hitCount = 5;
    public static final byte killCount = 6;
    public static final byte deadCount = 7;
    public static final byte tilesTall = 8;
    public static final byte scale = 9;
    public static final byte stateJump = 10;
    public static final byte stateDie = 11;
    public static final byte stateShoot = 12;
    public static final byte stateFall = 13;
    public static final byte stateHit = 14;
    public static final byte stateRun = 15;
    public static final byte stateAttack = 16;
    public static final byte soundId = 17;
    public static final byte bounds = 18;
    public static final byte fireCount = 19;
    public static final byte fireRate = 20;
    public static final byte flashTicks = 21;
    public static final byte unused = 22;
    public static final byte pauseFrames = 23;
    public static final byte stateStomp = 24;
    public static final byte trailLength = 25;
    public static final byte shiftValue = 26;
    public static final byte stateSpare = 27;
    public static final byte spawnTicks = 28;
    public static final byte carryFrames = 29;
    public static final byte tileCount = 30;
    public static final byte tilesWide = 31;
    public static final byte scaleShift = 32;
    /**
     * Death point; -1 in both means alive. The state-3 branches copy posX and posY here when
     * hitsLeft runs out, and playDeathAnimation treats both being set as the start of the death
     * animation.
     */
    int deathX = -1;
    int deathY = -1;
    boolean alive = true;
    /**
     * Score shown by drawNumber during the death animation, set by loadConfig from hitsLeft: 1
     * gives 100, 2 gives 200, 3 gives 300 and anything above 3 gives 1000; 0 or less leaves it 0,
     * which draws no digits.
     */
    int killScore;
    /**
     * Sprite frame chosen each tick from frameTable[frameTick]; -1 makes draw return before
     * queuing anything or testing player contact, which is how the blink and hidden sequences
     * work.
     */
    byte currentFrame;
    int speed2;
    /**
     * Frame picked by placeEffect and used as a row index into spriteOffsets and spriteRects; -1
     * means nothing is queued.
     */
    int blastFrame;
    int turnCount;
    int spawnDelay;
    public byte animState = 0;
    public static final byte lowHealth = 4;
    public static final byte midHealth = 6;
    public static final byte highHealth = 8;
    public static final byte maxHealth = 10;
    public static final int spawnRange = 150;
    public static final byte defaultHealth = 50;
    public static final byte maxLives = 10;
    public static final int startX = 100;
    public static final int startY = 200;
    /**
     * Shared tick counter with different thresholds per kind: tryGrabPlatform acts at 10 or more,
     * leaveMark every 50, updateToad leaves state 1 at 100 and computeTarget switches target at
     * 200. Each of these resets it to 0 when it acts.
     */
    public int actionTicks = 0;
    /**
     * Per-cell animation counters for placeEffect, three per direction, numbered by distance 1, 2,
     * 3. Keeping them separate lets each cell of a blast advance on its own.
     */
    int upBlastCounter1;
    int downBlastCounter1;
    int leftBlastCounter1;
    int rightBlastCounter1;
    int upBlastCounter2;
    int downBlastCounter2;
    int leftBlastCounter2;
    int rightBlastCounter2;
    int upBlastCounter3;
    int downBlastCounter3;
    int leftBlastCounter3;
    int rightBlastCounter3;
    /**
     * Source rectangles queued by placeEffect, indexed by blastFrame; the effect tables only
     * yield values 6 to 13, and the row count must stay in step with spriteOffsets.
     */
    int[][] spriteRects = new int[][] { 
        { 99, 24, 18, 18 },
        { 72, 0, 24, 24 },
        { 96, 0, 24, 24 },
        { 24, 24, 24, 24 },
        { 48, 0, 24, 24 },
        { 48, 48, 24, 24 },
        { 48, 24, 24, 24 },
        { 72, 24, 24, 24 },
        { 96, 48, 24, 24 },
        { 72, 48, 24, 24 },
        { 24, 3, 24, 18 },
        { 22, 60, 24, 12 },
        { 0, 5, 18, 24 },
        { 0, 36, 12, 24 },
        { 13, 29, 10, 24 },
        { 19, 3, 5, 18 },
        { 17, 61, 5, 10 },
        { 23, 49, 24, 10 },
        { 0, 0, 18, 5 },
        { 1, 31, 10, 5 } };
    /**
     * Per-frame placement for placeEffect: column 0 (unmirrored) or 1 (mirrored) is subtracted
     * from x and column 3 is added to y. Example: row 10 with mirrored false gives drawX = x and
     * drawY = y - 3.
     */
    int[][] spriteOffsets = new int[][] { 
        { -3, -3, -3, -3 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, -3, -3 },
        { 0, 0, -6, -6 },
        { -3, -3, 0, 0 },
        { -6, -6, 0, 0 },
        { -14, 0, 0, 0 },
        { -19, 0, -3, -3 },
        { -19, 0, -7, -7 },
        { 0, 0, -14, 0 },
        { -3, -3, -19, 0 },
        { -7, -7, -19, 0 } };
    /**
     * sprintTicks counts ticks spent sprinting for kinds other than 16 and ends the sprint after
     * 40; sprinting blocks a fresh kind-16 sprint while it is set.
     */
    int sprintTicks = 0;
    boolean sprinting = false;
    byte spriteSheetA = 0;
    byte spriteSheetB = 0;
    byte spriteSheetC = 0;
    /**
     * Tick counter for updateSpeedBoost, advanced only while moveSpeed is 10.
     */
    short speedBoostTicks = 0;
    /**
     * For kind 30, update calls updateChase after updateStone only while this is true;
     * updateStone's state 5 clears it and sets it again when that sequence or a blink cycle ends.
     */
    boolean chaseEnabled = true;
    public static final byte phaseOne = 7;
    public static final byte phaseTwo = 7;
    /**
     * Horizontal direction of moveInArc; it flips when posX is clamped at either end of the arc.
     */
    boolean movingRight = true;
    /**
     * Vertical step of patrolEdges; its sign flips each time posY leaves the top-to-bottom band.
     */
    int patrolStepY = 20;
    /**
     * bounceCount counts vertical steps since the last horizontal turn in patrolEdges; bounceStep
     * is the signed horizontal step, negated once more than 50 vertical steps have passed.
     */
    int bounceCount = 0;
    int bounceStep = 25;
    /**
     * Scratch list refilled by chooseDirection and chooseFreeDirection; directionTowardPlayerX,
     * directionTowardPlayerY and pickDirection read whatever the latest fill left, so they must run
     * after a choose call made at the same position.
     */
    Vector candidates = new Vector();
    /**
     * Direction codes shared by stateDir and the choose methods: 0 moves by (0, -speed), 1 by
     * (+speed, 0), 2 by (0, +speed), 3 by (-speed, 0). The same four instances are added to
     * candidates, so pickDirection can test membership with contains.
     */
    ValueHolder dirUp = new ValueHolder(0);
    ValueHolder dirDown = new ValueHolder(2);
    ValueHolder dirLeft = new ValueHolder(3);
    ValueHolder dirRight = new ValueHolder(1);
    /**
     * Scratch counter for canFire, always reset to 0 before it returns.
     */
    short matchingSparkCount = 0;
    /**
     * Ring index into world.coins used by updateCoins; it wraps at 30, so world.coins needs at
     * least 30 entries.
     */
    int bulletSlot = 0;
    /**
     * Phase 0 to 4 for updateCoins; it is advanced before use, so the first shot uses phase 1.
     */
    int shootPhase = 0;
    public static final byte dropCount = 34;
    /**
     * Kind-31 tick counter in update, cycling 2 to 200 and back to 1; its multiples of 20, 50 and
     * 100 trigger aiming and speed bursts.
     */
    int attackTicks = 1;
    /**
     * Ticks spent at speed 10 during the kind-31 burst; at 30 the speed returns to 6.
     */
    int burstTicks = 0;
    /**
     * Per-frame draw offsets for kinds 0, 9 and 26, indexed by currentFrame 0 to 4: column
     * flipIndex is subtracted from posX and column 2 is added to posY.
     */
    byte[][] moleOffsets = new byte[][] { { 0, 24, 0, -32 }, { 1, 26, 0, -34 }, { 0, 24, 0, -35 }, { -5, 20, 0, -33 }, { 0, 23, 0, -34 } };
    int[][] bulletRects = new int[][] { 
        { 17, 0, 32, 52 },
        { 61, 3, 32, 48 },
        { 105, 4, 32, 46 },
        { 17, 64, 31, 52 },
        { 61, 67, 32, 48 },
        { 104, 69, 33, 46 },
        { 10, 132, 63, 32 },
        { 80, 130, 58, 34 },
        { 143, 131, 54, 38 } };
    int[][] effectRects = new int[][] { 
        { 0, 2, 211, 273 },
        { 228, 3, 211, 273 },
        { 456, 5, 192, 270 },
        { 660, 1, 193, 274 },
        { 872, 1, 194, 274 },
        { 1079, 0, 193, 274 },
        { 1290, 2, 192, 272 },
        { 10, 332, 212, 260 },
        { 249, 383, 202, 210 },
        { 477, 360, 232, 230 },
        { 724, 359, 215, 231 },
        { 965, 353, 193, 237 },
        { 1179, 368, 194, 224 },
        { 1387, 336, 193, 254 },
        { 24, 640, 195, 255 },
        { 240, 641, 194, 254 },
        { 462, 640, 225, 255 },
        { 703, 662, 217, 234 },
        { 927, 667, 217, 229 },
        { 1153, 667, 217, 229 } };
    /**
     * Draw offsets for kinds 2, 22 and 23; updateJump produces frames 0 to 6, one row each.
     */
    int[][] iceStickOffsets = new int[][] { { 0, 27, 0, -42 }, { 0, 27, 0, -39 }, { 0, 26, 0, -57 }, { 0, 27, -1, -67 }, { 0, 26, 0, -41 }, { 0, 27, 0, -38 }, { 0, 26, 0, -56 } };
    /**
     * Draw offsets for kinds 1, 8 and 27 at frames 0 to 4; draw also shifts x by -3 and y by -6.
     */
    byte[][] smallGoblinOffsets = new byte[][] { { 0, 30, 0, -49 }, { 2, 33, -3, -54 }, { 0, 30, 0, -53 }, { 0, 30, 0, -51 }, { 0, 31, 0, -53 } };
    /**
     * yellowCourtyardOffsets serves kinds 13, 17, 28 and divingPoolOffsets serves kinds 14, 19;
     * both are read at frames 0 to 3.
     */
    int[][] yellowCourtyardOffsets = new int[][] { { 0, 26, 0, -30 }, { 0, 26, 0, -32 }, { 0, 26, 0, -35 }, { 1, 27, 0, -29 } };
    int[][] divingPoolOffsets = new int[][] { { 0, 34, 0, -32 }, { 0, 34, 0, -31 }, { 0, 34, 0, -37 }, { -2, 36, 0, -33 } };
    /**
     * Kind-6 offsets; unlike the others, draw adds column 3 to y, so frame 0 unmirrored gives
     * drawX = posX - 48 and drawY = posY + 48.
     */
    int[][] toadOffsets = new int[][] { { 48, 72, 86, 48 }, { 61, 74, 61, 24 }, { 49, 83, 59, 48 }, { 50, 87, 58, 59 }, { 62, 96, 59, 26 } };
    /**
     * Kind-29 offsets for frames 0 to 2 produced by updateButterfly.
     */
    int[][] butterflyOffsets = new int[][] { { 36, 91, -18, -100 }, { 26, 81, -15, -106 }, { 13, 68, -14, -112 }, { 26, 81, -15, -106 } };
    /**
     * Kind-30 offsets for frames 0 to 2; draw subtracts a further 24 from x.
     */
    int[][] stoneOffsets = new int[][] { { 25, 115, -15, -105 }, { 36, 126, -7, -107 }, { 41, 131, 0, -113 } };
    /**
     * Kind-31 offsets, one row for each frame 0 to 20 produced by updateHunter.
     */
    int[][] bombNetOffsets = new int[][] { 
        { 0, 74, 0, -67 },
        { 0, 74, -7, -66 },
        { 0, 74, -1, -67 },
        { 0, 74, -7, -61 },
        { 0, 74, 0, -66 },
        { 0, 74, -6, -63 },
        { 0, 74, -2, -66 },
        { 0, 74, -6, -68 },
        { 0, 74, -2, -66 },
        { 0, 66, 0, -71 },
        { 12, 70, 0, -70 },
        { 0, 66, 0, -73 },
        { -9, 54, 0, -70 },
        { 0, 66, 0, -73 },
        { 0, 74, 0, -67 },
        { 0, 74, 0, -66 },
        { 0, 74, 0, -65 },
        { 7, 74, 0, -67 },
        { 7, 74, 0, -67 },
        { 7, 74, 0, -67 },
        { 14, 87, 6, -69 } };
    /**
     * Kind-32 offsets; updateShooter only produces frames 0 and 1 (and -1, which is not drawn), so
     * only the first two rows are read.
     */
    int[][] flyingOffsets = new int[][] { { 0, 112, 0, -137 }, { 0, 112, 0, -137 }, { 1, 0, 4, 0, -4 }, { 1, 3, 7, -1, -6 }, { 4, 10, -5, -7 }, { 8, 16, -7, -14 }, { 9, 17, -9, -16 }, { 11, 19, -11, -18 } };
    int[][] boxRects = new int[][] { { 0, 2, 46, 28 }, { 56, 2, 48, 30 }, { 115, 2, 56, 38 } };
    /**
     * Smoke offsets for the four frames of the death animation in playDeathAnimation.
     */
    int[][] deathOffsets = new int[][] { { 13, 12, -3, -19 }, { 22, 23, -6, -36 }, { 25, 28, -7, -31 }, { 24, 27, -6, -28 } };
    /**
     * Set by computeTarget when the 200-tick target is chosen; updateStone's state 5 consumes it
     * on the first frame 2 by calling dropShots once.
     */
    boolean useSkill = false;
    /**
     * Landing point of the kind-30 chase; waiting true means updateChase recomputes it on the next
     * call.
     */
    int[] targetPoint = { -1, -1 };
    boolean waiting = true;
    int stepCounter = 0;
    /**
     * Hop step counter for chaseStep: calls 1 to 4 rise, later calls fall, and landing resets it.
     */
    short hopCount = 0;
    /**
     * moveStep is the rise per hop tick, and falls use twice it; stepDir is the signed horizontal
     * step of stepTowardTargetX.
     */
    int moveStep = 30;
    int stepDir = 20;
    boolean facingLeft2 = true;
    int jumpCount = 0;
    int scoreTemp = 0;
    int pad = 0;

    public Monster() {
    }

    /**
     * Stores the screen in the static world field, so creating any monster rebinds every existing
     * monster to this screen.
     */
    public Monster(GameScreen screen) {
        world = screen;
        Math.abs(0);
    }

    /**
     * Layout of config: [0] kind, [1] x, [2] y, [3] direction code, [4] hit count, [5] speed code.
     * Speed codes 1 to 4 map to 4, 6, 8 and 10, and other codes leave moveSpeed unchanged.
     * Example: {5, 48, 96, 1, 2, 3} gives a kind-5 monster heading right at speed 8 with two hits,
     * worth 200.
     */
    public void loadConfig(short[] config) {
        kind = (byte) config[0];
        posX = config[1];
        posY = config[2];
        stateDir = (byte) config[3];
        hitsLeft = config[4];
        if (hitsLeft == 1) {
            killScore = 100;
        }
        if (hitsLeft == 2) {
            killScore = 200;
        }
        if (hitsLeft == 3) {
            killScore = 300;
        }
        if (hitsLeft > 3) {
            killScore = 1000;
        }
        initialHits = hitsLeft;
        switch (config[5]) {
            case 1: {
                moveSpeed = 4;
                break;
            }
            case 2: {
                moveSpeed = 6;
                break;
            }
            case 3: {
                moveSpeed = 8;
                break;
            }
            case 4: {
                moveSpeed = 10;
                break;
            }
        }
        // All kinds start walking in state 1 except kind 30, which starts in state 5 so
        // updateStone runs its landing sequence first.
        state = 1;
        if (kind == 30) {
            state = 5;
        }
        frameTick = 0;
        // Default 24 by 24 box; kinds 29, 6, 30 and 32 get wider boxes, which the move clamps,
        // overlapsEnemy and the kind-30 player hitbox all use.
        height = 24;
        width = 24;
        if (kind == 29) {
            width = 96;
            height = 24;
        }
        if (kind == 6) {
            width = 168;
            height = 48;
        }
        if (kind == 30) {
            width = 168;
            height = 48;
        }
        if (kind == 32) {
            width = 120;
            height = 48;
        }
    }

    /**
     * Update for kinds 0, 9, 26. State 0 shows nothing for 12 ticks, then walks. State 1 walks
     * with frames 0 to 3, kind 26 through moveWithCollision and the others through moveSimple.
     * State 2 holds frame 4 for 11 ticks and is entered from chooseDirection when a re-roll
     * happens for kind 0. State 3 alternates frames 0 and 4 as a hit blink.
     */
    public void updateWanderer() {
        switch (state) {
            case 0: {
                frameTable = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
                if (frameTable != null) {
                    // The tick is pre-incremented, so from frameTick 11 it reaches 12, wraps to 0
                    // and switches to walking on the same call; the frame read is then index 0.
                    if (++frameTick >= frameTable.length) {
                        state = 1;
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                }
                break;
            }
            case 1: {
                frameTable = new byte[] { 0, 1, 2, 3 };
                switch (stateDir) {
                    case 0: {
                        if (kind == 26) {
                            moveWithCollision(0, -moveSpeed);
                            break;
                        }
                        moveSimple(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        if (kind == 26) {
                            moveWithCollision(moveSpeed, 0);
                            break;
                        }
                        moveSimple(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        if (kind == 26) {
                            moveWithCollision(0, moveSpeed);
                            break;
                        }
                        moveSimple(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        if (kind == 26) {
                            moveWithCollision(-moveSpeed, 0);
                            break;
                        }
                        moveSimple(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 2: {
                frameTable = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 4, 0, 4, 0, 4, 0, 4, 0 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    // Example with hitsLeft 2: the first finished blink leaves 1 and resumes
                    // walking; the second reaches 0, stores the death point and returns without
                    // setting currentFrame, so playDeathAnimation takes over on the next draw.
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Sprint burst for kinds 12 and 16, the only kinds update calls this for. Kind 16 enters a
     * burst at speed 10 on an even random roll and ends it only when moveSimple is blocked. Kind 12
     * enters when it overlaps another enemy or touches the player, and leaves after 40 ticks at
     * speed 6.
     */
    public void updateSprint() {
        if (kind == 16 && world.randomRange(0, 20) % 2 == 0 && !sprinting) {
            sprinting = true;
            moveSpeed = 10;
        } else if ((kind != 16 && overlapsEnemy() && sprintTicks == 0) || (checkPlayerHit() && sprintTicks == 0)) {
            sprinting = true;
            moveSpeed = 10;
        }
        if (sprinting && kind != 16) {
            ++sprintTicks;
            // Example: a sprint starts with sprintTicks 0 and reaches 41 on the 41st counted tick;
            // speed then drops to 6 and the next sprint can start.
            if (sprintTicks > 40) {
                sprintTicks = 0;
                sprinting = false;
                moveSpeed = 6;
            }
        }
    }

    /**
     * Tests whether any other monster's anchor point (its posX, posY) lies in this monster's box,
     * which spans posX to posX + width and posY - height to posY, with posY as the bottom edge.
     * Every element of world.enemies is cast to Monster, so that list must hold only monsters.
     */
    boolean overlapsEnemy() {
        Vector enemies = world.enemies;
        for (int i = 0; i < enemies.size(); ++i) {
            int otherX = ((Monster) enemies.elementAt(i)).posX;
            int otherY = ((Monster) enemies.elementAt(i)).posY;
            if (enemies.elementAt(i) == this || otherX < posX || otherX > posX + width || otherY > posY || otherY < posY - height) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Probes one pixel beyond the leading edge in the direction of travel for a solid spark via
     * solidSparkAt. On a hit it switches to state 2, sets jumping on the first idle spark from
     * findIdleSpark and returns true. The probe runs only when actionTicks has reached 10, and each
     * probe resets it, so probes are spaced by whatever advances actionTicks.
     */
    public boolean tryGrabPlatform(int dx, int dy) {
        if (actionTicks >= 10) {
            actionTicks = 0;
            // Example moving up with posX 48, posY 96 and a 24 by 24 box: the probe point is (60,
            // 71), just above the top edge at the horizontal centre.
            if (dy < 0 && solidSparkAt(posX + width / 2, posY - height - 1)) {
                state = 2;
                Spark spark = findIdleSpark();
                if (spark != null) {
                    spark.jumping = true;
                }
                return true;
            }
            if (dy > 0 && solidSparkAt(posX + width / 2, posY + 1)) {
                state = 2;
                Spark spark = findIdleSpark();
                if (spark != null) {
                    spark.jumping = true;
                }
                return true;
            }
            if (dx < 0 && solidSparkAt(posX - 1, posY - height / 2)) {
                state = 2;
                Spark spark = findIdleSpark();
                if (spark != null) {
                    spark.jumping = true;
                }
                return true;
            }
            if (dx > 0 && solidSparkAt(posX + width + 1, posY - height / 2)) {
                state = 2;
                Spark spark = findIdleSpark();
                if (spark != null) {
                    spark.jumping = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first spark in world.sparks whose armedState and bombKind are both 0, or null
     * when none matches.
     */
    public Spark findIdleSpark() {
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.armedState == 0 && spark.bombKind == 0) {
                return spark;
            }
        }
        return null;
    }

    /**
     * Update for kinds 1, 8, 27. State 0 hides the monster for 19 ticks. State 1 walks with each
     * of frames 0 to 3 held two ticks, kind 8 through moveSimple and kinds 1 and 27 through
     * moveWithCollision, and kind 27 then probes for a spark ahead. State 2 holds frame 0 for 9
     * ticks after a spark hit. State 3 blinks frames 0 and 4 for 7 ticks per hit.
     */
    public void updateRunner() {
        switch (state) {
            case 0: {
                frameTable = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        state = 1;
                    }
                    currentFrame = frameTable[frameTick];
                }
                break;
            }
            case 1: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 8) {
                            moveSimple(0, -moveSpeed);
                        }
                        if (kind == 1 || kind == 27) {
                            moveWithCollision(0, -moveSpeed);
                        }
                        if (kind == 27) {
                            tryGrabPlatform(0, -moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 8) {
                            moveSimple(moveSpeed, 0);
                        }
                        if (kind == 1 || kind == 27) {
                            moveWithCollision(moveSpeed, 0);
                        }
                        if (kind == 27) {
                            tryGrabPlatform(moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 8) {
                            moveSimple(0, moveSpeed);
                        }
                        if (kind == 1 || kind == 27) {
                            moveWithCollision(0, moveSpeed);
                        }
                        if (kind == 27) {
                            tryGrabPlatform(0, moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 8) {
                            moveSimple(-moveSpeed, 0);
                        }
                        if (kind == 1 || kind == 27) {
                            moveWithCollision(-moveSpeed, 0);
                        }
                        if (kind == 27) {
                            tryGrabPlatform(-moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                }
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
            case 2: {
                frameTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 4, 0, 4, 0, 4, 0 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kinds 2, 22, 23, with only a walk state and a hit state. Kinds 22 and 23 move
     * through moveWithCollision and kind 2 through moveSimple, all with frames 0 to 3 held two
     * ticks. The hit state shows frames 4, 5, 6 for two ticks each and then spends one repeat.
     */
    public void updateJump() {
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 23 || kind == 22) {
                            moveWithCollision(0, -moveSpeed);
                        }
                        if (kind == 2) {
                            moveSimple(0, -moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 23 || kind == 22) {
                            moveWithCollision(moveSpeed, 0);
                        }
                        if (kind == 2) {
                            moveSimple(moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 23 || kind == 22) {
                            moveWithCollision(0, moveSpeed);
                        }
                        if (kind == 2) {
                            moveSimple(0, moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                        if (kind == 23 || kind == 22) {
                            moveWithCollision(-moveSpeed, 0);
                        }
                        if (kind == 2) {
                            moveSimple(-moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 4, 4, 5, 5, 6, 6 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    hitsLeft--;
                    ++cycles;
                    if (hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kinds 3, 10, 21, 24. frameTable is set to the walk cycle before the switch, so
     * state 1 always has a table. Kind 24 moves through moveWithCollision and the others through
     * moveSimple.
     */
    public void updateCrawler() {
        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0: {
                        if (kind == 24) {
                            moveWithCollision(0, -moveSpeed);
                            break;
                        }
                        moveSimple(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        if (kind == 24) {
                            moveWithCollision(moveSpeed, 0);
                            break;
                        }
                        moveSimple(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        if (kind == 24) {
                            moveWithCollision(0, moveSpeed);
                            break;
                        }
                        moveSimple(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        if (kind == 24) {
                            moveWithCollision(-moveSpeed, 0);
                            break;
                        }
                        moveSimple(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            // Unlike the other hit states this one ignores hitsLeft: after one 6-tick blink the
            // death point is stored, so a single hit ends these kinds.
            case 3: {
                frameTable = new byte[] { 0, 3, 0, 3, 0, 3 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    // No return follows, so on the dying tick currentFrame is set from index 0 of
                    // the blink table.
                    deathX = posX;
                    deathY = posY;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Drops a map object at this monster's tile every 50 draws; draw calls it only for kind 3 and
     * increments actionTicks afterwards. The four chooseDirection calls detect being fully
     * enclosed: the candidate test depends on position only, so all four return -1 together. Three
     * fixed positions are skipped, and a mark also needs the monster alive,
     * world.context.currentState 7 and not blinking.
     */
    public void leaveMark() {
        Camera map = world.map;
        int choiceDown = chooseDirection(0, moveSpeed);
        int choiceUp = chooseDirection(0, -moveSpeed);
        int choiceRight = chooseDirection(moveSpeed, 0);
        int choiceLeft = chooseDirection(-moveSpeed, 0);
        if (choiceDown == -1 && choiceUp == -1 && choiceRight == -1 && choiceLeft == -1) {
            return;
        }
        if (posX == 0 && posY == 72) {
            return;
        }
        if (posX == 0 && posY == 96) {
            return;
        }
        if (posX == 24 && posY == 72) {
            return;
        }
        // Since draw increments actionTicks after this call, the reset to 0 puts the next mark
        // exactly 50 draws later; a mark is possible on the very first draw because 0 % 50 is 0.
        if (actionTicks % 50 == 0 && alive && world.context.currentState == GameCanvas.STATE_GAMEPLAY && state != 3) {
            actionTicks = 0;
            // Snaps to the tile containing the monster. Example with tile size 24: posX 50 and
            // posY 98 give cell (48, 96). The row {1, cellX, cellY, 0, 24, 24, 0} is appended to
            // Camera.objects, and kind 1 is one that isSolid accepts.
            int cellX = posX / Camera.tileWidth * Camera.tileWidth;
            int cellY = posY / Camera.tileHeight * Camera.tileHeight;
            int[] entry = { 1, cellX, cellY, 0, 24, 24, 0 };
            Camera.objects = map.appendObject(Camera.objects, entry);
        }
    }

    /**
     * Update for kinds 7, 15, 20. It advances actionTicks every tick, which lets kind 7's
     * tryGrabPlatform probe every tenth tick. Up uses frames 4 to 6, down 0 to 2 and both sides 7
     * to 9, with draw mirroring the left-facing case. Kinds 7 and 20 move through
     * moveWithCollision and kind 15 through moveSimple. State 2 holds the heading's first frame
     * for 12 ticks.
     */
    public void updateBird() {
        ++actionTicks;
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 4, 4, 5, 5, 4, 4, 6, 6 };
                        if (kind == 7 || kind == 20) {
                            moveWithCollision(0, -moveSpeed);
                            if (kind == 7) {
                                tryGrabPlatform(0, -moveSpeed);
                            }
                        } else {
                            moveSimple(0, -moveSpeed);
                        }
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 7, 7, 8, 8, 7, 7, 9, 9 };
                        if (kind == 7 || kind == 20) {
                            moveWithCollision(moveSpeed, 0);
                            if (kind == 7) {
                                tryGrabPlatform(moveSpeed, 0);
                            }
                        } else {
                            moveSimple(moveSpeed, 0);
                        }
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 };
                        if (kind == 7 || kind == 20) {
                            moveWithCollision(0, moveSpeed);
                            if (kind == 7) {
                                tryGrabPlatform(0, moveSpeed);
                            }
                        } else {
                            moveSimple(0, moveSpeed);
                        }
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 7, 7, 8, 8, 7, 7, 9, 9 };
                        if (kind == 7 || kind == 20) {
                            moveWithCollision(-moveSpeed, 0);
                            if (kind == 7) {
                                tryGrabPlatform(-moveSpeed, 0);
                            }
                        } else {
                            moveSimple(-moveSpeed, 0);
                        }
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 2: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
                        break;
                    }
                }
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 3, 0, 3, 0, 3, 0, 3 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    hitsLeft--;
                    ++cycles;
                    if (hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kinds 4, 12, 18, also advancing actionTicks. Walking uses frames 7 to 9 up, 4 to
     * 6 sideways and 0 to 2 down. Kinds 4 and 18 move through moveWithCollision and kind 12
     * through moveSimple. State 2 holds the heading's pose for 11 ticks and can end in death when
     * hitsLeft is 0; kind 4 enters it after every hit instead of walking.
     */
    public void updateDash() {
        ++actionTicks;
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 7, 7, 8, 8, 9, 9, 8, 8 };
                        if (kind == 4 || kind == 18) {
                            moveWithCollision(0, -moveSpeed);
                        }
                        if (kind == 12) {
                            moveSimple(0, -moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 4, 4, 5, 5, 6, 6, 5, 5 };
                        if (kind == 4 || kind == 18) {
                            moveWithCollision(moveSpeed, 0);
                        }
                        if (kind == 12) {
                            moveSimple(moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
                        if (kind == 4 || kind == 18) {
                            moveWithCollision(0, moveSpeed);
                        }
                        if (kind == 12) {
                            moveSimple(0, moveSpeed);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 4, 4, 5, 5, 6, 6, 5, 5 };
                        if (kind == 4 || kind == 18) {
                            moveWithCollision(-moveSpeed, 0);
                        }
                        if (kind == 12) {
                            moveSimple(-moveSpeed, 0);
                            break;
                        }
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 2: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        if (hitsLeft == 0) {
                            deathX = posX;
                            deathY = posY;
                            return;
                        }
                        state = 1;
                    }
                    currentFrame = frameTable[frameTick];
                    // The state-2 tables contain only frames 9, 6 or 2, so for kind 4 this holds
                    // on every tick of the pose and fireBlastLine runs eleven times. fireBlastLine
                    // overwrites frameTable through placeEffect; this does not disturb the pose
                    // because currentFrame was already read and the next tick rebuilds the table.
                    if (kind == 4 && (currentFrame == 2 || currentFrame == 9 || currentFrame == 6)) {
                        fireBlastLine(stateDir);
                    }
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 3, 0, 3, 0, 3, 0, 3, 0, 3, 0 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        hitsLeft--;
                        ++cycles;
                        if (hitsLeft == 0) {
                            deathX = posX;
                            deathY = posY;
                            return;
                        }
                        state = 1;
                        // Kind 4 goes from a finished hit blink straight into the firing pose
                        // rather than back to walking.
                        if (kind == 4) {
                            state = 2;
                        }
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
        }
    }

    /**
     * Fires a line of up to three tiles in direction dir from this monster's tile. The position is
     * first snapped to the nearest tile corner, then each further cell is tested with isWalkable.
     * Passing cells get blastTile, which hits whatever stands there, and placeEffect, which
     * advances that cell's own animation counter and queues its sprite.
     */
    public void fireBlastLine(int dir) {
        int alignX = posX;
        int alignY = posY;
        int cellX = posX / tiles.tileWidth * tiles.tileWidth;
        int nextX = posX / tiles.tileWidth * tiles.tileWidth + tiles.tileWidth;
        int cellY = posY / tiles.tileHeight * tiles.tileHeight;
        int nextY = posY / tiles.tileHeight * tiles.tileHeight + tiles.tileHeight;
        // Snap rule: the lower corner wins at or below half a tile. Example with tile width 24:
        // posX 58 is 10 from 48, so alignX is 48; posX 61 is 13 away, so alignX becomes 72.
        if (posX % tiles.tileWidth != 0) {
            alignX = (Math.abs(posX - cellX) <= tiles.tileWidth / 2) ? cellX : nextX;
        }
        if (posY % tiles.tileHeight != 0) {
            alignY = (Math.abs(posY - cellY) <= tiles.tileHeight / 2) ? cellY : nextY;
        }
        switch (dir) {
            case 0: {
                if (isWalkable(alignX + tiles.tileWidth / 2, alignY - tiles.tileHeight - tiles.tileHeight / 2)) {
                    blastTile(alignX, alignY - tiles.tileHeight);
                    placeEffect(0, alignX, alignY - tiles.tileHeight, upBlastCounter1, 1);
                    if (isWalkable(alignX + tiles.tileWidth / 2, alignY - 2 * tiles.tileHeight - tiles.tileHeight / 2)) {
                        blastTile(alignX, alignY - 2 * tiles.tileHeight);
                        placeEffect(0, alignX, alignY - 2 * tiles.tileHeight, upBlastCounter2, 2);
                        if (isWalkable(alignX + tiles.tileWidth / 2, alignY - 3 * tiles.tileHeight - tiles.tileHeight / 2)) {
                            blastTile(alignX, alignY - 3 * tiles.tileHeight);
                            placeEffect(0, alignX, alignY - 3 * tiles.tileHeight, upBlastCounter3, 3);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (isWalkable(alignX + tiles.tileWidth + tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                    blastTile(alignX + tiles.tileWidth, alignY);
                    placeEffect(1, alignX + tiles.tileWidth, alignY, rightBlastCounter1, 1);
                    if (isWalkable(alignX + 2 * tiles.tileWidth + tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                        blastTile(alignX + 2 * tiles.tileWidth, alignY);
                        placeEffect(1, alignX + 2 * tiles.tileWidth, alignY, rightBlastCounter2, 2);
                        if (isWalkable(alignX + 3 * tiles.tileWidth + tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                            blastTile(alignX + 3 * tiles.tileWidth, alignY);
                            placeEffect(1, alignX + 3 * tiles.tileWidth, alignY, rightBlastCounter3, 3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (isWalkable(alignX + tiles.tileWidth / 2, alignY + tiles.tileHeight / 2)) {
                    blastTile(alignX, alignY + tiles.tileHeight);
                    placeEffect(2, alignX, alignY + tiles.tileHeight, downBlastCounter1, 1);
                    if (isWalkable(alignX + tiles.tileWidth / 2, alignY + tiles.tileHeight + tiles.tileHeight / 2)) {
                        blastTile(alignX, alignY + 2 * tiles.tileHeight);
                        placeEffect(2, alignX, alignY + 2 * tiles.tileHeight, downBlastCounter2, 2);
                        if (isWalkable(alignX + tiles.tileWidth / 2, alignY + 2 * tiles.tileHeight + tiles.tileHeight / 2)) {
                            blastTile(alignX, alignY + 3 * tiles.tileHeight);
                            placeEffect(2, alignX, alignY + 3 * tiles.tileHeight, downBlastCounter3, 3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (isWalkable(alignX - tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                    blastTile(alignX - tiles.tileWidth, alignY);
                    placeEffect(3, alignX - tiles.tileWidth, alignY, leftBlastCounter1, 1);
                    if (isWalkable(alignX - tiles.tileWidth - tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                        blastTile(alignX - 2 * tiles.tileWidth, alignY);
                        placeEffect(3, alignX - 2 * tiles.tileWidth, alignY, leftBlastCounter2, 2);
                        if (isWalkable(alignX - 2 * tiles.tileWidth - tiles.tileWidth / 2, alignY - tiles.tileHeight / 2)) {
                            blastTile(alignX - 3 * tiles.tileWidth, alignY);
                            placeEffect(3, alignX - 3 * tiles.tileWidth, alignY, leftBlastCounter3, 3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * True only when the map reports the point (targetX + 1, targetY - 1) walkable and no map
     * object occupies (targetX, targetY).
     */
    public boolean isWalkable(int targetX, int targetY) {
        Camera map = world.map;
        boolean walkable = map.isWalkable(targetX + 1, targetY - 1);
        int objectKind = map.objectAt(targetX, targetY);
        if (walkable && objectKind == -1) {
            return true;
        }
        return false;
    }

    /**
     * Applies a blast to the tile whose bottom-left corner is (x, y). First the player: if
     * standing in that tile and hittable, it is set to state 3, or to state 6 with the last extra
     * life spent when extraLives is 1, and true is returned. Next the first active spark exactly
     * at (x, y) is paused with fuseTicks past world.fuseLength, again returning true. Otherwise
     * every effect based at (x, y) has typeIndex cleared to 0 and false is returned.
     */
    public boolean blastTile(int x, int y) {
        GameOptions player = world.player;
        // The player counts as inside when x <= player.posX < x + tileWidth and y - tileHeight <
        // player.posY <= y, treating posY as the bottom edge.
        if (player.posX >= x && player.posX < x + tiles.tileWidth && player.posY <= y
                && player.posY > y - tiles.tileHeight && player.hittable) {
            player.state = 3;
            if (player.extraLives == 1) {
                player.state = 6;
                player.extraLives--;
            }
            player.frameTick = 0;
            player.hittable = false;
            return true;
        }
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.posX == x && spark.posY == y && spark.armedState != -1) {
                spark.fuseTicks = world.fuseLength + 1;
                spark.paused = true;
                return true;
            }
        }
        Vector effects = world.effects;
        for (int i = 0; i < effects.size(); ++i) {
            Effect effect = (Effect) effects.elementAt(i);
            if (effect.baseX == x && effect.baseY == y && effect.typeIndex != 0) {
                effect.typeIndex = 0;
            }
        }
        return false;
    }

    /**
     * Advances the animation of one blast cell and queues its sprite. direction is 0 up, 1 right, 2
     * down, 3 left, and counter is that cell's counter, passed by value and written back to the
     * counter field chosen by distance so the next call continues from there. The counter runs 0 to
     * 10 and wraps; its first four steps map to -1, so a cell shows nothing for four ticks.
     */
    public void placeEffect(int direction, int x, int y, int counter, int distance) {
        switch (direction) {
            case 0: {
                // Vertical directions use frames 8, 9, 12, 13 and horizontal ones 6, 7, 10, 11.
                // Example: counter 3 becomes 4, giving frame 8 here, which selects row 8 of
                // spriteRects and spriteOffsets. The table is written into the shared frameTable
                // field.
                frameTable = new byte[] { -1, -1, -1, -1, 8, 9, 8, 9, 8, 12, 13 };
                if (++counter >= frameTable.length) {
                    counter = 0;
                }
                blastFrame = frameTable[counter];
                switch (distance) {
                    case 1: {
                        upBlastCounter1 = counter;
                        break;
                    }
                    case 2: {
                        upBlastCounter2 = counter;
                        break;
                    }
                    case 3: {
                        upBlastCounter3 = counter;
                        break;
                    }
                }
                break;
            }
            case 1: {
                frameTable = new byte[] { -1, -1, -1, -1, 6, 7, 6, 7, 6, 10, 11 };
                if (++counter >= frameTable.length) {
                    counter = 0;
                }
                blastFrame = frameTable[counter];
                switch (distance) {
                    case 1: {
                        rightBlastCounter1 = counter;
                        break;
                    }
                    case 2: {
                        rightBlastCounter2 = counter;
                        break;
                    }
                    case 3: {
                        rightBlastCounter3 = counter;
                        break;
                    }
                }
                break;
            }
            case 2: {
                frameTable = new byte[] { -1, -1, -1, -1, 8, 9, 8, 9, 8, 12, 13 };
                if (++counter >= frameTable.length) {
                    counter = 0;
                }
                blastFrame = frameTable[counter];
                switch (distance) {
                    case 1: {
                        downBlastCounter1 = counter;
                        break;
                    }
                    case 2: {
                        downBlastCounter2 = counter;
                        break;
                    }
                    case 3: {
                        downBlastCounter3 = counter;
                        break;
                    }
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { -1, -1, -1, -1, 6, 7, 6, 7, 6, 10, 11 };
                if (++counter >= frameTable.length) {
                    counter = 0;
                }
                blastFrame = frameTable[counter];
                switch (distance) {
                    case 1: {
                        leftBlastCounter1 = counter;
                        break;
                    }
                    case 2: {
                        leftBlastCounter2 = counter;
                        break;
                    }
                    case 3: {
                        leftBlastCounter3 = counter;
                        break;
                    }
                }
                break;
            }
        }
        if (blastFrame != -1) {
            // Placement uses the same column rule as draw; the byte passed to enqueueIntSprite is
            // 1 for right, 2 for down and 0 for up and left, the only difference between
            // directions.
            drawX = x - spriteOffsets[blastFrame][mirrored ? 1 : 0];
            drawY = y + spriteOffsets[blastFrame][3];
            if (direction == 1) {
                SpriteRenderer.enqueueIntSprite(72, drawX, drawY + world.offsetY, spriteRects[blastFrame], 36, (byte) 1, 1);
            } else if (direction == 2) {
                SpriteRenderer.enqueueIntSprite(72, drawX, drawY + world.offsetY, spriteRects[blastFrame], 36, (byte) 2, 1);
            } else {
                SpriteRenderer.enqueueIntSprite(72, drawX, drawY + world.offsetY, spriteRects[blastFrame], 36, (byte) 0, 1);
            }
        }
    }

    /**
     * Update for kinds 5, 11, 16, 25. Kind 5 walks with moveAndCollide, which also marks solid map
     * objects it passes; the others use moveSimple. State 2 plays a 9-tick sequence and returns to
     * walking; for kind 25 it is entered from chooseDirection when the first roll would turn back.
     */
    public void updateMarker() {
        switch (state) {
            case 1: {
                frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
                switch (stateDir) {
                    case 0: {
                        if (kind == 5) {
                            moveAndCollide(0, -moveSpeed);
                            break;
                        }
                        moveSimple(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        if (kind == 5) {
                            moveAndCollide(moveSpeed, 0);
                            break;
                        }
                        moveSimple(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        if (kind == 5) {
                            moveAndCollide(0, moveSpeed);
                            break;
                        }
                        moveSimple(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        if (kind == 5) {
                            moveAndCollide(-moveSpeed, 0);
                            break;
                        }
                        moveSimple(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 2: {
                frameTable = new byte[] { 0, 0, 1, 2, 3, 0, 1, 2, 3 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 4, 0, 4, 0, 4, 0, 4 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * The && keeps speedBoostTicks from counting at other speeds. Example: entering speed 10 with
     * speedBoostTicks 0, the 101st tick at that speed sets speed 4 and clears speedBoostTicks. If
     * speed leaves 10 some other way, the partial count stays for the next burst.
     */
    public void updateSpeedBoost() {
        // the top speed only lasts a limited number of ticks
        if (moveSpeed == 10 && ++speedBoostTicks > 100) {
            moveSpeed = 4;
            speedBoostTicks = 0;
        }
    }

    /**
     * Update for kinds 13, 17, 28, all moving through moveSimple; kind 17 also ignores map objects
     * there.
     */
    public void updatePatroller() {
        switch (state) {
            case 1: {
                frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
                switch (stateDir) {
                    case 0: {
                        moveSimple(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        moveSimple(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        moveSimple(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        moveSimple(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 3, 0, 3, 0, 3, 0, 3 };
                if (++frameTick >= frameTable.length) {
                    // Unlike the other hit states, state 1 is restored before hitsLeft is checked
                    // and nothing returns, so on the dying tick the state is already 1;
                    // playDeathAnimation then forces state 0 on the next draw.
                    frameTick = 0;
                    state = 1;
                    hitsLeft--;
                    ++cycles;
                    if (hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                    }
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kinds 14 and 19: a three-frame walk through moveSimple and a blink of frames 0
     * and 3 that spends one repeat per 8 ticks.
     */
    public void updateDiver() {
        switch (state) {
            case 1: {
                frameTable = new byte[] { 0, 0, 1, 1, 2, 2 };
                switch (stateDir) {
                    case 0: {
                        moveSimple(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        moveSimple(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        moveSimple(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        moveSimple(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 3, 0, 3, 0, 3, 0, 3 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kind 32. Walking ignores stateDir and sweeps the arc centred at x 156, half-width
     * 70, base y 168, at 4 px per tick. The hit state alternates frame 1 with -1, so the monster
     * flickers for 10 ticks per repeat.
     */
    public void updateShooter() {
        frameTable = new byte[] { 0, 0, 1, 1 };
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        moveInArc(70, 156, 168, 4);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 1, 1, -1, 1, -1, 1, -1, 1, -1, 1 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kind 31, moving through moveWithCollision, which steers toward the player at tile
     * boundaries. Up uses frames 5 to 8, sideways 10 to 13 (draw mirrors when heading right) and
     * down 1 to 3. State 2 plays frames 14 to 19 for 12 ticks after placeSpark places a spark;
     * state 3 alternates frames 0 and 20 per hit.
     */
    public void updateHunter() {
        switch (state) {
            case 1: {
                switch (stateDir) {
                    case 0: {
                        frameTable = new byte[] { 5, 5, 6, 6, 7, 7, 8, 8 };
                        moveWithCollision(0, -moveSpeed);
                        break;
                    }
                    case 1: {
                        frameTable = new byte[] { 10, 10, 11, 11, 12, 12, 13, 13 };
                        moveWithCollision(moveSpeed, 0);
                        break;
                    }
                    case 2: {
                        frameTable = new byte[] { 1, 1, 2, 2, 3, 3, 2, 2 };
                        moveWithCollision(0, moveSpeed);
                        break;
                    }
                    case 3: {
                        frameTable = new byte[] { 10, 10, 11, 11, 12, 12, 13, 13 };
                        moveWithCollision(-moveSpeed, 0);
                        break;
                    }
                }
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 2: {
                frameTable = new byte[] { 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        state = 1;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 0, 20, 20, 0, 0, 20, 20 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    ++cycles;
                    if (--hitsLeft == 0) {
                        deathX = posX;
                        deathY = posY;
                        return;
                    }
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kind 30, which never walks here. State 1 holds frame 0 while update drives
     * updateChase, state 3 blinks with hidden frames, and state 5 is a 47-tick landing sequence
     * during which chaseEnabled is false, so chasing stops. actionTicks advances every tick and
     * feeds computeTarget's 200-tick skill.
     */
    public void updateStone() {
        ++actionTicks;
        switch (state) {
            case 1: {
                frameTable = new byte[] { 0, 0 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 2, 2, 2, -1, 2, -1, 2, -1, -1, 2, -1, 2 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        ++cycles;
                        if (--hitsLeft == 0) {
                            deathX = posX;
                            deathY = posY;
                            return;
                        }
                        state = 1;
                        chaseEnabled = true;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 5: {
                frameTable = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 };
                chaseEnabled = false;
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        state = 1;
                        chaseEnabled = true;
                    }
                    currentFrame = frameTable[frameTick];
                    // The first frame 2 comes at index 6, and clearing useSkill makes dropShots
                    // run at most once per skill.
                    if (useSkill && currentFrame == 2) {
                        dropShots();
                        useSkill = false;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Update for kind 29. State 1 cycles frames 0, 1, 2, 1 and moves via patrolEdges, which can
     * switch to state 7; state 7 then plays 28 ticks in place. State 3 blinks per hit, and state 5
     * plays 16 ticks, then resets facingLeft2 and jumpCount.
     */
    public void updateButterfly() {
        switch (state) {
            case 1: {
                frameTable = new byte[] { 0, 1, 2, 1 };
                patrolEdges();
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        // Once four or fewer hits remain, bounceStep becomes +30: faster than the
                        // starting 25 and, because it replaces the value, also pointing right
                        // whatever the previous sign.
                        if (hitsLeft <= 4) {
                            bounceStep = 30;
                        }
                        ++cycles;
                        if (--hitsLeft == 0) {
                            deathX = posX;
                            deathY = posY;
                            return;
                        }
                        state = 1;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 5: {
                frameTable = new byte[] { 0, 0, 1, 2, 0, 0, 1, 2, 0, 0, 1, 2, 0, 0, 1, 2 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        state = 1;
                        facingLeft2 = true;
                        jumpCount = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 7: {
                frameTable = new byte[] { 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    state = 1;
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Update for kind 6. State 1 may place a trap, sweeps the arc centred at x 156, half-width 70,
     * base y 144, at 16 px per tick, and after 100 ticks goes to state 7. State 7 holds frame 1
     * for 13 ticks, then dropOntoPlayer chooses between state 5 and walking. State 5 is a 10-tick
     * stomp that adds one effect.
     */
    public void updateToad() {
        ++actionTicks;
        switch (state) {
            case 1: {
                spawnTrap();
                frameTable = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4 };
                moveInArc(70, 156, 144, 16);
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                    }
                    if (actionTicks >= 100) {
                        state = 7;
                        frameTick = 0;
                        actionTicks = 0;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 3: {
                frameTable = new byte[] { 1, 1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        ++cycles;
                        if (--hitsLeft == 0) {
                            deathX = posX;
                            deathY = posY;
                            return;
                        }
                        state = 1;
                    }
                    currentFrame = frameTable[frameTick];
                    break;
                }
                break;
            }
            case 5: {
                facingLeft2 = false;
                frameTable = new byte[] { 1, 1, 0, 2, 3, 4, 0, 2, 3, 4 };
                if (frameTable != null) {
                    if (++frameTick >= frameTable.length) {
                        frameTick = 0;
                        state = 1;
                        facingLeft2 = true;
                        jumpCount = 0;
                        return;
                    }
                    currentFrame = frameTable[frameTick];
                    // frameTick is 0 after state 7, so the first state-5 tick reads index 1 (frame
                    // 1) and adds the effect. Index 0 is never read because the wrap returns
                    // first, so the effect at (posX - 75, posY + 51) is added once per stomp.
                    if (currentFrame == 1) {
                        Assets.addEffect(posX - 75, posY + 51, 25, 0, posY + 100);
                    }
                    break;
                }
                break;
            }
            case 7: {
                frameTable = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
                if (++frameTick >= frameTable.length) {
                    frameTick = 0;
                    dropOntoPlayer();
                }
                currentFrame = frameTable[frameTick];
                break;
            }
        }
    }

    /**
     * Arms seven shots from world.shots as a ring starting at world.nextShotIndex, at x = 0, 2, 4
     * up to 12 tile widths and y three tile heights, and sets world.shakeTimer to 20. Example with
     * 24-pixel tiles: x 0, 48, 96 up to 288, all at y 72. Nothing happens when canDropShot finds
     * seven or more shots whose state is not -1.
     */
    public void dropShots() {
        tiles = world.map;
        if (canDropShot()) {
            for (int i = 0; i < 7; ++i) {
                ((Shot) world.shots.elementAt(world.nextShotIndex)).arm(i * 2 * tiles.tileWidth,
                        3 * tiles.tileHeight, 0);
                world.shakeTimer = 20;
                ++world.nextShotIndex;
                // The index wraps, so the ring reuses shots from the start; world.shots must not
                // be empty.
                if (world.nextShotIndex >= world.shots.size()) {
                    world.nextShotIndex = 0;
                }
            }
        }
    }

    /**
     * Counts shots whose state differs from -1 and returns false at seven or more, true otherwise.
     */
    public boolean canDropShot() {
        Vector shots = world.shots;
        byte activeCount = 0;
        for (int i = 0; i < shots.size(); ++i) {
            if (((Shot) world.shots.elementAt(i)).state != -1) {
                ++activeCount;
            }
        }
        if (activeCount >= 7) {
            return false;
        }
        return true;
    }

    /**
     * When a random roll is divisible by 10 and fewer than seven traps have a frame other than -1,
     * places the trap at ring index world.nextTrapIndex on a random tile, column 1 to 11 and row 6
     * to 9 as world.randomRange bounds them. The frame is rolled once. The position is re-rolled
     * until the map is walkable and solid on layer 1 at (x + 1, y - 1), so at least one cell in
     * that range must qualify. Two console messages are printed each time.
     */
    public void spawnTrap() {
        if (world.randomRange(0, 100) % 10 == 0 && canSpawnTrap()) {
            tiles = world.map;
            int trapX = world.randomRange(1, 11) * tiles.tileWidth;
            int trapY = world.randomRange(6, 9) * tiles.tileHeight;
            int trapFrame = world.randomRange(0, 3);
            while (!tiles.isWalkable(trapX + 1, trapY - 1)
                    || !tiles.isLayerSolid(trapX + 1, trapY - 1, 1)) {
                trapX = world.randomRange(1, 11) * tiles.tileWidth;
                trapY = world.randomRange(6, 9) * tiles.tileHeight;
            }
            ((Trap) world.traps.elementAt(world.nextTrapIndex)).place(trapX, trapY,
                    trapFrame);
            System.out.println("产生一个音符");
            ++world.nextTrapIndex;
            if (world.nextTrapIndex >= world.traps.size()) {
                world.nextTrapIndex = 0;
            }
            System.out.println("engine.soundCount:" + world.nextTrapIndex);
        }
    }

    /**
     * Returns false once seven or more traps have a frame other than -1, true otherwise.
     */
    public boolean canSpawnTrap() {
        Vector traps = world.traps;
        byte activeCount = 0;
        for (int i = 0; i < traps.size(); ++i) {
            if (((Trap) traps.elementAt(i)).frame != -1) {
                ++activeCount;
            }
        }
        if (activeCount >= 7) {
            return false;
        }
        return true;
    }

    /**
     * Called at the end of state 7: if the monster is still above the player (smaller posY), it
     * jumps straight to the player's posY and starts the state-5 stomp; otherwise it returns to
     * walking. frameTick was already reset by the caller.
     */
    public void dropOntoPlayer() {
        Actor player = world.player;
        if (state == 7 && posY < player.posY) {
            state = 5;
            posY = player.posY;
        } else {
            state = 1;
        }
    }

    /**
     * Moves back and forth between pivotX - amplitude and pivotX + amplitude by step. posY is set
     * from SpriteRenderer.sqrtLong of amplitude² - (posX - pivotX)², divided by 100; the result is
     * added to pivotY on the rightward pass and subtracted on the leftward pass. pivotX is a local
     * copy, so the one-pixel nudge toward the player lasts only for this call.
     */
    public void moveInArc(int amplitude, int pivotX, int pivotY, int step) {
        Actor player = world.player;
        if (player.posX > pivotX + amplitude) {
            pivotX++;
        }
        if (player.posX < pivotX - amplitude) {
            pivotX--;
        }
        if (movingRight) {
            posX += step;
            // Example with amplitude 70, pivot 156 and step 4: the range is 86 to 226. From posX
            // 224 moving right the step gives 228, so posX is clamped to 226 and the leftward pass
            // begins.
            if (posX >= pivotX + amplitude) {
                posX = pivotX + amplitude;
                movingRight = false;
            }
            posY = (int) SpriteRenderer.sqrtLong((long) (amplitude * amplitude - (posX - pivotX) * (posX - pivotX))) / 100 + pivotY;
        } else if (!movingRight) {
            posX -= step;
            if (posX <= pivotX - amplitude) {
                posX = pivotX - amplitude;
                movingRight = true;
            }
            posY = -1
                    * (int) SpriteRenderer
                    .sqrtLong(
                    (long) (amplitude * amplitude - (posX - pivotX) * (posX - pivotX))) / 100 + pivotY;
        }
    }

    /**
     * Moves kind 29 around a rectangle. It steps horizontally by bounceStep between leftX (one
     * tile) and rightX (mapSize[0] - 3 tiles). Once it lands outside that range it steps
     * vertically by patrolStepY between topY (row 5) and bottomY (row mapSize[0] - 1, also taken
     * from mapSize[0]) until more than 50 vertical steps have passed. It is then clamped back onto
     * the nearest edge and bounceStep reverses; landing exactly on an edge in state 1 switches to
     * the state-7 pause and steps back inside.
     */
    public void patrolEdges() {
        tiles = world.map;
        int rightLimit = tiles.mapSize[0] - 3;
        int rightX = rightLimit * tiles.tileWidth;
        int leftX = tiles.tileWidth;
        int topY = 5 * tiles.tileHeight;
        int bottomRow = tiles.mapSize[0] - 1;
        int bottomY = bottomRow * tiles.tileHeight;
        if (bounceCount > 50) {
            if (posX > rightX) {
                posX = rightX;
            }
            if (posX < leftX) {
                posX = leftX;
            }
            bounceStep = -1 * bounceStep;
            bounceCount = 0;
        }
        // Example with 24-pixel tiles and mapSize[0] 13: leftX is 24 and rightX 240. From posX 100
        // stepping 25 it reaches 225 and then 250, which is outside, so the following ticks move
        // vertically until bounceCount passes 50 and posX is clamped to 240.
        if (posX >= leftX && posX <= rightX) {
            if (posX == leftX || posX == rightX) {
                if (state == 1) {
                    state = 7;
                    posX += bounceStep;
                }
            } else {
                posX += bounceStep;
            }
        } else if (posY >= topY && posY <= bottomY) {
            posY += patrolStepY;
            bounceCount++;
        } else {
            // When posY leaves the band it is snapped to the end it was heading for and patrolStepY
            // flips; that tick does not count toward bounceCount.
            if (patrolStepY > 0) {
                posY = bottomY;
            } else {
                posY = topY;
            }
            patrolStepY = -1 * patrolStepY;
        }
    }

    /**
     * Movement for kind 5. For each nonzero component it moves when the map is walkable one step
     * ahead, the monster is not at the map edge, no solid spark is one pixel ahead and canPush
     * allows it, then marks map objects under the new position. Otherwise it snaps the leading
     * edge to the tile boundary and takes a direction from chooseFreeDirection. Map objects are
     * not checked here, unlike in moveSimple and moveWithCollision.
     */
    public void moveAndCollide(int dx, int dy) {
        Camera tiles = world.map;
        int newDir = -1;
        if (dy < 0) {
            if (tiles.isWalkable(posX + width / 2, posY - height + dy)
                    && !atTopEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY - height - 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    - height + dy, 1)) {
                posY += dy;
                if (kind == 5) {
                    markTile(posX, posY);
                }
            } else {
                if (posY > height) {
                    // Example with height 24, tile height 24 and posY 98 moving up by 4: (98 - 24
                    // - 4) / 24 is 2 tiles, so posY becomes 48 + 24 + 24 = 96, putting the top
                    // edge on the boundary at 72.
                    posY = (posY - height + dy) / tiles.tileHeight
                            * tiles.tileHeight + tiles.tileHeight + height;
                }
                newDir = chooseFreeDirection(dx, dy);
            }
        }
        if (dy > 0) {
            if (tiles.isWalkable(posX + width / 2, posY + moveSpeed)
                    && !atBottomEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY + 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    + moveSpeed, 2)) {
                posY += dy;
                if (kind == 5) {
                    markTile(posX, posY);
                }
            } else {
                // Example: posY 98 moving down by 4 gives 102 / 24 = 4 tiles, so posY snaps to 96.
                posY = (posY + dy) / tiles.tileHeight * tiles.tileHeight;
                newDir = chooseFreeDirection(dx, dy);
            }
        }
        if (dx < 0) {
            if (tiles.isWalkable(posX - moveSpeed, posY - height / 2)
                    && !atLeftEdge(posX, posY)
                    && !blockedAt(posX - 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX - moveSpeed, posY
                    - height / 2, 2)) {
                posX += dx;
                if (kind == 5) {
                    markTile(posX, posY);
                }
            } else {
                if (posX + dx < 0) {
                    posX = 0;
                }
                if (posX > 0) {
                    // Example with tile width 24: posX 50 moving left by 4 gives 46 / 24 = 1, so
                    // posX becomes 48; when posX is already 0 it stays 0.
                    posX = (posX + dx) / tiles.tileWidth * tiles.tileWidth
                            + tiles.tileWidth;
                }
                newDir = chooseFreeDirection(dx, dy);
            }
        }
        if (dx > 0) {
            if (tiles.isWalkable(posX + moveSpeed + width, posY - height / 2)
                    && !atRightEdge(posX, posY)
                    && !blockedAt(posX + width + 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX + moveSpeed
                    + width, posY - height / 2, 2)) {
                posX += dx;
                if (kind == 5) {
                    sprinting = false;
                    markTile(posX, posY);
                }
            } else {
                if (posX < tiles.mapSize[0] * tiles.tileWidth - width) {
                    // Example with width 24: posX 50 moving right by 4 gives (50 + 4 + 24) / 24 =
                    // 3, so posX becomes 72 - 24 = 48.
                    posX = (posX + dx + width) / tiles.tileWidth
                            * tiles.tileWidth - width;
                }
                newDir = chooseFreeDirection(dx, dy);
            }
        }
        switch (newDir) {
            case 0: {
                stateDir = 0;
                break;
            }
            case 1: {
                stateDir = 1;
                break;
            }
            case 2: {
                stateDir = 2;
                break;
            }
            case 3: {
                stateDir = 3;
                break;
            }
        }
        // The final clamp keeps the box inside the map: x from 0 to the map width minus width, and
        // y (the bottom edge) from height to the top of the last row, matching the edge tests
        // atLeftEdge, atRightEdge, atTopEdge and atBottomEdge.
        posX = Math.max(0, posX);
        posX = Math.min(tiles.mapSize[0] * tiles.tileWidth - width, posX);
        posY = Math.max(height, posY);
        posY = Math.min((tiles.mapSize[1] - 1) * tiles.tileHeight, posY);
    }

    /**
     * Stamps tiles.step into column 6 of every map object whose kind passes isSolid and whose tile
     * contains the point: x within [objX, objX + tileWidth) and y within the lower half-tile [objY
     * - tileHeight/2, objY]. Example with 24-pixel tiles and an object at (48, 96): points with x
     * 48 to 71 and y 84 to 96 match.
     */
    public void markTile(int x, int y) {
        Camera tiles = world.map;
        int kindIndex = 6;
        int length = Camera.objects.length;
        for (int i = 0; i < length; ++i) {
            if (isSolid(Camera.objects[i][0]) && x >= Camera.objects[i][1]
                    && x < Camera.objects[i][1] + tiles.tileWidth
                    && y <= Camera.objects[i][2]
                    && y >= Camera.objects[i][2] - tiles.tileHeight / 2
                    && Camera.objects[i][kindIndex] != tiles.step) {
                Camera.objects[i][kindIndex] = tiles.step;
            }
        }
    }

    /**
     * True for object kinds 1, 5, 6, 7, 8 and 9, the kinds markTile stamps.
     */
    public boolean isSolid(int kindValue) {
        if (kindValue == 1 || kindValue == 5 || kindValue == 7
                || kindValue == 6 || kindValue == 8 || kindValue == 9) {
            return true;
        }
        return false;
    }

    /**
     * Direction picker used by moveAndCollide. It lists open headings from the current position
     * (walkable ahead by moveSpeed, not at the map edge, no solid spark one pixel out, canPush
     * allows) into candidates and picks one at random, re-rolling the reverse of travel unless it
     * is the only option. Unlike chooseDirection it ignores map objects, never changes state and
     * skips pickDirection. Returns -1 when no heading is open.
     */
    public int chooseFreeDirection(int dx, int dy) {
        Camera tiles = world.map;
        int reverse = -1;
        // The reverse of travel: right maps to 3, left to 1, down to 0 and up to 2; if both
        // components were nonzero the vertical one would win because it is checked last.
        if (dx > 0) {
            reverse = 3;
        }
        if (dx < 0) {
            reverse = 1;
        }
        if (dy > 0) {
            reverse = 0;
        }
        if (dy < 0) {
            reverse = 2;
        }
        if (!candidates.isEmpty()) {
            candidates.removeAllElements();
        }
        if (tiles.isWalkable(posX + width / 2, posY - height - moveSpeed)
                && !atTopEdge(posX, posY)
                && !blockedAt(posX + width / 2, posY - height - 1)
                && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                - height - moveSpeed, 1)) {
            candidates.addElement(dirUp);
        }
        if (tiles.isWalkable(posX + width / 2, posY + moveSpeed)
                && !atBottomEdge(posX, posY)
                && !blockedAt(posX + width / 2, posY + 1)
                && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                + moveSpeed, 1)) {
            candidates.addElement(dirDown);
        }
        if (tiles.isWalkable(posX - moveSpeed, posY - height / 2)
                && !atLeftEdge(posX, posY)
                && !blockedAt(posX - 1, posY - height / 2)
                && tiles.canPush(posX + 1, posY - 1, posX - moveSpeed, posY
                - height / 2, 1)) {
            candidates.addElement(dirLeft);
        }
        if (tiles.isWalkable(posX + moveSpeed + width, posY - height / 2)
                && !atRightEdge(posX, posY)
                && !blockedAt(posX + width + 1, posY - height / 2)
                && tiles.canPush(posX + 1, posY - 1, posX + moveSpeed + width,
                posY - height / 2, 1)) {
            candidates.addElement(dirRight);
        }
        // The roll happens before the empty check and is discarded when there are no candidates.
        // Each heading is added at most once, so with two or more candidates a non-reverse one
        // exists and the loop can end; the size == 0 clause never holds because that case has
        // already returned.
        int pick = world.randomRange(0, candidates.size() - 1);
        if (candidates.size() == 0) {
            return -1;
        }
        int dir = ((ValueHolder) candidates.elementAt(pick)).value;
        // re-roll while the pick would turn back, unless it is the only way
        while (dir == reverse && candidates.size() != 1 || candidates.size() == 0) {
            pick = world.randomRange(0, candidates.size() - 1);
            dir = ((ValueHolder) candidates.elementAt(pick)).value;
        }
        return dir;
    }

    /**
     * Draws the score with 12-pixel digit spacing, split into digits: two digits when the tens
     * digit is nonzero, three when the hundreds digit is, four when the thousands digit is. Wider
     * sets are queued after narrower ones at the same x, so for 150 both "50" and "150" are
     * queued, for 200 only "200" (tens is 0) and for 1000 only "1000". Values under 10 draw
     * nothing.
     */
    public void drawNumber(int value, int x, int y) {
        int ones = value % 10;
        int tensDigit = value % 100 / 10;
        int hundreds = value % 1000 / 100;
        int thousands = value % 10000 / 1000;
        if (tensDigit != 0) {
            drawDigit(x, y, tensDigit);
            drawDigit(x + 12, y, ones);
        }
        if (hundreds != 0) {
            drawDigit(x, y, hundreds);
            drawDigit(x + 12, y, tensDigit);
            drawDigit(x + 24, y, ones);
        }
        if (thousands != 0) {
            drawDigit(x, y, thousands);
            drawDigit(x + 12, y, hundreds);
            drawDigit(x + 24, y, tensDigit);
            drawDigit(x + 36, y, ones);
        }
    }

    /**
     * Queues the image at world.context.scoreDigitCells[digit], so that array must have entries 0
     * to 9.
     */
    public void drawDigit(int x, int y, int digit) {
        SpriteRenderer.enqueueRawSprite(92, x, y, world.context.scoreDigitCells[digit], 36, (byte) 0, 510);
    }

    /**
     * True when the player's tile is within one row and one column of this monster's tile.
     * Example: player at row 5, column 3 and monster at row 6, column 4 gives true; row 7 gives
     * false.
     */
    public boolean isNearPlayer() {
        Actor player = world.player;
        int playerRow = player.posY / world.map.tileHeight;
        int playerCol = player.posX / world.map.tileWidth;
        int ownRow = posY / world.map.tileHeight;
        int ownCol = posX / world.map.tileWidth;
        if (Math.abs(playerRow - ownRow) < 2
                && Math.abs(playerCol - ownCol) < 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns a heading from openDirections (the candidates list) that turns away from a spark with
     * armedState 0 lined up with this monster, or -1. In the same row while moving sideways it
     * prefers down, then up; in the same column while moving vertically, right, then left. One or
     * two rows ahead while moving down it turns up, and likewise for the other three headings. The
     * first matching spark in list order decides. Apart from assigning tiles it has no side
     * effects, so repeated calls with the same inputs agree.
     */
    public int pickDirection(int dir, Vector openDirections) {
        Vector sparks = world.sparks;
        tiles = world.map;
        int ownRow = posY / tiles.tileHeight;
        int ownCol = posX / tiles.tileWidth;
        for (int i = 0; i < sparks.size(); ++i) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.armedState == 0) {
                int sparkRow = spark.posY / tiles.tileHeight;
                int sparkCol = spark.posX / tiles.tileWidth;
                if (ownRow == sparkRow && (dir == 3 || dir == 1)) {
                    if (openDirections.contains(dirDown)) {
                        return 2;
                    }
                    if (openDirections.contains(dirUp)) {
                        return 0;
                    }
                }
                if (ownCol == sparkCol && (dir == 0 || dir == 2)) {
                    if (openDirections.contains(dirRight)) {
                        return 1;
                    }
                    if (openDirections.contains(dirLeft)) {
                        return 3;
                    }
                }
                if ((ownRow + 1 == sparkRow || ownRow + 2 == sparkRow)
                        && dir == 2 && openDirections.contains(dirUp)) {
                    return 0;
                }
                if ((ownRow - 1 == sparkRow || ownRow - 2 == sparkRow)
                        && dir == 0 && openDirections.contains(dirDown)) {
                    return 2;
                }
                if ((ownCol + 1 == sparkCol || ownCol + 2 == sparkCol)
                        && dir == 1 && openDirections.contains(dirLeft)) {
                    return 3;
                }
                if ((ownCol - 1 == sparkCol || ownCol - 2 == sparkCol)
                        && dir == 3 && openDirections.contains(dirRight)) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Places a spark from the player's ring (world.player.sparkIndex) at this monster's own tile,
     * snapped to the nearest corner as in fireBlastLine. It does so only when fewer than limit
     * sparks with armedState 0 and bombKind 0 exist and no active spark already sits there; then
     * it starts state 2 and advances the ring index with wraparound. tiles must already hold the
     * map; for kind 31, chooseDirection's call to pickDirection sets it.
     */
    public void placeSpark(int dir, int limit) {
        if (canFire(0, limit)) {
            int curX = posX;
            int curY = posY;
            int cellX = posX / tiles.tileWidth * tiles.tileWidth;
            int nextX = posX / tiles.tileWidth * tiles.tileWidth + tiles.tileWidth;
            int cellY = posY / tiles.tileHeight * tiles.tileHeight;
            int nextY = posY / tiles.tileHeight * tiles.tileHeight + tiles.tileHeight;
            if (posX % tiles.tileWidth != 0) {
                curX = (Math.abs(posX - cellX) <= tiles.tileWidth / 2) ? cellX
                        : nextX;
            }
            if (posY % tiles.tileHeight != 0) {
                curY = (Math.abs(posY - cellY) <= tiles.tileHeight / 2) ? cellY
                        : nextY;
            }
            if (!isOccupied(curX, curY)) {
                ((Spark) world.sparks.elementAt(world.player.sparkIndex)).reset(
                        curX, curY, 0, 0, true);
                state = 2;
                world.player.sparkIndex++;
                if (world.player.sparkIndex >= world.sparks.size()) {
                    world.player.sparkIndex = 0;
                }
            }
        }
    }

    /**
     * Counts sparks with armedState 0 and bombKind equal to kindValue and returns true when that
     * count is below count. Example with count 4: three matching sparks give true, four give
     * false. The counter field is zeroed on both paths.
     */
    public boolean canFire(int kindValue, int count) {
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            if (((Spark) sparks.elementAt(i)).armedState == 0
                    && ((Spark) sparks.elementAt(i)).bombKind == kindValue) {
                matchingSparkCount++;
            }
        }
        if (matchingSparkCount < count) {
            matchingSparkCount = 0;
            return true;
        }
        matchingSparkCount = 0;
        return false;
    }

    /**
     * True if any spark whose armedState is not -1 sits at exactly (x, y); positions must match to
     * the pixel.
     */
    public boolean isOccupied(int x, int y) {
        int kindIndex = 6;
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            if (((Spark) sparks.elementAt(i)).armedState != -1
                    && ((Spark) sparks.elementAt(i)).posX == x
                    && ((Spark) sparks.elementAt(i)).posY == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true while five or fewer coins in world.coins are alive and false once more than
     * five are, so updateCoins fires only in the first case.
     */
    public boolean canFireCoin() {
        Vector coinList = world.coins;
        int activeCoins = 0;
        for (int i = 0; i < coinList.size(); ++i) {
            if (((Coin) coinList.elementAt(i)).alive) {
                ++activeCoins;
            }
        }
        if (activeCoins > 5) {
            return false;
        }
        return true;
    }

    /**
     * Fires one coin per tick for kind 32 while canFireCoin allows. shootPhase steps 1, 2, 3, 4,
     * 0, 1 and so on and picks the launch point: phases 0 and 1 at (posX - 8, posY - 17), phase 2
     * at the monster's own point, phases 3 and 4 at (posX + 6, posY - 17). The coin at bulletSlot
     * receives the point and the phase, and bulletSlot wraps at 30.
     */
    public void updateCoins() {
        if (canFireCoin()) {
            if (++shootPhase > 4) {
                shootPhase = 0;
            }
            int px = 0;
            int py = 0;
            switch (shootPhase) {
                case 0:
                case 1: {
                    px = posX - 8;
                    py = posY - 17;
                    break;
                }
                case 2: {
                    px = posX;
                    py = posY;
                    break;
                }
                case 3:
                case 4: {
                    px = posX + 6;
                    py = posY - 17;
                    break;
                }
            }
            ((Coin) world.coins.elementAt(bulletSlot)).setPosition(px, py,
                    shootPhase, true);
            if (++bulletSlot >= 30) {
                bulletSlot = 0;
            }
        }
    }

    /**
     * Per-tick entry point. mirrored is cleared first, and only draw sets it again for some kinds.
     * Kinds share update routines, some with add-ons: 12 and 16 add the sprint burst, 28 the speed
     * limit, 30 chases while chaseEnabled, 31 runs aiming and burst timers, and 32 fires coins.
     * Kind values outside 0 to 32 do nothing.
     */
    public void advance() {
        mirrored = false;
        switch (kind) {
            case 0:
            case 9:
            case 26: {
                updateWanderer();
                break;
            }
            case 1:
            case 8:
            case 27: {
                updateRunner();
                break;
            }
            case 2:
            case 22:
            case 23: {
                updateJump();
                break;
            }
            case 3:
            case 10:
            case 21:
            case 24: {
                updateCrawler();
                break;
            }
            case 4:
            case 12:
            case 18: {
                updateDash();
                if (kind == 12) {
                    updateSprint();
                    break;
                }
                break;
            }
            case 5:
            case 11:
            case 16:
            case 25: {
                updateMarker();
                if (kind == 16) {
                    updateSprint();
                    break;
                }
                break;
            }
            case 6: {
                updateToad();
                break;
            }
            case 7:
            case 15:
            case 20: {
                updateBird();
                break;
            }
            case 13:
            case 17:
            case 28: {
                updatePatroller();
                if (kind == 28) {
                    updateSpeedBoost();
                    break;
                }
                break;
            }
            case 14:
            case 19: {
                updateDiver();
                break;
            }
            case 29: {
                updateButterfly();
                break;
            }
            case 30: {
                updateStone();
                if (chaseEnabled) {
                    updateChase();
                    break;
                }
                break;
            }
            case 31: {
                updateHunter();
                if (++attackTicks > 200) {
                    attackTicks = 1;
                }
                // On stage 35, kind 31 tries to place a spark every 100 ticks; on any stage it
                // also tries every 20 ticks when the player is within one tile. placeSpark
                // refuses when four or more idle sparks already exist. Example: at attackTicks 100
                // on stage 35, the aim and a speed burst both trigger.
                if ((world.stage == 35 && attackTicks % 100 == 0)
                        || (attackTicks % 20 == 0 && isNearPlayer())) {
                    placeSpark(kind, 4);
                }
                // The burst: every 50 ticks on stage 35 speed becomes 10 and burstTicks restarts,
                // and 30 ticks at speed 10 later it drops to 6. This also applies when speed 10
                // came from loadConfig, so kind 31 configured with speed code 4 slows to 6 after
                // 30 ticks.
                if (world.stage == 35 && attackTicks % 50 == 0) {
                    moveSpeed = 10;
                    burstTicks = 0;
                }
                if (moveSpeed == 10) {
                    ++burstTicks;
                }
                if (burstTicks >= 30) {
                    moveSpeed = 6;
                    burstTicks = 0;
                }
                break;
            }
            case 32: {
                updateShooter();
                updateCoins();
                break;
            }
        }
    }

    public void setMediumSpeed() {
        moveSpeed = 8;
    }

    /**
     * Edge tests used by the move and choose methods, matching their final clamps; this one is x
     * at or left of 0 and ignores y.
     */
    boolean atLeftEdge(int x, int y) {
        if (x <= 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the box's right edge would reach the map width; e.g. with 13 columns of 24 and
     * width 24, at x 288 or more.
     */
    boolean atRightEdge(int x, int y) {
        Camera map = world.map;
        if (x >= map.mapSize[0] * map.tileWidth - width) {
            return true;
        }
        return false;
    }

    /**
     * True when posY is at most height, so the top edge posY - height is at or above 0.
     */
    boolean atTopEdge(int x, int y) {
        if (y <= height) {
            return true;
        }
        return false;
    }

    /**
     * True when posY has reached the top of the last map row, the lowest point the clamps allow.
     */
    boolean atBottomEdge(int x, int y) {
        Camera map = world.map;
        if (y >= (map.mapSize[1] - 1) * map.tileHeight) {
            return true;
        }
        return false;
    }

    /**
     * Tests contact with the player and changes the player's state on a hit. While
     * world.invisibleActive holds and invisibleTimer has not passed invisibleDuration, it returns
     * false at once; otherwise it clears both invisibility fields on every call. A hit needs the
     * player hittable inside the kind's box and sets state 3, or state 6 with the last extra
     * life spent when extraLives is 1 and world.context.modeFlag is not 1. Clearing hittable stops
     * the same contact from hitting again until the player is hittable once more.
     */
    public boolean checkPlayerHit() {
        Camera tiles = world.map;
        GameOptions player = world.player;
        if (world.invisibleActive && world.invisibleTimer <= world.invisibleDuration) {
            return false;
        }
        world.invisibleActive = false;
        world.invisibleTimer = 0;
        if (!alive) {
            return false;
        }
        // Kind 6's box runs from one tile left of posX to three tiles right, and vertically from
        // one tile above posY to tileWidth below it.
        if (kind == 6 && player.posX >= this.posX - tiles.tileWidth && player.posX < this.posX + 3 * tiles.tileWidth
                && player.posY <= this.posY + tiles.tileWidth && player.posY > this.posY - tiles.tileHeight
                && player.hittable) {
            player.state = 3;
            if (player.extraLives == 1 && world.context.modeFlag != 1) {
                player.state = 6;
                player.extraLives--;
            }
            player.hittable = false;
            player.frameTick = 0;
            return true;
        }
        // Kind 30's box is centred: with width 168 it covers posX - 84 to posX + 83 over the tile
        // above posY. If it misses, the general one-tile box below is still tested.
        if (kind == 30 && player.posX >= this.posX - width / 2 && player.posX < this.posX + width / 2
                && player.posY <= this.posY && player.posY > this.posY - tiles.tileHeight && player.hittable) {
            player.state = 3;
            if (player.extraLives == 1 && world.context.modeFlag != 1) {
                player.state = 6;
                player.extraLives--;
            }
            player.hittable = false;
            player.frameTick = 0;
            return true;
        }
        // General box: the player's point must lie in the tile whose bottom-left corner is this
        // monster's position.
        if (player.posX >= this.posX && player.posX < this.posX + tiles.tileWidth
                && player.posY <= this.posY && player.posY > this.posY - tiles.tileHeight && player.hittable) {
            player.state = 3;
            if (player.extraLives == 1 && world.context.modeFlag != 1) {
                player.state = 6;
                player.extraLives--;
            }
            player.frameTick = 0;
            player.hittable = false;
            return true;
        }
        return false;
    }

    /**
     * True when any solid spark's tile covers (x, y), as decided by Spark.overlapsTile; the move
     * and choose methods treat such points as walls.
     */
    public boolean blockedAt(int x, int y) {
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.solid
                    && spark.overlapsTile(spark.posX, spark.posY, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as blockedAt; tryGrabPlatform uses the result to trigger a reaction rather than a
     * turn.
     */
    public boolean solidSparkAt(int x, int y) {
        Vector sparks = world.sparks;
        for (int i = 0; i < sparks.size(); ++i) {
            Spark spark = (Spark) sparks.elementAt(i);
            if (spark.solid
                    && spark.overlapsTile(spark.posX, spark.posY, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Movement with player tracking for kinds 1, 4, 7, 18, 20, 22, 23, 24, 26, 27 and 31. Each
     * nonzero component moves when the map is walkable ahead, no map object lies just past the
     * edge (ignored for 18 and 20), the map edge is not reached, no solid spark is in the way and
     * canPush allows it. A new heading is chosen only when the move lands exactly on a tile
     * boundary of that axis, or without snapping when blocked. Row, column and the random roll are
     * taken before moving.
     */
    public void moveWithCollision(int dx, int dy) {
        Camera tiles = world.map;
        Actor player = world.player;
        int playerX = player.posX;
        int playerRow = player.posY / tiles.tileHeight;
        int ownRow = posY / tiles.tileHeight;
        int playerCol = playerX / tiles.tileWidth;
        int ownCol = posX / tiles.tileWidth;
        int newDir = -1;
        int rnd = world.randomRange(0, 10);
        if (dy < 0) {
            int objectAhead = tiles.objectAt(posX + width / 2, posY - height - 1);
            if (kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX + width / 2, posY - height + dy)
                    && objectAhead == -1 && !atTopEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY - height - 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    - height + dy, 1)) {
                posY += dy;
                if (posY % tiles.tileHeight == 0) {
                    // Kind 1 always refreshes candidates but keeps the new heading only on an even
                    // roll, so it goes straight through some junctions where it could turn.
                    if (kind == 1) {
                        chooseDirection(dx, dy);
                        if (rnd % 2 == 0) {
                            newDir = chooseDirection(dx, dy);
                        }
                    } else {
                        newDir = chooseDirection(dx, dy);
                    }
                    // Chase overrides: in the player's row the heading toward the player's x is
                    // taken if open, and in the player's column the heading toward the player's y.
                    // The column test runs second, so it wins when both apply. Both read the
                    // candidates left by the chooseDirection call just made.
                    if (ownRow == playerRow) {
                        int towardPlayerX = directionTowardPlayerX();
                        if (towardPlayerX != -1) {
                            newDir = towardPlayerX;
                        }
                    }
                    if (playerCol == ownCol) {
                        int towardPlayerY = directionTowardPlayerY();
                        if (towardPlayerY != -1) {
                            newDir = towardPlayerY;
                        }
                    }
                }
            } else {
                newDir = chooseDirection(dx, dy);
            }
        }
        if (dy > 0) {
            int objectAhead = tiles.objectAt(posX + width / 2, posY);
            if (kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX + width / 2, posY + moveSpeed - 1)
                    && objectAhead == -1 && !atBottomEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY + 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    + moveSpeed - 1, 1)) {
                posY += dy;
                if (posY % tiles.tileHeight == 0) {
                    if (kind == 1) {
                        chooseDirection(dx, dy);
                        if (rnd % 2 == 0) {
                            newDir = chooseDirection(dx, dy);
                        }
                    } else {
                        newDir = chooseDirection(dx, dy);
                    }
                    if (ownRow == playerRow) {
                        int towardPlayerX = directionTowardPlayerX();
                        if (towardPlayerX != -1) {
                            newDir = towardPlayerX;
                        }
                    }
                    if (playerCol == ownCol) {
                        int towardPlayerY = directionTowardPlayerY();
                        if (towardPlayerY != -1) {
                            newDir = towardPlayerY;
                        }
                    }
                }
            } else {
                newDir = chooseDirection(dx, dy);
            }
        }
        if (dx < 0) {
            int objectAhead = tiles.objectAt(posX - 1, posY - height / 2);
            if (kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX - moveSpeed, posY - height / 2)
                    && objectAhead == -1 && !atLeftEdge(posX, posY)
                    && !blockedAt(posX - 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX - moveSpeed, posY
                    - height / 2, 1)) {
                posX += dx;
                // Example with tile width 24: speed 6 from posX 42 reaches 48 and decides; speed
                // 10 from 0 lands on a boundary only at 120, 240 and so on.
                if (posX % tiles.tileWidth == 0) {
                    if (kind == 1) {
                        chooseDirection(dx, dy);
                        if (rnd % 2 == 0) {
                            newDir = chooseDirection(dx, dy);
                        }
                    } else {
                        newDir = chooseDirection(dx, dy);
                    }
                    if (ownRow == playerRow) {
                        int towardPlayerX = directionTowardPlayerX();
                        if (towardPlayerX != -1) {
                            newDir = towardPlayerX;
                        }
                    }
                    if (playerCol == ownCol) {
                        int towardPlayerY = directionTowardPlayerY();
                        if (towardPlayerY != -1) {
                            newDir = towardPlayerY;
                        }
                    }
                }
            } else {
                newDir = chooseDirection(dx, dy);
            }
        }
        if (dx > 0) {
            int objectAhead = tiles.objectAt(posX + width + 1, posY - height / 2);
            if (kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(
                    posX + moveSpeed + width - 1, posY - height / 2)
                    && objectAhead == -1
                    && !atRightEdge(posX, posY)
                    && !blockedAt(posX + width + 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX + moveSpeed
                    + width - 1, posY - height / 2, 1)) {
                posX += dx;
                if (posX % tiles.tileWidth == 0) {
                    if (kind == 1) {
                        chooseDirection(dx, dy);
                        if (rnd % 2 == 0) {
                            newDir = chooseDirection(dx, dy);
                        }
                    } else {
                        newDir = chooseDirection(dx, dy);
                    }
                    if (ownRow == playerRow) {
                        int towardPlayerX = directionTowardPlayerX();
                        if (towardPlayerX != -1) {
                            newDir = towardPlayerX;
                        }
                    }
                    if (playerCol == ownCol) {
                        int towardPlayerY = directionTowardPlayerY();
                        if (towardPlayerY != -1) {
                            newDir = towardPlayerY;
                        }
                    }
                }
            } else {
                newDir = chooseDirection(dx, dy);
            }
        }
        switch (newDir) {
            case 0: {
                stateDir = 0;
                break;
            }
            case 1: {
                stateDir = 1;
                break;
            }
            case 2: {
                stateDir = 2;
                break;
            }
            case 3: {
                stateDir = 3;
                break;
            }
        }
        posX = Math.max(0, posX);
        posX = Math.min(tiles.mapSize[0] * tiles.tileWidth - width, posX);
        posY = Math.max(height, posY);
        posY = Math.min((tiles.mapSize[1] - 1) * tiles.tileHeight, posY);
    }

    /**
     * Movement for most kinds that do not track the player: it keeps its heading until blocked,
     * then snaps the leading edge to the tile boundary (same arithmetic as moveAndCollide) and
     * takes a heading from chooseDirection. Kinds 17, 18 and 20 ignore map objects, and any block
     * ends kind 16's sprint burst by setting speed 4.
     */
    public void moveSimple(int dx, int dy) {
        Camera tiles = world.map;
        int newDir = -1;
        if (dy < 0) {
            int objectAhead = tiles.objectAt(posX + width / 2, posY - height - 1);
            if (kind == 17 || kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX + width / 2, posY - height + dy)
                    && objectAhead == -1 && !atTopEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY - height - 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    - height + dy, 1)) {
                posY += dy;
            } else {
                if (posY > height) {
                    posY = (posY - height + dy) / tiles.tileHeight
                            * tiles.tileHeight + tiles.tileHeight + height;
                }
                newDir = chooseDirection(dx, dy);
                if (kind == 16) {
                    moveSpeed = 4;
                    sprinting = false;
                }
            }
        }
        if (dy > 0) {
            int objectAhead = tiles.objectAt(posX + width / 2, posY + 1);
            if (kind == 17 || kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX + width / 2, posY + moveSpeed)
                    && objectAhead == -1 && !atBottomEdge(posX, posY)
                    && !blockedAt(posX + width / 2, posY + 1)
                    && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                    + moveSpeed, 1)) {
                posY += dy;
            } else {
                posY = (posY + dy) / tiles.tileHeight * tiles.tileHeight;
                newDir = chooseDirection(dx, dy);
                if (kind == 16) {
                    moveSpeed = 4;
                    sprinting = false;
                }
            }
        }
        if (dx < 0) {
            int objectAhead = tiles.objectAt(posX - 1, posY - height / 2);
            if (kind == 17 || kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX - moveSpeed, posY - height / 2)
                    && objectAhead == -1 && !atLeftEdge(posX, posY)
                    && !blockedAt(posX - 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX - moveSpeed, posY
                    - height / 2, 1)) {
                posX += dx;
            } else {
                if (posX + dx < 0) {
                    posX = 0;
                }
                if (posX > 0) {
                    posX = (posX + dx) / tiles.tileWidth * tiles.tileWidth
                            + tiles.tileWidth;
                }
                newDir = chooseDirection(dx, dy);
                if (kind == 16) {
                    moveSpeed = 4;
                    sprinting = false;
                }
            }
        }
        if (dx > 0) {
            int objectAhead = tiles.objectAt(posX + width + 1, posY - height / 2);
            if (kind == 17 || kind == 18 || kind == 20) {
                objectAhead = -1;
            }
            if (tiles.isWalkable(posX + moveSpeed + width, posY - height / 2)
                    && objectAhead == -1 && !atRightEdge(posX, posY)
                    && !blockedAt(posX + width + 1, posY - height / 2)
                    && tiles.canPush(posX + 1, posY - 1, posX + moveSpeed
                    + width, posY - height / 2, 1)) {
                posX += dx;
            } else {
                if (posX < tiles.mapSize[0] * tiles.tileWidth - width) {
                    posX = (posX + dx + width) / tiles.tileWidth
                            * tiles.tileWidth - width;
                }
                newDir = chooseDirection(dx, dy);
                if (kind == 16) {
                    moveSpeed = 4;
                    sprinting = false;
                }
            }
        }
        switch (newDir) {
            case 0: {
                stateDir = 0;
                break;
            }
            case 1: {
                stateDir = 1;
                break;
            }
            case 2: {
                stateDir = 2;
                break;
            }
            case 3: {
                stateDir = 3;
                break;
            }
        }
        posX = Math.max(0, posX);
        posX = Math.min(tiles.mapSize[0] * tiles.tileWidth - width, posX);
        posY = Math.max(height, posY);
        posY = Math.min((tiles.mapSize[1] - 1) * tiles.tileHeight, posY);
    }

    /**
     * Direction picker for moveSimple, moveWithCollision and leaveMark. It fills candidates with
     * every open heading from the current position, using the same kinds of tests as moveSimple,
     * then picks one at random, re-rolling the reverse of travel unless it is the only option.
     * Kinds 0 and 25 also start their state-2 sequence whenever a re-roll happens. For kind 31, or
     * on stage 27, pickDirection may then replace the pick. Returns -1 when nothing is open.
     */
    public int chooseDirection(int dx, int dy) {
        Camera tiles = world.map;
        int reverse = -1;
        if (dx > 0) {
            reverse = 3;
        }
        if (dx < 0) {
            reverse = 1;
        }
        if (dy > 0) {
            reverse = 0;
        }
        if (dy < 0) {
            reverse = 2;
        }
        if (!candidates.isEmpty()) {
            candidates.removeAllElements();
        }
        int objUp = tiles.objectAt(posX + width / 2, posY - height - 1);
        if (kind == 17 || kind == 18 || kind == 20) {
            objUp = -1;
        }
        if (tiles.isWalkable(posX + width / 2, posY - height - moveSpeed)
                && objUp == -1 && !atTopEdge(posX, posY)
                && !blockedAt(posX + width / 2, posY - height - 1)
                && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                - height - moveSpeed, 1)) {
            candidates.addElement(dirUp);
        }
        int objDown = tiles.objectAt(posX + width / 2, posY + 1);
        if (kind == 17 || kind == 18 || kind == 20) {
            objDown = -1;
        }
        if (tiles.isWalkable(posX + width / 2, posY + moveSpeed)
                && objDown == -1 && !atBottomEdge(posX, posY)
                && !blockedAt(posX + width / 2, posY + 1)
                && tiles.canPush(posX + 1, posY - 1, posX + width / 2, posY
                + moveSpeed, 1)) {
            candidates.addElement(dirDown);
        }
        int objLeft = tiles.objectAt(posX - 1, posY - height / 2);
        if (kind == 17 || kind == 18 || kind == 20) {
            objLeft = -1;
        }
        if (tiles.isWalkable(posX - moveSpeed, posY - height / 2)
                && objLeft == -1 && !atLeftEdge(posX, posY)
                && !blockedAt(posX - 1, posY - height / 2)
                && tiles.canPush(posX + 1, posY - 1, posX - moveSpeed, posY
                - height / 2, 1)) {
            candidates.addElement(dirLeft);
        }
        int objRight = tiles.objectAt(posX + width + 1, posY - height / 2);
        if (kind == 17 || kind == 18 || kind == 20) {
            objRight = -1;
        }
        if (tiles.isWalkable(posX + moveSpeed + width, posY - height / 2)
                && objRight == -1 && !atRightEdge(posX, posY)
                && !blockedAt(posX + width + 1, posY - height / 2)
                && tiles.canPush(posX + 1, posY - 1, posX + moveSpeed + width,
                posY - height / 2, 1)) {
            candidates.addElement(dirRight);
        }
        int pick = world.randomRange(0, candidates.size() - 1);
        if (candidates.size() == 0) {
            return -1;
        }
        int dir = ((ValueHolder) candidates.elementAt(pick)).value;
        // re-roll while the pick would turn back, unless it is the only way
        while (dir == reverse && candidates.size() != 1) {
            // Example: a kind-0 monster moving right whose first roll is 3 (left) enters state 2
            // with frameTick 0 and keeps that state after the re-roll finds another heading, so it
            // pauses at the junction.
            if (kind == 0 || kind == 25) {
                state = 2;
                frameTick = 0;
            }
            pick = world.randomRange(0, candidates.size() - 1);
            dir = ((ValueHolder) candidates.elementAt(pick)).value;
        }
        // pickDirection only returns headings found in candidates, so the override never points
        // into a wall, though it may pick the reverse.
        if ((kind == 31 || world.stage == 27) && pickDirection(dir, candidates) != -1) {
            dir = pickDirection(dir, candidates);
        }
        return dir;
    }

    /**
     * Returns the heading toward the player's x (3 when the player is left, 1 when right) if that
     * heading is in candidates, else -1; equal x also gives -1.
     */
    public int directionTowardPlayerX() {
        int playerX = world.player.posX;
        int dir = -1;
        if (playerX < posX) {
            dir = 3;
        }
        if (playerX > posX) {
            dir = 1;
        }
        for (int i = 0; i < candidates.size(); ++i) {
            if (((ValueHolder) candidates.elementAt(i)).value == dir) {
                return dir;
            }
        }
        return -1;
    }

    /**
     * Returns the heading toward the player's y (0 when the player is above, 2 when below) if it
     * is in candidates, else -1.
     */
    public int directionTowardPlayerY() {
        int playerY = world.player.posY;
        int dir = -1;
        if (playerY < posY) {
            dir = 0;
        }
        if (playerY > posY) {
            dir = 2;
        }
        for (int i = 0; i < candidates.size(); ++i) {
            if (((ValueHolder) candidates.elementAt(i)).value == dir) {
                return dir;
            }
        }
        return -1;
    }

    /**
     * Per-frame drawing. playDeathAnimation handles a dying monster first, then nothing is drawn
     * while currentFrame is -1 or the monster is dead. Each kind group subtracts a column of its
     * offset table from posX (plus a fixed shift), adds another to posY and queues the frame.
     * Because the early returns also skip checkPlayerHit, hidden and blinking frames cannot hit the
     * player.
     */
    public void draw() {
        playDeathAnimation();
        // flipIndex captures mirrored on entry; update clears mirrored each tick, and the branches
        // that set mirrored do so after their offsets have been read.
        int flipIndex = mirrored ? 1 : 0;
        if (currentFrame == -1) {
            return;
        }
        if (!alive) {
            return;
        }
        switch (kind) {
            case 0:
            case 9:
            case 26: {
                // Example for kind 0, frame 1, flipIndex 0: moleOffsets[1] is {1, 26, 0, -34}, so
                // drawX = posX - 1 and drawY = posY + 0.
                drawX = posX - moleOffsets[currentFrame][flipIndex];
                drawY = posY + moleOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(6, world.moleFrames, world.moleCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 1:
            case 8:
            case 27: {
                drawX = posX - smallGoblinOffsets[currentFrame][flipIndex] - 3;
                drawY = posY + smallGoblinOffsets[currentFrame][2] - 6;
                SpriteRenderer.queueFrame(10, world.smallGoblinFrames, world.smallGoblinCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 2:
            case 22:
            case 23: {
                drawX = posX - iceStickOffsets[currentFrame][flipIndex];
                drawY = posY + iceStickOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(15, world.iceStickFrames, world.iceStickCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 3:
            case 10:
            case 21:
            case 24: {
                drawX = posX - world.blueClothOffsets[currentFrame][flipIndex] - 6;
                drawY = posY + world.blueClothOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(16, world.blueClothFrames, world.blueClothCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 4:
            case 12:
            case 18: {
                drawX = posX - world.paintedGoblinOffsets[currentFrame][flipIndex] - 9;
                drawY = posY + world.paintedGoblinOffsets[currentFrame][2];
                if (stateDir == 3) {
                    mirrored = true;
                } else {
                    mirrored = false;
                }
                SpriteRenderer.queueFrame(17, world.paintedGoblinFrames, world.paintedGoblinCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 5:
            case 11:
            case 16:
            case 25: {
                drawX = posX - world.furCaterpillarOffsets[currentFrame][flipIndex] - 5;
                drawY = posY + world.furCaterpillarOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(18, world.furCaterpillarFrames, world.furCaterpillarCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 6: {
                drawX = posX - toadOffsets[currentFrame][flipIndex];
                drawY = posY + toadOffsets[currentFrame][3];
                SpriteRenderer.queueFrame(147, world.toadFrames, world.toadCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 96);
                break;
            }
            case 7:
            case 15:
            case 20: {
                drawX = posX - world.blueBirdOffsets[currentFrame][flipIndex] - 4;
                drawY = posY + world.blueBirdOffsets[currentFrame][2];
                if (stateDir == 3) {
                    mirrored = true;
                } else {
                    mirrored = false;
                }
                SpriteRenderer.queueFrame(39, world.blueBirdFrames, world.blueBirdCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 13:
            case 17:
            case 28: {
                drawX = posX - yellowCourtyardOffsets[currentFrame][flipIndex];
                drawY = posY + yellowCourtyardOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(28, world.yellowCourtyardFrames, world.yellowCourtyardCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 14:
            case 19: {
                drawX = posX - divingPoolOffsets[currentFrame][flipIndex] - 6;
                drawY = posY + divingPoolOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(29, world.divingPoolFrames, world.divingPoolCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
            case 29: {
                drawX = posX - butterflyOffsets[currentFrame][flipIndex];
                drawY = posY + butterflyOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(148, world.butterflyFrames, world.butterflyCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 100);
                break;
            }
            case 30: {
                drawX = posX - stoneOffsets[currentFrame][flipIndex] - 24;
                drawY = posY + stoneOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(149, world.stoneFrames, world.stoneCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 6);
                break;
            }
            case 31: {
                drawX = posX - bombNetOffsets[currentFrame][flipIndex] - 24;
                drawY = posY + bombNetOffsets[currentFrame][2] - 10;
                if (stateDir == 1) {
                    mirrored = true;
                } else {
                    mirrored = false;
                }
                SpriteRenderer.queueFrame(150, world.bombNetFrames, world.bombNetCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY);
                break;
            }
            case 32: {
                drawX = posX - flyingOffsets[currentFrame][flipIndex] - 56;
                drawY = posY + flyingOffsets[currentFrame][2];
                SpriteRenderer.queueFrame(151, world.flyingFrames, world.flyingCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
                break;
            }
        }
        // Only kind 3 leaves marks; the increment after leaveMark drives its 50-draw spacing.
        if (kind == 3) {
            leaveMark();
            ++actionTicks;
        }
        checkPlayerHit();
    }

    /**
     * Runs the death animation once a death point is set. It marks the monster dead, forces state
     * 0 (the walking branches of the update routines move only in state 1) and steps through an
     * 8-entry smoke table, queuing smoke at the death point and drawing killScore there on each
     * call. When frameTick passes the end of the table, the monster is removed from world.enemies
     * and nothing more is drawn.
     */
    public void playDeathAnimation() {
        if (deathX != -1 && deathY != -1) {
            alive = false;
            state = 0;
            frameTable = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
            if (++frameTick >= frameTable.length) {
                world.enemies.removeElement(this);
                return;
            }
            currentFrame = frameTable[frameTick];
            drawX = deathX - deathOffsets[currentFrame][mirrored ? 1 : 0] + 12;
            drawY = deathY + deathOffsets[currentFrame][2];
            SpriteRenderer.queueFrame(12, world.smokeFrames, world.smokeCells, drawX, drawY, currentFrame, mirrored, (byte) 36, posY + 2);
            drawNumber(killScore, deathX, deathY);
        }
    }

    /**
     * Returns the player's tile corner as the landing target; with 24-pixel tiles, a player at
     * (130, 101) gives (120, 96). actionTicks is advanced by updateStone every tick, which paces
     * the branch below, and that branch also sets useSkill, so the landing that follows makes
     * updateStone call dropShots.
     */
    public int[] computeTarget() {
        this.tiles = world.map;
        int[] target = { -1, -1 };
        int playerX = world.player.posX / tiles.tileWidth * tiles.tileWidth;
        target[0] = playerX;
        int playerY = world.player.posY / tiles.tileHeight * tiles.tileHeight;
        target[1] = playerY;
        // every 200 ticks the skill targets a fixed cell instead of the player
        if (actionTicks >= 200) {
            System.out.println("使用技能");
            actionTicks = 0;
            Camera display = world.map;
            target[0] = (display.tileWidth * 4);
            target[1] = (display.tileHeight * 4);
            useSkill = true;
        }
        return target;
    }

    /**
     * Kind 30's hop toward the player, run while chaseEnabled. A new target is taken only while
     * waiting, that is before the first hop or after a landing, so the monster keeps one target
     * for a whole hop. It stops when exactly on the target; otherwise chaseStep moves vertically
     * and stepTowardTargetX horizontally.
     */
    public void updateChase() {
        ++stepCounter;
        if (stepCounter > 100) {
            stepCounter = 0;
        }
        if (waiting) {
            targetPoint = computeTarget();
        }
        int targetX = targetPoint[0];
        int targetY = targetPoint[1];
        if (posX == targetX && posY == targetY) {
            return;
        }
        chaseStep(posY, targetY);
        stepTowardTargetX(posX, targetX);
    }

    /**
     * One tick of the hop. The first four calls after a landing rise by moveStep; later calls fall
     * by twice moveStep until the target is within that distance. posY then snaps onto the target,
     * waiting is set, hopCount resets and state 5 starts updateStone's landing sequence, which
     * pauses chasing. Example with moveStep 30, from posY 200 to target 200: 170, 140, 110, 80,
     * then 140, then 200 and landing. A target above the fifth-call position is landed on at once,
     * since the difference is negative.
     */
    public void chaseStep(int currentY, int targetY) {
        waiting = false;
        state = 1;

        ++hopCount;
        if (hopCount < 5) {
            posY = currentY - moveStep;
            return;
        }
        if (targetY - posY <= moveStep*2) {
            posY = targetY;
            waiting = true;
            state = 5;
            hopCount = 0;
        } else {
            posY = currentY + moveStep*2;
        }
    }

    /**
     * Steps 20 px toward targetX per call, without clamping. Example: from 100 toward 140 it
     * arrives after two calls; from 100 toward 130 it alternates between 120 and 140.
     */
    public void stepTowardTargetX(int currentX, int targetX) {
        if (currentX > targetX)
            stepDir = -20;
        else
            stepDir = 20;
        if (currentX != targetX)
            posX = currentX + stepDir;
    }

    /**
     * Switches state with frameTick reset, so the new state's table starts from its first entry.
     * The previous state goes into the static previousState, so it reflects whichever monster
     * called this last.
     */
    public void setState(byte newState) {
        frameTick = 0;
        previousState = state;  // 记录上一个状态
        state = newState;
    }

}
