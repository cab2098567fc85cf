// Stands in for the input-mask library's predefined slots: a Russian phone number.
package phonemask;

public final class PresetSlots {
    private PresetSlots() {
    }

    public static final char[] RUSSIAN_PHONE_NUMBER = new SlotParser().parse("+7 (___) ___-__-__");
}
