package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;

/**
 * The big action button at the foot of the order screen: a text, or a price with a title or subtitle under it,
 * and the price without the discount struck through beside it.
 */
public class FooterButtonView extends LinearLayout {

    /** How the two texts share the button: the main text above, the second one smaller under it. */
    public enum TextMode {
        DOUBLE_WORD
    }

    private final TextView textView;
    private final TextView subtitleView;
    private final TextView oldPriceView;

    public FooterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_footer_button, this);
        textView = findViewById(R.id.footer_button_text);
        subtitleView = findViewById(R.id.footer_button_subtitle);
        oldPriceView = findViewById(R.id.footer_button_old_price);
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setText(int text) {
        setText(getContext().getString(text));
    }

    public void setText(String text) {
        textView.setText(text);
        subtitleView.setVisibility(View.GONE);
    }

    public void setTextWithSubtitle(String text, String subtitle, TextMode mode) {
        textView.setText(text);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTextWithTitle(String text, int title, TextMode mode) {
        setTextWithSubtitle(text, getContext().getString(title), mode);
    }

    /** null hides the struck-through price. */
    public void setWithoutDiscountPrice(String price) {
        oldPriceView.setText(price);
        oldPriceView.setVisibility(price == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
