package injection;

import modules.ClientModule;

import payment.PaymentServiceHolder;
import payment.PaymentServiceInjector;

/**
 * Fills the payment service holder's client builder from the client module it is built with.
 */
public final class DaggerPaymentComponent {
    private final ClientModule clientModule;

    private DaggerPaymentComponent(ClientModule clientModule) {
        this.clientModule = clientModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(PaymentServiceHolder holder) {
        PaymentServiceInjector.setHttpClient(holder, clientModule.getOkHttpClientBuilder());
    }

    public static final class Builder {
        private ClientModule clientModule;

        public Builder clientModule(ClientModule clientModule) {
            this.clientModule = clientModule;
            return this;
        }

        public DaggerPaymentComponent build() {
            return new DaggerPaymentComponent(clientModule);
        }
    }
}
