// Stands in for javax.inject.Provider (R8 name h9.a_2); factories that only offer static provide methods keep the default get().
package h9;

import javax.inject.Provider;

public interface a_2<T> extends Provider<T> {
    @Override
    default T get() {
        throw new UnsupportedOperationException(getClass().getName() + " only provides through its static methods");
    }
}
