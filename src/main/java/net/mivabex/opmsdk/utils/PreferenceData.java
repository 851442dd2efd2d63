/*
 * Reads and writes a few app settings (token, user id, privacy consent) through
 * SharedPreferencesUtils, under the string key constants declared here. The typed getters fall
 * back to a default of "", 0 or false when a key is absent. setValue picks the matching put method
 * from the value's runtime type. The singleton holds no state of its own, so every call goes
 * straight to the store.
 */
package net.mivabex.opmsdk.utils;

public class PreferenceData {

    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    /**
     * Key behind getToken and setToken.
     */
    public static final String TOKEN = "_TOKEN";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String DEVICES_TOKEN = "DEVICES_TOKEN";
    public static final String PACKAGE_CODE = "PACKAGE_CODE";
    private static final String CABINT_CODE = "CABINT_CODE";
    /**
     * Key behind hasAgreePrivacyAgreement and setAgreePrivacyAgreement.
     */
    private static final String KEY_PRIVACY_AGREEMENT = "agreement_accepted";

    public static final String PHONE = "PHONE";
    private static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public static final String CABINTTYPE = "CABINTTYPE";
    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final String CLICK_CANCEL_ORDER = "CLICK_CANCEL_ORDER";
    public static final String CANCEL_NUMBER = "CANCEL_NUMBER";
    public static final String CANCEL_UNREAD_ORDER = "CANCEL_UNREAD_ORDER";
    public static final String CABINTCODE_LIST = "CABINTCODE_LIST";

    /**
     * Key behind getUserId and setUserId; MDEventUtils.addNewEvent reads it through getUserId.
     */
    private static final String USER_ID = "USER_ID";
    private static final String VIN_ID = "VIN_ID";
    private static final String VIN = "VIN";
    public static final String COURIERNUMBER_LIST = "COURIERNUMBER_LIST";
    public static final String NOCOURIERNUMBER_LIST = "NOCOURIERNUMBER_LIST";
     public static final String DROP_CABINET_SOURCE = "DROP_CABINET_SOURCE";



    public static  final  String GRID_SIZE  = "GRID_SIZE" ;

    private static PreferenceData mInstance = null;

    private PreferenceData() {
    }

    private boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    private boolean getBooleanValue(String key, boolean defValue) {
        return SharedPreferencesUtils.getBoolean(key, defValue);
    }

    public static PreferenceData getInstance() {
        if (mInstance == null) {
            synchronized (PreferenceData.class) {
                if (mInstance == null) {
                    mInstance = new PreferenceData();
                }
            }
        }
        return mInstance;
    }

    private int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    private int getIntValue(String key, int defValue) {
        return SharedPreferencesUtils.getInt(key, defValue);
    }

    private long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    /**
     * The int default is widened to long before the lookup.
     */
    private long getLongValue(String key, int defValue) {
        return SharedPreferencesUtils.getLong(key, defValue);
    }

    private String getStringValue(String key) {
        return getStringValue(key, "");
    }

    private String getStringValue(String key, String defValue) {
        return SharedPreferencesUtils.getString(key, defValue);
    }

    /**
     * 返回已保存的令牌
     */
    public String getToken() {
        // A token that was never saved comes back as "".
        return getStringValue(TOKEN, "");
    }

    public int getUserId() {
        // Returns 0 when no user id has been stored, and addNewEvent passes that 0 on unchanged.
        return getIntValue(USER_ID, 0);
    }

    public boolean hasAgreePrivacyAgreement() {
        return getBooleanValue(KEY_PRIVACY_AGREEMENT, false);
    }

    /**
     * Only String, Integer, Boolean, Float and Long are stored. Any other type, or null, falls
     * through every branch, writes nothing and leaves the old value. For example, setUserId(5)
     * autoboxes to Integer and takes the putInt branch.
     */
    private void setValue(String key, Object data) {
        if (data instanceof String) {
            SharedPreferencesUtils.putString(key, (String) data);
        } else if (data instanceof Integer) {
            SharedPreferencesUtils.putInt(key, ((Integer) data).intValue());
        } else if (data instanceof Boolean) {
            SharedPreferencesUtils.putBoolean(key, ((Boolean) data).booleanValue());
        } else if (data instanceof Float) {
            SharedPreferencesUtils.putFloat(key, ((Float) data).floatValue());
        } else if (data instanceof Long) {
            SharedPreferencesUtils.putLong(key, ((Long) data).longValue());
        }
    }

    public void setAgreePrivacyAgreement(boolean isAgreePrivacyAgreement) {
        setValue(KEY_PRIVACY_AGREEMENT,isAgreePrivacyAgreement);
    }

    /**
     * 保存当前的令牌
     */
    public void setToken(String token) {
        // A null token matches no branch, so the previously saved token is kept.
        setValue(TOKEN, token);
    }

    public void setUserId(int userId) {
        setValue(USER_ID, userId);
    }
}
