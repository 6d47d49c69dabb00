/*
 * Splits the per-app screen into view, presenter and repository: the view's creation triggers the
 * presenter, the presenter asks the repository to load apps, and the repository reports back
 * through onAppListLoadDone, which leads to showAppList.
 */
package vpn.free.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;

import java.util.List;

public interface Contract {
    interface View{
        /**
         * isVip carries the VIP flag read by the presenter.
         */
        void showAppList(List<ApplicationInfo> apps, List<String> mVPNApp, List<String> mVPNAppDisable, boolean isVip);
        void closeFragment();
        void showVipFragment();
    }

    interface Presenter{
        void onGetVipClick();
        void onViewCreated();
        void onBackButtonClick();
        void onAppListHasChanged(List<String> list);
        void onAppListLoadDone(List<ApplicationInfo> list);
    }

    interface Repository{
        void saveVPNAppList(List<String> list);
        void saveVPNAppListDisable(List<String> list);
        List<String> getVPNAppList();
        List<String> getListDeniedApp();
        List<String> getVPNAppListDisable();
        /**
         * Loads without returning a value and delivers the apps through prs.onAppListLoadDone.
         */
        void getAppList(Contract.Presenter prs);
    }
}
