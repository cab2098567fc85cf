package ru.zenrenix.taxophone.provider.payment_provider.models;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The ways to pay the service accepts, as last loaded; null until loaded.
 */
public class PaymentOptions {

    private volatile List<JsonObject> services;

    public List<JsonObject> getServices() {
        return services;
    }

    public void setServices(List<JsonObject> services) {
        this.services = services;
    }

    /** Forgets the loaded ways to pay. */
    public void reset() {
        services = null;
    }
}
