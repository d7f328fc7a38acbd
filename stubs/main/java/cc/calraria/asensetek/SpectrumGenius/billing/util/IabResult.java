/*
 * Stand-in for IabResult of the in-app billing helper (billing.util), the store billing glue that
 * cannot be had here: the outcome of a billing call, with the members PurchaseActivity uses.
 */
package cc.calraria.asensetek.SpectrumGenius.billing.util;

/**
 * A response code (0 = OK) and a message saying what happened.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
