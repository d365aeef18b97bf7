/* Stand-in for the ekqr payment SDK (see PaymentSdk.java): why a payment failed. */
package in.ekqr.lib;

public final class PgError {
    private final String code;
    private final String message;

    PgError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
