/*
 * Calls Utils' static methods under a plain Robolectric runner, not HostTest, with App.mServerList
 * and preferences set by hand.
 */
package vpn.free.proxy.secure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Server;

/** Rules in Utils: the best-ping choice and the countdown (connect, free time), the signal colour and reading a stream whole. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * App.mServerList is static, so without this it would carry into later tests.
     */
    @After
    public void clearServers() {
        App.mServerList = null;
    }

    /**
     * Title "S"+id and address "127.0.0."+id, with the ping kept as a string as the app stores it.
     */
    private static Server server(int id, int type, String ping) {
        Server server = new Server(id, type, "S" + id, 0, "C" + id, "/f.png", "127.0.0." + id);
        server.setPingTime(ping);
        return server;
    }

    @Test
    public void bestPingSkipsOtherPlansUnpingedAndCurrentServer() {
        Server slowFree = server(1, Server.TYPE_FREE, "30"), fastFree = server(2, Server.TYPE_FREE, "10");
        Server vip = server(3, Server.TYPE_VIP, "5"), unpinged = server(4, Server.TYPE_FREE, null);
        Server otherFree = server(5, Server.TYPE_FREE, "20"), garbled = server(6, Server.TYPE_FREE, "n/a");
        App.mServerList = Arrays.asList(garbled, slowFree, fastFree, vip, unpinged, otherFree);
        // Non-VIP: the VIP server (5), the null ping and "n/a" are all passed over, leaving
        // fastFree at 10.
        assertSame(fastFree, Utils.getBestServerByPing(null));
        // The server passed in is excluded, so otherFree (20) beats slowFree (30).
        assertSame(otherFree, Utils.getBestServerByPing(fastFree));
        App.getSp().setISVipEnable(true);
        // With VIP on only VIP servers count: excluding the one VIP gives null although free
        // servers remain.
        assertSame(vip, Utils.getBestServerByPing(null));
        assertNull(Utils.getBestServerByPing(vip));
    }

    @Test
    public void timeToDisconnectCountsHoursAndMinutesLeft() {
        // Limit 10,400,000 ms, started 1,000,000 ms ago: 9,400,000 ms left is 2 h 36 min 40 s,
        // shown as "02:36" with seconds dropped.
        App.getSp().setTimeReStartVPN(10400000L);
        App.getSp().setTimeStartVPN(System.currentTimeMillis() - 1000000L);
        assertEquals("02:36", Utils.getTimeToDisconnect("%02d:%02d"));
        long left = Utils.getTimeToLong();
        // The lower bound leaves up to 10 s for time passing between setting the start and the
        // call.
        assertTrue(String.valueOf(left), left <= 9400000L && left > 9390000L);
        // Started 10,500,000 ms ago, past the limit, the time left goes negative (-100,000 ms).
        App.getSp().setTimeStartVPN(System.currentTimeMillis() - 10500000L);
        assertTrue(Utils.getTimeToLong() < 0);
    }

    @Test
    public void signalColourByPing() {
        Context context = RuntimeEnvironment.getApplication();
        int green = context.getColor(R.color.green1), yellow = context.getColor(R.color.yelow), red = context.getColor(R.color.red3);
        // Pings 0 to 100 give green, 101 to 250 yellow, and above 250 or below 0 red.
        assertEquals(Arrays.asList(red, green, green, yellow, yellow, red), Arrays.asList(
                Utils.getColorBySignalStrongPercent(-1, context), Utils.getColorBySignalStrongPercent(0, context),
                Utils.getColorBySignalStrongPercent(100, context), Utils.getColorBySignalStrongPercent(101, context),
                Utils.getColorBySignalStrongPercent(250, context), Utils.getColorBySignalStrongPercent(251, context)));
    }

    @Test
    public void streamIsReadPastWhatAvailableReports() {
        // available() gives only the first part's 6 bytes
        assertEquals("first second", Utils.inputStreamToString(new SequenceInputStream(
                new ByteArrayInputStream("first ".getBytes()), new ByteArrayInputStream("second".getBytes()))));
    }
}
