/*
 * Lists launchable installed apps on a new thread and stores package lists as JSON strings through
 * App.getSp(). getAppList saves every launchable package as the app list before calling the
 * presenter, so onAppListLoadDone reads the fresh list. The readers decode with Gson and a
 * TypeToken for List<String>, returning null when no app list is stored.
 */
package vpn.free.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vpn.free.proxy.secure.App;

public class Repository implements Contract.Repository {
    @Override
    public void getAppList(Contract.Presenter pst) {
        // Runs off the UI thread, so the presenter callback at the end also arrives on this worker
        // thread.
        new Thread(()->{

            List<ApplicationInfo> apps = new ArrayList<>();
            PackageManager pm = App.getAppContext().getPackageManager();
            List<ApplicationInfo> list = App.getAppContext().getPackageManager().getInstalledApplications(0);
            List<String> listPackages = new ArrayList<>();
            // keep only apps that have a launcher activity
            for (ApplicationInfo packageInfo : list) {
                try {
                    // getLaunchIntentForPackage returns null for packages with no launcher entry,
                    // and those are left out.
                    if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null 
                            && !pm.getLaunchIntentForPackage(packageInfo.packageName).equals("")) {
                        apps.add(packageInfo);
                        listPackages.add(packageInfo.packageName);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Overwrites the stored list on every load, so uninstalled apps drop out of it.
            saveVPNAppList(listPackages);
            if (pst!=null){
                pst.onAppListLoadDone(apps);
            }
        }).start();

    }

    @Override
    public void saveVPNAppList(List<String> list) {
        Gson gs = new Gson();
        App.getSp().setAppList(gs.toJson(list));
    }

    @Override
    public void saveVPNAppListDisable(List<String> list) {
        Gson gs = new Gson();
        App.getSp().setAppListDisable(gs.toJson(list));
    }

    @Override
    public List<String> getVPNAppList() {
        Gson gs = new Gson();
        TypeToken<List<String>> token = new TypeToken<List<String>>() {
        };
        if (App.getSp().getAppList()==null){
            return null;
        }
        return gs.fromJson(App.getSp().getAppList(), token.getType());
    }

    @Override
    public List<String> getListDeniedApp() {
        return new ArrayList();
    }

    @Override
    public List<String> getVPNAppListDisable() {
        Gson gs = new Gson();
        TypeToken<List<String>> token = new TypeToken<List<String>>() {
        };
        if (App.getSp().getAppList()==null){
            return null;
        }
        return gs.fromJson(App.getSp().getAppListDisable(), token.getType());
    }


}
