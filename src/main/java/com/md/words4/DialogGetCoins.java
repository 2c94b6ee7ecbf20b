/*
 * Lets the player earn coins in two ways: by watching a rewarded video for 30 coins, or by buying
 * a pack of 300, 1000, 3000 or 7000 coins through in-app billing. onCreate starts both the ad
 * loader and the billing client. Their callbacks enable the video row, fill in pack prices and add
 * coins to the balance stored in CoinRepository. After every credit, and again when the dialog is
 * destroyed, a local broadcast goes to ActivityMain or ActivityGame depending on the fragment tag
 * "Main" or "Game", so the host can redraw its coin count or react to the close.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.md.words4.model.CoinRepository;

import java.util.ArrayList;
import java.util.List;

public class DialogGetCoins extends DialogFragment implements RewardedVideoAdListener,
        BillingProcessor.IBillingHandler {
    private static final String TAG = "myLog_DlgGetCoins";

    /**
     * Created in onCreate and released in onDestroy. Purchases started from the pack rows return
     * through onActivityResult, and the client then calls onProductPurchased or onBillingError.
     */
    private BillingProcessor bp;
    /**
     * Makes onBillingInitialized fetch and write the price listing only once for each fragment
     * instance, even if initialization is reported more than once.
     */
    private boolean isGetDetails;
    /**
     * Cleared when a video starts and set when its reward is granted. onRewardedVideoAdClosed
     * reads it, so a video closed before the reward shows no coin toast.
     */
    private boolean videoRewarded;

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Captured in onCreate and used by every ad and billing callback for coin storage, strings and
     * toasts.
     */
    private Context context;

    private TextView tvVideoAd;
    private TextView tvPrice300;
    private TextView tvPrice1000;
    private TextView tvPrice3000;
    private TextView tvPrice7000;

    private LinearLayout llVideoAd;
    private LinearLayout llBuy300;
    private LinearLayout llBuy1000;
    private LinearLayout llBuy3000;
    private LinearLayout llBuy7000;


    public static DialogGetCoins newInstance(){
        return new DialogGetCoins();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        Log.d(TAG, "onCreate");

        // The ad SDK is initialized and the first video is requested as soon as the dialog is
        // created, so a video can be loaded before the user taps the video row.
        MobileAds.initialize(context, getString(R.string.ads_app_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        bp = new BillingProcessor(context, "YOUR_LICENSE_KEY", this);
        bp.initialize();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_get_coins, null);

        ImageButton btnClose = v.findViewById(R.id.ib_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        tvVideoAd = v.findViewById(R.id.tv_video_ad);
        llVideoAd = v.findViewById(R.id.ll_video_ad);
        llVideoAd.setOnClickListener(onBtnVideoClickListener);

        tvPrice300 = v.findViewById(R.id.tv_price_300);
        tvPrice1000 = v.findViewById(R.id.tv_price_1000);
        tvPrice3000 = v.findViewById(R.id.tv_price_3000);
        tvPrice7000 = v.findViewById(R.id.tv_price_7000);

        llBuy300 = v.findViewById(R.id.ll_buy_300);
        llBuy1000 = v.findViewById(R.id.ll_buy_1000);
        llBuy3000 = v.findViewById(R.id.ll_buy_3000);
        llBuy7000 = v.findViewById(R.id.ll_buy_7000);

        llBuy300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coin packs are meant to be bought many times, so a purchase still recorded as
                // owned is consumed first; otherwise billing would refuse to sell the same pack
                // again. onProductPurchased does not consume, so each purchase is consumed at the
                // next tap on the same pack.
                if (bp.isPurchased("coins_300"))
                    bp.consumePurchase("coins_300");

                bp.purchase(getActivity(), "coins_300");
            }
        });

        llBuy1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bp.isPurchased("coins_1000"))
                    bp.consumePurchase("coins_1000");

                bp.purchase(getActivity(), "coins_1000");
            }
        });

        llBuy3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bp.isPurchased("coins_3000"))
                    bp.consumePurchase("coins_3000");

                bp.purchase(getActivity(), "coins_3000");
            }
        });

        llBuy7000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bp.isPurchased("coins_7000"))
                    bp.consumePurchase("coins_7000");

                bp.purchase(getActivity(), "coins_7000");
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");

        // The billing client gets the result first; only results it does not handle fall through
        // to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (bp != null)
            bp.release();
        // The rewarded ad is destroyed with the same context it was created with in onCreate.
        rewardedVideoAd.destroy(context);

        // The tag passed when the dialog was shown chooses which activity receives the dismiss
        // broadcast; any tag other than "Main" or "Game" sends nothing.
        switch (getTag()){
            case "Main": {
                Intent intent = new Intent(ActivityMain.BROADCAST_ACTION);
                intent.putExtra("DO", ActivityMain.ACTION_DISMISS_COINS);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case "Game": {
                Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
                intent.putExtra("DO", ActivityGame.ACTION_DISMISS_COINS);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
        }

        super.onDestroy();
    }

    View.OnClickListener onBtnVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until a video has loaded; onRewardedVideoAdLoaded enables the label
            // to show that a video is ready.
            if (rewardedVideoAd.isLoaded())
                rewardedVideoAd.show();
        }
    };

    ////////// ADS ////////////////////////////////////////////////////////////////////////////////
    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The flag is set here so the toast appears when the video closes. The reward is a fixed
        // 30 coins added to the stored balance, so a balance of 120 is saved as 150 before the
        // host is told to redraw.
        videoRewarded = true;
        int coins = CoinRepository.getAmount(context);
        coins += 30;
        CoinRepository.updateAmount(context, coins);

        switch (getTag()){
            case "Main": {
                Intent intent = new Intent(ActivityMain.BROADCAST_ACTION);
                intent.putExtra("DO", ActivityMain.ACTION_DISPLAY_COINS);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case "Game": {
                Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
                intent.putExtra("DO", ActivityGame.ACTION_DISPLAY_COINS);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Each rewarded video plays only once, so a new one is requested on every close so that
        // the next tap has something to show.
        loadRewardedVideoAd();
        if (videoRewarded)
            Toast.makeText(context, getText(R.string.accrued_30_coins),
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The label stays enabled from load until the next video starts; onRewardedVideoStarted
        // disables it until the reload after close completes.
        tvVideoAd.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
        tvVideoAd.setEnabled(false);
        videoRewarded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    ///////// PURCHASE /////////////////////////////////////////////////////////////////////////////
    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        // Stays 0 for any product id other than the four packs, which skips both the credit and
        // the broadcast below.
        int coins = 0;

        switch (productId) {
            case "coins_300":
                coins = 300;
                Toast.makeText(context, getText(R.string.accrued_300_coins),
                        Toast.LENGTH_LONG).show();
                break;
            case "coins_1000":
                coins = 1000;
                Toast.makeText(context, getText(R.string.accrued_1000_coins),
                        Toast.LENGTH_LONG).show();
                break;
            case "coins_3000":
                coins = 3000;
                Toast.makeText(context, getText(R.string.accrued_3000_coins),
                        Toast.LENGTH_LONG).show();
                break;
            case "coins_7000":
                coins = 7000;
                Toast.makeText(context, getText(R.string.accrued_7000_coins),
                        Toast.LENGTH_LONG).show();
                break;
        }

        if (coins > 0){
            // The pack size is added to the current stored balance: buying coins_1000 with a
            // balance of 250 saves 1250.
            coins += CoinRepository.getAmount(context);
            CoinRepository.updateAmount(context, coins);

            switch (getTag()){
                case "Main": {
                    Intent intent = new Intent(ActivityMain.BROADCAST_ACTION);
                    intent.putExtra("DO", ActivityMain.ACTION_DISPLAY_COINS);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
                }
                case "Game": {
                    Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
                    intent.putExtra("DO", ActivityGame.ACTION_DISPLAY_COINS);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Only user cancellation is silent; every other billing error, including an already-owned
        // item, is shown with its numeric code.
        if (errorCode != Constants.BILLING_RESPONSE_RESULT_USER_CANCELED)
            Toast.makeText(context, getText(R.string.purchased_error) + " code: " + errorCode,
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        // The listing is requested for all four pack ids in a single call.
        if (!isGetDetails) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add("coins_300");
            ids.add("coins_1000");
            ids.add("coins_3000");
            ids.add("coins_7000");

            List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(ids);

            // Entries are matched by product id, so their order in the result does not matter; a
            // pack missing from the result keeps the price text from the layout.
            if (skuDetails != null)
                for (SkuDetails details : skuDetails)
                    switch (details.productId) {
                        case "coins_300":
                            tvPrice300.setText(details.priceText);
                            break;
                        case "coins_1000":
                            tvPrice1000.setText(details.priceText);
                            break;
                        case "coins_3000":
                            tvPrice3000.setText(details.priceText);
                            break;
                        case "coins_7000":
                            tvPrice7000.setText(details.priceText);
                            break;
                    }

            isGetDetails = true;
        }
    }
}
