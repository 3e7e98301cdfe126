/*
 * Stand-in for the store's in-app billing helper: there is no store here. Setup succeeds, the
 * inventory holds no purchase, and a purchase flow always answers unpaid (a failure result).
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GRNTSWRD_IabHelper {

    /** The store's answer when the user leaves the purchase without paying. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(GRNTSWRD_IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(GRNTSWRD_IabResult result, GRNTSWRD_Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(GRNTSWRD_IabResult result, GRNTSWRD_Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public GRNTSWRD_IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new GRNTSWRD_IabResult(GRNTSWRD_IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new GRNTSWRD_IabResult(GRNTSWRD_IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new GRNTSWRD_Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(new GRNTSWRD_IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
    }

    /** No store screen is ever started, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
    }
}
