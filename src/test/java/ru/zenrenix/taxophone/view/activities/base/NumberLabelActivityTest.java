/*
 * Checks that NumberLabelActivity writes a count into a given TextView as plain digits, zero
 * included, and sets its size to the small_text_size dimension.
 */
package ru.zenrenix.taxophone.view.activities.base;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class NumberLabelActivityTest {

    @Test
    public void ordersBadgeShowsTheCountAtTheSmallSize() {
        NumberLabelActivity screen = Robolectric.buildActivity(NumberLabelActivity.class).setup().get();
        // A bare TextView on the screen's context, so only setNumberLabel sets its text and size;
        // sizes are compared in pixels within 0.01.
        TextView badge = new TextView(screen);
        screen.setNumberLabel(3, badge);
        assertEquals("3", badge.getText().toString());
        assertEquals(screen.getResources().getDimension(R.dimen.small_text_size), badge.getTextSize(), 0.01);
        // Without family invites an empty list shows its zero.
        screen.setNumberLabel(0, badge);
        assertEquals("0", badge.getText().toString());
    }
}
