/*
 * Walks the app's launch flow through the StartApp helpers. The path runs from the launcher to
 * InitialActivity, then to SelectCityActivity and SelectVtmActivity, then to AuthActivity or
 * MainActivity, and VtmGroupManager's selection is checked after each pick. Each test starts
 * BackendServer. pick taps a list row and opens the activity it started, items reads the list's
 * rows, tap waits for a dialog fragment and presses its positive button, and setting changes an
 * operator setting and reloads RemoteConfig. The server serves Moscow with two groups and Kazan
 * with one. The two dialog tests reach the main screen from the launcher and check the dialog it
 * shows.
 */
package ru.zenrenix.taxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.auth.AuthManager;
import app.auth.AuthManagerTest;
import app.authdata.AuthStorage;
import app.geo.ClientDataLoader;
import backend.BackendServer;
import backend.CustomizationRoutes;
import backend.VtmRoutes;
import clientinfo.ClientInfoRepository;
import config.RemoteConfig;
import groups.VtmGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;
import ru.zenrenix.taxophone.ui.auth.AuthActivity;
import ru.zenrenix.taxophone.ui.auth.AuthView;
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivityTest;
import ru.zenrenix.taxophone.view.activities.ExitActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The shared singleton. Most tests load its group info before any selection.
     */
    private final VtmGroupManager manager = VtmGroupManager.getInstance();

    @Before
    public void startServer() {
        BackendServer.start();
    }

    @Test
    public void launcherOpensTheCitiesTheServerServes() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(InitialActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher opens InitialActivity, and the activity it starts is the city list.
        Activity cities = StartApp.open(StartApp.next(StartApp.open(launcher)));
        assertEquals(SelectCityActivity.class, cities.getClass());
        assertEquals(List.of("Moscow", "Kazan", "Murmansk"), items(cities));
    }

    @Test
    public void cityOfTwoGroupsAsksForTheGroupAndKeepsThePicks() throws Exception {
        manager.fetchVtmGroupInfo(true).blockingAwait();
        // The first city, Moscow, has two groups, so a group list follows.
        Activity groups = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 0);
        assertEquals(SelectVtmActivity.class, groups.getClass());
        assertEquals(List.of("City Taxi", "North Taxi"), items(groups));
        // No login is stored, so picking the second group leads to sign-in.
        assertEquals(AuthActivity.class, pick(groups, 1).getClass());
        assertEquals("Moscow", manager.getSelectedServiceOrNull().getName());
        assertEquals("north-taxi", manager.getActiveGroupKey());
        assertEquals("north-taxi", manager.getVtmCode());
        assertEquals("North Taxi", manager.getVtmName());
    }

    @Test
    public void cityOfOneGroupSelectsItsGroup() throws Exception {
        manager.fetchVtmGroupInfo(true).blockingAwait();
        // The second city, Kazan, has a single group, so the city pick goes straight to sign-in
        // with city-taxi selected.
        Activity next = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 1);
        assertEquals(AuthActivity.class, next.getClass());
        assertEquals("city-taxi", manager.getActiveGroupKey());
        assertTrue(manager.isVtmEnabled());
    }

    @Test
    public void aUserWhoSignedInBeforeGoesFromTheGroupToTheMainScreen() throws Exception {
        manager.fetchVtmGroupInfo(true).blockingAwait();
        // A stored login makes the group pick open the main screen instead of sign-in.
        AuthStorage.saveLogin("79001112233");
        Activity groups = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 0);
        assertEquals(MainActivity.class, pick(groups, 0).getClass());
    }

    @Test
    public void refusedLoadTakesTheCachedGroups() {
        manager.fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupInfo served = manager.getVtmGroupInfo();
        VtmRoutes routes = BackendServer.start().area(VtmRoutes.class);
        // Taking the VTM routes down makes the forced load fail. finally brings them back even if
        // the load throws.
        routes.setDown(true);
        try {
            manager.fetchVtmGroupInfo(true).blockingAwait();
        } finally {
            routes.setDown(false);
        }
        // A new object with the same keys shows the groups came from the cache, not from the
        // served object.
        assertNotSame(served, manager.getVtmGroupInfo());
        List<String> keys = new ArrayList<>();
        for (VtmGroup group : manager.getAllGroups()) {
            keys.add(group.getKey());
        }
        assertEquals(List.of("city-taxi", "north-taxi"), keys);
    }

    @Test
    public void aSignInEndedOnAnotherDeviceAsksOnTheMainScreenToSignInAgain() throws Exception {
        // Anna signed in on this device, then on another one, which ended this device's session.
        String stale = AuthManagerTest.signIn("79001234567", "Anna");
        AuthManagerTest.signIn("79001234567", "Anna");
        // Stores the first login, whose session the second sign-in ended.
        AuthManager.getInstance().saveLogin(stale);
        Activity main = mainScreenFromTheLauncher();
        // The main screen finds the ended session and shows the wrong-auth dialog.
        tap(main, "WRONG_AUTH_DIALOG_TAG");
        Activity auth = StartApp.open(StartApp.next(main));
        assertEquals(AuthActivity.class, auth.getClass());

        StartApp.signIn((AuthView) ((AuthActivity) auth).view);
        Activity again = StartApp.open(StartApp.next(auth));
        assertEquals(MainActivity.class, again.getClass());
        // The sync must finish before the screen is checked for a leftover dialog.
        assertEquals(true, ClientDataLoader.getInstance().getDraraRexChecked().timeout(10, TimeUnit.SECONDS).blockingFirst());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((AppCompatActivity) again).getSupportFragmentManager().findFragmentByTag("WRONG_AUTH_DIALOG_TAG"));
        assertFalse(ClientInfoRepository.getInstance().getClientInfos().isEmpty());
    }

    @Test
    public void aVersionBelowTheOperatorsMinimumAsksOnTheMainScreenForTheUpdate() throws Exception {
        // This build is version 1.
        setting("min_android_version", 2);
        try {
            AuthManagerTest.signIn("79001112255", "Gleb");
            Activity main = mainScreenFromTheLauncher();
            tap(main, "DEPRECATED_VERSION_DIALOG_TAG");
            // The most recent first: the app closes once the store's page of the app is open.
            assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The second call returns the store page intent, which was started before
            // ExitActivity.
            assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                    shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            setting("min_android_version", null);
        }
    }

    /** The operator changes a setting of the service, and the app has it. */
    private static void setting(String key, Object value) {
        BackendServer.start().area(CustomizationRoutes.class).set(key, value);
        // A changed value reaches the app only after the customization is reloaded.
        RemoteConfig.getInstance().loadCustomization().blockingAwait();
    }

    /** A signed-in user starts the app and picks the first city and its first taxi service. */
    private static Activity mainScreenFromTheLauncher() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Picks the first city, then its first group.
        Activity main = pick(pick(StartApp.open(StartApp.next(StartApp.open(launcher))), 0), 0);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Waits for the screen's dialog and taps its button. */
    private static void tap(Activity screen, String tag) {
        // Polls until the fragment exists. The idle that follows lets it build its dialog before
        // the button is read.
        BundlesStatusActivityTest.waitFor(() -> ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity pick(Activity screen, int position) throws Exception {
        // Taps the row, then opens the activity the screen started.
        StartApp.tapItem(screen, R.id.select_list, position);
        return StartApp.open(StartApp.next(screen));
    }

    private static List<Object> items(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.select_list)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
