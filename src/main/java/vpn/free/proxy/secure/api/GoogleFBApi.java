/*
 * Retrofit interface to Google's OAuth2 tokeninfo endpoint; it sends an ID token as the id_token
 * query parameter and returns the raw body.
 */
package vpn.free.proxy.secure.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GoogleFBApi {
    @GET("tokeninfo")
    @Headers({"Content-Type: application/json",
            "accept: application/json"})
    Call<ResponseBody> getToken(@Query("id_token") String idToken);
}
