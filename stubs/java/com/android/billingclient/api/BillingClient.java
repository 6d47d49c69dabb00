/*
 * Stand-in for Google Play Billing (com.android.billingclient.api); the store is not rebuilt. It answers on
 * the main looper: setup OK, the products of catalog.json, and an unpaid (USER_CANCELED) purchase flow.
 * Only a purchase that a test queued with queuePurchase is paid; it then stays in the purchase history,
 * which this stand-in keeps in the app's preferences.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static final String STORE = "billing_stand_in";
    private static final String QUEUED = "queued";
    private static final String HISTORY = "history";

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = store(context);
        this.listener = listener;
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** For tests only: the next purchase flow is paid, with this purchase token. */
    public static void queuePurchase(Context context, String purchaseToken) {
        SharedPreferences store = store(context);
        store.edit().putString(QUEUED, purchaseToken).commit();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "OK" : "User canceled");
    }

    /**
     * The real client binds to the Play Store and can report setup failure; this stub always posts
     * OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * skuType is ignored here, whereas the real call returns only that type's history.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (String token : tokens(HISTORY)) {
            history.add(new PurchaseHistoryRecord(token));
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> catalog = Arrays.asList(new Gson().fromJson(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8), SkuDetails[].class));
        List<SkuDetails> asked = new ArrayList<>();
        for (String sku : params.skus) {
            for (SkuDetails details : catalog) {
                if (details.getSku().equals(sku)) {
                    asked.add(details);
                }
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), asked));
    }

    /**
     * The real call opens Play's purchase screen and reports the buyer's choice; here no screen
     * opens, and the flow is USER_CANCELED unless a token was queued, which is paid at once and
     * added to history.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = store.getString(QUEUED, null);
        if (token == null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<String> history = new ArrayList<>(tokens(HISTORY));
            history.add(token);
            store.edit().remove(QUEUED).putString(HISTORY, String.join(" ", history)).commit();
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(token))));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    private List<String> tokens(String key) {
        String joined = store.getString(key, "");
        return joined.isEmpty() ? Collections.emptyList() : Arrays.asList(joined.split(" "));
    }
}
