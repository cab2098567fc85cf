package orders;

/**
 * Drives the current orders view while it is attached.
 */
public class OrdersPresenterImpl implements OrdersPresenter {
    private OrdersViewContract view;

    @Override
    public void attachView(OrdersViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
