/* Stand-in for the ekqr payment SDK (see PaymentSdk.java): told how a payment ended. */
package in.ekqr.lib;

public interface PaymentCallback {
    void onSuccess(PaymentResult result);

    void onFailure(PgError error);

    void onCancel();
}
