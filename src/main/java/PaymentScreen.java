/**
 * 计费界面（状态 29）。
 * <p>
 * remaining 每项一字节，0 表示已购买：0 超强神兽，1 生命强化，2 时间静止，3 星语心愿，4 正版激活。
 * 确认时询问计费服务 {@link #billing}，只有答复已付费才记为已购买并存档；
 * 确认或返回后回到打开本界面的状态（结果界面则回到主菜单）。</p>
 */
public class PaymentScreen {

    static byte[] remaining = {1, 1, 1, 1, 1};

    /** The operator's billing service. Main code never replaces it; a test may. */
    static Billing billing = new Billing();

    int item;
    boolean failed;

    /**
     * 打开某一项的购买界面；已购买的项目不再出售。
     */
    public void selectItem(int item) {
        if (remaining[item] == 0) {
            return;
        }
        this.item = item;
        this.failed = false;
        // setState records the caller in previousState, which is where close() returns to.
        GameCanvas.setState(GameCanvas.STATE_PAYMENT);
    }

    /**
     * 排队绘制整个界面：背景框、标题、面板、项目图标、名称和说明、确认与返回按钮。
     */
    public void enqueueScreen(int x, int y, int layer) {
        GameCanvas canvas = GameCanvas.instance;
        canvas.drawFrameCorners();
        canvas.drawScreenTitle();
        canvas.drawPanelTop();
        String name = "正版激活";
        String text = "激活正版游戏，开启后续全部关卡！";
        // The four boosts have an icon in image 13; the activation is a plain line.
        if (item < 4) {
            SpriteRenderer.enqueueIntSprite(13, x + 8, y - 150, canvas.itemIconRects[item], 36, (byte) 0, layer);
            name = canvas.itemNames[item];
            text = canvas.tipTexts[item];
        }
        SpriteRenderer.enqueueText((byte) 4, name, x + 48, y - 155, 36, 16777215, layer);
        // Wrapped like drawTip: charsPerLine characters per line, the last line takes the rest.
        for (int line = 0; line * canvas.charsPerLine < text.length(); ++line) {
            int end = Math.min(text.length(), (line + 1) * canvas.charsPerLine);
            SpriteRenderer.enqueueText((byte) 4, text.substring(line * canvas.charsPerLine, end), x + 8, y - 110 + line * canvas.lineHeight, 36, 16777215, layer);
        }
        if (failed) {
            SpriteRenderer.enqueueText((byte) 4, "购买失败", x + 8, y + 25, 36, 16711680, layer);
        }
        canvas.drawBackButtons(true, true);
    }

    /**
     * 处理确认与返回按钮。每次调用都设置 GameCanvas.pendingAction：
     * 购买成功后关闭为 ACTION_CLOSE_OPTIONS，返回为 ACTION_CLOSE_DIALOG，其余为 ACTION_NONE。
     */
    public void onPointer(int x, int y) {
        GameCanvas canvas = GameCanvas.instance;
        GameCanvas.pendingAction = GameCanvas.ACTION_NONE;
        if (GameCanvas.pointInRect(canvas.btnX, canvas.btnY, 60, 24, x, y)) {
            // Anything but an answer of paid leaves the item unowned and the screen open.
            if (!billing.pay(item)) {
                failed = true;
                return;
            }
            remaining[item] = 0;
            // Activation bought on the result screen of a win opens the level that win earned,
            // which onLevelWon left closed.
            if (item == 4 && canvas.world.levelWon) {
                canvas.world.unlockNextLevel();
            }
            canvas.world.applyUnlocks();
            Progress.saveGameState();
            close(canvas);
            GameCanvas.pendingAction = GameCanvas.ACTION_CLOSE_OPTIONS;
        } else if (GameCanvas.pointInRect(canvas.backBtnX, canvas.backBtnY, 60, 24, x, y)) {
            close(canvas);
            GameCanvas.pendingAction = GameCanvas.ACTION_CLOSE_DIALOG;
        }
    }

    /**
     * 回到打开本界面的状态；从游戏内菜单打开时经状态 16 由 player.saveState() 回到游戏。
     */
    private void close(GameCanvas canvas) {
        byte back = GameCanvas.previousState;
        if (back == GameCanvas.STATE_IN_GAME_MENU) {
            back = GameCanvas.STATE_RESUME_GAMEPLAY;
            // The field is drawn with the camera GameCanvas.paint sets for the in-game menu.
            Camera.offsetX = -164;
            Camera.offsetY = -24;
        }
        // The result screen has already let its level go: leave it for the menus.
        if (back == GameCanvas.STATE_LEVEL_RESULT) {
            back = GameCanvas.STATE_MAIN_MENU;
        }
        GameCanvas.setState(back);
        // setState cleared the selection: the shop keeps the chosen boost, the main menu replays
        // its effect as every other return to it does.
        if (back == GameCanvas.STATE_ITEM_SHOP) {
            GameCanvas.selectedIndex = item;
        }
        if (back == GameCanvas.STATE_MAIN_MENU) {
            canvas.introEffectAdded = false;
        }
    }
}
