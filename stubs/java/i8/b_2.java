// Stands in for io.reactivex.disposables.Disposable (R8 name i8.b_2), handing on to RxJava 2.
package i8;

import io.reactivex.disposables.Disposable;

public interface b_2 extends Disposable {
    default void f() {
        dispose();
    }

    default boolean k() {
        return isDisposed();
    }
}
