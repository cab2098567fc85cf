// Stands in for kotlin.ranges.RangesKt (R8 name y9.d_2), handing on to kotlin-stdlib.
package y9;

import kotlin.ranges.RangesKt;

public final class d_2 {
    private d_2() {
    }

    public static double b(double value, double minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }
}
