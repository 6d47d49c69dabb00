/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: one connection
 * profile, as ConfigParser builds it from a config and ProfileManager keeps it.
 */
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    /** Packages routed through the tunnel, or kept out of it when mAllowedAppsVpnAreDisallowed is set. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public String mServerName;
    public int mServerPort = 1194;
    private UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}
