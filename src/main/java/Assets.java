/*
 * Runs short sprite animations as a list of int arrays, one per effect. addEffect and
 * addEffectDetailed append an effect, and updateEffects, called once per frame, advances every
 * effect and queues its current frame with SpriteRenderer. Each frame record is decoded by
 * getMotionValue into a cell index, an anchor flip, a hold time and offsets. stepEffect decides
 * whether a finished sequence restarts or is removed, and removeEffectsByType drops effects by the
 * tag in element 8.
 */
import java.util.Vector;

final class Assets {
    public static final byte EFFECT_KIND_0 = 0;
    public static final byte EFFECT_KIND_1 = 1;
    public static final byte EFFECT_KIND_2 = 2;
    public static final byte EFFECT_KIND_3 = 3;
    public static final byte EFFECT_KIND_4 = 4;
    public static final byte EFFECT_KIND_5 = 5;
    public static final byte EFFECT_KIND_6 = 6;
    public static final byte EFFECT_KIND_7 = 7;

    public static final byte EFFECT_KIND_8 = 8;
    public static final byte EFFECT_KIND_9 = 9;
    public static final byte EFFECT_KIND_10 = 10;

    /**
     * Each element is an 11-int array; updateEffects uses element 3 as the index into the frame
     * tables and to build the image name, element 4 (1 = mirrored) to pick the x offset, and
     * element 6 as the ticks left on the current frame.
     */
    public static Vector activeEffects = new Vector();
    public static Vector pendingEffects = new Vector();
    static short currentEffectId = 0;
    static final byte EFFECT_SIZE = 32;
    /**
     * All three tables are indexed by the effect's element 3. A null frameIndices entry draws a
     * whole image, a null frameOverlays entry draws one cell rect from frameIndices, and otherwise
     * the overlay and cell tables go to queueFrame together.
     */
    static byte[][][] frameIndices;
    static byte[][][] frameOverlays;
    static byte[][][][] frameSequences;

    public static final byte MOTION_INFO_0 = 0;
    public static final byte MOTION_INFO_1 = 1;
    public static final byte MOTION_INFO_2 = 2;
    public static final byte MOTION_INFO_3 = 3;
    public static final byte MOTION_INFO_4 = 4;
    public static final byte MOTION_INFO_5 = 5;
    public static final byte MOTION_INFO_6 = 6;

    /**
     * 更新并绘制所有动画效果
     */
    public static void updateEffects() {
        try {
            for (int i = 0; i < activeEffects.size(); i++) {
                int effect[] = (int[]) activeEffects.elementAt(i);
                //延时
                if (effect[9] > 0) {
                    // While the delay is positive the effect only counts down and nothing is drawn
                    // or advanced.
                    effect[9] -= 1;

                } else {
                    //效果类型索引
                    short effectType = (short) effect[3];
                    // Only sequence 0 of the type is ever played; each record must hold at least 7
                    // bytes for getMotionValue.
                    byte[][] currentAnimFrame = frameSequences[effectType][0];
                    //越过动画帧范围，进行结束处理
                    if (effect[2] >= currentAnimFrame.length) {
                        effect[2] += 1;
                        if (effect[2] >= effect[10]) {
                            i = stepEffect(effect, i);
                        }
                    } else {
                        currentEffectId = effectType;
                        // Types 12, 27 and 28 share the image named "eft11".
                        if (currentEffectId == 12
                                || currentEffectId == 27
                                || currentEffectId == 28) {
                            currentEffectId = 11;
                        }
                        //查找动画图鉴所对应索引id
                        currentEffectId = effectIdOf("eft" + currentEffectId);
                        // When no image has the built name, the effect is dropped, and i steps
                        // back so the element that shifts into this slot is not skipped.
                        if (currentEffectId == -1) {
                            activeEffects.removeElementAt(i);
                            i -= 1;
                        } else {
                            //当前帧翻转状态
                            int currentFrameFlipState = effect[5];
                            //获取当前帧索引
                            int currentFrame = getMotionValue(
                                    currentAnimFrame[effect[2]], 0);
                            //翻转锚点
                            int anchorFlipBits = getMotionValue(
                                    currentAnimFrame[effect[2]], 1);
                            //翻转锚点
                            byte anchorFlipState = (byte) (effect[4] == 1 ? (anchorFlipBits ^ 1) : anchorFlipBits);
                            //当前帧非翻转状态的x轴偏移
                            int currentFrameXOffset = -1 * getMotionValue(currentAnimFrame[effect[2]], 3);
                            //当前帧翻转状态的x轴偏移
                            int currentFrameFlipXOffset = -1 * getMotionValue(currentAnimFrame[effect[2]], 4);
                            //y轴偏移
                            int yPosOffset = -1 * getMotionValue(currentAnimFrame[effect[2]], 5);
                            //根据是否使用了叠加图鉴绘制当前帧
                            if (frameIndices[effectType] == null) {
                                //绘制单纯的动画图片
                                SpriteRenderer.enqueueImage(currentEffectId, effect[0]
                                        + (effect[4] == 0 ? currentFrameXOffset : currentFrameFlipXOffset), effect[1]
                                        + yPosOffset, 36, anchorFlipState, currentFrameFlipState);
                            } else if (frameOverlays[effectType] == null) {
                                //绘制使用帧索引的动画图片
                                SpriteRenderer.enqueueRawSprite(currentEffectId, effect[0]
                                        + (effect[4] == 0 ? currentFrameXOffset : currentFrameFlipXOffset), effect[1]
                                        + yPosOffset, frameIndices[effectType][currentFrame],
                                        36, anchorFlipState, currentFrameFlipState);
                            } else {
                                //使用当前帧索引来绘制动画
                                SpriteRenderer.queueFrame(currentEffectId, frameOverlays[effectType],
                                        frameIndices[effectType], effect[0]
                                        + (effect[4] == 0 ? currentFrameXOffset : currentFrameFlipXOffset),
                                        effect[1] + yPosOffset, currentFrame, anchorFlipState != 0,
                                        (byte) 36, currentFrameFlipState);
                            }
                            // A counter at or below zero is reloaded from the record's hold time
                            // and then decremented, so a hold of 3 shows the frame for three
                            // calls. A hold of 0 or less shows it for one call.
                            if (effect[6] <= 0) {
                                effect[6] = getMotionValue(currentAnimFrame[effect[2]], 2);
                            }
                            effect[6] -= 1;
                            if (effect[6] <= 0) {
                                effect[2] += 1;
                                // The sequence ends at whichever is larger, the record count or
                                // element 10.
                                if (effect[2] >= Math.max(effect[10], currentAnimFrame.length)) {
                                    i = stepEffect(effect, i);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception ends the whole pass, so effects after the failing one are not advanced
            // this frame.
            System.out.println("drawEffect 异常");
        }
    }

    /**
     * A loop count of -1 restarts forever. Otherwise the count is reduced, the effect is removed
     * when it reaches 0 (a count of 1 plays once), and the returned index is one lower so the
     * caller revisits the slot.
     */
    private static int stepEffect(int[] effect, int i) {
        if (effect[7] == -1) {
            effect[2] = 0;
        } else {
            effect[7] -= 1;
            if (effect[7] == 0) {
                activeEffects.removeElementAt(i);
                i -= 1;
            } else {
                effect[2] = 0;
            }
        }
        return i;
    }

    //根据字符(sprite名)查到该列表中的indexOfValue 返回值，否则无该字符返回-1
    public static short effectIdOf(String spriteName) {
        // Linear search; the first equal name wins, and the index is narrowed to a short.
        for (int index = 0; index < SpriteRenderer.imageNames.length; index++) {
            if (spriteName.equals(SpriteRenderer.imageNames[index])) {
                return (short) index;
            }
        }
        return -1;
    }

    public static void addEffect(int anchorX, int anchorY, int spriteId, int
            infoArgs, int flipState) {
        // Plays once with tag -1, no delay and no minimum length, so it ends at the end of its
        // record list.
        addEffectDetailed(anchorX,
                anchorY,
                spriteId,
                infoArgs,
                flipState,
                1,
                -1,
                0,
                0);
    }

    /**
     * // 动画效果队列，按 updateEffects 里的解码规则每项 11 元素：
     * //   [anchorX, anchorY, currentFrame, spriteId, infoArgs, flipState,
     * //    frameStep, loopCount, effectType, effectDelay, requiredFrameSize]
     *
     * @param anchorX           x轴位置
     * @param anchorY           y轴位置
     * @param spriteId          sprite id
     * @param infoArgs          为1时水平翻转
     * @param flipState         翻转状态
     * @param loopCount         循环次数
     * @param effectType        效果类型
     * @param effectDelay             延时帧数
     * @param requiredFrameSize 帧大小
     */
    public static void addEffectDetailed(int anchorX,
                                         int anchorY,
                                         int spriteId,
                                         int infoArgs,
                                         int flipState,
                                         int loopCount,
                                         int effectType,
                                         int effectDelay,
                                         int requiredFrameSize) {
        //初始effect值
        int effect[] = new int[]{anchorX,
                anchorY,
                0,
                spriteId,
                infoArgs,
                flipState,
                0,
                loopCount,
                effectType,
                effectDelay,
                requiredFrameSize};
        //加入动画效果队列
        activeEffects.addElement(effect);
    }

    public static void removeEffectsByType(int effectType) {
        // Walking backwards keeps the indices of elements not yet visited unchanged when one is
        // removed.
        for (int i = activeEffects.size() - 1; i >= 0; i -= 1) {
            int effect[] = (int[]) activeEffects.elementAt(i);
            if (effect[8] == effectType) {
                activeEffects.removeElementAt(i);
            }
        }
    }

    //获取各种动画帧数据
    static int getMotionValue(byte[] frameRecord, int infoIndex) {
        // Byte 0 is an unsigned cell index. Byte 1 holds a 2-bit anchor flip in its low bits and a
        // 6-bit hold time above them. Bytes 2 to 6 form 40 bits holding four 10-bit offset fields.
        switch (infoIndex) {
            case 0:
                //第一个字节：帧索引
                return SpriteRenderer.unsignedByte(frameRecord[0]);
            case 1:
                //锚点翻转状态（第二个字节低2位）
                return (frameRecord[1] & 3);
            // The hold time is sign-magnitude: bit 5 is the sign and the low 5 bits are the size.
            // Byte 1 = 0x0C gives flip 0 and hold 3.
            case 2:
                //动画播放的延时帧
                int delayVal = frameRecord[1] >> 2;
                // 符号位 5位
                int signBit = (delayVal >> 5 & 1);
                //原码
                delayVal = delayVal & 0x001f;
                return signBit == 0 ? delayVal : -delayVal;
            case 3:
            case 4:
            case 5:
            case 6:
            {
                // 第3~7个字节共40位，每项占10位（1位符号+9位数值）
                long value = ((long) SpriteRenderer.unsignedByte(frameRecord[2]) << 32) |
                        ((long) SpriteRenderer.unsignedByte(frameRecord[3]) << 24) |
                        ((long) SpriteRenderer.unsignedByte(frameRecord[4]) << 16) |
                        ((long) SpriteRenderer.unsignedByte(frameRecord[5]) << 8) |
                        (long) SpriteRenderer.unsignedByte(frameRecord[6]);
                // Field 3 sits in the top 10 bits (shift 30), field 4 at shift 20, field 5 at 10
                // and field 6 at 0. Bit 9 is the sign, so 0x201 decodes to -1 and 0x005 to 5.
                long fieldValue = (value >> (30 - (infoIndex - 3) * 10)) & 0x3FF;
                //原码
                fieldValue = (fieldValue & 0x0200) == 0 ? (fieldValue & 0x01ff) : -(fieldValue & 0x01ff);
                // Every index from 3 to 6 returns the decoded field unchanged.
                if (infoIndex == 4) {  // 翻转x
                    return (int) fieldValue;
                } else if (infoIndex == 3) {  // 不翻转x
                    return (int) fieldValue;
                } else if (infoIndex == 5) {  // 翻转y坐标位移
                    return (int) fieldValue;
                } else {  // 不翻转y坐标位移
                    return (int) fieldValue;
                }
            }
            // Integer.MAX_VALUE marks an index outside 0 to 6; updateEffects only asks for 0 to 5.
            default:
                System.out.println("getMotionValue error!");
                return Integer.MAX_VALUE;
        }
    }
}
