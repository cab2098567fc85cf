// Stands in for io.reactivex.SingleSource (R8 name f8.v_2).
package f8;

import io.reactivex.SingleSource;

public interface v_2<T> extends SingleSource<T> {
}
