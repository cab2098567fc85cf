package ru.zenrenix.taxophone.view.view.main_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.zenrenix.taxophone.R;

/**
 * The main screen's footer: its buttons, the additional group of buttons under them and the
 * separator at the bottom.
 */
public class MainMenuFooter extends LinearLayout {

    public MainMenuFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getAdditionalGroup() {
        return findViewById(R.id.footer_additional_group);
    }

    public View getBottomSeparator() {
        return findViewById(R.id.footer_bottom_separator);
    }

    public int getButtonsViewHeight() {
        return findViewById(R.id.footer_buttons).getHeight();
    }
}
