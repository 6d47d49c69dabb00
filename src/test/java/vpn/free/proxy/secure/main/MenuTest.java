/*
 * Drives the menu's share and rate-us entries, the sign-in prompt and the rate message on the
 * launched app, reading the results through Robolectric's shadows: the next started activity, the
 * latest dialog and the latest toast.
 */
package vpn.free.proxy.secure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** Share, rate us, the sign-in prompt and the rate message. */
public class MenuTest extends HostTest {

    @Test
    public void shareOffersRecommendationWithStoreLink() throws Exception {
        launch();
        click(R.id.ll_share);
        // Share starts a chooser whose wrapped send intent carries the recommendation text with
        // the store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this free VPN: https://play.google.com/store/apps/details?id=vpn.free.proxy.secure\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensStoreOrItsWebPageAndCloses() throws Exception {
        launch();
        click(R.id.ll_rate_us);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_ok).performClick();
        // Robolectric does not check installed activities yet, so the market URI starts as it is,
        // and OK also dismisses the dialog.
        assertEquals("market://details?id=vpn.free.proxy.secure", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        // no store app: only a browser can open it
        String web = "http://play.google.com/store/apps/details?id=vpn.free.proxy.secure";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for the web URL only; with checkActivities on, starting the
        // market URI fails, and the app opens the web URL instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.ll_rate_us);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.ll_rate_us);
        // The close icon dismisses the dialog as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView6).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInPromptStartsSignInForResult() throws Exception {
        launch();
        Host.startScreen().showAuthDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gauth).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The prompt's button starts the sign-in intent for a result with request code 2000,
        // passing the token_lbl string as the server client id.
        assertEquals(2000, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        assertEquals(activity.getString(R.string.token_lbl), signIn.intent.getStringExtra("server_client_id"));
    }

    @Test
    public void rateMessageIsSentAndReported() throws Exception {
        launch();
        // sendRateMessage reports through the Presenter, which shows "Done" once the request has
        // gone; the message is URL-encoded, so its space arrives as %20.
        new Repository().sendRateMessage(new Presenter(activity), "Five stars");
        Host.runUntil(() -> "Done".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("GET rate.example/send.php?chat=CHAT_ID&msg=Five%20stars", received().get(received().size() - 1));
    }
}
