/*
 * Classifies a vehicle by a one-letter cabin code, for some checks combined with a charge version
 * letter. Every comparison ignores case, so "b" matches the same as "B".
 */
package net.mivabex.opmsdk.utils;

import android.text.TextUtils;

/**
 * 车辆类型区分工具类
 */
public class CabinTypeUtils {
    public static final String X3P = "A";    //X3P
    public static final String X3Pro = "B";  //X3Pro
    public static final String X3ProMax = "C"; //X3ProMax

    /**
     * 是否是x3p
     *
     * @param cabinType
     * @return
     */
    public static boolean isX3PType(String cabinType) {
        // A null or empty code never matches any type.
        if (TextUtils.isEmpty(cabinType)) {
            return false;
        }
        return X3P.equalsIgnoreCase(cabinType);
    }

    /**
     * 是否是x3pro
     *
     * @param cabinType
     * @return
     */
    public static boolean isX3ProType(String cabinType) {
        if (TextUtils.isEmpty(cabinType)) {
            return false;
        }
        return X3Pro.equalsIgnoreCase(cabinType);
    }

    /**
     * 是否是x3pro max
     *
     * @param cabinType
     * @return
     */
    public static boolean isX3ProMaxType(String cabinType) {
        if (TextUtils.isEmpty(cabinType)) {
            return false;
        }
        return X3ProMax.equalsIgnoreCase(cabinType);
    }

    /**
     * x3R-G
     *
     * @param cabinType
     * @param chargeVersion
     * @return
     */
    public static boolean isX3R_G(String cabinType, String chargeVersion) {
        // Any chargeVersion other than W, C or H counts here, null included. For example, ("B",
        // null) gives true and ("B", "h") gives false.
        return isX3ProType(cabinType) && !"W".equalsIgnoreCase(chargeVersion)&&!"C".equalsIgnoreCase(chargeVersion)&&!"H".equalsIgnoreCase(chargeVersion);
    }

    /**
     * X3max-G
     *
     * @param cabinType
     * @param chargeVersion
     * @return
     */
    public static boolean isX3Max_G(String cabinType, String chargeVersion) {
        // Only W is excluded here, so ("C", "H") gives true.
        return isX3ProMaxType(cabinType) && !"W".equalsIgnoreCase(chargeVersion);
    }

    /** x3R-H **/
    public static boolean isX3R_H(String cabinType, String chargeVersion) {
        // For cabin code B, isX3R_H and isX3R_C each require one letter that isX3R_G rejects, so
        // these three checks never overlap.
        return isX3ProType(cabinType) && "H".equalsIgnoreCase(chargeVersion);
    }

    /** x3R-C **/
    public static boolean isX3R_C(String cabinType, String chargeVersion) {
        return isX3ProType(cabinType) && "C".equalsIgnoreCase(chargeVersion);
    }

}
