package com.epson.mtgolflib.lib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.exception.SensorControllerException;
import com.epson.mtgolflib.exception.SensorControllerException.SensorControllerExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Class for handling input and output of Bluetooth
 */
@SuppressLint("DefaultLocale")
public class SensorIoController {

    // ---------------------------------------------------------------------------------------------
    // member variables
    // ---------------------------------------------------------------------------------------------
    // The connection socket.
    private BluetoothSocket mSocket = null;                                                                                 // Variable for Bluetooth socket

    // Log tag
    private static final String TAG = SensorIoController.class.getSimpleName();

    // ---------------------------------------------------------------------------------------------
    // public method
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable {
        // Releases the socket if the owner never called close(); a close failure is only logged,
        // so super.finalize() still runs.
        try {
            if (this.mSocket != null) {
                close();
            }
        } catch (SensorControllerException e) {
            LogUtil.e(TAG, "Print stack trace", e);
        }
        super.finalize();
    }

    /**
     * Open the Bluetooth connection to the specified sensor device.
     *
     * @param deviceAddress Bluetooth address of device.
     * @throws SensorControllerException If deviceAddress is an invalid address
     *                                   If the Bluetooth adapter cannot be acquired
     *                                   If the sensor device is not found
     *                                   If sensor device cannot be acquired
     */
    public void open(String deviceAddress) throws SensorControllerException {
        // Stack frame 2 is the caller of this method, so the log names who asked to open, not open
        // itself.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        // Only one connection per instance: a second open without an intervening close is rejected
        // rather than replacing the live socket.
        if (this.mSocket != null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        // The address check accepts only uppercase hex, so lowercase input is uppercased for the
        // check.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress.toUpperCase())) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        // A missing adapter and a disabled adapter are both reported as SENSOR_NOT_FOUND, the same
        // as an unknown device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }
        if (!adapter.isEnabled()) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }
        BluetoothDevice device = adapter.getRemoteDevice(deviceAddress.toUpperCase());
        if (device == null) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }
        try {
            // Specify UUID using createInsecureRfcommSocketToServiceRecord method
            this.mSocket = device.createInsecureRfcommSocketToServiceRecord(SensorController.MY_UUID_SECURE);
            // connect() blocks until the link is up or fails, so open must not be called on the UI
            // thread.
            this.mSocket.connect();
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            try {
                // The socket may be non-null here if creation succeeded but connect failed; it is
                // closed and cleared so a later open is not refused by the already-open check.
                if (this.mSocket != null) {
                    this.mSocket.close();
                }
            } catch (IOException ee) {
                LogUtil.e(TAG, "Print stack trace", ee);
            }
            this.mSocket = null;
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
        }
    }

    /**
     * Close the Bluetooth connection to the specified sensor device.
     *
     * @throws SensorControllerException If the Bluetooth connection cannot be disconnected.
     */
    public void close() throws SensorControllerException {
        // Calling close when nothing is open does nothing and does not throw.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        if (this.mSocket != null) {
            try {
                // If close throws, mSocket is left set, so open keeps refusing until a later close
                // succeeds.
                this.mSocket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
            }
            this.mSocket = null;
        }
    }

    /**
     * Write the command data to the sensor device.
     *
     * @param commandData Command data to write.
     * @param offset      number
     * @param length      number
     * @throws SensorControllerException If the Bluetooth socket is null
     *                                   If an I/O error occurs while writing data
     */
    public void write(byte[] commandData, int offset, int length) throws SensorControllerException {
        // Requires a prior successful open; offset and length follow OutputStream.write, and the
        // whole array is logged regardless of the range.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        if (this.mSocket == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        try {
            OutputStream oStream = this.mSocket.getOutputStream();
            oStream.write(commandData, offset, length);
            LogUtil.d(TAG, String.format("  HOST > %s", new String(commandData)));
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
        }
    }

    /**
     * Read the response data from the sensor device specified by the timeout value.
     *
     * @param interval Maximum time to wait for a response. (unit: milliseconds)
     * @return Response data.
     * @throws SensorControllerException If the Bluetooth socket is null
     *                                   If a timeout occurs while waiting for response data to be read
     *                                   If an I/O error occurs while reading data
     */
    public byte[] read(int interval) throws SensorControllerException {
        // Polls every 10 ms instead of blocking in read(), so the timeout can be enforced. Returns
        // whatever bytes are available at that moment, up to 4096, which may be only part of a
        // response.
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(),
                Thread.currentThread().getStackTrace()[2].getMethodName()));
        if (this.mSocket == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        try {
            InputStream iStream = this.mSocket.getInputStream();

            byte[] responseBuffer;
            int size;
            // The deadline is fixed once; e.g. interval 500 started at time T gives up on the
            // first poll after T+500 ms with no data.
            Date timeout = new Date(System.currentTimeMillis() + interval);
            // Exits with a connection failure if another thread closes the socket while waiting.
            while (this.mSocket != null) {
                // The adapter is rechecked on every pass so that turning Bluetooth off ends the
                // wait at once instead of running to the timeout.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
                }
                if (!adapter.isEnabled()) {
                    throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
                }

                if (iStream.available() > 0) {
                    responseBuffer = new byte[4 * 1024];
                    size = iStream.read(responseBuffer, 0, responseBuffer.length);
                    // Only the first five bytes are logged, to keep the log short for large
                    // responses.
                    LogUtil.d(TAG, String.format("  DEVICE > %s", new String(responseBuffer, 0, (size > 5) ? 5 : size)));
                    byte[] responseData = new byte[size];
                    System.arraycopy(responseBuffer, 0, responseData, 0, size);
                    return responseData;
                }

                //Wait for the timeout time to be exceeded
                Date now = new Date();
                if (now.after(timeout)) {
                    LogUtil.d(TAG, "  read failure(Timeout)");
                    throw new SensorControllerException(SensorControllerExceptionType.MTRACER_TIMEOUT);
                }

                //Sleep for 10ms
                try {
                    // An interrupt is logged and polling continues; the deadline still bounds the
                    // wait.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                }
            }
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);//If mSocket is null
        } catch (IOException e) {
            LogUtil.d(TAG, "  iStream.read failure(catch IOException)");
            LogUtil.e(TAG, "Print stack trace", e);
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
        }
    }
}
