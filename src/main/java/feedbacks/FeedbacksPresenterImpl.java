package feedbacks;

import analytics.Analytics;
import android.content.Context;
import company.TaxiCompanyProvider;
import ru.zenrenix.taxophone.TaxophoneApplication;
import vtm.VtmGroupManager;

/**
 * Drives the feedbacks view while it is attached. The app graph fills its services when it is created.
 */
public class FeedbacksPresenterImpl implements FeedbacksPresenter {
    public VtmGroupManager vtmGroupManager;
    public TaxiCompanyProvider taxiCompanyProvider;
    public Analytics analytics;

    private FeedbacksViewContract view;

    public FeedbacksPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(FeedbacksViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
