/*
 * Checks the language list screen: its rows, which row is marked as picked and what a tap does. A
 * tap on the English row stores that language in PreferencesHolder and sets both the JVM default
 * locale and the application's resource locale. The rows are then redrawn so the picked one has
 * the accent color and takes no taps, while the others do. A new_layout flag stored in the
 * locale_prefs file changes which rows take taps; it must be written before the activity is built.
 */
package ru.zenrenix.taxophone.ui.select_lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lang.Language;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.PreferencesHolder;
import ru.zenrenix.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class SelectLangActivityTest {

    @Test
    public void pickedLanguageIsStoredAppliedAndShownAsSelected() {
        SelectLangActivity activity = Robolectric.buildActivity(SelectLangActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lang_list);

        // Six rows exist, but only the first four titles are compared.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("System language", "Русский (default)", "English", "Тоҷикӣ"), titles(list, 4));
        // On a fresh start, the first row, the system language, is the picked one: accent color
        // and no click listener.
        assertEquals(color(R.color.accent), title(list, 0).getCurrentTextColor());
        assertFalse(row(list, 0).hasOnClickListeners());

        // Row 2 is the English row of the titles above.
        row(list, 2).performClick();

        // The pick is stored as a REGULAR language. The two locale checks show that it is applied
        // to Locale.getDefault() and to the application's configuration alike.
        assertTrue(PreferencesHolder.getInstance().isLanguageSelected(new Language("en", Language.LanguageType.REGULAR)));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(color(R.color.accent), title(list, 2).getCurrentTextColor());
        // The picked row drops its click listener and the previously picked row gets one back, so
        // a tap can only pick a row that is not picked yet.
        assertFalse(row(list, 2).hasOnClickListeners());
        assertEquals(color(R.color.primary_text_color), title(list, 0).getCurrentTextColor());
        assertTrue(row(list, 0).hasOnClickListeners());

        row(list, 1).performClick();
        // The default row stores its language with type DEFAULT; the same code as REGULAR does not
        // count as selected, so the two types are told apart.
        assertTrue(PreferencesHolder.getInstance().isLanguageSelected(new Language("ru", Language.LanguageType.DEFAULT)));
        assertFalse(PreferencesHolder.getInstance().isLanguageSelected(new Language("ru", Language.LanguageType.REGULAR)));
        assertEquals("ru", Locale.getDefault().getLanguage());
    }

    @Test
    public void newLayoutTakesNoTapsOnTheDefaultAndSystemRows() {
        // commit() writes synchronously, so the flag is stored before the activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("new_layout", true).commit();
        RecyclerView list = Robolectric.buildActivity(SelectLangActivity.class).setup().get().findViewById(R.id.lang_list);

        // With the flag set, neither the system row nor the default row takes taps. The default
        // row, not the system row, is shown as picked.
        assertFalse(row(list, 0).hasOnClickListeners());
        assertFalse(row(list, 1).hasOnClickListeners());
        assertEquals(color(R.color.secondary_text_color), title(list, 0).getCurrentTextColor());
        assertEquals(color(R.color.accent), title(list, 1).getCurrentTextColor());
        assertTrue(row(list, 2).hasOnClickListeners());
    }

    /**
     * Reads the titles of the first count rows in order; each title() call idles the looper first.
     */
    private static List<String> titles(RecyclerView list, int count) {
        String[] titles = new String[count];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = title(list, i).getText().toString();
        }
        return Arrays.asList(titles);
    }

    /**
     * Runs 100 ms of looper time first, so the list has rebound its rows after a tap. A position
     * not laid out yet has no view holder, and this then throws a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_lang_view);
    }

    private static TextView title(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same wait as row(), returning the title view inside the row.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_lang_title);
    }

    /**
     * Resolves a color resource to the int that getCurrentTextColor() is compared with.
     */
    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }
}
