package payment;

import f8.b_2;

/**
 * Confirms the Google Pay payment of an order. Google Pay is not offered by this build, so there is never a
 * payment to confirm.
 */
public class GpayService {

    public b_2 confirmPayment() {
        return b_2.h();
    }
}
