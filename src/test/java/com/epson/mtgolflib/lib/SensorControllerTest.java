/*
 * Tests SensorController sampling end to end with SensorStandIn scripted through answer: a full
 * swing is sampled and passed to MotionAnalysis, and scripted replies lead to a timeout, skipped
 * noise, error events and a cancellation. The listener appends each callback to mEvents as a
 * string or an exception type, and await idles the main looper until the wanted entry shows up, so
 * assertions check which callbacks came and in what order. setUp opens the first reported address
 * on a separate thread, and tearDown closes the controller after each test.
 */
package com.epson.mtgolflib.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.mtgolflib.dto.AnalysisSwingData;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.exception.SensorControllerException;
import com.epson.mtgolflib.exception.SensorControllerException.SensorControllerExceptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.sensor.SensorStandIn;

/** Sampling through SensorController, with the sensor stand-in at the other end of the socket. */
@RunWith(RobolectricTestRunner.class)
public class SensorControllerTest {

    /**
     * A copy-on-write list can be added to while contains or toString reads it from another
     * thread.
     */
    private final List<Object> mEvents = new CopyOnWriteArrayList<Object>();
    private AnalysisSwingData mData;
    private SensorStandIn mSensor;
    private SensorController mController;

    @Before
    public void setUp() throws Exception {
        mSensor = SensorStandIn.install();
        mController = SensorController.getInstance(RuntimeEnvironment.getApplication());
        mController.setListener(new SensorController.SimpleSensorControllerEventListener() {
            @Override
            public void onDetectAddressPosition() {
                mEvents.add("address");
            }

            @Override
            public void onDetectImpact() {
                mEvents.add("impact");
            }

            @Override
            public void onFinishDataReceive2(AnalysisSwingData asd) {
                mData = asd;
                mEvents.add("data");
            }

            @Override
            public void onDetectError(SensorControllerException e) {
                mEvents.add(e.getType());
            }

            @Override
            public void onFinishCancelation() {
                mEvents.add("cancel");
            }
        });
        // open prepares a Looper on its thread, so it runs on a worker as in the app
        final String address = mController.sensorAddresses().get(0);
        final Exception[] failure = new Exception[1];
        Thread opener = new Thread() {
            @Override
            public void run() {
                try {
                    mController.open(address);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        opener.start();
        // join waits for open to finish, and the exception is rethrown so a failed open fails
        // setUp instead of ending silently with the worker thread.
        opener.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @After
    public void tearDown() throws Exception {
        mController.close();
    }

    private void await(Object event) throws InterruptedException {
        // Polls for up to 20 seconds, idling the main looper each pass so posted callbacks run
        // before the check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (mEvents.contains(event)) {
                return;
            }
        }
        // The message includes the events seen, showing how far the sequence got.
        fail("no " + event + " in " + mEvents);
    }

    @Test
    public void swingIsSampledAndAnalysed() throws Exception {
        mController.startSampling();
        await("data");
        // Exactly these three events in this order, with no error or extra callback.
        assertEquals("[address, impact, data]", mEvents.toString());

        MotionAnalysis analysis = new MotionAnalysis();
        // The version string passed here is expected back on the result below.
        analysis.init(true, 45f, 175f, "2.0.0");
        SwingAnalysisResultInfo result = analysis.exec(mData);
        analysis.terminate();
        // n is the number of samples; head positions match it one to one, and address, top, impact
        // and finish must fall in that order within it.
        int n = result.getQuaternion().length;
        assertEquals(n, result.getHeadPosition().length);
        assertTrue(result.getAddressIndex() < result.getTopIndex() && result.getTopIndex() < result.getImpactIndex());
        assertTrue(result.getImpactIndex() < result.getFinishIndex() && result.getFinishIndex() < n);
        assertTrue(result.getImpactHeadSpeed() > 20 && result.getImpactHeadSpeed() > result.getImpactGripSpeed());
        assertTrue(result.getBackSwingTime() > result.getDownSwingTime());
        assertEquals("2.0.0", result.getAlgorithmVersion());
    }

    @Test
    public void replyThatNeverComesEndsInTimeout() throws Exception {
        // A null answer to MW leaves that command unanswered, so the only way forward is the
        // controller's timeout.
        mSensor.answer("MW", null);
        mController.startSampling();
        await(SensorControllerExceptionType.MTRACER_TIMEOUT);
    }

    @Test
    public void noiseBeforeAReplyIsSkipped() throws Exception {
        // The MW answer carries text before the reply; reaching the address event shows the
        // controller read past it.
        mSensor.answer("MW", "#WA\r\n");
        mController.startSampling();
        await("address");
    }

    @Test
    public void errorRepliesBecomeErrors() throws Exception {
        // Each scripted reply turns into its own exception type, and the second startSampling
        // shows sampling can start again after an error event.
        mSensor.answer("MKS", "KSN1\r\n");
        mController.startSampling();
        await(SensorControllerExceptionType.MTRACER_BATTERY_ALERT);
        mSensor.answer("MW", "WN\r\n");
        mController.startSampling();
        await(SensorControllerExceptionType.IMU_DISCONNECTED);
    }

    @Test
    public void cancelDuringSamplingStopsTheSensor() throws Exception {
        mController.startSampling();
        await("address");
        // Cancelling after address but before impact is followed by cancel only: no impact, data
        // or error event follows.
        mController.cancelSampling();
        await("cancel");
        assertEquals("[address, cancel]", mEvents.toString());
    }
}
