package ru.zenrenix.taxophone.view.view.main_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.List;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The main screen's footer: its buttons, the additional group of buttons under them and the
 * separator at the bottom.
 */
public class MainMenuFooter extends LinearLayout {

    /** How many crew types the first row of buttons holds; the others are in the additional group. */
    private static final int ROW_SIZE = 2;

    /** Hears the taps on the crew types' buttons. */
    public interface CrewTypeListener {
        void onCrewTypeClick(CrewType type);
    }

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

    /**
     * A button for each crew type on offer, the picked one marked: the first row's among the buttons, the others in
     * the additional group, which may open only when it holds some.
     */
    public void showCrewTypes(List<CrewType> types, CrewType picked, CrewTypeListener listener) {
        ViewGroup row = findViewById(R.id.footer_buttons);
        ViewGroup group = (ViewGroup) getAdditionalGroup();
        row.removeAllViews();
        group.removeAllViews();
        int count = types != null ? types.size() : 0;
        for (int i = 0; i < count; i++) {
            CrewType type = types.get(i);
            Button button = new Button(getContext());
            button.setText(type.getName());
            button.setSelected(type.equals(picked));
            button.setBackgroundColor(ContextCompat.getColor(getContext(),
                    type.equals(picked) ? R.color.accent : R.color.divider_color));
            button.setOnClickListener(v -> listener.onCrewTypeClick(type));
            (i < ROW_SIZE ? row : group).addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        AppPreferences.getInstance().setAdditionalGroupAllowed(count > ROW_SIZE);
    }
}
