package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.LoginOneTimeKey;
import com.epson.mtgolflib.dto.UserInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.Comparator;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	/**
	 * Static, so every MTGolfDao instance shares one database handle.
	 */
	private static SQLiteDatabase mDB = null;

	private Context mContext;

	private void execRegisterAccountInfo(AccountInfo accountInfo)
			throws DBAccessException, DBAccessFatalException {
		try {
			ContentValues values = new ContentValues();
			values.put("USER_ID", accountInfo.getUserId());
			values.put("EMAIL_ADDRESS", accountInfo.getEmailAddress());
			values.put("SEX", accountInfo.getSexNoRound());
			values.put("BIRTH_DAY", accountInfo.getDateOfBirth());
			// Boolean fields are stored as integers through convertBool2Int.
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

	private void execSetEmailAddressAndPassword(String userId, String emailAddress, String password)
					throws DBAccessException, DBAccessFatalException {
			try {
					ContentValues values = new ContentValues();
					// A null argument leaves that column unchanged.
					if (emailAddress != null) {
						values.put("EMAIL_ADDRESS", emailAddress);
					}
					if (password != null) {
						// Only the hash computed from userId and password is written, never the
						// plain password.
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
	 * Returns how many swings this user has beyond the 300 limit, never a negative number.
	 */
	private int getSwingInfoCountExceedUpperLimit(String userId)
			throws DBAccessFatalException {
		int count = getRegisteredSwingCount(userId);
		// Swings above 300 per user count as excess. For example, 305 registered swings return 5,
		// and 300 or fewer return 0.
		if (count > 300) {
			return count - 300;
		}
		return 0;
	}

	/**
	 * Deletes up to deleteNum of the user's swings, oldest MEASURED_AT first.
	 */
	private void deleteOldSwingInfo(String userId, int deleteNum)
			throws DBAccessFatalException, DBAccessException {
		try {
			String[] columns = { "SWING_ID" };
			String selection = "USER_ID = ?" + " AND "
					+ "DIRTY_FLAG != ?";
			// Rows whose DIRTY_FLAG is 3 are never picked, so fewer than deleteNum rows can be
			// removed when many of the oldest rows carry that flag.
			String[] selectionArgs = { userId,
					Integer.toString(3) };
			String sortOrder = "MEASURED_AT";

			Cursor cur = null;
			try {
				// oldest swings first, limited to the number to delete
				cur = mDB.query("SWING_TABLE", columns, selection,
						selectionArgs, null, null, sortOrder,
						Integer.toString(deleteNum));
				// An empty result puts the cursor after the last row at once, so the loop body
				// does not run and nothing is deleted.
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int columnIndex = cur.getColumnIndex("SWING_ID");
					int swingId = cur.getInt(columnIndex);
					String where = "SWING_ID = ?";
					String[] whereArgs = { Integer.toString(swingId) };
					// Each row is deleted with its own call while the cursor stays open. The
					// finally block closes the cursor even if a delete throws.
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
	 * Clears the stored access token and nulls EMAIL_ADDRESS and PASSWORD for this user. Any other
	 * error type leaves the database untouched.
	 */
	private void invalidationAccount(String userId, int errorType) {
			// only an invalid token clears the stored token and credentials
			if (errorType != 1) {
				return;
			}

			// The token delete and the credential clearing share one transaction, so either both
			// take effect or neither does.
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
				// Database failures here are only logged and not rethrown, so callers go on to
				// report the original server error instead.
				LogUtil.e("M-Tracer", e.getMessage());
			} catch (DBAccessException e) {
				LogUtil.e("M-Tracer", e.getMessage());
			}
	}

	public void getAccessTokenByAuthorizationCode(String authorizationCode, GetAccessTokenByAuthorizationCodeTackListener listener) {
			GetAccessTokenByAuthorizationCodeTack task = new GetAccessTokenByAuthorizationCodeTack();
			task.setListener(listener);
			Object[] params = {authorizationCode};
			task.execute(params);
	}


	/**
	 * Runs the code-for-token exchange and the sign-on check off the main thread. The listener is
	 * called back on the UI thread in onPostExecute.
	 */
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
			boolean result = true;

			String authorizationCode = (String)params[0];
			ServerAccesser server = new ServerAccesser(mContext);
			try{
					mAccessToken = server.getAccessTokenByAuthorizationCode(authorizationCode);
					mVerify = server.verifyForSignOn(mAccessToken);
					if (!mVerify) {
						// Returning false with no exception recorded is what makes onPostExecute
						// report a verification error rather than a server error.
						return false;
					}
					// mUserId is set only after the token has been fetched and verified. A
					// ServerAccessException from those calls therefore arrives with mUserId still
					// null.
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
			if (result) {
				mListener.onSuccess(mUserId, mAccessToken);
			} else {
				// The server exception is checked first. If the exception was thrown during
				// verification, mVerify is also false, and the exception wins.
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
				AccessTokenInfo accessToken = server.authUser(eMailAddress, password);
				mUserId = accessToken.getSubjectId();
				// The token is stored locally under the subject id. If that store fails, the task
				// reports the database exception even though the server login succeeded.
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

			boolean result = true;
			String userId = params[0];
			String currentPassword = params[1];
			String newPassword = params[2];
			ServerAccesser server = new ServerAccesser(mContext);
			try {
				AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
				server.setAccessTokenInfo(accessTokenInfo);

				// The server password is changed first. The local row is updated only after the
				// server accepts the change, and a server failure leaves local data unchanged.
				server.changePassword(userId, currentPassword, newPassword);
				AccountInfo accountInfo = server.getAccountInfo(userId);

				beginTransaction();
				try {
					// The account is marked with dirty flag 2 before it is written back. The
					// account update and the new password hash commit in one transaction.
					accountInfo.setDirtyFlag(2);
					execUpdateAccountInfo(accountInfo);
					// A null email address leaves EMAIL_ADDRESS as it is, so only the password
					// hash changes.
					execSetEmailAddressAndPassword(userId, null, newPassword);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
			} catch (ServerAccessException e) {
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

	public static interface ChangePasswordTaskListener {
		public void onSuccess();

		public void notifyServerAccessExceeption(ServerAccessException e);

		public void notifyDBAccessException(DBAccessException e);

		public void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	private class CheckModifiedPageTask extends AsyncTask<Object, Integer, Date> {
		private CheckModifiedPageTaskListener mListener;

		private void setListener(CheckModifiedPageTaskListener listener) {
				mListener = listener;
		}

		@Override
		protected Date doInBackground(Object... params) {
			Date lastModifiedDate = null;
			String url = (String)params[0];
			Date lastAccessDate = (Date)params[1];

			// An empty url skips the server call, and the listener then receives null.
			if (url.length() != 0) {
				ServerAccesser server = new ServerAccesser(mContext);
				lastModifiedDate = server.checkModifiedPage(url, lastAccessDate);
			}
			return lastModifiedDate;
		}

		@Override
		protected void onPostExecute(Date lastModifiedDate) {
			mListener.onCheckFinish(lastModifiedDate);

		}
	}

	public static interface CheckModifiedPageTaskListener {
		public void onCheckFinish(Date lastModifiedDate);
	}

	/**
	 * Orders clubs by ascending club category. Equal categories compare as 0. The explicit
	 * comparisons avoid the overflow that subtracting the values could cause.
	 */
	private class ClubInfoComparator implements Comparator<ClubInfo> {
		@Override
		public int compare(ClubInfo clubInfo1, ClubInfo clubInfo2) {
			int result = 0;
			int clubCategory1 = clubInfo1.getClubCategory();
			int clubCategory2 = clubInfo2.getClubCategory();
			if (clubCategory1 < clubCategory2) {
				result = -1;
			} else if (clubCategory1 == clubCategory2) {
				result = 0;
			} else if (clubCategory1 > clubCategory2) {
				result = 1;
			}
			return result;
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
				boolean result = true;
				String userId = (String)params[0];

				try {
						ServerAccesser server = new ServerAccesser(mContext);
						try {
							AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
							server.setAccessTokenInfo(accessTokenInfo);
							// The account is synced first so that the etag read back from the
							// database is current when the server delete is requested with it.
							execSyncAccountInfo(userId, null, accessTokenInfo);
							UserInfo userInfo = getUserInfoByUserId(userId);
							server.deleteAccountInfo(userId, userInfo.getAccountInfo().getEtag());
						} catch (ServerAccessException e) {
							invalidationAccount(userId, e.getErrorType());
							result = false;
							mServerAccessException = e;
						}

						// Local data is deleted only after the server delete succeeded. A server
						// failure keeps every local row for this user.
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

	public static interface DeleteAccountTaskListener {
		public void onSuccess();
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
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
				boolean result = true;
				String userId = (String)params[0];
				AccessTokenInfo accessToken = (AccessTokenInfo)params[1];
				try {
						// With no token passed in, the stored token for userId is used.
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

	public static interface GetServerAccountTaskListener {
		public void onSuccess(AccountInfo accountInfo);
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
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
	 * A failure to start a transaction is always treated as fatal.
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
	 * Unlike begin and commit, errors here go through errorHandlingAndThrow, so they may surface
	 * as either exception type.
	 */
	private void endTransaction() throws DBAccessFatalException, DBAccessException {
		try{
			mDB.endTransaction();
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Same as endTransaction, except that every SQLiteException is reported as fatal.
	 */
	private void endTransactionForDelete()
			throws DBAccessFatalException {
		try {
			mDB.endTransaction();
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		}
	}

}
