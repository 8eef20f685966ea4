/*
 * Runs the MIDlet life cycle around one canvas and one frame thread. startApp builds the store and
 * canvas only on its first call, then shows the canvas and starts a thread if none is running.
 * pauseApp and destroyApp clear loop, which run checks before every frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口。startApp 初始化存档、创建唯一的 {@link GameCanvas} 并启动帧循环：
 * 每秒约十次 repaint，GameScreen 的计时按每秒十帧计算。
 */
public class GameMIDlet extends MIDlet implements Runnable {

    static GameMIDlet instance;
    static final int FRAME_MILLIS = 100;

    GameCanvas canvas;
    Thread loop;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            Progress.initStore();
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        loop = null;
        AudioManager.pause();
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
        AudioManager.release();
    }

    public void run() {
        Thread self = Thread.currentThread();
        // A thread keeps running only while it is the one stored in loop, so after a pause and
        // resume the old thread stops even if it is still sleeping.
        while (loop == self) {
            long start = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            // Paint time is subtracted from the frame: a 30 ms paint sleeps 70 ms, and a paint
            // over 100 ms still sleeps 1 ms.
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** 结束程序。 */
    static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /** 主菜单第六项：打开 JAD 中 Purchase-URL 所指的页面。 */
    void openPurchasePage() {
        openUrl(getAppProperty("Purchase-URL"));
    }

    /** 更多游戏界面：打开 JAD 中 More-Games-URL-1..3 所指的页面。 */
    void openMoreGamesUrl(int index) {
        openUrl(getAppProperty("More-Games-URL-" + (index + 1)));
    }

    private void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
