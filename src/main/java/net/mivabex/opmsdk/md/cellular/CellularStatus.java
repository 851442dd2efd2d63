package net.mivabex.opmsdk.md.cellular;

/**
 * States of the cellular link to the peer.
 */
public enum CellularStatus {
    Connecting,    // 首次连接等待对端响应过程
    Connected,     // 双方已经连接上
    Reconnecting,  // 尝试连接
    Disconnected,  // 和对端断开连接
    ConnectBusy;
}
