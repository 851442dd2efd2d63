/*
 * Singleton that holds preference key names and writes typed values through
 * SharedPreferencesUtils. getInstance creates the single instance lazily with double-checked
 * locking. setValue picks the put method from the runtime type of the value. In this class, only
 * the privacy agreement setter calls it.
 */
package com.mivabex.md.util;

public class PreferenceData {

    private static PreferenceData mInstance;

    private PreferenceData(){ }

    public static PreferenceData getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops two threads that both passed the outer check from creating two instances.
        if (mInstance == null) {
            synchronized (PreferenceData.class) {
                if (mInstance == null)
                    mInstance = new PreferenceData();
            }
        }
        return mInstance;
    }

    /**
     * 登录token
     */
    public static final String TOKEN = "_TOKEN";
    /* ram 授权参数 */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String DEVICES_TOKEN = "DEVICES_TOKEN";
    /* 任务对应类型 */
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    //手机号
    public static final String PHONE = "PHONE";
    // 滤波类型
    public static final String FILTER_TYPE = "FILTER_TYPE";
    //包裹类型集合
    public static final String COURIERNUMBER_LIST = "COURIERNUMBER_LIST";
    //非包裹类型集合
    public static final String NOCOURIERNUMBER_LIST = "NOCOURIERNUMBER_LIST";
    //格口包裹集合
    public static final String PACKAGE_CODE = "PACKAGE_CODE";
    //取消订单
    public static final String CLICK_CANCEL_ORDER = "CLICK_CANCEL_ORDER";
    //取消订单未读数
    public static final String CANCEL_UNREAD_ORDER = "CANCEL_UNREAD_ORDER";
    //取消订单数量
    public static final String CANCEL_NUMBER = "CANCEL_NUMBER";
    //格口类型
    public static final String CABINTTYPE = "CABINTTYPE";
    //格口类型数据
    public static final String CABINTCODE_LIST = "CABINTCODE_LIST";
    //从哪个点击入口进入格口开仓做任务
    public static final String DROP_CABINET_SOURCE = "DROP_CABINET_SOURCE";
    public static final String GRID_SIZE = "GRID_SIZE";

    private static final String USER_ID = "USER_ID";
    private static final String VIN = "VIN";
    private static final String VIN_ID = "VIN_ID";
    private static final String CABINT_CODE = "CABINT_CODE";






    private static final String KEY_PRIVACY_AGREEMENT = "agreement_accepted";

    private static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";





    /**
     * Boxed Boolean, Float, Integer, Long and String values go to the matching two-argument put.
     * Any other type, or null, matches no branch and is not stored; a Double 1.5, for example, is
     * dropped.
     */
    private void setValue(String key, Object value) {
        if (value instanceof Boolean) {
            SharedPreferencesUtils.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            SharedPreferencesUtils.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            SharedPreferencesUtils.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            SharedPreferencesUtils.putLong(key, (Long) value);
        } else if (value instanceof String) {
            SharedPreferencesUtils.putString(key, (String) value);
        }
    }

    /**
     * 隐私政策协议
     * @param agree
     */
    public void setAgreePrivacyAgreement(boolean agree) {
        // The boolean is autoboxed, so setValue takes its Boolean branch and stores the value
        // under agreement_accepted.
        setValue(KEY_PRIVACY_AGREEMENT, agree);
    }




}
