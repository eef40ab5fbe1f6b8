package stubshare;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * A stand-in for the phone's Wi-Fi Direct framework, for Robolectric (test class path only).
 * Robolectric's ShadowWifiP2pManager answers initialize, connect, createGroup and removeGroup;
 * this shadow adds the requests it leaves to the real framework (discoverPeers, stopPeerDiscovery,
 * requestPeers, cancelConnect), and the static methods send the broadcasts the framework sends.
 * The other phone is a second SwingShareController in the same process, reached over loopback.
 * It is named in src/test/resources/robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class WifiDirectHost extends ShadowWifiP2pManager {

    private static final ArrayList<WifiP2pDevice> sPeers = new ArrayList<>();

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, final WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList peers = new WifiP2pDeviceList(new ArrayList<>(sPeers));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(peers);
            }
        });
    }

    private static void succeed(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    @Resetter
    public static void resetHost() {
        sPeers.clear();
        ShadowWifiP2pManager.reset();
    }

    /** A nearby phone as a search shows it. */
    public static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    /** The search finds these phones: PEERS_CHANGED. */
    public static void peers(Context context, WifiP2pDevice... devices) {
        sPeers.clear();
        for (WifiP2pDevice device : devices) {
            sPeers.add(device);
        }
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    /** This phone's own Wi-Fi Direct device: THIS_DEVICE_CHANGED. */
    public static void thisDevice(Context context, WifiP2pDevice device) {
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
    }

    /** A group is formed with a client and the owner reachable at owner: CONNECTION_CHANGED. */
    public static void connected(Context context, InetAddress owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = owner;
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }

    /** Wi-Fi Direct is switched on or off: STATE_CHANGED. */
    public static void wifi(Context context, boolean on) {
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, on ? WifiP2pManager.WIFI_P2P_STATE_ENABLED
                        : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
    }
}
