/*
 * Checks the dependency graph the application builds at start. A BonusPresenter made from the
 * application receives the app-wide singletons, and injecting a PaymentTarget fills its
 * payment-gate service. Generated factories wrapped in DoubleCheck pass a null from their module
 * on to the caller.
 */
package app.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.Analytics;
import app.auth.AuthManager;
import app.di.modules.AddressModule;
import app.di.modules.PaymentGateService_Factory;
import app.di.modules.PushApiService_Factory;
import app.di.modules.ServiceModule;
import app.di.modules.TMGeoserviceApiService_Factory;
import app.di.modules.YandexModule;
import app.geo.ClientDataLoader;
import app.payment.PaymentTarget;
import bonus.BonusPresenter;
import clientinfo.ClientInfoRepository;
import dagger.internal.DoubleCheck;
import logging.LoggingProvider;
import promotion.PromotionProvider;
import push.PushProvider;
import ru.zenrenix.taxophone.TaxophoneApplication;
import services.AppServices;
import vtm.VtmGroupManager;

/**
 * The app graph, built when the application starts, injects its targets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    @Test
    public void bonusPresenterGetsTheAppServicesAtCreation() {
        // Each getter must return the very object that the matching getInstance returns, so
        // assertSame fails if the graph makes a second copy of any service. A copy that is merely
        // equal does not pass.
        BonusPresenter presenter = new BonusPresenter(TaxophoneApplication.getInstance());
        assertSame(AuthManager.getInstance(), presenter.getAuthProvider());
        assertSame(ClientInfoRepository.getInstance(), presenter.getClientProvider());
        assertSame(AppServices.getInstance(), presenter.getPaymentProvider());
        assertSame(PromotionProvider.getInstance(), presenter.getPromotionProvider());
        assertSame(PushProvider.getInstance(), presenter.getPushProvider());
        assertSame(Analytics.getInstance(), presenter.getAnalyticsProvider());
        assertSame(LoggingProvider.getInstance(), presenter.getLoggingProvider());
        assertSame(VtmGroupManager.getInstance(), presenter.getVtmGroupProvider());
        assertSame(ClientDataLoader.getInstance(), presenter.getApplicationProvider());
    }

    @Test
    public void apiServicesComeFromTheirProvidersAndMayBeMissing() {
        PaymentTarget target = new PaymentTarget();
        // getAppComponent is only available after Robolectric has created the application, which
        // it does before each test runs. inject then fills the target's fields in place.
        TaxophoneApplication.getInstance().getAppComponent().inject(target);
        assertNotNull(target.paymentGateService);
        // A provider left without a client hands over null: the graph passes it on instead of failing.
        assertNull(DoubleCheck.provider(TMGeoserviceApiService_Factory.create(new AddressModule(null))).get());
        assertNull(DoubleCheck.provider(PaymentGateService_Factory.create(new YandexModule(null))).get());
        assertNull(DoubleCheck.provider(PushApiService_Factory.create(new ServiceModule(null))).get());
    }
}
