package profile;

import android.os.Bundle;
import android.view.View;

import app.di.ProfileComponent;

import modules.ProfileModule;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The profile screen: its component gives it the view, which it shows.
 */
public class ProfileActivity extends BaseActivity {
    public ProfileViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileComponent.builder().setModule(new ProfileModule(this)).build().inject(this);
        setContentView((View) view);
    }
}
