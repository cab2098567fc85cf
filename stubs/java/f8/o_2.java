// Stands in for io.reactivex.Observable (R8 name f8.o_2), wrapping RxJava 2's Observable.
package f8;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class o_2<T> implements p_2<T> {
    final Observable<T> source;

    public o_2(Observable<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    public static <T> o_2<T> x() {
        return new o_2<>(Observable.empty());
    }

    public b_2 N() {
        return new b_2(source.ignoreElements());
    }

    public <R> o_2<R> B(Function<? super T, ? extends v_2<? extends R>> mapper) {
        return new o_2<>(source.flatMapSingle(mapper));
    }

    public o_2<T> S(Scheduler scheduler) {
        return new o_2<>(source.observeOn(scheduler));
    }

    public i8.b_2 X(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return b_2.handle(source.subscribe(onNext, onError));
    }

    public o_2<T> a0(Scheduler scheduler) {
        return new o_2<>(source.subscribeOn(scheduler));
    }
}
