/**
 * A placed trap drawn with one of four sprite rects; frame -1 means no trap. hitsPlayer checks
 * whether the point (px, py) lies in the tile-sized box at (x, y), with the edges included.
 */
public class Trap {
	int posX;
	int posY;
	int frame = -1;
	GameScreen game;
	byte[] animation;
	int animTick = 0;
	byte direction;

	public boolean exploding = false;
	public int speed;
	public int damage;

	int[][] frameRects = { { 0, 0, 24, 24 }, { 24, 0, 24, 24 },
			{ 48, 0, 24, 24 }, { 75, 0, 19, 24 } };

	public Trap() {

	}

	public Trap(GameScreen game) {
		this.game = game;
	}

	public void place(int x, int y, int frame) {
		this.posX = x;
		this.posY = y;
		this.frame = frame;
	}

	public void draw() {
		if (frame != -1) {
			SpriteRenderer.enqueueIntSprite(88, posX, posY, frameRects[frame],
					36, (byte) 0, posY);
		}
	}

	public void advance() {
	}

	public boolean hitsPlayer(int x, int y, int px, int py) {
		Camera map = game.map;
		if (frame == -1) {
			return false;
		}
		if (px >= x && px <= x + map.tileWidth && py <= y
				&& py >= y - map.tileHeight) {
			return true;
		}
		return false;
	}
}
