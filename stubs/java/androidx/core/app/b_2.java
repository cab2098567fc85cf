// Stands in for androidx.core.app.ActivityCompat (R8 name androidx.core.app.b_2), handing on to androidx.core.
package androidx.core.app;

import android.app.Activity;

public final class b_2 {
    private b_2() {
    }

    public static void b(Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }
}
