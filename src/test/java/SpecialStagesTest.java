import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The boss stages and their hazards, each started as the stage select starts it. Cells are named
 * by their bottom-left corner, as posX/posY are.
 */
public class SpecialStagesTest {

    GameScreen world;
    GameOptions player;

    void play(int stage) throws Exception {
        world = Emulator.play(stage);
        player = world.player;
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
    boolean clearWay(Trap trap, Monster boss) {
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
        // No block of an earlier stage: stage 17 reads no object table of its own.
        Camera.objects = null;
        play(GameScreen.stageTrapsId);
        Monster boss = (Monster) world.enemies.elementAt(0);
        Trap trap = null;
        for (int i = 0; i < 1000 && trap == null; i++) {
            Emulator.frames(1);
            for (int t = 0; t < world.traps.size(); t++) {
                Trap sown = (Trap) world.traps.elementAt(t);
                if (sown.frame != -1 && player.onGround && clearWay(sown, boss)) {
                    trap = sown;
                }
            }
        }
        assertTrue("the boss sows a trap", trap != null);
        // The freeze item: the boss holds still and sows no more.
        world.rushing = true;
        GameScreen.rushTimer = 0;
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
}
