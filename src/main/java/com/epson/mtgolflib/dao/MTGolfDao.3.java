package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * MT Golf Library デバイスデータ（SQLite）にアクセスするためのDataAccessObject<br>
 * このクラスを介してデバイスデータを読み書きすることが出来る
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	/**
	 * Static, so every MTGolfDao instance shares one database handle.
	 */
	private static SQLiteDatabase mDB = null;

	// 実行中のスイング同期タスク
	private AsyncTask<?, ?, ?> mSyncSwingInfoTask;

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
			
			// Both bounds are inclusive, and a null bound drops that condition.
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
			// Database errors here are always reported as DBAccessFatalException. This method
			// never throws DBAccessException.
			throw new DBAccessFatalException(e);
			
		} finally {
			// カーソルを閉じる
			try {
				// A failure while closing the cursor is also reported as fatal.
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
		int swingId = -1;
		
		beginTransaction();
		
		try {
			// New rows always start with DIRTY_FLAG 1, the value getUnSyncSwingCount counts as
			// unsynced.
			swingInfo.setDirtyFlag(1);
			swingId = execRegisterSwingInfo(userId, swingInfo);
			execRegisterSwingMeasurementInfo(userId,
					swingInfo.getClub().getClubType(),
					swingInfo.getTraining().getTargetBallFlight(),
					swingInfo.getMeasuredAt());
			// Reached only when both inserts return. If either throws, the transaction ends
			// without being marked successful, so the swing row and its measurement row are
			// written together or not at all.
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
		
		beginTransaction();
		
		try {
			execUpdateTraningInfoBySwingInfo(swingId, trainingInfo);
			int dirtyFlag = getSwingInfoOfAllTarget(swingId).getDirtyFlag();
			// A row still at flag 1 keeps it, and any other row is passed 2 so that
			// getUnSyncSwingCount counts it. The flag is read after the training update, inside
			// the same transaction.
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
		
		beginTransaction();
		
		try {
			String whereClause = "SWING_ID = ?";
			String[] whereArgs = new String[]{Integer.toString(swingId)};
			deleteSwingInfo(whereClause, whereArgs);
			
			// トランザクションが正常終了したことを示す
			setTransactionSuccessful();	

		} catch (SQLiteException e) {
			// The exception goes to errorHandlingAndThrow. setTransactionSuccessful has been
			// skipped, so the transaction ends unmarked.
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
		
		beginTransaction();
		
		try {
			execDeleteSwingRawData(swingId);
			String whereClause = "SWING_ID = ?";
			String[] whereArgs = new String[]{Integer.toString(swingId)};
			
			// Rows still at flag 1 are removed outright. Any other flag is kept and set to 3,
			// which the list, get and count queries here exclude. Raw data is deleted first in
			// either case, all within one transaction.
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
			// Each "?" appended to buff gets its argument appended to buffArgs in the same step,
			// so placeholders and arguments stay in order. Keep that pairing when adding
			// conditions.
			List<String> buffArgs = new ArrayList<>();
			buff.append("USER_ID = ? AND DIRTY_FLAG != ?");
			buffArgs.add(userId);
			buffArgs.add(Integer.toString(3));

			// ブックマークのみ表示するが設定されている場合
			if (swingFilterInfo.isBookmarkFlag()) {
				buff.append(" AND BOOKMARK_FLAG = ?");
				buffArgs.add(Integer.toString(FormatterUtil.convertBool2Int(swingFilterInfo.isBookmarkFlag())));
			}

			// 評価が設定されている場合
			if (swingFilterInfo.getRating() != -1) {
				buff.append(" AND RATING = ?");
				buffArgs.add(Integer.toString(swingFilterInfo.getRating()));
			}

			// クラブが設定されている場合
			if (swingFilterInfo.getClubType().size() > 0 ) {
				int clubType;
				// The parentheses keep the OR list from binding with the surrounding ANDs. Types
				// {1, 4} give "AND ( CLUB_TYPE = ? OR CLUB_TYPE = ? )" with args "1", "4". An
				// empty set adds no club condition.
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
			// SimpleDateFormat uses the device's default time zone, so day boundaries for grouping
			// follow local time.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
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

				if (compDate == null) {
					compDate = measuredAt;

				} else {
					// Grouping works only because rows arrive ordered by MEASURED_AT descending,
					// so all swings of one day are adjacent. A new group starts each time the
					// truncated day changes.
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
		// Logically deleted swings (flag 3) are treated as absent.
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
		// Matches only a stored MEASURED_AT string exactly equal to the convertDate2DBStr output
		// for measuredAt.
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
			// Flags 1 and 2 count as unsynced. Logically deleted rows (3) are not counted.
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
		int DataId = -1;
		
		// Even a single insert runs in its own transaction, so it is marked successful only if
		// execRegisterSwingRawData returns.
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
			// No DIRTY_FLAG filter applies here. An unknown swingId gives an empty list.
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
			// An unknown DATA_ID leaves rawData null. Only the first matching row is read.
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
		SyncSwingTask syncSwingTask = new SyncSwingTask();
		syncSwingTask.setListener(listener);
		// Only the latest task is kept. Starting a second sync replaces the reference, so
		// cancelSyncSwingInfo can then cancel only the newer one.
		syncSwingTask.execute(new Object[]{userId});
		mSyncSwingInfoTask = syncSwingTask;
	}
	
	/**
	 * syncSwingのキャンセルを行う
	 */
	public void cancelSyncSwingInfo(){
		if (mSyncSwingInfoTask != null){
			// cancel(true) allows the running background thread to be interrupted. The reference
			// is cleared, so a second call does nothing.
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
		CheckModifiedPageTask checkModifiedPageTask = new CheckModifiedPageTask();
		checkModifiedPageTask.setListener(listener);
		// doInBackground reads params[0] as the URL and params[1] as the date, so the order here
		// must match. The task is not stored, so it cannot be cancelled through this DAO.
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
		registerServiceTask.setListener(listener);

		// The task receives these values by position in an Object array, so this order is part of
		// its contract.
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
		List<Integer> localSwingIdList = new ArrayList<>();
		Cursor cur = null;

		// 条件
		String[] columns = new String[]{"SWING_ID"};

		StringBuilder buff = new StringBuilder();
		buff.append("USER_ID = ? ");
		List<String> buffArgs = new ArrayList<>();
		buffArgs.add(userId);

		// A flag of -1 selects rows with any DIRTY_FLAG, including logically deleted ones.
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
			String url = (String)params[0];
			Date lastAccessDate = (Date)params[1];
			Date lastModiDate = null;
			
			// An empty URL skips the server access and reports null to the listener.
			if (url.length() != 0) {
				ServerAccesser accesser = new ServerAccesser(mContext);
				lastModiDate = accesser.checkModifiedPage(url, lastAccessDate);
			}
			return lastModiDate;
		}

		@Override
		protected void onPostExecute(Date result) {
			// AsyncTask runs this on the main thread with the value returned by doInBackground.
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
}
