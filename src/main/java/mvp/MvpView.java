package mvp;

/**
 * A presenter that drives one view of type V between attachView and detachView.
 */
public interface MvpView<V> {
    void attachView(V view);

    void detachView();
}
