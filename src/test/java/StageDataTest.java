import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Every stage's data (map.pak, tile.pak, dNN.dat, the cell, frame and motion tables) loads the way
 * the stage select starts a level and survives play: update and drawFrame, with the queue drawn.
 */
public class StageDataTest {

    GameScreen world;
    Graphics g;

    /** One tick as state 7 runs it, but letting exceptions through; the queue is then drawn. */
    void tick() {
        world.update();
        Camera.offsetX = -164;
        Camera.offsetY = -24;
        world.drawFrame(g, true);
        for (int i = 0; i < SpriteRenderer.queueCount; i++) {
            SpriteRenderer.drawQueued(g, SpriteRenderer.queueOrder[i]);
        }
        SpriteRenderer.queueCount = 0;
        SpriteRenderer.frameTables.removeAllElements();
    }

    @Test(timeout = 120000)
    public void everyStageLoadsAndPlays() throws Exception {
        GameCanvas canvas = Emulator.start();
        g = Emulator.graphics;
        Emulator.frames(18);
        Emulator.tap(10, GameCanvas.height - 10);
        world = canvas.world;
        for (int stage = 0; stage <= 44; stage++) {
            // As the stage select does: stage, then the 1-based world and level, then
            // STATE_LOADING_STAGE, whose frame calls loadStage and switches to state 7.
            world.stage = (byte) stage;
            GameScreen.world = (byte) (stage / 9 + 1);
            GameScreen.level = (byte) (stage % 9 + 1);
            GameCanvas.setState(GameCanvas.STATE_LOADING_STAGE);
            Emulator.frames(1);
            assertEquals(GameCanvas.STATE_GAMEPLAY, GameCanvas.currentState);
            String at = "stage " + stage;
            assertEquals(at, 13, Camera.mapSize[0]);
            assertEquals(at, 14, Camera.mapSize[1]);
            assertTrue(at, world.map.isWalkable(12, 60) && world.map.objectAt(12, 60) == -1);
            for (int i = 0; i < world.enemies.size(); i++) {
                Monster m = (Monster) world.enemies.elementAt(i);
                assertTrue(at + " spawn " + i, world.map.isWalkable(m.posX + 12, m.posY - 12));
                assertEquals(at + " spawn " + i, -1, world.map.objectAt(m.posX + 12, m.posY - 12));
            }
            int blasted = -1;
            if (stage != 17 && stage != 44) {
                assertTrue(at + " exit", world.map.findClosedExit() != -1);
                // A bomb beside the first destructible block, to run the blast and its effects.
                for (int i = 0; i < Camera.objects.length; i++) {
                    int[] o = Camera.objects[i];
                    int x = o[1] - 24, y = o[2];
                    if ((o[0] == 1 || o[0] > 4) && x > 24 && world.map.isWalkable(x + 1, y - 1)
                            && world.map.objectAt(x + 12, y - 12) == -1) {
                        ((Spark) world.sparks.elementAt(0)).reset(x, y, 0, Spark.kindNormal, false);
                        blasted = i;
                        break;
                    }
                }
            }
            if (stage == 1 || stage == 3 || stage == 19 || stage == 21 || stage == 23 || stage == 28
                    || stage == 30 || stage == 32) {
                // The hidden kind-4 block stands exactly where the stage starts its guide.
                int block = -1;
                for (int i = 0; i < Camera.objects.length; i++) {
                    if (Camera.objects[i][0] == 4) {
                        block = i;
                    }
                }
                assertTrue(at + " guide block", block != -1);
                assertEquals(at, world.guide.posX, Camera.objects[block][1]);
                assertEquals(at, world.guide.posY, Camera.objects[block][2]);
            }
            for (int t = 0; t < 150; t++) {
                tick();
            }
            if (stage != 17 && stage != 44) {
                assertTrue(at + " blast", blasted != -1);
                assertEquals(at + " blast", world.blastSteps + 1, Camera.objects[blasted][6]);
            }
        }
        assertNotNull(Assets.frameSequences[31]);
    }
}
