/*
 * Runs the swing-measurement screen. A background thread finds and opens a motion sensor, sampling
 * starts, and the screen moves through four states (wait, address, swing, analyze) as sensor
 * listener callbacks arrive. When a swing's data arrives, it runs motion analysis using the user's
 * height, the swing type and the current club, stores the result and three raw data segments
 * through the DAO, and starts sampling again. The lifecycle methods share the flags
 * mPauseByBackground, mFinish, mFinishOnBackground and mDoReopen, so that leaving for the
 * background cancels sampling and a later return shows an abort dialog instead of reopening the
 * sensor. Dialogs are tracked in mDisplayingDialog so that a new one is shown only while none is
 * tracked, and the closing paths wait on mSensorFindingFinishFlag before calling finish().
 */
package com.epson.mtgolf.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.MotionAnalysisException;
import com.epson.mtgolflib.exception.SensorControllerException;
import com.epson.mtgolflib.lib.MotionAnalysis;
import com.epson.mtgolflib.lib.SensorController;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MeasurementMainActivity extends MTGolfBaseActivity {
	
	/**
	 * The status values double as array indexes in updateLayout: 0 to 2 select one of the three
	 * status widgets, and STATUS_WAIT (3) selects the fourth background and message entries while
	 * matching no status widget.
	 */
	private static final int STATUS_ADDRESS = 0;
	private static final int STATUS_SWING = 1;
	private static final int STATUS_ANALYZE = 2;
	private static final int STATUS_WAIT= 3;
	/**
	 * Upper bound for the on-screen daily swing count; for example, a count of 12000 is shown as
	 * 9999.
	 */
	private static final int SWING_COUNT_UI_MAX = 9999;

	/**
	 * Milliseconds that the stop or start button stays unclickable after the other button starts
	 * or stops sampling.
	 */
	private static final int BUTTON_CLICABLE_TIME = 1000;
	/**
	 * Poll interval in milliseconds for the threads that wait for the sensor search to end before
	 * closing the screen.
	 */
	private static final int THREAD_SLEEP_TIME = 100;
	
	/**
	 * Matched in onActivityResult to recognise the return from the measurement setup screen.
	 */
	private static final int REQUEST_CODE_MEASUREMENT_SETUP = 1;
	/**
	 * The three notification sounds go through playRingtone, so they play only while the sound
	 * setting is on.
	 */
	private static final Uri SOUND_ADDRESS = Uri.parse("android.resource://com.epson.mtgolf/raw/sound_address");
	private static final Uri SOUND_SWING   = Uri.parse("android.resource://com.epson.mtgolf/raw/sound_swing");
	private static final Uri SOUND_ERROR   = Uri.parse("android.resource://com.epson.mtgolf/raw/sound_error");

	/**
	 * Vibration length in milliseconds, used on entering the address and swing states.
	 */
	private static final int VIBRATE_TIME = 300;

	/**
	 * refreshSwingCount raises the sync warning once 100 or more swings are unsynced; it raises
	 * the near-limit and over-limit warnings once the total swing count reaches 200 and 300.
	 */
	private static final int STORAGE_SYNC_LIMIT = 100;
	private static final int STORAGE_NEAR_LIMIT = 200;
	private static final int STORAGE_LIMIT = 300;
	

	
	private Button mBtnSetup;
	private Button mBtnStart;
	private Button mBtnStop;
	private TextView mStatusAddress;
	private TextView mStatusSwing;
	private TextView mStatusAnalyze;
	private TextView mTextMsg;
	private ImageView mImgBackground;
	private ImageView mImgGolfBag;
	private ImageView mImgGolfCart;
	private ImageView mImgGolfer;
	private ImageView mImgGolferAddress;
	
	/**
	 * The message marquee; updateLayout cancels and restarts it on every state change so the new
	 * text scrolls in from the start.
	 */
	private AnimatorSet mMarqueeAnimSet;
	
	/**
	 * Holds the last status passed to updateLayout; onPause and the error-dialog listener skip
	 * cancelSampling when it equals STATUS_WAIT.
	 */
	private int mMeasureStatus;
	
	/**
	 * Screen size in pixels; it sets the marquee travel distance and the aspect ratio used to crop
	 * background images.
	 */
	private Point mWindowSize;

	// onPauseが背面への遷移によるものかのフラグ(測定設定画面への遷移・戻るキーの場合はfalse)
	private boolean mPauseByBackground = true;
	
	/**
	 * Stays null if the DAO constructor throws in onCreate; onResume then returns before any
	 * database read.
	 */
	private MTGolfDao mDao;
	/**
	 * Set by initSensorController; it stays null until then, or if SensorController.getInstance
	 * throws.
	 */
	private SensorController mSensorController;
	
	/**
	 * While true, onResume reopens the sensor. It is cleared when opening fails, when the
	 * return-from-background dialog appears and by sensor errors, except address or impact
	 * undetected.
	 */
	private boolean mDoReopen = true;
	// エラーダイアログ押下時に測定を再開済みかどうかのフラグ
	private boolean mIsShowingDialog = false;
	// 表示中のプログレスダイアログ
	private Dialog mIndicator = null;

	/**
	 * The dialog currently shown by this screen, or null; most paths show a new dialog only when
	 * this is null, and dialog buttons reset it to null.
	 */
	private Dialog mDisplayingDialog = null;
	
	// 画面閉じるフラグ
	private boolean mFinish = false;
	// バックグランドから来たとき画面閉じるフラグ
	private boolean mFinishOnBackground = false;
	// センサー検索完了フラグ
	private boolean mSensorFindingFinishFlag = true;

	// 最初は、自動で測定開始ボタンを押す
	private boolean mAutoStartSamplingFlag = true;
	
	/**
	 * Taps are ignored while the base class reports the screen as not clickable. Each branch leads
	 * to a different flow: opening setup, starting sampling, or stopping it behind a progress
	 * dialog.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClickable()){
				switch (v.getId()) {
				
				case R.id.measurement_main_btn_setup:

					{
						// Blocks further taps so a quick double tap cannot open the setup screen
						// twice.
						setClickable(false);
						
						// 子のアクティビティに遷移するので背面への遷移ではないとしてfalseにする
						mPauseByBackground = false;

						// setupボタンから測定設定画面に遷移
						Intent intent = new Intent();
						intent.setAction("com.epson.mtgolf.intent.action.MEASUREMENT_SETUP");

						ClubInfo clubInfo;

						try {
							clubInfo = getCurrentClub();
						}
						catch(DBAccessException e) {
							handleDBAccessException(e, CommonParameter.DBHandle.GET);
							// Leaves the switch without starting the setup screen, because the
							// intent would lack a club number.
							break;
						}
						catch(DBAccessFatalException e) {
							handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
							break;
						}
						
						intent.putExtra("com.epson.mtgolf.extras.IN_MEA_CLUB_NUMBER", clubInfo.getClubNumber());	

						int targetBallFlight;

						try {
							// The current club and target ball are passed as extras so the setup
							// screen opens on the values in use; onActivityResult compares them
							// with the returned values.
							targetBallFlight = getCurrentTargetBall();

						}
						catch(DBAccessFatalException e) {
							handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
							break;
						}
						catch(DBAccessException e) {
							handleDBAccessException(e, CommonParameter.DBHandle.GET);
							break;
						}
						
						intent.putExtra("com.epson.mtgolf.extras.IN_MEA_TARGET_BALL", targetBallFlight);
						startActivityForResult(intent, REQUEST_CODE_MEASUREMENT_SETUP);
						
						break;
					}
					
				case R.id.measurement_main_btn_start:
					startSampling();
					break;
					
				case R.id.measurement_main_btn_stop:
					
					// Any earlier progress dialog is dismissed first so its reference is not lost.
					// The new one is dismissed by onFinishCancelation, onFinishDataReceive2,
					// onDetectError or onPause.
					if(mIndicator != null) {
						mIndicator.dismiss();
						mIndicator = null;
					}
					mIndicator = createProgressDialog();
					mIndicator.show();
					
					stopSampling();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.measurement_main);
		// The result stays canceled unless a swing is stored, in which case onFinishDataReceive2
		// switches it to RESULT_OK.
		setResult(RESULT_CANCELED);

		// If the DAO cannot be created, the error dialog's button closes the screen, and mDao
		// stays null for onResume's early return.
		try {
			mDao = new MTGolfDao(this);
		}
		catch(DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET, mErrorDialogOnStartActivityOnClickListener);
		}
		catch(DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mErrorDialogOnStartActivityOnClickListener);
		}
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mWindowSize = new Point();
		display.getSize(mWindowSize);
		
		
		mBtnSetup = (Button)findViewById(R.id.measurement_main_btn_setup);
		mBtnStart = (Button)findViewById(R.id.measurement_main_btn_start);
		mBtnStop = (Button)findViewById(R.id.measurement_main_btn_stop);
		mStatusAddress = (TextView)findViewById(R.id.measurement_main_txt_address);
		mStatusSwing = (TextView)findViewById(R.id.measurement_main_txt_swing);
		mStatusAnalyze = (TextView)findViewById(R.id.measurement_main_txt_analyze);
		mTextMsg = (TextView)findViewById(R.id.measurement_main_txt_msg);
		mImgBackground = (ImageView)findViewById(R.id.measurement_main_img_bg);
		mImgGolfBag = (ImageView)findViewById(R.id.measurement_main_img_golfbag);
		mImgGolfCart = (ImageView)findViewById(R.id.measurement_main_img_golfcart);
		mImgGolfer = (ImageView)findViewById(R.id.measurement_main_img_golfer);
		mImgGolferAddress = (ImageView)findViewById(R.id.measurement_main_img_golfer_address);
		mBtnSetup.setOnClickListener(mOnClickListener);
		mBtnStart.setOnClickListener(mOnClickListener);
		mBtnStop.setOnClickListener(mOnClickListener);
		
		// The marquee slides the message in from the right edge over 2 s, waits 1 s, slides it off
		// to the left over 2 s, then slides it in again and stays; the full run takes 7 s.
		mMarqueeAnimSet = new AnimatorSet();
		
		ObjectAnimator marqueeAnim1 = 
				ObjectAnimator.ofFloat(mTextMsg, "translationX", mWindowSize.x, 0);
		marqueeAnim1.setDuration(2000);
		
		ObjectAnimator marqueeAnim2 = 
				ObjectAnimator.ofFloat(mTextMsg, "translationX", 0, -mWindowSize.x);
		marqueeAnim2.setDuration(2000);
		marqueeAnim2.setStartDelay(1000);
		
		ObjectAnimator marqueeAnim3 = 
				ObjectAnimator.ofFloat(mTextMsg, "translationX", mWindowSize.x, 0);
		marqueeAnim3.setDuration(2000);
		
		mMarqueeAnimSet.playSequentially(marqueeAnim1, marqueeAnim2, marqueeAnim3);
		mMarqueeAnimSet.start();

		// The screen starts in the wait state: start button shown, sky background, no screen-on
		// flag.
		updateLayout(STATUS_WAIT);
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onPauseで背面への遷移と区別するため、戻るキーの場合はこのフラグをfalseにする
		mPauseByBackground = false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A screen that is closing, or returning from the background, takes no further taps.
		if (mFinishOnBackground  || mFinish){
			setClickable(false);
		}
		
		// On a return from the background this shows the abort dialog and clears mDoReopen, so the
		// reopen below is skipped.
		displayMovedBackgroundDialog();

		// Withdraws the background-cancel notice that onPause sent, before the controller is used
		// again.
		if (mSensorController != null){
			mSensorController.noticeCancelByBackground(false);
		}
		
		// initSensorController starts the asynchronous sensor search and open; the label refresh
		// below does not wait for it.
		if (mDoReopen){
			initSensorController();
		}

		
		// onPauseで背面への遷移を判定できるようにTRUEとする
		mPauseByBackground = true;

		// With no DAO there is nothing to read, and the start-activity error dialog is already up.
		if (mDao == null) {
			return;
		}

		Context context = this.getApplicationContext();
		
		// The club and target labels are refreshed on every resume because the setup screen may
		// have changed them.
		ImageView clubHeadImage = (ImageView)findViewById(R.id.measurement_main_img_clubhead);
		TextView clubTypeText = (TextView)findViewById(R.id.measurement_main_txt_clubtype);

		try {
			ClubInfo clubInfo = getCurrentClub();

			clubTypeText.setText(CodeConverterUtil.convertClubType(context, clubInfo.getClubType()));

			Integer clubIconId = ClubSetUtil.getClubIconResourceId(clubInfo.getClubType());
			
			// A club type without an icon leaves the previous head image in place.
			if (clubIconId != null) {
				clubHeadImage.setImageResource(clubIconId);
			}

			TextView targetBallText = (TextView)findViewById(R.id.measurement_main_txt_targetball);

			int targetBallFlightId = getCurrentTargetBall();

			targetBallText.setText(CodeConverterUtil.convertTargetId(context, targetBallFlightId));
			
			refreshSwingCount();
		}
		catch(DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mErrorDialogOnStartActivityOnClickListener);
		}
		catch(DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET, mErrorDialogOnStartActivityOnClickListener);
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();

		// Taps stay disabled while paused; this stops a click from reaching a controller that is
		// being closed.
		setClickable(false);

		try {
			if (mSensorController != null) {
				if(mPauseByBackground){

					mSensorController.noticeCancelByBackground(true);
					
					// When the battery-check task is not running (null, pending or finished), the
					// pause is recorded in mFinishOnBackground for the next onResume, and sampling
					// is cancelled only if a measurement was in progress. While that task is
					// running, cancelSamplingBackground is used instead and the screen is marked
					// to finish.
					AsyncTask.Status taskStatus = mSensorController.getBatteryCheckAsyncTaskStatus();
					
					if(taskStatus == null  || taskStatus == AsyncTask.Status.PENDING || taskStatus == AsyncTask.Status.FINISHED){

						mFinishOnBackground = true;
						
						if (mMeasureStatus != STATUS_WAIT){
							mSensorController.cancelSampling();	
						}

					}
					else {
						mSensorController.cancelSamplingBackground();	
						mFinish = true;
					}
				}					
				else {
					// 測定設定画面への遷移・戻るキーの場合
					mSensorController.cancelSampling();
				}
				
				// After any of the cancel paths the controller is closed, so the next resume has
				// to reopen it; a controller exception is only logged.
				mSensorController.close();
			}
		}
		catch(SensorControllerException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}
		
		if (mSensorController != null){

			// The receiver is unregistered only while the controller's flag says it is registered.
			// Any exception is logged at debug level, and the flag is reset so a later pause does
			// not unregister it again.
			mSensorController.cancelBroadcast();

			if (mSensorController.getBroadcastRegisterFlag()){

				try {
					unregisterReceiver(mSensorController.getBroadcastReceiver());
				}
				catch(Exception e){
					LogUtil.d("M-Tracer", e.getMessage(), e);
				}
				mSensorController.setBroadcastRegisterFlag(false);
			}
		}
		
		// The progress dialog is dismissed so it does not outlive the paused window; the
		// mIndicator reference is kept.
		if (mIndicator != null) {
			if (mIndicator.isShowing()) {
				// プログレスダイアログを閉じる
				mIndicator.dismiss();	
			}
		}

		// 画面ON状態を終了する
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_MEASUREMENT_SETUP:
			// セットアップ設定画面から帰ってきた場合
			if (resultCode == RESULT_OK) {
				
				// The old values serve as defaults for missing extras, and the comparisons write
				// only what changed. For example, with old club 3 and no club extra, newClubNumber
				// is 3 and nothing is written. Android delivers this result before onResume, so
				// the labels refresh with the new values.
				int oldClubNumber;
				int oldTargetBall;
				
				try {
					oldClubNumber = getCurrentClub().getClubNumber();
					oldTargetBall = getCurrentTargetBall();
				}
				catch(DBAccessFatalException e) {
					handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
					return;
				}
				catch(DBAccessException e) {
					handleDBAccessException(e, CommonParameter.DBHandle.GET);
					return;
				}

				int newClubNumber = data.getIntExtra("com.epson.mtgolf.extras.OUT_MEA_CLUB_NUMBER", oldClubNumber);
				int newTargetBall = data.getIntExtra("com.epson.mtgolf.extras.OUT_MEA_TARGET_BALL", oldTargetBall);
				
				String userId = PreferenceAccessor.getLoginUserId(getApplicationContext());

				try {
					if (oldClubNumber != newClubNumber) {
						mDao.setMeaClubNumber(userId, newClubNumber);
					}
					
					if (oldTargetBall != newTargetBall) {
						mDao.setMeaTargetBall(userId, newTargetBall);
					}
				}
				catch(DBAccessFatalException e) {
					handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
				}
				catch(DBAccessException e) {
					handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initSensorController() {
		try {
			// If the controller cannot be obtained, the exception type is mapped to a title and
			// message pair. That dialog is shown only when no other is tracked, and no listener is
			// set.
			mSensorController = SensorController.getInstance(this);			
		} catch (SensorControllerException e1) {
			List<Integer> errorMessageID = getErrorMessage(e1.getType());
			if(errorMessageID != null) {
				if(mDisplayingDialog == null){
					mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
				}
			}	
			return;
		}
		
		// The listener turns controller events into layout changes, swing storage and error
		// dialogs.
		mSensorController.setListener(new MeasurementSensorControllerEventListener());
		

		// A return from the background already shows its dialog, so no search or open thread is
		// started then.
		if (!displayMovedBackgroundDialog()){

			final Dialog dialog = createProgressDialog();
			
			// Created on the UI thread, so the runnables posted from the worker thread touch views
			// there.
			final Handler handler = new Handler();

			Thread sensorControllerOpenThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Cleared only while the address search runs; the finally block sets it
						// again even when the search throws, so the closing threads' wait loops
						// end.
						mSensorFindingFinishFlag = false;
						List<String> sensorAddressList = new ArrayList<String>();

						try{
							sensorAddressList = mSensorController.sensorAddresses();
						} catch (SensorControllerException e) {
							throw e;
						}finally{
							mSensorFindingFinishFlag = true;
						}
	
						boolean openSucceed = false;
						// Addresses are tried in order, stopping at the first that opens. With a
						// single address its own exception is rethrown and its type kept; with
						// several, each failure is logged and the next is tried. For example, with
						// [A, B], A failing and B opening sets openSucceed.
						for (String sensorAddress : sensorAddressList) {
							try {
								mSensorController.open(sensorAddress);
								openSucceed = true;
								break;
							} catch (SensorControllerException e) {
								LogUtil.e("M-Tracer", e.getMessage(), e);
	
								if(sensorAddressList.size() == 1){
									throw e;
								}
							}
						}
						
						// Reached when no address opened, including an empty list, and reported as
						// SENSOR_NOT_FOUND.
						if(openSucceed==false){
							throw new SensorControllerException(SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND);
						}
						
					} catch (final SensorControllerException e1) {
						LogUtil.e("M-Tracer", "dvice not found:", e1);
						
						// A screen already closing shows nothing. Otherwise mDoReopen is cleared
						// so later resumes do not retry, and the error dialog is posted to the UI
						// thread.
						if(!mFinish){
							mDoReopen = false;
							handler.post(new Runnable(){
								
								public void run(){	
									setClickable(false);
									if (dialog.isShowing()){
										dialog.dismiss();
										mIndicator = null;
									}

									List<Integer> errorMessageID = getErrorMessage(e1.getType());
									if(errorMessageID != null){
										if(mDisplayingDialog == null){
											mDisplayingDialog = showSimpleDialog(errorMessageID.get(0).intValue(), errorMessageID.get(1).intValue());
										}
									}	
								}
							});
							
							// The error sound is started from the worker thread, in parallel with
							// the posted dialog.
							playRingtone(SOUND_ERROR);
						}
					}

					// Posted after both success and failure. After a failure mDoReopen is false,
					// so only the progress dialog is dismissed; after success the firmware notice
					// may show and the first automatic start happens.
					if(!mFinish){
						handler.post(new Runnable(){
							
							@Override
							public void run(){
								
								if(mDoReopen){
									// ファームウェア更新が必要な場合は、1日に一度だけメッセージを表示する
									if (isShowFwUpdateMessage()){
										
										// 表示日時を保存する
										PreferenceAccessor.setLastFwUpdateMessageDate(getApplicationContext(), new Date());
										mDisplayingDialog = showSimpleDialog(R.string.dialog_msg_firmware_update_need_update,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													mDisplayingDialog = null;
													if (mAutoStartSamplingFlag){
														startSampling();
														
														// デバイス検索より一度だけ実行するフラグ
														mAutoStartSamplingFlag = false;
													}
												}
											});
									}
									else {
										// mAutoStartSamplingFlag limits the automatic start to the
										// first successful open; later reopens leave starting to
										// the start button.
										if (mAutoStartSamplingFlag){

											startSampling();
											mAutoStartSamplingFlag = false;
										}
									}
								}
								
								if(dialog.isShowing()){
									dialog.dismiss();
									mIndicator = null;
								}			
							}
						});
					}
				}
			});

			// The spinner is shown only when the screen is not closing and no dialog is tracked;
			// the thread starts either way.
			if(!mFinish){
				if(mDisplayingDialog == null){
					dialog.show();
					mIndicator = dialog;
				}
			}

			sensorControllerOpenThread.start();
		}
	}
	
	
	private boolean isShowFwUpdateMessage() {
		// Returns true only when the sensor needs a firmware update and the notice was never shown
		// or was last shown on a different calendar day. For example, last shown at 23:50
		// yesterday and checked at 00:10 today gives a different DATE, so true; shown at 08:00
		// today gives false.
		boolean ret = false;
		
		// 現在の状態がFW更新が必要な状態なのかチェック
		if (SensorUtil.isNeedFirmwareUpdate(this)){
			
			Date showDate = PreferenceAccessor.getLastFwUpdateMessageDate(this);//前回表示日時
			Calendar today = Calendar.getInstance();

			if (showDate == null){
				// メッセージ表示したことないので表示する
				ret = true;
			}
			else{
				Calendar fwUpdateMessageDay = Calendar.getInstance();
				fwUpdateMessageDay.setTime(showDate);
				
				if ((today.get(Calendar.YEAR) != fwUpdateMessageDay.get(Calendar.YEAR))
						|| (today.get(Calendar.MONTH) != fwUpdateMessageDay.get(Calendar.MONTH))
						|| (today.get(Calendar.DATE) != fwUpdateMessageDay.get(Calendar.DATE)) ){
					// 異なる日（当日一度しか表示しないので、年月日が異なるときのみ表示する)なので表示する
					ret = true;
				}
			}
		}
		
		return ret;
	}

	private Dialog createProgressDialog() {
		// Builds an untitled dialog that holds only a large spinner on a transparent background,
		// so only the spinner is visible.
		ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(progressBar);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//ダイアログ表示時にバックキーを無効化
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	// 測定開始呼び出し
	private void	startSampling( ) {		
		try {
			// If the controller refuses to start, the error is logged and the layout stays
			// unchanged.
			mSensorController.startSampling();
		}
		catch (SensorControllerException e) {
			LogUtil.e("M-Tracer", "SensorController startSampling error:", e);
			return;
		}

		// 測定停止ボタンを一時的に無効化
		mBtnStop.setClickable(false);

		// 測定開始時の画面制御
		updateLayout(STATUS_ADDRESS);

		// The stop button becomes clickable again after BUTTON_CLICABLE_TIME, which keeps a quick
		// double tap from stopping right after starting.
		Runnable tTask = new Runnable() {
			public void run() {
				mBtnStop.setClickable(true);
			}};
		mBtnStop.postDelayed(tTask, BUTTON_CLICABLE_TIME);
	}
	
	// 測定停止呼び出し
	private void	stopSampling() {

		// The end of the cancellation arrives through onFinishCancelation, which dismisses the
		// progress dialog that the stop button showed.
		mSensorController.cancelSampling();

		// 測定開始ボタンを一時的に無効化
		mBtnStart.setClickable(false);

		updateLayout(STATUS_WAIT);
		
		Runnable tTask = new Runnable() {
			public void run() {
				mBtnStart.setClickable(true);
			}};
		// The start button is re-enabled after one second so the stop tap cannot immediately
		// restart sampling.
		mBtnStart.postDelayed(tTask, BUTTON_CLICABLE_TIME);
	}
	
	private void updateLayout(int status) {

		// Recorded first so the error and pause paths see the new state even if a later view
		// update fails.
		mMeasureStatus = status;
		
		//画面表示更新
		if (status == STATUS_WAIT){
			mBtnSetup.setVisibility(View.VISIBLE);
			mBtnSetup.setClickable(true);
			
		} else {
			mBtnSetup.setVisibility(View.INVISIBLE);
			mBtnSetup.setClickable(false);
		}
		
		if (status == STATUS_WAIT){
			mBtnStart.setVisibility(View.VISIBLE);
			mBtnStop.setVisibility(View.GONE);
		} else {
			mBtnStart.setVisibility(View.GONE);
			mBtnStop.setVisibility(View.VISIBLE);
		}
		
		
		// A status widget is highlighted only when its index equals the status; in STATUS_WAIT (3)
		// all three get the plain hexagon.
		TextView[] statusWigets = {
				mStatusAddress,	mStatusSwing, mStatusAnalyze
		};
		
		for (int i=0; i < statusWigets.length; i++) {
			if (i == status) {
				statusWigets[i].setBackgroundResource(R.drawable.hexagon_status_02);
			} else {
				statusWigets[i].setBackgroundResource(R.drawable.hexagon_status_01);
			}
		}
		
		mImgBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Four entries, so every status including STATUS_WAIT has a background; the chosen image
		// is cropped to the screen's aspect ratio.
		int[] bgResIds = {
				R.drawable.bg_address,
				R.drawable.bg_swing,
				R.drawable.bg_analyze,
				R.drawable.bg_sky
		};
		
		mImgBackground.setImageBitmap(createBgBitmap(bgResIds[status]));
		
		if (status == STATUS_WAIT) {
			mImgGolfBag.setVisibility(View.VISIBLE);
			mImgGolfCart.setVisibility(View.VISIBLE);
			mImgGolfer.setVisibility(View.INVISIBLE);
			mImgGolferAddress.setVisibility(View.INVISIBLE);
		} else {
			
			mImgGolfBag.setVisibility(View.INVISIBLE);
			mImgGolfCart.setVisibility(View.INVISIBLE);
			mImgGolfer.setVisibility(View.VISIBLE);
			
			// Three entries; this array is indexed only in the non-wait branch, where the status
			// is 0 to 2.
			int[] golfer = {
					R.drawable.golfer_address_01,
					R.drawable.golfer_top_01,
					R.drawable.golfer_finish_01
			};
			mImgGolfer.setImageResource(golfer[status]);
			
			// address状態の時だけアドレス画像を表示させる
			if (status == STATUS_ADDRESS) {
				mImgGolferAddress.setVisibility(View.VISIBLE);
			} else {
				mImgGolferAddress.setVisibility(View.INVISIBLE);
			}
			
		}
		
		
		int[] msg = {
				R.string.measurement_main_msg_address,
				R.string.measurement_main_msg_swing,
				R.string.measurement_main_msg_analyze,
				R.string.measurement_main_msg_start
		};
		mTextMsg.setText(msg[status]);
		// White text is used over the address and swing backgrounds, black over the analyze and
		// sky backgrounds.
		if(status == STATUS_ADDRESS || status == STATUS_SWING){
			mTextMsg.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			mTextMsg.setTextColor(getResources().getColor(R.color.black));
		}
	
		
		// The screen is kept on only while measuring; showSimpleDialog and onPause also clear this
		// flag.
		if (status == STATUS_WAIT) {
			// reset keep screen on state
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}
		else {
			// set keep screen on state
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Entering the address or swing state is signalled by vibration and sound; the analyze and
		// wait states have no cue.
		if (status == STATUS_ADDRESS) {
			vibrateOnce();
			playRingtone(SOUND_ADDRESS);
		}
		else if (status == STATUS_SWING) {
			vibrateOnce();
			playRingtone(SOUND_SWING);
		}
		
		// The storage warning icon accepts taps only in the wait state and only when
		// refreshSwingCount has made it visible.
		ImageView iv = (ImageView)findViewById(R.id.measurement_main_img_storagewarning);
		if(status == STATUS_WAIT){
			if(iv.getVisibility()==View.VISIBLE){
				//画面状態が切り替わっても画面上には前の状態が残っているので無効化解除する
				iv.setEnabled(true);
			}else{
				iv.setEnabled(false);
			}
		}else{
			iv.setEnabled(false);
		}

        // フェードアニメーション
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // A single fade-in animation object is shared by every visible image, so they fade in
        // together.
        if (mImgGolfer.getVisibility() == View.VISIBLE){
        	mImgGolfer.startAnimation(anim);
        }

        if (mImgGolferAddress.getVisibility() == View.VISIBLE){
	        mImgGolferAddress.startAnimation( anim );
        }
        
        if (mImgBackground.getVisibility() == View.VISIBLE){
            mImgBackground.startAnimation( anim );
        }
        
        if (mImgGolfBag.getVisibility() == View.VISIBLE){
            mImgGolfBag.startAnimation( anim );
        }
        
        if (mImgGolfCart.getVisibility() == View.VISIBLE){
            mImgGolfCart.startAnimation( anim );
        }
        
        // フェードアウトアニメーション
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
     
        if (mBtnSetup.getVisibility() == View.VISIBLE){
        	 mBtnSetup.startAnimation(anim2);
        }else{
        	//多重アニメーション回避
        	mBtnSetup.clearAnimation();
        }
        
        if (mBtnStart.getVisibility() == View.VISIBLE){
        	mBtnStart.startAnimation(anim2);
        }else{
        	mBtnStart.clearAnimation();
        }
        
        if (mBtnStop.getVisibility() == View.VISIBLE){
        	mBtnStop.startAnimation(anim2);
        }else{
        	mBtnStop.clearAnimation();
        }
        
        // Only the highlighted status widget gets the fade-out animation; the others have any
        // running animation cleared.
        for (int i = 0; i < statusWigets.length; i++){
        	if(i == status){
        		statusWigets[i].startAnimation(anim2);
        	}
        	else{
        		statusWigets[i].clearAnimation();
        	}
        }
        
        
		// メッセージのスクロール表示をやり直す
		mMarqueeAnimSet.cancel();
		mMarqueeAnimSet.start();

	}
	
	private void playRingtone(Uri uri) {
		// A new Ringtone is created for each call, and nothing plays while the notification sound
		// setting is off.
		if (PreferenceAccessor.getSettingNotifySound(getApplicationContext())) {
			Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
			ringtone.play();
		}
	}
	
	private Bitmap createBgBitmap(int bgId) {
		Bitmap bitmap = null;
		
		try {
			// The first decode reads only the bounds, so the image size is known without loading
			// pixels.
			BitmapFactory.Options srcOption = new BitmapFactory.Options();
			srcOption.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), bgId, srcOption);

			InputStream is = getResources().openRawResource(bgId);
			
			// Crops the largest centred area of the screen's aspect ratio. For a 1080x1920 screen,
			// the gcd is 120 and the ratio 9:16; ratioX is not greater, so mag = outWidth / 9. A
			// 1200x2400 image gives mag 133 and a 1197x2128 region at left (int)1.5 = 1, top 136.
			int gcdVal = gcd(mWindowSize.x, mWindowSize.y);
			int ratioX = mWindowSize.x / gcdVal;
			int ratioY = mWindowSize.y / gcdVal;
			
			int mag = srcOption.outWidth / ratioX;
			if (ratioX > ratioY) {
				mag = srcOption.outHeight / ratioY;
			}
			
			int loadWidth = mag * ratioX ;
			int loadHeight = mag * ratioY;
			
			int left = (int)(srcOption.outWidth / 2.0 - loadWidth / 2.0);
			int top = (int)(srcOption.outHeight / 2.0 - loadHeight / 2.0);
			Rect rect = new Rect(left, top, left + loadWidth, top + loadHeight);
			// Only the cropped region is decoded, at full resolution; an IOException is logged and
			// null is returned.
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
			bitmap = decoder.decodeRegion(rect, null);
			is.close();
		
		} catch (IOException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}
		
		return bitmap;
	}
	
	private int gcd(int a, int b) {
		// Euclid's algorithm by recursion, for example gcd(1080, 1920) → (1920, 1080) → (1080,
		// 840) → (840, 240) → (240, 120) → (120, 0) = 120.
		return  b != 0 ? gcd(b, a % b) : a;
	}
	
	@Override
	protected int getCustomTitle() {
		return R.string.measurement_main_title;
	}

	@Override
	protected int getCustomTitleLayout() {
		return R.layout.title_measurement_main;
	}
	
	private List<Integer> getErrorMessage(SensorControllerException.SensorControllerExceptionType type) {
		
		// The map is rebuilt on each call, and the method returns a [title, message] pair of
		// string ids, or null for an unmapped type. The two communication-error entries carry -1
		// as the message id, which is passed on to showSimpleDialog unchanged.
		return new HashMap<SensorControllerException.SensorControllerExceptionType,List<Integer>>(){

			private static final long serialVersionUID = 1L;

		{	put(SensorControllerException.SensorControllerExceptionType.MTRACER_VERSION_UNMATCH , 
						Arrays.asList(R.string.error_message_mtracer_communication_error,R.string.error_message_mtracer_version_unmatch));
				put(SensorControllerException.SensorControllerExceptionType.MTRACER_NOT_SUPPORTED,		
						Arrays.asList(R.string.error_message_mtracer_communication_error,R.string.error_message_not_supported_sensor));
				put(SensorControllerException.SensorControllerExceptionType.DATA_WRITING_FAILED,
						Arrays.asList(R.string.error_message_data_writing_failed,R.string.error_message_confirm_storage_state));
				put(SensorControllerException.SensorControllerExceptionType.MTRACER_BATTERY_ALERT,
						Arrays.asList(R.string.error_message_processing_aborted,R.string.error_message_mtracer_battery_alert));
				put(SensorControllerException.SensorControllerExceptionType.MOVED_BACKGROUND,
						Arrays.asList(R.string.error_message_processing_aborted,R.string.error_message_moved_background));
				put(SensorControllerException.SensorControllerExceptionType.NOT_ENOUGH_DATA_SIZE,					
						Arrays.asList(R.string.error_message_mtracer_communication_error,R.string.error_message_not_enough_data_size));
				put(SensorControllerException.SensorControllerExceptionType.TRANS_MODE_UNMATCH,
						Arrays.asList(R.string.error_message_mtracer_communication_error,R.string.error_message_trans_mode_unmatch));

				// ユーザ操作で対処できるエラー
				put(SensorControllerException.SensorControllerExceptionType.ADDRESS_UNDETECTED,
						Arrays.asList(R.string.error_message_address_undetected,R.string.error_message_confirm_address_rest_time));
				put(SensorControllerException.SensorControllerExceptionType.IMPACT_UNDETECTED,
						Arrays.asList(R.string.error_message_impact_undetected,R.string.error_message_impact_detection_timeout));

				put(SensorControllerException.SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR,
						Arrays.asList(R.string.error_message_mtracer_communication_error,-1));
				put(SensorControllerException.SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE,
						Arrays.asList(R.string.error_message_mtracer_communication_error,-1));
				put(SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND,
						Arrays.asList(R.string.error_message_sensor_not_found, R.string.error_message_confirm_bluetooth_connection_android));
				put(SensorControllerException.SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE,
						Arrays.asList(R.string.error_message_mtracer_communication_error,R.string.error_message_bluetooth_connection_failure));
				put(SensorControllerException.SensorControllerExceptionType.MTRACER_TIMEOUT,
						Arrays.asList(R.string.error_message_mtracer_communication_error, R.string.error_message_m_tracer_timeout));
				put(SensorControllerException.SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS,
						Arrays.asList(R.string.error_message_sensor_not_found, R.string.error_message_confirm_bluetooth_settings_android));
				put(SensorControllerException.SensorControllerExceptionType.SENSOR_INFO_SAVE_ERROR,
						Arrays.asList(R.string.error_message_data_writing_failed, R.string.error_message_confirm_storage_free_space));

				put(SensorControllerException.SensorControllerExceptionType.IMU_DISCONNECTED,
						Arrays.asList(R.string.error_message_mtracer_communication_error, R.string.error_message_imu_disconnected));
				
			}
		}.get(type);

	}


	private AlertDialog showSimpleDialog(int titleId, int messageId){
		// Shows the dialog with mErrorDialogOnClickListener, so pressing its button closes the
		// screen; the screen-on flag is cleared so the display can sleep while it waits.
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		return showSimpleDialog(titleId, messageId, -1, mErrorDialogOnClickListener, Integer.MIN_VALUE, null, null);
	}
	
	@Override
	protected AlertDialog showSimpleDialog(int titleId, int messageId, DialogInterface.OnClickListener pl){
		// Also clears the screen-on flag, so dialogs shown with a custom listener let the display
		// sleep as well.
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return super.showSimpleDialog(titleId, messageId, pl);
	}
	
	/**
	 * Closes the screen after a fatal sensor error. It stops sampling if active, turns the LED off
	 * and marks the coming pause as deliberate so onPause cancels instead of flagging a background
	 * move. It then sets mFinish so the open thread posts no more UI work, shows a spinner, and
	 * finishes once the address search has ended.
	 */
	private final DialogInterface.OnClickListener mErrorDialogOnClickListener = new AlertDialog.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {

			//LEDのビットを落とす。
			if (mSensorController != null) {
				if(mMeasureStatus != STATUS_WAIT){
					mSensorController.cancelSampling();
				}
				mSensorController.turnOffLED();
			}

			//自分で意図して落とすのでキャンセルのトリガー:フラグを落とす。			
			mPauseByBackground = false;
			
			mDisplayingDialog = null;
			mFinish = true;

			final Dialog progressDialog = createProgressDialog();

			progressDialog.show();
			
			// Polls every 100 ms on a separate thread, so the UI thread is not blocked while the
			// search ends.
			Thread waitSensorFindingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// センサー検索の完了を待ってから画面を閉じる
					while(!mSensorFindingFinishFlag){
						try{
							Thread.sleep(THREAD_SLEEP_TIME);
						} catch (InterruptedException e) {
							LogUtil.e("M-Tracer", e.getMessage(), e);
						}
					}
					progressDialog.dismiss();
					finish();
				}
			});
			
			waitSensorFindingThread.start();

				
		}
		
	};

	/**
	 * Used for the address-undetected and impact-undetected errors. onDetectError resets
	 * mIsShowingDialog before showing the dialog, so the first press turns the LED off and
	 * restarts sampling, and a later press only clears the dialog reference.
	 */
	private final DialogInterface.OnClickListener mUndetectedErrorDialogOnClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if(mIsShowingDialog){
				//2回目以降
				mDisplayingDialog = null;
			}
			else { 
				// 初回
				mIsShowingDialog = true;
				mDisplayingDialog = null;

				mSensorController.turnOffLED();
				startSampling();
				
			}
		}
	};

	/**
	 * Closes the screen after a database error during start-up; it follows the same
	 * wait-then-finish path without touching the sensor.
	 */
	private DialogInterface.OnClickListener mErrorDialogOnStartActivityOnClickListener =
			new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mDisplayingDialog = null;
					mFinish = true;

					final Dialog progressDialog = createProgressDialog();
					progressDialog.show();

					Thread waitSensorFindingThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// センサー検索の完了を待ってから画面を閉じる
							while(!mSensorFindingFinishFlag){
								try{
									Thread.sleep(THREAD_SLEEP_TIME);
								} catch (InterruptedException e) {
									LogUtil.e("M-Tracer", e.getMessage(), e);
								}
							}
							progressDialog.dismiss();
							finish();
						}
					});

					waitSensorFindingThread.start();
				}
			};
	
	/**
	 * Maps controller events onto the screen. Address detected moves to swing, sampling finished
	 * moves to analyze, and received data is analysed, stored and followed by a restart.
	 */
	private class MeasurementSensorControllerEventListener extends SensorController.SimpleSensorControllerEventListener {
		@Override
		public void onFinishSampling() {
			updateLayout(STATUS_ANALYZE);
		}

		@Override
		public void onDetectImpact() {
			// 処理なし
		}

		@Override
		public void onDetectAddressPosition() {
			updateLayout(STATUS_SWING);
		}
		
		@Override
		public void onFinishDataReceive2(AnalysisSwingData asd) {
			// Whatever path returns, the finally block at the end dismisses the progress
			// indicator.
			try {
				MotionAnalysis analysis = new MotionAnalysis();
				
				Context context = getApplicationContext();
				String userId = PreferenceAccessor.getLoginUserId(context);
				
				float height;
				int swingType;
				ClubInfo clubInfo;
				try {
					// The height, swing type and club feed MotionAnalysis.init. On a read failure,
					// the dialog's button returns the screen to the wait state and the error sound
					// plays.
					height = mDao.getProfileInfo(userId).getHeight();
					swingType = mDao.getProfileInfo(userId).getGolfSwingType();
					clubInfo = getCurrentClub();
				}
				catch(DBAccessFatalException e) {
					handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							updateLayout(STATUS_WAIT);
						}
					});
					playRingtone(SOUND_ERROR);
					return;
				}
				catch(DBAccessException e) {
					handleDBAccessException(e, CommonParameter.DBHandle.GET, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							updateLayout(STATUS_WAIT);
						}
					});
					playRingtone(SOUND_ERROR);
					return;
				}
				
				// A swing type of 1 selects true for init's first argument; any other value
				// selects false.
				if (swingType == 1) {
					analysis.init(true, clubInfo.getClubLength(), height, "1.0.0");
				} else {
					analysis.init(false, clubInfo.getClubLength(), height, "1.0.0");
				}
				
				SwingAnalysisResultInfo swingAnalysisResultInfo;
				try{
					// terminate runs in the finally block after both a successful and a failed
					// exec. On failure the LED shows the error and no swing is stored; a dialog
					// whose first press restarts sampling appears if none is tracked.
					swingAnalysisResultInfo = analysis.exec(asd);
				}
				catch(MotionAnalysisException e){
					
					LogUtil.e("M-Tracer", "analysis exec error:", e);
					
					mSensorController.turnOnLEDByError();
					
					if(mDisplayingDialog == null){
						mIsShowingDialog = false;
						mDisplayingDialog = showSimpleDialog(R.string.error_message_analysis_failed,
								R.string.error_message_bad_swing_data,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// 初回のみ測定を再開する
										if(!mIsShowingDialog){
											mIsShowingDialog = true;
											mDisplayingDialog = null;
											
											mSensorController.turnOffLED();
											startSampling();
										}
									}
								});
					}
					
					playRingtone(SOUND_ERROR);
					return;
				}
				finally{
					analysis.terminate();
				}
				try{
					// The swing record copies the profile and account fields at measurement time
					// and is registered first, because its returned id ties the three raw data
					// rows to it.
					SwingInfo swingInfo = new SwingInfo();
					swingInfo.setClub(clubInfo);
				
					AccountInfo accountInfo = mDao.getAccountInfo(userId);
					ProfileInfo profileInfo = mDao.getProfileInfo(userId);
	
					ProfileBySwingInfo profileBySwingInfo = new ProfileBySwingInfo();
					profileBySwingInfo.setName(profileInfo.getName());
					profileBySwingInfo.setHeight(profileInfo.getHeight());
					profileBySwingInfo.setGolfSwingType(profileInfo.getGolfSwingType());
					profileBySwingInfo.setGolfAverageScore(profileInfo.getGolfAverageScore());
					profileBySwingInfo.setGolfPlayerType(profileInfo.getGolfPlayerType());
					profileBySwingInfo.setCountry(profileInfo.getCountry());
					// 言語は端末のデフォルトで登録
					profileBySwingInfo.setLanguage(LocaleUtil.getDefualtLanguage());
					profileBySwingInfo.setSex(accountInfo.getSex());
					// A missing birth date defaults to "1900". DateFormat.parse(String) reads from
					// the start and ignores trailing text, so "1985-04-12" yields the year 1985; a
					// string that fails to parse leaves the birth year null.
					String dataOfBirth = accountInfo.getDateOfBirth();
					if (dataOfBirth == null) {
						dataOfBirth = "1900";
					}
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy");
					try {
						Date birthYear = fmt.parse(dataOfBirth);
						profileBySwingInfo.setBirthYear(birthYear);
					} catch (ParseException e) {
						profileBySwingInfo.setBirthYear(null);
					}
					swingInfo.setProfile(profileBySwingInfo);
	
					TrainingInfo trainingInfo = new TrainingInfo();
					
					trainingInfo.setTargetBallFlight(getCurrentTargetBall());
	
					swingInfo.setTraining(trainingInfo);
					swingInfo.setSwingResult(swingAnalysisResultInfo);
					swingInfo.setMeasuredAt(new Date());
					swingInfo.setTimeZone(Time.getCurrentTimezone());
					int swingId = mDao.registerSwingInfo(userId, swingInfo);
				
					SensorInfo sensorInfo = new SensorInfo();
					sensorInfo.setFirmwareVersion(PreferenceAccessor.getConSensorFirmVersion(context));
					sensorInfo.setImuName(PreferenceAccessor.getConSensorImuName(context));
					sensorInfo.setModelName(PreferenceAccessor.getConSensorModelName(context));
					sensorInfo.setSerialNo(PreferenceAccessor.getConSensorSerialNo(context));
				
					// One SensorInfo and one MeasurementDataInfo are shared by the three raw data
					// rows; only the swing data type differs, as 1, 2 and 3.
					MeasurementDataInfo dataInfo = new MeasurementDataInfo();
					dataInfo.setDataType(1);
				
					// アドレスデータ
					MeasurementInfo measurementInfo = new MeasurementInfo();	
					measurementInfo.setSwingDataType(1);
					measurementInfo.setSensor(sensorInfo);
					measurementInfo.setMeasurementData(dataInfo);
					mDao.registerSwingRawData(swingId, measurementInfo, asd.getAddressData());
				
					// スイングデータ
					measurementInfo = new MeasurementInfo();	
					measurementInfo.setSwingDataType(2);
					measurementInfo.setSensor(sensorInfo);
					measurementInfo.setMeasurementData(dataInfo);
					mDao.registerSwingRawData(swingId, measurementInfo, asd.getLowSwingData());
				
					// インパクトデータ
					measurementInfo = new MeasurementInfo();	
					measurementInfo.setSwingDataType(3);
					measurementInfo.setSensor(sensorInfo);
					measurementInfo.setMeasurementData(dataInfo);
					mDao.registerSwingRawData(swingId, measurementInfo, asd.getImpactData());
				
					// After a stored swing, the result becomes RESULT_OK, the counts and warnings
					// refresh, and sampling restarts so the next swing can be measured without a
					// tap.
					setResult(RESULT_OK);
					refreshSwingCount();
					startSampling();
					return;
				}
				catch(DBAccessException e) {
					handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							updateLayout(STATUS_WAIT);
						}
					});
					playRingtone(SOUND_ERROR);
					return;
				}
				catch(DBAccessFatalException e) {
					handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							updateLayout(STATUS_WAIT);
						}
					});
					playRingtone(SOUND_ERROR);
					return;
				}
			}
			finally {
				if (mIndicator != null) {
					mIndicator.dismiss();
					mIndicator = null;
				}
			}
		}
		
		@Override
		public void onFinishCancelation() {
			// Dismisses the spinner shown by the stop button once the controller reports the
			// cancellation as complete.
			if (mIndicator != null) {
				mIndicator.dismiss();
				mIndicator = null;
			}
		}

		@Override
		public void onDetectError(SensorControllerException e) {
			// Reopening is disabled by default, and only the two undetected errors turn it back
			// on. An unmapped type shows no dialog and plays no sound but still leaves mDoReopen
			// false.
			mDoReopen = false;

			if (mIndicator != null) {
				mIndicator.dismiss();
				mIndicator = null;
			}
			
			List<Integer> errorMessageID = getErrorMessage(e.getType());
			
			if(errorMessageID != null ){
				if((e.getType() == SensorControllerException.SensorControllerExceptionType.ADDRESS_UNDETECTED)
						|| (e.getType() == SensorControllerException.SensorControllerExceptionType.IMPACT_UNDETECTED)){
					mDoReopen = true;

					if(mDisplayingDialog == null){
						mIsShowingDialog = false;
						mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1) ,mUndetectedErrorDialogOnClickListener);
					}

				}
				else {
					// 異常
					if(mDisplayingDialog == null){
						// Other mapped errors use the closing dialog; MOVED_BACKGROUND replaces a
						// tracked dialog instead of being dropped.
						mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
					}
					else if ( e.getType() == SensorControllerException.SensorControllerExceptionType.MOVED_BACKGROUND ){
						// バックグラウンド遷移のエラーは、既にダイアログが
						// 表示されている場合も割り込みで表示する。
						mDisplayingDialog.dismiss();
						mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
					}
				}
				
				playRingtone(SOUND_ERROR);
			}
		}

		@Override
		public void onChangeBattery(float battery) {
			ImageView iv = (ImageView)findViewById(R.id.measurement_main_img_sensor);

			// Chooses one of four sensor icons: below 0.1 gives 04, [0.1, 0.4) gives 03, [0.4,
			// 0.7) gives 02, and the rest 01. For example, 0.55 gives 02; NaN fails every
			// comparison and gives 01.
			if (battery < 0.1F) {
				iv.setBackgroundResource(R.drawable.icn_sensor_04);
				
			} else if (0.1F <= battery && battery < 0.4F) {
				iv.setBackgroundResource(R.drawable.icn_sensor_03);
				
			} else if (0.4F <= battery && battery < 0.7F) {
				iv.setBackgroundResource(R.drawable.icn_sensor_02);
				
			} else {
				iv.setBackgroundResource(R.drawable.icn_sensor_01);
			}
		}
  
	}

	private int getCurrentTargetBall()
			throws DBAccessFatalException, DBAccessException {

		Context context = getApplicationContext();

		String userId = PreferenceAccessor.getLoginUserId(context);
		
		int targetBall;
		
		// Only a fatal read error is caught; it stores and returns the default 5. A
		// DBAccessException reaches the caller.
		try {
			targetBall = mDao.getMeaTargetBall(userId);
		}
		catch(DBAccessFatalException e) {
			// 取得できない場合はデフォルト値を設定
			targetBall = 5;
			mDao.setMeaTargetBall(userId, targetBall);
		}
		
		return targetBall;
	}
	
	private ClubInfo getCurrentClub()
			throws DBAccessFatalException, DBAccessException {

		Context context = getApplicationContext();

		String userId = PreferenceAccessor.getLoginUserId(context);
		
		int clubNumber;
		// On a fatal read error the first club of the user's club set becomes the stored club. A
		// club of category 600 also sets the target ball to 5, and a null first entry raises a
		// fresh fatal exception.
		try {
			clubNumber = mDao.getMeaClubNumber(userId);
		}
		catch(DBAccessFatalException e) {
			// 取得できない場合はクラブセットの先頭をデフォルトとして登録する
			ClubInfo clubInfo = (ClubInfo) mDao.getClubSetInfo(userId).getClubset().get(0);
			
			if (clubInfo != null) {
				mDao.setMeaClubNumber(userId, clubInfo.getClubNumber());
				
				if(clubInfo.getClubCategory() == 600) {
					mDao.setMeaTargetBall(userId, 5);
				}
				
				return clubInfo;
			}
			else {
				// クラブ情報がDBから取得できないときは例外を投げる。
				throw new DBAccessFatalException(null);
			}
		}
		
		return getClubInfo(mDao, userId, clubNumber);
	}
	
	private void refreshSwingCount()
			throws DBAccessFatalException, DBAccessException {

		String userId = PreferenceAccessor.getLoginUserId(getApplicationContext());

		Date fromMeasuredAt = getCurrentDateWithoutTime();

		// Counts today's swings from local midnight for the current club type and target ball; the
		// display is capped at SWING_COUNT_UI_MAX.
		int measureCount = mDao.getMeasurementSwingCount(userId, getCurrentClub().getClubType(), getCurrentTargetBall(), fromMeasuredAt, null);

		TextView tv = (TextView)findViewById(R.id.measurement_main_txt_measurecount);
		tv.setText(String.format("%d", measureCount > SWING_COUNT_UI_MAX ? SWING_COUNT_UI_MAX : measureCount));
		
		// 保存上限チェック
		final EnumSet<StorageWarning> storageWarningSet = EnumSet.noneOf(StorageWarning.class);

		int unSyncSwingCount = 0;
		
		// A failed unsynced count is logged and leaves 0, which raises no sync warning.
		try {
			unSyncSwingCount = mDao.getUnSyncSwingCount(userId);
		}
		catch(DBAccessFatalException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}
		
		if (unSyncSwingCount >= STORAGE_SYNC_LIMIT) {
			storageWarningSet.add(StorageWarning.RECCOMEND_SYNC);
		}	
		
		int swingCount = getSwingCount(userId, new SwingFilterInfo());
		
		// Uses the total count over all entries; for example, 250 adds NEAR_LIMIT and 300 or more
		// adds OVER_LIMIT instead.
		if (swingCount >= 300 ) {
			storageWarningSet.add(StorageWarning.OVER_LIMIT);
		}
		else if (swingCount >= 200 ) {
			storageWarningSet.add(StorageWarning.NEAR_LIMIT);
		}

		ImageView iv = (ImageView)findViewById(R.id.measurement_main_img_storagewarning);
		
		if(storageWarningSet.isEmpty()){
			iv.setVisibility(View.INVISIBLE);
		}else{
			iv.setVisibility(View.VISIBLE);
			
			final EnumSet<StorageWarning> immutableStorageWarningSet = storageWarningSet;
			
			// The listener is replaced on every refresh and holds that refresh's warning set. The
			// message follows severity, over-limit then near-limit then sync, so {RECCOMEND_SYNC,
			// NEAR_LIMIT} shows the 200 message; closing the dialog makes the screen clickable
			// again.
			iv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(isClickable()) {
						setClickable(false);

						int messageId = -1;

						if (immutableStorageWarningSet.contains(StorageWarning.OVER_LIMIT)){
							messageId = R.string.capture_message_swing_number300;
						}
						else if (immutableStorageWarningSet.contains(StorageWarning.NEAR_LIMIT)){
							messageId = R.string.capture_message_swing_number200;
						}
						else if (immutableStorageWarningSet.contains(StorageWarning.RECCOMEND_SYNC)){
							messageId = R.string.capture_message_swing_number100;
						}

						if (mDisplayingDialog == null){
							mIsShowingDialog = false;
							mDisplayingDialog = showSimpleDialog(messageId, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDisplayingDialog = null;
									setClickable(true);
								}
							});
						}
					}
				}
			});
		}
	}
	
	private int getSwingCount(String userId, SwingFilterInfo filter) {
		
		int measuredCount = 0;
		
		try {
			// Adds up the swing lists of every entry returned for the filter; if the list read
			// throws, the error is logged and 0 is returned.
			List<SwingLibraryViewInfo> infos = mDao.getSwingInfoList(userId, filter);
			
			for (SwingLibraryViewInfo info : infos) {
				measuredCount += info.getSwingList().size();
			}			

			return measuredCount;
		}
		catch(DBAccessFatalException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}

		return measuredCount;
	}
	
	private Date getCurrentDateWithoutTime(){
		
		// The hour fields AM_PM, HOUR and HOUR_OF_DAY are all cleared so none of them fixes the
		// hour, and the result is local midnight today. For example, 15:42:10.123 becomes
		// 00:00:00.000 of the same day.
		Calendar cal = Calendar.getInstance();
		cal.clear(Calendar.AM_PM);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		
		Date date = cal.getTime();
		return date;
	}
	
	private void vibrateOnce(){
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_TIME);
	}
	
	/*
	 * バックグラウンドから測定画面復帰時にダイアログを表示する
	 * 判定情報 mFinishOnBackground
	 * メッセージが表示された場合TRUEを返す。
	 */
	private boolean displayMovedBackgroundDialog() {
		
		boolean ret = false;
		// Shown only after onPause recorded a background move; any tracked dialog is replaced by
		// the abort dialog, whose button closes the screen.
		if (mFinishOnBackground){
			
			if (mDisplayingDialog != null){
				mDisplayingDialog.dismiss();
			}
			List<Integer> errorMessageID = getErrorMessage(SensorControllerException.SensorControllerExceptionType.MOVED_BACKGROUND);
			
			mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));

			// Stops onResume and initSensorController from opening the sensor behind the abort
			// dialog.
			mDoReopen = false;
			
			ret = true;
		}
		return ret;
		
	}
	
	/**
	 * Warning kinds collected by refreshSwingCount; the icon's tap handler shows the message for
	 * the most severe kind present.
	 */
	enum StorageWarning {
		RECCOMEND_SYNC, NEAR_LIMIT, OVER_LIMIT
	}
}
