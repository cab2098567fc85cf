// Stands in for the input-mask library's underscore slots parser: '_' is a digit slot, any other character is fixed.
package phonemask;

public final class SlotParser {
    public char[] parse(String template) {
        return template.toCharArray();
    }
}
