/*
 * Offers a one-time purchase of the "ad_free" product and switches to a confirmed state once it is
 * owned. A BillingProcessor is created in onCreate, and its onBillingInitialized callback either
 * shows the product price or, if the product is owned or the hide preference is already set, calls
 * adHide. Purchase results pass through onActivityResult into the processor, which then calls
 * onProductPurchased or onBillingError. When the dialog is destroyed, it tells ActivityMain
 * through a local broadcast whether the hide preference was newly set.
 */
package com.md.words4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

public class DialogAds extends DialogFragment implements BillingProcessor.IBillingHandler {
    private static final String TAG = "myLog_DlgAds";

    /**
     * Built and initialized in onCreate and released in onDestroy; isPurchased and listing queries
     * are made from onBillingInitialized and from taps.
     */
    private BillingProcessor bp;
    /**
     * Becomes true only when adHide changes the stored hide preference from false to true, so a
     * dialog opened after ads were already hidden reports false on close.
     */
    private boolean needRestart;

    private Context context;
    private LinearLayout llDiasable;
    private TextView tvAds;
    private TextView tvPrice;

    public DialogAds(){}

    public static DialogAds newInstance(){
        return new DialogAds();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        bp = new BillingProcessor(context, "YOUR_LICENSE_KEY", this);
        bp.initialize();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_ads, null);

        ImageButton btnClose = v.findViewById(R.id.ib_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        llDiasable = v.findViewById(R.id.ll_disable_ads);
        tvAds = v.findViewById(R.id.tv_ads);
        tvPrice = v.findViewById(R.id.tv_price_ads);
        llDiasable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the product is already owned, a tap only refreshes the confirmed state and
                // does not start another purchase flow.
                if (bp.isPurchased("ad_free"))
                    adHide();
                else
                    bp.purchase(getActivity(), "ad_free");
            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor handles results it recognizes and reports them through onProductPurchased
        // or onBillingError; any other result falls through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();

        Intent intent = new Intent(ActivityMain.BROADCAST_ACTION);
        intent.putExtra("DO", ActivityMain.ACTION_DISMISS_DIALOG_ADS);
        // Lets ActivityMain know whether the ad-hide preference changed while this dialog was
        // open.
        intent.putExtra("needRestart", needRestart);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        super.onDestroy();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        adHide();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // User cancellation shows no message. An already-owned error is not shown as an error
        // either: the check below treats it the same as a completed purchase.
        if (errorCode != Constants.BILLING_RESPONSE_RESULT_USER_CANCELED
                && errorCode != Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            Toast.makeText(context, getText(R.string.purchased_error) + " code: " + errorCode,
                    Toast.LENGTH_LONG).show();
        if (errorCode == Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            adHide();
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");
        boolean isHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);

        // The price is looked up only while the product is unowned and the preference is unset; in
        // every other case the dialog goes straight to adHide.
        if (!bp.isPurchased("ad_free") && !isHide) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add("ad_free");
            List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(ids);
            // Only one id was requested, so only the first entry is used; a null or empty result
            // leaves the price text as it is.
            if (skuDetails != null && !skuDetails.isEmpty())
                tvPrice.setText(skuDetails.get(0).priceText);
        } else
            adHide();
    }

    /**
     * Puts the dialog into its final state. It can run from initialization, a purchase, an
     * already-owned error or a tap, but it writes the preference and raises needRestart only on
     * the first run that finds the preference false.
     */
    private void adHide(){
        llDiasable.setClickable(false);
        tvAds.setText(context.getString(R.string.ads_disable_ok));
        tvPrice.setVisibility(View.GONE);
        boolean isHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);

        if(!isHide){
            Utils.savePreferenceBoolean(context, R.string.pref_key_ad_hide, true);

            needRestart = true;
        }
    }
}
