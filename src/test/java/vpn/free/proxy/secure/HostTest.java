package vpn.free.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import vpn.free.proxy.secure.main.ActivityView;

/** Base of the tests that run the app on its host: Host.reset after each, and shared reads of the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected ActivityView activity;

    @After
    public void resetHost() throws Exception {
        Host.reset();
    }

    protected void launch() throws Exception {
        activity = Host.launch();
    }

    /** Launches with the server token a sign-in saved, and runs until the app has fetched the account. */
    protected void launchSignedIn(String serverToken) throws Exception {
        App.getSp().saveServerToken(serverToken);
        launch();
        Host.runUntil(() -> App.userAccount != null);
    }

    /** The view with that id on the screen shown, else elsewhere in the activity (the menu, the action bar). */
    protected View view(int id) {
        Fragment screen = Host.shownScreen();
        View view = screen != null && screen.getView() != null ? screen.getView().findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id) != null && view(id).isShown();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** A text of a notification's custom view, as the notification shade shows it. */
    protected static String notificationText(Notification notification, int id) {
        Context context = RuntimeEnvironment.getApplication();
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The alarm scheduled next, which is the retain reminder's. */
    protected static ShadowAlarmManager.ScheduledAlarm reminder() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** A non-VIP user's screen shows the get-VIP pane, not the plan, and a tap on it opens VIP access. */
    protected void assertGetVipPaneOpensVipAccess() throws Exception {
        assertFalse(shown(R.id.cl_vip_pane));
        click(R.id.cl_open_vip_access);
        Host.runUntil(() -> Host.shownScreen() instanceof vpn.free.proxy.secure.main.vip_access.main.FragmentView);
    }

    /** A VIP user's screen shows when the plan ends (vip-token's account), not the get-VIP pane. */
    protected void assertVipPaneShowsPlanEnd() {
        assertFalse(shown(R.id.cl_open_vip_access));
        assertEquals("VIP until\n" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(4102444800000L), text(R.id.textView29));
    }

    protected static Notification notification(int id) {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The requests the backend stand-in received, as "METHOD host/path [authorization] body". */
    protected static List<String> received() {
        return new ArrayList<>(Host.backend().received()).stream().map(BackendServer.Request::toString).collect(Collectors.toList());
    }
}
