/*
 * Builds the account web-page URIs for login, registration, password reset, password change and
 * e-mail change, and generates the random state value sent with login and registration. Each
 * builder takes its base from getScreeanEndpointUri and appends a fixed path. It then builds a
 * query on an empty Uri.Builder and joins base, question mark and query. The language always comes
 * from LocaleUtil.getDefualtLanguage(), and the client id and any other server come from
 * ServerAccesser. A static flag read through getIsWaiting and set through setIsWaiting is shared
 * by the whole process.
 */
package com.epson.mtgolflib.commons.util;

import android.net.Uri;

import com.epson.mtgolflib.dao.ServerAccesser;
import com.epson.mtgolflib.dto.LoginOneTimeKey;

import java.security.SecureRandom;

public class EndpointUtil {
    /**
     * Static, so one value is shared by the whole process; it stays false until setIsWaiting(true)
     * is called.
     */
    private static boolean mIsWaitingDeepLink = false;
    public static boolean getIsWaiting(){
        return mIsWaitingDeepLink;
    }

    public static void setIsWaiting(boolean isWaiting){
        mIsWaitingDeepLink = isWaiting;
    }

    /**
     * Sent as the redirect_uri parameter in both the login and registration queries.
     */
    public static final String REDIRECT_URI = "epsonmtracergolf://login";

    private static final String URI_CHANGE_PASSWORD = "/changePassword/";
    private static final String URL_LOGIN = "/login/";
    private static final String URL_RESET_PASSWORD = "/resetPassword/";
    private static final String URI_CHANGE_EMAIL = "/changeEmailAddress";
    private static final String COMM_SCREEN_ENDPOINT= "https://auth.cp.vendor-us.example/account";
    private static final String TEST_SCREEN_ENDPOINT = "https://stg2-auth.cp.vendor-us.example/account";
    /**
     * Returns 32 characters, each drawn uniformly from the 62 letters and digits, which gives
     * 62^32 possible values, about 190 bits.
     */
    public static String makeState() {
        char[] available = new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").toCharArray();
        int len = 32;
        // stateは推測されないよう安全な乱数で生成
        SecureRandom random = new SecureRandom();
        String state = "";
        for(int i = 0; i < len; ++i ) {
            // nextInt(62) yields 0 to 61, so every index stays inside the alphabet.
            state += available[random.nextInt(available.length)];
        }
        return state;
    }

    /**
     * Only the presence of the property is checked here; the base then comes from
     * ServerAccesser.getServerUrl().
     */
    private static String getScreeanEndpointUri() {
        // System property mtgolf.server points the pages at another server (same base as the API).
        if (System.getProperty(ServerAccesser.SERVER_PROPERTY) != null) {
            return ServerAccesser.getServerUrl() + "/account";
        }
        return COMM_SCREEN_ENDPOINT;
    }

    public static Uri getLoginEndpointUri(String state) {
        String loginEndpoitUri = getScreeanEndpointUri() + URL_LOGIN;
        String lang = LocaleUtil.getDefualtLanguage();
        // The builder on an empty Uri is used only to collect and percent-encode the parameters.
        // getQuery then decodes them again, so the values go into the final URL in raw form, e.g.
        // the redirect URI with its colon and slashes.
        Uri.Builder builder = Uri.parse("").buildUpon();
        builder.appendQueryParameter("prompt",  "login");
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", ServerAccesser.getClientId());
        builder.appendQueryParameter("scope","openid+mtracer");
        builder.appendQueryParameter("redirect_uri",REDIRECT_URI);
        builder.appendQueryParameter("state",state);
        // Login differs from registration in its prompt value and in two extra parameters,
        // enable_sensing_id and preset_email_address.
        builder.appendQueryParameter("enable_sensing_id","select_migration");
        builder.appendQueryParameter("ui_locales",lang);
        builder.appendQueryParameter("preset_email_address","false");
        String query = builder.build().getQuery();
        return Uri.parse(loginEndpoitUri + "?" + query);
    }

    public static Uri getRegisterEndpointUri(String state) {
        String loginEndpoitUri = getScreeanEndpointUri() + URL_LOGIN;
        String lang = LocaleUtil.getDefualtLanguage();
        Uri.Builder builder = Uri.parse("").buildUpon();
        builder.appendQueryParameter("prompt", "register");
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", ServerAccesser.getClientId());
        builder.appendQueryParameter("scope","openid+mtracer");
        builder.appendQueryParameter("redirect_uri",REDIRECT_URI);
        builder.appendQueryParameter("state",state);
        builder.appendQueryParameter("ui_locales",lang);
        String query = builder.build().getQuery();
        return Uri.parse(loginEndpoitUri + "?" + query);
    }

    /**
     * Takes no state, and sends only ui_locales.
     */
    public static Uri getResetPasswordEndpointUri() {
        String uri = getScreeanEndpointUri() + URL_RESET_PASSWORD;
        String lang = LocaleUtil.getDefualtLanguage();
        Uri.Builder builder = Uri.parse("").buildUpon();
        builder.appendQueryParameter("ui_locales",lang);
        String query = builder.build().getQuery();
        return Uri.parse(uri + "?" + query);
    }

    public static Uri getChangePasswordEndpointUri(
            LoginOneTimeKey loginOneTimeKey) {
        String uri = getScreeanEndpointUri() + URI_CHANGE_PASSWORD;
        String lang = LocaleUtil.getDefualtLanguage();
        Uri.Builder builder = Uri.parse("").buildUpon();
        builder.appendQueryParameter("ui_locales",lang);
        // loginOneTimeKey is dereferenced, so it must be non-null; its key string is sent as
        // login_onetime_key.
        builder.appendQueryParameter("login_onetime_key", loginOneTimeKey.getOneTimeKey());
        // getEncodedQuery keeps the percent-encoding, so reserved characters in the one-time key
        // stay escaped, unlike the decoded queries built by the login, registration and reset
        // methods.
        String query = builder.build().getEncodedQuery();
        return Uri.parse(uri + "?" + query);
    }

    public static Uri getChangeEmailAddressEndpointUri(
            LoginOneTimeKey loginOneTimeKey) {
        // This path has no trailing slash, unlike the other four endpoints.
        String uri = getScreeanEndpointUri() + URI_CHANGE_EMAIL;
        String lang = LocaleUtil.getDefualtLanguage();
        Uri.Builder builder = Uri.parse("").buildUpon();
        builder.appendQueryParameter("ui_locales",lang);
        builder.appendQueryParameter("login_onetime_key", loginOneTimeKey.getOneTimeKey());
        String query = builder.build().getEncodedQuery();
        return Uri.parse(uri + "?" + query);
    }
}
