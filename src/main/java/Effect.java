/**
 * Shows one bonus pickup that bobs up and down at a map position and, separately, a bonus label
 * that rises above the player. start places the pickup and resets its flags. render first calls
 * renderText, then draws the pickup with a 14-step offset cycle, choosing one of two sprite rect
 * tables by the sign of the offset. isHitByPlayer tests the player's box against one map tile at
 * the pickup. The label runs only while running is true and textIndex selects a bonusLabels entry;
 * it then rises for maxPhase calls.
 */
public class Effect {
	GameScreen game;
	int typeIndex = -1;
	int baseX;
	int baseY;
	byte[] spriteFrames;
	int spriteIndex = 0;
	byte teamId;
	public boolean finished = false;
	public int renderX;
	public int renderY;
	boolean running = false;

	int textIndex = -1;

	public static final byte BONUS_INVISIBLE = 0; // 10秒隐身
	public static final byte BONUS_BLAST_RANGE = 1; // 攻击范围加1
	public static final byte BONUS_EXTRA_BOMB = 2; // 埋雷数加1
	public static final byte BONUS_DOUBLE_SPEED = 3; // 20秒内速度翻倍
	public static final byte BONUS_EXTRA_TIME = 4; // 时间增加30秒
	public static final byte BONUS_FREEZE_ENEMIES = 5; // 所有敌人定身10秒
	public static final byte BONUS_WALL_PASS = 6; // 十秒内可以穿墙
	public static final byte BONUS_TIMED_BOMBS = 7; // 获得三颗定时炸弹
	public static final byte BONUS_GRENADES = 8; // 获得三颗手雷
	public static final byte BONUS_BLAST_POWER = 9; // 攻击威力加1

	int[][] frameTable = { { 1, 73, 21, 22 }, { 25, 73, 22, 22 },
			{ 74, 74, 21, 20 }, { 99, 73, 18, 22 }, { 1, 97, 22, 22 },
			{ 26, 98, 20, 20 }, { 50, 98, 19, 20 }, { 98, 98, 20, 20 },
			{ 25, 121, 21, 21 }, { 49, 121, 22, 22 } };

	int[][] altFrameTable = { { 0, 0, 23, 24 }, { 24, 0, 24, 24 },
			{ 73, 1, 22, 22 }, { 98, 0, 20, 24 }, { 0, 23, 24, 25 },
			{ 25, 25, 22, 22 }, { 49, 25, 21, 22 }, { 97, 25, 22, 22 },
			{ 24, 48, 23, 23 }, { 48, 48, 24, 24 } };

	int tick = 0;
	int[] sineOffsets = { -3, -2, -1, 0, 1, 2, 3, 3, 2, 1, 0,
			-1, -2, -3 };
	
	String[] bonusLabels = {
			"10秒隐身",
			"攻击范围加1",
			"埋雷数加1",
			"20秒内速度翻倍",
			"时间增加30秒",
			"所有敌人定身10秒",
			"10秒内可以穿墙",
			"获得三颗定时炸弹",
			"获得三颗手雷",
			"攻击威力加1" };

	static byte LINE_SPACING = 3;
	byte phase = 0;
	byte maxPhase = 30;
	int textX = 0;
	int textY = 0;

	public Effect(GameScreen game) {
		this.game = game;
	}

	public void start(int x, int y, int typeIndex) {
		this.typeIndex = typeIndex;
		baseX = x;  //x
		baseY = y;  //y
		finished = false;
		running = false;
		textIndex = -1;
		tick = 0;
	}

	public void render() {  
		renderText();
		if (typeIndex == -1) {
			return;
		}
		tick++;
		// The wrap happens after 140 calls, a multiple of 14, and resets to 1, so 141 % 14 = 1 and
		// the bob cycle continues without a jump.
		if (tick > 70 * 2) {
			tick = 1;
		}
		// On the upper half of the bob (negative offset) the alternate rect is drawn one pixel
		// further left.
		if (sineOffsets[tick % 14] < 0) {
			SpriteRenderer.enqueueIntSprite(80, baseX + 1, baseY - 4
					+ sineOffsets[tick % 14], altFrameTable[typeIndex],
					36, (byte) 0, baseY);
		} else {
			SpriteRenderer.enqueueIntSprite(80, baseX + 2, baseY - 4
					+ sineOffsets[tick % 14], frameTable[typeIndex], 36,
					(byte) 0, baseY);
		}
	}

	public boolean isHitByPlayer() {
		Actor player = game.player;
		// Once typeIndex is -1 this always returns false, even if the boxes overlap.
		if (player.posX + player.width / 2 >= baseX
				&& player.posX < baseX + game.map.tileWidth
				&& player.posY - player.height / 2 <= baseY
				&& player.posY > baseY - game.map.tileHeight
				&& typeIndex != -1) {
			return true;
		}
		return false;
	}

	public void renderText() {
		int clr = 0xff0000;

		// Label colour depends on the world: magenta for worlds 0 to 2, yellow for 3, green
		// otherwise.
		if (game.context.selectedWorld == 0 || game.context.selectedWorld == 1
				|| game.context.selectedWorld == 2) {
			clr = 0xff00ff;
		} else if (game.context.selectedWorld == 3) {
			clr = 0xffff00;
		} else {
			clr = 0x66ff00;
		}
		if (running && textIndex != -1) {
			if (phase < maxPhase) {
				// The position is taken from the player only on the first phase, so the label then
				// rises in place rather than following the player.
				if (phase == 0) {
					textY = game.player.drawY
							- game.player.height;
					textX = game.player.drawX;
					if (textX < 0) {
						textX = textX + bonusLabels[textIndex].length() + 4;
					}
					// A label that would run past the map's pixel width is moved three tiles left,
					// and four more if its text is longer than three tile widths.
					if (textX + game.map.tileWidth * 3 + bonusLabels[textIndex].length() >= game.map.tileWidth
							* game.map.mapSize[0]) {
						textX = textX - game.map.tileWidth * 3;
						if (bonusLabels[textIndex].length() > game.map.tileWidth * 3) {
							textX = textX - game.map.tileWidth * 4;
						}
						System.out.println("inintX:" + textX);
					}

				}
				SpriteRenderer.enqueueText((byte) 4,
						bonusLabels[textIndex], textX - bonusLabels[textIndex].length() / 2, textY - phase
								* LINE_SPACING, 36, clr, 500);
				// Phases 0 to 29 are drawn, so the label rises at most 29 × 3 = 87 pixels before
				// running is cleared.
				phase++;
			} else {
				running = false;
			}
		}
	}


}
