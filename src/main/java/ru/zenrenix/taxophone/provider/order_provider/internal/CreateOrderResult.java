package ru.zenrenix.taxophone.provider.order_provider.internal;

import crew.Crew;

/**
 * What is kept of a new order that the server answered with a message: the crew it was made for, and whether
 * it is paid without cash.
 */
public class CreateOrderResult {
    private final Crew crew;
    private final boolean cashless;

    public CreateOrderResult(Crew crew, boolean cashless) {
        this.crew = crew;
        this.cashless = cashless;
    }

    public Crew getCrew() {
        return crew;
    }

    /** The crew can be shown on the map. */
    public boolean isMarkerAvailable() {
        return crew != null;
    }

    public boolean isCashless() {
        return cashless;
    }
}
