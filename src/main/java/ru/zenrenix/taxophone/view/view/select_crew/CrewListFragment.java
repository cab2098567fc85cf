/*
 * Builds one row per crew from CrewManager, marking the one AppPreferences holds as selected, and
 * rebuilds all rows whenever it is shown or a crew is picked. A pick goes to the screen through
 * onPaymentSelected and the rows are then rebuilt, so the mark moves only if the stored selection
 * changed. Selection mode hides rows by reading the mark refresh left, so it must come after the
 * latest refresh; any later rebuild shows every row again.
 */
package ru.zenrenix.taxophone.view.view.select_crew;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import crew.Crew;

import crews.CrewManager;

import java.util.List;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;

/**
 * The list of crews free near the departure. A tap on a crew chooses it for the order, unless choosing is off
 * or locked; the chosen crew is marked.
 */
public class CrewListFragment extends FrameLayout {

    /** What the crew list reports to its screen. */
    public interface CrewListFragmentListener {
        /**
         * Called with the tapped crew only while choosing is on, not locked and a listener is set.
         */
        void onPaymentSelected(Crew crew);

        void onCrewListUnchanged();

        void loadCrewList();

        void setBackEnabled(boolean enabled);
    }

    private final ScrollView scrollView;
    private final LinearLayout rowsView;
    private CrewListFragmentListener listener;
    private boolean selectionEnabled = true;
    private boolean selectionLocked;
    private boolean scrollEnabled = true;

    public CrewListFragment(Context context) {
        super(context);
        inflate(context, R.layout.view_crew_list, this);
        scrollView = findViewById(R.id.crew_list_scroll);
        rowsView = findViewById(R.id.crew_list_rows);
        // Returning true while scrolling is off consumes the touches the ScrollView would scroll
        // with, so it stays put.
        scrollView.setOnTouchListener((v, event) -> !scrollEnabled);
    }

    public void setListener(CrewListFragmentListener listener) {
        this.listener = listener;
    }

    /** Builds a row per crew, the chosen one marked. */
    public void refresh() {
        rowsView.removeAllViews();
        List<Crew> crews = CrewManager.getInstance().getCrews();
        // With no crew list the rows stay empty.
        if (crews == null) {
            return;
        }
        Crew selected = AppPreferences.getInstance().getSelectedCrew();
        for (Crew crew : crews) {
            // Inflated without a parent; the layout's root must be a TextView for this cast.
            TextView row = (TextView) inflate(getContext(), R.layout.list_item_crew, null);
            row.setText(getContext().getString(R.string.crew_list_item, crew.getName(), crew.getDriver()));
            if (crew.equals(selected)) {
                row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
            }
            row.setOnClickListener(v -> select(crew));
            rowsView.addView(row);
        }
    }

    private void select(Crew crew) {
        if (!selectionEnabled || selectionLocked || listener == null) {
            return;
        }
        // Rebuilding afterwards reads the selection back from AppPreferences, so the mark follows
        // what the screen stored.
        listener.onPaymentSelected(crew);
        refresh();
    }

    public void setListVisible(boolean visible) {
        scrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing rebuilds the rows, which undoes any selection mode.
        if (visible) {
            refresh();
        }
    }

    /** An expanded list shows every crew; a folded one only its first rows. */
    public void setExpanded(boolean expanded) {
        // Folded, the list keeps a fixed height from crew_list_folded_height and the rest scrolls.
        scrollView.getLayoutParams().height = expanded ? LinearLayout.LayoutParams.WRAP_CONTENT
                : getResources().getDimensionPixelSize(R.dimen.crew_list_folded_height);
        scrollView.requestLayout();
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    /** In selection mode only the chosen crew is listed. */
    public void setSelectionMode(boolean selectionMode) {
        for (int i = 0; i < rowsView.getChildCount(); i++) {
            View row = rowsView.getChildAt(i);
            // Takes a row with a background as the chosen one, which refresh sets only for the
            // selected crew: with three crews and the second chosen, the first and third become
            // GONE.
            row.setVisibility(selectionMode && row.getBackground() == null ? View.GONE : View.VISIBLE);
        }
    }
}
