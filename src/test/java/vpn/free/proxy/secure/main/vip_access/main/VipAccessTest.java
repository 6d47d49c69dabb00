/*
 * Opens the VIP screen from the start screen, checks the offers the billing stub reads from its
 * catalog, then buys through that stub. A purchase flow is unpaid unless a token was queued with
 * BillingClient.queuePurchase. A paid one is sent to the backend, to purchase-temp without an
 * account or to purchase with the account's Bearer token, and turns VIP on.
 */
package vpn.free.proxy.secure.main.vip_access.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** The VIP screen, its offers and the purchase branches. */
public class VipAccessTest extends HostTest {

    private void openVipScreen() throws Exception {
        click(R.id.ll_open_vip_access);
        // Prices arrive later, posted by the billing stub on the main looper, so wait until the
        // one-month price is filled in.
        Host.runUntil(() -> shown(R.id.tv_one_month_price) && text(R.id.tv_one_month_price).equals("$2.99"));
    }

    private void buyAndWaitForToast(int offer, String toast) throws Exception {
        click(offer);
        // String.valueOf turns a missing toast into "null", so the wait goes on until the expected
        // text shows.
        Host.runUntil(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void offersShowCatalogPricesPerMonthAndSavings() throws Exception {
        launch();
        openVipScreen();
        assertEquals("Get VIP", text(R.id.tv_title));
        // The action bar is hidden while the VIP screen shows and comes back with the start
        // screen.
        assertFalse(shown(R.id.action_bar1));
        // Per-month figures divide the price by the months: 14.99 / 6 ≈ 2.498 shown as 2.50, and
        // 23.99 / 12 ≈ 1.999 shown as 2.00.
        assertEquals("2.99 USD/month", text(R.id.tv_one_month_currency));
        assertEquals("$14.99", text(R.id.tv_six_month_price));
        assertEquals("2.50 USD/month", text(R.id.tv_six_month_currency));
        // Against 2.99 a month, 14.99 for 6 months (17.94) is about 16.4% less and 23.99 for 12
        // (35.88) about 33.1%; the screen is expected to show 17% and 34%.
        assertEquals("Save 17%", text(R.id.tv_six_month_discount_percent));
        assertEquals("$23.99", text(R.id.tv_twelve_month_price));
        assertEquals("2.00 USD/month", text(R.id.tv_twelve_month_currency));
        assertEquals("Save 34%", text(R.id.tv_twelve_month_discount_percent));
        click(R.id.iv_drawer);
        Host.runUntil(() -> Host.shownScreen() instanceof vpn.free.proxy.secure.main.start.FragmentView);
        assertTrue(shown(R.id.action_bar1));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        launch();
        openVipScreen();
        buyAndWaitForToast(R.id.cl_one_month_subscribe, "Something went wrong");
        // With no queued token the stub cancels the flow, and no backend request mentions a
        // purchase.
        assertTrue(received().stream().noneMatch(r -> r.contains("purchase")));
        assertFalse(App.getSp().isVIPEnable());
    }

    @Test
    public void purchaseWithoutAccountCreatesOne() throws Exception {
        launch();
        openVipScreen();
        // Queues a paid flow: the next launchBillingFlow reports purchase-6 with OK.
        BillingClient.queuePurchase(RuntimeEnvironment.getApplication(), "purchase-6");
        buyAndWaitForToast(R.id.cl_six_month_subscribe, "Done");
        assertTrue(received().contains("POST service.example/api/purchase-temp {\"product_id\":\"vpn.free.6\",\"purchase_token\":\"purchase-6\"}"));
        // Without an account, the purchase-temp reply creates one; its access token becomes the
        // stored server token and the last notification time goes back to 0.
        assertEquals(App.userAccount.getAccess_token(), App.getSp().getServerToken());
        assertEquals("vpn.free.6", App.userAccount.getVpn_plan_offer_id());
        assertTrue(App.getSp().isVIPEnable());
        assertEquals(0, App.getSp().getLastTimeShowNotification());
    }

    @Test
    public void purchaseWithAccountExtendsItAndFetchesUserAgain() throws Exception {
        launchSignedIn("expired-token");
        openVipScreen();
        BillingClient.queuePurchase(RuntimeEnvironment.getApplication(), "purchase-12");
        buyAndWaitForToast(R.id.cl_12_month_subscribe, "Done");
        assertTrue(received().contains("POST service.example/api/purchase [Bearer expired-token] "
                + "{\"product_id\":\"vpn.free.12\",\"purchase_token\":\"purchase-12\"}"));
        // The plan on App.userAccount changes only after a later user fetch, so wait for it before
        // counting.
        Host.runUntil(() -> App.userAccount.getVpn_plan_offer_id().equals("vpn.free.12"));
        // Exactly two user requests with this token are expected by now, one of them following the
        // purchase.
        assertEquals(2, received().stream().filter(r -> r.equals("GET service.example/api/user [Bearer expired-token]")).count());
        assertTrue(App.getSp().isVIPEnable());
    }
}
