/*
 * Declares the three roles of a model-view-presenter split. View lists what the activity does on
 * request: fragment navigation, dialogs, toasts, progress indicators, ad loading, stopping the VPN
 * and a repeating timer. Presenter takes user events and lifecycle calls from the view, plus
 * result callbacks such as onRegUserSuccess, onSendRateMessageSucess and onTimerReconnectDone.
 * Each Repository method takes the Presenter as an argument and returns void, so its results come
 * back through those callbacks.
 */
package vpn.free.proxy.secure.main;

import vpn.free.proxy.secure.model.Account;

public interface Contract {

    interface View{


        void authUser();

        void checkUserAuth();

        void showUserInfo();

        void openDrawer();

        void openVIPAccess();

        void rateUs();

        void logout();

        void openQuestions();

        void openShare();

        void openSettings();

        void openGooglePlayAppForRate();

        void showRateSendMessageSuccess();

        void showRateSendMessageFail();

        void updateVipInfoInLeftMenu();

        void openAppSettings();

        void openServerList();

        void openMainStartFragment();

        void showPingProgress(boolean show);

        void showGetServersListProgress(boolean show);

        void showDisconnectAlertDialog();

        void showOpenServerListFragment();

        void loadReward();

        void loadIntersital();

        void showEnableInternetDialog();

        /**
         * clickStop is true for a user tap; ActivityView then notifies the presenter, and passes
         * false for a disconnect broadcast.
         */
        void stop_vpn(boolean clickStop);

        void startRetainTimer();

        void stopRetainTimer();

        void startFreeVPNTimer();

    }

    interface Presenter{

        void onViewCreated();

        void onAuthButtonClick();

        void isUserAuth(boolean isAuth);

        void onRegUserSuccess(Account account, boolean refreshSession);

        void onRegUserFail(String message);

        void onOpenDrawerClick();

        void onVIPAccessClick();

        void onRateUsClick();

        void onQuestionsClick();

        void onShareClick();

        void onSettingsClick();

        /**
         * ActivityView's rate dialog calls this with rate 5 and a null comment, so comment may be
         * null.
         */
        void onRateWasSet(int rate, String comment);

        void onSendRateMessageSucess();

        void onSendRateMessageFail();

        void onAppSettingsClick();

        void onOpenServerListClick(boolean fromFragment);

        void onClickVpnStop();

        void onTimerReconnectDone(String message);

        void onResume();



    }

    interface Repository{

        void getUser(Presenter presenter, String purchaseToken, boolean regular, boolean refreshSession);

        void sendRateMessage(Presenter presenter, String msg);

        void sendGCMTokenToServer(Presenter presenter, final String token);

        void getTimerReconnect(Presenter presenter);



    }
}
