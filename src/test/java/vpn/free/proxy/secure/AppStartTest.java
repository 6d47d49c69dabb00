/*
 * Runs the app's start under Robolectric through HostTest and checks what it leaves behind: the
 * start screen's texts, App's static account, VIP flag and stored times, the requests
 * BackendServer logged, and the alarm scheduled next. Most tests call launch, which returns once
 * the server list has loaded and been pinged, then wait with Host.runUntil for work that ends
 * later, such as the account fetch. Host.reset after each test clears the statics and the request
 * log, so each test reads only what its own launch produced.
 */
package vpn.free.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

import vpn.free.proxy.secure.main.TimerReceiver;
import vpn.free.proxy.secure.model.Server;

/** The start, the sign-in at start, the reconnect time and the server list. */
public class AppStartTest extends HostTest {

    @Test
    public void startShowsDrawerMenuAndAutomaticChoiceScreen() throws Exception {
        launch();
        assertEquals("Push to connect to the best server", text(R.id.textView24));
        assertEquals("Get VIP", text(R.id.tv_vip));
        assertNotNull(activity.findViewById(R.id.ll_share));
        // The installed-app list is filled after launch returns, so the loop waits for it before
        // the package check.
        Host.runUntil(() -> App.getSp().getAppList() != null);
        assertTrue(App.getSp().getAppList().contains("vpn.free.proxy.secure"));
    }

    @Test
    public void mainNotificationChannelKeepsHighImportance() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(App.CHANNEL_ID).getImportance());
    }

    @Test
    public void storedTokenSignsInWithBearerAndTurnsVipOn() throws Exception {
        launchSignedIn("vip-token");
        assertTrue(App.getSp().isVIPEnable());
        // received() shows each request as method, host and path, then the Authorization value in
        // brackets; a stored token goes out as a Bearer value.
        assertTrue(received().contains("GET service.example/api/user [Bearer vip-token]"));
        assertEquals("vip@mail.example", App.userAccount.getEmail());
        // A VIP account gets no retain reminder: the last-shown time stays 0 and no alarm is
        // scheduled.
        assertEquals(0, App.getSp().getLastTimeShowNotification());
        assertEquals("Extend VIP", text(R.id.tv_vip));
        assertNull(reminder());
    }

    @Test
    public void logOutClearsTokenAccountAndVip() throws Exception {
        launchSignedIn("vip-token");
        click(R.id.btn_logout);
        assertNull(App.getSp().getServerToken());
        assertNull(App.userAccount);
        assertFalse(App.getSp().isVIPEnable());
        assertEquals("Get VIP", text(R.id.tv_vip));
    }

    @Test
    public void expiredPlanIsNotVipAndArmsReminder() throws Exception {
        launchSignedIn("expired-token");
        assertFalse(App.getSp().isVIPEnable());
        assertNotNull(reminder());
    }

    @Test
    public void noTokenAndNoPurchaseArmsReminderEvery15Minutes() throws Exception {
        launch();
        Host.runUntil(() -> reminder() != null);
        // The reminder repeats every 15 * 60000 = 900000 ms, and its PendingIntent targets
        // TimerReceiver.
        assertEquals(15 * 60000, reminder().interval);
        assertEquals(TimerReceiver.class.getName(), shadowOf(reminder().operation).getSavedIntent().getComponent().getClassName());
        assertTrue(App.getSp().getLastTimeShowNotification() > 0);
        assertTrue(received().stream().noneMatch(r -> r.contains("/api/user")));
    }

    @Test
    public void purchaseInHistorySignsInWithPurchaseToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Queuing a purchase and running one billing flow puts it in the purchase history before
        // launch, so the sign-in uses the purchase token instead of a stored one.
        BillingClient.queuePurchase(context, "vip-purchase");
        BillingClient.newBuilder(context).setListener((result, purchases) -> {
        }).build().launchBillingFlow(null, BillingFlowParams.newBuilder().build());
        launch();
        Host.runUntil(() -> App.userAccount != null);
        assertTrue(received().contains("GET service.example/api/user [PurchaseToken vip-purchase]"));
        assertTrue(App.getSp().isVIPEnable());
        assertEquals("vip-token", App.getSp().getServerToken());
    }

    @Test
    public void refusedUserArmsReminder() throws Exception {
        App.getSp().saveServerToken("unknown-token");
        launch();
        Host.runUntil(() -> reminder() != null);
        assertTrue(received().contains("GET service.example/api/user [Bearer unknown-token]"));
        assertNull(App.userAccount);
    }

    @Test
    public void reconnectTimeIsStoredInMilliseconds() throws Exception {
        launch();
        // The reconnect time comes in minutes; 180 is stored as 180 * 60000 = 10800000 ms.
        Host.runUntil(() -> App.getSp().getTimeReStartVPN() == 180 * 60000L);
        assertTrue(received().contains("GET service.example/api/app-configuration/time_reconnect"));
    }

    @Test
    public void reconnectTimeKeepsLastGoodValue() {
        vpn.free.proxy.secure.main.Presenter presenter = new vpn.free.proxy.secure.main.Presenter(null);
        presenter.onTimerReconnectDone("5");
        // "5" minutes becomes 5 * 60000 = 300000 ms; the non-number and null that follow leave
        // that value in place.
        assertEquals(300000L, App.getSp().getTimeReStartVPN());
        presenter.onTimerReconnectDone("five");
        presenter.onTimerReconnectDone(null);
        assertEquals(300000L, App.getSp().getTimeReStartVPN());
    }

    @Test
    public void serverListArrivesWithProgressAndFreeServersPinged() throws Exception {
        launch();
        // Two progress dialogs are shown in order, one while the list loads and one while it is
        // pinged.
        assertEquals("Loading the servers…, Measuring the ping…", ShadowDialog.getShownDialogs().stream()
                .map(d -> shadowOf((ProgressDialog) d).getMessage().toString()).collect(Collectors.joining(", ")));
        assertEquals(7, App.mServerList.size());
        for (Server server : App.mServerList) {
            // Only free servers are pinged at start; Poland never answers, so it and the VIP
            // servers keep a null time while the other free ones read "0".
            boolean reachableFree = server.getType() == Server.TYPE_FREE && !server.getTitle().equals("Poland");
            assertEquals(server.getTitle(), reachableFree ? "0" : null, server.getPingTime());
        }
    }
}
