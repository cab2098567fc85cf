package ru.zenrenix.taxophone.view.activities.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import app.di.modules.UserInfoModule;
import bonus.BonusContract;
import bonus.BonusView;
import ru.zenrenix.taxophone.R;

/**
 * Base of the screens that carry the app menu: the screen's layout sits in a drawer layout with the menu, whose
 * panel is the profile and bonus menu.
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
    private BonusContract profileMenu;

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
        getLayoutInflater().inflate(layout, findViewById(R.id.menu_content), true);
        setupProfileMenu();
    }

    /**
     * The menu panel: UserInfoModule's view and presenter. The user's data loads each time the drawer opens; the
     * log-out and delete-account rows open the presenter's dialogs, and the bar's back closes the drawer.
     */
    private void setupProfileMenu() {
        UserInfoModule module = new UserInfoModule(this);
        BonusView view = module.createView();
        profileMenu = module.createPresenter();
        ((ViewGroup) findViewById(R.id.menu_panel)).addView((View) view);
        profileMenu.attachView(view);
        profileMenu.bindTopBar(findViewById(R.id.menu_top_bar), () -> drawerLayout.closeDrawers());
        ((View) view).findViewById(R.id.user_info_log_out).setOnClickListener(row -> profileMenu.showClearProfileDialog());
        ((View) view).findViewById(R.id.user_info_delete_account).setOnClickListener(row -> profileMenu.showAccountDeleteDialog());
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                profileMenu.refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (profileMenu != null) {
            profileMenu.disposeSubscriptions();
            profileMenu.release();
        }
        super.onDestroy();
    }
}
