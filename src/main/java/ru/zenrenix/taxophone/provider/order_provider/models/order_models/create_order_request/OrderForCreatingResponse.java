package ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request;

/**
 * The server's answer to a new order. Result codes: 0 taken (its cost is then computed while it waits for a
 * crew), 1 the chosen crew is busy, 2 the chosen crew is off line, 3 the balance does not cover the order,
 * 4 the balance does not cover the chosen crew, 5 wrong order data, 6 a message the user has to answer before
 * the order goes on, 7 refused.
 */
public class OrderForCreatingResponse {
    public static final int TAKEN = 0;
    public static final int CREW_BUSY = 1;
    public static final int CREW_OFFLINE = 2;
    public static final int BALANCE_NOT_ENOUGH = 3;
    public static final int BALANCE_NOT_ENOUGH_FOR_CREW = 4;
    public static final int WRONG_DATA = 5;
    public static final int BLOCKING_MESSAGE = 6;

    private final int code;
    private final String message;
    private final long orderId;

    public OrderForCreatingResponse(int code, String message, long orderId) {
        this.code = code;
        this.message = message;
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }

    /** The order was taken: its cost is computed anew while it waits. */
    public boolean isCostRecalculationNeeded() {
        return code == TAKEN;
    }

    public boolean isCrewAvailable() {
        return code == TAKEN;
    }

    public boolean isCrewBusy() {
        return code == CREW_BUSY;
    }

    public boolean isCrewOffline() {
        return code == CREW_OFFLINE;
    }

    public boolean isBalanceNotEnough() {
        return code == BALANCE_NOT_ENOUGH;
    }

    public boolean isBalanceNotEnoughForCrew() {
        return code == BALANCE_NOT_ENOUGH_FOR_CREW;
    }

    public boolean isWrongData() {
        return code == WRONG_DATA;
    }

    public boolean hasBlockingMessage() {
        return code == BLOCKING_MESSAGE;
    }

    /** Refused for a reason the other flags do not name. */
    public boolean isFailed() {
        return code > BLOCKING_MESSAGE;
    }
}
