package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.ArrayList;
import java.util.List;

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
        mContext = context;

        try {
            // SQLCipherオブジェクトの初期化
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

            // OpenHelper取得
            MTGolfDBOpenHelper helper = new MTGolfDBOpenHelper(mContext);
            // 書き込みモードでデータベースオブジェクトを生成
            if(mDB == null || !mDB.isOpen()) {
                mDB = helper.getWritableDatabase("password");

                // スイング計測情報を削除する。
                beginTransaction();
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

        RegisterAccountTask registerAccountTask = new RegisterAccountTask();
        registerAccountTask.setListener(listener);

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

        List<AccountInfo> accountInfoList  = new ArrayList<AccountInfo>();

        Cursor cur = null;
        try {
            final String selectionArgs[] = {
                    Integer.toString(1)
                  };
            cur = mDB.rawQuery(SQL_GET_LOCAL_ACCOUNT, selectionArgs);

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
        boolean isShowSampleUser = true;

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

        private RegisterAccountTaskListener mListener;

        private ServerAccessException mServerAccessException;

        @Override
        protected Boolean doInBackground(Object... params) {

            boolean result = true;

            AccountInfo paramAccountInfo = (AccountInfo) params[0];

            try {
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
        public void onSuccess(String userId);
        public void notifyFalseOffLineValidation();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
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

        private RequestResetPasswordTaskListener mListener;

        private ServerAccessException mServerAccessException;

        private void  setListener(RequestResetPasswordTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {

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
}
