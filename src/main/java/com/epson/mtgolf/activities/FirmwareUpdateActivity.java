/*
 * Runs a screen that connects to a sensor and walks it through a firmware update, keeping a step
 * code in mStatus that decides what the back key, onPause and error callbacks may do. Opening a
 * sensor runs on a worker thread and hands its result back to the UI thread through a Handler. The
 * update then goes from a confirm dialog through status check, transfer and rewrite, each step
 * started by the previous success callback of the listener. Errors map to title and message string
 * pairs. Firmware-side errors return to the pre-update step so the user can retry; other errors
 * close the connection and end the screen.
 */
package com.epson.mtgolf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.exception.SensorControllerException;
import com.epson.mtgolflib.exception.SensorControllerException.SensorControllerExceptionType;
import com.epson.mtgolflib.lib.SensorController;
import com.epson.mtgolflib.lib.SensorController.SimpleSensorControllerEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FirmwareUpdateActivity extends MTGolfBaseActivity {
    /**
     * Poll interval in milliseconds for the thread in mErrorDialogOnClickListener that waits for
     * sensor lookup to end.
     */
    private static final int THREAD_SLEEP_TIME = 100;

    /**
     * Step codes held in mStatus, in the order the update moves through them: 0 while opening a
     * sensor, 1 when open and idle, then 2 to 4 while the sensor is busy and 5 once the rewrite
     * has started.
     */
    private static final int STATUS_CONNECT = 0;

    private static final int STATUS_BEFORE_UPDATE = 1;

    private static final int STATUS_CHECK_STATUS = 2;

    private static final int STATUS_TRANSFER = 3;

    private static final int STATUS_EXECUTION = 4;

    private static final int STATUS_REWRITE = 5;

    /**
     * Error sound, played through playRingtone only when the notify-sound setting is on.
     */
    private static final Uri SOUND_ERROR = Uri.parse("android.resource://com.epson.mtgolf/raw/sound_error");

    private SensorController mSensorController;

    private int mStatus;

    /**
     * True until the back key or the finish path clears it, so onPause treats any other pause as a
     * move to the background.
     */
    private boolean mPauseByBackground = true;

    /**
     * Last dialog shown; several error paths show a new dialog only when this is still null, so
     * two error dialogs do not stack.
     */
    private Dialog mDisplayingDialog = null;

    /**
     * Starts true so the wait loop ends at once if no lookup ever ran; the open thread holds it
     * false only while sensorAddresses() runs.
     */
    private boolean mSensorFindingFinishFlag = true;

    /**
     * Spinner dialog for the current step; set to null once dismissed.
     */
    private Dialog mIndicator = null;

    /**
     * Set once the session is over, by any onPause, a failed getInstance or a non-firmware error;
     * it stops the status-check and transfer callbacks from starting the next step.
     */
    private boolean mUpdateFinishFlag = false;

    /**
     * Set by onFinishUpdate so onDetectError ignores errors raised while the connection is being
     * torn down.
     */
    private boolean mPostProcessing = false;

    private Button mBtnUpdate;

    private TextView mTxtUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update);

        // ページ部品の取得
        mTxtUpdate = (TextView) findViewById(R.id.firmware_update_txt_update);
        mBtnUpdate = (Button) findViewById(R.id.firmware_update_btn_update);

        // アップデートボタンの押下
        mBtnUpdate.setOnClickListener(mUpdateButtonOnClickListener);

        // 画面のスリープ無効化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 状態の初期化
        mStatus = STATUS_CONNECT;

        initSensorController();
    }

    /**
     * Back is ignored while a sensor is being opened and during steps 2 to 4, so the user cannot
     * leave mid-transfer; it is allowed at steps 1 and 5.
     */
    @Override
    public void onBackPressed() {
        if (mStatus == STATUS_CONNECT || mStatus == STATUS_CHECK_STATUS || mStatus == STATUS_TRANSFER
                || mStatus == STATUS_EXECUTION) {
            return;
        }

        super.onBackPressed();
        // Marks this pause as a user exit, so onPause runs the non-background branch.
        mPauseByBackground = false;
    }

    /**
     * After any pause mUpdateFinishFlag is true, so a session that was interrupted never resumes
     * its chain of steps.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setClickable(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A background pause that comes after the session ended needs no work; this early return
        // also keeps a null controller from being used when getInstance failed.
        if (mPauseByBackground) {
            if (mUpdateFinishFlag) {
                return;
            }

            switch (mStatus) {
            // While opening, the controller is told the cancel came from backgrounding and
            // sampling is cancelled; the worker thread then gets the error itself.
            case STATUS_CONNECT:
                mSensorController.noticeCancelByBackground(true);
                mSensorController.cancelSamplingBackground();
                break;
            // During transfer the controller cancels the transfer, and the resulting error reaches
            // onDetectError, which still runs because mPostProcessing is false.
            case STATUS_TRANSFER:
                mSensorController.cancelTransferFirmwareBackground();
                break;
            // Once the rewrite has started the sensor finishes on its own, so nothing is
            // cancelled.
            case STATUS_REWRITE:
                break;
            // Steps 1, 2 and 4 close the connection here and replace any open dialog with the
            // background error.
            default:
                onFinishUpdate();
                if (mDisplayingDialog != null && mDisplayingDialog.isShowing()) {
                    mDisplayingDialog.dismiss();
                }

                mDisplayingDialog = showSimpleDialog(R.string.dialog_msg_firmware_update_moved_background_error_title,
                        R.string.dialog_msg_firmware_update_moved_background_error);
                playRingtone(SOUND_ERROR);
            }
        } else {
            // On a user exit only step 1 needs the connection closed; the other steps are either
            // blocked by onBackPressed or already closed.
            switch (mStatus) {
            case STATUS_BEFORE_UPDATE:
                onFinishUpdate();
                break;
            }
        }

        mUpdateFinishFlag = true;
    }

    /**
     * Tears down the sensor link: closes the controller, stops its broadcast, and unregisters its
     * receiver only if it was registered. Clearing the register flag afterwards makes a second
     * call skip the unregister. Failures are only logged, so teardown always runs to the end.
     */
    private void onFinishUpdate() {
        mPostProcessing = true;
        if (mSensorController != null) {
            try {
                mSensorController.close();
            } catch (SensorControllerException e) {
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
            mSensorController.cancelBroadcast();
            if (mSensorController.getBroadcastRegisterFlag()) {
                try {
                    unregisterReceiver(mSensorController.getBroadcastReceiver());
                } catch (Exception e) {
                    LogUtil.d("M-Tracer", e.getMessage(), e);
                }
                mSensorController.setBroadcastRegisterFlag(false);
            }
        }
    }

    @Override
    protected int getCustomTitle() {
        // Title for the connect and confirm phase; onSuccessFWRewriteExecution swaps it for the
        // execute title.
        return R.string.firmware_update_title_prepare;
    }

    /**
     * The update button only asks for confirmation; mPositiveBtnClickListener starts the work.
     */
    private View.OnClickListener mUpdateButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDisplayingDialog = showSimpleDialog(-1, R.string.dialog_msg_firmware_update_confirm, -1,
                    mPositiveBtnClickListener, -1, null, null);
        }
    };

    /**
     * Starts step 2 and shows a spinner. fwStatusCheck reports back through
     * onSuccessFWUpdateStatusCheck or onDetectError.
     */
    private DialogInterface.OnClickListener mPositiveBtnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mStatus = STATUS_CHECK_STATUS;
            mIndicator = createProgressDialog();
            mIndicator.show();
            mSensorController.turnOffLED();
            mSensorController.fwStatusCheck();
        }
    };

    /**
     * Gets the controller, then looks up and opens a sensor on a worker thread. If getInstance
     * fails, it shows the mapped error, marks the session finished and leaves mSensorController
     * null.
     */
    private void initSensorController() {
        // SensorControllerの取得
        try {
            mSensorController = SensorController.getInstance(this);
        } catch (SensorControllerException e1) {
            List<Integer> errorMessageID = getErrorMessage(e1.getType());
            if (errorMessageID != null) {
                if (mDisplayingDialog == null) {
                    mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
                }
            }
            mUpdateFinishFlag = true;
            return;
        }

        // Listener
        mSensorController.setListener(new FirmwareUpdateSensorControllerEventListener());

        // プログレスダイアログの生成
        mIndicator = createProgressDialog();

        // ProgressDialogのコンテントを表示
        mIndicator.show();

        // Created on the thread running onCreate, so the runnables posted from the worker thread
        // run on that thread, where dialogs may be touched.
        final Handler handler = new Handler();

        Thread sensorControllerOpenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSensorFindingFinishFlag = false;
                    List<String> sensorAddressList = new ArrayList<String>();
                    // The finally clears the lookup-running state whether sensorAddresses()
                    // returns or throws; the rethrow passes the error to the outer catch.
                    try {
                        sensorAddressList = mSensorController.sensorAddresses();
                    } catch (SensorControllerException e) {
                        throw e;
                    } finally {
                        mSensorFindingFinishFlag = true;
                    }

                    boolean openSucceed = false;
                    // Tries each address in turn and stops at the first that opens. With one
                    // address its own error is rethrown; with several, failures are logged and the
                    // next is tried. For example, with two addresses where the first throws and
                    // the second opens, the result is success; if both throw, SENSOR_NOT_FOUND is
                    // raised instead of either error.
                    for (String sensorAddress : sensorAddressList) {
                        try {
                            mSensorController.openForFirmUpdate(sensorAddress);
                            openSucceed = true;
                            // オープン成功の場合はぬける
                            break;
                        } catch (SensorControllerException e) {
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                            if (sensorAddressList.size() == 1) {
                                throw e;
                            }
                        }
                    }

                    // Also covers an empty address list, where the loop body never runs.
                    if (!openSucceed) {
                        throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            afterSensorOpenSuccess();
                        }
                    });
                } catch (SensorControllerException e1) {
                    LogUtil.e("M-Tracer", "dvice not found:", e1);

                    final SensorControllerException ex = e1;

                    // On failure the UI thread hides the spinner and shows the mapped error,
                    // unless another dialog is already open. Unmapped types show no dialog.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setClickable(false);
                            if (mIndicator.isShowing()) {
                                mIndicator.dismiss();
                                mIndicator = null;
                            }
                            List<Integer> errorMessageID = getErrorMessage(ex.getType());
                            if (errorMessageID != null) {
                                if (mDisplayingDialog == null) {
                                    // エラーダイアログ表示
                                    mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
                                }
                            }
                        }
                    });
                    playRingtone(SOUND_ERROR);
                }
            }
        });
        sensorControllerOpenThread.start();
    }

    /**
     * Runs on the UI thread after a sensor opens. If an update is needed, it shows a notice with
     * no listener so the user can press the update button. Otherwise it shows an up-to-date notice
     * wired to mErrorDialogOnClickListener, which closes the screen.
     */
    private void afterSensorOpenSuccess() {
        mStatus = STATUS_BEFORE_UPDATE;
        if (mIndicator.isShowing()) {
            mIndicator.dismiss();
            mIndicator = null;
        }
        if (SensorUtil.isNeedFirmwareUpdate(this)) {
            mDisplayingDialog = showSimpleDialog(-1, R.string.dialog_msg_firmware_update_exist, -1, null,
                    Integer.MIN_VALUE, null, null);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mDisplayingDialog = showSimpleDialog(-1, R.string.dialog_msg_firmware_update_updated, -1,
                    mErrorDialogOnClickListener, Integer.MIN_VALUE, null, null);
        }
    }

    /**
     * Builds a fresh spinner each time; setCancelable(false) stops the back key from dismissing it
     * mid-step.
     */
    private Dialog createProgressDialog() {
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Drives steps 2 to 5: each success callback starts the next sensor call. onDetectError
     * handles failures from any of them.
     */
    private class FirmwareUpdateSensorControllerEventListener extends SimpleSensorControllerEventListener {

        @Override
        public void onSuccessFWUpdateStatusCheck() {
            if (mUpdateFinishFlag) {
                return;
            }
            mStatus = STATUS_TRANSFER;
            mSensorController.transferFirmware(SensorUtil.getUpdateFirmwareFile(getApplicationContext()));
        }

        @Override
        public void onSuccessFWTransfer() {
            if (mUpdateFinishFlag) {
                return;
            }
            mStatus = STATUS_EXECUTION;
            mSensorController.rewriteExecution();
        }

        /**
         * Not guarded by mUpdateFinishFlag, since once the rewrite has started its result is
         * always recorded.
         */
        @Override
        public void onSuccessFWRewriteExecution() {
            mStatus = STATUS_REWRITE;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setCustomTitle(R.string.firmware_update_title_execute);
            mTxtUpdate.setText(getString(R.string.firmware_update_msg_execute));
            mBtnUpdate.setVisibility(View.GONE);
            if (mIndicator.isShowing()) {
                mIndicator.dismiss();
                mIndicator = null;
            }
            // Clears the stored version string and stores the major and minor version of the
            // update file, which the sensor now runs. onFinishUpdate then releases the connection.
            PreferenceAccessor.setConSensorFirmVersion(getApplicationContext(), null);
            PreferenceAccessor.setConSensorFirmMajorVersion(getApplicationContext(),
                    SensorUtil.getUpdateFirmwareMajorVersion(getApplicationContext()));
            PreferenceAccessor.setConSensorFirmMinorVersion(getApplicationContext(),
                    SensorUtil.getUpdateFirmwareMinorVersion(getApplicationContext()));
            onFinishUpdate();
        }

        @Override
        public void onDetectError(SensorControllerException e) {
            // Errors while opening are handled by the worker thread's catch, and errors raised
            // during teardown are ignored.
            if (mStatus == STATUS_CONNECT || mPostProcessing) {
                return;
            }

            // The spinner is dismissed before the type lookup, so an unmapped type leaves no
            // spinner and no dialog.
            if (mIndicator != null) {
                mIndicator.dismiss();
                mIndicator = null;
            }
            List<Integer> errorMessageID = getErrorMessage(e.getType());
            if (errorMessageID != null) {
                // Firmware errors keep the connection open. Moving back to step 1 re-enables back
                // and lets the user retry from the update button. This dialog is passed no
                // listener, so it does not close the screen.
                if (isFirmwareError(e.getType())) {
                    mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1), -1, null,
                            Integer.MIN_VALUE, null, null);
                    if (mStatus == STATUS_CHECK_STATUS || mStatus == STATUS_TRANSFER || mStatus == STATUS_EXECUTION) {
                        mStatus = STATUS_BEFORE_UPDATE;
                    }
                } else {
                    // A background error dialog may already be showing from onPause; it is
                    // dismissed here so the same error does not appear twice.
                    if (mDisplayingDialog != null
                            && mDisplayingDialog.isShowing()
                            && e.getType() == SensorControllerExceptionType.MOVED_BACKGROUND) {
                        mDisplayingDialog.dismiss();
                    }
                    // Any other mapped error ends the session: the dialog closes the screen when
                    // acknowledged, and the connection is torn down.
                    mDisplayingDialog = showSimpleDialog(errorMessageID.get(0), errorMessageID.get(1));
                    onFinishUpdate();
                    mUpdateFinishFlag = true;
                }

                playRingtone(SOUND_ERROR);
            }
        }
    }

    /**
     * True for the seven firmware-side types; all seven have entries in getErrorMessage, so these
     * always get a dialog.
     */
    private boolean isFirmwareError(SensorControllerExceptionType errorType) {
        boolean ret = false;
        if (errorType == SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT
                || errorType == SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED
                || errorType == SensorControllerExceptionType.FW_STATUS_EEPROM_ERROR
                || errorType == SensorControllerExceptionType.FW_STATUS_UNMEASURABLE
                || errorType == SensorControllerExceptionType.FW_BINARY_SIZE_ERROR
                || errorType == SensorControllerExceptionType.FW_BINARY_CHECK_SUM_ERROR
                || errorType == SensorControllerExceptionType.FW_BINARY_NONE) {
            ret = true;
        }
        return ret;
    }

    /**
     * Shared by the error dialogs, through the two-argument showSimpleDialog, and by the
     * up-to-date notice. It shows a spinner and then leaves the screen from a worker thread once
     * any running sensor lookup has returned.
     */
    private final DialogInterface.OnClickListener mErrorDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mSensorController != null) {
                mSensorController.turnOffLED();
            }
            mDisplayingDialog = null;
            mIndicator = createProgressDialog();
            // ProgressDialogのコンテントを表示
            mIndicator.show();

            Thread waitSensorFindingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps 100 ms. For example, a lookup that ends 250 ms later is
                    // seen after the third sleep, at about 300 ms.
                    while (!mSensorFindingFinishFlag) {
                        try {
                            Thread.sleep(THREAD_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        }
                    }
                    mIndicator.dismiss();
                    // Makes the onPause caused by finish() take the user-exit branch instead of
                    // the background one.
                    mPauseByBackground = false;
                    finish();
                }
            });
            waitSensorFindingThread.start();
        }
    };

    /**
     * Returns a two-element list of title and message string ids for a type, or null when the type
     * has no entry, and callers then show nothing. A message id of -1 means there is no message
     * text. For example, SENSOR_NOT_FOUND gives the sensor-not-found title with the
     * Bluetooth-connection hint. The map is rebuilt on every call.
     */
    private List<Integer> getErrorMessage(SensorControllerExceptionType type) {
        HashMap<SensorControllerExceptionType, List<Integer>> map = new HashMap<SensorControllerExceptionType, List<Integer>>() {
            private static final long serialVersionUID = 1L;

            {
                // 1. センサーバージョンが未対応
                put(SensorControllerExceptionType.MTRACER_VERSION_UNMATCH,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error,
                                R.string.error_message_mtracer_version_unmatch }));

                // 2. 非対応センサー
                put(SensorControllerExceptionType.MTRACER_NOT_SUPPORTED,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error,
                                R.string.error_message_not_supported_sensor }));

                // 3. センサーデータの保存失敗
                put(SensorControllerExceptionType.DATA_WRITING_FAILED,
                        Arrays.asList(new Integer[] { R.string.error_message_data_writing_failed,
                                R.string.error_message_confirm_storage_state }));

                // 4. バックグラウンド移行時のエラー
                put(SensorControllerExceptionType.MOVED_BACKGROUND,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_moved_background_error_title,
                                R.string.dialog_msg_firmware_update_moved_background_error }));

                // 5. M-Traerとの通信エラー
                put(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error, -1 }));

                // 5. センサーにエラー情報が含まれていた場合
                put(SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error, -1 }));

                // 6. センサーが見つからない
                put(SensorControllerExceptionType.SENSOR_NOT_FOUND,
                        Arrays.asList(new Integer[] { R.string.error_message_sensor_not_found,
                                R.string.error_message_confirm_bluetooth_connection_android }));

                // 7. Bluetooth接続に失敗
                put(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error,
                                R.string.error_message_bluetooth_connection_failure }));

                // 8. M-Tracerのタイムアウト
                put(SensorControllerExceptionType.MTRACER_TIMEOUT,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error,
                                R.string.error_message_m_tracer_timeout }));

                // 9. Bluetooth設定の確認
                put(SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS,
                        Arrays.asList(new Integer[] { R.string.error_message_sensor_not_found,
                                R.string.error_message_confirm_bluetooth_settings_android }));

                // 10. 空き容量不足
                put(SensorControllerExceptionType.SENSOR_INFO_SAVE_ERROR,
                        Arrays.asList(new Integer[] { R.string.error_message_data_writing_failed,
                                R.string.error_message_confirm_storage_free_space }));

                // 11. IMUが接続できていない場合
                put(SensorControllerExceptionType.IMU_DISCONNECTED,
                        Arrays.asList(new Integer[] { R.string.error_message_mtracer_communication_error,
                                R.string.error_message_imu_disconnected }));

                // 12 エラー_センサーのバッテリーアラート
                put(SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_battery_error_title,
                                R.string.dialog_msg_firmware_update_battery_error }));

                // 13 エラー_USB未接続
                put(SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_usb_not_connect_error_title,
                                R.string.dialog_msg_firmware_update_usb_not_connect_error }));

                // 14 EEPROMエラー
                put(SensorControllerExceptionType.FW_STATUS_EEPROM_ERROR,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_binary_transfer_error_title,
                                R.string.dialog_msg_firmware_update_binary_transfer_error }));

                // 15 測定不可状態
                put(SensorControllerExceptionType.FW_STATUS_UNMEASURABLE,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_binary_transfer_error_title,
                                R.string.dialog_msg_firmware_update_binary_transfer_error }));

                // 16 ファームウェアのバイナリデータのサイズエラー
                put(SensorControllerExceptionType.FW_BINARY_SIZE_ERROR,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_binary_transfer_error_title,
                                R.string.dialog_msg_firmware_update_binary_transfer_error }));

                // 17 ファームウェアのバイナリデータのチェックサムエラー
                put(SensorControllerExceptionType.FW_BINARY_CHECK_SUM_ERROR,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_binary_transfer_error_title,
                                R.string.dialog_msg_firmware_update_binary_transfer_error }));

                // 18 ファームウェアのバイナリデータの指定ファイルが存在しない
                put(SensorControllerExceptionType.FW_BINARY_NONE,
                        Arrays.asList(new Integer[] { R.string.dialog_msg_firmware_update_binary_transfer_error_title,
                                R.string.dialog_msg_firmware_update_binary_transfer_error }));
            }
        };
        return map.get(type);
    };

    /**
     * Error-dialog form: it clears keep-screen-on and wires in mErrorDialogOnClickListener, so
     * acknowledging any dialog shown this way closes the screen.
     */
    private AlertDialog showSimpleDialog(int titleId, int messageId) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return showSimpleDialog(titleId, messageId, -1, mErrorDialogOnClickListener, Integer.MIN_VALUE, null, null);
    }

    /**
     * Ringtoneの再生.
     * @param uri 再生する音のURI
     */
    private void playRingtone(Uri uri) {
        // 設定画面での音あり設定がOFFの場合は何もしない.
        if (!PreferenceAccessor.getSettingNotifySound(getApplicationContext())) {
            // The sound is skipped when the user has turned notification sounds off in settings.
            return;
        }

        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
        ringtone.play();
    }
}
