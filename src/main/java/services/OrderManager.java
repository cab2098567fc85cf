package services;

import config.RemoteConfig;

/**
 * How the order being made is paid: with bonuses or not, by which client code, cashless or not.
 */
public class OrderManager {

    private boolean bonusApplied;
    private String clientCode;
    /** Null until the user answered the cashless offer. */
    private Boolean cashless;

    /** The service takes cash, so an order can always be paid. */
    public boolean isPaymentAvailable() {
        return RemoteConfig.getInstance().getBoolean("use_cash_payment");
    }

    public void setBonusApplied(boolean bonusApplied) {
        this.bonusApplied = bonusApplied;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /** The user took the cashless offer. */
    public void acceptOrder() {
        cashless = true;
    }

    /** The user declined the cashless offer. */
    public void rejectOrder() {
        cashless = false;
    }

    /** The choices made for paying the order start over. */
    public void reset() {
        bonusApplied = false;
        clientCode = null;
        cashless = null;
    }
}
