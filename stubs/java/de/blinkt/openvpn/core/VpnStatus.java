/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: the tunnel's
 * current state, its log and byte counts, and the listeners that hear of them.
 */
package de.blinkt.openvpn.core;

import android.app.Notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface IMakeNotificationListener {
        Notification getNotificationForVPN(ConnectionStatus level, String msg);

        Integer getNotificationIdForVPN();
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    /**
     * The log here grows without bound, whereas the library's buffer drops its oldest entries past
     * a fixed maximum.
     */
    private static final List<LogItem> logBuffer = new CopyOnWriteArrayList<>();
    private static IMakeNotificationListener notificationListener;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    /**
     * No current state is replayed to a newly added listener, whereas the library sends it the
     * last state at once.
     */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Likewise, no last byte counts are sent when a listener is added, unlike the library.
     */
    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void setMakeNotificationListener(IMakeNotificationListener listener) {
        notificationListener = listener;
    }

    static IMakeNotificationListener getMakeNotificationListener() {
        return notificationListener;
    }

    public static boolean isVPNConnected() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static ConnectionStatus getCurrentConnectionStatus() {
        return level;
    }

    public static LogItem[] getlogbuffer() {
        return logBuffer.toArray(new LogItem[0]);
    }

    static void logInfo(String message) {
        logBuffer.add(new LogItem(message));
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus newLevel) {
        level = newLevel;
        logInfo(state + (message.isEmpty() ? "" : ": " + message));
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, resId, newLevel);
        }
    }

    static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
