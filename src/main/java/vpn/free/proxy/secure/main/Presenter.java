/*
 * Drives the main screen: it answers view events, fetches the account, reconnect timer and server
 * list through the repositories, and pushes results back to the view. Most navigation handlers
 * check Utils.isNetworkConnected() first and fall back to showEnableInternetDialog(). Account
 * lookup goes through either a stored server token or the first purchase token in Play Billing
 * history. Both paths end in onRegUserSuccess or onRegUserFail, which the main Repository calls.
 * The stored last-notification time is shared with TimerReceiver: zero suppresses the retention
 * reminder, while a current timestamp starts its one-day countdown.
 */
package vpn.free.proxy.secure.main;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.main.server_list.OnServerListCallback;
import vpn.free.proxy.secure.model.Account;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.utils.Utils;

public class Presenter implements Contract.Presenter, OnServerListCallback {


    Contract.View mView;
    Contract.Repository mRepository;
    vpn.free.proxy.secure.main.app_vpn.Contract.Repository mAppRepository;
    vpn.free.proxy.secure.main.server_list.Contract.Repository mServerListRepository;
    /**
     * Points at this same object, so code inside the anonymous billing listener can pass the
     * presenter, since this there refers to the listener.
     */
    Contract.Presenter mPresenter;


    boolean isAuth = false;


    public Presenter(Contract.View view) {
        mView = view;
        mRepository = new Repository();
        mAppRepository = new vpn.free.proxy.secure.main.app_vpn.Repository();
        mServerListRepository = new vpn.free.proxy.secure.main.server_list.Repository();
        mPresenter = this;

    }


    @Override
    public void onAuthButtonClick() {
        mView.authUser();
    }

    @Override
    public void isUserAuth(boolean isAuth) {
        mView.showUserInfo();
        // A saved server token, as written by onRegUserSuccess, resets the reminder clock to zero
        // and refreshes the account with regular = true. The Repository then builds a Bearer
        // credential from the stored token, and the passed token only fills the argument.
        if (App.getSp().getServerToken() != null) {
            App.getSp().setLastTimeShowNotification(0);
            mRepository.getUser(mPresenter, App.getSp().getServerToken(), true, false);
        } else {
            // No server token yet: try to log in with the purchase token from the billing history
            final BillingClient billingClient = BillingClient.newBuilder(App.getAppContext()).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                }
            }).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only the first history entry's purchase token is tried.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (historyResult, purchaseHistory) -> {
                            if (purchaseHistory != null && purchaseHistory.size() > 0) {
                                mRepository.getUser(mPresenter, purchaseHistory.get(0).getPurchaseToken(), false, false);
                            } else {
                                // No purchase history means no account lookup, so the reminder
                                // countdown starts now and the view's retain timer runs.
                                App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
                                mView.startRetainTimer();
                            }
                        });
                    } else {
                        App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
                        mView.startRetainTimer();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped billing connection is only logged; there is no retry and no
                    // reminder countdown on this path.
                    Log.d(App.LOG_TAG, "[onBillingSetupFinished] FAIL");
                }
            });
        }
    }

    @Override
    public void onVIPAccessClick() {
        if (Utils.isNetworkConnected()) {
            mView.openVIPAccess();
        } else {
            mView.showEnableInternetDialog();
        }
    }

    @Override
    public void onOpenDrawerClick() {
        mView.openDrawer();
    }

    @Override
    public void onViewCreated() {
        // Without network nothing is requested and only the enable-internet dialog shows.
        if (Utils.isNetworkConnected()) {
            mView.checkUserAuth();

            // The reconnect delay arrives later through onTimerReconnectDone.
            mRepository.getTimerReconnect(this);

            // A rewarded ad is loaded while disconnected and an interstitial while connected.
            if (!VpnStatus.isVPNConnected()) {
                mView.loadReward();
            } else {
                mView.loadIntersital();
            }

            mView.openMainStartFragment();

            // The list is fetched only while disconnected; when connected, App.mServerList keeps
            // its previous value and servers are not re-pinged.
            if (!VpnStatus.isVPNConnected()) {
                mView.showGetServersListProgress(true);
                mServerListRepository.getServerList(this);
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }



    @Override
    public void onAppSettingsClick() {
        if (Utils.isNetworkConnected()) {
            mView.openAppSettings();
        } else {
            mView.showEnableInternetDialog();
        }

    }

    public void onRateUs() {
        mView.rateUs();
    }

    @Override
    public void onQuestionsClick() {
        if (Utils.isNetworkConnected()) {
            mView.openQuestions();
        } else {
            mView.showEnableInternetDialog();
        }
    }


    @Override
    public void onShareClick() {
        if (Utils.isNetworkConnected()) {
            mView.openShare();
        } else {
            mView.showEnableInternetDialog();
        }
    }

    @Override
    public void onSettingsClick() {
        mView.openSettings();
    }

    @Override
    public void onClickVpnStop() {

    }


    @Override
    public void onRateWasSet(int rate, String text) {
        mView.openGooglePlayAppForRate();

    }

    @Override
    public void onResume() {
        // Any exception thrown by these view calls is swallowed, so onResume never propagates an
        // error.
        try {
            mView.updateVipInfoInLeftMenu();
            if (App.userAccount != null) {
                mView.showUserInfo();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onRegUserSuccess(Account body, boolean showAds) {
        // Publishes the account app-wide; onResume shows user info only once this is non-null.
        App.userAccount = body;
        App.getSp().setLastTimeShowNotification(0);
        try {
            // The expiry is read as seconds and scaled to milliseconds before it is compared with
            // now. For example, an expiry 60 seconds ahead becomes 60000 ms ahead and enables VIP,
            // while "0" lies in the past and disables it.
            App.getSp().setISVipEnable(Long.parseLong(body.getVpn_plan_exp_date()) * 1000 > Calendar.getInstance().getTimeInMillis());

            // An active plan keeps the reminder clock at zero; an expired plan restarts the
            // one-day countdown from now.
            if (Long.parseLong(body.getVpn_plan_exp_date()) * 1000 > Calendar.getInstance().getTimeInMillis()) {
                App.getSp().setLastTimeShowNotification(0);
            } else {
                App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
                mView.startRetainTimer();
            }

        } catch (Exception e) {
            // A missing or non-numeric expiry is treated as no plan: VIP is turned off and the
            // reminder countdown starts.
            App.getSp().setISVipEnable(false);
            App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
            mView.startRetainTimer();

        }
        // Saved whether or not the plan is active, so the next isUserAuth call takes the
        // Bearer-token path.
        App.getSp().saveServerToken(body.getAccess_token());

        mView.updateVipInfoInLeftMenu();

    }

    @Override
    public void onRegUserFail(String error) {
        App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
        mView.startRetainTimer();

    }

    @Override
    public void onSendRateMessageFail() {
        mView.showRateSendMessageFail();

    }

    @Override
    public void onSendRateMessageSucess() {
        mView.showRateSendMessageSuccess();
    }

    @Override
    public void onRateUsClick() {
        mView.rateUs();
    }

    @Override
    public void onOpenServerListClick(boolean disconnectDialog) {
        // While connected the server list is not opened. The disconnect dialog appears only when
        // disconnectDialog is true; otherwise the click does nothing.
        if (Utils.isNetworkConnected()) {
            if (!VpnStatus.isVPNConnected()) {
                mView.openServerList();
            } else {
                if (disconnectDialog) {
                    mView.showDisconnectAlertDialog();
                }
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }

    @Override
    public void onTimerReconnectDone(String data) {
        if (data != null) {
            try {
                // The value is whole minutes, e.g. "5" becomes 5 * 60000 = 300000 ms. A null or
                // non-integer value leaves the stored restart time unchanged.
                long time = Integer.parseInt(data);
                App.getSp().setTimeReStartVPN(time * 60000);
            } catch (Exception e) {

            }

        }
    }


    @Override
    public void onServerListDoneSuccess(List<Server> data) {
        App.mServerList = data;
        // Pings update the same Server objects now held in App.mServerList, so ping times appear
        // there as each one finishes.
        pingServers(App.mServerList);
        mView.showGetServersListProgress(false);
    }


    /**
     * Pings the servers available for the current plan in a background thread.
     */

    void pingServers(List<Server> data) {
        // Each ping blocks, so the loop runs on its own worker thread, and the view's ping
        // progress is toggled from that thread.
        new Thread(() -> {
            mView.showPingProgress(true);
            try {
                for (Server model : data) {


                    // VIP servers are skipped for non-VIP users and free servers for VIP
                    // users. Any other type is always pinged. VIP state is re-read for every
                    // server.
                    if ((!App.getSp().isVIPEnable() && model.getType() == Server.TYPE_VIP) || (App.getSp().isVIPEnable() && model.getType() == Server.TYPE_FREE)) {
                        continue;
                    }

                    model.setPingTime(Utils.ping(model.getIp()));
                }
            } catch (Exception e) {
                // One failing ping ends the loop, so later servers get no new ping time; the
                // progress indicator is still turned off below.
                e.printStackTrace();
            }
            mView.showPingProgress(false);
        }).start();
    }

    @Override
    public void onServerListDoneWithError(String error) {
        // On failure only the spinner stops; App.mServerList keeps its previous value.
        mView.showGetServersListProgress(false);
    }

}
