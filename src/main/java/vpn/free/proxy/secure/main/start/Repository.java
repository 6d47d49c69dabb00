/*
 * Fetches server configs from the API and uploads failure reports with the VPN log.
 * getServerConfigById uses the authorized endpoint with a Bearer token when a user account exists,
 * and the anonymous one otherwise. Both report through presenter.onServerConfigRequestDone: they
 * pass the body on HTTP 200 and null on any other code or on a network failure.
 * failConnectToSupport runs entirely on a new background thread, so callers return at once and
 * learn nothing of its outcome.
 */
package vpn.free.proxy.secure.main.start;

import android.os.Build;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.api.NetworkService;
import vpn.free.proxy.secure.model.ServerConfig;

public class Repository implements Contract.Repository {

    @Override
    public void getServerConfigById(int id, Contract.Presenter presenter) {

        // The account's access token is prefixed with "Bearer "; without an account the request
        // carries no token at all.
        if (App.userAccount != null) {
            String token = "Bearer " + App.userAccount.getAccess_token();
            NetworkService.getInstance()
                    .getApi()
                    .getConfigById(id, token)
                    .enqueue(new Callback<ServerConfig>() {
                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            // Only 200 counts as success. A 200 with an empty body also reaches
                            // the presenter as null, which it handles like a failure.
                            if (response.code() == 200) {
                                ServerConfig config = response.body();
                                presenter.onServerConfigRequestDone(config);
                            } else {
                                presenter.onServerConfigRequestDone(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            // Network errors become the same null result, so the presenter's
                            // single null branch handles every failure.
                            presenter.onServerConfigRequestDone(null);
                        }
                    });
        } else {
            NetworkService.getInstance()
                    .getApi()
                    .getConfigByIdWithOutAuth(id)
                    .enqueue(new Callback<ServerConfig>() {
                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            if (response.code() == 200) {
                                ServerConfig config = response.body();
                                presenter.onServerConfigRequestDone(config);
                            } else {
                                presenter.onServerConfigRequestDone(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            presenter.onServerConfigRequestDone(null);
                        }
                    });
        }
    }

    @Override
    public void failConnectToSupport() {
        // The blocking OkHttp calls and file I/O run off the calling thread.
        new Thread(() -> {
            File file;
            try {
                final OkHttpClient client = new OkHttpClient();

                String message = "";
                // The message uses <br> tags as line breaks and lists the current server's title,
                // the package name, locale, device maker and model, and OS release. If
                // App.currentServer is null, the exception is caught below and nothing is sent.
                message += "Сервер: " + App.currentServer.getTitle() + "<br>Проблема: Ошибка подключения после 2 попыток<br>Версия: 1.9.4<br>Пакет: " + App.getAppContext().getPackageName() +
                        "<br>Локаль: " + Locale.getDefault().toString() +"<br>Модель: " + Build.MANUFACTURER + " " + Build.MODEL + "<br>Версия ОС: " + Build.VERSION.RELEASE + "<br>";

                // Each buffered VPN log entry becomes one line of a temporary text file in the app
                // cache directory, which is attached as the form's file part.
                LogItem[] logItems = VpnStatus.getlogbuffer();

                file = File.createTempFile("log", ".txt", App.getAppContext().getCacheDir());

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < logItems.length; i++) {
                    builder.append(logItems[i].toString()).append("\n");
                }

                // The stream is closed in finally, so the file is fully written before OkHttp
                // reads it for the upload.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(builder.toString().getBytes());
                } finally {
                    fos.close();
                }

                // A multipart form with three parts: the log file as text/plain, a chat field and
                // the message text.
                RequestBody fullRequest = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                        .addFormDataPart("chat", "CHAT_ID_PLACEHOLDER")
                        .addFormDataPart("msg", message)
                        .build();
                Request request = new Request.Builder()
                        .url("https://support.example/send.php")
                        .post(fullRequest)
                        .build();
                client.newCall(request).execute().body().string();

                request = new Request.Builder()
                        .url("https://support.example/send.php")
                        .post(fullRequest)
                        .build();
                client.newCall(request).execute().close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            //delete file
            try {
                // Deleting the temp file is best effort; any failure here is ignored.
                file.delete();
            } catch (Exception e) {

            }

        }).start();
    }
}
