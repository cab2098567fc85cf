// Stands in for kotlin.jvm.functions.Function1 (R8 name t9.l_2), handing on to kotlin-stdlib.
package t9;

import kotlin.jvm.functions.Function1;

public interface l_2<P, R> extends Function1<P, R> {
}
