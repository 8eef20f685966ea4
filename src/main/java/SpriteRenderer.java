/*
 * Buffers draw requests in a fixed ring of parallel arrays, replays them onto a MIDP Graphics, and
 * loads the images they name. Each enqueue method fills the slot at queueTail, mostly after
 * isVisible culls it against the camera, and advanceQueue appends that slot to queueOrder;
 * drawQueued later draws one slot by its kind, subtracting Camera offsets. Images come from single
 * PNGs cached by id in imageCache, or from /tile.pak, whose index readIndex must load into
 * resourceNames and resourceEnds before loadImageBank or seekResource use it. Fixed-point trig, an
 * integer square root, digit-strip numbers and stream and text helpers complete the class.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static except cosDeg and sinDeg, which need an instance to be called.
 */
public final class SpriteRenderer {

    /**
     * Image ids below this value index imageCache through getImage; ids from 300 up select
     * imageBank pages, as drawImageRegion and getBankImage decode them.
     */
    public static final int IMAGE_BANK_SIZE = 300;
    /**
     * Indexed by image id: getImage loads the entry at an id from /images/<name>.png, so an id's
     * meaning depends only on its position in this list.
     */
    public static final String[] imageNames;
    static {
        String[] _names = {"caocong", "feidie", "chuansongmen_kai", "cp", "huatan", "logo", "moguguai", "monternet", "role", "sp", "xiaochouguai", "zizhadan", "yanwu", "huo", "huiseshamo", "bingganguai", "lanyiguai", "hesexiaochouguai", "maomaochongguai", "ui", "shuzi", "hurryup", "timeup", "score", "huisebingchuan", "huisegaokeji", "huisewaiyunshi", "huizhadan", "huangseqianting", "qianshuiyuan", "yiji", "boss", "nangua", "hongzhadan", "gamerank", "yun", "ui1", "jinsehuoyan", "jiushengyi", "lansefeiniaoguai", "eft0", "eft1", "caocong2", "hua", "shuzhuang", "hongmogu", "lanmogu", "eft2", "eft3", "eft4", "eft5", "eft6", "huo2", "da", "dazi", "dakuang", "jiantou", "senlin", "shamo", "gaokeji", "waiyunshi", "bingdong", "menu", "begin5", "buy5", "jinbi", "eft7", "xiaoanniu", "eft8", "eft9", "eft10", "xiaokuang", "eft11", "eft12", "men", "men2", "men3", "xiaodiwenkuang", "diankuang", "zikuang", "daoju", "hongsediankuang", "men4", "daanniu", "huangsexiaokuang", "xuecao", "weili", "xiaojiahao", "huangsedakuang", "xinkuang", "lansexiaokuang", "dajiahao", "shuzi1", "xin", "shuzi2", "biaoti", "shuzi3", "shuzi4", "duihao", "chahao", "zuida", "caidan", "menu2", "t", "bingkuai", "lingdang", "shengdanshu", "chuansongxiaoguo", "baoxiang", "dacaoduo", "fuwenshi", "muxiang", "shadi", "taoguan", "xiaocaoduo", "eft13", "eft14", "eft15", "eft16", "eft17", "eft18", "kaiji", "kaishi", "zuojiantou", "paopaotang", "gongchang1", "gongchang2", "daanniu2", "gongchangdeng", "jingshizhu", "chongdong", "heisechongdong", "yuzhoubaoshi", "yuzhou", "eft19", "eft20", "eft21", "eft22", "eft23", "eft24", "huisexiaoanniu", "huisedaanniu", "shibaijiemian", "shibai", "youxi", "queding", "caidan2", "zhangyu", "hudie", "shitou", "zhadanwang", "feiting", "eft25", "hongseyouxi", "chenggong", "yongshi", "eft26", "yingzi", "shuzi5", "eft27", "eft28", "eft29", "eft30", "bgui1"};
        imageNames = _names;
        // Both caches get one slot per name, so valid ids for getImage run from 0 to
        // imageNames.length - 1.
        imageCache = new Image[_names.length];
        cachedImages = new Image[_names.length];
    }

    public static final byte drawOp0 = 0;
    public static final byte drawOp1 = 1;
    public static final byte drawOp2 = 2;
    public static final byte drawOp3 = 3;
    public static final byte drawOp4 = 4;
    public static final byte drawOp5 = 5;
    public static final byte drawOp6 = 6;
    public static final byte drawOp7 = 7;
    public static final short drawOp8 = 8;
    public static final byte drawOp9 = 9;
    public static final byte drawOp10 = 10;
    public static final byte drawOp11 = 11;
    public static final byte drawOp12 = 12;
    public static final byte drawOp13 = 13;
    public static final byte drawOp14 = 14;
    public static final byte drawOp15 = 15;
    public static final byte drawOp16 = 16;
    public static final byte drawOp17 = 17;
    public static final byte drawOp18 = 18;
    public static final byte drawOp19 = 19;
    public static final byte drawOp20 = 20;
    public static final byte drawOp21 = 21;
    public static final byte drawOp22 = 22;
    public static final byte drawOp23 = 23;
    public static final byte drawOp24 = 24;
    public static final byte drawOp25 = 25;
    public static final byte drawOp26 = 26;
    public static final byte drawOp27 = 27;
    public static final byte drawOp28 = 28;
    public static final byte drawOp29 = 29;
    public static final byte drawOp30 = 30;
    public static final byte drawOp31 = 31;
    public static final byte drawOp32 = 32;
    public static final byte drawOp33 = 33;
    public static final byte drawOp34 = 34;
    public static final byte drawOp35 = 35;
    public static final byte drawOp36 = 36;
    public static final byte drawOp37 = 37;
    public static final byte drawOp38 = 38;
    public static final byte drawOp39 = 39;
    public static final byte drawOp40 = 40;
    public static final byte drawOp41 = 41;
    public static final byte drawOp42 = 42;
    public static final byte drawOp43 = 43;
    public static final byte drawOp44 = 44;
    public static final byte drawOp45 = 45;
    public static final byte drawOp46 = 46;
    public static final byte drawOp47 = 47;
    public static final byte drawOp48 = 48;
    public static final byte drawOp49 = 49;
    public static final byte drawOp50 = 50;
    public static final byte drawOp51 = 51;
    public static final byte drawOp52 = 52;
    public static final byte drawOp53 = 53;
    public static final byte drawOp54 = 54;
    public static final byte drawOp55 = 55;
    public static final byte drawOp56 = 56;
    public static final byte drawOp57 = 57;
    public static final byte drawOp58 = 58;
    public static final byte drawOp59 = 59;
    public static final byte drawOp60 = 60;
    public static final byte drawOp61 = 61;
    public static final byte drawOp62 = 62;
    public static final byte drawOp63 = 63;
    public static final byte drawOp64 = 64;
    public static final byte drawOp65 = 65;
    public static final byte drawOp66 = 66;
    public static final byte drawOp67 = 67;
    public static final byte drawOp68 = 68;
    public static final byte drawOp69 = 69;
    public static final byte drawOp70 = 70;
    public static final byte drawOp71 = 71;
    public static final byte drawOp72 = 72;
    public static final byte drawOp73 = 73;
    public static final byte drawOp74 = 74;
    public static final byte drawOp75 = 75;
    public static final byte drawOp76 = 76;
    public static final byte drawOp77 = 77;
    public static final byte drawOp78 = 78;
    public static final byte drawOp79 = 79;
    public static final byte drawOp80 = 80;
    public static final byte drawOp81 = 81;
    public static final byte drawOp82 = 82;
    public static final byte drawOp83 = 83;
    public static final byte drawOp84 = 84;
    public static final byte drawOp85 = 85;
    public static final byte drawOp86 = 86;
    public static final byte drawOp87 = 87;
    public static final byte drawOp88 = 88;
    public static final byte drawOp89 = 89;
    public static final byte drawOp90 = 90;
    public static final byte drawOp91 = 91;
    public static final byte drawOp92 = 92;
    public static final byte drawOp93 = 93;
    public static final byte drawOp94 = 94;
    public static final byte drawOp95 = 95;
    public static final byte drawOp96 = 96;
    public static final byte drawOp97 = 97;
    public static final byte drawOp98 = 98;
    public static final byte drawOp99 = 99;
    public static final byte drawOp100 = 100;
    public static final byte drawOp101 = 101;
    public static final byte drawOp102 = 102;
    public static final byte drawOp103 = 103;
    public static final int drawArg104 = 104;
    public static final int drawArg105 = 105;
    public static final int drawArg106 = 106;
    public static final int drawArg107 = 107;
    public static final byte drawOp108 = 108;
    public static final byte drawOp109 = 109;
    public static final byte drawOp110 = 110;
    public static final int drawArg111 = 111;
    public static final int drawArg112 = 112;
    public static final int drawArg113 = 113;
    public static final int drawArg114 = 114;
    public static final byte drawOp115 = 115;
    public static final byte drawOp116 = 116;
    public static final int drawArg117 = 117;
    public static final int drawArg118 = 118;
    public static final int drawArg119 = 119;
    public static final int drawArg120 = 120;
    public static final int drawArg121 = 121;
    public static final int drawArg122 = 122;
    public static final int drawArg123 = 123;
    public static final int drawArg124 = 124;
    public static final int drawArg125 = 125;
    public static final int drawArg126 = 126;
    public static final int drawArg127 = 127;
    public static final int drawArg128 = 128;
    public static final int drawArg129 = 129;
    public static final int drawArg130 = 130;
    public static final int drawArg131 = 131;
    public static final int drawArg132 = 132;
    public static final int drawArg133 = 133;
    public static final int drawArg134 = 134;
    public static final int drawArg135 = 135;
    public static final int drawArg136 = 136;
    public static final int drawArg137 = 137;
    public static final int drawArg138 = 138;
    public static final int drawArg139 = 139;
    public static final int drawArg140 = 140;
    public static final int drawArg141 = 141;
    public static final int drawArg142 = 142;
    public static final int drawArg143 = 143;
    public static final int drawArg144 = 144;
    public static final int drawArg145 = 145;
    public static final int drawArg146 = 146;
    public static final int drawArg147 = 147;
    public static final int drawArg148 = 148;
    public static final int drawArg149 = 149;
    public static final int drawArg150 = 150;
    public static final int drawArg151 = 151;
    public static final int drawArg152 = 152;
    public static final int drawArg153 = 153;
    public static final int drawArg154 = 154;
    public static final int drawArg155 = 155;
    public static final int drawArg156 = 156;
    public static final int drawArg157 = 157;
    public static final int drawArg158 = 158;
    public static final int drawArg159 = 159;
    public static final int drawArg160 = 160;
    public static final int drawArg161 = 161;
    public static final int drawArg162 = 162;
    public static final int drawArg163 = 163;
    public static final int drawArg20 = 20;
    public static final int drawArg36 = 36;
    public static final int drawArg33 = 33;

    /**
     * Filled lazily by getImage and cleared slot by slot by releaseImage or releaseImagesExcept; a
     * null slot means the image is loaded again on its next use.
     */
    private static Image[] imageCache;
    private static Image[] cachedImages;
    /**
     * Pages of pak images. loadImageBank replaces page i for each group i it receives, so it
     * accepts at most three groups, and getBankImage maps an id to a page and a position.
     */
    private static  Image[][] imageBank = new Image[3][];

    public static final byte tileOp0 = 0;
    public static final byte tileOp1 = 1;
    public static final byte tileOp2 = 2;
    public static final byte tileOp3 = 3;
    public static final byte tileOp6 = 6;

    //帧数据表，绘制队列中按下标引用
    static Vector frameTables = new Vector();

    public static final byte pieceOp0 = 0;
    public static final byte pieceOp1 = 1;
    public static final byte pieceOp2 = 2;
    public static final byte pieceOp3 = 3;
    public static final byte pieceOp4 = 4;
    public static final byte pieceOp5 = 5;

    /**
     * Number of slots in the ring; queueTail wraps back to 0 on reaching it, so the 801st record
     * since a wrap overwrites slot 0.
     */
    public static final int QUEUE_CAPACITY  = 800;

    /**
     * Slot the next enqueue call writes; advanceQueue moves it on by one after every record.
     */
    static int queueTail = 0;
    /**
     * Holds slot indices in the order they were enqueued, indexed by queueCount.
     */
    public static int[] queueOrder = new int [QUEUE_CAPACITY];
    /**
     * Number of records appended to queueOrder so far; advanceQueue only ever increases it.
     */
    public static short queueCount = 0;


    /**
     * One entry per slot in each array. Slots are reused without clearing, so a field the current
     * enqueue method does not write still holds what the slot's previous record left there.
     */
    static short[] queueSrcX  = new short [QUEUE_CAPACITY];
    static short[] queueSrcY = new short [QUEUE_CAPACITY];
    static short[] queueSrcWidth = new short [QUEUE_CAPACITY];
    static short[] queueSrcHeight = new short [QUEUE_CAPACITY];
    static short[] queueX = new short [QUEUE_CAPACITY];
    static short[] queueY = new short [QUEUE_CAPACITY];
    static short[] queueBoxW = new short [QUEUE_CAPACITY];
    static short[] queueBoxH = new short [QUEUE_CAPACITY];
    /**
     * Kind 0 passes these to fillRoundRect or drawRoundRect as corner arc sizes; kind 2 passes
     * them to fillArc or drawArc as start and arc angles.
     */
    static short[] queueRoundW = new short [QUEUE_CAPACITY];
    static short[] queueRoundH = new short [QUEUE_CAPACITY];
    static short[] queueLayer = new short [QUEUE_CAPACITY];
    static short[] queueImageId = new short [QUEUE_CAPACITY];
    static int[] queueAnchor = new int [QUEUE_CAPACITY];
    /**
     * For kind 5, a flip mode 0 to 3 that drawImageRegion maps to a Sprite transform; for kind 6,
     * 1 means the frame is mirrored.
     */
    static byte[] queueTransform = new byte [QUEUE_CAPACITY];
    static boolean[] queueFilled = new boolean [QUEUE_CAPACITY];

    static int[] queueColor = new int [QUEUE_CAPACITY];
    static String[] queueText = new String [QUEUE_CAPACITY];
    /**
     * Selects the drawQueued branch: 0 round rect, 1 rect, 2 arc, 4 text, 5 image region, 6 frame;
     * any other value draws nothing.
     */
    static byte[] queueKind = new byte [QUEUE_CAPACITY];


    public static final byte cellOp15 = 15;
    public static final byte cellOp14 = 14;
    public static final byte cellOp13 = 13;
    public static final byte cellOp12 = 12;
    public static final byte cellOp11 = 11;
    public static final byte cellOp10 = 10;
    public static final byte cellOp9 = 9;
    public static final byte cellOp8 = 8;
    public static final byte cellOp7 = 7;
    public static final byte cellOp6 = 6;
    public static final byte cellOp5 = 5;
    public static final byte cellOp4 = 4;
    public static final byte cellOp3 = 3;
    public static final byte cellOp2 = 2;
    public static final byte cellOp1 = 1;
    public static final byte cellOp0 = 0;

    //资源包索引：名字和每个资源的结束位置
    static String[] resourceNames;
    /**
     * resourceEnds[i] is the byte offset, counted from the first byte after the index, where entry
     * i ends; entry i starts at resourceEnds[i - 1], or at 0 for entry 0. With ends {120, 300},
     * entry 1 is 180 bytes starting at offset 120.
     */
    static int[] resourceEnds;

    /**
     * Ten entries on a scale where 1000 is the largest; cosDeg and sinDeg pick one entry per 10
     * degrees of angle, dropping the remainder.
     */
    public static final int[] cosTable = new int[] {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};

    public static final int drawArg1 = 1;
    public static final int drawArg3 = 3;
    public static final int drawArg0 = 0;
    public static final int drawArg2 = 2;

    /**
     * 91 fixed-point entries, one per whole degree from 0 to 90, with 65536 standing for 1;
     * sinFixed folds any angle into this range and sets the sign.
     */
    static private final int[] sinTable   = {0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336,     22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728,  35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340,47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536};

    /**
     * Appends the array to frameTables and returns its position; queueFrame stores that position
     * in a short queue field for drawQueued to look up.
     */
    private static int addFrameTable(byte[][] table) {
        frameTables.addElement(table);
        return frameTables.size() - 1;
    }

    /**
     * Draws one frame at once. A frame starts with a 4-byte header read by drawQueued, then one
     * 5-byte part per piece: table index, x offset, y offset, x offset for the mirrored case, and
     * flip mode, with offsets read as unsigned bytes. For part {2, 10, 5, 30, 0}, table[2] is
     * drawn at (x+10, y+5) with mode 0, or at (x+30, y+5) with mode 1 when flip is set, since XOR
     * 1 toggles the mirror bit.
     */
    private static void drawFrameParts (Graphics g, int imageId, byte[][] frames, byte[][] table, int x, int y, int frameId, boolean flip) {
        int ix = x;
        int iy = y;
        byte[] frame = frames[frameId];

        // Starting at 4 skips the header.
        for (int i = 4;i < frame.length; i += 5) {
            ix = x + unsignedByte(frame[i + (flip ? 3 : 1)]);
            iy = y + unsignedByte(frame[i + 2]);
            int[] rect = decodeRect(table[frame[i]]);
            // Anchor 20 draws each part from its top-left; drawQueued has already applied the
            // frame's own anchor to x and y.
            drawImageRegion(g, imageId, ix, iy, rect[0], rect[1], rect[2], rect[3], 20, (flip ? frame[i + 4] ^ 1 : frame[i + 4]));
        }
    }

    /**
     * Defers a whole frame to drawQueued as an unculled kind 6 record. Both arrays are appended to
     * frameTables on every call; their positions travel in the source-x and source-y fields,
     * frameId in the source-width field, and flip as transform 1 or 0.
     */
    public static void queueFrame (int imageId, byte[][] frames, byte[][] table, int x, int y, int frameId, boolean flip, byte anchor, int layer) {
        enqueueRecord((byte) 6, x, y, addFrameTable(frames), addFrameTable(table), frameId, 0,  layer, imageId, anchor, (flip ? 1 : 0), null);
    }

    /**
     * x/y are the position and srcX/srcY/srcWidth/srcHeight the source rectangle. Kind 6 uses the
     * source fields for the frame table indices and the frame id.
     */
    private static void enqueueRecord (byte kind, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int layer, int imageId, byte anchor, int transform, String str) {
        // Writes every field drawQueued reads for kind 6; queueColor, queueFilled and the box
        // fields keep what the slot held before.
        queueKind[queueTail] = kind;
        queueSrcX[queueTail] = (short)srcX;
        queueSrcY[queueTail] = (short)srcY;
        queueSrcWidth[queueTail] = (short) srcWidth;
        queueSrcHeight[queueTail] = (short) srcHeight;
        queueX[queueTail] = (short)x;
        queueY[queueTail] = (short)y;
        queueLayer[queueTail] = (short) layer;
        queueImageId[queueTail] = (short) imageId;
        queueAnchor[queueTail] = anchor;
        queueTransform[queueTail] = (byte) transform;
        queueText[queueTail] = str;
        advanceQueue();
    }

    //4个byte时每个值占一个字节；8个byte时每个值占两个字节（高位在前）
    static int[] decodeRect (byte[] bytes) {
        // Any length other than 4 or 8 leaves all four values at 0, and drawImageRegion skips such
        // a zero-width rectangle. In the 8-byte form, bytes {1, 44, ...} give a first value of (1
        // << 8) + 44 = 300.
        int[] arr = new int[4];
        if(bytes.length == 4) {
            for (int i = 0; i < arr.length; i++)
                arr[i] = unsignedByte(bytes[i]);
        }
        else if(bytes.length == 8) {
            for (int i = 0; i < arr.length; i++)
                arr[i] = (unsignedByte(bytes[i * 2]) << 8) + unsignedByte(bytes[i * 2 + 1]);
        }
        return arr;
    }

    /**
     * Reads two big-endian 16-bit values from the first four bytes: {0, 40, 0, 64} gives 40 and
     * 64. A value with its top bit set comes out negative after the short cast.
     */
    private static short[] decodeShortPair(byte[] bytes) {
        short[] pair = new short[2];
        pair[0] = (short) ((unsignedByte(bytes[0]) << 8) | unsignedByte(bytes[1]));
        pair[1] = (short) ((unsignedByte(bytes[2]) << 8) | unsignedByte(bytes[3]));
        return pair;
    }


    /**
     * Queues each part of one frame as a separate kind 5 record with anchor 36, culled on its own
     * by enqueueRawSprite. Unlike drawFrameParts, parts begin at index 0 with no header, and
     * offsets are signed bytes, so a part can sit left of or above x and y.
     */
    public static void drawFrameBytes(short imageId,byte[][] frameData, byte[][] table, int x, int y,int index,boolean mirror,int layer){
        try{


            byte[] frame = frameData[index];
            for (int i = 0; i < frame.length; i+= 5)
                enqueueRawSprite(imageId, (x + frame[(mirror ? i + 3 : i + 1)]), (y + frame[(i + 2)]), table[frame[i]], 36, (byte) (mirror ? frame[(i + 4)] ^ 1 : frame[(i + 4)]), layer);
        }catch (Exception e) {
            // Any exception, such as an index past the end of frameData, is printed and swallowed;
            // parts queued before it stay in the queue.
            e.printStackTrace();

            System.out.println("drawFrame数组越界");
            System.out.println("index:" + index);
            System.out.println("frameData.length:" + frameData.length);
        }

    }

    /**
     * Same layout as drawFrameBytes with 16-bit entries, which allow larger offsets and table
     * indices; there is no exception handling here, so errors reach the caller.
     */
    public static void drawFrameShorts(short imageId,short[][] frameData, byte[][] table, int x, int y,int index,boolean mirror,int layer){
        short[] frame = frameData[index];
        for (int i = 0; i < frame.length; i+= 5)
            enqueueRawSprite(imageId, (x + frame[(mirror ? i + 3 : i + 1)]), (y + frame[(i + 2)]), table[frame[i]], 36,  (byte) (mirror ? frame[(i + 4)] ^ 1 : frame[(i + 4)]), layer);
    }




    /**
     * Keys start at IMAGE_BANK_SIZE: key 612 gives page 612 / 300 - 1 = 1 and position 612 % 300 =
     * 12, while 300 gives page 0, position 0. A page released by releaseBankExcept is null, so
     * lookups into it throw until loadImageBank fills it again.
     */
    public static  Image getBankImage(int key) {
        int page = key / IMAGE_BANK_SIZE - 1;
        int localIndex = key % IMAGE_BANK_SIZE;
        return imageBank[page][localIndex];
    }




    //创建图片
    public static Image createImage(int width, int height) {
        // Returns a new mutable image, which MIDP fills with white, for drawing into.
        return Image.createImage(width, height);
    }

    //读取图片
    public static Image loadImage(String path) {
        // Any failure, including a missing file, is printed and null is returned rather than an
        // exception.
        try {
            return Image.createImage("/images/" + path + ".png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //释放一个指定角标的图片
    public static void releaseImage(int index) {
        // The next getImage call for this id loads the PNG again.
        imageCache[index] = null;
    }

    //释放除了传入的这些角标图片的所有图片
    public static void releaseImagesExcept(int[] arr) {
        // Releases every id not listed in arr; an empty arr releases all cached images. Each id is
        // checked against the whole list, so the cost is the number of ids times the number of
        // kept entries.
        boolean isRelease = true;
        for (int i = 0;i < imageCache.length; i++) {
            isRelease = true;
            for (int j = 0;j < arr.length; j++) {
                if (arr[j] == i) {
                    isRelease = false;
                    break;
                }
            }

            if (isRelease) {
                releaseImage(i);
            }
        }
    }

    //释放除了传入的这些组以外的所有图片组
    public static void releaseBankExcept(int[] arr) {
        // Same rule as releaseImagesExcept, applied to whole imageBank pages numbered 0 to 2.
        boolean isRelease = true;
        for (int i = 0;i < imageBank.length; i++) {
            isRelease = true;
            for (int j = 0;j < arr.length; j++) {
                if (arr[j] == i) {
                    isRelease = false;
                    break;
                }
            }

            if (isRelease) {
                imageBank[i] = null;
            }
        }
    }





    /**
     * Kind 4 is the only text kind drawQueued handles. Text is not culled by
     * isVisible.
     */
    public static void enqueueText(byte kind, String text, int x, int y, int anchor, int color, int layer) {
        // drawQueued clears queueText for kind 4 after drawing it, so the string is held only
        // until the slot is drawn.
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short) x;
        queueY[queueTail] = (short) y;
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = color;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
    }

    /**
     * Records a shape whose arc fields are used: kind 0 reads them as corner sizes and kind 2 as
     * start and arc angles. Like the other culled enqueue methods, a record whose anchor isVisible
     * does not handle, anything but 17, 20 and 36, is dropped without error.
     */
    public static void enqueueRectFill(byte kind, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean filled, int anchor, int color, int layer) {
        if(isVisible(x, y, width, height, anchor)) {
            queueKind[queueTail] = kind;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueBoxW[queueTail] = (short) width;
            queueBoxH[queueTail] = (short) height;
            queueRoundW[queueTail] = (short) arcWidth;
            queueRoundH[queueTail] = (short) arcHeight;
            queueFilled[queueTail] = filled;
            queueAnchor[queueTail] = anchor;
            queueColor[queueTail] = color;
            queueLayer[queueTail] = (short) layer;
            advanceQueue();
        }
    }


    /**
     * Writes no arc fields, so a kind 0 or 2 record from here draws with whatever queueRoundW and
     * queueRoundH the slot held before; kind 1 reads none of them.
     */
    public static void enqueueRectOutline(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        if(isVisible(x, y, w, h, anchor)) {
            queueKind[queueTail] = kind;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueBoxW[queueTail] = (short) w;
            queueBoxH[queueTail] = (short) h;
            queueAnchor[queueTail] = anchor;
            queueColor[queueTail] = color;
            queueFilled[queueTail] = filled;
            queueLayer[queueTail] = (short) layer;
            advanceQueue();
        }
    }


    /**
     * Writes neither queueFilled nor the arc fields, so drawQueued reads those from the slot's
     * previous record.
     */
    public static void enqueueRect(byte kind, int x, int y, int width, int height, int anchor, int color, int layer) {
        if(isVisible(x, y, width, height, anchor)) {
            queueKind[queueTail] = kind;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueBoxW[queueTail] = (short) width;
            queueBoxH[queueTail] = (short) height;
            queueAnchor[queueTail] = anchor;
            queueColor[queueTail] = color;
            queueLayer[queueTail] = (short) layer;
            advanceQueue();
        }
    }


    /**
     * Enqueues a whole image as kind 5. getImage runs at enqueue time, so this can load the PNG
     * before any drawing, and the id must be below IMAGE_BANK_SIZE because getImage indexes
     * imageCache directly. The image's own size serves both for culling and as the source
     * rectangle.
     */
    public static void enqueueImage(int imageId, int x, int y, int anchor, byte transform, int order) {
        if (isVisible(x, y, getImage(imageId).getWidth(), getImage(imageId).getHeight(), anchor)) {
            queueImageId[queueTail] = (short) imageId;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueSrcX[queueTail] = 0;
            queueSrcY[queueTail] = 0;
            queueSrcWidth[queueTail] = (short) getImage(imageId).getWidth();
            queueSrcHeight[queueTail] = (short) getImage(imageId).getHeight();
            queueAnchor[queueTail] = anchor;
            queueTransform[queueTail] = transform;
            queueLayer[queueTail] = (short) order;
            queueKind[queueTail] = 5;
            advanceQueue();
        }
    }

    /**
     * Only srcX is set. queueSrcY, queueSrcWidth and queueSrcHeight keep the values from the slot's
     * earlier use.
     */
    public static void enqueueSprite(byte kind, byte imageId, int x, int y, int srcX, int anchor, byte transform, int layer) {
        // imageId is a byte, so only ids 0 to 127 fit. No culling is done, so the record is kept
        // wherever it lies.
        queueImageId[queueTail] = imageId;
        queueX[queueTail] = (short) x;
        queueY[queueTail] = (short) y;
        queueSrcX[queueTail] = (short) srcX;
        queueAnchor[queueTail] = anchor;
        queueTransform[queueTail] = transform;
        queueLayer[queueTail] = (short) layer;
        queueKind[queueTail] = kind;
        advanceQueue();
    }

    /**
     * The w by h box is both the culling size and the source rectangle, cut from (x1, y1) in the
     * image; drawNumber uses this to take single digits out of a strip.
     */
    public static void enqueueSpriteBox(int imageId, int x, int y, int x1, int y1, int w, int h,int anchor, byte transform, int order) {
        if (isVisible(x, y, w, h, anchor)) {
            queueImageId[queueTail] = (short) imageId;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueSrcX[queueTail] = (short) x1;
            queueSrcY[queueTail] = (short) y1;
            queueSrcWidth[queueTail] = (short) w;
            queueSrcHeight[queueTail] = (short) h;
            queueAnchor[queueTail] = anchor;
            queueTransform[queueTail] = transform;
            queueLayer[queueTail] = (short) order;
            queueKind[queueTail] = 5;
            advanceQueue();
        }
    }

    /**
     * Uses five slots: four copies in outlineColor shifted one pixel right, left, down and up,
     * then the text in color at (x, y). Written last, the main text comes last in queueOrder, so
     * drawing in that order leaves it over the outline. No culling is done.
     */
    public static void enqueueTextOutline(byte kind, String text, int x, int y, int anchor, int outlineColor, int color, int layer) {
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short) (x + 1);
        queueY[queueTail] = (short) y;
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = outlineColor;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short) (x - 1);
        queueY[queueTail] = (short) y;
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = outlineColor;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short) x;
        queueY[queueTail] = (short) (y + 1);
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = outlineColor;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short) x;
        queueY[queueTail] = (short) (y - 1);
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = outlineColor;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
        //以上颜色为描边,最后一个为内部颜色
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        queueX[queueTail] = (short)x;
        queueY[queueTail] = (short)y;
        queueAnchor[queueTail] = anchor;
        queueColor[queueTail] = color;
        queueLayer[queueTail] = (short) layer;
        advanceQueue();
    }

    /**
     * Decodes a 4- or 8-byte rectangle with decodeRect into source x, y, width and height, culls
     * with the width and height, and queues a kind 5 record.
     */
    public static void enqueueRawSprite(int imageId, int x, int y, byte[] data, int anchor, byte transform, int layer) {
        int[] rect = decodeRect(data);
        int x1 = rect[0];
        int y1 = rect[1];
        int w = rect[2];
        int h = rect[3];

        if(isVisible(x, y, w, h, anchor)) {
            queueImageId[queueTail] = (short) imageId;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueSrcX[queueTail] = (short) x1;
            queueSrcY[queueTail] = (short) y1;
            queueSrcWidth[queueTail] = (short) w;
            queueSrcHeight[queueTail] = (short) h;
            queueAnchor[queueTail] = anchor;
            queueTransform[queueTail] = transform ;
            queueLayer[queueTail] = (short) layer;
            queueKind[queueTail] = 5;
            advanceQueue();
        }
    }

    /**
     * rect holds source x, y, width and height; this and enqueueShortSprite differ from
     * enqueueRawSprite only in how the rectangle arrives.
     */
    public static void enqueueIntSprite(int imageId, int x, int y, int[] rect, int anchor, byte transform, int layer) {
        if(isVisible(x, y, rect[2], rect[3], anchor)) {
            queueImageId[queueTail] = (short) imageId;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueSrcX[queueTail] = (short) rect[0];
            queueSrcY[queueTail] = (short) rect[1];
            queueSrcWidth[queueTail] = (short) rect[2];
            queueSrcHeight[queueTail] = (short) rect[3];
            queueAnchor[queueTail] = anchor;
            queueTransform[queueTail] = transform ;
            queueLayer[queueTail] = (short) layer;
            queueKind[queueTail] = 5;
            advanceQueue();
        }
    }


    public static void enqueueShortSprite(int imageId, int x, int y, short[] rect, int anchor, byte transform, int layer) {
        if(isVisible(x, y, rect[2], rect[3], anchor)) {
            queueImageId[queueTail] = (short) imageId;
            queueX[queueTail] = (short) x;
            queueY[queueTail] = (short) y;
            queueSrcX[queueTail] = rect[0];
            queueSrcY[queueTail] = rect[1];
            queueSrcWidth[queueTail] = rect[2];
            queueSrcHeight[queueTail] = rect[3];
            queueAnchor[queueTail] = anchor;
            queueTransform[queueTail] = transform ;
            queueLayer[queueTail] = (short) layer;
            queueKind[queueTail] = 5;
            advanceQueue();
        }
    }




    public static void drawImageRegion(Graphics g, int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int flipMode) {
        // Ids from IMAGE_BANK_SIZE up come from imageBank pages, lower ids from the lazily loaded
        // cache.
        Image image = imageId >= IMAGE_BANK_SIZE ? getBankImage(imageId) : getImage(imageId);

        //转换为 Sprite 的变换值：1 水平镜像，2 垂直镜像，3 旋转180度
        int transform = 0;
        // Unknown flip modes fall to the default and draw untransformed. The frame drawers' mirror
        // toggle turns mode 0 into 1, which lands on transform 2 here.
        switch(flipMode) {
            case 0: default: transform = 0; break;
            case 1: transform = 2; break;
            case 2: transform = 1; break;
            case 3: transform = 3; break;
        }
        // A rectangle with no area or a negative origin is skipped. One running past the image
        // edge is cut back so drawRegion, which rejects regions outside the image, still draws:
        // image width 64, srcX 50 and srcW 20 give srcW 14.
        if ((srcW <= 0) || (srcH <= 0) || (srcX < 0) || (srcY < 0)) return;
        if (srcX + srcW > image.getWidth()) srcW = image.getWidth() - srcX;
        if (srcY + srcH > image.getHeight()) srcH = image.getHeight() - srcY;
        g.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
    }





    /**
     * Works in screen terms by subtracting Camera.offsetX and offsetY. For anchor 20, (x, y) is
     * the top-left and the box must overlap the GameCanvas area: with width 240, offsetX 100, x 90
     * and w 16, x - 100 = -10 is above -16 and below 240, so it is visible. For anchor 36, y is
     * the bottom edge. Any other anchor returns false, which callers treat as off-screen.
     */
    public static final boolean isVisible(int x, int y, int w, int h, int anchor) {
        boolean visible = false;
        switch(anchor) {
            case 17: // 始终绘制
                visible = true;
                break;
            case 20: // 左上角锚点
                if ((x - Camera.offsetX > -w) && (x - Camera.offsetX < GameCanvas.width) && (y - Camera.offsetY > -h) && (y - Camera.offsetY < GameCanvas.height)) {
                    visible = true;
                }
                break;
            case 36: // 左下角锚点
                // The bottom edge must lie below the top of the screen, and the top edge, y - h,
                // above its bottom.
                if ((x - Camera.offsetX > -w) && (x - Camera.offsetX < GameCanvas.width) && (y - Camera.offsetY > 0) && (y - Camera.offsetY < GameCanvas.height + h)) {
                    visible = true;
                }
                break;
            default:
                break;
        }
        return visible;
    }

    /**
     * Both y values are bottom edges and are turned into top edges first. The tests are strict, so
     * boxes that only share an edge do not overlap: a at x 0 with width 10 and b at x 10 fail
     * because 10 < 0 + 10 is false.
     */
    public static boolean rectsOverlap(int x1, int y1, int a_w, int a_h, int x2, int y2, int b_w, int b_h) {
        int a_y1 = y1 - a_h;
        int b_y1 = y2 - b_h;
        return x1 < x2 + b_w && x2 < x1 + a_w && a_y1 < b_y1 + b_h && b_y1 < a_y1 + a_h;
    }

    public static void drawClippedString(Graphics g, String text, int x, int y, int anchor, int color) {
        // The clip is reset to the whole canvas so a clip left on g by earlier drawing does not
        // cut the text.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }






    /**
     * queueCount counts records since it was last reset and is not wrapped here. More than
     * QUEUE_CAPACITY records without a reset run past queueOrder.
     */
    private static void advanceQueue() {
        // With queueTail at 799 the record is written there and queueTail wraps to 0, while
        // queueCount simply moves on to the next position in queueOrder.
        queueOrder[queueCount++] = queueTail;
        if(++queueTail == QUEUE_CAPACITY) queueTail = 0;
    }


    public static void drawQueued(Graphics g, int index) {
        // Stored positions are world coordinates; subtracting the camera offset gives screen
        // coordinates for every kind.
        int ix = queueX[index] - Camera.offsetX;
        int iy = queueY[index] - Camera.offsetY;
        short[] pair;
        switch(queueKind[index]) {
            default: break;
            case 0:
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                // Only an anchor exactly TOP | LEFT, which is 20, draws down from iy; every other
                // anchor, such as 36, treats iy as the bottom edge, so iy 200 and height 30 start
                // the shape at 170.
                int roundRectY = (queueAnchor[index] == (Graphics.TOP | Graphics.LEFT)) ? iy : iy - queueBoxH[index];
                g.setColor(queueColor[index]);
                if(queueFilled[index]) {
                    g.fillRoundRect(ix, roundRectY, queueBoxW[index], queueBoxH[index], queueRoundW[index], queueRoundH[index]);
                }
                else {
                    g.drawRoundRect(ix, roundRectY, queueBoxW[index], queueBoxH[index], queueRoundW[index], queueRoundH[index]);
                }
                break;
            case 1:
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

                // Same anchor rule as kind 0.
                int rectY = (queueAnchor[index] == (Graphics.TOP | Graphics.LEFT)) ? iy : iy - queueBoxH[index];
                g.setColor(queueColor[index]);
                if(queueFilled[index]) {
                    g.fillRect(ix, rectY, queueBoxW[index], queueBoxH[index]);
                }
                else {
                    g.drawRect(ix, rectY, queueBoxW[index], queueBoxH[index]);
                }


                break;
            case 2:
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                int arcY = (queueAnchor[index] == (Graphics.TOP | Graphics.LEFT)) ? iy : iy - queueBoxH[index];
                g.setColor(queueColor[index]);
                if(queueFilled[index]) {
                    // Here the arc fields are the start angle and arc angle in degrees, not corner
                    // sizes.
                    g.fillArc(ix, arcY, queueBoxW[index], queueBoxH[index], queueRoundW[index], queueRoundH[index]);
                }
                else {
                    g.drawArc(ix, arcY, queueBoxW[index], queueBoxH[index], queueRoundW[index], queueRoundH[index]);
                }
                break;
            case 4:
                drawClippedString(g, queueText[index], ix, iy, queueAnchor[index], queueColor[index]);
                // Because the string is dropped after drawing, text must be enqueued again for
                // every frame it is shown.
                queueText[index] = null;
                break;
            case 5:
                // The stored flip mode goes through drawImageRegion, which also chooses between
                // the cache and imageBank by id.
                drawImageRegion(g, queueImageId[index], ix, iy, queueSrcX[index], queueSrcY[index], queueSrcWidth[index], queueSrcHeight[index], queueAnchor[index], queueTransform[index]);
                break;

            case 6:
                // queueSrcX/queueSrcY hold frameTables indices written by queueFrame, not source
                // coordinates.
                byte[][] frames = (byte[][]) frameTables.elementAt(queueSrcX[index]);
                byte[][] table = (byte[][]) frameTables.elementAt(queueSrcY[index]);
                short frameId = queueSrcWidth[index];
                // queueFrame stores 1 for a mirrored frame, so any other value draws unmirrored.
                boolean flipped = (queueTransform[index] == 1);

                byte[] frame = frames[frameId];
                // The frame's first four bytes are its header, and only pair[1] is used from it.
                pair = decodeShortPair(frame);
                int height = pair[1]; // 帧高度（底部锚点时上移）

                int shiftX =0;
                int shiftY =0;
                // Only anchor 36 moves the frame up by its height. Other anchors draw from the
                // top-left, and shiftX always stays 0.
                switch (queueAnchor[index]){
                    case 36:
                        shiftY = height;
                        break;
                }


                // With anchor 36, iy 200 and a header height of 48, parts are laid out from y 152,
                // so the frame's bottom rests on iy.
                drawFrameParts(g, queueImageId[index], frames, table, ix - shiftX, iy - shiftY, frameId, flipped);


                break;
        }
    }



    public static int unsignedByte (byte value) {
        // -1 becomes 255 and 127 stays 127, the same result as value & 0xFF.
        return value < 0 ? value + 256 : value;
    }









    public static DataInputStream  openResource (String filename) {
        // Returns null when no resource of that name is found.
        InputStream is =  SpriteRenderer.class.getResourceAsStream(filename);
        if (is == null) {
            return null;
        }
        return new DataInputStream(is);
    }

    /**
     * Loads every image named in names from /tile.pak into imageBank, one page per group. Names
     * are gathered once each, matched to pak entries by matchIndices, and the matching entries are
     * read front to back in a single pass, so names must be numeric strings. Each entry read is
     * decoded as an image and stored by assignImage in every group slot with that name. A failure
     * is printed, and the images read before it stay in place.
     */
    static void loadImageBank (String[][] names) {
        Vector uniqueNames = new Vector();
        Vector v2 = null;
        String[] allName = null;//存放所有名字 (一维，不包括同名)

        //得到群组总数
        int groupCount = names.length;
        String indexName = "/tile.pak";

        for (int i = 0; i < groupCount; i++) {
            int m = names[i].length;

            // Each page is replaced by an array of the group's size before loading; slots whose
            // name the pak lacks stay null.
            imageBank[i] = new Image[m];
            for (int j = 0; j < m; j++) {
                String name = names[i][j];
                if (!uniqueNames.contains(name)) {
                    uniqueNames.addElement(name);
                }
            }
        }

        allName = new String[uniqueNames.size()];
        uniqueNames.copyInto(allName);

        DataInputStream dis1 = openResource(indexName);//创建流
        int lastTellIndex = 0;
        int nowTellIndex = 0;
        byte[]arr = null;
        try {
            readIndex(dis1);//读索引
            int[] indexArr =  matchIndices(resourceNames, allName);
            //按表读取文件
            for (int i = 0; i < indexArr.length; i++) {
                int index = indexArr[i];
                // Sorted indices let the stream move forward only: with ends {100, 250, 400} and
                // indices {0, 2}, entry 0 reads bytes 0 to 100, then the stream skips 250 - 100 =
                // 150 bytes and reads 150 more.
                int startPos = ((index == 0) ? 0 : resourceEnds[index - 1]);//跳
                int len = resourceEnds[index] - startPos;//读


                arr = new byte[len];
                // lastTellIndex is where the previous read ended, so only the gap since then is
                // skipped; a DataInputStream cannot seek back.
                dis1.skipBytes(startPos - lastTellIndex);
                dis1.readFully(arr);
                Image image = Image.createImage(arr, 0, arr.length);
                nowTellIndex = resourceEnds[index];
                lastTellIndex = nowTellIndex;

                assignImage(names, resourceNames[indexArr[i]], image);
            }
            dis1.close();

        }
        catch (Exception ex) {
            ex.printStackTrace();

        }

        if(v2 != null) {
            System.out.println("v.size():" + v2.size());
        }
    }

    /**
     * The inner break stops after the first matching slot in a group, but the outer loop goes on,
     * so a name listed in several groups is stored in each. Names are compared as exact strings
     * here.
     */
    private static void assignImage(String[][] names, String name, Image image){
        for(int i = 0; i < names.length; i++) {
            for(int j = 0; j < names[i].length; j++) {
                if(name.equals(names[i][j])) {
                    imageBank[i][j] = image;
                    break;
                }
            }
        }
    }









    //读索引
    public static int readIndex(DataInputStream dis) throws Exception{
        // Index layout: a 16-bit marker that must equal 'A', a 16-bit entry count, then per entry
        // one length byte and that many UTF-8 bytes of name, then one big-endian 32-bit end offset
        // per entry. A bad marker returns -1 and leaves resourceNames and resourceEnds as they
        // were. On success the stream stands at the first data byte, which is what the offsets
        // count from.
        char id = (char)dis.readShort();
        if(id != 'A') {
            System.out.println("file format error");
            return -1;
        }
        short num = dis.readShort();
        resourceNames = new String[num];
        resourceEnds = new int[num];
        for(int i = 0; i < num; i++) {
            int len = dis.read();
            byte[] temp = new byte[len];
            dis.read(temp);
            resourceNames[i] = new String(temp, "UTF-8");
        }
        for(int i = 0; i < num; i++) {

            resourceEnds[i] = dis.readInt();
        }

        return num;
    }



    static int maxParsedInt (String[] values) {
        // Parses each string and returns the largest value plus one, never less than 1: {"3", "9",
        // "4"} gives 10 and an empty array gives 1. A non-numeric string throws
        // NumberFormatException.
        int max = 0;
        int num = 0;
        for (int i = 0; i < values.length; i++) {
            num = Integer.parseInt(values[i]);
            if (num > max) max = num;
        }
        return max + 1;
    }

    /**
     * Compares names numerically, so "07" matches "7". The result holds positions in packNames,
     * sorted ascending.
     */
    static int[] matchIndices (String[] packNames, String[] wantedNames) {
        // Every pack name is compared with every wanted name, so the cost is their product, and a
        // non-numeric name on either side throws NumberFormatException. Two wanted names with the
        // same number, such as 7 and 07, each add the position, so it can appear twice.
        Vector v3 = null;

        Vector matches = new Vector();
        for (int i = 0; i < wantedNames.length; i++) {
            for(int j = 0; j < packNames.length; j++) {
                if(Integer.parseInt(packNames[j]) == Integer.parseInt(wantedNames[i])) {
                    matches.addElement(j + "");
                }
            }
        }
        int[] indices = new int[matches.size()];
        for(int i = 0; i < indices.length; i++) {
            indices[i] = Integer.parseInt(matches.elementAt(i).toString());
        }

        //升序排序
        for(int i = 0; i < indices.length; i++) {
            // Exchange sort: each later value smaller than indices[i] is swapped in with three
            // XORs, which works because i and j always differ. {5, 2, 7} becomes {2, 5, 7}.
            for(int j = i + 1; j < indices.length; j++) {
                if(indices[i] > indices[j]) {
                    indices[i] = indices[i] ^ indices[j];
                    indices[j] = indices[i] ^ indices[j];
                    indices[i] = indices[i] ^ indices[j];
                }


            }
        }

        if(v3 != null) {
            System.out.println("v2.size()" + v3.size());
        }
        return indices;
    }

    /**
     * Reads the index from dis, finds the entry whose name equals name exactly, and moves the
     * stream to that entry's first byte; the caller then reads the returned number of bytes.
     * Returns -1 if the name is absent or anything throws. The skip by startPos is right only
     * because readIndex leaves the stream at the start of the data.
     */
    public static int seekResource(DataInputStream dis, String name) {
        try {
            readIndex(dis);
            int found = -1;
            for(int i = 0; i < resourceNames.length; i++) {
                if(resourceNames[i].equals(name)) {
                    found = i;
                    break;
                }
            }
            if(found == -1)
                return -1;

            int startPos = ((found == 0) ? 0 : resourceEnds[found - 1]);//跳
            int len = resourceEnds[found] - startPos;//读
            // skipBytes repeats the skip: one skip() may stop at the end of a buffered stream's
            // buffer, short of an entry deep in the pak.
            dis.skipBytes(startPos);
            return len;
        } catch (Exception ex) {
            return -1;
        }
    }

    //判断short的第bit位置填1
    public static boolean testBit (short value, byte bit) {
        // The short is sign-extended before the shift, so bits 16 and above read as the sign bit.
        // Value 5, binary 101, gives true for bit 2 and false for bit 1.
        if((value >> bit & 1) == 1) {
            return true;
        }
        return false;
    }

    //牛顿迭代求 x*10000 的整数平方根
    public static final long sqrtLong(long x) {
        // Returns the integer part of the square root of x * 10000, that is 100 times the root of
        // x. Newton steps start from x * 10000 and stop once the estimate no longer falls. For x =
        // 2 the estimates run 20000, 10000, 5001, 2502, 1254, 634, 332, 196, 149, 141, then 141
        // again, so the result is 141. Zero or negative x gives 0.
        if (x > 0) {
            long y = x * 10000;
            long preY = y;
            long tempY;
            do {
                tempY = preY;
                preY = (y / preY + preY) / 2;
            }while(preY < tempY);
            return tempY;
        }

        return 0;

    }

    /**
     * Picks a cosTable entry from the angle's distance to 90, up to 180, or to 270, above 180, in
     * whole tens, negating it above 180. For 60, 180 - 60 is not negative, the index is 9 - |90 -
     * 60| / 10 = 6, and the result is cosTable[6] = 866.
     */
    public int cosDeg(int mydeg){
        int mydeg1 = 0;
        mydeg1 = 180 - mydeg % 360 >= 0?9-(Math.abs(90 - mydeg % 360) / 10):9-(Math.abs(270 - mydeg % 360) / 10);
        int ret = 0;
        ret = (180 - mydeg % 360) >= 0?cosTable[mydeg1]:(cosTable[mydeg1] * (-1));

        return ret;
    }

    /**
     * Splits angles into the range 90 to 270, where results are negated, and the rest, then
     * indexes cosTable by tens of degrees within each. For 30 the result is cosTable[9 - 3] = 866;
     * for 120 it is -cosTable[(120 - 90) / 10] = -500.
     */
    public int sinDeg(int mydeg){
        int mydeg1 = 0;
        int ret = 0;

//第二、三象限 90-270
        if((90 - mydeg % 360) < 0 && (mydeg % 360 - 270) < 0){
            // From 180 to 270 the index counts back from 9 as the angle grows: 200 gives 9 - 20 /
            // 10 = 7 and a result of -940.
            mydeg1 = 9-(mydeg % 360)% 90 / 10;
//第二象限 90- 180
            if(180 - (mydeg%360) >= 0){
                ret = cosTable[(((mydeg % 360) - 90))/ 10] * (-1);
            }else{ //第三象限 180-270
                ret = cosTable[mydeg1] * (-1);
            }
        }else{
            mydeg1 = (mydeg % 360) % 90 / 10;
//第一象限 0-90
            if(90 - mydeg % 360 >= 0){
                ret = cosTable[9-(mydeg % 360)/10];
            }
//第四象限 270-360
            else{
                ret = cosTable[mydeg1];
            }
        }
        return ret;
    }
    /**
     * Queues one digit sprite per decimal digit, each cut from a strip where digit d starts at d *
     * w and the row is imageKind * h, with anchor 36. With recurse other than 1, digits go left to
     * right from x, each step moving w + blankX. With recurse 1, x is the position of the last
     * digit; it is queued and the method calls itself for number / 10 one step to the left. Zero
     * draws a single 0.
     */
    public static void drawNumber(int number, int imageId, int imageKind, int x, int y, int w, int h, int blankX, int recurse, int layer) {

        if(recurse != 1) {
            int n = number, len = digitCount(n)-1;
            int distance = 0;
            for(int i = len;i >= 0; i--) {
                n = number;
                // For 305 with w 8 and blankX 2: digit 3 from source x 24 at x, digit 0 from
                // source x 0 at x + 10, digit 5 from source x 40 at x + 20.
                enqueueSpriteBox(imageId, x + distance, y, n / powInt(10,i) * w, imageKind * h, w, h, 36, (byte)0, layer);
                number %= powInt(10, i);
                distance += w + blankX;
            }
        } else {
            // Right-to-left form: 305 queues 5 at x, then 0 at x - w - blankX, then 3 two steps
            // left.
            enqueueSpriteBox(imageId, x, y, number % 10 * w, imageKind * h, w, h, 36, (byte)0, layer);
            if(number / 10 > 0) {

                drawNumber(number / 10, imageId, imageKind, x - w- blankX, y, w, h, blankX, 1, layer);
            }
        }
    }
    static int digitCount (int number) {
        // Counts by repeated division by 10: 0 and 9 give 1, 305 gives 3, and any negative number
        // gives 1.
        int count = 1;
        int n = number;
        while((n /= 10) > 0) {
            count++;
        }
        return count;
    }

    static int powInt (int x, int y) {
        // A y of 0 or less gives 1; powInt(10, 2) is 100.
        int n = 1;
        for(int i = 0;i < y; i++) {
            n *= x;
        }
        return n;
    }

    public static final int readInt( InputStream is) throws Exception {
        // Reads four bytes, high byte first: 0, 0, 1, 2 gives 258.
        int b4 = is.read();
        int b3 = is.read();
        int b2 = is.read();
        int b1 = is.read();
        return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    public static final short readShort(InputStream is) throws Exception {
        // Reads two bytes, high byte first, and narrows to short: 0xFF, 0xFE gives -2.
        int b2 = is.read();
        int b1 = is.read();

        return (short)((b2 << 8) | b1);
    }

    public static Image getImage(int key) {
        // Loads on first use and keeps the image until released; a failed load leaves the slot
        // null, so the next call tries again.
        Image image = imageCache[key];
        if(image == null) {
            image = imageCache[key] = loadImage(imageNames[key]);
        }

        return image;
    }


    //角度的定点正弦值，65536 表示 1
    public static int sinFixed (int deg) {
        // Adding 3600 first keeps the remainder non-negative for angles down to -3600. Each
        // quadrant mirrors into 0 to 90: 200 gives -sinTable[20] = -22414, and -30 becomes 330 and
        // gives -sinTable[30] = -32767.
        deg = (deg + 3600) % 360;
        int sin = 0;
        if (deg <= 90) {
            sin = sinTable[deg];
        }
        else if (deg <= 180) {
            sin = sinTable[180 - deg];
        }
        else if (deg <= 270) {
            sin = -sinTable[deg - 180];
        }
        else {
            sin = -sinTable[360 - deg];
        }
        return sin;
    }

    static String readTextResource (String path) {
        String str = null;
        // Copies the whole resource into memory in 2048-byte chunks and decodes it as UTF-8. If
        // the resource is missing or reading fails, the exception is printed and null is returned.
        InputStream is =  "".getClass().getResourceAsStream(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] b = new byte[2048];
        try {
            int len;

            while ((len = is.read(b)) > 0) {
                dos.write(b,0,len);
            }

            byte[] data = baos.toByteArray();
            str = new String(data, "UTF-8");
            is.close();
            dos.close();
            baos.close();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    //按分隔符切分文本，去掉行尾的\r和空段
    static String[] splitBy (String message, String flag) {
        // Each piece is trimmed, and pieces empty after trimming are dropped. With flag \n,
        // a\r\nb\r\n\r\n gives {a, b}, and an empty message gives an empty array.
        Vector v = new Vector();
        int pos1 = 0, pos2 = 0;
        boolean f = false;
        while (true) {
            pos2 = message.indexOf(flag, pos1);

            // With no separator left, the rest of the message becomes the last piece and f ends
            // the loop after it.
            if (pos2 == -1) {
                pos2 = message.length();
                f = true;
            }
            int end = pos2;
            if(pos2 > 0 && message.charAt(pos2 - 1) == '\r') {
                end --;
            }
            String text = message.substring(pos1, end).trim();
            if (!text.equals("")) {
                v.addElement(text);
            }
            if (f) break;
            // The next search starts after the whole separator, so flags longer than one character
            // work.
            pos1 = pos2 + flag.length();
        }
        String[] arr = new String[v.size()];
        v.copyInto(arr);
        v = null;
        return arr;
    }



}
