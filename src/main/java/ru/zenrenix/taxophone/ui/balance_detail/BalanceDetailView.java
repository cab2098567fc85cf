/*
 * A frame holding one text view with the balance detail title, built in code rather than from a
 * layout; the class declares no other members.
 */
package ru.zenrenix.taxophone.ui.balance_detail;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import balancedetail.BalanceDetailViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The balance detail view: the screen's title.
 */
public class BalanceDetailView extends FrameLayout implements BalanceDetailViewContract {

    public BalanceDetailView(Context context) {
        super(context);
        TextView title = new TextView(context);
        title.setText(R.string.balance_detail_title);
        addView(title);
    }
}
