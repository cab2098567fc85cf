// Stands in for io.reactivex.Completable (R8 name f8.b_2), wrapping RxJava 2's Completable.
package f8;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class b_2 implements CompletableSource {
    final Completable source;

    public b_2(Completable source) {
        this.source = source;
    }

    @Override
    public void subscribe(CompletableObserver observer) {
        source.subscribe(observer);
    }

    public static b_2 h() {
        return new b_2(Completable.complete());
    }

    public static b_2 D(long delay, TimeUnit unit) {
        return new b_2(Completable.timer(delay, unit));
    }

    public static b_2 s(b_2... sources) {
        return new b_2(Completable.mergeArray(sources));
    }

    public static b_2 p(Action action) {
        return new b_2(Completable.fromAction(action));
    }

    public static b_2 i(Callable<? extends b_2> supplier) {
        return new b_2(Completable.defer(supplier));
    }

    public b_2 e(b_2 next) {
        return new b_2(source.andThen(next));
    }

    public <T> f_2<T> f(vc.a_2<T> next) {
        return new f_2<>(source.andThen(next));
    }

    public <T> t_2<T> g(v_2<T> next) {
        return new t_2<>(source.andThen(next));
    }

    public b_2 j(long delay, TimeUnit unit) {
        return new b_2(source.delay(delay, unit));
    }

    public b_2 doOnError(Consumer<? super Throwable> onError) {
        return new b_2(source.doOnError(onError));
    }

    public b_2 l(Action onFinally) {
        return new b_2(source.doFinally(onFinally));
    }

    public b_2 m(Action onComplete) {
        return new b_2(source.doOnComplete(onComplete));
    }

    public b_2 t(Scheduler scheduler) {
        return new b_2(source.observeOn(scheduler));
    }

    public b_2 C(Scheduler scheduler) {
        return new b_2(source.subscribeOn(scheduler));
    }

    public i8.b_2 z(Action onComplete) {
        return handle(source.subscribe(onComplete));
    }

    public i8.b_2 A(Action onComplete, Consumer<? super Throwable> onError) {
        return handle(source.subscribe(onComplete, onError));
    }

    /** Gives a subscription of the wrapped RxJava types out as the app's disposable type. */
    static i8.b_2 handle(Disposable subscription) {
        return new i8.b_2() {
            @Override
            public void dispose() {
                subscription.dispose();
            }

            @Override
            public boolean isDisposed() {
                return subscription.isDisposed();
            }
        };
    }
}
