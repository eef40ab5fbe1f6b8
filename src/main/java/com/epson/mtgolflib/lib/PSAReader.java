/*
 * Turns text lines of hexadecimal records into fixed-size 4102-byte packets. readPSA decodes the
 * input as UTF-8 and feeds each line to readLine, which appends the parsed data bytes to a working
 * buffer and keeps a running sum. closePacket seals the buffer whenever it fills. Each packet
 * holds a four-byte header of 'M', '@' and two sequence digits, up to 4096 data bytes, and a
 * two-byte checksum.
 */
package com.epson.mtgolflib.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * PSAデータを16進数テキストからバイナリに変換し、送信用のパケットに分割するクラス.
 */
public class PSAReader {
    private static final int PACKET_SIZE = 4102;
    private static final int DECIMAL = 10;
    private static final int HEXA_DECIMAL = 16;
    private static final int BYTE_SIZE = 256;
    /**
     * mSize is the data byte count of the current line, mIdx counts closed packets, mSum sums the
     * data bytes of the open packet, and mCount is the next write position in mTmp.
     */
    private long mSize = 0;
    private int mIdx = 0;
    private long mSum = 0;
    private byte[] mTmp = new byte[PACKET_SIZE];
    private ArrayList<byte[]> mPackets = new ArrayList<byte[]>();
    private int mCount = 0;

    /**
     * コンストラクタ.
     */
    public PSAReader() {

        mSize = 0;
        mIdx = 0;
        mSum = 0;
        mTmp = new byte[PACKET_SIZE];
        mPackets = new ArrayList<byte[]>();
        mCount = 0;
    }

    /**
     * PSAデータを読み込み、パケットのリストに変換する.
     * 
     * @param data ファイルデータ
     * @return パケットのリスト
     */
    public ArrayList<byte[]> readPSA(byte[] data) {
        mSum = 0;
        mIdx = 0;
        mCount = 0;
        for (int i = 0; i < PACKET_SIZE; i++) {
            mTmp[i] = 0;
        }

        mTmp[mCount++] = 'M';
        mTmp[mCount++] = '@';
        mTmp[mCount++] = '0';
        mTmp[mCount++] = '1';

        mPackets = new ArrayList<byte[]>();

        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            return null;
        }

        BufferedReader br = null;

        try {
            br = new BufferedReader(new StringReader(text.substring(0)));
            String line = br.readLine();
            while (line != null) {
                readLine(line);
                line = br.readLine();
            }
            // Only a packet holding at least one data byte is emitted; setting mCount to 4100 puts
            // its checksum in the last two bytes, as for a full packet.
            if (mCount > 4) {
                // 残りのデータをゼロ埋めのまま最終パケットとして確定する
                mCount = PACKET_SIZE - 2;
                closePacket();
            }
        } catch (IOException e) {

            return null;

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                    return null;
                }
            }
        }
        return mPackets;
    }

    /**
     * パケットの行読み込み.
     * 
     * @param st 読み込む文字列
     */
    private void readLine(String st) {
        if (st == null || st.length() < 2) {
            return;
        }

        // A count of 0x0A gives 10 - 4 = 6 data bytes, read as hex pairs from characters 10 to 21.
        mSize = Integer.parseInt(st.substring(2, 4), HEXA_DECIMAL);

        mSize -= 4;

        int pos = 10;
        for (int i = 0; i < mSize; i++) {
            long a = Integer.parseInt(st.substring(pos, pos + 2), HEXA_DECIMAL);
            mTmp[mCount++] = (byte) a;
            mSum += a;

            pos += 2;
            // The packet is full after 4100 bytes (4 header plus 4096 data), leaving room for the
            // checksum; a single line can span two packets.
            if (mCount >= PACKET_SIZE - 2) {
                closePacket();
            }
        }
    }

    /**
     * Closes the packet being filled: the checksum goes after the data, the prefix and sequence
     * digits in front, and the next packet starts empty.
     */
    private void closePacket() {
        // チェックサムを付与してパケットを確定する
        mTmp[mCount++] = (byte) (mSum % BYTE_SIZE);
        // The checksum is stored low byte first: a sum of 1000 stores 232, then 3.
        mTmp[mCount++] = (byte) (mSum / BYTE_SIZE);

        mIdx++;
        mTmp[0] = 'M';
        mTmp[1] = '@';
        // Sequence numbers start at 1: the twelfth packet gets '1' and '2'.
        mTmp[2] = (byte) (mIdx / DECIMAL + '0');
        mTmp[3] = (byte) (mIdx % DECIMAL + '0');

        byte[] otmp = new byte[PACKET_SIZE];
        for (int i2 = 0; i2 < PACKET_SIZE; i2++) {
            otmp[i2] = mTmp[i2];
        }
        mPackets.add(otmp);

        mSum = 0;
        mCount = 4;

        for (int i3 = 0; i3 < PACKET_SIZE; i3++) {
            mTmp[i3] = 0;
        }
    }
}
