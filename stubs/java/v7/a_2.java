// Stands in for dagger.internal.DoubleCheck (R8 name v7.a_2), handing on to the Dagger runtime.
package v7;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class a_2 {
    private a_2() {
    }

    public static <T> h9.a_2<T> a(h9.a_2<T> delegate) {
        Provider<T> cached = DoubleCheck.provider(delegate);
        return new h9.a_2<T>() {
            @Override
            public T get() {
                return cached.get();
            }
        };
    }
}
