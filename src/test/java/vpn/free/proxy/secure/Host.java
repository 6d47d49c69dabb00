package vpn.free.proxy.secure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import vpn.free.proxy.secure.main.ActivityView;
import vpn.free.proxy.secure.main.start.FragmentView;

/**
 * The host's part under Robolectric, shared by the start and the tests: what Android does for the app
 * that Robolectric leaves out (the content provider, starting the activities and services the app asks
 * for, running the main looper), with the backend stand-in running beside it.
 */
public final class Host {
    private static BackendServer backend;
    private static ActivityView activity;
    private static LaunchVPN launchVpn;

    private Host() {
    }

    public static BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer().start();
            } catch (Exception e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
        }
        return backend;
    }

    /**
     * Launches the app's main screen and runs until the server list has arrived and been pinged. The user
     * has already allowed the app's VPN connection, so Android asks no more.
     */
    public static ActivityView launch() throws Exception {
        backend();
        ShadowVpnService.setPrepareResult(null);
        Robolectric.setupContentProvider(PicassoProvider.class, "vpn.free.proxy.secure.com.squareup.picasso");
        activity = Robolectric.buildActivity(ActivityView.class).setup().get();
        runUntil(() -> activity.getVPNService() != null && shownProgressDialogs().size() == 2
                && shownProgressDialogs().stream().noneMatch(Dialog::isShowing));
        return activity;
    }

    /** The server list's and the ping's progress dialogs, shown at start. */
    private static List<Dialog> shownProgressDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).collect(Collectors.toList());
    }

    /** The VPN launcher started last, which may be waiting for the user's answer to Android's VPN dialog. */
    public static LaunchVPN launchVpn() {
        return launchVpn;
    }

    public static FragmentView startScreen() {
        return (FragmentView) activity.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    public static Fragment shownScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Runs the main looper, its clock going with the real one, and starts what the app asked Android to
     * start, until done holds (10 s at most).
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startAskedFor();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private static void startAskedFor() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LaunchVPN.class.getName())) {
            launchVpn = Robolectric.buildActivity(LaunchVPN.class, app.getNextStartedActivity()).setup().get();
        }
        Intent service = app.peekNextStartedService();
        if (service != null && service.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
            Robolectric.buildService(OpenVPNService.class, app.getNextStartedService()).create().startCommand(0, 1);
        }
    }

    /** Ends what a test leaves running, and resets the app's statics that outlive it in this JVM. */
    public static void reset() throws Exception {
        if (activity != null) {
            IOpenVPNServiceInternal service = activity.getVPNService();
            if (service != null) {
                service.interruptConnecting();
                service.stopVPN(false);
            }
            if (startScreen() != null) {
                startScreen().removeByteCounterListener();
            }
            activity = null;
        }
        launchVpn = null;
        App app = (App) RuntimeEnvironment.getApplication();
        VpnStatus.removeStateListener(app);
        VpnStatus.removeByteCountListener(app);
        App.mServerList = null;
        App.currentServer = null;
        App.userAccount = null;
        App.isAutoChooseServer = true;
        App.isConnected = false;
        if (backend != null) {
            backend.received().clear();
        }
    }
}
