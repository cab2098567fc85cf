/*
 * Builds the profile view in code as a frame that holds only one text line showing the profile
 * title string.
 */
package profile;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;

/**
 * The profile view: the screen's title.
 */
public class ProfileView extends FrameLayout implements ProfileViewContract {

    public ProfileView(Context context) {
        super(context);
        TextView title = new TextView(context);
        title.setText(R.string.profile_title);
        addView(title);
    }
}
