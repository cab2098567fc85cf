// Stands in for io.reactivex.schedulers.Schedulers (R8 name e9.a_2), handing on to RxJava 2.
package e9;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    public static Scheduler b() {
        return Schedulers.io();
    }
}
