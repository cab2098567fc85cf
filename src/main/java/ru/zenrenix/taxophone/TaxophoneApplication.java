package ru.zenrenix.taxophone;

import android.app.Application;

import app.di.AppGraph;
import app.injection.AppComponentProvider;

public class TaxophoneApplication extends Application {

    private static TaxophoneApplication sInstance;

    private AppGraph appComponent;

    public static TaxophoneApplication instance() {
        return sInstance;
    }

    public static TaxophoneApplication getInstance() {
        return sInstance;
    }

    /**
     * The app graph, built once in onCreate.
     */
    public AppGraph getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: building the graph runs providers that read resources through instance().
        sInstance = this;
        appComponent = new AppComponentProvider(this).getComponent();
    }
}
