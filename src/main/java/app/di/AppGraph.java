/*
 * Declares one inject overload per target type, 34 in all, plus getPresenterComponent.
 * AppGraphComponent's AppComponentImpl implements each overload by handing the target to a private
 * method that fills its fields from cached providers. Java chooses the overload from the
 * argument's compile-time type, so a target passed under a type not listed here does not compile.
 */
package app.di;

import app.authscreen.AuthPresenter;
import app.bundles.BundlesTarget;
import app.cachescreen.CacheTarget;
import app.client.ClientTarget;
import app.contacts.ContactsTarget;
import app.geoservice.GeoserviceTarget;
import app.list.ListTarget;
import app.locationscreen.LocationTarget;
import app.orders.OrdersTarget;
import app.payment.PaymentTarget;
import app.profile.CardTarget;
import app.profile.ProfileTarget;
import app.promotionscreen.PromotionTarget;
import app.pushapi.PushTarget;
import app.screen.ScreenTarget;
import app.settingsscreen.SettingsTarget;
import app.taxophone.TaxophoneTarget;
import app.vtm.VtmTarget;
import app.yandex.YandexTarget;
import attrs.AttrsView;
import balancedetail.BalanceDetailPresenterImpl;
import bonus.BonusPresenter;
import bundleshistory.BundlesHistoryPresenterImpl;
import feedbacks.FeedbacksPresenterImpl;
import fundsfilling.FundsFillingPresenterImpl;
import guides.GuidesPresenterImpl;
import ordershistory.OrdersHistoryPresenterImpl;
import ru.zenrenix.taxophone.ui.balance_detail.adapters.BalanceDetailAdapter;
import ru.zenrenix.taxophone.view.adapters.AdapterTarget;
import ru.zenrenix.taxophone.view.adapters.FinishOrderChoiceAdapter;
import selectlang.SelectLangPresenterImpl;
import settings.SettingsPresenterImpl;
import statusviews.OrderView;

/**
 * The app graph that AppGraphComponent builds: each inject fills the target's fields from the graph's
 * bindings.
 */
public interface AppGraph {
  /**
   * Each overload sets only the fields its target's injector covers. Calling inject twice on one
   * target sets them again with the same cached instances.
   */
  void inject(BalanceDetailAdapter adapter);

  void inject(BonusPresenter target);

  /**
   * Written with the full package name because the simple name FinishOrderChoiceAdapter already
   * refers to the imported view.adapters class, which has its own overload.
   */
  void inject(ru.zenrenix.taxophone.ui.orders_history.adapters.FinishOrderChoiceAdapter adapter);

  void inject(ScreenTarget target);

  void inject(FinishOrderChoiceAdapter adapter);

  void inject(PromotionTarget target);

  void inject(PaymentTarget target);

  void inject(ClientTarget target);

  void inject(CardTarget target);

  void inject(SettingsTarget target);

  void inject(OrderView view);

  void inject(BundlesTarget target);

  void inject(BalanceDetailPresenterImpl target);

  void inject(SettingsPresenterImpl target);

  void inject(BundlesHistoryPresenterImpl target);

  void inject(AdapterTarget target);

  void inject(GeoserviceTarget target);

  void inject(PushTarget target);

  void inject(FeedbacksPresenterImpl target);

  void inject(FundsFillingPresenterImpl target);

  void inject(VtmTarget target);

  void inject(OrdersTarget target);

  void inject(YandexTarget target);

  void inject(ContactsTarget target);

  void inject(LocationTarget target);

  void inject(SelectLangPresenterImpl target);

  void inject(AuthPresenter target);

  void inject(CacheTarget target);

  void inject(OrdersHistoryPresenterImpl target);

  void inject(GuidesPresenterImpl target);

  void inject(ProfileTarget target);

  void inject(AttrsView view);

  void inject(ListTarget target);

  void inject(TaxophoneTarget target);

  /**
   * The graph that injects the presenters: this graph itself.
   */
  default AppGraph getPresenterComponent() {
    // AppComponentImpl does not override this, so presenters injected through it share the
    // providers, and so the cached instances, of the graph they were obtained from.
    return this;
  }
}
