/*
 * Checks start-up on the emulator: nine frames per splash, then the music prompt, which a tap near
 * the bottom-left corner answers, landing on the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMIDletTest {

    @Test
    public void startPassesTheSplashesAndTheMusicPromptToTheMainMenu() throws Exception {
        Emulator.start();
        assertEquals(GameCanvas.STATE_BOOT, GameCanvas.currentState);
        Emulator.frames(9);
        assertEquals(GameCanvas.STATE_SECOND_SPLASH, GameCanvas.currentState);
        Emulator.frames(9);
        assertEquals(GameCanvas.STATE_SOUND_PROMPT, GameCanvas.currentState);
        Emulator.tap(10, GameCanvas.height - 10);
        assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
        Emulator.frames(3);
    }
}
