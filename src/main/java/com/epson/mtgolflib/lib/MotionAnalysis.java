/*
 * Connects Java to the native analysis library. init passes handedness, club length converted from
 * inches to metres and player height converted from centimetres to metres. exec joins the three
 * captured swing chunks into one buffer and runs the native analysis, and terminate ends the
 * session. After a successful native run, exec pulls each result out of native state through typed
 * getters chosen by the integer keys below, and copies them into a SwingAnalysisResultInfo. A null
 * or unusable input, a negative impact index or a native failure is reported as a BAD_SWING_DATA
 * MotionAnalysisException.
 */
package com.epson.mtgolflib.lib;

import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.exception.MotionAnalysisException;

import java.nio.ByteBuffer;

/**
 * スイング解析実行処理Java側IF
 */
public final class MotionAnalysis {

    /**
     * 解析アルゴリズムのバージョン
     */
    public static final String ALGORITHM_VERSION = "1.0.0";

    /**
     * Keys select which value the native getters return, and their numbers are shared with the
     * native library. They are not in declaration order: KEY_TOP_TIME is 38 while its neighbours
     * are 27 to 29. Renumbering one here changes which native value is read.
     */
    public static final int KEY_SENSOR_GYRO = 0;
    public static final int KEY_SENSOR_ACCELERATION = 1;
    public static final int KEY_SENSOR_VELOCITY = 2;
    public static final int KEY_SENSOR_POSITION = 3;
    public static final int KEY_SENSOR_QUATERNION = 4;

    public static final int KEY_HEAD_POSITION = 5;
    public static final int KEY_GRIP_POSITION = 6;
    public static final int KEY_SAMPLING_RATE = 7;
    public static final int KEY_SHAFT_LENGTH = 8;
    public static final int KEY_ADDRESS_INDEX = 9;
    public static final int KEY_TOP_INDEX = 10;
    public static final int KEY_IMPACT_INDEX = 11;
    public static final int KEY_FINISH_INDEX = 12;

    public static final int KEY_BACK9_INDEX = 13;
    public static final int KEY_HALFWAY_BACK_INDEX = 14;
    public static final int KEY_GRIP_MAX_SPEED_INDEX = 15;
    public static final int KEY_GRIP_MAX_SPEED = 16;
    public static final int KEY_IMPACT_GRIP_SPEED = 17;
    public static final int KEY_GRIP_RATIO = 18;
    public static final int KEY_HEAD_MAX_SPEED_INDEX = 19;
    public static final int KEY_IMPACT_HEAD_SPEED = 20;

    public static final int KEY_MAX_ROTATION = 21;
    public static final int KEY_MIN_ROTATION = 22;
    // Back9
    public static final int KEY_CLUB_ROTATION_HALFWAY_BACK = 23;
    public static final int KEY_CLUB_ROTATION_TOP = 24;
    public static final int KEY_CLUB_ROTATION_IMPACT = 25;
    public static final int KEY_CLUB_ROTATION = 26;
    public static final int KEY_TEMPO_RATIO = 27;
    public static final int KEY_BACK_SWING_TIME = 28;
    public static final int KEY_DOWN_SWING_TIME = 29;
    public static final int KEY_TOP_TIME = 38;
    public static final int KEY_MAX_ROTATION_INDEX = 36;
    public static final int KEY_MIN_ROTATION_INDEX = 37;

    public static final int KEY_IMPACT_FACE_ANGLE = 30;
    public static final int KEY_ENTRY_ANGLE_HORIZONTAL = 31;
    public static final int KEY_ENTRY_ANGLE_VERTICAL = 32;

    public static final int KEY_HEAD_SPEED = 33;
    public static final int KEY_GRIP_SPEED = 34;

    public static final int KEY_ESTIMATED_CARRY = 35;

    public static final int KEY_QUATERNION_ADDRESS = 39;

    // 転送データ内のヘッダー部のオフセット位置
    private static final int HEADER_OFFSET_INDEX = 20;

    // ヘッダーサイズ
    private static final int HEADER_SIZE = 32;

    /**
     * Five-byte marker that exec writes after the low-swing body and before the impact body; its
     * length is counted in swingDataSize.
     */
    private static final byte[] KPA_FLAG = {0x4b, 0x50, 0x41, 0x0D, 0x0A};
    /**
     * Five-byte marker that exec writes at the very end of the combined buffer, after the impact
     * body.
     */
    private static final byte[] P_FLAG = {0x50, 0x00, 0x00, 0x0D, 0x0A};

    static {
        // Runs once when the class is loaded; if the native library cannot be loaded, class
        // initialisation fails and none of the native methods can be called.
        System.loadLibrary("MTGolfAnalysisLib");
    }

    /**
     * スイング解析初期化.
     * @param isRight 右打ちならtrue
     * @param clubLength ユーザーのクラブ長さ (インチ単位)
     * @param playerHeight ユーザーの身長 (cm単位)
     * @param algorithmVersion 解析アルゴリズムバージョン
     */
    public void init(final boolean isRight, final float clubLength,
            final float playerHeight, String algorithmVersion) {
        // ユーザーのクラブ長とプレイヤー身長の情報を渡す
        float clubLength_m = UnitConverterUtil.convertInchToMeter(clubLength);
        // Kept so exec can stamp the same version on every result it builds; if exec runs before
        // init, this is null.
        mAlgorithmVersion = algorithmVersion;
        // The native side receives metres for both lengths: a height of 175 cm becomes 175 / 100 =
        // 1.75, and the club length comes from UnitConverterUtil.convertInchToMeter.
        initMotionAnalysis(isRight, clubLength_m, playerHeight / 100, mAlgorithmVersion);
    }

    // 解析アルゴリズムのバージョン
    private String mAlgorithmVersion;

    /**
     * スイング解析終了.
     */
    public void terminate() {
        // Ends the native analysis session that init opened.
        terminateMotionAnalysis();
    }

    /**
     * スイング解析実行.
     * @param data 解析対象の全スイングデータ
     * @return スイング解析結果
     * @throws MotionAnalysisException スイング解析例外
     */
    public SwingAnalysisResultInfo exec(AnalysisSwingData data) throws MotionAnalysisException {

        // A null container here, or any null chunk below, fails with BAD_SWING_DATA before
        // anything reaches native code.
        if (data == null) {
            // 解析用のデータがnullはエラー
            throw new MotionAnalysisException(
                    MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA);
        }

        // Each chunk starts with a 32-byte header. Only the impact header is read, for the impact
        // index, and all three headers are dropped before the native call.
        byte[] addressData = data.getAddressData();
        byte[] lowSwingData = data.getLowSwingData();
        byte[] impactData = data.getImpactData();

        // All three chunks are required because each one contributes its body to the combined
        // buffer.
        if (addressData == null || lowSwingData == null || impactData == null) {
            // もしつなげるパケットデータが一つもかけていたらエラー
            throw new MotionAnalysisException(
                    MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA);
        }
        int impactIndex;

        // ヘッダー情報から、インパクトのインデックスを取得する
        ByteBuffer impactIndexByte = ByteBuffer.wrap(impactData,
                HEADER_OFFSET_INDEX, 4);
        // Reads bytes 20 to 23 of the impact header as a big-endian int, which is ByteBuffer's
        // default order, passes it through UnitConverterUtil.milliSec2Sec and truncates the result
        // to int. An impact chunk shorter than 24 bytes makes ByteBuffer.wrap throw
        // IndexOutOfBoundsException rather than the analysis exception.
        impactIndex =
                (int) UnitConverterUtil.milliSec2Sec(impactIndexByte.getInt());

        // Only negative values are rejected; zero is passed on as a valid index.
        if (impactIndex < 0) {
            // もしインパクトのインデックス取得が失敗していたらエラー
            throw new MotionAnalysisException(
                    MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA);
        }

        // ヘッダー部分のプロトコルを削除した状態でネイティブコードに渡す
        // プロトコルは解析に使用しない
        int swingDataSize =
                (addressData.length - HEADER_SIZE) + KPA_FLAG.length
                        + (lowSwingData.length - HEADER_SIZE) + (impactData.length - HEADER_SIZE)
                        + P_FLAG.length;

        // Each chunk loses its 32-byte header and the two markers add 5 bytes each. For chunks of
        // 132, 532 and 232 bytes the buffer is 100 + 5 + 500 + 200 + 5 = 810 bytes, filled
        // exactly, so array() holds no spare bytes. A chunk shorter than 32 bytes gives a negative
        // size or length, and ByteBuffer throws a runtime exception.
        ByteBuffer swingData = ByteBuffer.allocate(swingDataSize);
        // Bodies go in capture order, address then low swing, with the first marker between the
        // low-swing and impact bodies and the second marker after the impact body.
        swingData.put(addressData, HEADER_SIZE, (addressData.length - HEADER_SIZE));
        swingData.put(lowSwingData, HEADER_SIZE, (lowSwingData.length - HEADER_SIZE));
        swingData.put(KPA_FLAG);
        swingData.put(impactData, HEADER_SIZE, (impactData.length - HEADER_SIZE));
        swingData.put(P_FLAG);
        // スイング解析はここでする
        // 実行結果取得
        boolean result = execMotionAnalysis(swingData.array(), impactIndex);
        // clear only resets the buffer's position and limit; the array already passed to native
        // code keeps its contents.
        swingData.clear();
        // A false return stops exec before any result getter runs, so no partial result object is
        // built.
        if (result == false) {
            // 途中で例外発生
            throw new MotionAnalysisException(
                    MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA);
        }

        // 解析結果を取得する
        SwingAnalysisResultInfo swingDataInfo = new SwingAnalysisResultInfo();
        // 解析アルゴリズムバージョンを設定
        swingDataInfo.setAlgorithmVersion(mAlgorithmVersion);
        // アドレス世界座標を設定
        swingDataInfo.setQuaternionAddress(getAnalysisResultFloatArray1Value(
                KEY_QUATERNION_ADDRESS));
        // クォータニオンを設定
        swingDataInfo.setQuaternion(getAnalysisResultFloatArray2Value(
                KEY_SENSOR_QUATERNION));
        // ヘッドの位置を設定
        swingDataInfo.setHeadPosition(getAnalysisResultFloatArray2Value(
                KEY_HEAD_POSITION));
        // グリップの位置を設定
        swingDataInfo.setGripPosition(getAnalysisResultFloatArray2Value(
                KEY_GRIP_POSITION));
        // ヘッドの速度を設定
        swingDataInfo.setHeadSpeed(getAnalysisResultFloatArray2Value(
                KEY_HEAD_SPEED));
        // グリップの速度を設定
        swingDataInfo.setGripSpeed(getAnalysisResultFloatArray2Value(
                KEY_GRIP_SPEED));
        // サンプリングレートを設定
        swingDataInfo.setSamplingRate(getAnalysisResultIntValue(
                KEY_SAMPLING_RATE));
        // シャフト長を設定
        swingDataInfo.setShaftLength(getAnalysisResultFloatValue(
                KEY_SHAFT_LENGTH));
        // アドレスのインデックスを設定
        swingDataInfo.setAddressIndex(getAnalysisResultIntValue(
                KEY_ADDRESS_INDEX));
        // トップのインデックスを設定
        swingDataInfo.setTopIndex(getAnalysisResultIntValue(
                KEY_TOP_INDEX));
        // インパクトのインデックスを設定
        swingDataInfo.setImpactIndex(getAnalysisResultIntValue(
                KEY_IMPACT_INDEX));
        // フィニッシュインデックスを設定
        int finishIndex = getAnalysisResultIntValue(KEY_FINISH_INDEX);
        // The native finish index is used only as an upper bound. The loop walks forward from the
        // impact index and takes the first sample whose head position third component exceeds
        // 1.5f. Example: impact 300, native finish 400, first value above 1.5f at 352 gives 352.
        // If no sample qualifies, 400 stays, and if the impact index is not below the finish
        // index, the loop does not run. The loop reads the head position and impact index already
        // stored in swingDataInfo, so those setters must stay above it.
        for (int i = swingDataInfo.getImpactIndex();
                i < finishIndex; i++) {
            // インパクト以降でヘッドの高さが1.5を超えたインデックスをフィニッシュとする
            if (
                    swingDataInfo.getHeadPosition()[i][2] > 1.5f
                    ) {
                // Setting the bound to i would also end the loop on its next check; the break
                // makes the exit immediate.
                finishIndex = i;
                break;
            }
        }
        // Set after the scan so the stored value is the adjusted index, not the native one.
        swingDataInfo.setFinishIndex(
                finishIndex);
        // バック9インデックスを設定
        swingDataInfo.setBack9Index(getAnalysisResultIntValue(
                KEY_BACK9_INDEX));
        // 途中1/2バックインデックスを設定
        swingDataInfo.setHalfwayBackIndex(getAnalysisResultIntValue(
                KEY_HALFWAY_BACK_INDEX));
        // グリップ最大インデックスを設定
        swingDataInfo.setGripMaxSpeedIndex(getAnalysisResultIntValue(
                KEY_GRIP_MAX_SPEED_INDEX));
        // グリップの最大速度を設定
        swingDataInfo.setMaxGripSpeed(getAnalysisResultFloatValue(
                KEY_GRIP_MAX_SPEED));
        // グリップのインパクト速度を設定
        swingDataInfo.setImpactGripSpeed(getAnalysisResultFloatValue(
                KEY_IMPACT_GRIP_SPEED));
        // 推定飛距離を設定
        swingDataInfo.setEstimatedCarry(getAnalysisResultFloatValue(
                KEY_ESTIMATED_CARRY));
        // グリップ比率を設定
        swingDataInfo.setGripRatio(getAnalysisResultFloatValue(
                KEY_GRIP_RATIO));
        // ヘッド最大インデックスを設定
        swingDataInfo.setHeadMaxSpeedIndex(getAnalysisResultIntValue(
                KEY_HEAD_MAX_SPEED_INDEX));
        // インパクトヘッド速度を設定
        swingDataInfo.setImpactHeadSpeed(getAnalysisResultFloatValue(
                KEY_IMPACT_HEAD_SPEED));
        // 最大フェース回転を設定
        swingDataInfo.setMaxFaceRotation(getAnalysisResultFloatValue(
                KEY_MAX_ROTATION));
        // 最大フェース回転インデックスを設定
        swingDataInfo.setMaxRotationIndex(getAnalysisResultIntValue(
                KEY_MAX_ROTATION_INDEX));
        // 最小フェース回転を設定
        swingDataInfo.setMinFaceRotation(getAnalysisResultFloatValue(
                KEY_MIN_ROTATION));
        // 最小フェース回転インデックスを設定
        swingDataInfo.setMinRotationIndex(getAnalysisResultIntValue(
                KEY_MIN_ROTATION_INDEX));
        // ハーフウェイバックでのシャフト回転を設定
        swingDataInfo.setHalfwayShaftRotation(getAnalysisResultFloatValue(
                KEY_CLUB_ROTATION_HALFWAY_BACK));
        // バック9のシャフト回転を設定
        swingDataInfo.setClubRotationBack9(getAnalysisResultFloatValue(
                KEY_CLUB_ROTATION_HALFWAY_BACK));
        // トップのシャフト回転を設定
        swingDataInfo.setTopShaftRotation(getAnalysisResultFloatValue(
                KEY_CLUB_ROTATION_TOP));
        // インパクトでのシャフト回転率を設定
        swingDataInfo.setClubRotationImpact(getAnalysisResultFloatValue(
                KEY_CLUB_ROTATION_IMPACT));
        // シャフト回転を設定
        swingDataInfo.setClubRotation(getAnalysisResultFloatArray2Value(
                KEY_CLUB_ROTATION));
        // テンポ比率を設定
        swingDataInfo.setTempoRatio(getAnalysisResultFloatValue(
                KEY_TEMPO_RATIO));
        // バックスイング時間を設定
        swingDataInfo.setBackSwingTime(getAnalysisResultIntValue(
                KEY_BACK_SWING_TIME));
        // ダウンswing時間を設定
        swingDataInfo.setDownSwingTime(getAnalysisResultIntValue(
                KEY_DOWN_SWING_TIME));
        // スイングのトップ時間を設定
        swingDataInfo.setTopTime(getAnalysisResultIntValue(
                KEY_TOP_TIME));
        // インパクトでのフェース角を設定
        swingDataInfo.setImpactFaceAngle(getAnalysisResultFloatValue(
                KEY_IMPACT_FACE_ANGLE));
        // インパクトでのクラブパスを設定
        swingDataInfo.setImpactClubPath(getAnalysisResultFloatValue(
                KEY_ENTRY_ANGLE_HORIZONTAL));
        // インパクトでのアタックアングルを設定
        swingDataInfo.setImpactAttackAngle(getAnalysisResultFloatValue(
                KEY_ENTRY_ANGLE_VERTICAL));
        return swingDataInfo;
    }

    /**
     * 初期化
     *
     * @param isRight 右手利きかどうか
     * @param clubLength クラブ長さ（単位 m）
     * @param playerHeight プレイヤーの身長（単位 m）
     * @param algorithmVersion アルゴリズムバージョン
     */
    private native void initMotionAnalysis(final boolean isRight, final float clubLength,
            final float playerHeight, String algorithmVersion);

    /**
     * 終了
     */
    private native void terminateMotionAnalysis();

    /**
     * データ解析
     *
     * @param data 全データ
     * @param impactIndex インパクトデータのインデックス
     * @return 解析に成功したらtrue
     */
    private native boolean execMotionAnalysis(byte[] data, int impactIndex);

    /**
     * 解析結果 浮動小数点数取得
     *
     * @param key 数値の種類を指定するキー
     * @return 取得結果
     */
    private native float getAnalysisResultFloatValue(int key);

    /**
     * 解析結果 整数数値取得
     *
     * @param key 数値の種類を指定するキー
     * @return 取得結果
     */
    private native int getAnalysisResultIntValue(int key);

    /**
     * 解析結果 浮動小数点数配列（1次元）取得
     *
     * @param key 数値の種類を指定するキー
     * @return 取得結果
     */
    private native float[] getAnalysisResultFloatArray1Value(int key);

    /**
     * 解析結果 浮動小数点数配列（2次元）取得
     *
     * @param key 数値の種類を指定するキー
     * @return 取得結果
     */
    private native float[][] getAnalysisResultFloatArray2Value(int key);
}
