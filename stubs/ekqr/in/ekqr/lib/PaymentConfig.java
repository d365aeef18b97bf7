/* Stand-in for the ekqr payment SDK (see PaymentSdk.java): what a payment is started with. */
package in.ekqr.lib;

import android.content.Context;

public final class PaymentConfig {

    final String sessionId;
    final PaymentCallback callback;

    private PaymentConfig(String sessionId, PaymentCallback callback) {
        this.sessionId = sessionId;
        this.callback = callback;
    }

    public static final class Builder {
        private String sessionId;
        private PaymentCallback callback;

        public Builder(Context context) {
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder callback(PaymentCallback callback) {
            this.callback = callback;
            return this;
        }

        public PaymentConfig build() {
            return new PaymentConfig(sessionId, callback);
        }
    }
}
