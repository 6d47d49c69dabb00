/*
 * Sends a completed purchase (product id and purchase token) to the server and reports the result
 * to the given presenter through asynchronous Retrofit calls. The path depends on App.userAccount.
 * With an account, the request carries a Bearer token and success is reported with hasAccount
 * true. Without one, a first-time endpoint returns an Account, which is stored and its token saved
 * before success is reported with false. A network failure or any status other than 200 or 201
 * ends in onPurchaseUpdateFail.
 */
package vpn.free.proxy.secure.main.vip_access.main;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.api.NetworkService;
import vpn.free.proxy.secure.model.Account;
import vpn.free.proxy.secure.model.PurchaseRequestBody;

public class Repository implements Contract.Repository{

    @Override
    public void sendOfferToServer(Contract.Presenter presenter, String productId, String purchaseToken) {
        if(App.userAccount!=null){
            // The header is the stored token prefixed with "Bearer ", so a token abc becomes
            // "Bearer abc".
            String access_token = "Bearer "+App.userAccount.getAccess_token();
            PurchaseRequestBody purchaseRequestBody = new PurchaseRequestBody(productId, purchaseToken);
            NetworkService.getInstance()
                    .getApi().sendPurchase(access_token, purchaseRequestBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only 200 and 201 count as success, so a 204 or a 400 is reported as
                            // a failure.
                            if(response.code() != 200 && response.code() != 201){
                                presenter.onPurchaseUpdateFail();
                                return;
                            }
                            presenter.onPurchaseUpdateSuccess(true);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            presenter.onPurchaseUpdateFail();
                        }
                    });
        } else {
            PurchaseRequestBody purchaseRequestBody = new PurchaseRequestBody(productId, purchaseToken);
            NetworkService.getInstance()
                    .getApi().sendPurchaseFirstTime(purchaseRequestBody)
                    .enqueue(new Callback<Account>() {
                        @Override
                        public void onResponse(Call<Account> call, Response<Account> response) {
                            if(response.code() != 200 && response.code() != 201){
                                presenter.onPurchaseUpdateFail();
                                return;
                            }
                            // The account has to be assigned first because the next line reads its
                            // token to save it to preferences.
                            App.userAccount = response.body();
                            App.getSp().saveServerToken(App.userAccount.getAccess_token());
                            presenter.onPurchaseUpdateSuccess(false);
                        }

                        @Override
                        public void onFailure(Call<Account> call, Throwable t) {
                            presenter.onPurchaseUpdateFail();
                        }
                    });
        }
    }
}
