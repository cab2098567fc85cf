// Stands in for javax.inject.Provider (R8 name h9.a_2).
package h9;

import javax.inject.Provider;

public interface a_2<T> extends Provider<T> {
}
