/*
 * Test scope only: the store account behind the billing stand-in (IabHelper), for tests that need
 * an item owned ("paid"). Nothing in the app's build can reach it.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

public class StoreAccount {

    /** The account now owns sku: IabHelper's inventory lists it. */
    public static void own(String sku) {
        IabHelper.ownedSkus.add(sku);
    }

    /** The account owns nothing again (static state: call it after a test that used own). */
    public static void clear() {
        IabHelper.ownedSkus.clear();
    }
}
