package vpn.free.proxy.secure.model;

/**
 * Body of the config endpoints: the OpenVPN config text and the credentials the tunnel logs in with.
 */
public class ServerConfig {

    String config;

    String username;

    String password;

    public String getConfig() {
        return config;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
