/*
 * Turns numeric codes for sex, swing side, player type, club type and category, shaft type and
 * flex, maker and target shot shape into display strings from the app's string resources. Each
 * converter works the same way: a switch maps the code to a resource id, starting from 0, and one
 * getString call through the given Context resolves that id. The maker reading converter builds on
 * the maker converter: in a JP-country locale it first swaps in reading strings for a few ids, and
 * it lowercases whatever it returns. Only the target converter has a default branch, so it is the
 * one method that accepts any code without throwing.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;

import com.epson.mtgolflib.R;

import java.util.Locale;

public final class CodeConverterUtil {

	/**
	 * Private constructor, so the class cannot be instantiated and is used only through its static
	 * converters.
	 */
	private CodeConverterUtil() {
	}

	public static String convertSex(Context context, int code) {
		// 0 is the fallback when no case matches, and 0 is not a valid resource id, so a code
		// other than 1 or 2 makes getString throw Resources.NotFoundException; every converter
		// here except convertTargetId behaves the same way for unlisted codes.
		int resultId = 0;
		switch (code) {
		case 1:
			resultId = R.string.common_sex_male;
			break;
		case 2:
			resultId = R.string.common_sex_female;
			break;
		}
		// The id is resolved through the caller's Context, so the returned text follows that
		// Context's configuration, such as its language.
		return context.getResources().getString(resultId);
	}

	/**
	 * Maps 1 to the right swing-type string and 2 to the left one; any other code reaches
	 * getString with id 0.
	 */
	public static String convertGolfSwingType(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 1:
			resultId = R.string.common_golf_swing_type_right;
			break;
		case 2:
			resultId = R.string.common_golf_swing_type_left;
			break;
		}

		return context.getResources().getString(resultId);
	}

	/**
	 * Player types run from 0 to 3, so here 0 has its own string, unlike sex and swing type where
	 * 0 is unmatched.
	 */
	public static String convertGolfPlayerType(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 0:
			resultId = R.string.common_golf_player_type_none;
			break;
		case 1:
			resultId = R.string.common_golf_player_type_user;
			break;
		case 2:
			resultId = R.string.common_golf_player_type_pro;
			break;
		case 3:
			resultId = R.string.common_golf_player_type_epson;
			break;
		}

		return context.getResources().getString(resultId);
	}

	/**
	 * The hundreds part of each club code equals a category code from convertClubCategory and the
	 * trailing digits carry the club number, e.g. 505 maps to the 5i string and 500 is the iron
	 * category. Only the listed combinations have strings, so codes such as 206 or 510 fall
	 * through with id 0.
	 */
	public static String convertClubType(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 101:
			resultId = R.string.common_club_type_1w;
			break;
		case 203:
			resultId = R.string.common_club_type_3w;
			break;
		case 204:
			resultId = R.string.common_club_type_4w;
			break;
		case 205:
			resultId = R.string.common_club_type_5w;
			break;
		case 207:
			resultId = R.string.common_club_type_7w;
			break;
		case 209:
			resultId = R.string.common_club_type_9w;
			break;
		case 211:
			resultId = R.string.common_club_type_11w;
			break;
		case 213:
			resultId = R.string.common_club_type_13w;
			break;
		case 301:
			resultId = R.string.common_club_type_1h;
			break;
		case 302:
			resultId = R.string.common_club_type_2h;
			break;
		case 303:
			resultId = R.string.common_club_type_3h;
			break;
		case 304:
			resultId = R.string.common_club_type_4h;
			break;
		case 305:
			resultId = R.string.common_club_type_5h;
			break;
		case 402:
			resultId = R.string.common_club_type_2u;
			break;
		case 403:
			resultId = R.string.common_club_type_3u;
			break;
		case 404:
			resultId = R.string.common_club_type_4u;
			break;
		case 405:
			resultId = R.string.common_club_type_5u;
			break;
		case 406:
			resultId = R.string.common_club_type_6u;
			break;
		case 503:
			resultId = R.string.common_club_type_3i;
			break;
		case 504:
			resultId = R.string.common_club_type_4i;
			break;
		case 505:
			resultId = R.string.common_club_type_5i;
			break;
		case 506:
			resultId = R.string.common_club_type_6i;
			break;
		case 507:
			resultId = R.string.common_club_type_7i;
			break;
		case 508:
			resultId = R.string.common_club_type_8i;
			break;
		case 509:
			resultId = R.string.common_club_type_9i;
			break;
		case 601:
			resultId = R.string.common_club_type_pw;
			break;
		case 602:
			resultId = R.string.common_club_type_aw;
			break;
		case 603:
			resultId = R.string.common_club_type_sw;
			break;
		case 701:
			resultId = R.string.common_club_type_pt;
			break;
		}
		return context.getResources().getString(resultId);
	}

	/**
	 * Categories are multiples of 100 from 100 to 700, plus 0 for the unclassified string; case
	 * order does not matter because every case breaks.
	 */
	public static String convertClubCategory(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 100:
			resultId = R.string.common_club_category_driver;
			break;
		case 200:
			resultId = R.string.common_club_category_fairwaywood;
			break;
		case 400:
			resultId = R.string.common_club_category_hibrid;
			break;
		case 500:
			resultId = R.string.common_club_category_iron;
			break;
		case 700:
			resultId = R.string.common_club_category_patter;
			break;
		case 0:
			resultId = R.string.common_club_category_unclassified;
			break;
		case 300:
			resultId = R.string.common_club_category_utility;
			break;
		case 600:
			resultId = R.string.common_club_category_wedge;
			break;
		}
		return context.getResources().getString(resultId);
	}

	/**
	 * Shaft type codes step by 10, and only 10 and 20 are mapped.
	 */
	public static String convertShaftType(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 10:
			resultId = R.string.common_shaft_type_steel;
			break;
		case 20:
			resultId = R.string.common_shaft_type_graphite;
			break;
		}
		return context.getResources().getString(resultId);
	}

	/**
	 * Flex codes step by 10 from 10 to 70, following the resource names xx, x, s, sr, r, a, l in
	 * that order; a value between steps, such as 35, matches nothing.
	 */
	public static String convertShaftFlex(Context context, int code) {
		int resultId = 0;
		switch (code) {
		case 10:
			resultId = R.string.common_shaft_flex_xx;
			break;
		case 20:
			resultId = R.string.common_shaft_flex_x;
			break;
		case 30:
			resultId = R.string.common_shaft_flex_s;
			break;
		case 40:
			resultId = R.string.common_shaft_flex_sr;
			break;
		case 50:
			resultId = R.string.common_shaft_flex_r;
			break;
		case 60:
			resultId = R.string.common_shaft_flex_a;
			break;
		case 70:
			resultId = R.string.common_shaft_flex_l;
			break;
		}
		return context.getResources().getString(resultId);
	}

	/**
	 * Maker ids are sparse (1, 2, 3, 4, 6, 7, …) with 999 for the other-maker string, so a gap
	 * such as 5 or 8 falls through with id 0. convertMakerId2Yomi relies on this method for every
	 * id it does not override.
	 */
	public static String convertMakreId(Context context, int maker_id) {
		int resultId = 0;

		switch (maker_id) {
		case 1:
			resultId = R.string.common_makerid_adams;
			break;
		case 2:
			resultId = R.string.common_makerid_benhogan;
			break;
		case 3:
			resultId = R.string.common_makerid_bridgestone;
			break;
		case 4:
			resultId = R.string.common_makerid_callaway;
			break;
		case 6:
			resultId = R.string.common_makerid_cleveland;
			break;
		case 7:
			resultId = R.string.common_makerid_cobra;
			break;
		case 9:
			resultId = R.string.common_makerid_daiwa;
			break;
		case 11:
			resultId = R.string.common_makerid_dunlop;
			break;
		case 13:
			resultId = R.string.common_makerid_gorilla;
			break;
		case 14:
			resultId = R.string.common_makerid_honma;
			break;
		case 16:
			resultId = R.string.common_makerid_kasco;
			break;
		case 17:
			resultId = R.string.common_makerid_katanagolf;
			break;
		case 19:
			resultId = R.string.common_makerid_lynx;
			break;
		case 20:
			resultId = R.string.common_makerid_macgregar;
			break;
		case 23:
			resultId = R.string.common_makerid_maruman;
			break;
		case 24:
			resultId = R.string.common_makerid_mizuno;
			break;
		case 26:
			resultId = R.string.common_makerid_nike;
			break;
		case 31:
			resultId = R.string.common_makerid_ping;
			break;
		case 33:
			resultId = R.string.common_makerid_prgr;
			break;
		case 35:
			resultId = R.string.common_makerid_royalcpllection;
			break;
		case 36:
			resultId = R.string.common_makerid_srixson;
			break;
		case 37:
			resultId = R.string.common_makerid_syard;
			break;
		case 39:
			resultId = R.string.common_makerid_taylormade;
			break;
		case 41:
			resultId = R.string.common_makerid_titleist;
			break;
		case 42:
			resultId = R.string.common_makerid_wilson;
			break;
		case 44:
			resultId = R.string.common_makerid_yamaha;
			break;
		case 45:
			resultId = R.string.common_makerid_yonex;
			break;
		case 46:
			resultId = R.string.common_makerid_tobunda;
			break;
		case 51:
			resultId = R.string.common_makerid_eonsports;
			break;
		case 52:
			resultId = R.string.common_makerid_fourteen;
			break;
		case 54:
			resultId = R.string.common_makerid_kamui;
			break;
		case 56:
			resultId = R.string.common_makerid_spalding;
			break;
		case 57:
			resultId = R.string.common_makerid_rootsgolf;
			break;
		case 59:
			resultId = R.string.common_makerid_ryobi;
			break;
		case 63:
			resultId = R.string.common_makerid_founders;
			break;
		case 66:
			resultId = R.string.common_makerid_tommyarmour;
			break;
		case 75:
			resultId = R.string.common_makerid_grandprix;
			break;
		case 78:
			resultId = R.string.common_makerid_goldenbear;
			break;
		case 79:
			resultId = R.string.common_makerid_fitway;
			break;
		case 87:
			resultId = R.string.common_makerid_tsuruya;
			break;
		case 91:
			resultId = R.string.common_makerid_miura;
			break;
		case 999:
			resultId = R.string.common_maker_id_other;
			break;
		}
		return context.getResources().getString(resultId);
	}

	public static String convertMakerId2Yomi(Context context, int maker_id) {
		// Stays null until a locale-specific reading is found; the null check further down uses
		// that to decide whether to fall back.
		String resultName = null;

		// 日本の場合は一部メーカー名の読みを先に取得
		if (Locale.getDefault().getCountry().equals("JP")) {
			// Only ids 37, 46, 75, 78 and 79 get a dedicated reading string; 0 marks "no
			// override".
			int result_id = 0;
			switch (maker_id) {
			case 37:
				result_id = R.string.terms_s_yard_yomi;
				break;
			case 46:
				result_id = R.string.terms_tobunda_yomi;
				break;
			case 75:
				result_id = R.string.terms_grandprix_yomi;
				break;
			case 78:
				result_id = R.string.terms_golden_bear_yomi;
				break;
			case 79:
				result_id = R.string.terms_golf_planner_yomi;
				break;
			}

			// Any other id leaves result_id at 0 and skips getString, so no lookup of id 0 happens
			// on this path.
			if (result_id != 0) {
				resultName = context.getString(result_id);
			}
		}

		// Fallback to the display name, e.g. maker_id 4 in any locale, or 37 outside the JP
		// country, goes through convertMakreId and can throw there for unlisted ids.
		if (resultName == null) {
			resultName = convertMakreId(context, maker_id);
		}
		// Lowercasing follows the default locale's rules; in a JP locale, maker_id 78 returns the
		// golden bear reading string in lower case.
		if (resultName != null) {
			resultName = resultName.toLowerCase();
		}
		return resultName;
	}

	/**
	 * Shot-shape codes are 0 and 3 to 7; 1, 2 and all other values take the default branch.
	 */
	public static String convertTargetId(Context context, int target_id) {
		int resultId = 0;
		switch (target_id) {

		case 0:
			resultId = R.string.target_none;
			break;
		case 3:
			resultId = R.string.target_fade;
			break;
		case 4:
			resultId = R.string.target_hook;
			break;
		case 5:
			resultId = R.string.target_straight;
			break;
		case 6:
			resultId = R.string.target_slice;
			break;
		case 7:
			resultId = R.string.target_draw;
			break;
		// Unlike the other converters, an unknown id maps to the none string instead of reaching
		// getString with id 0, so this method does not throw for unlisted codes.
		default:
			resultId = R.string.target_none;
			break;
		}
		return context.getResources().getString(resultId);
	}

}
