package net.mivabex.opmsdk.commondata;

/**
 * SDK 环境定义
 */
public enum OpmSDKEnv {
    /**
     * 测试环境
     */
    test,
    /**
     * 预发布环境
     */
    pre,
    /**
     * 生产环境
     */
    product
}
