package com.epson.mtgolflib.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.TypeReference;

/**
 * All values live in one private preference file named "mtgolf". Every setter uses commit(), which
 * writes synchronously and returns whether the write succeeded. Each getter returns a fixed
 * default when its key has never been stored.
 */
public final class PreferenceAccessor {

    /**
     * These key strings are the names saved on the device. Renaming one leaves the earlier stored
     * value unreachable, and its getter falls back to the default.
     */
    private static final String KEY_LOGIN_USERID = "LOGIN_USERID";                          // ユーザID
    private static final String KEY_CON_SENSOR_DEVICE_NAME = "CON_SENSOR_DEVICE_NAME";      // センサデバイス名
    private static final String KEY_CON_SENSOR_MODEL_NAME = "CON_SENSOR_MODEL_NAME";        // センサモデル名
    private static final String KEY_CON_SENSOR_FIRM_VERSION = "CON_SENSOR_FIRM_VERSION";    // センサファームバージョン

    private static final String KEY_CON_SENSOR_FIRM_MAJOR_VERSION
            = "CON_SENSOR_FIRM_MAJOR_VERSION";    // センサファームメジャーバージョン

    private static final String KEY_CON_SENSOR_FIRM_MINOR_VERSION
            = "CON_SENSOR_FIRM_MINOR_VERSION";    // センサファームマイナーバージョン

    private static final String KEY_CON_SENSOR_SERIAL_NO = "CON_SENSOR_SERIAL_NO";          // センサシリアル番号
    private static final String KEY_CON_SENSOR_IMU_NAME = "CON_SENSOR_IMU_NAME";          // センサIMUセンサ名
    private static final String KEY_SETTING_NOTIFY_SOUND
            = "SETTING_NOTIFY_SOUND";             // 設定画面 - 通知音 フラグ取得
    private static final String KEY_LAST_SYNC_TIME = "LAST_SYNC_TIME";                       // 最終同期時間
    private static final String KEY_LIBRARY_SELECTED_USER_NAME
            = "LIBRARY_SELECTED_USER_NAME";       // ライブラリ - ユーザ選択状態
    private static final String KEY_SETTING_NOTICE_DISPLAY
            = "SETTINGS_NOTICE_DISPLAY";          // インフォメーション表示画面 - インフォメーションフラグ
    /**
     * This key holds one JSON object keyed by user id, then by country, with a boolean per
     * country, for example {"user1":{"countryA":true,"countryB":false}}.
     */
    private static final String KEY_SETTING_NOTICE_DISPLAY_MAP
            = "SETTINGS_NOTICE_DISPLAY_MAP";          // インフォメーション表示画面 - インフォメーションフラグマップ
    private static final String KEY_CP_HALFWAYBACK_ZOOM = "CP_HALFWAYBACK_ZOOM";          // センサ制御画面 - ClubPath ハーフウェイバック拡大率
    private static final String KEY_CP_TOP_ZOOM         = "CP_TOP_ZOOM";                      // センサ制御画面 - ClubPath トップ拡大率
    private static final String KEY_LAST_FW_UPDATE_MESSAGE_DATE
            = "LAST_FW_UPDATE_MESSAGE_DATE";          // 前回FWアップデートメッセージ表示日時（時間）
    /**
     * Same two-level JSON shape as the notice flag map, but holding a Date per user and country.
     */
    private static final String KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP = "NEWS_PAGE_LAST_MODIFY_DATE_MAP";    // ニュースページ最終更新日時マップ

    private static final String KEY_AGREEMENT_OF_USE        = "AGREEMENT_OF_USE";                       // 利用規約同意済フラグ
    private static final String KEY_LOGIN_ENDPOINT_STATE        = "LOGIN_ENDPOINT_STATE";               // ログインページ制御用
    private static final String KEY_LOGIN_ENDPOINT_WHICH_OPENED = "LOGIN_ENDPOINT_WHICH_OPENED";        // ログインページ制御用

    private static final String PREFERENCE_NAME = "mtgolf";

    private PreferenceAccessor() {
    }

    /**
     * ユーザIDを設定
     *
     * @param context コンテキスト
     * @param userId  ユーザID
     */
    public static boolean setLoginUserId(Context context, String userId) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Passing null as the value removes the key, so getLoginUserId returns null again.
        editor.putString(KEY_LOGIN_USERID, userId);

        return editor.commit();
    }

    /**
     * 前回ログインに使用したユーザIDを取得
     *
     * @param context コンテキスト
     * @return ユーザID
     */
    public static String getLoginUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Null until a user id has been stored.
        return pref.getString(KEY_LOGIN_USERID, null);
    }

    /**
     * センサデバイス名を設定
     *
     * @param context      コンテキスト
     * @param deviceName センサデバイス名
     */
    public static boolean setConSensorDeviceName(Context context, String deviceName) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CON_SENSOR_DEVICE_NAME, deviceName);

        return editor.commit();
    }

    /**
     * センサデバイス名を取得
     *
     * @param context コンテキスト
     * @return センサデバイス名（保存されたセンサデバイス名）
     */
    public static String getConSensorDeviceName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_CON_SENSOR_DEVICE_NAME, null);
    }

    /**
     * センサモデル名を設定
     *
     * @param context        コンテキスト
     * @param modelName      センサモデル名
     */
    public static boolean setConSensorModelName(Context context, String modelName) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CON_SENSOR_MODEL_NAME, modelName);

        return editor.commit();
    }

    /**
     * センサモデル名を取得
     *
     * @param context コンテキスト
     * @return センサモデル名
     */
    public static String getConSensorModelName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_CON_SENSOR_MODEL_NAME, null);
    }

    /**
     * センサファームバージョンを設定
     *
     * @param context         コンテキスト
     * @param firmVersion     センサファームバージョン
     */
    public static boolean setConSensorFirmVersion(Context context, String firmVersion) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CON_SENSOR_FIRM_VERSION, firmVersion);

        return editor.commit();
    }

    /**
     * センサファームバージョンを取得
     *
     * @param context コンテキスト
     * @return センサファームバージョン
     */
    public static String getConSensorFirmVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_CON_SENSOR_FIRM_VERSION, null);
    }

    /**
     * センサファームバージョン（メジャーバージョン）を設定
     *
     * @param context        コンテキスト
     * @param firmMajorVersion センサメジャーバージョン
     */
    public static boolean setConSensorFirmMajorVersion(Context context, int firmMajorVersion) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Stored as an int. The getter treats an absent key as -1, so -1 cannot be told apart from
        // "never set".
        editor.putInt(KEY_CON_SENSOR_FIRM_MAJOR_VERSION, firmMajorVersion);

        return editor.commit();
    }

    /**
     * センサファームバージョン（メジャーバージョン）を取得
     *
     * @param context コンテキスト
     * @return センサ（メジャー）ファームバージョン
     * ※未設定の場合は -1 を返却
     */
    public static int getConSensorFirmMajorVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // -1 means no major version has been stored.
        return pref.getInt(KEY_CON_SENSOR_FIRM_MAJOR_VERSION, -1);
    }

    /**
     * センサファームバージョン（マイナーバージョン）を設定
     *
     * @param context        コンテキスト
     * @param firmMinorVersion センサマイナーバージョン
     */
    public static boolean setConSensorFirmMinorVersion(Context context, int firmMinorVersion) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_CON_SENSOR_FIRM_MINOR_VERSION, firmMinorVersion);

        return editor.commit();
    }

    /**
     * センサファームバージョン（マイナーバージョン）を取得
     *
     * @param context コンテキスト
     * @return センサ（マイナー）ファームバージョン
     * ※未設定の場合は -1 を返却
     */
    public static int getConSensorFirmMinorVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // -1 means no minor version has been stored.
        return pref.getInt(KEY_CON_SENSOR_FIRM_MINOR_VERSION, -1);
    }


    /**
     * センサシリアル番号を設定
     *
     * @param context        コンテキスト
     * @param serialNo 　センサシリアル番号
     */
    public static boolean setConSensorSerialNo(Context context, String serialNo) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CON_SENSOR_SERIAL_NO, serialNo);

        return editor.commit();
    }

    /**
     * センサシリアル番号を取得
     *
     * @param context コンテキスト
     * @return センサシリアル番号
     */
    public static String getConSensorSerialNo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_CON_SENSOR_SERIAL_NO, null);
    }


    /**
     * センサIMUセンサ名を設定
     *
     * @param context        コンテキスト
     * @param imuName 　センサIMUセンサ名
     */
    public static boolean setConSensorImuName(Context context, String imuName) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CON_SENSOR_IMU_NAME, imuName);

        return editor.commit();
    }

    /**
     * センサIMUセンサ名を取得
     *
     * @param context コンテキスト
     * @return センサIMUセンサ名
     */
    public static String getConSensorImuName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_CON_SENSOR_IMU_NAME, null);
    }


    /**
     * 設定 - 通知音 ON/OFF を設定
     *
     * @param context コンテキスト
     * @param notify  ON/OFF
     * @return 成功/失敗
     */
    public static boolean setSettingNotifySound(Context context, boolean notify) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SETTING_NOTIFY_SOUND, notify);

        return editor.commit();
    }

    /**
     * 設定 - 通知音 ON/OFF を取得
     *
     * @param context コンテキスト
     * @return ON/OFF
     */
    public static boolean getSettingNotifySound(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Defaults to true, so the notification sound is on until it is explicitly turned off.
        return pref.getBoolean(KEY_SETTING_NOTIFY_SOUND, true);
    }

    /**
     * Set updated time of DB sync.
     *
     * @param context       context
     * @param lastSyncTime last sync time
     * @return commit is success/failure
     */
    public static boolean setLastSyncTime(Context context, long lastSyncTime) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_LAST_SYNC_TIME, lastSyncTime);

        return editor.commit();
    }

    /**
     * Get DB sync updated time.
     *
     * @param context context
     * @return last sync time
     */
    public static long getLastSyncTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // 0 means no sync time has been stored.
        return pref.getLong(KEY_LAST_SYNC_TIME, 0L);
    }

    /**
     * Library - Set selected user id.
     *
     * @param context context
     * @param user    user id
     * @return commit is success/failure
     */
    public static boolean setLibrarySelectedUserId(Context context, String user) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LIBRARY_SELECTED_USER_NAME, user);

        return editor.commit();
    }

    /**
     * Library - Get selected user id.
     *
     * @param context context
     * @return selected user id
     */
    public static String getLibrarySelectedUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getString(KEY_LIBRARY_SELECTED_USER_NAME, null);
    }

    /**
     * Settings - Set notification setting flag.
     *
     * @param context  context
     * @param noticeFlag has notice flag
     * @return commit is success/failure
     */
    public static boolean setSettingsNoticeFlag(Context context, boolean noticeFlag) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SETTING_NOTICE_DISPLAY, noticeFlag);

        return editor.commit();
    }

    /**
     * Settings - Get notification setting flag.
     *
     * @param context  context
     * @return true=has notify, false=no notice
     */
    public static boolean getSettingsNoticeFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // This single flag is separate from the per-user, per-country flags kept in the JSON map.
        return pref.getBoolean(KEY_SETTING_NOTICE_DISPLAY, false);
    }

    /**
     * Settings - Save flag of has notification information per user and country.
     *
     * @param context context
     * @param noticeFlag information flag
     * @param userId user id
     * @param country user country
     * @return commit is success/failure
     */
    public static boolean setSettingsNoticeFlag(Context context, String userId, String country, boolean noticeFlag) {
        // A null country returns false without touching the stored map.
        if (country == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The whole map is read, one entry is changed, and the whole map is written back. Entries
        // for other users and countries are carried over unchanged.
        String json = pref.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);


        Map<String, Map<String, Boolean>> noticeFlagMap = new LinkedHashMap<String, Map<String, Boolean>>();
        if (json != null) {
            noticeFlagMap = JSON.decode(json, new TypeReference<LinkedHashMap<String, Map<String, Boolean>>>() {});
        }
        Map<String, Boolean> innerMap = new LinkedHashMap<String, Boolean>();
        if (noticeFlagMap.containsKey(userId)) {
            // The user's existing inner map is reused, so this only replaces the given country and
            // keeps that user's other countries.
            innerMap = noticeFlagMap.get(userId);
        }
        innerMap.put(country, noticeFlag);
        noticeFlagMap.put(userId, innerMap);

        json = JSON.encode(noticeFlagMap);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SETTING_NOTICE_DISPLAY_MAP, json);
        return editor.commit();
    }

    /**
     * Settings - Get flag of has notification information per user and country.
     *
     * @param context context
     * @param userId user id
     * @param country user country
     * @return false=no notice, true=has notify
     */
    public static boolean getSettingsNoticeFlag(Context context, String userId, String country) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);
        // Returns false when no map is stored, the user has no entry, or the user has no value for
        // this country.
        Boolean flag = false;
        if (json != null) {
            Map<String, Map<String, Boolean>> noticeFlagMap = JSON.decode(json, new TypeReference<LinkedHashMap<String, Map<String, Boolean>>>() {});
            Map<String, Boolean> innerMap = null;
            if (noticeFlagMap.containsKey(userId)) {
                innerMap = noticeFlagMap.get(userId);
            }
            if (innerMap != null && innerMap.containsKey(country)) {
                flag = innerMap.get(country);
            }
        }
        return flag;
    }

    /**
     * センサ制御画面 - ClubPath ハーフウェイバック拡大率を設定します
     *
     * @param context コンテキスト
     * @param zoom    拡大率
     * @return 処理結果
     */
    public static boolean setCPHalfwayBackZoom(Context context, float zoom) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(KEY_CP_HALFWAYBACK_ZOOM, zoom);
        return editor.commit();
    }

    /**
     * センサ制御画面 - ClubPath ハーフウェイバック拡大率を取得します
     *
     * @param context コンテキスト
     * @return 拡大率
     */
    public static float getCPHalfwayBackZoom(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An unset zoom comes back as Float.MIN_VALUE, the smallest positive float (about
        // 1.4E-45), not a negative number. To detect "not set", compare against that constant
        // rather than against 0 or -1.
        return pref.getFloat(KEY_CP_HALFWAYBACK_ZOOM, Float.MIN_VALUE);
    }

    /**
     * センサ制御画面 - ClubPath トップ拡大率を設定します
     *
     * @param context コンテキスト
     * @param zoom    拡大率
     * @return 処理結果
     */
    public static boolean setCPTopZoom(Context context, float zoom) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(KEY_CP_TOP_ZOOM, zoom);
        return editor.commit();
    }

    /**
     * センサ制御画面 - ClubPath トップ拡大率を取得します
     *
     * @param context コンテキスト
     * @return 拡大率
     */
    public static float getCPTopZoom(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Same unset default as the halfway-back zoom: Float.MIN_VALUE, which is positive.
        return pref.getFloat(KEY_CP_TOP_ZOOM, Float.MIN_VALUE);
    }

    /**
     * 前回FWアップデートメッセージ表示日時（時間）を設定します
     *
     * @param context                コンテキスト
     * @param lastFwUpdateMessageDate 前回FWアップデートメッセージ表示日時（時間）
     * @return 処理結果
     */
    public static boolean setLastFwUpdateMessageDate(Context context, Date lastFwUpdateMessageDate) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The date is stored as epoch milliseconds. A null date throws NullPointerException before
        // anything is written.
        editor.putLong(KEY_LAST_FW_UPDATE_MESSAGE_DATE, lastFwUpdateMessageDate.getTime());
        return editor.commit();
    }

    /**
     * 前回FWアップデートメッセージ表示日時（時間）を取得します
     *
     * @param context コンテキスト
     * @return 前回FWアップデートメッセージ表示日時（時間）
     * ※未設定の場合はnull
     */
    public static Date getLastFwUpdateMessageDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Date lastFwUpdateMessageDate = null;
        // Long.MIN_VALUE marks an absent key. A date whose time is exactly Long.MIN_VALUE would
        // therefore also read back as null.
        long time = pref.getLong(KEY_LAST_FW_UPDATE_MESSAGE_DATE, Long.MIN_VALUE);

        if (time != Long.MIN_VALUE) {
            lastFwUpdateMessageDate = new Date(time);
        }

        return lastFwUpdateMessageDate;
    }

    /**
     * Settings - Save News page last modify date per user and country.
     *
     * @param context      context
     * @param userId       user id
     * @param country      user country
     * @param lastModifyDate is last modify date
     * @return commit is success/failure
     */
    public static boolean setNewsPageLastModifyDate(Context context, String userId, String country, Date lastModifyDate) {
        // A null country returns false without touching the stored map.
        if (country == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);


        Map<String, Map<String, Date>> lastModifyDateMap = new LinkedHashMap<String, Map<String, Date>>();
        if (json != null) {
            // The Date values go through JSONIC encoding and decoding. The TypeReference tells the
            // decoder to rebuild them as Date rather than as plain numbers or strings.
            lastModifyDateMap = JSON.decode(json, new TypeReference<LinkedHashMap<String, Map<String, Date>>>() {});
        }
        Map<String, Date> innnerMap = new LinkedHashMap<String, Date>();
        if (lastModifyDateMap.containsKey(userId)) {
            // Reusing the user's inner map keeps that user's dates for other countries.
            innnerMap = lastModifyDateMap.get(userId);
        }
        innnerMap.put(country, lastModifyDate);
        lastModifyDateMap.put(userId, innnerMap);

        json = JSON.encode(lastModifyDateMap);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, json);
        return editor.commit();
    }

    /**
     * Settings - Get News page last modify date per user and country.
     *
     * @param context context
     * @param userId  user id
     * @param country user country
     * @return last modify date
     */
    public static Date getNewsPageLastModifyDate(Context context, String userId, String country) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);
        // Null when no map is stored, the user has no entry, or the user has no date for this
        // country.
        Date lastModifyDate = null;
        if (json != null) {
            Map<String, Map<String, Date>> lastModifyDateMap = JSON.decode(json, new TypeReference<LinkedHashMap<String, Map<String, Date>>>() {});
            Map<String, Date> innerMap = null;
            if (lastModifyDateMap.containsKey(userId)) {
                innerMap = lastModifyDateMap.get(userId);
            }
            if (innerMap != null && innerMap.containsKey(country)) {
                lastModifyDate = innerMap.get(country);
            }
        }
        return lastModifyDate;
    }

    /**
     * Settings - Set agreement of use flag.
     *
     * @param context  context
     * @param agreementOfUseFlag agreement of use flag
     * @return commit is success/failure
     */
    public static boolean setAgreementOfUseFlag(Context context, boolean agreementOfUseFlag) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_AGREEMENT_OF_USE, agreementOfUseFlag);

        return editor.commit();
    }

    /**
     * Settings - Get agreement of use flag.
     *
     * @param context  context
     * @return agreement of use flag
     */
    public static boolean getAgreementOfUseFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // False until the user has agreed, so a fresh install starts as not agreed.
        return pref.getBoolean(KEY_AGREEMENT_OF_USE, false);
    }

    /**
     * ログインエンドポイントステートを取得します
     *
     * @param context コンテキスト
     * @return ログインエンドポイントステート
     */
    public static String getLoginEndpointState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Null until a state has been stored.
        return pref.getString(KEY_LOGIN_ENDPOINT_STATE, null);
    }

    /**
     * ログインエンドポイントステートを設定します
     *
     * @param context コンテキスト
     * @param state ログインエンドポイントステート
     * @return 処理結果
     */
    public static boolean setLoginEndpointState(Context context, String state) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LOGIN_ENDPOINT_STATE, state);

        return editor.commit();
    }

    /**
     * ログインエンドポイントどちらのブラウザが開いたかを取得します
     *
     * @param context コンテキスト
     * @return ログインエンドポイント（未設定の場合は 0）
     */
    public static int getLoginEndpointWhichOpened(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // 0 means no value has been stored.
        return pref.getInt(KEY_LOGIN_ENDPOINT_WHICH_OPENED, 0);
    }

    /**
     * ログインエンドポイントどちらのブラウザが開いたかを設定します
     *
     * @param context コンテキスト
     * @param loginEndpoint ログインエンドポイントどちらのブラウザが開いたか
     * @return 処理結果
     */
    public static boolean setLoginEndpointWhichOpened(Context context, int loginEndpoint) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LOGIN_ENDPOINT_WHICH_OPENED, loginEndpoint);

        return editor.commit();
    }
}
