package services;

import config.RemoteConfig;

/**
 * How the order being made is paid: with bonuses or not, by which client code, cashless or not.
 */
public class OrderManager {

    private boolean bonusApplied;
    private double bonusAmount;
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

    /** The part of the price that the bonus hint offered to pay with bonuses. */
    public void setBonusAmount(double bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    /** What the order pays with bonuses: the offered part once the user took it, else nothing. */
    public double getBonusAmount() {
        return bonusApplied ? bonusAmount : 0;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /** The client whose bonuses pay, once the user took the bonus hint. */
    public String getClientCode() {
        return clientCode;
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
        bonusAmount = 0;
        clientCode = null;
        cashless = null;
    }
}
