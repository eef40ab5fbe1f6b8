/*
 * Drives MTGolfDao's sign-in and sync tasks against a LocalServer started for each test, checking
 * that profile, club set and swings converge in both directions and that failures reach the
 * listener with the expected error types. Every test signs in first; the sync helpers then pass
 * only mUser. Server state is read or changed behind the DAO's back with copyOf, edit and
 * deleteSwing, and a following sync shows whether the DAO picked the change up. tearDown clears
 * the DAO's static database so each test starts from a fresh one.
 */
package com.epson.mtgolflib.dao;

import static com.epson.mtgolflib.dao.DaoTestSupport.arg;
import static com.epson.mtgolflib.dao.DaoTestSupport.errorType;
import static com.epson.mtgolflib.dao.DaoTestSupport.measurement;
import static com.epson.mtgolflib.dao.DaoTestSupport.run;
import static com.epson.mtgolflib.dao.DaoTestSupport.swing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.TrainingInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;

/** The DAO's sync paths against the stand-in server, and the errors the screens branch on. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MTGolfDaoSyncTest {
	private LocalServer mServer;
	private MTGolfDao mDao;
	private String mUser;

	@Before
	public void setUp() throws Exception {
		mServer = LocalServer.start();
		mDao = new MTGolfDao(RuntimeEnvironment.getApplication());
		// seedUser returns the id that every DAO call in these tests passes as the user.
		mUser = mServer.seedUser("golfer@example.com", "password1", true);
	}

	@After
	public void tearDown() throws Exception {
		DaoTestSupport.closeDatabase();
		mServer.stop();
	}

	/** Signs in as StartUpMainActivity does: account page, code from the redirect, token, syncToLogin. */
	private AccessTokenInfo signIn() throws Exception {
		// The state goes out with the login URL and must come back unchanged in the redirect,
		// which the assertions below check.
		String state = EndpointUtil.makeState();
		// Tells the server which user the next login page signs in, so no form has to be filled.
		mServer.setNextSignIn(mUser);
		HttpURLConnection page = (HttpURLConnection) new URL(EndpointUtil.getLoginEndpointUri(state).toString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header with the app's own scheme
		// can be read directly.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri back = Uri.parse(page.getHeaderField("Location"));
		assertEquals("epsonmtracergolf", back.getScheme());
		assertEquals(state, back.getQueryParameter("state"));

		Object[] r = run(MTGolfDao.GetAccessTokenByAuthorizationCodeTackListener.class,
				l -> mDao.getAccessTokenByAuthorizationCode(back.getQueryParameter("code"), l));
		assertEquals("onSuccess", r[0]);
		assertEquals(mUser, arg(r));
		// The token is the second argument of onSuccess; it is handed to syncToLogin and returned
		// for tests that need it.
		AccessTokenInfo token = (AccessTokenInfo) ((Object[]) r[1])[1];
		// Completes the sign-in as the app does; the sync helpers below then need only the user
		// id.
		assertEquals("onSuccess", run(MTGolfDao.SyncToLoginTackListener.class, l -> mDao.syncToLogin(mUser, token, l))[0]);
		return token;
	}

	private Object[] syncProfile() throws Exception {
		return run(MTGolfDao.SyncProfileTaskListener.class, l -> mDao.syncProfile(mUser, l));
	}

	private Object[] syncClubSet() throws Exception {
		return run(MTGolfDao.SyncClubSetTaskListener.class, l -> mDao.syncClubSet(mUser, l));
	}

	private Object[] syncSwing() throws Exception {
		return run(MTGolfDao.SyncSwingTaskListener.class, l -> mDao.syncSwing(mUser, l));
	}

	@Test
	public void signInThenProfileAndClubSetSyncBothWays() throws Exception {
		signIn();
		assertEquals("golfer@example.com", mDao.getAccountInfo(mUser).getEmailAddress());
		assertNotNull(mDao.getAccountInfo(mUser).getEtag());
		assertEquals("golfer", mDao.getProfileInfo(mUser).getName());

		// the default club set made at sign-in goes up
		assertEquals("onSuccess", syncClubSet()[0]);
		ClubSetInfo local = mDao.getClubSetInfo(mUser);
		Map<String, Object> server = (Map<String, Object>) mServer.copyOf(mUser, "clubset");
		// 0 after a successful upload, where initializeClubSetInfo leaves 2 in MTGolfDaoTest.
		assertEquals(0, local.getDirtyFlag());
		assertEquals(server.get("etag"), local.getEtag());
		assertEquals(local.getClubset().size(), ((List<?>) server.get("clubset")).size());
		// a club set changed elsewhere comes down
		mServer.edit(mUser, "clubset", "clubset", List.of(Map.of("club_number", 1, "club_type", 1, "club_name", "other driver")));
		assertEquals("onSuccess", syncClubSet()[0]);
		assertEquals("other driver", mDao.getClubSetInfo(mUser).getClubset().get(0).getClubName());
		assertEquals(1, mDao.getClubSetInfo(mUser).getClubset().size());

		ProfileInfo p = mDao.getProfileInfo(mUser);
		p.setHeight(181);
		// updateProfileInfo stores the change locally; only the following syncProfile sends it to
		// the server.
		mDao.updateProfileInfo(mUser, p);
		assertEquals("onSuccess", syncProfile()[0]);
		assertEquals(181, ((Number) ((Map<String, Object>) mServer.copyOf(mUser, "profile")).get("height")).intValue());
		mServer.edit(mUser, "profile", "name", "Hanako");
		assertEquals("onSuccess", syncProfile()[0]);
		assertEquals("Hanako", mDao.getProfileInfo(mUser).getName());

		// notice page: new the first time, unchanged since then
		String url = ContentsUrlUtil.getNoticeFaqCheckUri("jp").toString();
		// With no date given the check returns the page's date; passing that date back yields
		// null, meaning nothing newer.
		Date seen = (Date) arg(run(MTGolfDao.CheckModifiedPageTaskListener.class, l -> mDao.checkModifiedPage(url, null, l)));
		assertNotNull(seen);
		assertNull(arg(run(MTGolfDao.CheckModifiedPageTaskListener.class, l -> mDao.checkModifiedPage(url, seen, l))));
	}

	@Test
	public void swingsGoUpWithTheirDataAndChangesComeBothWays() throws Exception {
		signIn();
		// The two swings are a minute apart; kept gets three measurements and gone gets one.
		long now = System.currentTimeMillis();
		int kept = mDao.registerSwingInfo(mUser, swing(new Date(now - 60000), 1, 3, false, 1));
		int gone = mDao.registerSwingInfo(mUser, swing(new Date(now), 1, 3, false, 1));
		byte[][] raw = {{1, 2}, {3, 4, 5}, {6}};
		for (int type = 1; type <= 3; type++) {
			mDao.registerSwingRawData(kept, measurement(type), raw[type - 1]);
		}
		mDao.registerSwingRawData(gone, measurement(1), raw[0]);
		Locale locale = Locale.getDefault();
		// The later check on max_grip_speed expects a dot and eight decimals, so the upload has to
		// format numbers independently of this comma locale.
		Locale.setDefault(Locale.GERMANY);      // a phone whose language writes decimals with a comma
		try {
			assertEquals("onSuccess", syncSwing()[0]);
		} finally {
			Locale.setDefault(locale);
		}
		// Both swings went up, so none are left unsynced.
		assertEquals(0, mDao.getUnSyncSwingCount(mUser));

		// getId is the string id the server list uses, distinct from the int id registerSwingInfo
		// returned.
		String id = mDao.getSwingInfo(kept).getId();
		Map<String, Object> up = null;
		for (Object s : (List<?>) mServer.copyOf(mUser, "swings")) {
			// Keeps the last match; if no server swing has this id, up stays null and the next
			// line throws.
			up = id.equals(((Map<String, Object>) s).get("id")) ? (Map<String, Object>) s : up;
		}
		assertTrue(((Map<String, Object>) up.get("swing_result")).get("max_grip_speed").toString().matches("-?\\d+\\.\\d{8}"));
		List<Map<String, Object>> sent = (List<Map<String, Object>>) up.get("measurement");
		// Each measurement is matched to its raw bytes through swing_data_type rather than list
		// position, so the order the server lists them in does not matter.
		for (int i = 0; i < 3; i++) {
			int type = ((Number) sent.get(i).get("swing_data_type")).intValue();
			String dataId = (String) ((Map<String, Object>) sent.get(i).get("measurement_data")).get("data_id");
			assertArrayEquals(raw[type - 1], mServer.swingData(mUser, dataId));
		}

		// changed on another device: the training comes down
		mServer.edit(mUser, id, "training", Map.of("rating", 5, "comment", "good", "target_ball_flight", 1, "bookmark_flag", true));
		assertEquals("onSuccess", syncSwing()[0]);
		SwingInfo local = mDao.getSwingInfo(kept);
		assertEquals(5, local.getTraining().getRating());
		assertEquals("good", local.getTraining().getComment());

		// changed here: goes up; the other one was deleted on the server, so its update's 404 deletes it here
		TrainingInfo t = local.getTraining();
		t.setRating(2);
		mDao.updateTraningInfoBySwingInfo(kept, t);
		// Both swings are changed locally, then gone is removed on the server before the sync
		// runs.
		mDao.updateTraningInfoBySwingInfo(gone, t);
		mServer.deleteSwing(mUser, mDao.getSwingInfo(gone).getId());
		assertEquals("onSuccess", syncSwing()[0]);
		// Index 0 is kept because gone was deleted, leaving it as the only server swing.
		assertEquals(2, ((Number) ((Map<String, Object>) ((Map<String, Object>) ((List<?>) mServer.copyOf(mUser, "swings")).get(0))
				.get("training")).get("rating")).intValue());
		assertNull(mDao.getSwingInfo(gone));

		// logically deleted: stays hidden here while the server keeps it
		mDao.logicalDeleteSwingInfo(kept);
		assertEquals("onSuccess", syncSwing()[0]);
		assertNull(mDao.getSwingInfo(kept));
		assertEquals(0, mDao.getRegisteredSwingCount(mUser));
		assertEquals(1, ((List<?>) mServer.copyOf(mUser, "swings")).size());
	}

	@Test
	public void errorsTheScreensBranchOn() throws Exception {
		AccessTokenInfo token = signIn();
		Object[] r = run(MTGolfDao.RegisterServiceTaskListener.class, l -> mDao.registerService(mUser, new ServiceInfo(), token, l));
		// An empty ServiceInfo must come back as error type 101001.
		assertEquals(101001, errorType(r));

		String base = mServer.getBaseUrl();
		int closed;
		// Binding port 0 and closing it straight away yields a local port with nothing listening,
		// so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// Pointing mtgolf.server at the closed port makes the next sync fail with error type 4;
		// restoring it makes the same sync succeed, so the failure left nothing behind.
		System.setProperty("mtgolf.server", "http://127.0.0.1:" + closed);
		assertEquals(4, errorType(syncProfile()));
		System.setProperty("mtgolf.server", base);
		assertEquals("onSuccess", syncProfile()[0]);
	}

	@Test
	public void aTokenAboutToExpireIsRefreshedAndARejectedOneSignsOut() throws Exception {
		mServer.setTokenLifetime(30);      // inside the 60 s margin: refreshed before each use
		signIn();
		mServer.setTokenLifetime(3600);
		// All issued access tokens are expired, so this sync only succeeds if the DAO refreshed
		// first; refreshed tokens get the normal lifetime set just above.
		mServer.expireAccessTokens();
		assertEquals("onSuccess", syncProfile()[0]);

		mServer.expireAccessTokens();      // the stored token is no longer accepted
		// A rejected token gives error type 1 and clears the stored account's email, as a sign-out
		// would.
		assertEquals(1, errorType(syncProfile()));
		assertNull(mDao.getAccountInfo(mUser).getEmailAddress());
	}
}
