package com.epson.mtgolf.activities;

import android.content.Context;

import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.lib.MotionAnalysis;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared pieces of the analysis screen and renderer tests: a signed-in user, swings stored through
 * the DAO, and analysed swings built here (the swing number rides in the stored impact packet, and
 * {@link ShadowMotionAnalysis} turns it back into the same analysis).
 */
public final class AnalysisTestSupport {
    static final String USER = "u1";
    /** Frames of every test swing: address, half-way back, top, impact, finish. */
    public static final int ADDRESS = 10, HALFWAY = 30, TOP = 50, IMPACT = 80, FINISH = 110;

    private AnalysisTestSupport() {
    }

    /** Signs in a right-handed 175 cm male player with the given display unit (1 m/s, 2 mph). */
    static MTGolfDao signIn(Context context, int dispUnit) throws Exception {
        MTGolfDao dao = new MTGolfDao(context);
        AccountInfo account = new AccountInfo();
        account.setUserId(USER);
        account.setSex(1);
        dao.registerAccountInfo(account);
        ProfileInfo profile = new ProfileInfo();
        profile.setName("Taro");
        profile.setHeight(175);
        profile.setGolfPlayerType(1);
        profile.setCountry("jp");
        profile.setDispUnit(dispUnit);
        dao.registerProfileInfo(USER, profile);
        PreferenceAccessor.setLoginUserId(context, USER);
        // the strap message was shown today already
        dao.setStrapMessageShowDate(USER, new Date());
        return dao;
    }

    /** Stores swing number n (club type code, e.g. 101 driver), with its analysis as the swing result. */
    static int storeSwing(MTGolfDao dao, Date measuredAt, int clubType, int n) throws Exception {
        SwingAnalysisResultInfo a = analysis(n);
        SwingInfo s = new SwingInfo();
        s.setMeasuredAt(measuredAt);
        ProfileBySwingInfo p = new ProfileBySwingInfo();
        p.setName("Taro");
        p.setHeight(175);
        p.setGolfSwingType(1);
        s.setProfile(p);
        ClubInfo c = ClubSetUtil.getDefaultClubInfo(clubType, 1);
        c.setClubName("My club");
        s.setClub(c);
        TrainingInfo t = new TrainingInfo();
        t.setRating(1);
        t.setComment("");
        t.setTargetBallFlight(5);
        s.setTraining(t);
        SwingSendDataInfo r = new SwingSendDataInfo();
        r.setAlgorithmVersion(MotionAnalysis.ALGORITHM_VERSION);
        r.setImpactFaceAngle(a.getImpactFaceAngle());
        r.setImpactHeadSpeed(a.getImpactHeadSpeed());
        r.setImpactClubPath(a.getImpactClubPath());
        r.setImpactAttackAngle(a.getImpactAttackAngle());
        r.setGripRatio(a.getGripRatio());
        r.setTopShaftRotation(a.getTopShaftRotation());
        r.setEstimatedCarry(a.getEstimatedCarry());
        s.setSwingResult(r);
        int swingId = dao.registerSwingInfo(USER, s);
        for (int type = 1; type <= 3; type++) {
            MeasurementInfo m = new MeasurementInfo();
            m.setSwingDataType(type);
            MeasurementDataInfo d = new MeasurementDataInfo();
            d.setDataType(1);
            m.setMeasurementData(d);
            SensorInfo sensor = new SensorInfo();
            sensor.setModelName("M-Tracer");
            sensor.setSerialNo("S1");
            m.setSensor(sensor);
            // a 32-byte packet header; the impact packet carries the swing number after it
            dao.registerSwingRawData(swingId, m, ByteBuffer.allocate(36).putInt(32, type == 3 ? n : 0).array());
        }
        return swingId;
    }

    static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Swing number n: the head on a circle of 1.5 m about a point 1.5 m above the ball, turning
     * back to the top and through to the finish; values that tell the swings apart grow with n.
     */
    public static SwingAnalysisResultInfo analysis(int n) {
        SwingAnalysisResultInfo a = new SwingAnalysisResultInfo();
        int frames = FINISH + 1;
        float[][] head = new float[frames][];
        float[][] grip = new float[frames][];
        float[][] quaternion = new float[frames][];
        float[][] headSpeed = new float[frames][];
        float[][] gripSpeed = new float[frames][];
        float[][] rotation = new float[frames][];
        for (int i = 0; i < frames; i++) {
            double turn;
            if (i <= ADDRESS) {
                turn = 0;
            } else if (i <= TOP) {
                turn = 2.6 * (i - ADDRESS) / (TOP - ADDRESS);
            } else if (i <= IMPACT) {
                turn = 2.6 * (IMPACT - i) / (IMPACT - TOP);
            } else {
                turn = -2.4 * (i - IMPACT) / (FINISH - IMPACT);
            }
            head[i] = new float[] {(float) (-1.5 * Math.sin(turn)), 0f, (float) (1.5 - 1.5 * Math.cos(turn))};
            grip[i] = new float[] {(float) (-0.9 * Math.sin(turn)), 0f, (float) (1.5 - 0.9 * Math.cos(turn))};
            quaternion[i] = new float[] {(float) Math.cos(turn / 2), 0f, (float) Math.sin(turn / 2), 0f};
            float speed = i > TOP && i <= IMPACT ? (30f + n) * (i - TOP) / (IMPACT - TOP) : 5f;
            headSpeed[i] = new float[] {speed, 0f, 0f};
            gripSpeed[i] = new float[] {speed * 0.2f, 0f, 0f};
            rotation[i] = new float[] {0f, (float) (90 * Math.sin(Math.min(Math.abs(turn), 2.6) / 2.6 * Math.PI / 2))};
        }
        a.setAlgorithmVersion(MotionAnalysis.ALGORITHM_VERSION);
        a.setHeadPosition(head);
        a.setGripPosition(grip);
        a.setQuaternion(quaternion);
        a.setQuaternionAddress(new float[] {1f, 0f, 0f, 0f});
        a.setHeadSpeed(headSpeed);
        a.setGripSpeed(gripSpeed);
        a.setClubRotation(rotation);
        a.setSamplingRate(500);
        a.setShaftLength(1.143f);
        a.setAddressIndex(ADDRESS);
        a.setHalfwayBackIndex(HALFWAY);
        a.setBack9Index(HALFWAY + 5);
        a.setTopIndex(TOP);
        a.setImpactIndex(IMPACT);
        a.setFinishIndex(FINISH);
        a.setHeadMaxSpeedIndex(IMPACT - 1);
        a.setGripMaxSpeedIndex(IMPACT - 10);
        a.setMaxGripSpeed(8f);
        a.setImpactGripSpeed(7f);
        a.setImpactHeadSpeed(40f + n);
        a.setImpactFaceAngle(-6f + 3 * n);
        a.setImpactClubPath(2f - n);
        a.setImpactAttackAngle(-3f + 2 * n);
        a.setGripRatio(0.5f + 0.05f * n);
        a.setEstimatedCarry(200f + 10 * n);
        a.setMaxFaceRotation(90f);
        a.setMaxRotationIndex(TOP);
        a.setMinFaceRotation(0f);
        a.setMinRotationIndex(ADDRESS);
        a.setHalfwayShaftRotation(40f + n);
        a.setClubRotationBack9(40f + n);
        a.setTopShaftRotation(85f + n);
        a.setClubRotationImpact(2f);
        a.setTempoRatio(2.5f + 0.25f * n);
        a.setBackSwingTime(800 + 20 * n);
        a.setDownSwingTime(300);
        a.setTopTime(100);
        return a;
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

    /**
     * The native analysis in the tests: reads the swing number from the stored impact packet and
     * gives {@link #analysis(int)} of it; the numbers analysed are kept in order.
     */
    @Implements(MotionAnalysis.class)
    public static class ShadowMotionAnalysis {
        static final List<Integer> ANALYSED = new ArrayList<Integer>();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void init(boolean isRight, float clubLength, float playerHeight, String algorithmVersion) {
        }

        @Implementation
        protected SwingAnalysisResultInfo exec(AnalysisSwingData data) {
            int n = ByteBuffer.wrap(data.getImpactData()).getInt(32);
            ANALYSED.add(n);
            return analysis(n);
        }

        @Implementation
        protected void terminate() {
        }
    }
}
