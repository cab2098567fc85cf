// Stands in for io.reactivex.Single (R8 name f8.t_2), wrapping RxJava 2's Single.
package f8;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class t_2<T> implements v_2<T> {
    final Single<T> source;

    public t_2(Single<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    public static <T> t_2<T> o(Callable<? extends T> callable) {
        return new t_2<>(Single.fromCallable(callable));
    }

    public static <T> t_2<T> q(T item) {
        return new t_2<>(Single.just(item));
    }

    public static <T> t_2<T> error(Throwable error) {
        return new t_2<>(Single.error(error));
    }

    public t_2<T> e(long delay, TimeUnit unit) {
        return new t_2<>(source.delay(delay, unit));
    }

    public t_2<T> doOnError(Consumer<? super Throwable> onError) {
        return new t_2<>(source.doOnError(onError));
    }

    public t_2<T> h(Consumer<? super T> onSuccess) {
        return new t_2<>(source.doOnSuccess(onSuccess));
    }

    public j_2<T> k(Predicate<? super T> predicate) {
        return new j_2<>(source.filter(predicate));
    }

    public <R> t_2<R> l(Function<? super T, ? extends v_2<? extends R>> mapper) {
        return new t_2<>(source.flatMap(mapper));
    }

    public b_2 m(Function<? super T, ? extends b_2> mapper) {
        return new b_2(source.flatMapCompletable(mapper));
    }

    public b_2 p() {
        return new b_2(source.ignoreElement());
    }

    public <R> t_2<R> r(Function<? super T, ? extends R> mapper) {
        return new t_2<>(source.map(mapper));
    }

    public t_2<T> u(Scheduler scheduler) {
        return new t_2<>(source.observeOn(scheduler));
    }

    public t_2<T> y() {
        return new t_2<>(source.retry());
    }

    public i8.b_2 B(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return b_2.handle(source.subscribe(onSuccess, onError));
    }

    public t_2<T> D(Scheduler scheduler) {
        return new t_2<>(source.subscribeOn(scheduler));
    }

    public f_2<T> E() {
        return new f_2<>(source.toFlowable());
    }

    public j_2<T> F() {
        return new j_2<>(source.toMaybe());
    }

    public o_2<T> G() {
        return new o_2<>(source.toObservable());
    }
}
