// Stands in for the input-mask library's underscore slots parser (R8 name cl.a_2): '_' is a digit slot, any other character is fixed.
package cl;

public final class a_2 {
    public char[] a(String template) {
        return template.toCharArray();
    }
}
