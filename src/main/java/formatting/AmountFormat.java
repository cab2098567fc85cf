package formatting;

/**
 * The format pattern of a money amount: whole amounts without decimals, others with two.
 */
public final class AmountFormat {

    private AmountFormat() {
    }

    public static String getPattern(Double amount) {
        return amount % 1 == 0 ? "%.0f" : "%.2f";
    }
}
