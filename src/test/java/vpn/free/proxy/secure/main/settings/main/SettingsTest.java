/*
 * Checks that tapping each of the three settings switches stores all three as true in one JSON
 * string in preferences. It also checks that the switches come back checked after going to the
 * start screen and reopening settings.
 */
package vpn.free.proxy.secure.main.settings.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** The settings' three switches, saved as JSON and shown again. */
public class SettingsTest extends HostTest {

    /**
     * Opening settings is not immediate, so this waits until the host shows this package's
     * settings FragmentView.
     */
    private void openSettings() throws Exception {
        click(R.id.ll_settings);
        Host.runUntil(() -> Host.shownScreen() instanceof FragmentView);
    }

    @Test
    public void eachSwitchIsSavedAndShownAgain() throws Exception {
        launch();
        openSettings();
        for (int id : new int[]{R.id.sw, R.id.sw1, R.id.sw2}) {
            click(id);
        }
        assertEquals("{\"isStartAuto\":true,\"isUpdate\":true,\"isNoify\":true}", App.getSp().getSettings());
        click(R.id.iv_drawer);
        // The start screen's FragmentView is named in full because the simple name in this package
        // means the settings screen.
        Host.runUntil(() -> Host.shownScreen() instanceof vpn.free.proxy.secure.main.start.FragmentView);
        openSettings();
        for (int id : new int[]{R.id.sw, R.id.sw1, R.id.sw2}) {
            assertTrue(((Switch) view(id)).isChecked());
        }
    }
}
