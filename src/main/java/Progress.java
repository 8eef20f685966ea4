/*
 * Reads and writes game progress and save slots through the MIDP RecordStore API, using DataInput
 * and DataOutput streams over byte arrays. initStore must run first so that record 1 exists for
 * saveGameState's setRecord. loadGameState and saveGameState walk the same fields in the same
 * order (PaymentScreen.remaining, the star grid row by row, three GameCanvas flags, then
 * lastLevelPerWorld), so the two must change together. Slot data is written by action 4 of
 * handleSlotAction and read by loadSlot, and it shares the static arrays below. Most methods open
 * the store, act, and close it again, and they discard any exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * Persists progress in one RMS record store. Record 1 holds game progress, and slot records use id
 * slotIndex + 2.
 */
public final class Progress {

    /**
     * Renaming the store opens a different, empty store, and earlier saves are no longer found.
     */
    static String storeName = "sg_zdr5";
    /**
     * All slot arrays are sized from this count, so with one slot only slotIndex 0 is in range.
     */
    static byte slotCount = 1;
    static byte[][] slotTimes = new byte[slotCount][4];  //0月 1日 2时 3分
    static short[][] slotPositions = new short[slotCount][];
    static byte[][] slotBytes = new byte[slotCount][];
    static String[] slotNames = new String[slotCount];
    static RecordStore recordStore;

    /**
     * Written as shorts after the slot name, so only the low 16 bits of the two ints are kept.
     */
    static int savedValue1;
    static int savedValue2;
    static short savedValue3;

    /**
     * Calendar.MONTH counts from 0, hence the +1. All four values fit in a byte.
     */
    static void stampSlotTime(int slotIndex) {
        //每次访问系统时间都要使用Calendar类，先创建一个calendar对象
        Calendar calendar = Calendar.getInstance();
        //取出系统时间
        slotTimes[slotIndex][0] = (byte) (calendar.get(Calendar.MONTH) + 1);
        slotTimes[slotIndex][1] = (byte) calendar.get(Calendar.DATE);
        slotTimes[slotIndex][2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        slotTimes[slotIndex][3] = (byte) calendar.get(Calendar.MINUTE);
    }

    /**
     * The store is created if it is absent. On failure recordStore keeps its previous value, which
     * may be null.
     */
    private static void openStore() {
        try {
            //recordStore 的ID是从1开始的
            recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
        }
    }

    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * On first run a one-byte record is added so record 1 exists.
     */
    public static void initStore() {
        openStore();
        try {
            byte[] initialRecord = new byte[]{1};
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(initialRecord, 0, initialRecord.length);
                System.out.println("初始化DB");
            }
        } catch (Exception e) {
        }
        closeStore();
    }

    /**
     * A record shorter than the fields throws partway through. The exception is swallowed, so
     * fields read before it are updated and the rest keep their values. With the initial one-byte
     * record, only the first remaining entry changes.
     */
    static void loadGameState() {
        openStore();
        try {
            DataInputStream dataInputStream = new DataInputStream(
                    new ByteArrayInputStream(recordStore.getRecord(1)));

            for (int i = 0; i < PaymentScreen.remaining.length; i++) {
                PaymentScreen.remaining[i] = dataInputStream.readByte();
            }

            for (int i = 0; i < GameCanvas.stageStarGrid.length; i++) {
                for (int j = 0; j < GameCanvas.stageStarGrid[i].length; j++) {
                    GameCanvas.stageStarGrid[i][j] = dataInputStream.readByte();
                }
            }

            GameCanvas.modeFlag = dataInputStream.readByte();
            GameCanvas.allClearPending = dataInputStream.readByte();

            GameCanvas.lastWorldIndex = dataInputStream.readByte();

            for (int i = 0; i < GameCanvas.lastLevelPerWorld.length; i++) {
                GameCanvas.lastLevelPerWorld[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
        } catch (Exception e1) {
        }

        closeStore();
    }

    /**
     * The whole record 1 is replaced with the current values. If the store has no record 1,
     * setRecord throws and nothing is saved.
     */
    public static void saveGameState() {
        openStore();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            for (int i = 0; i < PaymentScreen.remaining.length; i++) {
                dataOutputStream.writeByte(PaymentScreen.remaining[i]);
            }
            //星级
            for (int i = 0; i < GameCanvas.stageStarGrid.length; i++) {
                for (int j = 0; j < GameCanvas.stageStarGrid[i].length; j++) {
                    dataOutputStream.writeByte(GameCanvas.stageStarGrid[i][j]);
                }
            }

            dataOutputStream.writeByte(GameCanvas.modeFlag);
            dataOutputStream.writeByte(GameCanvas.allClearPending);

            dataOutputStream.writeByte(GameCanvas.lastWorldIndex);

            //当前关数每个的掩星数
            for (int i = 0; i < GameCanvas.lastLevelPerWorld.length; i++) {
                dataOutputStream.writeByte(GameCanvas.lastLevelPerWorld[i]);
            }

            byte[] record = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(1, record, 0, record.length);
            //commit save data

            byteArrayOutputStream.close();
            dataOutputStream.close();
        } catch (Exception e) {
        }
        closeStore();
    }

    /**
     * Action 1 saves progress and then falls through to action 2, which stamps the slot time.
     * Action 3 only opens the store, and action 4 expects it to be open. Only action 8 returns
     * true; every other action returns false, even when action 4 succeeds.
     */
    static boolean handleSlotAction(int slotIndex, int action) {
        switch (action) {
            case 1:
                saveGameState();
            case 2:
                //保存当前时间
                stampSlotTime(slotIndex);
                break;
            case 3:
                //打开db
                openStore();
                break;
            case 4:
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    for (int i = 0; i < slotTimes[slotIndex].length; i++) {
                        dataOutputStream.writeByte(slotTimes[slotIndex][i]);
                    }

                    // The count is one byte and loadSlot reads it signed, so counts up to 127 read
                    // back. loadSlot sizes slotBytes with this same count, so slotBytes must be as
                    // long as slotPositions for the layout to line up.
                    dataOutputStream.writeByte(slotPositions[slotIndex].length);

                    for (int i = 0; i < slotPositions[slotIndex].length; i++) {
                        dataOutputStream.writeShort(slotPositions[slotIndex][i]);
                    }

                    for (int i = 0; i < slotBytes[slotIndex].length; i++) {
                        dataOutputStream.writeByte(slotBytes[slotIndex][i]);
                    }
                    dataOutputStream.writeUTF(slotNames[slotIndex]);
                    //写入进度
                    dataOutputStream.writeShort(savedValue1);
                    dataOutputStream.writeShort(savedValue2);
                    dataOutputStream.writeShort(savedValue3);
                    byte[] record = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    dataOutputStream.close();

                    // setRecord throws when the slot's record does not exist yet, and the fallback
                    // then adds a new record.
                    try {
                        //记录不存在时改为新增
                        recordStore.setRecord(slotIndex + 2, record, 0, record.length);
                    } catch (Exception e1) {
                        recordStore.addRecord(record, 0, record.length);
                    }
                    // Action 4 closes the store itself, ending the open made by action 3.
                    recordStore.closeRecordStore();
                    //commit save data
                } catch (Exception e) {
                    e.printStackTrace();
                    closeStore();
                    return false;
                }
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                return true;
        }

        return false;
    }

    /**
     * Layout: a row-count byte, then for each row a length byte and its shorts. A null matrix or a
     * null row is written as a zero byte.
     */
    private static void writeShortMatrix(DataOutputStream dataOutputStream, short[][] matrix) throws IOException {
        if (matrix != null) {
            dataOutputStream.writeByte(matrix.length);
            for (int row = 0; row < matrix.length; row++) {
                if (matrix[row] != null) {
                    dataOutputStream.writeByte(matrix[row].length);
                    for (int column = 0; column < matrix[row].length; column++) {
                        dataOutputStream.writeShort(matrix[row][column]);
                    }
                } else {
                    dataOutputStream.writeByte(0);
                }
            }

        } else {
            dataOutputStream.writeByte(0);
        }
    }

    /**
     * A zero row count gives null, and a zero column count leaves that row null, so an empty row
     * reads back as null rather than as an empty array.
     */
    private static short[][] readShortMatrix(DataInputStream dataInputStream) throws IOException {
        short[][] matrix = null;
        byte rowCount = dataInputStream.readByte();
        if (rowCount != 0) {
            matrix = new short[rowCount][];
            for (int row = 0; row < matrix.length; row++) {
                byte columnCount = dataInputStream.readByte();
                if (columnCount != 0) {
                    matrix[row] = new short[columnCount];
                    for (int column = 0; column < matrix[row].length; column++) {
                        matrix[row][column] = dataInputStream.readShort();
                    }
                }
            }

        }
        return matrix;
    }

    /**
     * Reads the layout written by action 4 of handleSlotAction up to the slot name; the three
     * trailing shorts stay unread. Returns false if the record is missing or too short, after
     * closing the store.
     */
    static boolean loadSlot(int slotIndex, boolean flag) {
        openStore();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore
                    .getRecord(slotIndex + 2));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            for (int i = 0; i < slotTimes[slotIndex].length; i++) {
                slotTimes[slotIndex][i] = dataInputStream.readByte();
            }

            byte positionCount = dataInputStream.readByte();
            slotPositions[slotIndex] = new short[positionCount];
            slotBytes[slotIndex] = new byte[positionCount];

            for (int i = 0; i < slotPositions[slotIndex].length; i++) {
                slotPositions[slotIndex][i] = dataInputStream.readShort();
            }
            for (int i = 0; i < slotBytes[slotIndex].length; i++) {
                slotBytes[slotIndex][i] = dataInputStream.readByte();
            }

            slotNames[slotIndex] = dataInputStream.readUTF();
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeStore();
        }
        return false;
    }

}
