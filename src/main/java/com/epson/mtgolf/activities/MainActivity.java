/*
 * Launch screen that shows a progress dialog, brings the logged-in user's data up to date, and
 * then hands off to the startup main screen. onCreate fills in profile defaults and starts a chain
 * of DAO callbacks: account, profile, club set, then the news-page check. Each way that chain ends
 * counts down a one-count latch. A timer task waits on that latch for up to 120 seconds, then
 * dismisses the dialog and starts the startup screen for a result; that result finishes this
 * activity. onPause and onResume cancel and reschedule the timer under the activity lock.
 */
package com.epson.mtgolf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ConnectUtil;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.lib.SwingShareController;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
    /**
     * Delay in milliseconds before the timer task runs; onResume subtracts the time already spent
     * since onCreate.
     */
    private static final int DELAY_TIME_DEFAULT = 2000;

    /**
     * Intent Extra value. It is true when app crash, or no value.
     */
	public static final String EXTRAS_IS_CRASHED = "com.epson.mtgolf.extras.IS_CRASHED";
	
	private MTGolfDao mDao;
	private String mUserId;
	/**
	 * Holds the last server error reported by a sync callback; it is reset to null before each
	 * sync chain starts.
	 */
	private ServerAccessException mServerAccessException;
	private Dialog mProgressDialog;
    private final int mWaitTaskNumber = 1;
    /**
     * The timer task blocks on this latch. It opens once: at once when no user is logged in, or
     * when the sync chain ends. Every exit of the chain must count it down, or the task waits out
     * its full timeout.
     */
    private CountDownLatch mEndGate = new CountDownLatch(mWaitTaskNumber);

    private Timer mTimer= new Timer();
    private MTimerTask mTimerTask= new MTimerTask();
    /**
     * These flags are read and written under the activity's lock in onPause, onResume and the
     * timer task, so those three agree on whether a task is pending, cancelled or already running.
     */
    private boolean mEndScheduleFlag = false;
    private boolean mCancelTimerFlag = true;
    private boolean mRunTaskFlag = false;
    private boolean mBackgorundFlag = false;
    /**
     * Set at the end of onCreate; onResume uses it to shorten the remaining delay.
     */
    private long mActivityStartTime = 0;
	
    /**
     * Captured at construction, before onCreate installs ExceptionHandler, so the crash handler
     * can still pass each exception on to the previous default handler.
     */
    final private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Crash Catcher
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext()));

		// The do/while(false) lets each early finish() break out and skip the rest of the setup.
		do {
			// If any Activity is on BackStack top, finishes this Activity.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
				break;
			} else if (getIntent().getExtras() != null) {
				// A relaunch by ExceptionHandler carries EXTRAS_IS_CRASHED=true; that instance
				// closes itself at once instead of starting a new sync.
				if (getIntent().getExtras().getBoolean(EXTRAS_IS_CRASHED, false)) {
					finish();
					break;
				}
			}

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);

		    mProgressDialog = DialogUtil.createProgressDialog(this);
		    mProgressDialog.show();

		    // A failed DAO construction is only logged. mDao stays null, and
		    // syncClubSetAndAccountAndProfile then opens the latch without syncing.
		    try {
		        mDao = new MTGolfDao(this);
		    } catch (DBAccessException e) {
		        // dao is not initialize(= null), So if user no login then do nothing.
		        // logging
		        LogUtil.e("M-Tracer", e.getMessage());
		    } catch (DBAccessFatalException e) {
		        // dao is not initialize(= null), So if user no login then do nothing.
		        LogUtil.e("M-Tracer", e.getMessage());
		    }

		    // A missing or empty login ID means there is nothing to sync, so the latch opens right
		    // away and the task proceeds after its delay.
		    if ((PreferenceAccessor.getLoginUserId(this) == null) ||
		            PreferenceAccessor.getLoginUserId(this).isEmpty()) {
		        mEndGate.countDown();
		    } else {
		        // User already login, to get ClubSetInfo and ProfileInfo, and to sync DB AccountInfo.
		        syncClubSetAndAccountAndProfile();
		    }

		    // The task runs after DELAY_TIME_DEFAULT whether or not the sync has finished; it then
		    // waits on the latch itself.
		    mTimer.schedule(mTimerTask, DELAY_TIME_DEFAULT);
		    mEndScheduleFlag = true;
		    mCancelTimerFlag = false;

		    mActivityStartTime = System.currentTimeMillis();

		} while (false);
	}


    @Override
    protected synchronized void onPause() {
        super.onPause();

        mBackgorundFlag = true;

        // Only a scheduled task that has not started is cancelled. A cancelled Timer cannot be
        // reused, so onResume builds a new one. If the task is already running, its own background
        // check handles the pause.
        if (mEndScheduleFlag && !mRunTaskFlag) {
            mTimer.cancel();
            mEndScheduleFlag = false;
            mCancelTimerFlag = true;
        }
    }


    @Override
    protected synchronized void onResume() {
        super.onResume();

        mBackgorundFlag = false;

        // Reschedules in two cases: the timer was cancelled in onPause, or a running task saw the
        // pause and gave up, leaving mCancelTimerFlag set and mRunTaskFlag cleared.
        if (mCancelTimerFlag && !mRunTaskFlag) {

            mTimer.cancel();
            mTimer = new Timer();
            mTimerTask= new MTimerTask();

            // Keeps the total delay near two seconds from onCreate. Resumed 500 ms after start,
            // the delay is 2000 - 500 = 1500 ms. Resumed after 3000 ms, the value is negative and
            // is clamped to 0, so the task runs at once.
            long delayTime = DELAY_TIME_DEFAULT - (System.currentTimeMillis() - mActivityStartTime);
            if (delayTime < 0) delayTime = 0;
            
            mTimer.schedule(mTimerTask, delayTime);
            mEndScheduleFlag = true;
            mCancelTimerFlag = false;
        }
        
        do {
            // if call to crashing MainActivty internal, In this case must finish it.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean(EXTRAS_IS_CRASHED, false)) {
                    finish();
                    break;
                }
            }

            // When started with Intent.FLAG_ACTIVITY_CLEAR_TOP, start the startup main screen.
            int flags = getIntent().getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                callStartUpMainActivity();
            }

        } while (false);
    }
    


    @Override
	protected void onDestroy() {
		// Stops any pending timer task and finishes the latest share controller, if there is one,
		// before teardown.
		mTimer.cancel();
		SwingShareController ssc = SwingShareController.getRatestInstance();
		if (ssc != null) ssc.finish(true);

		super.onDestroy();
	}


	/**
	 * Runs when the startup main screen returns. This activity only exists to launch it, so it
	 * finishes here whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// dialog dismiss
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		// Finish() to MainActivity
		finish();
	}


	/**
	 * Uses request code 0 so that the returning screen lands in onActivityResult and closes this
	 * activity.
	 */
	private void callStartUpMainActivity() {
		final String START_UP_MAIN_ACTION = "com.epson.mtgolf.intent.action.STARTUP_MAIN";
		
		Intent intent = new Intent(START_UP_MAIN_ACTION);
		startActivityForResult(intent, 0);
	}
	

    /**
     * To manage Sync of Account, Profile and ClubSet for the logged-in user.
     */
    private void syncClubSetAndAccountAndProfile() {

        // Kept in a field because the nested sync callbacks and checkNewsPageLastModifyDate read
        // it later.
        mUserId = PreferenceAccessor.getLoginUserId(this);

        if (mDao == null) {
            mEndGate.countDown();
            return;
        }

        try {
            ProfileInfo profileInfo = mDao.getProfileInfo(mUserId);

            // Fills in missing profile defaults locally before any server sync. A null country
            // becomes the device default, and a display unit of 0 becomes the default for that
            // country, so the country must be set first.
            boolean isProfileUpdate =false;

            // If defualt country set
            if (profileInfo.getCountry() == null) {
                profileInfo.setCountry(LocaleUtil.getDefualtCountry());
                isProfileUpdate = true;
            }
            
            // If defualt dispUnit set
            if (profileInfo.getDispUnit() == 0) {
                profileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profileInfo.getCountry()));
                isProfileUpdate = true;
            }

            if (isProfileUpdate) {
                mDao.updateProfileInfo(mUserId, profileInfo);
            }
        } catch (DBAccessException | DBAccessFatalException e1) {
            // can not get ProfileInfo, so skip the sync.
            mEndGate.countDown();
            return;
        }


        // When offline, the whole server sync is skipped and the latch opens so startup can go on.
        if (ConnectUtil.checkConnected(this) == false) {
            mEndGate.countDown();
            return;
        } else {
            mServerAccessException = null;
            // Each step starts only after the previous one succeeds. Every failure callback at any
            // level counts the latch down once and ends the chain, and error type 1 also clears
            // the stored login ID.
            mDao.syncAccount(mUserId, null, new MTGolfDao.SyncAccountTaskListener() {

                @Override
                public void onSuccess() {
                    mDao.syncProfile(mUserId, new MTGolfDao.SyncProfileTaskListener() {

                        @Override
                        public void onSuccess() {
                            mDao.syncClubSet(mUserId, new MTGolfDao.SyncClubSetTaskListener() {

                                @Override
                                public void onSuccess() {
                                    checkNewsPageLastModifyDate();
                                }


                                @Override
                                public void notifyServerAccessExceeption(
                                        ServerAccessException exception) {
                                    mServerAccessException = exception;
                                    // Error type 1: log out the user
                                    if (mServerAccessException.getErrorType() == 1) {
                                        PreferenceAccessor.setLoginUserId(MainActivity.this, null);
                                    }
                                    mEndGate.countDown();
                                }


                                @Override
                                public void notifyDBAccessFatalException(
                                        DBAccessFatalException exception) {
                                    mEndGate.countDown();                                    
                                }


                                @Override
                                public void notifyDBAccessException(
                                        DBAccessException exception) {
                                    mEndGate.countDown();
                                }
                            });
                        }


                        @Override
                        public void notifyServerAccessExceeption(
                                ServerAccessException exception) {
                            mServerAccessException = exception;
                            if (mServerAccessException.getErrorType() == 1) {
                                PreferenceAccessor.setLoginUserId(MainActivity.this, null);
                            }
                            mEndGate.countDown();
                        }


                        @Override
                        public void notifyDBAccessFatalException(
                                DBAccessFatalException exception) {
                            mEndGate.countDown();                            
                        }


                        @Override
                        public void notifyDBAccessException(
                                DBAccessException exception) {
                            mEndGate.countDown();                            
                        }
                    });
                }


                @Override
                public void notifyServerAccessExceeption(
                        ServerAccessException exception) {
                    mServerAccessException = exception;
                    if (mServerAccessException.getErrorType() == 1) {
                        PreferenceAccessor.setLoginUserId(MainActivity.this, null);
                    }
                    mEndGate.countDown();
                }


                @Override
                public void notifyDBAccessFatalException(
                        DBAccessFatalException exception) {
                    mEndGate.countDown();
                }


                @Override
                public void notifyDBAccessException(DBAccessException exception) {
                    mEndGate.countDown();
                }
            });
        }
    }


    /**
     * Last step of the sync chain. It checks the notice/FAQ page for the profile's country against
     * the stored last-modified date. A non-null date from the check is saved and raises the
     * settings notice flag for that user and country. The latch opens in the callback, or in the
     * catch if the profile cannot be read.
     */
    private void checkNewsPageLastModifyDate() {
        try {
            final ProfileInfo profileInfo = mDao.getProfileInfo(mUserId);

            String uri= ContentsUrlUtil.getNoticeFaqCheckUri(profileInfo.getCountry()).toString();
            final Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate(MainActivity.this, mUserId, profileInfo.getCountry());
            mDao.checkModifiedPage(uri, lastModifiedDate, new MTGolfDao.CheckModifiedPageTaskListener() {
                @Override
                public void onCheckFinish(Date date) {
                    if (date != null) {

                        PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mUserId, profileInfo.getCountry(), date);
                        PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(), mUserId, profileInfo.getCountry(), true);
                    }
                    mEndGate.countDown();
                }
            });
        } catch (DBAccessFatalException e) {
            mEndGate.countDown();
        }
    }

    
    /**
     * Runs on the Timer thread. The first locked block marks the task as running, so onPause no
     * longer cancels it. The wait happens outside the lock, so lifecycle methods are not blocked
     * meanwhile.
     */
    class MTimerTask extends TimerTask {

        @Override
        public void run() {

            synchronized (MainActivity.this) {
                // A task that starts after onPause has cancelled its timer does nothing.
                if (mBackgorundFlag) return;
                mRunTaskFlag = true;
                mCancelTimerFlag = true;
            }

            try {
                // Waits for the sync chain. After 120 seconds it goes on anyway, and an interrupt
                // is only logged.
                mEndGate.await(120, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                LogUtil.e(TAG, "Print stack trace", ie);
            }

            synchronized (MainActivity.this) {
                // A pause during the wait stops the hand-off. mCancelTimerFlag is still set from
                // the first block, so onResume schedules a fresh task.
                if (mBackgorundFlag) {
                    // to check Pause
                    mRunTaskFlag = false;
                } else {
                    // processing after MainActivity.class

                    mProgressDialog.dismiss();

                    // call StartUpMainActivity
                    callStartUpMainActivity();
                }
            }
        }
    }


    /**
     * Installed as the process-wide default handler in onCreate.
     */
    private class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        private boolean mCrashed = false;
        private Context mContext;
        

        public ExceptionHandler(Context context) {
            mContext = context;
        }


        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            try {
                // mCrashed ensures that only the first uncaught exception triggers the logout and
                // relaunch; later ones go straight to the previous handler.
                if (mCrashed == false) {
                    mCrashed = true;
    
                    // "" = Logout
                    PreferenceAccessor.setLoginUserId(mContext, "");
    
                    // The relaunched MainActivity carries EXTRAS_IS_CRASHED, so both onCreate and
                    // onResume finish it without syncing.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(EXTRAS_IS_CRASHED, true);
                    startActivityForResult(intent, 0);
                }
            }finally {
                // Always passed on to the previous default handler, even if the relaunch throws.
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }   
    }
}
