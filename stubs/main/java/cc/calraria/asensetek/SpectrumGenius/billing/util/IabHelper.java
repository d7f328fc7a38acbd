/*
 * Stand-in for IabHelper of the in-app billing helper (billing.util), the glue to the store's
 * billing service, which cannot be had here: the members PurchaseActivity calls. Setup finishes,
 * the inventory holds only what the store account owns (nothing: the app never adds to it, so the
 * answer is unpaid), and a purchase flow fails because no store sells the item. Only code among
 * the tests, in this package, may put an item in the account (ownedSkus).
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * The items the store account owns. Empty: only a test in this package adds to it.
     */
    static final Set<String> ownedSkus = new LinkedHashSet<String>();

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
        final Inventory inventory = new Inventory();
        for (String sku : ownedSkus) {
            inventory.addPurchase(new Purchase(sku));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /**
     * No store sells the item, so the flow ends at once with a failure and no purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        if (ownedSkus.contains(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not available for purchase: " + sku);
        }
        listener.onIabPurchaseFinished(result, null);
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
