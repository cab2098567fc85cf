// Stands in for io.reactivex.processors.BehaviorProcessor (R8 name d9.a_2), wrapping RxJava 2's final class.
package d9;

import io.reactivex.processors.BehaviorProcessor;

public class a_2<T> extends f8.f_2<T> {
    private final BehaviorProcessor<T> processor;

    private a_2(BehaviorProcessor<T> processor) {
        super(processor);
        this.processor = processor;
    }

    public static <T> a_2<T> x0() {
        return new a_2<>(BehaviorProcessor.create());
    }

    public void c(T value) {
        processor.onNext(value);
    }
}
