/*
 * Opens the server list from the launched app's menu and checks its rows, their order, VIP
 * locking, ping times, tabs, favorites, selection, refresh and load errors. adapter().getView
 * builds each row of the filtered list afresh, while list().getChildAt reads the rows laid out on
 * screen, where child 0 is the header that goes back to automatic choice. Some tests change
 * App.mServerList or the shared BackendServer's list directly to reach a case, and undo the
 * backend change in finally.
 */
package vpn.free.proxy.secure.main.server_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import de.blinkt.openvpn.core.VpnStatus;
import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Server;

/** The server list screen. */
public class ServerListTest extends HostTest {

    private ListView list() {
        return activity.findViewById(R.id.lv_servers);
    }

    /** Opens the list and runs until each server shown has been pinged. */
    private void openList() throws Exception {
        click(R.id.ll_open_vpn_list);
        // The list is ready once its adapter is set and each server's ping has come back or
        // failed.
        Host.runUntil(() -> list() != null && list().getAdapter() != null
                && App.mServerList.stream().allMatch(Server::isPingHasChanged));
        // One more pass lets the rows redraw with the new ping times.
        Host.runUntil(() -> true);
    }

    private ServersAdapter adapter() {
        // The ListView wraps the adapter to add its header, so the ServersAdapter is unwrapped.
        return (ServersAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            // A null convertView builds a new row each time, so positions off the screen are read
            // too.
            titles.add(((TextView) adapter().getView(i, null, list()).findViewById(R.id.tv_server_name)).getText().toString());
        }
        return titles;
    }

    /** Taps the row of server i, as shown on the screen below the list's header. */
    private void tapRow(int i) {
        list().getChildAt(i + 1).performClick();
    }

    /** The app's preferences file as written to disk. */
    private String savedPrefs() throws Exception {
        // Preferences are written under shared_prefs in the data dir, in a file named by
        // preference_file_key plus .xml.
        File file = new File(activity.getDataDir(), "shared_prefs/" + activity.getString(R.string.preference_file_key) + ".xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void nonVipSeesTwoFreeServersPinnedAndVipRowsDisabled() throws Exception {
        launch();
        openList();
        // For a non-VIP, the free France and Germany come first and the rest follow
        // alphabetically; Austria, a VIP server at position 2, is disabled.
        assertEquals(Arrays.asList("France", "Germany", "Austria", "Netherlands", "Poland", "Spain", "United States"), rows());
        assertTrue(((ConstrainLayoutWithDisableSupport) adapter().getView(2, null, list())).isDisabled());
        assertFalse(((ConstrainLayoutWithDisableSupport) adapter().getView(1, null, list())).isDisabled());
        // Child 2 is row 1, Germany, whose ping shows in ms.
        assertEquals("0ms", ((TextView) list().getChildAt(2).findViewById(R.id.tv_server_ping_time)).getText().toString());
        assertGetVipPaneOpensVipAccess();
    }

    @Test
    public void vipSeesAlphabeticalListAndPlanEnd() throws Exception {
        launchSignedIn("vip-token");
        openList();
        // A VIP gets plain alphabetical order, and the first row is not disabled.
        assertEquals(Arrays.asList("Austria", "France", "Germany", "Netherlands", "Poland", "Spain", "United States"), rows());
        assertFalse(((ConstrainLayoutWithDisableSupport) adapter().getView(0, null, list())).isDisabled());
        assertVipPaneShowsPlanEnd();
    }

    @Test
    public void tabsFilterFreeServersAndFavorites() throws Exception {
        launch();
        openList();
        click(R.id.tv_free);
        assertEquals(Arrays.asList("France", "Germany", "Netherlands", "Poland", "Spain"), rows());
        Host.runUntil(() -> list().getChildCount() > 2);
        list().getChildAt(2).findViewById(R.id.iv_add_fav).performClick();
        // Child 2 is Germany in the free tab; marking it stores the entry "2", and the favorites
        // tab then lists only Germany.
        assertEquals(Arrays.asList("2"), new ArrayList<>(App.getSp().getFavList()));
        click(R.id.tv_favorites);
        assertEquals(Arrays.asList("Germany"), rows());
        // Header plus Germany's row makes 2 children.
        Host.runUntil(() -> list().getChildCount() == 2);
        list().getChildAt(1).findViewById(R.id.iv_add_fav).performClick();
        assertTrue(App.getSp().getFavList().isEmpty());
        // Removing the last favorite also reaches the file on disk.
        assertFalse(savedPrefs().contains("<string>2</string>"));
        click(R.id.tv_free2);
        assertEquals(7, rows().size());
    }

    @Test
    public void tappedRowIsShownOnStartScreenAndHeaderGoesBackToAutomatic() throws Exception {
        launch();
        openList();
        // Row 1 in the non-VIP order is Germany; choosing it turns automatic choice off.
        tapRow(1);
        Host.runUntil(() -> text(R.id.textView131).equals("Germany"));
        assertFalse(App.isAutoChooseServer);
        assertEquals("Push to connect", text(R.id.textView24));
        openList();
        // Tapping the header goes back to automatic choice and clears the current server.
        list().getChildAt(0).performClick();
        Host.runUntil(() -> shown(R.id.iv_start_logo));
        assertTrue(App.isAutoChooseServer);
        assertNull(App.currentServer);
        assertEquals("Push to connect to the best server", text(R.id.textView24));
    }

    @Test
    public void pingResultsLandOnTheirOwnRows() throws Exception {
        launch();
        openList();
        // Poland (row 4) answers no ping: its row, not Netherlands' above it, swallows taps
        assertEquals("0ms", ((TextView) list().getChildAt(4).findViewById(R.id.tv_server_ping_time)).getText().toString());
        // Row 3 is Netherlands; the tap must choose it, not a neighbouring row.
        tapRow(3);
        Host.runUntil(() -> App.currentServer != null);
        assertEquals("Netherlands", App.currentServer.getTitle());
    }

    @Test
    public void pullToRefreshWithoutCachedListLoadsItAgain() throws Exception {
        launch();
        openList();
        App.mServerList = null;
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.runUntil(() -> App.mServerList != null);
        // One list request at launch and one for the refresh; the spinner stops once the list
        // arrives.
        assertEquals(2, received().stream().filter(r -> r.equals("GET service.example/api/openvpn-server")).count());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void nonVipWithOneFreeServerSeesItPinned() throws Exception {
        launch();
        // With one free server left, Germany still comes first, above the VIP servers.
        App.mServerList.removeIf(s -> s.getType() == Server.TYPE_FREE && !s.getTitle().equals("Germany"));
        openList();
        assertEquals(Arrays.asList("Germany", "Austria", "United States"), rows());
    }

    /** Opens the list with none cached, and runs until an error is shown and the start screen is back. */
    private void assertLoadFailsAndGoesBack() throws Exception {
        App.mServerList = null;
        // The count from before lets the wait notice a new toast even if its text matches an older
        // one.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.ll_open_vpn_list);
        Host.runUntil(() -> ShadowToast.shownToastCount() > toasts);
        Host.runUntil(() -> Host.shownScreen() instanceof vpn.free.proxy.secure.main.start.FragmentView);
    }

    @Test
    public void failedOrMalformedLoadShowsErrorAndGoesBack() throws Exception {
        launch();
        Host.backend().stop();
        try {
            assertLoadFailsAndGoesBack();
        } finally {
            Host.backend().start();
        }
        // a 200 whose body is no server list: an id that is not a number
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("servers");
        field.setAccessible(true);
        JsonArray servers = (JsonArray) field.get(Host.backend());
        // The static backend keeps this entry across tests, so finally removes it again.
        servers.add(JsonParser.parseString("{\"openvpn_servers_id\": \"x\"}"));
        try {
            assertLoadFailsAndGoesBack();
        } finally {
            servers.remove(servers.size() - 1);
        }
    }

    @Test
    public void connectedUserIsAskedToDisconnectFirst() throws Exception {
        launch();
        click(R.id.cl_start_stop_btn);
        Host.runUntil(VpnStatus::isVPNConnected);
        // While connected, opening the list shows a dialog instead of the list.
        click(R.id.ll_open_vpn_list);
        assertEquals("Disconnect first to change the server.", dialogMessage());
    }
}
