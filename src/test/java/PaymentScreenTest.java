/*
 * Drives the purchase screen through the emulator. A first win's result screen leads to the
 * activation, and refused and paid answers from the billing service are checked against the saved
 * progress. A slot save must leave that progress intact, and the item shop must open the screen
 * for one boost. Tests share one emulator, so each resets the bought items it relies on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PaymentScreenTest {

    /** The test's own billing service: every request is answered paid. */
    static class PaidBilling extends Billing {
        boolean pay(int item) {
            return true;
        }
    }

    static GameCanvas canvas;

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        canvas = Emulator.start();
        Emulator.frames(18);
        Emulator.tap(10, GameCanvas.height - 10);
        Emulator.frames(3);
    }

    @After
    public void unpaidBilling() {
        // Without this, a PaidBilling left by one test would answer paid in the next.
        PaymentScreen.billing = new Billing();
    }

    /** Nothing bought, only level 1 open, then level 1 won: the result screen shows. */
    private static void winFirstLevelUnpaid() {
        Arrays.fill(PaymentScreen.remaining, (byte) 1);
        // Closes level 2 of world 1, so the test can see whether the win opens it.
        GameCanvas.stageStarGrid[0][1] = -1;
        GameScreen.world = 1;
        GameScreen.level = 1;
        canvas.world.stage = 0;
        canvas.world.player.extraLives = 1;
        canvas.world.minutes = 1;
        canvas.world.onLevelWon();
        assertEquals(GameCanvas.STATE_LEVEL_RESULT, GameCanvas.currentState);
        // Without the activation, the win leaves the next level closed.
        assertEquals(-1, GameCanvas.stageStarGrid[0][1]);
    }

    private static void tapNextOnTheResultScreen() {
        Emulator.tap(canvas.iconBaseX + 10, canvas.iconBaseY - 10);
    }

    private static void tapConfirm() {
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
    }

    private static void tapBack() {
        Emulator.tap(canvas.backBtnX + 10, canvas.backBtnY - 10);
    }

    private static void assertPurchaseScreenOf(int item) {
        assertEquals(GameCanvas.STATE_PAYMENT, GameCanvas.currentState);
        assertEquals(item, canvas.saveData.item);
        // Two frames draw the screen, so a drawing failure would fail the test.
        Emulator.frames(2);
    }

    @Test
    public void refusedPurchaseLeavesTheActivationUnownedAndTheNextLevelClosed() {
        winFirstLevelUnpaid();
        tapNextOnTheResultScreen();
        assertPurchaseScreenOf(4);

        tapConfirm();
        // A refused answer keeps the screen open with nothing owned and the level still closed.
        assertEquals(GameCanvas.ACTION_NONE, GameCanvas.pendingAction);
        assertPurchaseScreenOf(4);
        assertEquals(1, PaymentScreen.remaining[4]);
        assertEquals(-1, GameCanvas.stageStarGrid[0][1]);

        tapBack();
        assertEquals(GameCanvas.ACTION_CLOSE_DIALOG, GameCanvas.pendingAction);
        // Back from a screen opened by the result screen leads to the main menu, not the result
        // screen.
        assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
        // After the first win the main menu's start leads to the activation as well.
        Emulator.tap(GameCanvas.width / 2, canvas.menuY - 5);
        assertPurchaseScreenOf(4);
        assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.previousState);
    }

    @Test
    public void paidActivationOpensTheNextLevelAndSurvivesSaveAndLoad() {
        winFirstLevelUnpaid();
        tapNextOnTheResultScreen();
        assertPurchaseScreenOf(4);

        PaymentScreen.billing = new PaidBilling();
        tapConfirm();
        assertEquals(GameCanvas.ACTION_CLOSE_OPTIONS, GameCanvas.pendingAction);
        assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
        assertEquals(0, PaymentScreen.remaining[4]);
        // Level 2 of world 1 now reads 0, open, after the paid activation.
        assertEquals(0, GameCanvas.stageStarGrid[0][1]);

        // Overwrites both values in memory and reloads, so they can only come back from the saved
        // record.
        PaymentScreen.remaining[4] = 1;
        GameCanvas.stageStarGrid[0][1] = -1;
        Progress.loadGameState();
        assertEquals(0, PaymentScreen.remaining[4]);
        assertEquals(0, GameCanvas.stageStarGrid[0][1]);
    }

    @Test
    public void aSlotSaveBesideTheProgressLeavesItWhole() {
        // Saves the progress first, then writes slot 0 with the two slot actions and reads it
        // back. The progress record must still say the activation is unowned.
        Arrays.fill(PaymentScreen.remaining, (byte) 1);
        Progress.saveGameState();
        Progress.slotPositions[0] = new short[] { 120, 72 };
        Progress.slotBytes[0] = new byte[] { 1, 2 };
        Progress.slotNames[0] = "slot";
        Progress.handleSlotAction(0, 3);
        Progress.handleSlotAction(0, 4);
        // Clears the name so loadSlot must restore it from the store.
        Progress.slotNames[0] = null;
        assertTrue(Progress.loadSlot(0, false));
        assertEquals("slot", Progress.slotNames[0]);
        Progress.loadGameState();
        assertEquals("the progress record", 1, PaymentScreen.remaining[4]);
    }

    @Test
    public void shopBuyOpensThePurchaseScreenOfTheChosenBoost() {
        Arrays.fill(PaymentScreen.remaining, (byte) 1);
        GameCanvas.modeFlag = 0;
        GameCanvas.setState(GameCanvas.STATE_MAIN_MENU);
        Emulator.tap(GameCanvas.width / 2, canvas.menuY - 5);
        assertPurchaseScreenOf(4);
        PaymentScreen.billing = new PaidBilling();
        tapConfirm();
        assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);

        // start, world 1, level 1: with the activation owned the shop comes before the level
        Emulator.tap(GameCanvas.width / 2, canvas.menuY - 5);
        Emulator.tap(canvas.menuStartX + 5, canvas.menuRowY - 5);
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
        Emulator.tap(canvas.gridStartX + 5, canvas.gridStartY - 5);
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
        assertEquals(GameCanvas.STATE_ITEM_SHOP, GameCanvas.currentState);
        Emulator.frames(2);

        // the third boost (time stop) sits first on the second row
        Emulator.tap(canvas.rowStartX + 5, canvas.rowY + canvas.rowOffsetY - 5);
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
        assertPurchaseScreenOf(2);
        tapBack();
        assertEquals(GameCanvas.STATE_ITEM_SHOP, GameCanvas.currentState);
        assertEquals(2, GameCanvas.selectedIndex);
        assertEquals(1, PaymentScreen.remaining[2]);

        // bought once, it is not sold again
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
        tapConfirm();
        assertEquals(0, PaymentScreen.remaining[2]);
        assertEquals(GameCanvas.STATE_ITEM_SHOP, GameCanvas.currentState);
        // selectItem refuses an owned item, so the shop stays put.
        Emulator.tap(canvas.btnX + 10, canvas.btnY - 10);
        assertEquals(GameCanvas.STATE_ITEM_SHOP, GameCanvas.currentState);
    }
}
