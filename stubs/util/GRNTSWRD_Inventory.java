/*
 * Stand-in for the store's inventory (see GRNTSWRD_IabHelper): it owns no purchase.
 */
package util;

public class GRNTSWRD_Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
