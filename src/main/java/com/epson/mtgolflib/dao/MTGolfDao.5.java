package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
    /**
     * Static, so every instance shares the same database handle.
     */
    private static SQLiteDatabase   mDB             = null; //データベースハンドラ
    private Context         mContext        = null; //アプリケーションコンテキスト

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
        String whereClause = "USER_ID = ?";
        String[] whereArgs = {userId};
        AccountInfo accountInfo = execSelectAccountInfo(whereClause, whereArgs);

        ServerAccesser accesser = new ServerAccesser(mContext);
        accesser.setAccessTokenInfo(accessTokenInfo);

        AccountInfo serverAccountInfo;

        // Any exception, from the server call or from the database, skips
        // setTransactionSuccessful, so every local write made here is rolled back.
        beginTransaction();
        try {

            // A local row with a non-zero dirty flag is pushed to the server; a missing or clean
            // row is replaced by the server copy.
            if((accountInfo != null) && (accountInfo.getDirtyFlag() != 0)){
                //サーバーへ更新処理

                // ETagは一律nullをセットする。
                accountInfo.setEtag(null);
                // Both fields start as sent and the caller's filter can override them, so a null
                // filter sends both; fields missing locally are then always forced off below.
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

                // A null result leaves the local row unchanged, dirty flag included, so the next
                // call of this method pushes it again.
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
                	// If the server's email address is already stored under a different user ID,
                	// all of that old user's data is deleted before the new account is written.
                	// This runs inside the transaction, so a later failure rolls the deletion back
                	// too.
                	String whereClauseEmail = "EMAIL_ADDRESS = ?";
                    String[] whereArgsEmail = {serverAccountInfo.getEmailAddress()};
                    AccountInfo localAccountInfoByEmailAddress = execSelectAccountInfo(whereClauseEmail, whereArgsEmail);
                    if(localAccountInfoByEmailAddress != null){
                    	if(localAccountInfoByEmailAddress.getUserId().equals(serverAccountInfo.getUserId()) == false) {
	                    	//同一メールアドレスでユーザーIDが変わっている場合古いデータを削除する
	                    	execDeleteAllInfo(localAccountInfoByEmailAddress.getUserId());
                    	}
                    }

                    // Whether to insert or update follows the USER_ID lookup made before the
                    // transaction, not the email lookup.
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

        String whereClause = "USER_ID = ?";
        String[] whereArgs = {userId};
        ProfileInfo profileInfo = execSelectProfileInfo(whereClause, whereArgs);

        ServerAccesser accesser = new ServerAccesser(mContext);

    	//アクセストークンを取得
        AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);

    	// Without an access token nothing is synced, and the method returns without an error.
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
                            // Country must be filled before the display unit, because the default
                            // unit is chosen from the country.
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
                                // 0 is read as "no display unit set", the same rule as in the
                                // new-row branch.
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

            // The value returned is what insert gives back, the new row ID or -1 when the insert
            // fails; the number computed above is only stored in CLUB_NUMBER.
            clubNumber = (int) mDB.insert("CLUB_TABLE", null, values);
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
        // MAX over no rows still yields one row holding NULL, which getInt reads as 0, so a user
        // with no clubs gets 1; with a highest number of 7 the next is 8.
        int clubNumber = 1;
        Cursor cur = null;

        try{
            String rawQuery = "" +
                    "SELECT MAX(CLB.CLUB_NUMBER) MAX_CLUB_NUMBER " +
                    " FROM CLUB_TABLE CLB WHERE CLB.USER_ID = ?";

            String[] rawQueryParams = {userId};
            cur = mDB.rawQuery(rawQuery, rawQueryParams);
            cur.moveToFirst();

            // An aggregate query always returns one row, so this branch is always taken.
            if(cur.isAfterLast() == false){
                int index = cur.getColumnIndex("MAX_CLUB_NUMBER");
                clubNumber = cur.getInt(index) + 1;
            }
        }catch(SQLiteException e){
            throw new DBAccessFatalException(e);
        }finally{
            // A failure while closing the cursor is reported as fatal too.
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
        try {
            // クラブ情報を削除する
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};
            // Clubs are deleted before their set, in the same order that execDeleteAllInfo uses.
            mDB.delete("CLUB_TABLE", whereClause, whereArgs);

            // クラブセット情報を削除する
            whereClause = "USER_ID = ?";
            // The same one-element array is reused; the argument does not change.
            whereArgs[0] = userId;
            mDB.delete("CLUB_SET_TABLE", whereClause, whereArgs);
        }catch(SQLiteException e){
            throw new DBAccessFatalException(e);
        }
    }

    /**
     * Inserts a set row with dirty flag 2, no ETag and the current time, with no clubs attached.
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
            // A null club list still leaves a set row, just with no clubs.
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
     * Sets the measurement target ball and stamps MEA_SETTING_DATE with the current time, the same
     * column the club update stamps.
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
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("MEA_CLUB_NUMBER", clubNumber);
            values.put("MEA_SETTING_DATE", FormatterUtil.convertDate2DBStr(new Date()));

            mDB.update("USER_PROFILE_TABLE", values, whereClause, whereArgs);


            // 計測クラブのクラブカテゴリがダミー(600)の場合は計測目標弾道を5に更新する
            List<ClubInfo> clubInfoList = getClubInfoList(userId);

            // If no club has this number the category stays 0 and the target ball is left
            // unchanged; the first matching club decides.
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
        try {
            ContentValues values = new ContentValues();
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};

            values.put("SWG_BOOKMARK_FLAG",  FormatterUtil.convertBool2Int(filterInfo.isBookmarkFlag()));
            values.put("SWG_RATING",         filterInfo.getRating());

            // Club types are stored comma-terminated, for example [1, 3] becomes "1,3,", and an
            // empty list becomes an empty string; readers must allow the trailing comma.
            StringBuilder buff = new StringBuilder();
            Iterator<Integer> i = filterInfo.getClubType().iterator();
            while(i.hasNext()) {
                int clubType = i.next();
                buff.append(Integer.toString(clubType)).append(",");
            }
            values.put("SWG_CLUB_TYPE", buff.toString());

            values.put("SWG_TARGET_BALL",        filterInfo.getTargetBallFlight());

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
        try {
            ContentValues values = new ContentValues();
            values.put("DIRTY_FLAG", dirtyFlag);
            // A null ETag leaves the stored ETAG column as it is instead of clearing it. The where
            // clause is passed straight through, so a null clause updates every row in
            // SWING_TABLE.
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
        // ETag and dirty flag are copied from the given object, so after a push the server's
        // values replace the local ones.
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
            // The row is chosen by the user ID inside accountInfo, not by any other argument.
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
        try{
            ContentValues values = new ContentValues();
            // Only this column is written; the rest of the account row keeps its values.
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
        // This is an update only, so if the user has no profile row nothing is written.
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
}
