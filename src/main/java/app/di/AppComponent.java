package app.di;

import app.di2.OkHttpClientBuilderProvider;
import app.di2.PushModule;
import app.push.PushApiProvider;
import app.push.PushClientInjector;

import geoservice.TMGeoserviceInjector;
import geoservice.TMGeoserviceProvider;

/**
 * Fills the client builders of the push API and geoservice providers from the module each caller builds it with.
 */
public final class AppComponent {
    private final PushModule pushModule;
    private final OkHttpClientBuilderProvider okHttpClientBuilderProvider;

    private AppComponent(Builder builder) {
        pushModule = builder.pushModule;
        okHttpClientBuilderProvider = builder.okHttpClientBuilderProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(PushApiProvider provider) {
        PushClientInjector.setClientBuilder(provider, pushModule.getOkHttpClientBuilder());
    }

    public void inject(TMGeoserviceProvider provider) {
        TMGeoserviceInjector.setClient(provider, okHttpClientBuilderProvider.createOkHttpClientBuilder());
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
}
