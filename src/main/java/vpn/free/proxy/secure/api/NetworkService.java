/*
 * Lazily created singleton that holds two Retrofit clients with Gson converters. One points at the
 * app's backend and the other at Google's OAuth2 v3 endpoint. getApi and getGApi build proxies
 * from them.
 */
package vpn.free.proxy.secure.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkService {

    public static final String BASE_URL_1 = "https://service.example";
    /**
     * Ends with "/" because Retrofit resolves relative paths such as "user" against the base URL,
     * and it requires the base URL to end with a slash.
     */
    public static final String BASE_URL = BASE_URL_1+"/api/";
    public static final String BASE_GOOGLE_HELPER = "https://www.googleapis.com/oauth2/v3/";

    static NetworkService mInstance;
    private Retrofit mRetrofit;

    private Retrofit mGoogleRetrofit;

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static NetworkService getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkService();
        }
        return mInstance;
    }

    public CheetahApi getApi() {
        // A new proxy is created on every call. All proxies share the one Retrofit client.
        return this.mRetrofit.create(CheetahApi.class);
    }

    public GoogleFBApi getGApi() {
        return this.mGoogleRetrofit.create(GoogleFBApi.class);
    }

    private NetworkService() {
        this.mRetrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        this.mGoogleRetrofit = new Retrofit.Builder().baseUrl(BASE_GOOGLE_HELPER).addConverterFactory(GsonConverterFactory.create()).build();
    }

}
