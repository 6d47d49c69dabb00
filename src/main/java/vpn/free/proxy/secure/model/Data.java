/*
 * Static holder for shared values: data usage, a countdown string, username and password strings,
 * a preference key and two flags.
 */
package vpn.free.proxy.secure.model;

public class Data {

    public static long LongDataUsage;

    public static String StringCountDown;

    static String FileUsername;

    static String FilePassword;

    static String PREF_USAGE ="daily_usage";

    static boolean isConnectionDetails;

    static boolean isAppDetails;

}
