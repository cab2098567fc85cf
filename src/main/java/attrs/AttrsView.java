/*
 * Lists the current bundle's attributes as one TextView per row in a vertical layout. The
 * constructor runs the app component's inject and then sets the orientation and a uniform padding.
 * Each time the view is attached, it rebuilds its rows from
 * familyInviteSettings.getCurrentBundle().
 */
package attrs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.requirements.RequirementsManager;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.view.adapters.ListModes;

import transport.FamilyInviteSettings;

/**
 * The attributes (order options) of the current bundle, one a line. In the STATUS mode the list
 * only shows them, so it reports no change.
 */
public class AttrsView extends LinearLayout {

    public interface Listener {
        void onAttrsChanged();
    }

    public RequirementsManager requirementsManager;
    public FamilyInviteSettings familyInviteSettings;

    private ListModes.Mode mode;
    private Listener listener;

    public AttrsView(Context context) {
        super(context);
        // onAttachedToWindow dereferences familyInviteSettings without a null check, so the field
        // must be filled here or at least before the view is attached.
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
        setOrientation(VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.normal_margin);
        setPadding(padding, padding, padding, padding);
    }

    public void setDisplayMode(ListModes.Mode mode) {
        this.mode = mode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this, a second attach would append another full set of rows; clearing first
        // keeps exactly one set.
        removeAllViews();
        final OrderBundle bundle = familyInviteSettings.getCurrentBundle();
        // A missing bundle and a bundle with null attributes end up the same way: both reach the
        // placeholder branch below.
        final List<String> attributes = bundle == null ? null : bundle.getAttributes();
        // A null or empty list shows a single placeholder row from resources instead of attribute
        // rows.
        if (attributes == null || attributes.isEmpty()) {
            addLine(getContext().getString(R.string.special_transport_no_attributes));
            return;
        }
        // Rows follow the list order, one per attribute, so three attributes give three TextViews.
        for (final String attribute : attributes) {
            addLine(attribute);
        }
    }

    /**
     * Each row is a plain TextView with default styling, added at the end of the layout.
     */
    private void addLine(String text) {
        final TextView line = new TextView(getContext());
        line.setText(text);
        addView(line);
    }
}
