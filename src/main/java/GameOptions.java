/**
 * 玩家角色。
 */
public class GameOptions extends Actor {

    static boolean cheatsEnabled;
    static boolean cheatsActive;

    GameScreen world;
    byte[][] playerCells = new byte[0][];
    byte[][] playerFrames = new byte[0][];

    boolean upHeld, downHeld, leftHeld, rightHeld, actionHeld;
    boolean onGround;
    boolean resetFlag;
    int extraLives;
    int sparkIndex;
    int mode = 8;
    int timer;
    int action;
    int unlockLevel;

    public GameOptions(GameScreen world) {
        this.world = world;
    }

    public void onPress(int x, int y) {
    }

    public void onRelease(int x, int y) {
    }

    public void setLevel(int stage) {
    }

    public void saveState() {
    }

    public void advance() {
    }

    public void draw() {
    }
}
