/*
 * Stand-in for the store's billing result (see GRNTSWRD_IabHelper): a response code and a message.
 */
package util;

public class GRNTSWRD_IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private int response;
    private String message;

    public GRNTSWRD_IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
