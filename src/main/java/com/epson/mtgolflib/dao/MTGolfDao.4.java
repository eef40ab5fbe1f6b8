package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.UserInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
	
	private Context mContext;
	
	/**
	 * The static database handle is shared by all instances and starts as null, so every method
	 * here relies on it having been opened first.
	 */
	private static SQLiteDatabase mDB = null; 
	
	/**
	 * クラブコンパレータークラス(クラブカテゴリ順)
	 */
	private class ClubInfoComparator implements Comparator<ClubInfo> {
		/**
		 * Ordering is by club category only, and equal categories compare as 0. The branches
		 * compare values instead of subtracting them, so extreme ints cannot overflow.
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
			// Every profile registration also writes a default swing filter for the same user.
			execUpdateSwingFilterInfo(userId, filterInfo);
			
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	public void getServerAccount(String userId, AccessTokenInfo accessTokenInfo,
								 final GetServerAccountTaskListener listner) {
		GetServerAccountTask getServerAccountTask = new GetServerAccountTask();
		getServerAccountTask.setListener(listner);
		// The task receives its parameters by position: userId first, then the access token.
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
		List<String> serverSwingIdList = new ArrayList<String>();

		Cursor cur = null;
		try {
			String[] columns = {"ID"};
			StringBuilder buff = new StringBuilder();
			buff.append("USER_ID = ? ");
			List<String> buffArgs = new ArrayList<String>();
			buffArgs.add(userId);
			// -1 means "any dirty flag". For example, dirtyFlag 2 gives "USER_ID = ?  AND
			// DIRTY_FLAG = ?" with the arguments [userId, "2"].
			if(dirtyFlag != -1){
				buff.append(" AND DIRTY_FLAG = ?");
				buffArgs.add(Integer.toString(dirtyFlag));
			}
			final String selection = buff.toString();
			final String[] selectionArgs = buffArgs.toArray(new String[]{});

			cur = mDB.query("SWING_TABLE", columns, selection,
					selectionArgs, null, null, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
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
		// COLLATE nocase makes the email match ignore case; SQLite's NOCASE folds ASCII letters
		// only.
		String selection = "EMAIL_ADDRESS COLLATE nocase = ?";
		String[] selectionArgs = { emailAddress };

		AccountInfo accountInfo = execSelectAccountInfo(selection,
				selectionArgs);
		// With no matching account the result is null. With an account but no profile, the
		// UserInfo carries a null profile.
		if (accountInfo == null) {
			return null;
		}

		selection = "USER_ID = ?";
		selectionArgs = new String[] { accountInfo.getUserId() };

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
		String selection = "USER_ID = ?";
		String[] selectionArgs = { userId };

		AccountInfo accountInfo = execSelectAccountInfo(selection,
				selectionArgs);
		// The same USER_ID filter serves both tables. A UserInfo is always returned, even when
		// both parts are null.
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
			// Only the first matching row is used when several rows match.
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

				accountInfo.setEtag(null);

				index = cur.getColumnIndex("ACCOUNT_DIRTY_FLAG");
				accountInfo.setDirtyFlag(cur.getInt(index));

				index = cur.getColumnIndex("MIGRATION_MESSAGE_SHOW_DATE");
				accountInfo.setDateOfMigrationMessageShow(cur.getString(index));

				index = cur.getColumnIndex("SENSING_ID_ENABLE");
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
				// USER_ID is read only to look up the localized player name.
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

		// アクセストークンが期限切れの場合はリフレッシュ(60秒のマージンを含む)
		if (accessTokenInfo != null) {
			long systemTime = System.currentTimeMillis();
			long expirationTime = accessTokenInfo.getTokenIssueDate().getTime()
					+ (long) UnitConverterUtil.sec2MilliSec(accessTokenInfo
							.getExpiresIn())
					+ 60000L;
			if (systemTime > expirationTime) {
				// The refreshed token replaces the stored one in its own transaction before it is
				// returned. If no token row exists, null is returned and no refresh is attempted.
				ServerAccesser accesser = new ServerAccesser(mContext);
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
		// If execSetAccessTokenInfo throws, setTransactionSuccessful is skipped and endTransaction
		// in finally rolls the write back.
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
		// Collections.sort is stable, so clubs with the same category keep the query order:
		// CLUB_TYPE, then CLUB_NUMBER descending.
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
			ContentValues values = new ContentValues();
			values.put("DIRTY_FLAG", dirtyFlag);
			values.put("UPDATED_AT",
					FormatterUtil.convertDate2DBStr(updatedAt));
			// A null ETag leaves the stored ETAG column as it is; the dirty flag and update time
			// are always written.
			if (etag != null) {
				values.put("ETAG", etag);
			}

			String whereClause = "USER_ID = ?";
			String[] whereArgs = { userId };

			// Every club-set row of the user is updated. If no row matches, nothing changes and no
			// error is raised.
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

		// The local club set is read once, before any server call, and this snapshot drives every
		// decision below. A default set created at the next step leaves clubSetInfo null, so the
		// same call then takes the else branch and, with no server ETag, writes nothing more.
		ClubSetInfo clubSetInfo = getClubSetInfo(userId);

		ServerAccesser accesser = new ServerAccesser(mContext);
		AccessTokenInfo accessTokenInfo = this.getAccessTokenInfo(userId);
		// With no stored access token the method returns before any server call or local change.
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

				// The default club set and its clubs are committed together, or not at all.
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

		// The whole sync runs in one transaction, and server calls happen inside it. If a push or
		// fetch throws, endTransaction runs without setTransactionSuccessful, so every local
		// change made in this block is rolled back.
		this.beginTransaction();
		try {
			// 同期処理
			// クラブセットがローカルで更新された場合
			if (clubSetInfo != null
					&& clubSetInfo.getDirtyFlag() == 2) {
				Date localUpdatedAt = clubSetInfo.getUpdatedAt();
				Date serverUpdatedAt = serverClubSetInfo.getUpdatedAt();

				// Local data wins only when the server has no club set or the local update time is
				// strictly later. With equal timestamps the server copy is kept.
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
					// After the sort in getClubInfoList, the first club is the one with the lowest
					// category.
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
	}

}
