/*
 * Holds a user's profile, VPN plan and access token as the server returns them; the plan expiry
 * date is the only value that can be changed afterwards.
 */
package vpn.free.proxy.secure.model;

public class Account {

    String avatar;

    String name;

    String email;

    String language_code;

    String time_zone;

    String vpn_plan_offer_id;

    String vpn_plan_exp_date;

    /**
     * The purchase repository reads this to build its Bearer header, and saves it to preferences
     * after a first-time purchase.
     */
    String access_token;

    public String getAccess_token() { return access_token; }

    public String getEmail() {
        return email;
    }

    public String getAvatar() { return avatar; }

    public String getName() { return name; }

    public String getLanguage_code() { return language_code; }

    public String getTime_zone() { return time_zone; }

    public String getVpn_plan_offer_id() { return vpn_plan_offer_id; }

    public String getVpn_plan_exp_date() { return vpn_plan_exp_date; }

    public void setVpn_plan_exp_date(String vpn_plan_exp_date) {
        this.vpn_plan_exp_date = vpn_plan_exp_date;
    }
}
