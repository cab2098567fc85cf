// Stands in for io.reactivex.Maybe (R8 name f8.j_2), wrapping RxJava 2's Maybe.
package f8;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class j_2<T> implements n_2<T> {
    final Maybe<T> source;

    public j_2(Maybe<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(MaybeObserver<? super T> observer) {
        source.subscribe(observer);
    }

    public static <T> j_2<T> l(Callable<? extends T> callable) {
        return new j_2<>(Maybe.fromCallable(callable));
    }

    public j_2<T> f(Consumer<? super T> onSuccess) {
        return new j_2<>(source.doOnSuccess(onSuccess));
    }

    public <R> j_2<R> i(Function<? super T, ? extends n_2<? extends R>> mapper) {
        return new j_2<>(source.flatMap(mapper));
    }

    public b_2 m() {
        return new b_2(source.ignoreElement());
    }

    public <R> j_2<R> p(Function<? super T, ? extends R> mapper) {
        return new j_2<>(source.map(mapper));
    }

    public j_2<T> q(Scheduler scheduler) {
        return new j_2<>(source.observeOn(scheduler));
    }

    public j_2<T> t(Function<? super Throwable, ? extends T> valueSupplier) {
        return new j_2<>(source.onErrorReturn(valueSupplier));
    }

    public i8.b_2 v(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return b_2.handle(source.subscribe(onSuccess, onError));
    }

    public j_2<T> y(Scheduler scheduler) {
        return new j_2<>(source.subscribeOn(scheduler));
    }
}
