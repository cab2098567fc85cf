// Stands in for io.reactivex.MaybeSource (R8 name f8.n_2).
package f8;

import io.reactivex.MaybeSource;

public interface n_2<T> extends MaybeSource<T> {
}
