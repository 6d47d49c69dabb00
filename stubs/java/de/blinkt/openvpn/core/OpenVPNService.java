/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves. The tunnel is a
 * device and is not rebuilt: this service opens a TCP connection to the profile's remote host and port and
 * reports the states the real one would (CONNECTED with its foreground notification, and a byte count and
 * the notification again every 2 s while the connection stays open; EXITING then NOPROCESS when it can't
 * be opened or drops).
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    /** Set by the app to drop the attempt in progress. */
    public static boolean abortConnectionVPN = false;

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final long BYTE_COUNT_INTERVAL_MS = 2000;
    private static final byte[] KEEPALIVE = "keepalive\n".getBytes(StandardCharsets.US_ASCII);

    /** The process's one tunnel, whichever instance of the service started it; touched on the main thread. */
    private static Tunnel tunnel;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void interruptConnecting() {
            if (tunnel != null && !tunnel.up) {
                tunnel.close();
            }
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            Tunnel up = tunnel;
            // Returns false while still connecting; the library's stopVPN hands the stop to its
            // running management link, which also ends an attempt in progress.
            if (up == null || !up.up) {
                return false;
            }
            up.close();
            up.service.stopForeground(true);
            up.service.stopSelf();
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        // A null intent or an unknown profile just stops the service here; on a null intent the
        // library instead starts the last connected or always-on profile.
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (tunnel != null) {
            tunnel.close();
        }
        abortConnectionVPN = false;
        tunnel = new Tunnel(this, profile);
        tunnel.start();
        // Not sticky here; the library's service returns START_STICKY, so Android restarts it
        // after a kill.
        return START_NOT_STICKY;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Tunnel {
        final OpenVPNService service;
        final VpnProfile profile;
        final Socket socket = new Socket();
        volatile boolean closed;
        boolean up;

        Tunnel(OpenVPNService service, VpnProfile profile) {
            this.service = service;
            this.profile = profile;
        }

        boolean current() {
            return tunnel == this && !closed && !abortConnectionVPN;
        }

        void start() {
            String remote = profile.mServerName + ":" + profile.mServerPort;
            VpnStatus.updateStateString("CONNECTING", remote, R.string.state_connecting, ConnectionStatus.LEVEL_START);
            new Thread(() -> {
                try {
                    socket.connect(new InetSocketAddress(profile.mServerName, profile.mServerPort), CONNECT_TIMEOUT_MS);
                    socket.setSoTimeout(CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    post(() -> end(remote + " " + e.getMessage()));
                    return;
                }
                post(this::connected);
                try {
                    OutputStream out = socket.getOutputStream();
                    InputStream in = socket.getInputStream();
                    long sent = 0, received = 0;
                    byte[] buffer = new byte[KEEPALIVE.length];
                    while (true) {
                        Thread.sleep(BYTE_COUNT_INTERVAL_MS);
                        out.write(KEEPALIVE);
                        sent += KEEPALIVE.length;
                        int n = in.read(buffer);
                        if (n < 0) {
                            throw new IOException("connection closed by " + remote);
                        }
                        received += n;
                        long totalIn = received, totalOut = sent;
                        post(() -> {
                            if (current()) {
                                VpnStatus.updateByteCount(totalIn, totalOut);
                                showNotification("in " + totalIn + " B, out " + totalOut + " B");
                            }
                        });
                    }
                } catch (IOException | InterruptedException e) {
                    post(() -> end(e.getMessage()));
                }
            }, "tunnel " + remote).start();
        }

        void connected() {
            if (!current()) {
                close();
                return;
            }
            up = true;
            ProfileManager.setConnectedVpnProfile(service, profile);
            VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
            VpnStatus.setConnectedVPN(profile.getUUID().toString());
            showNotification("");
        }

        /** The foreground notification, made again with each byte count as the real one is. */
        void showNotification(String message) {
            VpnStatus.IMakeNotificationListener listener = VpnStatus.getMakeNotificationListener();
            if (listener != null) {
                service.startForeground(listener.getNotificationIdForVPN(),
                        listener.getNotificationForVPN(ConnectionStatus.LEVEL_CONNECTED, message));
            }
        }

        /** The connection could not be opened, or dropped: reported unless the app dropped it first. */
        void end(String error) {
            if (!current()) {
                return;
            }
            close();
            VpnStatus.logInfo("Connection failed: " + error);
            VpnStatus.updateStateString("EXITING", "", R.string.state_exiting, ConnectionStatus.LEVEL_NOTCONNECTED);
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
            service.stopForeground(true);
            service.stopSelf();
        }

        void close() {
            closed = true;
            if (tunnel == this) {
                tunnel = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
