/*
 * Stand-in for IabHelper of the in-app billing helper (billing.util), the glue to the store's
 * billing service, which cannot be had here: the members PurchaseActivity calls. Setup finishes,
 * the inventory is empty (no store account owns anything here, so the answer is unpaid), and a
 * purchase flow fails because no store sells the item.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The key is what the store's signatures would be checked with; no signed answer ever comes
     * here, so it is not kept.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
                }
            }
        });
    }

    /**
     * No store sells the item, so the flow ends at once with a failure and no purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not available for purchase: " + sku), null);
    }

    /**
     * launchPurchaseFlow starts no store activity, so no activity result is ever a purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }
}
