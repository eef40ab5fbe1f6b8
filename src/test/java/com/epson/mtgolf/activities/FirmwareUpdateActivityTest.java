/*
 * Runs the firmware update screen against the sensor installed by SensorStandIn.install(). The
 * Robolectric main looper is stepped in real time so the update's background work can post back to
 * the screen. nextDialog waits for each new dialog. update() dismisses the shown dialog, presses
 * Update and confirms, so chained calls walk through the screen's dialog flow. One test runs the
 * transfer to the end and checks the stored sensor firmware version. The other makes the sensor
 * report no USB connection and then a failed transfer, and checks each error message.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.sensor.SensorStandIn;

/** The sensor firmware update, with the sensor stand-in and the file in assets/FIRM. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private SensorStandIn mSensor;
    private ActivityController<FirmwareUpdateActivity> mScreen;

    @Before
    public void setUp() {
        mSensor = SensorStandIn.install();
        // Robolectric's media player reads no media: the error sound is said to last 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent intent = new Intent("com.epson.mtgolf.intent.action.FIRMWARE_UPDATE");
        // Checks that the manifest maps the action to FirmwareUpdateActivity before the screen is
        // built from it.
        assertEquals(FirmwareUpdateActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        mScreen = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup();
    }

    @After
    public void tearDown() {
        // Back is pressed before pause, stop and destroy, so the screen leaves through its own
        // exit path.
        mScreen.get().onBackPressed();
        mScreen.pause().stop().destroy();
    }

    /** Runs the main looper until a dialog other than the last one shows, and returns it. */
    private AlertDialog nextDialog(AlertDialog last) throws InterruptedException {
        // Polls every 10 ms for up to 30 s. fail throws AssertionError, so the return null after
        // it only satisfies the compiler.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the previous dialog until a new one is shown,
            // so the identity check against last is what detects the next step.
            if (d != null && d != last && d.isShowing()) {
                return d;
            }
        }
        fail("no dialog");
        return null;
    }

    private String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** The user presses Update and confirms; returns the dialog that follows. */
    private AlertDialog update(AlertDialog shown) throws InterruptedException {
        // The shown dialog has to be dismissed with its positive button before the Update button
        // below it is pressed.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mScreen.get().findViewById(R.id.firmware_update_btn_update).performClick();
        AlertDialog confirm = nextDialog(shown);
        assertEquals(mApp.getString(R.string.dialog_msg_firmware_update_confirm), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void updateRunsToExecuted() throws Exception {
        AlertDialog exists = nextDialog(null);
        assertEquals(mApp.getString(R.string.dialog_msg_firmware_update_exist), message(exists));
        AlertDialog confirm = update(exists);
        TextView text = mScreen.get().findViewById(R.id.firmware_update_txt_update);
        String executed = mApp.getString(R.string.firmware_update_msg_execute);
        // Waits until the text shows the executed message. The test fails after 30 s, or as soon
        // as any dialog replaces the confirmation, because that means the update stopped with an
        // error.
        for (long end = System.currentTimeMillis() + 30000; !text.getText().toString().equals(executed); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end || ShadowAlertDialog.getLatestAlertDialog() != confirm) {
                fail("not executed: " + text.getText());
            }
        }
        // the firmware file's version is now the sensor's, so no update is due
        assertEquals(6, PreferenceAccessor.getConSensorFirmMinorVersion(mApp));
        // isNeedFirmwareUpdate compares the file's version with the stored sensor version, so it
        // must now be false.
        assertEquals(false, SensorUtil.isNeedFirmwareUpdate(mApp));
    }

    @Test
    public void sensorNotOnUsbAndFailedTransferShowTheirErrors() throws Exception {
        mSensor.usb(false);
        // The inner call waits for the first dialog (update available), and update() confirms it.
        // The next dialog after the confirmation is the USB error.
        AlertDialog usb = nextDialog(update(nextDialog(null)));
        assertEquals(mApp.getString(R.string.dialog_msg_firmware_update_usb_not_connect_error), message(usb));

        // on USB now, but the sensor finds the second chunk's sum wrong
        mSensor.usb(true).answer("M@02", "@N\10\r\n");
        // update(usb) dismisses the USB error and starts the update again, now with the sensor on
        // USB.
        AlertDialog transfer = nextDialog(update(usb));
        assertEquals(mApp.getString(R.string.dialog_msg_firmware_update_binary_transfer_error), message(transfer));
    }
}
