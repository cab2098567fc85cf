// Stands in for the input-mask library's mask: a terminated mask of digit slots ('_') and fixed characters.
package phonemask;

public final class DigitMask {
    private static final char DIGIT_SLOT = '_';

    private final char[] slots;

    private DigitMask(char[] slots) {
        this.slots = slots.clone();
    }

    public static DigitMask of(char[] slots) {
        return new DigitMask(slots);
    }

    /**
     * Lays the digits of the input into the slots in order. Input characters that match the fixed character
     * due next are taken as that character; fixed characters after the last digit are left off, and digits
     * past the last slot are dropped.
     */
    public String apply(CharSequence input) {
        StringBuilder out = new StringBuilder();
        StringBuilder pendingFixed = new StringBuilder();
        int slot = 0;
        for (int i = 0; i < input.length() && slot < slots.length; ) {
            char c = input.charAt(i);
            if (slots[slot] != DIGIT_SLOT) {
                pendingFixed.append(slots[slot++]);
                if (c == slots[slot - 1]) {
                    i++;
                }
            } else if (Character.isDigit(c)) {
                out.append(pendingFixed).append(c);
                pendingFixed.setLength(0);
                slot++;
                i++;
            } else {
                i++;
            }
        }
        return out.toString();
    }
}
