/*
 * Checks library sync against LocalServer, using a swing sampled through SensorController and
 * analysed by MotionAnalysis. setUp starts the server and seeds an account. It then signs in
 * through ServerAccesser, waits for MTGolfDao.syncToLogin to report through a proxy listener and
 * makes that user the logged-in one. The first test uploads two local swings from the daily
 * reminder. It then rates one on the server, deletes the other and adds a third from a second
 * ServerAccesser, stores a fourth locally, and syncs from the menu to check rows, raw data and the
 * re-analysed grip ratio. The second test removes the active network and expects the failure
 * dialog.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.LibraryMainActivityTest.at;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.closeDatabase;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.idle;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.menu;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.row;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.rows;
import static com.epson.mtgolf.activities.LibraryMainActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.RatingBar;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.DeviceInfoUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dao.ServerAccesser;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementDataInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.SensorInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.lib.MotionAnalysis;
import com.epson.mtgolflib.lib.SensorController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.sensor.SensorStandIn;
import stubserver.LocalServer;

/** Sync from the library with the server replacement, on swings measured with the sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LibrarySyncTest {

    private Context mApp;
    private LocalServer mServer;
    private MTGolfDao mDao;
    private String mUser;
    private AccessTokenInfo mToken;
    private AnalysisSwingData mMeasured;
    private SwingAnalysisResultInfo mResult;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = LocalServer.start();
        mDao = new MTGolfDao(mApp);
        mUser = mServer.seedUser("golfer@example.com", "password1", true);
        // signed in with the account's password; the login sync stores account, profile and token
        mToken = new ServerAccesser(mApp).authUser("golfer@example.com", "password1");
        AtomicReference<String> done = new AtomicReference<String>();
        // A dynamic proxy implements the listener interface without naming its callbacks; each
        // call records the invoked method's name.
        mDao.syncToLogin(mUser, mToken, (MTGolfDao.SyncToLoginTackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MTGolfDao.SyncToLoginTackListener.class}, (p, m, a) -> {
                    done.set(m.getName());
                    return null;
                }));
        // Waiting stops at the first callback recorded, which must be onSuccess.
        waitFor(() -> done.get() != null);
        assertEquals("onSuccess", done.get());
        PreferenceAccessor.setLoginUserId(mApp, mUser);
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
        mServer.stop();
    }

    @Test
    public void syncUploadsNewSwingsAndTakesTheServersChangesNewSwingsAndDeletions() throws Exception {
        // Must run before store and otherPhone, since swing() copies mResult and data() reads
        // mMeasured.
        measure();
        int a = store(at(1, 10 * 60));
        int b = store(at(1, 11 * 60));

        // unsynced swings: the reminder comes once a day and runs the sync
        LibraryMainActivity lib = start(false, b, null);
        // The reminder appears because two swings are unsynced and this test never set a sync
        // message date.
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Promote sync swings.", shadowOf(reminder).getMessage().toString());
        start(false, b, null);
        // A second start shows no new reminder; the first stays the latest alert, so it comes once
        // a day.
        assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressDialog progress = awaitSync();
        assertEquals("Updating the server", shadowOf(progress).getMessage().toString());
        assertEquals(0, mDao.getUnSyncSwingCount(mUser));
        List<Map<String, Object>> up = (List<Map<String, Object>>) mServer.copyOf(mUser, "swings");
        assertEquals(2, up.size());
        // The third measurement of the first uploaded swing is the one store registered with type
        // 3, whose bytes come from getImpactData.
        String dataId = (String) ((Map<String, Object>) ((List<Map<String, Object>>) up.get(0).get("measurement")).get(2)
                .get("measurement_data")).get("data_id");
        assertArrayEquals(mMeasured.getImpactData(), mServer.swingData(mUser, dataId));

        // elsewhere a is rated, b deleted and c measured on another phone; here d is measured
        mServer.edit(mUser, mDao.getSwingInfo(a).getId(), "training",
                Map.of("rating", 3, "comment", "", "target_ball_flight", 5, "bookmark_flag", true));
        mServer.deleteSwing(mUser, mDao.getSwingInfo(b).getId());
        // Swing c reaches the server only through this second client, so this device sees it only
        // on the next sync.
        otherPhone(at(2, 9 * 60));
        int d = store(at(2, 10 * 60));
        lib.findViewById(R.id.library_main_btn_menu).performClick();
        // Menu item 1 starts a sync, which first asks for confirmation.
        menu(lib, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm synchronize.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        progress = awaitSync();
        assertEquals("Updating this device", shadowOf(progress).getMessage().toString());
        assertEquals(2, progress.getMax());

        List<Object> shown = rows(lib);
        // Five rows: a day header, d, c, another day header, a; b is gone because the server
        // deleted it.
        assertEquals(5, shown.size());
        assertEquals(List.of("2024-05-02(Thu)", d), shown.subList(0, 2));
        assertEquals(List.of("2024-05-01(Wed)", a), shown.subList(3, 5));
        // Row 4 is a, showing the rating 3 set on the server.
        assertEquals(3f, ((RatingBar) row(lib, 4).findViewById(R.id.swing_listview_ratingbar)).getRating(), 0f);
        // the downloaded swing comes with its data and is analysed again here: the server keeps no grip ratio
        int c = (Integer) shown.get(2);
        // All three raw data records of c came down with it.
        assertEquals(3, mDao.getSwingRawDataInfoList(c).size());
        // A non-zero ratio makes the comparison below prove that c was analysed here again.
        assertTrue(mResult.getGripRatio() > 0);
        assertEquals(mResult.getGripRatio(), mDao.getSwingInfo(c).getSwingResult().getGripRatio(), 1e-4f);
        // The server now holds a, c and d, so d was uploaded by the same sync.
        assertEquals(3, ((List<?>) mServer.copyOf(mUser, "swings")).size());
        assertEquals(0, mDao.getUnSyncSwingCount(mUser));
    }

    @Test
    public void syncWithoutANetworkSaysSo() throws Exception {
        // Setting today's show date suppresses the reminder, so the sync is started from the menu
        // instead.
        mDao.setSyncMessageShowDate(mUser, new Date());
        LibraryMainActivity lib = start(false, Integer.MIN_VALUE, null);
        // With no active network, the sync fails before reaching the server.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lib.findViewById(R.id.library_main_btn_menu).performClick();
        menu(lib, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data sync failed.", shadowOf(error).getTitle().toString());
        assertEquals("Confirm network connection.", shadowOf(error).getMessage().toString());
    }

    /** Waits for the sync's progress dialog to close; returns it. */
    private static ProgressDialog awaitSync() throws InterruptedException {
        // Running the looper first lets the progress dialog be created before it is fetched.
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    /** A swing sampled from the sensor stand-in through SensorController, and its analysis. */
    private void measure() throws Exception {
        // Installed before getInstance, so the controller finds the sensor's address.
        SensorStandIn.install();
        SensorController sensor = SensorController.getInstance(mApp);
        AtomicReference<AnalysisSwingData> data = new AtomicReference<AnalysisSwingData>();
        sensor.setListener(new SensorController.SimpleSensorControllerEventListener() {
            @Override
            public void onFinishDataReceive2(AnalysisSwingData asd) {
                data.set(asd);
            }
        });
        String address = sensor.sensorAddresses().get(0);
        // open prepares a Looper on its thread, so it runs on a worker as in the app
        Thread opener = new Thread(() -> {
            try {
                sensor.open(address);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        opener.start();
        // join makes sure open has finished before sampling starts.
        opener.join();
        sensor.startSampling();
        waitFor(() -> data.get() != null);
        sensor.close();
        mMeasured = data.get();
        MotionAnalysis analysis = new MotionAnalysis();
        // 45f and 175 match the club length and height that swing() records, so the stored result
        // agrees with the stored settings.
        analysis.init(true, 45f, 175, MotionAnalysis.ALGORITHM_VERSION);
        mResult = analysis.exec(mMeasured);
        analysis.terminate();
    }

    private SwingInfo swing(Date measuredAt) {
        SwingInfo s = new SwingInfo();
        s.setMeasuredAt(measuredAt);
        ProfileBySwingInfo p = new ProfileBySwingInfo();
        p.setHeight(175);
        p.setGolfSwingType(1);
        s.setProfile(p);
        ClubInfo club = new ClubInfo();
        club.setClubType(101);
        club.setClubLength(45f);
        s.setClub(club);
        TrainingInfo t = new TrainingInfo();
        t.setTargetBallFlight(5);
        t.setComment("");
        s.setTraining(t);
        s.setSwingResult(mResult);
        return s;
    }

    /**
     * Local swings pass a null dataId; otherPhone passes d1 to d3, the same keys its data map
     * uses.
     */
    private static MeasurementInfo measurement(int swingDataType, String dataId) {
        MeasurementInfo m = new MeasurementInfo();
        m.setSwingDataType(swingDataType);
        MeasurementDataInfo d = new MeasurementDataInfo();
        d.setDataType(1);
        d.setDataId(dataId);
        m.setMeasurementData(d);
        m.setSensor(new SensorInfo());
        return m;
    }

    private byte[] data(int swingDataType) {
        // Type 1 is address data, type 2 low swing data, and any other type impact data.
        return swingDataType == 1 ? mMeasured.getAddressData() : swingDataType == 2 ? mMeasured.getLowSwingData() : mMeasured.getImpactData();
    }

    /** Stores the measured swing here as MeasurementMainActivity does. */
    private int store(Date measuredAt) throws Exception {
        int id = mDao.registerSwingInfo(mUser, swing(measuredAt));
        for (int type = 1; type <= 3; type++) {
            mDao.registerSwingRawData(id, measurement(type, null), data(type));
        }
        return id;
    }

    /** Another phone of the same user uploads the measured swing. */
    private void otherPhone(Date measuredAt) throws Exception {
        SwingInfo s = swing(measuredAt);
        List<MeasurementInfo> measurements = new ArrayList<MeasurementInfo>();
        // Keys match the dataIds in measurements, so the server can pair each stream with its
        // measurement.
        Map<String, InputStream> data = new LinkedHashMap<String, InputStream>();
        for (int type = 1; type <= 3; type++) {
            measurements.add(measurement(type, "d" + type));
            data.put("d" + type, new ByteArrayInputStream(data(type)));
        }
        s.setMeasurement(measurements);
        // A separate accesser with the same token acts as the user's other device.
        ServerAccesser phone = new ServerAccesser(mApp);
        phone.setAccessTokenInfo(mToken);
        phone.registerSwingInfo(mUser, s, DeviceInfoUtil.getDeviceInfo(mApp), data);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle and sleep, fails after 30 s, and one last idle
        // runs whatever the final step posted.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
            idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
        idle();
    }
}
