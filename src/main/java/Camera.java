/*
 * Keeps a multi-layer tile map read from the /dat/map.pak resource and draws it through a wrapping
 * offscreen image that is repainted only where the view has scrolled, plus a table of seven-int
 * object rows queued to SpriteRenderer. open must run first: it builds the buffer, sets the
 * centering values and loads the level. After that, paint draws the map, refreshes the blocked
 * flag through isFree, then queues the objects and the stage-specific animation. centerOn moves
 * the static offsetX/offsetY that paint and drawCells read, and the tile queries read the same
 * static layers and layerProps arrays. The layers, view offset, tile size and object table are
 * static, so every instance shares them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
  public int[][] tileCounts;
    public static GameScreen state;
/**
 * Static, so the constructor's this.screenWidth and this.screenHeight assignments set one value
 * shared by every instance and by the static helpers.
 */
static   int screenWidth;
    static   int screenHeight;
    static   byte tileWidth;
      static   byte tileHeight;
    /**
     * Map size in tiles: index 0 is columns and index 1 is rows. readMap overwrites it for each
     * layer, so the last layer read decides the value used for all index math.
     */
    static  int[] mapSize = new int[2];
    /**
     * Per-sprite flag words, indexed by the low six bits of a cell; drawCells tests bit 1 of each
     * entry.
     */
    short[] tileTypes;
     String[] labels;
     static int offsetX;
     static int offsetY;
     /**
      * Column-major like the map layers: cell (col,row) is at col*mapSize[1]+row, and -1 marks an
      * empty cell.
      */
     byte[] cells;
   byte stage;
     int step;
  
    public static final byte TILE_TYPE_0 = 0;

      public static final byte TILE_TYPE_1 = 1;

    public static final byte TILE_TYPE_2 = 2;

      public static final byte TILE_TYPE_3 = 3;

      public static final byte TILE_TYPE_4 = 4;

  public static final byte TILE_TYPE_5 = 5;

  public static final byte TILE_TYPE_6 = 6;

  public static final byte TILE_TYPE_7 = 7;

  public static final byte TILE_TYPE_8 = 8;

  public static final byte TILE_TYPE_9 = 9;

  public static final byte TILE_TYPE_10 = 10;

  public static final byte TILE_TYPE_11 = 11;

  public static final byte TILE_TYPE_12 = 12;

  public static final byte TILE_TYPE_13 = 13;

  public static final byte TILE_TYPE_14 = 14;

  public static final byte TILE_TYPE_15 = 15;

  public static final byte TILE_TYPE_16 = 16;

  public static final byte TILE_TYPE_17 = 17;

  public static final byte TILE_TYPE_18 = 18;

  public static final byte TILE_TYPE_19 = 19;

  public static final byte TILE_TYPE_20 = 20;

  public static final byte TILE_TYPE_21 = 21;

  public static final byte TILE_TYPE_22 = 22;

  public static final byte TILE_TYPE_23 = 23;

  public static final byte TILE_TYPE_24 = 24;

  public static final byte TILE_TYPE_25 = 25;

  public static final byte TILE_TYPE_26 = 26;

  public static final byte TILE_TYPE_27 = 27;

  public static final byte TILE_TYPE_28 = 28;

  public static final byte TILE_TYPE_29 = 29;

  int[][] sourceRects = {{0, 13, 34, 38}, {36, 13, 43, 38}, {82, 9, 34, 42}, {120, 5, 34, 46}, {157, 21, 42, 30}, {202, 7, 30, 44}, {235, 0, 48, 51}, {288, 0, 49, 51}, {342, 21, 59, 30}};
     int[][] spareRects = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
     /**
      * Rows of seven ints: 0 kind, 1 x, 2 y, 4 width, 5 height (objectAt tests the box x..x+width
      * by y-height..y), and 6 a counter compared against step.
      */
     static int[][] objects;
     /**
      * A single all-zero row, so its only object is kind 0; paint swaps it in for stages 17 and
      * 44.
      */
     int[][] emptyObjects = {{0, 0, 0, 0, 0, 0, 0}};
    /**
     * Returns a new array one row longer; orig is not changed. Only the first seven columns of
     * each row and of add are copied, so every row and add need at least seven entries. On an
     * empty orig the result is just add.
     */
    public int[][] appendObject(int[][] orig, int[] add) {
        int oldLen = orig.length;
        int[][] result = new int[oldLen + 1][7];
        for (int i = 0; i < oldLen; i++) {
            result[i][0] = orig[i][0];
            result[i][1] = orig[i][1];
            result[i][2] = orig[i][2];
            result[i][3] = orig[i][3];
            result[i][4] = orig[i][4];
            result[i][5] = orig[i][5];
            result[i][6] = orig[i][6];
        }
        result[oldLen][0] = add[0];
        result[oldLen][1] = add[1];
        result[oldLen][2] = add[2];
        result[oldLen][3] = add[3];
        result[oldLen][4] = add[4];
        result[oldLen][5] = add[5];
        result[oldLen][6] = add[6];
        return result;
    }
    int tick=0;
    public byte[] data;
    public boolean done = false;
  public static final byte OBJ_KIND_0 = 0;

  public static final byte OBJ_KIND_1 = 1;

  public static final byte OBJ_KIND_2 = 2;

  public static final byte OBJ_KIND_4 = 4;

  public static final byte OBJ_KIND_5 = 5;

  public static final byte OBJ_KIND_6 = 6;
    int counter = 0;
    /**
     * Five 12x14 source cells laid side by side at 12-pixel steps along x; drawAnimatedObjects
     * picks one with animFrame % 5.
     */
    int[][] frameOffsets = {{0, 0, 12, 14}, {12, 0, 12, 14}, {24, 0, 12, 14}, {36, 0, 12, 14}, {48, 0, 12, 14}};
    public static final byte STAGE_TRAPS = 17;
    short animFrame = 0;

    /**
     * canPush only short-circuits on top-layer passability when its test argument equals
     * MODE_IDLE.
     */
    public static final byte MODE_IDLE = 0;

    public static final byte MODE_MOVE = 1;

    public static final byte MODE_PUSH = 2;


     /**
      * One column-major byte array per layer, each of mapSize[0]*mapSize[1] tiles; a byte packs
      * rotation in bits 6-7 and the tileset index in bits 0-5, with -1 for empty.
      */
     static byte[][] layers;

    

     /**
      * Per layer, one flag word per tileset entry, indexed by a tile's low six bits. Bit 13 is
      * tested by isLayerPassable, bit 14 by isLayerSolid and bit 15 by isLayerWalkable.
      */
     static short[][] layerProps;
    

     /**
      * Tileset file names per layer, read by readMap and handed to SpriteRenderer.loadImageBank.
      */
     static String[][] layerNames;
    

     static int layerCount;

  /**
   * Wrapping tile cache: map tile (c,r) lives at pixel (c*tileWidth % bufferWidth, r*tileHeight %
   * bufferHeight), so scrolling only repaints the newly exposed rows and columns.
   */
  Image offscreen;

   /**
    * Buffer size in pixels, one tile larger than the screen rounded up to whole tiles; see
    * initOffscreen.
    */
   int bufferWidth;

    int bufferHeight;

  Graphics offscreenGraphics;

  /**
   * Set by initOffscreen so the next drawViewport fills the whole visible tile range before any
   * incremental update.
   */
  boolean firstDraw;

   /**
    * Inclusive tile range held in the buffer after the last drawViewport; the next call compares
    * it with the new range to find the exposed strips.
    */
   int lastLeft;

   int lastTop;

   int lastRight;

   int lastBottom;


  /**
   * Drops the buffer and the static map arrays, then asks for a collection. After this, paint
   * skips the map because layers is null, but tileAt and the walkability queries would fail until
   * another level is loaded.
   */
  public void release() {
     offscreen=null;
     layers = null;
      layerProps = null;
      layerNames = null;
      offscreen=null;
     System.gc();
  }

    /**
     * Starts the view at the map origin; open still has to be called before paint.
     */
    public Camera(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        setCamera(0, 0);
    }

   /**
    * Static, so it moves the one view offset shared by every instance.
    */
   public static void setCamera(int x, int y) {
       offsetX = x;
       offsetY = y;
   }

  /**
   * Order matters: initOffscreen sets tileWidth/tileHeight to 24 when the buffer is first made,
   * centerY is then taken from that tileHeight, and only afterwards does readMap replace the tile
   * size with the file's values.
   */
  public void open(String file) {
        initOffscreen();
        // halfWidth and centerY are the screen point centerOn tries to keep the target at; centerY
        // sits one tile below mid-screen.
        halfWidth = screenWidth / 2;
        centerY = screenHeight / 2 + tileHeight;
        loadLevel(file);
    }
  /**
   * Map data is read before the image bank is loaded because loadImageBank takes the layerNames
   * that readMap fills.
   */
  void loadLevel(String file){
    readMap(file);
    SpriteRenderer.loadImageBank(layerNames);
     
  }
    public void setStage(int stage,int blastSteps) {
        this.stage = (byte) stage;
        // Step is stored as one more than the value passed in. The index 6 comparisons in isFree,
        // objectAt and findBlastedGuideBlock use this value.
        this.step=blastSteps+1;
    }

    /**
     * Queues the cells grid over the current view. It starts at the cell holding the top-left view
     * pixel and walks screenWidth/tileWidth+2 columns by screenHeight/tileHeight+2 rows, so a
     * partly shown tile at each edge is still covered. For example, 240x320 with 24-pixel tiles
     * gives 12 columns by 15 rows.
     */
    public void drawCells() {
        // Same column-major index as tileAt: column offsetX/tileWidth, row offsetY/tileHeight.
        int beginIdx = offsetX / tileWidth * mapSize[1] + offsetY
                / tileHeight;
        int cols = screenWidth / tileWidth + 2;
        int rows = screenHeight / tileHeight + 2;
        for (int c = 0; c < cols; c++) {
            int colStart = beginIdx + c * mapSize[1];
            for (int idx = colStart; idx < colStart + rows; idx++) {
                // The check covers only the whole array, so near the map edge an index can run
                // into the next column's cells rather than being skipped.
                if (idx >= cells.length || idx < 0) {
                    continue;
                }
                if (cells[idx] != -1) {
                    int spriteId = extractSpriteIndex(cells[idx]);
                    // Image ids 300 plus the sprite index, the same id range drawRegion uses for
                    // layer 0. The last argument is 30 when bit 1 of the sprite's tileTypes entry
                    // is set and 20 otherwise.
                    SpriteRenderer.enqueueSpriteBox((300 + spriteId),
                            idx / mapSize[1] * tileHeight,
                            idx % mapSize[1] * tileWidth, 0, 0, tileWidth,
                            tileHeight, 20, (byte) extractRotation(cells[idx]),
                            SpriteRenderer.testBit(tileTypes[spriteId], (byte) 1) ? 30: 20);

                }

            }
        }
    }

   /**
    * Queues one sprite per object row, chosen by kind in column 0, with y shifted by
    * GameScreen.offsetY and the unshifted y passed as the final argument. Most kinds draw only
    * while column 6 is 0. Kinds 0 and 2 ignore column 6, and kind 4 or any kind outside 0-29
    * queues nothing.
    */
   public void drawObjects() {
       if (objects == null) {
           return;
       }
       int len = objects.length;
       for (int i = 0; i < objects.length; i++) {
           switch (objects[i][0]) {
               case 0:
                   SpriteRenderer.enqueueImage(4 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);

           break;
           case 1:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(0 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
           case 2:
                   // Kinds 2 and 3 are hidden while blocked is -1. paint runs isFree just before
                   // this method, so the flag reflects the current object positions.
                   if (blocked != -1) {
                       SpriteRenderer.enqueueSpriteBox(2, objects[i][1],
                               objects[i][2] + GameScreen.offsetY, 48, 0, 24, 24, 36,(byte) 0,
                               -1);
                   }
                   break;
               case 3:
                   if (blocked != -1) {
                   // Column 6 picks the kind-3 frame's source x: 0 and 2 use 0, 1 uses 24, and 3
                   // uses 48, which is also the frame kind 2 uses. Any other value draws nothing.
                   if(objects[i][6]==0){
                       SpriteRenderer.enqueueSpriteBox(2,
                                                       objects[i][1],
                                                       objects[i][2]+GameScreen.offsetY,
                                                       0, 0,
                                                       24,
                                                       24,36,(byte) 0, -1);
                   }
                    if(objects[i][6]==1){
                       SpriteRenderer.enqueueSpriteBox(2,
                                                       objects[i][1],
                                                       objects[i][2]+GameScreen.offsetY,
                                                       24, 0,
                                                       24,
                                                       24,36,(byte) 0, -1);
                   }
                   if(objects[i][6]==2){
                       SpriteRenderer.enqueueSpriteBox(2,
                                                       objects[i][1],
                                                       objects[i][2]+GameScreen.offsetY,
                                                       0, 0,
                                                       24,
                                                       24,36,(byte) 0, -1);
                   }
                       if(objects[i][6]==3){
                        SpriteRenderer.enqueueSpriteBox(2,
                        objects[i][1],
                        objects[i][2]+GameScreen.offsetY,
                        48, 0,
                        24,
                        24,36,(byte) 0, -1);
                       }
               }
                   break;
           case 5:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(42 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
           case 6:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(44 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 7:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(43 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 8:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(45 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;

               case 9:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(46 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 10:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(104 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 11:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(105 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                case 12:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(106 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                case 13:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(108 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                case 14:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(109 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                 case 15:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(110 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                 case 16:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(111 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 17:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(112 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 18:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(113 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 19:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(114 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                  case 20:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(30 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 21:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(127 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 22:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(128 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 23:
                   if(objects[i][6]==0){
                   // Kinds 23 and 28 carry fixed pixel nudges (+5,-6 and +3,-2) on top of the
                   // stored position.
                   SpriteRenderer.enqueueImage(129 ,
                                               objects[i][1]+5,
                                               objects[i][2]-6 + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 24:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(125 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 25:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(126 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 26:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(130 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 27:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(131 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
                   case 28:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(132 ,
                                               objects[i][1]+3,
                                               objects[i][2]-2 + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;
               case 29:
                   if(objects[i][6]==0){
                   SpriteRenderer.enqueueImage(133 ,
                                               objects[i][1],
                                               objects[i][2] + GameScreen.offsetY,36, (byte) 0,objects[i][2]);
                   }
                   break;

           }
       }
   }
        /**
         * Order: the map is drawn first; then stages 17 and 44 get the one-row empty table; then
         * isFree sets blocked; then drawObjects reads blocked. Running isFree after the swap means
         * it sees only the kind-0 row, so it returns true.
         */
        public void paint(Graphics g) {
            if (layers != null) {
         // The map is drawn 4 pixels lower in map space than offsetY alone would place it.
         drawViewport(g, offsetX, offsetY+4);
        }


         // During stages 17 and 44, objects is pointed at emptyObjects. This shares the array
         // rather than copying it.
         if (stage ==STAGE_TRAPS&&emptyObjects!=null) {
                 objects = emptyObjects;
             }
         if (stage ==44&&emptyObjects!=null) {
                 objects = emptyObjects;
             }
           isFree();
          drawObjects();
        drawAnimatedObjects();

    }
    /**
     * Only stages 9 to 16 draw anything here; for other stages animFrame does not advance.
     */
    public void drawAnimatedObjects(){


        // Eight per-stage lists of {x,y} points, one list for each of stages 9 to 16. Each point
        // is drawn at x+6 with y+5 as the final argument.
        int[][][] nodes = {
        {{144,96}},
        {{144,168},{48,264},{240,264}},
        {{48,96},{144,144},{240,192},{48,216}},
        {{144,264}},
        {{144,120},{96,264},{192,264}},
        {{144,264}},
        {{144,96}},
        {{48,96},{240,96},{48,264},{240,264}}
        };

        // Stages 9-16 index the node table at stage-9. Each node gets the 5-frame animation, and
        // animFrame wraps back to 1 after 100.
        if(stage>8&&stage<STAGE_TRAPS){

        int[][] points=nodes[stage-9];

        for(int i=0;i<points.length;i++){
        // Stage 11, for example, reads nodes[2] and queues four sprites, all showing the same
        // frame because animFrame changes only after the loop.
        SpriteRenderer.enqueueIntSprite(52,
            points[i][0]+6,points[i][1], frameOffsets[animFrame % 5], 36, (byte) 0,points[i][1]+5);
        }
        animFrame++;
        if(animFrame>100){
        animFrame=1;
        }
        }
    }
    /**
     * Sets blocked to -1 and returns false when any collectible-kind object with index 6 below
     * step shares the exact x,y of the exit. If there is no kind-2 object, the kind-3 object is
     * used. If neither exists, the index is -1 and the lookup throws.
     */
    public boolean isFree() {
      int exitIndex = findClosedExit();
        if (exitIndex == -1) {
          exitIndex = findTarget();
        }
        // The lookup at exitIndex is reached only when a row passes the kind and column-6 test. A
        // table with no such row, such as emptyObjects, returns true even though exitIndex is -1.
        for (int i = 0; i < objects.length; i++) {
           if ((objects[i][0] == OBJ_KIND_1
                || objects[i][0] == OBJ_KIND_5
                   ||objects[i][0] == OBJ_KIND_6
                   ||objects[i][0] == 7||objects[i][0] == 8
                   ||objects[i][0] == 9||objects[i][0] == 4
                   ||objects[i][0] == 10||objects[i][0] == 11
                   ||objects[i][0] == 12||objects[i][0] == 13
                   ||objects[i][0] == 14||objects[i][0] == 15
                   ||objects[i][0] == 16||objects[i][0] == 17
                  ||objects[i][0] == 18||objects[i][0] == 19
                  ||objects[i][0] == 21||objects[i][0] == 22
                  ||objects[i][0] == 23||objects[i][0] == 26
                  ||objects[i][0] == 27||objects[i][0] == 28
                ) && objects[i][6] < step)
          if (objects[i][1] == objects[exitIndex][1]
                   && objects[i][2] == objects[exitIndex][2]) {
            // Both the return value and blocked report the result, and drawObjects reads blocked
            // to hide kinds 2 and 3.
            blocked = -1;
            return false;

          }


        }
        blocked = 0;
        return true;
    }
   /**
    * Returns the index of the last kind-2 row, as later matches overwrite earlier ones, or -1 when
    * there is none or objects is null.
    */
   public int findClosedExit() {
     int exitIndex = -1;
        if (objects == null) {
            return -1;
        }
       for (int i = 0; i < objects.length; i++) {
           if (objects[i][0] == OBJ_KIND_2) {
                exitIndex = i;
            }
       }
        return exitIndex;
    }
   /**
    * Same scan as findClosedExit for kind 3: the last match wins, and -1 means none or no table.
    */
   public int findTarget() {
     int exitIndex = -1;
        if (objects == null) {
            return -1;
        }
       for (int i = 0; i < objects.length; i++) {
           if (objects[i][0] == 3) {
                exitIndex = i;
            }
       }
        return exitIndex;
    }
   /**
    * Returns the last kind-4 row whose column 6 has reached step. With a table but no such row it
    * returns 0, the same value as a match at index 0, and it returns -1 only when objects is null.
    */
   public int findBlastedGuideBlock() {
     int blockIndex =0;
        if (objects == null) {
            return -1;
        }
       for (int i = 0; i < objects.length; i++) {
           if (objects[i][0] == OBJ_KIND_4&&objects[i][6] >= step) {
                blockIndex = i;
            }
       }
        return blockIndex;
    }



    /**
     * 0 after isFree finds the exit clear, -1 after it finds an object on the exit position.
     */
    int blocked = 0;

    /**
     * Returns the first object whose box holds (x,y), inclusive on every edge, or -1. Kinds 0, 2
     * and 3 never match, and the kinds in the isFree list match only while column 6 is below step.
     * For example, a row at x=48, y=96 with width 24 and height 24 matches x 48..72 and y 72..96.
     */
    int objectAt(int x, int y) {
       if (objects == null) {
            return -1;
        }
        for (int i = 0; i < objects.length; i++) {
             if (objects[i][0] != OBJ_KIND_0
                &&(!(objects[i][0] == OBJ_KIND_1
                || objects[i][0] == OBJ_KIND_5
                || objects[i][0] == OBJ_KIND_6
                    ||objects[i][0] == 7||objects[i][0] == 8
                    ||objects[i][0] == 9||objects[i][0] == 4
                    ||objects[i][0] == 10||objects[i][0] == 11
                    ||objects[i][0] == 12||objects[i][0] == 13
                    ||objects[i][0] == 14||objects[i][0] == 15
                    ||objects[i][0] == 16||objects[i][0] == 17
                     ||objects[i][0] == 18||objects[i][0] == 19
                     ||objects[i][0] == 21||objects[i][0] == 22
                  ||objects[i][0] == 23||objects[i][0] == 26
                    ||objects[i][0] == 27||objects[i][0] == 28
                   ) || objects[i][6] < step)
                &&objects[i][0] != 3
                 && objects[i][0] != OBJ_KIND_2
                    &&x >= objects[i][1]
                    && x <= objects[i][1] + objects[i][4]
                    && y <= objects[i][2]
                    && y >= objects[i][2] - objects[i][5]) {
                return i;}

        }
        return -1;
    }

     /**
      * Target screen position for centerOn, set by open.
      */
     int halfWidth;
     int centerY;

   /**
    * Moves each axis toward putting (x,y) at (halfWidth, centerY): by at most 17 pixels per call
    * when the gap is larger, otherwise straight to it. Then it clamps to the map. For example,
    * with halfWidth 120, offsetX 0 and x=300 the gap is 180, so offsetX becomes 17.
    */
   public void centerOn(int x, int y) {
       if (Math.abs(x - offsetX - halfWidth)
                > 17) {
            if (x - offsetX
                    >= halfWidth) {
                offsetX += 17;
            } else {
               offsetX -= 17;
            }
        } else {
            // Short casts keep the offsets in 16-bit range, matching how the other branches store
            // them.
            offsetX = (short) (x - halfWidth);
       }
       offsetX = (short) Math.max(offsetX, 0);

       int mapW = mapSize[0] * tileWidth;
       // When the map is narrower than the screen, the clamp to 0 is replaced by a negative offset
       // that centres it: a 192-pixel map on a 240-pixel screen gives (192-240)/2 = -24.
       if (mapW >= screenWidth) {
           offsetX = (short) Math.min(offsetX, mapW - screenWidth);
        } else {
            offsetX = (mapW - screenWidth) / 2;
       }
       // The vertical axis follows the same step-then-clamp rule, measured against centerY.
       if (Math.abs(y - offsetY - centerY)
                > 17) {
            if (y - offsetY
                    >= centerY) {
                offsetY += 17;
            } else {
               offsetY -= 17;
            }
        } else {
            offsetY = (short) (y - centerY);
       }
       offsetY = (short) Math.max(offsetY,  0);

       int mapH = mapSize[1] * tileWidth;
       if (mapH >= screenHeight) {
           offsetY = (short) Math.min(offsetY, mapH - screenHeight);
        } else {
            offsetY = (mapH - screenHeight) / 2;
       }
    }

    /**
     * Pixels outside the map are never walkable. An empty tile on layer 0 blocks, while empty
     * tiles on upper layers are skipped. Every non-empty layer at the point must pass
     * isLayerWalkable.
     */
    public boolean isWalkable(int x, int y) {
        if (x < 0 || x >= tileWidth * mapSize[0] || y < 0
                || y >= tileHeight * mapSize[1]) {
            return false;
        }
        for (int i = 0; i < layerCount; i++) {
            byte tile = tileAt(x, y, i);
            if (tile == -1) {
                if (i == 0) {
                    return false;
                } else {
                    continue;
                }
            }
            if (!isLayerWalkable(x, y, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty tile is never walkable. If the top layer's tile here has the passable flag (bit
     * 13), that overrides this layer's own bit 15.
     */
    public boolean isLayerWalkable(int x, int y, int layer) {
        byte tile = tileAt(x, y, layer);
        if (tile == -1) {
            return false;
        }
        if (isLayerPassable(x, y, layerCount - 1)) {
            return true;
        }

        // The flag word is found through the tile's low six bits, so layerProps[layer] needs an
        // entry for every index used on that layer.
        return (SpriteRenderer.testBit(layerProps[layer][extractTileIndex(tile)],
                        (byte) 15));
    }

    /**
     * True only for a non-empty tile whose tileset flag has bit 13 set. isLayerWalkable and
     * canPush call it on the top layer (layerCount - 1).
     */
    public boolean isLayerPassable(int x, int y, int layer) {
        byte tile = tileAt(x, y, layer);
        if (tile == -1) {
            return false;
        }
        return SpriteRenderer.testBit(layerProps[layer][extractTileIndex(tile)],
                       (byte) 13);
    }

    /**
     * In MODE_IDLE, a passable top-layer tile at either the source or the target point allows the
     * push outright. Otherwise, if the source's layer-1 tile is solid, the target must also be
     * solid on layer 1. If not, the target's layer-0 tile must be non-solid. It reads layers[1],
     * so at least two layers must be loaded.
     */
    public boolean canPush(int x, int y, int fx, int fy, int test) {
        int layer = 0;
        // Any test value other than MODE_IDLE skips both passability shortcuts and goes straight
        // to the solidity rules.
        if(isLayerPassable(x, y, layerCount - 1) && test == MODE_IDLE) {
        return true;
        }
        if(isLayerPassable(fx, fy, layerCount - 1) && test == MODE_IDLE) {
        return true;
        }
        if (isLayerSolid(x, y, 1)) {
            layer = 1;
        } else {
            layer = 0;
        }
        if (layer == 1) {
           if (isLayerSolid(fx, fy, layer)) {
               return true;
            }else{
            return false;
            }
        }else if(layer==0){
            if (!isLayerSolid(fx, fy, layer)) {
               return true;
            }else{
            return false;
            }
        }

        return true;
    }

    /**
     * True only for a non-empty tile whose tileset flag has bit 14 set.
     */
    public boolean isLayerSolid(int x, int y, int layer) {
        byte tile = tileAt(x, y, layer);
        if (tile == -1) {
            return false;
        }
        return SpriteRenderer.testBit(layerProps[layer][extractTileIndex(tile)],
                       (byte) 14);
    }

    /**
     * Converts pixel coordinates to the column-major index; with 24-pixel tiles and mapSize[1]=20,
     * x=50 and y=30 give 2*20+1 = 41. Only the flat index is checked, so a y past the last row
     * reads the next column's tile rather than -1.
     */
    public static byte tileAt(int x, int y, int layer) {
        int idx = x / tileWidth * mapSize[1] + y / tileHeight;
        if (idx >= 0 && idx < layers[layer].length) {
            return layers[layer][idx];
        }
        return -1;
    }

    /**
     * Marks the tile at a pixel position empty. Unlike tileAt, the index is not range-checked, so
     * it must lie inside the layer.
     */
    public static void clearTile(int x, int y, int layer) {
        int idx = x / tileWidth * mapSize[1] + y / tileHeight;
        layers[layer][idx] = -1;
    }

    /**
     * Bits 6-7 of the tile byte. Sign extension does not matter after the mask: byte 0x85 (-123)
     * shifts to -2, and masking gives 2.
     */
    public static int extractRotation(int tile) {
        return (tile >> 6) & 3;
    }

    /**
     * The left shift then right shift by 7 leaves bit 6 of the tile value in the low position, so
     * this overlaps the low bit of extractRotation.
     */
    public static int extractFlipped(int tile) {
        return (tile << 1) >> 7 & 1;
    }

    /**
     * Low six bits, 0 to 63; an empty tile (-1) would give 63, so callers check for -1 first.
     */
    public static int extractTileIndex(int tile) {
        return (tile) & 0x3f;
    }

    /**
     * Reads a byte as 0 to 255, letting map sizes and layer counts above 127 load.
     */
    static int toUnsigned(byte b) {
        return b < 0 ? (b + 256) : b;
    }

    /**
     * Same low-six-bit mask as extractTileIndex.
     */
    public static int extractSpriteIndex(int tile) {
        return (tile) & 0x3f;
    }

    /**
     * Returns 63 for an empty or out-of-range tile, because tileAt's -1 passes through the mask.
     */
    public int tileIdAt(int x, int y, int layer) {
        return extractSpriteIndex(tileAt(x, y, layer));
    }

    public static void showDialog(int x, int y, int w, int h) {
        SpriteRenderer.enqueueRectOutline((byte) 1, 100, 100, 200, 200, true, 20, 0, 0);
    }


    /**
     * Entry layout: an unsigned layer count, then per layer the columns and rows (unsigned), tile
     * width and height (signed), columns*rows tile bytes, a short entry count, and per entry a
     * byte name length, the name bytes and a short flag word. If the entry is not found, only a
     * message is printed, and the static arrays keep whatever they held before.
     */
    public void readMap(String filename) {
        DataInputStream dis = SpriteRenderer.openResource("/dat/map.pak");
        int pos = SpriteRenderer.seekResource(dis, filename);
        try {
            if (pos != -1) {
                layerCount = toUnsigned(dis.readByte());
                layers = new byte[layerCount][];
                layerProps = new short[layerCount][];
                layerNames = new String[layerCount][];
                for (int i = 0; i < layerCount; i++) {
                    // mapSize and the tile size are overwritten for every layer, so all layers are
                    // assumed to share them.
                    mapSize[0] = toUnsigned(dis.readByte());
                    mapSize[1] = toUnsigned(dis.readByte());
                    tileWidth = dis.readByte();
                    tileHeight = dis.readByte();
                    int len = mapSize[0] * mapSize[1];
                    layers[i] = new byte[len];
                    // readFully blocks until the whole layer is read, or throws EOFException,
                    // which the IOException handler catches.
                    dis.readFully(layers[i]);
                    int tilesetFilenameCount = dis.readShort();
                    layerNames[i] = new String[tilesetFilenameCount];
                    layerProps[i] = new short[tilesetFilenameCount];
                    for (int j = 0; j < tilesetFilenameCount; j++) {
                        byte[] nameBytes = new byte[dis.readByte()];
                        dis.readFully(nameBytes);
                        // Decoded with the platform default charset.
                        layerNames[i][j] = new String(nameBytes);
                        layerProps[i][j] = dis.readShort();
                    }
                }
                dis.close();
            } else {
                System.out.println("/dat/map.pak文件不在~~~~");
                dis.close();
            }
        } catch (IOException e) {
            System.out.println(
                    "************* Read Map Error !!! ******************");
            try {
                dis.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * The buffer is allocated only once per instance, but firstDraw is reset on every call so the
     * next frame repaints it fully. The tile size is forced to 24 only on that first allocation.
     */
    void initOffscreen() {
        firstDraw = true;
        if (offscreen == null) {
            tileWidth = 24;
           tileHeight = 24;
           // Screen size rounded up to whole tiles plus one spare tile. For 240x320 with 24-pixel
           // tiles, that is 11 by 15 tiles, or 264 by 360 pixels.
           bufferWidth = (screenWidth + tileWidth - 1) / tileWidth + 1;
           bufferWidth *= tileWidth;
           bufferHeight = (screenHeight + tileHeight - 1) / tileHeight + 1;
           bufferHeight *= tileHeight;
           offscreen = Image.createImage(bufferWidth, bufferHeight);
            offscreenGraphics = offscreen.getGraphics();
       }
    }

   /**
    * Copies the w x h block whose top-left is buffer pixel (x1,y1) to screen position (x2,y2). It
    * does this by drawing the whole buffer shifted by (x2-x1, y2-y1) under a clip, then restores a
    * full-screen clip.
    */
   void drawClipped(Graphics g, int x1, int y1, int w, int h, int x2, int y2) {
        if (offscreen != null) {
            g.setClip(x2, y2, w, h);
           g.drawImage(offscreen, x2 - x1, y2 - y1, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
       } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Paints the tiles that came into view since the last call into the buffer, then copies the
     * buffer to the screen. Because the buffer wraps, the copy takes one, two or four pieces.
     */
    void drawViewport(Graphics g, int x, int y) {
        int ix = x / tileWidth;
       // Inclusive end tile, so a tile only partly on screen is included.
       int ix2 = ix + (screenWidth + tileWidth - 1) / tileWidth;
     int iy = y / tileHeight;
      int iy2 = iy + (screenHeight + tileHeight - 1) / tileHeight;
     if (firstDraw) {
          firstDraw = false;
             drawRegion(offscreenGraphics, ix, iy, ix2, iy2);
          lastLeft = ix;
           lastTop = iy;
            lastRight = ix2;
        lastBottom = iy2;
       }

     // Horizontal scroll: moving right paints the columns from the old right edge plus one through
     // the new right edge, and moving left paints from the new left edge through the old left edge
     // minus one. Each strip spans the new row range.
     if (lastLeft != ix) {
           int ix1, ix3;
         if (lastLeft < ix) {
              ix1 = lastRight + 1;
              ix3 = ix2;
          } else {
         ix1 = ix;
               ix3 = lastLeft - 1;
          }
           drawRegion(offscreenGraphics, ix1, iy, ix3, iy2);
         lastLeft = ix;
           lastRight = ix2;
      }

      // Vertical scroll is handled after the columns, over the new column range, so a diagonal
      // move also paints the corner block.
      if (lastTop != iy) {
          int iy1, iy3;
         if (lastTop < iy) {
              iy1 = lastBottom + 1;
               iy3 = iy2;
           } else {
          iy1 = iy;
             iy3 = lastTop - 1;
           }
           drawRegion(offscreenGraphics, ix, iy1, ix2, iy3);
         lastTop = iy;
           lastBottom = iy2;
      }


      // Buffer positions of the view's top-left and bottom-right corners; x2 <= x1 means the view
      // wraps past the buffer's right edge.
      int x1 = x % bufferWidth;
    int y1 = y % bufferHeight;
    int x2 = (x + screenWidth) % bufferWidth;
      int y2 = (y + screenHeight) % bufferHeight;


      // No wrap on either axis gives one copy. With bufferWidth 264, screenWidth 240 and x=48, x1
      // is 48 and x2 is 288 % 264 = 24, so this test fails and the copy is split.
      if (x2 > x1) {
           if (y2 > y1) {
              drawClipped(g, x1, y1, screenWidth, screenHeight, 0, 0);
          } else {
          // Vertical wrap only: the top part comes from y1 down to the buffer's bottom, and the
          // last y2 rows come from buffer row 0.
          drawClipped(g, x1, y1, screenWidth, screenHeight - y2, 0, 0);
             drawClipped(g, x1, 0, screenWidth, y2, 0, screenHeight - y2);
           }
       } else {
          if (y2 > y1) {
              // Horizontal wrap only: in the example above this copies 216 columns from buffer x
              // 48 to screen x 0, then 24 columns from buffer x 0 to screen x 216.
              drawClipped(g, x1, y1, screenWidth - x2, screenHeight, 0, 0);
             drawClipped(g, 0, y1, x2, screenHeight, screenWidth - x2, 0);
          } else {
                // Both axes wrap, so the four quadrants are copied separately around the buffer's
                // origin.
                drawClipped(g, x1, y1, screenWidth - x2, screenHeight - y2, 0, 0);
             drawClipped(g, x1, 0, screenWidth - x2, y2, 0, screenHeight - y2);
              drawClipped(g, 0, y1, x2, screenHeight - y2, screenWidth - x2, 0);
             drawClipped(g, 0, 0, x2, y2, screenWidth - x2, screenHeight - y2);
         }
      }

    }

   /**
    * Paints the inclusive tile rectangle into the wrapping buffer, stacking all layers from 0
    * upward at each cell. Layer n uses image ids (n+1)*300 plus the tile index.
    */
   void drawRegion(Graphics g, int ix, int iy, int ix2, int iy2) {
       int x1;
       // Destination positions start at the tile's wrapped buffer position and wrap again whenever
       // they pass the buffer edge.
       int y1 = iy * tileHeight % bufferHeight;
       for (int iy1 = iy; iy1 <= iy2; iy1++) {
            x1 = ix * tileWidth % bufferWidth;
            for (int ix1 = ix; ix1 <= ix2; ix1++) {
                for (int layer = 0; layer < layerCount; layer++) {
                    byte tile = tileAt(ix1 * tileWidth, iy1 * tileHeight, layer);
                   int ti = extractSpriteIndex(tile);
                   int orientation = extractRotation(tile);
                  // An empty upper layer draws nothing, so the layers below show through. An empty
                  // layer 0 is filled black so stale pixels from a tile previously cached in that
                  // buffer cell are cleared.
                  if (tile != -1) {
                        // The clip keeps each tile inside its own buffer cell, whose neighbours in
                        // the wrapped buffer may hold unrelated map positions.
                        g.setClip(x1, y1, tileWidth, tileHeight);
                        SpriteRenderer.drawImageRegion(g , (layer + 1) * 300 + ti, x1, y1, 0,0, tileWidth, tileHeight, 20, orientation);
                       g.setClip(0, 0, bufferWidth, bufferHeight);
                    } else if (layer == 0) {
                        // draw black tile here to clear the screen
                        g.setClip(x1, y1, tileWidth, tileHeight);
                        g.setColor(0x000000);
                        g.fillRect(x1, y1, tileWidth, tileHeight);
                        g.setClip(0, 0, bufferWidth, bufferHeight);
                   }
                }
                // Step and wrap explicitly instead of taking the modulo each time; this gives the
                // same position because a single step never exceeds the buffer size.
                x1 += tileWidth;
              if (x1 >= bufferWidth) {
                    x1 -= bufferWidth;
                }
            }
            y1 += tileHeight;
           if (y1 >= bufferHeight) {
                y1 -= bufferHeight;
            }
       }
  }
}
