/*
 * Encodes and decodes a fixed 5-byte header: a version byte, a 16-bit big-endian sequence, a
 * channel byte, and a type byte holding the PacketType ordinal. toBytes and parseRIT invert each
 * other for values in range. appendPort adds a 2-byte port after the header, and main prints a
 * sample round trip.
 */
package net.mivabex.opmsdk.md.cellular;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.mivabex.opmsdk.detail.StringBuilderUtil;

public class RIT {
    public int version;
    public int sequence;
    public int channelId;
    public PacketType type;

    @Override
    public String toString() {
        return StringBuilderUtil.newStringBuilder("RIT : Version: ").append(version).append("  Sequence: ").append(sequence).append("  ChannelId: ").append(channelId).append("  Type: ").append(type).toString();
    }

    public RIT(int version, int sequence, int channelId, PacketType type) {
        this.version = version;
        this.sequence = sequence;
        this.channelId = channelId;
        this.type = type;
    }

    public static void main(String[] args) {
        RIT rit = new RIT(1, 10, 5, PacketType.PacketType_RTP);
        byte[] bytes = rit.toBytes();
        System.out.println(Arrays.toString(bytes));
        System.out.println(rit.toString());
        System.out.println(Arrays.toString(rit.appendPort(80)));
        RIT parsed = parseRIT(bytes);
        System.out.println(parsed.toString());
    }

    /**
     * Reads only the first five bytes and ignores the rest, so a 7-byte appendPort result also
     * parses. version and channelId are read as signed bytes, so stored values above 127 come back
     * negative, while sequence is masked to 0–65535.
     */
    public static RIT parseRIT(byte[] data) {
        if (data.length < 5) {
            throw new IllegalArgumentException("RIT data too short: " + data.length);
        }
        int version = data[0];
        int sequence = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        int channelId = data[3];
        PacketType[] types = PacketType.values();
        int typeIndex = data[4];
        if (typeIndex < 0 || typeIndex >= types.length) {
            throw new IllegalArgumentException("Unknown RIT packet type: " + typeIndex);
        }
        PacketType type = types[typeIndex];
        return new RIT(version, sequence, channelId, type);
    }


    /**
     * Produces 7 bytes, keeping only the port's low 16 bits; e.g. RIT(1, 10, 5,
     * PacketType_RTP).appendPort(80) gives [1, 0, 10, 5, 0, 0, 80].
     */
    public byte[] appendPort(int port) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort((short) port);
        byte[] result = new byte[toBytes().length + bb.array().length];
        System.arraycopy(toBytes(), 0, result, 0, toBytes().length);
        System.arraycopy(bb.array(), 0, result, toBytes().length, bb.array().length);
        return result;
    }

    /**
     * Values are truncated to their low 8 or 16 bits; e.g. sequence 70000 is written as 4464.
     */
    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) version);
        bb.putShort((short) sequence);
        bb.put((byte) channelId);
        bb.put((byte) type.ordinal());
        return bb.array();
    }
}
