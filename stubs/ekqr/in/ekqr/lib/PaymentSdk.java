/*
 * Stand-in for the ekqr payment SDK, which no registry here serves. It is a billing stand-in: no
 * payment page is shown and nobody can pay, so every payment it starts answers unpaid (onFailure
 * without a session, else onCancel) on the main thread. Only a test's own call to
 * reportPaymentForTest makes it report a payment.
 */
package in.ekqr.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PaymentSdk {

    private static PaymentConfig config;

    private PaymentSdk() {
    }

    public static void init(PaymentConfig paymentConfig) {
        config = paymentConfig;
    }

    public static void startPayment(Activity activity) {
        PaymentConfig started = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started.sessionId == null || started.sessionId.isEmpty()) {
                started.callback.onFailure(new PgError("NO_SESSION", "No payment session"));
            } else {
                started.callback.onCancel();
            }
        });
    }

    /** For tests only: reports that the started payment was paid, as the SDK would. */
    public static void reportPaymentForTest(String transactionId) {
        PaymentConfig started = config;
        new Handler(Looper.getMainLooper()).post(() -> started.callback.onSuccess(new PaymentResult(transactionId)));
    }
}
