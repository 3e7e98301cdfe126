/*
 * Stand-in for a store purchase (see GRNTSWRD_IabHelper); the stand-in store never makes one.
 */
package util;

public class GRNTSWRD_Purchase {

    private String sku;

    public GRNTSWRD_Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
