package standin.sensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the sensor stand-in ({@link SensorStandIn}): Robolectric's Bluetooth socket, except that
 * a socket connected to the stand-in's address talks to the stand-in. Registered for every test by
 * {@code shadows=} in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothSocket.class)
public class ShadowSensorSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket mRealSocket;

    private SensorStandIn.Link mLink;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        BluetoothDevice device = mRealSocket.getRemoteDevice();
        mLink = SensorStandIn.connect(device == null ? null : device.getAddress());
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return mLink != null ? mLink.mIn : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return mLink != null ? mLink.mOut : super.getOutputStream();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        if (mLink != null) {
            mLink.close();
        }
    }
}
