/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: the profiles,
 * kept as JSON in the app's preferences so that LaunchVPN finds what the app saved.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String PROFILES = "profiles";
    private static final String CONNECTED = "connected_profile";

    private final List<VpnProfile> profiles;

    private ProfileManager(List<VpnProfile> profiles) {
        this.profiles = profiles;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new manager from the stored JSON, so other callers see a profile passed
     * to addProfile only after saveProfileList runs; the library's getInstance hands out one
     * shared instance instead.
     */
    public static ProfileManager getInstance(Context context) {
        List<VpnProfile> stored = new Gson().fromJson(prefs(context).getString(PROFILES, "[]"),
                new TypeToken<List<VpnProfile>>() {
                }.getType());
        return new ProfileManager(stored);
    }

    public void addProfile(VpnProfile profile) {
        profiles.add(profile);
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putString(PROFILES, new Gson().toJson(profiles)).commit();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getUUID().equals(profile.getUUID())) {
                profiles.set(i, profile);
            }
        }
        saveProfileList(context);
    }

    /** The profile added last under that name. */
    public VpnProfile getProfileByName(String name) {
        for (int i = profiles.size() - 1; i >= 0; i--) {
            if (profiles.get(i).mName != null && profiles.get(i).mName.equals(name)) {
                return profiles.get(i);
            }
        }
        return null;
    }

    public static VpnProfile get(Context context, String uuid) {
        for (VpnProfile profile : getInstance(context).profiles) {
            if (profile.getUUID().toString().equals(uuid)) {
                return profile;
            }
        }
        return null;
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile);
        saveProfileList(context);
    }

    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(CONNECTED, profile.getUUID().toString()).commit();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(CONNECTED).commit();
    }
}
