/*
 * Builds and classifies golf club records from numeric club type IDs. CLUBTYPE_SET fixes the order
 * the rest relies on: searchClubTypeIdx turns a type into its index there, and getDefaultClubInfo
 * uses that index to read the parallel length, loft and lie tables into a new ClubInfo. Both
 * default list builders call getDefaultClubInfo once per club. convertClubCategory maps each type
 * to a category number, which groups clubs into ordered maps and, through
 * convertClubMajorCategory, picks WOOD or IRON and the club icon. sortMakerIdByUTF8ASC orders
 * maker IDs by reading text and keeps 999 last.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.ClubInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 共通関数：クラブセットに関する共通関数クラス.
 */
public final class ClubSetUtil {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ClubSetUtil() { }

    /** 初期設定時のクラブセット */
    private static final int[] INITIAL_SETTING_CLUBTYPE_SET =
        {101, 203, 204, 205, 207, 403, 404, 405, 503, 504, 505, 506, 507,
         508, 509, 601, 602, 603};



    /** クラブセットリスト： デフォルトクラブセットとして画面に表示する設定リスト */
    public static final int[] CLUBTYPE_SET =
        {   101 /*DR*/,
            203 /*3a*/,
            204 /*4I*/,
            205 /*5I*/,
            207 /*7I*/,
            209 /*9I*/,
            211 /*FS1*/,
            213 /*FS2*/,
            402 /*4W*/,
            403 /*5W*/,
            404 /*7W*/,
            405 /*9W*/,
            406 /*11W*/,

            301 /*UT1*/,
            302 /*UT2*/,
            303 /*UT3*/,
            304 /*UT4*/,
            305 /*UT5*/,

            503 /*1P*/,
            504 /*2P*/,
            505 /*3P*/,
            506 /*4P*/,
            507 /*5P*/,
            508 /*6P*/,
            509 /*7P*/,

            601 /*1BK*/,
            602 /*2BK*/,
            603  /*3BK*/
        };

    /** クラブカテゴリーリスト： デフォルトクラブセットとして画面に表示する設定リスト */
    public static final int[] CLUBCATEGORY_LIST = {0, 100, 200, 300, 400, 500, 600, 700};

    /** 与えられたクラブ種類IDから、クラブカテゴリIDを返却する */
    public static int convertClubCategory(int clubType) {

        // Starts at 0, which is returned for any type not listed below, such as 999 or 0.
        int clubCategoryId = 0;
        // Category follows this fixed table rather than the hundreds digit of the type: 402-406
        // map to 300 and 301-305 map to 400, so 404 gives 300 and 303 gives 400.
        switch(clubType) {
            // DR
            case 101 :
                clubCategoryId = 100;
                break;
            case 203:
            case 204:
            case 205:
            case 207:
            case 209:
            case 211:
            case 213:
                clubCategoryId = 200;
                break;
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
                clubCategoryId = 300;
                break;
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
                clubCategoryId = 400;
                break;
            // PT
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508:
            case 509:
                clubCategoryId = 500;
                break;
            case 601:
            case 602:
            case 603:
                clubCategoryId = 600;
                break;
            // SP+1
            case 701:
                // 701 is accepted here although it is absent from CLUBTYPE_SET, so it never
                // appears in the default lists built from that array.
                clubCategoryId = 700;
                break;

            // カテゴリ変換無し
            default:
                break;

        }
        return clubCategoryId;
    }

    /**
     * クラブカテゴリ別のデフォルトクラブ一覧を取得する
     * @return clubCategory-clubTypeのマップを返却する
     */
    public static Map<Integer, List<Integer>> getDefualtClubListForCategory() {
        // Walks CLUBTYPE_SET once; the LinkedHashMap keeps categories in first-seen order, giving
        // keys 100, 200, 300, 400, 500, 600. Key 300 comes before 400 because the 402-406 block
        // precedes 301-305 in the array. Each list keeps array order, e.g. key 300 holds 402, 403,
        // 404, 405, 406.
        int nClubCategory = 0;
        Map<Integer, List<Integer>> clubList = new LinkedHashMap<>();
        for (int nCount = 0; nCount < CLUBTYPE_SET.length; nCount++) {
            nClubCategory = ClubSetUtil.convertClubCategory(CLUBTYPE_SET[nCount]);
            // A category's list is created the first time that category is met, so the add below
            // always finds a list.
            if (!clubList.containsKey(nClubCategory)) {
                List<Integer> oChildList = new ArrayList<>();
                clubList.put(nClubCategory, oChildList);
            }
            clubList.get(nClubCategory).add(CLUBTYPE_SET[nCount]);
        }
        return clubList;
    }

    public static Map<Integer, List<ClubInfo>> convertClubMapForCategory(
            List<ClubInfo> clubInfoList) {
        // Groups by the category stored in each ClubInfo rather than recomputing it from the type.
        // Keys appear in the order each category is first met in the input, and each club lands in
        // exactly one list in input order; an empty input gives an empty map.
        Map<Integer, List<ClubInfo>> clubList = new LinkedHashMap<Integer, List<ClubInfo>>();
        for (ClubInfo info : clubInfoList) {
            if (!clubList.containsKey(info.getClubCategory())) {
                List<ClubInfo> oChildList = new ArrayList<ClubInfo>();
                clubList.put(info.getClubCategory(), oChildList);
            }
            clubList.get(info.getClubCategory()).add(info);
        }
        return clubList;
    }

    /**
     * クラブタイプ、クラブボア、シャフトタイプIDより表示用文字列を生成して返却する
     * @param context Context
     * @param datalist 表示したいIDのリスト
     * @return 表示用の文字列
     */
    public static ArrayList<String> createClubSetItemList(Context context, int[] datalist) {
        // Produces one display string per ID, in the same order, via
        // CodeConverterUtil.convertClubCategory; an empty array gives an empty list.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < datalist.length; i++) {
            list.add(CodeConverterUtil.convertClubCategory(context, datalist[i]));
        }
        return list;
    }

    /** 与えられたクラブ種類に該当するインデックスをクラブタイプリストから検索する */
    private static int searchClubTypeIdx(int clubType) {
        // Linear scan returning the first matching index, or -1 when the type is absent; for
        // example 403 gives 9 and 601 gives 25.
        for (int idx = 0; idx < CLUBTYPE_SET.length; idx++) {
            if (CLUBTYPE_SET[idx] == clubType) {
                return idx;
            }
        }
        return -1;
    }


    /**
     * すべてのクラブをクラブタイプ順に並べたデフォルトクラブ設定のクラブ設定情報リストを作成
     * @return クラブセット情報（すべての登録可能クラブ情報）
     */
    public static List<ClubInfo> createAllDefaultClubInfoList() {
        // Builds all 28 entries in CLUBTYPE_SET order with club numbers 1 to 28, so 301 at index
        // 13 gets number 14.
        List<ClubInfo> clubSet = new ArrayList<>();
        int clubNumber = 0;
        for (int idx = 0; idx < CLUBTYPE_SET.length; idx++) {
            clubNumber = idx + 1;
            ClubInfo clubInfo = getDefaultClubInfo(CLUBTYPE_SET[idx], clubNumber);
            clubSet.add(clubInfo);
        }

        return clubSet;
    }


    /**
     * ゴルフバッグ初期設定のクラブ設定情報リストを作成
     *
     * @return ゴルフバッググラブセット情報（ゴルフバッグ初期設定クラブ設定情報）
     */
    public static List<ClubInfo> createInitialSettingClubInfoList() {
        // Builds the 18 starting clubs; their numbers follow INITIAL_SETTING_CLUBTYPE_SET order,
        // not CLUBTYPE_SET order, so 403, sixth in the initial list, gets number 6 although its
        // index in the default tables is 9.
        List<ClubInfo> clubList = new ArrayList<>();
        // 初期設定について、デフォルト設定からクラブを抽出する
        int clubTypeIdx, clubNumber;
        for (int i = 0; i < INITIAL_SETTING_CLUBTYPE_SET.length; i++) {
            // Every initial type is present in CLUBTYPE_SET, so the index found here is never -1.
            clubTypeIdx = searchClubTypeIdx(INITIAL_SETTING_CLUBTYPE_SET[i]);
            clubNumber = i + 1; // クラブナンバー順番にセット
            // デフォルト値取得
            ClubInfo clubInfo = getDefaultClubInfo(CLUBTYPE_SET[clubTypeIdx], clubNumber);
            clubList.add(clubInfo);
        }
        return clubList;
    }


    // クラブタイプに基づいたクラブ情報のデフォルト値を以下に設定
    // ClubTypeごとに決まっているデータ
    // クラブタイプの並び順はCLUBTYPE_SETと一致
    // クラブ長さ
    private static final float[] DEFAULT_SETTING_CLUB_LENGTH_SET = {
         45.5f, 42.75f, 42.5f, 42.25f, 41.75f, 41, 40.5f, 40.0f, 40.25f, 39.75f, 39.25f, 38.75f, 38.25f, 40.5f,
        40.0f, 39.5f, 39.0f, 38.5f, 38.75f, 38.25f, 38.0f, 37.5f, 37.0f, 36.5f, 36.0f, 35.5f, 35.5f, 35.5f };


    // ロフト角度
    private static final float[] DEFAULT_SETTING_LOFT_ANGLE_SET = {
        10.5f,  16.0f,  17.0f,  19.0f,  22.0f,  24.0f,  26.0f,  28.0f,  18.0f,
        21.0f,  24.0f,  27.0f,  30.0f,  16.0f,  18.0f,  21.0f,  24.0f,  27.0f,
        21.0f,  24.0f,  25.0f,  28.0f,  32.0f,  36.0f,  40.0f,  44.0f,  49.0f,  55.0f };


    // ライ角度
    private static final float[] DEFAULT_SETTING_LIE_ANGLE_SET = {
        58.0f, 61.0f, 61.25f, 61.5f, 62.0f, 62.5f, 63.0f, 63.5f, 57.0f,
        57.5f, 58.0f, 58.5f, 59.0f, 57.0f, 58.0f, 59.0f, 60.0f, 61.0f,
        59.5f, 60.0f, 60.5f, 61.0f, 61.5f, 62.0f, 62.5f, 63.0f, 63.0f, 63.0f};



    /**
     * クラブタイプ別の初期値のクラブ情報を取得
     * @param clubType   クラブタイプ
     * @param clubNumber クラブNumber
     * @return 初期値クラブ情報
     */
    public static ClubInfo getDefaultClubInfo(int clubType, int clubNumber) {
        // clubType must be one of the CLUBTYPE_SET values; otherwise searchClubTypeIdx returns -1
        // and the first table lookup below throws ArrayIndexOutOfBoundsException.
        int clubTypeIdx;
        ClubInfo clubInfo = new ClubInfo();
        // 当クラブ種類で指定されている筈のインデックスを取得する
        clubTypeIdx = searchClubTypeIdx(clubType);

        // 初期データをセット
        clubInfo.setClubLength(DEFAULT_SETTING_CLUB_LENGTH_SET[clubTypeIdx]);
        // The length, loft and lie tables are parallel to CLUBTYPE_SET with 28 entries each. For
        // 403 at index 9 this yields length 39.75, loft 21.0 and lie 57.5; for 601 at index 25 it
        // yields length 35.5, loft 44.0 and lie 63.0.
        clubInfo.setLoftAngle(DEFAULT_SETTING_LOFT_ANGLE_SET[clubTypeIdx]);
        clubInfo.setLieAngle(DEFAULT_SETTING_LIE_ANGLE_SET[clubTypeIdx]);
        clubInfo.setClubNumber(clubNumber);
        // Stores the table's own type, which equals clubType whenever the lookup succeeded.
        clubInfo.setClubType(CLUBTYPE_SET[clubTypeIdx]);

        // Fields not tied to the type get fixed values: an empty name, face angle 0, shaft
        // hardness 30 and maker 999, the ID that sortMakerIdByUTF8ASC always places last.
        clubInfo.setClubName("");
        clubInfo.setFaceAngle(0F);
        clubInfo.setShaftHardness(30);
        // The category is derived from the type set just above, so setClubType has to run before
        // this line; the shaft type check below reads this category.
        clubInfo.setClubCategory(ClubSetUtil.convertClubCategory(clubInfo.getClubType()));
        clubInfo.setMakerId(999);
        // シャフトタイプIDはクラブカテゴリ600のみ10、その他は20とする
        if (clubInfo.getClubCategory() == 600) {
            clubInfo.setShaftType(10);
        } else {
            clubInfo.setShaftType(20);
        }
        return clubInfo;
    }

    /**
     * メーカーIDをメーカー名のヨミがな順（UTF8順(ASC)）にソートして返す
     * @param inMakerIds
     * @return
     */
    public static int[] sortMakerIdByUTF8ASC(Context context, int[] inMakerIds) {
        // ヨミがな順にソートしたメーカーID＞ヨミがなの連想配列を生成
        Comparator<String> comparator = new MakerIdComparatorWithUTF8ASC();
        // Keys are reading strings from CodeConverterUtil.convertMakerId2Yomi, ordered by the
        // comparator below. Two makers whose readings compare equal share one key, so the later
        // put overwrites the earlier and only one of them reaches the result; a repeated maker ID
        // likewise appears once.
        TreeMap<String, Integer> sortedMakerIdMap = new TreeMap<String, Integer>(comparator);
        // 備考：「その他」を最後にソートするのでとりあえずここでは取り除いておく
        boolean isContainOther = false;
        // Every 999 in the input, however many, only sets the flag and yields one trailing 999.
        for (int makerId : inMakerIds) {
            if (makerId == 999) {
                isContainOther = true;
            } else {
                sortedMakerIdMap.put(CodeConverterUtil.convertMakerId2Yomi(context, makerId), makerId);
            }
        }
        // One extra slot is reserved for 999 and dropped below when no 999 was seen. For input
        // {999, 7, 2} the map holds 2 entries and the result has length 3 with 999 at index 2.
        int[] sortedMakerIds = new int[sortedMakerIdMap.size() + 1];
        // 「その他」 が存在しないときはメーカーID配列のサイズをあわせる
        if (!isContainOther) {
            sortedMakerIds = new int[sortedMakerIdMap.size()];
        }
        // ヨミがなをキーに得られた出現順に格納
        int idx = 0;
        // TreeMap iteration follows comparator order, so IDs are written in ascending reading
        // order starting at index 0.
        for (String key : sortedMakerIdMap.keySet()) {
            sortedMakerIds[idx] = sortedMakerIdMap.get(key);
            idx++;
        }
        // 「その他」 を最後尾に設定
        if (isContainOther) {
            // idx equals the map size here, which is exactly the reserved last slot.
            sortedMakerIds[idx] = 999;
        }
        return sortedMakerIds;
    }

    /**
     * メーカー名のよみ（UTF8順（ASC））で文字列比較するクラス
     *
     */
    private static class MakerIdComparatorWithUTF8ASC implements Comparator<String> {
        /**
         * Compares Java char values (UTF-16 code units) one position at a time and returns the
         * difference of the first unequal pair. When one string is a prefix of the other the
         * shorter sorts first, e.g. "ab" before "abc", and equal strings give 0.
         */
        @Override
        public int compare(String lhs, String rhs) {
            int ret = 0;
            for (int i = 0; i < lhs.length(); i++) {
                // lhs still has characters but rhs is used up, so rhs is a prefix of lhs and lhs
                // sorts after it.
                if (i == rhs.length()) {
                    ret = 1;
                    break;
                }
                char c1 = lhs.charAt(i);
                char c2 = rhs.charAt(i);
                if (c1 != c2) {
                    ret = c1 - c2;
                    break;
                }
            }
            // lhsがrhsの先頭部分と一致する場合はlhsを前にする
            if (ret == 0 && lhs.length() < rhs.length()) {
                ret = -1;
            }
            return ret;
        }
    }


    /**
     * クラブタイプIDよりクラブアイコンのリソースIDを取得する
     * @param clubType
     * @return クラブアイコンのリソースID
     */
    public static Integer getClubIconResourceId(int clubType) {
        // WOOD, which covers categories 100-400, gets icn_club_01; every other type, including
        // unknown ones, gets icn_club_02.
        switch (convertClubMajorCategory(clubType)) {
         case WOOD:
            return R.drawable.icn_club_01;
        case IRON:
        default:
            return R.drawable.icn_club_02;
        }
    }
    /**
     * クラブタイプIDよりクラブ大分類を取得する
     * @param clubType
     * @return ClubMajorCategory
     */
    public static CommonParameter.ClubMajorCategory convertClubMajorCategory(int clubType) {
        // Categories 100, 200, 300 and 400 count as WOOD; 500, 600, 700 and the 0 returned for
        // unknown types fall to IRON, so 203 gives WOOD and 601 gives IRON.
        int clubCategoryType = ClubSetUtil.convertClubCategory(clubType);
        switch (clubCategoryType) {
        case 100:
        case 200:
        case 300:
        case 400:
            return CommonParameter.ClubMajorCategory.WOOD;
        default:
            return CommonParameter.ClubMajorCategory.IRON;

        }
    }

    /** クラブ設定最大数： クラブカテゴリリスト数 + クラブリスト数*/
    public static final int CLUB_SET_LIST_MAX = CLUBCATEGORY_LIST.length + CLUBTYPE_SET.length;

    /**
     * The shaft type IDs that getDefaultClubInfo assigns: 10 for category 600 and 20 for every
     * other category.
     */
    public static final int[] SHAFT_TYPE_LIST = {10, 20};
    public static final int[] SHAFT_FLEX_LIST = {10, 20, 30, 40, 50, 60, 70};
    /**
     * Ends with 999, which getDefaultClubInfo uses as the default maker and sortMakerIdByUTF8ASC
     * moves to the end of any sorted result.
     */
    public static final int[] MAKERID_LIST = {
        1, 2, 3, 4, 6, 7, 9, 11, 13, 14, 16, 17, 19, 20, 23, 24, 26, 31, 33, 35, 36, 37, 39,
        41, 42, 44, 45, 46, 51, 52, 54, 56, 57, 59, 63, 66, 75, 78, 79, 87, 91, 999
    };
}
