package ru.zenrenix.taxophone.provider.order_provider.internal;

/**
 * The order as it was when the user started changing it.
 */
public class OrderSnapshot {
    private final boolean pendingChanges;

    public OrderSnapshot(boolean pendingChanges) {
        this.pendingChanges = pendingChanges;
    }

    /** Some changes are not yet saved on the server. */
    public boolean hasPendingChanges() {
        return pendingChanges;
    }
}
