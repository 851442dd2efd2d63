/*
 * Packet kinds encoded by ordinal as a RIT header's type byte, so the order of the constants is
 * part of the wire format.
 */
package net.mivabex.opmsdk.md.cellular;

public enum PacketType {
    PacketType_RTP,         // RTP数据
    PacketType_RTP_SHADOW,
    PacketType_RTCP,        // RTCP报文
    PacketType_STUN,        // STUN报文
    PacketType_RIF,
    PacketType_PROBE        // 链路测量报文
}
