package com.epson.mtgolflib.dao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.dto.UserInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

    private Context mContext;

	/**
	 * Orders numeric strings by their integer value, so "9" sorts before "10". A string that is
	 * not a number makes Integer.valueOf throw NumberFormatException.
	 */
	private class SampleUserListComparator implements Comparator<String> {

        @Override
		public int compare(String lhs, String rhs) {
			int ret = 0;
			int i1 = Integer.valueOf(lhs);
			int i2 = Integer.valueOf(rhs);
			if (i1 < i2) {
				ret = -1;
			} else if (i1 > i2) {
				ret = 1;
			} else {
				ret = 0;
			}

			return ret;
		}
	}
    
    public interface SyncAccountTaskListener {
    	public void onSuccess();
    	public void notifyServerAccessExceeption(ServerAccessException sae);
    	public void notifyDBAccessException(DBAccessException dbae);
    	public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
    }
    
    /**
     * Background sync of account info. params[0] is the user id String and params[1] the
     * UpdataFilterForAccountInfo. The access token is read from local storage before the sync.
     */
    private class SyncAccountTask extends AsyncTask<Object, Integer, Boolean> {
    	private SyncAccountTaskListener mListener;
    	private ServerAccessException mServerAccessException; 
    	private DBAccessException mDBAccessException;
    	private DBAccessFatalException mDBAccessFatalException;
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean ret = true;
			String userId = (String)params[0];
			UpdataFilterForAccountInfo filter = (UpdataFilterForAccountInfo)params[1];
			try {
                //サーバと同期します。
                AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
				execSyncAccountInfo(userId, filter, accessTokenInfo);
			} catch (ServerAccessException sae) {
                // On any server failure the account is invalidated with the server's error type
                // before the exception is passed to the listener.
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
			// Runs on the UI thread. At most one exception is recorded, and a server error is
			// checked first.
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
		 * The listener must be set before the task finishes, because onPostExecute calls it
		 * without a null check.
		 */
		public void setListener(SyncAccountTaskListener listener) {
			mListener = listener;
		}
    }

    public interface SyncClubSetTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
        public void notifyDBAccessException(DBAccessException dbae);
        public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
    }

    /**
     * Background club set sync. params[0] is the user id String.
     */
    private class SyncClubSetTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncClubSetTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean ret = true;
            String userId = (String)params[0];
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

    public interface RegisterServiceTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
    }

    /**
     * params are the user id, the ServiceInfo and the AccessTokenInfo. The token comes from the
     * caller, not from local storage.
     */
    private class RegisterServiceTask extends AsyncTask<Object, Integer, Boolean> {
        private RegisterServiceTaskListener mListener;
        private ServerAccessException mServerAccessException;
        /**
         * Only a server failure is recorded here; the DB fields are never set by doInBackground.
         */
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean ret = true;
            String userId = (String)params[0];
            ServiceInfo service = (ServiceInfo)params[1];
            AccessTokenInfo accessTokenInfo = (AccessTokenInfo)params[2];
            // A new ServerAccesser is built from mContext for each task run.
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

    public interface RequestResetPasswordTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
    }

    /**
     * params[0] is the email address. A failure records the exception without invalidating any
     * local account.
     */
    private class RequestResetPasswordTask extends AsyncTask<String, Integer, Boolean> {
        private RequestResetPasswordTaskListener mListener;
        private ServerAccessException mServerAccessException;

        @Override
        protected Boolean doInBackground(String... params) {
            String emailAddress = params[0];
            boolean ret = true;
            ServerAccesser accesser = new ServerAccesser(mContext);
            try {
                accesser.requestResetPassword(emailAddress);
            } catch (ServerAccessException sae) {
                ret = false;
                mServerAccessException = sae;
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

        private void setListener(RequestResetPasswordTaskListener listener) {
            mListener = listener;
        }
    }

    public interface RequestVerifiedEmailAddressListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
        public void notifyDBAccessException(DBAccessException dbae);
        public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
    }

    /**
     * params are the user id and the email address. The token is read from local storage, so DB
     * errors are possible as well as server errors.
     */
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

    public interface RequestChangeEmailAddressTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
        public void notifyDBAccessException(DBAccessException dbae);
        public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
    }

    /**
     * Same flow as RequestVerifiedEmailAddressTask but calls requestChangeEmailAddress.
     */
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

    /**
     * Stores an account after service registration. params are the user id, the AccessTokenInfo,
     * the AccountInfo and the UpdataFilterForAccountInfo, in that order. The filter must not be
     * null.
     */
    private class RegisterServiceAfterProcessTask extends AsyncTask<Object, Integer, Boolean> {
        private RegisterServiceAfterProcessTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        @Override
        protected Boolean doInBackground(Object... params) {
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

            	// The user id and a dirty flag of 0 are set on whichever object is stored,
            	// including the caller's own object when no update was made.
            	resultAccountInfo.setUserId(userId);
            	resultAccountInfo.setDirtyFlag(0);
            	
            	// Deleting old data, storing the account and storing the token share one
            	// transaction, so a failure leaves the previous local data in place.
            	beginTransaction();
            	try{
            		AccountInfo registedAccountInfo = getAccountInfo(userId);
                    // An existing local record for this user is wiped first, so registration
                    // replaces it instead of adding a second one.
                    if(registedAccountInfo != null) {
                    	execDeleteAllInfo(userId);
                    }
            		execRegisterAccountInfo(resultAccountInfo);
                    execSetAccessTokenInfo(userId, accessTokenInfo);
                    setTransactionSuccessful();
            	} finally{
            		// endTransaction runs even on an exception; setTransactionSuccessful is
            		// reached only when every write above succeeded.
            		endTransaction();
            	}
            	
            } catch (ServerAccessException sae) {
                // A server failure in this first phase does not invalidate the account, unlike the
                // same failure in the profile phase below.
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
            // The profile and club set phase runs only when the account phase succeeded.
            if(ret == false){
            	return false;
            }
            
            //プロファイルと初期クラブセットを登録します。
            try {
                ProfileInfo resultProfileInfo = accesser.getProfileInfo(userId);
                // A null profile from the server skips profile and club set registration, and the
                // task still reports success.
                if(resultProfileInfo != null){
                	beginTransaction();
                	try{
                		execRegisterProfileInfo(userId, resultProfileInfo);
                		getClubSetInfo(userId);
                		execRegisterDefaultClubSetInfo(userId);
                		// Every club from the initial setting list is registered in the same
                		// transaction as the profile and default club set.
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
                	// The club set is synced with the server only after the local transaction has
                	// ended.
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

    public interface RegisterServiceAfterProcessTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException sae);
        public void notifyDBAccessException(DBAccessException dbae);
        public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
    }

    /**
     * Registers the account on the server only; nothing is written locally.
     */
    private class RegisterAccountTask extends AsyncTask<Object, Integer, Boolean> {
    	private RegisterAccountTaskListener mListener;
    	private ServerAccessException mServerAccessException;

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean ret = true;
			AccountInfo paramAccountInfo = (AccountInfo)params[0];
			try {
				ServerAccesser accesser = new ServerAccesser(mContext);
				accesser.registerAccountInfo(paramAccountInfo);
			} catch (ServerAccessException sae) {
				ret = false;
				mServerAccessException = sae;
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

		public void setListener(RegisterAccountTaskListener listener) {
			mListener = listener;
		}
    }

    public interface RegisterAccountTaskListener {
    	public void onSuccess();
    	public void notifyServerAccessExceeption(ServerAccessException sae);
    }

    /**
     * params are the email address and the password. It logs in through the server, or falls back
     * to local credentials for server error type 4.
     */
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
                AccessTokenInfo token = accesser.authUser(emailAddress, password);
                mUserId = token.getSubjectId();
                accesser.setAccessTokenInfo(token);

                ServiceInfo service = accesser.getService(mUserId);

                //Countryがnullの場合は既定の国を、DispUnitが未設定の場合はCountryに応じた単位を設定します。
                ProfileInfo profileInfo = getProfileInfo(mUserId);

                if(profileInfo != null){
                	boolean isNeedUpdate = false;
                	// Country is defaulted before the display unit because the default unit is
                	// derived from the country.
                	if(profileInfo.getCountry() == null){
                		profileInfo.setCountry(LocaleUtil.getDefualtCountry());
                		isNeedUpdate = true;
                	}
                	// A display unit of 0 is treated as unset.
                	if(profileInfo.getDispUnit() == 0){
                		profileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profileInfo.getCountry()));
                		isNeedUpdate = true;
                	}
                	// The profile is written back only when a default was filled in.
                	if(isNeedUpdate){
                		updateProfileInfo(mUserId, profileInfo);
                	}
                }

                //サーバと同期します。
                execSyncAccountInfo(mUserId, null, token);
                
                // Email and password are stored in their own transaction, after the account sync
                // and before the token is saved.
                beginTransaction();
                try{
                	execSetEmailAddressAndPassword(mUserId, emailAddress, password);
                    setTransactionSuccessful();
                } finally{
                	endTransaction();
                }
                
                setAccessTokenInfo(mUserId, token);
                execSyncProfileInfo(mUserId);
                execSyncClubSet(mUserId);

                // Registration status is taken only after every sync step has succeeded; any
                // exception above leaves it false.
                mIsRegisterd = service.isRegistered();

            } catch (ServerAccessException sae) {
            	// An error type of 4 is the only server failure that falls back to checking the
            	// credentials against local data; every other type fails the login.
            	if(sae.getErrorType() == 4){
            		//ローカルのデータでログインを検証します。
            		ret = execOffLineValidation(emailAddress, password);
            		if(ret){
            			// This try is needed because exceptions thrown inside a catch block are
            			// not caught by the sibling catch clauses below.
            			try{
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
				// A successful login still goes to notifyUnRegisterUserService when the user is
				// not registered for the service.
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
					// A false result with no recorded exception means offline validation rejected
					// the credentials, so this branch must stay last.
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
				// mUserId is taken from the local account even when the password check then fails,
				// because the offline path has no token to read it from.
				mUserId = accountInfo.getUserId();
				String savePasswordByHash = accountInfo.getPassword();
				// The stored password is a hash keyed by user id, so the input is hashed with the
				// stored user id before comparing; a plain text compare would never match.
				String inputPasswordByHash = FormatterUtil.convertPasssword2Hash(accountInfo.getUserId(), password);
				// A matching password still fails when the local user has no profile, since the
				// offline login path reads and updates the profile next.
				if(!inputPasswordByHash.equals(savePasswordByHash) || profileInfo == null){
					ret = false;
				}
			}
			return ret;
		}
    }

    public interface LoginUserTaskListener {
    	public void onSuccess(String userId);
    	public void notifyUnRegisterUserService(String userId);
    	public void notifyServerAccessExceeption(ServerAccessException sae);
        public void notifyDBAccessException(DBAccessException dbae);
        public void notifyDBAccessFatalException(DBAccessFatalException dbafe);
		public void notifyFalseOffLineValidation();
    }
}
