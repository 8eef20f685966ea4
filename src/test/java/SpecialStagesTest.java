import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * The boss stages and their hazards, each started as the stage select starts it: the traps of
 * stage 17, a boss bombed until its hits run out, the stage-26 boss's falling shots, and the
 * ending after the last level. Cells are named by their bottom-left corner, as posX/posY are.
 */
public class SpecialStagesTest {

    /** Bomb rows against the stage-8 boss, best first: its sweep never stays out of a middle blast long. */
    static final int[] ROWS = { 216, 192, 240, 168, 264 };

    GameScreen world;
    GameOptions player;
    Monster boss;

    void play(int stage) throws Exception {
        world = Emulator.play(stage);
        player = world.player;
        boss = (Monster) world.enemies.elementAt(0);
        assertEquals(GameCanvas.STATE_GAMEPLAY, GameCanvas.currentState);
    }

    /** The player steps onto (x, y), plants a bomb with the bomb button and is taken to (px, py). */
    void bombAt(int x, int y, int px, int py) {
        player.posX = x;
        player.posY = y;
        Emulator.bombButton();
        Emulator.frames(1);
        player.posX = px;
        player.posY = py;
    }

    /** The first of ROWS where column x holds no pickup left by a blast (stepping there takes it). */
    int freeRow(int x) {
        for (int r = 0; r < ROWS.length; r++) {
            boolean taken = false;
            for (int i = 0; i < world.effects.size(); i++) {
                Effect pickup = (Effect) world.effects.elementAt(i);
                taken |= pickup.typeIndex != -1 && pickup.baseX == x && pickup.baseY == ROWS[r];
            }
            if (!taken) {
                return ROWS[r];
            }
        }
        return ROWS[0];
    }

    /** Runs frames while the level is being played, up to max; true once it has ended. */
    boolean levelEnds(int max) {
        for (int i = 0; i < max && GameCanvas.currentState == GameCanvas.STATE_GAMEPLAY; i++) {
            Emulator.frames(1);
        }
        return GameCanvas.currentState == GameCanvas.STATE_LEVEL_RESULT;
    }

    /** One tap on an arrow walks one tile. */
    void step(int dir, int tiles) {
        for (int i = 0; i < tiles; i++) {
            Emulator.tap(Emulator.arrow(dir)[0], Emulator.arrow(dir)[1]);
            Emulator.frames(3);
        }
    }

    /**
     * True when the way from the start down the first column to the trap's row, then right to
     * it, touches neither the boss's box (the tile row above its posY and the one below) nor
     * another trap (whose box takes in the row above it as well).
     */
    boolean clearWay(Trap trap) {
        if (trap.posY > boss.posY - 24 && trap.posY <= boss.posY + 24) {
            return false;
        }
        for (int t = 0; t < world.traps.size(); t++) {
            Trap other = (Trap) world.traps.elementAt(t);
            if (other != trap && other.frame != -1 && other.posX <= trap.posX
                    && (other.posY == trap.posY || other.posY == trap.posY + 24)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void stage17TrapsHurtThePlayerWhoStepsOnThemAndABlastClearsThem() throws Exception {
        play(GameScreen.stageTrapsId);
        Trap trap = null;
        for (int i = 0; i < 1000 && trap == null; i++) {
            Emulator.frames(1);
            for (int t = 0; t < world.traps.size(); t++) {
                Trap sown = (Trap) world.traps.elementAt(t);
                if (sown.frame != -1 && player.hittable && clearWay(sown)) {
                    trap = sown;
                }
            }
        }
        assertTrue("the boss sows a trap", trap != null);
        // The freeze item: the boss holds still and sows no more.
        world.enemiesFrozen = true;
        GameScreen.enemyFreezeTimer = 0;
        int hearts = player.extraLives;
        // From the start cell down the floor's first column to the trap's row, then right.
        step(2, (trap.posY - player.posY) / 24);
        assertEquals(trap.posY, player.posY);
        step(1, trap.posX / 24 - 1);
        assertEquals(trap.posX - 24, player.posX);
        assertEquals(hearts, player.extraLives);
        step(1, 1);
        Emulator.frames(1);
        assertEquals(trap.posX, player.posX);
        assertEquals("the trap costs a heart", hearts - 1, player.extraLives);
        // A bomb on the tile left of the trap; the player steps two tiles away from the boss, out of
        // the bomb's cross.
        step(3, 1);
        Emulator.bombButton();
        Emulator.frames(1);
        step(trap.posY < boss.posY ? 0 : 2, 2);
        for (int i = 0; i < 60 && trap.frame != -1; i++) {
            Emulator.frames(1);
        }
        assertEquals("the blast clears the trap", -1, trap.frame);
    }

    @Test
    public void theBossStagesStartWithoutTheBlocksOfTheStageBefore() throws Exception {
        for (int stage : new int[] { GameScreen.stageTrapsId, GameScreen.stageBulletsId }) {
            int[][] before = Emulator.load(0).map.objects;
            world = Emulator.load(stage);
            for (int i = 0; i < before.length; i++) {
                if (before[i][0] != 0) {
                    assertEquals(-1, world.map.objectAt(before[i][1] + 12, before[i][2] - 12));
                }
            }
        }
    }

    @Test
    public void theArcBossTurnsAtItsLeftEndWhereverThePlayerThenGoes() throws Exception {
        play(GameScreen.stageBulletsId);
        assertEquals(32, boss.kind);
        // The player at the start, left of the arc, draws its ends a pixel toward it.
        boolean turned = false;
        for (int i = 0; i < 200 && !turned; i++) {
            boolean right = boss.movingRight;
            Emulator.frames(1);
            turned = !right && boss.movingRight;
        }
        assertTrue(turned);
        player.posX = 144;
        int x = boss.posX;
        Emulator.frames(3);
        assertTrue("the boss sweeps on from " + x, boss.posX > x);
        // Its square root holds past 100 px as well.
        assertEquals(15000, SpriteRenderer.sqrtLong(22500));
    }

    @Test
    public void bombingTheBossUntilItsHitsRunOutWinsTheLevel() throws Exception {
        play(GameScreen.stageMirrorId);
        assertEquals(29, boss.kind);
        assertEquals(6, boss.hitsLeft);
        // After each crossing, kind 29 sweeps an edge column up and down for 50 steps of 20 px. A
        // bomb in that column early in the sweep goes off while the boss is still passing through.
        int bombs = 0;
        int lowest = boss.hitsLeft;
        for (int i = 0; i < 2000 && world.enemies.contains(boss); i++) {
            if (boss.state == 1 && boss.bounceCount >= 1 && boss.bounceCount <= 20 && boss.posX >= 0 && !player.armed(Spark.kindNormal)) {
                bombAt(boss.posX / 24 * 24, freeRow(boss.posX / 24 * 24), 144, 72);
                bombs++;
            }
            Emulator.frames(1);
            if (boss.alive) {
                lowest = Math.min(lowest, boss.hitsLeft);
            }
        }
        assertFalse(world.enemies.contains(boss));
        assertEquals(0, boss.hitsLeft);
        assertEquals("alive until its last hit", 1, lowest);
        assertTrue("one bomb per hit", bombs >= 6);
        assertTrue(levelEnds(60));
        assertTrue(world.levelWon);
    }

    @Test
    public void aShotOfTheStage26BossThatReachesThePlayerCostsAHeart() throws Exception {
        play(GameScreen.stageShotsId);
        assertEquals(30, boss.kind);
        // The boss hops after the player, who cannot be hurt (hittable false) until its skill
        // drops a row of shots from the top; the one farthest from the boss is the one to meet.
        player.hittable = false;
        Shot shot = null;
        int fired = 0;
        for (int i = 0; i < 400 && fired == 0; i++) {
            Emulator.frames(1);
            for (int s = 0; s < world.shots.size(); s++) {
                Shot next = (Shot) world.shots.elementAt(s);
                if (next.state != -1) {
                    fired++;
                    if (shot == null || Math.abs(next.posX - boss.posX) > Math.abs(shot.posX - boss.posX)) {
                        shot = next;
                    }
                }
            }
        }
        assertEquals(7, fired);
        int top = shot.posY;
        player.posX = shot.posX;
        player.posY = 144;
        player.hittable = true;
        int full = player.extraLives;
        for (int i = 0; i < 40 && player.hittable; i++) {
            Emulator.frames(1);
        }
        Emulator.frames(1);
        assertTrue("the shot fell onto the player", shot.posY > top && shot.posY >= player.posY);
        assertTrue("the shot bursts", shot.state == -2 || shot.state == -1);
        assertEquals(GameScreen.hitState, player.state);
        assertEquals(full - 1, player.extraLives);
    }

    @Test
    public void killingTheLastBossWithEveryOtherLevelStarredEndsTheGame() throws Exception {
        play(GameScreen.stageBulletsId);
        for (int w = 0; w < 45; w++) {
            GameCanvas.stageStarGrid[w / 9][w % 9] = 1;
        }
        GameCanvas.stageStarGrid[4][8] = 0; // the level being played does not count
        GameCanvas.allClearPending = 1;
        // The boss at its last hit, held still by the freeze item: a bomb one cell left of it
        // reaches it with the blast's right arm.
        world.enemiesFrozen = true;
        boss.hitsLeft = 1;
        bombAt(boss.posX / 24 * 24 - 24, (boss.posY + 23) / 24 * 24, 288, 312);
        for (int i = 0; i < 80 && !world.enemies.isEmpty(); i++) {
            Emulator.frames(1);
        }
        assertTrue(world.enemies.isEmpty() && !boss.alive);
        // The next frame shows the ending message, drawn on a screen that records the text.
        final List<String> drawn = new ArrayList<String>();
        Graphics2D g = new BufferedImage(GameCanvas.width, GameCanvas.height, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Emulator.canvas.paint(new J2SEDisplayGraphics(g, ((J2SEDisplayGraphics) Emulator.graphics).getImage()) {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text.trim());
                super.drawString(text, x, y, anchor);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("恭喜您，") && drawn.contains("游戏已通关！"));
        assertEquals(GameCanvas.STATE_GAMEPLAY, GameCanvas.currentState);
        assertEquals(1, GameCanvas.allClearPending);
        // After 30 frames of it the game is saved with allClearPending 0 and the level is won.
        assertTrue(levelEnds(40));
        assertTrue(world.levelWon);
        assertEquals(0, GameCanvas.allClearPending);
        GameCanvas.allClearPending = 1;
        Progress.loadGameState();
        assertEquals("the saved allClearPending", 0, GameCanvas.allClearPending);
    }
}
