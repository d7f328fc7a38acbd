/*
 * Stand-in for Purchase of the in-app billing helper (billing.util), the store billing glue that
 * cannot be had here: an owned item, with the member PurchaseActivity uses. No purchase is ever
 * made here, so none is created.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

public class Purchase {

    private String mSku;

    public String getSku() {
        return mSku;
    }
}
