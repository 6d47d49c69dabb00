/*
 * Calls the messaging service's callbacks directly on a Robolectric-built service and checks what
 * reaches preferences and the notification manager. A second test sends a stored push token
 * through Repository for a signed-in account and waits for it to be cleared.
 */
package vpn.free.proxy.secure.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.main.Presenter;
import vpn.free.proxy.secure.main.Repository;

/** Push tokens and messages. */
public class PushTest extends HostTest {

    @Test
    public void newTokenIsStoredAndMessageShown() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");
        // A new token is stored as the token still to send.
        assertEquals("push-token-1", App.getSp().getFcmTokenSend());
        service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), new RemoteMessage.Notification("Hello", "New servers")));
        Context context = RuntimeEnvironment.getApplication();
        // Exactly one notification, with the message's title and body.
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New servers", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void storedTokenIsSentForTheAccountAndCleared() throws Exception {
        launchSignedIn("vip-token");
        App.getSp().setFcmToken("push-token-2");
        // Sent through Repository with a presenter on the launched activity, not through the
        // service.
        new Repository().sendGCMTokenToServer(new Presenter(activity), "push-token-2");
        // The to-send token turning empty marks that the request finished.
        Host.runUntil(() -> App.getSp().getFcmTokenSend().isEmpty());
        // This request uses a Google auth scheme rather than Bearer, and the body carries the
        // app's package name.
        assertTrue(received().contains("POST service.example/api/firebase-token [Google vip-token] "
                + "{\"token\":\"push-token-2\",\"package_name\":\"vpn.free.proxy.secure\"}"));
    }
}
