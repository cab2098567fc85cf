// Stands in for io.reactivex.ObservableSource (R8 name f8.p_2).
package f8;

import io.reactivex.ObservableSource;

public interface p_2<T> extends ObservableSource<T> {
}
