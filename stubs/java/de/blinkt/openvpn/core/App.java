/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: the process-wide
 * flags that the app sets.
 */
package de.blinkt.openvpn.core;

public class App {
    public static int connection_status = 0;
    public static boolean isStart = false;
}
