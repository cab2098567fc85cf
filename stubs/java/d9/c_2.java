// Stands in for io.reactivex.processors.PublishProcessor (R8 name d9.c_2), wrapping RxJava 2's final class.
package d9;

import io.reactivex.processors.PublishProcessor;

public class c_2<T> extends f8.f_2<T> {
    private final PublishProcessor<T> processor;

    private c_2(PublishProcessor<T> processor) {
        super(processor);
        this.processor = processor;
    }

    public static <T> c_2<T> x0() {
        return new c_2<>(PublishProcessor.create());
    }

    public void c(T value) {
        processor.onNext(value);
    }
}
