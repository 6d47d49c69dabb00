/*
 * Receives the result of a server-list fetch: either the parsed list or an error message.
 */
package vpn.free.proxy.secure.main.server_list;

import java.util.List;

import vpn.free.proxy.secure.model.Server;

public interface OnServerListCallback {
    void onServerListDoneSuccess(List<Server> mServerList);

    void onServerListDoneWithError(String errorMessage);
}
