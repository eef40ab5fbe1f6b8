/*
 * Exercises MTGolfDao's local storage with no server involved: profile, club set, swing and raw
 * data round trips, the swing list's filters and day grouping, club renumbering, the swing count
 * cap and deleting unsent swings. setUp registers one profile for the fixed user before each test,
 * and tearDown clears the DAO's static database so each test starts from a fresh one. Swings come
 * from DaoTestSupport.swing with times from at, which varies only day and hour, so their order and
 * day grouping are predictable.
 */
package com.epson.mtgolflib.dao;

import static com.epson.mtgolflib.dao.DaoTestSupport.measurement;
import static com.epson.mtgolflib.dao.DaoTestSupport.swing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled database and the local DAO rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MTGolfDaoTest {
	private static final String USER = "u1";
	private MTGolfDao mDao;

	@Before
	public void setUp() throws Exception {
		mDao = new MTGolfDao(RuntimeEnvironment.getApplication());
		ProfileInfo p = new ProfileInfo();
		p.setName("Taro");
		p.setHeight(172);
		p.setGolfPlayerType(1);
		p.setCountry("JP");
		p.setDispUnit(1);
		mDao.registerProfileInfo(USER, p);
	}

	@After
	public void tearDown() throws Exception {
		DaoTestSupport.closeDatabase();
	}

	/**
	 * Uses the default time zone, a fixed year and month and zeroed minutes, seconds and
	 * milliseconds, so times read back compare equal to the ones written.
	 */
	private static Date at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, day, hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Test
	public void freshInstallOpensBundledDatabaseAndRoundTrips() throws Exception {
		ProfileInfo p = mDao.getProfileInfo(USER);
		assertEquals("Taro", p.getName());
		assertEquals(172, p.getHeight());
		// Registered as JP, read back as jp.
		assertEquals("jp", p.getCountry());

		mDao.initializeClubSetInfo(USER);
		assertEquals(ClubSetUtil.createInitialSettingClubInfoList().size(), mDao.getClubSetInfo(USER).getClubset().size());
		// initializeClubSetInfo leaves dirty flag 2; the sync test sees it drop to 0 after upload.
		assertEquals(2, mDao.getClubSetInfo(USER).getDirtyFlag());

		int swingId = mDao.registerSwingInfo(USER, swing(at(1, 10), 1, 3, true, 2));
		byte[] raw = {1, 2, 3, 4, 5};
		mDao.registerSwingRawData(swingId, measurement(1), raw);
		SwingInfo s = mDao.getSwingInfo(swingId);
		assertEquals(at(1, 10), s.getMeasuredAt());
		assertEquals(3, s.getTraining().getRating());
		assertEquals(40.5f, s.getSwingResult().getImpactHeadSpeed(), 0f);
		// The raw bytes are fetched by the data id the DAO gave the measurement, not by the swing
		// id.
		assertArrayEquals(raw, mDao.getSwingRawData(s.getMeasurement().get(0).getMeasurementData().getDataId()));

		SwingFilterInfo f = new SwingFilterInfo();
		f.setBookmarkFlag(true);
		f.setRating(4);
		f.setClubType(new ArrayList<Integer>(Arrays.asList(1, 3)));
		f.setTargetBallFlight(2);
		f.setFromMeasuredAt(at(1, 0));
		mDao.setSwingFilter(USER, f);
		// The filter read back must pass compareFilter against the one saved.
		assertTrue(f.compareFilter(mDao.getSwingFilter(USER)));
	}

	@Test
	public void swingListFiltersAndGroupsByDay() throws Exception {
		// a is day 1 hour 10, club 1, rating 3, bookmarked, flight 1; b is day 1 hour 12, club 3,
		// rating 5, flight 1; c is day 2 hour 9, club 1, rating 5, flight 2.
		int a = mDao.registerSwingInfo(USER, swing(at(1, 10), 1, 3, true, 1));
		int b = mDao.registerSwingInfo(USER, swing(at(1, 12), 3, 5, false, 1));
		int c = mDao.registerSwingInfo(USER, swing(at(2, 9), 1, 5, false, 2));

		// Days come newest first and swings within a day newest first, so c's day leads and b
		// precedes a.
		assertEquals("[[c], [b, a]]", ids(new SwingFilterInfo(), a, b, c));
		SwingFilterInfo f = new SwingFilterInfo();
		f.setRating(5);
		// Rating 5 keeps b and c; a day left empty by a filter is not listed, as the single-group
		// results below show.
		assertEquals("[[c], [b]]", ids(f, a, b, c));
		f = new SwingFilterInfo();
		f.setClubType(new ArrayList<Integer>(Arrays.asList(1)));
		// Club type 1 keeps a and c; adding the bookmark flag, which only a has, leaves one group.
		assertEquals("[[c], [a]]", ids(f, a, b, c));
		f.setBookmarkFlag(true);
		assertEquals("[[a]]", ids(f, a, b, c));
		f = new SwingFilterInfo();
		f.setTargetBallFlight(1);
		f.setToMeasuredAt(at(1, 11));
		// With flight 1, c is already out; the upper bound at day 1 hour 11 keeps a and drops b,
		// and the same time as lower bound keeps b instead.
		assertEquals("[[a]]", ids(f, a, b, c));
		f.setToMeasuredAt(null);
		f.setFromMeasuredAt(at(1, 11));
		assertEquals("[[b]]", ids(f, a, b, c));
	}

	/** The list as groups of swing ids, named a, b, c. */
	private String ids(SwingFilterInfo f, int a, int b, int c) throws Exception {
		List<List<String>> groups = new ArrayList<List<String>>();
		for (SwingLibraryViewInfo day : mDao.getSwingInfoList(USER, f)) {
			List<String> names = new ArrayList<String>();
			// Any id other than a or b prints as c, so the string shows the grouping and order
			// only.
			day.getSwingList().forEach(i -> names.add(i.getSwingId() == a ? "a" : i.getSwingId() == b ? "b" : "c"));
			groups.add(names);
		}
		return groups.toString();
	}

	@Test
	public void clubNumbersStayContiguousAfterAddAndDelete() throws Exception {
		mDao.initializeClubSetInfo(USER);
		// n is the default set's size; the new club is expected to get number n + 1.
		int n = mDao.getClubSetInfo(USER).getClubset().size();
		ClubInfo club = new ClubInfo();
		club.setClubType(1);
		club.setClubName("new driver");
		mDao.registerClubInfo(USER, club);
		assertEquals(n + 1, maxNumber());
		// Club 5 is the measured club before the deletions.
		mDao.setMeaClubNumber(USER, 5);

		// Deleting club 3 moves the higher numbers down by one, so the measured club goes from 5
		// to 4.
		mDao.deleteClubInfo(USER, 3);
		assertEquals(n, maxNumber());
		assertEquals(4, mDao.getMeaClubNumber(USER));   // the measured club moved down with the others
		mDao.deleteClubInfo(USER, 4);                    // the measured club itself
		assertEquals(n - 1, maxNumber());
		// Once the measured club is deleted, the measured number falls back to that of the first
		// club in the list.
		assertEquals(mDao.getClubSetInfo(USER).getClubset().get(0).getClubNumber(), mDao.getMeaClubNumber(USER));
	}

	/** @return the highest club number, after checking the numbers are 1..count */
	private int maxNumber() throws Exception {
		// Sorting and then checking each position against i + 1 proves the numbers are exactly 1
		// to size, with no gaps or duplicates.
		List<Integer> numbers = new ArrayList<Integer>();
		for (ClubInfo c : mDao.getClubSetInfo(USER).getClubset()) {
			numbers.add(c.getClubNumber());
		}
		numbers.sort(null);
		for (int i = 0; i < numbers.size(); i++) {
			assertEquals(i + 1, (int) numbers.get(i));
		}
		return numbers.size();
	}

	@Test
	public void registeringPast300SwingsDropsTheOldest() throws Exception {
		// Swings one minute apart, oldest first, so measured time decides which one is dropped.
		long start = at(1, 0).getTime();
		int oldest = mDao.registerSwingInfo(USER, swing(new Date(start), 1, 0, false, 1));
		for (int i = 1; i < 300; i++) {
			mDao.registerSwingInfo(USER, swing(new Date(start + i * 60000L), 1, 0, false, 1));
		}
		assertEquals(300, mDao.getRegisteredSwingCount(USER));
		// The 301st registration keeps the count at 300 by removing the oldest swing, while the
		// new one stays readable.
		int newest = mDao.registerSwingInfo(USER, swing(new Date(start + 300 * 60000L), 1, 0, false, 1));
		assertEquals(300, mDao.getRegisteredSwingCount(USER));
		assertNull(mDao.getSwingInfo(oldest));
		assertEquals(newest, mDao.getSwingInfo(newest).getSwingId());
	}

	@Test
	public void logicalDeleteOfAnUnsentSwingRemovesItAndItsData() throws Exception {
		int id = mDao.registerSwingInfo(USER, swing(at(1, 10), 1, 3, false, 1));
		mDao.registerSwingRawData(id, measurement(1), new byte[] {9});
		String dataId = mDao.getSwingInfo(id).getMeasurement().get(0).getMeasurementData().getDataId();
		// A swing counts as unsynced until it has been uploaded.
		assertEquals(1, mDao.getUnSyncSwingCount(USER));

		// For a swing never uploaded, logical delete removes the swing and its raw data outright,
		// where a synced swing in MTGolfDaoSyncTest only becomes hidden.
		mDao.logicalDeleteSwingInfo(id);
		assertNull(mDao.getSwingInfo(id));
		assertNull(mDao.getSwingRawData(dataId));
		assertEquals(0, mDao.getUnSyncSwingCount(USER));
	}
}
