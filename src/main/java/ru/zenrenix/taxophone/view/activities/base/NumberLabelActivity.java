/*
 * Shows a count in a label, except that zero shows a plus sign at the invite text size when family
 * invites are enabled.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.util.TypedValue;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

import invites.FamilyInviteSettings;

public class NumberLabelActivity extends BaseActivity {
    protected void setNumberLabel(int number, TextView numberLabelView) {
        String resultString = String.valueOf(number);

        if (number == 0 && FamilyInviteSettings.getInstance().isEnabled()) {
            numberLabelView.setText("＋");
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies that size without
            // scaling it a second time.
            numberLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.family_invite_comment_size));
        } else {
            numberLabelView.setText(resultString);
            numberLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        }
    }
}
