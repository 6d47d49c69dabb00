/*
 * Opens the per-app tunnel screen from the menu as a non-VIP and as a VIP user, and checks the
 * first app's switch, the preference a toggle writes, and the VIP pane below the list.
 */
package vpn.free.proxy.secure.main.app_vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** The screen of the apps that go through the tunnel. */
public class AppTunnelTest extends HostTest {

    /** Opens the screen and returns the first app's switch. */
    private Switch openAppList() throws Exception {
        click(R.id.ll_tunel);
        Host.runUntil(() -> activity.findViewById(R.id.lv_servers) != null
                && ((ListView) activity.findViewById(R.id.lv_servers)).getChildCount() > 1);
        ListView list = activity.findViewById(R.id.lv_servers);
        // Child 0 is the list's header, so the first app is child 1.
        assertEquals("Secure VPN", ((TextView) list.getChildAt(1).findViewById(R.id.tv_header1)).getText().toString());
        return list.getChildAt(1).findViewById(R.id.sw);
    }

    @Test
    public void nonVipSeesSwitchesLockedAndGetVipPane() throws Exception {
        launch();
        Switch appSwitch = openAppList();
        assertFalse(appSwitch.isEnabled());
        // A non-VIP sees the app routed through the tunnel but cannot change it.
        assertTrue(appSwitch.isChecked());
        assertGetVipPaneOpensVipAccess();
    }

    @Test
    public void vipTogglesAppOutOfTunnelAndSeesPlanEnd() throws Exception {
        launchSignedIn("vip-token");
        Switch appSwitch = openAppList();
        assertTrue(appSwitch.isEnabled());
        appSwitch.performClick();
        // Switching the app off stores its package in a JSON array of the apps kept out of the
        // tunnel.
        assertEquals("[\"vpn.free.proxy.secure\"]", App.getSp().getAppListDisable());
        assertVipPaneShowsPlanEnd();
    }
}
