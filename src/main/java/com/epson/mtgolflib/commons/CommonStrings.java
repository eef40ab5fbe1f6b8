/*
 * Keeps Android string resource IDs from R.string as int constants, grouped by screen: sign-in,
 * golfer registration, golf bag, club information, account settings, app exit and coded error
 * messages. Each value is an int resource ID that Android resources turn into text, for example
 * through Context.getString, so a message can be pointed at another resource here without touching
 * the code that uses the name. Many names share one resource: the timeout text backs the sign-in,
 * golf bag sync and account sync constants alike. The class holds only static fields, so there is
 * no state and no call order.
 */
package com.epson.mtgolflib.commons;

import com.epson.mtgolflib.R;

/**
 * アプリ共通文字列定数.
 */
public final class CommonStrings {
    /**
     * The private constructor and the final class modifier mean no instance or subclass can exist;
     * the constants are only read statically.
     */
    private CommonStrings(){}

    /** ログイン画面用文字列定数 */
    // メインタイトル
    public static final int STARTUP_MAIN_TITLE = R.string.startup_main_title;
    // メールアドレスフォーマットエラーメッセージ
    public static final int STARTUP_MAIN_MAIL_ADDRESS_FORMAT_ERROR
            = R.string.dialog_msg_email_address_format_violation;
    // パスワード文字数エラーメッセージ
    public static final int STARTUP_MAIN_PASSWORD_CHARACTER_ERROR
            = R.string.dialog_msg_password_character_outofrange;
    // パスワードフォーマットエラーメッセージ
    public static final int STARTUP_MAIN_PASSWORD_FORMAT_ERROR
            = R.string.dialog_msg_password_format_violation;
    // サインインエラータイトル(DBエラー)
    public static final int STARTUP_MAIN_DB_ERR_TITLE = R.string.startup_esid_signup_db_err_title;
    // サインインエラーテキスト(DBエラー)
    public static final int STARTUP_MAIN_DB_ERR_MSG = R.string.startup_esid_signup_err_confirm_storage;
    // サインインエラータイトル(サーバアクセスエラー)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_TITLE
            = R.string.dialog_msg_signin_failed;
    // メール確認エラー(未送信エラー)
    public static final int STARTUP_MAIN_NOT_SEND_EMAIL_ERR_TITLE = R.string.dialog_not_send_verified_emall;
    // サーバアクセスエラーテキスト(メンテナンス中)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_MAINTENANCE = R.string.error_message_under_maintenance;
    // サーバアクセスエラーテキスト(ロック)
    // server access error text (lock)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_ACCOUNT_LOCK = R.string.dialog_msg_account_locked;
    // サーバアクセスエラーテキスト(認証エラー)
    // server access error text (authentication error)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_AUTHETICATION_FAILED
            = R.string.dialog_msg_authetication_failed;
    // サーバアクセスエラーテキスト(タイムアウト)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_TIMEOUT = R.string.error_message_internet_timeout;
    // サーバアクセスエラーテキスト(その他)
    public static final int STARTUP_MAIN_SERVER_ACCESS_ERR_OTHER = R.string.error_message_internet_communication_error;
    // DBエラー(空き容量不足)
    public static final int STARTUP_MAIN_DB_ERR_STORAGE_FREE_SPACE = R.string.error_massage_confirm_strage_free_space;
    // オフラインタイトル
    public static final int STARTUP_MAIN_OFFLINE_ERR_TITLE = R.string.dialog_msg_signin_failed;
    // オフライン(認証エラー)
    public static final int STARTUP_MAIN_OFFLINE_ERR_AUTHETICATION_FAILED
            = R.string.dialog_msg_authetication_failed;
    // オフライン(アカウント未登録エラー)
    public static final int STARTUP_MAIN_OFFLINE_ERR_NO_ACCOUNT = R.string.dialog_msg_confirm_network_connection;
    // アカウント登録エラータイトル
    public static final int STARTUP_MAIN_ACCOUNT_SIGNUP_ERR_TITLE = R.string.error_message_cannot_sign_up;
    // アカウントサインインエラータイトル
    public static final int STARTUP_MAIN_ACCOUNT_SIGNIN_ERR_TITLE = R.string.error_message_cannot_sign_in;
    // アカウント情報削除時確認メッセージ
    public static final int STARTUP_MAIN_DELETE_ACCOUNT_MSG = R.string.login_message_confirm_delete_account;
    // アカウント情報削除(OKボタン)
    public static final int STARTUP_MAIN_DELETE_ACCOUNT_POSITIVE_BUTTON = R.string.login_delete_account_record;
    // アカウント情報削除(キャンセルボタン)
    public static final int STARTUP_MAIN_DELETE_ACCOUNT_CANCEL_BUTTON = R.string.general_cancel;

    //--------------------
    // ゴルファー登録設定画面用文字列定数
    //--------------------
    // ゴルファー登録:身長単位(cm)
    public static final int STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_CM = R.string.general_height_with_unit;
    // ゴルファー登録:身長単位(feet-inch)
    public static final int STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_FEET_INCH = R.string.preference_height;

    //--------------------
    // ゴルフバッグ画面用文字列定数
    //--------------------
    // ゴルフバッグ画面:ドライバー
    public static final int SETTING_GOLF_BAG_DRIVER = R.string.terms_driver;
    // ゴルフバッグ画面:クラブセット初期化:ダイアログタイトル
    public static final int SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_TITLE
        = R.string.preference_message_reset_to_default_club_set;
    // ゴルフバッグ画面:クラブセット初期化:ダイアログメッセージ
    public static final int SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_MSG
        = R.string.preference_message_confirm_reset_to_default_club_set;
    // ゴルフバッグ画面:クラブセット初期化:ダイアログPositiveボタン
    public static final int SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_POSITIVE_BTN = R.string.general_yes;
    // ゴルフバッグ画面:クラブセット初期化:ダイアログNegativeボタン
    public static final int SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_NEGATIVE_BTN = R.string.general_no;
    // ゴルフバッグ画面:同期:ダイアログタイトル
    public static final int SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE = R.string.error_message_data_sync_failed;
    // ゴルフバッグ画面:同期:ダイアログメッセージ(メンテナンス中)
    public static final int SETTINGS_GOLF_BAG_SYNC_SERVER_ACCESS_ERR_MAINTENANCE
        = R.string.error_message_under_maintenance;
    // ゴルフバッグ画面:同期:ダイアログメッセージ(タイムアウト)
    public static final int SETTINGS_GOLF_BAG_SYNC_SERVER_ACCESS_ERR_TIMEOUT
        = R.string.error_message_internet_timeout;
    // ゴルフバッグ画面:同期:ダイアログメッセージ(その他)
    public static final int SETTINGS_GOLF_BAG_SYNC_SERVER_ACCESS_ERR_OTHER
        = R.string.error_message_internet_communication_error;
    // ゴルフバッグ画面:同期:ダイアログメッセージ(デバイス容量不足)
    public static final int SETTINGS_GOLF_BAG_SYNC_DB_ERR_STORAGE_FREE_SPACE
        = R.string.error_massage_confirm_strage_free_space;
    // ゴルフバッグ画面:同期:ダイアログメッセージ(DBエラー)
    public static final int SETTINGS_GOLF_BAG_SYNC_DB_ERR_MSG
        = R.string.error_massage_confirm_strage_state;
    //--------------------
    // クラブ情報設定画面用文字列定数
    //--------------------
    // クラブ情報設定画面:クラブ情報変更時の入力値チェックエラーダイアログメッセージ
    public static final int SETTING_MODIFY_CLUB_VALIDATION_ERR_MSG
            = R.string.error_message_club_name_characters_out_of_range;

    //--------------------
    // アカウント情報設定画面用文字列定数
    //--------------------
    // アカウント情報設定画面:身長単位(cm)
    public static final int SETTINGS_HEIGHT_LBL_JAPAN = R.string.general_height_with_unit;
    // アカウント情報設定画面:身長単位(feet-inch)
    public static final int SETTING_HEIGHT_LBL_OTHER = R.string.preference_height;
    // アカウント情報設定画面:アベレージスコア最低値(japan)
    public static final int SETTINGS_AVERAGE_SCORE_MIN_LBL_JAPAN = R.string.general_or_below;
    // アカウント情報設定画面:アベレージスコア最低値(other)
    public static final int SETTINGS_AVERAGE_SCORE_MIN_LBL_OTHER = R.string.general_or_below;
    // アカウント情報設定画面:アベレージスコア最大値(japan)
    public static final int SETTINGS_AVERAGE_SCORE_MAX_LBL_JAPAN = R.string.general_and_over;
    // アカウント情報設定画面:アベレージスコア最大値(other)
    public static final int SETTINGS_AVERAGE_SCORE_MAX_LBL_OTHER = R.string.general_and_over;
    // アカウント情報設定画面:同期:ダイアログメッセージ(メンテナンス中)
    // account profile screen: sync: dialog message (under maintenance)
    public static final int SETTINGS_ACCOUNTINFO_SYNC_SERVER_ACCESS_ERR_MAINTENANCE
            = R.string.error_message_under_maintenance;
    // アカウント情報設定画面:同期:ダイアログタイトル
    // account profile screen: sync: dialog title
    public static final int SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE = R.string.error_message_data_sync_failed;
    // アカウント情報設定画面:DB更新エラーダイアログタイトル
    public static final int SETTINGS_ACCOUNTINFO_DATA_WRITING_FAILED_TITLE
            = R.string.error_message_data_writing_failed;
    // アカウント情報設定画面:DB読込エラーダイアログタイトル
    public static final int SETTINGS_ACCOUNTINFO_DATA_READING_FAILED_TITLE
            = R.string.error_message_data_reading_failed;
    // アカウント情報設定画面:サーバータイムアウト
    // settings page: server timeout
    public static final int SETTINGS_ACCOUNT_SYNC_SERVER_ACCESS_ERR_TIMEOUT
            = R.string.error_message_internet_timeout;
    // アカウント情報設定画面:サーバー通信その他エラー
    // settings page: server other error
    public static final int SETTINGS_ACCOUNT_SERVER_ACCESS_ERR_OTHER
            = R.string.error_message_internet_communication_error;
    // アカウント情報設定画面:デバイス容量不足
    // settings page: device storage
    public static final int SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE
            = R.string.error_massage_confirm_strage_free_space;
    // アカウント情報設定画面:デバイス容量その他エラー
    // settings page:device storage other error
    public static final int SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE_OTHER
            = R.string.error_massage_confirm_strage_state;

    //--------------------
    // アプリ共通メッセージ用文字列定数
    //--------------------
    // アプリ終了時確認メッセージタイトル
    public static final int GENERAL_APP_EXIT_CONFIRMATION_TITLE = R.string.dialog_msg_app_exit_title;
    // アプリ終了時確認メッセージ
    public static final int GENERAL_APP_EXIT_CONFIRMATION_MSG = R.string.dialog_msg_app_exit_body;
    // アプリ終了時確認OKボタン
    public static final int GENERAL_APP_EXIT_CONFIRMATION_POSITIVE_BUTTON = R.string.general_ok;
    // アプリ終了時確認キャンセルボタン
    public static final int GENERAL_APP_EXIT_CONFIRMATION_CANCEL_BUTTON = R.string.general_cancel;

    //--------------------
    // エラーメッセージ用文字列定数
    //--------------------
    // サインイン・登録機能エラーメッセージ（E020）
    public static final int STR_ID_E020 = R.string.error_message_sign_in_failed;
    // サインイン・登録機能エラーメッセージ（E021）
    public static final int STR_ID_E021 = R.string.dialog_msg_signup_failed;
    /** -------------------------------------------------------------
     * エラーコード:E037  (サインイン・登録)
     ---------------------------------------------------------------*/
     public static final int STR_ID_E037 = R.string.error_message_internet_communication_error;
    //E009
    public static final int STR_ID_E009 = R.string.error_message_change_password_failed;
    //E008
    public static final int STR_ID_E008 = R.string.error_message_change_mail_address_failed;
    /** -------------------------------------------------------------
     * ダイアログメッセージ:DLGR003IA  (アカウント情報設定)
     ---------------------------------------------------------------*/
     public static final int STR_ID_DLGR003IA = R.string.settings_account_info_input_date_of_birth;

}
