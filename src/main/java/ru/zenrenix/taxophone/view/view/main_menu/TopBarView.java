package ru.zenrenix.taxophone.view.view.main_menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;

import topbar.TopBarBackgroundType;

/**
 * A screen's top bar: a back button and a title. The setters record the state; invalidateState shows it.
 */
public class TopBarView extends LinearLayout {
    private final Button backButton;
    private final TextView titleView;
    private boolean shouldShowTitle;
    private boolean backVisible;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setId(R.id.top_bar_back);
        backButton.setText(R.string.top_bar_back);
        titleView = new TextView(context);
        titleView.setId(R.id.top_bar_title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);
        addView(backButton);
        addView(titleView);
        resetState();
        invalidateState();
    }

    public void setShouldShowTitle(boolean shouldShowTitle) {
        this.shouldShowTitle = shouldShowTitle;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Back to a clear background; the title and the buttons stay (the add-card screen sets its buttons before
     * this call).
     */
    public void resetState() {
        setBackgroundColor(Color.TRANSPARENT);
        backButton.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundType(TopBarBackgroundType type) {
        setBackgroundColor(Color.WHITE);
    }

    public void setBackBackgroundType(TopBarBackgroundType type) {
        backButton.setBackgroundColor(Color.WHITE);
    }

    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** The bar has a back button only; it has no menu button to show. */
    public void setButtonsVisible(boolean back, boolean menu) {
        backVisible = back;
    }

    public void invalidateState() {
        backButton.setVisibility(backVisible ? VISIBLE : GONE);
        titleView.setVisibility(shouldShowTitle ? VISIBLE : GONE);
    }

    /** What a tap on the bar's login text (its title) asks for. */
    public interface Callback {
        void onLoginTextClick();
    }
}
