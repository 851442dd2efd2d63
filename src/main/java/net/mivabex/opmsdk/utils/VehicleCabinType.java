/*
 * Single-letter String codes, each naming one cabin or cargo-box variant, for callers to compare a
 * received type code against with equals. The class holds constants only. Each of the eighteen
 * letters appears once, so a code matches at most one constant.
 */
package net.mivabex.opmsdk.utils;

public class VehicleCabinType {
    // M-佳丰 2热2扣
    public static final String JIAFENG_HOT_COLD_CABINET = "M";
    // O-佳丰 2热
    public static final String JIAFENG_HOT_CABINET = "O";
    // N-佳丰 2冷
    public static final String JIAFENG_CABINET = "N";
    // S-佳丰四门柜
    public static final String JIAFENG_FOUR_DOOR_CABINET = "S";
    // R-佳丰3门三温柜
    public static final String JIAFENG_HOT_3DOOR_CABINET = "R";

    // U-佳丰 2热2扣使用全新方法读取
    public static final String JIAFENG_NEW_2_HOT_COLD_CABINET = "U";

    // X3pro 标准
    public static final String X3PRO_CAGE = "W";

    public static final String SPRING_CABINET = "B";
    public static final String CABINET = "C";
    public static final String FREEZE_BOX = "J";
    public static final String CONTAINERA = "A";
    public static final String EPTON_CABINET = "L";
    /**
     * Matching is case-sensitive, so a lowercase "e" matches none of these codes.
     */
    public static final String X3P_THREE_DOOR_STANDARD = "E";//X3P三门标准柜
    public static final String X3P_THREE_DOOR_CARGO_BOX = "F";//X3P三门货柜（含温控）
    public static final String X3P_SINGLE_DOOR_CARGO_BOX = "G";//X3P单门货柜
    public final static String L_TYPE_BASIC_VERSION = "D";//X3P厢式车A型基础版本
    public static final String SHELF_TYPE_INTELLIGENT = "I";//货架智能柜
    public static final String SECURITY_CABINET = "H";//安防箱
}
