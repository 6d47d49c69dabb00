/*
 * Routes view events either to the repository or back to the view, and keeps no state beyond those
 * two references. onViewCreated starts the repository's background load. onAppListLoadDone, called
 * on that worker thread, reads both stored lists and passes them with the VIP flag to the view.
 */
package vpn.free.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;

import java.util.List;

import vpn.free.proxy.secure.App;

public class Presenter implements Contract.Presenter {
    Contract.View mView;
    Contract.Repository repository;
    public Presenter(Contract.View view){
        mView = view;
        repository = new Repository();
    }

    @Override
    public void onGetVipClick() {
        mView.showVipFragment();
    }

    @Override
    public void onViewCreated() {
        repository.getAppList(this);
    }

    @Override
    public void onBackButtonClick() {
        mView.closeFragment();
    }

    @Override
    public void onAppListHasChanged(List<String> list) {
        // Only the disabled list is saved here; the full list is rewritten by the repository on
        // each load.
        repository.saveVPNAppListDisable(list);
    }

    @Override
    public void onAppListLoadDone(List<ApplicationInfo> list) {
        mView.showAppList(list, repository.getVPNAppList(), repository.getVPNAppListDisable(), App.getSp().isVIPEnable());
    }
}
