/*
 * Stand-in for the account and swing web service that ServerAccesser talks to (tokens, accounts,
 * service registration, profile, club set, swings with their binary data), for its account web
 * pages (a plain sign-in page that redirects back with a code) and for the content pages whose
 * Last-Modified the app checks. A small HTTP server on loopback (JDK com.sun.net.httpserver) with
 * its state in memory; on the test class path only. start() takes a free port and sets the system
 * property mtgolf.server, which points ServerAccesser and EndpointUtil at it; stop() clears it.
 * Paths: POST /oauth/token, /api/accounts..., /api/users/{id}/..., /account/... (pages).
 */
package stubserver;

import com.epson.mtgolflib.dao.ServerAccesser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.arnx.jsonic.JSON;

public final class LocalServer {

	private static final class User {
		String id, email, password, dateOfBirth, etag;
		int sex;
		boolean verified, registered;
		Map<String, Object> profile;       // with etag and updated_at
		Map<String, Object> clubset;       // with etag and updated_at
		final Map<String, Map<String, Object>> swings = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, byte[]> data = new HashMap<String, byte[]>();
	}

	/** An error answer: HTTP status and the error code sent in "error" and "code". */
	private static final class Fail extends Exception {
		final int status;
		final String code;

		Fail(int status, String code) {
			super(code);
			this.status = status;
			this.code = code;
		}
	}

	private final HttpServer mServer;
	private final String mBaseUrl;
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, String> mCodes = new HashMap<String, String>();          // code -> user id
	private final Map<String, Object[]> mAccessTokens = new HashMap<String, Object[]>(); // token -> {user id, expiry ms}
	private final Map<String, String> mRefreshTokens = new HashMap<String, String>();  // token -> user id
	private int mSeq;
	private int mTokenLifetime = 3600;
	private String mNextSignIn;
	private boolean mMaintenance;
	private long mContentModified = System.currentTimeMillis() / 1000 * 1000;

	private LocalServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Starts on a free loopback port and points the app at it (system property mtgolf.server). */
	public static LocalServer start() throws IOException {
		LocalServer server = new LocalServer();
		System.setProperty(ServerAccesser.SERVER_PROPERTY, server.mBaseUrl);
		return server;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void stop() {
		System.clearProperty(ServerAccesser.SERVER_PROPERTY);
		mServer.stop(0);
	}

	/** Adds an account (e-mail verified); a registered one also gets a service profile. @return its user id */
	public synchronized String seedUser(String email, String password, boolean registered) {
		User u = newUser(email, password);
		u.verified = true;
		if (registered) {
			u.registered = true;
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("name", email.substring(0, email.indexOf('@')));
			p.put("height", 170);
			p.put("golf_swing_type", 1);
			p.put("golf_average_score", 100);
			p.put("golf_player_type", 1);
			p.put("country", "jp");
			p.put("unit_system", "metric_system");
			u.profile = stamp(p);
		}
		return u.id;
	}

	/** The next sign-in page visit signs in this user (else the "user" query parameter, else a new or the last account). */
	public synchronized void setNextSignIn(String userId) {
		mNextSignIn = userId;
	}

	/** Every access token issued so far stops being accepted (as when it expires). */
	public synchronized void expireAccessTokens() {
		mAccessTokens.clear();
	}

	/** expires_in of the tokens issued from now on, in seconds. */
	public synchronized void setTokenLifetime(int seconds) {
		mTokenLifetime = seconds;
	}

	/** While on, every API call answers 503 system_maintenance. */
	public synchronized void setMaintenance(boolean on) {
		mMaintenance = on;
	}

	public synchronized void setContentModified(Date date) {
		mContentModified = date.getTime() / 1000 * 1000;
	}

	/** @return a copy of the user's stored "profile" or "clubset" (a map, null when none) or "swings" (a list of maps) */
	public synchronized Object copyOf(String userId, String what) {
		User u = mUsers.get(userId);
		Object o = "profile".equals(what) ? u.profile : "clubset".equals(what) ? u.clubset : new ArrayList<Object>(u.swings.values());
		return JSON.decode(JSON.encode(o));
	}

	/** @return the stored binary data of a swing */
	public synchronized byte[] swingData(String userId, String dataId) {
		return mUsers.get(userId).data.get(dataId);
	}

	/**
	 * Changes one field of the user's "profile", "clubset" or swing (by id) as another device
	 * would: it gets a new etag and updated_at.
	 */
	public synchronized void edit(String userId, String what, String key, Object value) {
		User u = mUsers.get(userId);
		Map<String, Object> o = "profile".equals(what) ? u.profile : "clubset".equals(what) ? u.clubset : u.swings.get(what);
		o.put(key, value);
		stamp(o);
	}

	/** Removes a swing as another device would. */
	public synchronized void deleteSwing(String userId, String swingId) {
		mUsers.get(userId).swings.remove(swingId);
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/account/")) {
				page(ex, path, query);
				return;
			} else if (!path.startsWith("/api/") && !path.startsWith("/oauth/")) {
				content(ex);
				return;
			}
			if (mMaintenance) {
				throw new Fail(503, "system_maintenance");
			}
			send(ex, 200, api(ex, ex.getRequestMethod(), path.split("/"), query, body));
		} catch (Fail f) {
			Map<String, Object> err = new LinkedHashMap<String, Object>();
			err.put("error", f.code);
			err.put("code", f.code);
			send(ex, f.status, err);
		} catch (RuntimeException e) {
			send(ex, 500, Map.of("error", "internal_server_error", "code", "internal_server_error"));
		} finally {
			ex.close();
		}
	}

	private Object api(HttpExchange ex, String method, String[] p, Map<String, String> query, byte[] body) throws Fail {
		// p: "", "oauth"|"api", ...
		if ("oauth".equals(p[1])) {
			return token(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		String kind = p.length > 2 ? p[2] : "";
		if ("accounts".equals(kind) && p.length == 3 && "POST".equals(method)) {
			return registerAccount(json(body));
		}
		if ("accounts".equals(kind) && p.length == 4 && "password_reset".equals(p[3])) {
			if (findByEmail((String) json(body).get("email_address")) == null) {
				throw new Fail(400, "invalid_email_address");
			}
			return Map.of();
		}
		if (p.length < 4) {
			throw new Fail(404, "not_found");
		}
		User u = authorize(ex, dec(p[3]));
		String sub = p.length > 4 ? p[4] : "";
		if ("accounts".equals(kind)) {
			return account(ex, method, u, sub, body);
		} else if ("users".equals(kind)) {
			if ("service".equals(sub)) {
				return service(method, u, body);
			} else if ("profile".equals(sub)) {
				if ("PUT".equals(method)) {
					checkMatch(ex, u.profile);
					Map<String, Object> p2 = json(body);
					u.profile = stamp(p2);
				}
				return u.profile != null ? u.profile : nullEtag();
			} else if ("clubset".equals(sub)) {
				if ("PUT".equals(method)) {
					checkMatch(ex, u.clubset);
					Map<String, Object> c = json(body);
					Object updatedAt = c.get("updated_at");
					u.clubset = stamp(c);
					if (updatedAt != null) {
						c.put("updated_at", updatedAt);
					}
				}
				return u.clubset != null ? u.clubset : nullEtag();
			} else if ("swings".equals(sub)) {
				return swings(ex, method, u, Arrays.copyOfRange(p, 5, p.length), query, body);
			}
		}
		throw new Fail(404, "not_found");
	}

	// ---------------------------------------------------------------- tokens

	private Map<String, Object> token(Map<String, String> form) throws Fail {
		if (!ServerAccesser.getClientId().equals(form.get("client_id"))) {
			throw new Fail(400, "invalid_client_id");
		}
		String grant = String.valueOf(form.get("grant_type"));
		User u;
		if ("password".equals(grant)) {
			u = findByEmail(form.get("username"));
			if (u == null) {
				throw new Fail(400, "user_not_found");
			}
			if (!u.password.equals(form.get("password"))) {
				throw new Fail(400, "invalid_grant");
			}
		} else if ("authorization_code".equals(grant)) {
			u = mUsers.get(mCodes.remove(String.valueOf(form.get("code"))));
		} else if ("refresh_token".equals(grant)) {
			u = mUsers.get(mRefreshTokens.remove(String.valueOf(form.get("refresh_token"))));
		} else {
			throw new Fail(400, "unsupported_grant_type");
		}
		if (u == null) {
			throw new Fail(400, "invalid_grant");
		}
		String access = random();
		String refresh = random();
		mAccessTokens.put(access, new Object[] {u.id, System.currentTimeMillis() + mTokenLifetime * 1000L});
		mRefreshTokens.put(refresh, u.id);
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> claims = new LinkedHashMap<String, Object>();
		claims.put("iss", mBaseUrl);
		claims.put("sub", "esid:" + u.id);
		claims.put("aud", ServerAccesser.getClientId());
		claims.put("exp", now + mTokenLifetime);
		claims.put("iat", now);
		claims.put("acr", "1");
		claims.put("sid", random());
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		// The ID token in this stub is unsigned: its header names algorithm "none" and the part
		// after the last dot is empty. OpenID Connect has providers sign ID tokens with JWS, and
		// allows "none" only in narrow cases, so only the base64url-encoded claims carry meaning
		// here.
		String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(JSON.encode(claims).getBytes(StandardCharsets.UTF_8)) + ".";
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("access_token", access);
		t.put("token_type", "Bearer");
		t.put("expires_in", mTokenLifetime);
		t.put("refresh_token", refresh);
		t.put("subject_type", "esid");
		t.put("subject_id", u.id);
		t.put("id_token", idToken);
		return t;
	}

	private User authorize(HttpExchange ex, String userId) throws Fail {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Object[] t = auth != null && auth.startsWith("Bearer ") ? mAccessTokens.get(auth.substring(7)) : null;
		if (t == null || (Long) t[1] < System.currentTimeMillis()) {
			throw new Fail(401, "access_token_verification_failed");
		}
		if (!t[0].equals(userId)) {
			throw new Fail(401, "unauthorized");
		}
		User u = mUsers.get(userId);
		if (u == null) {
			throw new Fail(404, "user_not_found");
		}
		return u;
	}

	// ---------------------------------------------------------------- accounts and service

	private Object registerAccount(Map<String, Object> a) throws Fail {
		String email = (String) a.get("email_address");
		String password = (String) a.get("password");
		if (findByEmail(email) != null) {
			throw new Fail(400, "email_address_duplicated");
		}
		if (password == null || password.length() < 8) {
			throw new Fail(400, "invalid_password");
		}
		User u = newUser(email, password);
		u.sex = a.get("sex") instanceof Number ? ((Number) a.get("sex")).intValue() : 0;
		u.dateOfBirth = (String) a.get("date_of_birth");
		return accountJson(u);
	}

	private Object account(HttpExchange ex, String method, User u, String sub, byte[] body) throws Fail {
		if ("".equals(sub)) {
			if ("PUT".equals(method) || "DELETE".equals(method)) {
				String match = ex.getRequestHeaders().getFirst("If-Match");
				if (match != null && !match.equals(u.etag)) {
					throw new Fail(412, "precondition_failed");
				}
			}
			if ("DELETE".equals(method)) {
				mUsers.remove(u.id);
				mAccessTokens.values().removeIf(t -> t[0].equals(u.id));
				mRefreshTokens.values().removeIf(id -> id.equals(u.id));
				return Map.of();
			}
			if ("PUT".equals(method)) {
				Map<String, Object> a = json(body);
				if (a.get("sex") instanceof Number) {
					u.sex = ((Number) a.get("sex")).intValue();
				}
				if (a.containsKey("date_of_birth")) {
					u.dateOfBirth = (String) a.get("date_of_birth");
				}
				u.etag = "e" + ++mSeq;
			}
			ex.getResponseHeaders().set("ETag", u.etag);
			return accountJson(u);
		}
		Map<String, Object> b = "GET".equals(method) ? null : json(body);
		if ("password".equals(sub)) {
			if (!u.password.equals(b.get("current_password"))) {
				throw new Fail(400, "authentication_failed");
			}
			String pw = (String) b.get("new_password");
			if (pw == null || pw.length() < 8) {
				throw new Fail(400, "invalid_password");
			}
			u.password = pw;
			u.etag = "e" + ++mSeq;
		} else if ("email_change".equals(sub)) {
			String email = (String) b.get("new_email_address");
			if (email == null || email.indexOf('@') < 1 || findByEmail(email) != null) {
				throw new Fail(400, "invalid_new_email_address");
			}
		} else if ("email_verification".equals(sub)) {
			if (!u.email.equals(b.get("email_address"))) {
				throw new Fail(400, "invalid_email_address");
			}
			if (u.verified) {
				throw new Fail(400, "email_address_already_verified");
			}
		} else if ("login_onetime_key".equals(sub)) {
			return Map.of("login_onetime_key", random());
		} else {
			throw new Fail(404, "not_found");
		}
		return Map.of();
	}

	private Object service(String method, User u, byte[] body) throws Fail {
		if ("POST".equals(method)) {
			if (u.registered) {
				throw new Fail(400, "already_registered");
			}
			Object profile = json(body).get("profile");
			u.registered = true;
			u.profile = profile instanceof Map ? stamp(castMap(profile)) : null;
			return Map.of();
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("registered", u.registered);
		s.put("profile", u.profile);
		return s;
	}

	// ---------------------------------------------------------------- swings

	private Object swings(HttpExchange ex, String method, User u, String[] p, Map<String, String> query, byte[] body)
			throws Fail {
		String fields = query.get("fields");
		if (p.length == 0 && "POST".equals(method)) {
			return registerSwing(u, ex.getRequestHeaders().getFirst("Content-Type"), body);
		}
		if (p.length == 0) {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(u.swings.values());
			all.sort((a, b) -> String.valueOf(b.get("measured_at")).compareTo(String.valueOf(a.get("measured_at"))));
			int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
			int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : all.size();
			List<Object> items = new ArrayList<Object>();
			for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
				items.add(pick(all.get(i), fields));
			}
			Map<String, Object> list = new LinkedHashMap<String, Object>();
			list.put("total", all.size());
			list.put("items", items);
			return list;
		}
		Map<String, Object> s = u.swings.get(dec(p[0]));
		if (s == null) {
			throw new Fail(404, "resource_not_found");
		}
		if (p.length == 3 && "data".equals(p[1])) {
			byte[] data = u.data.get(dec(p[2]));
			if (data == null) {
				throw new Fail(404, "resource_not_found");
			}
			return data;
		}
		if ("PUT".equals(method)) {
			checkMatch(ex, s);
			for (Map.Entry<String, Object> e : json(body).entrySet()) {
				if (!Arrays.asList("id", "etag", "updated_at", "measurement").contains(e.getKey())) {
					s.put(e.getKey(), e.getValue());
				}
			}
			stamp(s);
		}
		return pick(s, fields);
	}

	/** multipart/form-data: "swing" JSON, "device" JSON, and one binary part per data_id. */
	private Object registerSwing(User u, String contentType, byte[] body) throws Fail {
		Map<String, byte[]> parts = parseMultipart(contentType, body);
		Map<String, Object> s = json(parts.get("swing"));
		for (Map<String, Object> other : u.swings.values()) {
			if (String.valueOf(other.get("measured_at")).equals(String.valueOf(s.get("measured_at")))) {
				throw new Fail(400, "resource_duplicated");
			}
		}
		String id = "s" + ++mSeq;
		s.put("id", id);
		s.put("device", json(parts.get("device")));
		Object measurement = s.get("measurement");
		if (measurement instanceof List) {
			for (Object m : (List<?>) measurement) {
				Map<String, Object> md = castMap(castMap(m).get("measurement_data"));
				String given = String.valueOf(md.get("data_id"));
				String dataId = id + "-" + given;
				md.put("data_id", dataId);
				byte[] data = parts.get(given);
				if (data == null) {
					throw new Fail(400, "validation_error");
				}
				u.data.put(dataId, data);
			}
		}
		u.swings.put(id, stamp(s));
		return pick(s, "id,etag,updated_at");
	}

	private static Map<String, Object> pick(Map<String, Object> s, String fields) {
		if (fields == null) {
			return s;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String f : fields.split(",")) {
			if (s.containsKey(f)) {
				r.put(f, s.get(f));
			}
			if ("measured_at".equals(f) && s.containsKey("local_measured_at")) {
				r.put("local_measured_at", s.get("local_measured_at"));
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- pages

	/** The sign-in / register page answers at once with the redirect carrying a new code and the given state. */
	private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/account/login/")) {
			User u = mUsers.get(mNextSignIn);
			mNextSignIn = null;
			if (u == null && q.get("user") != null) {
				u = mUsers.containsKey(q.get("user")) ? mUsers.get(q.get("user")) : findByEmail(q.get("user"));
			}
			if (u == null && !"register".equals(q.get("prompt")) && !mUsers.isEmpty()) {
				u = new ArrayList<User>(mUsers.values()).get(mUsers.size() - 1);
			}
			if (u == null) {
				u = newUser("user" + (mSeq + 1) + "@example.com", random());
				u.verified = true;
			}
			String code = random();
			mCodes.put(code, u.id);
			String redirect = q.get("redirect_uri") != null ? q.get("redirect_uri") : "epsonmtracergolf://login";
			ex.getResponseHeaders().set("Location", redirect + "?code=" + enc(code) + "&state=" + enc(String.valueOf(q.get("state"))));
			ex.sendResponseHeaders(302, -1);
			return;
		}
		byte[] html = ("<html><body><p>" + path.replace("/account/", "").replace("/", "")
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, html.length);
		ex.getResponseBody().write(html);
	}

	/** Any other path is a content page with a Last-Modified; If-Modified-Since gets a 304 when not newer. */
	private void content(HttpExchange ex) throws IOException {
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(mContentModified)));
		try {
			if (since != null && http.parse(since).getTime() >= mContentModified) {
				ex.sendResponseHeaders(304, -1);
				return;
			}
		} catch (java.text.ParseException e) {
			// an unreadable date counts as absent
		}
		byte[] xml = "<?xml version=\"1.0\"?><information/>".getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : xml.length);
		if (!"HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseBody().write(xml);
		}
	}

	// ---------------------------------------------------------------- helpers

	private User newUser(String email, String password) {
		User u = new User();
		u.id = String.valueOf(10000 + ++mSeq);
		u.email = email;
		u.password = password;
		u.etag = "e" + ++mSeq;
		mUsers.put(u.id, u);
		return u;
	}

	private User findByEmail(String email) {
		for (User u : mUsers.values()) {
			if (u.email.equalsIgnoreCase(String.valueOf(email))) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> accountJson(User u) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", u.id);
		a.put("email_address", u.email);
		a.put("language", "ja");
		a.put("time_zone", "Asia/Tokyo");
		a.put("sex", u.sex);
		a.put("date_of_birth", u.dateOfBirth);
		a.put("email_address_verified", u.verified);
		a.put("registration_completed", u.registered);
		a.put("sensing_id", false);
		return a;
	}

	/** Gives a stored object a new etag and updated_at. */
	private Map<String, Object> stamp(Map<String, Object> o) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		o.put("etag", "e" + ++mSeq);
		o.put("updated_at", iso.format(new Date()));
		return o;
	}

	private void checkMatch(HttpExchange ex, Map<String, Object> current) throws Fail {
		String match = ex.getRequestHeaders().getFirst("If-Match");
		if (match != null && (current == null || !match.equals(current.get("etag")))) {
			throw new Fail(412, "precondition_failed");
		}
	}

	private static Map<String, Object> nullEtag() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("etag", null);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> json(byte[] body) throws Fail {
		try {
			Object o = JSON.decode(new String(body, StandardCharsets.UTF_8));
			if (o instanceof Map) {
				return castMap(o);
			}
		} catch (RuntimeException e) {
			// falls through
		}
		throw new Fail(400, "validation_error");
	}

	private static void send(HttpExchange ex, int status, Object answer) throws IOException {
		byte[] out = answer instanceof byte[] ? (byte[]) answer : JSON.encode(withoutNulls(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
	}

	/** Answers leave out null values, as the service does. */
	private static Object withoutNulls(Object o) {
		if (o instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : castMap(o).entrySet()) {
				if (e.getValue() != null) {
					copy.put(e.getKey(), withoutNulls(e.getValue()));
				}
			}
			return copy;
		} else if (o instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object item : (List<?>) o) {
				copy.add(withoutNulls(item));
			}
			return copy;
		}
		return o;
	}

	private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) throws Fail {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			throw new Fail(400, "validation_error");
		}
		byte[] delim = ("--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;             // after delimiter and CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, Math.max(0, indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) - start),
					StandardCharsets.UTF_8);
			int dataStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
			int nameAt = head.indexOf("name=\"");
			String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
			parts.put(name, Arrays.copyOfRange(body, dataStart, next - 2)); // data ends before CRLF
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
				}
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
