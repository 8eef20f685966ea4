/**
 * A shot that falls six pixels per update until it meets an unwalkable tile or the player, then
 * plays a three-frame blast. arm places it and makes it active. state -1 means finished, -2 means
 * blasting, and any other value means falling. render draws the falling sprite, and renderBlast
 * advances the blast.
 */
public class Shot {
	int posX;
	int posY;
	int state = -1; // -1 終了, -2 爆発
	GameScreen game;
	byte[] buffer;
	int blastFrame = 0;
	byte spriteType;
	public boolean hidden = false;
	public int targetX;
	public int targetY;

	public static Camera terrain;

	int[][] fuseFrames = { { 0, 0, 21, 22 }, { 21, 0, 23, 22 } };
	byte fuseFrame = 0;
	public static final byte FUSE_STAGES = 6;

	int[][] blastFrames = { { 99, 24, 18, 18 }, { 72, 0, 24, 24 },
			{ 96, 0, 24, 24 } };

	public Shot() {

	}

	public Shot(GameScreen game) {
		this.game = game;
	}

	public void arm(int px, int py, int hitPoint) {
		posX = px;
		posY = py;
		state = hitPoint;

	}

	public void render() {
		if (state != -1 && state != -2) {
			SpriteRenderer.enqueueIntSprite(26, posX, posY, fuseFrames[fuseFrame % 2],
					36, (byte) 0, posY);
		}
		renderBlast();
	}

	public void update() {
		if (state != -1 && state != -2) {
			posY = posY + 6;
			checkHit();
		}
		// Leaving the bottom of the map ends the shot, even partway through a blast.
		if (posY >= game.map.mapSize[1] * game.map.tileHeight) {
			state = -1;
		}
		// The counter wraps after 20; only its parity picks between the two falling frames.
		fuseFrame++;
		if (fuseFrame > 20) {
			fuseFrame = 0;
		}
	}

	public void checkHit() {
		terrain = game.map;
		if (!terrain.isWalkable(posX, posY)) {
			state = -2;
		}
		GameOptions player = game.player;
		// A hit requires hittable, and the hit clears it, so one shot affects the player once.
		if (player.posX >= posX && player.posX < posX + terrain.tileWidth
				&& player.posY <= posY && player.posY > posY - terrain.tileHeight
				&& state != -1 && player.hittable) {
			state = -2;
			player.state = 3;
			// With exactly one hit point left, the hit sets state 6 instead of 3 and uses up the
			// last one.
			if (player.extraLives == 1) {
				player.state = 6;
				player.extraLives--;
			}
			player.frameTick = 0;
			player.hittable = false;

		}
	}

	public void renderBlast() {
		if (state == -2) {
			if (blastFrame == 0) {
				// The first blast rect is 18×18 instead of 24×24, so it is shifted by (+3, -3).
				SpriteRenderer.enqueueIntSprite(72, posX + 3, posY - 3,
						blastFrames[blastFrame], 36, (byte) 0, posY);
			} else {
				SpriteRenderer.enqueueIntSprite(72, posX, posY,
						blastFrames[blastFrame], 36, (byte) 0, posY);
			}

			blastFrame++;
			if (blastFrame >= blastFrames.length) {
				blastFrame = 0;
				state = -1;
			}
		}
	}
}
