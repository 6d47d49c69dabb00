/*
 * Splits the VIP purchase screen into three roles: a view that shows offers and runs purchases, a
 * presenter that receives screen and purchase events, and a repository that sends a purchase to a
 * server.
 */
package vpn.free.proxy.secure.main.vip_access.main;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface Contract {

    interface View {
        void initOffers (List<SkuDetails> list);

        void startPurchase (SkuDetails details);

        void showSendPurchaseInfoSuccess ();

        void showSendPurchaseInfoFail ();

        void initVIPAccess ();

        void initPurchases();

        void showRefresh();

        void hideRefresh();

        void closeFragment();
    }

    interface Presenter {
        void onViewCreated ();

        void onPurchaseUpdateSuccess(boolean hasAccount);

        void onPurchaseUpdateDone(String id, String purchaseToken);

        void onPurchaseUpdateFail ();

        void onStartRefresh();

        void onCloseFragmentClick();
    }

    interface Repository {
        /**
         * Takes the presenter as a parameter rather than holding one, along with the SKU id and
         * purchase token.
         */
        void sendOfferToServer (Presenter presenter, String id, String purchaseToken);
    }
}
