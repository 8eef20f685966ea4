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
