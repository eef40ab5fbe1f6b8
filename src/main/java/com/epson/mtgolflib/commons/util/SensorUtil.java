/*
 * Decides whether the connected sensor needs a firmware update by comparing the version encoded in
 * the name of the firmware file bundled in the app's FIRM asset folder with the version stored
 * through PreferenceAccessor. getUpdateFirmwareFile locates the file, and the major and minor
 * getters each list the assets again and parse hyphen-separated fields of its name;
 * isNeedFirmwareUpdate calls both.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;

import com.epson.mtgolflib.dao.PreferenceAccessor;

import java.io.IOException;

/**
 * センサーに関するユーティリティクラス
 */
public final class SensorUtil {

    /**
     * センサーユーティリティクラス.
     */
    private SensorUtil() {
    }

    /**
     * 接続センサーのファームのアップデートが必要かを返す
     * @param context Contextインスタンス
     * @return アップデート対象のファームが有る場合はtrue
     */
    public static boolean isNeedFirmwareUpdate(Context context) {
        int updateFirmMajorVersion = getUpdateFirmwareMajorVersion(context);
        int updateFirmMinorVersion = getUpdateFirmwareMinorVersion(context);
        int firmMajorVersion = PreferenceAccessor.getConSensorFirmMajorVersion(context);
        int firmMinorVersion = PreferenceAccessor.getConSensorFirmMinorVersion(context);

        boolean update = false;
        // A stored major version of -1 always means no update, whatever firmware is bundled.
        if (firmMajorVersion == -1) {
            update = false;
        } else {
            // The minor version decides only when the major versions are equal: bundled 2.3
            // against stored 2.1 gives true, and 1.9 against 2.0 gives false. With no bundled
            // file, both bundled values are -1, so any stored version of 0 or higher gives false.
            if (updateFirmMajorVersion > firmMajorVersion) {
                update = true;
            } else if (updateFirmMajorVersion == firmMajorVersion) {
                if (updateFirmMinorVersion > firmMinorVersion) {
                    update = true;
                } else {
                    update = false;
                }
            } else {
                update = false;
            }
        }
        return update;
    }

    /**
     * アップデート対象のファームファイル名を返す
     * @param context Contextインスタンス
     * @return ファームファイル名
     */
    public static String getUpdateFirmwareFile(Context context) {
        String file = null;
        try {
            // An IOException is ignored, and null is returned as if no file were bundled.
            String[] list = context.getAssets().list("FIRM");
            if (list.length > 0) {
                // FIRMディレクトリには１つしかファイルが無い前提
                file = "FIRM" + "/" + list[0];
            }
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * アップデート対象のファームファイル名からメジャーバージョンを返す
     * @param context Contextインスタンス
     * @return バージョン値
     */
    public static int getUpdateFirmwareMajorVersion(Context context) {
        int version = -1;
        String file = getUpdateFirmwareFile(context);
        if (file != null) {
            // ファイル名のハイフン区切り3番目がメジャーバージョン
            String[] tmp = file.split("-");
            // The third field must be a plain integer, or Integer.valueOf throws
            // NumberFormatException; a name with fewer than three fields throws
            // ArrayIndexOutOfBoundsException. For "FIRM/x-y-2-5", this gives 2.
            version = Integer.valueOf(tmp[2]);
        }
        return version;
    }

    /**
     * アップデート対象のファームファイル名からマイナーバージョンを返す
     * @param context Contextインスタンス
     * @return バージョン値
     */
    public static int getUpdateFirmwareMinorVersion(Context context) {
        int version = -1;
        String file = getUpdateFirmwareFile(context);
        if (file != null) {
            // ファイル名のハイフン区切り4番目がマイナーバージョン
            String[] tmp = file.split("-");
            // For "FIRM/x-y-2-5", this gives 5; the fourth field must be a plain integer with
            // nothing after it.
            version = Integer.valueOf(tmp[3]);
        }
        return version;
    }
}
