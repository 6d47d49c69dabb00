/*
 * Retrofit interface for the app's backend, resolved against NetworkService.BASE_URL. Each method
 * returns a Call that the caller must execute or enqueue. Callers pass the full Authorization
 * header value as a string. The endpoints cover server configs, user registration, the server
 * list, purchases, the FCM token, the FAQ, offers and app configuration values.
 */
package vpn.free.proxy.secure.api;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import vpn.free.proxy.secure.model.Account;
import vpn.free.proxy.secure.model.FCMRequestBody;
import vpn.free.proxy.secure.model.Faq;
import vpn.free.proxy.secure.model.PurchaseRequestBody;
import vpn.free.proxy.secure.model.ServerConfig;

public interface CheetahApi {

    /**
     * The server id is placed in the path. This variant needs an Authorization header, while the
     * free-config variant below sends none.
     */
    @Headers("package: vpn.free.proxy.secure")
    @GET("openvpn-server/config/{id}")
    Call<ServerConfig> getConfigById(@Path("id") int id, @Header("Authorization") String header);
    @Headers("package: vpn.free.proxy.secure")
    @GET("openvpn-server/free-config/{id}")
    Call<ServerConfig> getConfigByIdWithOutAuth(@Path("id") int idServer);

    /**
     * A GET carrying only the Authorization header. Gson maps the JSON reply into Account.
     */
    @GET("user")
    @Headers({"Content-Type: application/json",
            "accept: application/json","package: vpn.free.proxy.secure"})
    Call<Account> registerUser(@Header("Authorization") String header);

    /**
     * Returns the raw ResponseBody, so the caller has to read and parse the server list itself.
     */
    @GET("openvpn-server")
    @Headers({"package: vpn.free.proxy.secure"})
    Call<ResponseBody> getServersList();

    @Headers("package: vpn.free.proxy.secure")
    @POST("purchase")
    Call<ResponseBody> sendPurchase(@Header("Authorization") String header, @Body PurchaseRequestBody purchase);

    /**
     * Posts the purchase without an Authorization header and gets an Account back.
     */
    @Headers("package: vpn.free.proxy.secure")
    @POST("purchase-temp")
    Call<Account> sendPurchaseFirstTime(@Body PurchaseRequestBody purchase);

    @Headers("package: vpn.free.proxy.secure")
    @POST("firebase-token")
    Call<ResponseBody> sendFCMToken(@Header("Authorization") String authHeader, @Body FCMRequestBody token);

    /**
     * The only call in this interface sent without the package header.
     */
    @GET("faq")
    Call<List<Faq>> getFaq();

    @GET("offer")
    @Headers({"package: vpn.free.proxy.secure"})
    Call<ResponseBody> getOffersList(@Header("Authorization") String token);

    /**
     * The parameter name goes straight into the path, so any configuration key can be fetched. The
     * raw body is left for the caller to parse.
     */
    @GET("app-configuration/{param_name}")
    @Headers({"Content-Type: application/json",
            "accept: application/json","package: vpn.free.proxy.secure"})
    Call<ResponseBody> getTimeReconnect(@Path("param_name") String paramName);

}
