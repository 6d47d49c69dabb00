/*
 * Drives the start screen's connect flow between the view, a config repository and the VPN state
 * held in App. A connect click either fetches a server config right away or first shows a rewarded
 * ad, and the reward triggers the fetch. The config arrives asynchronously in
 * onServerConfigRequestDone, which hands it to the view to open the tunnel. Results come back
 * through onVpnConnectedSuccess and onVpnConnectedFail. There, boolean fields shared across these
 * callbacks decide whether to retry once, switch server, report to support or reset the controls.
 */
package vpn.free.proxy.secure.main.start;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.model.ServerConfig;
import vpn.free.proxy.secure.utils.Utils;

public class Presenter implements Contract.Presenter {

    Contract.View mView;
    Contract.Repository mRepository;
    vpn.free.proxy.secure.main.server_list.Contract.Repository mRepositorySL;
    vpn.free.proxy.secure.main.app_vpn.Contract.Repository mRepositoryApp;

    /**
     * Set only by onRewardReward and cleared on each connect click. onRewardedShowedSuccess
     * fetches a config only when it is true, so closing the ad without the reward leaves the
     * connection unstarted.
     */
    boolean isGotRewarded = false;

    // подтверждает, что последнее подключение было успешным
    boolean isLastConnectSuccess = true;

    /**
     * Checked in the manual-server branch of onVpnConnectedFail; when true, a failure reopens
     * lastServerConfig at once instead of giving up.
     */
    boolean isFirstConnect = true;
    /**
     * True while the single retry after a failed connection is running, so a failure seen while it
     * is set ends the attempt. It is reset on each connect click, which gives every click one
     * retry.
     */
    boolean isSecondConnect = false;

    // пользователь сам нажал отключение
    boolean isBtnDisconnectClick;

    int countTryConnect = 0;

    /**
     * Allows one silent re-request when a config comes back null. It is reset on each click and
     * cleared after the first null result, so a second null in the same attempt shows the config
     * error.
     */
    boolean isFirstGetConfig = true;

    /**
     * The last config handed to the view; the manual-mode retry in onVpnConnectedFail reuses it
     * without a new request.
     */
    ServerConfig lastServerConfig;

    public Presenter(Contract.View v) {
        this.mView = v;
        this.mRepositorySL = new vpn.free.proxy.secure.main.server_list.Repository();
        this.mRepository = new Repository();
        this.mRepositoryApp = new vpn.free.proxy.secure.main.app_vpn.Repository();
    }

    /**
     * Shows the current server. When a tunnel is already up, the interstitial is preloaded just as
     * after a fresh connection.
     */
    @Override
    public void onViewCreated() {
        mView.invalidateServerInfo(App.currentServer);
        if (VpnStatus.isVPNConnected()) {
            mView.loadInterstital();
        }
    }

    /**
     * Requests the config for App.currentServer; the result arrives later in
     * onServerConfigRequestDone. Any exception, for instance from a null current server, is only
     * printed and no callback follows.
     */
    void getServerConfig () {
        try {
            int id = App.currentServer.getOpenvpn_servers_id();
            mRepository.getServerConfigById(id, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBtnConnectClick() {
        // Clears per-attempt state so that reward, retry and disconnect flags from an earlier
        // attempt don't carry into this one.
        isGotRewarded = false;
        isBtnDisconnectClick = false;
        isFirstGetConfig = true;
        isSecondConnect = false;
        if (Utils.isNetworkConnected()) {
            // The button stays disabled until a success, failure or error path enables it again.
            mView.enableStartStopButton(false);

            if (App.currentServer == null && App.mServerList != null) {
                //выбираем сервер
                App.currentServer = Utils.getBestServerByPing(null);
            }

            if (App.currentServer != null) {
                // Non-VIP users normally watch a rewarded ad first. After a failed connection
                // (isLastConnectSuccess false) the ad is skipped once and the flag is set back to
                // true.
                if (App.getSp().isVIPEnable() != true) {
                    mView.showPB(true);
                    mView.showHideStartStopButton(false);
                    // если последнее подключение не было успешным
                    if (isLastConnectSuccess != true) {
                        getServerConfig();
                        isLastConnectSuccess = true;
                    } else {
                        mView.showRewardedAd();
                    }
                } else {
                    mView.showHideStartStopButton(false);
                    mView.showPB(true);
                    getServerConfig();
                }
            } else {
                // No server could be picked, so the user is asked to choose one and the button
                // comes back.
                mView.showServerChooseDialog();
                mView.enableStartStopButton(true);
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }

    /**
     * Stores the config before opening so that a later retry can reuse it. If reading the app
     * lists or opening throws, a config error is shown instead.
     */
    void startVpn (ServerConfig serverConfig) {
        try {
            lastServerConfig = serverConfig;
            mView.openVPN(serverConfig, mRepositoryApp.getVPNAppList(), mRepositoryApp.getVPNAppListDisable());
        } catch (Exception e) {
            e.printStackTrace();
            mView.showVpnConfigError();
        }
    }

    @Override
    public void onBtnDisconnectClick() {
        mView.showDialogDisconnect();
    }

    @Override
    public void reconnectVPN() {
        getServerConfig();
    }

    @Override
    public void onVpnConnectedSuccess() {
        mView.showPB(false);
        mView.vpnConnectedSuccess();
        mView.enableStartStopButton(true);
        mView.invalidateServerInfo(App.currentServer);
        mView.vpnConnectedSuccess();
        mView.loadInterstital();
        if (!App.getSp().isVIPEnable()) {
            App.getSp().setTimeStartVPN(Calendar.getInstance().getTimeInMillis());
            //ставим таймер на отключение
            mView.showTimeToDisconnect(true);
            //запускаем счетчик трафика
            mView.addByteCounterListener();
        }
        // Counts successful connections. The rating prompt appears only on the 1st, 5th and 20th;
        // for example, a count going from 4 to 5 triggers it.
        App.getSp().setCountRun(App.getSp().getCountRun() + 1);
        if (App.getSp().getCountRun() == 1 || App.getSp().getCountRun() == 5 || App.getSp().getCountRun() == 20) {
            mView.rateUs();
        }
    }

    @Override
    public void onOpenVpnDialogResult(boolean isOk) {
        // A declined permission fetches nothing, so the request is not repeated.
        if (isOk)
            getServerConfig();
    }

    @Override
    public void onServerConfigRequestDone(ServerConfig serverConfig) {
        if (serverConfig != null) {
            startVpn(serverConfig);
        } else {
            // The controls come back before any retry, so the user can click again while the
            // re-request runs.
            mView.showPB(false);
            mView.enableStartStopButton(true);
            mView.showHideStartStopButton(true);
            if (isFirstGetConfig == true) {
                getServerConfig();
            } else {
                mView.showVpnConfigError();
            }
            isFirstGetConfig = false;
        }
    }

    @Override
    public void onRewardedShowedSuccess() {
        // Called once the ad is closed; the flag tells whether onRewardReward fired while it was
        // showing.
        if (isGotRewarded == true) {
            //запускаем подключение или дозапрашиваем конфиг
            mView.showHideStartStopButton(false);
            mView.showPB(true);
            getServerConfig();
        } else {
            mView.showHideStartStopButton(true);
            mView.showPB(false);
            mView.showRewardedError();
            mView.enableStartStopButton(true);
        }
    }

    @Override
    public void onRewardedShowedStart() {
        //прячем
        mView.showPB(false);
        mView.showHideStartStopButton(true);
        //делаем анимацию
        mView.setStatusPBLoadAds();
    }


    @Override
    public void onRewardedShowedFinish() {
        mView.showPB(false);
        mView.showHideStartStopButton(true);
    }

    @Override
    public void onRewardedReward() {
        isGotRewarded = true;
    }

    @Override
    public void onVpnConnectedFail(String message) {
        // The byte counter is detached on every failure, whichever branch follows.
        mView.removeByteCounterListener();
        // When the user chose to disconnect, the failure is expected and only resets the controls.
        if (isBtnDisconnectClick != true) {
            // In auto mode, the first failure moves to the best server by ping, found from the
            // current one, and requests its config. A second failure gives up, reports to support
            // and clears the shown server.
            if (App.isAutoChooseServer == true) {
                if (isSecondConnect == true) {
                    showConnectErrorState();
                    mRepository.failConnectToSupport();
                    isSecondConnect = false;
                    mView.invalidateServerInfo(null);
                } else {
                    try {
                        App.currentServer = Utils.getBestServerByPing(App.currentServer);
                        mRepository.getServerConfigById(App.currentServer.getOpenvpn_servers_id(), this);
                        isSecondConnect = true;
                    } catch (Exception  e) {
                        showConnectErrorState();
                        e.printStackTrace();
                    }
                }

            } else {
                // In manual mode, the first failure reopens the same config. The second reports to
                // support and marks the last connection as failed, so the next click skips the
                // rewarded ad.
                if (isSecondConnect == true) {
                    //отправляем логи в поддержку
                    mRepository.failConnectToSupport();
                    isFirstConnect = true;
                    isLastConnectSuccess = false;
                    isSecondConnect = false;
                    mView.showHideStartStopButton(true);
                    mView.showPB(false);
                    mView.stopVpn(false);
                    mView.enableStartStopButton(true);
                } else if (isFirstConnect == true) {
                    mView.stopVpn(false);
                    mView.showPB(true);
                    mView.showHideStartStopButton(false);
                    mView.openVPN(lastServerConfig, mRepositoryApp.getVPNAppList(), mRepositoryApp.getVPNAppListDisable());
                    isSecondConnect = true;
                } else {
                    mView.showHideStartStopButton(true);
                    mView.showPB(false);
                    mView.stopVpn(false);
                    mView.enableStartStopButton(true);
                }
            }
        } else {
            mView.showHideStartStopButton(true);
            mView.showPB(false);
            mView.stopVpn(false);
            mView.enableStartStopButton(true);
        }
    }

    /**
     * Shows the connection error and returns the button, progress bar and VPN to their idle state.
     */
    void showConnectErrorState () {
        mView.showConnectError();
        mView.showHideStartStopButton(true);
        mView.showPB(false);
        mView.stopVpn(false);
        mView.enableStartStopButton(true);
    }

    @Override
    public void onLostConnection() {
        mView.showPushLostConnection();
    }

    /**
     * When the rewarded ad can't load, another load starts and the connection goes ahead without a
     * reward.
     */
    @Override
    public void onRewardLoadFail() {
        mView.loadReward();
        mView.showHideStartStopButton(false);
        mView.showPB(true);
        getServerConfig();
    }

    @Override
    public void onInterstiticalLoadFail() {
        mView.loadInterstital();
    }

    @Override
    public void onInterstiticalLoadSuccess() {

    }


    @Override
    public void onDialogDisconnectClick() {
        // Set before stopping so that onVpnConnectedFail, if it follows, resets the controls
        // instead of retrying. The next connect click clears it.
        isBtnDisconnectClick = true;
        mView.stopVpn(true);
        mView.removeByteCounterListener();
        // In auto mode the server is forgotten, so the next click picks a fresh one by ping.
        if (App.isAutoChooseServer == true) {
            App.currentServer = null;
            mView.invalidateServerInfo(App.currentServer);
        }
        mView.showInterstitalAd();
    }
}
