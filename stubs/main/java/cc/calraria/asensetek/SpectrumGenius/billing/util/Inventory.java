/*
 * Stand-in for Inventory of the in-app billing helper (billing.util), the store billing glue that
 * cannot be had here: the items the user owns, with the member PurchaseActivity uses.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }
}
