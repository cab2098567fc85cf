// Stands in for io.reactivex.disposables.CompositeDisposable (R8 name i8.a_2), wrapping the final RxJava 2 class.
package i8;

import io.reactivex.disposables.CompositeDisposable;

public final class a_2 implements b_2 {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public boolean a(b_2 disposable) {
        return disposables.add(disposable);
    }

    public void e() {
        disposables.clear();
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
