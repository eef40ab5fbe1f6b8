package stubshare;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.lib.SwingShareController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the phone's Wi-Fi Direct framework, for Robolectric (test class path only).
 * Robolectric's ShadowWifiP2pManager answers initialize, connect, createGroup and removeGroup;
 * this shadow adds the requests it leaves to the real framework (discoverPeers, stopPeerDiscovery,
 * requestPeers, cancelConnect), and the static methods send the broadcasts the framework sends.
 * The nearby phone is another phone running the app, signed in as its own user (NEARBY_USER_ID):
 * a second SwingShareController in the same process, reached over loopback, with the same
 * database as this phone. When this phone searches, the nearby phone waits to receive and the
 * search finds it; when this phone waits to receive, the nearby phone finds it and sends it the
 * newest swings of the signed-in player. It is named in src/test/resources/robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class WifiDirectHost extends ShadowWifiP2pManager {

    public static final String NEARBY_NAME = "Nearby phone";
    private static final String NEARBY_ADDRESS = "02:00:00:00:00:02";
    public static final String NEARBY_USER_ID = "nearby";
    /** This phone as the nearby phone sees it. */
    public static final String THIS_NAME = "This phone";
    private static final String THIS_ADDRESS = "02:00:00:00:00:01";
    /** How many of the signed-in player's newest swings the nearby phone sends. */
    public static final int NEARBY_SWINGS = 3;

    private static final ArrayList<WifiP2pDevice> sPeers = new ArrayList<>();
    /** True while the nearby phone's own controller calls the framework. */
    private static boolean sNearbyCalling;
    private static NearbyPhone sNearby;
    private static boolean sWifiOff;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(listener);
        if (!sNearbyCalling) {
            // the nearby phone waits to receive, and the search finds it
            startNearby(false);
            peers(RuntimeEnvironment.getApplication(), device(NEARBY_NAME, NEARBY_ADDRESS));
        }
    }

    @Implementation
    protected void createGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        super.createGroup(c, listener);
        if (!sNearbyCalling) {
            final SwingShareController receiver = SwingShareController.getRatestInstance();
            thisDevice(RuntimeEnvironment.getApplication(), device(THIS_NAME, THIS_ADDRESS));
            finishNearby();
            // once this phone listens, the nearby phone finds it and sends
            whenListening(receiver, new Runnable() {
                @Override
                public void run() {
                    sendFromNearby();
                }
            });
        }
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        super.connect(c, config, listener);
        // the phone asked for owns the group; it is reached over loopback once it listens
        final Context context = RuntimeEnvironment.getApplication();
        SwingShareController receiver = sNearbyCalling ? SwingShareController.getRatestInstance()
                : sNearby != null ? sNearby.controller : null;
        whenListening(receiver, new Runnable() {
            @Override
            public void run() {
                connected(context, InetAddress.getLoopbackAddress());
            }
        });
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

    /** The nearby phone's latest session, or null. */
    public static NearbyPhone nearby() {
        return sNearby;
    }

    /** The nearby phone's session: what it received or the error it ended with. */
    public static final class NearbyPhone extends SwingShareController.SimpleSwingShareControllerListener {
        public SwingShareController controller;
        public int error = -1;
        public String receivedUserId;
        public int count = -1;
        public boolean sent;

        @Override
        public void onSent(int count) {
            this.count = count;
            sent = true;
        }

        @Override
        public void onFinish() {
            controller.finish();
        }

        @Override
        public void onError(int type, Exception e) {
            error = type;
            controller.finish();
        }

        @Override
        public void onReceived(String userId, int count) {
            receivedUserId = userId;
            this.count = count;
            controller.finish();
        }
    }

    /** Ends the nearby phone's session, if one is open. */
    public static void finishNearby() {
        if (sNearby != null) {
            sNearby.controller.finish(true);
        }
    }

    private static void startNearby(boolean isSender) {
        finishNearby();
        // the app's own controller stays its latest
        SwingShareController latest = SwingShareController.getRatestInstance();
        sNearby = new NearbyPhone();
        sNearby.controller = new SwingShareController(RuntimeEnvironment.getApplication(), NEARBY_USER_ID, isSender);
        ReflectionHelpers.setStaticField(SwingShareController.class, "sLatestInstance", latest);
        sNearby.controller.setListener(sNearby);
        sNearbyCalling = true;
        try {
            sNearby.controller.start();
        } finally {
            sNearbyCalling = false;
        }
    }

    /** The nearby phone, signed in as its own player, sends the signed-in player's newest swings. */
    private static void sendFromNearby() {
        if (sWifiOff) {
            return; // Wi-Fi Direct is off: the nearby phone cannot find this one
        }
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> swingIds = new ArrayList<>();
        try {
            MTGolfDao dao = new MTGolfDao(context);
            if (dao.getProfileInfo(NEARBY_USER_ID) == null) {
                AccountInfo account = new AccountInfo();
                account.setUserId(NEARBY_USER_ID);
                dao.registerAccountInfo(account);
                ProfileInfo profile = new ProfileInfo();
                profile.setName("Nearby player");
                profile.setGolfPlayerType(1);
                profile.setCountry("jp");
                profile.setDispUnit(1);
                dao.registerProfileInfo(NEARBY_USER_ID, profile);
            }
            for (SwingLibraryViewInfo day : dao.getSwingInfoList(PreferenceAccessor.getLoginUserId(context),
                    new SwingFilterInfo())) {
                for (SwingListItem swing : day.getSwingList()) {
                    if (swingIds.size() < NEARBY_SWINGS) {
                        swingIds.add(swing.getSwingId());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("the nearby phone cannot read its storage", e);
        }
        startNearby(true);
        sNearbyCalling = true;
        try {
            sNearby.controller.send(device(THIS_NAME, THIS_ADDRESS), swingIds);
        } finally {
            sNearbyCalling = false;
        }
    }

    /** Runs r on the main looper once the receiving controller listens (at once if there is none). */
    private static void whenListening(final SwingShareController receiver, final Runnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end) {
                    ServerSocket server = receiver == null ? null : ReflectionHelpers.getField(receiver, "mServerSocket");
                    if (receiver == null || server != null && server.isBound() && !server.isClosed()) {
                        new Handler(Looper.getMainLooper()).post(r);
                        return;
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "WifiDirectHost");
        t.setDaemon(true);
        t.start();
    }

    @Resetter
    public static void resetHost() {
        sNearby = null;
        sWifiOff = false;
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
        sWifiOff = !on;
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, on ? WifiP2pManager.WIFI_P2P_STATE_ENABLED
                        : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
    }
}
