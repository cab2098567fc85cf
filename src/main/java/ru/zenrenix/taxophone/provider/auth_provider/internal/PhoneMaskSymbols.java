package ru.zenrenix.taxophone.provider.auth_provider.internal;

/**
 * The symbols of phone masks: a template marks each digit with templateSymbol; the mask parser takes slotSymbol.
 */
public final class PhoneMaskSymbols {
    public static final char templateSymbol = '#';
    public static final char slotSymbol = '_';

    private PhoneMaskSymbols() {
    }
}
