/*
 * Each method returns a fixed string, so callers get header names and values without making an
 * object; nothing here sends or checks a header.
 */
package ru.zenrenix.taxophone.api.zenrenix.helpers;

/**
 * Names and fixed values of the headers that the app's API clients send.
 */
public final class TaxophoneApiParamsKeeper {
    /**
     * Private, so no instance is ever made; every member is static.
     */
    private TaxophoneApiParamsKeeper() {
    }

    public static String keyHeader() {
        return "X-Api-Key";
    }

    public static String clientTypeIdHeader() {
        return "X-Client-Type-Id";
    }

    public static String clientTypeTaxophoneValue() {
        return "android";
    }

    public static String requestAlgHeader() {
        return "X-Request-Alg";
    }

    public static String requestAlgHeaderValue() {
        return "plain";
    }

    public static String groupKeyHeader() {
        return "X-Group-Key";
    }
}
