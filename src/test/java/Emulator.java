import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet on MicroEmulator's headless device (640x360) and lets a test drive it frame by
 * frame: the MIDlet's own frame loop is stopped once it runs, so every paint comes from the test.
 */
final class Emulator {

    static GameCanvas canvas;
    static Graphics graphics;

    static synchronized GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360", "GameMIDlet"});
            for (int i = 0; i < 200 && (GameMIDlet.instance == null || GameMIDlet.instance.loop == null); i++) {
                Thread.sleep(50);
            }
            Thread loop = GameMIDlet.instance.loop;
            GameMIDlet.instance.loop = null;
            loop.join();
            canvas = GameCanvas.instance;
            graphics = Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics();
        }
        return canvas;
    }

    /**
     * Passes the splashes and the music prompt once, then starts a stage as the stage select does
     * (STATE_LOADING_STAGE, then 7) and waits out the intro.
     */
    static GameScreen play(int stage) throws InterruptedException {
        GameScreen world = load(stage);
        frames(GameScreen.thinkDelay);
        return world;
    }

    /** The one frame of STATE_LOADING_STAGE that loads the stage; play goes on in state 7. */
    static GameScreen load(int stage) throws InterruptedException {
        if (canvas == null) {
            start();
            frames(18);
            tap(10, GameCanvas.height - 10);
        }
        GameCanvas.modeFlag = 0;
        GameScreen world = canvas.world;
        world.stage = (byte) stage;
        GameScreen.world = (byte) (stage / 9 + 1);
        GameScreen.level = (byte) (stage % 9 + 1);
        GameCanvas.setState(GameCanvas.STATE_LOADING_STAGE);
        frames(1);
        return world;
    }

    /** Screen point on the pad arrow for a direction (0 up, 1 right, 2 down, 3 left). */
    static int[] arrow(int dir) {
        GameScreen world = canvas.world;
        int[][] pos = world.buttonPos;
        int[] k = { 0, 3, 1, 2 }; // buttonPos is up, down, left, right
        int[] box = world.arrowHighlightRects[k[dir]];
        return new int[] { pos[k[dir]][0] + box[2] / 2, pos[k[dir]][1] - box[3] / 2 };
    }

    static void hold(int dir, int frames) {
        int[] p = arrow(dir);
        canvas.pointerPressed(p[0], p[1]);
        frames(frames);
        canvas.pointerReleased(p[0], p[1]);
    }

    static void bombButton() {
        tap(canvas.world.bombButtonX + 10, canvas.world.bombButtonY - 10);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }
}
