/*
 * Posts a rotating retention reminder on each broadcast, but only if the VPN is not connected and
 * more than one day has passed since the stored last-notification time. A stored time of zero
 * disables the reminder entirely. After posting, the time is reset to now, so the next reminder
 * comes at least a day later.
 */
package vpn.free.proxy.secure.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.utils.ManagerNotifications;

public class TimerReceiver extends BroadcastReceiver {
    private static final long ONE_DAY = 86400000L;

    /**
     * Static, so the rotation lasts only for the process and starts again at 1 in each new
     * process.
     */
    public static int reminderIndex = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!VpnStatus.getCurrentConnectionStatus().name().equals("LEVEL_CONNECTED")) {
            if (App.getSp().getLastTimeShowNotification() != 0 && Calendar.getInstance().getTimeInMillis() > (App.getSp().getLastTimeShowNotification() + ONE_DAY)) {
                // Cycles through the reminder texts text111 .. text777
                if (reminderIndex > 7) {
                    reminderIndex = 1;
                }
                // The index is repeated three times, e.g. reminderIndex = 3 resolves "text333".
                int id = context.getResources().getIdentifier("text" + reminderIndex + reminderIndex + reminderIndex, "string", context.getPackageName());
                String msg = context.getString(id);
                // Every reminder uses notification id 666, so a new one replaces the previous one
                // rather than stacking.
                Notification notification = ManagerNotifications.createNotificationRetain(msg, msg, context, false);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(666, notification);

                ++reminderIndex;
                App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
            }
        }
        Log.d("this", "TimerReceiver:" + App.getSp().getLastTimeShowNotification() + "," + VpnStatus.getCurrentConnectionStatus().name());
    }


}
