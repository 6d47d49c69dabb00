/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: one line of the
 * tunnel's log.
 */
package de.blinkt.openvpn.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogItem {
    private final long time = System.currentTimeMillis();
    private final String message;

    LogItem(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)) + " " + message;
    }
}
