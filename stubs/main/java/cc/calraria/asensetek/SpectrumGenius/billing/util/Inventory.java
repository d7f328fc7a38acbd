/*
 * Stand-in for Inventory of the in-app billing helper (billing.util), the store billing glue that
 * cannot be had here: the items the user owns, with the member PurchaseActivity uses.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

public class Inventory {

    /**
     * No store account is reached here, so it owns no item.
     */
    public boolean hasPurchase(String sku) {
        return false;
    }
}
