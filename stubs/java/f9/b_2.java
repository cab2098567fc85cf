// Stands in for io.reactivex.subjects.PublishSubject (R8 name f9.b_2), wrapping RxJava 2's final class.
package f9;

import io.reactivex.subjects.PublishSubject;

public class b_2<T> extends f8.o_2<T> {
    private final PublishSubject<T> subject;

    private b_2(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> b_2<T> j0() {
        return new b_2<>(PublishSubject.create());
    }

    public void c(T value) {
        subject.onNext(value);
    }

    public void onComplete() {
        subject.onComplete();
    }
}
