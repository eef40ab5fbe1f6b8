/*
 * Loads a stored swing, or the newest one for the logged-in user, reruns the motion analysis on
 * its raw sensor data, and packs the result with club and profile details into a SwingDisplayInfo
 * for subclasses to show. onCreate opens the DAO that the two database loaders depend on; when
 * that fails, those loaders return an empty SwingDisplayInfo instead of throwing.
 * loadLatestSwingDisplayInfo picks a swing id and hands it to loadSwingDisplayInfo, which gathers
 * the raw data, runs MotionAnalysis between init and terminate, and then calls
 * createSwingDisplayInfo. AbsAutoReplayManager is a separate helper: run on its own thread, it
 * posts periodic replay ticks back to its Handler's thread.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.MotionAnalysisException;
import com.epson.mtgolflib.lib.MotionAnalysis;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.List;

public abstract class AnalysisBaseActivity extends MTGolfBaseActivity {
	/**
	 * Stays null when opening the database fails in onCreate; each database loader checks this
	 * first and then returns an empty result.
	 */
	private MTGolfDao mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			mDao = new MTGolfDao(this.getApplicationContext());

		} catch (DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET);
		} catch (DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
		}
	}

	// 直近スイング情報取得
	protected SwingDisplayInfo loadLatestSwingDisplayInfo() {
		SwingDisplayInfo ret = new SwingDisplayInfo();
		if ( this.mDao == null ) {
			return ret;
		}

		try {
			String userId = PreferenceAccessor.getLoginUserId(this.getApplicationContext());
			if ( userId == null ) {
				// A missing login id shows a storage-error dialog and returns the empty result
				// without touching the database.
				this.showSimpleDialog(R.string.error_message_data_reading_failed, R.string.error_message_confirm_storage_state, null);
				return ret;

			}
			// Only the first group and its first item are read, so "latest" is whatever the DAO
			// puts at the front of its sorted list; an empty list at either level leaves the empty
			// result.
			List<SwingLibraryViewInfo> swingInfoList = this.mDao.getSwingInfoList(userId, new SwingFilterInfo());
			if ( swingInfoList.size() > 0 ) {
				SwingLibraryViewInfo latestSwingInfo = swingInfoList.get(0);
				// ソート済リストからスイングIDを取得
				List<SwingListItem> latestItems = latestSwingInfo.getSwingList();
				if ( latestItems.size() > 0 ) {
					int swingId = latestItems.get(0).getSwingId();
					ret = this.loadSwingDisplayInfo(userId, swingId);
				}
			}

		} catch (DBAccessFatalException e) {
			this.handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
		}

		return ret;
	}

	// 指定されたスイングのスイング情報取得
	protected SwingDisplayInfo loadSwingDisplayInfo(String userId, int swingId) {
		SwingDisplayInfo ret = new SwingDisplayInfo();
		if ( this.mDao == null ) {
			return ret;
		}

		try {
			// スイング情報の取得
			SwingInfo swingInfo = this.mDao.getSwingInfo(swingId);
			if ( swingInfo != null ) {
				// スイングデータの取得
				List<MeasurementInfo> measurementInfos = swingInfo.getMeasurement();
				// AnalysisSwingData 作成
				AnalysisSwingData analysisSwingData = null;
				analysisSwingData = new AnalysisSwingData();
				// Each measurement's raw bytes are fetched by its data id and routed by swing data
				// type: 1 to address data, 2 to low-swing data and 3 to impact data. Any other
				// type code is fetched but left out, and if two measurements share a type, the
				// later one overwrites the earlier.
				for (MeasurementInfo info : measurementInfos) {
					MeasurementDataInfo dataInfo = info.getMeasurementData();
					String dataId = dataInfo.getDataId();
					byte[] rawData = this.mDao.getSwingRawData(dataId);
					if ( info.getSwingDataType() == 1 ) {
						analysisSwingData.setAddressData(rawData);
					} else if ( info.getSwingDataType() == 2 ) {
						analysisSwingData.setLowSwingData(rawData);
					} else if ( info.getSwingDataType() == 3 ) {
						analysisSwingData.setImpactData(rawData);
					}
				}
				// 指定のスイング情報を解析
				SwingAnalysisResultInfo swingDataInfo = null;
				if ( analysisSwingData != null ) {
					MotionAnalysis mMotionAnalysis = new MotionAnalysis();
					// Right-handed is passed as true only for golf swing type 1. Club length and
					// height come from the club and profile stored with the swing, and the
					// algorithm version comes from the stored swing result.
					mMotionAnalysis.init( (swingInfo.getProfile().getGolfSwingType() == 1) /* 1:右打ち, 2:左打ち */,
							swingInfo.getClub().getClubLength(),
							swingInfo.getProfile().getHeight(), swingInfo.getSwingResult().getAlgorithmVersion() );
					try {
						swingDataInfo = mMotionAnalysis.exec(analysisSwingData);
					} catch (MotionAnalysisException e) {
						LogUtil.e("M-Tracer", "MotionAnalysis Exception:", e );
						// An analysis failure returns the empty result, so callers never get a
						// partly filled object; the finally block still terminates the analyzer
						// before that return.
						return ret;
					} finally {
						// Runs on success and on failure alike, so each MotionAnalysis created
						// here is terminated once.
						mMotionAnalysis.terminate();

					}
				}
				// スイング画面表示用データを生成
				ret = this.createSwingDisplayInfo(userId, swingId, swingDataInfo, swingInfo);

			}
		} catch (DBAccessFatalException e) {
			this.handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
		}

		return ret;
	}

	/**
	 * Hand, club type, shaft type, club length and measurement time come from the swing record.
	 * Height and name are read from the user's current profile and sex from the account, through
	 * separate DAO calls whose DBAccessFatalException passes to the caller.
	 */
	private SwingDisplayInfo createSwingDisplayInfo(String userId, int swingId, SwingAnalysisResultInfo swingDataInfo, SwingInfo swingInfo) throws DBAccessFatalException {
		SwingDisplayInfo ret = new SwingDisplayInfo();
		ret.setSwingId(swingId);
		ret.setSwingDataInfo(swingDataInfo);
		if ( swingInfo != null ) {
			ret.setUserId(userId);
			ret.setMeasuredAt(swingInfo.getMeasuredAt());
			ret.setRightHand((swingInfo.getProfile().getGolfSwingType() == 1) ? true : false);
			ret.setClubType(swingInfo.getClub().getClubType());
			ret.setShaftType(swingInfo.getClub().getShaftType());
			ret.setClubLength(swingInfo.getClub().getClubLength());
			// Unlike the height given to the analyzer, this height comes from the current profile
			// row, not from the profile stored with the swing.
			ret.setHeight(this.mDao.getProfileInfo(userId).getHeight());
			ret.setSex(this.mDao.getAccountInfo(userId).getSex());
			ret.setName(this.mDao.getProfileInfo(userId).getName());
		}
		return ret;
	}

	/**
	 * デバッグ用にオブジェクトシリアライズされたデータ読み込み
	 */
    protected SwingDisplayInfo loadDummySwingData( String filePath ) {
    	// Returns null, not an empty object, when the asset cannot be read or deserialized; if
    	// only the analysis fails, the result is still built with null swing data.
    	SwingDisplayInfo ret = null;
    	SwingAnalysisResultInfo swingDataInfo = null;
    	InputStream is = null;

    	try {
			is = this.getAssets().open(filePath);
			ObjectInputStream ois = new ObjectInputStream(is);
			AnalysisSwingData analysisSwingData = (AnalysisSwingData) ois.readObject();
			MotionAnalysis mMotionAnalysis = new MotionAnalysis();
			// Uses a fixed right-handed setting and fixed numeric arguments, in the same positions
			// as in loadSwingDisplayInfo, instead of values from the database.
			mMotionAnalysis.init( true /* 1:右打ち, 2:左打ち */, (float)0.9, (float)1.65, "1.0.0" );
			try {
				swingDataInfo = mMotionAnalysis.exec(analysisSwingData);
			} catch (MotionAnalysisException e) {
				LogUtil.e("M-Tracer", "MotionAnalysis Exception:", e );
			}
			// Reached after exec either succeeds or throws MotionAnalysisException, because that
			// exception is caught just above.
			mMotionAnalysis.terminate();

			ret = new SwingDisplayInfo();
			ret.setSwingId(0);
			ret.setSwingDataInfo(swingDataInfo);
			ret.setName("Test User");
			ret.setHeight((float)160.0);
			ret.setSex(1);
			ret.setMeasuredAt(new Date());
			ret.setRightHand(true);

		} catch (IOException e) {
    		LogUtil.e("M-Tracer", e.getMessage(), e );
		} catch (ClassNotFoundException e) {
    		LogUtil.e("M-Tracer", e.getMessage(), e );
		} finally {
			// Closes the asset stream on every exit path, including the deserialization errors
			// caught above.
			if ( is != null ) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e("M-Tracer", e.getMessage(), e );
				}
			}
		}
    	return ret;
    }

    /**
     * Returns the stored impact head speed unchanged unless the display speed unit code is 2; for
     * code 2 it converts the speed from meters per second to miles per hour.
     */
    protected float getDispUnitImpactHeadSpeed(SwingAnalysisResultInfo swingDataInfo) {
    	float headSpeed = swingDataInfo.getImpactHeadSpeed();
        int dispSpeedUnit = UnitConverterUtil.convertDispUnitSpeed(super.getDispUnit());
        // 2: mph
        if (dispSpeedUnit == 2) {
        	headSpeed = UnitConverterUtil.mps2Mph(headSpeed);
        }
        return headSpeed;
    }

	/**
	 * Dao取得
	 * @return Dao
	 */
	protected MTGolfDao getDao(){
		return this.mDao;
	}

	// インナークラス
	protected final static class SwingDisplayInfo {
		private String mUserId;
		/**
		 * Integer.MIN_VALUE marks an object that never received a swing id, which sets the empty
		 * results returned by the loaders apart from one built for a real swing;
		 * loadDummySwingData sets 0 instead.
		 */
		private int mSwingId = Integer.MIN_VALUE;
		private SwingAnalysisResultInfo mSwingDataInfo;
		private String mName;
		private Date mMeasuredAt;
		private boolean mRightHand;
		private int mClubType;
		private int mShaftType;
		private float mClubLength;
		private float mHeight;
		private int mSex;

		protected void setUserId(String mUserId) {
			this.mUserId = mUserId;
		}

		protected String getUserId() {
			return mUserId;
		}

		protected int getSwingId() {
			return this.mSwingId;
		}

		protected void setSwingId(int mSwingId) {
			this.mSwingId = mSwingId;
		}

		protected String getName() {
			return mName;
		}

		protected void setName(String mName) {
			this.mName = mName;
		}

		protected SwingAnalysisResultInfo getSwingDataInfo() {
			return mSwingDataInfo;
		}

		protected void setSwingDataInfo(SwingAnalysisResultInfo mSwingDataInfo) {
			this.mSwingDataInfo = mSwingDataInfo;
		}

		protected Date getMeasuredAt() {
			return mMeasuredAt;
		}

		protected void setMeasuredAt(Date mMeasuredAt) {
			this.mMeasuredAt = mMeasuredAt;
		}

		protected boolean isRightHand() {
			return mRightHand;
		}

		protected void setRightHand(boolean mRightHand) {
			this.mRightHand = mRightHand;
		}

		protected int getClubType() {
			return mClubType;
		}

		protected void setClubType(int mClubType) {
			this.mClubType = mClubType;
		}

		protected int getShaftType() {
			return mShaftType;
		}

		protected void setShaftType(int mShaftType) {
			this.mShaftType = mShaftType;
		}

		/**
		 * True only when the motion analysis produced a result; empty loads and failed loads leave
		 * this null.
		 */
		protected boolean existsData() {
			return this.mSwingDataInfo != null;
		}

		protected void setClubLength(float clubLength) {
			this.mClubLength = clubLength;
		}

		protected float getClubLength() {
			return this.mClubLength;
		}

		protected void setHeight(float height) {
			this.mHeight = height;
		}

		protected float getHeight() {
			return this.mHeight;
		}

		protected void setSex(int sex) {
			this.mSex = sex;
		}

		protected int getSex() {
			return this.mSex;
		}

	}

	/**
	 * run blocks in Thread.sleep, so it must execute on a thread other than mHandler's. It waits
	 * AUTO_PLAY_DELAY_TIME ms, calls preprocess once, and then every AUTO_PLAY_INTERVAL ms posts a
	 * tick until shutdown. Each tick calls autoPlay only when doAutoPlay returns true.
	 */
	protected abstract class AbsAutoReplayManager implements Runnable {

		protected static final int AUTO_PLAY_DELAY_TIME = 700;
		protected static final int AUTO_PLAY_INTERVAL = 20;

		/**
		 * Volatile so that a shutdown call from another thread is seen by the loop in run, which
		 * then stops within about one interval.
		 */
		private volatile boolean mRunning;

		private Runnable mAutoReplayRunnable = new Runnable() {

			@Override
			public void run() {
				if ( doAutoPlay() ) {
					autoPlay();
				}
			}
		};

		/**
		 * The no-argument Handler binds to the looper of the thread that constructs this manager,
		 * so ticks run there rather than on the thread executing run.
		 */
		private Handler mHandler = new Handler();

		public AbsAutoReplayManager() {
		}

		protected abstract boolean doAutoPlay();
		protected abstract void preprocess();
		protected abstract void autoPlay();

		protected void shutdown() {
			mRunning = false;
		}

		@Override
		public void run() {

			mRunning = true;

			// 開始遅延
			try {
				Thread.sleep(AUTO_PLAY_DELAY_TIME);

			} catch (InterruptedException e) {
				// An interrupt is only logged and the replay still starts; only shutdown stops
				// this manager.
				LogUtil.e("M-Tracer", e.getMessage(), e);

			}

			// 準備
			preprocess();

			Message prevMessage = null;
			while ( mRunning ) {

				Message message = Message.obtain(mHandler, mAutoReplayRunnable);
				// Message.obtain with a callback leaves what at 0, so this checks whether any
				// what-0 message is still queued on mHandler. If an earlier tick has not been
				// handled yet, the new one is dropped rather than stacking up.
				if ( prevMessage != null && mHandler.hasMessages(prevMessage.what) ) {
					// 以前に投げたメッセージが貯まってしまっている場合は破棄

				} else {
					mHandler.sendMessage(message);
				}

				prevMessage = message;

				try {
					Thread.sleep(AUTO_PLAY_INTERVAL);

				} catch (InterruptedException e) {
					// Interrupts are logged and the loop goes on, so shutdown is the only exit.
					LogUtil.e("M-Tracer", e.getMessage(), e);

				}

			}

			// 終了
			if ( prevMessage != null ) {
				// Drops ticks that are still queued once the loop ends, so they are not delivered
				// after shutdown.
				mHandler.removeMessages(prevMessage.what);
			}
		}
	}

}
