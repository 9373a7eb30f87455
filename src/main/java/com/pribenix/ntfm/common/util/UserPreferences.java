/*
 * Stores the user's profile, session token and secret, message and vehicle reminder switches,
 * location and a countdown value in one named preference store, reached through a single lazily
 * created instance. Each getter and setter pair maps one key string to a typed value through the
 * helper inherited from BasePreferences. The token and secret kept here are what
 * SigRequestInterceptor reads to decide whether to sign requests. Missing entries fall back to
 * per-getter defaults, so callers must expect null from most string getters.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;

import com.pribenix.ntfm.application.TWAppHelper;

public class UserPreferences extends BasePreferences {
    private static UserPreferences sPreferences;

    /**
     * The Context matters only on the first call, where it goes through
     * TWAppHelper.getAppInstance; later calls return the existing instance whatever Context they
     * pass.
     */
    public static UserPreferences getInstance(Context context) {
        if (sPreferences == null) {
            sPreferences = new UserPreferences(TWAppHelper.getInstance().getAppInstance(context), "user_data");
        }

        return sPreferences;
    }

    /**
     * Private so that getInstance is the only way in; "user_data" names the store that every
     * accessor reads and writes.
     */
    private UserPreferences(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    /**
     * These strings are the stored names; changing one makes values saved under the old name
     * unreachable through these accessors.
     */
    private static String KEY_IDENTIFIER = "identifier";

    private static String KEY_NICKNAME = "nickname";

    private static String KEY_AVATAR_URL = "avatar_url";

    private static String KEY_SEX = "sex";

    private static String KEY_PHONE_NUMBER = "phone_number";

    private static String KEY_RECALL_NUMBER = "recall_number";

    private static String KEY_USER_SIG = "userSig";

    private static String KEY_TOKEN = "token";

    private static String KEY_SECRET = "secret";

    private static String NEW_MSG_SOUND = "new_msg_sound";

    private static String NEW_MSG_VIR = "new_msg_vir";

    private static String KEY_vehicle_start_remind = "vehicle_start_remind";

    private static String KEY_vehicle_illegal_remind = "vehicle_illegal_remind";

    private static String KEY_LATITUDE = "latitude";

    private static String KEY_LONGITUDE = "longitude";

    private static String KEY_COUNTDOWN = "countdown";

    private static String KEY_PASSWORD = "password";


    /**
     * Returns "" rather than null when unset, unlike the other profile getters below.
     */
    public String getKeyIdentifier() {
        return getAccessHelper().getString(KEY_IDENTIFIER, "");
    }

    public String getKeyNickname() {
        return getAccessHelper().getString(KEY_NICKNAME, null);
    }

    public String getKeyAvatarUrl() {
        return getAccessHelper().getString(KEY_AVATAR_URL, null);
    }

    public String getKeySex() {
        return getAccessHelper().getString(KEY_SEX, null);
    }

    public String getKeyPhoneNumber() {
        return getAccessHelper().getString(KEY_PHONE_NUMBER, null);
    }

    public String getKeyRecallNumber() {
        return getAccessHelper().getString(KEY_RECALL_NUMBER, null);
    }

    public void setKeyIdentifier(String keyIdentifier) {
        getAccessHelper().putString(KEY_IDENTIFIER, keyIdentifier);
    }

    public void setKeyNickname(String keyNickname) {
        getAccessHelper().putString(KEY_NICKNAME, keyNickname);
    }

    public void setKeyAvatarUrl(String keyAvatarUrl) {
        getAccessHelper().putString(KEY_AVATAR_URL, keyAvatarUrl);
    }

    public void setKeySex(String keySex) {
        getAccessHelper().putString(KEY_SEX, keySex);
    }

    public void setKeyPhoneNumber(String keyPhoneNumber) {
        getAccessHelper().putString(KEY_PHONE_NUMBER, keyPhoneNumber);
    }

    public void setKeyRecallNumber(String keyRecallNumber) {
        getAccessHelper().putString(KEY_RECALL_NUMBER, keyRecallNumber);
    }

    /**
     * userSig is stored and read separately from the token and secret used for request signing.
     */
    public String getKeyUserSig() {
        return getAccessHelper().getString(KEY_USER_SIG, null);
    }

    public void setKeyUserSig(String keyUserSig) {
        getAccessHelper().putString(KEY_USER_SIG, keyUserSig);
    }

    /**
     * 获取token
     */
    public String getKeyToken() {
        // Null when unset; a null or empty value here, or from getKeySecret, makes
        // SigRequestInterceptor send requests unsigned.
        return getAccessHelper().getString(KEY_TOKEN, null);
    }

    public void setKeyToken(String keyToken) {
        getAccessHelper().putString(KEY_TOKEN, keyToken);
    }

    /**
     * 获取密钥
     */
    public String getKeySecret() {
        return getAccessHelper().getString(KEY_SECRET, null);
    }

    public void setKeySecret(String keySecret) {
        getAccessHelper().putString(KEY_SECRET, keySecret);
    }

    /**
     * 获取新消息声音设置
     */
    public boolean getNewMsgSound() {
        // Both message switches, and the two vehicle reminders below, read as false until a value
        // is saved.
        return getAccessHelper().getBoolean(NEW_MSG_SOUND, false);
    }

    public void setNewMsgSound(boolean newMsgSound) {
        getAccessHelper().putBoolean(NEW_MSG_SOUND, newMsgSound);
    }
    /**
     * 获取新消息震动设置
     */
    public boolean getNewMsgVir() {
        return getAccessHelper().getBoolean(NEW_MSG_VIR, false);
    }

    public void setNewMsgVir(boolean newMsgVir) {
        getAccessHelper().putBoolean(NEW_MSG_VIR, newMsgVir);
    }

    /**
     *获取车辆启动提醒设置
     */
    public boolean getKEY_vehicle_start_remind() {
        return getAccessHelper().getBoolean(KEY_vehicle_start_remind, false);
    }

    public void setKEY_vehicle_start_remind(boolean vehicle_start_remind) {
        getAccessHelper().putBoolean(KEY_vehicle_start_remind, vehicle_start_remind);
    }

    /**
     * 车辆异常提醒设置
     */
    public boolean getKEY_vehicle_illegal_remind() {
        return getAccessHelper().getBoolean(KEY_vehicle_illegal_remind, false);
    }

    public void setKEY_vehicle_illegal_remind(boolean vehicle_illegal_remind) {
        getAccessHelper().putBoolean(KEY_vehicle_illegal_remind, vehicle_illegal_remind);
    }

    /**
     * 获取纬度
     */
    public String getKeyLatitude() {
        // Latitude and longitude are kept as strings and default to "" when unset, so code that
        // parses them as numbers must handle the empty case.
        return getAccessHelper().getString(KEY_LATITUDE, "");
    }

    public void setKeyLatitude(String keyLatitude) {
        getAccessHelper().putString(KEY_LATITUDE, keyLatitude);
    }

    /**
     * 获取经度
     */
    public String getKeyLongitude() {
        return getAccessHelper().getString(KEY_LONGITUDE, "");
    }

    public void setKeyLongitude(String keyLongitude) {
        getAccessHelper().putString(KEY_LONGITUDE, keyLongitude);
    }

    public long getKeyCountdown() {
        // Returns 0 when nothing has been stored.
        return getAccessHelper().getLong(KEY_COUNTDOWN, 0L);

    }

    public void setKeyCountdown(long keyCountdown) {
        getAccessHelper().putLong(KEY_COUNTDOWN, keyCountdown);
    }

    public String getKeyPassword() {
        // Null when unset, like the other credential getters.
        return getAccessHelper().getString(KEY_PASSWORD, null);
    }

    public void setKeyPassword(String password) {
        getAccessHelper().putString(KEY_PASSWORD, password);
    }


}
