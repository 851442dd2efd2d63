/*
 * Models an RTP packet whose last five bytes carry a RIT header, and converts it to and from
 * bytes. The byte constructor reads the 12-byte fixed header and csrcCount CSRC words, then treats
 * everything up to the final five bytes as payload. toBytes writes the same layout from the public
 * fields, so a packet round-trips when rit holds exactly five bytes.
 */
package net.mivabex.opmsdk.md.cellular;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RtpPacket {
    public int version;
    public boolean padding;
    public boolean extension;
    public int csrcCount;
    public boolean marker;
    public int payloadType;
    public int sequenceNumber;
    public long timestamp;
    public long ssrc;
    public int[] csrc;
    public byte[] payload;
    public byte[] rit;

    public RtpPacket() {
        // 初始化默认值
        version = 2;
        padding = false;
        extension = false;
        csrcCount = 0;
        marker = false;
        payloadType = 0;
        sequenceNumber = 0;
        timestamp = 0;
        ssrc = 0;
        payload = new byte[0];
        rit = new byte[0];
    }

    /**
     * Requires at least 12 header bytes plus the 5-byte trailer; e.g. a 30-byte packet with
     * csrcCount 1 yields 30 - 16 - 5 = 9 payload bytes.
     */
    public RtpPacket(byte[] packet) {
        if (packet.length < 12 + 5) {
            throw new IllegalArgumentException("RTP packet too short: " + packet.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN);

        // 解析第一个字节
        byte byte1 = buffer.get();
        this.version = (byte1 >> 6) & 0x03;
        this.padding = ((byte1 >> 5) & 0x01) == 1;
        this.extension = ((byte1 >> 4) & 0x01) == 1;
        this.csrcCount = byte1 & 0x0F;

        // 解析第二个字节
        byte byte2 = buffer.get();
        this.marker = ((byte2 >> 7) & 0x01) == 1;
        this.payloadType = byte2 & 0x7F;

        // 解析序列号和时间戳
        this.sequenceNumber = Short.toUnsignedInt(buffer.getShort());
        // timestamp and ssrc are kept as longs so that their unsigned 32-bit values stay
        // non-negative.
        this.timestamp = Integer.toUnsignedLong(buffer.getInt());
        this.ssrc = Integer.toUnsignedLong(buffer.getInt());

        // 解析 CSRC 列表
        if (packet.length < 12 + csrcCount * 4 + 5) {
            throw new IllegalArgumentException("RTP packet too short for CSRC count " + csrcCount + ": " + packet.length);
        }
        this.csrc = new int[csrcCount];
        for (int i = 0; i < csrcCount; i++) {
            this.csrc[i] = buffer.getInt();
        }

        // 解析 payload
        int payloadLength = packet.length - (12 + csrcCount * 4) - 5;
        this.payload = new byte[payloadLength];
        buffer.get(this.payload, 0, payloadLength);

        // 解析 rit
        this.rit = new byte[5];
        buffer.get(this.rit, 0, 5);
    }

    public byte[] toBytes() {
        // The buffer is sized from csrcCount, not csrc.length, so csrc must hold at least
        // csrcCount entries; after the default constructor csrc is null, so csrcCount must stay 0.
        ByteBuffer buffer = ByteBuffer.allocate(12 + csrcCount * 4 + payload.length + rit.length);

        // 第一个字节
        byte byte1 = (byte) ((version << 6) | ((padding ? 1 : 0) << 5) | ((extension ? 1 : 0) << 4) | csrcCount);
        buffer.put(byte1);

        // 第二个字节
        byte byte2 = (byte) (((marker ? 1 : 0) << 7) | payloadType);
        buffer.put(byte2);

        // 序列号和时间戳 (RTP header fields are 32 bits each)
        buffer.putShort((short) sequenceNumber);
        // Only the low 32 bits of each long are written.
        buffer.putInt((int) timestamp);
        buffer.putInt((int) ssrc);

        // CSRC 列表
        for (int i = 0; i < csrcCount; i++) {
            buffer.putInt(csrc[i]);
        }

        // payload
        int payloadOffset = 12 + csrcCount * 4;
        // Absolute puts write at the computed offsets regardless of the buffer's position.
        for (int i = 0; i < payload.length; i++) {
            buffer.put(payloadOffset + i, payload[i]);
        }

        // rit
        int ritOffset = payloadOffset + payload.length;
        for (int i = 0; i < rit.length; i++) {
            buffer.put(ritOffset + i, rit[i]);
        }

        return buffer.array();
    }
}
