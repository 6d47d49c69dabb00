/*
 * Wraps the app's private SharedPreferences file, named by the preference_file_key string, with a
 * typed getter and setter per stored value. Every setter writes with commit(), which blocks the
 * calling thread until the file is written. Getters return fixed defaults when a key is absent: -1
 * for the current server id, null for the app lists and server token, and the empty string for
 * settings and the token. Each SP instance opens the file through App.getAppContext(), so App must
 * be initialised before the constructor runs.
 */
package vpn.free.proxy.secure.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;

public class SP {
    final private String APP_LIST_PARAM_NAME = "app_list";
    final private String SETTINGS_LIST_PARAM_NAME = "app_settings";
    final private String IS_VIP_ENABLE_PARAM_NAME = "is_vip_enable";
    final private String CURRENT_SERVER_ID = "cur_server_id";
    final private String COUNT_RUN_BEFORE_SHOW_TRY_VIP_FRAGMENT = "before_start";
    final private String FAV_LIST = "fav_list";
    final private String FCM_TOKEN = "need_send_fcm_token";
    final private String TIME_START_VPN = "time_start_vpn";
    final private String TIME_RESTART_VPN = "time_restart_vpn";
    final private String TIME_STOP_VPN = "time_stop_vpn";
    final private String TIME_SHOW_NOTIFICATION_VPN = "time_show_notification_vpn";

    /**
     * Opened once in the constructor, and all reads and writes go through this handle.
     */
    SharedPreferences sharedPref;

    public SP() {
        sharedPref = App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public void setTimeReStartVPN(long time) {
        sharedPref.edit().putLong(TIME_RESTART_VPN, time).commit();
    }

    public long getTimeReStartVPN() {
        // This default applies while no value is stored. Utils adds it to the start time to get
        // the session end.
        return sharedPref.getLong(TIME_RESTART_VPN, 10400000L);
    }

    public void setTimeStartVPN(long time) {
        sharedPref.edit().putLong(TIME_START_VPN, time).commit();
    }

    public long getTimeStartVPN() {
        // Returns 0 until a start time has been stored.
        return sharedPref.getLong(TIME_START_VPN, 0L);
    }

    public void setTimeStopVPN(long time) {
        sharedPref.edit().putLong(TIME_STOP_VPN, time).commit();
    }

    public long getTimeStopVPN() {
        return sharedPref.getLong(TIME_STOP_VPN, 0L);
    }

    /**
     * Returns the empty string, not null, when nothing was saved. setFcmToken writes under the
     * same key.
     */
    public String getFcmTokenSend() {
        return sharedPref.getString(FCM_TOKEN, "");
    }

    public void setISVipEnable(boolean enable) {
        sharedPref.edit().putBoolean(IS_VIP_ENABLE_PARAM_NAME, enable).commit();
    }

    public boolean isVIPEnable() {
        return sharedPref.getBoolean(IS_VIP_ENABLE_PARAM_NAME, false);
    }

    public void setFcmToken(String token) {
        sharedPref.edit().putString(FCM_TOKEN, token).commit();
    }

    public void setAppList(String appList) {
        sharedPref.edit().putString(APP_LIST_PARAM_NAME, appList).commit();
    }

    public void setAppListDisable(String appListDisable) {
        // Uses a literal key, so getAppListDisable must keep reading exactly the same string.
        sharedPref.edit().putString("app_list_disable", appListDisable).commit();
    }

    public void saveServerToken(String token) {
        sharedPref.edit().putString("server_token", token).commit();
    }

    public String getServerToken() {
        // Returns null when no token has been saved, so callers must check before using it.
        return sharedPref.getString("server_token", null);
    }

    public String getAppList() {
        return sharedPref.getString(APP_LIST_PARAM_NAME, null);
    }

    public String getAppListDisable() {
        return sharedPref.getString("app_list_disable", null);
    }

    public void setSettings(String s) {
        sharedPref.edit().putString(SETTINGS_LIST_PARAM_NAME, s).commit();
    }

    public String getSettings() {
        return sharedPref.getString(SETTINGS_LIST_PARAM_NAME, "");
    }

    public int getCurrentServerId() {
        // Returns -1 when no server id has been stored.
        return sharedPref.getInt(CURRENT_SERVER_ID, -1);
    }

    public int getCountRun() {
        return sharedPref.getInt(COUNT_RUN_BEFORE_SHOW_TRY_VIP_FRAGMENT, 0);
    }

    public void setCountRun(int count) {
        sharedPref.edit().putInt(COUNT_RUN_BEFORE_SHOW_TRY_VIP_FRAGMENT, count).commit();
    }

    public void setFavList(Set<String> integers) {
        sharedPref.edit().putStringSet(FAV_LIST, integers).commit();
    }

    public Set<String> getFavList() {
        // The returned set must not be modified in place. Copy it, change the copy, and pass that
        // to setFavList.
        return sharedPref.getStringSet(FAV_LIST, new HashSet<String>());
    }

    public long getLastTimeShowNotification() {
        // Stored under the literal key timeLast, and 0 means no time has been recorded.
        return sharedPref.getLong("timeLast", 0L);
    }

    public void setLastTimeShowNotification(long time) {
        sharedPref.edit().putLong("timeLast", time).commit();
    }
}
