/**
 * Base for animated actors. advance steps state once per tick and draw queues the sprite.
 */
public abstract class Actor {

	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;
	public static final byte KIND_3 = 3;
	public static final byte KIND_4 = 4;
	public static final byte KIND_5 = 5;
	public static final byte KIND_6 = 6;
	public static final byte KIND_7 = 7;

	public byte state;
	public byte stateDir;
	public int posX;
	public int posY;
	public int width;
	public int height;
	public short anchorX;
	public short anchorY;
	public short hitOffsetX;
	public short hitOffsetY;
	public boolean mirrored;
	public int moveSpeed;

	/**
	 * frameTick indexes frameTable. Subclasses reuse drawX and drawY as the draw x and y, and
	 * Effect reads the player's pair as a label position.
	 */
	public int frameTick;
	public byte[] frameTable;
	public int drawX;
	public int drawY;
	/**
	 * Step of the spawn or exit teleport, counted by GameScreen.drawTeleportFrame.
	 */
	public int frameStep;

	public static final byte PHASE_0 = 0;
	public static final byte PHASE_1 = 1;
	public static final byte PHASE_2 = 2;
	public static final byte PHASE_3 = 3;

	public static final int STATE_NONE = -1;
	public static final int STATE_IDLE = -2;
	public static final int STATE_WAIT = -3;
	public static final int STATE_DONE = -4;
	public static final int STATE_DEAD = -5;

	/**
	 * ASCII codes of the characters '0' through '9'.
	 */
	public static final byte DIGIT_0 = 0x30;
	public static final byte DIGIT_1 = 0x31;
	public static final byte DIGIT_2 = 0x32;
	public static final byte DIGIT_3 = 0x33;
	public static final byte DIGIT_4 = 0x34;
	public static final byte DIGIT_5 = 0x35;
	public static final byte DIGIT_6 = 0x36;
	public static final byte DIGIT_7 = 0x37;
	public static final byte DIGIT_8 = 0x38;
	public static final byte DIGIT_9 = 0x39;

	public abstract void advance();

	public abstract void draw();

}
