package results;

/**
 * The outcome of refreshing the order: a screen that gets one shows its order again.
 */
public class OrderResult {
}
