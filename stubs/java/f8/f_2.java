// Stands in for io.reactivex.Flowable (R8 name f8.f_2), wrapping RxJava 2's Flowable.
package f8;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Subscriber;

public class f_2<T> implements vc.a_2<T> {
    final Flowable<T> source;

    public f_2(Flowable<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    public static <T> f_2<T> U(T item) {
        return new f_2<>(Flowable.just(item));
    }

    public f_2<T> w(Consumer<? super T> onNext) {
        return new f_2<>(source.doOnNext(onNext));
    }

    public f_2<T> C(Predicate<? super T> predicate) {
        return new f_2<>(source.filter(predicate));
    }

    public <R> f_2<R> E(Function<? super T, ? extends vc.a_2<? extends R>> mapper) {
        return new f_2<>(source.flatMap(mapper));
    }

    public <R> f_2<R> L(Function<? super T, ? extends v_2<? extends R>> mapper) {
        return new f_2<>(source.flatMapSingle(mapper));
    }

    public b_2 Q() {
        return new b_2(source.ignoreElements());
    }

    public f_2<T> X(Scheduler scheduler) {
        return new f_2<>(source.observeOn(scheduler));
    }

    public f_2<T> i0(Predicate<? super Throwable> predicate) {
        return new f_2<>(source.retry(predicate));
    }

    public i8.b_2 l0(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return b_2.handle(source.subscribe(onNext, onError));
    }

    public f_2<T> onErrorResumeNext(Function<? super Throwable, ? extends vc.a_2<? extends T>> resumeFunction) {
        return new f_2<>(source.onErrorResumeNext(resumeFunction));
    }

    public f_2<T> p0(Scheduler scheduler) {
        return new f_2<>(source.subscribeOn(scheduler));
    }
}
