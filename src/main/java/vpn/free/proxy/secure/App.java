/*
 * Application subclass that sets up shared static state when the process starts and then tracks
 * VPN state. onCreate stores the context, creates the SP wrapper, fetches the app list through
 * Repository if none is stored, clears the VIP flag, creates two notification channels and
 * registers this object with VpnStatus. VpnStatus then calls updateState, which keeps the static
 * isConnected flag current and passes each state on to the FragmentView set through
 * setFragmentView. getSp and getAppContext return null until onCreate has run. The other static
 * fields hold the server, account and purchase data that screens share.
 */
package vpn.free.proxy.secure;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.TimerTask;

import vpn.free.proxy.secure.main.app_vpn.Repository;
import vpn.free.proxy.secure.main.start.FragmentView;
import vpn.free.proxy.secure.model.Account;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.utils.ManagerNotifications;
import vpn.free.proxy.secure.utils.SP;

public class App extends Application implements VpnStatus.ByteCountListener, VpnStatus.StateListener, VpnStatus.IMakeNotificationListener {
    /**
     * Set in onCreate to the Application object itself, which lives as long as the process, so
     * holding it statically does not pin any Activity.
     */
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    public static final String LOG_TAG = "VPNCheetah";
    public static final String CHANNEL_ID = "vpn.free.proxy.secure";
    public static final String CHANNEL_ID_1 = "vpn.free.proxy.secure.1";
    public static final String VPN_DISCONNECT = "VPN_DISCONNECT";
    public static final String VPN_TIME_TICK = "VPN_TIME_TICK";
    /**
     * Set true on the "CONNECTED" state and false on "NOPROCESS". Every other state string leaves
     * it as it was.
     */
    public static boolean isConnected = false;
    static SP sp;
    static GoogleSignInAccount account;
    public static Server currentServer;

    /**
     * Receives every state that updateState forwards. If nothing has been set, the forwarding call
     * fails and updateState catches it.
     */
    static FragmentView startFragment;
    public static List<PurchaseHistoryRecord> list;
    public static Account userAccount;
    public static List<Server> mServerList;

    public static FragmentManager fm;

    public static void setAccount(GoogleSignInAccount mAccount) {
        account = mAccount;
    }

    public static SP getSp() {
        return sp;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Cancelled and set back to null when the state becomes "NOPROCESS". The try around that step
     * also covers the case where it is still null.
     */
    TimerTask timerTask = null;

    public static boolean isAutoChooseServer = true;
    public static final String ONE_MONTH_OFFER = "vpn.free.1";
    public static final String SIX_MONTH_OFFER = "vpn.free.6";
    public static final String TWELVE_MONTH_OFFER = "vpn.free.12";

    public static void setFragmentView(FragmentView fragmentView) {
        startFragment = fragmentView;
    }

    /**
     * Reads the static flag, so any instance reports the same process-wide value.
     */
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so later steps and the static getAppContext see a context.
        appContext = this;
        sp = new SP();
        // The list is requested only when SP has none stored. A null argument is passed.
        if (sp.getAppList() == null)
            new Repository().getAppList(null);

        // The VIP flag is reset to false at every process start, whatever value was stored before.
        sp.setISVipEnable(false);
        createNotificationChannel();
        createNotificationChannel1();
        // After these three calls, the VPN core calls updateState, updateByteCount and the
        // notification methods on this object.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        VpnStatus.setMakeNotificationListener(this);
    }

    private void createNotificationChannel() {
        try {
            // Notification channels exist only from API 26 (O), so older devices skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_ID,
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);

                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }catch (Exception e){

        }
    }

    /**
     * Second channel with IMPORTANCE_NONE, so notifications posted to it are not shown to the
     * user. The vibration and light settings do not change that.
     */
    private void createNotificationChannel1() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID_1,
                        CHANNEL_ID_1,
                        NotificationManager.IMPORTANCE_NONE
                );
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setImportance(NotificationManager.IMPORTANCE_NONE);
                channel.setShowBadge(false);

                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }catch (Exception e){

        }
    }

    /**
     * State strings are compared exactly. "CONNECTED" sets the flags and "NOPROCESS" clears
     * isConnected and cancels the timer. Every state, including these two, is then forwarded to
     * startFragment. A failure while forwarding is printed and does not leave this callback.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        Log.d("VPNChetah",state);

        if (state.equals("CONNECTED"))
        {
            isConnected = true;
            // Value 1 is written to the status field of the VPN core's own App class. That class
            // is separate from this one.
            de.blinkt.openvpn.core.App.connection_status = 1;
        }
        if (state.equals("NOPROCESS")){
            isConnected = false;
            try {
                timerTask.cancel();
                timerTask = null;
            }catch (Exception e) {

            }
        }
        try {
            startFragment.updateState(state,logmessage,localizedResId,level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Notification getNotificationForVPN(ConnectionStatus level, String msg) {
        // The notification is built from the application context, the connection level and the
        // message that VpnStatus passes in.
        return ManagerNotifications.getVPNNotification(appContext, level, msg);
    }

    @Override
    public Integer getNotificationIdForVPN() {
        // The same id is returned every time, so each notification posted with it replaces the
        // previous one.
        return ManagerNotifications.VPN_NOTIFICATION_ID;
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    /**
     * No-op: traffic counters from VpnStatus are ignored here.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }
}
