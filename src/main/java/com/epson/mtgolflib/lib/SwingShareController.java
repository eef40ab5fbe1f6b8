package com.epson.mtgolflib.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shares swings between two phones over Wi-Fi Direct.
 * <p>The receiver creates a Wi-Fi Direct group and waits on a server socket. The sender searches
 * for peers, connects to the one the user picks (as a client of its group), reads each swing with
 * its raw data from the DAO and writes them to the group owner. The receiver stores every swing
 * under a share player (player type 4) of its login user and acknowledges it.</p>
 * <p>Every callback runs on the UI thread, and none runs after finish(). A session ends once: the
 * sender with onError, or onSent then onFinish; the receiver with onReceived, after onError when
 * there was one.</p>
 */
public class SwingShareController {

    /** Storage error (DBAccessException). */
    public static final int ERROR_STORAGE_FREE_SPACE = 0;
    /** Storage error (DBAccessFatalException). */
    public static final int ERROR_STORAGE_STATE = 1;
    /** The connection to the picked device could not be made. */
    public static final int ERROR_CONNECTION = 2;
    /** The transfer broke off. */
    public static final int ERROR_COMMUNICATION = 3;
    public static final int ERROR_CREATE_GROUP = 4;
    public static final int ERROR_CHANNEL_LOST = 5;
    public static final int ERROR_SEARCH = 6;
    public static final int ERROR_WIFI_OFF = 7;
    /** More swings were offered than SWING_SHARE_LIMIT. */
    public static final int ERROR_REGISTER_LIMIT = 8;
    /** The sender is logged in with the receiver's own account. */
    public static final int ERROR_SAME_ACCOUNT = 9;

    private static final int NO_ERROR = -1;
    private static final int PORT = 38765;
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    /** The types a share message holds besides the dto classes; no other class is read. */
    private static final List<String> SHARE_CLASSES = Arrays.asList("[B", "java.util.ArrayList", "java.util.Date");

    private static SwingShareController sLatestInstance;

    public interface SwingShareControllerListener {
        /** Sender: the full list of peers found so far. */
        void onFoundDevice(List<WifiP2pDevice> foundDevices);
        /** The name other phones see for this one. */
        void onDeviceNameChanged(String deviceName);
        /** The phones are connected; swings follow. */
        void onConnected();
        /** After each swing sent or stored. */
        void onProgressUpdate(int total, int progress);
        /** Sender: every swing was acknowledged. Followed by onFinish. */
        void onSent(int count);
        void onFinish();
        /** Receiver: the end of the session; userId is the share player the swings are under. */
        void onReceived(String userId, int count);
        void onError(int type, Exception e);
    }

    /**
     * Empty implementations, so a listener can override only the callbacks it needs.
     */
    public static class SimpleSwingShareControllerListener implements SwingShareControllerListener {
        @Override
        public void onFoundDevice(List<WifiP2pDevice> foundDevices) {
        }

        @Override
        public void onDeviceNameChanged(String deviceName) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onProgressUpdate(int total, int progress) {
        }

        @Override
        public void onSent(int count) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onReceived(String userId, int count) {
        }

        @Override
        public void onError(int type, Exception e) {
        }
    }

    private final Context mContext;
    private final String mLoginUserId;
    private final boolean mIsSender;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SwingShareControllerListener mListener = new SimpleSwingShareControllerListener();
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private boolean mReceiverRegistered;
    private ProfileInfo mProfile;
    private List<SwingInfo> mSwings;
    private List<List<byte[]>> mRawData;
    private boolean mTransferStarted;
    private boolean mEnded;
    private volatile boolean mFinished;
    private volatile boolean mCancelled;
    private volatile boolean mTransferring;
    private volatile Socket mSocket;
    private volatile ServerSocket mServerSocket;
    private volatile String mReceivedUserId;
    private volatile int mCount;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFinished) {
                return;
            }
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
                        == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                    end(ERROR_WIFI_OFF, null);
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (device != null) {
                    mListener.onDeviceNameChanged(device.deviceName);
                }
            } else if (mIsSender && WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        if (!mFinished) {
                            mListener.onFoundDevice(new ArrayList<>(peers.getDeviceList()));
                        }
                    }
                });
            } else if (mIsSender && WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // The receiver owns the group, so the sender writes to the group owner's address.
                final WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                if (mSwings != null && !mTransferStarted && !mEnded && info != null && info.groupFormed) {
                    mTransferStarted = true;
                    startThread(new Runnable() {
                        @Override
                        public void run() {
                            sendSwings(info.groupOwnerAddress);
                        }
                    });
                }
            }
        }
    };

    /**
     * @param context context whose application context the session lives in
     * @param loginUserId the user whose swings are sent, or who receives them
     * @param isSender true to send, false to receive
     */
    public SwingShareController(Context context, String loginUserId, boolean isSender) {
        mContext = context.getApplicationContext();
        mLoginUserId = loginUserId;
        mIsSender = isSender;
        sLatestInstance = this;
    }

    /**
     * The controller made last, until it is finished; null when there is none.
     */
    public static SwingShareController getRatestInstance() {
        return sLatestInstance;
    }

    public void setListener(SwingShareControllerListener listener) {
        mListener = listener;
    }

    /**
     * Sender: starts searching for peers. Receiver: creates the group and waits for a sender.
     */
    public void start() {
        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mManager.initialize(mContext, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                end(ERROR_CHANNEL_LOST, null);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
        if (mIsSender) {
            mManager.discoverPeers(mChannel, new FailureListener(ERROR_SEARCH));
        } else {
            mManager.createGroup(mChannel, new FailureListener(ERROR_CREATE_GROUP));
            startThread(new Runnable() {
                @Override
                public void run() {
                    receiveSwings();
                }
            });
        }
    }

    /**
     * Sender: reads the swings of the login user, with their raw data, and connects to the device;
     * they are sent once the connection is made.
     */
    public void send(WifiP2pDevice device, List<Integer> swingIds) {
        try {
            MTGolfDao dao = new MTGolfDao(mContext);
            mProfile = dao.getProfileInfo(mLoginUserId);
            List<SwingInfo> swings = new ArrayList<>();
            mRawData = new ArrayList<>();
            for (int swingId : swingIds) {
                SwingInfo swing = dao.getSwingInfo(swingId);
                if (swing != null) {
                    List<byte[]> raws = new ArrayList<>();
                    for (MeasurementInfo info : swing.getMeasurement()) {
                        raws.add(dao.getSwingRawData(info.getMeasurementData().getDataId()));
                    }
                    swings.add(swing);
                    mRawData.add(raws);
                }
            }
            mSwings = swings;
        } catch (DBAccessException e) {
            end(ERROR_STORAGE_FREE_SPACE, e);
            return;
        } catch (DBAccessFatalException e) {
            end(ERROR_STORAGE_STATE, e);
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // The receiver owns the group.
        config.groupOwnerIntent = 0;
        mManager.connect(mChannel, config, new FailureListener(ERROR_CONNECTION));
    }

    /**
     * Stops the transfer. The receiver keeps the swings stored so far and reports them with
     * onReceived; the sender ends with onError.
     */
    public void cancel() {
        mCancelled = true;
        if (mIsSender && !mTransferStarted) {
            mManager.cancelConnect(mChannel, null);
            end(ERROR_CONNECTION, null);
        } else {
            closeQuietly(mServerSocket);
            closeQuietly(mSocket);
        }
    }

    public void finish() {
        finish(false);
    }

    /**
     * Ends the session; no callback follows. A transfer still running finishes quietly, unless
     * force (the app is ending) cuts it off.
     */
    public void finish(boolean force) {
        mFinished = true;
        if (sLatestInstance == this) {
            sLatestInstance = null;
        }
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        if (mManager == null) {
            return;
        }
        if (mIsSender) {
            mManager.stopPeerDiscovery(mChannel, null);
        }
        closeQuietly(mServerSocket);
        if (force || !mTransferring) {
            release();
        }
    }

    /** Closes the connection and leaves the Wi-Fi Direct group. */
    private void release() {
        closeQuietly(mSocket);
        mManager.removeGroup(mChannel, null);
    }

    private void sendSwings(InetAddress groupOwner) {
        Socket socket = new Socket();
        mSocket = socket;
        try {
            try {
                if (mFinished || mCancelled) {
                    throw new IOException("cancelled");
                }
                socket.connect(new InetSocketAddress(groupOwner, PORT), CONNECT_TIMEOUT);
            } catch (IOException e) {
                end(ERROR_CONNECTION, e);
                return;
            }
            socket.setSoTimeout(READ_TIMEOUT);
            mTransferring = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConnected();
                }
            });
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF(mLoginUserId);
            out.writeObject(mProfile);
            out.writeInt(mSwings.size());
            out.flush();
            for (int i = 0; i < mSwings.size(); i++) {
                out.writeObject(mSwings.get(i));
                for (byte[] raw : mRawData.get(i)) {
                    out.writeObject(raw);
                }
                out.flush();
                // The receiver answers each swing with the number it has stored.
                mCount = in.readInt();
                progress(mSwings.size(), mCount);
            }
            end(NO_ERROR, null);
        } catch (IOException e) {
            end(ERROR_COMMUNICATION, e);
        } finally {
            transferEnded(socket);
        }
    }

    private void receiveSwings() {
        Socket socket = null;
        try {
            MTGolfDao dao = new MTGolfDao(mContext);
            ServerSocket server = new ServerSocket();
            mServerSocket = server;
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PORT));
            if (mFinished || mCancelled) {
                server.close();
            }
            socket = server.accept();
            server.close();
            mSocket = socket;
            if (mFinished || mCancelled) {
                throw new IOException("cancelled");
            }
            socket.setSoTimeout(READ_TIMEOUT);
            mTransferring = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConnected();
                }
            });
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.startsWith("com.epson.mtgolflib.dto.") && !SHARE_CLASSES.contains(name)) {
                        throw new InvalidClassException(name, "not part of a share message");
                    }
                    return super.resolveClass(desc);
                }
            };
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String senderId = in.readUTF();
            ProfileInfo profile = (ProfileInfo) in.readObject();
            int total = in.readInt();
            if (senderId.equals(mLoginUserId)) {
                end(ERROR_SAME_ACCOUNT, null);
                return;
            }
            if (total > CommonParameter.SWING_SHARE_LIMIT) {
                end(ERROR_REGISTER_LIMIT, null);
                return;
            }
            // The library shows a share player to the login user its id ends with.
            String userId = senderId + "_" + mLoginUserId;
            for (int i = 0; i < total; i++) {
                SwingInfo swing = (SwingInfo) in.readObject();
                List<MeasurementInfo> infos = swing.getMeasurement();
                List<byte[]> raws = new ArrayList<>();
                for (int j = 0; j < infos.size(); j++) {
                    raws.add((byte[]) in.readObject());
                }
                if (dao.getProfileInfo(userId) == null) {
                    registerSharePlayer(dao, userId, profile);
                }
                // The copy is a new local swing, not the sender's server record.
                swing.setId(null);
                swing.setEtag(null);
                int swingId = dao.registerSwingInfo(userId, swing);
                for (int j = 0; j < infos.size(); j++) {
                    dao.registerSwingRawData(swingId, infos.get(j), raws.get(j));
                }
                mReceivedUserId = userId;
                mCount = i + 1;
                progress(total, mCount);
                out.writeInt(mCount);
                out.flush();
            }
            end(NO_ERROR, null);
        } catch (DBAccessException e) {
            end(ERROR_STORAGE_FREE_SPACE, e);
        } catch (DBAccessFatalException e) {
            end(ERROR_STORAGE_STATE, e);
        } catch (IOException | ClassNotFoundException e) {
            end(mCancelled ? NO_ERROR : ERROR_COMMUNICATION, e);
        } finally {
            transferEnded(socket);
        }
    }

    private static void registerSharePlayer(MTGolfDao dao, String userId, ProfileInfo senderProfile)
            throws DBAccessException, DBAccessFatalException {
        ProfileInfo profile = senderProfile != null ? senderProfile : new ProfileInfo();
        profile.setGolfPlayerType(CommonParameter.GOLF_PLAYER_TYPE_SHARE);
        profile.setEtag(null);
        profile.setDirtyFlag(0);
        AccountInfo account = new AccountInfo();
        account.setUserId(userId);
        dao.registerAccountInfo(account);
        dao.registerProfileInfo(userId, profile);
    }

    /** Closes the socket; a session finished during the transfer is released now. */
    private void transferEnded(Socket socket) {
        closeQuietly(socket);
        boolean transferred = mTransferring;
        mTransferring = false;
        if (transferred && mFinished) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }
    }

    private void progress(final int total, final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgressUpdate(total, progress);
            }
        });
    }

    /**
     * Ends the session once, on the UI thread: the sender with onError or onSent and onFinish, the
     * receiver with onReceived after any onError. A listener that finishes in between stops it.
     */
    private void end(final int error, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFinished || mEnded) {
                    return;
                }
                mEnded = true;
                if (error != NO_ERROR) {
                    mListener.onError(error, e);
                }
                if (mFinished) {
                    return;
                }
                if (!mIsSender) {
                    mListener.onReceived(mReceivedUserId, mCount);
                } else if (error == NO_ERROR) {
                    mListener.onSent(mCount);
                    if (!mFinished) {
                        mListener.onFinish();
                    }
                }
            }
        });
    }

    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mFinished && !mEnded) {
                    r.run();
                }
            }
        });
    }

    private void startThread(Runnable r) {
        Thread t = new Thread(r, "SwingShare");
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Turns a failed Wi-Fi Direct request into the end of the session. */
    private final class FailureListener implements WifiP2pManager.ActionListener {
        private final int mError;

        private FailureListener(int error) {
            mError = error;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
            end(mError, new IOException("Wi-Fi Direct request failed, reason " + reason));
        }
    }
}
