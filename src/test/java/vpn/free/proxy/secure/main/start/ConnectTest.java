/*
 * Drives the start screen through HostTest's launch and click helpers and waits with Host.runUntil
 * for the asynchronous steps. It then checks the outcome in VpnStatus, in the profile that
 * ProfileManager keeps under the device model name, in the requests the fake backend recorded
 * (received()), and in dialogs, toasts and notifications. Many tests choose the server beforehand
 * by setting App.currentServer, App.isAutoChooseServer or the ping strings on App.mServerList.
 * Some tests call past the button, feeding a parsed config straight to start_vpn or driving a
 * Presenter against a proxy View that only records method names.
 */
package vpn.free.proxy.secure.main.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.model.ServerConfig;
import vpn.free.proxy.secure.utils.ManagerNotifications;

/** Connecting, its failures, disconnecting, the free time and the VPN notification. */
public class ConnectTest extends HostTest {
    private static final String TEXT_CONNECTED = "Connected";
    private static final String TEXT_AUTO = "Push to connect to the best server";

    /**
     * Returns only once the status label reads Connected, so the code after it may assume the
     * tunnel is up.
     */
    private void connect() throws Exception {
        click(R.id.cl_start_stop_btn);
        Host.runUntil(() -> text(R.id.textView24).equals(TEXT_CONNECTED));
    }

    /**
     * Returns the first server in App.mServerList with exactly this title; Optional.get throws
     * NoSuchElementException if none matches.
     */
    private static Server server(String title) {
        return App.mServerList.stream().filter(s -> s.getTitle().equals(title)).findFirst().get();
    }

    /**
     * The app's profile is looked up by Build.MODEL, so null here means no profile is stored, as
     * after a confirmed disconnect.
     */
    private static VpnProfile profile() {
        return ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL);
    }

    /**
     * Matches by prefix, so a line with a trailing auth tag or body still counts, and a shorter
     * prefix such as ".../free-config" counts the configs of every server.
     */
    private static long countReceived(String request) {
        return received().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void nonVipConnectsThroughRewardedAdToBestServer() throws Exception {
        launch();
        // Compared by identity: a different object after connecting shows the rewarded ad was
        // replaced, while the VIP test below keeps the same one.
        Object adBefore = activity.rewardedAd;
        connect();
        assertTrue(VpnStatus.isVPNConnected());
        assertNotSame(adBefore, activity.rewardedAd);
        // Germany is chosen automatically as best free server; its free config has id 2 and points
        // the profile at 127.0.0.3.
        assertEquals("Germany", App.currentServer.getTitle());
        assertTrue(received().contains("GET service.example/api/openvpn-server/free-config/2"));
        assertEquals("127.0.0.3", profile().mServerName);
        assertEquals(1, App.getSp().getCountRun());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_thanks).isShown());
    }

    @Test
    public void signedInVipConnectsWithBearerConfigAndNoTimeLimit() throws Exception {
        launchSignedIn("vip-token");
        Object adBefore = activity.rewardedAd;
        connect();
        assertSame(adBefore, activity.rewardedAd);
        assertEquals("Austria", App.currentServer.getTitle());
        // The VIP path asks the paid config endpoint for Austria (id 1), with the account token
        // rendered in brackets as a Bearer header.
        assertTrue(received().contains("GET service.example/api/openvpn-server/config/1 [Bearer vip-token]"));
        // No countdown label and an unlimited notification text: VIP time has no limit.
        assertFalse(shown(R.id.textView22));
        assertEquals(" (without limit)", notificationText(notification(ManagerNotifications.VPN_NOTIFICATION_ID), R.id.text1));
    }

    @Test
    public void noServerAskedToChooseOne() throws Exception {
        launch();
        // Clearing the list after launch leaves nothing to pick, so the tap ends in the dialog.
        App.mServerList = null;
        click(R.id.cl_start_stop_btn);
        assertEquals("Choose a server first.", dialogMessage());
    }

    @Test
    public void noNetworkAskedToTurnItOn() throws Exception {
        launch();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.cl_start_stop_btn);
        assertEquals("Turn on the internet and try again.", dialogMessage());
    }

    @Test
    public void refusedVpnPermissionPutsScreenBack() throws Exception {
        launch();
        // A non-null prepare intent means VPN permission is not yet granted, so the app must start
        // the LaunchVPN activity (Host.launchVpn()) to ask.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        click(R.id.cl_start_stop_btn);
        // That activity starts its request asynchronously, so wait until both it and its
        // started-for-result intent exist before answering.
        Host.runUntil(() -> Host.launchVpn() != null && shadowOf(Host.launchVpn()).peekNextStartedActivityForResult() != null);
        // RESULT_CANCELED plays the user refusing the system permission dialog.
        shadowOf(Host.launchVpn()).receiveResult(shadowOf(Host.launchVpn()).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        Host.runUntil(() -> "Allow the VPN connection to connect".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Push to connect", text(R.id.textView24));
        assertTrue(shown(R.id.cl_start_stop_btn));
        assertFalse(VpnStatus.isVPNConnected());
    }

    @Test
    public void refusedConfigIsAskedOnceMoreThenReported() throws Exception {
        launch();
        // A fixed server with automatic choice off; the backend refuses Austria's free config, and
        // the app asks exactly twice before the toast.
        App.currentServer = server("Austria");
        App.isAutoChooseServer = false;
        click(R.id.cl_start_stop_btn);
        Host.runUntil(() -> "Could not get the server config".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, countReceived("GET service.example/api/openvpn-server/free-config/1"));
        assertFalse(VpnStatus.isVPNConnected());
    }

    /** Runs until the support report has arrived: the app sends it twice. */
    private static void waitForSupportReport() throws Exception {
        Host.runUntil(() -> countReceived("POST support.example/send.php") == 2);
    }

    /** Makes these two servers the best and the next best by ping. */
    private static void bestServers(String best, String nextBest) {
        for (Server server : App.mServerList) {
            // Lower strings rank better: bestServers("France", "Spain") gives France "1", Spain
            // "2" and every other server "50".
            server.setPingTime(server.getTitle().equals(best) ? "1" : server.getTitle().equals(nextBest) ? "2" : "50");
        }
    }

    @Test
    public void automaticChoiceTriesNextBestServerThenReportsWholeLog() throws Exception {
        launch();
        bestServers("France", "Spain");
        click(R.id.cl_start_stop_btn);
        waitForSupportReport();
        assertEquals(1, countReceived("GET service.example/api/openvpn-server/free-config/3"));
        assertEquals(1, countReceived("GET service.example/api/openvpn-server/free-config/7"));
        assertEquals("Could not connect to the server. Try another server or try again later.", dialogMessage());
        assertTrue(shown(R.id.iv_start_logo));
        // The report is the first request recorded for support.example, and it names the last
        // server tried.
        String report = Host.backend().received().stream().filter(r -> r.host.equals("support.example")).findFirst().get().body;
        assertTrue(report.contains("Spain"));
        // every line the log held, from the first attempt to the second failure
        List<String> log = new ArrayList<>();
        for (LogItem item : VpnStatus.getlogbuffer()) {
            log.add(item.toString());
        }
        int first = -1, last = -1;
        for (int i = 0; i < log.size(); i++) {
            first = log.get(i).contains("CONNECTING: 127.0.0.4") ? i : first;
            last = i >= 2 && log.get(i).contains("NOPROCESS") && log.get(i - 2).contains("Connection failed: 127.0.0.8") ? i : last;
        }
        // Every line of that slice must be in the report, so it carries the log of both attempts,
        // not only the last failure.
        for (String line : log.subList(first, last + 1)) {
            assertTrue(line, report.contains(line));
        }
    }

    @Test
    public void retryOfOneAttemptIsNotCarriedIntoTheNext() throws Exception {
        launch();
        bestServers("France", "Germany");
        connect();
        click(R.id.cl_start_stop_btn);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(() -> text(R.id.textView24).equals(TEXT_AUTO));
        // A second automatic attempt after a full connect and disconnect must still fetch Spain's
        // config exactly once, as in the test above where it is the first attempt.
        bestServers("France", "Spain");
        click(R.id.cl_start_stop_btn);
        waitForSupportReport();
        assertEquals(1, countReceived("GET service.example/api/openvpn-server/free-config/7"));
    }

    @Test
    public void chosenServerIsRetriedWithSameConfigThenStoppedAndReported() throws Exception {
        launch();
        click(R.id.ll_open_vpn_list);
        // The list fills in asynchronously; wait for a second row, then tap it, which selects
        // France.
        Host.runUntil(() -> activity.findViewById(R.id.lv_servers) != null
                && ((ListView) activity.findViewById(R.id.lv_servers)).getChildCount() > 1);
        ((ListView) activity.findViewById(R.id.lv_servers)).getChildAt(1).performClick();
        Host.runUntil(() -> text(R.id.textView131).equals("France"));
        // Log length before the tap, so only lines from this attempt are counted below.
        int logBefore = VpnStatus.getlogbuffer().length;
        click(R.id.cl_start_stop_btn);
        waitForSupportReport();
        assertEquals(1, countReceived("GET service.example/api/openvpn-server/free-config/3"));
        assertEquals(2, Arrays.stream(VpnStatus.getlogbuffer()).skip(logBefore).filter(l -> l.toString().contains("Connection failed: 127.0.0.4")).count());
        assertTrue(shown(R.id.cl_start_stop_btn));
        assertFalse(shown(R.id.progressBar));
        // after a failed connection the next tap goes straight to the config, without the ad
        Object adBefore = activity.rewardedAd;
        click(R.id.cl_start_stop_btn);
        // Waiting for the second fetch of config 3 shows the tap reached the config step.
        Host.runUntil(() -> countReceived("GET service.example/api/openvpn-server/free-config/3") == 2);
        assertSame(adBefore, activity.rewardedAd);
    }

    @Test
    public void confirmedDisconnectStopsTunnelAndClearsAutomaticServer() throws Exception {
        launch();
        connect();
        Object interstitialBefore = activity.interstitialAd;
        click(R.id.cl_start_stop_btn);
        assertEquals("Disconnect from the VPN?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(() -> text(R.id.textView24).equals(TEXT_AUTO));
        assertFalse(VpnStatus.isVPNConnected());
        // Automatic choice leaves no server behind: currentServer is cleared together with the
        // stored profile and the VPN notification.
        assertNull(App.currentServer);
        assertNull(profile());
        assertNull(notification(ManagerNotifications.VPN_NOTIFICATION_ID));
        // The interstitial is replaced on disconnect and may be null for a while, so the next line
        // waits for a new one.
        assertNotSame(interstitialBefore, activity.interstitialAd);
        Host.runUntil(() -> activity.interstitialAd != null);
        // Only the connect's one config fetch and no support report: a disconnect by the user is
        // not reported.
        assertEquals(1, countReceived("GET service.example/api/openvpn-server/free-config"));
        assertEquals(0, countReceived("POST support.example"));
    }

    @Test
    public void disconnectBroadcastStopsTunnel() throws Exception {
        launch();
        connect();
        // setPackage keeps the broadcast inside the app's own package, where App.VPN_DISCONNECT is
        // received.
        activity.sendBroadcast(new Intent(App.VPN_DISCONNECT).setPackage(activity.getPackageName()));
        Host.runUntil(() -> !VpnStatus.isVPNConnected());
    }

    @Test
    public void disconnectBroadcastWithServiceGoneStillRemovesProfile() throws Exception {
        launch();
        connect();
        // The service handle is kept first; then the binding registered last is told its service
        // is gone before the broadcast is sent.
        IOpenVPNServiceInternal service = activity.getVPNService();
        List<ServiceConnection> connections = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        connections.get(connections.size() - 1).onServiceDisconnected(new ComponentName(activity, OpenVPNService.class));
        try {
            activity.sendBroadcast(new Intent(App.VPN_DISCONNECT).setPackage(activity.getPackageName()));
            Host.runUntil(() -> profile() == null);
        } finally {
            // The tunnel still runs behind the dropped binding, so the kept handle stops it
            // whether or not the wait passed, keeping it out of later tests.
            service.stopVPN(false);
        }
    }

    @Test
    public void freeTimeCountsDownThenDisconnectsWithNotification() throws Exception {
        launch();
        connect();
        // Just after connecting the hours:minutes label shows 02:59, under 3 hours of free time.
        assertEquals("Time to disconnect: 02:59", text(R.id.textView22));
        // Moving the start 181 minutes back (10,860,000 ms) puts the session past those 3 hours;
        // the app then posts notification 777 and disconnects.
        App.getSp().setTimeStartVPN(System.currentTimeMillis() - 181 * 60000L);
        Host.runUntil(() -> notification(777) != null);
        Host.runUntil(() -> !VpnStatus.isVPNConnected());
    }

    @Test
    public void vpnNotificationShowsFreeTimeLeft() throws Exception {
        launch();
        connect();
        Host.runUntil(() -> notificationText(notification(ManagerNotifications.VPN_NOTIFICATION_ID), R.id.text1)
                .equals(" (02:59 to disconnect)"));
    }

    @Test
    public void pingAreaTapPingsShownServer() throws Exception {
        // Set before launch with automatic choice off, so the screen opens on this server with no
        // ping run yet.
        App.currentServer = new Server(2, Server.TYPE_FREE, "Germany", 60, "Germany", "/flags/de.png", "127.0.0.3");
        App.isAutoChooseServer = false;
        launch();
        assertEquals("-ms", text(R.id.tv_ping_time));
        click(R.id.constraintLayout5);
        // the ping runs off the UI thread, which shows its result once posted back
        assertEquals("-ms", text(R.id.tv_ping_time));
        // 0ms lies in the green range (0 to 100) checked in UtilsTest, so the signal icon is
        // tinted green1 with SRC_IN.
        Host.runUntil(() -> text(R.id.tv_ping_time).equals("0ms"));
        int green = activity.getResources().getColor(R.color.green1);
        assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_IN),
                ((ImageView) activity.findViewById(R.id.imageView18)).getColorFilter());
    }

    @Test
    public void lostConnectionPostsNotification() throws Exception {
        launch();
        // The shown start screen's presenter is called directly, with no real loss of connection.
        Host.startScreen().getPresenter().onLostConnection();
        assertEquals("The VPN connection was lost", notification(123).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void profileRoutesAllowedAppsLessDisallowedOnes() throws Exception {
        launch();
        // A config parsed from JSON, so start_vpn runs without a backend request.
        ServerConfig config = new Gson().fromJson("{\"config\":\"remote 127.0.0.9 1194\",\"username\":\"u\",\"password\":\"p\"}", ServerConfig.class);
        activity.start_vpn(config, Arrays.asList("a", "b", "c"), Collections.singletonList("b"));
        // Apps a, b and c less the excluded b leaves {a, c}, kept as an allow list.
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), profile().mAllowedAppsVpn);
        assertFalse(profile().mAllowedAppsVpnAreDisallowed);
        assertEquals("u", profile().mUsername);
        activity.stop_vpn(false);
        // With a null exclusion list every given app is allowed.
        activity.start_vpn(config, Arrays.asList("a", "b"), null);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), profile().mAllowedAppsVpn);
    }

    @Test
    public void rateDialogOnFirstFifthAndTwentiethConnect() throws Exception {
        launch();
        List<String> calls = new ArrayList<>();
        // The proxy stands in for the View: every method only records its name and returns null.
        Contract.View view = (Contract.View) Proxy.newProxyInstance(Contract.View.class.getClassLoader(),
                new Class[]{Contract.View.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        Presenter presenter = new Presenter(view);
        List<Integer> rated = new ArrayList<>();
        // Each call is one more successful connect; calls is cleared per run so only that run's
        // rateUs is seen, expected on runs 1, 5 and 20 of 21.
        for (int run = 1; run <= 21; run++) {
            calls.clear();
            presenter.onVpnConnectedSuccess();
            if (calls.contains("rateUs")) {
                rated.add(run);
            }
        }
        assertEquals(Arrays.asList(1, 5, 20), rated);
    }
}
