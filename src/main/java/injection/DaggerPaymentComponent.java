/*
 * Gives PaymentServiceHolder its HTTP client builder. builder().clientModule(...).build() keeps
 * the module, and inject asks ApiClientBuilderFactory for a client built from it.
 */
package injection;

import app.di.BundleInjector;
import app.di.modules.ApiClientBuilderFactory;

import modules.ClientModule;

import payment.PaymentServiceHolder;
import payment.PaymentServiceInjector;

/**
 * Fills the payment service holder's client builder from the client module it is built with.
 */
public final class DaggerPaymentComponent implements BundleInjector {
    private final ClientModule clientModule;

    private DaggerPaymentComponent(ClientModule clientModule) {
        this.clientModule = clientModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(PaymentServiceHolder holder) {
        // Each inject call gets a fresh result from the factory, so two holders injected by one
        // component do not get the same object from this code.
        PaymentServiceInjector.setHttpClient(holder, ApiClientBuilderFactory.provide(clientModule));
    }

    public static final class Builder {
        private ClientModule clientModule;

        public Builder clientModule(ClientModule clientModule) {
            this.clientModule = clientModule;
            return this;
        }

        /**
         * build does not check that clientModule was set; whatever the builder holds, null
         * included, is passed on as is.
         */
        public DaggerPaymentComponent build() {
            return new DaggerPaymentComponent(clientModule);
        }
    }
}
