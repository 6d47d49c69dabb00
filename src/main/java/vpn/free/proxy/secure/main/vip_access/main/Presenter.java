/*
 * Drives the VIP access screen: it initialises and refreshes the view, passes a completed purchase
 * to its own Repository, and handles that repository's success or failure callbacks. On success it
 * turns VIP on in shared preferences, resets the last notification time to zero and tells the
 * view. When an account already existed, it also reloads the user through the main Presenter that
 * the constructor builds.
 */
package vpn.free.proxy.secure.main.vip_access.main;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.main.ActivityView;

public class Presenter implements Contract.Presenter {

    Contract.View mView;
    Contract.Repository repository;
    vpn.free.proxy.secure.main.Repository mainRepository;
    ActivityView mainView;
    vpn.free.proxy.secure.main.Presenter mainPresenter;



    public Presenter(Contract.View mView){
        this.mView = mView;
        repository = new Repository();
        mainRepository = new vpn.free.proxy.secure.main.Repository();
        mainView = new ActivityView();
        mainPresenter = new vpn.free.proxy.secure.main.Presenter(mainView);
    }

    @Override
    public void onViewCreated() {
        mView.initVIPAccess();
        mView.showRefresh();
    }

    @Override
    public void onCloseFragmentClick() {
        mView.closeFragment();
    }

    @Override
    public void onStartRefresh() {
        mView.initVIPAccess();
    }

    @Override
    public void onPurchaseUpdateDone(String productId, String purchaseToken) {
        repository.sendOfferToServer(this, productId,purchaseToken);
    }

    @Override
    public void onPurchaseUpdateSuccess(boolean hasAccount) {

        // The repository passes true only when the purchase went out with an existing access
        // token. After a first-time purchase it has already stored the returned account, so no
        // reload is needed.
        if(hasAccount){
            mainRepository.getUser(mainPresenter, App.userAccount.getAccess_token(), true, true);
        }
        App.getSp().setISVipEnable(true);
        App.getSp().setLastTimeShowNotification(0);
        mView.showSendPurchaseInfoSuccess();
    }

    @Override
    public void onPurchaseUpdateFail() {
        mView.showSendPurchaseInfoFail();
    }
}
