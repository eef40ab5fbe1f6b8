/*
 * Converts between app values and their stored or sent forms: booleans to 0/1 ints, Dates to DB,
 * server and local time strings, day-boundary Dates, and SHA-256 hex hashes. All date conversions
 * go through the format and parse helpers, which return null for null input and build a new
 * formatter on each call, so no formatter state is shared.
 */
package com.epson.mtgolflib.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 値の変換ユーティリティ。
 * DB の日時文字列は UTC の "yyyy-MM-dd HH:mm:ss.SSS"（文字列の順が時刻の順になる）、
 * サーバの日時文字列は UTC の ISO 8601。null は null に変換する。
 */
public final class FormatterUtil {

	private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * XXX prints the zone offset with a colon, for example +09:00, or Z for UTC.
	 */
	private static final String LOCAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	private FormatterUtil() {
	}

	public static int convertBool2Int(boolean value) {
		return value ? 1 : 0;
	}

	public static boolean convertInt2Bool(int value) {
		return value != 0;
	}

	public static String convertDate2DBStr(Date date) {
		return format(date, DB_DATE_FORMAT, TimeZone.getTimeZone("UTC"));
	}

	public static Date convertDBStr2Date(String str) {
		return parse(str, DB_DATE_FORMAT);
	}

	public static String convertDate2ServerStr(Date date) {
		return format(date, SERVER_DATE_FORMAT, TimeZone.getTimeZone("UTC"));
	}

	public static Date convertServerStr2Date(String str) {
		return parse(str, SERVER_DATE_FORMAT);
	}

	/**
	 * @param timeZoneId Olson 形式のタイムゾーン。null のときは端末のタイムゾーン
	 * @return 計測地の日時（オフセット付き）
	 */
	public static String convertLocalDate(Date date, String timeZoneId) {
		// TimeZone.getTimeZone falls back to GMT for an id it does not know.
		TimeZone zone = timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
		return format(date, LOCAL_DATE_FORMAT, zone);
	}

	/** @return 同じ日の 00:00:00.000 */
	public static Date setDate2FirstTimestamp(Date date) {
		// Calendar.getInstance uses the device time zone, so this is local midnight, not UTC
		// midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** @return 同じ日の 23:59:59.999 */
	public static Date setDate2LastTimestamp(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(setDate2FirstTimestamp(date));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		// Adding a day to midnight and taking off 1 ms lands on 23:59:59.999 of the same day, even
		// on days longer or shorter than 24 hours.
		cal.add(Calendar.MILLISECOND, -1);
		return cal.getTime();
	}

	/** @return 文字列の SHA-256（16 進） */
	public static String convertStr2Hash(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// A negative byte prints as its unsigned value, so -1 gives ff; the 32 digest
				// bytes give 64 characters.
				hex.append(String.format(Locale.US, "%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return ユーザ ID を塩にしたパスワードのハッシュ */
	public static String convertPasssword2Hash(String userId, String password) {
		// The input is the user id, a colon, then the password, so user u1 with password pw hashes
		// the text u1:pw.
		return convertStr2Hash(userId + ":" + password);
	}

	private static String format(Date date, String pattern, TimeZone zone) {
		if (date == null) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
		fmt.setTimeZone(zone);
		return fmt.format(date);
	}

	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
		// Both parsed formats are UTC; in the server pattern Z is literal text, so the zone has to
		// be set here.
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return fmt.parse(str);
		} catch (ParseException e) {
			// Text that does not match the pattern gives null rather than an exception.
			return null;
		}
	}
}
