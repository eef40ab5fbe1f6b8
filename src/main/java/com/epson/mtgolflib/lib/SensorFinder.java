/*
 * Picks which paired Bluetooth sensors to connect to. getResult keeps bonded devices that
 * advertise SensorController.MY_UUID_SECURE and are named "MT" plus five letters or digits. When
 * more than one qualifies, broadcast runs a discovery scan to keep only those actually seen
 * nearby. The scan results are collected by mDevieFoundReceiver while broadcast waits on
 * mBroadcastLatch for up to 10 seconds. Both sides lock on the SensorFinder instance, and
 * mBroadcastRegisterFlag tells the receiver whether to act.
 */
package com.epson.mtgolflib.lib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.exception.SensorControllerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * センサを探すクラス.
 */
public class SensorFinder {

    /**
     * デバッグ用のTAG.
     */
    private static final String TAG = "SensorFinder";
    /**
     * デバイスアドレスリスト.
     */
    private List<String> mSensorAddressList = new ArrayList<String>();
    /**
     * 検知できたアドレスリスト.
     */
    private List<String> mDiscoveredAddressList = new ArrayList<String>();
    /**
     * Reviever待ちのラッチ.
     */
    private CountDownLatch mBroadcastLatch = new CountDownLatch(1);
    /**
     * ラッチの待ち時間.
     */
    private final int mBroadcastWaitTime = 10;
    /**
     * Broadcastのレシーバー登録フラグ.
     */
    private boolean mBroadcastRegisterFlag = false;

    /**
     * Stored by getResult so cancelBroadcast can stop a scan started from it; it is null until
     * getResult runs.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * コンストラクタ.
     */
    public SensorFinder() {
    }

    /**
     * 接続可能なかどうか検知する.
     * 
     * @param mainActivity Activityのコンテキスト
     * @return 接続可能なセンサのアドレスリスト
     * @throws SensorControllerException センサに関する例外
     */
    public List<String> getResult(Context mainActivity) throws SensorControllerException {

        List<String> result = new ArrayList<String>();

        // ローカルのBluetoothアダプタを取得
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a disabled adapter both give CONFIRM_BLUETOOTH_SETTINGS, while no
        // suitable paired device gives SENSOR_NOT_FOUND.
        if (mBluetoothAdapter == null) {
            // Bluetoothが利用できないので終了
            throw new SensorControllerException(
                    SensorControllerException.SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS);
        }

        // Bluetoothが有効かどうか確認
        // 無効になっていれば例外
        if (!mBluetoothAdapter.isEnabled()) {
            throw new SensorControllerException(
                    SensorControllerException.SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS);
        } else {
            // ペアリング済みデバイスを取得
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices == null) {
                // デバイスが見つからない場合は終了
                throw new SensorControllerException(
                        SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND);
            }

            // ペアリング済みデバイスリストから接続可能なデバイス一覧を作成
            for (BluetoothDevice device : pairedDevices) {
                // Only bonded devices are considered, so an unpaired sensor is never returned even
                // when it is in range.
                if (isMTracer(device)) {
                    result.add(device.getAddress());
                }
            }
            // 該当するセンサが1つもなければ例外
            if (result.isEmpty()) {
                throw new SensorControllerException(
                        SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND);
            } else {
                List<String> foundModules = new ArrayList<String>();
                // With two or more candidates the scan decides which are nearby; with exactly one,
                // that device is returned without a range check.
                if (result.size() > 1) {

                    // broadcast clears the list passed to it, and that list is result, so only
                    // foundModules is used from here on.
                    foundModules = broadcast(result, mainActivity, mBluetoothAdapter);

                } else {

                    // 1つの場合はブロードキャストは送信しない
                    foundModules = result;
                }

                if (foundModules.isEmpty()) {
                    throw new SensorControllerException(
                            SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND);
                }
                return foundModules;
            }
        }
    }

    /**
     * 接続対象のUUIDがMTracerのセンサのものかどうか調べる.
     * 
     * @param device 調べるBluetoothDevice
     * @return trueなら接続対象
     */
    @SuppressLint("NewApi")
    private boolean isMTracer(BluetoothDevice device) {
        final boolean isMTracer;

        // When the cached UUID list is null, fetchUuidsWithSdp starts a query whose answer arrives
        // later as a broadcast. The second getUuids can therefore still return null, and the
        // device is then rejected.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) {
            device.fetchUuidsWithSdp();
            uuids = device.getUuids();
        }

        if (uuids != null) {
            // UUIDが取得できた場合は処理
            boolean isMatch = false;
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(SensorController.MY_UUID_SECURE)) {
                    isMatch = true;
                    break;
                }
            }
            // UUID検索にヒットした場合
            if (isMatch) {
                String deviceName = device.getName();
                if (deviceName != null) {
                    // 名前チェック
                    LogUtil.d(TAG, "  Device name = " + deviceName);
                    // Because of ^ and $, find must match the whole name: "MTAB123" passes, while
                    // "MT12345X" and "mtAB123" fail.
                    Pattern p = Pattern.compile("^MT[A-Za-z0-9]{5}$");
                    Matcher m = p.matcher(deviceName);
                    boolean find = m.find();
                    if (find) {
                        isMTracer = true;
                    } else {
                        isMTracer = false;
                    }
                } else {
                    // 名前が取れないのは接続失敗とみなす
                    isMTracer = false;
                }
            } else {
                // UUID検索にヒットしない場合
                isMTracer = false;
            }
        } else {
            isMTracer = false;
        }
        return isMTracer;
    }

    /**
     * 候補の機器が周囲に存在するかをBluetoothの検索で調査.
     * 
     * @param result 調べる候補の機器アドレスリスト
     * @param mainActivity 呼び出し元Activity
     * @param bluetoothAdapter 端末のBluetoothアダプタ
     * @return broadcastの結果
     * @throws SensorControllerException ブロードキャストに失敗
     */
    private List<String> broadcast(final List<String> result, Context mainActivity,
            BluetoothAdapter bluetoothAdapter) throws SensorControllerException {

        // Broadcastで登録の結果を見つける変数
        mSensorAddressList = result;
        // Broadcastのレシーバー登録
        IntentFilter filter = new IntentFilter();
        // ACTION_FOUND reports each device the scan sees; ACTION_DISCOVERY_FINISHED ends the wait
        // when no candidate showed up.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mainActivity.registerReceiver(mDevieFoundReceiver, filter);
        mBroadcastRegisterFlag = true;

        // A new latch is made for each scan, because a CountDownLatch that has reached zero cannot
        // be reset.
        mBroadcastLatch = new CountDownLatch(1);
        mDiscoveredAddressList.clear();

        // 機器を探す.
        bluetoothAdapter.startDiscovery();

        try {
            // Waits until the first candidate is found, discovery finishes, or 10 seconds pass.
            // The await result is ignored and an interruption is only logged, so all cases reach
            // the same cleanup. Without a handler, onReceive runs on the main thread, so the wait
            // can end early only when this is called from another thread.
            mBroadcastLatch.await(mBroadcastWaitTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // Uses the same lock as onReceive, so a broadcast arriving after the flag is cleared sees
        // false and leaves the lists alone.
        synchronized (this) {
            bluetoothAdapter.cancelDiscovery();

            // This also empties the caller's result list, because mSensorAddressList refers to
            // that same list.
            mSensorAddressList.clear();

            // Broadcastのレシーバー解除
            if (mBroadcastRegisterFlag) {
                try {
                    // Failures are logged and ignored, for example when outside code has already
                    // unregistered the receiver obtained through getBroadcastReceiver.
                    mainActivity.unregisterReceiver(mDevieFoundReceiver);
                } catch (Exception e) {
                    LogUtil.d("M-Tracer", e.getMessage(), e);
                }
                mBroadcastRegisterFlag = false;
            }
        }
        // 見つからなかった場合は例外
        if (mDiscoveredAddressList.isEmpty()) {
            // The latch releases on the first match, so candidates reported only after the cleanup
            // are not included.
            throw new SensorControllerException(
                    SensorControllerException.SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }

        // Returns the field itself, which the next broadcast call clears.
        return mDiscoveredAddressList;
    }

    /**
     * ブロードキャストのキャンセル.
     */
    public void cancelBroadcast() {

        // Does nothing before getResult has set the adapter; it only stops the scan and does not
        // count down the latch.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * レシーバーを取得する.
     * 
     * @return レシーバー
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return mDevieFoundReceiver;
    }

    /**
     * ブロードキャストレシーバーの登録を設定する.
     * 
     * @param broadcastRegisterFlag trueなら登録済み
     */
    public void setBroadcastRegisterFlag(final boolean broadcastRegisterFlag) {
        // Lets outside code that unregisters the receiver mark it as unregistered, so broadcast
        // skips its own unregister and the receiver ignores further broadcasts.
        mBroadcastRegisterFlag = broadcastRegisterFlag;
    }

    /**
     * ブロードキャストレシーバーの登録を取得する.
     * 
     * @return レシーバーの登録状態
     */
    public boolean getBroadcastRegisterFlag() {
        return mBroadcastRegisterFlag;
    }

    /**
     * Broadcastのレシーバー.
     */
    private final BroadcastReceiver mDevieFoundReceiver = new BroadcastReceiver() {

        /**
         * ブロードキャストのレシーバー.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (SensorFinder.this) {
                if (!mBroadcastRegisterFlag) {
                    return;
                }
                handleReceive(intent);
            }
        }

        private void handleReceive(Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice Device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // A found device with no name is ignored, even when its address is one of the
                // candidates.
                String mDValue = Device.getName();
                final String address = Device.getAddress();
                if (mDValue != null) {
                    for (final String addres : mSensorAddressList) {
                        // Addresses are compared as exact strings; a match records the address and
                        // releases the waiting scan.
                        if (addres.compareTo(address) == 0) {
                            mDiscoveredAddressList.add(address);
                            mBroadcastLatch.countDown();
                            break;
                        }
                    }
                }
            }
            // センサが見つからなかった場合のカウントダウン用
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Also fires after a match, which is harmless because countDown on a latch already
                // at zero has no effect.
                mBroadcastLatch.countDown();
            }
        }
    };
}
