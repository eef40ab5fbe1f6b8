package com.epson.mtgolflib.dao;

import android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import com.epson.mtgolflib.commons.util.DeviceInfoUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.DeviceInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingInfoList;
import com.epson.mtgolflib.dto.SwingInfoParam;
import com.epson.mtgolflib.dto.SwingInfoParamFilter;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.MotionAnalysisException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.lib.MotionAnalysis;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each task does its network and database work in doInBackground and reports through its listener
 * on the UI thread.
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
	private Context mContext;

	/**
	 * リスナーインターフェース（非同期処理で使用）
	 */
	public interface SyncProfileTaskListener {
		public void onSuccess();
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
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
			boolean ret = true;
			String userId = (String)params[0];
			
			try {
				execSyncProfileInfo(userId);
			} catch (ServerAccessException e) {
				// The account is invalidated according to the error type before the error is
				// reported.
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
			// Each catch sets exactly one exception field, so at most one notify method is called
			// on a false result.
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
	 * リスナーインターフェース（非同期処理で使用）
	 */
	public interface SyncToLoginTackListener {
		public void onSuccess(String userId);
		public void notifyUnRegisterUserService(String userId, AccessTokenInfo accessTokenInfo);
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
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
			boolean ret = true;
			// params[0] is the user ID and params[1] the AccessTokenInfo.
			mUserId = (String)params[0];
			mAccessTokenInfo = (AccessTokenInfo)params[1];
			
			ServerAccesser accesser = new ServerAccesser(mContext);
			accesser.setAccessTokenInfo(mAccessTokenInfo);
			try {
				ServiceInfo serviceInfo = accesser.getService(mUserId);
				mIsRegisterd = serviceInfo.isRegistered();
				// For a user not registered to the service nothing is synced and the result stays
				// true; onPostExecute then calls notifyUnRegisterUserService.
				if (mIsRegisterd) {
					
					// プロファイル情報を取得
					ProfileInfo profileInfo = getProfileInfo(mUserId);
					if (profileInfo != null) {
						boolean isUpdateProfile = false;
						if (profileInfo.getCountry() == null) {
							profileInfo.setCountry(LocaleUtil.getDefualtCountry());
							isUpdateProfile =  true;
						}
						// A display unit of 0 counts as unset. The country is defaulted first
						// because the default unit depends on it.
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
				// mUserId is set from params before any server call; the check covers a null user
				// ID.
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
	 * リスナーインターフェース（非同期処理で使用）
	 */
	public interface SyncSwingTaskListener {
		public void onSuccess();
		public void onCancel();
		public void notifyServerAccessExceeption(ServerAccessException e);
		public void notifyDBAccessException(DBAccessException e);
		public void notifyDBAccessFatalException(DBAccessFatalException e);
		/**
		 * doneCount counts from 1 up to totalCount within each direction; the two directions have
		 * separate totals.
		 */
		public void notifyLocalToServerUpdateProgress(int doneCount, int totalCount);
		public void notifyServerToLocalUpdateProgress(int doneCount, int totalCount);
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
			
			// Local changes are pushed first so that they have a server ID, an eTag and flag 0
			// before the server pass marks every row -1. A local-only swing still unsent at that
			// point is not in the server list, so it would be deleted at the -1 cleanup.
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
			boolean ret = true;
			int checkCount = 0;
			
			ServerAccesser accesser = new ServerAccesser(mContext);
			AccessTokenInfo accessTokenInfo = getAccessTokenInfo(userId);
			// Without a stored access token nothing is synced, and the result is still true.
			if (accessTokenInfo == null) {
				return ret;
			}
			accesser.setAccessTokenInfo(accessTokenInfo);
			
			// IDs read with 2 are sent as updates and IDs read with 1 as new registrations.
			// Progress counts both, e.g. 3 updates + 2 registrations report 1/5 to 5/5.
			List<Integer> swingIdListUpdate = getSwingIdList(userId, 2);
			List<Integer> swingIdListRegister = getSwingIdList(userId, 1);
			int totalLocalUpdateCount = swingIdListUpdate.size() + swingIdListRegister.size();
			
			String selectionSwingId = "SWING_ID = ?";
			for (int swingId : swingIdListUpdate) {
				// Cancellation is checked only between swings, so the swing in progress finishes
				// its transaction. AsyncTask then calls onCancelled instead of onPostExecute.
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
					
					// The eTag is cleared before sending, and the filter asks only for the eTag
					// back. The returned eTag is then stored with flag 0.
					swingInfo.setEtag(null);
					SwingInfo responseSwingInfo = accesser.updateSwingInfo(userId, swingInfo, param);
					
					String eTag = responseSwingInfo.getEtag();
					String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
					execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, eTag, 0);
					setTransactionSuccessful();
				} catch (ServerAccessException e) {
					// A 404 on update deletes the local swing and commits that deletion. Any other
					// server error ends the whole sync.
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
						InputStream isBinData = new ByteArrayInputStream(getSwingRawData(dataId));
						binDataList.put(dataId, isBinData);
					}
					SwingInfo responseSwingInfo = accesser.registerSwingInfo(userId, swingInfo, deviceInfo, binDataList);
					String swingInfoId = responseSwingInfo.getId();
					// The server ID is stored first so that later lookups by ID = ? find this row.
					execUpdateIdOfSwingInfo(Integer.toString(swingId), swingInfoId);
					String eTag = responseSwingInfo.getEtag();
					String[] selectionArgsSwingId = new String[] {Integer.toString(swingId)};
					execUpdateSwingInfo(selectionSwingId, selectionArgsSwingId, eTag, 0);
					setTransactionSuccessful();
				} catch (ServerAccessException e) {
					// On error type 305001 the local swing is deleted and committed. Other errors
					// end the sync.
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
			do {
				// The offset grows by 100 per request: 0, 100, 200. Paging stops on the first page
				// with fewer than 100 items, so a full last page costs one extra request that
				// returns empty.
				swingInfoParam.setOffset(LIMIT_COUNT * roopCount++);
				responseSwingInfoList = accesser.getSwingInfoList(userId, swingInfoParam);
				responseSwingInfoItems.addAll(responseSwingInfoList.getItems());
			} while (responseSwingInfoList.getItems().size() >= LIMIT_COUNT);
			
			List<SwingInfo> registerSwingInfoList = new ArrayList<SwingInfo>();
			List<SwingInfo> updateSwingInfoList = new ArrayList<SwingInfo>();
			// Marking, comparing and the final delete share one transaction;
			// setTransactionSuccessful is reached only when the whole pass ends without
			// cancellation or exception.
			beginTransaction();
			try {
				// Read the IDs flagged 3 before the next update overwrites every flag of the user
				// with -1; after that these IDs can no longer be found.
				List<String> ServerIdListDelete = getServerSwingIdList(userId, 3);
				
				// 一旦ユーザーの全スイングを未確認(-1)にし、最後に未確認のまま残ったものを削除する
				String localWhereClause = "USER_ID = ?";
				String[] localWhereArgs = new String[] {userId};
				execUpdateSwingInfo(localWhereClause, localWhereArgs, null, -1);
				
				int updateCount = 0;
				for (SwingInfo swingInfo : responseSwingInfoItems) {
					if (isCancelled()) {
						return ret;
					}
					int IndexOfServerDeleteList = ServerIdListDelete.indexOf(swingInfo.getId());
					if (IndexOfServerDeleteList != -1) {
						String[] selectionArgsId = new String[]{swingInfo.getId()};
						// 論理削除されたスイングの場合
						execUpdateSwingInfo(selectionId, selectionArgsId, null, 3);
						continue;
					}
					// Only the first 300 server entries not flagged 3 are compared. Local rows
					// matching any later entry keep -1 and are deleted at the end of this
					// transaction.
					if (updateCount < 300) {
						// サーバー上の上位300件をローカルと比較する
						String[] selectionArgsId = new String[]{swingInfo.getId()};
						SwingInfo localSwingInfo = execGetSwingInfo(selectionId, selectionArgsId);
						if (localSwingInfo == null) {
							registerSwingInfoList.add(swingInfo);
						} else {
							String eTagServer = swingInfo.getEtag();
							String eTagLocal = localSwingInfo.getEtag();
							// The server eTag is the receiver, so it must not be null; a null
							// local eTag just counts as a mismatch.
							if (eTagServer.equals(eTagLocal)) {
								String[] selectionArgsSwingId = new String[] {Integer.toString(localSwingInfo.getSwingId())};
								// Both branches reset the flag to 0 so the row survives the -1
								// cleanup. A mismatched row keeps its old eTag until the update
								// loop below fetches it.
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
				
				String[] selectionArgsdDirtyFlag = new String[] {Integer.toString(-1)};
				// Whatever still has -1 was not confirmed by the server list, or fell beyond the
				// first 300, and is removed.
				deleteSwingInfo(selectionDirtyFlag, selectionArgsdDirtyFlag);
				
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
			
			int checkCount = 0;
			int totalCount = registerSwingInfoList.size() + updateSwingInfoList.size();
			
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
					// Types 1, 2 and 3 fill address, low swing and impact data; other types are
					// downloaded but dropped. The same mapping is used when storing at 505.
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
					ma.init(responseSwingInfoWork.getProfile().getGolfSwingType() == 1,
							responseSwingInfoWork.getClub().getClubLength(), responseSwingInfoWork.getProfile().getHeight(),
							responseSwingInfoWork.getSwingResult().getAlgorithmVersion());
					try {
						analysisResult = ma.exec(analysisSwingData);
					} catch (MotionAnalysisException e) {
						LogUtil.e("M-Tracer", "MotionAnalysis Exception:", e);
						continue;
					} finally {
						// terminate runs whether exec succeeds or throws.
						ma.terminate();
					}
				}
				if (analysisResult != null) {
					// The grip ratio from the local analysis replaces the one received from the
					// server before the swing is stored.
					float gripRatio = analysisResult.getGripRatio();
					SwingSendDataInfo swingSendDataInfo = responseSwingInfoWork.getSwingResult();
					swingSendDataInfo.setGripRatio(gripRatio);
					responseSwingInfoWork.setSwingResult(swingSendDataInfo);
				}
				
				// Downloads happen before the transaction, so each transaction covers only local
				// writes for one swing.
				beginTransaction();
				try {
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

			for (SwingInfo swingInfo : updateSwingInfoList) {
				if (isCancelled()) {
					return ret;
				}
				String serverSwingId = swingInfo.getId();
				SwingInfoParam paramWork = new SwingInfoParam();
				SwingInfoParamFilter filterWork = new SwingInfoParamFilter();
				// Only training data and the eTag are fetched, so only the training info of the
				// local swing is overwritten.
				filterWork.setTraining(true);
				filterWork.setEtag(true);
				paramWork.setFilter(filterWork);
				SwingInfo responseSwingInfoWork = accesser.getSwingInfo(userId, serverSwingId, paramWork);
				beginTransaction();
				try {
					String[] selectionArgsWork = new String[] {serverSwingId};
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
