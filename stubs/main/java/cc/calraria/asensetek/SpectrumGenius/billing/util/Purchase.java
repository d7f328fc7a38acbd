/*
 * Stand-in for Purchase of the in-app billing helper (billing.util), the store billing glue that
 * cannot be had here: an owned item, with the member PurchaseActivity uses.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
