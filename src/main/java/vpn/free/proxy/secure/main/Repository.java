/*
 * Performs the main screen's network calls and reports each result back through callbacks on the
 * given presenter. Account lookup, FCM-token upload and the reconnect-timer fetch go through the
 * NetworkService Retrofit API, while the rating message uses its own OkHttpClient. Every request
 * is enqueued, so the methods return at once and results arrive later in the callbacks.
 */
package vpn.free.proxy.secure.main;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.BuildConfig;
import vpn.free.proxy.secure.api.NetworkService;
import vpn.free.proxy.secure.model.Account;
import vpn.free.proxy.secure.model.FCMRequestBody;

public class Repository implements Contract.Repository {

    /**
     * Used only by sendRateMessage; the one client is reused for each rating request.
     */
    private final OkHttpClient client = new OkHttpClient();

    public Repository() {

    }


    /**
     * Only status 200 counts as success. Any other status is reported as its code in text, e.g.
     * "401", and transport errors report their message. showAds is forwarded only to
     * onRegUserSuccess.
     */
    @Override
    public void getUser(Contract.Presenter presenter, String purchaseToken, boolean regular, boolean showAds) {
        try {


            // This builds the Authorization value. "Bearer " plus the stored server token is used
            // when regular; otherwise "PurchaseToken " plus purchaseToken, which is ignored when
            // regular.
            String type = "PurchaseToken ";
            if (regular) {
                type = "Bearer ";
            }

            String tokenSuffix = regular ? App.getSp().getServerToken() : purchaseToken;
            String token = type + tokenSuffix;
            NetworkService.getInstance().getApi().registerUser(token).enqueue(new Callback<Account>() {
                @Override
                public void onResponse(Call<Account> call, Response<Account> response) {
                    try {
                        if (response.code() == 200) {
                            presenter.onRegUserSuccess(response.body(), showAds);
                        } else {
                            presenter.onRegUserFail(response.code() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception thrown inside the presenter's success handler also lands
                        // here and is reported as a registration failure.
                        presenter.onRegUserFail(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Call<Account> call, Throwable t) {
                    presenter.onRegUserFail(t.getLocalizedMessage());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendRateMessage(Contract.Presenter presenter, String message) {
        // The user text goes in the msg query parameter; HttpUrl.Builder percent-encodes it, so
        // spaces and symbols do not break the URL.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host("rate.example")
                .addPathSegment("send.php")
                .addQueryParameter("chat", "CHAT_ID")
                .addQueryParameter("msg", message)
                .build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                presenter.onSendRateMessageFail();
            }

            // A success status counts as sent; an error status fails like a transport error.
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is never read, so the response is closed at once; the status code stays
                // available for the check below.
                response.close();
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                presenter.onSendRateMessageSucess();
            }
        });
    }

    @Override
    public void sendGCMTokenToServer(Contract.Presenter presenter, String token) {
        try {
            // The credential is the "Google " prefix plus the logged-in account's access token. If
            // App.userAccount is null, the exception is caught below and nothing is sent.
            String userToken = "Google " + App.userAccount.getAccess_token();
            FCMRequestBody body = new FCMRequestBody(App.getSp().getFcmTokenSend(), BuildConfig.APPLICATION_ID);
            NetworkService.getInstance().getApi().sendFCMToken(userToken, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Both 200 and 201 count as accepted, after which the stored FCM token is
                        // overwritten with an empty string. Other statuses and failures are only
                        // logged, leaving it as it was.
                        if (response.code() == 200 || response.code() == 201) {
                            App.getSp().setFcmToken("");
                            Log.d("this", "[sendGCMTokenToServer] success");
                        }
                    } catch (Exception e) {
                        Log.d("this", "[sendGCMTokenToServer] fail");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("this", "[sendGCMTokenToServer] fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getTimerReconnect(Contract.Presenter presenter) {

        try {
            NetworkService.getInstance().getApi().getTimeReconnect("time_reconnect").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        // The raw body text is passed on unparsed. A null body or a read error
                        // makes the presenter receive null, which onTimerReconnectDone ignores.
                        presenter.onTimerReconnectDone(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                        presenter.onTimerReconnectDone(null);

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure is reported the same way as an unreadable body.
                    presenter.onTimerReconnectDone(null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
