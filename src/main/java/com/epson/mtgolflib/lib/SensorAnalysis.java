package com.epson.mtgolflib.lib;

import com.epson.mtgolflib.dto.AnalysisSwingData;

/**
 * センサーデータ切り出し処理Java側IF
 */
public class SensorAnalysis {

    static {
        // Same native library as MotionAnalysis, and one load per class loader serves both
        // classes.
        System.loadLibrary("MTGolfAnalysisLib");
    }

    /**
     * センサーデータ切り出し初期化.
     */
    public void init() {
        // Pairs with terminate. The packet methods and getters below work on the native state set
        // up here.
        initSensorAnalysis();
    }

    /**
     * センサーデータ切り出し終了.
     */
    public void terminate() {
        terminateSensorAnalysis();
    }

    /**
     * 拾ったパケットをセットする.
     * 
     * @param packetType パケット種別
     * @param packetData 拾ったデータ
     * @return 処理結果　trueなら処理成功
     */
    public boolean setAddressPacket(int packetType, byte[] packetData) {
        // 引数パケットからアドレスを検出する
        boolean ret = detectAddressPacket(packetType, packetData);
        // アドレスが情報が検出できたか結果を返す
        return ret;
    }

    /**
     * インパクトデータ取得.
     * 
     * @param packetType パケット種別
     * @param packetData パケットデータ
     * @return インパクトパケット通番
     */
    public int setImpactPacket(int packetType, byte[] packetData) {

        // Unlike the other two setters, this returns an int, the impact packet sequence number,
        // rather than a success flag.
        int ret = detectImpactPacket(packetType, packetData);

        return ret;
    }

    /**
     * アドレスとインパクトの間の任意のサイズのスイングデータを受け付ける.
     * 
     * @param packetType パケット種別
     * @param packetData パケットデータ
     * @return スイングかどうか　trueなら処理正常完了
     */
    public boolean setSwingDataPacket(int packetType, byte[] packetData) {
        boolean ret = appendSwingDataPacket(packetType, packetData);
        return ret;
    }

    /**
     * 解析用のスイングデータを取得する.
     * 
     * @return 解析用のスイングデータ
     */
    public AnalysisSwingData getAnalysisSwingData() {
        // The three parts are taken from the native side as they stand. If any of them is null,
        // MotionAnalysis.exec rejects the data with BAD_SWING_DATA.
        AnalysisSwingData elements = new AnalysisSwingData();

        byte[] address = getAddressData();
        byte[] swingData = getSwingData();
        byte[] impact = getImpactData();
        
        elements.setAddressData(address);
        elements.setLowSwingData(swingData);
        elements.setImpactData(impact);

        return elements;
    }

    /**
     * センサーデータ切り出し初期化.
     */
    private native void initSensorAnalysis();

    /**
     * センサーデータ切り出し終了.
     */
    private native void terminateSensorAnalysis();

    /**
     * 拾ったパケットをセットする.
     * 
     * @param packetType パケット種別
     * @param data 拾ったデータ
     * @return 処理結果　trueなら処理成功
     */
    private native boolean detectAddressPacket(int packetType, byte[] data);

    /**
     * インパクトデータ取得.
     * 
     * @param packetType パケット種別
     * @param data パケットデータ
     * @return インパクトパケット通番
     */
    private native int detectImpactPacket(int packetType, byte[] data);

    /**
     * 切り出したデータのアドレス部分を取得する.
     * 
     * @return 切り出したデータのアドレス部分
     */
    private native byte[] getAddressData();

    /**
     * 切り出したデータのインパクト部分を取得する.
     * 
     * @return 切り出したデータのインパクト部分
     */
    private native byte[] getImpactData();

    /**
     * アドレスとインパクトの間の任意のサイズのスイングデータを受け付ける.
     * 
     * @param packetType パケット種別
     * @param data パケットデータ
     * @return スイングかどうか　trueなら処理正常完了
     */
    private native boolean appendSwingDataPacket(int packetType, byte[] data);

    /**
     * アドレスとインパクトの間のスイングデータを取得する.
     * 
     * @return スイングデータ
     */
    private native byte[] getSwingData();

    /**
     * 全スイングデータを取得する.
     * 
     * @return 全スイングデータ
     */
    @SuppressWarnings("unused")
    private native byte[] getAllSwingData();
}
