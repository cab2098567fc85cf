/*
 * Starts each screen's activity under Robolectric and checks what its component injected. Every
 * test checks the view type and the title shown. Most also check the presenter class, and several
 * check that one dependency field of the presenter is set. assertShown checks that the injected
 * view object is the activity's content, that its first child is a TextView with the screen's
 * title, and that the view is visible.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import balancedetail.BalanceDetailPresenterImpl;
import data.DataConsumer;
import data.DataView;
import family.FamilyPresenterImpl;
import favorite.FavoritePresenterImpl;
import feedbacks.FeedbacksPresenterImpl;
import fundsfilling.FundsFillingPresenterImpl;
import guides.GuidesPresenterImpl;
import mediaviewer.MediaViewerPresenterImpl;
import news.NewsPresenterImpl;
import orders.OrdersPresenterImpl;
import ordershistory.OrdersHistoryPresenterImpl;
import profile.ProfileActivity;
import profile.ProfileView;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailActivity;
import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailView;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersView;
import ru.zenrenix.taxophone.ui.family.FamilyActivity;
import ru.zenrenix.taxophone.ui.family.FamilyView;
import ru.zenrenix.taxophone.ui.favorite.FavoriteActivity;
import ru.zenrenix.taxophone.ui.favorite.FavoriteView;
import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksActivity;
import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksView;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingView;
import ru.zenrenix.taxophone.ui.guides.GuidesActivity;
import ru.zenrenix.taxophone.ui.guides.GuidesView;
import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerActivity;
import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerView;
import ru.zenrenix.taxophone.ui.news.NewsActivity;
import ru.zenrenix.taxophone.ui.news.NewsView;
import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryActivity;
import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryMainView;
import ru.zenrenix.taxophone.ui.settings.SettingsActivity;
import ru.zenrenix.taxophone.ui.settings.SettingsView;
import settings.SettingsPresenterImpl;

/**
 * Each screen, started as an activity, gets its presenter and view from its component and shows the view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenComponentsTest {

    /**
     * setup drives the activity through create, start, resume and visible, so injection and
     * setContentView have run before the test reads the activity's view and presenter fields.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The view is the screen's content and shows the screen's title. */
    private static void assertShown(Activity activity, Object view, int title) {
        // android.R.id.content is the frame holding whatever setContentView placed. Its first
        // child must be the very view object the activity holds, not another view inflated
        // separately.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(view, content.getChildAt(0));
        // The casts assume the view is a ViewGroup whose first child is a TextView. A layout that
        // starts otherwise fails here with ClassCastException rather than with an assertion
        // message.
        TextView text = (TextView) ((ViewGroup) view).getChildAt(0);
        assertEquals(activity.getString(title), text.getText().toString());
        // isShown needs the view and all its ancestors to be visible and attached to a window,
        // which the visible step of setup provides.
        assertTrue(((View) view).isShown());
    }

    @Test
    public void balanceDetail() {
        BalanceDetailActivity activity = start(BalanceDetailActivity.class);
        // activity.view and activity.presenter are read straight from the activity in another
        // package, so these fields must stay public.
        assertTrue(activity.view instanceof BalanceDetailView);
        // Casting to the implementation class lets the test reach the injected fields. If the
        // component binds another presenter class, the test fails with ClassCastException.
        BalanceDetailPresenterImpl presenter = (BalanceDetailPresenterImpl) activity.presenter;
        // Only presence is checked: any non-null AuthManager and push provider pass.
        assertNotNull(presenter.authManager);
        assertNotNull(presenter.pushProvider);
        assertShown(activity, activity.view, R.string.balance_detail_title);
    }

    @Test
    public void feedbacks() {
        FeedbacksActivity activity = start(FeedbacksActivity.class);
        assertTrue(activity.view instanceof FeedbacksView);
        assertNotNull(((FeedbacksPresenterImpl) activity.presenter).vtmGroupManager);
        assertShown(activity, activity.view, R.string.feedbacks_title);
    }

    @Test
    public void fundsFilling() {
        FundsFillingActivity activity = start(FundsFillingActivity.class);
        assertTrue(activity.view instanceof FundsFillingView);
        assertNotNull(((FundsFillingPresenterImpl) activity.presenter).appServices);
        assertShown(activity, activity.view, R.string.funds_filling_title);
    }

    @Test
    public void guides() {
        GuidesActivity activity = start(GuidesActivity.class);
        assertTrue(activity.view instanceof GuidesView);
        assertNotNull(((GuidesPresenterImpl) activity.presenter).appDatabase);
        assertShown(activity, activity.view, R.string.guides_title);
    }

    @Test
    public void ordersHistory() {
        OrdersHistoryActivity activity = start(OrdersHistoryActivity.class);
        assertTrue(activity.view instanceof OrdersHistoryMainView);
        assertNotNull(((OrdersHistoryPresenterImpl) activity.presenter).crewManager);
        assertShown(activity, activity.view, R.string.orders_history_title);
    }

    @Test
    public void settings() {
        SettingsActivity activity = start(SettingsActivity.class);
        assertTrue(activity.view instanceof SettingsView);
        assertNotNull(((SettingsPresenterImpl) activity.presenter).appPreferences);
        assertShown(activity, activity.view, R.string.settings_title);
    }

    @Test
    public void mediaViewer() {
        MediaViewerActivity activity = start(MediaViewerActivity.class);
        // For screens with no presenter dependency to check, the test asserts the presenter's
        // class instead.
        assertTrue(activity.presenter instanceof MediaViewerPresenterImpl);
        assertTrue(activity.view instanceof MediaViewerView);
        assertShown(activity, activity.view, R.string.media_viewer_title);
    }

    @Test
    public void news() {
        NewsActivity activity = start(NewsActivity.class);
        assertTrue(activity.presenter instanceof NewsPresenterImpl);
        assertTrue(activity.view instanceof NewsView);
        assertShown(activity, activity.view, R.string.news_title);
    }

    @Test
    public void favorite() {
        FavoriteActivity activity = start(FavoriteActivity.class);
        assertTrue(activity.presenter instanceof FavoritePresenterImpl);
        assertTrue(activity.view instanceof FavoriteView);
        assertShown(activity, activity.view, R.string.favorite_title);
    }

    @Test
    public void family() {
        FamilyActivity activity = start(FamilyActivity.class);
        assertTrue(activity.presenter instanceof FamilyPresenterImpl);
        assertTrue(activity.view instanceof FamilyView);
        assertShown(activity, activity.view, R.string.family_title);
    }

    @Test
    public void currentOrders() {
        CurrentOrdersActivity activity = start(CurrentOrdersActivity.class);
        assertTrue(activity.presenter instanceof OrdersPresenterImpl);
        assertTrue(activity.view instanceof CurrentOrdersView);
        assertShown(activity, activity.view, R.string.current_orders_title);
    }

    @Test
    public void profile() {
        ProfileActivity activity = start(ProfileActivity.class);
        // The profile and data screens check no presenter at all, only the view type and the title
        // it shows.
        assertTrue(activity.view instanceof ProfileView);
        assertShown(activity, activity.view, R.string.profile_title);
    }

    @Test
    public void data() {
        DataConsumer activity = start(DataConsumer.class);
        assertTrue(activity.view instanceof DataView);
        assertShown(activity, activity.view, R.string.data_title);
    }
}
