/*
 * Static checks for account input: e-mail addresses by length and pattern, passwords by length and
 * by mix of character kinds, and player and club names by length only. Each check is a separate
 * boolean method, so passwordFormat does not check length. A null argument throws
 * NullPointerException.
 */
package com.epson.mtgolflib.commons.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValidatoinUtil {
	// Email Address Pattern
	private static final int EMAIL_ADDRESS_MIN_LENGTH = 8;
	private static final int EMAIL_ADDRESS_MAX_LENGTH = 180;

	private static final String EMAIL_ADDRESS_PATTERN =
			"[0-9A-Za-z!#$%&'*+/=?^_`{|}~.\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+";
	// Password Pattern
	private static final int PASSWORD_MIN_LENGTH = 8;
	private static final int PASSWORD_MAX_LENGTH = 32;

	private static final String PASSWORD_FORMAT_PATTERN =
			"[0-9A-Za-z!#$%&*+\\-=?@_]+";

	private static final String PASSWORD_VALIDATION_SYMBOL =
			"[!#$%&*+\\-=?@_]";

	// Name Pattern
	private static final int PLAYER_NAME_MIN_LENGTH = 1;
	private static final int PLAYER_NAME_MAX_LENGTH = 32;
	private static final int CLUB_NAME_MIN_LENGTH = 0;
	private static final int CLUB_NAME_MAX_LENGTH = 32;

	private ValidatoinUtil() {
	}

	public static boolean emailAddress(String emailAddress) {
		boolean ret = true;
		int length = emailAddress.length();

		if (length < EMAIL_ADDRESS_MIN_LENGTH || length > EMAIL_ADDRESS_MAX_LENGTH) {
			ret = false;
		}

		if (ret) {
			ret = Pattern.matches(EMAIL_ADDRESS_PATTERN, emailAddress);
		}
		return ret;
	}

	public static boolean passwordLength(String password) {
		int length = password.length();

		return (length >= PASSWORD_MIN_LENGTH && length <= PASSWORD_MAX_LENGTH);
	}

	public static boolean passwordFormat(String password) {
		boolean ret = false;
		int n = 0;

		// ASCII Alphabet
		Matcher matcherUpper = Pattern.compile("\\p{Upper}+").matcher(password);
		if (matcherUpper.find()) {
			n++;
		}
		Matcher matcherLower = Pattern.compile("\\p{Lower}+").matcher(password);
		if (matcherLower.find()) {
			n++;
		}

		// Digits
		Matcher matcherDigit = Pattern.compile("\\p{Digit}+").matcher(password);
		if (matcherDigit.find()) {
			n++;
		}

		// Symbols
		Matcher matcherPunct = Pattern.compile(PASSWORD_VALIDATION_SYMBOL).matcher(password);
		if (matcherPunct.find()) {
			n++;
		}

		// At least two of the four kinds (ASCII upper, lower, digit, listed symbol) must occur,
		// then every character must be allowed: "abcdefgh" counts 1 and fails, "abc123" counts 2
		// and passes, "abc 123" counts 2 but fails on the space.
		if (n >= 2) {
			boolean ret2;
			ret2 = Pattern.matches(PASSWORD_FORMAT_PATTERN, password);
			ret = ret2;
		}

		return ret;
	}

	/**
	 * プレイヤー名の文字数検査
	 *
	 * @param name プレイヤー名
	 * @return 真偽値
	 */
	public static boolean playerNameLength(String name) {
		int length = name.length();
		return (length >= PLAYER_NAME_MIN_LENGTH && length <= PLAYER_NAME_MAX_LENGTH);
	}

	/**
	 * クラブ名の文字数検査
	 *
	 * @param name クラブ名
	 * @return 真偽値
	 */
	public static boolean clubNameLength(String name) {
		int length = name.length();
		// The minimum of 0 lets an empty club name pass, while a player name needs one character.
		return (length >= CLUB_NAME_MIN_LENGTH && length <= CLUB_NAME_MAX_LENGTH);
	}
}
