// Stands in for the input-mask library's format watcher (R8 name el.c_2): reformats a text field by its mask as the user types.
package el;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import bl.d_2;

public final class c_2 implements TextWatcher {
    private final d_2 mask;
    private boolean formatting;

    public c_2(d_2 mask) {
        this.mask = mask;
    }

    public void c(TextView view) {
        view.addTextChangedListener(this);
        view.setText(view.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = mask.apply(s);
        if (formatted.contentEquals(s)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        Selection.setSelection(s, s.length());
    }
}
