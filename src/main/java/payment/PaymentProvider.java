package payment;

import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;

/**
 * The payment ways of the order besides cash and card. Google Pay is not offered by this build.
 */
public class PaymentProvider {

    public boolean isGpayEnabled() {
        return false;
    }

    public GpayTransaction getGpayTransaction() {
        return null;
    }
}
