package data;

import android.os.Bundle;

import app.di.DataComponent;

import modules.DataModule;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The data screen: its component gives it the view, which it shows.
 */
public class DataConsumer extends BaseActivity {
    public DataView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataComponent.builder().setModule(new DataModule(this)).build().inject(this);
        setContentView(view);
    }
}
