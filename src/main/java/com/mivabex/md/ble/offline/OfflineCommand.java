/*
 * Builds the fixed-length binary frames written to the vehicle and decodes fields from its
 * replies. Each outgoing frame starts with a one-byte opcode (0xF0 user id, 0xF1 count, 0xF2
 * dispatch, 0xF3 several stations, 0xF4 task, 0xF6 door), followed by big-endian fields. Replies
 * starting with 0xE0 or 0xE1 are read by the static helpers.
 */
package com.mivabex.md.ble.offline;

import android.util.Log;

import com.mivabex.md.ble.BluetoothControlCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class OfflineCommand {

    private int userId;

    public static final int USERID_BACK_CMD = 0xE0;
    public static final int ROUTING_BACK_CMD = 0xE1;

    public OfflineCommand(int userId) {
        this.userId = userId;
    }

    public byte[] buildUserIdCommand() {
        int cmd = 0xf0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(5);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        // putInt writes the id as four big-endian bytes, so userId 258 gives F0 00 00 01 02.
        byteBuffer.putInt(userId);
        return byteBuffer.array();
    }

    public byte[] buildRouteCommand(int count) {
        int cmd = 0xf1;
        ByteBuffer byteBuffer = ByteBuffer.allocate(5);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        byteBuffer.putInt(count);
        return byteBuffer.array();
    }

    public byte[] buildManyPoiCommand(List<Integer> stationId) {
        int cmd = 0xf3;
        int size = 4;
        // The frame is always 17 bytes: the opcode plus four 4-byte station slots. With ids 7 and
        // 9 it is F3, 00000007, 00000009 and eight zero bytes. A null list, or one of five or more
        // ids, leaves every slot zero.
        ByteBuffer byteBuffer = ByteBuffer.allocate(size * 4 + 1);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        if (stationId != null && stationId.size() < 5) {
            for (int i = 0; i < stationId.size(); i++) {
                byte[] bytes = intToBytes(size, stationId.get(i));
                byteBuffer.put(bytes);
            }
            switch (stationId.size()) {
                case 1:
                    byteBuffer.put(intToBytes(size * 3, 0));
                    break;
                case 2:
                    byteBuffer.put(intToBytes(size * 2, 0));
                    break;
                case 3:
                    byteBuffer.put(intToBytes(size, 0));
                    break;
            }
        }
        return byteBuffer.array();
    }

    public byte[] buildDispatchCommand(int start, int end) {
        int cmd = 0xf2;
        int size = 4;
        // The frame is nine bytes, so start 1 and end 2 give F2 00000001 00000002.
        ByteBuffer byteBuffer = ByteBuffer.allocate(size * 2 + 1);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        byteBuffer.put(intToBytes(size, start));
        byteBuffer.put(intToBytes(size, end));
        return byteBuffer.array();
    }

    public byte[] buildHandleTaskCommand(int missionType) {
        int cmd = 0xf4;
        int size = 1;
        ByteBuffer byteBuffer = ByteBuffer.allocate(1 + size);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        // Only the low 8 bits are kept, so 300 is sent as 0x2C.
        byteBuffer.put((byte) missionType);
        return byteBuffer.array();
    }

    public byte[] buildDoorCommand(String doorId, int delay, int keep) {
        int cmd = 0xf6;
        int size = 1;
        // 指令 + 门编号(2) + 延时(2) + 保持时间(1)
        ByteBuffer byteBuffer = ByteBuffer.allocate(1 + 2 + 2 + size);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) cmd);
        // A one-character id gets '#' in front to fill the two id bytes, so "3" is sent as 0x23
        // 0x33.
        if (doorId.length() <= 1) {
            doorId = "#" + doorId;
        }
        for (char s : doorId.toCharArray()) {
            byteBuffer.put((byte) s);
        }
        byte[] bytes = new byte[2];
        // A delay of 1500 becomes 0x05 0xDC, and keep is cut to its low 8 bits.
        bytes[0] = (byte) ((delay >> 8) & 0xFF);
        bytes[1] = (byte) (delay & 0xFF);
        byteBuffer.put(bytes);
        byteBuffer.put((byte) keep);
        Log.d("OfflineCommand", "buildDoorCommand: " + BluetoothControlCommand.byteArrayInBinary(byteBuffer.array()));
        return byteBuffer.array();
    }


    /**
     * Puts value as a big-endian int at the start of a buffer of size bytes. Sizes above 4 leave
     * the rest zero, which the padding uses with value 0 to get 8 or 12 zero bytes.
     */
    public static byte[] intToBytes(int size, int value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(size);
        byteBuffer.putInt(value);
        return byteBuffer.array();
    }

    /**
     * 从回包第3~6字节解析站点ID，长度不足时返回0
     */
    public static int getInitStationId(byte[] values) {
        if (values.length < 7) return 0;
        // Bytes are joined big-endian as unsigned values, so 00 00 01 2C gives 300. A first byte
        // of 0x80 or more yields a negative int.
        return (toUnsignedInt(values[3]) << 24) + (toUnsignedInt(values[4]) << 16) + (toUnsignedInt(values[5]) << 8) + (toUnsignedInt(values[6]));
    }

    /**
     * Does the same join for 0xE1 replies over bytes 2 to 5, and returns 0 for fewer than 6 bytes.
     */
    public static int getRoutingStationId(byte[] values) {
        if (values.length < 6) return 0;
        return (toUnsignedInt(values[2]) << 24) + (toUnsignedInt(values[3]) << 16) + (toUnsignedInt(values[4]) << 8) + (toUnsignedInt(values[5]));
    }

    public static int toUnsignedInt(final byte value) {
        // Masks off sign extension: 0xE0 is -32 as a Java byte and 224 after this, which is what
        // the reply opcode checks compare against.
        return value & 0xff;
    }

}
