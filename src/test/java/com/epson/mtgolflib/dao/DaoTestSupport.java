/*
 * Helpers shared by the DAO tests: closeDatabase resets the DAO's static database between tests,
 * run drives one asynchronous DAO task to its first result callback on the Robolectric main
 * looper, and swing and measurement build small records to register. A test starts a task through
 * run, reads the callback name from index 0 of the returned array and the callback's arguments
 * from index 1, and arg and errorType unpack the first of those arguments.
 */
package com.epson.mtgolflib.dao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Shared pieces of the DAO tests. */
public final class DaoTestSupport {

	private DaoTestSupport() {
	}

	/** The DAO keeps its database in a static field; each test gets a fresh install. */
	public static void closeDatabase() throws Exception {
		// Reads the private static field by reflection; the cast below requires it to hold an
		// SQLCipher database.
		Field f = MTGolfDao.class.getDeclaredField("mDB");
		f.setAccessible(true);
		net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) f.get(null);
		if (db != null) {
			db.close();
		}
		// Setting the field to null leaves no closed handle behind for the next test's DAO.
		f.set(null, null);
	}

	/**
	 * Starts a DAO task with a listener that records the first callback other than a progress
	 * report, idles the main looper until it comes, and returns {callback name, its arguments}.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Object[] run(Class<T> type, Consumer<T> start) throws InterruptedException {
		AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		// A dynamic proxy implements whichever listener interface is passed in, so no listener
		// class is needed per task.
		T listener = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				// Object methods are answered here so equals, hashCode or toString on the listener
				// never count as a callback; equals is identity.
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
			}
			// Progress callbacks are skipped, and compareAndSet keeps only the first other
			// callback even if more follow.
			if (!m.getName().contains("Progress")) {
				result.compareAndSet(null, new Object[] {m.getName(), a});
			}
			return null;
		});
		start.accept(listener);
		// Gives the task 20 seconds; each pass idles the main looper so callbacks posted to the
		// main thread get to run.
		long end = System.currentTimeMillis() + 20000;
		while (result.get() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("no callback from " + type.getSimpleName());
			}
			// The short sleep gives background threads time to advance between idles.
			Thread.sleep(5);
		}
		return result.get();
	}

	/** The callback's first argument. */
	public static Object arg(Object[] callback) {
		// callback[1] is the proxy's argument array; for a callback without arguments it is null
		// and this line throws.
		return ((Object[]) callback[1])[0];
	}

	static int errorType(Object[] callback) {
		// Only for error callbacks whose first argument is a ServerAccessException; a success
		// callback fails the cast.
		return ((ServerAccessException) arg(callback)).getErrorType();
	}

	/**
	 * Measured time, club type, rating, bookmark flag and target ball flight vary per call, the
	 * profile, club length and swing result are fixed, which is all the list filters in
	 * MTGolfDaoTest look at.
	 */
	static SwingInfo swing(Date measuredAt, int clubType, int rating, boolean bookmark, int target) {
		SwingInfo s = new SwingInfo();
		s.setMeasuredAt(measuredAt);
		ProfileBySwingInfo p = new ProfileBySwingInfo();
		p.setName("player");
		p.setHeight(170);
		p.setGolfSwingType(1);
		s.setProfile(p);
		ClubInfo c = new ClubInfo();
		c.setClubType(clubType);
		c.setClubLength(45f);
		s.setClub(c);
		TrainingInfo t = new TrainingInfo();
		t.setRating(rating);
		t.setBookmarkFlag(bookmark);
		t.setTargetBallFlight(target);
		s.setTraining(t);
		SwingSendDataInfo r = new SwingSendDataInfo();
		r.setAlgorithmVersion("1.0.0");
		r.setImpactHeadSpeed(40.5f);
		s.setSwingResult(r);
		return s;
	}

	/**
	 * Only swingDataType varies; the sync test registers types 1 to 3 and matches uploaded data
	 * back to its bytes through it.
	 */
	public static MeasurementInfo measurement(int swingDataType) {
		MeasurementInfo m = new MeasurementInfo();
		m.setSwingDataType(swingDataType);
		MeasurementDataInfo d = new MeasurementDataInfo();
		d.setDataType(1);
		m.setMeasurementData(d);
		SensorInfo sensor = new SensorInfo();
		sensor.setModelName("Motion sensor");
		sensor.setSerialNo("S1");
		m.setSensor(sensor);
		return m;
	}
}
