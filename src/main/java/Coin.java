public class Coin extends Actor {
	int moveMode;
	int animStep;
	public static GameScreen world;
	public static Camera terrain;

	public static final int MODE_0 = 0;

	public static final int MODE_1 = 1;

	public static final int MODE_2 = 2;

	public static final int MODE_3 = 3;

	public static final int MODE_4 = 4;

	/**
	 * Rows are indexed by animStep. Column 0 or 1 is the x offset for facing right or left, and
	 * column 2 is the y offset.
	 */
	int[][] hitboxTable = { { 0, 112, 0, -137 }, { 0, 112, 0, -137 },
			{ 0, 4, 0, -4 }, { 3, 7, -1, -6 }, { 4, 10, -5, -7 },
			{ 8, 16, -7, -14 }, { 9, 17, -9, -16 }, { 11, 19, -11, -18 } };

	int spawnDelay = 0;
	public static final int LIFETIME = 30;
	boolean alive = true;

	public static final int HIT_RANGE = 20;

	public Coin() {

	}

	public Coin(GameScreen world) {
		// world is static, so the last coin constructed sets it for every coin.
		this.world = world;
	}

	public void setPosition(int x, int y, int moveMode, boolean alive) {
		this.posX = x;
		posY = y;
		this.moveMode = moveMode;
		this.alive = alive;

	}

	public void advance() {
		// frameTick starts at 0 and reaches 1..9 on the first nine calls. The tenth call wraps it
		// to 0 and kills the coin.
		frameTable = new byte[] { 2, 2, 2, 3, 3, 4, 4, 5, 6, 7 };
		switch (moveMode) {
		case MODE_0:
			// Each drawY moves 30 down. Modes 0-1 also move 15 left and modes 3-4 move 15 right.
			posX = posX - 15;
			posY = posY + 30;
			break;
		case MODE_1:
			posX = posX - 15;
			posY = posY + 30;
			break;
		case MODE_2:
			posY = posY + 30;
			break;
		case MODE_3:
			posX = posX + 15;
			posY = posY + 30;
			break;
		case MODE_4:
			posX = posX + 15;
			posY = posY + 30;
			break;
		default:
			break;
		}
		if (frameTable != null) {
			frameTick = frameTick + 1;
			if (frameTick >= frameTable.length) {
				frameTick = 0;
				alive = false;
			}
			animStep = frameTable[frameTick];
		}
	}

	// 根据对应的动画帧和左右的不同渲染指定的帧
	public void draw() {
		if (alive) {
			// drawX and drawY are reused here as the draw x and y.
			drawX = posX - hitboxTable[animStep][mirrored ? 1 : 0];
			drawY = posY + hitboxTable[animStep][2];
			SpriteRenderer.queueFrame(151, world.flyingFrames,
					world.flyingCells, drawX, drawY, animStep, mirrored,
					(byte) 36, posY + 2);
		}
	}

	public boolean isInFireRange(int x, int y) {
		// The hit box spans HIT_RANGE right of posX and HIT_RANGE above posY. Its right and top
		// edges are exclusive.
		if (x >= posX && x < posX + HIT_RANGE && y <= posY
				&& y > posY - HIT_RANGE) {
			System.out.println("fire people");
			return true;
		}
		return false;
	}

}
