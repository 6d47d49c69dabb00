/*
 * Fetches the server list asynchronously through the API from NetworkService. It parses the
 * response body as a JSON array of Server with Gson and reports the outcome through the callback.
 * getServerList returns null straight away, so the list only ever arrives through
 * onServerListDoneSuccess. A status other than 200 is reported as "Request error: " plus the code,
 * for example "Request error: 404". Read, parse and network failures report their localized
 * message.
 */
package vpn.free.proxy.secure.main.server_list;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vpn.free.proxy.secure.api.NetworkService;
import vpn.free.proxy.secure.model.Server;

public class Repository implements Contract.Repository {
    @Override
    public List<Server> getServerList(OnServerListCallback onServerListCallback) {
        try {
            // The anonymous TypeToken subclass keeps the generic type List<Server>, so Gson builds
            // Server objects for the elements.
            Type listType = new TypeToken<List<Server>>() {
            }.getType();
            NetworkService.getInstance()
                    .getApi()
                    .getServersList()
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.code() == 200) {
                                    // Reads the whole body into a string in one go.
                                    String json = response.body().string();
                                    List<Server> listData = new Gson().fromJson(json, listType);
                                    onServerListCallback.onServerListDoneSuccess(listData);

                                } else {
                                    onServerListCallback.onServerListDoneWithError("Request error: " + response.code());
                                }
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                                onServerListCallback.onServerListDoneWithError(e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            onServerListCallback.onServerListDoneWithError(t.getLocalizedMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
