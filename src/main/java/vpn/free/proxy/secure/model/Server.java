/*
 * Describes a VPN server. Its fixed details are set in the constructor, while the ping time and
 * image can be set later. Setting a ping time also raises a changed flag, which callers can read
 * and clear through setPingHasChanged.
 */
package vpn.free.proxy.secure.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Server implements Serializable {

    /**
     * Constants for the type field: 1 marks a free server and 2 a VIP server.
     */
    public static final int TYPE_FREE = 1;
    public static final int TYPE_VIP = 2;

    int openvpn_servers_id;
    int type;
    String title;
    int load;
    String country;
    String country_image;
    String ip;

    /**
     * Stays null until setPingTime is first called, since the constructor does not set it.
     */
    String pingTime;

    Drawable image;

    boolean isPingHasChanged;

    public boolean isPingHasChanged() {
        return isPingHasChanged;
    }

    public void setPingHasChanged(boolean pingHasChanged) {
        isPingHasChanged = pingHasChanged;
    }

    public String getPingTime() {
        return pingTime;
    }

    /**
     * The flag is raised on every call, even when the new value equals the old one, so a repeated
     * "42" still counts as changed.
     */
    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
        setPingHasChanged(true);
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public Server(int openvpn_servers_id, int type, String title, int load, String country, String country_image, String ip) {
        this.openvpn_servers_id = openvpn_servers_id;
        this.type = type;
        this.title = title;
        this.load = load;
        this.country = country;
        this.country_image = country_image;
        this.ip = ip;
    }

    public int getOpenvpn_servers_id() {
        return openvpn_servers_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getLoad() {
        return load;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_image() {
        return country_image;
    }

    public String getIp() {
        return ip;
    }

}
