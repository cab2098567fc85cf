package guides;

import analytics.Analytics;
import android.content.Context;
import app.database.AppDatabase;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Drives the guides view while it is attached. The app graph fills its services when it is created.
 */
public class GuidesPresenterImpl implements GuidesPresenter {
    public AppDatabase appDatabase;
    public Analytics analytics;

    private GuidesViewContract view;

    public GuidesPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(GuidesViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
