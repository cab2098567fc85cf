package ru.zenrenix.taxophone.view.activities.base;

import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import ru.zenrenix.taxophone.R;

/**
 * Base of the screens that carry the app menu: the screen's layout sits in a drawer layout with the menu.
 */
public class MenuActivity extends ErrorDialogActivity {

    /** The screens reached from the menu. */
    public enum Screen {
        SELECT_CREW_ACTIVITY
    }

    protected DrawerLayout drawerLayout;
    /** The menu can be pulled out. */
    protected boolean drawerEnabled = true;
    private Screen menuScreen;

    /** The screen this is, as the menu marks it. */
    protected void setMenuScreen(Screen screen) {
        this.menuScreen = screen;
    }

    /** The screen other screens were opened from, to come back to it. */
    protected Screen getLaunchMode() {
        return menuScreen;
    }

    protected void setContentLayout(int layout) {
        setContentView(R.layout.activity_menu);
        drawerLayout = findViewById(R.id.menu_drawer_layout);
        getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.menu_content), true);
    }
}
