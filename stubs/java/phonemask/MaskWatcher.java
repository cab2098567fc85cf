// Stands in for the input-mask library's format watcher: reformats a text field by its mask as the user types.
package phonemask;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

public final class MaskWatcher implements TextWatcher {
    private final DigitMask mask;
    private boolean formatting;

    public MaskWatcher(DigitMask mask) {
        this.mask = mask;
    }

    public void attachTo(TextView view) {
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
