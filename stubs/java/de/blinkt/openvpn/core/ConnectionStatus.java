/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: the connection
 * levels that VpnStatus reports.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_START,
    LEVEL_NOTCONNECTED
}
