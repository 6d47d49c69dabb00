/*
 * Shows three one-time VIP offers, prices them from Google Play Billing and runs their purchase.
 * onCreateView binds the widgets and SKU list, then creates the presenter. initVIPAccess connects
 * a BillingClient, initPurchases queries the SKUs, and initOffers fills the cards and tags each
 * one with its SkuDetails. A card click launches the billing flow for its tag. onPurchasesUpdated
 * then consumes the first purchase and hands its token, with the SKU stored in currentPurchaseId,
 * to the presenter.
 */
package vpn.free.proxy.secure.main.vip_access.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.ActivityView;

public class FragmentView extends Fragment implements Contract.View, PurchasesUpdatedListener, View.OnClickListener {

    Contract.Presenter mPresenter;
    View view;
    /**
     * Built in initVIPAccess; initPurchases and startPurchase need it to exist already.
     */
    BillingClient billingClient;
    ConstraintLayout clOneMonth, clSixMonth, clTwelveMonth;
    SwipeRefreshLayout srl;
    TextView tv_one_month_price, tv_one_month_currency, tv_six_month_price, tv_six_month_currency,
            tv_six_month_discount, tv_six_month_discount_percent, tv_twelve_month_price, tv_twelve_month_currency,
            tv_twelve_month_discount, tv_twelve_month_discount_percent;

    ImageView ivClose;

    /**
     * The three offer IDs that initPurchases asks Play about.
     */
    List<String> skuList = new ArrayList<>();

    //sku of the purchase currently in progress
    String currentPurchaseId;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_update_to_vip, container, false);

        clOneMonth = view.findViewById(R.id.cl_one_month_subscribe);
        clSixMonth = view.findViewById(R.id.cl_six_month_subscribe);
        clTwelveMonth = view.findViewById(R.id.cl_12_month_subscribe);

        ivClose = view.findViewById(R.id.iv_drawer);
        ivClose.setOnClickListener(v -> {
            mPresenter.onCloseFragmentClick();
        });
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // A user with VIP already enabled sees the upgrade title; everyone else sees the get-VIP
        // title.
        String title = App.getSp().isVIPEnable() ? getString(R.string.lbl_update_to_vip) : getString(R.string.lbl_get_to_vip);
        tvTitle.setText(title);

        ((ActivityView) getActivity()).llActionBar.setVisibility(android.view.View.GONE);

        srl = view.findViewById(R.id.srl);

        clOneMonth.setOnClickListener(this);
        clSixMonth.setOnClickListener(this);
        clTwelveMonth.setOnClickListener(this);
        // Pull-to-refresh is passed to the presenter; showRefresh and hideRefresh set the spinner
        // state.
        srl.setOnRefreshListener(() -> {
            mPresenter.onStartRefresh();
        });

        tv_one_month_price = view.findViewById(R.id.tv_one_month_price);
        tv_one_month_currency = view.findViewById(R.id.tv_one_month_currency);
        tv_six_month_price = view.findViewById(R.id.tv_six_month_price);
        tv_six_month_currency = view.findViewById(R.id.tv_six_month_currency);
        tv_six_month_discount = view.findViewById(R.id.tv_six_month_discount);
        tv_six_month_discount_percent = view.findViewById(R.id.tv_six_month_discount_percent);
        tv_twelve_month_price = view.findViewById(R.id.tv_twelve_month_price);
        tv_twelve_month_currency = view.findViewById(R.id.tv_twelve_month_currency);
        tv_twelve_month_discount = view.findViewById(R.id.tv_twelve_month_discount);
        tv_twelve_month_discount_percent = view.findViewById(R.id.tv_twelve_month_discount_percent);

        skuList.add(App.ONE_MONTH_OFFER);
        skuList.add(App.SIX_MONTH_OFFER);
        skuList.add(App.TWELVE_MONTH_OFFER);

        // Created only after every widget and SKU is in place, since onViewCreated may call back
        // into this view right away.
        mPresenter = new Presenter(this);
        mPresenter.onViewCreated();
        return view;
    }

    @Override
    public void initOffers(List<SkuDetails> list) {
        // Widget updates are posted to the UI thread, so this method works whichever thread the
        // SKU callback runs on.
        getActivity().runOnUiThread(() -> {

            // The 1-month price is the base for both discount percentages. This relies on the
            // one-month entry coming earlier in the list; until it does, price is 0.
            float price = 0;
            for (SkuDetails skuDetails : list) {
                // Play reports prices in micros: 4990000 becomes 4.99.
                float priceTemp = (float)skuDetails.getPriceAmountMicros() / 1000000;
                switch (skuDetails.getSku()) {
                    case App.ONE_MONTH_OFFER:
                        // The tag holds the SkuDetails that onClick passes to startPurchase.
                        clOneMonth.setTag(skuDetails);

                        price = priceTemp;
                        tv_one_month_price.setText(skuDetails.getOriginalPrice());
                        tv_one_month_currency.setText(String.format("%.2f ", priceTemp) + skuDetails.getPriceCurrencyCode() + "/" + getString(R.string.lbl_cur_prefix));
                        break;

                    case App.SIX_MONTH_OFFER:
                        clSixMonth.setTag(skuDetails);

                        tv_six_month_price.setText(skuDetails.getOriginalPrice());
                        // The per-month cost of the six-month offer: a price of 24.00 shows as
                        // 4.00.
                        tv_six_month_currency.setText(String.format("%.2f ", priceTemp/6) + skuDetails.getPriceCurrencyCode() + "/" + getString(R.string.lbl_cur_prefix));
                        tv_six_month_discount.setVisibility(android.view.View.GONE);
                        // The saving against six single months, rounded up. With a month at 5.00
                        // and six months at 24.00, 100 × (30 − 24) / 30 gives 20. The % sign is
                        // passed as a format argument.
                        tv_six_month_discount_percent.setText(String.format(getString(R.string.lbl_safe_money), (float)Math.ceil(100 * ((price*6 - priceTemp) / (price*6))), "%"));
                        break;

                    case App.TWELVE_MONTH_OFFER:
                        clTwelveMonth.setTag(skuDetails);

                        tv_twelve_month_price.setText(skuDetails.getOriginalPrice());
                        tv_twelve_month_currency.setText(String.format("%.2f ", priceTemp/12) + skuDetails.getPriceCurrencyCode() + "/" + getString(R.string.lbl_cur_prefix));
                        tv_twelve_month_discount.setVisibility(android.view.View.GONE);
                        // The same calculation for twelve months: a month at 5.00 and a year at
                        // 42.00 give 100 × (60 − 42) / 60 = 30.
                        tv_twelve_month_discount_percent.setText(String.format(getString(R.string.lbl_save_money_12), (float)Math.ceil(100 * ((price*12 - priceTemp) / (price*12))), "%"));
                        break;
                }
            }
        });
    }

    @Override
    public void showRefresh() {
        srl.setRefreshing(true);
    }

    @Override
    public void hideRefresh() {
        srl.setRefreshing(false);
    }

    @Override
    public void closeFragment() {
        ((ActivityView) getActivity()).llActionBar.setVisibility(android.view.View.VISIBLE);
        // Restores the action bar hidden in onCreateView, then pops this fragment synchronously.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void initVIPAccess() {
        // Pending purchases are enabled, and every purchase update is forwarded to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener((billingResult, list) -> onPurchasesUpdated(billingResult, list))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Offers are queried only after a successful setup; a disconnection is logged and
                // not retried.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    initPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(App.LOG_TAG, "[onBillingSetupFinished] FAIL");
            }
        });
    }

    @Override
    public void initPurchases() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The offers are INAPP one-time products, consumed in onPurchasesUpdated so the same offer
        // can be bought again.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        showRefresh();
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("this", "skuDetailsList size " + skuDetailsList.size());
                            initOffers(skuDetailsList);
                            hideRefresh();
                        } else {
                            // A failed query toasts Play's debug message; the try swallows any
                            // error from the toast, for example when the fragment has no context.
                            try {
                                Toast.makeText(getContext(), billingResult.getDebugMessage(),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    @Override
    public void startPurchase(SkuDetails details) {
        try {
            // The SKU is recorded before launching because onPurchasesUpdated reports this stored
            // id. A card tapped before offers load passes null, and the resulting exception is
            // caught, so nothing launches.
            currentPurchaseId = details.getSku();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .build();
            billingClient.launchBillingFlow(getActivity(), flowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSendPurchaseInfoSuccess() {
        try {
            // The toast is wrapped so that a fragment with no activity doesn't throw from here.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.lbl_success), Toast.LENGTH_LONG).show();
        } catch (Exception e){

        }
    }

    @Override
    public void showSendPurchaseInfoFail() {
        try {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.lbl_fail), Toast.LENGTH_LONG).show();
        } catch (Exception e){

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        try {		//отравляем id покупки


            // On OK, only the first purchase in the list is used. Its token is consumed
            // asynchronously and the result is just logged; the presenter is told at once, without
            // waiting for the consume.
            if (responseCode == BillingClient.BillingResponseCode.OK){
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.get(0).getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, (billingResult1, s) -> {
                    Log.d(App.LOG_TAG, "[onPurchasesUpdated] [onConsumeResponse]" + billingResult1.getDebugMessage());
                });
                mPresenter.onPurchaseUpdateDone(currentPurchaseId, purchases.get(0).getPurchaseToken());
            } else {
                // Any other code, including a user cancel, shows the generic failure toast;
                // exceptions from either branch are swallowed.
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.lbl_fail), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e){

        }

        Log.d(App.LOG_TAG, "[onPurchasesUpdated]" + billingResult.getDebugMessage());
    }

    @Override
    public void onClick(android.view.View v) {
        // The card's tag is the SkuDetails set in initOffers, or null before the offers have
        // loaded.
        startPurchase((SkuDetails) v.getTag());
    }
}
