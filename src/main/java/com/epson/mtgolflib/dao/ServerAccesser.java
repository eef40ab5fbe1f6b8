/*
 * Sends the app's account, profile, club set and swing calls to the server over HttpURLConnection.
 * Each public method builds a path and body and goes through sendJson or request; decode then maps
 * the JSON reply onto a dto. request first checks connectivity, adds the bearer token given to
 * setAccessTokenInfo and any If-Match value, and stores the reply's ETag in mResponseEtag, which
 * withEtag copies onto an AccountInfo. Token calls post a form to /oauth/token and decode the id
 * token's payload for verifyForSignOn.
 */
package com.epson.mtgolflib.dao;

import android.content.Context;
import android.util.Base64;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ConnectUtil;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.AuthorizationPayloadInfo;
import com.epson.mtgolflib.dto.ChangePassword;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.DeviceInfo;
import com.epson.mtgolflib.dto.ErrorInfo;
import com.epson.mtgolflib.dto.LoginOneTimeKey;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.RequestChangeEmailAddress;
import com.epson.mtgolflib.dto.RequestResetPassword;
import com.epson.mtgolflib.dto.RequestVerifiedEmailAddress;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingInfoList;
import com.epson.mtgolflib.dto.SwingInfoParam;
import com.epson.mtgolflib.dto.SwingInfoParamFilter;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * アカウント・スイングサービスへのアクセス（HttpURLConnection、JSON は JSONIC と dto の JSONHint 名）。
 * 接続先はシステムプロパティ mtgolf.server（例 "http://127.0.0.1:8080"）、無指定なら
 * https://auth.cp.vendor-us.example。その下に トークン /oauth/token、API /api/...、アカウント画面 /account/...
 * （EndpointUtil）。エラーは ServerAccessException（サービス種別、HTTP ステータス、エラーボディの error、
 * 接続不可・接続タイムアウト・ソケットタイムアウト）で通知する。
 */
public class ServerAccesser {
	public static final String SERVER_PROPERTY = "mtgolf.server";
	private static final String DEFAULT_SERVER = "https://auth.cp.vendor-us.example";
	/**
	 * Sent as client_id in every token form and expected as the audience of the id token.
	 */
	private static final String CLIENT_ID = "mtracer_golf_android";
	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	/**
	 * Timeouts in milliseconds: 15 s to connect and 30 s to read, used by request and
	 * checkModifiedPage.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final Context mContext;
	/**
	 * When this is null, or holds no access token, requests go out without an Authorization
	 * header.
	 */
	private AccessTokenInfo mAccessTokenInfo;
	/** 直前のレスポンスの ETag ヘッダ */
	private String mResponseEtag;

	public ServerAccesser(Context context) {
		mContext = context;
	}

	public static String getClientId() {
		return CLIENT_ID;
	}

	/** @return サーバーのベース URL（mtgolf.server、無指定なら既定のホスト） */
	public static String getServerUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		// An empty property counts as unset, so the default host is used.
		return server != null && server.length() != 0 ? server : DEFAULT_SERVER;
	}

	public void setAccessTokenInfo(AccessTokenInfo accessTokenInfo) {
		mAccessTokenInfo = accessTokenInfo;
	}

	// ---------------- トークン ----------------

	public AccessTokenInfo authUser(String emailAddress, String password) throws ServerAccessException {
		// Both values are form-encoded, so a space becomes + and @ becomes %40.
		return requestToken(CommonParameter.STYPE_AUTH_USER,
				"grant_type=password&username=" + enc(emailAddress) + "&password=" + enc(password));
	}

	public AccessTokenInfo refreshToken(String refreshToken) throws ServerAccessException {
		return requestToken(CommonParameter.STYPE_REFRESH_TOKEN,
				"grant_type=refresh_token&refresh_token=" + enc(refreshToken));
	}

	public AccessTokenInfo getAccessTokenByAuthorizationCode(String code) throws ServerAccessException {
		AccessTokenInfo token = requestToken(CommonParameter.STYPE_GET_ACCESSTOKEN_BY_AUTHORIZATION_CODE,
				"grant_type=authorization_code&code=" + enc(code) + "&redirect_uri=" + enc(EndpointUtil.REDIRECT_URI));
		// The code is copied onto the returned token only after the request succeeds; a failed
		// request throws before this.
		token.setAuthorizationCode(code);
		return token;
	}

	/**
	 * ID トークンの発行者・宛先・有効期限を確かめる。
	 */
	public boolean verifyForSignOn(AccessTokenInfo accessTokenInfo) {
		AuthorizationPayloadInfo payload = accessTokenInfo.getPayload();
		// The issuer must equal getServerUrl exactly, so a server property with a trailing slash
		// does not match an issuer without one. The subject must contain a colon. exp is in
		// seconds: with exp 1000, a clock of 999999 ms gives 999 and passes, while 1000000 ms
		// gives 1000 and fails. A missing payload, as when the reply had no id_token, returns
		// false.
		return payload != null
				&& getServerUrl().equals(payload.getISS())
				&& CLIENT_ID.equals(payload.getAud())
				&& payload.getSub() != null && payload.getSub().indexOf(':') >= 0
				&& payload.getExp() > System.currentTimeMillis() / 1000L;
	}

	private AccessTokenInfo requestToken(int serviceType, String form) throws ServerAccessException {
		// client_id is appended to every token form, after the grant fields.
		byte[] body = (form + "&client_id=" + enc(CLIENT_ID)).getBytes(StandardCharsets.UTF_8);
		AccessTokenInfo token = decode(serviceType,
				request(serviceType, "POST", "/oauth/token", "application/x-www-form-urlencoded", body, null),
				AccessTokenInfo.class);
		// The issue date is the local clock when the reply arrived, not a time taken from the
		// server.
		token.setTokenIssueDate(new Date());
		if (token.getIdToken() != null) {
			token.setPayload(decodeIdToken(serviceType, token.getIdToken()));
		}
		return token;
	}

	/** JWT のペイロード部（base64url の JSON）を取り出す */
	private AuthorizationPayloadInfo decodeIdToken(int serviceType, String idToken) throws ServerAccessException {
		// Only the second dot-separated part, the payload, is read; fewer than two parts is an
		// error.
		String[] parts = idToken.split("\\.");
		if (parts.length < 2) {
			throw new ServerAccessException(serviceType, new IllegalArgumentException("id_token"));
		}
		byte[] json;
		try {
			// URL_SAFE selects the base64url alphabet, which uses - and _ in place of + and /.
			json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new ServerAccessException(serviceType, e);
		}
		return decode(serviceType, json, AuthorizationPayloadInfo.class);
	}

	// ---------------- アカウント ----------------

	public void registerAccountInfo(AccountInfo accountInfo) throws ServerAccessException {
		sendJson(CommonParameter.STYPE_REGISTER_ACCOUNT, "POST", "/api/accounts", accountInfo, null);
	}

	public AccountInfo getAccountInfo(String userId) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_ACCOUNT;
		return withEtag(decode(type, request(type, "GET", "/api/accounts/" + seg(userId), null, null, null),
				AccountInfo.class));
	}

	/** フィルタで指定された項目（性別・生年月日）だけを送る */
	public AccountInfo updateAccountInfo(AccountInfo accountInfo, UpdataFilterForAccountInfo filter)
			throws ServerAccessException {
		int type = CommonParameter.STYPE_UPDATE_ACCOUNT;
		// LinkedHashMap keeps the fields in insertion order in the JSON; with both filter flags
		// off the body is an empty object.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if (filter.getIsSexUpdata()) {
			body.put("sex", accountInfo.getSexNoRound());
		}
		if (filter.getIsDateOfBirthUpdata()) {
			body.put("date_of_birth", accountInfo.getDateOfBirth());
		}
		// The account's stored etag goes out as If-Match.
		return withEtag(decode(type, sendJson(type, "PUT", "/api/accounts/" + seg(accountInfo.getUserId()), body,
				accountInfo.getEtag()), AccountInfo.class));
	}

	public void deleteAccountInfo(String userId, String etag) throws ServerAccessException {
		int type = CommonParameter.STYPE_DELETE_ACCOUNT;
		// The reply body is read and dropped; only a status of 400 or more makes this fail.
		request(type, "DELETE", "/api/accounts/" + seg(userId), null, null, etag);
	}

	public void requestResetPassword(String emailAddress) throws ServerAccessException {
		RequestResetPassword body = new RequestResetPassword();
		body.setEmailAddress(emailAddress);
		sendJson(CommonParameter.STYPE_REQUESRT_RESET_PASSWORD, "POST", "/api/accounts/password_reset", body, null);
	}

	public void requestChangeEmailAddress(String userId, String emailAddress) throws ServerAccessException {
		RequestChangeEmailAddress body = new RequestChangeEmailAddress();
		body.setEmailAddress(emailAddress);
		sendJson(CommonParameter.STYPE_REQUEST_CHANGE_EMAIL_ADDRESS, "POST",
				"/api/accounts/" + seg(userId) + "/email_change", body, null);
	}

	public void changePassword(String userId, String currentPassword, String newPassword) throws ServerAccessException {
		ChangePassword body = new ChangePassword();
		body.setCurrentPassword(currentPassword);
		body.setNewPassword(newPassword);
		sendJson(CommonParameter.STYPE_CHANGE_PASSWORD, "PUT", "/api/accounts/" + seg(userId) + "/password", body, null);
	}

	public void requestVerifiedEmailAddress(String userId, String emailAddress) throws ServerAccessException {
		RequestVerifiedEmailAddress body = new RequestVerifiedEmailAddress();
		body.setEmailAddress(emailAddress);
		sendJson(CommonParameter.STYPE_VERIFIED_EMAIL_ADDRESS, "POST",
				"/api/accounts/" + seg(userId) + "/email_verification", body, null);
	}

	public LoginOneTimeKey getLoginOneTimeKey(String userId) throws ServerAccessException {
		int type = CommonParameter.STYPE_LOGIN_ONETIME_KEY;
		return decode(type, request(type, "GET", "/api/accounts/" + seg(userId) + "/login_onetime_key", null, null, null),
				LoginOneTimeKey.class);
	}

	private AccountInfo withEtag(AccountInfo accountInfo) {
		// mResponseEtag belongs to the last request on this instance, so this must run right after
		// the call whose reply is being decoded; a reply without an ETag header leaves the etag
		// null. Only sex values 1 and 2 count as sent, so 0 gives false.
		accountInfo.setEtag(mResponseEtag);
		// サーバーに性別が登録されているか
		accountInfo.setIsSexSend(accountInfo.getSexNoRound() == 1 || accountInfo.getSexNoRound() == 2);
		return accountInfo;
	}

	// ---------------- サービス・プロファイル・クラブセット ----------------

	public ServiceInfo getService(String userId) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_SERVICE;
		// userPath gives /api/users/ plus the id, unlike the account calls under /api/accounts.
		return decode(type, request(type, "GET", userPath(userId) + "/service", null, null, null), ServiceInfo.class);
	}

	public void registerService(String userId, ServiceInfo serviceInfo) throws ServerAccessException {
		sendJson(CommonParameter.STYPE_REGISTER_SERVICE, "POST", userPath(userId) + "/service", serviceInfo, null);
	}

	public ProfileInfo getProfileInfo(String userId) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_PROFILE;
		return decode(type, request(type, "GET", userPath(userId) + "/profile", null, null, null), ProfileInfo.class);
	}

	public ProfileInfo setProfileInfo(String userId, ProfileInfo profileInfo) throws ServerAccessException {
		int type = CommonParameter.STYPE_SET_PROFILE;
		// The profile's own etag is sent as If-Match; the club set update below does the same with
		// its etag.
		return decode(type, sendJson(type, "PUT", userPath(userId) + "/profile", profileInfo, profileInfo.getEtag()),
				ProfileInfo.class);
	}

	public ClubSetInfo getClubsetInfo(String userId) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_CLUBSET;
		return decode(type, request(type, "GET", userPath(userId) + "/clubset", null, null, null), ClubSetInfo.class);
	}

	public ClubSetInfo setClubsetInfo(String userId, ClubSetInfo clubSetInfo) throws ServerAccessException {
		int type = CommonParameter.STYPE_SET_CLUBSET;
		return decode(type, sendJson(type, "PUT", userPath(userId) + "/clubset", clubSetInfo, clubSetInfo.getEtag()),
				ClubSetInfo.class);
	}

	// ---------------- スイング ----------------

	/**
	 * multipart/form-data: "swing"（SwingInfo の JSON）、"device"（DeviceInfo の JSON）、
	 * 計測データごとに data_id 名のバイナリ。
	 */
	public SwingInfo registerSwingInfo(String userId, SwingInfo swingInfo, DeviceInfo deviceInfo,
			Map<String, InputStream> binDataList) throws ServerAccessException {
		int type = CommonParameter.STYPE_REGISTER_SWING;
		// A random UUID with its dashes removed adds 32 hex digits, making it unlikely that the
		// boundary appears inside the data.
		String boundary = "----mtgolf" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writePart(out, boundary, "swing", "application/json", JSON.encode(swingInfo).getBytes(StandardCharsets.UTF_8));
			writePart(out, boundary, "device", "application/json", JSON.encode(deviceInfo).getBytes(StandardCharsets.UTF_8));
			// Each map key becomes the part name, and its stream is read fully and then closed by
			// readAll.
			for (Map.Entry<String, InputStream> entry : binDataList.entrySet()) {
				writePart(out, boundary, entry.getKey(), "application/octet-stream", readAll(entry.getValue()));
			}
			// The final boundary ends with two extra dashes, which closes the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ServerAccessException(type, e);
		}
		// The whole body is built in memory first, so its length is known for fixed-length
		// streaming in request.
		return decode(type, request(type, "POST", userPath(userId) + "/swings", "multipart/form-data; boundary=" + boundary,
				out.toByteArray(), null), SwingInfo.class);
	}

	public SwingInfo updateSwingInfo(String userId, SwingInfo swingInfo, SwingInfoParam param) throws ServerAccessException {
		int type = CommonParameter.STYPE_UPDATE_SWING;
		// The query from SwingInfoParam follows the swing id, for example /swings/12?fields=id.
		return decode(type, sendJson(type, "PUT", userPath(userId) + "/swings/" + seg(swingInfo.getId()) + query(param),
				swingInfo, swingInfo.getEtag()), SwingInfo.class);
	}

	public SwingInfoList getSwingInfoList(String userId, SwingInfoParam param) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_SWING_LIST;
		return decode(type, request(type, "GET", userPath(userId) + "/swings" + query(param), null, null, null),
				SwingInfoList.class);
	}

	public SwingInfo getSwingInfo(String userId, String swingId, SwingInfoParam param) throws ServerAccessException {
		int type = CommonParameter.STYPE_GET_SWING;
		return decode(type, request(type, "GET", userPath(userId) + "/swings/" + seg(swingId) + query(param), null, null,
				null), SwingInfo.class);
	}

	public byte[] getSwingBinData(String userId, String swingId, String dataId) throws ServerAccessException {
		// The raw bytes are returned as they come, without JSON decoding.
		return request(CommonParameter.STYPE_GET_SWING_DATA, "GET",
				userPath(userId) + "/swings/" + seg(swingId) + "/data/" + seg(dataId), null, null, null);
	}

	// ---------------- コンテンツページ ----------------

	/**
	 * ページが lastAccessDate より後に更新されていれば、その更新日時（Last-Modified）を返す。
	 * 未更新・取得できないときは null。mtgolf.server の指定があればそのサーバーに同じパスで問い合わせる。
	 */
	public Date checkModifiedPage(String url, Date lastAccessDate) {
		HttpURLConnection con = null;
		try {
			URL target = new URL(url);
			// Only the path and query of url are kept, so with the property set a page at
			// /help/a.html?l=ja is requested from the configured server at that same path and
			// query.
			if (System.getProperty(SERVER_PROPERTY) != null) {
				target = new URL(getServerUrl() + target.getFile());
			}
			con = (HttpURLConnection) target.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			if (lastAccessDate != null) {
				// The server may then answer 304, which is not 200 and so gives null.
				con.setIfModifiedSince(lastAccessDate.getTime());
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long modified = con.getLastModified();
			// getLastModified is 0 when there is no Last-Modified header. The second test covers a
			// server that ignores If-Modified-Since, so a page modified exactly at lastAccessDate
			// gives null.
			if (modified == 0 || (lastAccessDate != null && modified <= lastAccessDate.getTime())) {
				return null;
			}
			return new Date(modified);
		} catch (IOException e) {
			// MalformedURLException is an IOException too, so a bad url also gives null.
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// ---------------- HTTP ----------------

	private byte[] sendJson(int serviceType, String method, String path, Object body, String ifMatch)
			throws ServerAccessException {
		// The body is always sent as UTF-8 JSON, with the shared JSON content type.
		return request(serviceType, method, path, JSON_TYPE, JSON.encode(body).getBytes(StandardCharsets.UTF_8), ifMatch);
	}

	private byte[] request(int serviceType, String method, String path, String contentType, byte[] body, String ifMatch)
			throws ServerAccessException {
		// Without a network the call fails as no connection before any socket is opened.
		if (!ConnectUtil.checkConnected(mContext)) {
			throw noConnection(serviceType, null);
		}
		// Cleared first so that a failed call never leaves the ETag of an earlier reply behind.
		mResponseEtag = null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestProperty("Accept", "application/json");
			if (mAccessTokenInfo != null && mAccessTokenInfo.getAccessToken() != null) {
				con.setRequestProperty("Authorization", "Bearer " + mAccessTokenInfo.getAccessToken());
			}
			if (ifMatch != null) {
				con.setRequestProperty("If-Match", ifMatch);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				// Fixed-length streaming sends Content-Length and writes the body out without
				// buffering a second copy.
				con.setFixedLengthStreamingMode(body.length);
			}
			try {
				// A timeout during connect is flagged as a connection timeout; a timeout later,
				// while writing or reading, reaches the outer catch and is flagged as a socket
				// timeout.
				con.connect();
			} catch (SocketTimeoutException e) {
				ServerAccessException sae = new ServerAccessException(serviceType, e);
				sae.setConnectionTimeOut(true);
				throw sae;
			}
			if (body != null) {
				OutputStream out = con.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = con.getResponseCode();
			// Read before the status check, so error replies record their ETag as well.
			mResponseEtag = con.getHeaderField("ETag");
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream err = con.getErrorStream();
				// getErrorStream can be null when the error has no body, which gives empty text.
				String text = err != null ? new String(readAll(err), StandardCharsets.UTF_8) : "";
				ServerAccessException sae = new ServerAccessException(serviceType);
				sae.setStatusCode(status);
				sae.setErrorResponse(text);
				try {
					ErrorInfo info = JSON.decode(text, ErrorInfo.class);
					// The error field wins; code is used only when error is null.
					sae.setErrorCode(info.getError() != null ? info.getError() : info.getCode());
				} catch (JSONException e) {
					// ボディが JSON でなければエラーコードは無し
				}
				throw sae;
			}
			return readAll(con.getInputStream());
		} catch (SocketTimeoutException e) {
			ServerAccessException sae = new ServerAccessException(serviceType, e);
			sae.setSocketTimeOut(true);
			throw sae;
		} catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
			throw noConnection(serviceType, e);
		} catch (IOException e) {
			throw new ServerAccessException(serviceType, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static ServerAccessException noConnection(int serviceType, Exception cause) {
		// The cause is attached only when there is one; the connectivity check before connecting
		// has none.
		ServerAccessException sae = cause != null ? new ServerAccessException(serviceType, cause)
				: new ServerAccessException(serviceType);
		sae.setNoInternetConnection(true);
		return sae;
	}

	private static <T> T decode(int serviceType, byte[] json, Class<T> cls) throws ServerAccessException {
		try {
			// A null result is turned into an error, so decode never returns null to its callers.
			T value = JSON.decode(new String(json, StandardCharsets.UTF_8), cls);
			if (value == null) {
				throw new ServerAccessException(serviceType, new IOException("empty response"));
			}
			return value;
		} catch (JSONException e) {
			throw new ServerAccessException(serviceType, e);
		}
	}

	private static void writePart(ByteArrayOutputStream out, String boundary, String name, String type, byte[] data)
			throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\nContent-Type: "
				+ type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	/** SwingInfoParam をクエリ（fields、limit、offset）にする */
	private static String query(SwingInfoParam param) {
		if (param == null) {
			return "";
		}
		StringBuilder fields = new StringBuilder();
		SwingInfoParamFilter f = param.getFilter();
		if (f != null) {
			// Fields always come in this order, so a filter with etag and id switched on gives
			// id,etag.
			appendField(fields, f.isId(), "id");
			appendField(fields, f.isMeasuredAt(), "measured_at");
			appendField(fields, f.isUpdatedAt(), "updated_at");
			appendField(fields, f.isEtag(), "etag");
			appendField(fields, f.isProfile(), "profile");
			appendField(fields, f.isClub(), "club");
			appendField(fields, f.isTraining(), "training");
			appendField(fields, f.isSwingResult(), "swing_result");
			appendField(fields, f.isMeasurement(), "measurement");
		}
		StringBuilder q = new StringBuilder();
		if (fields.length() != 0) {
			q.append("&fields=").append(fields);
		}
		// A negative limit, such as SwingInfoParam's default of -1, leaves out paging, and offset
		// is only sent together with limit.
		if (param.getLimit() >= 0) {
			q.append("&limit=").append(param.getLimit()).append("&offset=").append(param.getOffset());
		}
		// substring(1) drops the leading &, so fields id with limit 20 and offset 0 give
		// ?fields=id&limit=20&offset=0.
		return q.length() == 0 ? "" : "?" + q.substring(1);
	}

	private static void appendField(StringBuilder fields, boolean on, String name) {
		if (on) {
			fields.append(fields.length() == 0 ? "" : ",").append(name);
		}
	}

	private static String userPath(String userId) {
		return "/api/users/" + seg(userId);
	}

	private static String seg(String value) {
		// URLEncoder writes a space as +, which is form syntax, not path syntax. A real + is
		// already %2B, so only spaces turn into %20, and a b+c becomes a%20b%2Bc.
		return enc(value).replace("+", "%20");
	}

	private static String enc(String value) {
		try {
			// A null value becomes empty, so a null user id yields a path such as /api/accounts/.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
