package com.epson.mtgolflib.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Every method goes through the static mDB, shared by all instances. It starts as null, so it must
 * be opened before any of these methods run.
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
    /** データベースクラス */
    private static SQLiteDatabase mDB = null;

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
        int swingId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            // getProfile, getClub, getTraining and getSwingResult must all be non-null. A
            // NullPointerException here is not caught by the SQLiteException handler.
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
            // The profile's birth year is stored as a full DB date string in BIRTH_DAY. It is read
            // back the same way in execGetSwingInfo.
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
            // The boolean is stored as an int via convertBool2Int. execGetSwingInfo reverses it
            // with convertInt2Bool, so both helpers must stay paired.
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

            // The count below is taken after this insert, so the new row is included in it. insert
            // returns a long row ID, or -1 on failure; the cast to int assumes IDs stay in int
            // range.
            swingId = (int) mDB.insert("SWING_TABLE", null, values);

            // スイング情報の登録上限を超えている場合は古いデータを削除する
            int exceed = getSwingInfoCountExceedUpperLimit(userId);
            // Pruning runs only for a positive excess. Zero or a negative count leaves existing
            // rows alone.
            if (exceed > 0) {
                deleteOldSwingInfo(userId, exceed);
            }
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }

        // -1 unless the insert succeeded and returned a row ID.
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
        try {
            // MEASURED_AT is compared as stored text, so this cutoff follows time order only as
            // far as the convertDate2DBStr format sorts that way. Any change to that format must
            // keep it sortable, or this cleanup and the insert path drift apart.
            final String whereCause = "MEASURED_AT <= ?";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Calendar.add carries across month and year ends and keeps the wall-clock time, so a
            // run early in a month reaches back into the previous month. Rows at or before exactly
            // seven days ago, to the same second as far as the format holds, are deleted.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            String[] whereArgs = new String[] { FormatterUtil.convertDate2DBStr(cal.getTime()) };
            mDB.delete("SWING_MEASUREMENT_TABLE", whereCause, whereArgs);
        } catch (SQLiteException e) {
            // Unlike the other writers, any SQLiteException here becomes a DBAccessFatalException
            // directly instead of going through errorHandlingAndThrow.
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
        try {
            ContentValues values = new ContentValues();
            values.put("TARGET_CARRY", trainingInfo.getTargetCarry());
            values.put("TARGET_BALL_FLIGHT", trainingInfo.getTargetBallFlight());
            values.put("RATING", trainingInfo.getRating());
            values.put("USER_COMMENT", trainingInfo.getComment());
            values.put("BOOKMARK_FLAG", FormatterUtil.convertBool2Int(trainingInfo.isBookmarkFlag()));

            final String whereCause = "SWING_ID = ?";
            String[] whereArgs = new String[] { Integer.toString(swingId) };
            // An unknown swingId matches no row, so the update changes nothing and raises no
            // error.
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
        Cursor cur = null;

        try {
            List<Integer> swingIdList = new ArrayList<>();

            try {
                // スイングIDを取得
                String columns[] = new String[]{
                        "SWING_ID"
                };
                // The IDs are collected and the cursor is closed before anything is deleted. This
                // keeps rows from being removed from SWING_TABLE while a cursor over the same
                // table is still being read. A null whereCause selects every row.
                cur = mDB.query("SWING_TABLE", columns, whereCause, whereArgs, null, null, null);

                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop is skipped and nothing is deleted.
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

            // For each swing, its raw data is deleted before its SWING_TABLE row. If the raw
            // delete throws, the parent row is still there and the swing can be found again.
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
        final String whereCause = "SWING_ID = ?";
        String[] whereArgs = new String[] { Integer.toString(swingId) };
        // There is no catch here. A SQLiteException propagates to the caller's handler; in
        // deleteSwingInfo that is errorHandlingAndThrow.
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
        int dataId = -1;
        try {
            ContentValues values = new ContentValues();
            // This must be the ID returned by execRegisterSwingInfo. It is the key
            // execDeleteSwingRawData uses to remove these rows with their swing.
            values.put("SWING_ID", swingId);
            values.put("SWING_DATA_TYPE", measurementInfo.getSwingDataType());
            values.put("DATA_TYPE", measurementInfo.getMeasurementData().getDataType());
            values.put("MODEL_NAME", measurementInfo.getSensor().getModelName());
            values.put("FIRMWARE_VERSION", measurementInfo.getSensor().getFirmwareVersion());
            values.put("SERIAL_NO", measurementInfo.getSensor().getSerialNo());
            values.put("IMU_NAME", measurementInfo.getSensor().getImuName());
            // The raw bytes are stored as a blob, unchanged.
            values.put("RAW_DATA", rawData);

            dataId = (int) mDB.insert("SWING_RAW_DATA_TABLE", null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }

        // -1 unless the insert returned a row ID.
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
        String whereCause = "SWING_ID = ?";
        String[] whereArgs = new String[]{Integer.toString(swingId)};

        // Returns null when no row has this swingId.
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

            // Only the first matching row is read; any further matches are ignored. An empty
            // result leaves swingInfo null.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                swingInfo = new SwingInfo();


                // Columns are looked up by name, so the read order does not need to match the
                // columns array.
                int index = cur.getColumnIndex("SWING_ID");
                swingInfo.setSwingId(cur.getInt(index));

                index = cur.getColumnIndex("MEASURED_AT");
                // MEASURED_AT goes back through convertDBStr2Date, the inverse of the format used
                // on insert.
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
            // Here every SQLiteException is treated as fatal rather than routed through
            // errorHandlingAndThrow.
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
        try {
            // 登録済みのアクセストークン情報を削除
            final String whereCause = "USER_ID = ?";
            String[] whereArgs = new String[] { userId };
            // Existing tokens for the user are removed first, so this method leaves at most one
            // row per user. Without the delete, each call would add another row.
            mDB.delete("ACCESS_TOKEN_TABLE", whereCause, whereArgs);

            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("ACCESS_TOKEN", accessTokenInfo.getAccessToken());
            values.put("TOKEN_TYPE", accessTokenInfo.getTokenType());
            values.put("EXPIES_IN", accessTokenInfo.getExpiresIn());
            // The issue date is stored in the same DB string format as the other dates. The stored
            // expiry value is read relative to it.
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
        Cursor cur = null;
        String name = null;

        try {
            String columns[] = new String[]{
                    "NAME"
            };
            // A match needs both the user and the language. Only the first row is used, and null
            // is returned if none exists.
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

}
