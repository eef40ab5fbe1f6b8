/*
 * Holds the shared constants of the golf swing app: integer codes for handedness, display units,
 * club types and categories, makers, player types, ratings, profile limits and shaft specs;
 * Android intent action strings for its screens; service API request types and error codes; debug
 * switches; and enums for database access and OpenGL rendering. There is no state or behaviour
 * beyond fixed values, so no call order applies. Every field is a static final primitive or String
 * set from a constant, so Java inlines its value into each class that reads it, and a changed
 * value only reaches classes recompiled against it. Several families reuse the same small
 * integers, so a stored int means nothing unless you know which family it belongs to.
 */
package com.epson.mtgolflib.commons;

public final class CommonParameter {

	public static final String LOG_TAG = "M-Tracer";

	/**
	 * The private constructor and the final class together mean the type is never instantiated or
	 * subclassed; everything is reached statically.
	 */
	private CommonParameter() {}

	// DBへのアクセス種別
	public enum DBHandle {
		/**
		 * Any switch over DBHandle needs a new case when a value is added here, or that kind of
		 * access falls through to the switch's default.
		 */
		GET,			// 取得時
		UPDATE,			// 更新時
		DELETE,			// 削除時
	}

	// 振りタイプ
	public static final int SWING_TYPE_RIGHT_HAND = 1;	// 右打ち
	/**
	 * These are the same values as GOLF_SWING_TYPE_RIGHT and GOLF_SWING_TYPE_LEFT further down, so
	 * a value from either pair compares equal to the other.
	 */
	public static final int SWING_TYPE_LEFT_HAND = 2;	// 左打ち

	// アナリシスの表示単位
	public static final int DISP_UNIT_METER = 1;		// メートル
	/**
	 * Every unit family here uses 1 for the metric choice and 2 for the imperial choice, so the
	 * same int is valid in each family.
	 */
	public static final int DISP_UNIT_YARD = 2;			// ヤード

	public static final int DISP_UNIT_SPEED_MPS = 1;	// m/s
	/**
	 * Shares 2 with the yard and feet-inch codes, so one saved int can only be read correctly if
	 * you also know which unit family it is from.
	 */
	public static final int DISP_UNIT_SPEED_MPH = 2;	// mph

	public static final int DISP_UNIT_DISTANCE_METER = 1;	// メートル
	public static final int DISP_UNIT_DISTANCE_YARD = 2;	// ヤード

	public static final int DISP_UNIT_LENGTH_CM = 1;		// ｃｍ
	public static final int DISP_UNIT_LENGTH_FEET_INCH = 2;	// フィート・インチ


	/**
	 * For example, 100 yd × 0.9144 = 91.44 m, and 150 m / 0.9144 ≈ 164.04 yd. The float literal is
	 * not exact in binary, so products carry small rounding error and need rounding before they
	 * are shown.
	 */
	public static final float YARD_IN_METER = 0.9144f;	// 1Yardは0.9144m
	/**
	 * For example, 45 in × 0.0254 = 1.143 m; a foot is 12 × 0.0254 = 0.3048 m. For feet-inch
	 * display, 1.75 m / 0.0254 ≈ 68.9 in, which is 5 ft 8.9 in.
	 */
	public static final float INCHI_IN_METER = 0.0254f;	// 1Inchは0.0254m


	// クラブ種別
	public static final int CLUB_TYPE_1W = 101;		// Wood
	/**
	 * Dividing any type code by 100 and multiplying by 100 again gives a CLUB_CATEGORY value. For
	 * example, 1W is 101 → 100 (DRIVER), and 3W is 203 → 200 (FAIRWAYWOOD). For the woods, hybrids
	 * and irons, the last two digits are the club number.
	 */
	public static final int CLUB_TYPE_3W = 203;		// Wood
	public static final int CLUB_TYPE_4W = 204;		// Wood
	public static final int CLUB_TYPE_5W = 205;		// Wood
	public static final int CLUB_TYPE_7W = 207;		// Wood
	public static final int CLUB_TYPE_9W = 209;		// Wood
	public static final int CLUB_TYPE_11W = 211;	// Wood
	public static final int CLUB_TYPE_13W = 213;	// Wood
	/**
	 * The H codes 301-305 fall in the 300 band, which is CLUB_CATEGORY_UTILITY. The U codes
	 * 402-406 fall in the 400 band, which is CLUB_CATEGORY_HIBRID. Go by the number, not the
	 * trailing comment.
	 */
	public static final int CLUB_TYPE_1H = 301;		// Hibrid
	public static final int CLUB_TYPE_2H = 302;		// Hibrid
	public static final int CLUB_TYPE_3H = 303;		// Hibrid
	public static final int CLUB_TYPE_4H = 304;		// Hibrid
	public static final int CLUB_TYPE_5H = 305;		// Hibrid
	public static final int CLUB_TYPE_2U = 402;		// Hibrid
	public static final int CLUB_TYPE_3U = 403;		// Hibrid
	public static final int CLUB_TYPE_4U = 404;		// Hibrid
	public static final int CLUB_TYPE_5U = 405;		// Hibrid
	public static final int CLUB_TYPE_6U = 406;		// Hibrid
	/**
	 * For example, 7I is 507: band 500 (IRON) and club number 7.
	 */
	public static final int CLUB_TYPE_3I = 503;		// Iron
	public static final int CLUB_TYPE_4I = 504;		// Iron
	public static final int CLUB_TYPE_5I = 505;		// Iron
	public static final int CLUB_TYPE_6I = 506;		// Iron
	public static final int CLUB_TYPE_7I = 507;		// Iron
	public static final int CLUB_TYPE_8I = 508;		// Iron
	public static final int CLUB_TYPE_9I = 509;		// Iron
	/**
	 * The wedge codes 601-603 count upward in sequence; their last digits are not club numbers or
	 * lofts.
	 */
	public static final int CLUB_TYPE_PW = 601;		// Wedge
	public static final int CLUB_TYPE_AW = 602;		// Wedge
	public static final int CLUB_TYPE_SW = 603;		// Wedge
	/**
	 * The putter is the only code in the 700 band.
	 */
	public static final int CLUB_TYPE_PT = 701;		// Pattar

	// クラブの大カテゴリ
	public static final int CLUB_CATEGORY_UNCLASSIFIED = 0;		// 未分類
	/**
	 * Categories are exact multiples of 100, so they line up with the hundreds band of the type
	 * codes. The unclassified value 0 lies outside every band.
	 */
	public static final int CLUB_CATEGORY_DRIVER = 100;			// Driver
	public static final int CLUB_CATEGORY_FAIRWAYWOOD = 200;	// ＦＷ
	public static final int CLUB_CATEGORY_UTILITY = 300;		// Utility
	public static final int CLUB_CATEGORY_HIBRID = 400;			// Hibrid
	public static final int CLUB_CATEGORY_IRON = 500;			// Iron
	public static final int CLUB_CATEGORY_WEDGE = 600;			// Wedge
	public static final int CLUB_CATEGORY_PATTER = 700;			// Pattar

	/**
	 * This is a coarser two-way split than the integer categories above. Which club codes belong
	 * to each side is not set here.
	 */
	public enum ClubMajorCategory {		// クラブカテゴリの大分類
		WOOD,
		IRON,
	}

	/**
	 * Android matches intent actions by exact string. Renaming any ACTION_ value means changing
	 * every intent filter or caller that uses the same text, or the target screen is no longer
	 * found.
	 */
	public static final String ACTION_MAIN = "com.epson.mtgolf.intent.action.MAIN";


	// アプリのExit
	public static final String ACTION_APP_EXIT = "com.epson.mtgolf.extras.APP_EXIT";


	// メイン
	public static final String ACTION_SETTINGS_MAIN = "com.epson.mtgolf.intent.action.SETTINGS_MAIN";
	public static final String ACTION_LIBRARY_MAIN = "com.epson.mtgolf.intent.action.LIBRARY_MAIN";
	public static final String ACTION_MEASUREMENT_MAIN = "com.epson.mtgolf.intent.action.MEASUREMENT_MAIN";
	public static final String ACTION_GUIDE = "com.epson.mtgolf.intent.action.GUIDE";


	// スタートアップ
	public static final String ACTION_STARTUP_MAIN = "com.epson.mtgolf.intent.action.STARTUP_MAIN";
	/**
	 * These startup actions cover the first-run path: registration, account sign-up and login,
	 * password reset, account deletion, player sign-up and agreement. Each must stay distinct from
	 * every other action string.
	 */
	public static final String ACTION_STARTUP_REGISTRATION = "com.epson.mtgolf.intent.action.STARTUP_REGISTRATION";
	public static final String ACTION_STARTUP_ABOUT_ESID = "com.epson.mtgolf.intent.action.STARTUP_ABOUT_ESID";
	public static final String ACTION_STARTUP_ESID_SIGNUP = "com.epson.mtgolf.intent.action.STARTUP_ESID_SIGNUP";
	public static final String ACTION_STARTUP_ESID_LOGIN = "com.epson.mtgolf.intent.action.STARTUP_ESID_LOGIN";
	public static final String ACTION_STARTUP_RESET_PASSWORD = "com.epson.mtgolf.intent.action.STARTUP_RESET_PASSWORD";
	public static final String ACTION_STARTUP_DELETE_ACCOUNT = "com.epson.mtgolf.intent.action.STARTUP_DELETE_ACCOUNT";
	public static final String ACTION_STARTUP_PLAYER_SIGNUP = "com.epson.mtgolf.intent.action.STARTUP_PLAYER_SIGNUP";
	public static final String ACTION_STARTUP_SERVICE_LICENSE_AGREEMENT = "com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT";


	// サービス利用規約
	public static final String ACTION_SERVICE_LICENSE_AGREEMENT = "com.epson.mtgolf.intent.action.SERVICE_LICENSE_AGREEMENT";

	// プライバシーステートメント
	public static final String ACTION_PRIVACY_STATEMENT = "com.epson.mtgolf.intent.action.PRIVACY_STATEMENT";

	// 単位設定
	public static final String ACTION_SELECT_DISPLAY_UNIT = "com.epson.mtgolf.intent.action.SELECT_DISPLAY_UNIT";

	// 国・地域設定
	public static final String ACTION_SELECT_COUNTRY = "com.epson.mtgolf.intent.action.SELECT_COUNTRY";

	// 設定
	public static final String ACTION_SETTINGS_AGREEMENT = "com.epson.mtgolf.intent.action.SETTINGS_AGREEMENT";
	/**
	 * The settings screens each get their own action. Keep all values unique, because two screens
	 * with the same action would both match one intent.
	 */
	public static final String ACTION_SETTINGS_PRODUCT_INFO = "com.epson.mtgolf.intent.action.SETTINGS_PRODUCT_INFO";
	public static final String ACTION_SETTINGS_ACCOUNT_INFO = "com.epson.mtgolf.intent.action.SETTINGS_ACCOUNT_INFO";
	public static final String ACTION_SETTINGS_CLUB_TYPE = "com.epson.mtgolf.intent.action.SETTINGS_CLUB_TYPE";
	public static final String ACTION_SETTINGS_WITHDRAW = "com.epson.mtgolf.intent.action.SETTINGS_WITHDRAW";
	public static final String ACTION_SETTINGS_FAQ = "com.epson.mtgolf.intent.action.SETTINGS_FAQ";
	public static final String ACTION_SETTINGS_MODIFY_CLUB = "com.epson.mtgolf.intent.action.SETTINGS_MODIFY_CLUB";
	public static final String ACTION_SETTINGS_GOLF_BAG = "com.epson.mtgolf.intent.action.SETTINGS_GOLF_BAG";
	public static final String ACTION_SETTINGS_SHAFT_FLEX = "com.epson.mtgolf.intent.action.SETTINGS_SHAFT_FLEX";
	public static final String ACTION_SETTINGS_SHAFT_MATERIAL = "com.epson.mtgolf.intent.action.SETTINGS_SHAFT_MATERIAL";
	public static final String ACTION_SETTINGS_HELP = "com.epson.mtgolf.intent.action.SETTINGS_HELP";
	public static final String ACTION_SETTINGS_ABOUT = "com.epson.mtgolf.intent.action.SETTINGS_ABOUT";
	public static final String ACTION_SETTINGS_HOWTOUSE = "com.epson.mtgolf.intent.action.SETTINGS_HOWTOUSE";
	public static final String ACTION_SETTINGS_PRE_WITHDRAW = "com.epson.mtgolf.intent.action.SETTINGS_PRE_WITHDRAW";
	public static final String ACTION_SETTINGS_NOTICE = "com.epson.mtgolf.intent.action.SETTINGS_NOTICE";
	public static final String ACTION_SETTINGS_COPYRIGHT = "com.epson.mtgolf.intent.action.SETTINGS_COPYRIGHT";
	public static final String ACTION_SETTINGS_MAKER = "com.epson.mtgolf.intent.action.SETTINGS_MAKER";
	public static final String ACTION_SETTINGS_EMAIL_ADDRESS = "com.epson.mtgolf.intent.action.SETTINGS_EMAIL_ADDRESS";
	public static final String ACTION_SETTINGS_PASSWORD = "com.epson.mtgolf.intent.action.SETTINGS_PASSWORD";

	// ライブラリー
	public static final String ACTION_LIBRARY_BOOKMARK = "com.epson.mtgolf.intent.action.LIBRARY_BOOKMARK";
	/**
	 * Used to open club type selection from the library side. The measurement flow has its own
	 * action at ACTION_MEASUREMENT_CLUB_TYPE.
	 */
	public static final String ACTION_LIBRARY_CLUB_TYPE = "com.epson.mtgolf.intent.action.LIBRARY_CLUB_TYPE";

	// 絞り込み検索
	public static final String ACTION_LIBRARY_REFINE_SEARCH = "com.epson.mtgolf.intent.action.LIBRARY_REFINE_SEARCH";

	// ライブラリーに登録するレート
	public static final String ACTION_LIBRARY_RATE = "com.epson.mtgolf.intent.action.LIBRARY_RATE";

	// ライブラリーのプレイヤー選択
	public static final String ACTION_LIBRARY_PLAYER = "com.epson.mtgolf.intent.action.LIBRARY_PLAYER";

	// ライブラリーのターゲット選択
	public static final String ACTION_LIBRARY_TARGET = "com.epson.mtgolf.intent.action.LIBRARY_TARGET";

	// インテント：本体設定
	public static final String ACTION_FIRMWARE_UPDATE = "com.epson.mtgolf.intent.action.FIRMWARE_UPDATE";

	// インテント：アナリシス
	public static final String ACTION_ANALYSIS_MAIN = "com.epson.mtgolf.intent.action.ANALYSIS_MAIN";
	/**
	 * These analysis actions lead from the main analysis view to its detail, club specification
	 * and property screens.
	 */
	public static final String ACTION_ANALYSIS_DETAIL = "com.epson.mtgolf.intent.action.ANALYSIS_DETAIL";
	public static final String ACTION_ANALYSIS_CLUB_SPECIFICATIONS = "com.epson.mtgolf.intent.action.ANALYSIS_CLUB_SPECIFICATIONS";
	public static final String ACTION_ANALYSIS_PROPERTY = "com.epson.mtgolf.intent.action.ANALYSIS_PROPERTY";

	// インテント：計測
	public static final String ACTION_MEASUREMENT_CLUB_TYPE = "com.epson.mtgolf.intent.action.MEASUREMENT_CLUB_TYPE";
	/**
	 * The measurement flow's target and setup screens, reached alongside
	 * ACTION_MEASUREMENT_CLUB_TYPE.
	 */
	public static final String ACTION_MEASUREMENT_TARGET = "com.epson.mtgolf.intent.action.MEASUREMENT_TARGET";
	public static final String ACTION_MEASUREMENT_SETUP = "com.epson.mtgolf.intent.action.MEASUREMENT_SETUP";



	/**
	 * These are bare file names with no directory part, so the caller decides which directory they
	 * are read from.
	 */
	public static final String FILE_DUMMY_SWING_DATA = "DummySwingData.obj";

	public static final String FILE_DUMMY_ANALYSIS_DATA_R = "DummyAnalysisSwingData_R.obj";
	/**
	 * There are separate right and left files, so one of the pair has to be chosen per read.
	 */
	public static final String FILE_DUMMY_ANALYSIS_DATA_L = "DummyAnalysisSwingData_L.obj";

	// デバッグ設定
	public static final boolean DEBUG_SCREEN_TRANSITION = true;
	/**
	 * Because these are compile-time constants, a branch on a false value can be dropped by the
	 * compiler, and flipping one takes effect only after callers are recompiled.
	 */
	public static final boolean DEBUG_DUMMY_SENSOR = true;
	public static final boolean DEBUG_DUMMY_DATA = true;

	public static final boolean DEBUG_CREATE_DB = true;

	/**
	 * Same rule as the other debug switches above: it is inlined at compile time.
	 */
	public static final boolean DEBUG_CONNECT_SERVER = true;

	// 使用するＯｐｅｎＧＬのバージョン
	public static final int USE_GL_VERSION = 2;

	// 目標弾道
	public static final int TARGET_BALL_FLIGHT_NONE = 0;
	/**
	 * The codes run 0-9. Slots 1, 2, 8 and 9 are reserved, and 3-7 are named flights, so any range
	 * check must allow gaps.
	 */
	public static final int TARGET_BALL_FLIGHT_RESERVED1 = 1;
	public static final int TARGET_BALL_FLIGHT_RESERVED2 = 2;
	public static final int TARGET_BALL_FLIGHT_FADE = 3;
	public static final int TARGET_BALL_FLIGHT_HOOK = 4;
	public static final int TARGET_BALL_FLIGHT_STRAIGHT = 5;
	public static final int TARGET_BALL_FLIGHT_SLICE = 6;
	public static final int TARGET_BALL_FLIGHT_DRAW = 7;
	public static final int TARGET_BALL_FLIGHT_RESERVED8 = 8;
	public static final int TARGET_BALL_FLIGHT_RESERVED9 = 9;


	/**
	 * Maker ids are unique but not contiguous, so they cannot index a dense array or be checked by
	 * simple range.
	 */
	public static final int MAKERID_ADAMS = 1;
	public static final int MAKERID_BENHOGAN = 2;
	public static final int MAKERID_BRIDGESTONE = 3;
	public static final int MAKERID_CALLAWAY = 4;
	public static final int MAKERID_CLEVELAND = 6;
	public static final int MAKERID_COBRA = 7;
	public static final int MAKERID_DAIWA = 9;
	public static final int MAKERID_DUNLOP = 11;
	public static final int MAKERID_GORILLA = 13;
	public static final int MAKERID_HONMA = 14;
	public static final int MAKERID_KASCO = 16;
	public static final int MAKERID_KATANAGOLF = 17;
	public static final int MAKERID_LYNX = 19;
	public static final int MAKERID_MACGREGAR = 20;
	public static final int MAKERID_MARUMAN = 23;
	public static final int MAKERID_MIZUNO = 24;
	public static final int MAKERID_NIKE = 26;
	public static final int MAKERID_PING = 31;
	public static final int MAKERID_PRGR = 33;
	public static final int MAKERID_ROYALCOLLECTION = 35;
	public static final int MAKERID_SRIXSON = 36;
	public static final int MAKERID_SYARD = 37;
	public static final int MAKERID_TAYLORMADE = 39;
	public static final int MAKERID_TITLEIST = 41;
	public static final int MAKERID_WILSON = 42;
	public static final int MAKERID_YAMAHA = 44;
	public static final int MAKERID_YONEX = 45;
	public static final int MAKERID_TOBUNDA = 46;
	public static final int MAKERID_FOURTEEN = 52;
	/**
	 * Declared after 52 although its value is smaller, so declaration order is not numeric order.
	 */
	public static final int MAKERID_EONSPORTS = 51;
	public static final int MAKERID_KAMUI =	54;
	public static final int MAKERID_SPALDING = 56;
	public static final int MAKERID_ROOTSGOLF = 57;
	public static final int MAKERID_RYOBI = 59;
	public static final int MAKERID_FOUNDERS = 63;
	public static final int MAKERID_TOMMYARMOUR = 66;
	public static final int MAKERID_GRANDPRIX = 75;
	public static final int MAKERID_GOLDENBEAR = 78;
	public static final int MAKERID_GOLFPLANNER = 79;
	public static final int MAKERID_MIURA = 91;
	/**
	 * Again listed out of numeric order: 87 follows 91.
	 */
	public static final int MAKERID_TSURUYA = 87;

	/**
	 * 999 sits well above every named maker id and stands for any maker not listed.
	 */
	public static final int MAKER_ID_OTHER = 999;



	// 振りタイプ
	public static final int GOLF_SWING_TYPE_RIGHT = 1;	// 右打ち
	/**
	 * Identical values to SWING_TYPE_RIGHT_HAND and SWING_TYPE_LEFT_HAND, so the two pairs can be
	 * mixed without conversion.
	 */
	public static final int GOLF_SWING_TYPE_LEFT = 2;	// 左打ち

	// プレイヤータイプ
	public static final int GOLF_PLAYER_TYPE_NONE = 0;		// ないとき
	/**
	 * 0 means no player type; the named types run 1-4.
	 */
	public static final int GOLF_PLAYER_TYPE_USER = 1;		// 自分
	public static final int GOLF_PLAYER_TYPE_PRO = 2;		// プロ
	public static final int GOLF_PLAYER_TYPE_EPSON = 3;		// エプソン
	/**
	 * The highest player type code in the sequence.
	 */
	public static final int GOLF_PLAYER_TYPE_SHARE = 4;		// シェア

	// 登録クラブ数上限
	public static final int REGISTER_CLUB_MAX = 30;
	/**
	 * This limit is also 30, the same as REGISTER_CLUB_MAX, but the two are separate constants, so
	 * either can change alone.
	 */
	public static final int SWING_SHARE_LIMIT = 30;

	// レートのデフォルト、最大
	public static final int RATE_STARS_DEFAULT = 0;		// ※レート未設定の場合は０（未設定）
	/**
	 * The valid star range is 0-3, with 0 meaning not yet rated. The same numbers appear again as
	 * RATING_NONE to RATING_TRIPLE.
	 */
	public static final int RATE_STARS_MAX = 3;			// 最大値３
	public static final int RATE_STARS_1 = 1;
	public static final int RATE_STARS_2 = 2;

	// 単位系
	public static final String UNIT_SYSTEM_METRIC_SYSTEM = "metric_system";
	/**
	 * Unlike the int unit codes, the unit system is a string key, so comparisons must use equals,
	 * not ==.
	 */
	public static final String UNIT_SYSTEM_IMPERIAL_UNITS = "imperial_units";


	/*-------------------------------------
	 *		ServiceAPI
	 *-----------------------------------*/
	public static final int LOCAL_ACCOUNT_INFO_MAX = 5;


	// 通信共通エラー
	public static final int SAERR_COM_OTHER_ERROR = -1;
	/**
	 * The common errors are -1 and 1-6. All sit far below the six-digit per-request codes, so the
	 * two sets never collide.
	 */
	public static final int SAERR_COM_TOKEN_INVALID = 1;
	public static final int SAERR_COM_SERVER_INTERNAL_ERROR = 2;
	public static final int SAERR_COM_UNDER_MAINTENANCE = 3;
	public static final int SAERR_COM_NO_INTERNET_CONNECTION = 4;
	public static final int SAERR_COM_CONNECTION_TIME_OUT = 5;
	public static final int SAERR_COM_SOCKET_TIME_OUT = 6;

	/**
	 * Each per-request error is its request type × 1000 plus an index. For example, 212003 is 212
	 * × 1000 + 3, the third error of STYPE_CHANGE_PASSWORD; 101001 belongs to
	 * STYPE_REGISTER_SERVICE.
	 */
	public static final int SAERR_101_ALREADY_REGISTERED = 101001;	// Already registered service.{0}  /サービスとして登録済み
	public static final int SAERR_201_ADDR_DUPLICATED = 201001;		// 当該ID(E-mail)は既に存在する
	public static final int SAERR_201_INVALID_PASSWORD = 201002;		// invalid password.{0}
	public static final int SAERR_202_USER_NOT_FOUND = 202001;		// E-mail not exists.{0}/
	public static final int SAERR_204_PRECONDITION_FAILED = 204001;	// Precondition failed.{0}
	public static final int SAERR_204_USER_NOT_FOUND = 204002;		// E-mail not exists.{0}
	public static final int SAERR_205_PRECONDITION_FAILED = 205001;	// Precondition failed.{0}
	public static final int SAERR_207_INVALID_ADDR = 207001;			// Invalid E-mail address.{0}
	public static final int SAERR_209_ADDR_DUPLICATED = 209001;		// E-mail duplicated.{0}
	public static final int SAERR_212_AUTH_FAILED = 212001;			// Authentication failed.{0}
	public static final int SAERR_212_INVALID_PASSWORD = 212002;		// invalid password.{0}
	public static final int SAERR_212_VALIDATION_ERROR = 212003;		// validation error.{0}
	/**
	 * 213 × 1000 + 1 ties this code to STYPE_VERIFIED_EMAIL_ADDRESS. It is a different int from
	 * SAERR_207_INVALID_ADDR even though the meaning matches.
	 */
	public static final int SAERR_213_INVALID_EMAIL_ADDR = 213001;	// Invalid E-mail address.{0} /verifiedAddress:email address error
	public static final int SAERR_213_ADDR_ALREADY_VERIFIED = 213002;	// Already verified E-mail address.{0}

	public static final int SAERR_302_PRECONDITION_FAILED = 302001;	// Precondition failed.{0}
	public static final int SAERR_304_PRECONDITION_FAILED = 304001;	// Precondition failed.{0}
	/**
	 * 305001 belongs to STYPE_REGISTER_SWING (305). The other 3xx codes follow the same request
	 * type × 1000 + index rule.
	 */
	public static final int SAERR_305_RES_DUPLICATED = 305001;		// Resource duplicated.{0}
	public static final int SAERR_307_PRECONDITION_FAILED = 307001;	// Precondition failed.{0}
	public static final int SAERR_312_PRECONDITION_FAILED = 312001;	// Precondition failed.{0}

	/**
	 * The 401xxx codes go with STYPE_AUTH_USER (401) and are told apart only by the last three
	 * digits, 001-004.
	 */
	public static final int SAERR_401_USER_NOT_FOUND = 401001;		// Unauthorized.{0}
	public static final int SAERR_401_ACCOUNT_LOCKED = 401002;		// Unauthorized.{0}
	public static final int SAERR_401_INVALID_GRANT = 401003;			// Unauthorized.{0}
	public static final int SAERR_401_INVALID_PASSWORD = 401004;		// Unauthorized.{0}
	public static final int SAERR_403_INVALID_GRANT = 403001;			// Forbidden.{0}
	/**
	 * 404001 belongs to STYPE_LOGIN_ONETIME_KEY; 403001 above belongs to
	 * STYPE_GET_ACCESSTOKEN_BY_AUTHORIZATION_CODE.
	 */
	public static final int SAERR_404_SUBJECT_NOT_FOUND = 404001;		// Not Found.{0}


	/**
	 * Same numbers, 0-3, as the RATE_STARS constants, so a star count can be compared with a
	 * rating directly.
	 */
	public static final int RATING_NONE = 0;
	public static final int RATING_SINGLE = 1;
	public static final int RATING_DOUBLE = 2;
	public static final int RATING_TRIPLE = 3;


	//******************************************
	//* サービスAPI : Service SType
	//******************************************
	public static final int STYPE_REGISTER_SERVICE = 101;	// サービス登録
	/**
	 * Request types are grouped by hundreds: 1xx service, 2xx account, 3xx profile and swing, 4xx
	 * authentication. The hundreds digit does not match the club-type bands.
	 */
	public static final int STYPE_GET_SERVICE = 102;		// サービス取得

	public static final int STYPE_REGISTER_ACCOUNT = 201;		// ESIDアカウント登録
	public static final int STYPE_GET_ACCOUNT = 202;			// ESIDアカウントの取得
	public static final int STYPE_UPDATE_ACCOUNT = 204;		// ESIDアカウントの更新
	public static final int STYPE_DELETE_ACCOUNT = 205;		// ESIDアカウントの削除

	public static final int STYPE_REQUESRT_RESET_PASSWORD = 207;		// パスワードリセットメール送信

	public static final int STYPE_REQUEST_CHANGE_EMAIL_ADDRESS = 209;	//メールアドレス変更メール送信

	public static final int STYPE_CHANGE_PASSWORD = 212;		// パスワード変更
	public static final int STYPE_VERIFIED_EMAIL_ADDRESS = 213;		// メールアドレス検証

	public static final int STYPE_GET_PROFILE = 301;				// プロフール取得
	public static final int STYPE_SET_PROFILE = 302;				// プロフール設定

	public static final int STYPE_GET_CLUBSET = 303;				// クラブセットデータ取得
	public static final int STYPE_SET_CLUBSET = 304;				// クラブセットデータ設定

	public static final int STYPE_REGISTER_SWING= 305;				// スイング登録
	public static final int STYPE_GET_SWING = 306;					// スイング情報取得 (swingid)
	public static final int STYPE_DELETE_SWING = 307;				// スイング削除 (swingid)

	public static final int STYPE_UPDATE_SWING = 312;				// スイング情報更新
	public static final int STYPE_GET_SWING_LIST = 313;				// スイング概略リスト取得
	/**
	 * Type 314 sits next to 313. Numbers 308-311 are not defined here.
	 */
	public static final int STYPE_GET_SWING_DATA= 314;				// スイング基本データ取得

	public static final int STYPE_LOGIN_ONETIME_KEY = 404;			// ワンタイムID取得
	/**
	 * The 4xx types are declared out of numeric order (404, 402, 401, 403). Their values are still
	 * unique.
	 */
	public static final int STYPE_REFRESH_TOKEN = 402;				// アクセストークンリフレッシュ
	public static final int STYPE_AUTH_USER = 401;					// ユーザ認証


	public static final int STYPE_GET_ACCESSTOKEN_BY_AUTHORIZATION_CODE = 403;	// 認可コードによるAccessToken発行



	public static final String PASSWORD_DATABASE_ENCRYPTION = "password";

	/**
	 * A relative directory name; what it is resolved against is left to the caller.
	 */
	public static final String ROOT_PATH_DATA_FILE = "Data";	// データファイルのルートパス

	public static final boolean CANCEL_BUTTON_FLAG = false;

	/*-------------------------------------
	 *		OpenGL
	 *-----------------------------------*/
	// チェックポイントの種類
	public enum CHECK_POINT {
		/**
		 * NONE comes first, so its ordinal is 0. Adding checkpoints after TOP leaves the ordinals
		 * of the existing values unchanged.
		 */
		NONE,
		VZONE,
		HALFWAY_BACK,
		TOP,
	}

	// 選択しているスイングの区別
	public enum FOCUS_SWING {
		/**
		 * NONE comes last here, unlike CHECK_POINT, so code relying on ordinal 0 meaning "none"
		 * would be wrong for this enum.
		 */
		SOURCE,
		TARGET,
		NONE,
	}

	/**
	 * Adding a shader kind means adding a case anywhere shaders are chosen by switching on this
	 * enum.
	 */
	public enum SHADER_CLASS {
		COLOR_SHADER,		// 色指定のみ
		LIGHT_SHADER,		// ライト有
		POINT_SHADER,		// ポイント
		GRADATION_SHADER,	// グラデーション
		LIGHTX_COLOR_SHADER,		// ライトあり色指定
	}

	/**
	 * TOP also exists in VIEW_POINT_FACE and CHECK_POINT, but each is a separate enum type, so the
	 * three TOP values are never equal.
	 */
	public enum VIEW_POINT {
		FRONT,
		TARGET,
		TOP,
	}

	// 視点の面
	public enum VIEW_POINT_FACE {
		TOP,
		USER_SIDE,
	}

	// サイドビューのカメラ位置
	public enum SIDE_VIEW_POINT {
		/**
		 * The four side-view camera positions, in ordinal order 0-3.
		 */
		POINT1,
		POINT2,
		POINT3,
		POINT4,
	}

	// ユニフォームの種類
	public enum UNIFORM_INDEX {
		/**
		 * UNIFORM_POINNT_SIZE keeps its spelling as declared; code refers to it by that exact
		 * name.
		 */
		UNIFORM_MODELVIEWPROJECTION_MATRIX,
		UNIFORM_NORMAL_MATRIX,
		UNIFORM_COLOR,
		UNIFORM_POINNT_SIZE,
		UNIFORM_MODELVIEW_MATRIX,
		UNIFORM_BASE_COLOR,
		UNIFORM_TRANSPARENCY,
		UNIFORM_CONVERT_COEFFICIENT,		// ポイント変換係数
		UNIFORM_BASE_COLOR4,				// LightXColorShader用カラーベース
		/**
		 * Its ordinal, 9, equals the number of entries above it, so an array sized by it has one
		 * slot per uniform. New uniforms must go above it to keep that true.
		 */
		MAX_UNIFORMS,
	}

	// アトリビュートの種類
	public enum ATTRIBUTE_INDEX {
		ATTRIB_VERTEX,			// 位置
		ATTRIB_NORMAL,			// 法線
		UV_HANDLE,				// UV座標
		/**
		 * Its ordinal, 3, is the count of attribute entries above it; new attributes belong before
		 * it for the same reason.
		 */
		MAX_ATTRIBUTES,
	}

	/**
	 * Read as a regular expression, this matches text whose last character is C.
	 */
	public static final String VALID_FIRMWARE_VERSION_PATTERN_STRING = "C$";
	/**
	 * The firmware major version, compared together with the pattern above.
	 */
	public static final int VALID_FIRMWARE_MAJOR_VERSION = 1;



	// アナリシスのプロパティで使用するパラメータ
	public static final int ANALYSIS_PROPERTY_COMMENT_MAX = 64;		// コメントの文字数

	// ユーザープロフィール
	public static final int SEX_NULL = 0;
	/**
	 * Codes 0-2 are consecutive, with 9 for other, so a plain range check 0-2 would reject 9.
	 */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;
	public static final int SEX_ETC = 9;

	public static final int AVARAGE_SCORE_MIN = 72;
	public static final int AVARAGE_SCORE_MAX = 150;
	/**
	 * The default equals the maximum, so an unset score starts at the top of the 72-150 range.
	 */
	public static final int AVARAGE_SCORE_DEFAULT = 150;

	public static final int BIRTH_YEAR_MIN = 1900;
	/**
	 * There is a lower bound but no birth year maximum here, so any upper limit comes from
	 * elsewhere.
	 */
	public static final int BIRTH_YEAR_DEFAULT = 1970;

	public static final int HEIGHT_MIN = 110;			// 最小110cm
	public static final int HEIGHT_MAX = 230;			// 最大230cm
	/**
	 * The default of 170 lies inside the 110-230 cm range.
	 */
	public static final int HEIGHT_DEFAULT = 170;		// 標準170cm

	public static final int SETTINGS_CLUBSET_VALUE_LOFT_MAX = 75;			// ロフト範囲(0-75)
	/**
	 * Loft runs 0-75 inclusive, while lie below starts at 45, so the two ranges share only 45-75.
	 */
	public static final int SETTINGS_CLUBSET_VALUE_LOFT_MIN = 0;

	public static final int SETTINGS_CLUBSET_VALUE_LIE_MAX = 75;			// ライ範囲(45-75)
	public static final int SETTINGS_CLUBSET_VALUE_LIE_MIN = 45;

	public static final int SETTINGS_CLUBSET_VALUE_CLUB_LENGTH_MAX = 48;	// クラブの長さ(18-48)（インチ単位）
	/**
	 * Length is in inches: 48 in × 0.0254 = 1.2192 m and 18 in × 0.0254 = 0.4572 m.
	 */
	public static final int SETTINGS_CLUBSET_VALUE_CLUB_LENGTH_MIN = 18;

	public static final int SETTINGS_CLUBSET_VALUE_NPD_DEC_MAX = 75;	   // ネッキングポイントまで距離(0-75)
	public static final int SETTINGS_CLUBSET_VALUE_NPD_DEC_MIN = 0;
	/**
	 * Stepping from 0 by 25 up to 75 gives 0, 25, 50 and 75, four values, which the existing
	 * comment reads as 0, 0.25, 0.50 and so on.
	 */
	public static final int SETTINGS_CLUBSET_VALUE_NPD_DEC_INTERVAL = 25;	   // ０，０．２５，０．５０・・・

	// シャフトフレックス
	public static final int SHAFT_FLEX_XX = 10;		// ＸＸ
	/**
	 * Flex codes step by 10 from 10 (XX) to 70 (L), leaving gaps for inserted grades.
	 */
	public static final int SHAFT_FLEX_X = 20;		// Ｘ
	public static final int SHAFT_FLEX_S = 30;		// Ｓ
	public static final int SHAFT_FLEX_SR = 40;		// ＳＲ
	public static final int SHAFT_FLEX_R = 50;		// Ｒ
	public static final int SHAFT_FLEX_A = 60;		// Ａ
	public static final int SHAFT_FLEX_L = 70;		// Ｌ

	// シャフトタイプ
	public static final int SHAFT_TYPE_STEEL = 10;		// スチール
	/**
	 * Steel and graphite reuse 10 and 20, the same values as the XX and X flex codes, so flex and
	 * shaft type must be kept in separate fields.
	 */
	public static final int SHAFT_TYPE_GRAPHITE = 20;	// グラファイト

	// スイングデータ取得時のデータタイプ
	public static final int SWING_DATA_TYPE_S751_ADDRESS  = 1;
	public static final int SWING_DATA_TYPE_S751_250HZ  = 2;
	/**
	 * At 1000 Hz a sample is 1 ms apart; at 250 Hz it is 4 ms apart.
	 */
	public static final int SWING_DATA_TYPE_S751_1000HZ  = 3;

	// 計測スイングデータタイプ
	public static final int MEASUREMENT_DATA_TYPE_S751_ADDRESS = 1;

	// ライブラリのクラブ種別キー
	public static final String KEY_CLUB_TYPE = "KEY_CLUB_TYPE";

	public static final int LOGIN_ENDPOINT_UNOPENED = 0;
	public static final int LOGIN_ENDPOINT_LOGIN_OPENED = 1;
	/**
	 * These are three states, 0-2: nothing opened, login opened, or register opened.
	 */
	public static final int LOGIN_ENDPOINT_REGISTER_OPENED = 2;

	/**
	 * 60 × 1000 is folded to 60000 ms at compile time and fits easily in an int.
	 */
	public static final  int EXPIRES_IN_MARGIN = 60 * 1000; // 60秒　アクセストークン有効期限のマージン(ms)


}
