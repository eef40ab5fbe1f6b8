/*
 * Runs a single shared controller that talks to a sensor through SensorIoController using short
 * ASCII commands ending in CR LF. Each command goes through sendCommandAndWaitReceiveResponse,
 * which writes the bytes, rebuilds reply packets through an MTPacketStream, and returns once a
 * given packet type arrives or throws when an error type arrives. openSequence connects with
 * retries and saves the device's identity to preferences; open then starts a task that checks
 * battery and status every three minutes. startSampling runs one measurement session that feeds
 * packets to SensorAnalysis, while other tasks check, transfer and apply firmware. The progress of
 * a session is tracked in the shared mDeviceStatus, and asynchronous outcomes reach the listener
 * through Runnables posted to mUIThreadHandler.
 */
package com.epson.mtgolflib.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.exception.MTPacketStreamException;
import com.epson.mtgolflib.exception.SensorControllerException;
import com.epson.mtgolflib.exception.SensorControllerException.SensorControllerExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * センサー操作クラス<br>
 */
@SuppressLint("DefaultLocale")
public final class SensorController {

    /**
     * Holds the two bytes copied from the type-41 reply to the MU command; verifySensorStatus
     * fills it and the battery, sampling and status-check tasks read it.
     */
    private class VerifySensorStatusResult {
        /**
         * Bit field: the battery and sampling tasks treat either of the two low bits (mask 0x03)
         * as a fault, while the status check tests bits 0 and 1 separately and also requires bit 2
         * (value 4) to be set.
         */
        private byte mSensorStatus;
        /**
         * Raw battery level: anything below LOW_VOLTAGE (35) is an alert, and the span 35..59 maps
         * linearly onto 0.0..1.0, e.g. 47 gives (47-35)/24 = 0.5.
         */
        private byte mBatteryInfo;
    }

    /**
     * Filled by getFirmwareVersion from the type-42 reply; openSequence accepts only major
     * versions 0 and 1 and a version text ending in C.
     */
    private class GetFirmwareVersionResult {
        private String mFirmwareVersion;
        private int mMajorVersion;
        /**
         * Parsed from the field after the dot in the version text; openSequence stores it in
         * preferences but never checks it.
         */
        private int mMinorVirsion;
    }

    /**
     * This and the two holders below each carry one text field from the matching reply packet;
     * openSequence writes them to preferences.
     */
    private class GetSerialNoResult {
        private String mSerialNo;
    }

    private class GetDeviceNameResult {
        private String mDeviceName;
    }

    private class GetModelNameResult {
        private String mModelName;
    }

    /**
     * 非同期処理キャンセルの理由<br>
     */
    private enum AsyncTaskCancellationReason {
        /**
         * Starting value. cancel(Boolean, reason) always replaces it, so NONE remains only when a
         * task is cancelled through the plain AsyncTask.cancel; the battery and sampling tasks
         * treat it like a background move, and the firmware task posts nothing for it.
         */
        NONE,
        /**
         * Set by cancelSampling, cancelTransferFirmware and close; it leads to
         * onFinishCancelation, or to a quiet exit for the battery task, rather than to an error
         * notice.
         */
        CANCELLED_BY_USER,
        /**
         * Set by the background cancel methods; each task turns it into a MOVED_BACKGROUND error
         * for the listener.
         */
        CANCELLED_BY_BACKGROUND;
    }

    /**
     * デバイスステータス<br>
     */
    private enum DeviceStatus {
        /**
         * Moves WAIT_COMMAND to SAMPLING_SETTING (MW), then to PHASE1 (MKS), to PHASE2 (MKC) and
         * to RECEIVE_DATA (MKP). It returns to SAMPLING_SETTING once the data ends, and MC brings
         * it back to WAIT_COMMAND. cancelSamplingProcess reads it to decide which of these steps
         * to undo.
         */
        DEVICE_STATUS_WAIT_COMMAND,
        DEVICE_STATUS_SAMPLING_SETTING,
        DEVICE_STATUS_SAMPLING_PHASE1,
        DEVICE_STATUS_SAMPLING_PHASE2,
        /**
         * Reached after the stop command. A cancel from here must send the abort command and drain
         * data until a type-33 packet arrives before the setting can be stopped.
         */
        DEVICE_STATUS_RECEIVE_DATA;
    }

    /**
     * Callbacks are called from Runnables posted to mUIThreadHandler, so they run on that
     * handler's thread and never on the worker thread that produced the event.
     */
    public interface SensorControllerEventListener extends EventListener {
        /**
         * [サンプリング中]正常に計測可能な状態であることを検知したとき
         */
        public void onDetectAddressPosition();

        /**
         * [サンプリング中]インパクトを検知したとき
         */
        public void onDetectImpact();

        /**
         * [サンプリング中]サンプリングが終了したとき
         */
        public void onFinishSampling();

        /**
         * [サンプリング中]AnalysisSwingDataオブジェクトに正常にデータが格納されたとき
         */
        public void onFinishDataReceive2(AnalysisSwingData asd);

        /**
         * 何らかの例外が発生したとき
         */
        public void onDetectError(SensorControllerException e);

        /**
         * 電池残量が変更されたとき
         */
        public void onChangeBattery(float fBattery);

        /**
         * 非同期処理がキャンセルされたとき
         */
        public void onFinishCancelation();

        /**
         * ファームウェアの状態が正しいことを確認できたとき
         */
        public void onSuccessFWUpdateStatusCheck();

        /**
         * ファームウェアの転送が正常に完了したとき
         */
        public void onSuccessFWTransfer();

        /**
         * 書き換えを実行できたとき
         */
        public void onSuccessFWRewriteExecution();
    }

    /**
     * Empty implementation of every callback, so a caller can subclass it and override only the
     * events it handles.
     */
    public static class SimpleSensorControllerEventListener implements SensorControllerEventListener {
        @Override
        public void onDetectAddressPosition() {
        }

        @Override
        public void onDetectImpact() {
        }

        @Override
        public void onFinishSampling() {
        }

        @Override
        public void onFinishDataReceive2(AnalysisSwingData asd) {
        }

        @Override
        public void onDetectError(SensorControllerException e) {
        }

        @Override
        public void onChangeBattery(float fBattery) {
        }

        @Override
        public void onFinishCancelation() {
        }

        @Override
        public void onSuccessFWUpdateStatusCheck() {
        }

        @Override
        public void onSuccessFWTransfer() {
        }

        @Override
        public void onSuccessFWRewriteExecution() {
        }
    }

    private class GetIMUNameResult {
        private String mImuName;
    }

    private static final String TAG = "SensorController";

    // 接続の試行回数
    private static final int OPEN_TRY_COUNT = 3;

    // ロー電圧レベル
    private static final byte LOW_VOLTAGE = 35;

    // 最大電圧レベル
    private static final byte MAX_VOLTAGE = 59;

    // 軸モード OFF
    private static final byte AXIS_MODE_OFF = 48;

    // データクリアしない
    private static final byte DATA_CLEAR_NO = 48;

    // データクリアする
    private static final byte DATA_CLEAR_YES = 49;

    // データ保存しない
    private static final byte DATA_SAVE_NO = 48;

    // データ保存する
    private static final byte DATA_SAVE_YES = 49;

    // FSA制御 ON
    private static final byte FSA_CONTROL_ON = 49;

    // オフセットの起点 先頭
    private static final byte OFFSET_STARTING_POINT_TOP = 48;

    // サンプリングレート 250
    private static final byte SAMPLING_RATE_250 = 51;

    //
    // ソケットペア情報
    //
    /* Bluetooth SPP で使用するsocket ペア uuid */
    public static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //
    // 電池残量チェック用スレッドの情報
    //
    private static final long BATTERY_CHECK_INTERVAL = 180000;// 3 * 60 * 1000;

    //
    // IMUホルダーを検出時間のタイムアウト
    //
    private static final long ADDRESS_TIMEOUT = 300000;// 5 * 60 * 1000;

    //
    // スイング時間のタイムアウト
    //
    private static final long SWING_TIMEOUT = 60000;// 1 * 60 * 1000;

    // インパクトとスイングのレスポンス返信時刻を合わせるため
    private static final long FOLLOW_THROUGH_WAIT = 300 * 2;

    //
    // フィールド
    //

    private static SensorController instance = new SensorController();

    /**
     * コンストラクタの隠蔽
     */
    private SensorController() {
    }

    /**
     * コントローラクラスを取得します<br>
     *
     * @return コントローラクラス
     * @throws SensorControllerException
     */
    public static SensorController getInstance(Context context) throws SensorControllerException {
        // A null context is refused with a communication error before it can be stored; mContext
        // is later used for preference writes and for opening firmware assets.
        if (context == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // The one shared instance keeps only the most recent context passed in, so each call
        // replaces the context from earlier calls.
        instance.mContext = context;
        return instance;
    }

    //
    // フィールド
    //

    /**
     * センサーイベントリスナ
     */
    private SensorControllerEventListener mListener;
    /**
     * Last firmware transfer started, kept so cancelTransferFirmware and
     * cancelTransferFirmwareBackground can reach it; each transferFirmware call replaces it
     * without cancelling the old task.
     */
    private TransferFirmwareAsyncTask mTransferFirmwareTask;

    /**
     * デバイスステータス
     */
    private DeviceStatus mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;

    /**
     * 最後のバッテリ値
     */
    private byte mLastBatteryInfo = 0;

    //
    // 内部変数
    //
    /**
     * センサ間通信制御
     */
    private SensorIoController mIoController = null;

    /**
     * 電池残量チェックを行うスレッド
     */
    private BatteryCheckAsyncTask mBatteryCheckAsyncTask;

    /**
     * メインのサンプリング処理を行うスレッド
     */
    private SamplingMainAsyncTask mSamplingMainAsyncTask;

    /**
     * UIスレッド用ハンドラ
     */
    private Handler mUIThreadHandler = new Handler();

    /**
     * ロック用オブジェクト
     */
    private Object mBluetoothIOLock = new Object();


    /**
     * コンテキスト
     */
    private Context mContext = null;

    /**
     * センサ接続情報
     */
    private SensorFinder mSensorFinder = new SensorFinder();

    /**
     * バックグランドフラグ
     */
    private boolean mCancelByBackgroundFlag = false;

    /**
     * {@link AsyncTask#cancel cancel}を呼び出したときに、非同期処理を安全に終了するためのクラスです<br>
     * 非同期処理内で、{@link BatteryCheckAsyncTask#isCancelled isCancelled}メソッドを呼び出して、 キャンセル要求が来ているかどうかを ポーリングで確認します<br>
     * キャンセルは {@link AsyncTask#cancel cancel}メソッドを呼び出すことで実現されます<br>
     */
    private class BatteryCheckAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * 非同期処理のキャンセルの理由<br>
         */
        private AsyncTaskCancellationReason mReason;

        /**
         * コンストラクタ<br>
         */
        public BatteryCheckAsyncTask() {
            mReason = AsyncTaskCancellationReason.NONE;
        }

        /**
         * Records the reason before cancelling so the polling loop can tell a user close from a
         * background move. Passing true also interrupts the worker, whose InterruptedException
         * from sleep is only logged, so the loop continues to its next isCancelled check.
         */
        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            this.mReason = reason;
            cancel(mayInterruptIfRunning.booleanValue());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stack element 0 is getStackTrace and element 1 is this method, so element 2 names
            // the frame that called it; the same logging idiom recurs in the public methods below.
            LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                    Thread.currentThread().getStackTrace()[2].getMethodName()));
            VerifySensorStatusResult verifySensorStatusResult;

            // Repeats until an error, a low battery or a cancellation. Each round holds
            // mBluetoothIOLock only while it queries, so a sampling session holding the lock makes
            // the next check wait until that session ends.
            while (true) {
                // バッテリーをBluetoothで取得
                synchronized (mBluetoothIOLock) {
                    MTPacketStream bluetoothPacketStream = null;

                    try {
                        // A new stream is made each round and closed in the finally block, so no
                        // bytes carry over from one round to the next.
                        bluetoothPacketStream = new MTPacketStream();

                        // バッテリー情報の取得
                        verifySensorStatusResult = verifySensorStatus(bluetoothPacketStream);
                        // 機器の状態異常
                        if ((verifySensorStatusResult.mSensorStatus & 0x03) != 0) {
                            // Either low status bit ends the task: the LED is set to pattern 64 on
                            // a best-effort basis, since a failure there is only logged, and then
                            // the listener gets TRANS_MODE_UNMATCH.
                            try {
                                turnOnOrOffLED("64", bluetoothPacketStream);
                            } catch (SensorControllerException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                            mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.TRANS_MODE_UNMATCH));
                            LogUtil.d(TAG, "Battery check thread ended(by error).");
                            return null;
                        }
                        // A level below 35 ends the task with MTRACER_BATTERY_ALERT; exactly 35
                        // passes and is reported as 0.0.
                        if (verifySensorStatusResult.mBatteryInfo < LOW_VOLTAGE) {
                            try {
                                turnOnOrOffLED("64", bluetoothPacketStream);
                            } catch (SensorControllerException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                            // 切断
                            mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MTRACER_BATTERY_ALERT));
                            LogUtil.d(TAG, "Battery check thread ended(by error).");
                            return null;
                        }

                        // 最新電池値とことなる場合は、コールバックを呼んで、画面表示等の処理を促す
                        if (verifySensorStatusResult.mBatteryInfo != mLastBatteryInfo) {
                            // Only changes are reported. openSequence resets mLastBatteryInfo to
                            // 0, and any level that gets this far is at least 35, so the first
                            // check after each connection always reports.
                            float fBattery = 0;
                            // Levels above 35 become a fraction of the 24-step span, e.g. 41 gives
                            // 6/24 = 0.25 and 59 gives 1.0; a level above 59 gives a value over
                            // 1.0.
                            if (verifySensorStatusResult.mBatteryInfo > LOW_VOLTAGE) {
                                fBattery = (verifySensorStatusResult.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                            }
                            mUIThreadHandler.post(new NotifyChangeBattery(fBattery));
                            mLastBatteryInfo = verifySensorStatusResult.mBatteryInfo;
                        }
                    } catch (SensorControllerException e) {
                        // Any command failure ends the task and hands the exception itself to the
                        // listener; the stream is still closed in the finally block.
                        LogUtil.e(TAG, "Print stack trace", e);
                        mUIThreadHandler.post(new NotifyDetectError(e));
                        LogUtil.d(TAG, "Battery check thread ended(by error).");
                        return null;
                    } finally {
                        // ストリームを閉じる
                        if (bluetoothPacketStream != null) {
                            try {
                                bluetoothPacketStream.close();
                            } catch (MTPacketStreamException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                        }
                    }
                }

                //
                // 指定の時間が経過するか、キャンセル要求に対して応答がくるまで待つ
                //
                Date waitTimeoutDate = new Date(System.currentTimeMillis() + BATTERY_CHECK_INTERVAL);

                // Waits BATTERY_CHECK_INTERVAL (180000 ms) before the next round, checking for
                // cancellation every 10 ms so that close or a background move is noticed within
                // about one sleep.
                while (new Date().before(waitTimeoutDate)) {
                    if (isCancelled())// キャンセル要求があるなら
                    {
                        // A user cancel, which close issues, ends the task quietly. A background
                        // cancel, or a cancel with no reason, posts MOVED_BACKGROUND first.
                        switch (mReason) {
                            case CANCELLED_BY_USER: {
                                LogUtil.d(TAG, "Battery check thread ended(by close).");
                                return null;
                            }
                            case CANCELLED_BY_BACKGROUND:
                            default: {
                                mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
                                LogUtil.d(TAG, "Battery check thread ended(by error).");
                                return null;
                            }
                        }
                    }
                    // The interrupt sent by cancel(true) ends up here and is only logged; the next
                    // pass sees isCancelled and leaves through the switch above.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        }
    }

    /**
     * {@link AsyncTask#cancel cancel}を呼び出したときに、非同期処理を安全に終了するためのクラスです<br>
     * 非同期処理内で、{@link SamplingMainAsyncTask#isCancelled isCancelled}メソッドを呼び出して、 キャンセル要求が来ているかどうかを ポーリングで確認します<br>
     * キャンセルは {@link AsyncTask#cancel cancel}メソッドを呼び出すことで実現されます<br>
     */
    private class SamplingMainAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * 非同期処理のキャンセルの理由<br>
         */
        private AsyncTaskCancellationReason mReason;

        /**
         * コンストラクタ<br>
         */
        public SamplingMainAsyncTask() {
            mReason = AsyncTaskCancellationReason.NONE;
        }

        /**
         * Same pattern as the battery task: the reason is read by handleCancellation and by the
         * catch block that chooses which notice to post.
         */
        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            mReason = reason;
            cancel(mayInterruptIfRunning.booleanValue());
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                    Thread.currentThread().getStackTrace()[2].getMethodName()));
            // The lock is held for the whole session, including the waits for address and impact,
            // so battery checks and close cannot put their commands between the sampling commands.
            synchronized (mBluetoothIOLock) {
                // Starts from the idle state so that, on failure, cancelSamplingProcess undoes
                // only the steps this session actually reached.
                mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;

                MTPacketStream bluetoothPacketStream = null;
                try {
                    // スイング用分析クラス
                    SensorAnalysis analizer = new SensorAnalysis();
                    // The analyzer receives packets in arrival order through detectAddress,
                    // detectImpact and appendSwingData. It is terminated only after its result is
                    // read on the success path.
                    analizer.init();

                    // One stream serves the whole session. The queue created next holds packets
                    // received but not yet given to the analyzer; the helpers remove what they
                    // consume and leave the rest for the next phase.
                    bluetoothPacketStream = new MTPacketStream();

                    // 受信したまだ処理されていないデータの一時キュー
                    List<MTPacket> packetQueue = new ArrayList<MTPacket>();

                    //
                    // バッテリー・状態チェック
                    //
                    VerifySensorStatusResult verifySensorStatusResult = verifySensorStatus(bluetoothPacketStream);
                    // 機器の状態異常
                    if ((verifySensorStatusResult.mSensorStatus & 0x03) != 0) {
                        // Same status and battery gate as the battery task, but failures are
                        // thrown so the catch block below cleans up and reports them.
                        throw new SensorControllerException(SensorControllerExceptionType.TRANS_MODE_UNMATCH);
                    }
                    if (verifySensorStatusResult.mBatteryInfo < LOW_VOLTAGE) {
                        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_BATTERY_ALERT);
                    }

                    // バッテリの残量に変化があったら残量表示を更新
                    if (verifySensorStatusResult.mBatteryInfo != mLastBatteryInfo) {
                        float fBattery = 0;
                        if (verifySensorStatusResult.mBatteryInfo > LOW_VOLTAGE) {
                            fBattery = (verifySensorStatusResult.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                        }
                        // Checked before the battery notice, so a cancel that arrived during the
                        // status query stops the session before any event is posted.
                        handleCancellation();
                        mUIThreadHandler.post(new NotifyChangeBattery(fBattery));
                        mLastBatteryInfo = verifySensorStatusResult.mBatteryInfo;
                    }

                    //
                    // スイングセンサー設定
                    //

                    startExtendedSamplingSetting((byte) 0x31, "065", bluetoothPacketStream);

                    // IMU名称の取得
                    GetIMUNameResult getIMUNameResult = getIMUName(bluetoothPacketStream);
                    // The IMU name comes from the type-10 reply after the extended setting
                    // command, whose control byte 0x31 equals FSA_CONTROL_ON, and is saved before
                    // sampling starts.
                    PreferenceAccessor.setConSensorImuName(mContext, getIMUNameResult.mImuName);
                    //
                    // 計測状態へ遷移し、IMUホルダー設置の検出を待つ
                    //
                    boolean detectAddress = false;

                    // The first start attempt uses data-clear byte 0x30, equal to DATA_CLEAR_NO.
                    // The sampling-rate byte 0x33 equals SAMPLING_RATE_250 and the axis-mode byte
                    // 0x30 equals AXIS_MODE_OFF.
                    List<MTPacket> packets = new ArrayList<MTPacket>();
                    try {
                        packets = startSampling((byte) 0x30, (byte) 0x33, (byte) 0x30, (byte) 0x30, (byte) 0x33, (byte) 0x31,
                                bluetoothPacketStream);

                    } catch (SensorControllerException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                        // An error reply carries the packets received with it. The reason comes
                        // from the first type-23 packet, 23 being the error type startSampling
                        // waits on, and stays 0 when no such packet is present.
                        if (e.getType() == SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE) {
                            byte reason = 0x00;
                            packets = e.getPackets();
                            for (MTPacket packet : packets) {
                                if (packet.getType() == 23) {
                                    reason = packet.getReason();
                                    break;
                                }
                            }
                            switch (reason) {
                                // Reason 49 is reported as a battery alert and 51 as
                                // NOT_ENOUGH_DATA_SIZE; any other reason, including 0, rethrows
                                // the original exception.
                                case 49:
                                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_BATTERY_ALERT);

                                // Reason 50 leads to a single retry with data-clear byte 0x31,
                                // equal to DATA_CLEAR_YES. Packets from the failed attempt are
                                // queued first so the analyzer still sees them.
                                case 50:

                                    packetQueue.addAll(packets);
                                    try {
                                        packets = startSampling(
                                                (byte) 0x31, (byte) 0x33, (byte) 0x30, (byte) 0x30, (byte) 0x33, (byte) 0x31,
                                                bluetoothPacketStream);
                                    } catch (SensorControllerException e2) {
                                        LogUtil.e(TAG, "Print stack trace", e2);
                                        if (e2.getType() == SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE) {
                                            reason = 0x00;
                                            packets = e2.getPackets();
                                            for (MTPacket packet : packets) {
                                                if (packet.getType() == 23) {
                                                    reason = packet.getReason();
                                                    break;
                                                }
                                            }
                                            // A second failure is not retried. Reason 50 now
                                            // becomes TRANS_MODE_UNMATCH, and the other reasons
                                            // map as they did on the first attempt.
                                            switch (reason) {
                                                case 49:
                                                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_BATTERY_ALERT);

                                                case 50:
                                                    throw new SensorControllerException(SensorControllerExceptionType.TRANS_MODE_UNMATCH);

                                                case 51:
                                                    throw new SensorControllerException(SensorControllerExceptionType.NOT_ENOUGH_DATA_SIZE);

                                                default:
                                                    throw e2;
                                            }
                                        }
                                        throw e2;
                                    }
                                    break;

                                case 51:
                                    throw new SensorControllerException(SensorControllerExceptionType.NOT_ENOUGH_DATA_SIZE);

                                default:
                                    throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                    // The reply to the start command may already hold sampling packets, so they go
                    // to the analyzer before any further read.
                    packetQueue.addAll(packets);
                    detectAddress = detectAddress(detectAddress, analizer, packetQueue);

                    // LED点灯
                    packets = turnOnOrOffLED("63", bluetoothPacketStream);
                    // The LED reply can carry sampling packets too, so they are queued and checked
                    // like any other read.
                    packetQueue.addAll(packets);
                    detectAddress = detectAddress(detectAddress, analizer, packetQueue);

                    // アドレスタイムアウトの初期化
                    Date timeoutDate = new Date(System.currentTimeMillis() + ADDRESS_TIMEOUT);

                    // Waits up to ADDRESS_TIMEOUT (300000 ms), counted from after the LED command.
                    // Each pass checks for cancellation, reads one chunk, feeds the analyzer, and
                    // sleeps 10 ms when nothing was found.
                    while (!detectAddress) {
                        if (new Date().after(timeoutDate)) {
                            // アドレスタイムアウト
                            throw new SensorControllerException(SensorControllerExceptionType.ADDRESS_UNDETECTED);
                        }

                        // 途中でシステム終了イベントが発行されていないかチェック
                        handleCancellation();

                        // An empty read adds nothing and does not raise an error here, so the loop
                        // simply tries again until the deadline passes.
                        packets = receiveResponse(bluetoothPacketStream);
                        packetQueue.addAll(packets);
                        detectAddress = detectAddress(detectAddress, analizer, packetQueue);

                        if (detectAddress) {
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    // 途中でシステム終了イベントが発行されていないかチェック
                    handleCancellation();

                    // Posted only after a final cancellation check, so a session cancelled at the
                    // moment of detection does not report the address.
                    mUIThreadHandler.post(new NotifyDetectAddressPosition());
                    LogUtil.d(TAG, "  Detect address");

                    // Packets left over from the address phase are dropped; the impact phase
                    // starts with the packets that follow the change reply.
                    packetQueue.clear();

                    //
                    // インパクト待ち
                    //

                    int detectImpact = -1;

                    // センサからデータが飛んでくるセッティング
                    // サンプリング設定の変更が通知された項目以降の MTPacket を
                    // サンプリング変更応答のすぐあとにつなげる
                    // TODO サンプリング変更を受ける前に受信したパケットで、まだ処理できていないものもあるかもしれない
                    // packets は受信したデータで、分析器にまだ渡していない。
                    packets = changeSampling(bluetoothPacketStream);
                    // Only packets after the first type-24 packet, which is the change command's
                    // response, are queued; anything before it in the same reply is skipped.
                    boolean isFound = false;
                    for (MTPacket packet : packets) {
                        if (isFound) {
                            packetQueue.add(packet);
                        } else if (packet.getType() == 24) {
                            isFound = true;
                        }
                    }
                    // detectImpact stays negative until the analyzer reports an impact. It then
                    // holds a non-negative value that later sets the offset sent with the stop
                    // command.
                    detectImpact = detectImpact(detectImpact, analizer, packetQueue);
                    // LED点灯
                    packets = turnOnOrOffLED("36", bluetoothPacketStream);
                    packetQueue.addAll(packets);
                    detectImpact = detectImpact(detectImpact, analizer, packetQueue);

                    // インパクトタイムアウトの初期化
                    timeoutDate = new Date(System.currentTimeMillis() + SWING_TIMEOUT);

                    // Waits up to SWING_TIMEOUT (60000 ms) for the impact, using the same check,
                    // read and sleep cycle as the address wait.
                    while (detectImpact < 0) {
                        if (new Date().after(timeoutDate)) {
                            // インパクトタイムアウト
                            throw new SensorControllerException(SensorControllerExceptionType.IMPACT_UNDETECTED);
                        }

                        // 途中でシステム終了イベントが発行されていないかチェック
                        handleCancellation();

                        packets = receiveResponse(bluetoothPacketStream);
                        packetQueue.addAll(packets);
                        detectImpact = detectImpact(detectImpact, analizer, packetQueue);

                        if (detectImpact >= 0) {
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    // 途中でシステム終了イベントが発行されていないかチェック
                    handleCancellation();

                    mUIThreadHandler.post(new NotifyDetectImpact());
                    LogUtil.d(TAG, "  Detect impact");

                    //
                    // サンプリング停止
                    //

                    // LED点灯
                    packets = turnOnOrOffLED("16", bluetoothPacketStream);
                    packetQueue.addAll(packets);

                    // インパクトとスイングのレスポンス返信時刻を合わせるため
                    try {
                        // Pauses FOLLOW_THROUGH_WAIT (600 ms) after the impact before the stop
                        // command is sent.
                        Thread.sleep(FOLLOW_THROUGH_WAIT);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }

                    // The offset is four times the amount by which the impact value exceeds 125,
                    // and 0 for values below 125. For example, 200 gives (200-125)*4 = 300, which
                    // %06d formats as 000300.
                    int wordCount = 0;
                    if (detectImpact >= 125) {
                        wordCount = (detectImpact - 125) * 4;
                    }

                    // スイングデータの取得を途中で打ち切る（パケット受信待ちでコマンド送信）
                    String wordCountToString = String.format("%06d", wordCount);

                    // サンプリング停止
                    packets = stopSampling((byte) 0x30, wordCountToString, "001000", bluetoothPacketStream);
                    // The stop command, whose first byte 0x30 equals OFFSET_STARTING_POINT_TOP and
                    // whose count is 001000, moves the state to RECEIVE_DATA. Its reply may
                    // already hold swing data, so the queue goes straight to the analyzer.
                    packetQueue.addAll(packets);
                    // Once the analyzer reports the data complete, the state goes back to
                    // SAMPLING_SETTING, so a later failure skips the abort-and-drain step during
                    // cleanup.
                    boolean finishDataReceive = appendSwingData(false, analizer, packetQueue);
                    if (finishDataReceive) {
                        mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                    }

                    // 途中でシステム終了イベントが発行されていないかチェック
                    handleCancellation();

                    // onFinishSampling is posted while swing data may still be arriving;
                    // onFinishDataReceive2 follows once reception and analysis are done.
                    mUIThreadHandler.post(new NotifyFinishSampling());

                    // 全データ受信するまで待つ
                    while (!finishDataReceive) {
                        // 途中でシステム終了イベントが発行されていないかチェック
                        handleCancellation();

                        // Unlike the address and impact waits, this loop has no deadline. It ends
                        // when the analyzer reports completion, on cancellation, or when a stream
                        // error is thrown.
                        packets = receiveResponse(bluetoothPacketStream);
                        packetQueue.addAll(packets);

                        finishDataReceive = appendSwingData(finishDataReceive, analizer, packetQueue);

                        if (finishDataReceive) {
                            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    // Next the setting is stopped, returning the state to WAIT_COMMAND, and the
                    // LED is set to 26, the same pattern openSequence and cleanup leave it in.
                    LogUtil.d(TAG, "  Finish data receive");

                    // サンプリング設定停止
                    stopSamplingSetting(bluetoothPacketStream);

                    // LED点灯
                    turnOnOrOffLED("26", bluetoothPacketStream);

                    // 途中でシステム終了イベントが発行されていないかチェック
                    handleCancellation();

                    //
                    // スイング分析
                    //

                    LogUtil.d(TAG, "  スイングの分析 開始");

                    // スイング分析結果の取得
                    AnalysisSwingData asd = analizer.getAnalysisSwingData();
                    analizer.terminate();
                    // The array lengths are logged only when all three arrays exist; the result is
                    // posted to the listener either way.
                    if (asd.getAddressData() != null && asd.getImpactData() != null && asd.getLowSwingData() != null) {
                        LogUtil.d(TAG,
                                String.format(
                                        "  asd = {AddressData length = %d, ImpactData length = %d,"
                                                + "LowSwingData length = %d}",
                                        asd.getAddressData().length, asd.getImpactData().length,
                                        asd.getLowSwingData().length

                                ));
                    }

                    // 分析結果を通知
                    mUIThreadHandler.post(new NotifyFinishDataReceive2(asd));

                    LogUtil.d(TAG, "  Sampling thread ended(success)");

                } catch (SensorControllerException e) {
                    try {
                        // Cleanup reads mDeviceStatus to undo only the steps reached. The packets
                        // it returns are discarded.
                        cancelSamplingProcess(bluetoothPacketStream);
                    } catch (SensorControllerException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);
                        // If cleanup fails after a user cancel, the cleanup error replaces the
                        // cancel, so the listener receives an error instead of
                        // onFinishCancelation.
                        if (e.getType() == SensorControllerExceptionType.CANCEL_BY_USER) {
                            e = e1;
                        }
                    }
                    // ユーザによるキャンセルでなければエラーを通知
                    if (e.getType() == SensorControllerExceptionType.CANCEL_BY_USER) {
                        mUIThreadHandler.post(new NotifyFinishCancelation());
                    } else {
                        try {
                            // For a real error the LED is set to 64, the pattern the battery task
                            // also uses on faults, before the error is reported.
                            turnOnOrOffLED("64", bluetoothPacketStream);
                        } catch (SensorControllerException e1) {
                            LogUtil.e(TAG, "Print stack trace", e1);
                        }

                        // バックグラウンド遷移によるキャンセルの場合はその旨を通知する
                        if (isCancelled() && mReason == AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND) {
                            // A failure that happens while a background cancel is in effect is
                            // reported as MOVED_BACKGROUND, whatever its own type.
                            e = new SensorControllerException(SensorControllerExceptionType.MOVED_BACKGROUND);
                        }

                        mUIThreadHandler.post(new NotifyDetectError(e));
                    }

                    LogUtil.d(TAG, "  Sampling thread ended(failure)");
                } finally {
                    if (bluetoothPacketStream != null) {
                        try {
                            bluetoothPacketStream.close();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * 途中でシステム（スリープ）キャンセルが発生していないか確認します
         *
         * @throws SensorControllerException
         */
        private void handleCancellation() throws SensorControllerException {
            // Throws so that the caller's catch block runs cleanup. A NONE reason falls into the
            // default branch and counts as a background move.
            if (isCancelled())// キャンセル要求があるなら
            {
                switch (mReason) {
                    case CANCELLED_BY_USER: {
                        throw new SensorControllerException(SensorControllerExceptionType.CANCEL_BY_USER);
                    }
                    case CANCELLED_BY_BACKGROUND:
                    default: {
                        throw new SensorControllerException(SensorControllerExceptionType.MOVED_BACKGROUND);
                    }
                }
            }
        }

        /**
         * Feeds queued packets to the analyzer in order, stopping after the first one that reports
         * the address. Consumed packets, including that one, are removed and the rest stay queued;
         * if the flag is already true, nothing is consumed.
         */
        private boolean detectAddress(boolean detectAddress, SensorAnalysis analizer, List<MTPacket> packetQueue) {
            List<MTPacket> removeList = new ArrayList<MTPacket>();

            for (MTPacket packet : packetQueue) {
                if (detectAddress) {
                    break;
                }
                detectAddress |= analizer.setAddressPacket(packet.getType(), packet.getData());
                removeList.add(packet);
            }
            // remove処理
            packetQueue.removeAll(removeList);
            return detectAddress;
        }

        /**
         * Same pattern for the impact: a negative value means not found yet, and the first
         * non-negative return stops consumption. Later packets stay queued for the swing-data
         * phase.
         */
        private int detectImpact(int detectImpact, SensorAnalysis analizer, List<MTPacket> packetQueue) {
            List<MTPacket> removeList = new ArrayList<MTPacket>();

            for (MTPacket packet : packetQueue) {
                if (detectImpact >= 0) {
                    break;
                }
                detectImpact = analizer.setImpactPacket(packet.getType(), packet.getData());
                removeList.add(packet);
            }
            // remove処理
            packetQueue.removeAll(removeList);
            return detectImpact;
        }

        /**
         * Same pattern again: once the analyzer reports the data complete, any later packets
         * remain in the queue and are never used.
         */
        private boolean appendSwingData(boolean finishDataReceive, SensorAnalysis analizer, List<MTPacket> packetQueue) {
            List<MTPacket> removeList = new ArrayList<MTPacket>();

            for (MTPacket packet : packetQueue) {
                if (finishDataReceive) {
                    break;
                }
                finishDataReceive = analizer.setSwingDataPacket(packet.getType(), packet.getData());
                removeList.add(packet);
            }
            // remove処理
            packetQueue.removeAll(removeList);
            return finishDataReceive;
        }

        /**
         * The checks run one after another, so each step sets the state the next check sees. For
         * example, RECEIVE_DATA leads to the abort and drain, which leaves SAMPLING_SETTING and so
         * triggers the setting stop. Every path ends by setting the LED to 26.
         */
        private List<MTPacket> cancelSamplingProcess(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            List<MTPacket> packets = new ArrayList<MTPacket>();

            // データ受信中
            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_RECEIVE_DATA) {
                // スイングデータ取得のキャンセル
                cancelDataReceive();

                // スイングデータが飛んでくる終了を待つ
                List<MTPacket> myPackets = waitReceiveFinishData(bluetoothPacketStream);
                packets.addAll(myPackets);
            }

            // センサーフェーズが開始している
            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1
                    || mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE2) {
                boolean finishDataReceive = false;

                // サンプリング停止
                List<MTPacket> myPackets = stopSampling(
                        (byte) 0x30, "000000",
                        mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1 ? "000000" : "000001", bluetoothPacketStream);
                // In phase 1 the stop is sent with count 000000 and in phase 2 with 000001, both
                // with offset 000000; stopSampling then leaves the state at RECEIVE_DATA.
                packets.addAll(myPackets);

                // 実行完了応答待ち
                for (MTPacket packet : packets) {
                    // A type-33 packet among the packets collected so far in this method means the
                    // sensor has finished sending; otherwise the remaining data is drained before
                    // the setting is stopped.
                    if (packet.getType() == 33) {
                        finishDataReceive = true;
                        mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                        break;
                    }
                }

                // すでに送信されてしまったサンプリングデータが流れてくる
                if (!finishDataReceive) {
                    myPackets = waitReceiveFinishData(bluetoothPacketStream);
                    packets.addAll(myPackets);
                }
            }

            // サンプリング設定中である
            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING) {
                // サンプリング設定停止
                List<MTPacket> myPackets = stopSamplingSetting(bluetoothPacketStream);
                packets.addAll(myPackets);
            }

            // LED点灯
            List<MTPacket> myPackets = turnOnOrOffLED("26", bluetoothPacketStream);
            packets.addAll(myPackets);

            return packets;
        }

        /**
         * Reads raw chunks and collects every packet parsed from each until a chunk contains a
         * type-33 packet, including any parsed after it in that chunk. It then sets
         * SAMPLING_SETTING and returns them. An empty read ends the wait with
         * MTRACER_COMMUNICATION_ERROR.
         */
        private List<MTPacket> waitReceiveFinishData(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            List<MTPacket> packets = new ArrayList<MTPacket>();

            byte[] receiveData = receiveResponse();
            while (receiveData.length > 0) {
                boolean finishDataReceive = false;
                try {
                    bluetoothPacketStream.appendData(receiveData);
                } catch (MTPacketStreamException e1) {
                    LogUtil.e(TAG, "Print stack trace", e1);
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
                MTPacket packet;
                try {
                    packet = bluetoothPacketStream.getPacket();
                } catch (MTPacketStreamException e1) {
                    LogUtil.e(TAG, "Print stack trace", e1);
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }

                while (packet != null) {
                    packets.add(packet);

                    if (packet.getType() == 33) {
                        finishDataReceive = true;
                    }

                    try {
                        packet = bluetoothPacketStream.getPacket();
                    } catch (MTPacketStreamException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);
                        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                    }
                }

                // スイングデータを正常に取得完了
                if (finishDataReceive) {
                    mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                    return packets;
                }

                receiveData = receiveResponse();
            }
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);

        }

        /**
         * Waits for type 5, with 60 as the error type. The state moves to WAIT_COMMAND only when
         * that reply arrives, because a failure throws first.
         */
        private List<MTPacket> stopSamplingSetting(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            byte[] sendData = new byte[] { 0x4D, 0x43, 0x0D, 0x0A };// "MC\r\n"
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 5, 60, bluetoothPacketStream);

            mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;

            return packets;
        }

        /**
         * Writes the abort command without waiting. The drain that cancelSamplingProcess runs next
         * collects whatever the sensor sends back.
         */
        private void cancelDataReceive() throws SensorControllerException {
            byte[] sendData = new byte[] { 0x4D, 0x51, 0x0D, 0x0A };// "MQ\r\n"
            sendCommand(sendData);
        }

        /**
         * Builds an eight-byte MW command from the control byte and the first three bytes of
         * sRTCSyncRetryNumber, so that string needs at least three bytes. It waits for type 43
         * with 44 as the error type, so a type-44 packet raises IMU_DISCONNECTED.
         */
        private List<MTPacket> startExtendedSamplingSetting(byte sFSAControl, String sRTCSyncRetryNumber,
                MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            // "MW" + FSA制御 + 3桁の値 + "\r\n"
            byte[] sendData = new byte[] {
                    0x4D, 0x57, sFSAControl, (byte) sRTCSyncRetryNumber.getBytes()[0], (byte) sRTCSyncRetryNumber.getBytes()[1],
                    (byte) sRTCSyncRetryNumber.getBytes()[2], 0x0D, 0x0A
            };
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 43, 44, bluetoothPacketStream);

            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;

            return packets;
        }

        /**
         * Builds the eleven-byte MKS command from the six setting bytes.
         * sendCommandAndWaitReceiveResponse already sets PHASE1 before reading the reply, so
         * cleanup sends a stop even when this command is answered with an error.
         */
        private List<MTPacket> startSampling(
                byte sDataClear, byte sSamplingRate, byte sAutoZeroPointAdjust, byte sAxisMode, byte sChangedSamplingRate,
                byte sChangedAutoZeroPointAdjust, MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            // "MKS" + 各設定値 + "\r\n"
            byte[] sendData = new byte[] {
                    0x4D, 0x4B, 0x53, sDataClear, sSamplingRate,
                    sAutoZeroPointAdjust, sAxisMode, sChangedSamplingRate, sChangedAutoZeroPointAdjust, 0x0D, 0x0A
            };
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 22, 23, bluetoothPacketStream);

            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1;

            return packets;
        }

        /**
         * Builds an eighteen-byte MKP command from the start byte and the first six bytes of each
         * string, so both strings need at least six bytes. It waits for type 25 with 26 as the
         * error type.
         */
        private List<MTPacket> stopSampling(
                byte sTopOffset, String sJumpAddress, String sJumpNumber, MTPacketStream bluetoothPacketStream)
                throws SensorControllerException {
            // "MKP" + 起点 + 6桁のオフセット + 6桁の数 + "\r\n"
            byte[] sendData = new byte[] {
                    0x4D, 0x4B, 0x50, sTopOffset,
                    (byte) sJumpAddress.getBytes()[0], (byte) sJumpAddress.getBytes()[1], (byte) sJumpAddress.getBytes()[2],
                    (byte) sJumpAddress.getBytes()[3], (byte) sJumpAddress.getBytes()[4], (byte) sJumpAddress.getBytes()[5],
                    (byte) sJumpNumber.getBytes()[0], (byte) sJumpNumber.getBytes()[1], (byte) sJumpNumber.getBytes()[2],
                    (byte) sJumpNumber.getBytes()[3], (byte) sJumpNumber.getBytes()[4], (byte) sJumpNumber.getBytes()[5], 0x0D, 0x0A
            };
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 25, 26, bluetoothPacketStream);

            mDeviceStatus = DeviceStatus.DEVICE_STATUS_RECEIVE_DATA;

            return packets;
        }

        /**
         * Waits for type 24. On success the state becomes PHASE2, which makes a later cleanup send
         * count 000001 when it stops sampling.
         */
        private List<MTPacket> changeSampling(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            byte[] sendData = new byte[] { 0x4D, 0x4B, 0x43, 0x0D, 0x0A };// "MKC\r\n"
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 24, 60, bluetoothPacketStream);

            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE2;

            return packets;
        }

        /**
         * Sends MDIR0 and takes the name from the first type-10 packet. The helper returns only
         * after such a packet has arrived, so the loop always finds one.
         */
        private GetIMUNameResult getIMUName(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
            GetIMUNameResult result = new GetIMUNameResult();

            byte[] sendData = new byte[] { 0x4D, 0x44, 0x49, 0x52, 0x30, 0x0D, 0x0A };// "MDIR0\r\n"
            List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 10, 11, bluetoothPacketStream);

            for (MTPacket packet : packets) {
                if (packet.getType() == 10) {
                    result.mImuName = packet.getImu();
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Runs one status query and posts one outcome: the query's own exception, a specific FW_STATUS
     * error, or onSuccessFWUpdateStatusCheck. Unlike the battery and sampling tasks, it does not
     * take mBluetoothIOLock.
     */
    private class StatusCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // 正常に実行されなかったときにセットする
            SensorControllerExceptionType exceptionType = SensorControllerExceptionType.NONE;

            MTPacketStream bluetoothPacketStream = null;
            try {
                bluetoothPacketStream = new MTPacketStream();

                // バッテリー情報の取得
                VerifySensorStatusResult verifySensorStatusResult;
                try {
                    verifySensorStatusResult = verifySensorStatus(bluetoothPacketStream);
                } catch (SensorControllerException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    // A failed query reports its own exception and skips the firmware checks; the
                    // stream is still closed in the finally block.
                    mUIThreadHandler.post(new NotifyDetectError(e));
                    LogUtil.d(TAG, "Battery check thread ended(by error).");
                    return null;
                }
                // The checks run in order, so only the first failing condition is reported: bit 0
                // set, then bit 1 set, then bit 2 clear.
                if ((verifySensorStatusResult.mSensorStatus & 1) != 0) {
                    exceptionType = SensorControllerExceptionType.FW_STATUS_UNMEASURABLE;
                    mUIThreadHandler.post(new NotifyDetectError(exceptionType));
                } else if ((verifySensorStatusResult.mSensorStatus & 2) != 0) {
                    exceptionType = SensorControllerExceptionType.FW_STATUS_EEPROM_ERROR;
                    mUIThreadHandler.post(new NotifyDetectError(exceptionType));
                } else if ((verifySensorStatusResult.mSensorStatus & 4) == 0) {
                    exceptionType = SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED;
                    mUIThreadHandler.post(new NotifyDetectError(exceptionType));
                } else {
                    float battery = 0;
                    if (verifySensorStatusResult.mBatteryInfo > LOW_VOLTAGE) {
                        battery = (verifySensorStatusResult.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                    }

                    // Requires at least 70 percent. Level 52 gives 17/24, about 0.71, and passes;
                    // level 51 gives 16/24, about 0.67, and raises
                    // FW_STATUS_MTRACER_BATTERY_ALERT.
                    if (battery < .7f) {
                        exceptionType = SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT;
                        mUIThreadHandler.post(new NotifyDetectError(exceptionType));
                    } else {
                        mUIThreadHandler.post(new NotifySuccessFWStatusCheck());
                    }
                }

            } finally {
                if (bluetoothPacketStream != null) {
                    try {
                        bluetoothPacketStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
            return null;
        }

    }

    /**
     * Sends M[ and waits for type 53, with 54 as the error type. Failures are translated by
     * handleTransferError, and success is posted only after the stream has been closed.
     */
    private class RewriteExecutionAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            byte[] sendData;
            MTPacketStream bluetoothPacketStream = new MTPacketStream();
            try {
                sendData = new byte[] { 0x4D, 0x5B, 0x0D, 0x0A };// "M[\r\n"
                sendCommandAndWaitReceiveResponse(sendData, 53, 54, bluetoothPacketStream);
            } catch (SensorControllerException e) {
                mUIThreadHandler.post(new NotifyDetectError(handleTransferError(e)));
                return null;
            } finally {
                try {
                    bluetoothPacketStream.close();
                } catch (MTPacketStreamException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                }
            }
            mUIThreadHandler.post(new NotifySuccessFWRewriteExecution());
            return null;
        }
    }

    /**
     * Uses the reason of the first received packet when that packet is of type 52 or 54: 1 becomes
     * a battery alert, 2 USB not connected, 4 binary size and 8 checksum. Any other reason or
     * packet type, or a null packet list, returns the original exception.
     */
    private SensorControllerException handleTransferError(SensorControllerException e) {
        SensorControllerException e2 = e;
        // エラー詳細のパケットが吐き出されていたら
        if (e.getPackets() != null && (e.getPackets().get(0).getType() == 52
                || e.getPackets().get(0).getType() == 54)) {
            switch (e.getPackets().get(0).getReason()) {
                case 1:
                    e2 = new SensorControllerException(SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT);
                    break;
                case 2:
                    e2 = new SensorControllerException(SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED);
                    break;
                case 4:
                    e2 = new SensorControllerException(SensorControllerExceptionType.FW_BINARY_SIZE_ERROR);
                    break;
                case 8:
                    e2 = new SensorControllerException(SensorControllerExceptionType.FW_BINARY_CHECK_SUM_ERROR);
                    break;
                default:
                    break;
            }

        }
        return e2;
    }


    /**
     * Sends a firmware image as a series of commands: M@00, then each block that PSAReader builds
     * from the asset, then M@99, each waiting for type 51 with 52 as the error type. Cancellation
     * is checked before every command and once more before success is reported.
     */
    private class TransferFirmwareAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * 非同期処理のキャンセルの理由<br>
         */
        private AsyncTaskCancellationReason mReason;

        /**
         * コンストラクタ<br>
         */
        public TransferFirmwareAsyncTask() {
            mReason = AsyncTaskCancellationReason.NONE;
        }

        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            mReason = reason;
            cancel(mayInterruptIfRunning.booleanValue());
        }

        /**
         * Returns true once cancelled and posts the matching notice itself, so doInBackground only
         * has to return. A cancel without a reason returns true but posts nothing.
         */
        private boolean handleCancellation() {
            boolean ret = isCancelled();
            if (ret) {
                switch (mReason) {
                    case CANCELLED_BY_USER:
                        mUIThreadHandler.post(new NotifyFinishCancelation());
                        break;
                    case CANCELLED_BY_BACKGROUND:
                        mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
                        break;
                    default:
                        break;
                }
            }
            return ret;
        }

        @Override
        protected Void doInBackground(String... path) {
            byte[] sendData;
            ArrayList<byte[]> convertedBinary = null;
            try {
                // An asset that cannot be read ends the task with FW_BINARY_NONE before any
                // command is sent.
                convertedBinary = loadFWData(path[0]);
            } catch (IOException e) {
                LogUtil.e("M-Tracer", e.getMessage());
                mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.FW_BINARY_NONE));
                return null;
            }
            MTPacketStream bluetoothPacketStream = new MTPacketStream();

            try {
                if (handleCancellation()) {
                    return null;
                }
                sendData = new byte[] { 0x4D, 0x40, 0x30, 0x30, 0x0D, 0x0A };// "M@00\r\n"
                sendCommandAndWaitReceiveResponse(sendData, 51, 52, bluetoothPacketStream);

                // Each block waits for its acknowledgement before the next one is sent, so a
                // cancel takes effect between blocks.
                for (int i = 0; i < convertedBinary.size(); i++) {
                    if (handleCancellation()) {
                        return null;
                    }

                    byte[] d = convertedBinary.get(i);
                    sendCommandAndWaitReceiveResponse(d, 51, 52, bluetoothPacketStream);
                }

                if (handleCancellation()) {
                    return null;
                }
                sendData = new byte[] { 0x4D, 0x40, 0x39, 0x39, 0x0D, 0x0A };// "M@99\r\n"
                sendCommandAndWaitReceiveResponse(sendData, 51, 52, bluetoothPacketStream);
            } catch (SensorControllerException e) {
                mUIThreadHandler.post(new NotifyDetectError(handleTransferError(e)));
                return null;
            } finally {
                try {
                    bluetoothPacketStream.close();
                } catch (MTPacketStreamException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                }
            }

            // UIスレッドにリスナの呼び出しを登録
            if (!handleCancellation()) {
                // A cancel that arrives after the last command still replaces the success notice
                // with the cancel notice posted by handleCancellation.
                mUIThreadHandler.post(new NotifySuccessFWTransfer());
            }
            return null;
        }

        /**
         * Opens the path from the application's assets, reads available() bytes with one read
         * call, and hands them to PSAReader, which returns the blocks to send. The stream is
         * closed even when reading fails.
         */
        private ArrayList<byte[]> loadFWData(String path) throws IOException {
            ArrayList<byte[]> retVal;
            retVal = new ArrayList<byte[]>();

            InputStream is = null;
            try {
                is = mContext.getAssets().open(path);
                byte[] data = new byte[is.available()];
                is.read(data);
                PSAReader psa = new PSAReader();
                retVal = psa.readPSA(data);
            } finally {
                if (is != null)
                    is.close();
            }
            return retVal;
        }
    }

    //
    // パブリックメソッド
    //

    /**
     * M-Tracer端末と接続されたBluetoothデバイスのアドレスの一覧を取得します
     *
     * @return アドレスの一覧
     * @throws SensorControllerException
     */
    public List<String> sensorAddresses() throws SensorControllerException {
        // Replaces the finder on every call, so the receiver and flag methods below act on the
        // finder from the most recent search.
        mSensorFinder = new SensorFinder();
        return mSensorFinder.getResult(mContext);
    }

    /**
     * 受信設定
     *
     * @return
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return mSensorFinder.getBroadcastReceiver();
    }

    public boolean getBroadcastRegisterFlag() {
        return mSensorFinder.getBroadcastRegisterFlag();
    }

    public void setBroadcastRegisterFlag(boolean broadcastRegisterFlag) {
        mSensorFinder.setBroadcastRegisterFlag(broadcastRegisterFlag);
    }

    /**
     * 不要なブロードキャストの受信を解除する
     */
    public void cancelBroadcast() {
        mSensorFinder.cancelBroadcast();
    }

    /**
     * バックグラウンドによるキャンセルを設定する
     */
    public void noticeCancelByBackground(boolean flag) {
        // Only open reads this. When it is true, the battery task is created but not started, so
        // cancelSamplingBackground later sees it as not running and posts MOVED_BACKGROUND itself.
        mCancelByBackgroundFlag = flag;
    }

    /**
     * M-Tracer端末とセンサのコネクションを開く<br>
     * <br>
     * 例外TypeがBLUETOOTH_CONNECTION_FAILURE，MTRACER_TIMEOUTとなる場合、 3回を上限にリトライしています<br>
     * 3回リトライされて失敗する場合があります<br>
     *
     * @throws SensorControllerException
     */
    public synchronized void open(String address) throws SensorControllerException {

        // openSequence throws if a connection already exists or if every attempt fails; in either
        // case no battery task is created.
        openSequence(address);

        // Looper.prepare throws if the calling thread already has a Looper, so open must be called
        // from a thread without one.
        Looper.prepare();
        mBatteryCheckAsyncTask = new BatteryCheckAsyncTask();

        if (!mCancelByBackgroundFlag) {
            mBatteryCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * M-Tracer端末とセンサのコネクションを開く<br>
     * <br>
     * 例外TypeがBLUETOOTH_CONNECTION_FAILURE，MTRACER_TIMEOUTとなる場合、 3回を上限にリトライしています<br>
     * 3回リトライされて失敗する場合があります<br>
     *
     * @throws SensorControllerException
     */
    public synchronized void openForLEDStatusChange(String address) throws SensorControllerException {

        // Connects and sets the LED, without starting a battery task or preparing a Looper.
        openSequence(address);
    }

    /**
     * M-Tracer端末とセンサのコネクションを開く<br>
     * <br>
     * 例外TypeがBLUETOOTH_CONNECTION_FAILURE，MTRACER_TIMEOUTとなる場合、 3回を上限にリトライしています<br>
     * 3回リトライされて失敗する場合があります<br>
     *
     * @throws SensorControllerException
     */
    public synchronized void openForFirmUpdate(String address) throws SensorControllerException {

        // Connects without a battery task; as with open, the calling thread must not already have
        // a Looper.
        openSequence(address);
        Looper.prepare();
    }

    /**
     * M-Tracer端末とセンサのコネクションを開く<br>
     * <br>
     * 例外TypeがBLUETOOTH_CONNECTION_FAILURE，MTRACER_TIMEOUTとなる場合、 3回を上限にリトライしています<br>
     * 3回リトライされて失敗する場合があります<br>
     *
     * @throws SensorControllerException
     */
    private void openSequence(String address) throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // 接続済みなら
        if (mIoController != null) {
            // A second open while connected is refused, so an existing mIoController is never
            // overwritten.
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // Cleared so that the first battery reading after this connection is always reported.
        mLastBatteryInfo = 0;
        synchronized (mBluetoothIOLock) {
            // 最初のMIコマンド送信前に待機するか
            boolean firstMIflag = true;

            // 起動待ちのための固定回数。M-Tracer端末にコマンド送信する直前の処理のため、前提エラーはありません
            for (int count = 0; count < OPEN_TRY_COUNT; count++) {
                // 最初の待ち時間用パケットストリーム
                MTPacketStream bluetoothPacketStream = null;
                // Up to OPEN_TRY_COUNT (3) attempts, each with a new SensorIoController and a new
                // stream; the first pass that completes returns from inside the loop.
                try {
                    // M-Tracer端末と接続
                    mIoController = new SensorIoController();
                    mIoController.open(address);

                    bluetoothPacketStream = new MTPacketStream();
                    // M-Tracer装置はモードを沿うしないととおらない
                    bluetoothPacketStream.setMIMode();

                    byte[] sendData = new byte[] { 0x4D, 0x49, 0x0D, 0x0A };// "MI\r\n"
                    // Only the first attempt sleeps 1000 ms before MI; later attempts have already
                    // waited 200 ms after the previous failure.
                    if (firstMIflag) {
                        // センサーの準備をしてからパケットがくるまで一秒ほどかかることが観測されたため。
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                    firstMIflag = false;

                    // レスポンスは必要ないため捨てる
                    sendCommandAndWaitReceiveResponse(sendData, 50, 30, bluetoothPacketStream);

                    // The MI reply (type 50, error 30) is discarded. The version must then have
                    // major 0 or 1 and end in C; otherwise the version error is thrown, and since
                    // it is neither a timeout nor a connection failure, it ends the retries at
                    // once.
                    GetFirmwareVersionResult getFirmwareVersionResult = getFirmwareVersion(bluetoothPacketStream);
                    if (getFirmwareVersionResult.mMajorVersion < 0 || getFirmwareVersionResult.mMajorVersion > 1) {
                        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_VERSION_UNMATCH);
                    }

                    // "C"で終わっていない場合ソフトウェアの修正が必要な可能性がある
                    Pattern pattern = Pattern.compile("C$");
                    if (!pattern.matcher(getFirmwareVersionResult.mFirmwareVersion).find()) {
                        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_NOT_SUPPORTED);
                    }

                    // Serial number, device name and model name are each read by a separate
                    // command, and each helper waits for its own reply type.
                    GetSerialNoResult getSerialNoResult = getSerialNo(bluetoothPacketStream);
                    GetDeviceNameResult getDeviceNameResult = getDeviceName(bluetoothPacketStream);
                    GetModelNameResult getModelNameResult = getModelName(bluetoothPacketStream);

                    // All six values go to preferences; the first write that returns false stops
                    // the chain and raises SENSOR_INFO_SAVE_ERROR, which is not retried.
                    if (!PreferenceAccessor.setConSensorFirmVersion(mContext, getFirmwareVersionResult.mFirmwareVersion) ||
                            !PreferenceAccessor.setConSensorFirmMajorVersion(mContext, getFirmwareVersionResult.mMajorVersion) ||
                            !PreferenceAccessor.setConSensorFirmMinorVersion(mContext, getFirmwareVersionResult.mMinorVirsion) ||
                            !PreferenceAccessor.setConSensorSerialNo(mContext, getSerialNoResult.mSerialNo) ||
                            !PreferenceAccessor.setConSensorDeviceName(mContext, getDeviceNameResult.mDeviceName) ||
                            !PreferenceAccessor.setConSensorModelName(mContext, getModelNameResult.mModelName)
                    ) {
                        throw new SensorControllerException(SensorControllerExceptionType.SENSOR_INFO_SAVE_ERROR);
                    }
                    // LED点灯
                    turnOnOrOffLED("26", bluetoothPacketStream);

                    return; // ループせず終了
                } catch (SensorControllerException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    // 接続に失敗
                    try {
                        // Every failure closes and clears the connection so a later open can start
                        // fresh; a failure while closing is only logged.
                        mIoController.close();
                    } catch (SensorControllerException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);
                    }
                    mIoController = null;

                    // リトライを行わない場合、呼び出し元へスローする
                    if ((e.getType() != SensorControllerExceptionType.MTRACER_TIMEOUT &&
                            e.getType() != SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE) ||
                            count >= OPEN_TRY_COUNT - 1) {
                        // Only MTRACER_TIMEOUT and BLUETOOTH_CONNECTION_FAILURE are retried, and
                        // the third failure is thrown whatever its type. For example, timeouts on
                        // the first two attempts followed by a success return normally.
                        throw e;
                    }

                    // リトライ間の時間を開けます
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);
                    }
                } finally {
                    if (bluetoothPacketStream != null) {
                        try {
                            bluetoothPacketStream.close();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                }
            }

        }
    }

    /**
     * スイングセンサー計測開始処理の実行を開始します<br>
     *
     * @throws SensorControllerException
     */
    public synchronized void startSampling() throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // 未接続なら
        if (mIoController == null) {
            // Sampling needs a connection made by one of the open methods; sendCommand checks this
            // again for every command.
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // Each call starts a new task and replaces the reference, so cancelSampling and
        // cancelSamplingBackground reach only the latest session.
        mSamplingMainAsyncTask = new SamplingMainAsyncTask();
        mSamplingMainAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * スイングセンサー計測を停止します<br>
     */
    public synchronized void cancelSampling() {
        // When no session is running, onFinishCancelation is posted here because no task will post
        // it. Otherwise the task is cancelled with the user reason and reports through its own
        // catch block.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // 非同期処理が未登録，もしくは停止済みなら
        if (mSamplingMainAsyncTask == null || mSamplingMainAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            // スイングセンサー計測を停止したことを通知
            mUIThreadHandler.post(new NotifyFinishCancelation());
            return;
        }

        // スイングセンサー計測を停止
        mSamplingMainAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
    }

    /**
     * スイングセンサー計測を停止します<br>
     */
    public synchronized void cancelSamplingBackground() {
        // A running session is cancelled with the background reason. If the battery task is
        // running, its polling loop posts MOVED_BACKGROUND after the cancel; if not, the notice is
        // posted here directly.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // スイング計測スレッドが稼働中なら
        if (mSamplingMainAsyncTask != null && mSamplingMainAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            // スイングセンサー計測を停止
            mSamplingMainAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
        }

        // 電池残量スレッドが未登録，未開始，もしくは停止済みなら
        if (mBatteryCheckAsyncTask == null || mBatteryCheckAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // バックグラウンドに遷移したことを通知
            mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
            return;
        }

        // 電池残量スレッドの停止
        mBatteryCheckAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
    }

    /**
     * M-Tracer端末とセンサのコネクションを閉じます<br>
     *
     * @throws SensorControllerException
     */
    public synchronized void close() throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));

        // 接続済みなら
        if (mIoController != null) {
            // バッテリチェック用スレッドを停止(この時点でスレッドは稼働中の場合のみ)
            if (mBatteryCheckAsyncTask != null && !mBatteryCheckAsyncTask.isCancelled()) {
                // The user reason makes the battery task end without an error notice once its
                // polling loop sees the cancel.
                mBatteryCheckAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
            }

            // Taking the lock makes the LED command and the disconnect wait for any battery query
            // or sampling session that is using the connection.
            synchronized (mBluetoothIOLock) {
                // センサのLEDを消灯.失敗しても無視.
                MTPacketStream bluetoothPacketStream = null;
                try {
                    bluetoothPacketStream = new MTPacketStream();
                    turnOnOrOffLED("00", bluetoothPacketStream);
                } catch (SensorControllerException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                } finally {
                    if (bluetoothPacketStream != null) {
                        try {
                            bluetoothPacketStream.close();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                }

                // センサと切断
                mIoController.close();
                // Cleared inside the lock, so later commands fail with a communication error
                // instead of writing to a closed controller.
                mIoController = null;
            }
        }
    }

    /**
     * センサのLEDを点灯.例外が発生しても無視.<br>
     *
     */
    public synchronized void turnOnLEDByError() {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // Sets LED pattern 62 under the I/O lock. Failures are only logged, so the caller gets no
        // sign of them.
        synchronized (mBluetoothIOLock) {
            MTPacketStream bluetoothPacketStream = null;
            try {
                bluetoothPacketStream = new MTPacketStream();
                turnOnOrOffLED("62", bluetoothPacketStream);
            } catch (SensorControllerException e) {
                LogUtil.e(TAG, "Print stack trace", e);
            } finally {
                if (bluetoothPacketStream != null) {
                    try {
                        bluetoothPacketStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        }
    }

    public synchronized void turnOffLED() {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // Same as turnOnLEDByError but with pattern 00, and it catches every Exception rather than
        // only SensorControllerException.
        synchronized (mBluetoothIOLock) {
            MTPacketStream bluetoothPacketStream = null;
            try {
                bluetoothPacketStream = new MTPacketStream();
                turnOnOrOffLED("00", bluetoothPacketStream);
            } catch (Exception e) {
                LogUtil.e(TAG, "Print stack trace", e);
            } finally {
                if (bluetoothPacketStream != null) {
                    try {
                        bluetoothPacketStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        }
    }

    /**
     * イベントリスナを設定します<br>
     *
     * @param listener リスナ
     */
    public void setListener(SensorControllerEventListener listener) {
        // The notifier Runnables read mListener when they run, so a listener must be set before
        // any task posts a notice; replacing it redirects notices that have not run yet.
        mListener = listener;
    }

    /**
     * 非同期処理の状態を返します<br>
     *
     * @return 状態
     */
    public AsyncTask.Status getBatteryCheckAsyncTaskStatus() {
        // Null before the first open. After that it gives the status of the most recent battery
        // task, which stays PENDING when the background flag kept it from starting.
        return mBatteryCheckAsyncTask == null ? null : mBatteryCheckAsyncTask.getStatus();
    }

    /**
     * 外装センサへコマンドを送信します<br>
     *
     * @param _sendData 送信データ
     * @throws SensorControllerException
     */
    private void sendCommand(byte[] _sendData) throws SensorControllerException {
        // 未接続なら
        if (mIoController == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // Writes the whole array in one call; every command passes through here, so all of them
        // fail the same way when no connection exists.
        mIoController.write(_sendData, 0, _sendData.length);
    }

    /**
     * 外装センサからのレスポンスを一つ受け取ります<br>
     *
     * @return 受信データ． 空配列が返ることはあり得る<br>
     * @throws SensorControllerException
     */
    private byte[] receiveResponse() throws SensorControllerException {
        // 未接続なら
        if (mIoController == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // レスポンスを受信(受信してないなら空配列を受け取ります．
        // 割り込みはInterruptedException を発生．ハンドルはしない)
        return mIoController.read(5000);
    }

    /**
     * Reads one chunk, appends it to the stream and returns every packet getPacket then yields. An
     * empty chunk raises no error here, which lets the sampling loops keep polling.
     */
    private List<MTPacket> receiveResponse(MTPacketStream bluetoothPacketStream) throws SensorControllerException {
        List<MTPacket> packets = new ArrayList<MTPacket>();

        byte[] receiveData = receiveResponse();
        // 今回受け取ったデータをストリームに蓄積
        try {
            bluetoothPacketStream.appendData(receiveData);
        } catch (MTPacketStreamException e1) {
            LogUtil.e(TAG, "Print stack trace", e1);
            // パケットではなく、データ格納の段階,つまりストリーム自身のエラー
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        MTPacket packet;
        // パケットの取得
        try {
            packet = bluetoothPacketStream.getPacket();
        } catch (MTPacketStreamException e1) {
            LogUtil.e(TAG, "Print stack trace", e1);
            // パケットではなく、データ格納の段階つまりストリーム自身のエラー
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        if (packet == null) {
            return packets;
        }

        // パケット解析
        while (packet != null) {
            packets.add(packet);

            try {
                packet = bluetoothPacketStream.getPacket();
            } catch (MTPacketStreamException e1) {
                LogUtil.e(TAG, "Print stack trace", e1);
                // パケットではなく、データ格納の段階つまりストリーム自身のエラー
                throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }
        }

        return packets;
    }

    /**
     * 計測装置へコマンドを送信し、指定レスポンスが帰るまで待ちます<br>
     *
     * @param sendData          送信データ
     * @param responsePacketType 待つべきレスポンス
     * @param errorPacketType    待っている時にエラーパケットをこなかったか監視します
     * @param btPacketStream    パケットストリーム．スレッドが一つの場合は使いまわすことができます．
     *                          スレッドが複数の場合は別のインスタンスを利用してください．
     * @return 受信パケットの一覧
     * @throws SensorControllerException
     */
    private List<MTPacket> sendCommandAndWaitReceiveResponse(
            byte[] sendData, int responsePacketType, int errorPacketType, MTPacketStream btPacketStream)
            throws SensorControllerException {
        // Returns every packet received up to and including the chunk that holds the response,
        // unrelated ones included; the sampling task passes those on to the analyzer. Besides
        // errorPacketType, type 30 always counts as an error, and an empty chunk ends the wait
        // with MTRACER_COMMUNICATION_ERROR.
        List<MTPacket> packets = new ArrayList<MTPacket>();

        // コマンド送信
        sendCommand(sendData);

        // 状態変化
        if (responsePacketType == 22) {
            // PHASE1 is set before any reply is read, so the cleanup path sends a stop even when
            // the start command is answered with an error.
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1;
        }

        byte[] receiveData = receiveResponse();
        while (receiveData.length > 0) {
            // コマンドの返信があるか
            boolean responseFound = false;
            // 受信したパケットの中にERがあるか
            boolean errorFound = false;
            // 受信したパケットの中にIMU切断エラーがあるか
            boolean batteryPowerDown = false;
            // 今回受け取ったデータをストリームに蓄積
            try {
                btPacketStream.appendData(receiveData);
            } catch (MTPacketStreamException e1) {
                LogUtil.e(TAG, "Print stack trace", e1);
                // パケットではなく、データ格納の段階つまりストリーム自身のエラー
                throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            MTPacket packet;
            // パケットの取得
            try {
                packet = btPacketStream.getPacket();
            } catch (MTPacketStreamException e1) {
                LogUtil.e(TAG, "Print stack trace", e1);
                // パケットではなく、データ格納の段階つまりストリーム自身のエラー
                throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            // パケット解析
            while (packet != null) {
                // 結果の追加
                packets.add(packet);

                // A chunk that holds both the response and an error packet returns normally,
                // because responseFound is checked before errorFound.
                if (packet.getType() == responsePacketType) {
                    responseFound = true;
                } else if (packet.getType() == errorPacketType || packet.getType() == 30) {
                    errorFound = true;
                    // Type 44 reaches this point only when it is the error type passed in, as with
                    // the extended setting command, and it selects IMU_DISCONNECTED instead of
                    // RECEIVE_ERROR_RESPONSE.
                    if (packet.getType() == 44) {
                        batteryPowerDown = true;
                    }
                }

                try {
                    packet = btPacketStream.getPacket();
                } catch (MTPacketStreamException e1) {
                    LogUtil.e(TAG, "Print stack trace", e1);
                    // パケットではなく、データ格納の段階つまりストリーム自身のエラー
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
            }

            // 戻り値を見つけたので、返却
            if (responseFound) {
                return packets;
            }

            // エラー値になっているので例外を返す
            if (errorFound) {
                SensorControllerException.SensorControllerExceptionType type;
                // IMU切断のエラーパケットかどうかをチェック
                if (batteryPowerDown) {
                    type = SensorControllerException.SensorControllerExceptionType.IMU_DISCONNECTED;
                } else {
                    type = SensorControllerException.SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE;
                }
                SensorControllerException e = new SensorControllerException(type);
                // The packets are attached so callers can read the error reason, as startSampling
                // and handleTransferError do.
                e.setPackets(packets);
                throw e;
            }

            // 応答パケットがない状態ですので、新しく受音センサから受信をおこないます
            receiveData = receiveResponse();
        }
        // 受け取りが失敗しました
        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
    }

    /**
     * 計測装置のステータスを返却します
     *
     * @param btPacketStream パケットストリーム
     * @return ステータス+バッテリ残量
     * @throws SensorControllerException
     */
    private VerifySensorStatusResult verifySensorStatus(MTPacketStream btPacketStream) throws SensorControllerException {
        VerifySensorStatusResult result = new VerifySensorStatusResult();

        byte[] sendData = new byte[] { 0x4D, 0x55, 0x0D, 0x0A };// "MU\r\n"
        // The helper returns only once a type-41 packet has arrived, so the loop below always sets
        // both the status and the battery fields.
        List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 41, 60, btPacketStream);

        for (MTPacket packet : packets) {
            if (packet.getType() == 41) {
                result.mSensorStatus = packet.getStatus();
                result.mBatteryInfo = packet.getBattery();
                break;
            }
        }
        return result;
    }

    /**
     * 計測装置のファームウェアのバージョン情報を返却します<br>
     *
     * @param btPacketStream パケットストリーム
     * @return ファームウェアの解析版バージョン
     * @throws SensorControllerException
     */
    private GetFirmwareVersionResult getFirmwareVersion(MTPacketStream btPacketStream) throws SensorControllerException {
        GetFirmwareVersionResult result = new GetFirmwareVersionResult();

        byte[] sendData = new byte[] { 0x4D, 0x56, 0x0D, 0x0A };// "MV\r\n"
        List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 42, 60, btPacketStream);

        for (MTPacket packet : packets) {
            if (packet.getType() == 42) {
                result.mFirmwareVersion = packet.getVersion();
                MessageFormat mf = new MessageFormat("VEPSON {0} {1}.{2} {3} {4}");
                Object[] parsedVersion;
                try {
                    // The version text is kept as the packet reports it, and the packet data,
                    // decoded as UTF-8, is also parsed against a fixed five-field pattern; text
                    // that does not match raises MTRACER_COMMUNICATION_ERROR.
                    parsedVersion = mf.parse(new String(packet.getData(), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    LogUtil.e(TAG, "Print stack trace", e1);
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                } catch (ParseException e2) {
                    LogUtil.e(TAG, "Print stack trace", e2);
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
                // Fields 1 and 2 sit on either side of the dot and become the major and minor
                // numbers; for example, text with 1.05 there gives major 1 and minor 5.
                result.mMajorVersion = Integer.parseInt((String) parsedVersion[1]);
                result.mMinorVirsion = Integer.parseInt((String) parsedVersion[2]);
                break;
            }
        }
        return result;
    }

    /**
     * 計測装置のシリアルNo.を返却します<br>
     *
     * @param btPacketStream パケットストリーム
     * @return シリアルNo.
     * @throws SensorControllerException
     */
    private GetSerialNoResult getSerialNo(MTPacketStream btPacketStream) throws SensorControllerException {
        GetSerialNoResult result = new GetSerialNoResult();

        byte[] sendData = new byte[] { 0x4D, 0x44, 0x53, 0x52, 0x0D, 0x0A };// "MDSR\r\n"
        // Waits for type 49 with 60 as the error type, and takes the serial number from the first
        // type-49 packet.
        List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 49, 60, btPacketStream);

        for (MTPacket packet : packets) {
            if (packet.getType() == 49) {
                result.mSerialNo = packet.getSerial();
                break;
            }
        }
        return result;
    }

    /**
     * 計測装置の装置名を返却します<br>
     *
     * @param btPacketStream パケットストリーム
     * @return 装置名
     * @throws SensorControllerException
     */
    private GetDeviceNameResult getDeviceName(MTPacketStream btPacketStream) throws SensorControllerException {
        GetDeviceNameResult result = new GetDeviceNameResult();

        byte[] sendData = new byte[] { 0x4D, 0x44, 0x42, 0x52, 0x0D, 0x0A };// "MDBR\r\n"
        // Waits for type 6 with 7 as the error type, and takes the device name from the first
        // type-6 packet.
        List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 6, 7, btPacketStream);

        for (MTPacket packet : packets) {
            if (packet.getType() == 6) {
                result.mDeviceName = packet.getDevice();
                break;
            }
        }
        return result;
    }

    /**
     * 計測装置のモデルNo.を返却します<br>
     *
     * @param btPacketStream パケットストリーム
     * @return モデルNo.
     * @throws SensorControllerException
     */
    private GetModelNameResult getModelName(MTPacketStream btPacketStream) throws SensorControllerException {
        GetModelNameResult result = new GetModelNameResult();

        byte[] sendData = new byte[] { 0x4D, 0x44, 0x4D, 0x52, 0x0D, 0x0A };// "MDMR\r\n"
        // Waits for type 12 with 13 as the error type, and takes the model name from the first
        // type-12 packet.
        List<MTPacket> packets = sendCommandAndWaitReceiveResponse(sendData, 12, 13, btPacketStream);

        for (MTPacket packet : packets) {
            if (packet.getType() == 12) {
                result.mModelName = packet.getModel();
                break;
            }
        }
        return result;
    }

    /**
     * 計測用センサのLEDを点灯もしくは消灯します<br>
     *
     * @param how      状態
     * @param btPacketStream パケットストリーム
     * @return パケットの一覧
     * @throws SensorControllerException
     */
    private List<MTPacket> turnOnOrOffLED(String how, MTPacketStream btPacketStream) throws SensorControllerException {
        // "ML" + 状態 + "\r\n"
        byte[] sendData = new byte[] { 0x4D, 0x4C, (byte) how.getBytes()[0], (byte) how.getBytes()[1], 0x0D, 0x0A };
        // Sends ML followed by the first two bytes of how, so how must hold at least two bytes. It
        // waits for type 27 with 60 as the error type and returns every packet received, which
        // during sampling can include measurement data.
        List<MTPacket> packet = sendCommandAndWaitReceiveResponse(sendData, 27, 60, btPacketStream);
        return packet;
    }

    public synchronized void fwStatusCheck() {
        // Each call starts an independent task; no reference is kept, so a status check cannot be
        // cancelled.
        StatusCheckAsyncTask asyncTask = new StatusCheckAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void transferFirmware(String path) {
        // The path is an asset path opened by loadFWData; any earlier transfer task is replaced
        // here without being cancelled.
        mTransferFirmwareTask = new TransferFirmwareAsyncTask();
        mTransferFirmwareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * When no transfer is running, the cancel notice is posted directly. Otherwise the task posts
     * it at its next handleCancellation check.
     */
    public synchronized void cancelTransferFirmware() {
        // 非同期処理が未登録，もしくは停止済みなら
        if (mTransferFirmwareTask == null || mTransferFirmwareTask.getStatus() == AsyncTask.Status.FINISHED) {
            // キャンセルが完了したことを通知
            mUIThreadHandler.post(new NotifyFinishCancelation());
            return;
        }

        // ファームウェア転送を停止
        mTransferFirmwareTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
    }

    /**
     * Same as cancelTransferFirmware, but with the background reason, so the outcome is a
     * MOVED_BACKGROUND error rather than onFinishCancelation.
     */
    public synchronized void cancelTransferFirmwareBackground() {
        // 非同期処理が未登録，もしくは停止済みなら
        if (mTransferFirmwareTask == null ||
                mTransferFirmwareTask.getStatus() == AsyncTask.Status.FINISHED) {
            // バックグランドに遷移したことを通知
            mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
            return;
        }

        // ファームウェア転送を停止
        mTransferFirmwareTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
    }

    public synchronized void rewriteExecution() {
        // Each call starts an independent rewrite task; no reference is kept, so it cannot be
        // cancelled.
        RewriteExecutionAsyncTask asyncTask = new RewriteExecutionAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //
    // ヘルパクラス
    //

    // 以下，ランナブル
    // for Handler

    /**
     * スイングセンサー計測中のアドレスポジションを検出したことをリスナに通知します<br>
     */
    private class NotifyDetectAddressPosition implements Runnable {

        /**
         * Each notifier below runs on the handler's thread and forwards to whatever listener
         * mListener holds at that moment.
         */
        public void run() {
            mListener.onDetectAddressPosition();
        }
    }

    /**
     * スイングセンサー計測中のインパクトを検出したことをリスナに通知します<br>
     */
    private class NotifyDetectImpact implements Runnable {

        public void run() {
            mListener.onDetectImpact();
        }
    }

    /**
     * スイングセンサー計測中の終了を通知します<br>
     */
    private class NotifyFinishSampling implements Runnable {

        public void run() {
            mListener.onFinishSampling();
        }
    }

    /**
     * スイングデータの受信が完了したことをリスナに通知します<br>
     */
    private class NotifyFinishDataReceive2 implements Runnable {
        /**
         * Holds the analysis result built by the sampling task until the handler runs this
         * notifier.
         */
        private AnalysisSwingData mAsd = null;

        public NotifyFinishDataReceive2(AnalysisSwingData asd) {
            mAsd = asd;
        }

        public void run() {
            mListener.onFinishDataReceive2(mAsd);
        }
    }

    /**
     * エラーが発生したことをリスナに通知します<br>
     */
    private class NotifyDetectError implements Runnable {
        /**
         * Each constructor sets only one of the two fields. An exception passed in is forwarded
         * unchanged, while a bare type is wrapped in a new exception when run executes.
         */
        private SensorControllerException mE = null;
        private SensorControllerExceptionType mType = SensorControllerExceptionType.NONE;

        public NotifyDetectError(SensorControllerExceptionType type) {
            mType = type;
        }

        public NotifyDetectError(SensorControllerException e) {
            mE = e;
        }

        public void run() {
            if (mE != null) {
                mListener.onDetectError(mE);
            } else {
                SensorControllerException e = new SensorControllerException(mType);
                mListener.onDetectError(e);
            }
        }
    }

    /**
     * 電池残量が変化したことをリスナに通知します
     */
    private class NotifyChangeBattery implements Runnable {

        /**
         * The fraction on the 35..59 scale, computed by the posting task; it is 0 for levels at or
         * below 35.
         */
        private float mBattery = 0;

        public NotifyChangeBattery(float fBattery) {
            mBattery = fBattery;
        }

        public void run() {
            mListener.onChangeBattery(mBattery);
        }
    }

    /**
     * 非同期処理のキャンセルが完了したことをリスナに通知します
     */
    private class NotifyFinishCancelation implements Runnable {

        public void run() {
            // Posted after a user cancel, or directly when a cancel request finds no task running.
            mListener.onFinishCancelation();
        }
    }

    private class NotifySuccessFWStatusCheck implements Runnable {

        public void run() {
            mListener.onSuccessFWUpdateStatusCheck();
        }
    }

    private class NotifySuccessFWTransfer implements Runnable {

        public void run() {
            mListener.onSuccessFWTransfer();
        }
    }

    private class NotifySuccessFWRewriteExecution implements Runnable {

        public void run() {
            mListener.onSuccessFWRewriteExecution();
        }
    }
}
