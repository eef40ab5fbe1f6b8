/*
 * Mutable holder for one packet received from the sensor. It holds an int type tag plus payload
 * fields: raw bytes, version, serial, device, model and imu strings, range and center, reason and
 * error codes, three gyro and three accelerometer axes, a 70g acceleration value, battery and
 * status. Every field starts at null or zero and the type at PACKET_NONE. Each setter stores its
 * argument as given with no checks, so which fields carry meaning is decided by the code that
 * fills the packet. SensorControllerException carries lists of these packets, and equality is by
 * identity since no equals is declared.
 */
package com.epson.mtgolflib.lib;

/**
 * センサーから受信したデータを保持するパケット。
 */
public class MTPacket {

    // パケット種別
    public static final int PACKET_AA = 0x01;
    /**
     * Type codes run consecutively from 0x01 to 0x36 with no repeats. PACKET_NONE is 0x3C, outside
     * that range, and is the starting type, so a packet still reading 0x3C was either never given
     * a type or was set to PACKET_NONE.
     */
    public static final int PACKET_AN = 0x02;
    public static final int PACKET_BA = 0x03;

    public static final int PACKET_BN = 0x04;
    public static final int PACKET_CA = 0x05;
    public static final int PACKET_DBA = 0x06;
    public static final int PACKET_DBN = 0x07;
    public static final int PACKET_DDA = 0x08;
    public static final int PACKET_DDN = 0x09;
    public static final int PACKET_DIA = 0x0A;
    public static final int PACKET_DIN = 0x0B;
    public static final int PACKET_DMA = 0x0C;
    public static final int PACKET_DMN = 0x0D;
    public static final int PACKET_EA = 0x0E;
    public static final int PACKET_FA = 0x0F;
    public static final int PACKET_FN = 0x10;
    public static final int PACKET_GA = 0x11;
    public static final int PACKET_HA = 0x12;
    public static final int PACKET_HN = 0x13;
    public static final int PACKET_JA = 0x14;
    public static final int PACKET_JN = 0x15;

    public static final int PACKET_KSA = 0x16;
    public static final int PACKET_KSN = 0x17;
    public static final int PACKET_KCA = 0x18;
    public static final int PACKET_KPA = 0x19;
    public static final int PACKET_KPN = 0x1A;
    public static final int PACKET_LA = 0x1B;
    public static final int PACKET_MA = 0x1C;
    public static final int PACKET_MN = 0x1D;
    public static final int PACKET_NS = 0x1E;
    public static final int PACKET_OA = 0x1F;
    public static final int PACKET_ON = 0x20;
    public static final int PACKET_P = 0x21;
    public static final int PACKET_Q = 0x22;
    public static final int PACKET_S = 0x23;
    public static final int PACKET_RA = 0x24;
    public static final int PACKET_SA = 0x25;
    public static final int PACKET_SN = 0x26;
    public static final int PACKET_TA = 0x27;
    public static final int PACKET_TN = 0x28;
    public static final int PACKET_U = 0x29;
    public static final int PACKET_V = 0x2A;
    public static final int PACKET_WA = 0x2B;
    public static final int PACKET_WN = 0x2C;
    public static final int PACKET_XA = 0x2D;
    public static final int PACKET_YA = 0x2E;
    public static final int PACKET_YN = 0x2F;
    public static final int PACKET_Z = 0x30;
    public static final int PACKET_DSA = 0x31;
    public static final int PACKET_I = 0x32;
    public static final int PACKET_AT_A = 0x33;
    public static final int PACKET_AT_NS = 0x34;
    public static final int PACKET_BLACKET_A = 0x35;
    public static final int PACKET_BLACKET_NS = 0x36;

    /**  種別なし **/
    public static final int PACKET_NONE = 0x3C;



    //構造体カラム
    private int mType = PACKET_NONE;
    /**
     * Stored by reference: setData keeps the caller's array itself, so changing that array
     * afterward changes what getData returns; a packet that never received data returns null.
     */
    private byte[] mData = null;
    private String mVersion = null;
    private String mSerial = null;
    private String mDevice = null;
    private String mModel = null;
    private String mImu = null;
    /**
     * Follows the same reference rule as mData and stays null until setRange is called.
     */
    private byte[] mRange = null;
    /**
     * short is signed and holds -32768 to 32767, so a raw 0xFFFF reads as -1 and needs & 0xFFFF to
     * give 65535.
     */
    private short mCenter = 0;
    /**
     * Java bytes are signed, so a stored 0xC8 reads back as -56 and & 0xFF recovers 200; this
     * applies to reason, error, battery and status alike.
     */
    private byte mReason = 0;
    private byte mError = 0;
    /**
     * The 0f literals widen to 0.0, so an unset reading is exactly zero and cannot be told apart
     * from a real zero reading.
     */
    private double mGyroX = 0f;
    private double mGyroY = 0f;
    private double mGyroZ = 0f;
    private double mAcclX = 0f;
    private double mAcclY = 0f;
    private double mAcclZ = 0f;
    private double mAccl70g = 0f;
    private byte mBattery = 0;
    private byte mStatus = 0;

    public int getType() {
        return this.mType;
    }

    /**
     * Any int is accepted, not only the PACKET_* codes, so code comparing types cannot assume the
     * value is one from the list.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public byte[] getData() {
        return this.mData;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setSerial(String mSerial) {
        this.mSerial = mSerial;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public String getImu() {
        return mImu;
    }

    public void setImu(String mImu) {
        this.mImu = mImu;
    }

    public byte[] getRange() {
        return mRange;
    }

    public void setRange(byte[] mRange) {
        this.mRange = mRange;
    }

    public short getCenter() {
        return mCenter;
    }

    public void setCenter(short mCenter) {
        this.mCenter = mCenter;
    }

    public byte getReason() {
        return mReason;
    }

    public void setReason(byte mReason) {
        this.mReason = mReason;
    }

    public byte getError() {
        return mError;
    }

    public void setError(byte mError) {
        this.mError = mError;
    }

    public double getGyroX() {
        return mGyroX;
    }

    public void setGyroX(double mGyroX) {
        this.mGyroX = mGyroX;
    }

    public double getGyroY() {
        return mGyroY;
    }

    public void setGyroY(double mGyroY) {
        this.mGyroY = mGyroY;
    }

    public double getGyroZ() {
        return mGyroZ;
    }

    public void setGyroZ(double mGyroZ) {
        this.mGyroZ = mGyroZ;
    }

    public double getAcclX() {
        return mAcclX;
    }

    public void setAcclX(double mAcclX) {
        this.mAcclX = mAcclX;
    }

    public double getAcclY() {
        return mAcclY;
    }

    public void setAcclY(double mAcclY) {
        this.mAcclY = mAcclY;
    }

    public double getAcclZ() {
        return mAcclZ;
    }

    public void setAcclZ(double mAcclZ) {
        this.mAcclZ = mAcclZ;
    }

    public double getAccl70g() {
        return mAccl70g;
    }

    public void setAccl70g(double mAccl70g) {
        this.mAccl70g = mAccl70g;
    }

    public byte getBattery() {
        return mBattery;
    }

    /**
     * Stores the byte unchanged with no range check, so any value from -128 to 127 can be set.
     */
    public void setBattery(byte mBattery) {
        this.mBattery = mBattery;
    }

    public byte getStatus() {
        return mStatus;
    }

    public void setStatus(byte mStatus) {
        this.mStatus = mStatus;
    }
}
