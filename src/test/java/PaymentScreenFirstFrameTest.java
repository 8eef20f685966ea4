import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * The purchase screen as the first panel a fresh start shows: no result screen or shop has placed
 * the panel before it.
 */
public class PaymentScreenFirstFrameTest {

    /** One frame through the canvas; the text it draws, each with its place. */
    static List<String> frameText() {
        final List<String> drawn = new ArrayList<String>();
        Graphics2D g = new BufferedImage(GameCanvas.width, GameCanvas.height, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Emulator.canvas.paint(new J2SEDisplayGraphics(g, ((J2SEDisplayGraphics) Emulator.graphics).getImage()) {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text + " at " + x + "," + y);
                super.drawString(text, x, y, anchor);
            }
        });
        return drawn;
    }

    @Test
    public void theActivationOpenedFromTheMainMenuIsDrawnInPlaceFromItsFirstFrame() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.frames(18);
        Emulator.tap(10, GameCanvas.height - 10);
        PaymentScreen.remaining[4] = 1;
        GameCanvas.modeFlag = 0;
        Emulator.tap(GameCanvas.width / 2, canvas.menuY - 5);
        assertEquals(GameCanvas.STATE_PAYMENT, GameCanvas.currentState);
        List<String> first = frameText();
        assertEquals(first, frameText());
    }
}
