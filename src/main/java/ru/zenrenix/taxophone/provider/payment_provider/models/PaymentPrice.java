package ru.zenrenix.taxophone.provider.payment_provider.models;

/**
 * The price of an order with what comes off it: a discount, and the bonus points spent on it.
 */
public class PaymentPrice {
    private final double price;
    private final double discount;
    private final double bonusDiscount;

    public PaymentPrice(double price, double discount, double bonusDiscount) {
        this.price = price;
        this.discount = discount;
        this.bonusDiscount = bonusDiscount;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getBonusDiscount() {
        return bonusDiscount;
    }

    public boolean hasBonusDiscount() {
        return bonusDiscount > 0;
    }
}
