package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	/**
	 * This field is static, so every MTGolfDao instance uses the same database handle.
	 */
	private static SQLiteDatabase mDB = null;

	/**
	 * Orders user IDs by their integer value, so "9" sorts before "10", unlike string order. A
	 * null or non-numeric ID throws NumberFormatException from Integer.valueOf.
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
	 * Returns user IDs whose GOLF_PLAYER_TYPE is neither 1 nor 4, sorted numerically. These are
	 * followed by the IDs whose type is 4. Type 1 is never included.
	 */
	public List<String> getSampleUserIdList() throws DBAccessFatalException {

		List<String> sampleUserIdList = new ArrayList<String>();
		Cursor cur = null;

		try {
			String table = "USER_PROFILE_TABLE";

			String[] columns = {
					"USER_ID"
			};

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
			// Query failures are rethrown as DBAccessFatalException. A failure while closing the
			// cursor in finally is wrapped the same way.
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cur != null) cur.close();
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}

		// Sorting happens before the second query, so only these IDs are in numeric order. IDs of
		// type 4 are appended afterwards in query order, which puts them after every other ID even
		// when their numbers are smaller.
		Collections.sort(sampleUserIdList, new SampleUserListComparator());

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
	 * Returns null when the user has no row. Otherwise it returns whatever convertDBStr2Date makes
	 * of the stored string.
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
				// A stored 0 means unset and becomes 5. If the user has no row at all, 0 is
				// returned instead.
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
	 * The update is marked successful only if execUpdateMeaTargetBall returns normally.
	 * endTransaction always runs.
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
	 * Returns 0 when the user has no row, but a stored 0 falls back to a club number.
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
				// A stored 0 means unset. The first entry of getClubInfoList is returned instead,
				// and it is not written back. If no clubs are registered, get(0) throws.
				if (meaClubNumber == 0) {
					// DB未設定の場合、番手若番となるクラブ情報の番号を指定する
					List<ClubInfo> clubInfoList = getClubInfoList(userId);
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
	 * When the user has no row, a default SwingFilterInfo is returned, never null.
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
				// SWG_CLUB_TYPE holds comma-separated integers: "1,3,5" becomes [1, 3, 5]. Null or
				// empty leaves the club type unset.
				if (buff != null && !"".equals(buff)) {
					String[] toklens = buff.split(",");
					ArrayList<Integer> clubTypeList = new ArrayList<Integer>();
					for (int i = 0; i < toklens.length; i++) {
						// Integer.valueOf does not trim, so a token such as " 3" throws
						// NumberFormatException. That exception is not a SQLiteException and
						// passes through uncaught.
						clubTypeList.add(Integer.valueOf(Integer.valueOf(toklens[i])));
					}
					swingFilterInfo.setClubType(clubTypeList);
				}
				colIdx = cur.getColumnIndex("SWG_TARGET_BALL");
				swingFilterInfo.setTargetBallFlight(cur.getInt(colIdx));
				colIdx = cur.getColumnIndex("SWG_FROM_MEASURED_AT");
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
	 * Returns null when the user has no row.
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
	 * Returns null when the user has no row.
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
	 * Registers the club, then marks the club set as changed. setTransactionSuccessful is reached
	 * only when both steps return normally, so a failure leaves the transaction unmarked when
	 * endTransaction runs.
	 */
	public int registerClubInfo(String userId, ClubInfo clubInfo) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		int clubNumber;
		try {
			clubNumber = execRegisterClubInfo(userId, clubInfo);
			execUpdateClubSetInfo(userId, null, new Date(), 2);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		return clubNumber;
	}

	/**
	 * CLUB_NUMBER and USER_ID select the row and are not changed. If no row matches, nothing is
	 * updated but the club set is still marked as changed.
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
	 * Deletes one club, then closes the gap so the remaining club numbers stay contiguous. The
	 * measured club number is kept pointing at the same club, or at the first remaining club if
	 * the measured one was deleted.
	 */
	public void deleteClubInfo(String userId, int clubNumber) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		try {
			String table = "CLUB_TABLE";
			String whereClause = "USER_ID = ? AND CLUB_NUMBER = ?";
			String[] whereArgs = {userId, Integer.toString(clubNumber)};
			mDB.delete(table, whereClause, whereArgs);

			execUpdateClubSetInfo(userId, null, new Date(), 2);

			// This is read after the delete. If the stored value is 0, getMeaClubNumber falls back
			// to the first remaining club, so that fallback is what gets compared.
			if (clubNumber == getMeaClubNumber(userId)) {
				// 計測対象を更新する
				List<ClubInfo> clubList = getClubInfoList(userId);
				// At least one club must remain after the delete. An empty list throws
				// IndexOutOfBoundsException here.
				int num = clubList.get(0).getClubNumber();
				execUpdateMeaClubNumber(userId, num);
			}

			Cursor cur = null;
			List<Integer> clubNumberList = new ArrayList<Integer>();

			try {
				String[] columns = new String[] {
						"CLUB_NUMBER"
				};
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

			// clubNumberList is in ascending order, so each row moves into the slot freed just
			// before it. Deleting 3 from 1..5 gives 4→3, then 5→4. In descending order, 5→4 would
			// run while 4 still exists, and the following 4→3 update would then move both rows to
			// 3.
			for (int targetClubNumber : clubNumberList) {
				ContentValues values = new ContentValues();
				values.put("CLUB_NUMBER", targetClubNumber - 1);

				whereClause = "USER_ID = ? AND CLUB_NUMBER = ?";
				whereArgs = new String[] {userId, Integer.toString(targetClubNumber)};

				mDB.update(table, values, whereClause, whereArgs);
			}

			// This is checked after renumbering because every club above the deleted number moved
			// down by one. It also applies to the number written at 542, which was read before
			// renumbering.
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
	 * Replaces all of the user's clubs with the initial set and points the measured club at the
	 * first entry. Every step shares one transaction.
	 */
	public void initializeClubSetInfo(String userId) throws DBAccessException, DBAccessFatalException {

		beginTransaction();
		try {
			String table = "CLUB_TABLE";
			String whereClause = "USER_ID = ?";
			String[] whereArgs = {userId};

			mDB.delete(table, whereClause, whereArgs);

			List<ClubInfo> clubSet = ClubSetUtil.createInitialSettingClubInfoList();

			for (ClubInfo clubInfo : clubSet) {
				execRegisterClubInfo(userId, clubInfo);
			}

			execUpdateClubSetInfo(userId, null, new Date(), 2);

			// 計測対象を番手若番に更新する
			List<ClubInfo> clubList = getClubInfoList(userId);
			// Relies on createInitialSettingClubInfoList registering at least one club. Otherwise
			// get(0) throws.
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
	 * Returns null when CLUB_SET_TABLE has no row for the user. The club list is loaded only when
	 * that row exists.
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

	public int getRegisteredClubCount(String userId) throws DBAccessFatalException {

		int cnt = 0;
		Cursor cur = null;

		try {
			String table = "CLUB_TABLE";
			String[] columns = {"CLUB_NUMBER"};

			String selection = "USER_ID = ?";
			String[] selectionArgs = {userId};

			cur = mDB.query(table, columns, selection, selectionArgs, null, null, null);
			// Counts CLUB_TABLE rows for the user. The result is 0 when none exist, and no rows
			// are read.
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

	public void syncClubSet(String userId, SyncClubSetTaskListener listener) {

		SyncClubSetTask syncClubSetTask = new SyncClubSetTask();
		syncClubSetTask.setListener(listener);

		// userId is passed as the only execute argument.
		Object[] object = {userId};
		syncClubSetTask.execute(object);
	}

	public interface SyncClubSetTaskListener {
		public void onSuccess();
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}
}
