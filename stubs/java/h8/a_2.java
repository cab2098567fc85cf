// Stands in for io.reactivex.android.schedulers.AndroidSchedulers (R8 name h8.a_2), handing on to RxAndroid.
package h8;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {
    }

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
