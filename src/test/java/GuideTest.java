import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GuideTest {

    static final int ARROW = 0x07348C; // jiantou's placeholder colour

    Image screen;

    /** One frame through the canvas (state 7: update, then draw), kept for reading pixels. */
    void frame(GameCanvas canvas) {
        canvas.paint(screen.getGraphics());
    }

    /** First world row, scanning down from y0, where column x shows the arrow; -1 if none. */
    int arrowTop(int x, int y0) {
        int[] col = new int[72];
        screen.getRGB(col, 0, 1, x - Camera.offsetX, y0 - Camera.offsetY, 1, col.length);
        for (int i = 0; i < col.length; i++) {
            if ((col[i] & 0xFFFFFF) == ARROW) {
                return y0 + i;
            }
        }
        return -1;
    }

    @Test
    public void blowingUpTheMarkedBlockOfStage1ShowsAnArrowPointingDown() throws Exception {
        GameCanvas canvas = Emulator.start();
        screen = Image.createImage(GameCanvas.width, GameCanvas.height);
        Emulator.frames(18);
        Emulator.tap(10, GameCanvas.height - 10);
        // Stage 1 (world 1, level 2) as the stage select starts it: STATE_LOADING_STAGE loads it,
        // then 7.
        GameScreen world = canvas.world;
        world.stage = 1;
        GameScreen.world = 1;
        GameScreen.level = 2;
        GameCanvas.setState(GameCanvas.STATE_LOADING_STAGE);
        frame(canvas);
        assertNotNull(world.guide);
        int block = -1;
        for (int i = 0; i < Camera.objects.length; i++) {
            if (Camera.objects[i][0] == 4 && Camera.objects[i][1] == 144 && Camera.objects[i][2] == 144) {
                block = i;
            }
        }
        assertTrue("d01.dat has the kind-4 block at (144, 144)", block != -1);
        for (int i = 0; i <= GameScreen.thinkDelay; i++) {
            frame(canvas);
        }
        assertEquals(-1, arrowTop(144 + 12, 108));

        // A bomb on a free floor tile beside the block, armed the way the bomb button arms one.
        int[][] beside = { { 120, 144 }, { 168, 144 }, { 144, 120 }, { 144, 168 } };
        int spot = 0;
        while (!world.map.isWalkable(beside[spot][0] + 12, beside[spot][1] - 12)
                || world.map.objectAt(beside[spot][0] + 12, beside[spot][1] - 12) != -1) {
            spot++;
        }
        ((Spark) world.sparks.elementAt(0)).reset(beside[spot][0], beside[spot][1], 0, Spark.kindNormal, false);
        for (int i = 0; i < 60 && Camera.objects[block][6] != world.blastSteps + 1; i++) {
            frame(canvas);
        }
        assertEquals(world.blastSteps + 1, Camera.objects[block][6]);

        // The arrow stands on the block's tile (rows 120-143) and nudges 0 to 3 px down, the way
        // stage 1 gives, and back.
        int highest = 999, lowest = -1;
        for (int i = 0; i < 6; i++) {
            frame(canvas);
            int top = arrowTop(144 + 12, 108);
            assertTrue("arrow top at " + top, top >= 119 && top <= 125);
            highest = Math.min(highest, top);
            lowest = Math.max(lowest, top);
        }
        assertEquals(3, lowest - highest);
    }
}
