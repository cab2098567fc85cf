package fundsfilling;

/**
 * The view of the funds filling screen, as its presenter sees it.
 */
public interface FundsFillingViewContract {
}
