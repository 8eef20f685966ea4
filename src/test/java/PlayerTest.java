import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player on stage 0 (level 1-1), driven through the on-screen pad and bomb button, and before
 * the firing monster of stage 3. Cells are named by their bottom-left corner, as posX/posY and
 * Camera.objects are.
 */
public class PlayerTest {

    GameCanvas canvas;
    GameScreen world;
    GameOptions player;

    void playStage0() throws Exception {
        world = Emulator.play(0);
        canvas = Emulator.canvas;
        player = world.player;
        assertEquals(GameCanvas.STATE_GAMEPLAY, GameCanvas.currentState);
    }

    boolean free(int x, int y) {
        return world.map.isWalkable(x + 12, y - 12) && world.map.objectAt(x + 12, y - 12) == -1;
    }

    /** The free cell farthest from (x, y), out of the reach of its blast and of a walking monster. */
    int[] farCell(int x, int y) {
        int[] best = null;
        for (int cx = 0; cx < Camera.mapSize[0] * 24; cx += 24) {
            for (int cy = 72; cy < Camera.mapSize[1] * 24; cy += 24) {
                int d = Math.abs(cx - x) + Math.abs(cy - y);
                if (free(cx, cy) && (best == null || d > Math.abs(best[0] - x) + Math.abs(best[1] - y))) {
                    best = new int[] { cx, cy };
                }
            }
        }
        return best;
    }

    @Test
    public void walksTheHeldArrowUntilAWallStopsIt() throws Exception {
        playStage0();
        world.enemiesFrozen = true; // the freeze item: monsters hold still
        assertEquals(0, player.posX);
        assertEquals(72, player.posY);
        int[] p = Emulator.arrow(1);
        canvas.pointerPressed(p[0], p[1]);
        assertTrue("the right arrow's highlight", player.leftHeld);
        Emulator.frames(40);
        int stop = player.posX;
        assertTrue(stop >= 24);
        assertEquals(0, stop % 24);
        assertEquals(72, player.posY);
        assertFalse("a wall right of " + stop, free(stop + 24, 72));
        Emulator.frames(5);
        assertEquals(stop, player.posX);
        canvas.pointerReleased(p[0], p[1]);
        assertFalse(player.leftHeld);
        // One tap walks one tile.
        Emulator.tap(Emulator.arrow(3)[0], Emulator.arrow(3)[1]);
        Emulator.frames(4);
        assertEquals(stop - 24, player.posX);
        assertEquals(3, player.stateDir);
    }

    @Test
    public void aBombDestroysABlockAndAMonster() throws Exception {
        playStage0();
        int block = -1, bx = 0, by = 0;
        int[][] steps = { { 0, 24 }, { 0, -24 }, { 24, 0 }, { -24, 0 } };
        for (int i = 0; i < Camera.objects.length && block == -1; i++) {
            if (destructible(Camera.objects[i][0])) {
                for (int s = 0; s < 4 && block == -1; s++) {
                    bx = Camera.objects[i][1] + steps[s][0];
                    by = Camera.objects[i][2] + steps[s][1];
                    if (free(bx, by) && free(bx + steps[s][0], by + steps[s][1])) {
                        block = i;
                    }
                }
            }
        }
        assertTrue("a block with two free cells beside it", block != -1);
        // The monster stands on the far side of the bomb, in the blast's other arm.
        int mx = 2 * bx - Camera.objects[block][1];
        int my = 2 * by - Camera.objects[block][2];
        world.enemiesFrozen = true;
        Monster monster = (Monster) world.enemies.elementAt(0);
        monster.posX = mx;
        monster.posY = my;
        player.posX = bx;
        player.posY = by;
        Emulator.bombButton();
        Emulator.frames(1);
        assertEquals(1, armedBombs());
        Spark bomb = (Spark) world.sparks.elementAt(player.sparkIndex - 1);
        assertEquals(Spark.kindNormal, bomb.bombKind);
        assertEquals(bx, bomb.posX);
        assertEquals(by, bomb.posY);
        Emulator.bombButton();
        Emulator.frames(1);
        assertEquals("one bomb at a time, one per tile", 1, armedBombs());
        int[] away = farCell(bx, by);
        player.posX = away[0];
        player.posY = away[1];
        for (int i = 0; i < 60 && Camera.objects[block][6] < world.blastSteps + 1; i++) {
            Emulator.frames(1);
        }
        assertEquals(world.blastSteps + 1, Camera.objects[block][6]);
        assertEquals(-1, world.map.objectAt(Camera.objects[block][1] + 12, Camera.objects[block][2] - 12));
        assertEquals("hit", GameScreen.hitState, monster.state);
        for (int i = 0; i < 40 && world.enemies.contains(monster); i++) {
            Emulator.frames(1);
        }
        assertFalse(monster.alive);
        assertFalse(world.enemies.contains(monster));
        assertEquals(GameScreen.maxPower, player.extraLives);
    }

    static boolean destructible(int kind) {
        return kind == 1 || kind >= 5 && kind <= 19 || kind >= 21 && kind <= 23 || kind >= 26 && kind <= 28;
    }

    /** A destructible block with free cells at each of the tile steps; -1 if none. */
    int blockBeside(int[][] steps) {
        for (int i = 0; i < Camera.objects.length; i++) {
            boolean found = destructible(Camera.objects[i][0]);
            for (int s = 0; s < steps.length && found; s++) {
                int x = Camera.objects[i][1] + steps[s][0] * 24, y = Camera.objects[i][2] + steps[s][1] * 24;
                found = y >= 72 && free(x, y);
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aBlastOfThreeTilesStopsAtAWall() throws Exception {
        playStage0();
        world.enemiesFrozen = true;
        GameScreen.shieldUnlocked = true;
        // A block with three free cells right of it: the bomb on the third, a wall tile on the first.
        int block = blockBeside(new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 } });
        assertTrue(block != -1);
        int bx = Camera.objects[block][1], by = Camera.objects[block][2];
        Camera.layers[0][(bx / 24 + 1) * Camera.mapSize[1] + by / 24 - 1] = -1;
        assertFalse(world.map.isWalkable(bx + 36, by - 12));
        int state = Camera.objects[block][6];
        player.posX = bx + 72;
        player.posY = by;
        Emulator.bombButton();
        Emulator.frames(1);
        Spark bomb = (Spark) world.sparks.elementAt(player.sparkIndex - 1);
        int[] away = farCell(bx, by);
        player.posX = away[0];
        player.posY = away[1];
        for (int i = 0; i < 80 && bomb.stepsLeft >= 0; i++) {
            Emulator.frames(1);
        }
        assertEquals(-1, bomb.stepsLeft);
        assertEquals("the block behind the wall", state, Camera.objects[block][6]);
    }

    /** Level 1-4's firing monster, alone on the field, at (x, y) firing in direction dir. */
    void fire(int x, int y, int dir) {
        Monster shooter = null;
        for (int i = 0; i < world.enemies.size(); i++) {
            if (((Monster) world.enemies.elementAt(i)).kind == 4) {
                shooter = (Monster) world.enemies.elementAt(i);
            }
        }
        world.enemies.removeAllElements();
        world.enemies.addElement(shooter);
        shooter.posX = x;
        shooter.posY = y;
        shooter.stateDir = (byte) dir;
        shooter.state = 2;
        shooter.frameTick = 0;
    }

    @Test
    public void aFiringMonsterCannotHitThroughABlock() throws Exception {
        world = Emulator.play(3);
        player = world.player;
        // The monsters appear, held still by the freeze item.
        world.enemiesFrozen = true;
        Emulator.frames(world.frameSequence.length);
        world.enemiesFrozen = false;
        // Up: the block is the second cell above the monster, the player stands on the third.
        int block = blockBeside(new int[][] { { 0, -1 }, { 0, 1 }, { 0, 2 } });
        assertTrue(block != -1);
        int bx = Camera.objects[block][1], by = Camera.objects[block][2];
        fire(bx, by + 48, 0);
        player.posX = bx;
        player.posY = by - 24;
        Emulator.frames(3);
        assertTrue("no hit above the block", player.hittable);
        // Down: the block is the third cell below, the player walks through it with the wall item.
        block = blockBeside(new int[][] { { 0, -1 }, { 0, -2 }, { 0, -3 } });
        assertTrue(block != -1);
        bx = Camera.objects[block][1];
        by = Camera.objects[block][2];
        fire(bx, by - 72, 2);
        GameScreen.wallPassOn = true;
        player.posX = bx;
        player.posY = by;
        Emulator.frames(3);
        assertTrue("no hit inside the block", player.hittable);
        // Beside an open cell the same blast hits.
        player.posY = by - 24;
        Emulator.frames(3);
        assertFalse(player.hittable);
    }

    int armedBombs() {
        int n = 0;
        for (int i = 0; i < world.sparks.size(); i++) {
            if (((Spark) world.sparks.elementAt(i)).armedState != -1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theExitOpensWithoutEnemiesAndReachingItWinsWithStars() throws Exception {
        playStage0();
        int exit = world.map.findClosedExit();
        assertTrue(exit != -1);
        int ex = Camera.objects[exit][1], ey = Camera.objects[exit][2];
        // The blocks on the exit and beside it are taken as blown away, and the monsters as killed.
        blowAway(ex, ey);
        int dir = 0;
        while (blowAway(ex - GameOptions.DX[dir] * 24, ey - GameOptions.DY[dir] * 24)) {
            dir++;
        }
        world.enemies.removeAllElements();
        Emulator.frames(1);
        assertEquals("the exit opens", 3, Camera.objects[exit][0]);
        player.posX = ex - GameOptions.DX[dir] * 24;
        player.posY = ey - GameOptions.DY[dir] * 24;
        Emulator.hold(dir, 3);
        assertEquals(GameScreen.exitState, player.state);
        for (int i = 0; i < 20 && GameCanvas.currentState == GameCanvas.STATE_GAMEPLAY; i++) {
            Emulator.frames(1);
        }
        assertEquals(GameCanvas.STATE_LEVEL_RESULT, GameCanvas.currentState);
        assertTrue(world.levelWon);
        assertEquals(3, world.starsEarned);
        assertEquals(3, canvas.stageStarGrid[0][0]);
        Emulator.frames(2);
    }

    /** Marks the blocks on cell (x, y) destroyed; true while the cell stays closed. */
    boolean blowAway(int x, int y) {
        for (int i = 0; i < Camera.objects.length; i++) {
            int kind = Camera.objects[i][0];
            if ((kind == 1 || kind > 3) && Camera.objects[i][1] == x && Camera.objects[i][2] == y) {
                Camera.objects[i][6] = world.blastSteps + 1;
            }
        }
        return !free(x, y) || y < 72;
    }

    /**
     * Puts the monster where its next step of 4 px, whichever way, still has the player's corner
     * inside its tile (the contact box Monster.checkPlayerHit tests after moving).
     */
    void touch(Monster monster) {
        monster.posX = player.posX - 8;
        monster.posY = player.posY + 8;
    }

    @Test
    public void aMonsterCostsAHeartAndTheLastOneLosesTheLevel() throws Exception {
        playStage0();
        Monster monster = (Monster) world.enemies.elementAt(0);
        int full = player.extraLives;
        assertEquals(GameScreen.maxPower, full);
        for (int i = 0; i < 40 && player.hittable; i++) {
            touch(monster);
            Emulator.frames(1);
        }
        Emulator.frames(1);
        assertEquals(full - 1, player.extraLives);
        assertEquals(GameScreen.hitState, player.state);
        assertFalse(player.hittable);
        for (int i = 0; i < 5; i++) {
            touch(monster);
            Emulator.frames(1);
        }
        assertEquals("no second hit while blinking", full - 1, player.extraLives);
        int[] away = farCell(player.posX, player.posY);
        monster.posX = away[0];
        monster.posY = away[1];
        Emulator.frames(GameOptions.BLINK_TICKS);
        assertTrue(player.hittable);
        assertEquals(full - 1, player.extraLives);
        for (int i = 0; i < 200 && GameCanvas.currentState == GameCanvas.STATE_GAMEPLAY; i++) {
            touch(monster);
            Emulator.frames(1);
        }
        assertEquals(0, player.extraLives);
        assertEquals(GameCanvas.STATE_LEVEL_RESULT, GameCanvas.currentState);
        assertFalse(world.levelWon);
        Emulator.frames(2);
    }
}
