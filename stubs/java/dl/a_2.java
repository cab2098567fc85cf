// Stands in for the input-mask library's predefined slots (R8 name dl.a_2): a Russian phone number.
package dl;

public final class a_2 {
    private a_2() {
    }

    public static final char[] a = new cl.a_2().a("+7 (___) ___-__-__");
}
