/*
 * Declares the roles for the start screen. The View handles the connect and disconnect controls,
 * ads, dialogs and launching the tunnel. The Presenter receives user taps along with the results
 * of ads, VPN starts and config requests. The Repository fetches a server config by id.
 */
package vpn.free.proxy.secure.main.start;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.io.IOException;
import java.util.List;

import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.model.ServerConfig;

public interface Contract {
    /**
     * Every method returns void, so the View only receives commands and reports nothing back
     * through this interface.
     */
    interface View {


        void showHideStartStopButton(boolean state);

        /**
         * state and logmessage arrive as OpenVPN reports them; localizedResId is a string resource
         * id and level is the OpenVPN connection state.
         */
        void updateState(String state,
                         String logmessage,
                         int localizedResId, ConnectionStatus level);

        void addByteCounterListener();

        void removeByteCounterListener();

        void enableStartStopButton(boolean state);

        void startFreeVPNCounter();

        /**
         * allowedApps and disallowedApps are passed together with the server config used to start
         * the tunnel.
         */
        void openVPN(ServerConfig config,
                     List<String> allowedApps,
                     List<String> disallowedApps);

        void showTimeToDisconnect(boolean show);

        void vpnConnectedSuccess();

        /**
         * clickStop separates a stop the user asked for from one the app triggers itself.
         */
        void stopVpn(boolean clickStop);

        void logout();

        void rateUs();

        void invalidateServerInfo(Server server);

        void showServerChooseDialog();

        void showVpnConfigError();

        void setGetConfigServersStatus();

        void setStatusPBLoadAds();

        void showPB(boolean state);

        void showInterstiatalError();

        void loadInterstital();

        void loadReward();

        void showRewardedError();

        void showInterstitalAd();

        void showRewardedAd();

        void showDialogDisconnect();

        void showConnectError();

        void showEnableInternetDialog();

        void showAuthDialog();

        void openVPNAnimate();

        void showPushLostConnection();
    }

    /**
     * Callbacks mix user actions such as connect, disconnect and dialog taps with results from
     * ads, VPN starts and config requests, and none of them returns a value.
     */
    interface Presenter {
        void onBtnConnectClick();

        void onBtnDisconnectClick();

        void onServerConfigRequestDone(ServerConfig serverConfig);

        void onLostConnection();

        void onOpenVpnDialogResult(boolean isAccepted);

        void onDialogDisconnectClick();

        void onViewCreated();

        void reconnectVPN();

        void onInterstiticalLoadFail();

        void onInterstiticalLoadSuccess();

        void onRewardLoadFail();

        void onRewardedReward();

        void onRewardedShowedFinish();

        void onRewardedShowedStart();

        void onRewardedShowedSuccess();

        void onVpnConnectedFail(String message);

        void onVpnConnectedSuccess();
    }

    interface Repository {

        /**
         * Returns nothing, so results go to the given Presenter, and an IOException can reach the
         * caller.
         */
        void getServerConfigById(int id, Contract.Presenter callback) throws IOException;

        void failConnectToSupport();
    }
}
