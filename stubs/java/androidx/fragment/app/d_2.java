// Stands in for androidx.fragment.app.DialogFragment (R8 name androidx.fragment.app.d_2), extending the real class.
package androidx.fragment.app;

public class d_2 extends DialogFragment {
}
