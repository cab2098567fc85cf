package balancedetail;

/**
 * The view of the balance detail screen, as its presenter sees it.
 */
public interface BalanceDetailViewContract {
}
