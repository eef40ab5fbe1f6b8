/*
 * Supplies the locations of help content and of region-specific web pages. Guide and how-to pages
 * are HTML files under the app's assets whose path has a %s slot filled with the language from
 * LocaleUtil.getDefualtLanguage(), so those getters take no argument. Web pages come from static
 * maps keyed by jp, kr, us and ca; their getters take the key from the caller and return the
 * stored value unchanged. Four maps hold Uri values and four hold plain strings.
 */
package com.epson.mtgolflib.commons.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class ContentsUrlUtil {
	// コンテンツ場所
	private static final String OVERVIEW_URL = "file:///android_asset/Contents/%s/Guide/overview.html";
	/**
	 * Each template has a single %s for the language folder, and String.format fills it, so a
	 * language of kr selects Contents/kr/Guide/impact.html among the assets.
	 */
	private static final String INPACT_URL = "file:///android_asset/Contents/%s/Guide/impact.html";
	private static final String SPEED_URL = "file:///android_asset/Contents/%s/Guide/speed.html";
	private static final String ROTATION_URL = "file:///android_asset/Contents/%s/Guide/rotation.html";
	private static final String TEMPO_URL = "file:///android_asset/Contents/%s/Guide/tempo.html";
	/**
	 * The TOC and share pages sit under HowTo rather than Guide, in the same per-language folder.
	 */
	private static final String TOC_URL = "file:///android_asset/Contents/%s/HowTo/toc.html";
	private static final String SHARE_URL = "file:///android_asset/Contents/%s/HowTo/share2.html";

	//マップ：Product情報
	private static final Map<String, Uri> PRODUCT_HOMEPAGE_URI = new HashMap<String, Uri>(){
		// Each map is an anonymous HashMap subclass filled in an instance initializer block;
		// HashMap is Serializable, so each subclass declares a serialVersionUID.
		private static final long serialVersionUID = 1L;

		{
			// Keys are fixed lowercase two-letter strings; us and ca share one homepage here,
			// while the FAQ map gives them separate entries.
			put("jp", Uri.parse("http://www.vendor-jp.example/products/msensor/"));
			put("kr", Uri.parse("http://www.sensor-kr.example/"));
			put("us", Uri.parse("http://www.vendor-us.example/golf"));
			put("ca", Uri.parse("http://www.vendor-us.example/golf"));
		}
	};

	/**
	 * Map.get returns null for a key outside the four entries, so no default page is supplied.
	 */
	private static final Map<String, Uri> PRODUCT_FAQ_URI = new HashMap<String, Uri>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", Uri.parse("http://www.vendor-jp.example/support/msensor/faq.htm"));
			put("kr", Uri.parse("http://www.sensor-kr.example/support/faq.php"));
			put("us", Uri.parse("https://www.vendor-us.example/cgi-bin/Store/support/supDetail.jsp?oid=269171&infoType=FAQs"));
			put("ca", Uri.parse("https://www.vendor-ca.example/cgi-bin/ceStore/support/supDetail.jsp?oid=269171&infoType=FAQs"));
		}
	};

	private static final Map<String, Uri> NOTICE_FAQ_CHECK_URI = new HashMap<String, Uri>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", Uri.parse("http://www.vendor-jp.example/products/msensor/information.xml"));
			put("kr", Uri.parse(""));
			put("us", Uri.parse(""));
			put("ca", Uri.parse(""));
		}
	};

	private static final Map<String, Uri> NOTICE_FAQ_URI = new HashMap<String, Uri>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", Uri.parse("http://www.vendor-jp.example/products/msensor/information.htm"));
			put("kr", Uri.parse("http://www.sensor-kr.example/support/notice.php"));
			put("us", Uri.parse(""));
			put("ca", Uri.parse(""));
		}
	};

	/**
	 * These four maps store raw strings rather than Uri objects, so getAboutAppUri and the getters
	 * after it return String despite their names.
	 */
	private static final Map<String, String> ABOUT_APP_URI = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", "http://www.vendor-jp.example/products/msensor/golf/");
			put("kr", "http://www.sensor-kr.example/products/introduction.php");
			put("us", "");
			put("ca", "");
		}
	};
	private static final Map<String, String> MANUAL_URI = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", "https://docs.google.com/gview?enbedded=true&url=http%3A%2F%2Fdl.vendor-jp.example%2Fproducts%2Fmsensor%2Fpdf%2Fmanual_2.pdf");
			put("kr", "http://www.sensor-kr.example/pdf/manual_1.pdf");
			put("us", "");
			put("ca", "");
		}
	};
	private static final Map<String, String> LESSONS_URI = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", "http://www.vendor-jp.example/products/msensor/golf/lesson/");
			put("kr", "");
			put("us", "");
			put("ca", "");
		}
	};
	private static final Map<String, String> VIDEO_TUTORIALS_URI = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;

		{
			put("jp", "");
			put("kr", "");
			put("us", "");
			put("ca", "");
		}
	};

	/**
	 * Private constructor, so the class cannot be instantiated and is used only through its static
	 * getters.
	 */
	private ContentsUrlUtil() {
	}

	/**
	 * The lookup is case-sensitive, so "JP" or any key other than jp, kr, us or ca returns null.
	 */
	public static Uri getProductHomepageUri(String language) {
		return PRODUCT_HOMEPAGE_URI.get(language);
	}

	public static Uri getProductFaqUri(String language) {
		return PRODUCT_FAQ_URI.get(language);
	}

	public static Uri getNoticeFaqCheckUri(String language) {
		return NOTICE_FAQ_CHECK_URI.get(language);
	}

	public static Uri getNoticeFaqUri(String language) {
		return NOTICE_FAQ_URI.get(language);
	}

	/**
	 * The language is read on every call, so a change of default language shows up the next time a
	 * URL is built.
	 */
	public static String getShareUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(SHARE_URL, language);
	}

	public static String getOverViewGuideUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(OVERVIEW_URL, language);
	}

	public static String getInpactGuideUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(INPACT_URL, language);
	}

	public static String getSpeedGuideUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(SPEED_URL, language);
	}

	public static String getRotationGuideUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(ROTATION_URL, language);
	}

	public static String getTempoGuideUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(TEMPO_URL, language);
	}

	/**
	 * String counterpart of the Uri getters above: same four keys, and null for any other.
	 */
	public static String getAboutAppUri(String language) {
		return ABOUT_APP_URI.get(language);
	}

	public static String getManualUri(String language) {
		return MANUAL_URI.get(language);
	}

	public static String getLessonsUri(String language) {
		return LESSONS_URI.get(language);
	}

	public static String getVideoTutorialsUri(String language) {
		return VIDEO_TUTORIALS_URI.get(language);
	}

	public static String getTocUrl() {
		String language = LocaleUtil.getDefualtLanguage();
		return String.format(TOC_URL, language);
	}

}
