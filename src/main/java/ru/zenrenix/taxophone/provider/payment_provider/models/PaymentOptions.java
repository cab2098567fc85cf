package ru.zenrenix.taxophone.provider.payment_provider.models;

import com.google.gson.JsonObject;

import java.util.List;

import services.AppServices;

/**
 * The ways to pay the service accepts, as last loaded; null until loaded. From them follows how an order is
 * paid: by a bound card (its amount held on the card before the trip), or in cash.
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

    private boolean accepts(String group) {
        List<JsonObject> loaded = services;
        if (loaded != null) {
            for (JsonObject service : loaded) {
                if (group.equals(service.get("group").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The service takes cards. */
    public boolean isAvailable() {
        List<JsonObject> loaded = services;
        if (loaded != null) {
            for (JsonObject service : loaded) {
                if ("card".equals(service.get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The service takes no cash: the order has to be paid by card. */
    public boolean isCardRequired() {
        return services != null && !accepts("cash");
    }

    /** The service takes nothing but cash. */
    public boolean isCashOnly() {
        return services != null && !accepts("cashless");
    }

    /** The order is paid by the user's bound card, so its amount is held before the trip. */
    public boolean isPaymentRequired() {
        return isAvailable() && AppServices.getInstance().isCardBound();
    }
}
