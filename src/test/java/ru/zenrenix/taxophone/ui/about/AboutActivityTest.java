/*
 * Checks the about screen under Robolectric: builds it through setup, reads its title and version
 * texts, and confirms two optional sections are hidden. It then taps two document links and the
 * back control. Each link tap is checked through the shadow's queue of started activities, and
 * back must finish the screen.
 */
package ru.zenrenix.taxophone.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndOpensTheDocumentsAndGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // These compare against literal English texts, so they hold only for the default string
        // resources.
        assertEquals("About", text(activity, R.id.top_bar_title));
        assertEquals("Version 1.0", text(activity, R.id.about_version));
        assertEquals(View.GONE, activity.findViewById(R.id.about_limited_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.about_demo).getVisibility());

        activity.findViewById(R.id.about_privacy).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later call sees
        // only the intent from the map terms tap.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), opened.getDataString());

        activity.findViewById(R.id.about_yandex_map_terms).performClick();
        assertEquals(activity.getString(R.string.yandex_map_terms_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.top_bar_back).performClick();
        // Back closes this screen rather than starting another one.
        assertTrue(activity.isFinishing());
    }

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
