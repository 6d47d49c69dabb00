/*
 * Fires the reminder's own PendingIntent by hand after setting when the last reminder was shown,
 * then reads notification 666's text, so each case tests TimerReceiver's choice between showing
 * nothing and showing the next of seven rotating texts.
 */
package vpn.free.proxy.secure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.blinkt.openvpn.core.VpnStatus;
import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** The retain reminder, its timing and its rotating texts. */
public class TimerReceiverTest extends HostTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private PendingIntent alarm;

    private String fire(long sinceLast) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means a null afterwards proves this firing showed nothing.
        notifications.cancel(666);
        // A 0 is stored as it is, which turns the reminder off; any other value moves the last
        // show sinceLast ms into the past.
        App.getSp().setLastTimeShowNotification(sinceLast == 0 ? 0 : System.currentTimeMillis() - sinceLast);
        alarm.send();
        Host.runUntil(() -> true);
        return notification(666) == null ? null : notificationText(notification(666), R.id.text);
    }

    private void launchWithReminder() throws Exception {
        launch();
        alarm = reminder().operation;
    }

    @Test
    public void reminderRotatesThroughItsTextsOnceADay() throws Exception {
        launchWithReminder();
        // The texts are text111 through text777; an index past 7 starts again at 1, as next % 7 +
        // 1 does (7 becomes 1).
        int next = TimerReceiver.reminderIndex > 7 ? 1 : TimerReceiver.reminderIndex;
        for (int shown = 0; shown < 8; shown++) {
            assertEquals(activity.getString(activity.getResources().getIdentifier("text" + next + next + next, "string",
                    activity.getPackageName())), fire(DAY + 60000));
            next = next % 7 + 1;
        }
        // One millisecond after a show is too soon for another.
        assertNull(fire(1));
    }

    @Test
    public void noReminderWhenOffOrConnected() throws Exception {
        launchWithReminder();
        assertNull(fire(0));
        click(R.id.cl_start_stop_btn);
        Host.runUntil(VpnStatus::isVPNConnected);
        assertNull(fire(DAY + 60000));
    }
}
