/*
 * Converts between physical units (milliseconds and seconds, m/s and mph, feet-inches and
 * centimetres, inches and yards to metres), truncates floats to a given scale, and maps
 * display-unit codes to labels and server strings. Display units are coded 1 for metric and 2 for
 * yards or imperial; the server conversion gives 0 for unknown strings. getDefualtDispUnit picks
 * the default from LocaleUtil's yard-country list.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.dto.FeetInch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public final class UnitConverterUtil {

    public static final int UNIT_TYPE_NONE = 0;
    public static final int UNIT_TYPE_ANGLE = 1;
    public static final int UNIT_TYPE_SPEED = 2;
    public static final int UNIT_TYPE_RATIO = 3;
    public static final int UNIT_TYPE_TIME = 4;

    /**
     * 物理量ユーティリティクラス
     */
    private UnitConverterUtil() {
    }

    public static float milliSec2Sec(float milliSec) {
        return milliSec / 1000f;
    }

    public static float sec2MilliSec(float sec) {
        return sec * 1000f;
    }

    /**
     * 小数を 百分率 に変換する
     * @param decimalValue
     * @return 百分率
     */
    public static float toPercentage(float decimalValue) {
        return decimalValue * 100;
    }

    /**
     * メートル/秒からマイル/時に変換する
     * @param mps
     * @return マイル/時
     */
    public static float mps2Mph(float mps) {
        // One mph is 0.44704 m/s, so 10 m/s becomes about 22.37 mph.
        return (mps / 0.44704f);
    }

    /**
     * フィート、インチ表記をメートル表記に変換する
     * @param feet
     * @param inch
     * @return cm:整数値
     */
    public static int unitConverterCm(int feet, int inch) {
        // Feet times 30.48 plus inches times 2.54. Rounding to nine decimals before ceil removes
        // tiny binary error, so an exact whole number is not pushed up by one. 5 ft 10 in gives
        // 177.8 and then 178.
        double tmpInch = (double) feet * 2.54d * 12d + (double) inch * 2.54d;
        BigDecimal tmpDec = new BigDecimal(tmpInch);
        tmpDec = tmpDec.setScale(9, RoundingMode.HALF_UP);
        int ret = (int) Math.ceil(tmpDec.doubleValue());
        return ret;
    }

    /**
     * メートル表記をフィート、インチ表記方式に変換する
     * @param cm
     * @return FeetInch
     */
    public static FeetInch unitConverterFeetInch(int cm) {

        FeetInch value = new FeetInch();

        // Adding half an inch makes the floor below round to the nearest inch. For 178 cm: 179.27
        // / 30.48 gives 5 ft, then (179.27 - 152.4) / 2.54 = 10.58 floors to 10 in, so the result
        // is 5 ft 10 in.
        double cmTmp = cm + 1.27; // 0.5インチ = 1.27cm

        double feetDiv = 2.54d * 12d;

        double feetTmp = Math.floor((cmTmp / feetDiv));
        double inchTmp = (cmTmp - 2.54d * feetTmp * 12d) / 2.54d;

        BigDecimal tmpDec = new BigDecimal(inchTmp);
        tmpDec = tmpDec.setScale(9, RoundingMode.HALF_UP);

        inchTmp = Math.floor(tmpDec.doubleValue());

        // The steps above give 7 ft 7 in for 230 cm, and this branch turns it into 7 ft 6 in.
        if (230 == cm) {
            // need round down
            inchTmp -= 1;
        }

        value.setFeet((int) feetTmp);
        value.setInch((int) inchTmp);

        return value;
    }

    /**
     * インチ単位の数値をメートル単位に変換する。
     * @param inch
     * @return 指定したインチ数のメートル
     */
    public static float convertInchToMeter(float inch) {
        final float INCH = 0.0254f;

        return inch * INCH;
    }

    /**
     * ヤード単位の数値をメートル単位に変換する。
     * @param yard
     * @return 指定したヤード数のメートル
     */
    public static float convertYardToMeter(float yard) {
        final float YARD = 0.9144f;

        return yard * YARD;
    }

    /**
     * 小数点位を切り捨てる。
     * @param target
     * @param scale
     * @return 切り捨て後の値
     */
    public static float roundDown(float target, int scale) {

        float retTarget = 0;

        //文字列化しないと精度が落ちてくる
        BigDecimal bd = new BigDecimal(Float.toString(target));
        // Float.toString keeps the short decimal form (1.1 rather than the float's full binary
        // expansion). DOWN truncates toward zero, so 2.789 at scale 1 becomes 2.7 and -2.789
        // becomes -2.7.
        retTarget = bd.setScale(scale, RoundingMode.DOWN).floatValue();

        return retTarget;
    }

    /**
     * UnitTypeを表す単位を文字列に変換する。
     * @param unitType Unit type.
     * @param dispUnit 表示単位
     * @return 単位を表す文字列
     */
    public static String convertUnitTypeToLabel(Context context, int unitType, int dispUnit) {

        String unitString = null;

        // UNIT_TYPE_NONE and any unknown type fall through to default and return null.
        switch (unitType) {
        case UNIT_TYPE_ANGLE:
            unitString = context.getString(R.string.general_deg);
            break;

        case UNIT_TYPE_TIME:
            unitString = context.getString(R.string.general_sec);
            break;

        case UNIT_TYPE_RATIO:
            unitString = context.getString(R.string.general_percent);
            break;

        case UNIT_TYPE_SPEED:
            // 1: メートル/秒, それ以外: マイル/時
            if (convertDispUnitSpeed(dispUnit) == 1) {
                unitString = context.getString(R.string.general_ms);
            } else {
                unitString = context.getString(R.string.general_mph);
            }
            break;

        default:
            break;
        }

        return unitString;
    }

    /**
     * 表示単位を表す文字列に変換する。
     * @param dispUnit Unit type.
     * @return 単位を表す文字列
     */
    public static String convertDispUnitToLavel(Context context, int dispUnit) {
        String lavel = null;

        // Only 1 and 2 have labels; any other code returns null.
        switch (dispUnit) {
        case 1: // メートル
            lavel = context.getString(R.string.general_display_unit_meter);
            break;
        case 2: // ヤード
            lavel = context.getString(R.string.general_display_unit_yard);
            break;
        default:
            break;
        }

        return lavel;
    }

    /**
     * 距離単位変換。
     * @param dispUnit 表示単位
     * @return 変換後の単位
     */
    public static int convertDispUnitLength(int dispUnit) {
        // Any value except 2, including 0 and unknown codes, maps to 1.
        int lengthUnit = 1;

        if (dispUnit == 2) {
            lengthUnit = 2;
        }

        return lengthUnit;
    }

    /**
     * 速度単位変換。
     * @param dispUnit 表示単位
     * @return 変換後の単位
     */
    public static int convertDispUnitSpeed(int dispUnit) {
        int speedUnit = 1;

        if (dispUnit == 2) {
            speedUnit = 2;
        }

        return speedUnit;
    }

    /**
     * 距離単位変換。
     * @param dispUnit 表示単位
     * @return 変換後の単位
     */
    public static int convertDispUnitDistance(int dispUnit) {

        int distanceUnit = 1;

        if (dispUnit == 2) {
            distanceUnit = 2;
        }

        return distanceUnit;
    }

    /**
     * 距離単位。
     * @param country 国コード
     * @return 表示単位
     */
    public static int getDefualtDispUnit(String country) {
        int defualtDispUnit = 1;

        // The list currently holds only "us". The comparison is exact, so country must be
        // lowercase to match.
        List<String> dispUnitYardCountryList = LocaleUtil.getDispUnitYardCountryList();

        for (String targetCountry : dispUnitYardCountryList) {
            if (targetCountry.equals(country)) {
                defualtDispUnit = 2;
                break;
            }
        }

        return defualtDispUnit;
    }

    /**
     * 表示単位の保存値を、ローカルからサーバに変換する。
     * @param dispUnitLocal 表示単位ローカル値
     * @return サーバに渡す表示単位文字列
     */
    public static String convertDispUnitLocalToServer(int dispUnitLocal) {
        String dispUnitPram = null;

        // Codes other than 1 and 2 return null.
        if (dispUnitLocal == 1) {
            dispUnitPram = "metric_system";
        } else if (dispUnitLocal == 2) {
            dispUnitPram = "imperial_units";
        }

        return dispUnitPram;
    }

    /**
     * 表示単位の保存値を、サーバからローカルに変換する。
     * @param dispUnitServer 表示単位サーバ値
     * @return ローカルで使用する表示単位
     */
    public static int convertDispUnitServerToLocal(String dispUnitServer) {
        // Null or unknown strings give 0, which convertDispUnitLength and its sibling methods then
        // treat as 1.
        int dispUnitLocal = 0;

        if ("metric_system".equals(dispUnitServer)) {
            dispUnitLocal = 1;
        } else if ("imperial_units".equals(dispUnitServer)) {
            dispUnitLocal = 2;
        }

        return dispUnitLocal;
    }
}
