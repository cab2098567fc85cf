package ru.zenrenix.taxophone.provider.client_info_provider.models;

/**
 * One operation on a client's account, as the main API lists it.
 */
public class AccountHistoryItem {

    /** Which account of the client the operation moved. */
    public enum AccountKind {
        BALANCE,
        BONUS
    }

    private AccountKind kind;
    private double amount;
    private long time;
    private String comment;
}
