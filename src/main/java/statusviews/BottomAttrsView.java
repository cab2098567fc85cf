package statusviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ru.zenrenix.taxophone.R;

/**
 * The top of the bundle's sheet while no order is shown: the sheet's title.
 */
public class BottomAttrsView extends FrameLayout {

    public BottomAttrsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bundle_title, this, true);
    }
}
