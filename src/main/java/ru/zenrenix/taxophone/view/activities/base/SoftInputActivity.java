package ru.zenrenix.taxophone.view.activities.base;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Расширяет функциональность {@link BaseActivity} элементами управления мягкой
 * клавиатурой.
 */
public class SoftInputActivity extends BaseActivity {

    /**
     * Скрывает мягкую клавиатуру.
     *
     * @param viewWithToken Вью, из которого мягкая клавиатура получит {@link
     *                      android.os.IBinder}, удостоверяющий привязку вью к окну, внутри которого
     *                      скрывается мягкая клавиатура.
     */
    protected void hideKeyboard(View viewWithToken) {
        // If getSystemService returns null, nothing happens. Flags 0 also hide a keyboard the user
        // opened explicitly.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(viewWithToken.getWindowToken(), 0);
        }
    }

    /**
     * Отображает мягкую клавиатуру.
     *
     * @param viewWithFocus Вью, находящаяся в фокусе.
     */
    protected void showKeyboard(View viewWithFocus) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flags 0 make a plain show request for the given view.
            manager.showSoftInput(viewWithFocus, 0);
        }
    }
}
