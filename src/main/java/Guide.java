/**
 * 引导。
 */
public class Guide {

    GameScreen world;

    public Guide(GameScreen world) {
        this.world = world;
    }

    public void start(int stage, int x, int y, byte kind) {
    }

    public void update() {
    }

    public void draw() {
    }
}
