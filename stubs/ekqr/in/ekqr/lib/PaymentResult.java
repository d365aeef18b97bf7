/* Stand-in for the ekqr payment SDK (see PaymentSdk.java): a paid payment. */
package in.ekqr.lib;

public final class PaymentResult {
    public final String transactionId;

    PaymentResult(String transactionId) {
        this.transactionId = transactionId;
    }
}
