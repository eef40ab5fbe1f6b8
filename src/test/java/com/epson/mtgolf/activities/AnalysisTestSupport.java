package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.lib.MotionAnalysis;
import com.epson.mtgolflib.lib.SensorController;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.sensor.SensorStandIn;

/**
 * Shared pieces of the analysis screen tests: a signed-in player, and swings measured with the
 * sensor stand-in, analysed by the native analysis and stored through the DAO as the measurement
 * screen stores them.
 */
final class AnalysisTestSupport {
    static final String USER = "u1";
    static final int HEIGHT = 175;

    /** The stand-in's first four swings as SensorController receives them; sampled once a run. */
    private static final List<AnalysisSwingData> MEASURED = new ArrayList<AnalysisSwingData>();

    private AnalysisTestSupport() {
    }

    /** A stored swing and the analysis the screens make of it. */
    static final class Swing {
        final int id;
        final SwingAnalysisResultInfo analysis;

        Swing(int id, SwingAnalysisResultInfo analysis) {
            this.id = id;
            this.analysis = analysis;
        }
    }

    /** Signs in a right-handed male player with the given display unit (1 m/s, 2 mph). */
    static MTGolfDao signIn(Context context, int dispUnit) throws Exception {
        MTGolfDao dao = new MTGolfDao(context);
        AccountInfo account = new AccountInfo();
        account.setUserId(USER);
        account.setSex(1);
        dao.registerAccountInfo(account);
        ProfileInfo profile = new ProfileInfo();
        profile.setName("Taro");
        profile.setHeight(HEIGHT);
        profile.setGolfSwingType(1);
        profile.setGolfPlayerType(1);
        profile.setCountry("jp");
        profile.setDispUnit(dispUnit);
        dao.registerProfileInfo(USER, profile);
        PreferenceAccessor.setLoginUserId(context, USER);
        // the strap message was shown today already
        dao.setStrapMessageShowDate(USER, new Date());
        return dao;
    }

    /** Stores the stand-in's swing k (0..3) made with the given club (type code, e.g. 101 driver). */
    static Swing storeSwing(MTGolfDao dao, Date measuredAt, int clubType, int k) throws Exception {
        AnalysisSwingData data = measured(k);
        ClubInfo club = ClubSetUtil.getDefaultClubInfo(clubType, 1);
        club.setClubName("My club");
        MotionAnalysis analysis = new MotionAnalysis();
        analysis.init(true, club.getClubLength(), HEIGHT, MotionAnalysis.ALGORITHM_VERSION);
        SwingAnalysisResultInfo result = analysis.exec(data);
        analysis.terminate();

        SwingInfo s = new SwingInfo();
        s.setMeasuredAt(measuredAt);
        ProfileBySwingInfo p = new ProfileBySwingInfo();
        p.setName("Taro");
        p.setHeight(HEIGHT);
        p.setGolfSwingType(1);
        s.setProfile(p);
        s.setClub(club);
        TrainingInfo t = new TrainingInfo();
        t.setRating(1);
        t.setComment("");
        t.setTargetBallFlight(5);
        s.setTraining(t);
        s.setSwingResult(result);
        int id = dao.registerSwingInfo(USER, s);
        byte[][] raw = {data.getAddressData(), data.getLowSwingData(), data.getImpactData()};
        for (int type = 1; type <= 3; type++) {
            dao.registerSwingRawData(id, DaoTestSupport.measurement(type), raw[type - 1]);
        }
        return new Swing(id, result);
    }

    private static synchronized AnalysisSwingData measured(int k) throws Exception {
        if (MEASURED.isEmpty()) {
            SensorStandIn.install();
            SensorController sensor = SensorController.getInstance(RuntimeEnvironment.getApplication());
            sensor.setListener(new SensorController.SimpleSensorControllerEventListener() {
                @Override
                public void onFinishDataReceive2(AnalysisSwingData asd) {
                    MEASURED.add(asd);
                }
            });
            // open prepares a Looper on its thread, so it runs on a worker as in the app
            final Exception[] failure = new Exception[1];
            Thread opener = new Thread() {
                @Override
                public void run() {
                    try {
                        sensor.open(sensor.sensorAddresses().get(0));
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            };
            opener.start();
            opener.join();
            if (failure[0] != null) {
                throw failure[0];
            }
            for (int i = 1; i <= 4; i++) {
                sensor.startSampling();
                for (long end = System.currentTimeMillis() + 20000; MEASURED.size() < i; Thread.sleep(10)) {
                    assertTrue("no swing from the sensor", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            sensor.close();
        }
        return MEASURED.get(k);
    }

    static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A number shown with one or two decimals (rounded down) against the value it shows. */
    static void assertShows(float expected, CharSequence shown) {
        assertEquals(expected, Float.parseFloat(shown.toString()), 0.1f);
    }

    /** The DAO keeps its database in a static field; each test gets a fresh install. */
    static void closeDatabase() throws Exception {
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) f.get(null);
        if (db != null) {
            db.close();
        }
        f.set(null, null);
    }
}
