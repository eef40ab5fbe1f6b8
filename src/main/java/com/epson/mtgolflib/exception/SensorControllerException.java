/*
 * Checked exception for sensor connection and communication failures that pairs a
 * SensorControllerExceptionType code with an optional list of packets already received. The
 * constructor sets only the type, and the packet list stays null until setPackets is called, so
 * callers of getPackets must handle null. It uses MTGolfException's no-argument constructor, so
 * there is no message or cause and the type is the only way to tell failures apart.
 */
package com.epson.mtgolflib.exception;

import com.epson.mtgolflib.lib.MTPacket;

import java.util.List;

/**
 * Sensor接続に関して発生するException。エラーの種別と受信済みのパケットを保持する。
 */
public class SensorControllerException extends MTGolfException {
    private static final long serialVersionUID = 1L;

    private SensorControllerExceptionType mType;

    /**
     * Held by reference: setPackets stores the given list itself, so later changes to that list
     * show through getPackets.
     */
    private List<MTPacket> mPackets;

    public SensorControllerException(SensorControllerExceptionType code) {
        this.setType(code);
    }

    public SensorControllerExceptionType getType() {
        return mType;
    }

    public void setType(SensorControllerExceptionType type) {
        this.mType = type;
    }

    public List<MTPacket> getPackets() {
        return mPackets;
    }

    public void setPackets(List<MTPacket> packets) {
        this.mPackets = packets;
    }

    /**
     * NONE marks no specific cause. Ordinals follow declaration order, so inserting a constant
     * shifts the ordinal of every constant after it.
     */
    public enum SensorControllerExceptionType {
        NONE,

        MTRACER_VERSION_UNMATCH,

        MTRACER_NOT_SUPPORTED,

        /** データ書き込みエラー **/
        DATA_WRITING_FAILED,

        /** 電池残量の不足 **/
        MTRACER_BATTERY_ALERT,

        MOVED_BACKGROUND,

        /** データ不足エラー **/
        NOT_ENOUGH_DATA_SIZE,

        /** Trans modeの不一致 **/
        TRANS_MODE_UNMATCH,

        /** Address時点を特定できないエラー **/
        ADDRESS_UNDETECTED,

        /** Impact時点を特定できないエラー **/
        IMPACT_UNDETECTED,

        /** 通信エラー **/
        MTRACER_COMMUNICATION_ERROR,

        /** Sensorからエラー応答を受信 **/
        RECEIVE_ERROR_RESPONSE,

        /** センサーが見つからないエラー **/
        SENSOR_NOT_FOUND,

        /** Bluetooth接続エラー **/
        BLUETOOTH_CONNECTION_FAILURE,

        /** タイムアウト **/
        MTRACER_TIMEOUT,

        /** ユーザー操作による中断 **/
        CANCEL_BY_USER,


        /** Bluetooth設定の確認 **/
        CONFIRM_BLUETOOTH_SETTINGS,

        /** センサー情報の保存に失敗 **/
        SENSOR_INFO_SAVE_ERROR,

        /** IMUの切断 **/
        IMU_DISCONNECTED,

        /** 電池残量の不足（Firmwareステータス） **/
        FW_STATUS_MTRACER_BATTERY_ALERT,

        /** USB未接続エラー（Firmwareステータス） **/
        FW_STATUS_USB_NOT_CONNECTED,

        /** EEPROMエラー（Firmwareステータス） **/
        FW_STATUS_EEPROM_ERROR,

        /** 計測不可（Firmwareステータス） **/
        FW_STATUS_UNMEASURABLE,

        /** Firmwareバイナリのサイズが不正 **/
        FW_BINARY_SIZE_ERROR,

        /** Firmwareバイナリのチェックサムが不正 **/
        FW_BINARY_CHECK_SUM_ERROR,

        /** Firmwareバイナリなし **/
        FW_BINARY_NONE;
    }
}
