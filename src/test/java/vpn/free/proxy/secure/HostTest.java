package vpn.free.proxy.secure;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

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

    protected static Notification notification(int id) {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The requests the backend stand-in received, as "METHOD host/path [authorization] body". */
    protected static List<String> received() {
        return new ArrayList<>(Host.backend().received()).stream().map(BackendServer.Request::toString).collect(Collectors.toList());
    }
}
