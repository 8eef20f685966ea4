/**
 * 引导。
 * The way-arrow hidden under a stage's kind-4 block. markGuideBlock marks that block with looping
 * effect 6; once a blast has counted the block's column 6 up to blastSteps + 1, GameScreen drops
 * the marker and calls draw each frame and update each tick for the rest of the level. The arrow
 * then stands on the block's tile and points the way the stage gives to start, nudging forward
 * and back along that way.
 */
public class Guide {

    GameScreen world;
    /**
     * Bottom-left corner of the block's tile, the same point as its Camera.objects row.
     */
    int posX;
    int posY;
    /**
     * 0 up, 1 right, 2 down, 3 left, as Monster headings (the stages pass 1 to 3).
     */
    byte direction;
    int tick = 0;

    /**
     * Cells of image 56 (jiantou), one per direction, in direction order.
     */
    int[][] arrowRects = { { 0, 0, 24, 24 }, { 24, 0, 24, 24 }, { 48, 0, 24, 24 }, { 72, 0, 24, 24 } };
    /**
     * Pixel step along each direction.
     */
    int[][] steps = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
    /**
     * 6-tick pulse: how far the arrow is pushed the way it points.
     */
    int[] pulseOffsets = { 0, 1, 2, 3, 2, 1 };

    public Guide(GameScreen world) {
        this.world = world;
    }

    public void start(int stage, int x, int y, byte direction) {
        posX = x;
        posY = y;
        this.direction = direction;
        tick = 0;
    }

    /**
     * Runs only in play, so the arrow stands still while the game is paused.
     */
    public void update() {
        tick++;
        if (tick >= pulseOffsets.length) {
            tick = 0;
        }
    }

    public void draw() {
        int push = pulseOffsets[tick];
        // Drawn like the map objects, bottom-left on the tile, under actors on the same row.
        SpriteRenderer.enqueueIntSprite(56, posX + steps[direction][0] * push,
                posY + GameScreen.offsetY + steps[direction][1] * push, arrowRects[direction], 36, (byte) 0, posY);
    }
}
