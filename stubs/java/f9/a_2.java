// Stands in for io.reactivex.subjects.BehaviorSubject (R8 name f9.a_2), wrapping RxJava 2's final class.
package f9;

import io.reactivex.subjects.BehaviorSubject;

public class a_2<T> extends f8.o_2<T> {
    private final BehaviorSubject<T> subject;

    private a_2(BehaviorSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> a_2<T> j0() {
        return new a_2<>(BehaviorSubject.create());
    }

    public static <T> a_2<T> k0(T defaultValue) {
        return new a_2<>(BehaviorSubject.createDefault(defaultValue));
    }

    public void c(T value) {
        subject.onNext(value);
    }

    public void a(Throwable error) {
        subject.onError(error);
    }

    public void onComplete() {
        subject.onComplete();
    }
}
