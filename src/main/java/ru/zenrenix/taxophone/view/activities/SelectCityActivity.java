/*
 * Lists the cities from VtmGroupManager's available services and, on a pick, makes that city the
 * selected service and has the manager deselect the others. When several groups serve the city,
 * the group list opens; otherwise the single group is selected and the main or sign-in screen
 * opens directly.
 */
package ru.zenrenix.taxophone.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import groups.EventMessage;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import vtm.VtmGroupManager;

/**
 * Lists the cities that the services serve; the pick selects the city and then its group.
 */
public class SelectCityActivity extends ActivityBase {
    private List<EventMessage> cities;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SelectCityActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_list);
        setTitle(R.string.select_city_title);
        cities = VtmGroupManager.getInstance().getAvailableServices(true);
        // Names are added in the order of cities, so adapter row i is cities.get(i), which the
        // click listener relies on.
        List<String> names = new ArrayList<>();
        for (EventMessage city : cities) {
            names.add(city.getName());
        }
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> onCitySelected(cities.get(position)));
    }

    private void onCitySelected(EventMessage city) {
        VtmGroupManager manager = VtmGroupManager.getInstance();
        manager.setSelectedService(city);
        manager.deselectOtherServices(city);
        // A city that several groups serve leaves the group to the user.
        if (manager.hasMultipleGroupsOfSelected()) {
            SelectVtmActivity.start(this);
        } else {
            manager.selectSingleGroup();
            // openServiceScreen opens MainActivity when a login is stored, otherwise AuthActivity.
            SelectVtmActivity.openServiceScreen(this);
        }
        // Finishing on both paths keeps Back on the next screen from returning to the city list.
        finish();
    }
}
