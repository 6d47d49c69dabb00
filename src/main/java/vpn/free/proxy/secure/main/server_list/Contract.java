/*
 * Declares the three roles of the server-list screen. The View is what the presenter drives. The
 * Repository fetches servers and answers through OnServerListCallback. The Presenter takes user
 * events and fetch results.
 */
package vpn.free.proxy.secure.main.server_list;

import java.util.List;

import vpn.free.proxy.secure.model.Server;

public interface Contract {

    public interface View {
        void closeFragment();

        /**
         * index is the server's place in the list now shown, not counting the header row.
         * FragmentView adds the header offset itself.
         */
        void invalidateServerItem(int index, Server server, int min);

        void showServerList(List<Server> serverList);

        void showError(String errorMessage);

        void showAllTab();

        public void showFreeTab();

        public void showFavoriteTab();

        public void stopRefreshing();

        public void showVIPPane(boolean isVip);

        public void showVipFragment();

        void showPB();

        void hidePB();

        void showEmptyServerListLabel();

        void invalidateServerAutoChooserView(boolean isAuto);

    }

    public interface Repository {
        /**
         * The result arrives through the callback. The implementation shown returns null at once.
         */
        List<Server> getServerList(OnServerListCallback onServerListCallback);
    }

    public interface Presenter {

        void onViewCreated();

        void onBackButtonClick();

        void onServerHasChoosed(Server currentServer, boolean isVip);

        void onServerListDoneSuccess(List<Server> mServerList);

        void onServerListDoneWithError(String errorMessage);

        public void onServerListRefreshing();

        void onGetVipClick();

        public void onAllTabClick();

        void onFreeTabClick();

        public void onFavoriteClick();

        public void onServerAutoChooseClick(boolean isAuto);
    }
}
