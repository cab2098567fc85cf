package ru.zenrenix.taxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.authdata.AuthStorage;
import backend.BackendServer;
import backend.VtmRoutes;
import groups.VtmGroup;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;
import ru.zenrenix.taxophone.ui.auth.AuthActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
        Activity cities = StartApp.open(StartApp.next(StartApp.open(launcher)));
        assertEquals(SelectCityActivity.class, cities.getClass());
        assertEquals(List.of("Moscow", "Kazan", "Murmansk"), items(cities));
    }

    @Test
    public void cityOfTwoGroupsAsksForTheGroupAndKeepsThePicks() throws Exception {
        Completable.wrap(manager.fetchVtmGroupInfo(true)).blockingAwait();
        Activity groups = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 0);
        assertEquals(SelectVtmActivity.class, groups.getClass());
        assertEquals(List.of("City Taxi", "North Taxi"), items(groups));
        assertEquals(AuthActivity.class, pick(groups, 1).getClass());
        assertEquals("Moscow", manager.getSelectedServiceOrNull().getName());
        assertEquals("north-taxi", manager.getActiveGroupName());
        assertEquals("north-taxi", manager.getVtmCode());
        assertEquals("North Taxi", manager.getVtmName());
    }

    @Test
    public void cityOfOneGroupSelectsItsGroup() throws Exception {
        Completable.wrap(manager.fetchVtmGroupInfo(true)).blockingAwait();
        Activity next = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 1);
        assertEquals(AuthActivity.class, next.getClass());
        assertEquals("city-taxi", manager.getActiveGroupName());
        assertTrue(manager.isVtmEnabled());
    }

    @Test
    public void aUserWhoSignedInBeforeGoesFromTheGroupToTheMainScreen() throws Exception {
        Completable.wrap(manager.fetchVtmGroupInfo(true)).blockingAwait();
        AuthStorage.saveLogin("79001112233");
        Activity groups = pick(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)), 0);
        assertEquals(MainActivity.class, pick(groups, 0).getClass());
    }

    @Test
    public void refusedLoadTakesTheCachedGroups() {
        Completable.wrap(manager.fetchVtmGroupInfo(true)).blockingAwait();
        VtmGroupInfo served = manager.getVtmGroupInfo();
        VtmRoutes routes = BackendServer.start().area(VtmRoutes.class);
        routes.setDown(true);
        try {
            Completable.wrap(manager.fetchVtmGroupInfo(true)).blockingAwait();
        } finally {
            routes.setDown(false);
        }
        assertNotSame(served, manager.getVtmGroupInfo());
        List<String> keys = new ArrayList<>();
        for (VtmGroup group : manager.getAllGroups()) {
            keys.add(group.getKey());
        }
        assertEquals(List.of("city-taxi", "north-taxi"), keys);
    }

    private static Activity pick(Activity screen, int position) throws Exception {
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
