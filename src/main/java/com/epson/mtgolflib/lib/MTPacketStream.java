/*
 * Splits a byte stream, fed in chunks of any size through appendData, into MTPacket objects, at
 * most one per getPacket call. Received bytes pile up in mBuffer. getPacket looks at the first
 * buffered byte, matches the buffer head against fixed ASCII patterns or fixed-length layouts,
 * fills an MTPacket with a numeric type and any decoded fields, and then cuts the consumed bytes
 * off the front of the buffer. When a packet is still incomplete nothing is consumed and null
 * comes back, so the caller appends more data and asks again. After setMIMode, getPacket instead
 * searches for SENSOR_START_MARKER, and normal parsing resumes once that marker is found.
 */
package com.epson.mtgolflib.lib;

import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.exception.MTPacketStreamException;
import com.epson.mtgolflib.exception.MTPacketStreamException.MTPacketStreamExceptionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * MTパケット分割のためのクラス.<br>
 */
public class MTPacketStream {

    /** タグ */
    private static final String TAG = "MTPacketStream";

    /** SA\r\n */
    private static final String SA = "SA\r\n";

    /** SN\r\n */
    private static final String SN = "SN\r\n";

    /** FA\r\n */
    private static final String FA = "FA\r\n";

    /** FN\r\n */
    private static final String FN = "FN\r\n";

    /** OA\r\n */
    private static final String OA = "OA\r\n";

    /** ON\r\n */
    private static final String ON = "ON\r\n";

    /** HA\r\n */
    private static final String HA = "HA\r\n";

    /** HN\r\n */
    private static final String HN = "HN\r\n";

    /** KSA\r\n */
    private static final String KSA = "KSA\r\n";

    /** KSN */
    private static final String KSN = "KSN";

    /** KCA\r\n */
    private static final String KCA = "KCA\r\n";

    /** AA\r\n */
    private static final String AA = "AA\r\n";

    /** AN\r\n */
    private static final String AN = "AN\r\n";

    /** BA\r\n */
    private static final String BA = "BA\r\n";

    /** BN\r\n */
    private static final String BN = "BN\r\n";

    /** TA\r\n */
    private static final String TA = "TA\r\n";

    /** TN\r\n */
    private static final String TN = "TN\r\n";

    /** CA\r\n */
    private static final String CA = "CA\r\n";

    /** YA\r\n */
    private static final String YA = "YA\r\n";

    /** YN\r\n */
    private static final String YN = "YN\r\n";

    /** JA\r\n */
    private static final String JA = "JA\r\n";

    /** JN\r\n */
    private static final String JN = "JN\r\n";

    /** WA\r\n */
    private static final String WA = "WA\r\n";

    /** WN\r\n */
    private static final String WN = "WN\r\n";

    /** KPA\r\n */
    private static final String KPA = "KPA\r\n";

    /** KPN\r\n */
    private static final String KPN = "KPN\r\n";

    /** RA\r\n */
    private static final String RA = "RA\r\n";

    /** EA\r\n */
    private static final String EA = "EA\r\n";

    /** MA\r\n */
    private static final String MA = "MA\r\n";

    /** MN\r\n */
    private static final String MN = "MN\r\n";

    /** LA\r\n */
    private static final String LA = "LA\r\n";

    /** NS\r\n */
    private static final String NS = "NS\r\n";

    /** DBA */
    private static final String DBA = "DBA";

    /** DBN\r\n */
    private static final String DBN = "DBN\r\n";

    /** DDA */
    private static final String DDA = "DDA";

    /** DDN\r\n */
    private static final String DDN = "DDN\r\n";

    /** DIA */
    private static final String DIA = "DIA";

    /** DIN\r\n */
    private static final String DIN = "DIN\r\n";

    /** DMA */
    private static final String DMA = "DMA";

    /** DMN\r\n */
    private static final String DMN = "DMN\r\n";

    /** DSA */
    private static final String DSA = "DSA";

    /** IEPSON Sensor Start\r\n */
    private static final String SENSOR_START_MARKER = "IEPSON Sensor Start\r\n";

    /** CR+LF長. */
    private static final int LENGTH_OF_CRLF = 2;

    /** [A\r\n */
    private static final String BLACKET_A = "[A\r\n";

    /**
     * Like the constants above, these are ASCII patterns compared byte for byte against the start
     * of the buffer. Patterns ending in CR LF make up a whole packet. The ones without it (KSN,
     * DBA, DDA, DIA, DMA, DSA) are only prefixes of longer packets, whose length is worked out in
     * getPacket.
     */
    private static final String AT_A = "@A\r\n";

    /** MTPacket用のデータバッファ. */
    private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /**
     * When true, getPacket hands over to getIPacket. It is set only by setMIMode and cleared by
     * getIPacket once the start marker has been consumed.
     */
    private boolean mMIMode;

    /** Sレスポンス */
    private class SResponse {

        /**
         * Full length of an S sensor packet. Byte 0 is the 'S' and bytes 1 to 14 hold seven 16-bit
         * values; bytes 15 and 16 are counted in the length but never read.
         */
        private static final int LENGTH = 17;

        private short mGyroX;

        private short mGyroY;

        private short mGyroZ;

        private short mAcclX;

        private short mAcclY;

        private short mAcclZ;

        private short mAcc70g;

        public SResponse(byte[] data) {
            // Each value is big-endian: the high byte keeps its sign and the low byte is masked to
            // 0..255. For example, 0x01 0xFF gives 256 + 255 = 511, and 0xFF 0x00 gives -256 + 0 =
            // -256.
            mGyroX = (short) (((short) data[1] << 8) + (data[2] & 0xFF));
            mGyroY = (short) (((short) data[3] << 8) + (data[4] & 0xFF));
            mGyroZ = (short) (((short) data[5] << 8) + (data[6] & 0xFF));

            mAcclX = (short) (((short) data[7] << 8) + (data[8] & 0xFF));
            mAcclY = (short) (((short) data[9] << 8) + (data[10] & 0xFF));
            mAcclZ = (short) (((short) data[11] << 8) + (data[12] & 0xFF));

            // Decoded like the six axis values, from bytes 13 and 14.
            mAcc70g = (short) (((short) data[13] << 8) + (data[14] & 0xFF));

        }
    }

    /**
     * A 3-byte Z packet: the 'Z' followed by one big-endian signed 16-bit value. The parser does
     * not check for a line ending on this layout.
     */
    private class ZResponse {

        private static final int LENGTH = 3;

        private short mGyroY;

        public ZResponse(byte[] data) {
            mGyroY = (short) (((short) data[1] << 8) + (data[2] & 0xFF));
        }
    }

    /**
     * A 6-byte GA packet. getPacket accepts it only when CR LF fills bytes 4 and 5, and the 16-bit
     * center value sits in bytes 2 and 3.
     */
    private class GAResponse {

        private static final int LENGTH = 6;

        private short mCenter;

        public GAResponse(byte[] data) {
            mCenter = (short) (((short) data[2] << 8) + (data[3] & 0xFF));
        }
    }

    /**
     * A 6-byte packet that starts with "KSN" and carries one reason byte at index 3. Byte 5 is the
     * last byte consumed, but it is not decoded here.
     */
    private class KSNResponse {

        private static final int LENGTH = 6;

        private byte mReason;

        public KSNResponse(byte[] data) {
            mReason = data[3];
        }
    }

    private class AtNResponse {

        private static final int LENGTH = 5;

        private byte mReason;

        private byte mCr;

        private byte mLf;

        public AtNResponse(byte[] data) {
            mReason = data[2];
            mCr = data[3];
            mLf = data[4];
        }
    }

    /**
     * Same layout as AtNResponse, for replies that begin with '['.
     */
    private class BlacketNResponse {

        private static final int LENGTH = 5;

        private byte mReason;

        private byte mCr;

        private byte mLf;

        public BlacketNResponse(byte[] data) {
            mReason = data[2];
            mCr = data[3];
            mLf = data[4];
        }
    }

    /**
     * A 4-byte P packet: an error byte at index 1 and CR LF at indexes 2 and 3, which getPacket
     * checks before accepting it.
     */
    private class PResponse {

        private static final int LENGTH = 4;

        private byte mError;

        private byte mCr;

        private byte mLf;

        public PResponse(byte[] data) {
            mError = data[1];
            mCr = data[2];
            mLf = data[3];
        }
    }

    /**
     * A 5-byte U packet: a status byte, a battery byte, then CR LF, which getPacket checks before
     * accepting it.
     */
    private class UResponse {

        private static final int LENGTH = 5;

        private byte mStatus;

        private byte mBattery;

        private byte mCr;

        private byte mLf;

        public UResponse(byte[] data) {
            mStatus = data[1];
            mBattery = data[2];
            mCr = data[3];
            mLf = data[4];
        }
    }

    /**
     * Only the length is used. A Q packet is consumed as 9 bytes, and its contents are kept only
     * as the packet's raw data.
     */
    private class QResponse {

        private static final int LENGTH = 9;
    }

    /**
     * データを追加
     *
     * @param data
     */
    public void appendData(byte[] data) throws MTPacketStreamException {
        // Appends to the end of whatever has not been consumed yet, so a packet split across
        // several reads is put back together here before getPacket sees it.
        try {
            mBuffer.write(data);
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            // The IOException is turned into the library's own exception type so that callers
            // handle just one kind of failure.
            throw new MTPacketStreamException(
                    MTPacketStreamExceptionType.ERROR_FAILURE);
        }
    }

    /**
     * データに従ってMTPacketを生成
     *
     * @return
     */
    public MTPacket getPacket() throws MTPacketStreamException {

        // Stays null unless a whole packet is recognised. A null return means either that more
        // data is needed or that a run of unknown leading bytes was dropped and nothing valid
        // followed.
        MTPacket ret = null;
        // While the flag is set, the normal dispatch below is skipped completely.
        if (mMIMode) {

            ret = getIPacket();
        } else {
            // データ長
            int seek = 0;
            // バッファ取り出し
            byte[] data = mBuffer.toByteArray();
            // Works on a snapshot of the buffer. mBuffer is replaced only if seek ends up
            // non-zero.
            int len = data.length;

            // データが存在する場合のみパケット種別を取り出す
            if (len != 0) {

                // Each case sets seek to the number of bytes to consume and ret to the packet. If
                // a case leaves seek at 0, the bytes stay buffered for a later call, which happens
                // both when data is still short and when no pattern in that case matches.
                switch (data[0]) {
                    case (int) 'L':
                        // isAvairable is false while fewer than 4 bytes are buffered, so a partial
                        // "LA\r" is left in place rather than discarded.
                        if (isAvairable(data, len, LA.getBytes(), LA.length())) {
                            seek = LA.length();

                            ret = new MTPacket();
                            ret.setType(27);
                        }
                        break;
                    case (int) 'N':

                        if (isAvairable(data, len, NS.getBytes(), NS.length())) {
                            seek = NS.length();

                            ret = new MTPacket();
                            ret.setType(30);
                        }
                        break;
                    case (int) 'S':
                        // SA\r\n または SN\r\n
                        ret = checkSASNpacket(data, len);
                        if (ret != null) {
                            // SA and SN are the same length, so one seek value covers both.
                            seek = SA.length();

                            break;
                        }
                        // Sから始まるパケットを検索
                        ret = checkSPacket(data, len);
                        if (ret != null) {
                            seek = SResponse.LENGTH;
                        }
                        break;
                    case (int) 'F':
                        // When the A form matches, the break skips the N check. When neither
                        // matches, the break after the N block leaves seek at 0.
                        if (isAvairable(data, len, FA.getBytes(), FA.length())) {
                            seek = FA.length();

                            ret = new MTPacket();
                            ret.setType(15);

                            break;
                        }

                        if (isAvairable(data, len, FN.getBytes(), FN.length())) {
                            seek = FN.length();

                            ret = new MTPacket();
                            ret.setType(16);
                        }
                        break;
                    case (int) 'O':

                        if (isAvairable(data, len, OA.getBytes(), OA.length())) {
                            seek = OA.length();
                            ret = new MTPacket();
                            ret.setType(31);

                            break;
                        }
                        if (isAvairable(data, len, ON.getBytes(), ON.length())) {
                            seek = ON.length();
                            ret = new MTPacket();
                            ret.setType(32);
                        }
                        break;
                    case (int) 'H':

                        if (isAvairable(data, len, HA.getBytes(), HA.length())) {
                            seek = HA.length();
                            ret = new MTPacket();
                            ret.setType(18);
                            break;
                        }
                        if (isAvairable(data, len, HN.getBytes(), HN.length())) {
                            seek = HN.length();
                            ret = new MTPacket();
                            ret.setType(19);
                        }
                        break;
                    case (int) 'K':
                        // The K patterns are tried in a fixed order, and the first match ends the
                        // case. They differ by their second or third byte, so at most one of them
                        // can match.
                        if (isAvairable(data, len, KSA.getBytes(), KSA.length())) {
                            seek = KSA.length();
                            ret = new MTPacket();
                            ret.setType(22);

                            break;
                        }

                        // Only the "KSN" prefix is compared here. The packet counts as complete
                        // once 6 bytes are buffered, and the reason is then read from index 3.
                        if (isAvairable(data, len, KSN.getBytes(), KSN.length())) {
                            // When "KSN" matches but fewer than 6 bytes have arrived, control
                            // falls through to the KCA and KP checks. Those cannot match this
                            // prefix, so nothing is consumed.
                            if (len >= KSNResponse.LENGTH) {
                                // KSNレスポンス取り出し
                                KSNResponse ksnResp = new KSNResponse(data);
                                seek = KSNResponse.LENGTH;

                                ret = new MTPacket();
                                ret.setType(23);
                                ret.setReason(ksnResp.mReason);

                                break;
                            }
                        }

                        if (isAvairable(data, len, KCA.getBytes(), KCA.length())) {
                            seek = KCA.length();
                            ret = new MTPacket();
                            ret.setType(24);

                            break;
                        }

                        if (isAvairable(data, len, KPA.getBytes(), KPA.length())) {
                            seek = KPA.length();
                            ret = new MTPacket();
                            ret.setType(25);

                            break;
                        }

                        if (isAvairable(data, len, KPN.getBytes(), KPN.length())) {
                            seek = KPN.length();
                            ret = new MTPacket();
                            ret.setType(26);
                        }
                        break;
                    case (int) 'A':

                        if (isAvairable(data, len, AA.getBytes(), AA.length())) {
                            seek = AA.length();
                            ret = new MTPacket();
                            ret.setType(1);

                            break;
                        }

                        if (isAvairable(data, len, AN.getBytes(), AN.length())) {
                            seek = AN.length();
                            ret = new MTPacket();
                            ret.setType(2);
                        }
                        break;
                    case (int) 'B':

                        if (isAvairable(data, len, BA.getBytes(), BA.length())) {
                            seek = BA.length();
                            ret = new MTPacket();
                            ret.setType(3);

                            break;
                        }

                        if (isAvairable(data, len, BN.getBytes(), BN.length())) {
                            seek = BN.length();
                            ret = new MTPacket();
                            ret.setType(4);
                        }
                        break;

                    case (int) 'T':

                        if (isAvairable(data, len, TA.getBytes(), TA.length())) {
                            seek = TA.length();
                            ret = new MTPacket();
                            ret.setType(39);

                            break;
                        }
                        if (isAvairable(data, len, TN.getBytes(), TN.length())) {
                            seek = TN.length();
                            ret = new MTPacket();
                            ret.setType(40);
                        }
                        break;
                    case (int) 'C':

                        if (isAvairable(data, len, CA.getBytes(), CA.length())) {
                            seek = CA.length();
                            ret = new MTPacket();
                            ret.setType(5);
                        }
                        break;
                    case (int) 'Y':

                        if (isAvairable(data, len, YA.getBytes(), YA.length())) {
                            seek = YA.length();
                            ret = new MTPacket();
                            ret.setType(46);

                            break;
                        }
                        if (isAvairable(data, len, YN.getBytes(), YN.length())) {
                            seek = YN.length();
                            ret = new MTPacket();
                            ret.setType(47);
                        }
                        break;
                    case (int) 'J':

                        if (isAvairable(data, len, JA.getBytes(), JA.length())) {
                            seek = JA.length();
                            ret = new MTPacket();
                            ret.setType(20);

                            break;
                        }
                        if (isAvairable(data, len, JN.getBytes(), JN.length())) {
                            seek = JN.length();
                            ret = new MTPacket();
                            ret.setType(21);
                        }
                        break;

                    case (int) 'W':

                        if (isAvairable(data, len, WA.getBytes(), WA.length())) {
                            seek = WA.length();
                            ret = new MTPacket();
                            ret.setType(43);

                            break;
                        }
                        if (isAvairable(data, len, WN.getBytes(), WN.length())) {
                            seek = WN.length();
                            ret = new MTPacket();
                            ret.setType(44);
                        }
                        break;

                    case (int) 'P':

                        // P packets have no fixed pattern beyond the first byte. A 4-byte buffer
                        // is accepted only when its last two bytes are CR LF; otherwise nothing is
                        // consumed.
                        if (len >= PResponse.LENGTH) {
                            // Pレスポンス取りだし
                            PResponse presp = new PResponse(data);
                            // 改行コードの位置
                            if ((presp.mCr == (byte) 0x0D)
                                    && presp.mLf == (byte) 0x0A) {
                                seek = PResponse.LENGTH;
                                ret = new MTPacket();
                                ret.setType(33);
                                ret.setError(presp.mError);
                            }
                        }
                        break;
                    case (int) 'Q':

                        // Any 9 buffered bytes starting with 'Q' are taken as one packet without
                        // further checks.
                        if (len >= QResponse.LENGTH) {
                            seek = QResponse.LENGTH;
                            ret = new MTPacket();
                            ret.setType(34);
                        }
                        break;
                    case (int) 'U':

                        // Needs 5 bytes with CR LF at indexes 3 and 4. Status and battery come
                        // from indexes 1 and 2.
                        if (len >= UResponse.LENGTH) {
                            // Uレスポンス取り出し
                            UResponse uresp = new UResponse(data);
                            // 改行コードの位置
                            if ((uresp.mCr == (byte) 0x0D)
                                    && (uresp.mLf == (byte) 0x0A)) {
                                seek = UResponse.LENGTH;
                                ret = new MTPacket();
                                ret.setType(41);
                                ret.setBattery(uresp.mBattery);
                                ret.setStatus(uresp.mStatus);
                            }
                        }
                        break;

                    case (int) 'R':

                        if (isAvairable(data, len, RA.getBytes(), RA.length())) {
                            seek = RA.length();
                            ret = new MTPacket();
                            ret.setType(36);
                            break;
                        }

                        break;

                    case (int) 'E':

                        if (isAvairable(data, len, EA.getBytes(), EA.length())) {
                            seek = EA.length();
                            ret = new MTPacket();
                            ret.setType(14);
                            break;
                        }

                        break;

                    case (int) 'M':

                        if (isAvairable(data, len, MA.getBytes(), MA.length())) {
                            seek = MA.length();
                            ret = new MTPacket();
                            ret.setType(28);

                            break;
                        }
                        if (isAvairable(data, len, MN.getBytes(), MN.length())) {
                            seek = MN.length();
                            ret = new MTPacket();
                            ret.setType(29);
                        }
                        break;
                    case (int) 'D':

                        // DBA is followed by free text up to the first CR LF in the buffer.
                        // findCRLF returns the index of that LF, or -1 if there is none.
                        if (isAvairable(data, len, DBA.getBytes(),
                                DBA.length())) {
                            // DBAは可変長データを含む

                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);

                            // DBA\r\n 分あれば完全とみなす
                            if (pos + 1 >= DBA.length() + LENGTH_OF_CRLF) {

                                // Consumes everything up to and including the LF. For "DBAxy\r\n",
                                // pos is 6 and seek is 7. With no CR LF, pos + 1 is 0, which fails
                                // the test above, so nothing is consumed.
                                seek = pos + 1;

                                ret = new MTPacket();
                                ret.setType(6);

                                // A bare "DBA\r\n" (seek 5) yields a packet with no device text.
                                if (seek > DBA.length() + LENGTH_OF_CRLF) {

                                    // Text length is pos - 3 - 2 + 1. For "DBAxy\r\n" that is 6 -
                                    // 4 = 2, so bytes 3 and 4 are copied.
                                    int dataLen = pos - DBA.length()
                                            - LENGTH_OF_CRLF + 1;
                                    byte[] d = getPartialData(data, DBA
                                            .length(), dataLen);

                                    try {
                                        // UTF-8 is a charset every Java platform must support, so
                                        // this catch exists only because the String constructor
                                        // declares the exception.
                                        ret.setDevice(new String(d, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG, "Print stack trace", e);
                                        throw new MTPacketStreamException(
                                                MTPacketStreamExceptionType.ERROR_FAILURE);
                                    }
                                }
                            }

                            break;
                        }

                        // Checked only after the DBA prefix has failed. DBA and DBN differ at
                        // their third byte, so the two never compete.
                        if (isAvairable(data, len, DBN.getBytes(),
                                DBN.length())) {
                            seek = DBN.length();
                            ret = new MTPacket();
                            ret.setType(7);

                            break;
                        }
                        // Same variable-length rule as DBA, but the text is stored as raw bytes
                        // through setRange rather than decoded.
                        if (isAvairable(data, len, DDA.getBytes(),
                                DDA.length())) {
                            // DDAは可変長データを含む

                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);

                            // DDA\r\n 分あれば完全とみなす
                            if (pos + 1 >= DDA.length() + LENGTH_OF_CRLF) {

                                seek = pos + 1;

                                ret = new MTPacket();
                                ret.setType(8);

                                if (seek > DDA.length() + LENGTH_OF_CRLF) {

                                    int dataLen = pos - DDA.length()
                                            - LENGTH_OF_CRLF + 1;
                                    byte[] d = getPartialData(data, DDA
                                            .length(), dataLen);
                                    // No charset conversion is done here: the bytes between the
                                    // prefix and CR LF are passed through as they are.
                                    ret.setRange(d);
                                }
                            }

                            break;
                        }

                        if (isAvairable(data, len, DDN.getBytes(),
                                DDN.length())) {
                            seek = DDN.length();
                            ret = new MTPacket();
                            ret.setType(9);

                            break;
                        }

                        // Same variable-length rule as DBA, with the text decoded as UTF-8 into
                        // the imu field.
                        if (isAvairable(data, len, DIA.getBytes(),
                                DIA.length())) {
                            // DIAは可変長データを含む

                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);

                            // DIA\r\n 分あれば完全とみなす
                            if (pos + 1 >= DIA.length() + LENGTH_OF_CRLF) {

                                seek = pos + 1;

                                ret = new MTPacket();
                                ret.setType(10);

                                if (seek > DIA.length() + LENGTH_OF_CRLF) {

                                    int dataLen = pos - DIA.length()
                                            - LENGTH_OF_CRLF + 1;
                                    byte[] d = getPartialData(data, DIA
                                            .length(), dataLen);

                                    try {
                                        ret.setImu(new String(d, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG, "Print stack trace", e);
                                        throw new MTPacketStreamException(
                                                MTPacketStreamExceptionType.ERROR_FAILURE);
                                    }
                                }
                            }

                            break;
                        }
                        if (isAvairable(data, len, DIN.getBytes(),
                                DIN.length())) {
                            seek = DIN.length();
                            ret = new MTPacket();
                            ret.setType(11);

                            break;
                        }
                        // Same variable-length rule as DBA, with the text decoded into the model
                        // field.
                        if (isAvairable(data, len, DMA.getBytes(),
                                DMA.length())) {
                            // DMAは可変長データを含む

                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);

                            // DMA\r\n 分あれば完全とみなす
                            if (pos + 1 >= DMA.length() + LENGTH_OF_CRLF) {

                                seek = pos + 1;

                                ret = new MTPacket();
                                ret.setType(12);

                                if (seek > DMA.length() + LENGTH_OF_CRLF) {

                                    int dataLen = pos - DMA.length()
                                            - LENGTH_OF_CRLF + 1;
                                    byte[] d = getPartialData(data, DMA
                                            .length(), dataLen);

                                    try {
                                        ret.setModel(new String(d, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG, "Print stack trace", e);
                                        throw new MTPacketStreamException(
                                                MTPacketStreamExceptionType.ERROR_FAILURE);
                                    }
                                }
                            }

                            break;
                        }
                        if (isAvairable(data, len, DMN.getBytes(),
                                DMN.length())) {
                            seek = DMN.length();
                            ret = new MTPacket();
                            ret.setType(13);

                            break;
                        }
                        // Same variable-length rule as DBA, with the text decoded into the serial
                        // field.
                        if (isAvairable(data, len, DSA.getBytes(),
                                DSA.length())) {
                            // DSAは可変長データを含む

                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);

                            // DSA\r\n 分あれば完全とみなす
                            if (pos + 1 >= DSA.length() + LENGTH_OF_CRLF) {

                                seek = pos + 1;

                                ret = new MTPacket();
                                ret.setType(49);

                                if (seek > DSA.length() + LENGTH_OF_CRLF) {

                                    // Written differently from the other D branches but gives the
                                    // same count, pos - 4. For "DSA12\r\n" that is 6 - 4 = 2.
                                    int dataLen = pos - DSA.length() - 1;
                                    byte[] d = getPartialData(data, DSA
                                            .length(), dataLen);

                                    try {
                                        ret.setSerial(new String(d, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG, "Print stack trace", e);
                                        throw new MTPacketStreamException(
                                                MTPacketStreamExceptionType.ERROR_FAILURE);
                                    }
                                }
                            }

                        }
                        // A DSA prefix without its CR LF yet, or a 'D' buffer matching none of the
                        // patterns, leaves seek at 0 and the data stays buffered.
                        break;
                    case (int) 'Z':

                        // Three bytes are enough, and the value is taken from indexes 1 and 2.
                        if (len >= ZResponse.LENGTH) {
                            // Zレスポンス取り出し
                            ZResponse zresp = new ZResponse(data);
                            seek = ZResponse.LENGTH;
                            ret = new MTPacket();
                            ret.setType(48);
                            ret.setGyroY(zresp.mGyroY);
                        }
                        break;

                    case (int) 'G':
                        // The first CR LF must end exactly at index 5, the last byte of the 6-byte
                        // layout. A CR LF found anywhere else leaves the data unconsumed.
                        if (len >= GAResponse.LENGTH) {
                            // \r\n 部分はパケット内に含まれる
                            int pos = findCRLF(data, len);
                            // GAResponse.LENGTH - 1 is 5, meaning CR at index 4 and LF at index 5.
                            if (pos == GAResponse.LENGTH - 1) {
                                // GAレスポンス取り出し
                                GAResponse garesp = new GAResponse(data);
                                seek = GAResponse.LENGTH;

                                ret = new MTPacket();
                                ret.setType(17);
                                ret.setCenter(garesp.mCenter);
                            }
                        }
                        break;

                    // The version text runs from index 1 up to the CR.
                    case (int) 'V':
                        // \r\n 部分はパケット内に含まれる
                        int pos = findCRLF(data, len);
                        // pos must be at least 3, so a bare "V\r\n" (pos 2) is never accepted,
                        // even though it carries an empty version.
                        if (pos > LENGTH_OF_CRLF) {
                            seek = pos + 1;
                            ret = new MTPacket();
                            ret.setType(42);

                            // Length pos - 2 leaves out both the 'V' and the CR. For "V1.0\r\n",
                            // pos is 5, so 3 bytes "1.0" are copied and 6 are consumed.
                            byte[] d = getPartialData(data, 1, pos
                                    - LENGTH_OF_CRLF);
                            try {
                                ret.setVersion(new String(d, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                                throw new MTPacketStreamException(
                                        MTPacketStreamExceptionType.ERROR_FAILURE);
                            }
                        }

                        break;
                    case (int) '@':

                        // An exact "@A\r\n" head marks the A form.
                        if (isAvairable(data, len, AT_A.getBytes(), AT_A
                                .length())) {
                            seek = AT_A.length();

                            // Any bytes after "@A\r\n" are consumed along with it, so the whole
                            // buffer is emptied and those bytes become part of this packet's data.
                            if (len > AT_A.length()) {
                                seek = len;
                            }

                            ret = new MTPacket();
                            ret.setType(51);

                        } else if (len >= AtNResponse.LENGTH) {

                            // Any other '@' buffer of at least 5 bytes becomes a type 52 packet.
                            // By default it swallows the whole buffer and carries no reason.
                            seek = AtNResponse.LENGTH;
                            if (len > AtNResponse.LENGTH) {
                                seek = len;
                            }

                            ret = new MTPacket();
                            ret.setType(52);

                            // @Nレスポンス取り出し
                            AtNResponse atNResp = new AtNResponse(data);

                            // 改行コードの位置
                            if ((atNResp.mCr == (byte) 0x0D)
                                    && atNResp.mLf == (byte) 0x0A) {
                                // A well-formed reply (CR LF at indexes 3 and 4) consumes just its
                                // 5 bytes and keeps the reason. For "@Nr\r\nXY", the trailing "XY"
                                // stays buffered.
                                seek = AtNResponse.LENGTH;

                                ret = new MTPacket();
                                ret.setType(52);
                                ret.setReason(atNResp.mReason);
                            }

                        }
                        break;

                    case (int) '[':

                        // Mirrors the '@' case: an exact "[A\r\n" is the A form and takes the
                        // whole buffer.
                        if (isAvairable(data, len, BLACKET_A.getBytes(),
                                BLACKET_A.length())) {
                            seek = BLACKET_A.length();

                            if (len > BLACKET_A.length()) {
                                seek = len;
                            }

                            ret = new MTPacket();
                            ret.setType(53);

                        } else if (len >= BlacketNResponse.LENGTH) {

                            // Otherwise 5 or more bytes give type 54 and take the whole buffer,
                            // unless CR LF sits at indexes 3 and 4.
                            seek = BlacketNResponse.LENGTH;
                            if (len > BlacketNResponse.LENGTH) {
                                seek = len;
                            }

                            ret = new MTPacket();
                            ret.setType(54);

                            // [Nレスポンス取り出し
                            BlacketNResponse blacketNResp = new BlacketNResponse(
                                    data);

                            // 改行コードの位置
                            if ((blacketNResp.mCr == (byte) 0x0D)
                                    && blacketNResp.mLf == (byte) 0x0A) {
                                // Well formed: consume only 5 bytes and keep the reason from index
                                // 2.
                                seek = BlacketNResponse.LENGTH;

                                ret = new MTPacket();
                                ret.setType(54);
                                ret.setReason(blacketNResp.mReason);
                            }
                        }
                        break;
                    default:
                        // A lead byte with no case is dropped on its own. This is the only branch
                        // that sets seek while leaving ret null.
                        seek = 1;
                        break;
                }

                // 判定処理後
                // パケットの種類が取得できた場合
                if (seek != 0) {
                    // パケット用バイトデータ生成
                    byte[] d = new byte[seek];
                    // The consumed bytes, including any variable-length text and CR LF, become the
                    // packet's raw data.
                    System.arraycopy(data, 0, d, 0, seek);
                    if (ret != null) {
                        ret.setData(d);
                    }

                    // 残りを新しいバッファにシフト
                    byte[] newBuffer = new byte[len - seek];
                    // What is left after seek is kept for the next call. For example, len 10 with
                    // seek 4 keeps bytes 4 to 9 as the new buffer.
                    System.arraycopy(data, seek, newBuffer, 0, len - seek);
                    // A fresh stream is used because ByteArrayOutputStream cannot drop bytes from
                    // its front.
                    mBuffer = new ByteArrayOutputStream();
                    try {
                        mBuffer.write(newBuffer);
                    } catch (IOException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                        throw new MTPacketStreamException(
                                MTPacketStreamExceptionType.ERROR_FAILURE);
                    }
                    // 未知の先頭バイトを破棄した場合は続きを判定
                    if (ret == null) {
                        // Reached only after the default case has dropped an unknown byte. Parsing
                        // restarts on the shortened buffer, one recursion level per dropped byte,
                        // until a packet is found, data runs short, or the buffer empties.
                        ret = getPacket();
                    }
                }
            }
        }

        // No synchronization protects mBuffer or the flag, so calls from several threads need
        // outside coordination.
        return ret;
    }

    /**
     * Takes effect on the next getPacket call. The flag stays set until getIPacket finds the
     * marker.
     */
    public void setMIMode() {
        mMIMode = true;

    }

    /**
     * 終端処理
     */
    public void close() throws MTPacketStreamException {
        try {
            // The buffer is not cleared here, and getPacket can still replace mBuffer afterwards.
            mBuffer.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            throw new MTPacketStreamException(
                    MTPacketStreamExceptionType.ERROR_FAILURE);
        }
    }

    /**
     * データに従ってMTPacketを生成
     *
     * @return
     */
    private MTPacket getIPacket() throws MTPacketStreamException {

        // Scans the buffer for SENSOR_START_MARKER and returns a type 50 packet whose data is
        // every byte up to and including the marker. Bytes before the marker are thrown away as
        // part of that data.
        MTPacket ret = null;

        // データ長
        int seek = 0;
        // バッファ取り出し
        byte[] data = mBuffer.toByteArray();
        int len = data.length;

        // The marker is 21 bytes: the text plus CR LF.
        int ipacketLen = SENSOR_START_MARKER.length();

        // 最低でも、「IEPSON Sensor Start」分なければならない
        if (ipacketLen > len) {
            // With fewer than 21 bytes buffered the marker cannot be present, so nothing is
            // consumed.
            return ret;
        }

        // データ長 For文の上限値からSensorStartパケットの長さを引く必要がある
        for (int i = 0; i <= len - ipacketLen; i++) {

            // Compares the 21-byte window starting at i with the marker. The first match wins.
            if (isAvairable(getPartialData(data, i, ipacketLen), ipacketLen,
                    SENSOR_START_MARKER.getBytes(), ipacketLen)) {

                // Consumes up to the end of the marker. With 5 junk bytes before it, seek is 5 +
                // 21 = 26.
                seek = i + ipacketLen;
                ret = new MTPacket();
                ret.setType(50);
                break;
            }
            // With no match, seek ends at len - 21 + 1, which drops every start position already
            // ruled out. For len 30 it ends at 10, keeping the last 20 bytes, so a marker split
            // across appends can still complete.
            seek = i + 1;
        }

        // パケットの種類が取得できた場合
        // 記号が見つかるまで１バイトずつ移動
        // 記号削除
        if (seek != 0) {
            // パケット用バイトデータ生成
            byte[] d = new byte[seek];
            System.arraycopy(data, 0, d, 0, seek);

            // Start Markerがある場合のみセットする
            if (ret != null) {
                // When no marker was found, the dropped bytes are discarded without any packet
                // being produced.
                ret.setData(d);
            }

            // 残りを新しいバッファにシフト
            byte[] newBuffer = new byte[len - seek];
            // The shift works as in getPacket: unconsumed bytes move into a new stream.
            System.arraycopy(data, seek, newBuffer, 0, len - seek);
            mBuffer = new ByteArrayOutputStream();
            try {
                mBuffer.write(newBuffer);
            } catch (IOException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new MTPacketStreamException(
                        MTPacketStreamExceptionType.ERROR_FAILURE);
            }
        }

        if (ret != null) {
            // Normal parsing resumes on the next call, starting with the bytes that follow the
            // marker.
            mMIMode = false;
        }

        return ret;
    }

    /**
     * True only when at least readlen bytes are present and the first readlen bytes equal the
     * pattern. A buffer shorter than the pattern gives false even if it is a correct prefix, which
     * is how callers end up waiting for more data.
     */
    private boolean isAvairable(byte[] data, int datalen, byte[] read,
            int readlen) {
        boolean ret = false;
        // This length check keeps the loop below from reading past the end of data.
        if (datalen >= readlen) {
            ret = true;
            for (int i = 0; i < readlen; i++) {
                if (data[i] != read[i]) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the index of the LF in the first CR LF pair, or -1. For "AB\r\n" the result is 3, so
     * the pair's length is already included when callers use pos + 1.
     */
    private int findCRLF(byte[] data, int length) {

        int ret = -1;
        // Starts at 1 so that data[i - 1] is always in range. A buffer of 0 or 1 bytes returns -1.
        for (int i = 1; i < length; i++) {
            if (data[i - 1] == (byte) 0x0D && data[i] == (byte) 0x0A) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Copies length bytes starting at start into a new array. Callers guard the lengths, so the
     * copy stays within data.
     */
    private byte[] getPartialData(byte[] data, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, start, result, 0, length);
        return result;
    }

    /**
     * Needs 17 buffered bytes and decodes seven signed 16-bit values into a type 35 packet. The
     * caller handles consuming the bytes.
     */
    private MTPacket checkSPacket(byte[] data, int len) {

        MTPacket ret = null;

        // With fewer than 17 bytes it returns null, and getPacket then leaves the data in place.
        if (len >= SResponse.LENGTH) {
            // Sレスポンス取り出し
            SResponse sresp = new SResponse(data);
            ret = new MTPacket();
            ret.setType(35);
            ret.setGyroX(sresp.mGyroX);
            ret.setGyroY(sresp.mGyroY);
            ret.setGyroZ(sresp.mGyroZ);

            ret.setAcclX(sresp.mAcclX);
            ret.setAcclY(sresp.mAcclY);
            ret.setAcclZ(sresp.mAcclZ);

            ret.setAccl70g(sresp.mAcc70g);

        }

        return ret;
    }

    /**
     * Returns a type 37 or 38 packet for an exact SA or SN head. Otherwise it returns null,
     * including when fewer than 4 bytes are buffered.
     */
    private MTPacket checkSASNpacket(byte[] data, int len) {
        MTPacket ret = null;

        if (isAvairable(data, len, SA.getBytes(), SA.length())) {
            ret = new MTPacket();
            ret.setType(37);
        } else if (isAvairable(data, len, SN.getBytes(), SN.length())) {
            ret = new MTPacket();
            ret.setType(38);
        }
        return ret;
    }
}
