// Stands in for kotlin.jvm.functions.Function0 (R8 name t9.a_2), handing on to kotlin-stdlib.
package t9;

import kotlin.jvm.functions.Function0;

public interface a_2<R> extends Function0<R> {
}
