/*
 * Drives the server-list screen. It loads servers once through Repository into the shared
 * App.mServerList cache, orders them, tells the view which tab and list to show, and pings each
 * shown server on a background thread. State shared beyond this screen lives in App: the cached
 * list, the chosen server and the auto-choose flag. Picking a server or auto mode updates that
 * state and closes the fragment. A refresh with a cached list reuses it without a network call.
 */
package vpn.free.proxy.secure.main.server_list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.utils.Utils;

public class Presenter implements Contract.Presenter, OnServerListCallback {

    Contract.View mView;
    Contract.Repository repository;


    public Presenter(Contract.View view) {
        mView = view;
        repository = new Repository();
    }

    @Override
    public void onViewCreated() {
        mView.showVIPPane(App.getSp().isVIPEnable());
        onServerListRefreshing();
    }

    @Override
    public void onBackButtonClick() {
        mView.closeFragment();
    }

    @Override
    public void onServerHasChoosed(Server s, boolean isVip) {
        App.currentServer = s;
        App.isAutoChooseServer = false;
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        mView.closeFragment();
    }

    @Override
    public void onServerListDoneSuccess(List<Server> mServerList) {
        mView.stopRefreshing();
        mView.hidePB();
        // When the cache is passed back in, this sort reorders App.mServerList itself.
        Collections.sort(mServerList, (s1, s2) -> s1.getTitle().compareToIgnoreCase(s2.getTitle()));
        if (!App.getSp().isVIPEnable()) {
            // Non-VIP users see the first two free servers at the top of the list
            List<Server> l = new ArrayList<>();
            // With fewer than two free servers, only those there are pinned. For example, sorted
            // A(2), B(1), C(1), D(1) becomes B, C, A, D.
            int i = 0;
            for (Server s : mServerList) {
                if (s.getType() == Server.TYPE_FREE) {
                    l.add(s);
                    i++;
                }

                // The count is checked after each element, so the loop stops right after the
                // second free server.
                if (i == 2) break;
            }
            List<Server> l1 = new ArrayList<>();
            l1.addAll(l);

            // The rest keep their sorted order, and the pinned servers are skipped so they appear
            // only once.
            for (Server s : mServerList) {
                if (!l.contains(s)) {
                    l1.add(s);
                }
            }
            App.mServerList = l1;
        } else {
            App.mServerList = mServerList;

        }

        onAllTabClick();

    }

    /**
     * min is reset to 10000 before each run. The thread pings one server at a time, and i matches
     * the row index because the view shows this same list; for example, with A and B shown, B's
     * result goes to index 1. An exception ends the loop, and later servers keep their old ping
     * time.
     */
    void pingServers(List<Server> servers) {
        min = 10000;
        new Thread(() -> {
            try {
                Iterator<Server> iterator = servers.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    Server s = iterator.next();
                    s.setPingTime(Utils.ping(s.getIp()));
                    mView.invalidateServerItem(i, s, min);
                    i++;

                }
            } catch (Exception e) {
            }
        }).start();
    }

    @Override
    public void onServerListDoneWithError(String errorMessage) {
        mView.hidePB();
        mView.stopRefreshing();
        mView.showError(errorMessage);
        mView.closeFragment();
    }

    @Override
    public void onServerListRefreshing() {

        // With no cache, the repository answers later through onServerListDoneSuccess or
        // onServerListDoneWithError.
        if (App.mServerList == null) {
            repository.getServerList(this);
        } else {
            onServerListDoneSuccess(App.mServerList);
        }
    }


    @Override
    public void onGetVipClick() {
        mView.showVipFragment();
    }

    @Override
    public void onAllTabClick() {
        // The All tab shows the whole cached list and pings every server in it.
        mView.showServerList(App.mServerList);
        mView.showAllTab();
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        pingServers(App.mServerList);

    }

    /**
     * Keeps the cache's order. A null cache throws here, and onFreeTabClick turns that into the
     * empty label.
     */
    List<Server> filterServers(int type) {

        List<Server> servers = new ArrayList<>();
        for (Server s : App.mServerList) {
            if (s.getType() == type) {
                servers.add(s);
            }
        }
        return servers;
    }

    List<Server> filterFavorites() {
        // Favorites are stored as string ids, so a server with id 42 matches "42".
        Set<String> tmp = App.getSp().getFavList();
        List<Server> servers = new ArrayList<>();
        if (App.mServerList != null) {
            for (Server s : App.mServerList) {
                if (tmp.contains(String.valueOf(s.getOpenvpn_servers_id()))) {
                    servers.add(s);
                }
            }
        }
        return servers;
    }

    @Override
    public void onFreeTabClick() {
        try {

            mView.showFreeTab();
            List<Server> s = filterServers(Server.TYPE_FREE);
            if (s != null && s.size() > 0) {
                mView.showServerList(s);
                pingServers(s);
            } else {
                mView.showEmptyServerListLabel();
            }

        } catch (Exception e) {
            mView.showEmptyServerListLabel();
        }
    }

    @Override
    public void onFavoriteClick() {
        List<Server> s = filterFavorites();
        mView.showServerList(s);
        mView.showFavoriteTab();
        pingServers(s);
    }

    int min = 10000;

    @Override
    public void onServerAutoChooseClick(boolean isAuto) {
        App.isAutoChooseServer = isAuto;
        // Clearing the current server leaves the choice to auto mode.
        App.currentServer = null;
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        mView.closeFragment();
    }

    /**
     * Returns the id of the highest-load server of the given type, and the first one on ties:
     * loads 3, 7, 7 give the id of the 7 at index 1. Returns 0 when no server of that type has a
     * load above 0.
     */
    int getBestServerId(int type) {
        int ind = 0, val = 0;
        for (Server s : App.mServerList) {
            if (s.getLoad() > val && s.getType() == type) {
                ind = s.getOpenvpn_servers_id();
                val = s.getLoad();
            }
        }
        return ind;
    }

}
