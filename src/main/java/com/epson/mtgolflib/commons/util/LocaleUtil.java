/*
 * Maps the device's default locale onto four supported countries and their languages, held in two
 * parallel arrays where index i of the language array belongs to country i. Small index arrays
 * pick subsets of those countries, such as the yard-unit countries and the countries without a
 * date of birth, and turn them into code lists on each call. When nothing matches, defaults fall
 * back to index 2, which is "us" and "en". Country codes are handled in lowercase throughout.
 */
package com.epson.mtgolflib.commons.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.epson.mtgolflib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public final class LocaleUtil {

    public static final String COUNTRY_CODE_JAPAN = "jp";
    public static final String COUNTRY_CODE_KOREA = "kr";
    public static final String COUNTRY_CODE_UNITED_STATES = "us";
    public static final String COUNTRY_CODE_CANADA = "ca";

    /**
     * The order matters: getDisplayCountry, the index arrays and DEFUALT_COUNTRY_CODE_INDEX all
     * refer to positions 0 to 3 of this array.
     */
    private static final String[] TARGET_COUNTRY_CODE = {
        COUNTRY_CODE_JAPAN,
        COUNTRY_CODE_KOREA,
        COUNTRY_CODE_UNITED_STATES,
        COUNTRY_CODE_CANADA,
    };
    /**
     * Parallel to TARGET_COUNTRY_CODE, so "fr" is the language paired with "ca".
     */
    private static final String[] TARGET_COUNTRY_LANGUAGE_CODE = {
        "ja",
        "ko",
        "en",
        "fr",
    };
    /**
     * ヤード表記にする国別対応マップ.
     */
    private static final int[] TARGET_DISP_UNIT_YARD_COUNTRY_INDEX = {
        2,
    };

    /**
     * 生年月日表記しない国別対応マップ.
     */
    private static final int[] NOT_DATE_OF_BIRTH_INDEX = {
        2, //United States
        3, //Canada
    };

    /**
     * Index 2 selects "us" from the country array and "en" from the language array.
     */
    private static final int DEFUALT_COUNTRY_CODE_INDEX = 2;

    /**
     * ロケールユーティリティクラス.
     */
    private LocaleUtil() {
    }

    /**
     * 言語取得.
     * @return String 言語ISO-639-1。
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * タイムゾーン取得.
     * @return String タイムゾーン諸元。
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 国コード取得.
     * @return String 国コードISO-3166-1-alpha-2（小文字2文字）。
     */
    public static String getCountry() {
        // Lowercased so it matches the lowercase country constants; Locale reports country codes
        // in uppercase.
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * 国名リスト取得.
     * @return List<Locale> 設定可能なロケールリスト。
     */
    public static List<Locale> getAvailableLocales() {
        List<Locale> resultList = new ArrayList<Locale>();

        for (int i = 0; i < TARGET_COUNTRY_CODE.length; i++) {
            // Pairs the current language with each target country; a device language of "ja" gives
            // ja_JP, ja_KR, ja_US and ja_CA in that order.
            Locale locale = new Locale(Locale.getDefault().getLanguage(), TARGET_COUNTRY_CODE[i]);
            resultList.add(locale);
        }

        return resultList;
    }

    /**
     * デフォルトの国コード取得.
     * @return String デフォルトの国コードISO-3166-1-alpha-2（小文字2文字）。
     */
    public static String getDefualtCountry() {
        String osLanguage = getLanguage().toLowerCase();
        String osCountry = getCountry().toLowerCase();

        // "ja" gives "jp" and "ko" gives "kr". French gives "ca" only when the device country is
        // also Canada, so fr_FR, like "en" and any other language, falls back to "us".
        int countryCodeIndex = DEFUALT_COUNTRY_CODE_INDEX;
        if (osLanguage.equals(TARGET_COUNTRY_LANGUAGE_CODE[0])) {
            countryCodeIndex = 0;
        } else if (osLanguage.equals(TARGET_COUNTRY_LANGUAGE_CODE[1])) {
            countryCodeIndex = 1;
        } else if (osLanguage.equals(TARGET_COUNTRY_LANGUAGE_CODE[3])
                && osCountry.equals(TARGET_COUNTRY_CODE[3])) {
            countryCodeIndex = 3;
        }

        return TARGET_COUNTRY_CODE[countryCodeIndex];
    }

    /**
     * ロケール設定に対応する国名取得.
     * @param targetLocale 国コード。
     * @return String ロケール設定国。
     */
    public static String getDisplayCountry(Context context, String targetLocale) {
        String country = null;
        int ii = 0;
        // ii is post-incremented, so each branch checks the next country in order 0 to 3; an
        // unknown code, or null, leaves country as null.
        if (TARGET_COUNTRY_CODE[ii++].equals(targetLocale)) {
            country = context.getString(R.string.general_country_japan);
        } else if (TARGET_COUNTRY_CODE[ii++].equals(targetLocale)) {
            country = context.getString(R.string.general_country_korea);
        } else if (TARGET_COUNTRY_CODE[ii++].equals(targetLocale)) {
            country = context.getString(R.string.general_country_united_states);
        } else if (TARGET_COUNTRY_CODE[ii++].equals(targetLocale)) {
            country = context.getString(R.string.general_country_canada);
        }

        return country;
    }

    /**
     * デフォルトの言語コード取得.
     * @return String デフォルトの言語コードISO 639-1。
     */
    public static String getDefualtLanguage() {
        // Returns the first exact match among the four target languages, otherwise "en".
        String language = TARGET_COUNTRY_LANGUAGE_CODE[DEFUALT_COUNTRY_CODE_INDEX];

        String languageCode = getLanguage();
        for (int i = 0; i < TARGET_COUNTRY_LANGUAGE_CODE.length; i++) {
            if (TARGET_COUNTRY_LANGUAGE_CODE[i].equals(languageCode)) {
                language = TARGET_COUNTRY_LANGUAGE_CODE[i];
                break;
            }
        }

        return language;
    }

    /**
     * ヤード表記国リスト取得
     * @return List<String>
     */
    public static List<String> getDispUnitYardCountryList() {

        List<String> isoCountry2alphaList = new ArrayList<String>();

        for (int index = 0; index < TARGET_DISP_UNIT_YARD_COUNTRY_INDEX.length; index++) {
            // Each stored index is turned into its country code; the list is built fresh on every
            // call.
            isoCountry2alphaList.add(TARGET_COUNTRY_CODE[TARGET_DISP_UNIT_YARD_COUNTRY_INDEX[index]]);
        }

        return isoCountry2alphaList;
    }

    /**
     * 生年月日表記しない国リスト取得
     * @return List国コード ISO-3166-1-alpha-2（小文字2文字）
     */
    public static List<String> getCountryNotVisibleDateOfBirth() {

        List<String> emptyDateOfBirthList = new ArrayList<String>();

        for (int index = 0; index < NOT_DATE_OF_BIRTH_INDEX.length; index++) {
            // Indexes 2 and 3 yield the list ["us", "ca"].
            emptyDateOfBirthList.add(TARGET_COUNTRY_CODE[NOT_DATE_OF_BIRTH_INDEX[index]]);
        }

        return emptyDateOfBirthList;
    }
}
