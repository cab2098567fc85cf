package ru.zenrenix.taxophone;

import android.app.Application;

public class TaxophoneApplication extends Application {

    private static TaxophoneApplication sInstance;

    public static TaxophoneApplication instance() {
        return sInstance;
    }

    public static TaxophoneApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
