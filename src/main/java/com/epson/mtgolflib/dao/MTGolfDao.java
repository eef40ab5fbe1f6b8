/*
 * Keeps the app's local data in an encrypted SQLCipher database and runs server exchanges on
 * AsyncTask subclasses that merge their results into it. Synchronous public methods read or change
 * account, profile, club, club-set, swing, raw-data and measurement rows through one static mDB
 * connection shared by all instances, and writes are bracketed by the begin/success/end
 * transaction helpers. Asynchronous methods build a task, attach a listener and execute it;
 * doInBackground calls ServerAccesser and private exec helpers and stores any exception, and
 * onPostExecute reports success or that exception on the UI thread. Rows carry a dirty flag (0
 * synced, 1 new, 2 changed, 3 logically deleted, -1 unconfirmed during sync) that decides upload,
 * download or removal.
 */
package com.epson.mtgolflib.dao;
import android.R;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.DeviceInfoUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.DeviceInfo;
import com.epson.mtgolflib.dto.LoginOneTimeKey;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingInfoList;
import com.epson.mtgolflib.dto.SwingInfoParam;
import com.epson.mtgolflib.dto.SwingInfoParamFilter;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.dto.UserInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.MotionAnalysisException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.lib.MotionAnalysis;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteFullException;

/**
 * DAOクラス
 *
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

    /** コンテキストオブジェクト */
    private Context mContext = null;

    /** データベースオブジェクト */
    private static SQLiteDatabase mDB = null;

    /** ユーザアカウント情報テーブル名 */
    private static final String TABLE_NAME_ACCOUNT = "USER_ACCOUNT_TABLE";
    /** ユーザプロフィール情報　テーブル名　*/
    private static final String TABLE_NAME_PROFILE = "USER_PROFILE_TABLE";
    /** アクセストークン情報　テーブル名　*/
    private static final String TABLE_NAME_ACCESS_TOKEN = "ACCESS_TOKEN_TABLE";
    /** スイング情報 テーブル名　*/
    private static final String TABLE_NAME_SWING = "SWING_TABLE";
    /** スイング計測情報　テーブル名 */
    private static final String TABLE_NAME_SWING_MEASUREMENT = "SWING_MEASUREMENT_TABLE";
    /** スイング生データ情報テーブル名 */
    private static final String TABLE_NAME_SWING_RAW = "SWING_RAW_DATA_TABLE";
    /** クラブ情報テーブル名 */
    private static final String TABLE_NAME_CLUB = "CLUB_TABLE";
    /** クラブセット情報　テーブル名 */
    private static final String TABLE_NAME_CLUB_SET = "CLUB_SET_TABLE";
    /** 言語別名称情報　テーブル名 */
    private static final String TABLE_NAME_LOCALIZE_NAME = "LOCALIZE_NAME_TABLE";
    /** サンプルデータ表示制御　テーブル名 */
    private static final String TABLE_NAME_SAMPLE_SHOW_CONTROL = "SAMPLE_SHOW_CONTROL_TABLE";

    /** 指定ユーザのスイング生データを削除するSQL */
    private static final String SQL_DELETE_SWING_RAW_DATA = "DELETE FROM SWING_RAW_DATA_TABLE  WHERE SWING_ID IN(        SELECT SWG.SWING_ID          FROM SWING_TABLE SWG, SWING_RAW_DATA_TABLE RDT         WHERE SWG.SWING_ID = RDT.SWING_ID           AND SWG.USER_ID = ?       )";
    /** 指定プレイヤー種別のユーザ、またはプロフィール未登録ユーザのアカウント情報を取得するSQL */
    private static final String SQL_GET_LOCAL_ACCOUNT = "SELECT    ACC.USER_ID USER_ID,    ACC.EMAIL_ADDRESS EMAIL_ADDRESS,    ACC.PASSWORD PASSWORD,    ACC.SEX SEX,    ACC.BIRTH_DAY BIRTH_DAY,    ACC.EMAIL_ADDRESS_VERIFIED EMAIL_ADDRESS_VERIFIED,    ACC.REGISTRATION_COMPLETED REGISTRATION_COMPLETED ,    ACC.ACCOUNT_ETAG ACCOUNT_ETAG,    ACC.ACCOUNT_DIRTY_FLAG ACCOUNT_DIRTY_FLAG  FROM USER_ACCOUNT_TABLE ACC WHERE EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID           AND PRF.GOLF_PLAYER_TYPE = ?        )     OR NOT EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID        ) ";
    /** 指定ユーザのクラブ番号の最大値を取得するSQL */
    private static final String SQL_GET_MAX_CLUB_NUMBER = "SELECT MAX(CLB.CLUB_NUMBER) MAX_CLUB_NUMBER  FROM CLUB_TABLE CLB WHERE CLB.USER_ID = ?";

    /** ローカルに蓄積するスイング情報数の上限数 */
    private static final int UPPER_LIMIT_SWINGINFO_ON_LOCAL = 300;
    /** ローカルへの同期処理でサーバからダウンロードするスイング情報数の上限数  */
    private static final int UPPER_LIMIT_SWINGINFO_GET_FROM_SERVER = 100;
    /** ローカルにスイング計測情報を保持する日数 */
    private static final int SWING_MEASUREMENT_RETENTION_DAY = 7;

    /** ローカルのデータ更新種別（更新済）  */
    private static final int UPDATE_TYPE_ALREADY = 0;
    /** ローカルのデータ更新種別（新規登録）  */
    private static final int UPDATE_TYPE_REGISTER = 1;
    /** ローカルのデータ更新種別（更新） */
    private static final int UPDATE_TYPE_UPDATE = 2;
    /** ローカルのデータ更新種別（削除） */
    private static final int UPDATE_TYPE_DELETE = 3;
    /** ローカルのデータ更新種別（更新処理中）  */
    private static final int UPDATE_TYPE_PROCESSING = -1;


    /** スイング情報同期処理タスク */
    private AsyncTask<?, ?, ?> mSyncSwingInfoTask;


   /**
    * コンストラクタ
    *
    * @param context
    * @throws DBAccessException
    * @throws DBAccessFatalException
    */
    public MTGolfDao(Context context) throws DBAccessException, DBAccessFatalException {
        // The context is kept for the open helper, for every ServerAccesser the tasks create, for
        // DeviceInfoUtil, and for the resource locale lookup in execSelectProfileInfo.
        mContext = context;

        // SQLCipher's native libraries are loaded before the helper touches the database file. A
        // SQLiteException from loading, opening or the purge below is passed to
        // errorHandlingAndThrow, so the constructor fails with the retryable or the fatal
        // exception type.
        try {
            // SQLCipherオブジェクトの初期化
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

            // OpenHelper取得
            MTGolfDBOpenHelper helper = new MTGolfDBOpenHelper(mContext);
            // 書き込みモードでデータベースオブジェクトを生成
            if(mDB == null || !mDB.isOpen()) {
                // Because mDB is static, the open and the measurement purge happen on the first
                // construction, or after the connection has been closed; later instances reuse the
                // open connection and skip both. The helper opens the file writable with a fixed
                // passphrase.
                mDB = helper.getWritableDatabase("password");

                // スイング計測情報を削除する。
                beginTransaction();
                // Removes SWING_MEASUREMENT_TABLE rows that are seven or more days old. The purge
                // runs in its own transaction, and endTransactionForDelete reports any failure
                // while ending it as DBAccessFatalException without the retry classification.
                try {
                    execDeleteSwingMeasurementInfo();
                    setTransactionSuccessful();
                } finally {
                    endTransactionForDelete();
                }
            }

        } catch (SQLiteException e) {
            // エラー種別に応じた例外を投げる
            errorHandlingAndThrow(e);
        }
    }

   /**
    * SQLException発生時のエラーハンドリング処理
    *
    * 以下の条件だった場合のみリトライで成功する可能性があるためDBAccessExceptionを投げる。
    * それ以外はDBAccessFatalExceptionを投げる。
    * 　 原因１：ディスクI/Oエラー
    * 　 原因２：ローカルストレージ容量不足
    **/
    private void errorHandlingAndThrow(SQLiteException e) throws DBAccessException, DBAccessFatalException {
        // The two retryable types are subclasses of SQLiteException, so the instanceof checks must
        // run before the fatal fallback. The method never returns normally, which lets callers use
        // it as the last statement of a catch block.
        if (e instanceof SQLiteDiskIOException || e instanceof SQLiteFullException) {
            // リトライ可能エラーの場合
            throw new DBAccessException(e);
        }
        throw new DBAccessFatalException(e);
    }

   /**
    * クローズ処理
    *
    */
    public void close() {
    }

    /**
     * アカウント情報登録処理
     *
     * @param accountInfo アカウント情報
     * @throws DBAccessFatalException
     * @throws DBAccessException
     */
    public void registerAccountInfo(AccountInfo accountInfo) throws DBAccessFatalException, DBAccessException {
        // If execRegisterAccountInfo throws, setTransactionSuccessful is skipped and
        // endTransaction in finally rolls the insert back. The same begin/try/success/finally-end
        // shape is used by the other write methods in this class.
        beginTransaction();
        try {
            execRegisterAccountInfo(accountInfo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * サーバーへアカウント登録のリクエストを行う。処理は非同期で行う。処理結果はUIスレッドのListenerで受け取る。
     *
     * @param accountInfo
     * @param listener
     */
    public void registerAccount(AccountInfo accountInfo, RegisterAccountTaskListener listener) {

        // A new task is built for every call because an AsyncTask instance can be executed once.
        // The listener gets onSuccess or notifyServerAccessExceeption on the UI thread; no access
        // token is set for this request.
        RegisterAccountTask registerAccountTask = new RegisterAccountTask();
        registerAccountTask.setListener(listener);

        // doInBackground reads params by position and casts, so index 0 must be the AccountInfo.
        Object[] params = { accountInfo };
        registerAccountTask.execute(params);
    }

    /**
     * サーバーへアカウント削除のリクエストを行う。処理は非同期で行う。処理結果はUIスレッドのListenerで受け取る。
     *
     * @param userId
     * @param listener
     */
    public void deleteAccount(String userId, DeleteAccountTaskListener listener) {
        // DeleteAccountTask first syncs the account to get its current ETag, deletes it on the
        // server, and deletes local rows only when the server call succeeded.
        DeleteAccountTask deleteAccountTask = new DeleteAccountTask();
        deleteAccountTask.setListener(listener);

        Object[] params = { userId };
        deleteAccountTask.execute(params);
    }

    /**
     * サービス登録のリクエストを行う。処理は非同期で行う。
     * 処理結果はUIスレッドのListenerで受け取る。
     *
     * @param userId    ユーザId
     * @param serviceInfo    ServiceInfo(サービス情報)
     * @param mAccessTokenInfo    AccessTokenInfo(アクセストークン)
     * @param listener
     */
    public void registerService(String userId, ServiceInfo serviceInfo, AccessTokenInfo mAccessTokenInfo, RegisterServiceTaskListener listener) {

        // RegisterServiceTask casts by position: user id at 0, ServiceInfo at 1, AccessTokenInfo
        // at 2. The token passed here is used as is; it is not read from or stored in the
        // database.
        RegisterServiceTask registerServiceTask = new RegisterServiceTask();
        registerServiceTask.setListener(listener);

        Object[] params = { userId, serviceInfo , mAccessTokenInfo};
        registerServiceTask.execute(params);
    }

    /**
     * サーバー認証とログイン処理リクエストを行う。処理は非同期で行う。
     * 処理結果はUIスレッドのListenerで受け取る。
     *
     * @param eMailAddress   メールアドレス
     * @param password ユーザーが登録したパスワード
     * @param listener
     */
    public void loginUser(String eMailAddress, String password, LoginUserTaskListener listener) {

        // LoginUserTask authenticates against the server and falls back to checking the stored
        // email and password hash when the server error type is 4.
        LoginUserTask loginUserTask = new LoginUserTask();
        loginUserTask.setListener(listener);

        Object[] params = { eMailAddress, password};
        loginUserTask.execute(params);
    }

    /**
     * パスワード変更のリクエストを行う。処理は非同期で行う。
     * 処理結果はUIスレッドのListenerで受け取る。
     *
     * @param userId
     * @param currentPassword
     * @param newPassword
     * @param listener
     */
    public void changePassword(String userId, String currentPassword, String newPassword, ChangePasswordTaskListener listener) {

        // A String array is used because ChangePasswordTask is typed AsyncTask<String, ...>; order
        // is user id, current password, new password.
        ChangePasswordTask changePassowrdTask = new ChangePasswordTask();
        changePassowrdTask.setListener(listener);

        String[] params = {userId, currentPassword, newPassword};
        changePassowrdTask.execute(params);
    }

    /**
     * パスワード再リセットのリクエストを行う。処理は非同期で行う。処理結果はUIスレッドのListenerで受け取る。
     *
     *
     * @param emailAddress
     * @param listener
     */
    public void requestResetPassword(String emailAddress, RequestResetPasswordTaskListener listener) {
        // The reset request is identified by the email address alone, so no stored access token is
        // needed.
        RequestResetPasswordTask requestResetPasswordTask = new RequestResetPasswordTask();
        requestResetPasswordTask.setListener(listener);
        String[] params = {emailAddress};
        requestResetPasswordTask.execute(params);
    }

    /**
     * メールアドレス変更のリクエストを行う。処理は非同期で行う。
     * 処理結果はUIスレッドのListenerで受け取る。
     *
     * @param userId
     * @param emailAddress
     * @param listener
     */
    public void requestChangeEmailAddress(String userId, String emailAddress, RequestChangeEmailAddressTaskListener
            listener){
        // The task reads the stored token for userId (refreshing it near expiry) before asking the
        // server to change the address; a server error may clear stored credentials through
        // invalidationAccount.
        RequestChangeEmailAddressTask requestChangeEmailAddressTask = new RequestChangeEmailAddressTask();
        requestChangeEmailAddressTask.setListener(listener);
        String[] params = {userId, emailAddress};
        requestChangeEmailAddressTask.execute(params);
    }

    /**
     * メールアドレス変更後の認証のリクエストを行う。処理は非同期で行う。
     * 処理結果はUIスレッドのListenerで受け取る。
     *
     * @param userId
     * @param emailAddress
     * @param listener
     */
    public void requestVerifiedEmailAddress(String userId, String emailAddress, RequestVerifiedEmailAddressListener
            listener){
        // Same token handling as requestChangeEmailAddress, followed by the verification request
        // for the given address.
        RequestVerifiedEmailAddressTask requestVerifiedEmailAddressTask = new RequestVerifiedEmailAddressTask();
        requestVerifiedEmailAddressTask.setListener(listener);
        String[] params = {userId, emailAddress};
        requestVerifiedEmailAddressTask.execute(params);
    }

    /**
     * アカウント情報取得処理
     *
     * @param userId ユーザId
     * @return アカウント情報
     * @throws DBAccessFatalException
     */
    public AccountInfo getAccountInfo(String userId) throws DBAccessFatalException {
        // Returns null when no USER_ACCOUNT_TABLE row exists for the id; only the first matching
        // row is read.
        final String selection = "USER_ID = ?";
        final String[] selectionArgs ={userId};

        AccountInfo accountInfo = execSelectAccountInfo(selection, selectionArgs);
        return accountInfo;
    }

    /**
     * プロフィール情報取得処理
     *
     * @param userId ユーザId
     * @return プロフィール情報
     * @throws DBAccessFatalException
     */
    public ProfileInfo getProfileInfo(String userId) throws DBAccessFatalException {
        // Returns null when the user has no profile row. For players whose GOLF_PLAYER_TYPE is not
        // 1 the name is replaced by a localized name when one is stored.
        final String selection = "USER_ID = ?";
        final String[] selectionArgs = {userId};

        ProfileInfo profileInfo = execSelectProfileInfo(selection, selectionArgs);

        return profileInfo;
    }

    /**
     * プロフィール情報登録処理
     *
     * @param userId ユーザId
     * @param profileInfo プロフィール情報
     * @throws DBAccessFatalException
     * @throws DBAccessException
     */
    public void registerProfileInfo(String userId, ProfileInfo profileInfo) throws DBAccessFatalException, DBAccessException {
        // The profile insert also writes a default swing filter, and
        // execRegisterDefaultClubSetInfo adds a CLUB_SET_TABLE row with dirty flag 2 and the
        // current time but no club rows. All three writes commit or roll back together.
        beginTransaction();
        try {
            execRegisterProfileInfo(userId, profileInfo);
            // プロフィール登録時にデフォルトのクラブセットを登録しておく。
            execRegisterDefaultClubSetInfo(userId);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * アカウント情報更新処理
     *
     * @param accountInfo アカウント情報
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updateAccountInfo(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
        // The flag is set on the caller's object before the write, so the caller also sees dirty
        // flag 2. A later execSyncAccountInfo treats any non-zero flag as a local change and
        // uploads.
        beginTransaction();
        try {
            // 更新種別フラグをUPDATEに変更
            accountInfo.setDirtyFlag(MTGolfDao.UPDATE_TYPE_UPDATE);

            execUpdateAccountInfo(accountInfo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * アカウント情報更新処理（更新種別フラグ：ALREADY）
     *
     * @param accountInfo アカウント情報
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updateAccountInfoDirtyFlagAlready(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
        // Flag 0 marks the row as matching the server, so the next account sync downloads instead
        // of uploading.
        beginTransaction();
        try {
            // 更新種別フラグをALREADYに変更
            accountInfo.setDirtyFlag(MTGolfDao.UPDATE_TYPE_ALREADY);

            execUpdateAccountInfo(accountInfo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * アカウント情報のマイグレーションメッセージ表示期限更新処理
     *
     * @param accountInfo アカウント情報
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updateAccountInfoForMigrationMessageShowDate(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
        // Writes only MIGRATION_MESSAGE_SHOW_DATE and leaves the dirty flag as stored, so this
        // change is never a reason to upload.
        beginTransaction();
        try {
            execUpdateAccountInfoForMigrationMessageShowDate(accountInfo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * プロフィール情報更新処理
     *
     * @param userId ユーザId
     * @param profileInfo プロフィール情報
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updateProfileInfo(String userId, ProfileInfo profileInfo) throws DBAccessException, DBAccessFatalException {
        // As with accounts, the caller's ProfileInfo is marked 2, which makes execSyncProfileInfo
        // upload it on the next sync.
        beginTransaction();
        try {
            // 更新種別フラグをUPDATEに変更
            profileInfo.setDirtyFlag(MTGolfDao.UPDATE_TYPE_UPDATE);

            execUpdateProfileInfo(userId, profileInfo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * アカウント情報同期処理
     * （処理は非同期で行う。処理結果はUIスレッドのListenerで受け取る。）
     *
     * @param userId ユーザId
     * @param updataFilterForAccountInfo アカウント情報フィルター(どの項目をアップロード対象とするかを指定)
     * @param listener
     */
    public void syncAccount(String userId, UpdataFilterForAccountInfo updataFilterForAccountInfo, SyncAccountTaskListener listener) {
        // The filter may be null; execSyncAccountInfo then starts from uploading both date of
        // birth and sex, subject to its checks for unset values.
        SyncAccountTask syncAccountTask = new SyncAccountTask();
        syncAccountTask.setListener(listener);

        Object[] params = { userId, updataFilterForAccountInfo };
        syncAccountTask.execute(params);
    }

    /**
     * プロフィール情報同期処理
     * （処理は非同期で行う。処理結果はUIスレッドのListenerで受け取る。）
     *
     * @param userId ユーザId
     * @param listener
     */
    public void syncProfile(String userId, SyncProfileTaskListener listener) {
        // The task syncs the profile in the direction chosen by the local dirty flag and does
        // nothing when no access token is stored.
        SyncProfileTask syncProfileTask = new SyncProfileTask();
        syncProfileTask.setListener(listener);

        Object[] params = { userId };
        syncProfileTask.execute(params);
    }

    /**
     * ローカルDBに登録済のaccount情報を取得する。
     * 対象はプレイヤー種別が1のユーザ、またはプロフィール未登録のユーザ。
     *
     * @throws DBAccessFatalException
     */
    public List<AccountInfo> getLocalAccountInfoList() throws DBAccessFatalException {

        // SQL_GET_LOCAL_ACCOUNT returns accounts whose profile has the bound player type, plus
        // accounts with no profile row at all; the bound type here is 1.
        List<AccountInfo> accountInfoList  = new ArrayList<AccountInfo>();

        Cursor cur = null;
        try {
            final String selectionArgs[] = {
                    Integer.toString(1)
                  };
            cur = mDB.rawQuery(SQL_GET_LOCAL_ACCOUNT, selectionArgs);

            // moveToFirst on an empty cursor leaves isAfterLast true, so an empty table yields an
            // empty list rather than null.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                AccountInfo accountInfo = new AccountInfo();

                // ユーザId
                int idx = cur.getColumnIndex("USER_ID");
                accountInfo.setUserId(cur.getString(idx));

                // メールアドレス
                idx = cur.getColumnIndex("EMAIL_ADDRESS");
                accountInfo.setEmailAddress(cur.getString(idx));

                // パスワード
                idx = cur.getColumnIndex("PASSWORD");
                accountInfo.setPassword(cur.getString(idx));

                // 性別
                idx = cur.getColumnIndex("SEX");
                accountInfo.setSex(cur.getInt(idx));

                // 生年月日
                idx = cur.getColumnIndex("BIRTH_DAY");
                accountInfo.setDateOfBirth(cur.getString(idx));

                // メールアドレス認証済
                idx = cur.getColumnIndex("EMAIL_ADDRESS_VERIFIED");
                // Boolean columns are stored as integers and converted through FormatterUtil on
                // read.
                accountInfo.setEmailAddressVerified(FormatterUtil.convertInt2Bool(cur.getInt(idx)));

                // 登録完了フラグ
                idx = cur.getColumnIndex("REGISTRATION_COMPLETED");
                accountInfo.setRegistrationCompleted(FormatterUtil.convertInt2Bool(cur.getInt(idx)));

                // アカウント情報のETag
                idx = cur.getColumnIndex("ACCOUNT_ETAG");
                accountInfo.setEtag(cur.getString(idx));

                // 更新種別フラグ
                idx = cur.getColumnIndex("ACCOUNT_DIRTY_FLAG");
                accountInfo.setDirtyFlag(cur.getInt(idx));

                accountInfoList.add(accountInfo);
            }
        } catch (SQLiteException e) {
            // Read paths map any SQLiteException straight to the fatal type; only write paths use
            // the retryable classification.
            throw new DBAccessFatalException(e);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (SQLiteException e) {
                    // An exception thrown while closing replaces whatever the try block was
                    // throwing.
                    throw new DBAccessFatalException(e);
                }
            }
        }
        return accountInfoList;
    }

    /**
     * ローカルDBのAccount情報を削除する。
     *
     * @param userId ユーザId
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void deleteLocalAccountInfo(String userId) throws DBAccessFatalException, DBAccessException {
        // execDeleteAllInfo clears the user's rows in the swing, raw-data, measurement, club,
        // club-set, profile, token and account tables; LOCALIZE_NAME_TABLE and
        // SAMPLE_SHOW_CONTROL_TABLE are left alone.
        beginTransaction();
        try {
            execDeleteAllInfo(userId);

            setTransactionSuccessful();
        } finally {
            endTransactionForDelete();
        }
    }

    /**
     * サンプルデータ表示のon/offを返す。
     *
     * サンプルユーザがユーザの国コードでサンプルデータ表示制御テーブルに
     * 登録されている場合に表示する。
     *
     * @param userId
     * @param sampleUserId
     * @throws DBAccessFatalException
     */
    public boolean isShowSampleUser(String userId, String sampleUserId) throws DBAccessFatalException {
        // The flag starts true so that the early return below shows the sample without consulting
        // the control table.
        boolean isShowSampleUser = true;

        // First rule: a sample profile of player type 4 whose id ends with the user's id is shown
        // directly. For example, with userId "12", a sampleUserId ending in "12" passes this
        // check.
        ProfileInfo profileInfo = getProfileInfo(sampleUserId);

        // プレイヤー種別が4で、サンプルユーザIdがユーザIdで終わる場合は表示する。
        if (profileInfo.getGolfPlayerType() == 4 && sampleUserId.endsWith(userId) == true) {
            return isShowSampleUser;
        }

        // 国コードの取得
        profileInfo = getProfileInfo(userId);

        Cursor cur = null;
        try {
            //SELECT文実行
            String columns[] = {
                    "USER_ID",
                };

            String selection = "USER_ID = ?" + " AND " + "COUNTRY = ?";
            String selectionArgs[] = {
                    sampleUserId,
                    profileInfo.getCountry(),
                };
            cur = mDB.query(TABLE_NAME_SAMPLE_SHOW_CONTROL, columns, selection,
                            selectionArgs, null, null, null);
            int count = cur.getCount();

            // Zero matching rows hides the sample; one or more rows keep the initial true.
            if (count == 0) {
                isShowSampleUser = false;
            }

        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (SQLiteException e) {
                    throw new DBAccessFatalException(e);
                }
            }
        }
        return isShowSampleUser;
    }

    /**
     * アカウント情報登録クラス（非同期処理）
     */
    private class RegisterAccountTask extends AsyncTask<Object, Integer, Boolean> {

        /**
         * Set by setListener before execute and read in onPostExecute.
         */
        private RegisterAccountTaskListener mListener;

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground returns.
         */
        private ServerAccessException mServerAccessException;

        @Override
        protected Boolean doInBackground(Object... params) {

            boolean result = true;

            AccountInfo paramAccountInfo = (AccountInfo) params[0];

            try {
                // No access token is attached; registration is the step that precedes having one.
                ServerAccesser accesser = new ServerAccesser(mContext);
                accesser.registerAccountInfo(paramAccountInfo);

            } catch (ServerAccessException e) {
                result = false;
                mServerAccessException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // In this task result is false only when an exception was stored, so one of the two
            // callbacks fires.
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            }
        }

        public void setListener(RegisterAccountTaskListener listener) {
            mListener = listener;
        }

    }

    /**
     * アカウント情報登録クラス用インターフェース
     */
    public interface RegisterAccountTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
    }

    /**
     * アカウント削除クラス用のインターフェース
     */
    public interface DeleteAccountTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * サービス登録クラス用のインターフェース
     */
    public interface RegisterServiceTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
    }

    /**
     * ユーザのログイン処理クラス用のインターフェース
     */
    public interface LoginUserTaskListener {
        /**
         * Receives the user id taken from the token subject, or the id found by offline
         * validation.
         */
        public void onSuccess(String userId);
        /**
         * Called when login failed without any stored exception, which happens when offline
         * validation rejects the email or password.
         */
        public void notifyFalseOffLineValidation();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
        /**
         * Called when authentication succeeded but the server reports the service as not
         * registered for this user.
         */
        public void notifyUnRegisterUserService(String userId);
    }

    /**
     * パスワード変更クラス用のインターフェース
     */
    public interface ChangePasswordTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * パスワード再リセットクラス（非同期処理）
     */
    private class RequestResetPasswordTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * The reset request needs no stored token, so this task touches no database rows.
         */
        private RequestResetPasswordTaskListener mListener;

        private ServerAccessException mServerAccessException;

        private void  setListener(RequestResetPasswordTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Stays true unless the server call throws.
            Boolean result = true;

            String emailAddress = params[0];

            ServerAccesser accesser = new ServerAccesser(mContext);
            try {
                accesser.requestResetPassword(emailAddress);
            } catch (ServerAccessException e) {
                mServerAccessException = e;
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // false always carries a stored exception here, so the error callback fires.
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            }
        }
    }

    /**
     * パスワード再リセットクラス用のインターフェース
     */
    public interface RequestResetPasswordTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
    }

    /**
     * メールアドレス変更クラス用のインターフェース
     */
    public interface RequestChangeEmailAddressTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * メールアドレス認証用のインターフェース
     */
    public interface RequestVerifiedEmailAddressListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * アカウント情報同期クラス用のインターフェース
     */
    public interface SyncAccountTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * プロフィール情報同期クラス用のインターフェース
     */
    public interface SyncProfileTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

	/**
	 * Orders sample user ids numerically, so "9" sorts before "10", which plain String comparison
	 * would reverse. Ids that are not decimal integers make Integer.valueOf throw
	 * NumberFormatException during sorting.
	 */
	private class SampleUserListComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			int compareResult = 0;
			int lhsInt = Integer.valueOf(lhs);
			int rhsInt = Integer.valueOf(rhs);

			if (lhsInt < rhsInt) {
				compareResult = -1;
			} else if (lhsInt > rhsInt) {
				compareResult = 1;
			} else {
				compareResult = 0;
			}

			return compareResult;
		}

	}

	/**
	 * Builds the list in two parts: profiles whose player type is neither 1 nor 4, sorted
	 * numerically, followed by type-4 profiles in the order the query returns them.
	 */
	public List<String> getSampleUserIdList() throws DBAccessFatalException {

		List<String> sampleUserIdList = new ArrayList<String>();
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"USER_ID"
			};

			// Type 1 is the local user type used by SQL_GET_LOCAL_ACCOUNT; type 4 is collected
			// separately by the second query.
			String selection = "GOLF_PLAYER_TYPE != ? AND GOLF_PLAYER_TYPE != ?";

			String[] selectionArgs = {
					Integer.toString(1),
					Integer.toString(4)
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("USER_ID");
				String userId = cur.getString(colIdx);
				sampleUserIdList.add(userId);
				cur.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		// Sorting happens before the second query so the appended type-4 ids keep their place at
		// the end.
		Collections.sort(sampleUserIdList, new SampleUserListComparator());

		// The cursor variable is reused; the previous cursor was already closed in the finally
		// block.
		cur = null;
		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"USER_ID"
			};

			String selection = "GOLF_PLAYER_TYPE = ?";

			String[] selectionArgs = {
					Integer.toString(4)
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("USER_ID");
				String userId = cur.getString(colIdx);
				sampleUserIdList.add(userId);
				cur.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return sampleUserIdList;
	}

	/**
	 * Returns null when the user has no profile row. MEA_SETTING_DATE is stamped by
	 * execUpdateMeaTargetBall and execUpdateMeaClubNumber whenever either measurement setting
	 * changes.
	 */
	public Date getMeaSettingDate(String userId) throws DBAccessFatalException {

		Date meaSettingDate = null;
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"MEA_SETTING_DATE",
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("MEA_SETTING_DATE");
				String buff = cur.getString(colIdx);
				meaSettingDate = FormatterUtil.convertDBStr2Date(buff);
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return meaSettingDate;
	}

	/**
	 * Returns 0 when the profile row is missing and 5 when the stored value is 0, so callers with
	 * a profile get a non-zero target.
	 */
	public int getMeaTargetBall(String userId) throws DBAccessFatalException {

		int meaTargetBall = 0;
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"MEA_TARGET_BALL",
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("MEA_TARGET_BALL");
				meaTargetBall = cur.getInt(colIdx);
				if (meaTargetBall == 0) {
					// DB未設定の場合
					meaTargetBall = 5;
				}
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return meaTargetBall;
	}

	/**
	 * Delegates to execUpdateMeaTargetBall, which also stamps MEA_SETTING_DATE with the current
	 * time.
	 */
	public void setMeaTargetBall(String userId, int meaTargetBall) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateMeaTargetBall(userId, meaTargetBall);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Returns 0 when the profile row is missing. A stored 0 is replaced by the number of the first
	 * club from getClubInfoList, the lowest club category after sorting.
	 */
	public int getMeaClubNumber(String userId) throws DBAccessFatalException {

		int meaClubNumber = 0;
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"MEA_CLUB_NUMBER",
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("MEA_CLUB_NUMBER");
				meaClubNumber = cur.getInt(colIdx);
				if (meaClubNumber == 0) {
					// DB未設定の場合、番手若番となるクラブ情報の番号を指定する
					List<ClubInfo> clubInfoList = getClubInfoList(userId);
					// getClubInfoList orders by CLUB_TYPE ascending and CLUB_NUMBER descending
					// before a stable sort by category, so within one type the highest number
					// comes first. For two type-1 clubs numbered 3 and 5, number 5 is element 0 if
					// their category is lowest.
					meaClubNumber = clubInfoList.get(0).getClubNumber();
				}
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return meaClubNumber;
	}

	/**
	 * Delegates to execUpdateMeaClubNumber, which also resets the target ball to 5 when the chosen
	 * club's category is 600.
	 */
	public void setMeaClubNumber(String userId, int meaClubNumber) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateMeaClubNumber(userId, meaClubNumber);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Returns a fresh SwingFilterInfo with its own defaults when the user has no profile row.
	 */
	public SwingFilterInfo getSwingFilter(String userId) throws DBAccessFatalException {

		SwingFilterInfo swingFilterInfo = new SwingFilterInfo();
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"SWG_BOOKMARK_FLAG",
					"SWG_RATING",
					"SWG_CLUB_TYPE",
					"SWG_TARGET_BALL",
					"SWG_FROM_MEASURED_AT",
					"SWG_TO_MEASURED_AT"
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("SWG_BOOKMARK_FLAG");
				swingFilterInfo.setBookmarkFlag(FormatterUtil.convertInt2Bool(cur.getInt(colIdx)));
				colIdx = cur.getColumnIndex("SWG_RATING");
				swingFilterInfo.setRating(cur.getInt(colIdx));
				colIdx = cur.getColumnIndex("SWG_CLUB_TYPE");
				String buff = cur.getString(colIdx);
				// execUpdateSwingFilterInfo stores club types as a comma-terminated list such as
				// "1,3,". String.split drops trailing empty strings, so that value yields ["1",
				// "3"]; an empty stored string skips setClubType and keeps the default list.
				if (buff != null && !"".equals(buff)) {
					String[] toklens = buff.split(",");
					ArrayList<Integer> clubTypeList = new ArrayList<Integer>();
					for (int i = 0; i < toklens.length; i++) {
						clubTypeList.add(Integer.valueOf(Integer.valueOf(toklens[i])));
					}
					swingFilterInfo.setClubType(clubTypeList);
				}
				colIdx = cur.getColumnIndex("SWG_TARGET_BALL");
				swingFilterInfo.setTargetBallFlight(cur.getInt(colIdx));
				colIdx = cur.getColumnIndex("SWG_FROM_MEASURED_AT");
				// Both date bounds are parsed by FormatterUtil from the stored text.
				swingFilterInfo.setFromMeasuredAt(FormatterUtil.convertDBStr2Date(cur.getString(colIdx)));
				colIdx = cur.getColumnIndex("SWG_TO_MEASURED_AT");
				swingFilterInfo.setToMeasuredAt(FormatterUtil.convertDBStr2Date(cur.getString(colIdx)));
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return swingFilterInfo;
	}

	/**
	 * The whole filter is rewritten, including empty club types and null dates.
	 */
	public void setSwingFilter(String userId, SwingFilterInfo swingFilterInfo) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateSwingFilterInfo(userId, swingFilterInfo);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Returns null when no profile row exists; otherwise the stored text is parsed by
	 * FormatterUtil.
	 */
	public Date getSyncMessageShowDate(String userId) throws DBAccessFatalException {

		Date syncMessageShowDate = null;
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"SYNC_MESSAGE_SHOW_DATE",
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("SYNC_MESSAGE_SHOW_DATE");
				String buff = cur.getString(colIdx);
				syncMessageShowDate = FormatterUtil.convertDBStr2Date(buff);
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return syncMessageShowDate;
	}

	/**
	 * Writes only SYNC_MESSAGE_SHOW_DATE; the profile dirty flag is untouched.
	 */
	public void setSyncMessageShowDate(String userId, Date syncMessageShowDate) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateSyncMessageShowDate(userId, syncMessageShowDate);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Same read path as getSyncMessageShowDate for STRAP_MESSAGE_SHOW_DATE.
	 */
	public Date getStrapMessageShowDate(String userId) throws DBAccessFatalException {

		Date strapMessageShowDate = null;
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"STRAP_MESSAGE_SHOW_DATE",
			};

			String selection = "USER_ID = ?";

			String[] selectionArgs = {
					userId
			};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				colIdx = cur.getColumnIndex("STRAP_MESSAGE_SHOW_DATE");
				String buff = cur.getString(colIdx);
				strapMessageShowDate = FormatterUtil.convertDBStr2Date(buff);
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return strapMessageShowDate;
	}

	/**
	 * Writes only STRAP_MESSAGE_SHOW_DATE; the profile dirty flag is untouched.
	 */
	public void setStrapMessageShowDate(String userId, Date strapMessageShowDate) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateStrapMessageShowDate(userId, strapMessageShowDate);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * The new club gets the user's highest CLUB_NUMBER plus one, and the club set is marked 2 with
	 * the current time so the next club-set sync sees a local change. The returned number is -1 if
	 * the insert reports failure without throwing.
	 */
	public int registerClubInfo(String userId, ClubInfo clubInfo) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		int clubNumber;
		try {
			clubNumber = execRegisterClubInfo(userId, clubInfo);
			// A null ETag leaves the stored ETAG as it is; only DIRTY_FLAG and UPDATED_AT change.
			execUpdateClubSetInfo(userId, null, new Date(), 2);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		return clubNumber;
	}

	/**
	 * Rows are matched by user and club number, so the number cannot be changed here; every other
	 * club column is overwritten from clubInfo.
	 */
	public void updateClubInfo(String userId, ClubInfo clubInfo) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("CLUB_TYPE", clubInfo.getClubType());
			values.put("CLUB_NAME", clubInfo.getClubName());
			values.put("CLUB_LENGTH", clubInfo.getClubLength());
			values.put("LOFT_ANGLE", clubInfo.getLoftAngle());
			values.put("LIE_ANGLE", clubInfo.getLieAngle());
			values.put("FACE_ANGLE", clubInfo.getFaceAngle());
			values.put("SHAFT_TYPE", clubInfo.getShaftType());
			values.put("SHAFT_HARDNESS", clubInfo.getShaftHardness());
			values.put("MAKER_ID", clubInfo.getMakerId());

			String table = "CLUB_TABLE";
			String whereClause = "USER_ID = ? AND CLUB_NUMBER = ?";
			String[] whereArgs = {userId, Integer.toString(clubInfo.getClubNumber())};

			mDB.update(table, values, whereClause, whereArgs);
			execUpdateClubSetInfo(userId, null, new Date(), 2);
			setTransactionSuccessful();
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * After deleting, clubs above the removed number move down by one so numbers stay contiguous,
	 * and the measuring club is adjusted. With clubs 1 to 5, measuring club 4, deleting 2
	 * renumbers 3, 4, 5 to 2, 3, 4 and moves the measuring club to 3, the same club as before.
	 */
	public void deleteClubInfo(String userId, int clubNumber) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		try {
			String table = "CLUB_TABLE";
			String whereClause = "USER_ID = ? AND CLUB_NUMBER = ?";
			String[] whereArgs = {userId, Integer.toString(clubNumber)};
			mDB.delete(table, whereClause, whereArgs);

			execUpdateClubSetInfo(userId, null, new Date(), 2);

			// When the deleted club was the measuring club, the first club in category order
			// becomes the measuring club. If that club's number is above the deleted one, the
			// decrement further down shifts it along with its renumbered row.
			if (clubNumber == getMeaClubNumber(userId)) {
				// 計測対象を更新する
				List<ClubInfo> clubList = getClubInfoList(userId);
				int num = clubList.get(0).getClubNumber();
				execUpdateMeaClubNumber(userId, num);
			}

			Cursor cur = null;
			List<Integer> clubNumberList = new ArrayList<Integer>();

			try {
				String[] columns = new String[] {
						"CLUB_NUMBER"
				};
				// Ascending order lets each update move number n into n-1, a slot already vacated,
				// so two rows of one user never share a number mid-loop.
				String selection = "USER_ID = ? AND CLUB_NUMBER > ?";
				String[] selectionArgs = new String[] {
						userId, Integer.toString(clubNumber)
				};
				String orderBy = "CLUB_NUMBER";
				cur = mDB.query(table, columns, selection, selectionArgs, null, null, orderBy);

				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int colIdx = 0;
					colIdx = cur.getColumnIndex("CLUB_NUMBER");
					clubNumberList.add(cur.getInt(colIdx));
					cur.moveToNext();
				}
			} finally {
				if (cur != null) cur.close();
			}

			// Updates run inside the outer transaction, so a failure partway restores the original
			// numbering.
			for (int targetClubNumber : clubNumberList) {
				ContentValues values = new ContentValues();
				values.put("CLUB_NUMBER", targetClubNumber - 1);

				whereClause = "USER_ID = ? AND CLUB_NUMBER = ?";
				whereArgs = new String[] {userId, Integer.toString(targetClubNumber)};

				mDB.update(table, values, whereClause, whereArgs);
			}

			// Re-reads the measuring club after renumbering; a number above the deleted one now
			// points one row too high and is decremented.
			if (clubNumber < getMeaClubNumber(userId)) {
				// 計測対象を更新する
				execUpdateMeaClubNumber(userId, getMeaClubNumber(userId) - 1);
			}

			setTransactionSuccessful();
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * Replaces the user's clubs with the ClubSetUtil initial list, marks the club set 2 with the
	 * current time, and points the measuring club at the first club in category order, all in one
	 * transaction.
	 */
	public void initializeClubSetInfo(String userId) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		try {
			String table = "CLUB_TABLE";
			String whereClause = "USER_ID = ?";
			String[] whereArgs = {userId};

			// The delete must precede the inserts because execRegisterClubInfo numbers new clubs
			// from the current maximum for the user.
			mDB.delete(table, whereClause, whereArgs);

			List<ClubInfo> clubSet = ClubSetUtil.createInitialSettingClubInfoList();

			for (ClubInfo clubInfo : clubSet) {
				execRegisterClubInfo(userId, clubInfo);
			}

			execUpdateClubSetInfo(userId, null, new Date(), 2);

			// 計測対象を番手若番に更新する
			List<ClubInfo> clubList = getClubInfoList(userId);
			int num = clubList.get(0).getClubNumber();
			execUpdateMeaClubNumber(userId, num);

			setTransactionSuccessful();
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * Returns null when the user has no CLUB_SET_TABLE row; otherwise ETag, dirty flag and update
	 * time plus the clubs in category order.
	 */
	public ClubSetInfo getClubSetInfo(String userId) throws DBAccessFatalException {

		ClubSetInfo clubSetInfo = null;
		Cursor cur = null;

		try {
			String table = "CLUB_SET_TABLE";
			String[] columns = {"ETAG", "DIRTY_FLAG", "UPDATED_AT"};

			String selection = "USER_ID = ?";
			String[] selectionArgs = {userId};

			cur = mDB.query(table, columns, selection, selectionArgs, null, null, null);

			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int colIdx = 0;
				clubSetInfo = new ClubSetInfo();

				// ETAG
				colIdx = cur.getColumnIndex("ETAG");
				clubSetInfo.setEtag(cur.getString(colIdx));

				// DIRTY FLAG
				colIdx = cur.getColumnIndex("DIRTY_FLAG");
				clubSetInfo.setDirtyFlag(cur.getInt(colIdx));

				// 更新日時
				colIdx = cur.getColumnIndex("UPDATED_AT");
				clubSetInfo.setUpdatedAt(FormatterUtil.convertDBStr2Date(cur.getString(colIdx)));

				List<ClubInfo> clubset = getClubInfoList(userId);
				clubSetInfo.setClubset(clubset);
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return clubSetInfo;
	}

	/**
	 * Counts CLUB_TABLE rows for the user through the cursor's row count.
	 */
	public int getRegisteredClubCount(String userId) throws DBAccessFatalException {

		int cnt = 0;
		Cursor cur = null;

		try {
			String table = "CLUB_TABLE";
			String[] columns = {"CLUB_NUMBER"};

			String selection = "USER_ID = ?";
			String[] selectionArgs = {userId};

			cur = mDB.query(table, columns, selection, selectionArgs, null, null, null);
			cnt = cur.getCount();
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return cnt;
	}

	/**
	 * SyncClubSetTask runs execSyncClubSet and clears stored credentials through
	 * invalidationAccount on server errors.
	 */
	public void syncClubSet(String userId, SyncClubSetTaskListener listener) {

		SyncClubSetTask syncClubSetTask = new SyncClubSetTask();
		syncClubSetTask.setListener(listener);

		Object[] object = {userId};
		syncClubSetTask.execute(object);
	}

	public interface SyncClubSetTaskListener {
		public void onSuccess();
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	/**
	 * 測定クラブ・ターゲットのスイング数を取得する
	 * @param userId ユーザID
	 * @param clubType クラブタイプ
	 * @param targetBall ターゲットボール
	 * @param fromDate 測定日時の下限（nullの場合は条件なし）
	 * @param toDate 測定日時の上限（nullの場合は条件なし）
	 * @return スイング数
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public int getMeasurementSwingCount(String userId,
				int clubType, int targetBall, Date fromDate, Date toDate) throws DBAccessFatalException {
		
		// Counts rows in SWING_MEASUREMENT_TABLE, which holds one small record per recorded swing
		// and is purged after seven days. Bounds are inclusive and compared on the stored text, so
		// they act as a time range only while convertDate2DBStr output sorts chronologically.
		int	swingCount = 0;
		Cursor cur = null;
		try {
			// 条件
			String[] columns 	= new String[]{"USER_ID"};
			StringBuilder buff = new StringBuilder();
			List<String> buffArgs = new ArrayList<>();
			buff.append("USER_ID = ? AND MEA_CLUB_TYPE = ? AND MEA_TARGET_BALL = ?");
			buffArgs.add(userId);
			buffArgs.add(Integer.toString(clubType));
			buffArgs.add(Integer.toString(targetBall));
			
			// A null bound adds no clause, so passing two nulls counts all kept records for the
			// club type and target.
			if (fromDate != null) {
				buff.append(" AND MEASURED_AT >= ?");
				buffArgs.add(FormatterUtil.convertDate2DBStr(fromDate));
			}
			if (toDate != null) {
				buff.append(" AND MEASURED_AT <= ?");
				buffArgs.add(FormatterUtil.convertDate2DBStr(toDate));
			}
			
			String selection 	= buff.toString();
			String[] selectionArgs = buffArgs.toArray(new String[0]);
			
			// クエリ実行
			cur = mDB.query("SWING_MEASUREMENT_TABLE",		// テーブル
									columns, 				// カラム
									selection, 				// WHERE句
									selectionArgs,		 	// WHEREパラメータ
									null,					// GROUP BY句
									null,					// HAVING句
									null);					// ORDER BY句
				   
			// 件数を取得
			swingCount = cur.getCount();
			
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return swingCount;
	}

	/**
	 * リクエストモデル（SwingInfo）のデータをデータベースに登録する
	 * @param userId ユーザID
	 * @param swingInfo 登録スイング情報
	 * @return SWING_ID
	 * @throws DBAccessException
	 * @throws DBAccessFatalException
	 */
	public int registerSwingInfo(String userId, SwingInfo swingInfo)
			throws DBAccessException, DBAccessFatalException {
		// Returns -1 if execRegisterSwingInfo fails without an exception; otherwise the row id
		// from the insert.
		int swingId = -1;
		
		beginTransaction();
		
		try {
			// Flag 1 marks the swing as never uploaded; execSyncLocalToServer registers it and
			// stores the server ID it gets back.
			swingInfo.setDirtyFlag(1);
			swingId = execRegisterSwingInfo(userId, swingInfo);
			// A measurement record is added with the same club type, target and time, so
			// getMeasurementSwingCount includes this swing for the next seven days.
			execRegisterSwingMeasurementInfo(userId,
					swingInfo.getClub().getClubType(),
					swingInfo.getTraining().getTargetBallFlight(),
					swingInfo.getMeasuredAt());
			setTransactionSuccessful();
			
		} finally {
			endTransaction();
		}
		
		return swingId;
	}
	
	/**
	 * スイングトレーニング情報を更新する
	 * @param swingId SwingID
	 * @param trainingInfo スイングトレーニング情報
	 * @throws DBAccessException
	 * @throws DBAccessFatalException
	 */
	public void updateTraningInfoBySwingInfo(int swingId, TrainingInfo trainingInfo)
			throws DBAccessException, DBAccessFatalException {
		
		// Training fields are overwritten, then the swing is marked 2 so the next sync uploads the
		// change.
		beginTransaction();
		
		try {
			execUpdateTraningInfoBySwingInfo(swingId, trainingInfo);
			// A swing still flagged 1 keeps that flag, because registration uploads the whole row
			// including the new training values.
			int dirtyFlag = getSwingInfoOfAllTarget(swingId).getDirtyFlag();
			if (dirtyFlag != 1) {
				String whereClause = "SWING_ID = ?";
				String[] whereArgs = new String[]{Integer.toString(swingId)};
				execUpdateSwingInfo(whereClause, whereArgs, null, 2);
			}
			
			
			setTransactionSuccessful();
			
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * 指定スイングの情報を削除する
	 * @param swingId 削除するSwingID
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 * @throws DBAccessException データベースアクセスエラー
	 */
	public void deleteSwingInfo(int swingId)
			throws DBAccessFatalException, DBAccessException {
		
		// Removes the swing row and its raw data without any server request or dirty flag change.
		beginTransaction();
		
		try {
			String whereClause = "SWING_ID = ?";
			String[] whereArgs = new String[]{Integer.toString(swingId)};
			deleteSwingInfo(whereClause, whereArgs);
			
			// トランザクションが正常終了したことを示す
			setTransactionSuccessful();	

		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
			
		} finally {
			endTransaction();
		}
	}

	/**
	 * 指定スイングのローデータを削除しステータスを論理削除とする
	 * @param swingId 指定SwingID
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 * @throws DBAccessException データベースアクセスエラー
	 */
	public void logicalDeleteSwingInfo(int swingId)
			throws DBAccessFatalException, DBAccessException {
		
		// Raw data is removed in both cases. A swing never uploaded (flag 1) is removed entirely;
		// an uploaded one keeps its row with flag 3, which hides it from listings and counts while
		// execSyncServerToLocal recognizes its server ID.
		beginTransaction();
		
		try {
			execDeleteSwingRawData(swingId);
			String whereClause = "SWING_ID = ?";
			String[] whereArgs = new String[]{Integer.toString(swingId)};
			
			int dirtyFlag = getSwingInfoOfAllTarget(swingId).getDirtyFlag();
			if (dirtyFlag == 1) {
				deleteSwingInfo(whereClause, whereArgs);
				
			} else {
				ContentValues values = new ContentValues();
				values.put("DIRTY_FLAG", Integer.valueOf(3));
				mDB.update("SWING_TABLE", values, whereClause, whereArgs);
			}
			
			setTransactionSuccessful();
			
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
			
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * スイングライブラリ画面に表示するためのスイング情報リストを取得する
	 * ・DIRTY_FLAGが削除(3)以外を取得
	 * ・SwingFilterInfoを条件にスイング情報を絞込・SwingLibraryViewInfo形式で返却
	 * ・結果はMEASURED_ATの降順
	 * @param userId ユーザ識別情報
	 * @param swingFilterInfo データ取得条件
	 * @return スイング情報を表示用に変換したリスト
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public List<SwingLibraryViewInfo> getSwingInfoList(String userId,
			SwingFilterInfo swingFilterInfo) throws DBAccessFatalException {
		// Builds one SwingLibraryViewInfo per calendar day of non-deleted swings matching the
		// filter, newest first. Rows measured on days A, A, B in descending order produce a group
		// for A with two items and a group for B with one.
		List<SwingLibraryViewInfo> swingLibraryViewInfoList = new ArrayList<>();
		Cursor cur = null;

		try {
			// クエリのパラメータを編集
			String[] columns 	= new String[]{
					"SWING_ID",
					"MEASURED_AT",
					"CLUB_TYPE",
					"BOOKMARK_FLAG",
					"IMPACT_HEAD_SPEED",
					"TOP_SHAFT_ROTATION",
					"GRIP_RATIO",
					"RATING",
					"USER_COMMENT"
			};
			StringBuilder buff = new StringBuilder();
			List<String> buffArgs = new ArrayList<>();
			// Flag 3 rows are logically deleted and excluded from the library.
			buff.append("USER_ID = ? AND DIRTY_FLAG != ?");
			buffArgs.add(userId);
			buffArgs.add(Integer.toString(3));

			// ブックマークのみ表示するが設定されている場合
			if (swingFilterInfo.isBookmarkFlag()) {
				// A false bookmark flag adds no clause, so it means all swings rather than
				// unbookmarked ones.
				buff.append(" AND BOOKMARK_FLAG = ?");
				buffArgs.add(Integer.toString(FormatterUtil.convertBool2Int(swingFilterInfo.isBookmarkFlag())));
			}

			// 評価が設定されている場合
			if (swingFilterInfo.getRating() != -1) {
				// -1 marks an unset rating; other values must match exactly.
				buff.append(" AND RATING = ?");
				buffArgs.add(Integer.toString(swingFilterInfo.getRating()));
			}

			// クラブが設定されている場合
			if (swingFilterInfo.getClubType().size() > 0 ) {
				int clubType;
				buff.append(" AND ( ");
				Iterator<Integer> iter = swingFilterInfo.getClubType().iterator();
				while (iter.hasNext()) {
					clubType = iter.next();
					buff.append(" CLUB_TYPE = ? ");
					buffArgs.add(Integer.toString(clubType));

					if (iter.hasNext()) {
						buff.append(" OR ");
					}
				}
				buff.append(" ) ");
			}

			// ターゲットが設定されている場合
			if (swingFilterInfo.getTargetBallFlight() != -1) {
				buff.append(" AND TARGET_BALL_FLIGHT = ?");
				buffArgs.add(Integer.toString(swingFilterInfo.getTargetBallFlight()));
			}

			// 計測日付が設定されている場合
			if (swingFilterInfo.getFromMeasuredAt() != null) {
				buff.append(" AND MEASURED_AT >= ?");
				buffArgs.add(FormatterUtil.convertDate2DBStr(swingFilterInfo.getFromMeasuredAt()));
			}
			if (swingFilterInfo.getToMeasuredAt() != null) {
				buff.append(" AND MEASURED_AT <= ?");
				buffArgs.add(FormatterUtil.convertDate2DBStr(swingFilterInfo.getToMeasuredAt()));
			}

			String selection 	= buff.toString();
			String[] selectionArgs = buffArgs.toArray(new String[0]);
			String orderBy = "MEASURED_AT DESC";

			// クエリ実行
			cur = mDB.query("SWING_TABLE",		  	 // テーブル
					columns, 				// カラム
					selection, 				// WHERE句
					selectionArgs,		 	// WHEREパラメータ
					null,					// GROUP BY句
					null,					// HAVING句
					orderBy);				// ORDER BY句

			// カーソルを移動
			cur.moveToFirst();

			// スイングリストの編集
			List<SwingListItem> swingList = new ArrayList<>();
			Date compDate = null;
			// Formatting to yyyyMMdd and parsing back truncates each time to midnight in the
			// default time zone, so two swings on the same day compare equal.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			while (! cur.isAfterLast()) {

				// スイング一覧項目を生成
				SwingListItem swingListItem = new SwingListItem();

				int index = cur.getColumnIndex("SWING_ID");
				swingListItem.setSwingId(cur.getInt(index));

				index = cur.getColumnIndex("CLUB_TYPE");
				swingListItem.setClubTypeValue(cur.getInt(index));

				index = cur.getColumnIndex("BOOKMARK_FLAG");
				swingListItem.setBookmarkFlag(FormatterUtil.convertInt2Bool(cur.getInt(index)));

				index = cur.getColumnIndex("IMPACT_HEAD_SPEED");
				swingListItem.setImpactHeadSpeed(cur.getFloat(index));

				index = cur.getColumnIndex("TOP_SHAFT_ROTATION");
				swingListItem.setTopShaftRotation(cur.getFloat(index));

				index = cur.getColumnIndex("GRIP_RATIO");
				swingListItem.setGripRatio(cur.getFloat(index));

				index = cur.getColumnIndex("RATING");
				swingListItem.setRating(cur.getInt(index));

				index = cur.getColumnIndex("USER_COMMENT");
				swingListItem.setComment(cur.getString(index));

				index = cur.getColumnIndex("MEASURED_AT");
				Date rawMeasuredAt = FormatterUtil.convertDBStr2Date(cur.getString(index));
				swingListItem.setMeasuredAt(rawMeasuredAt);

				// ----- 年月日比較用 ----------------------
				String buffStr = fmt.format(rawMeasuredAt);

				Date measuredAt = null;
				try {
					measuredAt = fmt.parse(buffStr);
				} catch (ParseException e) {
					//NOP
				}

				// Rows arrive sorted by time descending, so swings of one day are contiguous and a
				// change of day closes the current group.
				if (compDate == null) {
					compDate = measuredAt;

				} else {
					if (compDate.compareTo(measuredAt) != 0) {
						// 日付が異なる場合
						SwingLibraryViewInfo swingLibraryViewInfo = new SwingLibraryViewInfo();
						swingLibraryViewInfo.setMeasuredAt(compDate);
						swingLibraryViewInfo.setSwingList(swingList);
						swingLibraryViewInfoList.add(swingLibraryViewInfo);
						swingList = new ArrayList<>();
						compDate = measuredAt;
					}
				}
				
				// The item joins the current group after any group switch, so it lands under its
				// own day.
				swingList.add(swingListItem);
				cur.moveToNext();
			}

			// 最後の一件
			SwingLibraryViewInfo swingLibraryViewInfo = new SwingLibraryViewInfo();
			swingLibraryViewInfo.setMeasuredAt(compDate);
			swingLibraryViewInfo.setSwingList(swingList);
			swingLibraryViewInfoList.add(swingLibraryViewInfo);

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return swingLibraryViewInfoList;
	}
	
	/**
	 * 指定SwingIDのSwingInfoを取得する
	 * @param swingId SwingID
	 * @return SwingInfo
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public SwingInfo getSwingInfo(int swingId)
			throws DBAccessFatalException  {
		
		// 条件
		String selection 	= "SWING_ID = ? AND DIRTY_FLAG != ?";
		// Flag 3 rows are excluded, so a logically deleted swing returns null here.
		String[] selectionArgs = new String[]{Integer.toString(swingId),
				Integer.toString(3)};
		return execGetSwingInfo(selection, selectionArgs);
	}
	
	/**
	 * 指定ユーザ・計測日時のSwingInfoを取得します
	 * @param userId ユーザID
	 * @param measuredAt 測定日時
	 * @return SwingInfo
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public SwingInfo getSwingInfo(String userId, Date measuredAt)
			throws DBAccessFatalException  {
		
		// 条件
		String selection = "USER_ID = ? AND MEASURED_AT = ? AND DIRTY_FLAG != ?";
		// Matches the stored MEASURED_AT text exactly, so the Date must format to the same string
		// that was written at registration.
		String[] selectionArgs = new String[]{
				userId,
				FormatterUtil.convertDate2DBStr(measuredAt),
				Integer.toString(3)};
		
		return execGetSwingInfo(selection, selectionArgs);
	}
	
	/**
	 * 未サーバ同期スイング件数を取得する
	 * @param userId ユーザID
	 * @return 未同期スイング件数
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public int getUnSyncSwingCount(String userId) throws DBAccessFatalException {
		
		int	swingCount = 0;
		Cursor cur = null;
		try {
			// 条件
			String[] columns 	= new String[]{"SWING_ID"};
			// Flags 1 and 2 are the swings execSyncLocalToServer would send.
			String selection 	= "USER_ID = ? AND (DIRTY_FLAG == ? OR DIRTY_FLAG == ?)";
			String[] selectionArgs = new String[]{userId,
					Integer.toString(1),
					Integer.toString(2)};
			
			// クエリ実行
			cur = mDB.query("SWING_TABLE",		// テーブル名
									columns, 				// カラム
									selection, 				// WHERE句
									selectionArgs,		 	// WHEREパラメータ
									null,					// GROUP BY句
									null,					// HAVING句
									null);					// ORDER BY句
				   
			// 件数を取得
			swingCount = cur.getCount();
			
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return swingCount;
	}
	
	/**
	 * 登録スイング件数を取得する
	 * @param userId ユーザID
	 * @return 登録スイング件数
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public int getRegisteredSwingCount(String userId) throws DBAccessFatalException {
		
		int	swingCount = 0;
		Cursor cur = null;
		try {
			// 条件
			String[] columns 	= new String[]{"SWING_ID"};
			// Counts swings that are not logically deleted; getSwingInfoCountExceedUpperLimit uses
			// this count for the 300-swing limit.
			String selection 	= "USER_ID = ? AND DIRTY_FLAG != ?";
			String[] selectionArgs = new String[]{userId,
					Integer.toString(3)};
			
			// クエリ実行
			cur = mDB.query("SWING_TABLE",		// テーブル名
									columns, 				// カラム
									selection, 				// WHERE句
									selectionArgs,		 	// WHEREパラメータ
									null,					// GROUP BY句
									null,					// HAVING句
									null);					// ORDER BY句
				   
			// 件数を取得
			swingCount = cur.getCount();
			
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return swingCount;
	}

	/**
	 * リクエストモデル（SwingRawDataDetail）のデータをデータベースに登録する
	 * @param swingId 測定元スイングID
	 * @param measurementInfo 測定スイング情報
	 * @param rawData 測定生データ
	 * @throws DBAccessException
	 * @throws DBAccessFatalException
	 * @return DATA_ID
	 */
	public int registerSwingRawData(int swingId,
			MeasurementInfo measurementInfo,
			byte[] rawData)
					throws DBAccessException, DBAccessFatalException {
		// Returns the raw-data row id, or -1 if the insert fails without an exception.
		int DataId = -1;
		
		beginTransaction();
		
		try {
			// データ登録
			DataId =execRegisterSwingRawData(swingId, measurementInfo, rawData);
			
			// 正常終了
			setTransactionSuccessful();
			
		} finally {
			endTransaction();
		}
		
		return DataId;
	}

	/**
	 * 指定SwingIDの測定データ情報リストを取得する
	 * @param swingId SwingID
	 * @return 測定データリスト
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public List<MeasurementInfo> getSwingRawDataInfoList(int swingId)
			throws DBAccessFatalException {
		
		// Reads metadata for each raw-data row of a swing but not the RAW_DATA blob, which
		// getSwingRawData loads one row at a time.
		List<MeasurementInfo> measurementInfoList = new ArrayList<>();
		Cursor cur = null;

		try {
			// クエリのパラメータを編集
			String[] columns 	= new String[]{
					"DATA_ID",
					"SWING_DATA_TYPE",
					"DATA_TYPE",
					"MODEL_NAME",
					"FIRMWARE_VERSION",
					"SERIAL_NO",
					"IMU_NAME"
			};
			String selection 	= "SWING_ID = ?";
			String[] selectionArgs = new String[]{Integer.toString(swingId)};

			// クエリ実行
			cur = mDB.query("SWING_RAW_DATA_TABLE",  	// テーブル
					columns, 				// カラム
					selection, 				// WHERE句
					selectionArgs,		 	// WHEREパラメータ
					null,					// GROUP BY句
					null,					// HAVING句
					null);					// ORDER BY句

			// カーソルを移動
			cur.moveToFirst();
			while (! cur.isAfterLast()) {
				
				// 測定データ情報を生成
				MeasurementInfo measurementInfo = new MeasurementInfo();
				
				int index = cur.getColumnIndex("SWING_DATA_TYPE");
				measurementInfo.setSwingDataType(cur.getInt(index));
				
				MeasurementDataInfo measurementDataInfo = new MeasurementDataInfo();
				index = cur.getColumnIndex("DATA_ID");
				// DATA_ID is read as a String, the form getSwingRawData expects and the key used
				// for upload streams.
				measurementDataInfo.setDataId(cur.getString(index));
				
				index = cur.getColumnIndex("DATA_TYPE");
				measurementDataInfo.setDataType(cur.getInt(index));
				measurementInfo.setMeasurementData(measurementDataInfo);
				
				SensorInfo sensorInfo = new SensorInfo();
				index = cur.getColumnIndex("MODEL_NAME");
				sensorInfo.setModelName(cur.getString(index));
				
				index = cur.getColumnIndex("FIRMWARE_VERSION");
				sensorInfo.setFirmwareVersion(cur.getString(index));
				
				index = cur.getColumnIndex("SERIAL_NO");
				sensorInfo.setSerialNo(cur.getString(index));
				
				index = cur.getColumnIndex("IMU_NAME");
				sensorInfo.setImuName(cur.getString(index));
				measurementInfo.setSensor(sensorInfo);
				
				measurementInfoList.add(measurementInfo);
				cur.moveToNext();
			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);

		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return measurementInfoList;
	}
	
	/**
	 * 指定Data_IDの測定生データを取得する
	 * @param dataId DATA_ID
	 * @return 測定スイングローデータ
	 * @throws DBAccessFatalException DBアクセスエラー（致命的）
	 */
	public byte[] getSwingRawData(String dataId)
			throws DBAccessFatalException {
		
		// Stays null when no row has the given DATA_ID.
		byte[] rawData = null;
		Cursor cur = null;
		try {
			// クエリのパラメータ
			String[] columns 		= new String[]{"RAW_DATA"};
			String selection 	= "DATA_ID = ?";
			String[] selectionArgs = new String[]{dataId};
			
			// クエリ実行
			cur = mDB.query("SWING_RAW_DATA_TABLE",  	// テーブル
									columns, 				// カラム
									selection, 				// WHERE句
									selectionArgs,		 	// WHEREパラメータ
									null,					// GROUP BY句
									null,					// HAVING句
									null);					// ORDER BY句
				   
			// カーソルを移動
			cur.moveToFirst();
			if (! cur.isAfterLast()) {

				// 測定生データを取得
				int index = cur.getColumnIndex("RAW_DATA");
				rawData = cur.getBlob(index);
			}
			
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return rawData;
	}
	
	/**
	 * スイング情報をサーバと同期するタスクを開始する
	 * @param userId ユーザID
	 * @param listener タスク完了時の通知先
	 */
	public void syncSwing(String userId, SyncSwingTaskListener listener) {
		// The reference is kept so cancelSyncSwingInfo can stop this task; a later call replaces
		// it, and the earlier task can then no longer be cancelled through this DAO.
		SyncSwingTask syncSwingTask = new SyncSwingTask();
		syncSwingTask.setListener(listener);
		syncSwingTask.execute(new Object[]{userId});
		mSyncSwingInfoTask = syncSwingTask;
	}
	
	/**
	 * syncSwingのキャンセルを行う
	 */
	public void cancelSyncSwingInfo(){
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener gets
		// onCancel. The sync loops check isCancelled between swings, so the swing in progress
		// finishes or rolls back first.
		if (mSyncSwingInfoTask != null){
			mSyncSwingInfoTask.cancel(true);
			mSyncSwingInfoTask = null;
		}
	}
	
	/**
	 * 指定ページが最終アクセス日時から更新されたかどうかを取得する。
	 * @param url ページのURL
	 * @param lastModifiedDate ページ最終更新日時
	 * @param listener タスク完了時の通知先
	 */
	public void checkModifiedPage(
			String url, Date lastModifiedDate, 
			CheckModifiedPageTaskListener listener) {
		// The task skips the server for an empty URL and reports null.
		CheckModifiedPageTask checkModifiedPageTask = new CheckModifiedPageTask();
		checkModifiedPageTask.setListener(listener);
		checkModifiedPageTask.execute(new Object[]{url, lastModifiedDate});
	}

	/**
	 * サービス登録後の処理を行うタスクを開始する
	 * @param userId ユーザID
	 * @param accessTokenInfo アクセストークン情報
	 * @param accountInfo アカウント情報
	 * @param filterInfoForAccount スイングライブラリ画面フィルタ情報
	 * @param listener タスク完了時の通知先
	 */
	public void registerServiceAfterProcess(
			String userId, AccessTokenInfo accessTokenInfo,
			AccountInfo accountInfo, UpdataFilterForAccountInfo filterInfoForAccount,
			RegisterServiceAfterProcessTaskListener listener) {
		
		// タスクの移譲
		RegisterServiceAfterProcessTask registerServiceTask = new RegisterServiceAfterProcessTask();
		// Parameters are passed as user id, token, account and filter, the order the task casts
		// them in; the filter must not be null because the task reads it directly.
		registerServiceTask.setListener(listener);

		registerServiceTask.execute(new Object[]{
				userId, accessTokenInfo, accountInfo, filterInfoForAccount});
	}

	/**
	 * 指定ユーザのスイングIDリストを返す
	 * ・DIRTYFLAG : 指定しない場合は -1
	 * @param userId ユーザID
	 * @param dirtyFlag DIRTY_FLAG
	 * @return スイングIDリスト
	 * @throws DBAccessFatalException
	 */
	private List<Integer> getSwingIdList(String userId, int dirtyFlag)
			throws DBAccessFatalException {
		// Returns local SWING_ID values; -1 for dirtyFlag disables the flag condition.
		// getServerSwingIdList is the counterpart that returns server IDs.
		List<Integer> localSwingIdList = new ArrayList<>();
		Cursor cur = null;

		// 条件
		String[] columns = new String[]{"SWING_ID"};

		StringBuilder buff = new StringBuilder();
		buff.append("USER_ID = ? ");
		List<String> buffArgs = new ArrayList<>();
		buffArgs.add(userId);

		if (dirtyFlag != -1) {
			buff.append(" AND DIRTY_FLAG = ?");
			buffArgs.add(Integer.toString(dirtyFlag));
		}

		String selection 	= buff.toString();
		String[] selectionArgs = buffArgs.toArray(new String[]{});

		try {
			// クエリ実行
			cur = mDB.query("SWING_TABLE",		  // テーブル名
					columns, 				// カラム
					selection, 				// WHERE句
					selectionArgs,		 	// WHEREパラメータ
					null,					// GROUP BY句
					null,					// HAVING句
					null);					// ORDER BY句

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				// スイングIDを取得
				int index = cur.getColumnIndex("SWING_ID");
				localSwingIdList.add(cur.getInt(index));
				cur.moveToNext();
			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);

		} finally {
			// カーソルを閉じる
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		return localSwingIdList;
	}

	/**
	 * 指定ページが最終アクセス日時から更新されたかどうか取得するタスク
	 */
	private class CheckModifiedPageTask extends AsyncTask<Object, Integer, Date> {

		private CheckModifiedPageTaskListener mListener;
		
		private void setListener(CheckModifiedPageTaskListener listener) {
			mListener = listener;
		}
		
		@Override
		protected Date doInBackground(Object... params) {
			// params hold the URL at index 0 and the last access date at index 1.
			String url = (String)params[0];
			Date lastAccessDate = (Date)params[1];
			Date lastModiDate = null;
			
			// An empty URL skips the request and reports null to the listener.
			if (url.length() != 0) {
				ServerAccesser accesser = new ServerAccesser(mContext);
				lastModiDate = accesser.checkModifiedPage(url, lastAccessDate);
			}
			return lastModiDate;
		}

		@Override
		protected void onPostExecute(Date result) {
			// Runs on the UI thread with the date from the server, or null.
			mListener.onCheckFinish(result);
		}
	}
	
	public interface CheckModifiedPageTaskListener {
		/**
		 * ページ更新情報チェック完了
		 * @param lastModifiedDate ページの最終更新日時(URLが空の場合はnull)
		 */
		void onCheckFinish(Date lastModifiedDate);
	}
	
	/**
	 * The two progress methods are called from doInBackground inside the sync loops, not on the UI
	 * thread, while onSuccess, onCancel and the error methods arrive through AsyncTask's UI-thread
	 * callbacks.
	 */
	public interface SyncSwingTaskListener {
		
		/**
		 * サーバからローカルへの反映の進捗を通知する
		 * @param current 現在位置（実行件数）
		 * @param total　処理対象の総数
		 */
		void notifyServerToLocalUpdateProgress(int current, int total);
		
		/**
		 * ローカルからサーバへの反映の進捗を通知する
		 * @param current 現在位置（実行件数）
		 * @param total　処理対象の総数
		 */
		void notifyLocalToServerUpdateProgress(int current, int total);

		/**
		 * 同期完了
		 */
		void onSuccess();
		/**
		 * 処理キャンセル
		 */
		void onCancel();

		/**
		 * サーバアクセスエラーを通知する
		 * @param e ServerAccessException
		 */
		void notifyServerAccessExceeption(ServerAccessException e);

		/**
		 * DBアクセスエラーを通知する
		 * @param e DBAccessException
		 */
		void notifyDBAccessException(DBAccessException e);

		/**
		 * DBアクセスエラー（致命的）を通知する
		 * @param e DBAccessFatalException
		 */
		void notifyDBAccessFatalException(DBAccessFatalException e);

	}
	
	public interface RegisterServiceAfterProcessTaskListener {
		
		/**
		 * 処理が成功した。
		 */
		void onSuccess();
		
		/**
		 * サーバアクセスエラーを通知する
		 * @param e ServerAccessException
		 */
		void notifyServerAccessExceeption(ServerAccessException e);

		/**
		 * DBアクセスエラーを通知する
		 * @param e DBAccessException
		 */
		void notifyDBAccessException(DBAccessException e);

		/**
		 * DBアクセスエラー（致命的）を通知する
		 * @param e DBAccessFatalException
		 */
		void notifyDBAccessFatalException(DBAccessFatalException e);

	} 
	
	/**
	 * クラブコンパレータークラス(クラブカテゴリ順)
	 */
	private class ClubInfoComparator implements Comparator<ClubInfo> {
		/**
		 * Compares only getClubCategory; equal categories return 0, so the stable Collections.sort
		 * in getClubInfoList keeps the SQL order of type and number inside each category.
		 */
		@Override
		public int compare(ClubInfo clubInfo1, ClubInfo clubInfo2) {
			final int RETURN_VALUE_SMALL = -1;
			final int RETURN_VALUE_EQUAL = 0;
			final int RETURN_VALUE_LARGE = 1;
			
			int result = RETURN_VALUE_EQUAL;
			
			int clubCategory1 = clubInfo1.getClubCategory();
			int clubCategory2 = clubInfo2.getClubCategory();

			if (clubCategory1 < clubCategory2) {
				result = RETURN_VALUE_SMALL;
			} else if (clubCategory1 == clubCategory2) {
				result = RETURN_VALUE_EQUAL;
			} else if (clubCategory1 > clubCategory2) {
				result = RETURN_VALUE_LARGE;
			}
			
			return result;
		}
	}

	/**
	 * プロファイルの登録
	 * @condition ユーザーがNullの場合のチェックは本メソッドではしない
	 * @param userId ユーザーID 
	 * @param profileInfo プロファイル
	 * @throws DBAccessException 入力された値がデータベースに登録できない形式の場合
	 * @throws DBAccessFatalException 内部データベースに何らかの問題がある場合
	 */	
	private void execRegisterProfileInfo(String userId, ProfileInfo profileInfo) 
			throws DBAccessException, DBAccessFatalException {
		// The profile row must exist before execUpdateSwingFilterInfo runs, because that helper is
		// an UPDATE and would change nothing otherwise.
		try {
			ContentValues values = new ContentValues(); 
			values.put("USER_ID", userId);
			values.put("NAME", profileInfo.getName());
			values.put("HEIGHT", profileInfo.getHeight());
			values.put("GOLF_SWING_TYPE", profileInfo.getGolfSwingType());
			values.put("GOLF_AVARAGE_SCORE", profileInfo.getGolfAverageScore());
			values.put("GOLF_PLAYER_TYPE", profileInfo.getGolfPlayerType());
			values.put("COUNTRY", profileInfo.getCountry());
			values.put("DISP_UNIT", profileInfo.getDispUnit());
			values.put("PLAYER_ETAG", profileInfo.getEtag());
			values.put("PLAYER_DIRTY_FLAG", profileInfo.getDirtyFlag());
			
			mDB.insert("USER_PROFILE_TABLE", null, values);
			
			//スイングフィルタを保存
			SwingFilterInfo filterInfo = new SwingFilterInfo();
			// A freshly constructed SwingFilterInfo supplies the default filter columns for the
			// new profile.
			execUpdateSwingFilterInfo(userId, filterInfo);
			
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * GetServerAccountTask uses this token, or the stored one when it is null, and only reads from
	 * the server.
	 */
	public void getServerAccount(String userId, AccessTokenInfo accessTokenInfo,
								 final GetServerAccountTaskListener listner) {
		GetServerAccountTask getServerAccountTask = new GetServerAccountTask();
		getServerAccountTask.setListener(listner);
		Object[] params = {userId, accessTokenInfo};
		getServerAccountTask.execute(params);
	}
	
	public interface GetServerAccountTaskListener {
		public void onSuccess(AccountInfo accountInfo);
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(
				DBAccessFatalException e);
	}
	
	/**
	 * スイングIDリスト取得
	 * @param userId ユーザーID
	 * @param dirtyFlag dirty_flag=-1はフィルタリング条件に入れない
	 */
	private List<String> getServerSwingIdList(String userId,int dirtyFlag) throws DBAccessFatalException {
		// Returns server-side IDs from the ID column, not local SWING_ID values; with flag 3 these
		// are the server IDs of logically deleted swings.
		List<String> serverSwingIdList = new ArrayList<String>();

		Cursor cur = null;
		try {
			String[] columns = {"ID"};
			StringBuilder buff = new StringBuilder();
			buff.append("USER_ID = ? ");
			List<String> buffArgs = new ArrayList<String>();
			buffArgs.add(userId);
			// -1 disables the flag condition, matching getSwingIdList.
			if(dirtyFlag != -1){
				buff.append(" AND DIRTY_FLAG = ?");
				buffArgs.add(Integer.toString(dirtyFlag));
			}
			final String selection = buff.toString();
			final String[] selectionArgs = buffArgs.toArray(new String[]{});

			cur = mDB.query("SWING_TABLE", columns, selection,
					selectionArgs, null, null, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int index = cur.getColumnIndex("ID");
				String id = cur.getString(index);

				serverSwingIdList.add(id);

				cur.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (SQLiteException e) {
					throw new DBAccessFatalException(e);
				}
			}
		}
		return serverSwingIdList;
	}

	/**
	 * メールアドレスをキーにユーザー情報を取得
	 * 
	 * @param emailAddress
	 *            メールアドレス
	 * @return ユーザー情報
	 * @throws DBAccessFatalException
	 */
	private UserInfo getUserInfoByMailAddress(String emailAddress)
			throws DBAccessFatalException {
		// COLLATE nocase makes the match case-insensitive for ASCII letters, so addresses
		// differing only in letter case find the same account.
		String selection = "EMAIL_ADDRESS COLLATE nocase = ?";
		String[] selectionArgs = { emailAddress };

		AccountInfo accountInfo = execSelectAccountInfo(selection,
				selectionArgs);
		if (accountInfo == null) {
			return null;
		}

		selection = "USER_ID = ?";
		selectionArgs = new String[] { accountInfo.getUserId() };

		// The profile may be null even when the account exists; execOffLineValidation rejects that
		// case.
		ProfileInfo profileInfo = execSelectProfileInfo(selection,
				selectionArgs);

		UserInfo userInfo = new UserInfo();
		userInfo.setAccountInfo(accountInfo);
		userInfo.setProfileInfo(profileInfo);

		return userInfo;
	}

	/**
	 * ユーザーIDをキーにユーザー情報を取得
	 * 
	 * @param userId
	 *            ユーザーID
	 * @return ユーザー情報
	 * @throws DBAccessFatalException
	 */
	private UserInfo getUserInfoByUserId(String userId)
			throws DBAccessFatalException {
		// Both lookups share one WHERE clause; either part of the result may be null.
		String selection = "USER_ID = ?";
		String[] selectionArgs = { userId };

		AccountInfo accountInfo = execSelectAccountInfo(selection,
				selectionArgs);
		ProfileInfo profileInfo = execSelectProfileInfo(selection,
				selectionArgs);

		UserInfo userInfo = new UserInfo();
		userInfo.setAccountInfo(accountInfo);
		userInfo.setProfileInfo(profileInfo);

		return userInfo;
	}

	/**
	 * アカウント情報の取得
	 * 
	 * @param selection
	 *            WHERE句
	 * @param selectionArgs
	 *            WHERE句パラメータ
	 * @return アカウント情報 アカウント情報が取得できない場合にはNullを返す
	 * @throws DBAccessFatalException
	 *             データベースが予期しない状態の場合
	 */
	private AccountInfo execSelectAccountInfo(String selection,
			String[] selectionArgs) throws DBAccessFatalException {
		// Returns null when nothing matches; only the first row of the cursor is used.
		AccountInfo accountInfo = null;
		Cursor cur = null;
		try {
			String[] columns = { "USER_ID", "EMAIL_ADDRESS", "PASSWORD", "SEX",
					"BIRTH_DAY", "EMAIL_ADDRESS_VERIFIED",
					"REGISTRATION_COMPLETED", "ACCOUNT_ETAG",
					"ACCOUNT_DIRTY_FLAG", "MIGRATION_MESSAGE_SHOW_DATE",
					"SENSING_ID_ENABLE" };

			cur = mDB.query("USER_ACCOUNT_TABLE", columns, selection,
					selectionArgs, null, null, null);

			// 取得データ設定
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				accountInfo = new AccountInfo();

				int index = cur.getColumnIndex("USER_ID");
				String userId = cur.getString(index);
				accountInfo.setUserId(userId);

				index = cur.getColumnIndex("EMAIL_ADDRESS");
				accountInfo.setEmailAddress(cur.getString(index));

				index = cur.getColumnIndex("PASSWORD");
				accountInfo.setPassword(cur.getString(index));

				index = cur.getColumnIndex("SEX");
				accountInfo.setSex(cur.getInt(index));

				index = cur.getColumnIndex("BIRTH_DAY");
				accountInfo.setDateOfBirth(cur.getString(index));

				index = cur.getColumnIndex("EMAIL_ADDRESS_VERIFIED");
				accountInfo.setEmailAddressVerified(FormatterUtil
						.convertInt2Bool(cur.getInt(index)));

				index = cur.getColumnIndex("REGISTRATION_COMPLETED");
				accountInfo.setRegistrationCompleted(FormatterUtil
						.convertInt2Bool(cur.getInt(index)));

				index = cur.getColumnIndex("ACCOUNT_ETAG");
				accountInfo.setEtag(cur.getString(index));

				index = cur.getColumnIndex("ACCOUNT_DIRTY_FLAG");
				accountInfo.setDirtyFlag(cur.getInt(index));

				index = cur.getColumnIndex("MIGRATION_MESSAGE_SHOW_DATE");
				accountInfo.setDateOfMigrationMessageShow(cur.getString(index));

				index = cur.getColumnIndex("SENSING_ID_ENABLE");
				// SENSING_ID_ENABLE is stored as an integer and converted to boolean.
				accountInfo.setSensingIdEnable(FormatterUtil.convertInt2Bool(cur.getInt(index)));
			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (SQLiteException e) {
					throw new DBAccessFatalException(e);
				}
			}
		}
		return accountInfo;
	}

	/**
	 * プロファイルの取得
	 * 
	 * @param selection
	 *            WHERE句
	 * @param selectionArgs
	 *            WHERE句パラメータ
	 * @return プロファイル プロファイルが取得できない場合にはNullを返す
	 * @throws DBAccessFatalException
	 *             データベースが予期しない状態の場合
	 */
	private ProfileInfo execSelectProfileInfo(String selection,
			String[] selectionArgs) throws DBAccessFatalException {
		// Returns null when nothing matches; only the first row is used.
		ProfileInfo profileInfo = null;
		Cursor cur = null;
		try {
			String[] columns = { "USER_ID", "NAME", "GOLF_PLAYER_TYPE",
					"GOLF_SWING_TYPE", "HEIGHT", "GOLF_AVARAGE_SCORE", "COUNTRY",
					"DISP_UNIT", "PLAYER_ETAG", "PLAYER_DIRTY_FLAG" };

			cur = mDB.query("USER_PROFILE_TABLE", columns, selection,
					selectionArgs, null, null, null);

			// 取得データ設定
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				profileInfo = new ProfileInfo();

				int index = cur.getColumnIndex("USER_ID");
				// The user id is kept only to look up a localized name below.
				String userId = cur.getString(index);

				index = cur.getColumnIndex("NAME");
				profileInfo.setName(cur.getString(index));

				index = cur.getColumnIndex("HEIGHT");
				profileInfo.setHeight(cur.getInt(index));

				index = cur.getColumnIndex("GOLF_SWING_TYPE");
				profileInfo.setGolfSwingType(cur.getInt(index));

				index = cur.getColumnIndex("GOLF_AVARAGE_SCORE");
				profileInfo.setGolfAverageScore(cur.getInt(index));

				index = cur.getColumnIndex("GOLF_PLAYER_TYPE");
				profileInfo.setGolfPlayerType(cur.getInt(index));

				index = cur.getColumnIndex("COUNTRY");
				profileInfo.setCountry(cur.getString(index));

				index = cur.getColumnIndex("DISP_UNIT");
				profileInfo.setDispUnit(cur.getInt(index));

				index = cur.getColumnIndex("PLAYER_ETAG");
				profileInfo.setEtag(cur.getString(index));

				index = cur.getColumnIndex("PLAYER_DIRTY_FLAG");
				profileInfo.setDirtyFlag(cur.getInt(index));

				// プレイヤータイプが1以外の場合は、端末言語(無ければ英語)のローカライズ名で上書きする
				if (profileInfo.getGolfPlayerType() != 1) {
					String playerName = null;
					String language = mContext.getResources()
							.getConfiguration().locale.getLanguage();
					if (language != null) {
						playerName = getLocalizePlayerName(userId, language);
					}
					if (playerName == null) {
						playerName = getLocalizePlayerName(userId, Locale.ENGLISH.getLanguage());
					}
					if (playerName != null) {
						profileInfo.setName(playerName);
					}
				}

			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (SQLiteException e) {
					throw new DBAccessFatalException(e);
				}
			}
		}
		return profileInfo;
	}

	/**
	 * アクセストークン取得
	 * 
	 * @param userId
	 *            ユーザーID
	 * @throws ServerAccessException
	 *             サーバーアクセス時にエラーが発生した場合
	 * @throws DBAccessFatalException
	 *             データベースアクセス時に何らかのエラーが発生した場合
	 * @throws DBAccessException
	 */
	private AccessTokenInfo getAccessTokenInfo(String userId)
			throws ServerAccessException, DBAccessFatalException,
			DBAccessException {
		// Returns null when no token is stored, which makes several sync helpers return without
		// work.
		AccessTokenInfo accessTokenInfo = null;
		Cursor cur = null;
		try {
			String[] columns = { "ACCESS_TOKEN", "TOKEN_TYPE", "EXPIES_IN",
					"TOKEN_ISSUE_DATE", "REFRESH_TOKEN", "SUBJECT_TYPE",
					"SUBJECT_ID" };
			String selection = "USER_ID = ?";
			String[] selectionArgs = { userId };

			cur = mDB.query("ACCESS_TOKEN_TABLE", columns, selection,
					selectionArgs, null, null, null);

			// 取得データ設定
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				accessTokenInfo = new AccessTokenInfo();

				int index = cur.getColumnIndex("ACCESS_TOKEN");
				accessTokenInfo.setAccessToken(cur.getString(index));

				index = cur.getColumnIndex("TOKEN_TYPE");
				accessTokenInfo.setTokenType(cur.getString(index));

				index = cur.getColumnIndex("EXPIES_IN");
				accessTokenInfo.setExpiresIn(cur.getInt(index));

				index = cur.getColumnIndex("TOKEN_ISSUE_DATE");
				accessTokenInfo.setTokenIssueDate(FormatterUtil
						.convertDBStr2Date(cur.getString(index)));

				index = cur.getColumnIndex("REFRESH_TOKEN");
				accessTokenInfo.setRefreshToken(cur.getString(index));

				index = cur.getColumnIndex("SUBJECT_TYPE");
				accessTokenInfo.setSubjectType(cur.getString(index));

				index = cur.getColumnIndex("SUBJECT_ID");
				accessTokenInfo.setSubjectId(cur.getString(index));
			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (SQLiteException e) {
					throw new DBAccessFatalException(e);
				}
			}
		}

		// アクセストークンが期限切れの場合はリフレッシュ(期限の60秒前から)
		if (accessTokenInfo != null) {
			// A refresh happens once the clock passes issue time plus lifetime minus
			// EXPIRES_IN_MARGIN. For a token issued at time T with EXPIES_IN of 3600 seconds,
			// expiry is T + 3,600,000 ms, and refresh starts margin milliseconds earlier.
			long systemTime = System.currentTimeMillis();
			long expirationTime = accessTokenInfo.getTokenIssueDate().getTime()
					+ (long) UnitConverterUtil.sec2MilliSec(accessTokenInfo
							.getExpiresIn())
					- CommonParameter.EXPIRES_IN_MARGIN;
			if (systemTime > expirationTime) {
				ServerAccesser accesser = new ServerAccesser(mContext);
				// The refreshed token replaces the stored row so later calls read it instead of
				// refreshing again.
				accessTokenInfo = accesser.refreshToken(accessTokenInfo
						.getRefreshToken());
				setAccessTokenInfo(userId, accessTokenInfo);
			}
		}

		return accessTokenInfo;
	}

	/**
	 * アクセストークンの設定
	 * @condition ユーザーID=Nullのチェックは本メソッドでおこなわない
	 * @param userId ユーザーID 
	 * @param accessTokenInfo アクセストークン
	 * @throws DBAccessException 入力された値がデータベースに登録できない形式の場合
	 * @throws DBAccessFatalException 内部のデータベースに何らかの問題がある場合
	 */
	private void setAccessTokenInfo(String userId,
			AccessTokenInfo accessTokenInfo) throws DBAccessException,
			DBAccessFatalException {
		// Delete and insert share one transaction, leaving at most one token row per user.
		beginTransaction();
		try {
			execSetAccessTokenInfo(userId, accessTokenInfo);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * ユーザーのクラブ一覧を取得
	 * @param userId ユーザーID
	 * @throws DBAccessFatalException データベースアクセス時に何らかのエラーが発生した場合
	 */ 
	private List<ClubInfo> getClubInfoList(String userId) throws DBAccessFatalException {
		// Reads all clubs of the user, sets each club's category from ClubSetUtil, and returns
		// them sorted by category.
		List<ClubInfo> clubInfoList = new ArrayList<ClubInfo>();

		Cursor cur = null;
		try {
			String[] columns = {"CLUB_NUMBER", "CLUB_TYPE", "CLUB_NAME", "CLUB_LENGTH", "LOFT_ANGLE", "LIE_ANGLE", "FACE_ANGLE", "SHAFT_TYPE", "SHAFT_HARDNESS", "MAKER_ID"};
			String selection = "USER_ID = ?";
			String[] selectionArgs = {userId};
			String orderBy = "CLUB_TYPE, CLUB_NUMBER DESC"; 

			cur = mDB.query("CLUB_TABLE", columns, selection, selectionArgs, null, null, orderBy);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				ClubInfo clubInfo = new ClubInfo();				
				
				int index = cur.getColumnIndex("CLUB_NUMBER");
				clubInfo.setClubNumber(cur.getInt(index));

				index = cur.getColumnIndex("CLUB_TYPE");
				clubInfo.setClubType(cur.getInt(index));
				
				index = cur.getColumnIndex("CLUB_NAME");
				clubInfo.setClubName(cur.getString(index));

				index = cur.getColumnIndex("CLUB_LENGTH");
				clubInfo.setClubLength(cur.getFloat(index));
				
				index = cur.getColumnIndex("LOFT_ANGLE");
				clubInfo.setLoftAngle(cur.getFloat(index));

				index = cur.getColumnIndex("LIE_ANGLE");
				clubInfo.setLieAngle(cur.getFloat(index));

				index = cur.getColumnIndex("FACE_ANGLE");
				clubInfo.setFaceAngle(cur.getFloat(index));
				
				index = cur.getColumnIndex("SHAFT_TYPE");
				clubInfo.setShaftType(cur.getInt(index));

				index = cur.getColumnIndex("SHAFT_HARDNESS");
				clubInfo.setShaftHardness(cur.getInt(index));
				
				index = cur.getColumnIndex("MAKER_ID");
				clubInfo.setMakerId(cur.getInt(index));

				// クラブカテゴリの設定
				int clubCategory = ClubSetUtil.convertClubCategory(clubInfo.getClubType());
				clubInfo.setClubCategory(clubCategory);
				// リストに保持
				clubInfoList.add(clubInfo);

				cur.moveToNext();
			}

		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (SQLiteException e) {
					throw new DBAccessFatalException(e);
				}
			}
		}
		// Collections.sort is stable, so clubs of equal category keep the type-then-number order
		// from the query.
		Collections.sort(clubInfoList, new ClubInfoComparator());
		return clubInfoList;
	}

	/**
	 * クラブセット情報のdirtyFlag・更新日時・ETag(Nullでない場合のみ)を更新する
	 */
	private void execUpdateClubSetInfo(String userId, String etag,
			Date updatedAt, int dirtyFlag) throws DBAccessException,
			DBAccessFatalException {
		// データを更新する
		try {
			// Changes only the CLUB_SET_TABLE row; clubs are untouched. A null ETag keeps the
			// stored one.
			ContentValues values = new ContentValues();
			values.put("DIRTY_FLAG", dirtyFlag);
			values.put("UPDATED_AT",
					FormatterUtil.convertDate2DBStr(updatedAt));
			if (etag != null) {
				values.put("ETAG", etag);
			}

			String whereClause = "USER_ID = ?";
			String[] whereArgs = { userId };

			mDB.update("CLUB_SET_TABLE", values, whereClause, whereArgs);

		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * クラブセットの同期 サーバーとDBの内容は完全に同一にする
	 */
	private void execSyncClubSet(String userId)
			throws ServerAccessException, DBAccessException,
			DBAccessFatalException {

		// Merges the club set with the server. A local set marked 2 is uploaded when the server
		// has no ETag or the local time is later; otherwise the server set replaces the local one.
		// An unchanged local set is replaced when the server ETag differs. Without a stored token
		// nothing happens.
		ClubSetInfo clubSetInfo = getClubSetInfo(userId);

		ServerAccesser accesser = new ServerAccesser(mContext);
		AccessTokenInfo accessTokenInfo = this.getAccessTokenInfo(userId);
		if (accessTokenInfo == null) {
			return;
		}
		accesser.setAccessTokenInfo(accessTokenInfo);
		ClubSetInfo serverClubSetInfo = accesser.getClubsetInfo(userId);

		// サーバーにもローカルにもクラブセットが無い場合は初期クラブセットを作成する
		if (serverClubSetInfo.getEtag() == null) {
			if (clubSetInfo == null) {
				// プロファイルが作成されていない場合は、クラブセットは作成しない
				if (getProfileInfo(userId) == null) {
					return;
				}

				this.beginTransaction();
				try {
					// クラブセットを新規
					execRegisterDefaultClubSetInfo(userId);

					List<ClubInfo> defaultClubSet = ClubSetUtil
							.createInitialSettingClubInfoList();

					for (ClubInfo clubInfo : defaultClubSet) {
						execRegisterClubInfo(userId, clubInfo);
					}
					this.setTransactionSuccessful();
				} finally {
					this.endTransaction();
				}
			}
		}

		this.beginTransaction();
		try {
			// 同期処理
			// クラブセットがローカルで更新された場合
			if (clubSetInfo != null
					&& clubSetInfo.getDirtyFlag() == 2) {
				Date localUpdatedAt = clubSetInfo.getUpdatedAt();
				Date serverUpdatedAt = serverClubSetInfo.getUpdatedAt();

				// Only a strictly later local time wins; equal times keep the server version.
				if ((serverClubSetInfo.getEtag() == null)
						|| (localUpdatedAt.after(serverUpdatedAt))) {
					// ローカルの内容でサーバーを更新
					clubSetInfo.setEtag(null);
					ClubSetInfo updateClubSetInfo = accesser.setClubsetInfo(
							userId, clubSetInfo);

					// ローカルの内容を更新
					execUpdateClubSetInfo(userId, updateClubSetInfo.getEtag(),
							updateClubSetInfo.getUpdatedAt(),
							0);

				} else {
					// サーバーが最新だった場合は上書き
					execUpdateClubSetInfo(userId, serverClubSetInfo);

					// 先頭クラブの番号を設定
					List<ClubInfo> clubList = getClubInfoList(userId);
					execUpdateMeaClubNumber(userId, clubList.get(0)
							.getClubNumber());

				}
			} else {
				// DBが更新されていない場合は、サーバーから取得した内容で更新
				if ((serverClubSetInfo.getEtag() != null)
						&& ((clubSetInfo == null) || (!serverClubSetInfo
								.getEtag().equals(clubSetInfo.getEtag())))) {
					execUpdateClubSetInfo(userId, serverClubSetInfo);

					// 先頭クラブの番号を設定
					List<ClubInfo> clubList = getClubInfoList(userId);
					execUpdateMeaClubNumber(userId, clubList.get(0)
							.getClubNumber());
				}
			}
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
	} //アプリケーションコンテキスト

    /**
     * アカウント情報の同期処理を実施する。
     *
     * @param userId
     * @param updataFilterForAccountInfo サーバーへ更新する場合のみ有効
     * @param accessTokenInfo
     * @throws ServerAccessException
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execSyncAccountInfo(String userId, UpdataFilterForAccountInfo updataFilterForAccountInfo, AccessTokenInfo accessTokenInfo) throws ServerAccessException, DBAccessException, DBAccessFatalException {
        // Chooses direction from the local dirty flag: a non-zero flag uploads the local account,
        // otherwise the server copy is downloaded and stored. Both directions run in one
        // transaction with the local writes.
        String whereClause = "USER_ID = ?";
        String[] whereArgs = {userId};
        AccountInfo accountInfo = execSelectAccountInfo(whereClause, whereArgs);

        ServerAccesser accesser = new ServerAccesser(mContext);
        accesser.setAccessTokenInfo(accessTokenInfo);

        AccountInfo serverAccountInfo;

        beginTransaction();
        try {

            if((accountInfo != null) && (accountInfo.getDirtyFlag() != 0)){
                //サーバーへ更新処理

                // ETagは一律nullをセットする。
                accountInfo.setEtag(null);
                // The upload filter starts with both fields on, is overridden by the caller's
                // filter, and then switches off fields whose local value looks unset.
                UpdataFilterForAccountInfo tmpUpdataFilterForAccountInfo = new UpdataFilterForAccountInfo();
                tmpUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(true);
                tmpUpdataFilterForAccountInfo.setIsSexUpdata(true);
                if(updataFilterForAccountInfo != null) {
                    tmpUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(updataFilterForAccountInfo.getIsDateOfBirthUpdata());
                    tmpUpdataFilterForAccountInfo.setIsSexUpdata(updataFilterForAccountInfo.getIsSexUpdata());
                }
                // 登録されていないデータは更新しない
                // 性別
                if (accountInfo.getSexNoRound() == 0) {
                    tmpUpdataFilterForAccountInfo.setIsSexUpdata(false);
                }

                // 誕生日
                if (accountInfo.getDateOfBirth() == null) {
                    tmpUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(false);
                } else if (accountInfo.getDateOfBirth().length() != "yyyy-MM-dd".length() || accountInfo.getDateOfBirth().endsWith("-00-00")) {
                    tmpUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(false);
                }

                serverAccountInfo = accesser.updateAccountInfo(accountInfo, tmpUpdataFilterForAccountInfo);

                //更新結果をDBに書き戻す
                if (serverAccountInfo != null) {
                    execUpdateAccountInfo(serverAccountInfo);
                }
            } else {
                //サーバーからデータを取得
            	serverAccountInfo = accesser.getAccountInfo(userId);

            	//取得結果をDBに書き戻す
                if (serverAccountInfo != null) {
                	// If a different local user id holds the same email, all of that user's local
                	// data is removed first so one address maps to one local account.
                	String whereClauseEmail = "EMAIL_ADDRESS = ?";
                    String[] whereArgsEmail = {serverAccountInfo.getEmailAddress()};
                    AccountInfo localAccountInfoByEmailAddress = execSelectAccountInfo(whereClauseEmail, whereArgsEmail);
                    if(localAccountInfoByEmailAddress != null){
                    	if(localAccountInfoByEmailAddress.getUserId().equals(serverAccountInfo.getUserId()) == false) {
	                    	//同一メールアドレスでユーザーIDが変わっている場合古いデータを削除する
	                    	execDeleteAllInfo(localAccountInfoByEmailAddress.getUserId());
                    	}
                    }

                    // Inserts when no local account existed, otherwise overwrites it with the
                    // server values.
                    if(accountInfo == null){
                    	execRegisterAccountInfo(serverAccountInfo);
                    }else {
	                    execUpdateAccountInfo(serverAccountInfo);
                    }
                }
            }

            setTransactionSuccessful();
        }finally{
            endTransaction();
        }
    }

    /**
     * プロフィール情報の同期処理を実施する。
     *
     * @param userId
     * @throws ServerAccessException
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execSyncProfileInfo(String userId) throws ServerAccessException, DBAccessException, DBAccessFatalException {

        // Without a stored token the method returns silently. A non-zero local flag uploads the
        // profile; otherwise the server profile is downloaded when it has an ETag.
        String whereClause = "USER_ID = ?";
        String[] whereArgs = {userId};
        ProfileInfo profileInfo = execSelectProfileInfo(whereClause, whereArgs);

        ServerAccesser accesser = new ServerAccesser(mContext);

    	//アクセストークンを取得
        AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);

    	if (accessTokenInfo != null){

	        //アクセストークンをセット
	        accesser.setAccessTokenInfo(accessTokenInfo);

	        ProfileInfo serverProfileInfo;

	        beginTransaction();
	        try {
	            if((profileInfo != null) && (profileInfo.getDirtyFlag() != 0)){
	                //サーバーへ更新処理
	                profileInfo.setEtag(null);

	                serverProfileInfo = accesser.setProfileInfo(userId, profileInfo);

	                //更新結果をDBに書き戻す
	                if (serverProfileInfo != null) {
	                    // 地域と表示単位はローカルの値を維持する
	                    serverProfileInfo.setCountry(profileInfo.getCountry());
	                    serverProfileInfo.setDispUnit(profileInfo.getDispUnit());

	                    execUpdateProfileInfo(userId, serverProfileInfo);
	                }
	            } else {
	                //サーバーからデータを取得
	                serverProfileInfo = accesser.getProfileInfo(userId);

	                //取得結果をDBに書き戻す
	                if (serverProfileInfo.getEtag() != null) {
	                    if(profileInfo == null) {
                            // A new local profile gets the default country and, when the server
                            // unit is 0, the default unit for that country;
                            // execRegisterProfileInfo also writes the default swing filter.
                            if (serverProfileInfo.getCountry() == null) {
                                serverProfileInfo.setCountry(LocaleUtil.getDefualtCountry());
                            }
                            // dispUnitの値が設定されていないときのみデフォルトの値を設定
                            if (serverProfileInfo.getDispUnit() == 0) {
                                serverProfileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(serverProfileInfo.getCountry()));
                            }
	                        execRegisterProfileInfo(userId, serverProfileInfo);
	                    } else {
	                        //更新がある場合はサーバーの情報を優先する
	                        if (!serverProfileInfo.getEtag().equals(profileInfo.getEtag())) {
	                        	// 地域と表示単位が未設定の場合はローカルの値を使用する
                                if (serverProfileInfo.getCountry() == null) { serverProfileInfo.setCountry(profileInfo.getCountry()); }
                                if (serverProfileInfo.getDispUnit() == 0) { serverProfileInfo.setDispUnit(profileInfo.getDispUnit()); }

	            	  	        execUpdateProfileInfo(userId, serverProfileInfo);
	                        }
	                    }
	                }
	            }
	            setTransactionSuccessful();
	        }finally{
	            endTransaction();
	        }
    	}
    }

    /**
     * クラブ情報を登録処理する。
     *
     * @param userId
     * @param clubInfo
     * @return ClubNumber
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private int execRegisterClubInfo(String userId, ClubInfo clubInfo) throws DBAccessException, DBAccessFatalException {
        // The number is computed from the current maximum, so calls in a loop give consecutive
        // numbers: with clubs up to 7, three inserts get 8, 9 and 10. The number in clubInfo is
        // ignored.
        int clubNumber = -1;
        try{
            ContentValues values = new ContentValues();

            // Set number.
            clubNumber = getRegisterClubNumber(userId);
            values.put("CLUB_NUMBER", clubNumber);

            // Set context.
            values.put("USER_ID", userId);
            values.put("CLUB_TYPE", clubInfo.getClubType());
            values.put("CLUB_NAME", clubInfo.getClubName());
            values.put("CLUB_LENGTH", clubInfo.getClubLength());
            values.put("LOFT_ANGLE", clubInfo.getLoftAngle());
            values.put("LIE_ANGLE", clubInfo.getLieAngle());
            values.put("FACE_ANGLE", clubInfo.getFaceAngle());
            values.put("SHAFT_TYPE", clubInfo.getShaftType());
            values.put("SHAFT_HARDNESS", clubInfo.getShaftHardness());
            values.put("MAKER_ID", clubInfo.getMakerId());

            // The number computed above is returned, or -1 when the insert fails.
            if (mDB.insert("CLUB_TABLE", null, values) == -1) {
                clubNumber = -1;
            }
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }

        return clubNumber;
    }

    /**
     * クラブナンバーを取得する。
     *
     * @param userId
     * @return int
     * @throws DBAccessFatalException
     */
    private int getRegisterClubNumber(String userId) throws DBAccessFatalException {
        // A MAX aggregate returns a row even for a user without clubs, and the next number is that
        // maximum plus one; the initial 1 applies when the cursor comes back empty.
        int clubNumber = 1;
        Cursor cur = null;

        try{
            String rawQuery = "" +
                    "SELECT MAX(CLB.CLUB_NUMBER) MAX_CLUB_NUMBER " +
                    " FROM CLUB_TABLE CLB WHERE CLB.USER_ID = ?";

            String[] rawQueryParams = {userId};
            cur = mDB.rawQuery(rawQuery, rawQueryParams);
            cur.moveToFirst();

            if(cur.isAfterLast() == false){
                int index = cur.getColumnIndex("MAX_CLUB_NUMBER");
                clubNumber = cur.getInt(index) + 1;
            }
        }catch(SQLiteException e){
            throw new DBAccessFatalException(e);
        }finally{
            try {
                if (cur != null) {
                    cur.close();
                }
            }catch(SQLiteException e){
                throw new DBAccessFatalException(e);
            }
        }
        return clubNumber;
    }

    /**
     * クラブセット情報を削除処理する。
     *
     * @param userId
     * @throws DBAccessFatalException
     */
    private void execDeleteClubSetInfo(String userId) throws DBAccessFatalException {
        // Clubs and the club-set row are removed together; errors are reported as fatal without
        // retry classification.
        try {
            // クラブ情報を削除する
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};
            mDB.delete("CLUB_TABLE", whereClause, whereArgs);

            // クラブセット情報を削除する
            whereClause = "USER_ID = ?";
            whereArgs[0] = userId;
            mDB.delete("CLUB_SET_TABLE", whereClause, whereArgs);
        }catch(SQLiteException e){
            throw new DBAccessFatalException(e);
        }
    }

    /**
     * The new set has no ETag and flag 2, so a later club-set sync finds a local change with no
     * server ETag and uploads it.
     */
    private void execRegisterDefaultClubSetInfo(String userId) throws DBAccessException, DBAccessFatalException {
        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("DIRTY_FLAG", 2);
            values.put("UPDATED_AT",  FormatterUtil.convertDate2DBStr(new Date()));

            mDB.insert("CLUB_SET_TABLE", null, values);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * クラブセット情報を更新処理する。
     *
     * @param userId
     * @param clubSetInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateClubSetInfo(String userId, ClubSetInfo clubSetInfo) throws DBAccessException, DBAccessFatalException {
        // Replaces the user's clubs and club-set row with the given set. Clubs are re-inserted in
        // list order with fresh numbers from execRegisterClubInfo, so stored numbers follow list
        // position, not the numbers inside the ClubInfo objects.
        try {
            //クラブセット情報を削除してから登録する

            execDeleteClubSetInfo(userId);

            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("ETAG", clubSetInfo.getEtag());
            values.put("DIRTY_FLAG", clubSetInfo.getDirtyFlag());
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(clubSetInfo.getUpdatedAt()));

            mDB.insert("CLUB_SET_TABLE", null, values);

            //クラブ情報を保存する
            List<ClubInfo> clubInfoList = clubSetInfo.getClubset();
            // A null club list leaves the user with a club-set row and no clubs.
            if(clubInfoList != null) {
	            Iterator<ClubInfo> i = clubInfoList.iterator();
	            while (i.hasNext()) {
	                ClubInfo clubInfo = i.next();
	                //クラブ情報を登録する
	                execRegisterClubInfo(userId, clubInfo);
	            }
            }
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * Also stamps MEA_SETTING_DATE with the current time.
     */
    private void execUpdateMeaTargetBall(String userId, int targetBall) throws  DBAccessException, DBAccessFatalException {
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("MEA_TARGET_BALL", targetBall);
            values.put("MEA_SETTING_DATE", FormatterUtil.convertDate2DBStr(new Date()));

            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * 計測クラブを更新処理する。
     *
     * @param userId
     * @param clubNumber
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateMeaClubNumber(String userId, int clubNumber) throws  DBAccessException, DBAccessFatalException {
        // The chosen club's category is found by scanning the sorted clubs; an unknown number
        // leaves it at 0. Category 600 sets the target ball to 5, which stamps the setting date
        // again.
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("MEA_CLUB_NUMBER", clubNumber);
            values.put("MEA_SETTING_DATE", FormatterUtil.convertDate2DBStr(new Date()));

            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);


            // 計測クラブのクラブカテゴリがダミー(600)の場合は計測目標弾道を5に更新する
            List<ClubInfo> clubInfoList = getClubInfoList(userId);

            int nClubCategoryDummy = 0;
            Iterator<ClubInfo> i = clubInfoList.iterator();
            while (i.hasNext()) {
                ClubInfo clubInfo = i.next();
                if(clubInfo.getClubNumber() == clubNumber){
                    nClubCategoryDummy = clubInfo.getClubCategory();
                    break;
                }
            }

            if(nClubCategoryDummy == 600){
                execUpdateMeaTargetBall(userId , 5);
            }

        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * スイングフィルタ情報を更新処理する。
     *
     * @param userId
     * @param filterInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateSwingFilterInfo(String userId, SwingFilterInfo filterInfo) throws DBAccessException, DBAccessFatalException {
        // Club types are written as a comma-terminated list, so [1, 3] becomes "1,3," and an empty
        // list becomes ""; getSwingFilter reverses this encoding.
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("SWG_BOOKMARK_FLAG",  FormatterUtil.convertBool2Int(filterInfo.isBookmarkFlag()));
            values.put("SWG_RATING",         filterInfo.getRating());

            StringBuilder buff = new StringBuilder();
            Iterator<Integer> i = filterInfo.getClubType().iterator();
            while(i.hasNext()) {
                int clubType = i.next();
                buff.append(Integer.toString(clubType)).append(",");
            }
            values.put("SWG_CLUB_TYPE", buff.toString());

            values.put("SWG_TARGET_BALL",        filterInfo.getTargetBallFlight());

            // Dates are formatted by FormatterUtil even when the filter holds null for them.
            values.put("SWG_FROM_MEASURED_AT",   FormatterUtil.convertDate2DBStr(filterInfo.getFromMeasuredAt()));
            values.put("SWG_TO_MEASURED_AT",     FormatterUtil.convertDate2DBStr(filterInfo.getToMeasuredAt()));

            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * 同期メッセージの表示日付を更新処理する。
     *
     * @param userId
     * @param syncMessageShowDate
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateSyncMessageShowDate(String userId, Date syncMessageShowDate) throws DBAccessException, DBAccessFatalException {
        // Writes only the sync message date on the profile row.
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("SYNC_MESSAGE_SHOW_DATE", FormatterUtil.convertDate2DBStr(syncMessageShowDate));
            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * ストラップメッセージの表示日付を更新処理する。
     *
     * @param userId
     * @param strapMessageShowDate
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateStrapMessageShowDate(String userId, Date strapMessageShowDate) throws DBAccessException, DBAccessFatalException {
        // Writes only the strap message date on the profile row.
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("STRAP_MESSAGE_SHOW_DATE", FormatterUtil.convertDate2DBStr(strapMessageShowDate));

            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * スイング情報を一括更新処理する。
     * このメソッド内ではトランザクションを開始しない。
     *
     * @param whereClause
     * @param whereArgs
     * @param eTag
     * @param dirtyFlag
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateSwingInfo(String whereClause, String[] whereArgs, String eTag, int dirtyFlag) throws DBAccessException, DBAccessFatalException {
        // A null ETag leaves ETAG unchanged, letting execSyncServerToLocal mark all of a user's
        // swings -1 with a USER_ID clause.
        try {
            ContentValues values = new ContentValues();
            values.put("DIRTY_FLAG", dirtyFlag);
            if(eTag != null) {
                values.put("ETAG", eTag);
            }
            mDB.update("SWING_TABLE", values, whereClause, whereArgs);
        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * ユーザーIDに紐付く全ての情報を削除処理する。
     *
     * @param userId
     * @throws DBAccessFatalException
     * @throws DBAccessException
     */
    private void execDeleteAllInfo(String userId) throws DBAccessFatalException, DBAccessException {
        // Raw data goes first because SWING_RAW_DATA_TABLE is reached only through SWING_ID and
        // the subquery finds those ids through SWING_TABLE.USER_ID; deleting swings first would
        // leave the raw rows unreachable. Runs inside the caller's transaction.
        try{
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            //スイング生データを削除する
            String rawQuery = "" +
                    "DELETE FROM SWING_RAW_DATA_TABLE " +
                    " WHERE SWING_ID IN(" +
                    "        SELECT SWG.SWING_ID" +
                    "          FROM SWING_TABLE SWG, SWING_RAW_DATA_TABLE RDT" +
                    "         WHERE SWG.SWING_ID = RDT.SWING_ID" +
                    "           AND SWG.USER_ID = ?" +
                    "       )";
            Object[] rawQueryParams = {userId};
            mDB.execSQL(rawQuery, rawQueryParams);

            //スイング情報を削除する
            mDB.delete("SWING_TABLE", whereClause, whereArgs);

            //スイング計測情報を削除する
            mDB.delete("SWING_MEASUREMENT_TABLE", whereClause, whereArgs);

            //クラブ情報を削除する
            mDB.delete("CLUB_TABLE", whereClause, whereArgs);

            //クラブセット情報を削除する
            mDB.delete("CLUB_SET_TABLE", whereClause, whereArgs);

            //プロフィール情報を削除する
            mDB.delete("USER_PROFILE_TABLE", whereClause, whereArgs);

            //アクセストークンを削除する
            mDB.delete("ACCESS_TOKEN_TABLE", whereClause, whereArgs);

            //ユーザーアカウント情報を削除する
            mDB.delete("USER_ACCOUNT_TABLE", whereClause, whereArgs);

        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }


    /**
     * ユーザーアカウント情報を更新処理する。
     *
     *
     * @param accountInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateAccountInfo(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
        // PASSWORD and MIGRATION_MESSAGE_SHOW_DATE are not in the value set;
        // execSetEmailAddressAndPassword and execUpdateAccountInfoForMigrationMessageShowDate
        // write them.
        try{
            ContentValues values = new ContentValues();
            values.put("EMAIL_ADDRESS", accountInfo.getEmailAddress());
            values.put("SEX", accountInfo.getSexNoRound());
            values.put("BIRTH_DAY", accountInfo.getDateOfBirth());
            values.put("EMAIL_ADDRESS_VERIFIED", FormatterUtil.convertBool2Int(accountInfo.isEmailAddressVerified()));
            values.put("REGISTRATION_COMPLETED", FormatterUtil.convertBool2Int((accountInfo.isRegistrationCompleted())));
            values.put("ACCOUNT_ETAG",              accountInfo.getEtag());
            values.put("ACCOUNT_DIRTY_FLAG",        accountInfo.getDirtyFlag());
            values.put("SENSING_ID_ENABLE", FormatterUtil.convertBool2Int((accountInfo.isSensingIdEnable())));

            String whereClause = "USER_ID = ?";
            String[] wereArgs = {accountInfo.getUserId()};
            mDB.update("USER_ACCOUNT_TABLE", values, whereClause, wereArgs);

        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * 移行メッセージを表示した日付を更新処理する。
     *
     *
     * @param accountInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateAccountInfoForMigrationMessageShowDate(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
        // Only the migration message date column is written.
        try{
            ContentValues values = new ContentValues();
            values.put("MIGRATION_MESSAGE_SHOW_DATE", accountInfo.getDateOfMigrationMessageShow());

            String whereClause = "USER_ID = ?";
            String[] wereArgs = {accountInfo.getUserId()};
            mDB.update("USER_ACCOUNT_TABLE", values, whereClause, wereArgs);

        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * プロフィール情報を更新処理する。
     *
     * @param userId
     * @param profileInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    private void execUpdateProfileInfo(String userId, ProfileInfo profileInfo) throws DBAccessException, DBAccessFatalException {
        // Leaves the measurement, swing filter and message date columns of the profile row
        // untouched.
        try{
            ContentValues values = new ContentValues();
            values.put("NAME", profileInfo.getName());
            values.put("HEIGHT", profileInfo.getHeight());
            values.put("GOLF_SWING_TYPE", profileInfo.getGolfSwingType());
            values.put("GOLF_AVARAGE_SCORE", profileInfo.getGolfAverageScore());
            values.put("GOLF_PLAYER_TYPE", profileInfo.getGolfPlayerType());
            values.put("COUNTRY", profileInfo.getCountry());
            values.put("DISP_UNIT", profileInfo.getDispUnit());
            values.put("PLAYER_ETAG", profileInfo.getEtag());
            values.put("PLAYER_DIRTY_FLAG", profileInfo.getDirtyFlag());

            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};
            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);

        }catch(SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

    /**
     * 計測情報の登録処理.<br>
     * 実際の登録処理を行う.
     *
     * @param userId ユーザ ID
     * @param swingInfo 計測情報インスタンス
     * @return スイング ID
     * @throws DBAccessException クエリ実行エラー
     * @throws DBAccessFatalException 予期せぬDBアクセスエラー
     */
    private int execRegisterSwingInfo(String userId, SwingInfo swingInfo) throws DBAccessException, DBAccessFatalException {
        // Copies the profile, club, training and result snapshot into one SWING_TABLE row, then
        // trims the user's non-deleted swings to 300 by removing the oldest. With 301 swings the
        // oldest by MEASURED_AT goes, which is the new row itself if its measured time is the
        // earliest.
        int swingId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("MEASURED_AT", FormatterUtil.convertDate2DBStr(swingInfo.getMeasuredAt()));
            values.put("TIME_ZONE", swingInfo.getTimeZone());
            values.put("ID", swingInfo.getId());
            values.put("ETAG", swingInfo.getEtag());
            values.put("DIRTY_FLAG", swingInfo.getDirtyFlag());
            values.put("NAME", swingInfo.getProfile().getName());
            values.put("HEIGHT", swingInfo.getProfile().getHeight());
            values.put("GOLF_SWING_TYPE", swingInfo.getProfile().getGolfSwingType());
            values.put("GOLF_AVERAGE_SCORE", swingInfo.getProfile().getGolfAverageScore());
            values.put("GOLF_PLAYER_TYPE", swingInfo.getProfile().getGolfPlayerType());
            values.put("SEX", swingInfo.getProfile().getSex());
            values.put("BIRTH_DAY", FormatterUtil.convertDate2DBStr(swingInfo.getProfile().getBirthYear()));
            values.put("COUNTRY", swingInfo.getProfile().getCountry());
            values.put("USER_LANGUAGE", swingInfo.getProfile().getLanguage());
            values.put("CLUB_TYPE", swingInfo.getClub().getClubType());
            values.put("CLUB_NAME", swingInfo.getClub().getClubName());
            values.put("CLUB_LENGTH", swingInfo.getClub().getClubLength());
            values.put("LOFT_ANGLE", swingInfo.getClub().getLoftAngle());
            values.put("LIE_ANGLE", swingInfo.getClub().getLieAngle());
            values.put("FACE_ANGLE", swingInfo.getClub().getFaceAngle());
            values.put("SHAFT_TYPE", swingInfo.getClub().getShaftType());
            values.put("SHAFT_HARDNESS", swingInfo.getClub().getShaftHardness());
            values.put("MAKER_ID", swingInfo.getClub().getMakerId());
            values.put("TARGET_CARRY", swingInfo.getTraining().getTargetCarry());
            values.put("TARGET_BALL_FLIGHT", swingInfo.getTraining().getTargetBallFlight());
            values.put("RATING", swingInfo.getTraining().getRating());
            values.put("USER_COMMENT", swingInfo.getTraining().getComment());
            values.put("BOOKMARK_FLAG", FormatterUtil.convertBool2Int(swingInfo.getTraining().isBookmarkFlag()));
            values.put("ALGORITHM_VERSION", swingInfo.getSwingResult().getAlgorithmVersion());
            values.put("MAX_GRIP_SPEED", swingInfo.getSwingResult().getMaxGripSpeed());
            values.put("IMPACT_GRIP_SPEED", swingInfo.getSwingResult().getImpactGripSpeed());
            values.put("IMPACT_HEAD_SPEED", swingInfo.getSwingResult().getImpactHeadSpeed());
            values.put("IMPACT_FACE_ANGLE", swingInfo.getSwingResult().getImpactFaceAngle());
            values.put("IMPACT_ATTACK_ANGLE", swingInfo.getSwingResult().getImpactAttackAngle());
            values.put("IMPACT_CLUB_PATH", swingInfo.getSwingResult().getImpactClubPath());
            values.put("BACK_SWING_TIME", swingInfo.getSwingResult().getBackSwingTime());
            values.put("TOP_TIME", swingInfo.getSwingResult().getTopTime());
            values.put("DOWN_SWING_TIME", swingInfo.getSwingResult().getDownSwingTime());
            values.put("HALFWAY_SHAFT_ROTATION", swingInfo.getSwingResult().getHalfwayShaftRotation());
            values.put("TOP_SHAFT_ROTATION", swingInfo.getSwingResult().getTopShaftRotation());
            values.put("ESTIMATED_CARRY", swingInfo.getSwingResult().getEstimatedCarry());
            values.put("GRIP_RATIO", swingInfo.getSwingResult().getGripRatio());

            // The long row id from insert is narrowed to int; -1 signals a failed insert.
            swingId = (int) mDB.insert("SWING_TABLE", null, values);

            // スイング情報の登録上限を超えている場合は古いデータを削除する
            int exceed = getSwingInfoCountExceedUpperLimit(userId);
            if (exceed > 0) {
                deleteOldSwingInfo(userId, exceed);
            }
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }

        return swingId;
    }

    /**
     * スイング計測情報 登録処理.<br>
     * 実際の登録処理を行う.
     *
     * @param userId ユーザ ID
     * @param clubType 計測時のクラブタイプ
     * @param targetBall 計測時のターゲットボール
     * @param measuredAt 計測日時
     * @throws DBAccessException クエリ実行エラー
     * @throws DBAccessFatalException 予期せぬエラー
     */
    private void execRegisterSwingMeasurementInfo(String userId, int clubType, int targetBall, Date measuredAt) throws DBAccessException, DBAccessFatalException {
        // Each recorded swing adds a row here that getMeasurementSwingCount counts and the
        // constructor purges after seven days.
        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("MEA_CLUB_TYPE", clubType);
            values.put("MEA_TARGET_BALL", targetBall);
            values.put("MEASURED_AT", FormatterUtil.convertDate2DBStr(measuredAt));
            mDB.insert("SWING_MEASUREMENT_TABLE", null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * スイング計測情報 削除処理.<br>
     * 7日以上前のデータを削除する
     *
     * @throws DBAccessFatalException 予期せぬDBアクセスエラー
     */
    private void execDeleteSwingMeasurementInfo() throws DBAccessFatalException {
        // The cutoff is the current time minus seven days, and rows at or before it are deleted.
        try {
            final String whereCause = "MEASURED_AT <= ?";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            String[] whereArgs = new String[] { FormatterUtil.convertDate2DBStr(cal.getTime()) };
            mDB.delete("SWING_MEASUREMENT_TABLE", whereCause, whereArgs);
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        }
    }

    /**
     * スイング情報のトレーニング情報更新処理.
     *
     * @param swingId スイング ID
     * @param trainingInfo トレーニング情報インスタンス
     * @throws DBAccessException クエリ実行エラー
     * @throws DBAccessFatalException 予期せぬDBアクセスエラー
     */
    private void execUpdateTraningInfoBySwingInfo(int swingId, TrainingInfo trainingInfo) throws DBAccessException, DBAccessFatalException {
        // Writes only the five training columns; dirty flag and ETag are left to the caller.
        try {
            ContentValues values = new ContentValues();
            values.put("TARGET_CARRY", trainingInfo.getTargetCarry());
            values.put("TARGET_BALL_FLIGHT", trainingInfo.getTargetBallFlight());
            values.put("RATING", trainingInfo.getRating());
            values.put("USER_COMMENT", trainingInfo.getComment());
            values.put("BOOKMARK_FLAG", FormatterUtil.convertBool2Int(trainingInfo.isBookmarkFlag()));

            final String whereCause = "SWING_ID = ?";
            String[] whereArgs = new String[] { Integer.toString(swingId) };
            mDB.update("SWING_TABLE", values, whereCause, whereArgs);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * スイング情報を削除する.
     *
     * @param whereCause 削除対象指定クエリ
     * @param whereArgs 削除対象指定クエリ用引数
     * @throws DBAccessFatalException DBアクセス時の予期せぬエラー
     * @throws DBAccessException DBアクセス関連のエラー
     */
    private void deleteSwingInfo(String whereCause, String[] whereArgs) throws DBAccessFatalException, DBAccessException {
        // Collects matching ids first and closes the cursor, then deletes each swing's raw data
        // and row, so rows are not removed while the same cursor is still being read.
        Cursor cur = null;

        try {
            List<Integer> swingIdList = new ArrayList<>();

            try {
                // スイングIDを取得
                String columns[] = new String[]{
                        "SWING_ID"
                };
                cur = mDB.query("SWING_TABLE", columns, whereCause, whereArgs, null, null, null);

                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    int index = cur.getColumnIndex("SWING_ID");
                    swingIdList.add(cur.getInt(index));

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

            for (int swingId : swingIdList) {
                // スイング Raw データ削除
                execDeleteSwingRawData(swingId);

                // スイング情報削除
                final String whereCause2 = "SWING_ID = ?";
                String[] whereArgs2 = new String[] { Integer.toString(swingId) };
                mDB.delete("SWING_TABLE", whereCause2, whereArgs2);
            }
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * スイング Raw データ削除処理.
     *
     * @param swingId スイング ID
     * @throws DBAccessFatalException データベースアクセスエラー
     * @throws DBAccessException DBアクセス関連のエラー
     */
    private void execDeleteSwingRawData(int swingId) throws DBAccessFatalException, DBAccessException {
        // No catch here: a SQLiteException propagates to the caller, whose catch maps it through
        // errorHandlingAndThrow.
        final String whereCause = "SWING_ID = ?";
        String[] whereArgs = new String[] { Integer.toString(swingId) };
        mDB.delete("SWING_RAW_DATA_TABLE", whereCause, whereArgs);
    }

    /**
     * スイング Raw データの登録処理.<br>
     * 実際の登録処理を行う.
     *
     * @param swingId スイング ID
     * @param measurementInfo スイングデータ情報インスタンス
     * @param rawData Raw データ (バイナリ)
     * @return Raw データ ID
     * @throws DBAccessException クエリ実行エラー
     * @throws DBAccessFatalException 予期せぬDBアクセスエラー
     */
    private int execRegisterSwingRawData(int swingId, MeasurementInfo measurementInfo, byte[] rawData) throws DBAccessException, DBAccessFatalException {
        // Stores metadata and the blob in one row; returns the row id as int, -1 on a failed
        // insert.
        int dataId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("SWING_ID", swingId);
            values.put("SWING_DATA_TYPE", measurementInfo.getSwingDataType());
            values.put("DATA_TYPE", measurementInfo.getMeasurementData().getDataType());
            values.put("MODEL_NAME", measurementInfo.getSensor().getModelName());
            values.put("FIRMWARE_VERSION", measurementInfo.getSensor().getFirmwareVersion());
            values.put("SERIAL_NO", measurementInfo.getSensor().getSerialNo());
            values.put("IMU_NAME", measurementInfo.getSensor().getImuName());
            values.put("RAW_DATA", rawData);

            dataId = (int) mDB.insert("SWING_RAW_DATA_TABLE", null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }

        return dataId;
    }

    /**
     * スイング情報 取得処理.<br>
     * スイング全情報対する取得処理を実行する.
     *
     * @param swingId スイング ID
     * @return スイング情報インスタンス(存在しない場合はnull
     * @throws DBAccessFatalException クエリ実行エラー
     */
    private SwingInfo getSwingInfoOfAllTarget(int swingId) throws DBAccessFatalException {
        // Unlike getSwingInfo, no dirty flag filter applies, so logically deleted and unconfirmed
        // swings are found too.
        String whereCause = "SWING_ID = ?";
        String[] whereArgs = new String[]{Integer.toString(swingId)};

        return execGetSwingInfo(whereCause, whereArgs);
    }

    /**
     * スイング情報 取得処理.<br>
     * クエリを実行して情報を取得する.
     *
     * @param whereCause 検索指定用クエリ
     * @param whereArgs 検索指定用クエリ引数
     * @return スイング情報インスタンス(存在しない場合はnull
     * @throws DBAccessFatalException クエリ実行エラー
     */
    private SwingInfo execGetSwingInfo(String whereCause, String[] whereArgs) throws DBAccessFatalException {
        // Uses the first matching row and returns null when there is none. The result also carries
        // raw-data metadata from a second query, without blobs.
        Cursor cur = null;
        SwingInfo swingInfo = null;

        try {
            String columns[] = new String[]{
                    "SWING_ID",
                    "MEASURED_AT",
                    "TIME_ZONE",
                    "ID",
                    "ETAG",
                    "DIRTY_FLAG",
                    "NAME",
                    "HEIGHT",
                    "GOLF_SWING_TYPE",
                    "GOLF_AVERAGE_SCORE",
                    "GOLF_PLAYER_TYPE",
                    "SEX",
                    "BIRTH_DAY",
                    "COUNTRY",
                    "USER_LANGUAGE",
                    "CLUB_TYPE",
                    "CLUB_NAME",
                    "CLUB_LENGTH",
                    "LOFT_ANGLE",
                    "LIE_ANGLE",
                    "FACE_ANGLE",
                    "SHAFT_TYPE",
                    "SHAFT_HARDNESS",
                    "MAKER_ID",
                    "TARGET_CARRY",
                    "TARGET_BALL_FLIGHT",
                    "RATING",
                    "USER_COMMENT",
                    "BOOKMARK_FLAG",
                    "ALGORITHM_VERSION",
                    "MAX_GRIP_SPEED",
                    "IMPACT_GRIP_SPEED",
                    "IMPACT_HEAD_SPEED",
                    "IMPACT_FACE_ANGLE",
                    "IMPACT_ATTACK_ANGLE",
                    "IMPACT_CLUB_PATH",
                    "BACK_SWING_TIME",
                    "TOP_TIME",
                    "DOWN_SWING_TIME",
                    "HALFWAY_SHAFT_ROTATION",
                    "TOP_SHAFT_ROTATION",
                    "ESTIMATED_CARRY",
                    "GRIP_RATIO"
            };

            cur = mDB.query("SWING_TABLE", columns, whereCause, whereArgs, null, null, null);

            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                swingInfo = new SwingInfo();


                int index = cur.getColumnIndex("SWING_ID");
                swingInfo.setSwingId(cur.getInt(index));

                index = cur.getColumnIndex("MEASURED_AT");
                swingInfo.setMeasuredAt(FormatterUtil.convertDBStr2Date(cur.getString(index)));

                index = cur.getColumnIndex("TIME_ZONE");
                swingInfo.setTimeZone(cur.getString(index));

                index = cur.getColumnIndex("ID");
                swingInfo.setId(cur.getString(index));

                index = cur.getColumnIndex("ETAG");
                swingInfo.setEtag(cur.getString(index));

                index = cur.getColumnIndex("DIRTY_FLAG");
                swingInfo.setDirtyFlag(cur.getInt(index));

                // Profile 情報
                ProfileBySwingInfo profileBySwingInfo = new ProfileBySwingInfo();

                index = cur.getColumnIndex("NAME");
                profileBySwingInfo.setName(cur.getString(index));

                index = cur.getColumnIndex("HEIGHT");
                profileBySwingInfo.setHeight(cur.getInt(index));

                index = cur.getColumnIndex("GOLF_SWING_TYPE");
                profileBySwingInfo.setGolfSwingType(cur.getInt(index));

                index = cur.getColumnIndex("GOLF_AVERAGE_SCORE");
                profileBySwingInfo.setGolfAverageScore(cur.getInt(index));

                index = cur.getColumnIndex("GOLF_PLAYER_TYPE");
                profileBySwingInfo.setGolfPlayerType(cur.getInt(index));

                index = cur.getColumnIndex("COUNTRY");
                profileBySwingInfo.setCountry(cur.getString(index));

                index = cur.getColumnIndex("SEX");
                profileBySwingInfo.setSex(cur.getInt(index));

                index = cur.getColumnIndex("BIRTH_DAY");
                profileBySwingInfo.setBirthYear(FormatterUtil.convertDBStr2Date(cur.getString(index)));

                index = cur.getColumnIndex("USER_LANGUAGE");
                profileBySwingInfo.setLanguage(cur.getString(index));

                // The swing keeps its own copy of the player's profile as it was at measurement
                // time.
                swingInfo.setProfile(profileBySwingInfo);


                // Club 情報
                ClubInfo clubInfo = new ClubInfo();

                index = cur.getColumnIndex("CLUB_TYPE");
                clubInfo.setClubType(cur.getInt(index));

                index = cur.getColumnIndex("CLUB_NAME");
                clubInfo.setClubName(cur.getString(index));

                index = cur.getColumnIndex("CLUB_LENGTH");
                clubInfo.setClubLength(cur.getFloat(index));

                index = cur.getColumnIndex("LOFT_ANGLE");
                clubInfo.setLoftAngle(cur.getFloat(index));

                index = cur.getColumnIndex("LIE_ANGLE");
                clubInfo.setLieAngle(cur.getFloat(index));

                index = cur.getColumnIndex("FACE_ANGLE");
                clubInfo.setFaceAngle(cur.getFloat(index));

                index = cur.getColumnIndex("SHAFT_TYPE");
                clubInfo.setShaftType(cur.getInt(index));

                index = cur.getColumnIndex("SHAFT_HARDNESS");
                clubInfo.setShaftHardness(cur.getInt(index));

                index = cur.getColumnIndex("MAKER_ID");
                clubInfo.setMakerId(cur.getInt(index));

                swingInfo.setClub(clubInfo);


                // Training 情報
                TrainingInfo trainingInfo = new TrainingInfo();

                index = cur.getColumnIndex("TARGET_CARRY");
                trainingInfo.setTargetCarry(cur.getFloat(index));

                index = cur.getColumnIndex("TARGET_BALL_FLIGHT");
                trainingInfo.setTargetBallFlight(cur.getInt(index));

                index = cur.getColumnIndex("RATING");
                trainingInfo.setRating(cur.getInt(index));

                index = cur.getColumnIndex("USER_COMMENT");
                trainingInfo.setComment(cur.getString(index));

                index = cur.getColumnIndex("BOOKMARK_FLAG");
                trainingInfo.setBookmarkFlag(FormatterUtil.convertInt2Bool(cur.getInt(index)));

                swingInfo.setTraining(trainingInfo);


                // Swing 結果情報
                SwingSendDataInfo swingSendDataInfo = new SwingSendDataInfo();

                index = cur.getColumnIndex("ALGORITHM_VERSION");
                swingSendDataInfo.setAlgorithmVersion(cur.getString(index));

                index = cur.getColumnIndex("MAX_GRIP_SPEED");
                swingSendDataInfo.setMaxGripSpeed(cur.getFloat(index));

                index = cur.getColumnIndex("IMPACT_GRIP_SPEED");
                swingSendDataInfo.setImpactGripSpeed(cur.getFloat(index));

                index = cur.getColumnIndex("IMPACT_HEAD_SPEED");
                swingSendDataInfo.setImpactHeadSpeed(cur.getFloat(index));

                index = cur.getColumnIndex("IMPACT_FACE_ANGLE");
                swingSendDataInfo.setImpactFaceAngle(cur.getFloat(index));

                index = cur.getColumnIndex("IMPACT_ATTACK_ANGLE");
                swingSendDataInfo.setImpactAttackAngle(cur.getFloat(index));

                index = cur.getColumnIndex("IMPACT_CLUB_PATH");
                swingSendDataInfo.setImpactClubPath(cur.getFloat(index));

                index = cur.getColumnIndex("BACK_SWING_TIME");
                swingSendDataInfo.setBackSwingTime(cur.getInt(index));

                index = cur.getColumnIndex("TOP_TIME");
                swingSendDataInfo.setTopTime(cur.getInt(index));

                index = cur.getColumnIndex("DOWN_SWING_TIME");
                swingSendDataInfo.setDownSwingTime(cur.getInt(index));

                index = cur.getColumnIndex("HALFWAY_SHAFT_ROTATION");
                swingSendDataInfo.setHalfwayShaftRotation(cur.getFloat(index));

                index = cur.getColumnIndex("TOP_SHAFT_ROTATION");
                swingSendDataInfo.setTopShaftRotation(cur.getFloat(index));

                index = cur.getColumnIndex("ESTIMATED_CARRY");
                swingSendDataInfo.setEstimatedCarry(cur.getFloat(index));

                index = cur.getColumnIndex("GRIP_RATIO");
                swingSendDataInfo.setGripRatio(cur.getFloat(index));

                swingInfo.setSwingResult(swingSendDataInfo);


                // 計測情報
                swingInfo.setMeasurement(getSwingRawDataInfoList(swingInfo.getSwingId()));
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return swingInfo;
    }

    /**
     * アクセストークン情報を設定.<br>
     * 登録されているアクセストークン情報は削除する。
     *
     * @param userId ユーザ ID
     * @param accessTokenInfo アクセストークン情報
     * @throws DBAccessException クエリ実行エラー
     * @throws DBAccessFatalException 予期せぬDBアクセスエラー
     */
    private void execSetAccessTokenInfo(String userId, AccessTokenInfo accessTokenInfo) throws DBAccessException, DBAccessFatalException {
        // Delete then insert, so an earlier token for the user is replaced rather than duplicated.
        try {
            // 登録済みのアクセストークン情報を削除
            final String whereCause = "USER_ID = ?";
            String[] whereArgs = new String[] { userId };
            mDB.delete("ACCESS_TOKEN_TABLE", whereCause, whereArgs);

            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("ACCESS_TOKEN", accessTokenInfo.getAccessToken());
            values.put("TOKEN_TYPE", accessTokenInfo.getTokenType());
            values.put("EXPIES_IN", accessTokenInfo.getExpiresIn());
            values.put("TOKEN_ISSUE_DATE", FormatterUtil.convertDate2DBStr(accessTokenInfo.getTokenIssueDate()));
            values.put("REFRESH_TOKEN", accessTokenInfo.getRefreshToken());
            values.put("SUBJECT_TYPE", accessTokenInfo.getSubjectType());
            values.put("SUBJECT_ID", accessTokenInfo.getSubjectId());

            mDB.insert("ACCESS_TOKEN_TABLE", null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * ローカライズ用の登録ユーザー名取得処理.
     *
     * @param userId ユーザ ID
     * @param lang ローカライズ用言語文字列
     * @return ローカライズ用ユーザー名(存在しない場合はnull
     * @throws DBAccessFatalException 予期せぬデータベースエラー
     */
    private String getLocalizePlayerName(String userId, String lang) throws DBAccessFatalException {
        // Returns null when no row exists for the user and language; only the first row is read.
        Cursor cur = null;
        String name = null;

        try {
            String columns[] = new String[]{
                    "NAME"
            };
            String whereCause = "USER_ID = ? AND LOC_LANGUAGE = ?";
            String[] whereArgs = new String[]{
                    userId, lang
            };
            cur = mDB.query("LOCALIZE_NAME_TABLE", columns, whereCause, whereArgs, null, null, null);

            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                int index = cur.getColumnIndex("NAME");
                name = cur.getString(index);
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return name;
    }

	/**
	 * The password is not inserted here; execSetEmailAddressAndPassword stores its hash
	 * separately.
	 */
	private void execRegisterAccountInfo(AccountInfo accountInfo)
			throws DBAccessException, DBAccessFatalException {
		try {
			ContentValues values = new ContentValues();
			values.put("USER_ID", accountInfo.getUserId());
			values.put("EMAIL_ADDRESS", accountInfo.getEmailAddress());
			values.put("SEX", accountInfo.getSexNoRound());
			values.put("BIRTH_DAY", accountInfo.getDateOfBirth());
			values.put("EMAIL_ADDRESS_VERIFIED", FormatterUtil.convertBool2Int(accountInfo.isEmailAddressVerified()));
			values.put("REGISTRATION_COMPLETED", FormatterUtil.convertBool2Int(accountInfo.isRegistrationCompleted()));
			values.put("ACCOUNT_ETAG", accountInfo.getEtag());
			values.put("ACCOUNT_DIRTY_FLAG", accountInfo.getDirtyFlag());
			values.put("SENSING_ID_ENABLE", FormatterUtil.convertBool2Int(accountInfo.isSensingIdEnable()));
			mDB.insert("USER_ACCOUNT_TABLE", null, values);
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * A null argument leaves that column untouched. The password is stored as
	 * FormatterUtil.convertPasssword2Hash(userId, password), the same hash execOffLineValidation
	 * computes for comparison.
	 */
	private void execSetEmailAddressAndPassword(String userId, String emailAddress, String password)
					throws DBAccessException, DBAccessFatalException {
			try {
					ContentValues values = new ContentValues();
					if (emailAddress != null) {
						values.put("EMAIL_ADDRESS", emailAddress);
					}
					if (password != null) {
						String passwordHash = FormatterUtil.convertPasssword2Hash(userId, password);
						values.put("PASSWORD", passwordHash);
					}
					String where = "USER_ID = ?";
					String whereArgs[] = { userId };
					mDB.update("USER_ACCOUNT_TABLE", values, where, whereArgs);
			} catch(SQLiteException e) {
					errorHandlingAndThrow(e);
			}
	}

	/**
	 * Stores the server ID after upload, linking the local SWING_ID to the server record that
	 * later syncs match on.
	 */
	private void execUpdateIdOfSwingInfo(String swingId, String id)
			throws DBAccessException, DBAccessFatalException {
		try {
			ContentValues values = new ContentValues();
			values.put("ID", id);
			String where = "SWING_ID = ?";
			String whereArgs[] = { swingId };
			mDB.update("SWING_TABLE", values, where, whereArgs);
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Returns how many swings exceed 300; with 305 non-deleted swings it returns 5, and with 300
	 * or fewer it returns 0.
	 */
	private int getSwingInfoCountExceedUpperLimit(String userId)
			throws DBAccessFatalException {
		int count = getRegisteredSwingCount(userId);
		if (count > 300) {
			return count - 300;
		}
		return 0;
	}

	/**
	 * Picks the deleteNum oldest non-deleted swings by MEASURED_AT through the query's limit and
	 * deletes each with its raw data.
	 */
	private void deleteOldSwingInfo(String userId, int deleteNum)
			throws DBAccessFatalException, DBAccessException {
		try {
			String[] columns = { "SWING_ID" };
			String selection = "USER_ID = ?" + " AND "
					+ "DIRTY_FLAG != ?";
			String[] selectionArgs = { userId,
					Integer.toString(3) };
			String sortOrder = "MEASURED_AT";

			Cursor cur = null;
			try {
				// oldest swings first, limited to the number to delete
				cur = mDB.query("SWING_TABLE", columns, selection,
						selectionArgs, null, null, sortOrder,
						Integer.toString(deleteNum));
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int columnIndex = cur.getColumnIndex("SWING_ID");
					int swingId = cur.getInt(columnIndex);
					String where = "SWING_ID = ?";
					String[] whereArgs = { Integer.toString(swingId) };
					deleteSwingInfo(where, whereArgs);
					cur.moveToNext();
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * For error type 1 the user's token is deleted and the stored email and password are cleared,
	 * so neither online refresh nor offline login can use them afterwards. Database errors are
	 * logged rather than thrown, because callers are already reporting a server error.
	 */
	private void invalidationAccount(String userId, int errorType) {
			// only an invalid token clears the stored token and credentials
			if (errorType != 1) {
				return;
			}

			try {
					beginTransaction();
					try{
							String where = "USER_ID = ?";
							String whereArgs[] = { userId };

							mDB.delete("ACCESS_TOKEN_TABLE", where, whereArgs);

							ContentValues values = new ContentValues();
							values.putNull("EMAIL_ADDRESS");
							values.putNull("PASSWORD");
							mDB.update("USER_ACCOUNT_TABLE", values, where, whereArgs);

							setTransactionSuccessful();
					} catch (SQLiteException e) {
						errorHandlingAndThrow(e);
					} finally {
						endTransaction();
					}
			} catch(DBAccessFatalException e) {
				LogUtil.e("M-Tracer", e.getMessage());
			} catch (DBAccessException e) {
				LogUtil.e("M-Tracer", e.getMessage());
			}
	}

	public void getAccessTokenByAuthorizationCode(String authorizationCode, GetAccessTokenByAuthorizationCodeTackListener listener) {
			// The task exchanges the code for a token, verifies it, and reports the user id from
			// the token payload.
			GetAccessTokenByAuthorizationCodeTack task = new GetAccessTokenByAuthorizationCodeTack();
			task.setListener(listener);
			Object[] params = {authorizationCode};
			task.execute(params);
	}


	private class GetAccessTokenByAuthorizationCodeTack extends AsyncTask<Object, Integer, Boolean> {
		private GetAccessTokenByAuthorizationCodeTackListener mListener;
		private AccessTokenInfo mAccessToken = null;
		private String mUserId;
		private ServerAccessException mServerAccessException;
		private boolean mVerify;

		private void setListener(
				GetAccessTokenByAuthorizationCodeTackListener listener) {
				mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// mUserId is set only after verification succeeds; a false verification returns
			// without storing an exception.
			boolean result = true;

			String authorizationCode = (String)params[0];
			ServerAccesser server = new ServerAccesser(mContext);
			try{
					mAccessToken = server.getAccessTokenByAuthorizationCode(authorizationCode);
					mVerify = server.verifyForSignOn(mAccessToken);
					if (!mVerify) {
						return false;
					}
					mUserId = mAccessToken.getPayload().getUserId();
			} catch (ServerAccessException e) {
					if (mUserId != null) {
						invalidationAccount(mUserId, e.getErrorType());
					}
				result = false;
				mServerAccessException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result with no exception and a failed verification reports
			// notifyIdTokenVerifyError.
			if (result) {
				mListener.onSuccess(mUserId, mAccessToken);
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if(!mVerify) {
					mListener.notifyIdTokenVerifyError();
				}
			}
		}
	}

	public static interface GetAccessTokenByAuthorizationCodeTackListener {
		public void onSuccess(String userId, AccessTokenInfo accessToken);
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyIdTokenVerifyError();
	}

	/**
	 * SyncToLoginTack checks service registration and, for registered users, syncs account, token,
	 * profile and club set.
	 */
	public void syncToLogin(String userId, AccessTokenInfo accessToken, SyncToLoginTackListener listener) {
		SyncToLoginTack task = new SyncToLoginTack();
		task.setListener(listener);
		Object[] params = {userId, accessToken};
		task.execute(params);
	}

	public static interface SyncToLoginTackListener {
		public void onSuccess(String userId);

		public void notifyUnRegisterUserService(String userId,
				AccessTokenInfo accessTokenInfo);

		public void notifyServerAccessExceeption(ServerAccessException e);

		public void notifyDBAccessException(DBAccessException e);

		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	/**
	 * AuthUserTask authenticates and stores the token under the token's subject id.
	 */
	public void authUser(String eMailAddress, String password, AuthUserTaskListener listener) {
			AuthUserTask task = new AuthUserTask();
			task.setListener(listener);
			Object[] params = {eMailAddress, password};
			task.execute(params);
	}

	private class AuthUserTask extends AsyncTask<Object, Integer, Boolean> {
		private AuthUserTaskListener mListener;
		private String mUserId;
		private ServerAccessException mServerAccessException;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private boolean mIsRegisterd = false;

		public void setListener(AuthUserTaskListener listener) {
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean result = true;

			String eMailAddress = (String)params[0];
			String password = (String)params[1];

			ServerAccesser server = new ServerAccesser(mContext);

			try {
				// The subject id from the returned token becomes the user id the token is stored
				// under.
				AccessTokenInfo accessToken = server.authUser(eMailAddress, password);
				mUserId = accessToken.getSubjectId();
				setAccessTokenInfo(mUserId, accessToken);

			} catch (ServerAccessException e) {
				if (mUserId != null) {
					invalidationAccount(mUserId, e.getErrorType());
				}
				result = false;
				mServerAccessException = e;
			} catch (DBAccessException e) {
				result = false;
				mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				result = false;
				mDBAccessFatalException = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// On success the listener receives the subject id; notifyUnRegisterUserService is
				// not called by this task.
				mListener.onSuccess(mUserId);
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
					mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}
	}

	public static interface AuthUserTaskListener {
		public void onSuccess(String userId);
		public void notifyUnRegisterUserService(String userId);
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	private class ChangePasswordTask extends AsyncTask<String, Integer, Boolean> {
		private ChangePasswordTaskListener mListener;
		private ServerAccessException mServerAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private DBAccessException mDBAccessException;

		private void setListener(ChangePasswordTaskListener listener) {
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// After the server changes the password, the account is fetched, marked 2 and written
			// back together with the new password hash in one transaction.
			boolean result = true;
			String userId = params[0];
			String currentPassword = params[1];
			String newPassword = params[2];
			ServerAccesser server = new ServerAccesser(mContext);
			try {
				AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
				server.setAccessTokenInfo(accessTokenInfo);

				server.changePassword(userId, currentPassword, newPassword);
				AccountInfo accountInfo = server.getAccountInfo(userId);

				beginTransaction();
				try {
					// Flag 2 makes the next account sync upload this account.
					accountInfo.setDirtyFlag(2);
					execUpdateAccountInfo(accountInfo);
					execSetEmailAddressAndPassword(userId, null, newPassword);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
			} catch (ServerAccessException e) {
				// A server error may clear stored credentials; database errors are reported
				// without that step.
				invalidationAccount(userId, e.getErrorType());
				result = false;
				mServerAccessException = e;
			} catch (DBAccessFatalException e2) {
				result = false;
				mDBAccessFatalException = e2;
			} catch (DBAccessException e3) {
				result = false;
				mDBAccessException = e3;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mListener.onSuccess();
			} else {
				if (mServerAccessException != null) {
					mListener
							.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
					mListener
							.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}

	}

	private class DeleteAccountTask extends AsyncTask<Object, Integer, Boolean> {
			private DeleteAccountTaskListener mListener;
			private ServerAccessException mServerAccessException;
			private DBAccessException mDBAccessException;
			private DBAccessFatalException mDBAccessFatalException;

			public void setListener(DeleteAccountTaskListener listener) {
					mListener = listener;
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// The account is synced first so the ETag read next is current, then deleted on
				// the server with that ETag.
				boolean result = true;
				String userId = (String)params[0];

				try {
						ServerAccesser server = new ServerAccesser(mContext);
						try {
							AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
							server.setAccessTokenInfo(accessTokenInfo);
							execSyncAccountInfo(userId, null, accessTokenInfo);
							UserInfo userInfo = getUserInfoByUserId(userId);
							server.deleteAccountInfo(userId, userInfo.getAccountInfo().getEtag());
						} catch (ServerAccessException e) {
							invalidationAccount(userId, e.getErrorType());
							result = false;
							mServerAccessException = e;
						}

						// Local data is removed only after the server delete succeeded; a server
						// error leaves local rows in place.
						if (result) {
							beginTransaction();
							try {
									execDeleteAllInfo(userId);
									setTransactionSuccessful();
							} finally {
									endTransaction();
							}
						}
				} catch (DBAccessException e2) {
					result = false;
					mDBAccessException = e2;
				} catch (DBAccessFatalException e3) {
					result = false;
					mDBAccessFatalException = e3;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
						mListener.onSuccess();
				} else {
						if (mServerAccessException != null) {
							mListener.notifyServerAccessExceeption(mServerAccessException);
						} else if (mDBAccessException != null) {
							mListener.notifyDBAccessException(mDBAccessException);
						} else if (mDBAccessFatalException != null) {
							mListener.notifyDBAccessFatalException(mDBAccessFatalException);
						}
				}
			}
	}

	private class GetServerAccountTask extends AsyncTask<Object, Integer, Boolean> {
			private GetServerAccountTaskListener mListener;
			private ServerAccessException mServerAccessException;
			private DBAccessException mDBAccessException;
			private DBAccessFatalException mDBAccessFatalException;
			AccountInfo mAccountInfo;

			public void setListener(GetServerAccountTaskListener listener) {
				mListener = listener;
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Reads from the server only; no rows are written.
				boolean result = true;
				String userId = (String)params[0];
				AccessTokenInfo accessToken = (AccessTokenInfo)params[1];
				try {
						// A null token is replaced by the stored one, refreshed near expiry.
						if (accessToken == null) {
							accessToken = getAccessTokenInfo(userId);
						}

						ServerAccesser server = new ServerAccesser(mContext);
						server.setAccessTokenInfo(accessToken);
						mAccountInfo = server.getAccountInfo(userId);
				} catch (ServerAccessException e) {
					invalidationAccount(userId, e.getErrorType());
					result = false;
					mServerAccessException = e;
				} catch (DBAccessException e2) {
					result = false;
					mDBAccessException = e2;
				} catch (DBAccessFatalException e3) {
					result = false;
					mDBAccessFatalException = e3;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
						mListener.onSuccess(mAccountInfo);
				} else {

						if (mServerAccessException != null) {
							mListener.notifyServerAccessExceeption(mServerAccessException);
						} else if (mDBAccessException != null) {
							mListener.notifyDBAccessException(mDBAccessException);
						} else if (mDBAccessFatalException != null) {
							mListener.notifyDBAccessFatalException(mDBAccessFatalException);
						}
				}
			}
	}

	public void getLoginOneTimeKey(String userId, GetLoginOneTimeKeyTaskListener listener) {
			GetLoginOneTimeKeyTask task = new GetLoginOneTimeKeyTask();
			task.setListener(listener);
			String[] params = {userId};
			task.execute(params);
	}

	private class GetLoginOneTimeKeyTask extends AsyncTask<String, Integer, Boolean> {
		private GetLoginOneTimeKeyTaskListener mListener;
		private ServerAccessException mServerAccessException;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private LoginOneTimeKey mLoginOneTimeKey;

		private void setListener(GetLoginOneTimeKeyTaskListener listener) {
				mListener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Unlike most tasks here, a server error does not call invalidationAccount.
			boolean result = true;
			String userId = params[0];
			ServerAccesser server = new ServerAccesser(mContext);
			try {
					AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);

					server.setAccessTokenInfo(accessTokenInfo);
					mLoginOneTimeKey = server.getLoginOneTimeKey(userId);
			} catch (ServerAccessException e) {
				result = false;
				mServerAccessException = e;
			} catch (DBAccessFatalException e2) {
				result = false;
				mDBAccessFatalException = e2;
			} catch (DBAccessException e3) {
				result = false;
				mDBAccessException = e3;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mListener.onSuccess(mLoginOneTimeKey);
			} else {
				if (mServerAccessException != null) {
						mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
						mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
						mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}
	}

	public static interface GetLoginOneTimeKeyTaskListener {
		public void onSuccess(LoginOneTimeKey loginOneTimeKey);

		public void notifyServerAccessExceeption(ServerAccessException e);

		public void notifyDBAccessException(DBAccessException e);

		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	/**
	 * Begin and success failures are reported as fatal; only endTransaction applies the retry
	 * classification. The platform commits on end only when setTransactionSuccessful was called,
	 * otherwise it rolls back.
	 */
	private void beginTransaction() throws DBAccessFatalException {
		try {
			mDB.beginTransaction();
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		}
	}

	private void setTransactionSuccessful() throws DBAccessFatalException {
		try {
			mDB.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		}
	}

	/**
	 * The commit can fail for lack of storage or disk I/O, so this end uses errorHandlingAndThrow
	 * and may surface the retryable type.
	 */
	private void endTransaction() throws DBAccessFatalException, DBAccessException {
		try{
			mDB.endTransaction();
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Used where only the fatal exception type may be thrown.
	 */
	private void endTransactionForDelete()
			throws DBAccessFatalException {
		try {
			mDB.endTransaction();
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		}
	}
    
    private class SyncAccountTask extends AsyncTask<Object, Integer, Boolean> {
    	private SyncAccountTaskListener mListener;
    	private ServerAccessException mServerAccessException; 
    	private DBAccessException mDBAccessException;
    	private DBAccessFatalException mDBAccessFatalException;
		@Override
		protected Boolean doInBackground(Object... params) {
			// params hold the user id at index 0 and the optional filter at index 1.
			boolean ret = true;
			String userId = (String)params[0];
			UpdataFilterForAccountInfo filter = (UpdataFilterForAccountInfo)params[1];
			try {
                //サーバと同期します。
                AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
				execSyncAccountInfo(userId, filter, accessTokenInfo);
			} catch (ServerAccessException sae) {
                // Server errors may clear stored credentials before the error is reported.
                invalidationAccount(userId, sae.getErrorType());
                ret = false;
				mServerAccessException = sae;
			} catch (DBAccessException dbae) {
				ret = false;
				mDBAccessException = dbae;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;
            }
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mListener.onSuccess();
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
					mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}

		public void setListener(SyncAccountTaskListener listener) {
			mListener = listener;
		}
    }

    private class SyncClubSetTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncClubSetTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean ret = true;
            String userId = (String)params[0];
            // execSyncClubSet returns without work when no token is stored, which counts as
            // success here.
            try {
                //サーバと同期します。
                execSyncClubSet(userId);
            } catch (ServerAccessException sae) {
                invalidationAccount(userId, sae.getErrorType());
                ret = false;
                mServerAccessException = sae;
            } catch (DBAccessException dbae) {
                ret = false;
                mDBAccessException = dbae;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else {
                if (mServerAccessException != null) {
                    mListener.notifyServerAccessExceeption(mServerAccessException);
                } else if (mDBAccessException != null) {
                    mListener.notifyDBAccessException(mDBAccessException);
                } else if (mDBAccessFatalException != null) {
                    mListener.notifyDBAccessFatalException(mDBAccessFatalException);
                }
            }
        }

        public void setListener(SyncClubSetTaskListener listener) {
            mListener = listener;
        }
    }

    private class RegisterServiceTask extends AsyncTask<Object, Integer, Boolean> {
        private RegisterServiceTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean ret = true;
            String userId = (String)params[0];
            ServiceInfo service = (ServiceInfo)params[1];
            AccessTokenInfo accessTokenInfo = (AccessTokenInfo)params[2];
            // Uses the token passed in, not a stored one.
            ServerAccesser accesser = new ServerAccesser(mContext);
            try {
                accesser.setAccessTokenInfo(accessTokenInfo);
                accesser.registerService(userId, service);
            } catch (ServerAccessException sae) {
                invalidationAccount(userId, sae.getErrorType());
                ret = false;
                mServerAccessException = sae;
                return ret;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else {
                if (mServerAccessException != null) {
                    mListener.notifyServerAccessExceeption(mServerAccessException);
                }
            }
        }

        public void setListener(RegisterServiceTaskListener listener) {
            mListener = listener;
        }
    }

    private class RequestVerifiedEmailAddressTask extends AsyncTask<String, Integer, Boolean> {
        private RequestVerifiedEmailAddressListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = true;
            String userId = params[0];
            String emailAddress = params[1];
            ServerAccesser accesser = new ServerAccesser(mContext);
            // The stored token is read, refreshed if near expiry, and attached before the request.
            try {
                AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
                accesser.setAccessTokenInfo(accessTokenInfo);
                accesser.requestVerifiedEmailAddress(userId, emailAddress);
            } catch (ServerAccessException sae) {
                invalidationAccount(userId, sae.getErrorType());
                ret = false;
                mServerAccessException = sae;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;
            } catch (DBAccessException sae) {
                ret = false;
                mDBAccessException = sae;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else {
                if (mServerAccessException != null) {
                    mListener.notifyServerAccessExceeption(mServerAccessException);
                } else if (mDBAccessException != null) {
                    mListener.notifyDBAccessException(mDBAccessException);
                } else if (mDBAccessFatalException != null) {
                    mListener.notifyDBAccessFatalException(mDBAccessFatalException);
                }
            }
        }

        private void setListener(RequestVerifiedEmailAddressListener listener) {
            mListener = listener;
        }
    }

    private class RequestChangeEmailAddressTask extends AsyncTask<String, Integer, Boolean> {
        private RequestChangeEmailAddressTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = true;
            String userId = params[0];
            String emailAddress = params[1];
            ServerAccesser accesser = new ServerAccesser(mContext);
            // Same token handling as RequestVerifiedEmailAddressTask, for the address change
            // request.
            try {
                AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
                accesser.setAccessTokenInfo(accessTokenInfo);
                accesser.requestChangeEmailAddress(userId, emailAddress);
            } catch (ServerAccessException sae) {
                invalidationAccount(userId, sae.getErrorType());
                ret = false;
                mServerAccessException = sae;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;
            } catch (DBAccessException sae) {
                ret = false;
                mDBAccessException = sae;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else {
                if (mServerAccessException != null) {
                    mListener.notifyServerAccessExceeption(mServerAccessException);
                } else if (mDBAccessException != null) {
                    mListener.notifyDBAccessException(mDBAccessException);
                } else if (mDBAccessFatalException != null) {
                    mListener.notifyDBAccessFatalException(mDBAccessFatalException);
                }
            }
        }

        private void setListener(RequestChangeEmailAddressTaskListener listener) {
            mListener = listener;
        }
    }

    private class RegisterServiceAfterProcessTask extends AsyncTask<Object, Integer, Boolean> {
        private RegisterServiceAfterProcessTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
            // params follow registerServiceAfterProcess: user id, token, account, filter.
            String userId = (String)params[0];
            AccessTokenInfo accessTokenInfo = (AccessTokenInfo)params[1];
            AccountInfo paramAccountInfo = (AccountInfo)params[2];
            UpdataFilterForAccountInfo filter = (UpdataFilterForAccountInfo)params[3];
            boolean ret = true;
            ServerAccesser accesser = new ServerAccesser(mContext);
            // Tokenいれる
            accesser.setAccessTokenInfo(accessTokenInfo);
            
            //アカウントを登録します。
            try {
            	AccountInfo resultAccountInfo = null;
            	//アカウントに追加されたSex,DayOfBirthをAPIで更新します
            	if(filter.getIsSexUpdata() == true || filter.getIsDateOfBirthUpdata() == true){
                    resultAccountInfo = accesser.updateAccountInfo(paramAccountInfo, filter);
            	}else{
            		resultAccountInfo = paramAccountInfo;
            	}

            	// Flag 0 marks the stored account as matching the server, so the next account sync
            	// downloads.
            	resultAccountInfo.setUserId(userId);
            	resultAccountInfo.setDirtyFlag(0);
            	
            	beginTransaction();
            	try{
            		// Any existing local data for the user, including swings and clubs, is removed
            		// before the account and token are inserted.
            		AccountInfo registedAccountInfo = getAccountInfo(userId);
                    if(registedAccountInfo != null) {
                    	execDeleteAllInfo(userId);
                    }
            		execRegisterAccountInfo(resultAccountInfo);
                    execSetAccessTokenInfo(userId, accessTokenInfo);
                    setTransactionSuccessful();
            	} finally{
            		endTransaction();
            	}
            	
            } catch (ServerAccessException sae) {
                // A server error in this phase does not call invalidationAccount.
                ret = false;
                mServerAccessException = sae;
                return ret;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;
            } catch (DBAccessException sae) {
                ret = false;
                mDBAccessException = sae;
            }
            if(ret == false){
            	return false;
            }
            
            //プロファイルと初期クラブセットを登録します。
            try {
                // The second phase starts only after the account and token were committed.
                ProfileInfo resultProfileInfo = accesser.getProfileInfo(userId);
                if(resultProfileInfo != null){
                	beginTransaction();
                	try{
                		// Profile, default club-set row and default clubs are inserted in one
                		// transaction.
                		execRegisterProfileInfo(userId, resultProfileInfo);
                		getClubSetInfo(userId);
                		execRegisterDefaultClubSetInfo(userId);
                		List<ClubInfo> clubSetList = ClubSetUtil.createInitialSettingClubInfoList();
            			Iterator<ClubInfo> itr = clubSetList.iterator();
                		while(itr.hasNext()) {
                			ClubInfo clubInfo = itr.next();
                			execRegisterClubInfo(userId, clubInfo);
                		}
                		setTransactionSuccessful();
            		}finally{
                		endTransaction();
                	}
                	// Runs after the commit; the new set has flag 2 and no ETag, so it is uploaded
                	// when the server has no set and replaced when the server's set is newer.
                	execSyncClubSet(userId);
                }
            } catch (ServerAccessException sae) {
            	//サーバーアクセスに失敗した場合はアカウントの無効化を行ないます。
            	invalidationAccount(userId, sae.getErrorType());
                ret = false;
                mServerAccessException = sae;
                return ret;
            } catch (DBAccessFatalException sae) {
                ret = false;
                mDBAccessFatalException = sae;            	
            } catch (DBAccessException sae) {
                ret = false;
                mDBAccessException = sae;
            } 

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else {
                if (mServerAccessException != null) {
                    mListener.notifyServerAccessExceeption(mServerAccessException);
                } else if (mDBAccessException != null) {
                    mListener.notifyDBAccessException(mDBAccessException);
                } else if (mDBAccessFatalException != null) {
                	mListener.notifyDBAccessFatalException(mDBAccessFatalException);
                }
            }
        }

        public void setListener(RegisterServiceAfterProcessTaskListener listener) {
            mListener = listener;
        }
    }

    private class LoginUserTask extends AsyncTask<Object, Integer, Boolean> {
    	private LoginUserTaskListener mListener;
    	private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        private String mUserId;
    	//ユーザがサービスに登録済みかどうか
    	private boolean mIsRegisterd = false;

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean ret = true;
			String emailAddress = (String)params[0];
			String password = (String)params[1];
			ServerAccesser accesser = new ServerAccesser(mContext);

            //APIを経由して通常ログイン処理を行います。
            try {
                // The token's subject id is used as the user id for every later step.
                AccessTokenInfo token = accesser.authUser(emailAddress, password);
                mUserId = token.getSubjectId();
                accesser.setAccessTokenInfo(token);

                ServiceInfo service = accesser.getService(mUserId);

                //Countryがnullの場合は既定の国を、DispUnitが未設定の場合はCountryに応じた単位を設定します。
                ProfileInfo profileInfo = getProfileInfo(mUserId);

                if(profileInfo != null){
                	boolean isNeedUpdate = false;
                	if(profileInfo.getCountry() == null){
                		profileInfo.setCountry(LocaleUtil.getDefualtCountry());
                		isNeedUpdate = true;
                	}
                	if(profileInfo.getDispUnit() == 0){
                		profileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profileInfo.getCountry()));
                		isNeedUpdate = true;
                	}
                	if(isNeedUpdate){
                		updateProfileInfo(mUserId, profileInfo);
                	}
                }

                //サーバと同期します。
                execSyncAccountInfo(mUserId, null, token);
                
                beginTransaction();
                try{
                	// The email and password hash stored here are what execOffLineValidation
                	// checks when the server cannot be reached.
                	execSetEmailAddressAndPassword(mUserId, emailAddress, password);
                    setTransactionSuccessful();
                } finally{
                	endTransaction();
                }
                
                setAccessTokenInfo(mUserId, token);
                execSyncProfileInfo(mUserId);
                execSyncClubSet(mUserId);

                mIsRegisterd = service.isRegistered();

            } catch (ServerAccessException sae) {
            	// Error type 4 falls back to the stored credentials; on a match mUserId is set by
            	// execOffLineValidation and the user is treated as registered.
            	if(sae.getErrorType() == 4){
            		//ローカルのデータでログインを検証します。
            		ret = execOffLineValidation(emailAddress, password);
            		if(ret){
            			try{
            				// execOffLineValidation returns true only when a profile exists, so
            				// profileInfo is not null here.
            				ProfileInfo profileInfo = getProfileInfo(mUserId);
            				boolean isNeedUpdate = false;
            				if(profileInfo.getCountry() == null){
            					profileInfo.setCountry(LocaleUtil.getDefualtCountry());
            					isNeedUpdate = true;
            				}
            				if(profileInfo.getDispUnit() == 0){
            					profileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profileInfo.getCountry()));
            					isNeedUpdate = true;
            				}
            				if(isNeedUpdate){
            					updateProfileInfo(mUserId, profileInfo);
            				}
                            //ローカルにAccountがあるので登録済みとして扱います。
            				mIsRegisterd = true;
            			}catch(DBAccessException dbae){
            				ret = false;
            				mDBAccessException = dbae;
            			}catch(DBAccessFatalException dbfae){
            				ret = false;
            				mDBAccessFatalException = dbfae;
            			}
            		}
            	}else{
            		//エラーが返ってきた場合は、アカウントの無効化を行ないます。
            		if(mUserId != null){
                        invalidationAccount(mUserId, sae.getErrorType());
            		}
                    ret = false;
                    mServerAccessException = sae;
            	}
            } catch (DBAccessException dbae) {
                ret = false;
                mDBAccessException = dbae;
            } catch (DBAccessFatalException dbafe) {
                ret = false;
                mDBAccessFatalException = dbafe;
            }
            return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A successful login with an unregistered service goes to
				// notifyUnRegisterUserService.
				if(mIsRegisterd){
					mListener.onSuccess(mUserId);
				}else{
					mListener.notifyUnRegisterUserService(mUserId);
				}
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
                } else if (mDBAccessException != null) {
                	mListener.notifyDBAccessException(mDBAccessException);
                } else if (mDBAccessFatalException != null) {
                	mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				} else{
					// No stored exception means offline validation rejected the email or password.
					mListener.notifyFalseOffLineValidation();
				}
			}
		}

		public void setListener(LoginUserTaskListener listener) {
			mListener = listener;
		}
		
		/**
		 * [引数]パスワードの暗号前平文とメアドで、ローカルのユーザーに存在するかどうかをチェックします
		 * 存在した場合True、存在しなかった場合Falseを返します
		 */
		private boolean execOffLineValidation(String emailAddress, String password){
			// Looks up the account by email without regard to ASCII letter case, hashes the typed
			// password with that account's user id, and compares it with the stored hash. It fails
			// when the account, the profile or the hash does not match.
			boolean ret = true;
			UserInfo userInfo = null;
			try{
				userInfo = getUserInfoByMailAddress(emailAddress);
			}catch(DBAccessFatalException dbfae){
				mDBAccessFatalException = dbfae;
				ret = false;
			}
			
			if(userInfo == null || userInfo.getAccountInfo() == null){
				ret = false;
			}else{
				AccountInfo accountInfo = userInfo.getAccountInfo();
				ProfileInfo profileInfo = userInfo.getProfileInfo();
				mUserId = accountInfo.getUserId();
				String savePasswordByHash = accountInfo.getPassword();
				String inputPasswordByHash = FormatterUtil.convertPasssword2Hash(accountInfo.getUserId(), password);
				if(!inputPasswordByHash.equals(savePasswordByHash) || profileInfo == null){
					ret = false;
				}
			}
			return ret;
		}
    }
	
	/**
	 * プロファイル情報を最新化（サーバーと同期を取る）する非同期処理
	 */
	private class SyncProfileTask extends AsyncTask<Object, Integer, Boolean> {
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private ServerAccessException mServerAccessException;
		private SyncProfileTaskListener mListener;
		
		/**
		 * 非同期処理
		 * @param params 処理に必要なパラメータ
		 * @return true:同期処理成功 / false:同期処理失敗
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			// params hold only the user id.
			boolean ret = true;
			String userId = (String)params[0];
			
			try {
				execSyncProfileInfo(userId);
			} catch (ServerAccessException e) {
				// Server errors may clear stored credentials.
				invalidationAccount(userId, e.getErrorType());
				ret = false;
				mServerAccessException = e;
			} catch (DBAccessException e) {
				ret = false;
				mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				ret = false;
				mDBAccessFatalException = e;
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mListener.onSuccess();
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
					mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}

		/**
		 * リスナーを設定する
		 * @param listener リスナー
		 */
		public void setListener(SyncProfileTaskListener listener) {
			this.mListener = listener;
		}

	}
	
	/**
	 * ログインと同期処理非同期処理
	 */
	private class SyncToLoginTack extends AsyncTask<Object, Integer, Boolean> {
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private ServerAccessException mServerAccessException;
		private SyncToLoginTackListener mListener;
		private String mUserId;
		private AccessTokenInfo mAccessTokenInfo;
		
		private boolean mIsRegisterd = false;
		
		private void setListener(SyncToLoginTackListener listener) {
			mListener = listener;
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Uses the token passed in; the user id and token are kept for the callback.
			boolean ret = true;
			mUserId = (String)params[0];
			mAccessTokenInfo = (AccessTokenInfo)params[1];
			
			ServerAccesser accesser = new ServerAccesser(mContext);
			accesser.setAccessTokenInfo(mAccessTokenInfo);
			try {
				// Nothing is synced for an unregistered service; the listener then gets
				// notifyUnRegisterUserService with the token.
				ServiceInfo serviceInfo = accesser.getService(mUserId);
				mIsRegisterd = serviceInfo.isRegistered();
				if (mIsRegisterd) {
					
					// プロファイル情報を取得
					ProfileInfo profileInfo = getProfileInfo(mUserId);
					// Missing country or unit are filled with defaults; updateProfileInfo marks
					// the profile 2 so the profile sync below uploads it.
					if (profileInfo != null) {
						boolean isUpdateProfile = false;
						if (profileInfo.getCountry() == null) {
							profileInfo.setCountry(LocaleUtil.getDefualtCountry());
							isUpdateProfile =  true;
						}
						if (profileInfo.getDispUnit() == 0) {
							profileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profileInfo.getCountry()));
							isUpdateProfile = true;
						}
						if (isUpdateProfile) {
							updateProfileInfo(mUserId, profileInfo);
						}
					}
					
					// アカウント情報を同期
					execSyncAccountInfo(mUserId, null, mAccessTokenInfo);
					
					// アクセストークン情報、プロファイル情報とクラブセット情報を同期
					setAccessTokenInfo(mUserId, mAccessTokenInfo);
					execSyncProfileInfo(mUserId);
					execSyncClubSet(mUserId);
				}
				
			} catch (ServerAccessException e) {
				if(mUserId != null) {
					invalidationAccount(mUserId, e.getErrorType());
				}
				ret = false;
				mServerAccessException = e;
			} catch (DBAccessException e) {
				ret = false;
				mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				ret = false;
				mDBAccessFatalException = e;
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (mIsRegisterd) {
					mListener.onSuccess(mUserId);
				} else {
					mListener.notifyUnRegisterUserService(mUserId, mAccessTokenInfo);
				}
			} else {
				if (mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (mDBAccessFatalException != null) {
					mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}
	}
	
	/**
	 * スイング情報を最新化（サーバーと同期を取る）する非同期処理
	 */
	private class SyncSwingTask extends AsyncTask<Object, R.integer, Boolean> {
		private SyncSwingTaskListener mListener;
		private ServerAccessException mServerAccessException;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		
		/**
		 * キャンセルが実行された時
		 */
		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute once cancel has been requested.
			mListener.onCancel();
		}
		
		/**
		 * 非同期処理
		 * @param params 処理に必要なパラメータ
		 * @return true:同期処理成功 / false:同期処理失敗
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			String userId = (String)params[0];
			boolean ret = true;
			
			try {
				// ローカルからサーバーへの同期
				execSyncLocalToServer(userId);
				// サーバーからローカルへの同期
				ret = execSyncServerToLocal(userId);
				
			} catch (ServerAccessException e) {
				invalidationAccount(userId, e.getErrorType());
				ret = false;
				mServerAccessException = e;
			} catch (DBAccessException e) {
				ret = false;
				mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				ret = false;
				mDBAccessFatalException = e;
			}
			
			return ret;
		}

		private boolean execSyncLocalToServer(String userId) throws DBAccessFatalException,
																	DBAccessException, ServerAccessException {
			// Sends changed swings (flag 2), then new ones (flag 1), each in its own transaction,
			// reporting progress over both lists. With 2 changed and 3 new swings progress goes
			// 1/5 to 5/5.
			boolean ret = true;
			int checkCount = 0;
			
			ServerAccesser accesser = new ServerAccesser(mContext);
			AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
			if (accessTokenInfo == null) {
				return ret;
			}
			accesser.setAccessTokenInfo(accessTokenInfo);
			
			List<Integer> swingIdListUpdate = getSwingIdList(userId, 2);
			List<Integer> swingIdListRegister = getSwingIdList(userId, 1);
			int totalLocalUpdateCount = swingIdListUpdate.size() + swingIdListRegister.size();
			
			String selectionSwingId = "SWING_ID = ?";
			for (int swingId : swingIdListUpdate) {
				// Checked before each swing, so cancellation stops between swings and earlier
				// commits stay.
				if (isCancelled()) {
					return ret;
				}
				beginTransaction();
				try {
					SwingInfo swingInfo = getSwingInfoOfAllTarget(swingId);
					SwingInfoParam param = new SwingInfoParam();
					SwingInfoParamFilter filter = new SwingInfoParamFilter();
					filter.setEtag(true);
					param.setFilter(filter);
					
					// The ETag is cleared before sending; the ETag returned by the server is
					// stored with flag 0.
					swingInfo.setEtag(null);
					SwingInfo responseSwingInfo = accesser.updateSwingInfo(userId, swingInfo, param);
					
					String eTag = responseSwingInfo.getEtag();
					String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
					execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, eTag, 0);
					setTransactionSuccessful();
				} catch (ServerAccessException e) {
					// A 404 means the server no longer has this swing, so the local copy is
					// deleted and that deletion is committed.
					if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
						deleteSwingInfo(selectionSwingId, selectionArgsSwingId);
						setTransactionSuccessful();
					} else {
						throw e;
					}
				} finally {
					endTransaction();
				}
				checkCount++;
				mListener.notifyLocalToServerUpdateProgress(checkCount, totalLocalUpdateCount);
			}

			for (int swingId : swingIdListRegister) {
				if (isCancelled()) {
					return ret;
				}
				beginTransaction();
				try {
					SwingInfo swingInfo = getSwingInfoOfAllTarget(swingId);
					DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(mContext);
					Map<String, InputStream> binDataList = new LinkedHashMap<String, InputStream>();
					for (MeasurementInfo measurement : swingInfo.getMeasurement()) {
						String dataId = measurement.getMeasurementData().getDataId();
						// Each raw blob is read into memory and keyed by DATA_ID in insertion
						// order for the upload.
						InputStream isBinData = new ByteArrayInputStream(getSwingRawData(dataId));
						binDataList.put(dataId, isBinData);
					}
					SwingInfo responseSwingInfo = accesser.registerSwingInfo(userId, swingInfo, deviceInfo, binDataList);
					String swingInfoId = responseSwingInfo.getId();
					// The server ID links this row to the server record for later download
					// comparisons.
					execUpdateIdOfSwingInfo(Integer.toString(swingId), swingInfoId);
					String eTag = responseSwingInfo.getEtag();
					String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
					execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, eTag, 0);
					setTransactionSuccessful();
				} catch (ServerAccessException e) {
					// Error type 305001 also deletes the local swing instead of failing the sync.
					if (e.getErrorType() == 305001) {
						String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
						deleteSwingInfo(selectionSwingId, selectionArgsSwingId);
						setTransactionSuccessful();
					} else {
						throw e;
					}
				} finally {
					endTransaction();
				}
				checkCount++;
				mListener.notifyLocalToServerUpdateProgress(checkCount, totalLocalUpdateCount);
			}
			return ret;
		}

		private boolean execSyncServerToLocal(String userId) throws ServerAccessException, DBAccessException, DBAccessFatalException {
			// Downloads the server's swing list in pages of 100, reconciles it with local rows in
			// one transaction, then fetches new swings in full and refreshes changed ones.
			boolean ret = true;
			ServerAccesser accesser = new ServerAccesser(mContext);
			AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
			if (accessTokenInfo == null) {
				return ret;
			}
			accesser.setAccessTokenInfo(accessTokenInfo);
			
			// サーバーからスイング情報リストを取得
			int roopCount = 0;
			final int LIMIT_COUNT = 100;
			String selectionId = "ID = ?";
			String selectionSwingId = "SWING_ID = ?";
			String selectionDirtyFlag = "DIRTY_FLAG = ?";
			SwingInfoList responseSwingInfoList = null;
			List<SwingInfo> responseSwingInfoItems = new ArrayList<SwingInfo>();
			
			SwingInfoParam swingInfoParam = new SwingInfoParam();
			SwingInfoParamFilter filter = new SwingInfoParamFilter();
			filter.setEtag(true);
			filter.setId(true);
			filter.setUpdatedAt(true);
			swingInfoParam.setFilter(filter);
			swingInfoParam.setLimit(LIMIT_COUNT);
			// Paging stops at the first page shorter than 100: 250 swings need offsets 0, 100 and
			// 200, while exactly 200 needs a third request that returns none.
			do {
				swingInfoParam.setOffset(LIMIT_COUNT * roopCount++);
				responseSwingInfoList = accesser.getSwingInfoList(userId, swingInfoParam);
				responseSwingInfoItems.addAll(responseSwingInfoList.getItems());
			} while (responseSwingInfoList.getItems().size() >= LIMIT_COUNT);
			
			List<SwingInfo> registerSwingInfoList = new ArrayList<SwingInfo>();
			List<SwingInfo> updateSwingInfoList = new ArrayList<SwingInfo>();
			beginTransaction();
			try {
				// Server IDs of swings deleted locally (flag 3), read before the flags are reset
				// below.
				List<String> ServerIdListDelete = getServerSwingIdList(userId, 3);
				
				// 一旦ユーザーの全スイングを未確認(-1)にし、最後に未確認のまま残ったものを削除する
				String localWhereClause = "USER_ID = ?";
				String[] localWhereArgs = new String[] {userId};
				// Every swing of the user is marked -1; rows confirmed below get 0 or 3 again, and
				// rows still at -1 at the end are deleted.
				execUpdateSwingInfo(localWhereClause, localWhereArgs, null, -1);
				
				int updateCount = 0;
				for (SwingInfo swingInfo : responseSwingInfoItems) {
					// Returning here skips setTransactionSuccessful, so the -1 marking is rolled
					// back.
					if (isCancelled()) {
						return ret;
					}
					// A server swing deleted locally gets flag 3 again, so it stays hidden and is
					// not downloaded again.
					int IndexOfServerDeleteList = ServerIdListDelete.indexOf(swingInfo.getId());
					if (IndexOfServerDeleteList != -1) {
						String[] selectionArgsId = new String[]{swingInfo.getId()};
						// 論理削除されたスイングの場合
						execUpdateSwingInfo(selectionId, selectionArgsId, null, 3);
						continue;
					}
					// The first 300 server swings, in response order and not counting the locally
					// deleted ones, are compared with local rows; local copies of later ones stay
					// at -1 and are deleted.
					if (updateCount < 300) {
						// サーバー上の上位300件をローカルと比較する
						String[] selectionArgsId = new String[]{swingInfo.getId()};
						SwingInfo localSwingInfo = execGetSwingInfo(selectionId, selectionArgsId);
						if (localSwingInfo == null) {
							registerSwingInfoList.add(swingInfo);
						} else {
							String eTagServer = swingInfo.getEtag();
							String eTagLocal = localSwingInfo.getEtag();
							// Equal ETags mean no change. A different ETag queues a training
							// refresh and also sets 0 now so the row survives the -1 purge.
							if (eTagServer.equals(eTagLocal)) {
								String[] selectionArgsSwingId = new String[] {Integer.toString(localSwingInfo.getSwingId())};
								execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, null, 0);
							} else {
								updateSwingInfoList.add(swingInfo);
								String[] selectionArgsSwingId = new String[] {Integer.toString(localSwingInfo.getSwingId())};
								execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, null, 0);
								
							}
						}
						updateCount++;
					}
				}
				
				// Removes local swings the server did not confirm within the comparison window.
				String[] selectionArgsdDirtyFlag = new String[] {Integer.toString(-1)};
				deleteSwingInfo(selectionDirtyFlag, selectionArgsdDirtyFlag);
				
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
			
			int checkCount = 0;
			int totalCount = registerSwingInfoList.size() + updateSwingInfoList.size();
			
			// Each new swing is fetched in full, its binaries downloaded by data type (1 address,
			// 2 swing, 3 impact), its grip ratio recomputed locally, then stored with its raw
			// data.
			for (SwingInfo swingInfo : registerSwingInfoList) {
				if (isCancelled()) {
					return ret;
				}
				String serverSwingId = swingInfo.getId();
				SwingInfoParam paramWork = new SwingInfoParam();
				SwingInfoParamFilter filterWork = new SwingInfoParamFilter();
				filterWork.setAll(true);
				paramWork.setFilter(filterWork);
				SwingInfo responseSwingInfoWork = accesser.getSwingInfo(userId, serverSwingId, paramWork);
				
				AnalysisSwingData analysisSwingData = new AnalysisSwingData();
				for (MeasurementInfo measurement : responseSwingInfoWork.getMeasurement()) {
					String dataId = measurement.getMeasurementData().getDataId();
					byte[] binData = accesser.getSwingBinData(userId, responseSwingInfoWork.getId(), dataId);
					if (measurement.getSwingDataType() == 1) {
						analysisSwingData.setAddressData(binData);
					} else if (measurement.getSwingDataType() == 2) {
						analysisSwingData.setLowSwingData(binData);
					} else if (measurement.getSwingDataType() == 3) {
						analysisSwingData.setImpactData(binData);
					}
				}
				
				SwingAnalysisResultInfo analysisResult = null;
				if (analysisSwingData != null) {
					MotionAnalysis ma = new MotionAnalysis();
					// The analysis is set up from the swing's stored swing type (type 1 passed as
					// true), club length, player height and algorithm version.
					ma.init(responseSwingInfoWork.getProfile().getGolfSwingType() == 1,
							responseSwingInfoWork.getClub().getClubLength(), responseSwingInfoWork.getProfile().getHeight(),
							responseSwingInfoWork.getSwingResult().getAlgorithmVersion());
					try {
						analysisResult = ma.exec(analysisSwingData);
					} catch (MotionAnalysisException e) {
						LogUtil.e("M-Tracer", "MotionAnalysis Exception:", e);
						// A failed analysis skips this swing after terminate runs in finally; it
						// is not stored and progress is not reported for it.
						continue;
					} finally {
						ma.terminate();
					}
				}
				if (analysisResult != null) {
					// Only the grip ratio from the local analysis replaces the server's result
					// values.
					float gripRatio = analysisResult.getGripRatio();
					SwingSendDataInfo swingSendDataInfo = responseSwingInfoWork.getSwingResult();
					swingSendDataInfo.setGripRatio(gripRatio);
					responseSwingInfoWork.setSwingResult(swingSendDataInfo);
				}
				
				beginTransaction();
				try {
					// execRegisterSwingInfo may trim old swings beyond 300 as part of this insert.
					int swingId = execRegisterSwingInfo(userId, responseSwingInfoWork);
					for (MeasurementInfo measurement : responseSwingInfoWork.getMeasurement()) {
						if (measurement.getSwingDataType() == 1) {
							execRegisterSwingRawData(swingId, measurement, analysisSwingData.getAddressData());
						} else if (measurement.getSwingDataType() == 2) {
							execRegisterSwingRawData(swingId, measurement, analysisSwingData.getLowSwingData());
						} else if (measurement.getSwingDataType() == 3) {
							execRegisterSwingRawData(swingId, measurement, analysisSwingData.getImpactData());
						}
					}
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
				
				checkCount++;
				mListener.notifyServerToLocalUpdateProgress(checkCount, totalCount);
			}

			// Changed swings receive the server's training data and ETag and are set to 0.
			for (SwingInfo swingInfo : updateSwingInfoList) {
				if (isCancelled()) {
					return ret;
				}
				String serverSwingId = swingInfo.getId();
				SwingInfoParam paramWork = new SwingInfoParam();
				SwingInfoParamFilter filterWork = new SwingInfoParamFilter();
				filterWork.setTraining(true);
				filterWork.setEtag(true);
				paramWork.setFilter(filterWork);
				SwingInfo responseSwingInfoWork = accesser.getSwingInfo(userId, serverSwingId, paramWork);
				beginTransaction();
				try {
					String[] selectionArgsWork = new String[] {serverSwingId};
					// The local row is found by server ID; it was set to 0 during reconciliation,
					// so the purge left it in place.
					SwingInfo localSwingInfo = execGetSwingInfo(selectionId, selectionArgsWork);
					int swingId = localSwingInfo.getSwingId();
					execUpdateTraningInfoBySwingInfo(swingId, responseSwingInfoWork.getTraining());
					
					String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
					execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, responseSwingInfoWork.getEtag(), 0);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
				
				checkCount++;
				mListener.notifyServerToLocalUpdateProgress(checkCount, totalCount);
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// ret stays true after a cancelled run that still reaches onPostExecute; otherwise
			// false carries a stored exception.
			if (result) {
				mListener.onSuccess();
			} else {
				if (this.mServerAccessException != null) {
					mListener.notifyServerAccessExceeption(mServerAccessException);
				} else if (this.mDBAccessException != null) {
					mListener.notifyDBAccessException(mDBAccessException);
				} else if (this.mDBAccessFatalException != null) {
					mListener.notifyDBAccessFatalException(mDBAccessFatalException);
				}
			}
		}
		
		/**
		 * リスナーを設定する
		 * @param listener リスナー
		 */
		public void setListener(SyncSwingTaskListener listener) {
			this.mListener = listener;
		}
	}
}
