/*
 * One class serves two roles. The process-wide instance from get() hands out AddCard
 * sub-components. Instances from the builder set the HTTP client builder of a PushApiProvider, or
 * the client of a TMGeoserviceProvider, from the modules given to them. Neither the setters nor
 * build() check anything, so a module that was never set reaches the factories as null.
 */
package app.di;

import app.di.modules.AddCardModule;
import app.di.modules.ClientBuilderFactory;
import app.di.modules.HttpClientBuilderFactory;
import app.di.modules.OkHttpClientBuilderProvider;
import app.di.modules.PushModule;
import app.push.PushApiProvider;
import app.push.PushClientInjector;

import geoservice.TMGeoserviceInjector;
import geoservice.TMGeoserviceProvider;

import ru.zenrenix.taxophone.ui.add_card.AddCardActivity;

/**
 * Fills the client builders of the push API and geoservice providers from the module each caller builds it with;
 * the app's own one (get()) hands out the screen components.
 */
public final class AppComponent implements ConfigInjector {
    private static AppComponent app;

    private final PushModule pushModule;
    private final OkHttpClientBuilderProvider okHttpClientBuilderProvider;

    private AppComponent(Builder builder) {
        pushModule = builder.pushModule;
        okHttpClientBuilderProvider = builder.okHttpClientBuilderProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. It is built from a builder
     * with nothing set, so its pushModule and okHttpClientBuilderProvider are null.
     */
    public static synchronized AppComponent get() {
        if (app == null) {
            app = builder().build();
        }
        return app;
    }

    /**
     * Each call wraps the given module in a new builder, and the module is not checked for null.
     */
    public AddCardComponentBuilder plus(AddCardModule module) {
        return new AddCardComponentBuilder(module);
    }

    @Override
    public void inject(PushApiProvider provider) {
        // Calls HttpClientBuilderFactory.provide on every inject rather than keeping its result in
        // this class.
        PushClientInjector.setClientBuilder(provider, HttpClientBuilderFactory.provide(pushModule));
    }

    public void inject(TMGeoserviceProvider provider) {
        TMGeoserviceInjector.setClient(provider, ClientBuilderFactory.provide(okHttpClientBuilderProvider));
    }

    public static final class Builder {
        private PushModule pushModule;
        private OkHttpClientBuilderProvider okHttpClientBuilderProvider;

        public Builder pushModule(PushModule module) {
            pushModule = module;
            return this;
        }

        public Builder okHttpClientBuilderProvider(OkHttpClientBuilderProvider provider) {
            okHttpClientBuilderProvider = provider;
            return this;
        }

        public AppComponent build() {
            return new AppComponent(this);
        }
    }

    public static final class AddCardComponentBuilder {
        private final AddCardModule module;

        private AddCardComponentBuilder(AddCardModule module) {
            this.module = module;
        }

        public AddCardComponent build() {
            return new AddCardComponent(module);
        }
    }

    /** Fills AddCardActivity's view and presenter from its module. */
    public static final class AddCardComponent {
        private final AddCardModule module;

        private AddCardComponent(AddCardModule module) {
            this.module = module;
        }

        /**
         * Unlike AboutInjector, nothing checks these results, so a null from the module is stored
         * as is. The view is set before the presenter.
         */
        public void inject(AddCardActivity activity) {
            activity.view = module.createView();
            activity.presenter = module.createPresenter();
        }
    }
}
