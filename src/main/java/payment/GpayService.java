package payment;

import io.reactivex.Completable;

/**
 * Confirms the Google Pay payment of an order. Google Pay is not offered by this build, so there is never a
 * payment to confirm.
 */
public class GpayService {

    public Completable confirmPayment() {
        return Completable.complete();
    }
}
