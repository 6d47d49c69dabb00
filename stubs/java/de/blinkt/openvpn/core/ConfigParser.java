/*
 * Stand-in for the OpenVPN client library (de.blinkt.openvpn), which no registry serves: reads an OpenVPN
 * config (one option and its arguments a line, # and ; comments) and builds the profile from its first
 * remote (host and port).
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Splits on whitespace alone; the library's parser also reads quoted arguments and
            // inline <tag> blocks.
            List<String> args = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            String name = args.remove(0).replaceFirst("^--", "");
            options.computeIfAbsent(name, k -> new ArrayList<>()).add(args);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).isEmpty()) {
            throw new ConfigParseError("No remote in the config");
        }
        // Only the first remote is kept; the library keeps each one.
        List<String> remote = remotes.get(0);
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(0);
        try {
            if (remote.size() > 1) {
                profile.mServerPort = Integer.parseInt(remote.get(1));
            }
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Bad port in remote: " + remote.get(1));
        }
        return profile;
    }
}
